/*
 * Swings each page about the middle of its bottom edge by 18.75 degrees per page of offset (-15 *
 * -1.25), while pages scroll normally.
 */
package vn.privaza.lichviet.transformer;

import android.view.View;

public class RotateDownTransformer extends PageTransformer {
	private static final float ROT_MOD = -15f;

	@Override
	protected boolean isTranslationFixed() {
		return true;
	}

	@Override
	protected void transformView(View view, float position) {
		final float width = view.getWidth();
		final float height = view.getHeight();
		final float rotation = ROT_MOD * position * -1.25f;
        view.setPivotX(width * 0.5f);
        view.setPivotY(height);
        view.setRotation(rotation);
	}
}
