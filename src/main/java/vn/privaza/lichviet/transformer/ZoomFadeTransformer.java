package vn.privaza.lichviet.transformer;

import android.view.View;

public class ZoomFadeTransformer extends PageTransformer {
	@Override
	protected void transformView(View view, float position) {
		// The page shrinks and fades around its centre as it moves off. Position ±0.3 gives scale
		// and alpha 0.7.
		final float scale = position < 0 ? position + 1f : Math.abs(1f - position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setAlpha(position < -1f || position > 1f ? 0f : scale);
	}
}
