/*
 * Holds static tables that the class initializer builds once: frame ids and delays for each
 * animation, the asset names of full-size and small frames, and, for each supported portrait
 * screen size, the bounds used to scale and crop full frames and previews. matchScreenSize picks
 * the key for the current device. Callers use that key in both layout tables, which share the same
 * keys. All fields are public, mutable and unsynchronized.
 */
package pl.oblevia.electricscreenfree;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class ScreenConfig {
	public static Hashtable<Point, FrameBounds> fullLayouts;
	public static Hashtable<Point, FrameBounds> previewLayouts;

	public static ArrayList<String> frameFiles;

	public static ArrayList<String> smallFrameFiles;

	/**
	 * Each row is replaced in the static block, so this allocation only fixes the row count at 8.
	 * Row 0 ends with 13 entries and rows 1 to 7 with 3.
	 */
	public static int[][] frameIds = new int[8][13];
	public static int[][] frameDelays = new int[8][13];

	static {
		// Row 0 holds 13 equal delays of 250, matching the 13 ids in frameIds[0], and each other
		// row holds 3.
		frameDelays[0] = new int[] { 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250 };
		frameDelays[1] = new int[] { 250, 250, 250 };
		frameDelays[2] = new int[] { 250, 250, 250 };
		frameDelays[3] = new int[] { 250, 250, 250 };
		frameDelays[4] = new int[] { 250, 250, 250 };
		frameDelays[5] = new int[] { 250, 250, 250 };
		frameDelays[6] = new int[] { 250, 250, 250 };
		frameDelays[7] = new int[] { 250, 250, 250 };

		frameIds[0] = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
		frameIds[1] = new int[] { 1, 2, 3 };
		frameIds[2] = new int[] { 1, 2, 3 };
		frameIds[3] = new int[] { 1, 2, 3 };
		frameIds[4] = new int[] { 1, 2, 3 };
		frameIds[5] = new int[] { 1, 2, 3 };
		frameIds[6] = new int[] { 1, 2, 3 };
		frameIds[7] = new int[] { 1, 2, 3 };

		// Full frames are 13 portrait and 13 "land-" JPEGs of animation 1, then 3 PNGs each of
		// animations 6 and 7, 32 names in all, such as anim1_klatka1.jpg.
		frameFiles = new ArrayList<String>();
		for (int a = 1; a < 2; a++)
			for (int b = 1; b < 14; b++) {
				frameFiles.add("anim" + String.format("%d", a) + "_klatka" + String.format("%d", b) + ".jpg");
			}

		for (int a = 1; a < 2; a++)
			for (int b = 1; b < 14; b++) {
				frameFiles.add("land-anim" + String.format("%d", a) + "_klatka" + String.format("%d", b) + ".jpg");
			}

		for (int a = 6; a < 7; a++)
			for (int b = 1; b < 4; b++) {
				frameFiles.add("anim" + String.format("%d", a) + "_klatka" + String.format("%d", b) + ".png");
			}

		for (int a = 7; a < 8; a++)
			for (int b = 1; b < 4; b++) {
				frameFiles.add("anim" + String.format("%d", a) + "_klatka" + String.format("%d", b) + ".png");
			}

		// Small frames are the PNGs of animations 2 to 5, 3 each, 12 names, such as
		// anim2_klatka1.png.
		smallFrameFiles = new ArrayList<String>();

		for (int a = 2; a < 6; a++)
			for (int b = 1; b < 4; b++) {
				smallFrameFiles.add("anim" + String.format("%d", a) + "_klatka" + String.format("%d", b) + ".png");
			}

		// Keys are portrait width by height, and each value scales and then trims. For 480x854,
		// frames scale to 536x858, and dropping 28 on each side and 4 at the bottom leaves
		// 480x854.
		fullLayouts = new Hashtable<Point, FrameBounds>();

		// Scaling to 800x1280 and then trimming 40 px from the left and right gives a 720x1280
		// frame. The entry for 720x1184 trims 48 px top and bottom as well, ending at 720x1184.
		fullLayouts.put(new Point(1080, 1920), new FrameBounds(800, 1280, 40, 40, 0, 0));
		fullLayouts.put(new Point(800, 1280), new FrameBounds(800, 1280, 0, 0, 0, 0));

		// 848 minus 40 and 40 leaves 768, so this entry ends exactly at its key size.
		fullLayouts.put(new Point(768, 1184), new FrameBounds(848, 1184, 40, 40, 0, 0));
		fullLayouts.put(new Point(720, 1280), new FrameBounds(800, 1280, 40, 40, 0, 0));
		fullLayouts.put(new Point(720, 1208), new FrameBounds(800, 1208, 40, 40, 0, 0));
		fullLayouts.put(new Point(720, 1184), new FrameBounds(800, 1280, 40, 40, 48, 48));
		fullLayouts.put(new Point(600, 1024), new FrameBounds(640, 1024, 20, 20, 0, 0));
		fullLayouts.put(new Point(540, 960), new FrameBounds(600, 960, 30, 30, 0, 0));
		fullLayouts.put(new Point(480, 854), new FrameBounds(536, 858, 28, 28, 0, 4));
		fullLayouts.put(new Point(480, 800), new FrameBounds(504, 806, 12, 12, 0, 6));
		// 512 minus 16 top and 16 bottom gives 480, and at 240x320 below, 384 minus 32 and 32
		// gives 320.
		fullLayouts.put(new Point(320, 480), new FrameBounds(320, 512, 0, 0, 16, 16));
		fullLayouts.put(new Point(240, 400), new FrameBounds(256, 410, 8, 8, 0, 10));
		fullLayouts.put(new Point(240, 320), new FrameBounds(240, 384, 0, 0, 32, 32));

		previewLayouts = new Hashtable<Point, FrameBounds>();

		// Previews are only scaled, with no trim. Sizes shrink with the screen, from 400x427 on
		// the largest keys to 120x128 at 240x320.
		previewLayouts.put(new Point(1080, 1920), new FrameBounds(400, 427, 0, 0, 0, 0));
		previewLayouts.put(new Point(800, 1280), new FrameBounds(400, 427, 0, 0, 0, 0));

		previewLayouts.put(new Point(768, 1184), new FrameBounds(400, 427, 0, 0, 0, 0));
		previewLayouts.put(new Point(720, 1280), new FrameBounds(400, 427, 0, 0, 0, 0));
		previewLayouts.put(new Point(720, 1208), new FrameBounds(400, 427, 0, 0, 0, 0));
		previewLayouts.put(new Point(720, 1184), new FrameBounds(400, 427, 0, 0, 0, 0));
		previewLayouts.put(new Point(600, 1024), new FrameBounds(320, 341, 0, 0, 0, 0));
		previewLayouts.put(new Point(540, 960), new FrameBounds(300, 320, 0, 0, 0, 0));
		previewLayouts.put(new Point(480, 854), new FrameBounds(268, 286, 0, 0, 0, 0));
		previewLayouts.put(new Point(480, 800), new FrameBounds(248, 264, 0, 0, 0, 0));
		previewLayouts.put(new Point(320, 480), new FrameBounds(160, 170, 0, 0, 0, 0));
		previewLayouts.put(new Point(240, 400), new FrameBounds(124, 132, 0, 0, 0, 0));
		previewLayouts.put(new Point(240, 320), new FrameBounds(120, 128, 0, 0, 0, 0));
	}

	public static Point matchScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// In landscape, width and height are swapped below, so lookups always use portrait keys.
		boolean isLandscape = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

		float density = context.getResources().getDisplayMetrics().density;
		// 48 dp converted to pixels: a density of 2.0 gives 96, and a reported 600x976 at density
		// 1.0 becomes 600x1024, which is a key.
		int actionbarHeight = (int) (48 * density);

		// Try the reported size first, then the size including a 48dp bar
		if (!isLandscape) {
			Point currentSize = new Point(screenWidth, screenHeight);
			if (fullLayouts.containsKey(currentSize)) {
				return currentSize;
			}
			currentSize = new Point(screenWidth, screenHeight + actionbarHeight);
			if (fullLayouts.containsKey(currentSize)) {
				return currentSize;
			}
		} else {
			Point currentSize = new Point(screenHeight, screenWidth);
			if (fullLayouts.containsKey(currentSize)) {
				return currentSize;
			}

			// In landscape the bar is added to the reported width, which is the key's height after
			// the swap.
			currentSize = new Point(screenHeight, screenWidth + actionbarHeight);
			if (fullLayouts.containsKey(currentSize)) {
				return currentSize;
			}
		}

		// Any size that does not match falls back to 480x800, which is a key in both layout
		// tables, so callers' lookups still find bounds.
		return new Point(480, 800);
	}
}
