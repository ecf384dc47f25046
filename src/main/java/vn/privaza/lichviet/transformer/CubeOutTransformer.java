/*
 * Cube-style page transition. Each page turns about its Y axis by 30 degrees per page of offset.
 * It is also shifted sideways by the x distance that this rotation moves its bottom-right corner
 * in perspective.
 */
package vn.privaza.lichviet.transformer;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;

public class CubeOutTransformer extends PageTransformer {
	/**
	 * The Matrix, Camera and points buffer are static and reused without locking, so
	 * computeCubeOffset must run on one thread at a time.
	 */
	private static final Matrix matrix = new Matrix();
	private static final Camera camera = new Camera();
    private static final float[] points = new float[2];

    /**
     * Rotates the bottom-right corner by |rotation| about the page centre and returns how far it
     * moved in x. The result is positive for a positive rotation and negative otherwise.
     */
    protected static final float computeCubeOffset(float rotation, int width, int height) {
        matrix.reset();
        camera.save();
        camera.rotateY(Math.abs(rotation));
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-width * 0.5f, -height * 0.5f);
        matrix.postTranslate(width * 0.5f, height * 0.5f);
        points[0] = width;
        points[1] = height;
        matrix.mapPoints(points);
        return (width - points[0]) * (rotation > 0.0f ? 1.0f : -1.0f);
    }
	
	@Override
	protected void transformView(View view, float position) {
		// Position -1 gives 30 degrees and position 0.5 gives -15 degrees, so left pages turn
		// positive and right pages negative.
		final float rotation = (position < 0 ? 30f : -30f) * Math.abs(position);
        view.setTranslationX(computeCubeOffset(rotation, view.getWidth(), view.getHeight()));
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(0);
        view.setRotationY(rotation);
	}
}
