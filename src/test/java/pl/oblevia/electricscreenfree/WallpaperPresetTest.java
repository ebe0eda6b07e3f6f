/*
 * Tests the preset wallpaper. On first start the engine scales its bundled animation frames to the
 * screen into the app's files directory, drawing a percentage while it works, and stores
 * prefVersion 1 when done; it then plays frames at ScreenConfig.frameDelays and answers touches
 * with an overlay, sound from a MediaPlayer and vibration. startScaled starts an engine at 480x800
 * and waits for prefVersion to reach 1. Tests read frames from ShadowSurfaceHolder, engine fields
 * through Host.field, and move time on the paused main looper.
 */
package pl.oblevia.electricscreenfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceHolder.class, qualifiers = "w480dp-h800dp-mdpi")
public class WallpaperPresetTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    /**
     * The assertion after the wait fails plainly if waiting ended without the version reaching 1.
     */
    private WallpaperService.Engine startScaled() throws Exception {
        WallpaperService.Engine engine = Host.startWallpaper(480, 800);
        Host.await(() -> Host.prefs().getInt("prefVersion", 0) == 1);
        assertEquals(1, Host.prefs().getInt("prefVersion", 0));
        return engine;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void firstStartScalesTheFramesWithProgressThenAnimatesBackground1() throws Exception {
        WallpaperService.Engine engine = startScaled();
        Context context = Host.context();

        List<Integer> percentages = new ArrayList<>();
        for (Canvas c : ShadowSurfaceHolder.frames) {
            // Only frames with text are progress frames; the first text drawn is parsed as a
            // number once '%' is removed.
            if (shadowOf(c).getTextHistoryCount() > 0) {
                percentages.add(Integer.parseInt(shadowOf(c).getDrawnTextEvent(0).text.replace("%", "")));
            }
        }
        // At least 44 progress values, starting at 2, never going down and ending at 100.
        assertTrue(percentages.size() >= 44);
        assertEquals(2, (int) percentages.get(0));
        for (int i = 1; i < percentages.size(); i++) {
            assertTrue(percentages.get(i) >= percentages.get(i - 1));
        }
        assertEquals(100, (int) percentages.get(percentages.size() - 1));

        // 44 files are written.
        assertEquals(44, context.fileList().length);
        Bitmap full = BitmapFactory.decodeFile(new File(context.getFilesDir(), "_anim1_klatka1.jpg").getPath());
        // Full-screen jpg frames are scaled to the 480x800 screen, while this png frame comes out
        // at 248x264.
        assertEquals(480, full.getWidth());
        assertEquals(800, full.getHeight());
        Bitmap preview = BitmapFactory.decodeFile(new File(context.getFilesDir(), "_anim2_klatka3.png").getPath());
        assertEquals(248, preview.getWidth());
        assertEquals(264, preview.getHeight());
        assertTrue(new File(context.getFilesDir(), "_land-anim1_klatka13.jpg").isFile());
        assertTrue(new File(context.getFilesDir(), "_anim7_klatka3.png").isFile());

        // Frames follow each other at the delays of ScreenConfig.frameDelays.
        int frames = ShadowSurfaceHolder.frames.size();
        int index = Host.field(engine, "frameIndex");
        Bitmap shown = Host.field(engine, "background");
        // One millisecond before the first delay no frame is posted; at the delay exactly one is,
        // the index moves on modulo 13 and a new bitmap is shown.
        idleFor(ScreenConfig.frameDelays[0][0] - 1);
        assertEquals(frames, ShadowSurfaceHolder.frames.size());
        idleFor(1);
        assertEquals(frames + 1, ShadowSurfaceHolder.frames.size());
        assertEquals((index + 1) % 13, (int) Host.field(engine, "frameIndex"));
        assertNotSame(shown, Host.field(engine, "background"));
        // 13 further delays of the same length add 13 frames, 14 in all since the count was taken.
        idleFor(ScreenConfig.frameDelays[0][0] * 13L);
        assertEquals(frames + 14, ShadowSurfaceHolder.frames.size());
    }

    @Test
    public void framesAreScaledToTheScreenSizeAlsoInLandscapeWithoutItsBar() throws Exception {
        // The last one is a 720x1280 screen in landscape whose reported width leaves out a 48dp bar.
        String[] screens = {"w540dp-h960dp", "w240dp-h400dp", "w720dp-h1184dp", "w1232dp-h720dp"};
        // The landscape case, 1232x720 dp, must give 720x1280 frames: width and height are put
        // back in portrait order and the 48 dp bar is added back, 1232 + 48 = 1280.
        int[][] sizes = {{540, 960}, {240, 400}, {720, 1184}, {720, 1280}};
        for (int i = 0; i < screens.length; i++) {
            RuntimeEnvironment.setQualifiers(screens[i] + "-mdpi");
            // Removing prefVersion makes each round scale again at the new size.
            Host.prefs().edit().remove("prefVersion").commit();
            startScaled();
            Bitmap full = BitmapFactory.decodeFile(new File(Host.context().getFilesDir(), "_anim1_klatka1.jpg").getPath());
            assertEquals(screens[i], sizes[i][0] + "x" + sizes[i][1], full.getWidth() + "x" + full.getHeight());
        }
    }

    @Test
    public void aFrameThatCannotBeWrittenIsReportedAndScalingIsNotMarkedDone() throws Exception {
        // A directory at the first frame's path makes writing that file fail.
        assertTrue(new File(Host.context().getFilesDir(), "_anim1_klatka1.jpg").mkdirs());
        Host.startWallpaper(480, 800);
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("_anim1_klatka1.jpg"));
        // The toast names the file, and prefVersion stays 0, so the next start will try again.
        assertEquals(0, Host.prefs().getInt("prefVersion", 0));
    }

    @Test
    public void secondStartWithTheSameVersionScalesNothing() throws Exception {
        Host.prefs().edit().putInt("prefVersion", 1).commit();
        WallpaperService.Engine engine = Host.startWallpaper(480, 800);
        // A real sleep gives any background work time to begin before the checks: no files, no
        // scaleTask and no progress text.
        Thread.sleep(300);
        Host.idle();
        assertEquals(0, Host.context().fileList().length);
        assertNull(Host.field(engine, "scaleTask"));
        for (Canvas c : ShadowSurfaceHolder.frames) {
            assertEquals(0, shadowOf(c).getTextHistoryCount());
        }
    }

    @Test
    public void background2ScrollsItsPngFramesDown() throws Exception {
        Host.prefs().edit().putString("prefBackground", "background2").commit();
        WallpaperService.Engine engine = startScaled();
        List<Integer> tops = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            idleFor(250);
            // backgroundRect's top is sampled every 250 ms, six times.
            tops.add(((Rect) Host.field(engine, "backgroundRect")).top);
        }
        // 50 px further down each frame, and 150 px more each full cycle of three frames.
        assertEquals(50, tops.get(1) - tops.get(0));
        assertEquals(tops.get(0) + 150, (int) tops.get(3));
        Bitmap frame = Host.field(engine, "background");
        // The frame is 480 wide, the screen's width.
        assertEquals(480, frame.getWidth());

        // In landscape it keeps loading its frames, which have no landscape copy.
        RuntimeEnvironment.setQualifiers("+land");
        idleFor(250);
        assertNotSame(frame, Host.field(engine, "background"));
    }

    @Test
    public void touchDrawsAnOverlayPlaysTheSoundAndVibrates() throws Exception {
        Host.prefs().edit().putBoolean("prefWallpaperSound", true).putBoolean("prefWallpaperVibrate", true)
                .putInt("prefWallpaperSoundVolume", 80).commit();
        WallpaperService.Engine engine = startScaled();
        Vibrator vibrator = Host.context().getSystemService(Vibrator.class);
        // The window flags leave FLAG_NOT_TOUCHABLE clear, so touches reach the engine.
        assertEquals(0, (int) Host.field(engine, "mWindowFlags") & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        int overlayType = Host.field(engine, "overlayType");
        // A touch picks an overlay type from 2 to 4.
        assertTrue(overlayType >= 2 && overlayType <= 4);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        MediaPlayer player = Host.field(engine, "player");
        assertTrue(player.isPlaying());
        ShadowMediaPlayer shadowPlayer = shadowOf(player);
        // Volume 80 gives 1 - ln(20)/ln(100), about 1 - 2.996/4.605 = 0.349; at 20 below it
        // becomes 1 - ln(80)/ln(100), about 0.049.
        assertEquals(1 - Math.log(20) / Math.log(100), shadowPlayer.getLeftVolume(), 1e-4);

        idleFor(500);
        Bitmap overlay = Host.field(engine, "overlay");
        String drawn = shadowOf(ShadowSurfaceHolder.frames.get(ShadowSurfaceHolder.frames.size() - 1)).getDescription();
        // The overlay is drawn centred on the touch, at (100 - width/2, 200 - height/2), found in
        // the canvas shadow's description.
        assertTrue(drawn, drawn.contains("at (" + (100 - overlay.getWidth() / 2) + "," + (200 - overlay.getHeight() / 2) + ")"));

        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
        // Lifting the finger stops the sound.
        assertFalse(player.isPlaying());

        engine.onCommand("android.wallpaper.tap", 300, 400, 0, null, false);
        // A tap command from the wallpaper host sets touchPoint the same way a touch does.
        assertEquals(new Point(300, 400), Host.field(engine, "touchPoint"));

        engine.onVisibilityChanged(false);
        // Hiding releases the player and stops frames: none are posted during 2 s of looper time.
        assertNull(Host.field(engine, "player"));
        int frames = ShadowSurfaceHolder.frames.size();
        idleFor(2000);
        assertEquals(frames, ShadowSurfaceHolder.frames.size());

        // Volume and background changed while hidden reach the first touch after the next show.
        Host.prefs().edit().putInt("prefWallpaperSoundVolume", 20).putString("prefBackground", "background2").commit();
        engine.onVisibilityChanged(true);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        player = Host.field(engine, "player");
        assertEquals(1 - Math.log(80) / Math.log(100), shadowOf(player).getLeftVolume(), 1e-4);
        String source = Host.field(shadowOf(player).getDataSource(), "dataSource");
        // The data source must end with openFd's start offset for dzwiek2.mp3, which ties the
        // loaded sound to background2.
        assertTrue(source.endsWith("" + Host.context().getAssets().openFd("dzwiek2.mp3").getStartOffset()));
    }

    @Test
    public void withSoundAndVibrationOffATouchOnlyStartsTheOverlay() throws Exception {
        Host.prefs().edit().putBoolean("prefWallpaperSound", false).putBoolean("prefWallpaperVibrate", false).commit();
        WallpaperService.Engine engine = startScaled();
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // With sound and vibration off a touch still starts an overlay, the vibrator stays at 0 ms
        // and the player exists but is not playing.
        assertNotEquals(0, (int) Host.field(engine, "overlayType"));
        assertEquals(0, shadowOf(Host.context().getSystemService(Vibrator.class)).getMilliseconds());
        MediaPlayer player = Host.field(engine, "player");
        assertFalse(player.isPlaying());
    }
}
