/*
 * Pages within one page of centre shrink to no less than 0.85 and fade down to 0.5. Their sideways
 * offset is replaced by part of the margin the shrink frees.
 */
package vn.privaza.lichviet.transformer;

import android.view.View;

public class StackTransformer extends PageTransformer {
	@Override
	protected void transformView(View view, float position) {
		if (position >= -1 && position <= 1) {
			final float height = view.getHeight();
			// At position 0.1, scale is 0.9 and alpha is 0.5 + 0.05 / 0.15 * 0.5 ≈ 0.667. From
			// 0.15 on, scale stays at 0.85 and alpha at 0.5.
			final float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
			final float vertMargin = height * (1 - scaleFactor) / 2;
			final float horzMargin = view.getWidth() * (1 - scaleFactor) / 2;
			view.setPivotY(0.5f * height);
			
			if (position < 0) {
				view.setTranslationX(horzMargin - vertMargin / 2);
			} else {
				view.setTranslationX(-horzMargin + vertMargin / 2);
			}
			
			// Scale the page down (between 0.85 and 1)
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
			
			// Fade the page relative to its size.
			view.setAlpha(0.5f + (scaleFactor - 0.85f) / (1f - 0.85f) * (1f - 0.5f));
		}
	}
}
