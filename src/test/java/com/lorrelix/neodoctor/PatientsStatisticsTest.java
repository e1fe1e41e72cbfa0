/*
 * Robolectric tests that drive the signed-in dashboard against a stub server. They cover patient
 * search by hospital id and by name, paging of the name list and of past visits, and the hospital
 * and per-doctor statistics screens. Each test starts the server and signs in before it runs, and
 * stops the server after. Tests may add records straight into the server's in-memory store maps,
 * then click views and wait for the asynchronous answers to reach the lists. Helpers select drawer
 * items and open the toolbar search box. They type queries key by key and force a layout pass so
 * that scrolling to the last row brings in the next page.
 */
package com.lorrelix.neodoctor;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrelix.neodoctor.activities.DailyStatisticsListActivity;
import com.lorrelix.neodoctor.activities.DashBoardActivity;
import com.lorrelix.neodoctor.activities.PatientMeetingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Patients and statistics, jobs I1, I2, J1 and J2, as the admin doctor Anita of Lakeview Hospital. */
@RunWith(RobolectricTestRunner.class)
public class PatientsStatisticsTest {
    /**
     * Dashboard returned by the sign-in in setUp. Every helper and test drives this instance,
     * while drawer items are looked up through the activity's static navigation view.
     */
    private DashBoardActivity dash;

