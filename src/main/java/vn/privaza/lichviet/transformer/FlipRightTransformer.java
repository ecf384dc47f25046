/*
 * Turns each page about its Y axis by 90 degrees per page offset, hinged at mid-height on the edge
 * nearest the centre.
 */
package vn.privaza.lichviet.transformer;

import android.view.View;

public class FlipRightTransformer extends PageTransformer {
    @Override
	public boolean isTranslationFixed() {
		return true;
	}
    
	@Override
	protected void transformView(View view, float position) {
		view.setPivotX(position < 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
	}
}
