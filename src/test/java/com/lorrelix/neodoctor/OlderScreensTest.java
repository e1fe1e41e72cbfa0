/*
 * Robolectric tests drive the older generation of screens against a stub server started before
 * each test and stopped after it. The screens are the email-and-password login, the tabbed home
 * with its profile editors, the old office-hours form, the old queue with walk-ins and meetings,
 * and the statistics tab. Tests work the views, menu items and dialogs directly, then check the
 * JSON the server store holds. Several screens share state through singleton data providers such
 * as TimeSlotsDataProvider, ReasonDataProvider and DoctorDataProvider. A later screen finds there
 * what an earlier one loaded, and one test clears them with AppHarness.resetSingletons to open a
 * screen from its extras alone.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrelix.neodoctor.activities.PhoneNumberActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's screens, jobs N1 to N8. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    @Before
    public void setUp() throws Exception {
        // No store is kept here; tests reach AppHarness.server.store() when they need records.
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    private static NewLogin typeLogin(String password) {
        // Built through setup(), so the login is created, started and resumed before its fields
        // are filled.
        NewLogin login = Robolectric.buildActivity(NewLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.EditTextE)).setText("anita.sharma@lakeview.example");
        ((EditText) login.findViewById(R.id.EditTextP)).setText(password);
        // Only taps login; callers check whether it opened the home or showed a dialog.
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    /** The old login with the seed's user name and password, then the Profile tab. */
    private static HomePageTabs profileTab() {
        // AppHarness.follow opens the activity the login started and returns it.
        HomePageTabs home = AppHarness.follow(typeLogin("neo@2016"));
        ((ViewPager) home.findViewById(R.id.home_ViewPager)).setCurrentItem(SectionPagerAdapter.Section.PROFILE.ordinal());
        // The wait's result is not asserted, so a profile that never loads fails at the caller's
        // checks instead.
        AppHarness.waitFor(() -> AppHarness.text(home).contains("Dr. Rahul Verma"));
        return home;
    }

    /**
     * The older login after the newer sign-in, which sets the doctor and hospital that the Today and Statistics tabs read;
     * the old screens' own calls carry the older login's token.
     */
    private static HomePageTabs afterNewerSignIn() {
        AppHarness.signIn(true, "9876543210", "Lakeview Hospital");
        return AppHarness.follow(typeLogin("neo@2016"));
    }

    /** NewMeetingActivity started by the host for the slot the Today tab loaded (Anita's today), with Refresh tapped. */
    private static NewMeetingActivity oldQueue() {
        HomePageTabs home = afterNewerSignIn();
        // The Today tab fills the time-slot provider asynchronously. The first value in iteration
        // order is then taken as the slot.
        AppHarness.waitFor(() -> !TimeSlotsDataProvider.getInstance().idTotimeSlotHashMap.isEmpty());
        TimeSlot slot = TimeSlotsDataProvider.getInstance().idTotimeSlotHashMap.values().iterator().next();
        // The cast selects the Parcelable overload of putExtra for the slot.
        Intent start = new Intent(home, NewMeetingActivity.class).putExtra("selectedTimeSlot", (Parcelable) slot);
        NewMeetingActivity queue = Robolectric.buildActivity(NewMeetingActivity.class, start).setup().get();
        // Refresh loads the queue. The wait also needs the reasons provider filled, since the add
        // form and meeting screen list those reasons.
        shadowOf(queue).clickMenuItem(R.id.ic_action_refresh);
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(queue).contains("Waiting ( 3 )\nDone ( 0 )")
                && !ReasonDataProvider.getInstance().getReasonArrayList().isEmpty()));
        assertTrue(AppHarness.text(queue).contains("10:00 AM - 01:00 PM"));
        return queue;
    }

    private static JSONObject doctor(String id) {
        return AppHarness.server.store().doctors.get(id);
    }

    private static ListView filledList(Activity activity) {
        ListView list = activity.findViewById(R.id.department_listview);
        // The wait is not asserted. populateItems lays out children so getChildAt works
        // afterwards.
        AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Searches laid-out children only, so the list must be populated first. The index is a child
     * index, equal to the adapter position while the list shows its top row.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHarness.text(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        // Failing with the list's whole text shows what was there instead.
        throw new AssertionError(text + " not in\n" + AppHarness.text(list));
    }

    private static void pickTime(Activity activity, int field, int hour, int minute) {
        // Unlike the newer editor, the form field view itself is clicked to open the picker.
        activity.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void n1_userNameAndPasswordOpenTheTabHome() {
        NewLogin login = typeLogin("neo@2016");
        Activity home = AppHarness.follow(login);
        assertTrue(home instanceof HomePageTabs);
        // The login finishes itself once it has started the home.
        assertTrue(login.isFinishing());
        AppHarness.waitFor(() -> AppHarness.text(home).contains("Upcoming App Bookings"));
        String shown = AppHarness.text(home);
        // Every tab title must appear in the home's text.
        for (String tab : new String[] {"Today", "Doctors", "Statistics", "Notification", "Patient", "Profile"}) {
            assertTrue(shown, shown.contains(tab));
        }
        assertTrue(shown, shown.contains("Ramesh Gupta"));
    }

    @Test
    public void n1_wrongPasswordIsRefused() {
        NewLogin login = typeLogin("wrong");
        // The error dialog's text also carries the app's enter_username_password string, and no
        // activity is started.
        AppHarness.waitFor(() -> AppHarness.dialogText().contains("Wrong username/password"));
        assertTrue(AppHarness.dialogText(), AppHarness.dialogText().contains(login.getString(R.string.enter_username_password)));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void n2_profileNameGenderAndPhotoAreSavedThenLogOut() throws Exception {
        HomePageTabs home = profileTab();
        assertTrue(AppHarness.text(home).contains("You are logged in as Dr. Anita Sharma"));
        // Waits for the current doctor's photo to load, so there is a bitmap to upload when the
        // profile is saved.
        AppHarness.waitFor(() -> DoctorDataProvider.getInstance().getObjCurrentDoctor().getBitmap() != null);
        EditText first = home.findViewById(R.id.rpn_FirstName_EditText);
        first.requestFocus();
        first.setText("Anitha");
        // Focus moves off the first name, and the server's firstName is then expected to change.
        home.findViewById(R.id.rpn_LastName_EditText).requestFocus();
        home.findViewById(R.id.newradioButtonMale).performClick();
        // One wait covers gender, first name and an imageUrl containing "upload", since each save
        // completes asynchronously.
        assertTrue(AppHarness.waitFor(() -> "Male".equals(doctor("11").optString("gender"))
                && "Anitha".equals(doctor("11").optString("firstName")) && doctor("11").optString("imageUrl").contains("upload")));
        String image = doctor("11").getString("imageUrl");
        // The stored file name is the text after the last '/', looked up in the store's images.
        byte[] png = AppHarness.server.store().images.get(image.substring(image.lastIndexOf('/') + 1));
        // Byte 1 of the PNG signature is 'P', so the uploaded photo is PNG-encoded.
        assertEquals('P', png[1]);

        home.findViewById(R.id.logoutTextView).performClick();
        assertTrue(AppHarness.dialogText().contains("Log out"));
        // Confirming the log-out dialog leads to PhoneNumberActivity.
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent next = AppHarness.waitForStarted(home);
        assertEquals(PhoneNumberActivity.class.getName(), next.getComponent().getClassName());
        // Every session's legacyUserId must be cleared, not just one.
        for (stubserver.Store.Session s : AppHarness.server.store().sessions.values()) {
            assertEquals(null, s.legacyUserId);
        }
    }

    @Test
    public void n3_departmentStatusAndAssistantsFromTheProfile() {
        HomePageTabs home = profileTab();
        home.findViewById(R.id.newrowTitleValueRightIconValueTextView).performClick();
        // The picker is started for a result, and its Intent is kept for receiveResult.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity departments = AppHarness.open(pick);
        ListView list = filledList(departments);
        shadowOf(list).performItemClick(row(list, "Paediatrics"));
        // Picking Paediatrics saves department 2 on the server before the result goes back.
        assertTrue(AppHarness.waitFor(() -> doctor("11").optInt("idDepartment") == 2));
        shadowOf(home).receiveResult(pick, shadowOf(departments).getResultCode(), shadowOf(departments).getResultIntent());
        assertEquals("Paediatrics", ((TextView) home.findViewById(R.id.newrowTitleValueRightIconValueTextView)).getText().toString());

        home.findViewById(R.id.newStatus).performClick();
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity status = AppHarness.open(edit);
        ((EditText) status.findViewById(R.id.editTextStatus)).setText("On leave today");
        // Up saves the status and finishes the editor.
        shadowOf(status).clickMenuItem(android.R.id.home);
        assertTrue(AppHarness.waitFor(() -> "On leave today".equals(doctor("11").optString("status"))));
        shadowOf(home).receiveResult(edit, shadowOf(status).getResultCode(), shadowOf(status).getResultIntent());
        assertEquals("On leave today", ((TextView) home.findViewById(R.id.newStatus)).getText().toString());

        home.findViewById(R.id.newAssistentRow).performClick();
        Activity assistants = AppHarness.open(shadowOf(home).getNextStartedActivity());
        ListView doctors = filledList(assistants);
        CheckBox rahul = doctors.getChildAt(row(doctors, "Rahul Verma")).findViewById(R.id.checkboxAssistantDoctor);
        // Rahul is already an assistant, so his box starts ticked.
        assertTrue(rahul.isChecked());
        doctors.getChildAt(row(doctors, "Priya Nair")).findViewById(R.id.checkboxAssistantDoctor).performClick();
        shadowOf(assistants).clickMenuItem(android.R.id.home);
        // Ticking Priya links doctor 13 to 11, and doctor 12's existing link stays.
        assertTrue(AppHarness.waitFor(() -> "11".equals(doctor("13").optString("parentDoctorId"))));
        assertEquals("11", doctor("12").optString("parentDoctorId"));
    }

    @Test
    public void n4_officeHoursOldFormAddsAndCancelsASlot() {
        HomePageTabs home = profileTab();
        home.findViewById(R.id.newofficeRight).performClick();
        // The controller is kept so the form can later be paused and resumed.
        ActivityController<AddOfficeHours> controller = Robolectric.buildActivity(AddOfficeHours.class,
                shadowOf(home).getNextStartedActivity()).setup();
        AddOfficeHours hours = controller.get();
        ListView list = filledList(hours);
        String week = AppHarness.text(list);
        assertTrue(week, week.startsWith("Today") && week.contains("Tap to add a time slot"));
        // Position 1, under the Today header, is today's add row.
        shadowOf(list).performItemClick(1);

        Activity add = AppHarness.open(shadowOf(hours).getNextStartedActivity());
        pickTime(add, R.id.editTextStartTime, 10, 0);
        pickTime(add, R.id.editTextEndTime, 11, 30);
        // A cleared average meeting time confirmed with Done keeps the form, and its 15 minutes.
        EditText average = add.findViewById(R.id.avgTimeEditText);
        average.setText("");
        average.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Up saves the slot and closes the form.
        shadowOf(add).clickMenuItem(android.R.id.home);
        assertTrue(add.isFinishing());

        // Pausing and resuming makes the week list show the new slot, which the next checks rely
        // on.
        controller.pause().resume();
        shadowOf(list).populateItems();
        String row = AppHarness.text(list.getChildAt(1));
        assertTrue(row, row.contains("10:00 AM - 11:30 AM") && row.contains("Active"));
        // The long press calls the listener directly and opens a dialog of cancel choices.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.buttonCancelCurrentWeek).performClick();
        shadowOf(list).populateItems();
        assertTrue(AppHarness.text(list.getChildAt(1)).contains("Cancel This Week"));
        // Tomorrow's "Tap to add", below today's header, slot and add rows, opens tomorrow's form.
        shadowOf(list).performItemClick(4);
        // Element 1 of CustomDate.getNextDate(7) is the second day of the list, the day its add
        // row belongs to.
        assertEquals(CustomDate.getNextDate(7).get(1), shadowOf(hours).getNextStartedActivity().getSerializableExtra("selectedDate"));
    }

    @Test
    public void n6_oldQueueAddsAWalkInWithAReason() {
        NewMeetingActivity queue = oldQueue();
        shadowOf(queue).clickMenuItem(R.id.ic_action_add);
        Activity add = AppHarness.open(shadowOf(queue).getNextStartedActivity());
        // The form lists the reasons the queue loaded, in their order.
        assertTrue(AppHarness.text(add).contains("Consultation\nSonography\nFollow-up visit"));
        add.findViewById(R.id.saveTextView).performClick();
        // Saving with no first name is refused by a dialog.
        assertTrue(AppHarness.dialogText().contains("Please enter first name"));
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Two walk-ins, both typed without a hospital id, are two patients with a booking each.
        String[] firstNames = {"Kiran", "Lata"};
        JSONObject[] walkIn = new JSONObject[firstNames.length];
        for (int n = 0; n < firstNames.length; n++) {
            String first = firstNames[n];
            // k is a per-pass copy of n that the wait's lambda can capture.
            int k = n;
            // The first pass reuses the form already open; later passes open a new one from the
            // queue's add item.
            if (k > 0) {
                shadowOf(queue).clickMenuItem(R.id.ic_action_add);
                add = AppHarness.open(shadowOf(queue).getNextStartedActivity());
            }
            ((EditText) add.findViewById(R.id.editText_first_name)).setText(first);
            ((EditText) add.findViewById(R.id.editText_last_name)).setText("Rao");
            ((EditText) add.findViewById(R.id.editTextMobileNo)).setText("9000000001");
            ((EditText) add.findViewById(R.id.editText_spouse_name)).setText("Arun Rao");
            add.findViewById(R.id.newradioButtonFemale).performClick();
            // Ticking female switches the salutation to "Ms.".
            assertEquals("Ms.", ((TextView) add.findViewById(R.id.textViewSalutation)).getText().toString());
            ListView reasons = add.findViewById(R.id.reasonListView);
            shadowOf(reasons).populateItems();
            shadowOf(reasons).performItemClick(1);
            add.findViewById(R.id.saveTextView).performClick();
            assertTrue(add.isFinishing());
            // Scans every booking for one whose patient has this first name, and keeps it for the
            // checks below.
            assertTrue(AppHarness.waitFor(() -> {
                for (JSONObject i : AppHarness.server.store().intents.values()) {
                    if (first.equals(AppHarness.server.store().patients.get(i.optString("patientId")).optString("firstName"))) {
                        walkIn[k] = i;
                    }
                }
                return walkIn[k] != null;
            }));
        }
        // Joined into one string so a failure shows type, reason and doctor together.
        assertEquals("Walkin 2 11", walkIn[0].optString("appointmentType") + " " + walkIn[0].optInt("reasonId") + " " + walkIn[0].optString("doctorId"));
        assertEquals("female", AppHarness.server.store().patients.get(walkIn[0].optString("patientId")).optString("gender"));
        // The same surname and mobile number still give two patients.
        assertFalse(walkIn[0].optString("patientId").equals(walkIn[1].optString("patientId")));
        shadowOf(queue).clickMenuItem(R.id.ic_action_refresh);
        // Three already waiting plus two walk-ins make five.
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(queue).contains("Waiting ( 5 )")));
        row(filledList(queue), "Kiran Rao");
        row(filledList(queue), "Lata Rao");
    }

    @Test
    public void n6_oldQueueRestartedWithItsSlotNoLongerLoadedOpensAndRefreshes() throws Exception {
        HomePageTabs home = afterNewerSignIn();
        AppHarness.waitFor(() -> !TimeSlotsDataProvider.getInstance().idTotimeSlotHashMap.isEmpty());
        TimeSlot slot = TimeSlotsDataProvider.getInstance().idTotimeSlotHashMap.values().iterator().next();
        // As after the process was restarted: the host starts the queue again with its extras, the providers are empty.
        AppHarness.resetSingletons();
        Intent start = new Intent(home, NewMeetingActivity.class).putExtra("selectedTimeSlot", (Parcelable) slot);
        NewMeetingActivity queue = Robolectric.buildActivity(NewMeetingActivity.class, start).setup().get();
        assertTrue(AppHarness.text(queue).contains("Waiting"));
        assertFalse(queue.isFinishing());
        shadowOf(queue).clickMenuItem(R.id.ic_action_refresh);
        // Refresh only starts loading, shown as "Syncing ..."; the load is not awaited.
        assertTrue(AppHarness.text(queue).contains("Syncing ..."));
    }

    @Test
    public void n7_meetingWithTheSlotsDoctorIsStartedEndedAndListed() throws Exception {
        NewMeetingActivity queue = oldQueue();
        ListView rows = filledList(queue);
        int ramesh = row(rows, "Ramesh Gupta");
        // performItemClick on the ListView fires its item listener with that row.
        rows.performItemClick(rows.getChildAt(ramesh), ramesh, 0);
        Intent row = shadowOf(queue).getNextStartedActivity();
        // Ramesh's row carries patient id 2.
        assertEquals(2, row.getIntExtra("SelectedPatientId", 0));
        DoctorMeetingActivity meeting = AppHarness.open(row);
        String shown = AppHarness.text(meeting);
        assertTrue(shown, shown.startsWith("Mr. Ramesh Gupta") && shown.contains("Consultation\nSonography\nFollow-up visit"));
        GridView doctors = meeting.findViewById(R.id.gridViewCommon);
        shadowOf(doctors).populateItems();
        assertTrue(AppHarness.text(doctors).contains("Dr. Anita"));
        // Choosing the first doctor in the grid starts the meeting and closes the screen.
        doctors.performItemClick(doctors.getChildAt(0), 0, 0);
        assertTrue(meeting.isFinishing());
        assertTrue(AppHarness.waitFor(() -> AppHarness.server.store().meetings.size() == 1));
        JSONObject started = AppHarness.server.store().meetings.values().iterator().next();
        // The running meeting links patient slot 2, doctor 11 and reason 1, and has no endTime
        // yet.
        assertEquals("2 11 1 true", started.getInt("idPatientToTimeSlot") + " " + started.getInt("idDoctor") + " "
                + started.getInt("idReason") + " " + started.isNull("endTime"));

        // Reopening with the same Intent shows the running meeting, and cancelling it sets
        // endTime. The wait re-reads started, so it relies on the store updating that object.
        DoctorMeetingActivity again = Robolectric.buildActivity(DoctorMeetingActivity.class, row).setup().get();
        assertTrue(AppHarness.text(again).contains("Dr. Anita At: "));
        again.findViewById(R.id.buttonCancelMeeting).performClick();
        assertTrue(AppHarness.waitFor(() -> !started.isNull("endTime")));
        // The meetings list for patient 2 names the meeting's doctor.
        Activity list = Robolectric.buildActivity(ViewMeetingsActivity.class,
                new Intent(queue, ViewMeetingsActivity.class).putExtra("patientId", 2)).setup().get();
        shadowOf((ListView) list.findViewById(R.id.department_listview)).populateItems();
        assertTrue(AppHarness.text(list).contains("Dr. Anita Sharma"));
    }

    @Test
    public void n8_afterTheOlderLoginAloneTheDoctorsAndStatisticsTabsOpen() {
        HomePageTabs home = AppHarness.follow(typeLogin("neo@2016"));
        ViewPager pager = home.findViewById(R.id.home_ViewPager);
        pager.setCurrentItem(SectionPagerAdapter.Section.DOCTORS.ordinal());
        // The condition is never true, so the wait only lets the given 300 pass while the Doctors
        // tab loads.
        AppHarness.waitFor(() -> false, 300);
        pager.setCurrentItem(SectionPagerAdapter.Section.STATISTIC.ordinal());
        // Three app patients of five seen gives the 60% shown.
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(home).contains("5 Patients seen \nApp patients\n3 (60%)")));
        assertTrue(AppHarness.text(home).contains("Last 30 days ("));
    }
}