    @Before
    public void setUp() throws Exception {
        // The server is started before the sign-in, which goes through it, and each test gets a
        // fresh one, so records a test adds don't leak into the next.
        AppHarness.startServer();
        dash = AppHarness.signIn(true, "9876543210", "Lakeview Hospital");
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    private void drawer(int item) {
        // Hands the menu item to the dashboard's own selection callback, the path a drawer tap
        // takes, without opening the drawer.
        dash.onNavigationItemSelected(DashBoardActivity.navigationView.getMenu().findItem(item));
    }

    private static ListView populated(ListView list) {
        // The shadow creates child views for the adapter's rows, which a list that was never laid
        // out lacks. The list is returned so the call can be chained.
        shadowOf(list).populateItems();
        return list;
    }

    private static String shown(ListView list) {
        // Re-populates before reading, so the text reflects the adapter's current rows rather than
        // children left from an earlier pass.
        return AppHarness.text(populated(list));
    }

    /** Drawer → patient, then a tap on the toolbar's search icon; returns its search box. */
    private SearchView openPatientSearch() {
        drawer(R.id.patient);
        // The toolbar's menu for the patient screen appears only after the drawer switch is
        // handled, so the search item may not exist yet.
        AppHarness.waitFor(() -> DashBoardActivity.toolbar.getMenu().findItem(R.id.m_search) != null);
        MenuItem item = DashBoardActivity.toolbar.getMenu().findItem(R.id.m_search);
        // Expanding the item makes its action view live, so the SearchView inside it can be found
        // by id.
        item.expandActionView();
        return item.getActionView().findViewById(R.id.search_view);
    }

    /** Types the text one key at a time, as the search runs on each keystroke, waiting for each answer. */
    private void type(SearchView search, String text) {
        ListView list = dash.findViewById(R.id.list_view);
        // Sets each prefix in turn. For "101" that is "1", "10" and then "101", and each one must
        // be answered before the next key.
        for (int i = 1; i <= text.length(); i++) {
            String typed = text.substring(0, i);
            // With submit false, only the query-text listener fires, which is the per-keystroke
            // search path.
            search.setQuery(typed, false);
            // an id that matches nobody is told in an alert naming it
            AppHarness.waitFor(() -> AppHarness.dialogText().contains("VHJ-" + typed + ".") || list.getAdapter().getCount() > 0);
        }
    }

    /** Scrolls the list to its last row, as a user's fling does. */
    private static void scrollToEnd(ListView list) {
        // Selects the last row; with 10 rows that is index 9.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Robolectric runs no layout of its own. A pass at a fixed 480×800 size makes the
        // selection take effect, so the visible rows change as they would after a fling.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** More patients of hospital 1, so the name list has a second page. */
    private static void addPatients(int count) throws Exception {
        // Live map inside the stub server, keyed by patient id. Entries must be added before the
        // list is loaded to be part of its answer.
        Map<String, JSONObject> patients = AppHarness.server.store().patients;
        for (int k = 1; k <= count; k++) {
            // For k = 1 this gives id "301", hospital id "VHJ-301", first name "Extrab" ('a' + 1)
            // and mobile "+91-900000031". With count 8 the ids run from 301 to 308.
            patients.put("30" + k, new JSONObject().put("patientId", "30" + k).put("idHospital", 1).put("hospitalId", "VHJ-30" + k)
                    .put("firstName", "Extra" + (char) ('a' + k)).put("lastName", "Patient").put("gender", "Male")
                    .put("mobileNumber", "+91-90000003" + k).put("active", true).put("deleted", false));
        }
    }

    @Test
    public void i1_patientsAreFoundByHospitalIdAndByName() throws Exception {
        addPatients(8);
        SearchView search = openPatientSearch();
        ListView list = dash.findViewById(R.id.list_view);
        // "101" matches exactly one hospital id.
        type(search, "101");
        assertTrue(AppHarness.waitFor(() -> shown(list).contains("Mrs. Kavita Patel")));
        // A condition that never holds, so the call only lets time pass. Answers to the earlier
        // prefixes "1" and "10" that arrive late would show up as extra rows in the count below.
        AppHarness.waitFor(() -> false, 500);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, dash.findViewById(R.id.textViewEmptyListMessage).getVisibility());

        // the name tab lists the hospital's 12 patients ten at a time, the rest on scroll
        dash.findViewById(R.id.searchByNameTextView).performClick();
        // The first page holds 10 of the 12 patients.
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 10));
        scrollToEnd(list);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 12));
        // The query keeps going on the name tab, so typing now filters by name.
        type(search, "gupta");
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 1 && shown(list).contains("Mr. Ramesh Gupta")));

        // Tapping the row's main layout opens the visit history, with the chosen patient passed as
        // a serializable extra.
        list.getChildAt(0).findViewById(R.id.mainItemRelativeLayout).performClick();
        Intent visits = AppHarness.waitForStarted(dash);
        assertEquals(PatientMeetingActivity.class.getName(), visits.getComponent().getClassName());
        assertEquals("Ramesh", ((Patient) visits.getSerializableExtra("patient")).getFirstName());
    }

    @Test
    public void i1_theNameTabAfterANameSearchListsAndPagesAllPatientsAgain() throws Exception {
        addPatients(8);
        SearchView search = openPatientSearch();
        ListView list = dash.findViewById(R.id.list_view);
        dash.findViewById(R.id.searchByNameTextView).performClick();
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 10));
        type(search, "gupta");
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 1));
        // After a name search has narrowed the list to one row, the name tab must go back to the
        // unfiltered first page, and paging must still bring in the last two.
        dash.findViewById(R.id.searchByNameTextView).performClick();
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 10));
        scrollToEnd(list);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 12));
    }

    @Test
    public void i1_aHospitalIdThatMatchesNoPatientSaysSo() {
        SearchView search = openPatientSearch();
        // Each prefix "9", "99" and "999" matches no one, so the type helper waits for an alert
        // naming each of them.
        type(search, "999");
        // the server's error is shown as the plain sentence it sends
        assertTrue(AppHarness.dialogText(), AppHarness.dialogText().startsWith("No patient with hospital id VHJ-999.\n"));
        // the query and its hint are dark on the white search bar
        EditText query = search.findViewById(R.id.search_src_text);
        // A luminance below 0.5 means darker than mid-grey, for both the typed text and the hint.
        assertTrue(Color.luminance(query.getCurrentTextColor()) < 0.5f && Color.luminance(query.getCurrentHintTextColor()) < 0.5f);
        TextView empty = dash.findViewById(R.id.textViewEmptyListMessage);
        assertTrue(AppHarness.waitFor(() -> empty.getVisibility() == View.VISIBLE
                && "No patient found for this hospital Id".equals(empty.getText().toString())));
        assertEquals(0, ((ListView) dash.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void i2_pastVisitsArePagedAndRefresh() throws Exception {
        // Kavita has two done visits in the seed; eleven more make a second page
        Store store = AppHarness.server.store();
        // The visits are copied through toString and parsed again, so each new id 100 to 110 gets
        // its own object rather than sharing the source visit. Adding 11 to the 2 seeded visits
        // makes 13.
        for (int k = 0; k < 11; k++) {
            JSONObject visit = new JSONObject(store.intents.get("9").toString()).put("idPatientIntent", 100 + k);
            store.intents.put(String.valueOf(100 + k), visit);
        }
        SearchView search = openPatientSearch();
        ListView list = dash.findViewById(R.id.list_view);
        type(search, "101");
        assertTrue(AppHarness.waitFor(() -> shown(list).contains("Mrs. Kavita Patel")));
        list.getChildAt(0).findViewById(R.id.mainItemRelativeLayout).performClick();
        PatientMeetingActivity visits = AppHarness.follow(dash);
        ListView rows = visits.findViewById(R.id.listView);

        // The heading counts the visits loaded so far, 10 on the first page, and 13 once the
        // second page is in.
        assertTrue(AppHarness.waitFor(() -> shown(rows).contains("Meeting History (10)")));
        String first = shown(rows);
        assertTrue(first, first.contains("Dr. Anita Sharma") && first.contains("Follow-up visit") && first.contains("Wait: 18 M"));
        scrollToEnd(rows);
        assertTrue(AppHarness.waitFor(() -> shown(rows).contains("Meeting History (13)")));

        // a visit done meanwhile shows after a swipe refresh, which reloads from the first page
        store.intents.put("200", new JSONObject(store.intents.get("9").toString()).put("idPatientIntent", 200));
        ((SwipeRefreshLayout.OnRefreshListener) visits).onRefresh();
        assertTrue(AppHarness.waitFor(() -> shown(rows).contains("Meeting History (10)")));
        scrollToEnd(rows);
        assertTrue(AppHarness.waitFor(() -> shown(rows).contains("Meeting History (14)")));
        AppHarness.waitFor(() -> false, 500);
        // The adapter holds 15 rows for 14 visits, so one row is not a visit.
        assertEquals(15, rows.getAdapter().getCount());
    }

    @Test
    public void j1_hospitalStatisticsOfThirtyDaysAndEachDoctor() {
        drawer(R.id.statics);
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(dash).contains("Dr. Priya Nair")));
        String shown = AppHarness.text(dash);
        // done visits of the last 30 days: app 18, 15 and 10 min waits; walk-in 65 and 35 min
        for (String s : new String[]{"5 Patients seen", "3 (60%)", "2 (40%)", "14 Min", "50 Min",
                "App Patients waited for 71% less time than Walk-in Patients",
                "Dr. Anita Sharma\n3 Patients seen", "Dr. Rahul Verma\n1 Patients seen", "Dr. Priya Nair\n1 Patients seen"}) {
            assertTrue(s + " in\n" + shown, shown.contains(s));
        }
    }

    @Test
    public void j2_aDoctorsFiguresDayByDayThenJ1Refresh() throws Exception {
        drawer(R.id.statics);
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(dash).contains("Dr. Priya Nair")));
        ListView doctors = dash.findViewById(R.id.statisticListView);
        // Keeps the index of the last row naming the doctor, or -1 if no row does.
        int row = -1;
        for (int i = 0; i < populated(doctors).getChildCount(); i++) {
            row = AppHarness.text(doctors.getChildAt(i)).contains("Dr. Anita Sharma") ? i : row;
        }
        shadowOf(doctors).performItemClick(row);
        DailyStatisticsListActivity days = AppHarness.follow(dash);
        ListView list = days.findViewById(R.id.dailyStatisticListView);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 2));
        assertTrue(AppHarness.text(days).contains("Dr. Anita Sharma\n3 Patients seen"));

        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd-MMMM-yyyy", Locale.US);
        // Today's date is taken in the Asia/Kolkata zone so that the day labels match the server's
        // days. The US locale gives English full month names.
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Kolkata"));
        String shown = shown(list);
        // Seven days back there is one walk-in of 35 minutes and no app visit, hence N/A.
        // Yesterday's date must follow straight after, so that day's row comes before yesterday's.
        assertTrue(shown, shown.contains(today.minusDays(7).format(f) + "\n1 Patients seen \nApp patients\n0 (0%)\nWalk-in patients\n1 (100%)\n"
                + "App patients avg. wait\nN/A\nWalk-in patients avg. wait\n35 Min\n" + today.minusDays(1).format(f)));
        // Yesterday had one app visit of 18 minutes and one walk-in of 65 minutes, shown as "1
        // Hour , 5 Min". Together with the single visit seven days back, that is the doctor's 3.
        assertTrue(shown, shown.contains(today.minusDays(1).format(f) + "\n2 Patients seen \nApp patients\n1 (50%)\nWalk-in patients\n1 (50%)\n"
                + "App patients avg. wait\n18 Min\nWalk-in patients avg. wait\n1 Hour , 5 Min\n"));

        // back on the hospital's figures, Refresh shows a visit done meanwhile (J1)
        shadowOf(days).clickMenuItem(android.R.id.home);
        Store store = AppHarness.server.store();
        // A copy of done visit 5 under a new id adds one visit for the same doctor, taking the
        // doctor from 3 to 4 and the hospital from 5 to 6.
        store.intents.put("200", new JSONObject(store.intents.get("5").toString()).put("idPatientIntent", 200));
        shadowOf(dash).clickMenuItem(R.id.ic_action_refresh);
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(dash).contains("Dr. Anita Sharma\n4 Patients seen")));
        assertTrue(AppHarness.text(dash).contains("6 Patients seen"));
    }
}
