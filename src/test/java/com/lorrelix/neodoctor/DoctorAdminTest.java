/*
 * Drives the doctor-administration screens under Robolectric against a local server that each test
 * starts, signed in as an admin doctor. Each test opens a screen through a dashboard drawer item
 * and finds a list row by a substring of its rendered text. It ticks, long-presses or opens that
 * row's menu, saves through the toolbar menu, then checks both the server's in-memory store and
 * what the list shows afterwards. Rows exist as child views only after the ListView shadow
 * populates them, so every helper that reads children populates first. The dashboard field and the
 * server are set up again for each test, and every helper depends on them.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.lorrelix.neodoctor.activities.AddUpdateDoctorActivity;
import com.lorrelix.neodoctor.activities.DashBoardActivity;
import com.lorrelix.neodoctor.activities.ReasonListActivity;
import com.lorrelix.neodoctor.activities.SelectedAssistantDoctorListActivity;
import com.lorrelix.neodoctor.activities.SelectedDoctorStaffActivity;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.models.Doctor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Doctor administration, jobs C3 to C6, as the admin doctor Anita of Lakeview Hospital. */
@RunWith(RobolectricTestRunner.class)
public class DoctorAdminTest {
    /**
     * Dashboard returned by sign-in; drawer selections, the doctor list and row menus are all
     * reached through it, so it is replaced in setUp before every test.
     */
    private DashBoardActivity dash;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before sign-in, which goes through it; tearDown stops it after
        // each test so the next one starts from the store as first loaded.
        AppHarness.startServer();
        dash = AppHarness.signIn(true, "9876543210", "Lakeview Hospital");
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** Picks a drawer item, then taps the doctor's row in the doctor list it shows; returns the screen that opens. */
    private <T extends Activity> T drawerThenDoctor(int item, String doctorName) {
        // Calls the drawer listener directly with the item taken from the static navigation view,
        // which is the same path a tap on that item takes.
        dash.onNavigationItemSelected(DashBoardActivity.navigationView.getMenu().findItem(item));
        // The list loads asynchronously; waiting until the name shows in the populated rows keeps
        // the click below from running against an empty or null adapter.
        AppHarness.waitFor(() -> {
            ListView list = dash.findViewById(R.id.department_listview);
            return list != null && list.getAdapter() != null && AppHarness.text(populated(list)).contains(doctorName);
        });
        // clickRow throws an AssertionError carrying the whole list text when no row contains the
        // name.
        clickRow(dash.findViewById(R.id.department_listview), doctorName);
        // Returns the screen the row tap started; T is taken from the caller's variable, so a
        // different screen fails at the assignment.
        return AppHarness.follow(dash);
    }

