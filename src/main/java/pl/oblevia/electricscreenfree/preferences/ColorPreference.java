package pl.oblevia.electricscreenfree.preferences;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A row that shows its colour as a swatch. The screen that holds it stores the colour itself.
 */
public class ColorPreference extends Preference {
    static final int SWATCH_SIZE = 48;
    private int color;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        GradientDrawable swatch = new GradientDrawable();
        swatch.setColor(color);
        swatch.setStroke(2, 0xFF808080);
        swatch.setSize(SWATCH_SIZE, SWATCH_SIZE);
        setIcon(swatch);
    }
}
