/*
 * Holds the static tables behind the wallpaper's frame animations and its image cache. These are
 * the per-animation frame delays and frame numbers, the asset file names to process and, keyed by
 * portrait screen size, the scale and crop sizes for each group of files. A static initializer
 * fills every table once, when the class loads. getResSizePoint maps the current display to one of
 * the keys of resizeConsts, and ScaleAndCropTask uses that key for both resizeConsts and
 * scaleConsts, so the two tables must keep the same keys.
 */
package pl.oblevia.electricscreenfree;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class Consts {

	static public Hashtable<Integer, String> animations;
	/**
	 * Row k is paired with row k of frameAnimationFrames. The initializer replaces rows 1 to 4
	 * with 3-entry arrays, so only row 0 keeps 13 entries and row lengths differ.
	 */
	static public int[][] frameAnimationTimes = new int[5][13];
	static public int[][] frameAnimationFrames = new int[5][13];
	static public ArrayList<String> filesToScaleAndCrop, filesToScale;
	/**
	 * Keys are portrait width by height. Values give the size to scale to first, then how much to
	 * cut from each edge.
	 */
	static public Hashtable<Point, ScaleCropParams> resizeConsts;
	static public Hashtable<Point, ScaleCropParams> scaleConsts;

	static {
				
		frameAnimationTimes[0] = new int[] { 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250 };
		frameAnimationTimes[1] = new int[] { 250, 250, 250};
		frameAnimationTimes[2] = new int[] { 250, 250, 250};
		frameAnimationTimes[3] = new int[] { 250, 250, 250};
		frameAnimationTimes[4] = new int[] { 250, 250, 250};

		frameAnimationFrames[0] = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
		frameAnimationFrames[1] = new int[] { 1, 2, 3};
		frameAnimationFrames[2] = new int[] { 1, 2, 3};
		frameAnimationFrames[3] = new int[] { 1, 2, 3};
		frameAnimationFrames[4] = new int[] { 1, 2, 3};
		
		filesToScaleAndCrop = new ArrayList<String>();
		// The outer loop runs only for j = 1, giving anim1_klatka1.jpg through anim1_klatka13.jpg.
		// The next loop adds the same 13 names with a "land-" prefix, for 26 in all.
		for (int j = 1; j < 2; j++) {			
			for (int i = 1; i < 14; i++) {				
				filesToScaleAndCrop.add("anim" + String.format("%d", j) + "_klatka" + String.format("%d", i) + ".jpg");
			}
		}
		for (int j = 1; j < 2; j++) {			
			for (int i = 1; i < 14; i++) {				
				filesToScaleAndCrop.add("land-anim" + String.format("%d", j) + "_klatka" + String.format("%d", i) + ".jpg");
			}
		}
		
		filesToScale = new ArrayList<String>();
		// Animations 2 to 5 with frames 1 to 3 give 12 PNG names, such as anim2_klatka1.png.
		for (int j = 2; j < 6; j++) {
			for (int i = 1; i < 4; i++) {
				filesToScale.add("anim" + String.format("%d", j) + "_klatka" + String.format("%d", i) + ".png");
			}
		}
					
		resizeConsts = new Hashtable<Point, ScaleCropParams>();
		// Constructor order is scaleX, scaleY, cutLeft, cutRight, cutTop, cutBottom.
		resizeConsts.put(new Point(1080, 1920), new ScaleCropParams(800, 1280, 40, 40, 0, 0));
		resizeConsts.put(new Point(800, 1280), new ScaleCropParams(800, 1280, 0, 0, 0, 0));		
		resizeConsts.put(new Point(720, 1280), new ScaleCropParams(800, 1280, 40, 40, 0, 0));
		// Scaling to 800x1280 and then cutting 40 from left and right and 48 from top and bottom
		// leaves 720x1184, the key.
		resizeConsts.put(new Point(720, 1184), new ScaleCropParams(800, 1280, 40, 40, 48, 48));
		resizeConsts.put(new Point(600, 1024), new ScaleCropParams(640, 1024, 20, 20, 0, 0));
		resizeConsts.put(new Point(540, 960), new ScaleCropParams(600, 960, 30, 30, 0, 0));
		// 536 - 28 - 28 = 480 and 858 - 0 - 4 = 854, so the result matches the key.
		resizeConsts.put(new Point(480, 854), new ScaleCropParams(536, 858, 28, 28, 0, 4));
		resizeConsts.put(new Point(480, 800), new ScaleCropParams(504, 806, 12, 12, 0, 6));
		resizeConsts.put(new Point(320, 480), new ScaleCropParams(320, 512, 0, 0, 16, 16));
		resizeConsts.put(new Point(240, 400), new ScaleCropParams(256, 410, 8, 8, 0, 10));
		resizeConsts.put(new Point(240, 320), new ScaleCropParams(240, 384, 0, 0, 32, 32));
		
		// These entries only scale, with every cut at zero. They size the PNG frames in
		// filesToScale.
		scaleConsts = new Hashtable<Point, ScaleCropParams>();
		scaleConsts.put(new Point(1080, 1920), new ScaleCropParams(400, 427, 0, 0, 0, 0));
		scaleConsts.put(new Point(800, 1280), new ScaleCropParams(400, 427, 0, 0, 0, 0));
		scaleConsts.put(new Point(720, 1280), new ScaleCropParams(400, 427, 0, 0, 0, 0));
		scaleConsts.put(new Point(720, 1184), new ScaleCropParams(400, 427, 0, 0, 0, 0));
		scaleConsts.put(new Point(600, 1024), new ScaleCropParams(320, 341, 0, 0, 0, 0));
		scaleConsts.put(new Point(540, 960), new ScaleCropParams(300, 320, 0, 0, 0, 0));
		scaleConsts.put(new Point(480, 854), new ScaleCropParams(268, 286, 0, 0, 0, 0));
		scaleConsts.put(new Point(480, 800), new ScaleCropParams(248, 264, 0, 0, 0, 0));
		scaleConsts.put(new Point(320, 480), new ScaleCropParams(160, 170, 0, 0, 0, 0));
		scaleConsts.put(new Point(240, 400), new ScaleCropParams(124, 132, 0, 0, 0, 0));
		scaleConsts.put(new Point(240, 320), new ScaleCropParams(120, 128, 0, 0, 0, 0));
	
	}

	/**
	 * Returns a key of resizeConsts that always exists, so later lookups in both tables find an
	 * entry. In landscape, width and height are swapped so the key stays in portrait form. For
	 * example, a 1184x720 landscape display is tried as 720x1184, which matches.
	 */
	static public Point getResSizePoint(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int x = display.getWidth();
		int y = display.getHeight();
		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// 48dp navigation bar height in pixels
		int addPaddingHeight = (int) (48.0F * context.getResources().getDisplayMetrics().density);

		Point tmp;
		if (!isLandscape) {
			tmp = new Point(x, y);
			if (Consts.resizeConsts.containsKey(tmp))
				return tmp;
			// Retries with the bar height added. At density 2.0 the padding is 96, so an 800x1184
			// portrait display becomes 800x1280, which is a key.
			tmp = new Point(x, y + addPaddingHeight);
			if (Consts.resizeConsts.containsKey(tmp))
				return tmp;
		} else {
			tmp = new Point(y, x);
			if (Consts.resizeConsts.containsKey(tmp))
				return tmp;
			tmp = new Point(y, x + addPaddingHeight);
			if (Consts.resizeConsts.containsKey(tmp))
				return tmp;
		}
		// Falls back to 480x800 when no exact or padded size matches.
		return new Point(480, 800);
	}

}
