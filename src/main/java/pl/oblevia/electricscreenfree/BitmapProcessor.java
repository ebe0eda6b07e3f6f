/*
 * Scales a bitmap to a target size with FrameBounds and then trims pixels from each edge, through
 * one lazily created shared instance that double-checked locking on a volatile field creates only
 * once.
 */
package pl.oblevia.electricscreenfree;

import android.graphics.Bitmap;

public class BitmapProcessor {
	private static volatile BitmapProcessor instance = null;

	private BitmapProcessor() {

	}

	public static BitmapProcessor getInstance() {
		if (instance == null) {
			synchronized (BitmapProcessor.class) {
				if (instance == null) {
					instance = new BitmapProcessor();

				}

			}
		}
		return instance;
	}

	public Bitmap crop(Bitmap bitmap, int left, int top, int right, int bottom) {
		// right and bottom are margins to drop, not coordinates: a width of 800 with left 40 and
		// right 40 gives a result 720 pixels wide.
		return Bitmap.createBitmap(bitmap, left, top, bitmap.getWidth() - left - right, bitmap.getHeight() - top - bottom);
	}

	public Bitmap scaleAndCrop(Bitmap bitmap, FrameBounds fb) {
		bitmap = Bitmap.createScaledBitmap(bitmap, fb.width, fb.height, false);
		return crop(bitmap, fb.left, fb.top, fb.right, fb.bottom);
	}
}
