package pl.oblevia.electricscreenfree.background.animation;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.oblevia.electricscreenfree.background.BackgroundFactory;
import pl.oblevia.electricscreenfree.background.elements.Cell;

/**
 * A storm started by a drag. It strikes at the chosen vertices, then moves along the drag: each
 * update it strikes at the vertices within the radius of its moved centre. Its cells stay active
 * until it ends, after DURATION ms or on stop().
 */
public class Storm {
    public static final long DURATION = 1500;

    public List<PointF> points;
    private final Collection<PointF> vertices;
    private final List<Cell> cells;
    private final PointF center;
    private final float radius;
    private final float distX;
    private final float distY;
    private long elapsed = 0;
    private boolean running = false;

    public Storm(List<PointF> points, Collection<PointF> vertices, List<Cell> cells, PointF center, float radius, float distX, float distY) {
        this.points = new ArrayList<>(points);
        this.vertices = vertices;
        this.cells = cells;
        this.center = center;
        this.radius = radius;
        this.distX = distX;
        this.distY = distY;
    }

    public void start() {
        running = true;
        elapsed = 0;
        for (Cell c : cells) {
            c.state.active = true;
        }
    }

    public void update(long ms) {
        if (!running) {
            return;
        }
        elapsed += ms;
        if (elapsed >= DURATION) {
            stop();
            return;
        }
        float f = (float) elapsed / DURATION;
        PointF now = new PointF(center.x + distX * f, center.y + distY * f);
        List<PointF> next = new ArrayList<>();
        for (PointF v : vertices) {
            if (BackgroundFactory.distance(now, v) < radius) {
                next.add(v);
            }
        }
        // A storm with no vertex in reach keeps striking where it last did.
        if (!next.isEmpty()) {
            points = next;
        }
    }

    public void stop() {
        running = false;
        points = new ArrayList<>();
        for (Cell c : cells) {
            c.state.active = false;
        }
    }
}
