package pl.oblevia.electricscreenfree.background.elements;

import android.graphics.PointF;

import java.util.List;

import pl.oblevia.electricscreenfree.background.EffectPrefs;

/**
 * A bolt that runs along one border of the screen, the shock line.
 */
public class SideBolt extends Bolt {

    public SideBolt(List<PointF> points, int strokeColor, int blurColor, int width, int height, EffectPrefs prefs) {
        super(points, strokeColor, blurColor, width, height, prefs);
    }
}
