/*
 * Builds the settings screen for a live wallpaper from an XML preference resource, then fills its
 * widgets from the default SharedPreferences and writes each user change back under a fixed key. A
 * preset background list and a set of custom wallpaper options are mutually exclusive, and
 * updatePreferenceStates switches which group is enabled. It runs once when setup ends and again
 * after the sound or custom background switches change. Extra rows are appended after the XML: one
 * link per cross-promotion item, a row that opens a store page, and a trademark caption. An
 * AdsManager follows the activity lifecycle, and the back key shows an interstitial before
 * closing.
 */
package pl.oblevia.electricscreenfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.AdsManager;

import pl.oblevia.electricscreenfree.crosspromo.CrossPromoItem;
import pl.oblevia.electricscreenfree.crosspromo.CrossPromoLogic;
import pl.oblevia.electricscreenfree.crosspromo.CrossPromoSet;
import pl.oblevia.electricscreenfree.preferences.ColorPreference;
import pl.oblevia.electricscreenfree.preferences.CustomListPreference;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

public class ElectricScreenPreferenceActivity extends PreferenceActivity {

    /**
     * Opened with ACTION_VIEW by otherAppsClickListener, so whichever app handles this web URL
     * shows the page.
     */
    private static final String OTHER_APPS_URL = "https://play.google.com/store/apps/developer?id=Example+Studio";

    /**
     * Inflated under the key "prefTypes", but its chosen value is also copied to "prefBackground"
     * by backgroundChangeListener.
     */
    private CustomListPreference backgroundTypePreference;
    private IconPreference recommendedAppsPreference;
    /**
     * The default shared preferences, assigned in onCreate; every listener and
     * updatePreferenceStates read or write through it, so none of them may run before onCreate
     * sets it.
     */
    private SharedPreferences prefs;
    private Preference wallpaperSoundPreference;
    private Preference wallpaperSoundVolumePreference;
    private Preference wallpaperVibratePreference;
    private PreferenceCategory createOwnWallpaperCategory;
    private Preference createOwnBackgroundPreference;
    private ColorPreference backgroundColorPreference;
    private ColorPreference electricLinesColorPreference;
    private Preference electricLinesThicknessPreference;
    private CheckBoxPreference wallpaperGlowPreference;
    private ColorPreference glowColorPreference;
    private Preference glowThicknessPreference;
    private CustomListPreference electricLinesAmountPreference;
    private CheckBoxPreference electricShockLinePreference;
    /**
     * Created in onCreate and fed the pause, resume and destroy events, plus the back key.
     */
    private AdsManager adsManager;

