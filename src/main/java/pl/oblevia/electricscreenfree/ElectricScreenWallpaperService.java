/*
 * Runs an Android live wallpaper in one of two modes, picked from the "createOwnBackground"
 * preference. Mode 0 plays numbered bitmap frames read from app-private files, with overlay
 * animations, sound and vibration started by touches. Mode 1 hands drawing and touches to a
 * BaseEffect made by BackgroundFactory. In both modes one Handler keeps re-posting the frameTick
 * runnable, with a delay from ScreenConfig.frameDelays in mode 0 and from the effect's frame rate
 * in mode 1. When the stored "prefVersion" differs from the package versionCode, mode 0 first
 * starts an ImageScaleTask; the service's onScaleProgress and onScaleAndCropFinished draw its
 * progress, then save the version, set ready and restart the loop.
 */
package pl.oblevia.electricscreenfree;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import pl.oblevia.electricscreenfree.background.BackgroundFactory;
import pl.oblevia.electricscreenfree.background.BaseEffect;
import pl.oblevia.electricscreenfree.background.EffectPrefs;

public class ElectricScreenWallpaperService extends WallpaperService {

    /**
     * Holds the engine from the latest onCreateEngine call; each call overwrites it, so the scale
     * callbacks below act only on the newest engine.
     */
    private WallpaperEngine engine;

    /**
     * Moves y so it marks the top, middle or bottom of the glyph bounds instead of the baseline;
     * Baseline matches no case and leaves y unchanged. Bounds are relative to the baseline, so top
     * is negative: with top -70 and height 90, Top draws at y+70, Middle at y+70-45 = y+25 and
     * Bottom at y-(90-70) = y-20. The paint keeps the new text alignment after the call.
     */
    private static void drawAlignedText(Canvas canvas, float x, float y, String s, Paint paint, Paint.Align align, VerticalAlign verticalAlign) {
        paint.setTextAlign(align);
        Rect textBounds = new Rect();
        paint.getTextBounds(s, 0, s.length(), textBounds);
        switch (verticalAlign) {
            case Top:
                y -= textBounds.top;
                break;
            case Middle:
                y = y - textBounds.top - textBounds.height() / 2;
                break;
            case Bottom:
                y -= textBounds.height() + textBounds.top;
                break;
        }
        canvas.drawText(s, x, y, paint);
    }

