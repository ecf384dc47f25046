/*
 * Flips each page about its horizontal centre line by -180 degrees per page offset. Past 90
 * degrees, which is beyond half a page of offset, the page is hidden.
 */
package vn.privaza.lichviet.transformer;

import android.view.View;

public class RotateXTransformer extends PageTransformer {
	@Override
	protected void transformView(View view, float position) {
		final float rotation = -180f * position;
        view.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationX(rotation);
	}
}