    /**
     * Returning true lets the list keep newValue under its own key, while saveListPreferenceValue
     * stores it under "prefBackground" and refreshes the summary.
     */
    private OnPreferenceChangeListener backgroundChangeListener = new OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            saveListPreferenceValue(preference, newValue, "prefBackground");
            return true;
        }
    };

    // Enables either the preset background list or the custom wallpaper options
    private void updatePreferenceStates() {
        // The custom switch defaults to false, so on a first run the preset list is enabled and
        // every custom option is greyed out.
        if (!prefs.getBoolean("createOwnBackground", false)) {
            backgroundTypePreference.setEnabled(true);
            createOwnWallpaperCategory.setEnabled(false);
            backgroundColorPreference.setEnabled(false);
            electricLinesColorPreference.setEnabled(false);

            electricLinesThicknessPreference.setEnabled(false);

            wallpaperGlowPreference.setEnabled(false);
            glowColorPreference.setEnabled(false);

            glowThicknessPreference.setEnabled(false);

            electricLinesAmountPreference.setEnabled(false);

            electricShockLinePreference.setEnabled(false);
            createOwnWallpaperCategory.setEnabled(false);
        } else {
            backgroundTypePreference.setEnabled(false);
            createOwnWallpaperCategory.setEnabled(true);
            backgroundColorPreference.setEnabled(true);
            electricLinesColorPreference.setEnabled(true);

            electricLinesThicknessPreference.setEnabled(true);

            wallpaperGlowPreference.setEnabled(true);
            glowColorPreference.setEnabled(true);

            glowThicknessPreference.setEnabled(true);

            electricLinesAmountPreference.setEnabled(true);

            electricShockLinePreference.setEnabled(true);
            createOwnWallpaperCategory.setEnabled(true);
        }

        // The volume control is usable only while sound is on; sound defaults to off, so the
        // volume starts disabled.
        if (!prefs.getBoolean("prefWallpaperSound", false))
            wallpaperSoundVolumePreference.setEnabled(false);
        else
            wallpaperSoundVolumePreference.setEnabled(true);
    }

    /**
     * Finds newValue among the entry values, ignoring case, and uses the entry label at the same
     * index as the summary. Values are indexed by the entry count, so both arrays must be at least
     * that long, and newValue must not be null. Example: with values {"low","high"} and newValue
     * "HIGH", the second label becomes the summary and the string "HIGH" is stored as given, not
     * as "high".
     */
    private void saveListPreferenceValue(Preference preference, Object newValue, String pref) {
        CustomListPreference liPref = (CustomListPreference) preference;
        String itemValue = "";

        CharSequence[] values = liPref.getEntryValues();
        CharSequence[] entries = liPref.getEntries();

        for (int i = 0; i < entries.length; i++) {
            CharSequence entry = entries[i];

            CharSequence value = values[i];
            if (value.toString().equalsIgnoreCase(newValue.toString())) {
                itemValue = entry.toString();
                break;
            }
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // No match, or a matching entry whose label is empty, leaves itemValue empty: nothing is
        // written and the summary is cleared.
        if (itemValue.length() > 0)
            sharedPref.edit().putString(pref, newValue.toString()).apply();

        preference.setSummary(itemValue);
    }

    @Override
    public void onBackPressed() {
        // Default back handling is replaced, so the activity closes only when the ad listener's
        // startAction runs finish.
        adsManager.showInterstitial(this, new ActionAdListener() {

			@Override
			public void startAction() {
				finish();
			}
        	
        });
	}
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findPreference lookup below relies on keys from this resource, so it must be
        // loaded first.
        addPreferencesFromResource(R.xml.electricscreen_wallpaper_settings);

        // prefs and adsManager are set before any listener or state update uses them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        adsManager = new AdsManager(this);

        // The summary starts from the value stored under "prefBackground", not under the list's
        // own key, with the wallpaper's default "background1". If the stored text matches no entry
        // value, the summary is left empty.
        backgroundTypePreference = (CustomListPreference) getPreferenceScreen().findPreference("prefTypes");
        String backgroundType = prefs.getString("prefBackground", "background1");
        // This call can also write: if the stored or default text matches an entry value, it is
        // written back under "prefBackground", so "background1" is saved on a first run when the
        // list contains it.
        saveListPreferenceValue(backgroundTypePreference, backgroundType, "prefBackground");
        backgroundTypePreference.setOnPreferenceChangeListener(backgroundChangeListener);

        recommendedAppsPreference =
                (IconPreference) findPreference("recommendedApps");
        // The badge and the activity are handed to the recommended-apps row before the extra rows
        // are appended.
        recommendedAppsPreference.setActivity(this);
        Drawable recommendedAppsBadge = getResources().getDrawable(R.drawable.google_play_badge);
        recommendedAppsPreference.setBadge(recommendedAppsBadge);

//		CHAIN COOPERATION: APPS TO RECOMMEND FOR USER
        CrossPromoLogic cp = CrossPromoLogic.getInstance();
        // Uses one fixed set id. If nothing is cached yet, an initial set is saved, so
        // getCrossPromoSet below has a set to read.
        cp.initialize("wp-electric-pl", this);
        if (cp.getCrossPromoSet() == null) {
            cp.saveCrossPromoSet(CrossPromoSet.initial("wp-electric-pl"));
        }
        if (cp.ifDownloadNewData()) {
            // The callback is null, so nothing here reacts when the download ends; the rows are
            // built from whatever set getCrossPromoSet returns next.
            cp.downloadData(null);
        }
        CrossPromoSet cps = cp.getCrossPromoSet();

        // Adds one link row per item, in set order, after all XML preferences; each row gets a
        // local icon resource and a remote image URL.
        for (CrossPromoItem cr : cps.settings) {
            LinkPreference lp = new LinkPreference(this);
            lp.setIconRes(cr.ico_local);
            lp.setImageUrl(cr.ico_url);
            lp.setDescription(cr.title);
            lp.setLinkUrl(cr.url);
            getPreferenceScreen().addPreference(lp);
        }

//		OTHER APPS
        IconPreference otherAppsPreference = new IconPreference(getApplicationContext());
        otherAppsPreference.setSummary(R.string.download_for_free);
        otherAppsPreference.setTitle(R.string.view_other_apps);
        otherAppsPreference.setKey("otherFunnyApps");
        otherAppsPreference.setActivity(this);
        Drawable otherAppsBadge = getResources().getDrawable(R.drawable.google_play_badge);
        otherAppsPreference.setBadge(otherAppsBadge);
        otherAppsPreference.setOnPreferenceClickListener(otherAppsClickListener);
        getPreferenceScreen().addPreference(otherAppsPreference);

//		TRADE MARK
        PreferenceCategory category = new PreferenceCategory(getApplicationContext());
        category.setKey("trademark");
        category.setLayoutResource(R.layout.textview_preferencecategory);
        category.setTitle(R.string.trade_mark);
        getPreferenceScreen().addPreference(category);

        wallpaperSoundPreference = getPreferenceScreen().findPreference("prefWallpaperSound");
        wallpaperSoundPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The framework stores the new value only after this listener returns true.
                // Writing it here first lets updatePreferenceStates read the new state rather than
                // the old one.
                prefs.edit().putBoolean("prefWallpaperSound", (Boolean) newValue).apply();
                updatePreferenceStates();
                return true;
            }
        });

        wallpaperSoundVolumePreference = getPreferenceScreen().findPreference("prefWallpaperSoundVolume");
        wallpaperSoundVolumePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The cast assumes the volume control reports an Integer; any other type throws
                // ClassCastException.
                prefs.edit().putInt("prefWallpaperSoundVolume", (Integer) newValue).commit();
                return true;
            }
        });

        // Vibration is stored but no other option depends on it, so no state update follows.
        wallpaperVibratePreference = getPreferenceScreen().findPreference("prefWallpaperVibrate");
        wallpaperVibratePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                prefs.edit().putBoolean("prefWallpaperVibrate", (Boolean) newValue).apply();
                return true;
            }
        });

        createOwnWallpaperCategory = (PreferenceCategory) getPreferenceScreen()
                .findPreference("preferenceCategoryCreateOwnWallpaper");
        createOwnBackgroundPreference = getPreferenceScreen().findPreference("createOwnBackground");
        createOwnBackgroundPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Written before updatePreferenceStates for the same reason as the sound switch:
                // the refresh reads the flag from prefs.
                prefs.edit().putBoolean("createOwnBackground", (Boolean) newValue).apply();
                updatePreferenceStates();
                return true;
            }
        });

        // Colours are stored as "#RRGGBB" strings. A stored string that Color.parseColor cannot
        // read throws IllegalArgumentException here, inside onCreate.
        backgroundColorPreference = (ColorPreference) getPreferenceManager().findPreference("backgroundColor");
        if (backgroundColorPreference != null) {
            backgroundColorPreference.setColor(Color.parseColor(prefs.getString("backgroundColor",
                    "#000000")));
            backgroundColorPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // The picker opens at the swatch's current colour. OK updates the swatch and
                    // the stored string, and cancel changes neither.
                    new AmbilWarnaDialog(ElectricScreenPreferenceActivity.this,
                            backgroundColorPreference.getColor(),
                            new OnAmbilWarnaListener() {
                                @SuppressLint("NewApi")
                                @SuppressWarnings("deprecation")
                                public void onOk(AmbilWarnaDialog dialog,
                                              int color) {
                                    backgroundColorPreference.setColor(color);
                                    prefs.edit()
                                            .putString("backgroundColor",
                                                    String.format("#%06X", color & 0xffffff))
                                            .commit();
                                }

                                @Override
                                public void onCancel(AmbilWarnaDialog dialog) {
                                }
                            }).show();
                    return true;
                }
            });
        }

        electricLinesColorPreference = (ColorPreference) getPreferenceManager().findPreference(
                "colorOfElectricLines");
        if (electricLinesColorPreference != null) {
            // Same pattern as the background colour, with white as the default.
            electricLinesColorPreference.setColor(Color.parseColor(prefs.getString("colorOfElectricLines",
                    "#ffffff")));
            electricLinesColorPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    new AmbilWarnaDialog(ElectricScreenPreferenceActivity.this,
                            electricLinesColorPreference.getColor(),
                            new OnAmbilWarnaListener() {
                                @SuppressLint("NewApi")
                                @SuppressWarnings("deprecation")
                                public void onOk(AmbilWarnaDialog dialog,
                                              int color) {
                                    electricLinesColorPreference.setColor(color);
                                    prefs.edit()
                                            .putString("colorOfElectricLines",
                                                    String.format("#%06X", color & 0xffffff))
                                            .commit();
                                }

                                @Override
                                public void onCancel(AmbilWarnaDialog dialog) {
                                }
                            }).show();
                    return true;
                }
            });
        }

        electricLinesThicknessPreference = getPreferenceScreen()
                .findPreference("thicknessOfElectricLines");
        // The stored thickness, 2 when unset, becomes the preference's default value.
        electricLinesThicknessPreference.setDefaultValue(prefs.getInt("thicknessOfElectricLines",
                2));
        electricLinesThicknessPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // commit writes synchronously, unlike the apply used by the sound, vibrate and
                // custom switches.
                prefs.edit().putInt("thicknessOfElectricLines", (Integer) newValue)
                        .commit();
                return true;
            }
        });

        wallpaperGlowPreference = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("wallpaperGlow");
        // Glow starts on when nothing is stored yet.
        wallpaperGlowPreference
                .setChecked(prefs.getBoolean("wallpaperGlow", true));
        wallpaperGlowPreference
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @SuppressLint("NewApi")
                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        // A non-Boolean value skips the write, yet returning true still lets the
                        // checkbox accept it.
                        if (newValue instanceof Boolean) {
                            prefs.edit()
                                    .putBoolean("wallpaperGlow", (Boolean) newValue)
                                    .commit();
                        }
                        return true;
                    }
                });

        glowColorPreference = (ColorPreference) getPreferenceManager().findPreference("wallpaperColorGlow");
        if (glowColorPreference != null) {
            // Same colour pattern, defaulting to "#45FF32".
            glowColorPreference.setColor(Color.parseColor(prefs.getString(
                    "wallpaperColorGlow", "#45FF32")));
            glowColorPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    new AmbilWarnaDialog(ElectricScreenPreferenceActivity.this,
                            glowColorPreference.getColor(),
                            new OnAmbilWarnaListener() {
                                @SuppressLint("NewApi")
                                @SuppressWarnings("deprecation")
                                public void onOk(AmbilWarnaDialog dialog,
                                              int color) {
                                    glowColorPreference.setColor(color);
                                    prefs.edit()
                                            .putString("wallpaperColorGlow",
                                                    String.format("#%06X", color & 0xffffff))
                                            .commit();
                                }

                                @Override
                                public void onCancel(AmbilWarnaDialog dialog) {
                                }
                            }).show();
                    return true;
                }
            });
        }

        glowThicknessPreference = getPreferenceScreen()
                .findPreference("thicknessOfGlow");
        // Seeded from the stored glow thickness, defaulting to 2, like the line thickness.
        glowThicknessPreference.setDefaultValue(prefs.getInt("thicknessOfGlow",
                2));
        glowThicknessPreference
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @SuppressLint("NewApi")
                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        prefs.edit().putInt("thicknessOfGlow", (Integer) newValue)
                                .commit();
                        return true;
                    }
                });

        electricLinesAmountPreference = (CustomListPreference) getPreferenceScreen()
                .findPreference("amountOfElectricLines");
        electricLinesAmountPreference
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The amount list shares the background list's handling but stores under
                        // "prefBranch".
                        saveListPreferenceValue(preference, newValue, "prefBranch");
                        return true;
                    }
                });
        // Sets the first summary from the stored amount, or "low" if none. Calling it directly
        // does not fire the listener, but it may write the matched value back.
        saveListPreferenceValue(electricLinesAmountPreference, prefs.getString("prefBranch", "low"), "prefBranch");

        electricShockLinePreference = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("electricShockLine");
        // The shock line starts on when nothing is stored yet.
        electricShockLinePreference.setChecked(prefs.getBoolean("electricShockLine", true));
        electricShockLinePreference
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @SuppressLint("NewApi")
                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        // Like the glow switch, only Boolean values are written.
                        if (newValue instanceof Boolean) {
                            prefs.edit().putBoolean("electricShockLine", (Boolean) newValue)
                                    .commit();
                        }
                        return true;
                    }
                });

        // Runs last because it dereferences every preference field; before these assignments it
        // would throw NullPointerException.
        updatePreferenceStates();

    }

    /**
     * Initialised when the activity is constructed, before onCreate, which is why onCreate can
     * attach it although it is declared later.
     */
    private OnPreferenceClickListener otherAppsClickListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The store page opens in whichever app handles this web URL; returning true marks the
            // click as handled.
            Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(OTHER_APPS_URL));

            startActivity(storeIntent);
            return true;
        }
    };

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Only delegates, so views are created exactly as in the base activity.
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        // The ads manager is released before the base class tears down the activity.
        adsManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Ads are paused before the base pause and resumed after the base resume, so the ads run
        // only while the activity is fully active.
        adsManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(this);
    }

}
