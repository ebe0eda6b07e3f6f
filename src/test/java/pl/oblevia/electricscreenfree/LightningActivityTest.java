/*
 * Robolectric tests for the lightning demo activity, reached the way a user reaches it: startDemo
 * clicks the launcher's demo button, takes the intent the launcher started and builds
 * LightningActivity from it, adding the scare-mode extra when asked. Tests then drive the
 * LightningView with synthetic touches and step the paused main looper's clock with idleFor. They
 * inspect the effect's private lists (bolts, cells, burst) through Host.field and count drawn
 * paths by drawing the effect onto a fresh 480x800 canvas. Host.prepare runs before each test.
 */
package pl.oblevia.electricscreenfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import pl.oblevia.electricscreenfree.background.BaseEffect;
import pl.oblevia.electricscreenfree.background.LightningEffect;
import pl.oblevia.electricscreenfree.views.LightningView;

/**
 * At mdpi one dp is one pixel, so w480dp-h800dp gives a 480x800 pixel screen; this is why the
 * effect's width and height are expected to be 480 and 800.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class LightningActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    /** Starts the demo the way the launcher's "demo" button does. */
    private ActivityController<LightningActivity> startDemo(boolean scare) {
        // setup() takes the launcher through create, start and resume, so its button exists and
        // can be clicked.
        LanucherActivity launcher = Robolectric.buildActivity(LanucherActivity.class).setup().get();
        launcher.findViewById(R.id.buttonShowDemo).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The click must both start LightningActivity and finish the launcher, so every test also
        // checks this handoff.
        assertEquals(LightningActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        if (scare) {
            // The extra goes on the captured intent after the click, so scare mode is tested
            // through the same path as the plain demo.
            intent.putExtra("RANDOM_SCARE_MODE", true);
        }
        // Returned unstarted so each test decides how far to drive the lifecycle and can keep the
        // controller for destroy.
        return Robolectric.buildActivity(LightningActivity.class, intent);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that span,
     * which is how posted animation steps get to run.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A new canvas on each call keeps counts from adding up between calls; the result is the
     * number of path draws the canvas shadow recorded for one draw of the effect.
     */
    private static int paths(BaseEffect effect) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        effect.draw(canvas);
        return shadowOf(canvas).getPathPaintHistoryCount();
    }

    private static void touch(LightningView view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and position are varied.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void showsTheAnimatedEffectAndATouchAddsBolts() throws Exception {
        LightningActivity activity = startDemo(false).setup().get();
        assertEquals(activity.getString(R.string.toast_choose_back_to_exit), ShadowToast.getTextOfLatestToast());
        LightningView view = activity.findViewById(R.id.lightningView);
        BaseEffect effect = view.getBaseBackground();
        assertTrue(effect instanceof LightningEffect);
        assertEquals(480, effect.getWidth());
        assertEquals(800, effect.getHeight());
        // Before any touch the effect draws no paths.
        assertEquals(0, paths(effect));

        touch(view, MotionEvent.ACTION_DOWN, 150, 150);
        // The touched cell's four corners each get a bolt from the finger.
        assertEquals(4, ((List<?>) Host.field(effect, "bolts")).size());
        // After 50 ms the four bolts are drawn with two paths each, giving the 8 expected below.
        idleFor(50);
        assertEquals(8, paths(effect)); // glow, then the line
    }

    @Test
    public void aDragStartsAStormThatLightsCellsAndEnds() throws Exception {
        LightningActivity activity = startDemo(false).setup().get();
        LightningView view = activity.findViewById(R.id.lightningView);
        BaseEffect effect = view.getBaseBackground();
        // A down at (200,200) and an up at (200,500) make a 300 px downward drag with no move
        // events in between.
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_UP, 200, 500);
        Object storm = Host.field(effect, "burst");
        assertNotNull(storm);
        List<?> cells = Host.field(effect, "cells");
        long active = cells.stream().filter(this::active).count();
        // The storm must light some cells but not all of them: at least one active and at least
        // one inactive.
        assertTrue(active > 0 && active < cells.size());

        List<?> bolts = Host.field(effect, "bolts");
        // The list is emptied first so that bolts found after the next step come from the storm,
        // not from the touch.
        bolts.clear();
        idleFor(50);
        assertFalse(bolts.isEmpty());

        // Real time passes here, not only looper time; after one more looper step every cell must
        // be inactive and the storm's point list empty.
        Thread.sleep(1600);
        idleFor(50);
        assertEquals(0, cells.stream().filter(this::active).count());
        assertTrue(((List<?>) Host.field(storm, "points")).isEmpty());
    }

    /**
     * Reads the cell's state object and then its active flag; Host.field declares a checked
     * exception, which a stream predicate cannot throw, so it is rethrown as AssertionError to
     * fail the test.
     */
    private boolean active(Object cell) {
        try {
            return Host.field(Host.field(cell, "state"), "active");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The back press opens the action dialog; the helper asserts it has four rows, clicks row
     * which, and idles so the click's work runs before the caller checks it.
     */
    private static void chooseAction(LightningActivity activity, int which) {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, which, which);
        Host.idle();
    }

    @Test
    public void backShowsTheFourActionsAndEachDoesItsJob() {
        LightningActivity activity = startDemo(false).setup().get();
        chooseAction(activity, 0);
        assertFalse(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Row 2 is tried before row 1 because row 1 finishes the activity.
        chooseAction(activity, 2);
        assertTrue(Host.prefs().getBoolean("createOwnBackground", false));
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
        assertEquals(ElectricScreenWallpaperService.class.getName(), ((android.content.ComponentName)
                change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());

        chooseAction(activity, 1);
        assertEquals(ElectricScreenPreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second activity is needed for row 3, since the first one is already finishing after
        // row 1.
        LightningActivity other = startDemo(false).setup().get();
        chooseAction(other, 3);
        assertEquals(LanucherActivity.class.getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }

    @Test
    public void scareModeFlashesByItselfIgnoresTouchesAndEndsOnAShake() {
        SensorManager sensors = Host.context().getSystemService(SensorManager.class);
        // The accelerometer is added to the sensor shadow before the activity is built, so scare
        // mode finds one when it starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<LightningActivity> controller = startDemo(true).setup();
        LightningActivity activity = controller.get();
        assertEquals(activity.getString(R.string.toast_choose_shake_to_exit), ShadowToast.getTextOfLatestToast());
        int flags = activity.getWindow().getAttributes().flags;
        // In scare mode the window is not touchable, which is why touches are ignored.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        LightningView view = activity.findViewById(R.id.lightningView);
        List<?> bolts;
        try {
            // This is the effect's live list, so later checks see bolts added after this point.
            bolts = Host.field(view.getBaseBackground(), "bolts");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue(bolts.isEmpty());
        // With no touch at all, bolts appear within 500 ms.
        idleFor(500);
        assertFalse(bolts.isEmpty());
        List<?> first = new java.util.ArrayList<>(bolts);
        idleFor(300);
        // 300 ms later at least one bolt is not in the first snapshot, so the flashes repeat.
        assertTrue(bolts.stream().anyMatch(bolt -> !first.contains(bolt)));

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A reading close to rest, with gravity on z and small x and y, must not count as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0.2f, 0.1f, SensorManager.GRAVITY_EARTH}).build());
        assertFalse(activity.isFinishing());

        // Values of 28 and 14 on x and y are far above gravity and count as a shake: the finish
        // toast shows, the launcher starts and the activity finishes.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {28f, 14f, SensorManager.GRAVITY_EARTH}).build());
        assertEquals(activity.getString(R.string.finish_scaring), ShadowToast.getTextOfLatestToast());
        assertEquals(LanucherActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Once the activity is gone, the flashes stop.
        controller.pause().stop().destroy();
        // Emptying the list and then idling 900 ms, longer than the gaps seen above, shows no
        // flash is posted after destroy.
        bolts.clear();
        idleFor(900);
        assertTrue(bolts.isEmpty());
    }
}
