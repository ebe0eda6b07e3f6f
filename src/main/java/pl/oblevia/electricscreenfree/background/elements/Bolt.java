/*
 * Draws one bolt as a single stroked path through its points in order, with an optional blurred
 * glow under it taken from the shared EffectPrefs. The prefs are read at every draw rather than
 * copied, so a change to stroke size, glow size or glow switch shows on the next frame. The two
 * colours are fixed when the bolt is built.
 */
package pl.oblevia.electricscreenfree.background.elements;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

import pl.oblevia.electricscreenfree.background.EffectPrefs;

/**
 * A jagged line through its points. It only ages; the effect that owns it decides when it goes.
 */
public class Bolt {
    /**
     * Stored as given and not copied, so points the caller changes or adds later are drawn on the
     * next draw.
     */
    public final List<PointF> points;
    public final int strokeColor;
    public final int blurColor;
    /**
     * Grows only through update; nothing here resets it or removes the bolt, so the owning effect
     * compares it against its own limit.
     */
    public long age = 0;
    protected final int width;
    protected final int height;
    protected final EffectPrefs prefs;

    public Bolt(List<PointF> points, int strokeColor, int blurColor, int width, int height, EffectPrefs prefs) {
        this.points = points;
        this.strokeColor = strokeColor;
        this.blurColor = blurColor;
        this.width = width;
        this.height = height;
        this.prefs = prefs;
    }

    public void update(long ms) {
        age += ms;
    }

    /**
     * The glow, when on, is a wider blurred stroke in the blur colour drawn under the line.
     */
    public void draw(Canvas canvas) {
        // Fewer than two points make no segment, and this also keeps get(0) from failing on an
        // empty list.
        if (points.size() < 2) {
            return;
        }
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The glow is drawn first so that the sharp line painted afterwards lies on top of it.
        if (prefs.isGlowEnabled()) {
            paint.setColor(blurColor);
            paint.setStrokeWidth(prefs.getStrokeBlurSize());
            // BlurMaskFilter needs a positive radius, so a glow size of 0 still blurs with radius
            // 1 while the glow stroke itself uses width 0, a hairline.
            paint.setMaskFilter(new BlurMaskFilter(Math.max(1, prefs.getStrokeBlurSize()), BlurMaskFilter.Blur.NORMAL));
            canvas.drawPath(path, paint);
            // Cleared before the main stroke, which would otherwise be blurred as well, since the
            // same Paint is reused.
            paint.setMaskFilter(null);
        }
        paint.setColor(strokeColor);
        paint.setStrokeWidth(prefs.getStrokeSize());
        canvas.drawPath(path, paint);
    }
}