    /**
     * Robolectric lays out adapter items as list children only on request; without this,
     * getChildCount can be 0 and getChildAt can return null.
     */
    private static ListView populated(ListView list) {
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Returns the first child whose text contains the given substring, so a short name also
     * matches a longer row such as one with a changed surname; the earliest match wins.
     */
    private static int row(ListView list, String text) {
        populated(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHarness.text(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + AppHarness.text(list));
    }

    private static void clickRow(ListView list, String text) {
        // Fires the list's item-click listener for that position, as a user tap on the row would.
        shadowOf(list).performItemClick(row(list, text));
    }

    private static CheckBox tick(ListView list, String text) {
        // Assistant and reason pickers both use the checkBox id in their rows; the staff picker
        // uses a different id, which is why staffTick exists.
        return list.getChildAt(row(list, text)).findViewById(R.id.checkBox);
    }

    @Test
    public void c3_assistantsArePickedAndSaved() {
        // Opens the assistant picker for the signed-in admin (id 11). One doctor starts ticked and
        // one unticked; ticking the second and saving must make both point to id 11 as parent.
        SelectedAssistantDoctorListActivity screen = drawerThenDoctor(R.id.assistant, "Anita");
        ListView list = screen.findViewById(R.id.listView);
        assertTrue(tick(list, "Rahul").isChecked());
        assertFalse(tick(list, "Priya").isChecked());
        tick(list, "Priya").performClick();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // waitFor returns whether the condition came true in time, so asserting it checks that
        // saving closed the screen.
        assertTrue(AppHarness.waitFor(screen::isFinishing));
        // The store keys doctors by id string; "13" is the doctor just ticked and "12" the one
        // already ticked.
        assertEquals("11", AppHarness.server.store().doctors.get("13").optString("parentDoctorId"));
        assertEquals("11", AppHarness.server.store().doctors.get("12").optString("parentDoctorId"));

        // the doctor's list, opened again, shows both as assistants
        SelectedAssistantDoctorListActivity again = drawerThenDoctor(R.id.assistant, "Anita");
        // This screen was opened again through the drawer, so its ticks reflect what the server
        // now holds, not the previous screen's state.
        ListView list2 = again.findViewById(R.id.listView);
        assertTrue(tick(list2, "Rahul").isChecked());
        assertTrue(tick(list2, "Priya").isChecked());
    }

    @Test
    public void c4_reasonsOfADoctorAreTickedAndShownBack() {
        // Opens the reason list of doctor 13 through the drawer's doctor list.
        ReasonListActivity reasons = drawerThenDoctor(R.id.doctorToReason, "Priya");
        ListView list = reasons.findViewById(R.id.listView);
        AppHarness.waitFor(() -> list.getAdapter().getCount() > 0);
        // Compares the full rendered text, so any extra row or extra label makes this fail.
        assertEquals("Consult\nConsultation\n", AppHarness.text(populated(list)));

        // The edit icon starts the tick screen for a result; its Intent is kept so it can both
        // open that screen and match the result handed back later.
        shadowOf(reasons).clickMenuItem(R.id.ic_action_edit);
        Intent editIntent = shadowOf(reasons).getNextStartedActivityForResult().intent;
        Activity edit = AppHarness.open(editIntent);
        ListView ticks = edit.findViewById(R.id.listView);
        // The picker shows all 3 reasons; the one already linked must come up ticked.
        AppHarness.waitFor(() -> ticks.getAdapter().getCount() == 3);
        assertTrue(tick(ticks, "Consultation").isChecked());
        assertFalse(tick(ticks, "Sonography").isChecked());
        tick(ticks, "Sonography").performClick();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertTrue(AppHarness.waitFor(edit::isFinishing));
        // The store keeps each doctor's reason ids as a set; after ticking the second reason,
        // doctor 13 holds ids 1 and 2.
        assertEquals(Set.of("1", "2"), AppHarness.server.store().doctorReasons.get("13"));

        // Hands the edit screen's result code and Intent to the reason list, matched by the Intent
        // captured above, as Android does when a started-for-result screen finishes.
        shadowOf(reasons).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The list reloads after the result; it must now show the added reason and hold exactly 2
        // rows.
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(populated(list)).contains("Sonography")));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void c5_staffOfADoctorAreRemovedAndPicked() {
        // Opens the staff list of doctor 13, which starts with one staff member.
        SelectedDoctorStaffActivity staff = drawerThenDoctor(R.id.doctorToStaff, "Priya");
        ListView list = staff.findViewById(R.id.listView);
        AppHarness.waitFor(() -> list.getAdapter().getCount() > 0);
        assertTrue(AppHarness.text(populated(list)).contains("Mr. Suresh Kumar"));

        // Calls the long-click listener on the first row directly; populating first makes child 0
        // exist.
        populated(list).getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Confirms the removal dialog; after this the list must empty and the store must hold an
        // empty set for doctor 13.
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 0));
        assertEquals(Set.of(), AppHarness.server.store().doctorStaff.get("13"));

        // The edit icon starts the staff picker for a result, and the captured Intent is used to
        // open it and to deliver its result back.
        shadowOf(staff).clickMenuItem(R.id.ic_action_edit);
        Intent pickIntent = shadowOf(staff).getNextStartedActivityForResult().intent;
        Activity pick = AppHarness.open(pickIntent);
        ListView ticks = pick.findViewById(R.id.listView);
        // The adapter can still be null right after opening, so the wait checks for null before
        // counting the 2 pickable staff.
        AppHarness.waitFor(() -> ticks.getAdapter() != null && ticks.getAdapter().getCount() == 2);
        staffTick(ticks, "Meena").performClick();
        staffTick(ticks, "Suresh").performClick();
        shadowOf(pick).clickMenuItem(R.id.action_save);
        assertTrue(AppHarness.waitFor(pick::isFinishing));
        // Both ticked staff are saved under doctor 13 as ids 31 and 32.
        assertEquals(Set.of("31", "32"), AppHarness.server.store().doctorStaff.get("13"));

