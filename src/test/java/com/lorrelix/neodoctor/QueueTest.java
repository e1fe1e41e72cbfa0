/*
 * Robolectric tests for a time slot's queue screen and its Waiting and Done tabs, run against a
 * stub server. Tests edit the server's live map of bookings before or during a run. Most tests
 * sign in, open today's slot from the dashboard and wait until the queue shows a sync stamp and
 * non-empty tabs. Helpers lay out a tab's RecyclerView so its rows exist, find a row by its text,
 * and make up touch gestures and menu picks, idling the main looper so the posted work runs.
 * Checks then read both the server's store and the redrawn screen. The last test opens a past
 * week's slot and checks that none of the gestures change any booking.
 */
package com.lorrelix.neodoctor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.lorrelix.neodoctor.activities.DashBoardActivity;
import com.lorrelix.neodoctor.activities.DoctorPatientIntentActivity;
import com.lorrelix.neodoctor.activities.OfficeHoursDetailsActivity;
import com.lorrelix.neodoctor.activities.PatientDetailActivity;
import com.lorrelix.neodoctor.activities.ReasonActivity;
import com.lorrelix.neodoctor.data_providers.PatientIntentDataProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A slot's patient queue, jobs H1–H11, and the read-only queue of a past week. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {
    /**
     * The stub server's live booking map, keyed by booking id as a string. Tests change its
     * JSONObjects in place, so the next fetch sees the change.
     */
    private Map<String, JSONObject> intents;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        intents = AppHarness.server.store().intents;
        // The seed's system-made arrival of Ramesh Gupta (booking 2) is a wall-clock time; pinning
        // it to five minutes ago keeps the long-wait warning (H8) out of the other jobs.
        intents.get("2").put("appPatientArrivedAt", ist(5));
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** The server's time format: IST wall clock with a literal Z. */
    private static SimpleDateFormat serverTime() {
        // Because the Z is quoted, it is literal text, not an offset; the zone set below decides
        // the clock, for both formatting and parsing. At a clock of 10:00:00 IST, ist(5) gives a
        // string ending "T09:55:00.000Z".
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return f;
    }

    private static String ist(int minutesAgo) {
        // The long literal keeps the product in long arithmetic. Two days is 2880 minutes, or
        // 172,800,000 ms.
        return serverTime().format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
    }

    private static String hm(String time) throws Exception {
        // Turns a server timestamp into the "h:mm a" form the rows use, so a test can build the
        // expected "IN:" text from the stored arrival.
        return new SimpleDateFormat("h:mm a", Locale.US).format(serverTime().parse(time));
    }

    /** Anita signs in; Today shows her slot; tapping it opens the slot's queue. */
    private DoctorPatientIntentActivity openTodaysQueue() {
        DashBoardActivity dash = AppHarness.signIn(true, "9876543210", "Lakeview");
        ListView slots = AppHarness.todaysSlots(dash);
        // Rows must be built before a click at a position can reach them.
        shadowOf(slots).populateItems();
        shadowOf(slots).performItemClick(1);
        return waitForQueue(AppHarness.follow(dash));
    }

    private static DoctorPatientIntentActivity waitForQueue(Activity a) {
        // Fails at once if the tap opened some other screen. The cast is made only after the wait
        // below succeeds.
        assertTrue(a instanceof DoctorPatientIntentActivity);
        // Any answer of the shared provider (Today's bookings too) stamps "Last Sync"; the slot's own fills the tabs.
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(a).contains("Last Sync") && !AppHarness.text(a).contains("Waiting ( 0 )\nDone ( 0 )")));
        return (DoctorPatientIntentActivity) a;
    }

    /** The list of the Waiting (0) or Done (1) tab, laid out. */
    private static RecyclerView list(AppCompatActivity queue, int tab) {
        // "android:switcher:<pager id>:<position>" is the tag that FragmentPagerAdapter gives its
        // pages, so tab 0 and tab 1 map to the pager's first two pages.
        Fragment page = queue.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.reason_ViewPager + ":" + tab);
        RecyclerView rv = page.getView().findViewById(R.id.recyclerView);
        // A RecyclerView binds view holders only during layout. A tall 480×1600 box lets every row
        // bind, so no holder lookup by position comes back null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    /** The row of the tab's list whose text has the name. */
    private static View row(AppCompatActivity queue, int tab, String name) {
        View[] found = new View[1];
        // Each retry lays the list out again, so rows that arrive late are seen. When several rows
        // match, the last one is kept.
        AppHarness.waitFor(() -> {
            RecyclerView rv = list(queue, tab);
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                View v = rv.findViewHolderForAdapterPosition(i).itemView;
                if (AppHarness.text(v).contains(name)) {
                    found[0] = v;
                }
            }
            return found[0] != null;
        });
        // On timeout the error lists the tab's whole text, to show what was there instead.
        if (found[0] == null) {
            throw new AssertionError(name + " not in tab " + tab + ": " + AppHarness.text(list(queue, tab)));
        }
        return found[0];
    }

    /** The intents started since the last look (the dashboard's permission prompt among them). */
    private static String started(Activity a) {
        StringBuilder out = new StringBuilder();
        // Drains Robolectric's queue of started activities. A call discards everything so far, so
        // the next call reports only what was started since.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            out.append(i.getAction()).append(' ').append(i.getDataString()).append(' ').append(i.getComponent()).append('\n');
        }
        return out.toString();
    }

    private static void touch(RecyclerView rv, long down, int action, float x, float y, long at) {
        // The down time marks the start of the gesture and is shared by every event in it, while
        // at is the time of this event. The event is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        rv.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drawn leftwards across most of the row. */
    private static void swipeLeft(AppCompatActivity queue, int tab, String name) {
        RecyclerView rv = list(queue, tab);
        View v = row(queue, tab, name);
        // The finger starts at 90% of the width and at the row's vertical middle. On a 480-pixel
        // list that is x = 432.
        float y = v.getTop() + v.getHeight() / 2f, x = rv.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        touch(rv, t, MotionEvent.ACTION_DOWN, x, y, t);
        // Ten moves of 8% of the width each, 20 ms apart, end at 10% of the width, which is x = 48
        // at 480 pixels.
        for (int k = 1; k <= 10; k++) {
            touch(rv, t, MotionEvent.ACTION_MOVE, x - k * rv.getWidth() * 0.08f, y, t + 20 * k);
        }
        touch(rv, t, MotionEvent.ACTION_UP, x - rv.getWidth() * 0.8f, y, t + 220);
        // Two idle seconds let the swipe's animation and its callbacks finish before the test
        // reads any state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A finger held on the row. */
    private static void longPress(AppCompatActivity queue, int tab, String name) {
        RecyclerView rv = list(queue, tab);
        View v = row(queue, tab, name);
        float y = v.getTop() + v.getHeight() / 2f, x = rv.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(rv, t, MotionEvent.ACTION_DOWN, x, y, t);
        // Holding for two seconds passes the platform's long-press timeout, so the long click
        // fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(rv, t, MotionEvent.ACTION_UP, x, y, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the row's ⋮ menu and returns it. */
    private static PopupMenu menuOf(View row) {
        row.findViewById(R.id.ll_dots).performClick();
        // The dots view shows a PopupMenu, and Robolectric keeps the latest one shown.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void pick(PopupMenu popup, int itemId) {
        MenuItem item = popup.getMenu().findItem(itemId);
        // The listener is called directly, which would also work on hidden or disabled items, so
        // the item is first checked to be usable as a user would see it.
        assertTrue(item.isVisible() && item.isEnabled());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void selectTab(AppCompatActivity queue, int tab) {
        TabLayout tabs = queue.findViewById(R.id.reason_tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void h1QueueListsTheSlotsBookingsAndRefreshes() throws Exception {
        // With no reason on booking 2, its row has no reason label, so the later "Consult" check
        // shows that the refresh brought the reason in.
        intents.get("2").put("reasonId", JSONObject.NULL);
        DoctorPatientIntentActivity queue = openTodaysQueue();
        String shown = AppHarness.text(queue);
        for (String s : new String[]{"10:00 AM - 01:00 PM", "Dr. Anita Sharma", "Waiting ( 3 )", "Done ( 0 )", "Last Sync: "}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // Booking 1 shows its expected time and how many times the patient has visited.
        assertTrue(AppHarness.text(row(queue, 0, "Kavita Patel")).contains("Expected 10:00 AM , 2 Times\nConsult"));
        assertTrue(AppHarness.text(row(queue, 0, "Ramesh Gupta")).contains("IN: " + hm(intents.get("2").getString("appPatientArrivedAt"))));
        assertTrue(AppHarness.text(row(queue, 0, "Sunita Devi")).contains("Expected 10:20 AM\nConsult"));

        // Meanwhile: reception marks Sunita done after a 29-minute wait, another desk gives Ramesh a
        // reason, the doctor runs 20 minutes late and Kavita's next visit is done. Refresh brings it all in.
        intents.get("3").put("createdAt", ist(30)).put("done", true).put("doneAt", ist(1));
        intents.get("2").put("reasonId", 1);
        // A 20-minute slot delay moves booking 1's expected time from 10:00 AM to 10:20 AM.
        AppHarness.server.store().slots.get(intents.get("1").optString("timeslotId")).put("delayTimeInMinutes", 20);
        // Marking booking 11 done raises booking 1's visit count from 2 to 3.
        intents.get("11").put("done", true).put("doneAt", ist(1));
        queue.findViewById(R.id.ic_action_refresh).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(queue).contains("Done ( 1 )")));
        assertTrue(AppHarness.text(queue).contains("Waiting ( 2 )"));
        assertTrue(AppHarness.text(row(queue, 0, "Kavita Patel")).contains("Expected 10:20 AM , 3 Times"));
        assertTrue(AppHarness.text(row(queue, 0, "Ramesh Gupta")).contains("Consult"));
        selectTab(queue, 1);
        assertTrue(AppHarness.text(row(queue, 1, "Sunita Devi")).contains("Wait: 29 M"));
        assertFalse(AppHarness.text(list(queue, 0)).contains("Sunita Devi"));
    }

    @Test
    public void h1RefreshOfAQueueWhoseSlotIsNoLongerLoadedAsksNothing() {
        AppHarness.signIn(true, "9876543210", "Lakeview");
        // Today's tab asks the shared provider for the bookings; its answer lands before the queue registers.
        assertTrue(AppHarness.waitFor(() -> !PatientIntentDataProvider.getInstance().arrayOfFuturePatientIntent.isEmpty()));
        // Opens the queue directly for slot id 999, which is not among the loaded slots.
        Activity queue = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), DoctorPatientIntentActivity.class)
                .putExtra("selectedTimeSlotId", 999));
        queue.findViewById(R.id.ic_action_refresh).performClick();
        // The screen still reads "Syncing ..." after the refresh, because no answer replaced it.
        assertTrue(AppHarness.text(queue).contains("Syncing ..."));
    }

    @Test
    public void h2SwipingAnAppPatientNotMarkedInAsksWhenTheyCameThenMarksDone() throws Exception {
        DoctorPatientIntentActivity queue = openTodaysQueue();
        swipeLeft(queue, 0, "Kavita Patel");
        assertTrue(AppHarness.waitFor(() -> AppHarness.dialogText().contains("Patient Not Marked In")));
        ListView minutes = ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist);
        shadowOf(minutes).populateItems();
        // The arrival prompt offers 18 choices.
        assertEquals(18, minutes.getAdapter().getCount());
        assertTrue(AppHarness.text(minutes).contains("15 Mins"));
        // Position 2 is the 15-minute choice. The stored arrival is checked within 14 to 16
        // minutes to allow for the clock moving on during the run.
        shadowOf(minutes).performItemClick(2);
        JSONObject kavita = intents.get("1");
        assertTrue(AppHarness.waitFor(() -> kavita.optBoolean("done") && kavita.optBoolean("appPatientArrived")));
        // Whole minutes between now and the stored arrival time.
        long arrivedAgo = (System.currentTimeMillis() - serverTime().parse(kavita.getString("appPatientArrivedAt")).getTime()) / 60000;
        assertTrue("arrived " + arrivedAgo + " min ago", arrivedAgo >= 14 && arrivedAgo <= 16);
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(queue).contains("Waiting ( 2 )") && AppHarness.text(queue).contains("Done ( 1 )")));
    }

    @Test
    public void h3SwipingADoneRowUndoesIt() {
        DoctorPatientIntentActivity queue = openTodaysQueue();
        // Booking 3 is a walk-in, so a swipe marks it done at once, without the arrival prompt.
        swipeLeft(queue, 0, "Sunita Devi");
        JSONObject sunita = intents.get("3");
        assertTrue(AppHarness.waitFor(() -> sunita.optBoolean("done")));
        selectTab(queue, 1);
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(queue).contains("Done ( 1 )")));
        swipeLeft(queue, 1, "Sunita Devi");
        assertTrue(AppHarness.waitFor(() -> !sunita.optBoolean("done")));
        // Undoing clears the done time as well as the flag.
        assertTrue(sunita.isNull("doneAt"));
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(queue).contains("Waiting ( 3 )") && AppHarness.text(queue).contains("Done ( 0 )")));
    }

    @Test
    public void h4RowMenuMarksAnAppPatientInAndOut() throws Exception {
        // Sunita was entered first, so Ramesh's row is drawn last.
        intents.get("3").put("createdAt", ist(2 * 24 * 60));
        DoctorPatientIntentActivity queue = openTodaysQueue();
        PopupMenu menu = menuOf(row(queue, 0, "Kavita Patel"));
        // The item reads "IN" while the patient is not marked in and "Out" once they are.
        assertEquals("IN", menu.getMenu().findItem(R.id.ic_action_in_out).getTitle().toString());
        pick(menu, R.id.ic_action_in_out);
        assertTrue(AppHarness.dialogText().contains("Are you sure Ms. Kavita Patel has arrived at the hospital?"));
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        JSONObject kavita = intents.get("1");
        // Marking in sets both the flag and a timestamp, and marking out clears both.
        assertTrue(AppHarness.waitFor(() -> kavita.optBoolean("appPatientArrived") && !kavita.isNull("appPatientArrivedAt")));
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(row(queue, 0, "Kavita Patel")).contains("IN: ")));

        menu = menuOf(row(queue, 0, "Kavita Patel"));
        assertEquals("Out", menu.getMenu().findItem(R.id.ic_action_in_out).getTitle().toString());
        pick(menu, R.id.ic_action_in_out);
        assertTrue(AppHarness.dialogText().contains("out from hospital?"));
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHarness.waitFor(() -> !kavita.optBoolean("appPatientArrived") && kavita.isNull("appPatientArrivedAt")));

        // The server marked Ramesh in: that arrival can't be changed.
        pick(menuOf(row(queue, 0, "Ramesh Gupta")), R.id.ic_action_in_out);
        assertTrue(AppHarness.dialogText().contains("already marked in by server"));
        assertTrue(intents.get("2").optBoolean("appPatientArrived"));
        // A walk-in patient has no IN / Out item.
        assertFalse(menuOf(row(queue, 0, "Sunita Devi")).getMenu().findItem(R.id.ic_action_in_out).isVisible());
    }

    @Test
    public void h4MarkingInABookingRemovedMeanwhileShowsTheServersAnswer() {
        DoctorPatientIntentActivity queue = openTodaysQueue();
        PopupMenu menu = menuOf(row(queue, 0, "Kavita Patel"));
        // Another desk deleted the booking after the list loaded: the server answers 404.
        intents.remove("1");
        pick(menu, R.id.ic_action_in_out);
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Allows up to 5000 for the server's refusal to come back and be shown as its own
        // sentence.
        assertTrue(AppHarness.waitFor(() -> AppHarness.dialogText().contains("No such booking."), 5000));
    }

    @Test
    public void h5CallAsksForThePermissionThenCalls() {
        DoctorPatientIntentActivity queue = openTodaysQueue();
        // Clears the intents started so far, the dashboard's permission prompt among them, so that
        // only the call is looked for.
        started(queue);
        pick(menuOf(row(queue, 0, "Kavita Patel")), R.id.ic_action_call);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(queue).getLastRequestedPermission().requestedPermissions[0]);
        // No call is started until the permission is granted.
        assertFalse(started(queue).contains(Intent.ACTION_CALL));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Grants the permission, then sends the result callback as the system would after the
        // prompt.
        queue.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The call dials the patient's mobile number as a tel: URI.
        assertTrue(started(queue).contains(Intent.ACTION_CALL + " tel:+91-9000000001"));
    }

    @Test
    public void h6ReasonChipPicksAReason() {
        DoctorPatientIntentActivity queue = openTodaysQueue();
        // The screen loads the hospital's reasons alongside the queue.
        assertTrue(AppHarness.waitFor(() -> ReasonDataProvider.getInstance().getReasonArrayList().size() == 3));
        row(queue, 0, "Kavita Patel").findViewById(R.id.reasonNameTextView).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.dialogText().contains("Select Reason")));
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView reasons = picker.findViewById(R.id.listviewRemainingMeetings);
        shadowOf(reasons).populateItems();
        View sonography = null;
        for (int i = 0; i < reasons.getChildCount(); i++) {
            if (AppHarness.text(reasons.getChildAt(i)).contains("Sonography")) {
                sonography = reasons.getChildAt(i);
            }
        }
        assertNotNull(AppHarness.text(reasons), sonography);
        sonography.findViewById(R.id.radioButtonCommon).performClick();
        // Choosing a reason closes the picker at once, before the server has answered.
        assertFalse(picker.isShowing());
        // Reason id 2 is stored on booking 1, and the row then shows a shortened label.
        assertTrue(AppHarness.waitFor(() -> intents.get("1").optInt("reasonId") == 2));
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(row(queue, 0, "Kavita Patel")).contains("Sono")));
    }

    @Test
    public void h7LongPressDeletesABookingAfterConfirmation() {
        DoctorPatientIntentActivity queue = openTodaysQueue();
        longPress(queue, 0, "Sunita Devi");
        assertTrue(AppHarness.dialogText().contains("Would you want to delete this patient?"));
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The booking is gone from the store, and the Waiting count drops from 3 to 2.
        assertTrue(AppHarness.waitFor(() -> !intents.containsKey("3")));
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(queue).contains("Waiting ( 2 )")));
        assertFalse(AppHarness.text(list(queue, 0)).contains("Sunita"));
    }

    @Test
    public void h8AnAppPatientWaitingOverHalfAnHourBringsAWarning() throws Exception {
        // An arrival 45 minutes ago is past the half-hour limit, so the warning names that wait.
        intents.get("2").put("appPatientArrivedAt", ist(45));
        DoctorPatientIntentActivity queue = openTodaysQueue();
        assertTrue(AppHarness.waitFor(() -> AppHarness.dialogText().contains("Mr. Ramesh Gupta is waiting from last 45 minutes")));
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.onBackPressed();
        // The back key does not close the warning; only its button does.
        assertTrue(warning.isShowing());
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(warning.isShowing());
        // A refresh keeps the booking warned.
        intents.get("1").put("reasonId", 2);
        queue.findViewById(R.id.ic_action_refresh).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(row(queue, 0, "Kavita Patel")).contains("Sono")));
        // The refresh brings new data but no second warning for the same booking.
        assertEquals("", AppHarness.dialogText());
    }

    @Test
    public void h9RowOpensTheBookingsDetails() {
        DoctorPatientIntentActivity queue = openTodaysQueue();
        row(queue, 0, "Kavita Patel").findViewById(R.id.mainItemRelativeLayout).performClick();
        Activity detail = AppHarness.follow(queue);
        assertTrue(detail instanceof PatientDetailActivity);
        String shown = AppHarness.text(detail);
        for (String s : new String[]{"Ms. Kavita Patel", "Mr. Mahesh Patel", "Consult", "VHJ-101", "+91-9000000001", "Expected 10:00 AM"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // Both earlier visits were booked through the app.
        assertEquals("2 Times", AppHarness.text(detail.findViewById(R.id.fromAppTimesTV)).trim());
        assertEquals("2 Times", AppHarness.text(detail.findViewById(R.id.totalTimesTV)).trim());
    }

    @Test
    public void h10TodaysBookingMenuMarksInThenDone() throws Exception {
        // Kavita's later booking is with Anita too; her row is drawn after Ramesh's.
        intents.get("11").put("doctorId", "11");
        DashBoardActivity dash = AppHarness.signIn(true, "9876543210", "Lakeview");
        ListView bookings = dash.findViewById(R.id.lv_future_patient_intent);
        // Tomorrow's date in the list's "dd/MM/yy" form; 86400000 ms is 24 hours.
        String tomorrow = new SimpleDateFormat("dd/MM/yy", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(bookings).contains(tomorrow)));
        JSONObject ramesh = intents.get("10");
        for (String step : new String[]{"IN", "Done"}) {
            // The list is rebuilt on each step because the previous step redraws it. The last row
            // with tomorrow's date is the one used.
            shadowOf(bookings).populateItems();
            View row = null;
            for (int i = 0; i < bookings.getChildCount(); i++) {
                if (AppHarness.text(bookings.getChildAt(i)).contains(tomorrow)) {
                    row = bookings.getChildAt(i);
                }
            }
            row.findViewById(R.id.iv_three_dots).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            assertEquals(step, menu.getMenu().findItem(R.id.ic_action_in_out).getTitle().toString());
            pick(menu, R.id.ic_action_in_out);
            assertTrue(AppHarness.dialogText().contains("Are you sure Mr. Ramesh Gupta"));
            AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
            // The first step must set the arrival flag and the second the done flag on booking 10.
            assertTrue(AppHarness.waitFor(() -> step.equals("IN") ? ramesh.optBoolean("appPatientArrived") : ramesh.optBoolean("done")));
        }
        assertTrue(AppHarness.waitFor(() -> {
            shadowOf(bookings).populateItems();
            String shown = AppHarness.text(bookings);
            // Only the text from the "Done App Bookings" heading onward is searched, so the date
            // must now appear under that heading.
            return shown.substring(shown.indexOf("Done App Bookings")).contains(tomorrow);
        }));
    }

    @Test
    public void h11ReasonLabelOpensTheSlotsReasonBreakdown() {
        DoctorPatientIntentActivity queue = openTodaysQueue();
        // The screen loads the doctor's reasons after the queue.
        assertTrue(AppHarness.waitFor(() -> ReasonDataProvider.getInstance().getStringDoctorIdToReasonHashMap().containsKey("11")));
        queue.findViewById(R.id.reasonTV).performClick();
        Activity reasons = AppHarness.follow(queue);
        assertTrue(reasons instanceof ReasonActivity);
        RecyclerView counts = reasons.findViewById(R.id.reasonRecyclerView);
        // A wide 1600×100 box lets every reason chip lay out as a child.
        counts.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        counts.layout(0, 0, 1600, 100);
        RecyclerView patients = reasons.findViewById(R.id.patientRecyclerView);
        String shown = AppHarness.text(counts);
        // Two bookings are for consultation and one for sonography, and no booking is for
        // follow-up, which still shows with a count of 0.
        assertTrue(shown, shown.contains("Consultation (2)") && shown.contains("Sonography (1)") && shown.contains("Follow-up visit (0)"));
        assertTrue(AppHarness.text(patients).contains("Kavita Patel") && AppHarness.text(patients).contains("Sunita Devi"));
        // Tapping a reason lists its patients.
        View sono = null;
        for (int i = 0; i < counts.getChildCount(); i++) {
            sono = AppHarness.text(counts.getChildAt(i)).contains("Sonography") ? counts.getChildAt(i) : sono;
        }
        long t = SystemClock.uptimeMillis();
        float x = sono.getLeft() + 5, y = sono.getTop() + 5;
        // A plain down and up 50 ms apart, 5 pixels inside the chip's corner, taps the chip
        // through the list's own touch handling.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0), up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        counts.dispatchTouchEvent(down);
        counts.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
        // After the tap, the patient list holds only the chosen reason's bookings.
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(patients).contains("Ramesh Gupta") && !AppHarness.text(patients).contains("Kavita")));
    }

    @Test
    public void pastWeeksQueueIsReadOnly() throws Exception {
        // Yesterday Sunita was left waiting; Kavita was seen.
        intents.get("6").put("done", false).put("doneAt", JSONObject.NULL);
        // Each slot fetch holds a modal "Please wait" until its slots are listed, so the user moves on
        // only after it: first Today's, then the week's.
        AppHarness.todaysSlots(AppHarness.signIn(true, "9876543210", "Lakeview"));
        Activity week = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), OfficeHoursDetailsActivity.class)
                .putExtra("selectedDoctorId", "11"));
        ListView days = week.findViewById(R.id.listView);
        // Waits until times are listed and no modal is showing, so the next tap isn't blocked by
        // the "Please wait" dialog.
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(days).matches("(?s).*\\d:\\d\\d.*") && AppHarness.dialogText().isEmpty()));
        shadowOf(days).populateItems();
        // The week list's last row opens the screen of past days.
        shadowOf(days).performItemClick(days.getAdapter().getCount() - 1);
        Activity past = AppHarness.follow(week);
        ListView pastDays = past.findViewById(R.id.listView);
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(pastDays).contains("Yesterday")
                && AppHarness.text(pastDays).matches("(?s).*\\d:\\d\\d.*")));
        shadowOf(pastDays).populateItems();
        // Opens the slot from the past days' list, which by then shows yesterday's entries and
        // their times.
        shadowOf(pastDays).performItemClick(1);
        DoctorPatientIntentActivity queue = waitForQueue(AppHarness.follow(past));
        assertTrue(AppHarness.text(queue).contains("Waiting ( 1 )"));

        longPress(queue, 0, "Sunita Devi");
        // A long press on a past slot's row brings no delete prompt.
        assertEquals("", AppHarness.dialogText());
        swipeLeft(queue, 0, "Sunita Devi");
        // Neither tapping the reason chip nor tapping the row opens anything. The started-intent
        // queue is drained before the row tap so that only a start caused by it would be seen.
        row(queue, 0, "Sunita Devi").findViewById(R.id.reasonNameTextView).performClick();
        started(queue);
        row(queue, 0, "Sunita Devi").findViewById(R.id.mainItemRelativeLayout).performClick();
        assertEquals("", AppHarness.dialogText());
        assertFalse(started(queue).contains("PatientDetailActivity"));
        selectTab(queue, 1);
        swipeLeft(queue, 1, "Kavita Patel");
        assertFalse(menuOf(row(queue, 1, "Kavita Patel")).getMenu().findItem(R.id.ic_action_in_out).isVisible());
        // A pause long enough for any request triggered by the gestures to reach the store before
        // it is read.
        AppHarness.waitFor(() -> false, 500);
        // Both yesterday's bookings keep their state: 6 is still waiting and 5 is still done.
        assertFalse(intents.get("6").optBoolean("done"));
        assertTrue(intents.get("5").optBoolean("done"));
        assertTrue(AppHarness.text(queue).contains("Waiting ( 1 )") && AppHarness.text(queue).contains("Done ( 1 )"));
    }
}
