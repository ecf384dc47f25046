/*
 * Tilts each page about the middle of its top edge by -15 degrees per page offset, while pages
 * scroll normally.
 */
package vn.privaza.lichviet.transformer;

import android.view.View;

public class TiltTransformer extends PageTransformer {
	private static final float ROT_MOD = -15f;

	@Override
	protected boolean isTranslationFixed() {
		return true;
	}
	
	@Override
	protected void transformView(View view, float position) {
		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(0);
		view.setTranslationX(0);
        view.setRotation(ROT_MOD * position);
	}
}
