package pl.oblevia.electricscreenfree.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import pl.oblevia.electricscreenfree.background.elements.Cell;

/**
 * Builds the effects with the settings that the settings screen stores, and holds the helpers
 * that the effects share.
 */
public class BackgroundFactory {
    /** Number of grid columns of the demo's LightningEffect; rows follow from the height. */
    static final int GRID_COLUMNS = 5;

    /**
     * Reads every effect setting from the key that the settings screen writes, with the defaults
     * that the screen shows when nothing is stored.
     */
    public static void loadPrefs(EffectPrefs prefs, SharedPreferences sp) {
        prefs.setSoundEnabled(sp.getBoolean("prefWallpaperSound", false));
        prefs.setVibrateEnabled(sp.getBoolean("prefWallpaperVibrate", true));
        prefs.setGlowEnabled(sp.getBoolean("wallpaperGlow", true));
        prefs.setFrameEnabled(sp.getBoolean("electricShockLine", true));
        prefs.setStrokeSize(sp.getInt("thicknessOfElectricLines", 2));
        prefs.setStrokeBlurSize(sp.getInt("thicknessOfGlow", 2));
        prefs.setBackgroundType(sp.getString("prefBackground", "background1"));
        prefs.setBackgroundColor(sp.getString("backgroundColor", "#000000"));
        prefs.setStrokeColor(sp.getString("colorOfElectricLines", "#ffffff"));
        prefs.setStrokeBlurColor(sp.getString("wallpaperColorGlow", "#45FF32"));
        prefs.setBranches(sp.getString("prefBranch", "low"));
        // A background colour is always chosen on the settings screen, so it is drawn.
        prefs.setTransparent(false);
    }

    /**
     * type 1 is the wallpaper's own background (SparkEffect); type 0 is the demo's LightningEffect,
     * a grid of cells with the drag storm of "effect8".
     */
    public static BaseEffect create(Context context, int width, int height, int type) {
        EffectPrefs prefs = new EffectPrefs();
        loadPrefs(prefs, PreferenceManager.getDefaultSharedPreferences(context));

        BaseEffect effect;
        if (type == 1) {
            effect = new SparkEffect(context, width, height);
        } else {
            LightningEffect lightning = new LightningEffect(context, width, height);
            int size = Math.max(1, width / GRID_COLUMNS);
            int cellColor = getStrokeColor(prefs);
            for (int top = 0; top < height; top += size) {
                for (int left = 0; left < width; left += size) {
                    lightning.addCell(new Cell(new Rect(left, top, left + size, top + size), cellColor));
                }
            }
            lightning.setEffectType("effect8");
            effect = lightning;
        }
        effect.setPrefs(prefs);
        effect.applyPrefs();
        return effect;
    }

    public static int getStrokeColor(EffectPrefs prefs) {
        return Color.parseColor(prefs.getStrokeColor());
    }

    public static int getBlurColor(EffectPrefs prefs) {
        return Color.parseColor(prefs.getStrokeBlurColor());
    }

    public static double distance(PointF a, PointF b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
