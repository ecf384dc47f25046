/*
 * A right-hand page shrinks about its centre to at least half size, e.g. 0.7 at position 0.3, and
 * is pulled a quarter of its offset inward. A left-hand page keeps full size and moves a further
 * full offset outward.
 */
package vn.privaza.lichviet.transformer;

import android.view.View;

public class ZoomOutLeftTransformer extends PageTransformer {
	@Override
	protected void transformView(View view, float position) {
		final float height = view.getHeight();
        final float width = view.getWidth();
        final float scaleFactor = PageTransformer.max(position < 0 ? 1 : Math.abs(1.0f - position), 0.5f);
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        view.setPivotX(width * 0.5f);
        view.setPivotY(height * 0.5f);
        view.setTranslationX(position < 0 ? width * position : -width * position * 0.25f);
	}
}
