/*
 * Pages left of centre scroll off normally. A page on the right is held in place beneath them.
 */
package vn.privaza.lichviet.transformer;

import android.view.View;

public class TranslateOutTransformer extends PageTransformer {
	@Override
	protected void transformView(View view, float position) {
		view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
	}
}
