/*
 * Checks app start from the launcher activity against a local server started for each test, with
 * network state set through Robolectric's ConnectivityManager shadow. A normal start is followed
 * to the home screen. A start with Wi-Fi and no mobile network must also reach it. An offline
 * start shows a retry row and starts nothing, and a retry after Wi-Fi comes back starts the home
 * screen. The last test taps the home screen's patient-app link and checks the view Intent it
 * starts.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.lorrelix.neodoctor.activities.HomeScreenActivity;
import com.lorrelix.neodoctor.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch path: a fresh start, an offline start with its retry row, and A7. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPathTest {
    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, so start screens that call it see the store as first
        // loaded.
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    @Test
    public void freshStartReachesTheHomeScreen() {
        // Follows what MainActivity starts; with the network available by default, that must be
        // the home screen.
        Activity home = AppHarness.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(home instanceof HomeScreenActivity);
        String shown = AppHarness.text(home);
        // The shown text is the failure message, so a missing label prints the whole screen.
        assertTrue(shown, shown.contains("Doctor") && shown.contains("Staff") && shown.contains("Sign up"));
        assertTrue(shown, shown.contains("patient app"));
    }

    @Test
    public void wifiOnlyDeviceReachesTheHomeScreen() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile entry means the device has no mobile network at all, leaving Wi-Fi as the
        // only connection.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity home = AppHarness.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(home instanceof HomeScreenActivity);
    }

    @Test
    public void offlineStartShowsTheRetryRowAndRetryRecovers() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks both mobile and Wi-Fi as disconnected before MainActivity is built, so its
        // start-up check finds no network.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView rows = main.findViewById(R.id.profileListView);
        // Populating makes the retry row's views exist, so the text read and the icon tap below
        // can reach them.
        shadowOf(rows).populateItems();
        String shown = AppHarness.text(main);
        assertTrue(shown, shown.contains(main.getString(R.string.check_your_internet)));
        // While offline, MainActivity must not start any other screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Reconnects only Wi-Fi before the retry; the retry must check the network again rather
        // than keep the offline result.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The retry is the refresh icon inside the first row, not a click on the row itself.
        rows.getChildAt(0).findViewById(R.id.imageViewTapRefresh).performClick();
        Intent next = AppHarness.waitForStarted(main);
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void a7PatientAppLinkOpensTheStore() {
        // Builds the home screen directly, with no launch path, since only its link is under test.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.downloadPatientAppTextView).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The link opens a view Intent whose URL is a store details page for an app id.
        assertTrue(store.getDataString(), store.getDataString().contains("details?id="));
    }
}
