/*
 * Robolectric tests drive the office-hours screens against a stub server that is started before
 * each test and stopped after it. The screens covered are the dashboard's today lists, a doctor's
 * seven-day week and previous week, and the slot editor. Each test signs in through AppHarness and
 * waits for list rows to appear. It then taps rows by the position rows() reports, and asserts on
 * the Intent each tap starts and on the JSON records the server store holds afterwards. Expected
 * dates are computed from the current clock by day(), so the asserted strings change with the day
 * the tests run.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.widget.ListView;

import com.lorrelix.neodoctor.activities.AddUpdateOfficeHoursDialogActivity;
import com.lorrelix.neodoctor.activities.DashBoardActivity;
import com.lorrelix.neodoctor.activities.DoctorPatientIntentActivity;
import com.lorrelix.neodoctor.activities.PatientDetailActivity;
import com.lorrelix.neodoctor.activities.PreviousWeekOfficeHoursDetailsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Today's slots and bookings, a doctor's week and previous week, adding, editing and cancelling slots. */
@RunWith(RobolectricTestRunner.class)
public class OfficeHoursTest {
    /**
     * The store's slot records keyed by slot id as text. Tests read counts and fields from it
     * after saves without fetching again, so they rely on this being the map the server itself
     * updates.
     */
    private Map<String, JSONObject> slots;

