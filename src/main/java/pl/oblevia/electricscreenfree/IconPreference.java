package pl.oblevia.electricscreenfree;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A settings row that shows a badge as its icon.
 */
public class IconPreference extends Preference {
    private Activity activity;

    public IconPreference(Context context) {
        super(context);
    }

    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The activity that hosts the row. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBadge(Drawable badge) {
        setIcon(badge);
    }
}
