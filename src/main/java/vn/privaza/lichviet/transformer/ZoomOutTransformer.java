package vn.privaza.lichviet.transformer;

import android.view.View;

/**
 * Pages scale down linearly with distance from the centre; the scale would reach 0 at position ±2.
 */
public class ZoomOutTransformer extends PageTransformer {
	@Override
	protected void transformView(View view, float position) {
		// Both sides shrink around the centre, to half size at ±1, so position 0.5 gives 0.75.
		final float scale = 1.0f - Math.abs(position) * 0.5f;
		view.setScaleX(scale);
		view.setScaleY(scale);
		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);
	}
}