        // Delivering the picker's result makes the staff list reload, which is expected to show
        // both people.
        shadowOf(staff).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 2));
        String shown = AppHarness.text(populated(list));
        // The shown text is the failure message, so a mismatch prints what the list actually
        // holds.
        assertTrue(shown, shown.contains("Mrs. Meena Joshi") && shown.contains("Mr. Suresh Kumar"));
    }

    @Test
    public void c5_aStaffListThatFailsToLoadStopsSpinning() {
        SelectedDoctorStaffActivity staff = drawerThenDoctor(R.id.doctorToStaff, "Priya");
        ListView list = staff.findViewById(R.id.listView);
        AppHarness.waitFor(() -> list.getAdapter().getCount() > 0);
        SwipeRefreshLayout swipe = staff.findViewById(R.id.swipeRefreshLayout);
        AppHarness.stopServer();
        staff.onRefresh();
        assertTrue(AppHarness.waitFor(() -> !swipe.isRefreshing()));
    }

    /**
     * Staff picker rows put their checkbox under staffCheckBox, not checkBox, so this cannot reuse
     * tick.
     */
    private static CheckBox staffTick(ListView list, String text) {
        return list.getChildAt(row(list, text)).findViewById(R.id.staffCheckBox);
    }

    @Test
    public void c6_adminAddsUpdatesAndFlagsDoctors() throws Exception {
        dash.onNavigationItemSelected(DashBoardActivity.navigationView.getMenu().findItem(R.id.addUpdateDoctor));
        // This screen's doctor list uses the meetingListView id; the wait only needs the view to
        // exist before it is read.
        AppHarness.waitFor(() -> dash.findViewById(R.id.meetingListView) != null);
        ListView list = dash.findViewById(R.id.meetingListView);
        assertTrue(AppHarness.text(populated(list)).contains("Dr. Priya Nair"));

        // + opens an empty form; saving adds the doctor, and the list shows it on return
        dash.findViewById(R.id.floatingActionButtonPatient).performClick();
        // The floating button starts the form for a result; the captured Intent opens it and later
        // carries its result back.
        ShadowActivity.IntentForResult add = shadowOf(dash).getNextStartedActivityForResult();
        AddUpdateDoctorActivity form = AppHarness.open(add.intent);
        assertEquals("", field(form, R.id.firstNameTIL).getText().toString());
        field(form, R.id.firstNameTIL).setText("Kiran");
        field(form, R.id.lastNameTIL).setText("Mehta");
        field(form, R.id.mobileNoTIL).setText("+91-9876543299");
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertTrue(AppHarness.waitFor(form::isFinishing));
        // Scans every stored doctor and keeps the last one with the new first name; if none
        // matches, kiran stays null and the next line fails with a NullPointerException.
        JSONObject kiran = null;
        for (JSONObject d : AppHarness.server.store().doctors.values()) {
            kiran = "Kiran".equals(d.optString("firstName")) ? d : kiran;
        }
        assertEquals("Mehta", kiran.getString("lastName"));
        // The new doctor is saved under hospital id 1, not taken from the form.
        assertEquals(1, kiran.getInt("idHospital"));
        // Delivers the form's result to the dashboard.
        shadowOf(dash).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // receiveResult does not resume the dashboard the way returning from the form would, so
        // onResume is called by hand before the list is checked.
        new Instrumentation().callActivityOnResume(dash);
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(populated(list)).contains("Dr. Kiran Mehta")));

        // the row menu: Update opens the form filled in
        rowMenu(list, "Priya").getMenu().performIdentifierAction(R.id.ic_action_update, 0);
        AddUpdateDoctorActivity update = AppHarness.follow(dash);
        assertEquals("Nair", field(update, R.id.lastNameTIL).getText().toString());
        field(update, R.id.lastNameTIL).setText("Nair-Iyer");
        shadowOf(update).clickMenuItem(R.id.action_save);
        assertTrue(AppHarness.waitFor(update::isFinishing));
        assertEquals("Nair-Iyer", AppHarness.server.store().doctors.get("13").getString("lastName"));
        // Resumes the dashboard again so the list is refetched and shows the new surname.
        new Instrumentation().callActivityOnResume(dash);
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(populated(list)).contains("Dr. Priya Nair-Iyer")));

        // Make Inactive, Make Admin
        PopupMenu menu = rowMenu(list, "Priya");
        // The status item's title follows the doctor's current state: an active doctor offers
        // "Make Inactive".
        assertEquals("Make Inactive", menu.getMenu().findItem(R.id.ic_action_status).getTitle().toString());
        // Keeps the Doctor object held before the tap; reloaded uses object identity to tell a
        // fresh fetch from the row flipping its own object.
        Doctor priya = DoctorDataProvider.getInstance().getDoctor("13");
        menu.getMenu().performIdentifierAction(R.id.ic_action_status, 0);
        assertTrue(reloaded(priya, () -> !DoctorDataProvider.getInstance().getDoctor("13").isActive()));
        // The server's flag must change too, not only the app's copy.
        assertFalse(AppHarness.server.store().doctors.get("13").optBoolean("active"));
        // Kiran, now in a row another doctor's view held, has no department or status: the row shows none
        assertEquals("Dr. Kiran Mehta\n", AppHarness.text(list.getChildAt(row(list, "Kiran"))));
        // Takes the object from the latest fetch, so the next reloaded call can detect the fetch
        // after the admin tap.
        priya = DoctorDataProvider.getInstance().getDoctor("13");
        rowMenu(list, "Priya").getMenu().performIdentifierAction(R.id.ic_action_admin, 0);
        assertTrue(reloaded(priya, () -> DoctorDataProvider.getInstance().getDoctor("13").isAdmin()));
        assertTrue(AppHarness.server.store().doctors.get("13").optBoolean("admin"));
        // Both titles now show the flipped state: inactive offers "Make Active" and admin offers
        // "Not Admin".
        assertEquals("Make Active", rowMenu(list, "Priya").getMenu().findItem(R.id.ic_action_status).getTitle().toString());
        assertEquals("Not Admin", rowMenu(list, "Priya").getMenu().findItem(R.id.ic_action_admin).getTitle().toString());

        // the drawer follows: Anita giving up admin loses the Admin label in its header
        assertTrue(AppHarness.text(DashBoardActivity.navigationView.getHeaderView(0)).contains("Admin"));
        rowMenu(list, "Anita").getMenu().performIdentifierAction(R.id.ic_action_admin, 0);
        assertTrue(AppHarness.waitFor(() -> !AppHarness.text(DashBoardActivity.navigationView.getHeaderView(0)).contains("Admin")));
        // The server records doctor 11 as no longer admin.
        assertFalse(AppHarness.server.store().doctors.get("11").optBoolean("admin"));
    }

    /**
     * Waits until the list has been fetched again after a change and the fetched doctors show it; the row's own doctor
     * flips at the tap, so only a doctor other than the one tapped proves the refetch.
     */
    private boolean reloaded(Doctor tapped, BooleanSupplier fetched) {
        // Pull-to-refresh view of this list; the wait below requires its spinner to be off, so the
        // fetch has finished rather than just started.
        SwipeRefreshLayout swipe = dash.findViewById(R.id.swipeRefreshLayoutMeeting);
        // A different object for the tapped id means the provider was refilled from a fetch; only
        // then is the supplied state condition checked.
        return AppHarness.waitFor(() -> DoctorDataProvider.getInstance().getDoctor(tapped.getDoctorId()) != tapped
                && fetched.getAsBoolean() && !swipe.isRefreshing());
    }

    /**
     * Each form field is a TextInputLayout, and the text lives in the EditText it wraps.
     */
    private static EditText field(Activity form, int til) {
        return ((TextInputLayout) form.findViewById(til)).getEditText();
    }

    /** Opens the row's ⋮ menu, as a tap on the icon does. */
    private static PopupMenu rowMenu(ListView list, String doctorName) {
        // The ⋮ icon must be visible; a row that hides it fails here rather than with a click on a
        // hidden view.
        View icon = list.getChildAt(row(list, doctorName)).findViewById(R.id.threeDotsImageView);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        // The popup opened by the click is the latest one Robolectric recorded, which is the menu
        // for this row.
        return ShadowPopupMenu.getLatestPopupMenu();
    }
}
