/*
 * Robolectric tests that sign in through the app's real screens against the server AppHarness
 * starts, then drive the dashboard's navigation drawer. They check what the drawer shows, which
 * screens it starts and what the server stored. setUp gives each test a fresh server and cleared
 * app singletons and tearDown stops it, so tests do not depend on one another. The private helpers
 * select drawer items, wait for lists to load, tap a doctor by first name and find the server
 * session for the signed-in user's token.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorrelix.neodoctor.activities.AddDoctorOfficeHoursActivity;
import com.lorrelix.neodoctor.activities.AddUpdateDoctorActivity;
import com.lorrelix.neodoctor.activities.AppInfoActivity;
import com.lorrelix.neodoctor.activities.ContactUsActivity;
import com.lorrelix.neodoctor.activities.DashBoardActivity;
import com.lorrelix.neodoctor.activities.EditProfileActivity;
import com.lorrelix.neodoctor.activities.HospitalListActivity;
import com.lorrelix.neodoctor.activities.NotificationFullScreenImageActivity;
import com.lorrelix.neodoctor.activities.OfficeHoursDetailsActivity;
import com.lorrelix.neodoctor.activities.ReasonListActivity;
import com.lorrelix.neodoctor.activities.SelectedAssistantDoctorListActivity;
import com.lorrelix.neodoctor.activities.SelectedDoctorStaffActivity;
import com.lorrelix.neodoctor.activities.UserProfileActivity;
import com.lorrelix.neodoctor.fragments.EditStatusActivity;
import com.lorrelix.neodoctor.fragments.HelpFragment;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.UserSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard, its drawer, the profiles and the info screens (jobs B1–B5, C1, C2, L1–L9). */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Seeded mobile numbers: two doctors, the first an admin, then two staff members, the first an
     * admin. The server keys OTPs by the number with +91- in front, which is why headers show them
     * in that form.
     */
    private static final String ANITA = "9876543210", PRIYA = "9876543212", MEENA = "9876500001", SURESH = "9876500002";
    /**
     * Matched as substrings against the hospital picker's rows; the picker only appears when the
     * greeting does not show within three seconds.
     */
    private static final String LAKEVIEW = "Lakeview Hospital", MARUDHAR = "Marudhar Clinic";

    @Before
    public void setUp() throws Exception {
        // This also resets the app's self-typed static singletons, so UserSingleton state from an
        // earlier test cannot leak in.
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    private static Menu menu() {
        // Reads the static navigation view, so helpers work without a dashboard reference and see
        // whichever dashboard set it last.
        return DashBoardActivity.navigationView.getMenu();
    }

    private static boolean visible(int id) {
        return menu().findItem(id).isVisible();
    }

    private static String header() {
        return AppHarness.text(DashBoardActivity.navigationView.getHeaderView(0));
    }

    private static void drawer(DashBoardActivity dash, int id) {
        // Calls the selection listener directly instead of tapping the drawer.
        dash.onNavigationItemSelected(menu().findItem(id));
        // The condition never holds, so this simply runs the main looper for 300 ms to let the
        // fragment swap or activity start settle.
        AppHarness.waitFor(() -> false, 300);
    }

    /** The doctor list the drawer item shows, once loaded. */
    private static ListView doctorList(DashBoardActivity dash) {
        ListView list = dash.findViewById(R.id.department_listview);
        // The result is ignored; a list that never loads shows up as a failed assertion further
        // on.
        AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Robolectric does not lay out ListView rows by itself; populateItems creates the child
        // views that text() and performItemClick need.
        shadowOf(list).populateItems();
        return list;
    }

    private static void tapDoctor(ListView list, String firstName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Matches on the adapter's Doctor item, not on the row text, so rows of any other type
            // are skipped and only the first match is clicked.
            if (item instanceof Doctor && firstName.equals(((Doctor) item).getFirstName())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(firstName + " not listed");
    }

    private static Dialog notificationPrompt() {
        // Scans every shown dialog, not only the latest, because other dialogs may open after the
        // prompt; null means the prompt is not showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && AppHarness.text(d.getWindow().getDecorView()).contains("Would Like to Send You Notifications")) {
                return d;
            }
        }
        return null;
    }

    private static Store.Session session() {
        // Looks up the server-side session by the token the app holds after sign-in, and yields
        // null when none matches.
        return AppHarness.server.store().sessions.get(UserSingleton.getInstance().getToken());
    }

    @Test
    public void b1_doctorsDrawerHeaderAndFirstItem() {
        DashBoardActivity dash = AppHarness.signIn(true, ANITA, LAKEVIEW);
        // text() puts one TextView per line, so the header reads name, speciality, then role.
        assertTrue(header(), header().contains("Dr. Anita Sharma\nGynaecology\nAdmin"));
        View badge = DashBoardActivity.navigationView.getHeaderView(0).findViewById(R.id.onlineBadgeTV);
        // The badge is checked by the drawable resource it was created from.
        assertEquals(R.drawable.right_icon_with_green_background, shadowOf(badge.getBackground()).getCreatedFromResId());
        for (int id : new int[] {R.id.editDoctor, R.id.adminPanel, R.id.share_doctor_app, R.id.hospital_setting}) {
            assertTrue(visible(id));
        }
        // Locale.US keeps the month name in English whatever the JVM's default locale.
        String today = new SimpleDateFormat("dd-MMMM-yyyy", Locale.US).format(new Date());
        assertEquals(today, DashBoardActivity.toolbar.getTitle().toString());
        assertTrue(dash.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TodayTimeSlotFragment);

        // A second sign-in in the same test; header() now reads the newer dashboard's drawer.
        AppHarness.signIn(true, PRIYA, LAKEVIEW);
        assertTrue(header(), header().contains("Dr. Priya Nair\nPaediatrics\n") && !header().contains("Admin"));
        assertFalse(visible(R.id.hospital_setting));
    }

    @Test
    public void b1_staffDrawerByRole() {
        AppHarness.signIn(false, MEENA, LAKEVIEW);
        assertTrue(header(), header().contains("Mrs. Meena Joshi\n+91-9876500001\nAdmin"));
        assertTrue(visible(R.id.editDoctor) && visible(R.id.adminPanel));
        assertFalse(visible(R.id.share_doctor_app) || visible(R.id.hospital_setting));

        AppHarness.signIn(false, SURESH, LAKEVIEW);
        assertTrue(header(), header().contains("Mr. Suresh Kumar\n+91-9876500002\n") && !header().contains("Admin"));
        assertTrue(visible(R.id.editDoctor) && visible(R.id.hospital_setting));
        assertFalse(visible(R.id.adminPanel) || visible(R.id.share_doctor_app));

        // With this record removed from the server, the staff member signs in at the second
        // hospital and gets neither doctor item.
        AppHarness.server.store().doctorStaff.remove("21");
        AppHarness.signIn(false, SURESH, MARUDHAR);
        assertFalse(visible(R.id.editDoctor) || visible(R.id.adminPanel));
    }

    @Test
    public void b2_okRegistersThePushTokenAndIsNotAskedAgain() {
        AppHarness.signIn(true, ANITA, LAKEVIEW);
        Dialog prompt = notificationPrompt();
        ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The session must end up holding the same token string Firebase returns, with the OS type
        // Android.
        assertTrue(AppHarness.waitFor(() -> token.equals(session().notificationToken)));
        assertEquals("Android", session().osType);
        // A new dashboard must not prompt again, so the answer has to persist beyond the activity
        // instance.
        Robolectric.buildActivity(DashBoardActivity.class).setup();
        assertNull(notificationPrompt());
    }

    @Test
    public void b2_dontAllowSendsNothingAndIsNotAskedAgain() {
        AppHarness.signIn(false, MEENA, LAKEVIEW);
        ((AlertDialog) notificationPrompt()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Nothing is waited on here, so this idles 500 ms to give any request time to arrive
        // before checking that none did.
        AppHarness.waitFor(() -> false, 500);
        assertNull(session().notificationToken);
        Robolectric.buildActivity(DashBoardActivity.class).setup();
        assertNull(notificationPrompt());
    }

    @Test
    public void b3_doctorsHeaderPhotoOpensOwnProfile() {
        DashBoardActivity dash = AppHarness.signIn(true, ANITA, LAKEVIEW);
        DashBoardActivity.navigationView.getHeaderView(0).findViewById(R.id.profilePhotoImageView).performClick();
        Intent in = AppHarness.waitForStarted(dash);
        assertEquals(UserProfileActivity.class.getName(), in.getComponent().getClassName());
        String shown = AppHarness.text(AppHarness.open(in));
        assertTrue(shown, shown.contains("Dr. Anita Sharma") && shown.contains("+91-9876543210"));
    }

    @Test
    public void b3_staffHeaderPhotoOpensOwnProfile() {
        DashBoardActivity dash = AppHarness.signIn(false, MEENA, LAKEVIEW);
        DashBoardActivity.navigationView.getHeaderView(0).findViewById(R.id.profilePhotoImageView).performClick();
        Intent in = AppHarness.waitForStarted(dash);
        // Staff members get the edit screen for their own profile, prefilled with their first name
        // and mobile number.
        assertEquals(EditProfileActivity.class.getName(), in.getComponent().getClassName());
        Activity profile = AppHarness.open(in);
        assertEquals("Meena", ((TextInputLayout) profile.findViewById(R.id.firstNameTIL)).getEditText().getText().toString());
        assertEquals("+91-9876500001", ((TextInputLayout) profile.findViewById(R.id.mobileNoTIL)).getEditText().getText().toString());
    }

    /** Drawer Profile → Priya's row → her profile. */
    private static UserProfileActivity priyasProfile(DashBoardActivity dash) {
        drawer(dash, R.id.profile);
        tapDoctor(doctorList(dash), "Priya");
        return AppHarness.follow(dash);
    }

    @Test
    public void b4_doctorsProfileShowsDetailsAndImagesFullScreen() {
        DashBoardActivity dash = AppHarness.signIn(true, ANITA, LAKEVIEW);
        UserProfileActivity profile = priyasProfile(dash);
        String shown = AppHarness.text(profile);
        // Name, speciality, status, mobile, slot length and a title are all expected somewhere on
        // the profile.
        for (String s : new String[] {"Dr. Priya Nair", "Paediatrics", "Available", "+91-9876543212", "15 Minutes", "Ms."}) {
            assertTrue(shown, shown.contains(s));
        }
        for (int image : new int[] {R.id.profileImageView, R.id.headImageView}) {
            profile.findViewById(image).performClick();
            Intent in = AppHarness.waitForStarted(profile);
            assertEquals(NotificationFullScreenImageActivity.class.getName(), in.getComponent().getClassName());
            Activity full = AppHarness.open(in);
            // A hidden spinner means the full-screen image has finished loading.
            assertTrue(AppHarness.waitFor(() -> full.findViewById(R.id.profileProgressBar).getVisibility() == View.GONE));
        }

        // Vikram has no photo: his profile shows the placeholder, with no spinner, and opens no full-screen view
        drawer(dash, R.id.profile);
        tapDoctor(doctorList(dash), "Vikram");
        UserProfileActivity vikram = AppHarness.follow(dash);
        ImageView photo = vikram.findViewById(R.id.profileImageView);
        assertEquals(R.drawable.male_doctor_icon, shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, vikram.findViewById(R.id.profileProgressBar).getVisibility());
        photo.performClick();
        // Robolectric hands started intents back newest first, so the phone screen's SMS permission prompt may still be queued.
        for (Intent i; (i = shadowOf(vikram).getNextStartedActivity()) != null; ) {
            // Only intents with no component, such as a system prompt, may remain; any app screen
            // here fails the test.
            assertNull(i.getComponent());
        }
    }

    @Test
    public void b5_editFromProfileSavesAndTheProfileShowsIt() throws Exception {
        UserProfileActivity profile = priyasProfile(AppHarness.signIn(true, ANITA, LAKEVIEW));
        profile.findViewById(R.id.editProfileTextView).performClick();
        Intent in = AppHarness.waitForStarted(profile);
        AddUpdateDoctorActivity edit = AppHarness.open(in);
        TextInputLayout about = edit.findViewById(R.id.aboutTIL);
        assertEquals("Nair", ((TextInputLayout) edit.findViewById(R.id.lastNameTIL)).getEditText().getText().toString());
        about.getEditText().setText("Paediatrician, 8 years of practice.");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertTrue(AppHarness.waitFor(edit::isFinishing));
        // Doctor 13 is the one tapped; c1 shows the selectedDoctorId extra is 13 for that row.
        assertEquals("Paediatrician, 8 years of practice.", AppHarness.server.store().doctors.get("13").getString("aboutDoctor"));
        // Separately built activities pass no results to each other, so the edit screen's result
        // is handed to the profile by hand.
        shadowOf(profile).receiveResult(in, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(AppHarness.text(profile).contains("Paediatrician, 8 years of practice."));
    }

    @Test
    public void c1_adminDoctorsItemsListAllDoctorsAndOpenTheirScreens() {
        DashBoardActivity dash = AppHarness.signIn(true, ANITA, LAKEVIEW);
        int[] items = {R.id.doctors, R.id.status, R.id.officeHours, R.id.assistant, R.id.doctorToReason, R.id.doctorToStaff, R.id.profile};
        // Parallel to items: entry i is the screen that drawer item i opens when a doctor is
        // tapped.
        Class<?>[] screens = {OfficeHoursDetailsActivity.class, EditStatusActivity.class, AddDoctorOfficeHoursActivity.class,
                SelectedAssistantDoctorListActivity.class, ReasonListActivity.class, SelectedDoctorStaffActivity.class, UserProfileActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer(dash, items[i]);
            ListView list = doctorList(dash);
            String shown = AppHarness.text(list);
            // Each row shows the status above the name, and every doctor of the hospital is
            // listed, including one still coming soon.
            assertTrue(shown, shown.contains("Available\nDr. Anita Sharma") && shown.contains("Dr. Priya Nair")
                    && shown.contains("Coming Soon\nDr. Vikram Rao") && !shown.contains("Rahul"));
            tapDoctor(list, "Priya");
            Intent in = AppHarness.waitForStarted(dash);
            assertEquals(screens[i].getName(), in.getComponent().getClassName());
            // Every one of these screens gets the tapped doctor's id through the selectedDoctorId
            // extra.
            assertEquals("13", in.getStringExtra("selectedDoctorId"));
        }
    }

    @Test
    public void c1_plainDoctorSeesOnlyThemself() {
        DashBoardActivity dash = AppHarness.signIn(true, PRIYA, LAKEVIEW);
        drawer(dash, R.id.status);
        String shown = AppHarness.text(doctorList(dash));
        // A doctor who is not an admin sees only their own row.
        assertTrue(shown, shown.contains("Dr. Priya Nair") && !shown.contains("Anita") && !shown.contains("Vikram"));
    }

    @Test
    public void c1_staffSeesTheirLinkedDoctors() {
        DashBoardActivity dash = AppHarness.signIn(false, SURESH, LAKEVIEW);
        drawer(dash, R.id.doctors);
        ListView list = doctorList(dash);
        String shown = AppHarness.text(list);
        // A staff member sees only the doctors linked to them.
        assertTrue(shown, shown.contains("Dr. Anita Sharma") && shown.contains("Dr. Priya Nair") && !shown.contains("Vikram"));
        tapDoctor(list, "Anita");
        assertEquals(OfficeHoursDetailsActivity.class.getName(), AppHarness.waitForStarted(dash).getComponent().getClassName());
    }

    @Test
    public void c2_statusIsSavedAndShownAndTheCounterStopsAt200() throws Exception {
        DashBoardActivity dash = AppHarness.signIn(true, ANITA, LAKEVIEW);
        drawer(dash, R.id.status);
        tapDoctor(doctorList(dash), "Priya");
        EditStatusActivity edit = AppHarness.follow(dash);
        EditText status = edit.findViewById(R.id.statusEditText);
        assertEquals("Available", status.getText().toString());
        // The seeded status "Available" is 9 characters, leaving 200 - 9 = 191.
        assertTrue(AppHarness.text(edit).contains("191/ 200 Characters remaining"));
        StringBuilder tooLong = new StringBuilder();
        while (tooLong.length() < 250) {
            tooLong.append("On leave today. ");
        }
        status.setText(tooLong);
        // However much text is set, the field keeps 200 characters, so the counter reads 0.
        assertEquals(200, status.getText().length());
        assertTrue(AppHarness.text(edit).contains("0/ 200 Characters remaining"));
        status.setText("On leave today");
        // "On leave today" is 14 characters, so 200 - 14 = 186.
        assertTrue(AppHarness.text(edit).contains("186/ 200 Characters remaining"));
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertTrue(AppHarness.waitFor(edit::isFinishing));
        assertEquals("On leave today", AppHarness.server.store().doctors.get("13").getString("status"));
        drawer(dash, R.id.doctors);
        // After saving, the doctor list shows the new status on the line under the name and
        // speciality.
        assertTrue(AppHarness.text(doctorList(dash)).contains("Dr. Priya Nair\nPaediatrics\nOn leave today"));
    }

    @Test
    public void l1_appBenefitsComeFromTheServer() {
        DashBoardActivity dash = AppHarness.signIn(true, ANITA, LAKEVIEW);
        drawer(dash, R.id.app_benefit);
        ListView list = dash.findViewById(R.id.listView);
        // Exactly three benefit rows must come back from the server.
        assertTrue(AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        shadowOf(list).populateItems();
        String shown = AppHarness.text(list);
        assertTrue(shown, shown.contains("Mark patients in, out and done from your phone.") && !shown.contains("Book a visit"));
    }

    @Test
    public void l2_l3_appInfoAndContactUs() {
        DashBoardActivity dash = AppHarness.signIn(true, ANITA, LAKEVIEW);
        drawer(dash, R.id.app_info);
        String shown = AppHarness.text(dash);
        assertTrue(shown, shown.contains("Version\n3.2.0") && shown.contains("Build\n473"));
        drawer(dash, R.id.contact_us);
        assertTrue(AppHarness.text(dash).contains("please contact your hospital administrator"));
    }

    @Test
    public void l4_l5_l6_shareAndRateStartTheirIntents() {
        DashBoardActivity dash = AppHarness.signIn(true, ANITA, LAKEVIEW);
        drawer(dash, R.id.share_patient_app);
        // Each share item starts a wrapper intent whose EXTRA_INTENT holds the actual ACTION_SEND
        // intent.
        Intent share = shadowOf(dash).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(dash.getString(R.string.android_link)));
        drawer(dash, R.id.share_doctor_app);
        share = shadowOf(dash).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(dash.getString(R.string.android_doctor_link)));
        drawer(dash, R.id.rate_us);
        Intent rate = shadowOf(dash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens this package's store page through the market: scheme.
        assertEquals("market://details?id=" + dash.getPackageName(), rate.getDataString());
    }

    @Test
    public void l7_switchHospitalOpensTheOtherHospitalsDashboard() {
        DashBoardActivity dash = AppHarness.signIn(true, ANITA, LAKEVIEW);
        drawer(dash, R.id.hospital_setting);
        Activity hospitals = AppHarness.follow(dash);
        assertTrue(hospitals instanceof HospitalListActivity);
        ListView list = hospitals.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        String shown = AppHarness.text(list);
        assertTrue(shown, shown.contains(LAKEVIEW) && shown.contains(MARUDHAR));
        // The loop keeps going after a match, so every row containing the name is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppHarness.text(list.getChildAt(i)).contains(MARUDHAR)) {
                shadowOf(list).performItemClick(i);
            }
        }
        AppHarness.follow(hospitals);
        assertTrue(header(), header().contains("Dr. Anita Sharma\nGeneral Medicine"));
        // The chosen hospital's id, 2, is now held in UserSingleton.
        assertEquals(2, UserSingleton.getInstance().getHospitalId());
    }

    @Test
    public void l9_helpRowsOpenContactUsAndAppInfo() {
        DashBoardActivity dash = AppHarness.signIn(true, ANITA, LAKEVIEW);
        // commitNow runs the transaction at once, so the help rows can be found on the very next
        // line.
        dash.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HelpFragment()).commitNow();
        dash.findViewById(R.id.contactUsLL).performClick();
        Activity contact = AppHarness.follow(dash);
        assertTrue(contact instanceof ContactUsActivity);
        assertTrue(AppHarness.text(contact).contains("please contact your hospital administrator"));
        dash.findViewById(R.id.appInfoLL).performClick();
        Activity info = AppHarness.follow(dash);
        assertTrue(info instanceof AppInfoActivity);
        assertTrue(AppHarness.text(info).contains("3.2.0"));
    }
}
