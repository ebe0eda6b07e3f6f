/*
 * Runs in the background to delete every regular file in the app's private files directory. It
 * then decodes each frame asset listed in ScreenConfig, scales and crops it for the matched screen
 * size, and writes it back under its own name with a leading underscore. Full frames use
 * fullLayouts bounds and small frames previewLayouts bounds. Progress is a percentage across both
 * lists. Completion, progress and errors go to the context when it is an
 * ElectricScreenWallpaperService. run sets c before any other method reads it.
 */
package pl.oblevia.electricscreenfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.github.ignition.core.tasks.IgnitedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageScaleTask extends IgnitedAsyncTask<Context, Void, Integer, Boolean> {
	Context c;

	private void scaleFrames() throws IOException {
		Point screenSize = ScreenConfig.matchScreenSize(c);
		// matchScreenSize returns only a fullLayouts key or 480x800, which is also a key, and
		// previewLayouts has the same keys, so both lookups find an entry.
		FrameBounds fb = ScreenConfig.fullLayouts.get(screenSize);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		int progress = 0;
		// With 32 full and 12 small frames the total is 44, so after the eleventh file the update
		// is 11 * 100 / 44 = 25.
		int progressMax = ScreenConfig.frameFiles.size() + ScreenConfig.smallFrameFiles.size();
		for (int f = 0; f < ScreenConfig.frameFiles.size(); f++) {
			String fileName = ScreenConfig.frameFiles.get(f);
			InputStream inputStream = c.getAssets().open(fileName);
			Bitmap b = BitmapFactory.decodeStream(inputStream, null, opt);
			inputStream.close();
			b = BitmapProcessor.getInstance().scaleAndCrop(b, fb);
			// The underscore keeps scaled copies apart from the asset names. JPEG assets are saved
			// as JPEG and all others as PNG, which ignores the quality of 90.
			FileOutputStream fo = c.openFileOutput("_" + fileName, Context.MODE_PRIVATE);
			if (getExtension(fileName).equalsIgnoreCase("jpg"))
				b.compress(Bitmap.CompressFormat.JPEG, 90, fo);
			else
				b.compress(Bitmap.CompressFormat.PNG, 90, fo);
			fo.close();
			progress++;
			onProgressUpdate(progress * 100 / progressMax);
		}
		FrameBounds fbSmall = ScreenConfig.previewLayouts.get(screenSize);
		for (int f = 0; f < ScreenConfig.smallFrameFiles.size(); f++) {
			String fileName = ScreenConfig.smallFrameFiles.get(f);
			InputStream inputStream = c.getAssets().open(fileName);
			Bitmap b = BitmapFactory.decodeStream(inputStream, null, opt);
			inputStream.close();
			b = BitmapProcessor.getInstance().scaleAndCrop(b, fbSmall);
			FileOutputStream fo = c.openFileOutput("_" + fileName, Context.MODE_PRIVATE);
			if (getExtension(fileName).equalsIgnoreCase("jpg"))
				b.compress(Bitmap.CompressFormat.JPEG, 90, fo);
			else
				b.compress(Bitmap.CompressFormat.PNG, 90, fo);
			fo.close();
			progress++;
			onProgressUpdate(progress * 100 / progressMax);
		}
	}

	private void prepareFrames() throws IOException {
		// Clearing comes first, so stale files are gone before new ones are written, and an
		// exception partway leaves only the frames already saved.
		clearCache();
		scaleFrames();
	}

	private void clearCache() {
		String[] files = c.fileList();
		for (int f = 0; f < files.length; f++) {
			String fileName = files[f];
			File file = new File(c.getFilesDir(), fileName);
			if (file.isFile())
				file.delete();
		}
	}

	public String getExtension(String filename) {
		// Returns the text after the last dot, or the whole name when there is no dot, because
		// lastIndexOf then gives -1.
		return filename.substring(filename.lastIndexOf(".") + 1, filename.length());
	}

	@Override
	protected void onCompleted(final Context context, Boolean result) {
		// The service always receives true here, and the result argument is not read.
		if (context instanceof ElectricScreenWallpaperService) {
			((ElectricScreenWallpaperService) context).onScaleAndCropFinished(true);
		}
	}

	@Override
	protected void onProgress(final Context context, Integer... values) {
		super.onProgress(context, values);
		if (context instanceof ElectricScreenWallpaperService) {
			((ElectricScreenWallpaperService) context).onScaleProgress(values[0]);
		}
	}

	@Override
	protected Boolean run(Void... params) throws Exception {
		// Failures in prepareFrames are passed on to onError. run always returns false.
		c = getContext();
		prepareFrames();
		return false;
	}

	@Override
	protected void onError(final Context context, Exception e) {
		e.printStackTrace();
		// getMessage can be null, and it is passed to showToast unchanged.
		if (context instanceof ElectricScreenWallpaperService) {
			((ElectricScreenWallpaperService) context).showToast(e.getMessage());
		}
	}
}
