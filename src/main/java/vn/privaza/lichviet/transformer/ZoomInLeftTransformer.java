/*
 * Squeezes each page horizontally toward its outer edge, giving width scale 0.7 at position ±0.3.
 */
package vn.privaza.lichviet.transformer;

import android.view.View;

public class ZoomInLeftTransformer extends PageTransformer {
	@Override
	protected void transformView(View view, float position) {
		view.setPivotX(position < 0 ? 0 : view.getWidth());
        view.setScaleX(position < 0 ? position + 1.0f : 1.0f - position);
    }
}
