/*
 * Tests the live wallpaper with createOwnBackground set, so the engine draws a SparkEffect instead
 * of preset frames. Each test commits preferences, starts an engine at 480x800 through
 * Host.startWallpaper, then advances the main looper 30 ms and takes the newest frame kept by
 * ShadowSurfaceHolder, counting its path draws by paint colour. Engine and effect fields (effects,
 * arcs, sparks, soundPool) are read through Host.field to tie what is drawn to the settings.
 */
package pl.oblevia.electricscreenfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import pl.oblevia.electricscreenfree.background.BackgroundFactory;
import pl.oblevia.electricscreenfree.background.BaseEffect;
import pl.oblevia.electricscreenfree.background.SparkEffect;
import pl.oblevia.electricscreenfree.background.elements.SideBolt;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceHolder.class, qualifiers = "w480dp-h800dp-mdpi")
public class WallpaperOwnBackgroundTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // Committed before any test starts its engine, so each engine is built in own-background
        // mode.
        Host.prefs().edit().putBoolean("createOwnBackground", true).commit();
    }

    /**
     * Advances 30 ms and returns the last posted frame; this throws if none was posted.
     */
    private static Canvas nextFrame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        return ShadowSurfaceHolder.frames.get(ShadowSurfaceHolder.frames.size() - 1);
    }

    /**
     * Counts path draws whose paint colour equals the given ARGB value exactly.
     */
    private static int pathsIn(Canvas canvas, int color) {
        int count = 0;
        for (int i = 0; i < shadowOf(canvas).getPathPaintHistoryCount(); i++) {
            if (shadowOf(canvas).getDrawnPathPaint(i).getColor() == color) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void drawsTheShockLineInTheChosenColourOnTheChosenBackground() throws Exception {
        Host.prefs().edit().putString("colorOfElectricLines", "#FF0000").putBoolean("wallpaperGlow", false)
                .putString("prefBranch", "many").putBoolean("electricShockLine", true)
                .putString("backgroundColor", "#0000FF").commit();
        WallpaperService.Engine engine = Host.startWallpaper(480, 800);
        BaseEffect effect = Host.field(engine, "effects");
        assertTrue(effect instanceof SparkEffect);
        // "#0000FF" is read as opaque blue, equal to Color.BLUE.
        assertEquals(Color.BLUE, (int) Host.field(effect, "backgroundColor"));

        Canvas frame = nextFrame();
        List<?> arcs = Host.field(effect, "arcs");
        // At least four arcs are present, and the first one is a SideBolt.
        assertTrue(arcs.size() >= 4);
        assertTrue(arcs.get(0) instanceof SideBolt);
        // Glow off: each border bolt is one red stroke.
        assertEquals(arcs.size(), pathsIn(frame, Color.RED));
        // Every path in the frame is red, so with glow off nothing else is drawn as a path.
        assertEquals(shadowOf(frame).getPathPaintHistoryCount(), pathsIn(frame, Color.RED));
    }

    @Test
    public void withoutTheShockLineNoBorderBoltsAreDrawn() throws Exception {
        Host.prefs().edit().putBoolean("electricShockLine", false).commit();
        WallpaperService.Engine engine = Host.startWallpaper(480, 800);
        assertEquals(0, shadowOf(nextFrame()).getPathPaintHistoryCount());
        // With the shock line off the frame draws no paths and the arc list is empty.
        assertTrue(((List<?>) Host.field(Host.field(engine, "effects"), "arcs")).isEmpty());
    }

    /**
     * Sets the amount and turns sound and vibration both on or both off, touches the screen's
     * centre once, and returns the spark count; it also checks the sound was played and the
     * vibrator ran 100 ms only with feedback on, and that the frame has at least as many white
     * paths as sparks.
     */
    private int sparksAfterOneTouch(String amount, boolean feedback) throws Exception {
        Host.prefs().edit().putString("prefBranch", amount).putBoolean("electricShockLine", false)
                .putBoolean("prefWallpaperSound", feedback).putBoolean("prefWallpaperVibrate", feedback).commit();
        WallpaperService.Engine engine = Host.startWallpaper(480, 800);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
        BaseEffect effect = Host.field(engine, "effects");
        int sparks = ((List<?>) Host.field(effect, "sparks")).size();
        SoundPool pool = Host.field(effect, "soundPool");
        assertEquals(feedback, shadowOf(pool).wasResourcePlayed(R.raw.electric1));
        assertEquals(feedback ? 100 : 0, shadowOf(Host.context().getSystemService(Vibrator.class)).getMilliseconds());
        assertTrue(pathsIn(nextFrame(), Color.WHITE) >= sparks);
        return sparks;
    }

    @Test
    public void aTouchAddsSparksByTheAmountWithSoundAndVibrationWhenOn() throws Exception {
        assertEquals(6, sparksAfterOneTouch("many", true));
    }

    @Test
    public void fewerSparksForLowAndAnUnknownAmountCountsAsLowWithNoFeedbackWhenOff() throws Exception {
        assertEquals(2, sparksAfterOneTouch("low", false));
        // A value the code doesn't recognise gives the same two sparks as "low".
        assertEquals(2, sparksAfterOneTouch("odd", false));
    }

    @Test
    public void aChangedSettingShowsAfterTheWallpaperIsHiddenAndShownAgain() throws Exception {
        WallpaperService.Engine engine = Host.startWallpaper(480, 800);
        // Before the change the line colour is white.
        assertEquals(Color.WHITE, BackgroundFactory.getStrokeColor(((BaseEffect) Host.field(engine, "effects")).getPrefs()));
        engine.onVisibilityChanged(false);
        Host.prefs().edit().putString("colorOfElectricLines", "#00FF00").commit();
        engine.onVisibilityChanged(true);
        // The green set while hidden shows on the next frame after the wallpaper is shown again,
        // in at least four paths.
        assertTrue(pathsIn(nextFrame(), Color.GREEN) >= 4);
    }
}
