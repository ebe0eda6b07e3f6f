/*
 * Touches launch jagged sparks from the finger towards a random screen edge, forked into short
 * side branches when glow is off. An optional frame keeps arcs crawling along the four screen
 * edges. Each updateTime tops up the frame arcs, advances both lists by frameTime, and drops
 * sparks older than about 100 and arcs older than about 200, with up to 49 of random slack
 * re-rolled on every check. applyPrefs copies the frame flag, bounds and background from prefs,
 * and drags do nothing.
 */
package pl.oblevia.electricscreenfree.background;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.oblevia.electricscreenfree.background.geometry.Vector2;
import pl.oblevia.electricscreenfree.background.elements.Bolt;
import pl.oblevia.electricscreenfree.background.elements.SideBolt;

public class SparkEffect extends BaseEffect {
    final Long shortLife = 100L;
    final Long longLife = 200L;
    List<Bolt> sparks = new ArrayList<>();
    List<Bolt> arcs = new ArrayList<>();
    /**
     * Shadows the preference: true from construction until applyPrefs copies
     * prefs.isFrameEnabled().
     */
    private boolean frameEnabled;

    public SparkEffect(Context context, int width, int height) {
        super(context, width, height);

        frameEnabled = true;

        sparks.clear();
    }

    private void addBorderBolts() {
        // Four arcs are added whenever fewer than 8 remain, so the frame holds at most 11 at once.
        if (arcs.size() < 8) {

            // Top, left, right and bottom edges; each arc starts at the second corner given and
            // ends exactly on the first.
            arcs.add(createEdgeBolt(0, 0, bounds.width(), 0));
            arcs.add(createEdgeBolt(0, 0, 0, bounds.height()));
            arcs.add(createEdgeBolt(bounds.width(), bounds.height(), bounds.width(), 0));
            arcs.add(createEdgeBolt(bounds.width(), bounds.height(), 0, bounds.height()));
        }
    }

    private Bolt createBolt(float x, float y) {
        List<PointF> points = new ArrayList<>();
        PointF source = new PointF(x, y);
        // The edge point itself is never appended, so the spark stops at its last jittered point,
        // one segment short of the edge.
        PointF to = randomEdgePoint(source);

        points.add(source);
        // Adds 7 to 16 points, each pushed up to 49 px off the line on each axis.
        points.addAll(straightLine(points.get(0), to, random.nextInt(10) + 7, 50));

        return new Bolt(points, BackgroundFactory.getStrokeColor(prefs), BackgroundFactory.getBlurColor(prefs), width, height, prefs);
    }

    private Bolt createBranch(float x, float y, float x2, float y2, Bolt original) {
        List<PointF> points = new ArrayList<>();

        points.add(new PointF(x, y));

        Vector2 ends = new Vector2(x2 - x, y2 - y);

        // Turns the direction towards the later point by -20..-11 or 20..29, in the units
        // Vector2.rotate takes, before the three-point jitter.
        ends.rotate((random.nextInt(2) == 0 ? -1 : 1) * 20 + random.nextInt(10));

        float x3 = x + ends.x;
        float y3 = y + ends.y;

        points.addAll(straightLine(points.get(0), new PointF(x3, y3), 3, 20));

        points.add(new PointF(x3, y3));

        return new Bolt(points, original.strokeColor, original.blurColor, width, height, prefs);
    }

    private SideBolt createEdgeBolt(int x0, int y0, int x1, int y1) {
        List<PointF> points = new ArrayList<>();

        PointF source = new PointF(x0, y0);

        points.add(new PointF(x1, y1));

        // Adds 5 to 14 jittered points from the far corner towards the source; with offsets up to
        // 49, arcs can stray past the screen edge.
        points.addAll(jitterLine(points.get(0), source, random.nextInt(10) + 5, 50));
        points.add(source);

        return new SideBolt(points, BackgroundFactory.getStrokeColor(prefs), BackgroundFactory.getBlurColor(prefs), width, height, prefs);
    }

    private Collection<? extends PointF> jitterLine(PointF src, PointF dest, int segments, int factor) {
        Vector2 v = new Vector2(dest.x - src.x, dest.y - src.y);
        List<PointF> result = new ArrayList<PointF>();

        for (int i = 0; i < segments; i++) {
            result.add(new PointF(
                    src.x + (v.x / segments * i) + random.nextInt(factor) * (random.nextInt(2) == 0 ? -1 : 1),
                    src.y + (v.y / segments * i) + random.nextInt(factor) * (random.nextInt(2) == 0 ? -1 : 1)
            ));
        }

        return result;
    }