    @Before
    public void setUp() throws Exception {
        // Re-read after every start, so slots always refers to the store of the server this test
        // talks to.
        slots = AppHarness.startServer().store().slots;
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /**
     * Formats now shifted by whole days of 86400000 ms, in the US locale so month and weekday
     * names come out in English. For example, fromToday 1 with "dd/MM/yy" gives tomorrow's date,
     * and -1 with "yyyy-MM-dd" gives yesterday's. The long literal keeps the product in long
     * arithmetic.
     */
    private static String day(int fromToday, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    /** Every row of the list as the adapter draws it, one line each, cells split by '|'. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // The adapter is fetched on each pass. With no adapter the loop never runs and the result
        // is empty. A null convertView makes every row a freshly built view.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Line breaks inside a row become '|', so each row is one line and line i matches
            // adapter position i. That is why the expected strings read like "10:00 AM - 01:00
            // PM|Active|".
            out.append(AppHarness.text(list.getAdapter().getView(i, null, list)).replace('\n', '|')).append('\n');
        }
        return out.toString();
    }

    /** The first row at or after `from` that shows the text, or -1. */
    private static int row(ListView list, String text, int from) {
        String[] lines = rows(list).split("\n");
        // A negative from is clamped to 0, so a -1 from a failed lookup searches from the top
        // rather than throwing.
        for (int i = Math.max(from, 0); i < lines.length; i++) {
            if (lines[i].contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static Intent tap(Activity activity, ListView list, int position) {
        // Lays out the list's children first, so the click reaches a real row at that adapter
        // position.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        // The result is the Intent the click started, which callers check or pass to
        // AppHarness.open.
        return AppHarness.waitForStarted(activity);
    }

    /** The slot the screen asked the queue for, as the server holds it. */
    private JSONObject slotOf(Intent queue) {
        // Only the slot id travels as an int extra. A missing extra reads as 0 and is looked up as
        // key "0".
        return slots.get(String.valueOf(queue.getIntExtra("selectedTimeSlotId", 0)));
    }

    /** A drawer item that lists doctors, then a tap on the doctor. */
    private static Activity doctorScreen(DashBoardActivity dash, int drawerItem, String doctor) {
        AppHarness.todaysSlots(dash);
        // Calls the dashboard's drawer listener directly with the menu item, so the drawer is
        // never opened.
        dash.onNavigationItemSelected(((NavigationView) dash.findViewById(R.id.nav_view)).getMenu().findItem(drawerItem));
        // The doctor list only exists once the drawer item's screen is shown, so the wait checks
        // that the view exists before searching its rows.
        assertTrue(AppHarness.waitFor(() -> dash.findViewById(R.id.department_listview) != null
                && row(dash.findViewById(R.id.department_listview), doctor, 0) >= 0));
        ListView doctors = dash.findViewById(R.id.department_listview);
        // The doctor's row starts the per-doctor week screen, which is returned already open.
        return AppHarness.open(tap(dash, doctors, row(doctors, doctor, 0)));
    }

    private static ListView loaded(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.listView);
        // A list row showing the text, for example "AM" in any slot time, means the slots have
        // arrived.
        assertTrue(AppHarness.waitFor(() -> row(list, text, 0) >= 0));
        return list;
    }

    private static void pickTime(Activity editor, int field, int hour, int minute) {
        ((TextInputLayout) editor.findViewById(field)).getEditText().performClick();
        // Takes the newest dialog as the picker the click just opened, so no other dialog may
        // appear in between. The positive button commits the 24-hour time given.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    }

    /** Saves the slot editor and hands its result back to the week list, as Android would. */
    private static void save(Activity week, Intent opened, Activity editor) {
        // Saving finishes the editor asynchronously. The editor's result code and Intent are then
        // handed to the week as an activity result, because Robolectric does not pass results
        // between activities by itself.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(AppHarness.waitFor(editor::isFinishing));
        shadowOf(week).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * Doctor 11's dashboard: one slot today, bookings split into upcoming and done sections, and
     * taps that open the slot's queue and tomorrow's booking.
     */
    @Test
    public void g1_doctorSeesTodaysSlotsAndAppBookings() throws Exception {
        // Reception has marked Mr. Ramesh Gupta's app booking of today done.
        AppHarness.server.store().intents.get("2").put("done", true)
                .put("doneAt", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(new Date()));
        DashBoardActivity dash = AppHarness.signIn(true, "9876543210", "Lakeview");
        ListView todaysSlots = dash.findViewById(R.id.lv_today_time_slot), bookings = dash.findViewById(R.id.lv_future_patient_intent);
        // Both lists fill asynchronously. Requiring a row index above 0 means a header row already
        // sits above the match.
        assertTrue(AppHarness.waitFor(() -> row(todaysSlots, "01:00 PM", 0) > 0 && row(bookings, "Done App Bookings", 0) > 0));
        assertEquals(day(0, "dd-MMMM-yyyy"), dash.getSupportActionBar().getTitle());
        assertEquals("Your office hours|\n10:00 AM - 01:00 PM|Active|\n", rows(todaysSlots));
        // Tomorrow's booking is matched by date and range, for example "05/03/25 (10:00 AM - 1:00
        // PM)". Here the end hour is unpadded, unlike "01:00 PM" in the slot list.
        int upcoming = row(bookings, "Upcoming App Bookings", 0), tomorrow = row(bookings, day(1, "dd/MM/yy") + " (10:00 AM - 1:00 PM)", 0);
        int done = row(bookings, "Done App Bookings", 0);
        // Order asserted: upcoming header at 0, tomorrow's booking, the done header, then Ramesh's
        // today booking below it.
        assertTrue(rows(bookings), upcoming == 0 && tomorrow > upcoming && tomorrow < done && row(bookings, "Ramesh Gupta|Today (10:00 AM", done) > done);

        // Position 1 is the single slot row under the "Your office hours" header.
        Intent queue = tap(dash, todaysSlots, 1);
        assertEquals(DoctorPatientIntentActivity.class.getName(), queue.getComponent().getClassName());
        // A default of false makes the check fail when the extra is missing.
        assertTrue(queue.getBooleanExtra("isFromCurrentWeek", false));
        assertEquals("11", slotOf(queue).getString("doctorId"));
        // startTime is ISO text, so the prefix "yyyy-MM-ddT10:00" pins both the day and the hour.
        assertTrue(slotOf(queue).getString("startTime").startsWith(day(0, "yyyy-MM-dd") + "T10:00"));
        Activity waiting = AppHarness.open(queue);
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(waiting).contains("Kavita Patel")));

        Intent details = tap(dash, bookings, tomorrow);
        assertEquals(PatientDetailActivity.class.getName(), details.getComponent().getClassName());
        String shown = AppHarness.text(AppHarness.open(details));
        assertTrue(shown, shown.contains("Mr. Ramesh Gupta") && shown.contains("VHJ-102") && shown.contains(day(1, "dd MMM yyyy")));
    }

    @Test
    public void g1_aDoneBookingOpensWhenNoneIsUpcoming() throws Exception {
        // Ramesh's booking of today is done and Anita has no app booking ahead.
        Map<String, JSONObject> intents = AppHarness.server.store().intents;
        intents.get("2").put("done", true)
                .put("doneAt", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(new Date()));
        // Removed before sign-in, so the dashboard's first load already lacks these bookings.
        intents.remove("1");
        intents.remove("10");
        DashBoardActivity dash = AppHarness.signIn(true, "9876543210", "Lakeview");
        ListView bookings = dash.findViewById(R.id.lv_future_patient_intent);
        // With nothing upcoming, the done booking of today must still be listed.
        assertTrue(AppHarness.waitFor(() -> row(bookings, "Ramesh Gupta|Today (10:00 AM", 0) > 0));

        Intent details = tap(dash, bookings, row(bookings, "Ramesh Gupta|Today (10:00 AM", 0));
        assertEquals(PatientDetailActivity.class.getName(), details.getComponent().getClassName());
        String shown = AppHarness.text(AppHarness.open(details));
        assertTrue(shown, shown.contains("Mr. Ramesh Gupta") && shown.contains(day(0, "dd MMM yyyy")));
    }

    /**
     * The staff member signed in with false sees every linked doctor's slots under a header per
     * doctor.
     */
    @Test
    public void g1_staffSeesTheirDoctorsSlotsGroupedPerDoctor() throws Exception {
        DashBoardActivity dash = AppHarness.signIn(false, "9876500002", "Lakeview");
        ListView todaysSlots = dash.findViewById(R.id.lv_today_time_slot), bookings = dash.findViewById(R.id.lv_future_patient_intent);
        assertTrue(AppHarness.waitFor(() -> row(todaysSlots, "Priya", 0) >= 0 && row(bookings, "Priya", 0) > 0));
        assertEquals("Dr. Anita Sharma|\n10:00 AM - 01:00 PM|Active|\nDr. Priya Nair|\n09:00 AM - 12:00 PM|Active|\n", rows(todaysSlots));
        assertTrue(rows(bookings), row(bookings, "Ramesh Gupta|" + day(1, "dd/MM/yy"), 0) > 0 && row(bookings, "Kavita Patel|" + day(2, "dd/MM/yy"), 0) > 0);

        // Rows are Anita's header 0, her slot 1, Priya's header 2 and her slot 3. Position 3 is
        // therefore Priya's 09:00 slot, as doctor 13 confirms.
        Intent queue = tap(dash, todaysSlots, 3);
        assertEquals("13", slotOf(queue).getString("doctorId"));
        assertTrue(slotOf(queue).getString("startTime").startsWith(day(0, "yyyy-MM-dd") + "T09:00"));
    }

    @Test
    public void g2_aDoctorsNextSevenDaysAndASlotsQueue() throws Exception {
        Activity week = doctorScreen(AppHarness.signIn(true, "9876543210", "Lakeview"), R.id.doctors, "Priya");
        ListView days = loaded(week, "AM");
        // Days 0 to 6 each have a header, so the week runs from today.
        for (int d = 0; d < 7; d++) {
            assertTrue(rows(days), row(days, day(d, "dd MMM yyyy"), 0) >= 0);
        }
        int saturday = row(days, day(2, "dd MMM yyyy"), 0);
        // Two rows below the day-2 header, after its 09:00 slot, comes that day's 03:00 PM slot.
        assertEquals(saturday + 2, row(days, "03:00 PM - 04:00 PM|Active", 0));
        // The link to the previous week is always the last adapter position.
        assertEquals(days.getAdapter().getCount() - 1, row(days, "View previous week timings", 0));

        // Searching from the day-2 header finds that day's 09:00 slot, not today's.
        Intent queue = tap(week, days, row(days, "09:00 AM - 12:00 PM", saturday));
        assertEquals(DoctorPatientIntentActivity.class.getName(), queue.getComponent().getClassName());
        assertTrue(queue.getBooleanExtra("isFromCurrentWeek", false));
        assertEquals("13", slotOf(queue).getString("doctorId"));
        assertTrue(slotOf(queue).getString("startTime").startsWith(day(2, "yyyy-MM-dd") + "T09:00"));
    }

    @Test
    public void g3_previousWeekOpensReadOnlyQueues() throws Exception {
        Activity week = doctorScreen(AppHarness.signIn(true, "9876543210", "Lakeview"), R.id.doctors, "Priya");
        ListView days = loaded(week, "AM");
        // The last row, the previous-week link, opens the read-only week.
        Activity past = AppHarness.open(tap(week, days, days.getAdapter().getCount() - 1));
        assertTrue(past instanceof PreviousWeekOfficeHoursDetailsActivity);
        ListView pastDays = loaded(past, "AM");
        // The past week lists the seven days before today and, as the next check shows, not today.
        for (int d = 1; d <= 7; d++) {
            assertTrue(rows(pastDays), row(pastDays, day(-d, "dd MMM yyyy"), 0) >= 0);
        }
        assertEquals(-1, row(pastDays, day(0, "dd MMM yyyy"), 0));

        Intent queue = tap(past, pastDays, 1);
        // A default of true makes the check fail when the extra is missing.
        assertFalse(queue.getBooleanExtra("isFromCurrentWeek", true));
        assertTrue(slotOf(queue).getString("startTime").startsWith(day(-1, "yyyy-MM-dd") + "T09:00"));
        Activity done = AppHarness.open(queue);
        // A past slot's queue shows none waiting and one done.
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(done).contains("Waiting ( 0 )\nDone ( 1 )")));
    }

    @Test
    public void g4_addsAWeeklySlot() throws Exception {
        Activity week = doctorScreen(AppHarness.signIn(true, "9876543210", "Lakeview"), R.id.officeHours, "Priya");
        ListView days = loaded(week, "AM");
        // Searching "Tap to add" from tomorrow's header picks tomorrow's add row.
        Intent opened = tap(week, days, row(days, "Tap to add", row(days, day(1, "dd MMM yyyy"), 0)));
        assertEquals(AddUpdateOfficeHoursDialogActivity.class.getName(), opened.getComponent().getClassName());
        Activity editor = AppHarness.open(opened);
        pickTime(editor, R.id.startTimeTIL, 18, 0);
        pickTime(editor, R.id.endTimeTIL, 19, 30);
        ((TextInputLayout) editor.findViewById(R.id.averageMeetingTimeTIL)).getEditText().setText("20");
        ((TextInputLayout) editor.findViewById(R.id.delayTimeTIL)).getEditText().setText("5");
        // The editor states the weekly repeat on tomorrow's weekday, lower-cased, for example
        // "repeating on every friday".
        assertTrue(AppHarness.text(editor).contains("repeating on every " + day(1, "EEEE").toLowerCase(Locale.US)));
        // The new record is expected under key before + 1, which relies on the store numbering
        // slot ids in sequence.
        int before = slots.size();
        save(week, opened, editor);
        assertEquals("Office hours added.", ShadowToast.getTextOfLatestToast());

        // The new slot must appear below tomorrow's header once the week reloads.
        assertTrue(AppHarness.waitFor(() -> row(days, "06:00 PM - 07:30 PM|Active", 0) > row(days, day(1, "dd MMM yyyy"), 0)));
        JSONObject added = slots.get(String.valueOf(before + 1));
        // The picked clock time is stored unchanged with a Z suffix: 18:00 becomes T18:00:00.000Z.
        assertEquals(day(1, "yyyy-MM-dd") + "T18:00:00.000Z", added.getString("startTime"));
        assertEquals(day(1, "yyyy-MM-dd") + "T19:30:00.000Z", added.getString("endTime"));
        assertEquals("13", added.getString("doctorId"));
        // 20 minutes typed becomes 20 × 60 = 1200 seconds, while the delay stays in minutes.
        assertEquals(1200, added.getInt("averageMeetTimeInSec"));
        assertEquals(5, added.getInt("delayTimeInMinutes"));
        assertFalse(added.getBoolean("oneTime"));
    }

    @Test
    public void g4_cancelsOneSlotThisWeekAndAnotherForGood() throws Exception {
        Activity week = doctorScreen(AppHarness.signIn(true, "9876543210", "Lakeview"), R.id.officeHours, "Priya");
        ListView days = loaded(week, "AM");
        // Pass 0 ticks the this-week box for today's 09:00 slot, and pass 1 ticks the permanent
        // box for tomorrow's.
        int[] boxes = {R.id.cancelCheckBox, R.id.cancelPermanentlyCheckBox};
        String[] shown = {"Cancel This Week", "Cancel Permanently"};
        JSONObject[] edited = new JSONObject[2];
        for (int d = 0; d < 2; d++) {
            // status is a per-pass copy of d that the wait's lambda can capture.
            int dayRow = row(days, day(d, "dd MMM yyyy"), 0), status = d;
            // dayRow + 1 is the first slot under that day's header.
            Intent opened = tap(week, days, dayRow + 1);
            TimeSlot slot = opened.getParcelableExtra(AddUpdateOfficeHoursDialogActivity.TIME_SLOT_OBJECT);
            // The parcelled slot carries the id of its server record, kept so its flags can be
            // checked at the end.
            edited[d] = slots.get(String.valueOf(slot.getIdDoctorToTimeSlot()));
            Activity editor = AppHarness.open(opened);
            assertTrue(AppHarness.text(editor).contains("09:00 AM\n12:00 PM\n15\n"));
            editor.findViewById(boxes[d]).performClick();
            save(week, opened, editor);
            assertEquals("Office hours updated.", ShadowToast.getTextOfLatestToast());
            // The status text changes in place on the same row.
            assertTrue(AppHarness.waitFor(() -> row(days, "09:00 AM - 12:00 PM|" + shown[status], 0) == dayRow + 1));
        }
        assertEquals(row(days, day(0, "dd MMM yyyy"), 0) + 1, row(days, "09:00 AM - 12:00 PM|Cancel This Week", 0));
        // Day 2's 09:00 slot stays Active after tomorrow's was cancelled permanently.
        assertEquals("09:00 AM - 12:00 PM|Active|", rows(days).split("\n")[row(days, day(2, "dd MMM yyyy"), 0) + 1]);
        // A this-week cancel flags the edited record only. A permanent cancel leaves it
        // uncancelled and sets permanentalyCancelled on its parent record instead.
        assertTrue(edited[0].getBoolean("cancelled"));
        assertFalse(slots.get(edited[0].getString("parentTimeSlotId")).getBoolean("permanentalyCancelled"));
        assertFalse(edited[1].getBoolean("cancelled"));
        assertTrue(slots.get(edited[1].getString("parentTimeSlotId")).getBoolean("permanentalyCancelled"));
    }

    @Test
    public void g4_endTimeEqualToOrBeforeStartIsRefused() {
        Activity week = doctorScreen(AppHarness.signIn(true, "9876543210", "Lakeview"), R.id.officeHours, "Priya");
        ListView days = loaded(week, "AM");
        // The first "Tap to add" in the list is today's.
        Activity editor = AppHarness.open(tap(week, days, row(days, "Tap to add", 0)));
        pickTime(editor, R.id.startTimeTIL, 10, 0);
        pickTime(editor, R.id.endTimeTIL, 10, 0);
        int before = slots.size();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(AppHarness.dialogText().contains("End time must be greater than start time."));
        // After the refusal dialog is dismissed, the editor stays open and no record is added.
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(editor.isFinishing());
        assertEquals(before, slots.size());

        // An end before the start, 09:00 against 10:00, is refused the same way.
        pickTime(editor, R.id.endTimeTIL, 9, 0);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(AppHarness.dialogText().contains("End time must be greater than start time."));
        assertEquals(before, slots.size());
    }
}