    // Display alert
    public void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * On success it shows 100%, loads the first bitmaps, stores the version and restarts drawing.
     * On failure ready stays false, so mode 0 never ticks, and scaleStarted stays true, so this
     * engine does not start another scale.
     */
    public void onScaleAndCropFinished(Boolean success) {
        Log.d("SCALE", "scaleAndCropFinished " + success);
        if (success) {
            try {
                // Failures to draw or load are only printed, so the steps below still run and mark
                // the engine ready.
                engine.drawProgress(getString(R.string.app_files_scaleandcrop_finished), 100);
                engine.loadFrames();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            try {
                // Saving versionCode as "prefVersion" lets the next version check in onCreate or
                // onVisibilityChanged find no change and skip scaling. If the package lookup
                // fails, nothing is stored and a later engine scales again.
                editor.putInt("prefVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                editor.apply();
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("lightning", "Failed to get version number");
            }

            // ready is set before the visibility call so that a visible engine takes the loading
            // path; a hidden one stays stopped until it is shown. scaleStarted is cleared only
            // afterwards, so the call cannot start a second scale even if the version could not
            // be saved above.
            engine.ready = true;
            engine.onVisibilityChanged(engine.visible);
            engine.scaleStarted = false;
        } else {
            try {
                // The progress value is drawn followed by "%" beside the problem message, and the
                // same message is also shown as a long toast.
                engine.drawProgress(getString(R.string.app_files_scaleandcrop_problem), 999);
                showToast(getString(R.string.app_files_scaleandcrop_problem));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the given percentage with the pending message; drawProgress also removes any queued
     * frameTick, so animation frames cannot overwrite it.
     */
    public void onScaleProgress(Integer progress) {
        try {
            engine.drawProgress(getString(R.string.app_files_scaleandcrop_pending), progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Makes a new engine each time the system asks for one and keeps it for the scale callbacks.
     */
    @Override
    public Engine onCreateEngine() {
        engine = new WallpaperEngine();
        return engine;
    }

    /**
     * drawAlignedText leaves y unchanged for Baseline, so the text is drawn at the baseline, as
     * Canvas.drawText does.
     */
    public enum VerticalAlign {Top, Middle, Baseline, Bottom}

    /**
     * Keeps the state for one surface: the mode, the frame and overlay indexes, the loaded bitmaps
     * and the player. The frameTick loop reads this state; touches, visibility changes and the
     * scale callbacks change it.
     */
    public class WallpaperEngine extends Engine {

        ImageScaleTask scaleTask;
        private final Handler handler = new Handler();
        /**
         * In mode 0 it draws only once ready is true, and tick itself posts the next run. In mode
         * 1 stepEffect posts the next run before tick draws, so a failing draw does not stop the
         * loop. Exceptions are printed and swallowed, so a throw before the next post ends the
         * loop until frameTick is posted again.
         */
        private final Runnable frameTick = new Runnable() {
            public void run() {
                switch (mode) {
                    case 0:
                        if (ready) {
                            try {
                                tick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 1:
                        try {
                            stepEffect();
                            tick();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        /**
         * Row index into ScreenConfig.frameDelays and frameIds for the background: 0 for
         * background1 and 5 for background2, set by setBackground.
         */
        int backgroundType = 0;
        /**
         * 0 means no overlay is running; background1 touches pick 2, 3 or 4 and background2
         * touches pick 7. The value is also the ScreenConfig row and the anim number in the
         * overlay file name.
         */
        int overlayType = 0;
        protected Vibrator vibrator;
        private MediaPlayer player;
        private int width, height;
        private boolean visible = true;
        /**
         * Becomes true once frame files can be read, either because the version did not change or
         * after scaling succeeded. Mode 0 ticks, handleTouch and initPlayer do nothing while it is
         * false.
         */
        private Boolean ready = false;
        private MotionEvent lastTouchEvent;
        private int frameIndex = 0;
        private int overlayFrameIndex = 0;
        private Bitmap background = null;
        private Bitmap overlay = null;
        /**
         * Set when the sound starts and cleared when a lift pauses it; while it is set, an overlay
         * loops instead of ending at its last frame.
         */
        private boolean playingSound = false;
        private Paint paint = new Paint();
        private BaseEffect effects;
        private Point touchPoint = new Point();
        Rect backgroundRect;
        Rect overlaySrcRect;
        Rect overlayDstRect;
        Boolean versionChanged = true;
        /**
         * Set when an ImageScaleTask starts and cleared only after a successful finish, so
         * repeated onCreate or visibility calls during a scale do not start a second task.
         */
        private boolean scaleStarted = false;
        private String backgroundName = "background1";
        private float volume;
        EffectPrefs settings = new EffectPrefs();
        /**
         * 0 for frame animation, 1 for the BackgroundFactory effect; read again from preferences
         * each time the wallpaper becomes visible.
         */
        private int mode = 0;
        /**
         * Vertical pixel offset of the background2 strip, changed once per full frame cycle in
         * drawFrame.
         */
        private int scrollOffset = 0;

        /**
         * Reads the mode and, for mode 0, the background, volume and paint. initPlayer returns at
         * once here because ready is still false, so the player is built later by onCreate,
         * onVisibilityChanged or handleTouch.
         */
        public WallpaperEngine() {
            super();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ElectricScreenWallpaperService.this);

            boolean createOwnBackground = sharedPref.getBoolean("createOwnBackground", false);

            if (createOwnBackground) {
                mode = 1;
            } else {
                mode = 0;
            }

            if (mode == 0) {
                setBackground(sharedPref.getString("prefBackground", "background1"));
                // Maps the 0-100 volume preference v on a log curve to 1 - ln(100 - v)/ln(100): 0
                // gives 0, the default 50 gives about 0.15, 90 gives 0.5 and 99 gives 1.
                volume = (float) (1 - (Math.log(100 - sharedPref.getInt("prefWallpaperSoundVolume", 50)) / Math.log(100)));
                initPlayer();

                paint.setAntiAlias(true);
                // A half-transparent cyan stroke paint; drawProgress later switches it to FILL and
                // changes its text size.
                paint.setColor(Color.argb(128, 128, 255, 255));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(10f);
            }

            // Fills settings in both modes, including the vibrate and sound flags that handleTouch
            // checks.
            BackgroundFactory.loadPrefs(settings, sharedPref);
        }

        private void tick() {
            Canvas c = null;
            switch (mode) {
                case 0:
                    if (ready) {
                        final SurfaceHolder holder = getSurfaceHolder();
                        // Drops any queued tick, so only one frameTick stays posted after this
                        // draw.
                        handler.removeCallbacks(frameTick);
                        try {
                            c = holder.lockCanvas();
                            drawFrame(c);
                        } finally {
                            if (c != null) {
                                holder.unlockCanvasAndPost(c);
                            }
                        }
                        // Reschedules only while visible, which stops the loop once the wallpaper
                        // is hidden or its surface destroyed.
                        if (visible) {
                            // drawFrame has already advanced frameIndex, but the bitmap it drew
                            // was loaded for the index before. So the delay is taken for
                            // frameIndex - 1, wrapping to the last entry: with four delays and
                            // frameIndex now 0, the delay at index 3 is used.
                            int prevIndex = frameIndex - 1;
                            if (prevIndex < 0) {
                                prevIndex = ScreenConfig.frameDelays[backgroundType].length - 1;
                            }
                            int delay = ScreenConfig.frameDelays[backgroundType][prevIndex];
                            handler.postDelayed(frameTick, delay);
                        }
                    }
                    break;
                case 1:
                    // Mode 1 only draws here, because stepEffect already posted the next run; no
                    // effect exists until onSurfaceChanged or onVisibilityChanged creates one.
                    if (effects != null) {
                        final SurfaceHolder holder = getSurfaceHolder();
                        try {
                            c = holder.lockCanvas();
                            effects.draw(c);
                        } finally {
                            if (c != null) {
                                try {
                                    holder.unlockCanvasAndPost(c);
                                } catch (Exception e) {
                                    Log.e("lightning", "No canvas", e);
                                }
                            }
                        }
                    }
                    break;
            }
        }

        /**
         * Advances the frame counter and draws the background bitmap loaded on the previous call.
         * It then loads the bitmaps for the new index and draws the overlay, which was just loaded
         * for the overlay index before its advance.
         */
        private void drawFrame(Canvas c) {
            Bitmap b = background;
            // frameIndex cycles from 0 to the last valid index.
            int lastFrameIndex = ScreenConfig.frameDelays[backgroundType].length - 1;
            if (frameIndex < lastFrameIndex) {
                frameIndex++;
            } else {
                frameIndex = 0;
                // Move the scrolling background down, wrapping back above the top edge
                if (b != null && backgroundName.equals("background2")) {
                    // Each full cycle moves the strip 150 px lower until it passes height minus
                    // (int)(height * 0.647 * 0.6); then it jumps up to minus that amount. With
                    // height 1920 the amount is 745, so the offset climbs until it reaches 1175 or
                    // more and then resets to -745.
                    if (scrollOffset < (height - (int) (height * 0.647 * 0.6))) {
                        scrollOffset += 150;
                    } else {
                        scrollOffset = -(int) (height * 0.647 * 0.6);
                    }
                }
            }
            if (b != null) {
                if (backgroundName.equals("background2")) {
                    c.drawColor(Color.BLACK);
                    // Within a cycle each frame adds another 50 px, so frame 3 at offset 150 is
                    // drawn with its top at 300. The bitmap keeps its own height, is stretched to
                    // the full width and has black around it.
                    backgroundRect = new Rect(0, scrollOffset + (frameIndex * 50), width, b.getHeight() + scrollOffset + (frameIndex * 50));
                    Rect bsrc = new Rect(0, 0, b.getWidth(), b.getHeight());
                    c.drawBitmap(b, bsrc, backgroundRect, null);
                } else {
                    // Other backgrounds are stretched over the whole surface.
                    backgroundRect = new Rect(0, 0, width, height);
                    c.drawBitmap(b, null, backgroundRect, null);
                }
            }

            try {
                // Loads the bitmaps the next call will show; a failed load leaves the previous
                // bitmaps in place.
                loadFrames();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Overlays other than type 7 are drawn unscaled, centred on the last touch point.
            if (overlayType != 0 && overlayType != 7) {
                int lastOverlayFrameIndex = ScreenConfig.frameDelays[overlayType].length - 1;
                if (overlayFrameIndex < lastOverlayFrameIndex) {
                    overlayFrameIndex++;
                } else {
                    // At the last frame the overlay restarts from frame 0. It is switched off
                    // unless sound is still playing, so a held touch keeps it looping and a lifted
                    // one lets it finish.
                    overlayFrameIndex = 0;
                    if (!playingSound) {
                        overlayType = 0;
                    }
                }
                b = overlay;
                if (b != null) {
                    int x = touchPoint.x - (b.getWidth() / 2);
                    int y = touchPoint.y - (b.getHeight() / 2);
                    c.drawBitmap(b, x, y, null);
                }
            } else if (overlayType != 0 && overlayType == 7) {
                int lastOverlayFrameIndex = ScreenConfig.frameDelays[overlayType].length - 1;
                if (overlayFrameIndex < lastOverlayFrameIndex) {
                    overlayFrameIndex++;
                } else {
                    overlayFrameIndex = 0;
                    if (!playingSound) {
                        overlayType = 0;
                    }
                }
                b = overlay;
                if (b != null) {
                    c.drawBitmap(b, overlaySrcRect, overlayDstRect, null);
                }
            }
        }

        /**
         * Clears the surface to transparent and draws the percentage at text size 100, with its
         * glyph tops at a quarter of the height. It then draws the message at size 20, with its
         * bottom at half the height, both centred horizontally.
         */
        private void drawProgress(Object text, Integer progress) throws Exception {
            final SurfaceHolder holder = getSurfaceHolder();
            handler.removeCallbacks(frameTick);
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                String stringText = text.toString();
                paint.setTextSize(100f);
                drawAlignedText(c, width / 2, height / 4, progress + "%", paint, Paint.Align.CENTER, VerticalAlign.Top);
                paint.setTextSize(20f);
                drawAlignedText(c, width / 2, height / 2, stringText, paint, Paint.Align.CENTER, VerticalAlign.Bottom);
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }

        /**
         * Nulling the field lets initPlayer and handleTouch build a fresh player later.
         */
        private void releasePlayer() {
            if (player != null) {
                player.release();
                player = null;
            }
        }

        /**
         * Reads frame files from app-private storage by name: "_", then "land-" in landscape for
         * background1 only (background2 has no landscape frames), then anim<n>_klatka<id>. Errors
         * are only logged, so a missing file keeps the previous bitmap. Returns the elapsed
         * milliseconds.
         */
        private long loadFrames() throws IOException, OutOfMemoryError {
            // Wall-clock time is read at the start and at the end to return how long the load
            // took.
            long startMillis = Calendar.getInstance().getTimeInMillis();
            InputStream stream = null;
            String frameName = "";
            final String DENSITY_MODIFIER = "_";

            try {
                String orientation = "";
                if (ElectricScreenWallpaperService.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = "land-";
                }

                if (backgroundName.equalsIgnoreCase("background1")) {
                    final int backgroundAnim = 1;
                    // The id is ScreenConfig.frameIds at the current frameIndex, so frame id 12 in
                    // landscape reads "_land-anim1_klatka12.jpg".
                    frameName = String.format(Locale.getDefault(), DENSITY_MODIFIER + orientation + "anim%d_klatka%s.jpg", backgroundAnim, String.format("%d", ScreenConfig.frameIds[backgroundType][frameIndex]));
                } else if (backgroundName.equalsIgnoreCase("background2")) {
                    final int backgroundAnim = 6;
                    frameName = String.format(Locale.getDefault(), DENSITY_MODIFIER + "anim%d_klatka%s.png", backgroundAnim, String.format("%d", ScreenConfig.frameIds[backgroundType][frameIndex]));
                }
                // A backgroundName other than the two known ones leaves frameName empty, so
                // nothing is loaded and 0 is returned.
                if (frameName == null || frameName.length() == 0) {
                    return 0; // No background
                }
                stream = ElectricScreenWallpaperService.this.openFileInput(frameName);
                background = BitmapFactory.decodeStream(stream);

                // Overlay files are png, have no orientation part and use overlayType as the anim
                // number.
                if (overlayType != 0) {
                    frameName = String.format(Locale.getDefault(), DENSITY_MODIFIER + "anim%d_klatka%s.png", overlayType, String.format("%d", ScreenConfig.frameIds[overlayType][overlayFrameIndex]));
                    if (frameName == null || frameName.length() == 0) {
                        return 0; // No overlay
                    }
                    // The background stream is closed before the variable is reused; the finally
                    // block closes whichever stream was opened last.
                    stream.close();
                    stream = ElectricScreenWallpaperService.this.openFileInput(frameName);
                    overlay = BitmapFactory.decodeStream(stream);
                    // The source rect spans the whole overlay bitmap and is used only when drawing
                    // type 7.
                    overlaySrcRect = new Rect(0, 0, overlay.getWidth(), overlay.getHeight());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return Calendar.getInstance().getTimeInMillis() - startMillis;
        }

        /**
         * action is a MotionEvent action code. Taps from onCommand pass -1, which matches none of
         * the cases, so they only move the touch point and overlay rect.
         */
        private void handleTouch(int x, int y, int action) {
            // Touches are ignored until frames are ready.
            if (ready) {
                // The player is released when the surface is destroyed or the wallpaper is hidden,
                // so it is rebuilt on the next touch.
                if (player == null) {
                    initPlayer();
                }
                Random r = new Random();
                touchPoint.set(x, y);
                // A screen-sized rect centred horizontally on x: with width 1080 and x 300 it runs
                // from -240 to 840.
                overlayDstRect = new Rect((x - width / 2), 0, (x + width - width / 2), height);
                // Only the two known background types react; any other type only records the touch
                // point and rect.
                switch (backgroundType) {
                    case 0:
                        // Down and move both vibrate for 200 ms when enabled and start the sound
                        // if it is not already playing. They pick an overlay only when none is
                        // running, so an animation in progress is not restarted.
                        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
                            if (settings.isVibrateEnabled()) {
                                vibrator.vibrate(200);
                            }
                            if (settings.isSoundEnabled() && player != null && !player.isPlaying()) {
                                player.start();
                                playingSound = true;
                            }
                            if (overlayType == 0) {
                                // nextInt(3) yields 0, 1 or 2, which gives overlay type 2, 3 or 4.
                                overlayType = 2 + (r.nextInt(3));
                            }
                        }
                        // Lifting pauses the sound rather than stopping it, so the next touch
                        // resumes it. Clearing playingSound lets the overlay end after its last
                        // frame.
                        if (action == MotionEvent.ACTION_UP && settings.isSoundEnabled()) {
                            if (player != null && player.isPlaying()) {
                                player.pause();
                                playingSound = false;
                            }
                        }
                        break;
                    case 5:
                        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
                            if (settings.isVibrateEnabled()) {
                                vibrator.vibrate(200);
                            }
                            if (settings.isSoundEnabled() && player != null && !player.isPlaying()) {
                                player.start();
                                playingSound = true;
                            }
                            if (overlayType == 0) {
                                // Background2 always uses the full-width overlay type 7.
                                overlayType = 7;
                            }
                        }
                        if (action == MotionEvent.ACTION_UP && settings.isSoundEnabled()) {
                            if (player != null && player.isPlaying()) {
                                player.pause();
                                playingSound = false;
                            }
                        }
                        break;
                }
            }
        }

        /**
         * Advances the effect's clock and queues the next frameTick after 1000 / fps ms, using
         * integer division, so 30 fps gives 33 ms; nothing is queued while hidden.
         */
        private void stepEffect() {
            effects.updateTime();
            if (visible) {
                handler.postDelayed(frameTick, 1000 / effects.getFps());
            }
        }

        /**
         * Names other than background1 and background2 change backgroundName but keep the previous
         * backgroundType.
         */
        private void setBackground(String s) {
            backgroundName = s;
            switch (s) {
                case "background1":
                    backgroundType = 0;
                    break;
                case "background2":
                    backgroundType = 5;
                    break;
            }
        }

        /**
         * Builds a player only when none exists and frames are ready. Background1 uses dzwiek1.mp3
         * and every other type uses dzwiek2.mp3, at the same volume on both channels. prepare()
         * runs synchronously, and the descriptor is closed after it.
         */
        public void initPlayer() {
            if(player == null && ready) {
                try {
                    player = new MediaPlayer();
                    AssetFileDescriptor afd = null;
                    if (backgroundType == 0) {
                        afd = getApplicationContext().getAssets().openFd("dzwiek1.mp3");
                    } else {
                        afd = getApplicationContext().getAssets().openFd("dzwiek2.mp3");
                    }
                    if (player != null && afd != null) {
                        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        player.setVolume(volume, volume);
                        player.prepare();
                        afd.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            // A tap command reaches handleTouch with action -1, and every command is still passed
            // on to super.
            if (action.equals("android.wallpaper.tap")) {
                handleTouch(x, y, -1);
            }
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Touch delivery must be enabled for onTouchEvent to receive events; the vibrator
            // fetched next is the one handleTouch uses.
            setTouchEventsEnabled(true);
            vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
            // Only mode 0 depends on the scaled frame files; mode 1 builds its effect in
            // onSurfaceChanged.
            if (mode == 0) {
                try {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    int currentVersion = ElectricScreenWallpaperService.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    // A missing "prefVersion" reads as 0, so a first run differs from any nonzero
                    // versionCode and starts scaling.
                    int previousVersion = sharedPreferences.getInt("prefVersion", 0);
                    versionChanged = previousVersion != currentVersion;
                    if (versionChanged && !scaleStarted) {
                        // The task is connected to this service, whose onScaleProgress and
                        // onScaleAndCropFinished draw progress and finish setup. scaleStarted
                        // keeps onVisibilityChanged from starting a second task.
                        scaleTask = new ImageScaleTask();
                        scaleTask.connect(ElectricScreenWallpaperService.this);
                        scaleTask.execute();
                        scaleStarted = true;
                    } else {
                        // With no version change the frames are usable at once, so the player and
                        // the first bitmaps are prepared before the first tick.
                        ready = true;
                        initPlayer();
                        loadFrames();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDestroy() {
            // A running scale task is cancelled and disconnected when this engine goes away, which
            // undoes the connect made when it started.
            if (scaleTask != null && !scaleTask.isCancelled() && scaleTask.isRunning()) {
                scaleTask.cancel(true);
                scaleTask.disconnect();
            }
            super.onDestroy();
        }

        @SuppressWarnings("UnusedParameters")
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The size is kept for frame rects, progress text and effect creation; both rects are
            // reset to the full surface.
            this.width = width;
            this.height = height;
            backgroundRect = new Rect(0, 0, this.width, this.height);
            overlayDstRect = new Rect(0, 0, this.width, this.height);
            // The effect is rebuilt at the new size in either mode.
            effects = BackgroundFactory.create(ElectricScreenWallpaperService.this.getApplicationContext(), this.width, this.height, 1);
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Besides releasing the player, it clears visible so tick and stepEffect stop
            // re-posting, and it removes any queued tick.
            releasePlayer();
            visible = false;
            handler.removeCallbacks(frameTick);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onTouchEvent(MotionEvent event) {
            // Mode 0 passes only down, move and up to handleTouch; other actions are ignored.
            switch (mode) {
                case 0:
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            handleTouch((int) event.getX(), (int) event.getY(), MotionEvent.ACTION_MOVE);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            handleTouch((int) event.getX(), (int) event.getY(), MotionEvent.ACTION_DOWN);
                            break;
                        case MotionEvent.ACTION_UP:
                            handleTouch((int) event.getX(), (int) event.getY(), MotionEvent.ACTION_UP);
                            break;
                    }
                    break;
                case 1:
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A copy is kept because the event object can be reused after
                            // dispatch. effect8 later receives it with the matching up event as a
                            // scroll from the down point to the up point.
                            lastTouchEvent = MotionEvent.obtain(event);
                            effects.onTouchEvent(event);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Other effects receive the raw up event.
                            if (effects.getEffectType() != null && effects.getEffectType().equals("effect8")) {
                                effects.onScroll(lastTouchEvent, event);
                            } else {
                                effects.onTouchEvent(event);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            effects.onTouchEvent(event);
                            break;
                    }
                    break;
            }
            // super runs after either mode has handled the event.
            super.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Each time the wallpaper is shown, settings, mode, background and volume are read
            // again from preferences, so changes made while it was hidden take effect.
            if (visible) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ElectricScreenWallpaperService.this);
                BackgroundFactory.loadPrefs(settings, prefs);
            }
            try {
                this.visible = visible;
                if (visible) {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ElectricScreenWallpaperService.this);

                    boolean createOwnBackground = sharedPref.getBoolean("createOwnBackground", false);

                    if (createOwnBackground) {
                        mode = 1;
                    } else {
                        mode = 0;
                    }

                    // The background is set in both modes; frameIndex and the overlay state are
                    // kept.
                    setBackground(sharedPref.getString("prefBackground", "background1"));
                    volume = (float) (1 - (Math.log(100 - sharedPref.getInt("prefWallpaperSoundVolume", 50)) / Math.log(100)));

                    // Mode 0 repeats the version check from onCreate. When onScaleAndCropFinished
                    // calls this, ready is already set and scaleStarted is still true, so the else
                    // branch runs and loads the first frames.
                    switch (mode) {
                        case 0:
                            try {
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                int currentVersion = ElectricScreenWallpaperService.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                                int previousVersion = sharedPreferences.getInt("prefVersion", 0);
                                versionChanged = previousVersion != currentVersion;
                                if (versionChanged && !scaleStarted) {
                                    Log.d("SCALE", "Jeszcze raz " + versionChanged);
                                    scaleTask = new ImageScaleTask();
                                    scaleTask.connect(ElectricScreenWallpaperService.this);
                                    scaleTask.execute();
                                    scaleStarted = true;
                                } else {
                                    ready = true;
                                    initPlayer();
                                    loadFrames();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1:
                            // Mode 1 makes a new effect with the size stored by onSurfaceChanged.
                            effects = BackgroundFactory.create(getApplicationContext(), width, height, 1);
                            break;
                    }

                    // Starts the loop at once. In mode 0 frameTick does nothing until ready, so
                    // while a scale is pending nothing is re-posted, and onScaleAndCropFinished
                    // restarts the loop.
                    handler.post(frameTick);
                } else {
                    // Hiding stops the loop and frees the player; mode 0 rebuilds the player when
                    // the wallpaper is shown again, or on the next touch.
                    handler.removeCallbacks(frameTick);
                    releasePlayer();
                }
            } catch (Exception e) {
            }
        }
    }
}
