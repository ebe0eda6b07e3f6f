package pl.oblevia.electricscreenfree.background.elements;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * One rectangle of the grid. Its corners are the grid's vertices, equal by value to the corners
 * of its neighbours. An active cell glows in its colour, pulsing while it stays active.
 */
public class Cell {
    public static class State {
        public boolean active = false;
        long activeTime = 0;
    }

    public final List<PointF> points = new ArrayList<>();
    public final State state = new State();
    private final Rect rect;
    private final int color;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Cell(Rect rect, int color) {
        this.rect = rect;
        this.color = color;
        points.add(new PointF(rect.left, rect.top));
        points.add(new PointF(rect.right, rect.top));
        points.add(new PointF(rect.right, rect.bottom));
        points.add(new PointF(rect.left, rect.bottom));
    }

    public boolean contains(Rect r) {
        return rect.contains(r);
    }

    public boolean intersects(Rect r) {
        return Rect.intersects(rect, r);
    }

    public void update(long ms) {
        state.activeTime = state.active ? state.activeTime + ms : 0;
    }

    public void draw(Canvas canvas) {
        if (!state.active) {
            return;
        }
        // The fill pulses between a quarter and a half of full opacity every 400 ms.
        int alpha = 64 + (int) (64 * Math.abs(Math.sin(state.activeTime * Math.PI / 400)));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(color);
        canvas.drawRect(rect, paint);
    }
}
