/*
 * Maps a transition id to a new transformer on each call. Ids 0 to 2 and 4 to 16 each give their
 * own class. Id 3 and any other value return null, so callers must handle null.
 */
package vn.privaza.lichviet.transformer;

public class TransformFactory {
	
	public static PageTransformer create(int transformId){
		switch(transformId){
			case 0: return new CubeOutTransformer();
			case 1: return new FlipLeftTransformer();
			case 2: return new FlipRightTransformer();
			case 4: return new RotateXTransformer();
			case 5: return new ZoomOutTransformer();
			case 6: return new ZoomFadeTransformer();
			case 7: return new ZoomBackTransformer();
			case 8: return new TiltTransformer();
			case 9: return new RotateDownTransformer();
			case 10: return new ZoomInLeftTransformer();
			case 11: return new TranslateOutTransformer();
			case 12: return new DepthPageTransformer();
			case 13: return new ZoomOutLeftTransformer();
			case 14: return new ZoomOutRightTransformer();
			case 15: return new ZoomInTransformer();
			case 16: return new StackTransformer();
		}
		return null;
	}
}
