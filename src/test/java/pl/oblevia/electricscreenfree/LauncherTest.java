/*
 * Robolectric tests of the launcher and the other-apps screen against a live test server or none.
 * Each test resets the host, copies the stub promo set into a fresh temp directory and, where
 * needed, starts CrossPromoServer over that directory. Launching goes through the manifest's
 * MAIN/LAUNCHER entry and waits until the list has an adapter. The tests check the built-in set,
 * the once-a-day download and its saved copy, the fallback on server errors, and what each
 * launcher button starts.
 */
package pl.oblevia.electricscreenfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import crosspromo.CrossPromoServer;
import pl.oblevia.electricscreenfree.crosspromo.CrossPromoActivity;
import pl.oblevia.electricscreenfree.crosspromo.CrossPromoItem;
import pl.oblevia.electricscreenfree.crosspromo.CrossPromoSet;
import pl.oblevia.electricscreenfree.preferences.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Path relative to the working directory, so the tests are run from the module folder.
     */
    private static final String DATA = "stubs/crosspromo/data/wp-electric-pl.json";
    private HttpServer server;
    private File dataDir;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // A fresh directory per test, so one test changing or deleting the served file cannot
        // affect another.
        dataDir = Files.createTempDirectory("crosspromo").toFile();
        Files.copy(new File(DATA).toPath(), new File(dataDir, "wp-electric-pl.json").toPath());
    }

    @After
    public void tearDown() {
        // Only the tests that start a server set this field; stop(0) closes it without waiting for
        // exchanges to end.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER, and waits for the promo refresh. */
    private ActivityController<LanucherActivity> launch() throws Exception {
        // Resolved through the package manager so the test also checks that the manifest routes
        // MAIN/LAUNCHER to this activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Host.context().getPackageName());
        ResolveInfo info = Host.context().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(LanucherActivity.class.getName(), info.activityInfo.name);
        ActivityController<LanucherActivity> controller = Robolectric.buildActivity(LanucherActivity.class,
                main.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup();
        ListView list = controller.get().findViewById(R.id.list);
        // Host.await polls up to 200 times, 50 ms apart, while running the main looper, so the
        // refresh can post its result.
        Host.await(() -> list.getAdapter() != null);
        return controller;
    }

    private static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void withTheServerDownShowsTheInitialSetAndEachButtonDoesItsJob() throws Exception {
        // No server is started here, so the download cannot succeed and the list keeps the initial
        // set of 7 items.
        LanucherActivity launcher = launch().get();
        ListView list = launcher.findViewById(R.id.list);
        assertEquals(7, list.getAdapter().getCount());
        CrossPromoItem first = CrossPromoSet.initial("wp-electric-pl").launcher.get(0);
        assertEquals(first.title, title(list, 0));
        ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.imgIcon);
        // The icon comes from the bundled resource, which shows the adapter chose ico_local over
        // the url.
        assertEquals(first.ico_local, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, launcher.findViewById(R.id.bannerContainer).getVisibility());

        // A row click opens the item's url with ACTION_VIEW.
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(first.url, view.getDataString());

        // Set wallpaper asks the system to preview this app's own wallpaper service directly.
        launcher.findViewById(R.id.btnSetWallpaper).performClick();
        Intent change = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
        assertEquals(new ComponentName(launcher, ElectricScreenWallpaperService.class),
                change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        launcher.findViewById(R.id.btnViewMyOtherApps).performClick();
        assertEquals(CrossPromoActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // Showing other apps keeps the launcher open, while opening the demo settings finishes it.
        assertFalse(launcher.isFinishing());

        launcher.findViewById(R.id.buttonShowDemoSettings).performClick();
        assertEquals(ElectricScreenPreferenceActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void setWallpaperFallsBackToTheChooserWithAToast() throws Exception {
        Application app = (Application) Host.context();
        // With activity checking on, a start with no resolving activity fails; the direct change
        // intent has none, so only the chooser registered below can open.
        shadowOf(app).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "Chooser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), chooser);
        LanucherActivity launcher = launch().get();
        launcher.findViewById(R.id.btnSetWallpaper).performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
                shadowOf(launcher).getNextStartedActivity().getAction());
        // The fallback also tells the user to pick the wallpaper from the chooser list.
        assertEquals(launcher.getString(R.string.toast_choose_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshesFromTheServerOnceADayAndResumeReloadsTheSavedSet() throws Exception {
        // With the server running, the launch downloads the stub set, which has 2 items instead of
        // the initial 7.
        server = CrossPromoServer.start(80, dataDir);
        ListView list = launch().get().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Thunder clock", title(list, 0));
        // The downloaded set is saved as JSON under CROSS_PROMO_SET, and the time of the download
        // under LAST_DOWNLOAD_TIME.
        String saved = PreferencesHelper.getString(Host.context(), PreferencesHelper.PrefKey.CROSS_PROMO_SET, null);
        assertEquals("Storm sounds", new Gson().fromJson(saved, CrossPromoSet.class).launcher.get(1).title);
        long refreshed = PreferencesHelper.getLong(Host.context(), PreferencesHelper.PrefKey.LAST_DOWNLOAD_TIME, 0);
        assertTrue(refreshed > 0);

        // The server's set changes, but a second launch within the day does not ask for it again.
        Files.copy(new File("src/test/resources/one-item-set.json").toPath(), new File(dataDir, "wp-electric-pl.json").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        ActivityController<LanucherActivity> second = launch();
        // The wait gives any unwanted second download time to land before the count and stored
        // time are checked.
        Thread.sleep(500);
        Host.idle();
        list = second.get().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // An unchanged time shows no second download was made within the day.
        assertEquals(refreshed, PreferencesHelper.getLong(Host.context(), PreferencesHelper.PrefKey.LAST_DOWNLOAD_TIME, 0));
        // Clicks the second item of the set still shown, which comes from the first download.
        list.performItemClick(null, 1, 1);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.stormsounds",
                shadowOf(second.get()).getNextStartedActivity().getDataString());

        // Resume rebuilds the list from the saved copy.
        PreferencesHelper.putString(Host.context(), PreferencesHelper.PrefKey.CROSS_PROMO_SET,
                new String(Files.readAllBytes(new File("src/test/resources/one-item-set.json").toPath())));
        // The saved copy was replaced by a one-item set, so a rebuild on resume shows 1 row
        // instead of 2.
        second.pause().resume();
        list = second.get().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Saved app", title(list, 0));
    }

    @Test
    public void anErrorStatusFromTheServerKeepsTheInitialSet() throws Exception {
        // With the file gone the server answers with an error status, and no download time is
        // recorded, so it stays 0.
        assertTrue(new File(dataDir, "wp-electric-pl.json").delete());
        server = CrossPromoServer.start(80, dataDir);
        ListView list = launch().get().findViewById(R.id.list);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(0, PreferencesHelper.getLong(Host.context(), PreferencesHelper.PrefKey.LAST_DOWNLOAD_TIME, 0));
    }

    @Test
    public void otherAppsListsThePromoItemsAndCloses() throws Exception {
        LanucherActivity launcher = launch().get();
        launcher.findViewById(R.id.btnViewMyOtherApps).performClick();
        CrossPromoActivity other = Robolectric.buildActivity(CrossPromoActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ListView list = other.getListView();
        assertEquals(7, list.getAdapter().getCount());
        // Index 6 is the last of the 7 initial items; its icon must be set whichever source it
        // came from.
        ImageView icon = list.getAdapter().getView(6, null, list).findViewById(R.id.imgIcon);
        assertNotNull(icon.getDrawable());

        list.performItemClick(null, 6, 6);
        assertEquals(CrossPromoSet.initial("wp-electric-pl").launcher.get(6).url,
                shadowOf(other).getNextStartedActivity().getDataString());
        // The close button finishes the other-apps screen.
        other.findViewById(R.id.btnClose).performClick();
        assertTrue(other.isFinishing());
    }
}
