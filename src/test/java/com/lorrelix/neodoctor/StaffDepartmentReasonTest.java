/*
 * Robolectric tests that drive the dashboard's admin panel as a user would, then check both what
 * its lists show and what reached the test server's store. Each test starts the server, signs in
 * to get a fresh dashboard, opens a drawer item and waits for that fragment's list to fill from
 * the server. It then acts through clicks, dialogs, popups and child screens. Screens that a
 * fragment starts for a result are built by hand with openForResult, and returnResult feeds their
 * results back to the dashboard, because Robolectric does not launch started activities. Most
 * steps finish asynchronously, so checks of the screen or the store go through AppHarness.waitFor.
 */
package com.lorrelix.neodoctor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lorrelix.neodoctor.activities.AddUpdateStaffActivity;
import com.lorrelix.neodoctor.activities.DashBoardActivity;
import com.lorrelix.neodoctor.activities.EditProfileActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admin panel's staff (D1–D4), departments (E1) and reasons (F1), signed in as admin staff Meena. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaffDepartmentReasonTest {
    /**
     * Dashboard returned by the sign-in in setUp. Every helper and test reads its drawer, its
     * fragments and the intents it started, and it is replaced before each test.
     */
    private DashBoardActivity dash;

    @Before
    public void setUp() throws Exception {
        // The server must be running before signIn, which signs in against it. The fixed counts
        // asserted below (three staff, four departments, four reasons) assume that each test
        // begins from the same seeded store.
        AppHarness.startServer();
        dash = AppHarness.signIn(false, "9876500001", "Lakeview Hospital");
    }

    @After
    public void tearDown() {
        // Stopping the server after every test lets the next setUp start it again.
        AppHarness.stopServer();
    }

    /** Picks an admin panel item in the drawer and returns the list its fragment shows. */
    private ListView openAdminItem(int itemId, String tag) {
        NavigationView nav = dash.findViewById(R.id.nav_view);
        // The panel's items work only for an admin, so a hidden admin group fails here instead of
        // later as a missing fragment.
        assertTrue(nav.getMenu().findItem(R.id.adminPanel).isVisible());
        dash.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        // The fragment is added under its tag first and gets its view later, so both must exist
        // before the list can be looked up.
        AppHarness.waitFor(() -> dash.getSupportFragmentManager().findFragmentByTag(tag) != null
                && dash.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        Fragment f = dash.getSupportFragmentManager().findFragmentByTag(tag);
        // Every admin fragment here keeps its list under the meetingListView id.
        return f.getView().findViewById(R.id.meetingListView);
    }

    /**
     * Lays out every adapter item as a child view, then appends each row's text followed by "|\n".
     * A pattern in the tests such as "Sono\nSonography" therefore matches lines inside one row,
     * and "|" marks where a row ends.
     */
    private static String rows(ListView list) {
        shadowOf(list).populateItems();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(AppHarness.text(list.getChildAt(i))).append("|\n");
        }
        return out.toString();
    }

    private static boolean rowsShow(ListView list, String s) {
        // The adapter is set or filled only after the server answers. A missing or empty adapter
        // therefore counts as "not shown yet" and is not populated. Used inside waitFor until the
        // text turns up.
        return list.getAdapter() != null && list.getAdapter().getCount() > 0 && rows(list).contains(s);
    }

    /**
     * Returns the index of the first row whose text contains s, and callers use it as the item
     * position for clicks. If no row matches, the error message carries the current rows.
     */
    private static int rowOf(ListView list, String s) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHarness.text(list.getChildAt(i)).contains(s)) {
                return i;
            }
        }
        throw new AssertionError(s + " not in " + rows(list));
    }

    /**
     * Writes into the EditText inside the TextInputLayout, the same layout whose validation error
     * the tests read afterwards.
     */
    private static void type(View root, int tilId, String s) {
        ((TextInputLayout) root.findViewById(tilId)).getEditText().setText(s);
    }

    private static Dialog latestDialog() {
        // A dialog opens only after a click's work has run, so this waits for one that is showing
        // instead of taking whatever dialog was created last.
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the screen the fragment started for a result, as Android would. */
    private <T extends Activity> T openForResult(ShadowActivity.IntentForResult started) {
        // Null means the fragment started nothing for a result.
        assertNotNull(started);
        return AppHarness.open(started.intent);
    }

    /** Hands a finished child's result back to the dashboard, which passes it to the fragment. */
    private void returnResult(ShadowActivity.IntentForResult started, Activity child) {
        // The child must be finishing, with its result set, before that result is read. The
        // dashboard then receives the intent it started, together with the child's result code and
        // result intent.
        assertTrue(AppHarness.waitFor(child::isFinishing));
        shadowOf(dash).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void d1_staffListShowsNameMobileRoleAndActiveFirst() throws Exception {
        // Staff 31 is made inactive in the store before the list is fetched. In the result, row 0
        // (Suresh) gets the green badge and row 1 (Meena) the red one. Suresh comes first even
        // though Meena would by name, which shows that inactive rows follow active ones.
        AppHarness.server.store().staff.get("31").put("active", false);
        ListView list = openAdminItem(R.id.staff, "staff_fragment");
        assertTrue(AppHarness.waitFor(() -> rowsShow(list, "Suresh")));
        String shown = rows(list);
        // Only two rows are listed, although the store holds three staff.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(shown, shown.indexOf("Mr. Suresh Kumar") < shown.indexOf("Mrs. Meena Joshi"));
        // Each row reads salutation and name, then mobile, then a third line: Dr. Anita Sharma for
        // Suresh and the admin label for Meena.
        assertTrue(shown, shown.contains("+91-9876500002\nDr. Anita Sharma"));
        assertTrue(shown, shown.contains("+91-9876500001\n" + dash.getString(R.string.admin)));
        assertEquals(R.drawable.right_icon_with_green_background, badge(list, 0));
        assertEquals(R.drawable.cross_icon_with_red_background, badge(list, 1));
    }

    private static int badge(ListView list, int row) {
        // getCreatedFromResId gives the drawable resource that the badge background was loaded
        // from, which tells the active icon from the inactive one.
        return shadowOf(list.getChildAt(row).findViewById(R.id.onlineBadgeTV).getBackground()).getCreatedFromResId();
    }

    @Test
    public void d2_addStaffAppearsInTheList() throws Exception {
        ListView list = openAdminItem(R.id.staff, "staff_fragment");
        AppHarness.waitFor(() -> rowsShow(list, "Suresh"));
        // The floating action button starts the add-staff screen for a result instead of opening a
        // dialog.
        dash.getSupportFragmentManager().findFragmentByTag("staff_fragment").getView()
                .findViewById(R.id.floatingActionButtonPatient).performClick();
        ShadowActivity.IntentForResult started = shadowOf(dash).getNextStartedActivityForResult();
        AddUpdateStaffActivity add = openForResult(started);
        type(add.getWindow().getDecorView(), R.id.firstNameTIL, "Kiran");
        type(add.getWindow().getDecorView(), R.id.lastNameTIL, "Bose");
        type(add.getWindow().getDecorView(), R.id.mobileNoTIL, "+91-9876500009");
        ((RadioButton) add.findViewById(R.id.maleRadioButton)).setChecked(true);
        // Saving must leave the screen finishing, which returnResult asserts. returnResult then
        // hands the result to the staff fragment, and the list refresh awaited next depends on
        // that.
        shadowOf(add).clickMenuItem(R.id.action_save);
        returnResult(started, add);
        assertTrue(AppHarness.waitFor(() -> rowsShow(list, "Kiran")));
        assertTrue(rows(list), rows(list).contains("Mr. Kiran Bose\n+91-9876500009"));
        JSONObject saved = null;
        // Scans every stored staff record and keeps the last one named Kiran, so saved stays null
        // if the add never reached the server.
        for (JSONObject s : AppHarness.server.store().staff.values()) {
            saved = "Kiran".equals(s.optString("firstName")) ? s : saved;
        }
        assertNotNull(saved);
        assertEquals("+91-9876500009", saved.getString("mobileNumber"));
        assertEquals(1, saved.getInt("idHospital"));
    }

    @Test
    public void d2_emptyFirstOrLastNameIsRefused() {
        openAdminItem(R.id.staff, "staff_fragment");
        dash.getSupportFragmentManager().findFragmentByTag("staff_fragment").getView()
                .findViewById(R.id.floatingActionButtonPatient).performClick();
        AddUpdateStaffActivity add = openForResult(shadowOf(dash).getNextStartedActivityForResult());
        // Only the last name is filled, so the first save must stop at the first-name check.
        type(add.getWindow().getDecorView(), R.id.lastNameTIL, "Bose");
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(add.getString(R.string.first_name_required),
                String.valueOf(((TextInputLayout) add.findViewById(R.id.firstNameTIL)).getError()));
        type(add.getWindow().getDecorView(), R.id.firstNameTIL, "Kiran");
        // Now the first name is set and the last name cleared, which checks the second rule on its
        // own.
        type(add.getWindow().getDecorView(), R.id.lastNameTIL, "");
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(add.getString(R.string.last_name_required),
                String.valueOf(((TextInputLayout) add.findViewById(R.id.lastNameTIL)).getError()));
        // The condition never holds, so this only lets the timeout pass, giving any late request
        // or finish time to happen. The test then checks that the screen stayed open and the store
        // still has its three seeded staff.
        AppHarness.waitFor(() -> false, 300);
        assertFalse(add.isFinishing());
        assertEquals(3, AppHarness.server.store().staff.size());
    }

    @Test
    public void d3_rowOpensTheStaffProfile() {
        ListView list = openAdminItem(R.id.staff, "staff_fragment");
        AppHarness.waitFor(() -> rowsShow(list, "Suresh"));
        // Tapping a row starts the profile screen for a result, as the add button does in d2.
        shadowOf(list).performItemClick(rowOf(list, "Suresh"));
        EditProfileActivity profile = openForResult(shadowOf(dash).getNextStartedActivityForResult());
        String shown = AppHarness.text(profile);
        assertTrue(shown, shown.contains("Suresh") && shown.contains("Kumar") && shown.contains("+91-9876500002"));
        // The form must reflect Suresh's seeded record: male, active and not an admin.
        assertTrue(((RadioButton) profile.findViewById(R.id.maleRadioButton)).isChecked());
        assertTrue(((Switch) profile.findViewById(R.id.activeSwitchButton)).isChecked());
        assertFalse(((Switch) profile.findViewById(R.id.adminSwitchButton)).isChecked());
    }

    @Test
    public void d4_editNameGenderFlagsAndPhotoThenTheListShowsIt() throws Exception {
        ListView list = openAdminItem(R.id.staff, "staff_fragment");
        AppHarness.waitFor(() -> rowsShow(list, "Suresh"));
        shadowOf(list).performItemClick(rowOf(list, "Suresh"));
        ShadowActivity.IntentForResult started = shadowOf(dash).getNextStartedActivityForResult();
        EditProfileActivity profile = openForResult(started);
        // This is the same JSONObject the server holds, so the waits below see each change as the
        // app makes it.
        JSONObject suresh = AppHarness.server.store().staff.get("32");

        ((Switch) profile.findViewById(R.id.activeSwitchButton)).setChecked(false);
        // Flipping a switch goes to the server at once, without pressing save, so the store flag
        // itself is awaited.
        assertTrue(AppHarness.waitFor(() -> !suresh.optBoolean("active")));
        // The admin switch is flipped only after the active switch is visible again following that
        // update.
        assertTrue(AppHarness.waitFor(() -> profile.findViewById(R.id.activeSwitchButton).getVisibility() == View.VISIBLE));
        ((Switch) profile.findViewById(R.id.adminSwitchButton)).setChecked(true);
        assertTrue(AppHarness.waitFor(() -> suresh.optBoolean("admin")));

        // Waits for the profile's loading to end before picking a picture.
        assertTrue(AppHarness.waitFor(() -> profile.findViewById(R.id.profileProgressBar).getVisibility() == View.GONE));
        // The read permission is granted up front so that the click on the picture can go straight
        // to the pick intent checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 PNG is served for the picked URI. Its width of 3 is what later proves that the
        // shown picture and the stored picture are this one.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        profile.findViewById(R.id.profileImageView).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Hands a gallery answer straight back to the profile screen, as if the user had picked
        // the image.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The upload holds a modal "Please wait" until the app has the picture's new address; a save before that sends the old one.
        assertTrue(AppHarness.waitFor(() -> suresh.optString("imageUrl").contains("/images/upload") && AppHarness.dialogText().isEmpty()));
        assertEquals(3, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.profileImageView)).getDrawable()).getBitmap().getWidth());

        type(profile.getWindow().getDecorView(), R.id.firstNameTIL, "Suraj");
        ((RadioButton) profile.findViewById(R.id.femaleRadioButton)).setChecked(true);
        // Name and gender have changed only in the form. They reach the store on save, which the
        // dialog's "Profile updated" text confirms.
        shadowOf(profile).clickMenuItem(R.id.action_save);
        assertTrue(AppHarness.waitFor(() -> AppHarness.dialogText().contains("Profile updated")));
        AppHarness.clickDialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("Suraj", suresh.getString("firstName"));
        assertEquals("Female", suresh.getString("gender"));
        // Once the dialog is dismissed, the screen is expected to be finishing, which returnResult
        // waits for before passing the result to the list.
        returnResult(started, profile);

        assertTrue(AppHarness.waitFor(() -> rowsShow(list, "Suraj")));
        String shown = rows(list);
        // Suraj, now inactive, is listed after Meena. The female gender gives the "Mrs."
        // salutation, and the admin flag gives the admin label.
        assertTrue(shown, shown.indexOf("Mrs. Meena Joshi") < shown.indexOf("Mrs. Suraj Kumar"));
        assertTrue(shown, shown.contains("Mrs. Suraj Kumar\n+91-9876500002\n" + dash.getString(R.string.admin)));
        // The signed-in admin is still the one in the drawer.
        String drawer = ((TextView) ((NavigationView) dash.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.headerOneTextView)).getText().toString();
        assertTrue(drawer, drawer.contains("Meena") && !drawer.contains("Suraj"));
        // The picture's file name is the last segment of its imageUrl, and the bytes the server
        // kept must decode to the 3-pixel-wide PNG that was picked.
        byte[] served = AppHarness.server.store().images.get(suresh.getString("imageUrl").replaceAll(".*/", ""));
        assertEquals(3, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
    }

    @Test
    public void e1_departmentsListAddRenameAndDelete() throws Exception {
        ListView list = openAdminItem(R.id.department, "department_fragment");
        assertTrue(AppHarness.waitFor(() -> rowsShow(list, "Radiology")));
        // Three departments are listed, though the store holds four, the count
        // e1_emptyDepartmentNameIsRefused expects.
        assertEquals(3, list.getAdapter().getCount());

        View fab = dash.getSupportFragmentManager().findFragmentByTag("department_fragment").getView()
                .findViewById(R.id.floatingActionButtonPatient);
        fab.performClick();
        // The button opens a dialog titled with the add-department text, and the name goes in its
        // first field.
        Dialog add = latestDialog();
        assertTrue(AppHarness.text(add.getWindow().getDecorView()).contains(dash.getString(R.string.add_department)));
        type(add.getWindow().getDecorView(), R.id.firstTIL, "Cardiology");
        add.findViewById(R.id.saveTV).performClick();
        assertTrue(AppHarness.waitFor(() -> rowsShow(list, "Cardiology")));

        // Tapping a row opens the same dialog filled with that department's name, for renaming.
        // Paediatrics is stored under id 2.
        shadowOf(list).performItemClick(rowOf(list, "Paediatrics"));
        Dialog rename = latestDialog();
        assertTrue(AppHarness.text(rename.getWindow().getDecorView()).contains("Paediatrics"));
        type(rename.getWindow().getDecorView(), R.id.firstTIL, "Child Care");
        rename.findViewById(R.id.saveTV).performClick();
        assertTrue(AppHarness.waitFor(() -> rowsShow(list, "Child Care")));
        assertEquals("Child Care", AppHarness.server.store().departments.get("2").getString("departmentName"));

        // Deleting goes through the row's three-dots popup. The test calls the popup's listener
        // directly with the delete item, then confirms the question dialog.
        list.getChildAt(rowOf(list, "Radiology")).findViewById(R.id.threeDotsIV).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.ic_action_delete));
        assertTrue(AppHarness.waitFor(() -> AppHarness.dialogText().contains(dash.getString(R.string.do_you_want_to_delete_department))));
        AppHarness.clickDialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHarness.waitFor(() -> !rows(list).contains("Radiology")));
        // Radiology was stored under id 3, so that key must be gone.
        assertFalse(AppHarness.server.store().departments.containsKey("3"));
        String shown = rows(list);
        assertTrue(shown, shown.contains("Gynaecology") && shown.contains("Child Care") && shown.contains("Cardiology"));
    }

    @Test
    public void e1_emptyDepartmentNameIsRefused() {
        openAdminItem(R.id.department, "department_fragment");
        dash.getSupportFragmentManager().findFragmentByTag("department_fragment").getView()
                .findViewById(R.id.floatingActionButtonPatient).performClick();
        Dialog add = latestDialog();
        add.findViewById(R.id.saveTV).performClick();
        // A blank name keeps the dialog open with an error on the field and sends nothing, so the
        // store keeps its four departments.
        assertTrue(add.isShowing());
        assertEquals(dash.getString(R.string.department_name_required),
                String.valueOf(((TextInputLayout) add.findViewById(R.id.firstTIL)).getError()));
        assertEquals(4, AppHarness.server.store().departments.size());
    }

    @Test
    public void f1_reasonsListAddEditAndDelete() throws Exception {
        ListView list = openAdminItem(R.id.reason, "reason_fragment");
        assertTrue(AppHarness.waitFor(() -> rowsShow(list, "Sonography")));
        assertEquals(3, list.getAdapter().getCount());
        // A reason row shows its nickname above its name. In the dialog the order is reversed: the
        // name is the first field and the nickname the second.
        assertTrue(rows(list), rows(list).contains("Sono\nSonography"));

        dash.getSupportFragmentManager().findFragmentByTag("reason_fragment").getView()
                .findViewById(R.id.floatingActionButtonPatient).performClick();
        Dialog add = latestDialog();
        type(add.getWindow().getDecorView(), R.id.firstTIL, "Vaccination");
        type(add.getWindow().getDecorView(), R.id.secondTIL, "Vac");
        add.findViewById(R.id.saveTV).performClick();
        assertTrue(AppHarness.waitFor(() -> rowsShow(list, "Vaccination")));
        assertTrue(rows(list), rows(list).contains("Vac\nVaccination"));

        // Tapping a row opens the edit dialog. Follow-up visit is stored under id 3, whose
        // nickname must change.
        shadowOf(list).performItemClick(rowOf(list, "Follow-up visit"));
        Dialog edit = latestDialog();
        type(edit.getWindow().getDecorView(), R.id.firstTIL, "Review visit");
        type(edit.getWindow().getDecorView(), R.id.secondTIL, "Rev");
        edit.findViewById(R.id.saveTV).performClick();
        assertTrue(AppHarness.waitFor(() -> rowsShow(list, "Review visit")));
        assertEquals("Rev", AppHarness.server.store().reasons.get("3").getString("nickName"));

        // A long press is one of two ways to delete. The listener is called directly with the
        // row's view and position, and the same confirmation follows as for the popup.
        int row = rowOf(list, "Consultation");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
        assertTrue(AppHarness.waitFor(() -> AppHarness.dialogText().contains(dash.getString(R.string.do_you_want_to_delete_reason))));
        AppHarness.clickDialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHarness.waitFor(() -> !rows(list).contains("Consultation")));
        // Consultation is stored under id 1. Sonography, deleted next, is stored under id 2.
        assertFalse(AppHarness.server.store().reasons.containsKey("1"));

        // The second way to delete, through the three-dots popup, removes Sonography.
        list.getChildAt(rowOf(list, "Sonography")).findViewById(R.id.threeDotsIV).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.ic_action_delete));
        assertTrue(AppHarness.waitFor(() -> AppHarness.dialogText().contains(dash.getString(R.string.do_you_want_to_delete_reason))));
        AppHarness.clickDialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHarness.waitFor(() -> !rows(list).contains("Sonography")));
        assertFalse(AppHarness.server.store().reasons.containsKey("2"));
    }

    @Test
    public void f1_emptyReasonNameAndNicknameAreRefused() {
        openAdminItem(R.id.reason, "reason_fragment");
        dash.getSupportFragmentManager().findFragmentByTag("reason_fragment").getView()
                .findViewById(R.id.floatingActionButtonPatient).performClick();
        Dialog add = latestDialog();
        // Only the nickname is filled, so the name check fails first. The nickname is then cleared
        // while the name is set.
        type(add.getWindow().getDecorView(), R.id.secondTIL, "Vac");
        add.findViewById(R.id.saveTV).performClick();
        assertEquals(dash.getString(R.string.reason_name_required),
                String.valueOf(((TextInputLayout) add.findViewById(R.id.firstTIL)).getError()));
        type(add.getWindow().getDecorView(), R.id.firstTIL, "Vaccination");
        type(add.getWindow().getDecorView(), R.id.secondTIL, "");
        add.findViewById(R.id.saveTV).performClick();
        assertEquals(dash.getString(R.string.nick_name_required),
                String.valueOf(((TextInputLayout) add.findViewById(R.id.secondTIL)).getError()));
        // Neither refusal closes the dialog or adds to the four stored reasons.
        assertTrue(add.isShowing());
        assertEquals(4, AppHarness.server.store().reasons.size());
    }
}
