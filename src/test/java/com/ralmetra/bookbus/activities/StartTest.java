/*
 * Launches the app the way its launcher does and checks where SplashScreen leads. It may go to the
 * Home tab with the cities stored, to the update screen when an update is forced, or show a
 * recommended-update dialog that can be cancelled once per version. Each test edits app_version,
 * cities or city_version in the server data, and restore writes back the copies taken in setUp.
 * NATIVE graphics mode lets the first test draw the Home screen into a real bitmap.
 */
package com.ralmetra.bookbus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import com.nispok.snackbar.SnackbarManager;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.TestHost;
import com.ralmetra.bookbus.fragments.HomeFragment;
import com.ralmetra.bookbus.managers.DbHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Start-up: SplashScreen, the version gate, the city download, and the Home tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * Parsed copy of the server data, unaffected by later edits; it stays null when there is no
     * server.
     */
    private JSONObject saved;

    @Before
    public void setUp() throws Exception {
        TestHost.backend();
        // TestHost.server can be null after backend(), and then both the snapshot and the restore
        // are skipped.
        if (TestHost.server != null) {
            saved = new JSONObject(TestHost.server.data().toString());
        }
    }

    @After
    public void restore() throws Exception {
        if (saved != null) {
            TestHost.server.data().put("app_version", saved.getJSONObject("app_version"));
            TestHost.server.data().put("cities", saved.getJSONArray("cities"));
            TestHost.server.data().put("city_version", saved.get("city_version"));
        }
    }

    private Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the launcher entry in the manifest is still SplashScreen.
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
    }

    /**
     * Sets the version the server reports, with its forced and recommended flags, where 1 means
     * set.
     */
    private void version(String v, int forced, int recommended) throws Exception {
        TestHost.server.data().put("app_version", new JSONObject().put("android_version", v)
                .put("android_forceble_update", forced).put("android_recomended_update", recommended));
    }

    /** Starts the app as its launcher does and saves a picture of the screen it reaches. */
    @Test
    public void startReachesHomeTabWithTheCitiesStored() throws Exception {
        Activity splash = launch();
        Intent next = TestHost.nextStarted();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The splash must have written the cities to the local table before moving on.
        assertTrue(new DbHelper(splash).getCityTableRowCount() > 0);

        TabActivity tab = Robolectric.buildActivity(TabActivity.class, next).setup().get();
        TestHost.waitFor(() -> tab.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof HomeFragment);
        View screen = tab.getWindow().getDecorView();
        // Lays the window out at exactly 480 by 800, so drawing has a size without a real display.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Written under target; try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void storedCitiesAreReplacedWhenTheServerHasANewerList() throws Exception {
        // The first launch stores the original list; the start it makes is taken off the queue
        // here.
        launch();
        TestHost.nextStarted();
        JSONArray cities = new JSONArray().put(new JSONObject().put("id", "1").put("name", "Mumbai"))
                .put(new JSONObject().put("id", "2").put("name", "Pune"));
        // A higher city_version makes the next launch download the two-city list.
        TestHost.server.data().put("cities", cities).put("city_version", "99");
        Activity again = launch();
        assertEquals(TabActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
        // Exactly 2 rows shows that the old cities were replaced, not added to.
        assertEquals(2, new DbHelper(again).getCityTableRowCount());
    }

    @Test
    public void forcedUpdateClearsTheLoginAndOpensTheUpdateScreen() throws Exception {
        version("9.0", 1, 0);
        Context app = RuntimeEnvironment.getApplication();
        // A stored session that the forced update must remove.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_id", "7").commit();
        launch();
        Intent next = TestHost.nextStarted();
        assertEquals(AppUpdateActivity.class.getName(), next.getComponent().getClassName());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("user_id", null));

        Activity update = Robolectric.buildActivity(AppUpdateActivity.class, next).setup().get();
        update.findViewById(R.id.update_btn).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        // The update button opens this package's store page.
        assertEquals("market://details?id=com.ralmetra.bookbus", store.getDataString());
    }

    @Test
    public void recommendedUpdateCanBeCancelledOnceForThatVersion() throws Exception {
        version("1.5", 0, 1);
        launch();
        // The dialog appears only after the version check returns, hence the wait.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.update_cancel_btn).performClick();
        assertEquals(TabActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());

        // Clears the remembered dialog so the next check sees only a dialog shown by the second
        // launch.
        ShadowDialog.reset();
        launch();
        assertEquals(TabActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
        // Same version as the one cancelled: no dialog, straight to Home.
        assertNull(ShadowDialog.getLatestDialog());

        // A newer recommended version asks again.
        version("1.6", 0, 1);
        Activity splash = launch();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.app_update_btn).performClick();
        // Choosing update finishes the splash and opens the store page.
        assertTrue(splash.isFinishing());
        assertEquals("market://details?id=com.ralmetra.bookbus", shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void anUpToDateInstallWithAnotherPartCountIsNotForcedToUpdate() throws Exception {
        // A three-part version string with the forced flag set still leads to Home, not to the
        // update screen.
        version("1.0.0", 1, 0);
        launch();
        assertEquals(TabActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void recommendedUpdateWithNoVersionGoesOnToHome() throws Exception {
        // An empty version string with the recommended flag set leads straight to Home.
        version("", 0, 1);
        launch();
        assertEquals(TabActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void upgradingTheDatabaseRebuildsItsTables() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        // Upgrading from version 1 to 2 must leave the city table empty.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.getCityTableRowCount());
    }

    @Test
    public void refusedCityListShowsTheMessageAndStaysOnSplash() throws Exception {
        // The server returns an empty city list.
        TestHost.server.data().put("cities", new JSONArray());
        Activity splash = launch();
        // The message arrives in a snackbar after the download.
        TestHost.waitFor(() -> SnackbarManager.getCurrentSnackbar() != null);
        assertNotNull(SnackbarManager.getCurrentSnackbar().getText());
        assertFalse(splash.isFinishing());
        // No screen follows, and the splash stays open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
