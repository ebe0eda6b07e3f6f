/*
 * Drives a BaseEffect inside an ordinary view: a self-reposting Runnable advances the effect's
 * clock and requests a redraw, and onDraw hands the canvas to the effect. The loop starts when the
 * view is attached and stops when it is detached. Touches are passed on to the effect, with the
 * effect8 case turning a down and its matching up into one scroll call.
 */
package pl.oblevia.electricscreenfree.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import pl.oblevia.electricscreenfree.background.BaseEffect;

/**
 * Full-screen view that animates an effect at its fps and hands touches on to it the way the
 * wallpaper engine does.
 */
public class LightningView extends View {
    private BaseEffect baseBackground;
    private MotionEvent lastTouchEvent;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Until an effect is set, the loop keeps polling every 25 ms so that it picks the
            // effect up without a restart.
            long delay = 25;
            if (baseBackground != null) {
                baseBackground.updateTime();
                invalidate();
                // Integer division: an effect at 30 fps is called again after 1000 / 30 = 33 ms.
                delay = 1000 / baseBackground.getFps();
            }
            // The Runnable reposts itself, so the loop runs until onDetachedFromWindow removes it.
            postDelayed(this, delay);
        }
    };

    public LightningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The whole display's size in pixels, not this view's measured size.
     */
    public int getScreenWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public BaseEffect getBaseBackground() {
        return baseBackground;
    }

    public void setBaseBackground(BaseEffect baseBackground) {
        this.baseBackground = baseBackground;
        // Redraws at once so the new effect shows without waiting for the next frame.
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted rather than run directly, so the first frame runs from the message queue after
        // attachment finishes.
        post(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so no frame runs on a detached view.
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (baseBackground != null) {
            baseBackground.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means the rest of this gesture is not delivered to this view.
        if (baseBackground == null) {
            return false;
        }
        // Any other action, including cancel and multi-touch pointer actions, is taken but not
        // handed on.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Kept for effect8, whose up event is handed on as a drag from this down event.
                lastTouchEvent = MotionEvent.obtain(event);
                baseBackground.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                // For effect8 the up event never reaches onTouchEvent; the effect gets onScroll
                // from the stored down event to this up event instead.
                if ("effect8".equals(baseBackground.getEffectType()) && lastTouchEvent != null) {
                    baseBackground.onScroll(lastTouchEvent, event);
                } else {
                    baseBackground.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                baseBackground.onTouchEvent(event);
                break;
        }
        // Returning true keeps the view receiving the move and up events of the gesture.
        return true;
    }
}
