/*
 * Shrinks each page toward the middle of its outer edge, giving scale 0.7 at position ±0.3, held
 * over the centre.
 */
package vn.privaza.lichviet.transformer;

import android.view.View;

public class ZoomInTransformer extends PageTransformer {
	@Override
	protected void transformView(View view, float position) {
		view.setPivotX(position < 0 ? 0 : view.getWidth());
        view.setPivotY(view.getHeight() / 2.0f);
        final float scale = position < 0 ? position + 1.0f : 1.0f - position;
        view.setScaleX(scale);
        view.setScaleY(scale);
	}
}