    private Collection<? extends PointF> straightLine(PointF src, PointF dest, int segments, int factor) {
        Vector2 v = new Vector2(dest.x - src.x, dest.y - src.y);
        List<PointF> result = new ArrayList<PointF>();

        for (int i = 0; i < segments; i++) {
            result.add(new PointF(
                    src.x + (v.x / segments * i) + random.nextInt(factor) * (random.nextInt(2) == 0 ? -1 : 1),
                    src.y + (v.y / segments * i) + random.nextInt(factor) * (random.nextInt(2) == 0 ? -1 : 1)
            ));
        }
        return result;
    }

    /**
     * Snaps a random point to the nearer side on one axis: with width 720, x 500 becomes 720 and x
     * 200 becomes 0.
     */
    private PointF randomEdgePoint(PointF from) {
        int x = random.nextInt(width);
        int y = random.nextInt(height);
        if (random.nextInt(2) == 0) {
            if (x < width / 2) x = 0;
            else x = width;
        } else {
            if (y < height / 2) y = 0;
            else y = height;
        }
        return new PointF(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            // 0 clears to transparent pixels; otherwise the colour is painted over the previous
            // frame.
            if (backgroundColor == 0) {
                canvas.drawColor(backgroundColor, PorterDuff.Mode.CLEAR);
            } else {
                canvas.drawColor(backgroundColor);
            }

            // Arcs are drawn first, so sparks appear on top of the frame.
            for (Bolt b : arcs) {
                b.draw(canvas);
            }

            for (Bolt b : sparks) {
                b.draw(canvas);
            }
        }
    }

    @Override
    public void updateTime() {
        super.updateTime();

        if (frameEnabled) {
            addBorderBolts();
        }

        for (Bolt b : sparks) {
            b.update(frameTime);
        }

        for (Bolt b : arcs) {
            b.update(frameTime);
        }

        Iterables.removeIf(sparks, new Predicate<Bolt>() {
            @Override
            public boolean apply(Bolt bolt) {
                // The limit is re-rolled each time, so a spark aged 120 can survive one check and
                // fail the next.
                return bolt.age > shortLife + random.nextInt(50);
            }
        });
        Iterables.removeIf(arcs, new Predicate<Bolt>() {
            @Override
            public boolean apply(Bolt bolt) {
                return bolt.age > longLife + random.nextInt(50);
            }
        });
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        int branchesCount;
        // Switching on a null string throws NullPointerException, so branches must be set; "low"
        // shares the default case.
        switch (prefs.getBranches()) {
            case "low":
            default:
                branchesCount = 2;
                break;
            case "medium":
                branchesCount = 4;
                break;
            case "many":
                branchesCount = 6;
        }

        for (int i = 0; i < branchesCount; i++) {
            // Checked before each new spark, so the list can end above the cap: with glow on and
            // "low", a touch adds nothing once 3 sparks exist.
            if (sparks.size() > (prefs.isGlowEnabled() ? 1 : 2) * branchesCount) {
                break;
            }
            final Bolt bolt = createBolt(event.getX(), event.getY());
            sparks.add(bolt);

            if (!prefs.isGlowEnabled()) {
                int max = 0;
                int added = 0;
                // max is the 1-based index of p, and from the sixth point on, p2 lies 2 or 3
                // points further along. The loop ends after 3 branches or once max reaches size -
                // 3, which keeps p2 in range and gives 8-point sparks no branches.
                for (final PointF p : bolt.points) {
                    max++;

                    if (max > 5) {
                        PointF p2 = bolt.points.get(random.nextInt(2) + max + 1);

                        if (p != p2) {
                            sparks.add(createBranch(p.x, p.y, p2.x, p2.y, bolt));
                            added++;
                        }
                    }

                    if (added > 2 || max > bolt.points.size() - 4) {
                        break;
                    }
                }
            }
        }

        // Unlike LightningEffect, every touch action, moves included, spawns sparks and plays the
        // feedback.
        super.onTouchEvent(event);
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2) {

    }

    @Override
    public void applyPrefs() {
        this.bounds = new Rect(
                0,
                0,
                this.width,
                this.height
        );

        this.frameEnabled = prefs.isFrameEnabled();

        // Transparent takes precedence over backgroundColor; otherwise an unparseable string
        // throws IllegalArgumentException here.
        if (prefs.isTransparent()) {
            this.backgroundColor = 0;
        } else {
            this.backgroundColor = Color.parseColor(prefs.getBackgroundColor());
        }
    }
}
