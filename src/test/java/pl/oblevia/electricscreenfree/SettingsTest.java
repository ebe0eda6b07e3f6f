/*
 * Robolectric tests for the wallpaper's settings screen. setUp finds the app's wallpaper service
 * through the package manager, reads the settings activity named in its wallpaper metadata,
 * asserts it is ElectricScreenPreferenceActivity and starts it with an intent for that class.
 * Helpers look up preferences by key, click them and idle the looper, open list dialogs, and move
 * seek bars found in a preference's row view. Tests check the stored SharedPreferences values
 * through Host.prefs, and some reload them with BackgroundFactory.loadPrefs into EffectPrefs to
 * show they land under the keys the wallpaper reads.
 */
package pl.oblevia.electricscreenfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.oblevia.electricscreenfree.background.BackgroundFactory;
import pl.oblevia.electricscreenfree.background.EffectPrefs;
import pl.oblevia.electricscreenfree.crosspromo.CrossPromoItem;
import pl.oblevia.electricscreenfree.crosspromo.CrossPromoSet;
import pl.oblevia.electricscreenfree.preferences.ColorPreference;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Built fresh in setUp for each test.
     */
    private ElectricScreenPreferenceActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // Started as the wallpaper picker starts it: the settings activity that the wallpaper's xml names.
        ResolveInfo service = Host.context().getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(Host.context().getPackageName()),
                PackageManager.GET_META_DATA).get(0);
        // WallpaperInfo parses the service's wallpaper metadata; this fails if the xml stops
        // naming this activity.
        String settings = new WallpaperInfo(Host.context(), service).getSettingsActivity();
        assertEquals(ElectricScreenPreferenceActivity.class.getName(), settings);
        // setup() runs the activity to resumed, so its preference screen is inflated before any
        // lookup.
        activity = Robolectric.buildActivity(ElectricScreenPreferenceActivity.class,
                new Intent().setClassName(Host.context(), settings)).setup().get();
    }

    private Preference pref(String key) {
        Preference preference = activity.findPreference(key);
        // The key is the assertion message, so a missing preference is named in the failure.
        assertNotNull(key, preference);
        return preference;
    }

    private void click(String key) {
        // Idling after the click lets dialogs and listeners posted by the click run before the
        // caller checks.
        pref(key).performClick((PreferenceScreen) activity.getPreferenceScreen());
        Host.idle();
    }

    /**
     * Depth-first search that checks root before its children and returns the first view of the
     * type, or null when none is found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsEveryPreferenceAndCreateOwnBackgroundSwitchesTheGroups() {
        for (String key : new String[] {"prefWallpaperVibrate", "backgroundColor", "colorOfElectricLines",
                "wallpaperColorGlow", "thicknessOfGlow", "wallpaperGlow", "electricShockLine", "recommendedApps",
                "otherFunnyApps", "trademark"}) {
            pref(key);
        }
        PreferenceScreen screen = activity.getPreferenceScreen();
        int links = 0;
        // Only top-level preferences are counted; a LinkPreference inside a category would not be.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            links += screen.getPreference(i) instanceof LinkPreference ? 1 : 0;
        }
        // The number of link rows must equal the settings items of the initial cross-promo set for
        // "wp-electric-pl".
        assertEquals(CrossPromoSet.initial("wp-electric-pl").settings.size(), links);

        pref("preferenceCategoryCreateOwnWallpaper");
        // With createOwnBackground off, the own-background preferences are disabled and the preset
        // type list is enabled; the click below swaps both.
        assertFalse(pref("backgroundColor").isEnabled());
        assertTrue(pref("prefTypes").isEnabled());
        click("createOwnBackground");
        assertTrue(Host.prefs().getBoolean("createOwnBackground", false));
        assertTrue(pref("backgroundColor").isEnabled());
        assertTrue(pref("amountOfElectricLines").isEnabled());
        assertFalse(pref("prefTypes").isEnabled());

        // The volume slider is enabled only once sound is checked.
        assertFalse(pref("prefWallpaperSoundVolume").isEnabled());
        click("prefWallpaperSound");
        assertTrue(((CheckBoxPreference) pref("prefWallpaperSound")).isChecked());
        assertTrue(pref("prefWallpaperSoundVolume").isEnabled());
    }

    /**
     * Opens the key's list dialog, builds the row view for checkedRow through the adapter, and
     * asserts that row is checked and its image hidden; the list is returned for the caller to
     * click.
     */
    private ListView openList(String key, int checkedRow) {
        click(key);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View row = list.getAdapter().getView(checkedRow, null, list);
        assertTrue(((CheckedTextView) row.findViewById(R.id.check)).isChecked());
        assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
        return list;
    }

    @Test
    public void listDialogsStoreTheChosenValueUnderTheKeyTheWallpaperReads() {
        assertEquals("Background 1", pref("prefTypes").getSummary());
        ListView list = openList("prefTypes", 0);
        // The preset list has two rows; row 1 stores "background2" under prefBackground, a
        // different key from the preference's own prefTypes.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("background2", Host.prefs().getString("prefBackground", null));
        assertEquals("Background 2", pref("prefTypes").getSummary());
        // Choosing a row also updates the summary and closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Turning on the own background enables amountOfElectricLines so its dialog can open.
        click("createOwnBackground");
        list = openList("amountOfElectricLines", 0);
        list.performItemClick(null, 2, 2);
        EffectPrefs effect = new EffectPrefs();
        BackgroundFactory.loadPrefs(effect, Host.prefs());
        // Row 2 is read back by loadPrefs as "many" branches, and the background chosen earlier is
        // still "background2".
        assertEquals("many", effect.getBranches());
        assertEquals("background2", effect.getBackgroundType());
    }

    @Test
    public void aColourChosenInThePickerIsStoredAsHexAndShown() {
        click("createOwnBackground");
        click("colorOfElectricLines");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View hue = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        View satBri = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // The picker's views are laid out by hand, the hue bar 30x360 and the square 240x240, so
        // touch coordinates fall inside them.
        hue.layout(0, 0, 30, 360);
        satBri.layout(0, 0, 240, 240);
        long now = SystemClock.uptimeMillis();
        // A hue from the bar, at full saturation and brightness from the square's top right corner.
        hue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 180, 0));
        // (240, 0) is the square's top right corner.
        satBri.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 0, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        String stored = Host.prefs().getString("colorOfElectricLines", null);
        // The colour is stored as six uppercase hex digits after '#' and must differ from white,
        // so the picked hue was saved.
        assertTrue(stored, stored.matches("#[0-9A-F]{6}") && !stored.equals("#FFFFFF"));
        ColorPreference row = (ColorPreference) pref("colorOfElectricLines");
        assertEquals(Color.parseColor(stored), row.getColor());
        // The row's icon is a GradientDrawable filled with the same colour.
        assertEquals(row.getColor(), ((GradientDrawable) row.getIcon()).getColor().getDefaultColor());
    }

    /**
     * Builds the preference's row view, finds its first SeekBar, sets the progress and then calls
     * the listener's onStopTrackingTouch, which setProgress by itself does not report; this mimics
     * a user releasing the thumb.
     */
    private void slide(String key, int value) {
        SeekBar bar = find(pref(key).getView(null, activity.getListView()), SeekBar.class);
        bar.setProgress(value);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void sliderValuesReachTheKeysTheWallpaperReads() {
        slide("prefWallpaperSoundVolume", 70);
        assertEquals(70, Host.prefs().getInt("prefWallpaperSoundVolume", 0));
        slide("thicknessOfElectricLines", 7);
        slide("thicknessOfGlow", 9);
        EffectPrefs effect = new EffectPrefs();
        BackgroundFactory.loadPrefs(effect, Host.prefs());
        // Slider values are read back by loadPrefs as the stroke size and the glow's blur size.
        assertEquals(7, effect.getStrokeSize());
        assertEquals(9, effect.getStrokeBlurSize());
    }

    @Test
    public void linkRowsAndOtherAppsOpenTheirUrlsAndBackFinishes() {
        // The first settings item of the initial cross-promo set; its url is what the first link
        // row must open.
        CrossPromoItem first = CrossPromoSet.initial("wp-electric-pl").settings.get(0);
        PreferenceScreen screen = activity.getPreferenceScreen();
        LinkPreference link = null;
        // The loop stops at the first top-level LinkPreference.
        for (int i = 0; i < screen.getPreferenceCount() && link == null; i++) {
            if (screen.getPreference(i) instanceof LinkPreference) {
                link = (LinkPreference) screen.getPreference(i);
            }
        }
        View row = link.getView(null, activity.getListView());
        // Clicking the row view itself, not the preference, is what opens the link.
        row.performClick();
        assertEquals(first.url, shadowOf(activity).getNextStartedActivity().getDataString());

        click("otherFunnyApps");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // otherFunnyApps opens an ACTION_VIEW intent for a developer page on the Play Store.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/developer"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
