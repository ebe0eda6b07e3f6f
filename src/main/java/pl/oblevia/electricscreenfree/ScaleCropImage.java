/*
 * Provides one lazily created instance holding bitmap helpers. They crop by amounts cut from each
 * edge, scale to an exact size, and combine the two in either order. Every method returns a new
 * bitmap from Bitmap.createBitmap or createScaledBitmap.
 */
package pl.oblevia.electricscreenfree;

import android.graphics.Bitmap;

public class ScaleCropImage {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ScaleCropImage instance = null;

    public static ScaleCropImage getInstance() {
        if(instance == null) {
            synchronized (ScaleCropImage.class) {
                if(instance == null) {
                    instance = new ScaleCropImage();
                }
            }
        }
        return instance;
    }

    private ScaleCropImage() {
    }
    
    /**
     * The arguments are amounts removed from each edge, not coordinates. For example, 800x1280
     * with cuts of 40, 40, 48 and 48 gives a 720x1184 bitmap starting at (40, 48).
     */
    public Bitmap crop(Bitmap src, int left, int top, int right, int bottom) {
    	int width = src.getWidth() - left - right;
    	int height = src.getHeight() - top - bottom;
    	return Bitmap.createBitmap(src, left, top, width, height);
    }
    
    public Bitmap scale(Bitmap src, int targetX, int targetY) {
    	// A filter value of false scales without bilinear filtering.
    	return Bitmap.createScaledBitmap(src, targetX, targetY, false);
    }
    
    
    public Bitmap scaleAndCrop(Bitmap src, int targetX, int targetY, int left, int top, int right, int bottom) {    	    	
    	// Scales first, so the cuts are measured in scaled pixels and the result is smaller than
    	// the target by the cut amounts.
    	Bitmap targetScaleAndCrop = Bitmap.createScaledBitmap(src, targetX, targetY, false);
        return crop(targetScaleAndCrop, left, top, right, bottom);
    }
    
    public Bitmap scaleAndCrop(Bitmap src, ScaleCropParams params) {    	    	
    	Bitmap targetScaleAndCrop = Bitmap.createScaledBitmap(src, params.scaleX, params.scaleY, false);
        return crop(targetScaleAndCrop, params.cutLeft, params.cutTop, params.cutRight, params.cutBottom);
    }
    
    public Bitmap cropAndScale(Bitmap src, int left, int top, int right, int bottom, int targetX, int targetY) {
    	// Crops first, so the result is exactly targetX by targetY.
    	Bitmap targetCropAndScale = crop(src, left, top, right, bottom);
        return Bitmap.createScaledBitmap(targetCropAndScale, targetX, targetY, false);
    }    
}
