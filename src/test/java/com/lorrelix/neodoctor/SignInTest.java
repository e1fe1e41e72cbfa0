/*
 * Drives the app's sign-in and session flows through its real screens under Robolectric, against a
 * stub server whose Store holds sessions, OTPs, hospitals, doctors and devices. Each test gets a
 * fresh server in setUp that is stopped in tearDown, so Store state does not carry over between
 * tests. The helpers chain screens: phoneScreen launches MainActivity, moves to the home screen,
 * picks a button and submits a number; otpScreen confirms that number and follows to the OTP
 * screen. relaunch resets the singletons but keeps the shared preferences. Assertions read
 * UserSingleton, the preferences file and the Store collections to check what the app sent and
 * saved.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lorrelix.neodoctor.activities.DashBoardActivity;
import com.lorrelix.neodoctor.activities.DoctorSignUpActivity;
import com.lorrelix.neodoctor.activities.HomeScreenActivity;
import com.lorrelix.neodoctor.activities.HospitalListActivity;
import com.lorrelix.neodoctor.activities.MainActivity;
import com.lorrelix.neodoctor.activities.OtpVerificationActivity;
import com.lorrelix.neodoctor.models.UserSingleton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and session, jobs A1–A8, M4 and M6, each from the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Handle on the running server's data; it is replaced in every setUp, so tests must not cache
     * it across runs.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        // The returned server exposes its live Store, which the tests both inspect and edit to
        // steer the app.
        store = AppHarness.startServer().store();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test keeps its port and data from leaking into the next
        // one.
        AppHarness.stopServer();
    }

    private static SharedPreferences prefs() {
        // The preferences file the app keeps its session in; mode 0 is MODE_PRIVATE. The tests
        // read userId, secretKey and hospitalId from it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.lorrelix.neoDoctor.user.key", 0);
    }

    /** A relaunch: the process is gone (fresh singletons), the saved preferences stay. */
    private static MainActivity relaunch() throws Exception {
        // Clearing the singletons before building MainActivity is what makes this a relaunch;
        // without it UserSingleton would still hold the user and the restore path would go
        // untested.
        AppHarness.resetSingletons();
        // The MAIN/LAUNCHER intent matches a start from the launcher, and setup() runs create,
        // start and resume.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** The next app screen started, skipping system intents (e.g. the permission request); null if none. */
    private static Intent nextScreen(Activity activity) {
        // Each getNextStartedActivity call removes one recorded intent, so the loop drains intents
        // until one names a component; implicit intents are consumed and skipped, and a later call
        // sees only what was started after.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null) {
                return i;
            }
        }
        return null;
    }

    private static String header(Activity dash) {
        // Header view 0 of the drawer holds the greeting text that the tests look for.
        return AppHarness.text(((NavigationView) dash.findViewById(R.id.nav_view)).getHeaderView(0));
    }

    /** A fresh start: the home screen's button, then the phone screen with the number typed and OK pressed. */
    private static Activity phoneScreen(int button, String mobile) {
        // MainActivity is the launcher; follow moves to the screen it starts, the home screen with
        // the role buttons.
        Activity home = AppHarness.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        home.findViewById(button).performClick();
        Activity phone = AppHarness.follow(home);
        ((EditText) phone.findViewById(R.id.et_phone)).setText(mobile);
        // The toolbar item submits the number; the app answers with a dialog, either a
        // confirmation or a validation message.
        shadowOf(phone).clickMenuItem(R.id.ic_action_next);
        return phone;
    }

    /** The number confirmed, and the OTP screen it opens. */
    private static Activity otpScreen(int button, String mobile) {
        Activity phone = phoneScreen(button, mobile);
        // The positive button on the confirmation dialog sends the OTP request, and follow then
        // waits for the OTP screen.
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        return AppHarness.follow(phone);
    }

    @Test
    public void a1_relaunchRestoresTheSavedSession() throws Exception {
        // Signing in first fills the preferences; the session count is taken afterwards, so the +1
        // below counts only the relaunch.
        AppHarness.signIn(false, "9876500002", "Lakeview Hospital");
        int sessions = store.sessions.size();

        MainActivity main = relaunch();
        DashBoardActivity dash = (DashBoardActivity) AppHarness.follow(main);
        // Restoring signs in again with the saved credentials, which adds exactly one session to
        // the Store.
        assertEquals(sessions + 1, store.sessions.size());
        assertEquals("32", UserSingleton.getInstance().getObjStaff().getStaffId());
        assertEquals(1, UserSingleton.getInstance().getHospitalId());
        assertEquals(2, UserSingleton.getInstance().getObjStaff().getDoctorArrayList().size());
        NavigationView nav = dash.findViewById(R.id.nav_view);
        // The restored staff role decides the menu: edit-doctor is visible and the admin panel
        // hidden.
        assertTrue(nav.getMenu().findItem(R.id.editDoctor).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.adminPanel).isVisible());
        assertTrue(header(dash), header(dash).contains("Suresh"));
    }

    /** Sets the mobile and wifi networks' state, as the launch screen reads them. */
    private static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Both mobile and wifi get the same state, so neither reports a connection when
            // offline; the arguments are detailed state, type, subtype 0, available, and state.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    @Test
    public void a1_offlineRelaunchThenRetryRestoresTheSavedHospital() throws Exception {
        AppHarness.signIn(true, "9876543210", "Marudhar Clinic");
        // The network goes down only after sign-in, so the relaunch finds saved preferences but
        // cannot reach the server.
        network(false);
        MainActivity main = relaunch();
        ListView rows = main.findViewById(R.id.profileListView);
        // populateItems makes the ListView build its row views, so row 0's refresh icon can be
        // clicked.
        shadowOf(rows).populateItems();
        // Offline, the launch screen stays put and shows the profile row instead of starting a
        // screen.
        assertNull(nextScreen(main));

        network(true);
        // With the network back, tap-to-refresh retries and should open the dashboard for hospital
        // 2, the one saved at sign-in.
        rows.getChildAt(0).findViewById(R.id.imageViewTapRefresh).performClick();
        Intent next = AppHarness.waitForStarted(main);
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, UserSingleton.getInstance().getHospitalId());
        assertEquals("21", UserSingleton.getInstance().getObjDoctor().getDoctorId());
    }

    @Test
    public void a2_newerServerBuildShowsTheUpdatePrompt() throws Exception {
        AppHarness.signIn(true, "9876543212", "Lakeview Hospital");
        // Raising the build number in every appDetails entry makes the server report a newer build
        // than the app's, which should raise the update prompt on launch.
        for (JSONObject a : store.appDetails) {
            a.put("svnRevisionBuildNumber", 480).put("remark", "Version 3.3 is out.");
        }

        MainActivity main = relaunch();
        assertTrue(AppHarness.waitFor(() -> AppHarness.dialogText().contains("Version 3.3 is out.")));
        // While the prompt is up, the launch does not go on to any app screen.
        assertNull(nextScreen(main));
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // This local store hides the field; it holds the VIEW intent the positive button starts,
        // aimed at the market listing for this package.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    @Test
    public void a3_roleAndPhoneNumberRequestAnOtp() {
        Activity phone = phoneScreen(R.id.staffButton, "9876500001");
        // The dialog shows the number with the country prefix and a space after five digits:
        // 9876500001 appears as "+91- 98765 00001".
        assertTrue(AppHarness.dialogText(), AppHarness.dialogText().contains("+91- 98765 00001"));
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        Activity otp = AppHarness.follow(phone);
        assertTrue(otp instanceof OtpVerificationActivity);
        // The server records OTPs under the number as the app sends it: "+91-" followed by ten
        // digits.
        assertNotNull(AppHarness.server.lastOtp("+91-9876500001"));
        // Only one session exists here, so the first value is the one this request made, holding
        // the pending number and the staff role.
        Store.Session s = store.sessions.values().iterator().next();
        assertEquals("+91-9876500001", s.pendingMobile);
        assertEquals(Store.STAFF, s.role);
    }

    @Test
    public void a3_numberNotTenDigitsIsRefused() {
        // Nine digits: the phone screen refuses locally with its validation message.
        Activity phone = phoneScreen(R.id.doctorButton, "987654321");
        assertTrue(AppHarness.dialogText(), AppHarness.dialogText().contains(phone.getString(R.string.validation_for_phone_number)));
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // A condition that is never true makes waitFor simply pause 500 ms, giving any stray
        // request time to arrive before checking that nothing started and no OTP was issued.
        AppHarness.waitFor(() -> false, 500);
        assertNull(nextScreen(phone));
        assertTrue(store.lastOtp.isEmpty());
    }

    @Test
    public void a3_unknownNumberShowsTheAppsNotFoundMessage() {
        // The number is confirmed but unknown to the server, so no OTP is made and the app shows
        // its not-found string.
        Activity phone = phoneScreen(R.id.doctorButton, "9811100000");
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        String notFound = phone.getString(R.string.doctor_and_staff_not_found_error);
        assertTrue(AppHarness.waitFor(() -> AppHarness.dialogText().contains(notFound)));
        assertNull(nextScreen(phone));
        assertTrue(store.lastOtp.isEmpty());
    }

    @Test
    public void a4_otpWithOneHospitalGreetsAndOpensTheDashboard() {
        Activity otp = otpScreen(R.id.doctorButton, "9876543212");
        AppHarness.typeOtp(otp, AppHarness.server.lastOtp("+91-9876543212"));

        // A number with a single hospital skips the hospital list and shows a greeting dialog
        // first.
        assertTrue(AppHarness.waitFor(() -> AppHarness.dialogText().contains("Hi, Priya Nair")));
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        DashBoardActivity dash = (DashBoardActivity) AppHarness.follow(otp);
        assertTrue(header(dash), header(dash).contains("Dr. Priya Nair"));
        // After OK, the preferences hold userId and the BuildConfig secret key, which a relaunch
        // reads back.
        assertEquals("13", prefs().getString("userId", null));
        assertEquals(BuildConfig.SECRET_KEY_VALUE, prefs().getString("secretKey", null));
    }

    @Test
    public void a4_wrongOtpIsRefused() {
        Activity otp = otpScreen(R.id.doctorButton, "9876543212");
        String right = AppHarness.server.lastOtp("+91-9876543212");
        // Picks a code that surely differs from the real one: "1111" if the real code is "0000",
        // else "0000".
        AppHarness.typeOtp(otp, right.equals("0000") ? "1111" : "0000");

        assertTrue(AppHarness.waitFor(() -> AppHarness.dialogText().contains("Invalid OTP")));
        assertNull(nextScreen(otp));
        // The session's mobile stays null, so a refused OTP does not bind the number to the
        // session.
        assertNull(store.sessions.values().iterator().next().mobile);
    }

    @Test
    public void a5_pickingAHospitalStoresItAndOpensTheDashboard() {
        // This number belongs to two hospitals, so verification opens the hospital list instead of
        // the greeting.
        Activity otp = otpScreen(R.id.doctorButton, "9876543210");
        AppHarness.typeOtp(otp, AppHarness.server.lastOtp("+91-9876543210"));

        Activity hospitals = AppHarness.follow(otp);
        assertTrue(hospitals instanceof HospitalListActivity);
        ListView list = hospitals.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        String shown = AppHarness.text(list);
        assertTrue(shown, shown.contains("Lakeview Hospital") && shown.contains("Marudhar Clinic"));
        // Row order is not fixed, so the row is chosen by its text: 0 if the first row holds the
        // wanted hospital, else 1.
        int row = AppHarness.text(list.getChildAt(0)).contains("Marudhar Clinic") ? 0 : 1;
        shadowOf(list).performItemClick(row);

        DashBoardActivity dash = (DashBoardActivity) AppHarness.follow(hospitals);
        // Picking the row saves hospitalId 2 in the preferences and sets the doctor record for
        // that hospital.
        assertEquals(2, prefs().getInt("hospitalId", 0));
        assertEquals("21", UserSingleton.getInstance().getObjDoctor().getDoctorId());
        assertTrue(header(dash), header(dash).contains("Dr. Anita Sharma"));
    }

    @Test
    public void a6_signUpRegistersAnInactiveHospital() {
        // The sign-up link leads, after the OTP, to the sign-up form for a number not on record.
        Activity otp = otpScreen(R.id.signUpTextView, "9811122233");
        AppHarness.typeOtp(otp, AppHarness.server.lastOtp("+91-9811122233"));
        DoctorSignUpActivity form = (DoctorSignUpActivity) AppHarness.follow(otp);

        int hospitals = store.hospitals.size();
        // Submitting the empty form must stop at the first-name error; the 300 ms wait below then
        // shows no hospital reached the Store.
        form.findViewById(R.id.signUpButton).performClick();
        TextInputLayout firstName = form.findViewById(R.id.firstNameTIL);
        assertEquals(form.getString(R.string.first_name_required), String.valueOf(firstName.getError()));
        AppHarness.waitFor(() -> false, 300);
        assertEquals(hospitals, store.hospitals.size());

        firstName.getEditText().setText("Kavita");
        ((TextInputLayout) form.findViewById(R.id.lastNameTIL)).getEditText().setText("Joshi");
        ((RadioButton) form.findViewById(R.id.femaleRadioButton)).setChecked(true);
        ((TextInputLayout) form.findViewById(R.id.hospitalNameTIL)).getEditText().setText("Joshi Eye Care");
        ((TextInputLayout) form.findViewById(R.id.hospitalAddressTIL)).getEditText().setText("8 Mall Road, Udaipur");
        ((TextInputLayout) form.findViewById(R.id.hospitalContactNoTIL)).getEditText().setText("2942555666");
        form.findViewById(R.id.signUpButton).performClick();

        // A complete form registers a hospital and a doctor, and the greeting names both.
        assertTrue(AppHarness.waitFor(() -> AppHarness.dialogText().contains("Hi, Dr. Kavita Joshi")));
        assertTrue(AppHarness.dialogText().contains("Joshi Eye Care"));
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        DashBoardActivity dash = (DashBoardActivity) AppHarness.follow(form);

        JSONObject hospital = null;
        // Scans every hospital for the new one by name; if several match, the last one wins.
        for (JSONObject h : store.hospitals.values()) {
            hospital = "Joshi Eye Care".equals(h.optString("hospitalName")) ? h : hospital;
        }
        // A new hospital starts inactive, its contact number gains the "+91-" prefix, and the
        // doctor who signed up is its admin, linked by idHospital.
        assertFalse(hospital.optBoolean("active"));
        assertEquals("+91-2942555666", hospital.optString("hospitalContactNumber"));
        JSONObject doctor = store.doctors.get(UserSingleton.getInstance().getObjDoctor().getDoctorId());
        assertEquals("+91-9811122233", doctor.optString("mobileNumber"));
        assertTrue(doctor.optBoolean("admin"));
        assertEquals(hospital.optInt("idHospital"), doctor.optInt("idHospital"));
        assertTrue(header(dash), header(dash).contains("Dr. Kavita Joshi") && header(dash).contains("is not activated"));
    }

    @Test
    public void a8_logoutClearsTheUserAndReturnsHome() {
        DashBoardActivity dash = AppHarness.signIn(true, "9876543212", "Lakeview Hospital");
        // The token keys the session in the Store, so it is taken before logout to check that the
        // session is removed.
        String token = UserSingleton.getInstance().getToken();
        assertTrue(store.sessions.containsKey(token));

        NavigationView nav = dash.findViewById(R.id.nav_view);
        // Calls the drawer handler directly rather than opening the drawer and tapping the item.
        dash.onNavigationItemSelected(nav.getMenu().findItem(R.id.logout));
        Intent home = AppHarness.waitForStarted(dash);
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // Logout removes secretKey from the preferences, ends the server session and leaves no
        // device registered.
        assertFalse(prefs().contains("secretKey"));
        assertFalse(store.sessions.containsKey(token));
        assertTrue(store.devices.isEmpty());
    }

    @Test
    public void m4_expiredSessionShowsTheDialogAndOkReturnsHome() {
        Activity otp = otpScreen(R.id.doctorButton, "9876543212");
        AppHarness.typeOtp(otp, AppHarness.server.lastOtp("+91-9876543212"));
        // Waiting for the greeting makes sure sign-in finished before the sessions are wiped.
        assertTrue(AppHarness.waitFor(() -> AppHarness.dialogText().contains("Hi, ")));
        // With every server session cleared the token is void, so the dashboard's calls after OK
        // are refused.
        store.sessions.clear();
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        DashBoardActivity dash = (DashBoardActivity) AppHarness.follow(otp);
        // Each of the home screen's refused calls brings up its own alert, in no fixed order.
        Dialog[] expired = new Dialog[1];
        // Polls the shown dialogs until a showing one contains "not authenticate"; if several
        // match, the last one found is kept.
        assertTrue(AppHarness.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && AppHarness.text(d.getWindow().getDecorView()).contains("not authenticate")) {
                    expired[0] = d;
                }
            }
            return expired[0] != null;
        }));
        // OK on that dialog returns to the home screen and clears the doctor from UserSingleton.
        AppHarness.clickDialogButton(expired[0], AlertDialog.BUTTON_POSITIVE);
        Intent home = nextScreen(dash);
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertNull(UserSingleton.getInstance().getObjDoctor());
    }

    /** A GSM SMS-DELIVER PDU from +91 9988776655 whose UCS-2 text is the message. */
    private static byte[] smsPdu(String message) {
        // UTF-16BE gives two bytes per character as UCS-2 needs; a 26-character message becomes 52
        // bytes.
        byte[] text = message.getBytes(StandardCharsets.UTF_16BE);
        // The last header byte carries text.length, which fits the single length byte for messages
        // up to 127 characters.
        byte[] head = {0x00, 0x04, 0x0C, (byte) 0x91, 0x19, (byte) 0x99, (byte) 0x88, 0x77, 0x66, 0x55, 0x00, 0x08,
                0x42, 0x60, 0x51, 0x01, 0x03, 0x00, 0x00, (byte) text.length};
        // copyOf extends the header with zeroed room, and arraycopy then fills that room with the
        // text.
        byte[] pdu = Arrays.copyOf(head, head.length + text.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        return pdu;
    }

    @Test
    public void m6_anOtpSmsFillsTheBoxesAndSignsIn() {
        Activity otp = otpScreen(R.id.doctorButton, "9876543212");
        String code = AppHarness.server.lastOtp("+91-9876543212");
        // Sends the broadcast an incoming SMS arrives as, with the PDU under "pdus" and format
        // "3gpp", so the app's SMS receiver parses it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsPdu("Your Neo Doctor OTP is " + code)}).putExtra("format", "3gpp"));

        // The receiver pulls out the code and fills the boxes, which submits it; the greeting
        // shows that sign-in went through.
        assertTrue(AppHarness.waitFor(() -> AppHarness.dialogText().contains("Hi, Priya Nair")));
        // substring(3) is the code from its fourth character on; for a four-digit code that is the
        // last digit, the one the fourth box holds.
        assertEquals(code.substring(3), ((EditText) otp.findViewById(R.id.et_code_otp_four)).getText().toString());
    }
}
