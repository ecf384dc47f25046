/*
 * Depth transition. Pages at or left of centre stay full size and scroll normally. A page arriving
 * from the right is held in place, faded, and scaled between 0.75 and 1.
 */
package vn.privaza.lichviet.transformer;

import android.view.View;

public class DepthPageTransformer extends PageTransformer {
	private static final float MIN_SCALE = 0.75f;
	
	@Override
	protected boolean isTranslationFixed() {
		return true;
	}
	
	@Override
	protected void transformView(View view, float position) {
		if (position <= 0f) {
			view.setTranslationX(0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        } else if (position <= 1f) {
			// At position 0.5, scale is 0.75 + 0.25 * 0.5 = 0.875 and alpha is 0.5.
			final float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setAlpha(1 - position);
            view.setPivotY(view.getHeight() * 0.5f);
            // Cancels the pager's offset so the incoming page stays under the centre page.
            view.setTranslationX(view.getWidth() * -position);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
	}
}
