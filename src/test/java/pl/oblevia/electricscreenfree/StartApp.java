/*
 * Renders the app under Robolectric's native graphics and saves PNGs of the launcher and of the
 * wallpaper at three moments into target/start. The launcher is found through the package
 * manager's launcher query and drawn from its decor view once its list has an adapter. The
 * wallpaper engine from Host.startWallpaper posts frames through ShadowSurfaceHolder, whose
 * bitmaps are read by index: one while scaling, the latest after a touch with the preset, then one
 * after hiding, switching to an own background with many branches, showing and touching again.
 */
package pl.oblevia.electricscreenfree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README), not part of the test run: starts the app under Robolectric as
 * Android would and writes what each part shows to target/start/*.png. Real pixels need NATIVE
 * graphics, which Robolectric's native runtime has for x86_64 only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceHolder.class, qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * A relative path, so files land under the directory the run starts in.
     */
    private static final File OUT = new File("target/start");

    /**
     * Creates the folder on each call; PNG is lossless, so the quality value of 100 has no effect.
     */
    private static void save(Bitmap bitmap, String name) throws IOException {
        OUT.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + new File(OUT, name).getAbsolutePath());
    }

    /**
     * Draws the decor view at its laid-out size, so the activity must be set up and measured
     * first.
     */
    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        save(bitmap, name);
    }

    /**
     * The last posted frame's bitmap; this throws if nothing has been posted.
     */
    private static Bitmap lastFrame() {
        return ShadowSurfaceHolder.bitmaps.get(ShadowSurfaceHolder.bitmaps.size() - 1);
    }

    @Test
    public void start() throws Exception {
        Host.prepare();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Host.context().getPackageName());
        ResolveInfo info = Host.context().getPackageManager().queryIntentActivities(main, 0).get(0);
        // The first launcher match's class is set on the intent, so LanucherActivity starts with
        // the intent Android would send.
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity launcher = Robolectric.buildActivity(LanucherActivity.class, main).setup().get();
        android.widget.ListView list = launcher.findViewById(R.id.list);
        // The list's adapter is set later than setup, so the picture waits for it.
        Host.await(() -> list.getAdapter() != null);
        save(launcher, "launcher.png");

        WallpaperService.Engine engine = Host.startWallpaper(480, 800);
        // A nonzero prefVersion marks scaling as done, so all frames from the scaling stage have
        // been posted by then.
        Host.await(() -> Host.prefs().getInt("prefVersion", 0) != 0);
        // Index 20 is saved as the scaling picture, which needs at least 21 posted frames.
        save(ShadowSurfaceHolder.bitmaps.get(20), "wallpaper-scaling.png");
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
        Host.await(() -> ShadowSurfaceHolder.frames.size() > 60);
        save(lastFrame(), "wallpaper-preset.png");
        engine.onVisibilityChanged(false);

        // The change is made while the wallpaper is hidden, and the engine picks it up when shown
        // again.
        Host.prefs().edit().putBoolean("createOwnBackground", true).putString("prefBranch", "many").commit();
        engine.onVisibilityChanged(true);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
        // 30 ms of looper time lets one frame after the touch be drawn.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(30));
        save(lastFrame(), "wallpaper-own.png");
    }
}
