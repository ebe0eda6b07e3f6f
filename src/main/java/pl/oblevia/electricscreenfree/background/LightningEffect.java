/*
 * Draws a mesh of cells plus short-lived lightning bolts that are regrown every frame. addCell
 * registers each cell and also indexes it in cellsByPoint under each of its points, so a point
 * shared by neighbours finds all of them. A downward touch shoots bolts from the finger to the
 * points of the cell it lands in. For effect8, a drag starts a Storm whose points then seed new
 * bolts on every updateTime. effectType must be set before updateTime or onScroll runs, since both
 * call equals on it.
 */
package pl.oblevia.electricscreenfree.background;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.oblevia.electricscreenfree.background.animation.Storm;
import pl.oblevia.electricscreenfree.background.geometry.Vector2;
import pl.oblevia.electricscreenfree.background.elements.Bolt;
import pl.oblevia.electricscreenfree.background.elements.Cell;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class LightningEffect extends BaseEffect {
    final Long maxAge = 250L;
    /**
     * PointF compares by coordinates, so equal vertices of adjacent cells share one key; a key
     * must not be mutated after insertion.
     */
    Map<PointF, List<Cell>> cellsByPoint = new HashMap<>();
    List<Cell> cells = new ArrayList<>();
    Storm burst = null;

    List<Bolt> bolts = new ArrayList<>();
    /**
     * false sorts before true, so inactive cells come first and active ones are drawn last, over
     * their neighbours.
     */
    Comparator<Cell> cellComparator = new Comparator<Cell>() {
        @Override
        public int compare(Cell c1, Cell c2) {
            return Boolean.valueOf(c1.state.active).compareTo(c2.state.active);
        }
    };

    public LightningEffect(Context context, int width, int height) {
        super(context, width, height);
    }

    private Bolt createBolt(PointF source) {
        List<PointF> points = new ArrayList<>();
        points.add(source);

        // The length is half a tenth of the smaller side, plus up to that again: a 720x1280
        // surface gives 36 plus 0..35. A side under 20 px makes the nextInt bound 0, which nextInt
        // rejects.
        int radius = (Math.min(height, width) / 10) / 2;
        radius += random.nextInt(Math.min(height, width) / 10 / 2);

        double angle = Math.random() * 2 * PI;

        PointF to = new PointF((float) (source.x + radius * cos(angle)), (float) (source.y + radius * sin(angle)));

        points.addAll(straightLine(source, to, 8, radius / 5));

        points.add(to);
        return new Bolt(points, BackgroundFactory.getStrokeColor(prefs), BackgroundFactory.getBlurColor(prefs), width, height, prefs);
    }

    private Collection<? extends Bolt> createBranches(PointF from, List<PointF> targetPoints) {
        List<Bolt> result = new ArrayList<>();
        for (PointF to : targetPoints) {
            List<PointF> points = new ArrayList<>();
            points.add(from);
            // A target closer than 5 px gives factor 0, so that branch is just a straight segment
            // from the touch to the point.
            points.addAll(straightLine(from, to, 8, (int) (BackgroundFactory.distance(from, to) / 5.0)));
            points.add(to);
            result.add(new Bolt(points, BackgroundFactory.getStrokeColor(prefs), BackgroundFactory.getBlurColor(prefs), width, height, prefs));
        }
        return result;
    }

    /**
     * Point i sits at i/segments of the way, so the first is src plus jitter and none reaches
     * dest. Each axis gets an offset of up to factor - 1 with a random sign, and a factor of 0 or
     * less yields an empty list.
     */
    private Collection<? extends PointF> straightLine(PointF src, PointF dest, int segments, int factor) {
        Vector2 v = new Vector2(dest.x - src.x, dest.y - src.y);
        List<PointF> result = new ArrayList<PointF>();

        if (factor > 0) {
            for (int i = 0; i < segments; i++) {
                result.add(new PointF(
                        src.x + (v.x / segments * i) + random.nextInt(factor) * (random.nextInt(2) == 0 ? -1 : 1),
                        src.y + (v.y / segments * i) + random.nextInt(factor) * (random.nextInt(2) == 0 ? -1 : 1)
                ));
            }
        }
        return result;
    }

    private PointF randomPoint() {
        if (burst == null) return null;
        List<PointF> temp = new ArrayList<>(burst.points);

        if (temp.size() == 0) {
            return null;
        }

        return temp.get(random.nextInt(temp.size()));
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            // CLEAR mode wipes every pixel to transparent; any other value is painted over the
            // previous frame.
            if (backgroundColor == 0) {
                canvas.drawColor(backgroundColor, PorterDuff.Mode.CLEAR);
            } else {
                canvas.drawColor(backgroundColor);
            }

            for (Cell c : cells) {
                c.draw(canvas);
            }

            for (Bolt b : bolts) {
                b.draw(canvas);
            }
        }
    }

    @Override
    public void updateTime() {
        super.updateTime();

        for (Cell c : cells) {
            c.update(frameTime);
        }

        // The Storm is only built by onScroll under effect8, and only under effect8 is it
        // advanced.
        if (effectType.equals("effect8") && burst != null) {
            burst.update(frameTime);
        }

        // Up to four storm points per frame, three bolts each, so at most 12 new bolts.
        for (int i = 0; i < 4; i++) {
            PointF p = randomPoint();
            if (p != null) {
                bolts.add(createBolt(p));
                bolts.add(createBolt(p));
                bolts.add(createBolt(p));
            }
        }

        for (Bolt b : bolts) {
            b.update(frameTime);
        }

        // Removal follows the update, so a bolt that passes maxAge this frame is never drawn.
        Iterables.removeIf(bolts, new Predicate<Bolt>() {
            public boolean apply(Bolt b) {
                return b.age > maxAge;
            }
        });
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Only the initial press reacts, including the sound and vibration from super; moves and
        // releases are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect touchRect = new Rect((int) event.getX(), (int) event.getY(), (int) event.getX() + 1, (int) event.getY() + 1);
            final PointF touchPt = new PointF(event.getX(), event.getY());

            for (Cell cell : cells) {
                if (cell.contains(touchRect)) {
                    List<PointF> points = cell.points;

                    // Adds one bolt per point of each cell containing the touch; a touch on a
                    // shared edge can match several cells and add bolts for each.
                    bolts.addAll(createBranches(touchPt, points));
                }
            }

            super.onTouchEvent(event);
        }
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2) {
        if (effectType.equals("effect8")) {
            final Rect touchRect = new Rect(
                    (int) e1.getX(),
                    (int) e1.getY(),
                    (int) e1.getX() + 1,
                    (int) e1.getY() + 1
            );
            // The drag vector e2 - e1 and its length: e1 (100,100) and e2 (130,140) give 30, 40
            // and a radius of 50.
            final float distX = (e1.getX() - e2.getX()) * -1;
            final float distY = (e1.getY() - e2.getY()) * -1;
            final double radius = sqrt(pow(e1.getX() - e2.getX(), 2) + pow(e1.getY() - e2.getY(), 2));

            List<PointF> points = new ArrayList<>();

            // Keeps vertices strictly inside the screen and strictly within radius of the drag
            // start; the filtered collection is a live view evaluated on each access.
            Collection<PointF> pointsFiltered = Collections2.filter(cellsByPoint.keySet(), new Predicate<PointF>() {
                public boolean apply(PointF tp) {
                    return !(tp.x <= 0 || tp.y <= 0 || tp.x >= width || tp.y >= height) && sqrt(pow(e1.getX() - tp.x, 2) + pow(e1.getY() - tp.y, 2)) < radius;
                }
            });

            points.addAll(pointsFiltered);

            // When no vertex is in range, as with a very short drag, the points of the cells
            // touching the start pixel are used instead.
            if (pointsFiltered.size() == 0) {
                for (Cell c : cells) {
                    if (c.intersects(touchRect)) {
                        points.addAll(c.points);
                    }
                }
            }

            List<Cell> affectedCells = new ArrayList<>();
            for (PointF tp : points) {
                // Each point must have been indexed by addCell for get to return a list; a cell
                // sharing several matched points is listed once per point.
                affectedCells.addAll(cellsByPoint.get(tp));
            }

            if (burst != null) {
                burst.stop();
            }

            Log.d("lightning", String.format("Parameters: %4.2f %4.2f %4.2f", radius, distX, distY));

            burst = new Storm(
                    points,
                    cellsByPoint.keySet(),
                    affectedCells,
                    new PointF(e1.getX(), e1.getY()),
                    (float) radius,
                    distX,
                    distY
            );
            burst.start();

            // Sorting after start makes the order reflect each cell's active state at this point.
            Collections.sort(cells, cellComparator);
        }
    }

    @Override
    public void applyPrefs() {
        // An unparseable colour string throws IllegalArgumentException here; pure black is stored
        // as 0 so draw clears to transparent.
        this.backgroundColor = Color.parseColor(prefs.getBackgroundColor());

        if (backgroundColor == Color.BLACK) {
            backgroundColor = 0;
        }
    }

    public void addCell(Cell c) {
        cells.add(c);

        for (PointF tp : c.points) {
            if (!cellsByPoint.containsKey(tp)) {
                cellsByPoint.put(tp, new ArrayList<Cell>());
            }
            cellsByPoint.get(tp).add(c);
        }
    }

    public void clear() {
        cellsByPoint.clear();
        cells.clear();
    }
}
