/*
 * Rebuilds the app's private image cache in the background. It deletes the plain files in the
 * files directory, then decodes each listed asset, scales it and, for the JPEG group, crops it to
 * the sizes chosen for the current screen. Each result is written back under "_" plus the asset
 * name. When the context is ElectricScreenWallpaperService, that service receives the progress
 * percentages, a completion call to onScaleAndCropFinished(true), or an error message as a toast.
 * Deleting before writing ensures that files from an earlier run are gone first.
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

public class ScaleAndCropTask extends IgnitedAsyncTask<Context, Void, Integer, Boolean> {

	/**
	 * Set at the start of run. The private helpers read it, so they work only after run has
	 * assigned it.
	 */
	Context context;

	@Override
	protected Boolean run(Void... params) throws Exception {
		// Failures while building the cache are passed on to onError. run always returns false.
		context = getContext();
		prepareImagesCache();
		return false;
	}

	@Override
	protected void onCompleted(Context context, Boolean result) {
		// The result from run is ignored, and the service is always told true.
		if (context instanceof ElectricScreenWallpaperService) {
			((ElectricScreenWallpaperService) context).onScaleAndCropFinished(true);
		}
	}
	
	@Override
	protected void onError(Context context, Exception error) {		
		error.printStackTrace();
		if (context instanceof ElectricScreenWallpaperService) {
			((ElectricScreenWallpaperService) context).showToast(error.getMessage());
		}
	}

	@Override
	protected void onProgress(Context context, Integer... progress) {
		super.onProgress(context, progress);
		// Only the first value is forwarded, and each call here passes a single percentage.
		if (context instanceof ElectricScreenWallpaperService) {
			((ElectricScreenWallpaperService) context).onScaleProgress(progress[0]);
		}
	}
	
	private void prepareFrames() throws IOException {

		Point resPoint = Consts.getResSizePoint(context);
		// getResSizePoint returns only keys of resizeConsts, so this lookup finds an entry.
		ScaleCropParams scaleCropParams = Consts.resizeConsts.get(resPoint);
		BitmapFactory.Options bfo = new BitmapFactory.Options();		
		// 26 + 12 = 38 files. After the 26th JPEG the first loop reports 26 * 100 / 38 = 68.
		int size = Consts.filesToScaleAndCrop.size() + Consts.filesToScale.size();
		for (int k = 0; k < Consts.filesToScaleAndCrop.size(); k++) {
			String fileName = Consts.filesToScaleAndCrop.get(k);
			InputStream input = context.getAssets().open(fileName);
			// One default Options object is reused for every decode.
			Bitmap tmpImg = BitmapFactory.decodeStream(input, null, bfo);
			input.close();
			tmpImg = ScaleCropImage.getInstance().scaleAndCrop(tmpImg, scaleCropParams);
			// Output goes to the app's files directory as the asset name with a leading "_". The
			// private mode replaces an existing file.
			FileOutputStream output = context.openFileOutput("_" + fileName, Context.MODE_PRIVATE);
			// Every name in filesToScaleAndCrop ends in .jpg, so this pass writes JPEG at quality
			// 90. PNG output ignores the quality value.
			if (getFileExt(fileName).equalsIgnoreCase("jpg"))
				tmpImg.compress(Bitmap.CompressFormat.JPEG, 90, output);
			else
				tmpImg.compress(Bitmap.CompressFormat.PNG, 90, output);
			output.close();
			int progress = ((k + 1) * 100) / size;
			onProgressUpdate(progress);
		}
		// The second pass uses scaleConsts for the same screen key, so the PNG frames are scaled
		// only.
		scaleCropParams = Consts.scaleConsts.get(resPoint);
		for (int k = 0; k < Consts.filesToScale.size(); k++) {
			String fileName = Consts.filesToScale.get(k);
			InputStream input = context.getAssets().open(fileName);
			Bitmap tmpImg = BitmapFactory.decodeStream(input, null, bfo);
			input.close();
			tmpImg = ScaleCropImage.getInstance().scaleAndCrop(tmpImg, scaleCropParams);
			FileOutputStream output = context.openFileOutput("_" + fileName, Context.MODE_PRIVATE);
			if (getFileExt(fileName).equalsIgnoreCase("jpg"))
				tmpImg.compress(Bitmap.CompressFormat.JPEG, 90, output);
			else
				tmpImg.compress(Bitmap.CompressFormat.PNG, 90, output);
			output.close();
			// Adding the first list's size continues the percentage. The last PNG (k = 11) gives
			// (11 + 26 + 1) * 100 / 38 = 100.
			int progress = ((k + Consts.filesToScaleAndCrop.size() + 1) * 100) / size;
			onProgressUpdate(progress);
		}
	}

	private void prepareImagesCache() throws IOException {
		removeAllFiles();
		prepareFrames();
	}

	private void removeAllFiles() {
		// Lists the names in the app's private files directory. Only plain files are deleted, and
		// directories are left.
		String[] files = context.fileList();
		for (int i = 0; i < files.length; i++) {
			String fileName = files[i];
			File file = new File(context.getFilesDir(), fileName);
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	public String getFileExt(String name) {
		// Returns the text after the last dot, for example "png" for "anim2_klatka1.png". With no
		// dot, lastIndexOf gives -1 and the whole name is returned.
		return name.substring(name.lastIndexOf(".") + 1, name.length());
	}
}
