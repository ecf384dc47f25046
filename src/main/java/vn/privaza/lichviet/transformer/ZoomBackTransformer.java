/*
 * Enlarges each page about its centre in step with its offset and fades it, so position 0.4 gives
 * scale 1.4 and alpha 0.6.
 */
package vn.privaza.lichviet.transformer;

import android.view.View;

public class ZoomBackTransformer extends PageTransformer {
	@Override
	protected void transformView(View view, float position) {
		final float scale = 1f + Math.abs(position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
        // At exactly -1 the page is moved a full width left instead of being held in place.
        if (position == -1f){
            view.setTranslationX(view.getWidth() * -1);
        }
	}
}
