/*
 * Turns each page about its Y axis by -90 degrees per page offset, hinged on the edge nearest the
 * centre, while it scrolls normally.
 */
package vn.privaza.lichviet.transformer;

import android.view.View;

public class FlipLeftTransformer extends PageTransformer {
	@Override
	public boolean isTranslationFixed() {
		return true;
	}
	
	@Override
	protected void transformView(View view, float position) {
		view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        view.setRotationY(-90f * position);
	}
}
