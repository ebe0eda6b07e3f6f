package pl.oblevia.electricscreenfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The system's part for a wallpaper engine: a surface of the display's size. Each locked canvas
 * draws on a fresh bitmap; each posted one is kept as a frame. Static, so that engines made
 * without this shadow in the same JVM are not affected.
 */
@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
public class ShadowSurfaceHolder {
    public static final List<Canvas> frames = new ArrayList<>();
    public static final List<Bitmap> bitmaps = new ArrayList<>();
    private static final List<Bitmap> locked = new ArrayList<>();

    @Implementation
    protected static Canvas lockCanvas() {
        DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
        locked.add(bitmap);
        return new Canvas(bitmap);
    }

    @Implementation
    protected static Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Implementation
    protected static Canvas lockHardwareCanvas() {
        return lockCanvas();
    }

    @Implementation
    protected static void unlockCanvasAndPost(Canvas canvas) {
        frames.add(canvas);
        bitmaps.add(locked.remove(locked.size() - 1));
    }

    public static void reset() {
        frames.clear();
        bitmaps.clear();
        locked.clear();
    }
}
