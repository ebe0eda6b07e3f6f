/*
 * Shared base for the canvas effects. It holds the surface size, a default Paint, a wall-clock
 * frame timer, a Random, the current EffectPrefs, and touch feedback through a SoundPool and the
 * Vibrator. Subclasses supply draw, onScroll and applyPrefs, and the subclasses here extend
 * updateTime and onTouchEvent while still calling the base versions. updateTime turns the time
 * since its previous call into frameTime, which subclasses pass on to their elements, and start
 * resets that clock. Background and frame settings from setPrefs take effect only when applyPrefs
 * runs, while touch handling reads prefs afresh on each event.
 */
package pl.oblevia.electricscreenfree.background;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.Calendar;
import java.util.Random;

import pl.oblevia.electricscreenfree.R;

public abstract class BaseEffect {
    public Rect bounds;
    protected int width;
    protected int height;
    /**
     * The subclasses' draw reads zero as "clear the canvas to transparent", not as a colour to
     * paint.
     */
    protected int backgroundColor = 0;
    protected Paint paint;
    protected long totalTime = 0;
    protected long frameTime = 0;
    protected long lastTime = Calendar.getInstance().getTimeInMillis();
    protected int fps = 40;
    protected Random random = new Random();
    protected String effectType;
    EffectPrefs prefs = new EffectPrefs();
    protected Context context;
    protected SoundPool soundPool;
    protected int soundId;
    protected Vibrator mVibrator;

    protected BaseEffect(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.bounds = new Rect(
                0,
                0,
                this.width,
                this.height
        );

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(128, 128, 255, 255));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(10f);

        // Allows up to 6 overlapping streams on the music stream. load returns the id at once
        // while decoding runs in the background, so a touch right after construction may play
        // nothing.
        soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(context, R.raw.electric1, 1);

        mVibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }


    public EffectPrefs getPrefs() {
        return prefs;
    }

    public String getEffectType() {
        return effectType;
    }

    public int getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setPrefs(EffectPrefs prefs) {
        this.prefs = prefs;
    }

    public void setEffectType(String effectType) {
        this.effectType = effectType;
    }

    public abstract void draw(Canvas canvas);

    /**
     * Example: lastTime 1000 and now 1025 give a frameTime of 25 ms and add 25 to totalTime; the
     * next call measures from 1025.
     */
    public void updateTime() {
        long now = Calendar.getInstance().getTimeInMillis();
        frameTime = now - lastTime;
        totalTime += frameTime;
        this.lastTime = now;
    }

    public void onTouchEvent(MotionEvent event) {
        if (prefs.isVibrateEnabled()) {
            mVibrator.vibrate(100);
        }

        if (prefs.isSoundEnabled()) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public abstract void onScroll(MotionEvent e1, MotionEvent e2);

    /**
     * Starts the effect's clock now, so the first frameTime does not count the time since the
     * effect was built.
     */
    public void start() {
        this.lastTime = Calendar.getInstance().getTimeInMillis();
    }

    public String describe() {
        return toString() + " " + effectType + " " + prefs;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " FPS: " + fps + " x: " + width + " y: " + height;
    }

    public abstract void applyPrefs();
}
