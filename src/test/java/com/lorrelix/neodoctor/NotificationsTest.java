/*
 * Tests composing and sending notifications, their history, preview and settings screens, and push
 * handling, all against a local server started for each test. Compose tests reach each fragment
 * through the dashboard drawer, type into its fields and read back counts and previews. They send
 * through the toolbar menu and a confirm dialog, then check the new entry in the server's store.
 * The store holds 2 notifications at start, so a send is detected by the count reaching 3. Push
 * tests hand a data message to the messaging service and follow the Intent of the notification it
 * posts. The token test listens for the local broadcast the ID service sends.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrelix.neodoctor.activities.DashBoardActivity;
import com.lorrelix.neodoctor.activities.DoctorPatientIntentActivity;
import com.lorrelix.neodoctor.activities.MainActivity;
import com.lorrelix.neodoctor.activities.NotificationFullScreenImageActivity;
import com.lorrelix.neodoctor.activities.NotificationSendPersonList;
import com.lorrelix.neodoctor.activities.NotificationViewActivity;
import com.lorrelix.neodoctor.activities.OfficeHoursDetailsActivity;
import com.lorrelix.neodoctor.fragments.NotificationFragment;
import com.lorrelix.neodoctor.fragments.NotificationSettingFragment;
import com.lorrelix.neodoctor.fragments.SendNotificationFragment;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Composing and sending notifications (K1, K2), their history (K3, K4, K6), settings (K5), push (M1, M2). */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Second HTTP server that serves the link-preview page; only the link-preview send test
     * creates it, and tearDown stops it only when set.
     */
    private HttpServer page;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        // Stops the main server and, if one was started, the preview page server, so neither port
        // stays bound for the next test.
        AppHarness.stopServer();
        if (page != null) {
            page.stop(0);
        }
    }

    private static DashBoardActivity signInAnita() {
        // Signs in as the admin doctor with id 11; the sends, settings and pushes below are made
        // under this user.
        return AppHarness.signIn(true, "9876543210", "Lakeview Hospital");
    }

    /** Picks a drawer item and returns the fragment it put on screen. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T drawer(DashBoardActivity dash, int id) {
        // Selects the drawer item through the dashboard's listener, as a tap on the item would.
        dash.onNavigationItemSelected(DashBoardActivity.navigationView.getMenu().findItem(id));
        // The condition is true from the start, so this wait ends at its first check; the fragment
        // container is read after it.
        AppHarness.waitFor(() -> true);
        // Unchecked cast: the caller's variable type chooses T, so a different fragment fails at
        // the assignment.
        return (T) dash.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String shown(Fragment fragment, int id) {
        TextView view = fragment.getView().findViewById(id);
        // Returns "" for a view that is not shown, so asserts treat hidden and empty fields alike;
        // isShown is false when the view or any ancestor is not visible.
        return view.isShown() ? view.getText().toString() : "";
    }

    private static List<JSONObject> notifications() {
        // Copies the values while holding the store's lock, so the server's threads cannot change
        // the map while it is read.
        synchronized (AppHarness.server.store()) {
            return new ArrayList<>(AppHarness.server.store().notifications.values());
        }
    }

    private static void clickSend(DashBoardActivity dash) {
        // Waits until any dialog has text, which covers both the confirm dialog and the error
        // dialog for an empty message.
        shadowOf(dash).clickMenuItem(R.id.action_send);
        AppHarness.waitFor(() -> AppHarness.dialogText().length() > 0);
    }

    private static boolean hasPicture(View view, int id) {
        ImageView image = view.findViewById(id);
        // Counts as a picture only when the view is visible and holds a BitmapDrawable, so an
        // empty or hidden image view fails.
        return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void k1_composeWithLinkPreviewAndSendAsPushAndSms() throws Exception {
        String imageUrl = AppHarness.server.baseUrl() + "/images/offer.png";
        // Port 0 lets the system pick a free port; the link below is built from the port actually
        // bound.
        page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/camp", ex -> {
            byte[] html = ("<html><head><title>x</title><meta property=\"og:title\" content=\"Diabetes camp\">"
                    + "<meta property=\"og:description\" content=\"Free check-up\"><meta property=\"og:image\" content=\""
                    + imageUrl + "\"></head></html>").getBytes(StandardCharsets.UTF_8);
            // The body length is sent up front, then the bytes are written and the exchange is
            // closed.
            ex.sendResponseHeaders(200, html.length);
            ex.getResponseBody().write(html);
            ex.close();
        });
        page.start();
        String link = "http://127.0.0.1:" + page.getAddress().getPort() + "/camp";

        DashBoardActivity dash = signInAnita();
        SendNotificationFragment compose = drawer(dash, R.id.send_notification);
        // Waits for the app-patient count, loaded from the server, to show 2.
        assertTrue(AppHarness.waitFor(() -> shown(compose, R.id.notificationCountValueTextView).equals("2")));
        EditText text = compose.getView().findViewById(R.id.editTextMessage);
        // Builds 240 'a' characters; the field keeps 225, so the assert checks the field's length
        // limit.
        text.setText(new String(new char[240]).replace('\0', 'a'));
        assertEquals(225, text.length());
        ((Switch) compose.getView().findViewById(R.id.appUserSwitchButton)).performClick();
        assertEquals("2", shown(compose, R.id.smsCountValueTextView));
        assertEquals("4", shown(compose, R.id.totalCountValueTextView));

        String message = "Free diabetes camp on Sunday, details at " + link;
        text.setText(message);
        // The counter is 160 minus the message length. The fixed text is 41 characters and the
        // link is 22 plus the port's digits, so a five-digit port gives 68 characters and 92
        // remaining.
        assertEquals((160 - message.length()) + "/ 160 Characters remaining", shown(compose, R.id.tv_count));
        // The preview takes its title from og:title, not from the page's title element.
        assertTrue(AppHarness.waitFor(() -> shown(compose, R.id.titleTV).equals("Diabetes camp")));
        assertEquals("Free check-up", shown(compose, R.id.descriptionTV));
        assertTrue(hasPicture(compose.getView(), R.id.previewImage));
        // The image URL field is filled from og:image, so that URL is sent with the message.
        assertEquals(imageUrl, shown(compose, R.id.editTextImageUrl));

        clickSend(dash);
        // The confirm dialog names how many app patients will get the push.
        assertTrue(AppHarness.dialogText(), AppHarness.dialogText().contains("Message will be delivered to 2 App Patients"));
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The store held 2 notifications before this send, so the new one is the third and is read
        // at index 2.
        assertTrue(AppHarness.waitFor(() -> notifications().size() == 3));
        JSONObject sent = notifications().get(2);
        assertEquals(message, sent.getString("notification"));
        assertEquals(imageUrl, sent.getString("previewImageUrl"));
        assertEquals("Anita Sharma", sent.getString("senderName"));
        // Push and SMS counts are both 2, matching the counts shown before sending.
        assertEquals(2, sent.getInt("sendAsNotificationCount"));
        assertEquals(sent.toString(), 2, sent.getInt("sendAsTextCount"));
        // A successful send clears the message field and shows the success toast.
        assertTrue(AppHarness.waitFor(() -> shown(compose, R.id.editTextMessage).isEmpty()));
        assertEquals(dash.getString(R.string.notification_success_message), ShadowToast.getTextOfLatestToast());
        // The condition is never true, so this wait runs out its whole timeout of 500, giving the
        // image field and preview card time to clear before the checks.
        AppHarness.waitFor(() -> false, 500);
        assertEquals("", shown(compose, R.id.editTextImageUrl));
        assertEquals(View.GONE, compose.getView().findViewById(R.id.previewImageCardView).getVisibility());
    }

    @Test
    public void k1_aTypedImageUrlGoesWithItsOwnMessageOnly() throws Exception {
        DashBoardActivity dash = signInAnita();
        SendNotificationFragment compose = drawer(dash, R.id.send_notification);
        assertTrue(AppHarness.waitFor(() -> shown(compose, R.id.notificationCountValueTextView).equals("2")));
        String imageUrl = AppHarness.server.baseUrl() + "/images/offer.png";
        EditText image = compose.getView().findViewById(R.id.editTextImageUrl);
        image.setText(imageUrl);
        // Sends IME_ACTION_DONE to the image field, as the keyboard's done key would, so the typed
        // URL is taken up.
        image.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        EditText text = compose.getView().findViewById(R.id.editTextMessage);
        text.setText("Camp this Sunday");
        clickSend(dash);
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHarness.waitFor(() -> notifications().size() == 3));
        assertEquals(imageUrl, notifications().get(2).getString("previewImageUrl"));
        assertTrue(AppHarness.waitFor(() -> shown(compose, R.id.editTextMessage).isEmpty()));

        text.setText("OPD open on Monday");
        // After a send, new text hides the preview card instead of keeping the previous image.
        assertEquals(View.GONE, compose.getView().findViewById(R.id.previewImageCardView).getVisibility());
        clickSend(dash);
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHarness.waitFor(() -> notifications().size() == 4));
        // The second notification is stored with an empty image URL.
        assertEquals("", notifications().get(3).getString("previewImageUrl"));
    }

    @Test
    public void k1_emptyMessageIsRefused() {
        DashBoardActivity dash = signInAnita();
        SendNotificationFragment compose = drawer(dash, R.id.send_notification);
        clickSend(dash);
        assertTrue(AppHarness.dialogText(), AppHarness.dialogText().contains("Please enter message."));
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        AppHarness.waitFor(() -> false, 500);
        assertEquals(2, notifications().size());
        assertNotNull(compose.getView());
    }

    /** Opens the "Send to" picker from the compose screen, lets the user act on it, and hands its answer back. */
    private static void pickAudience(DashBoardActivity dash, SendNotificationFragment compose, java.util.function.Consumer<NotificationSendPersonList> choose) {
        // Tapping the "Send to" row starts the picker for a result; its Intent opens the picker
        // and later returns its answer.
        compose.getView().findViewById(R.id.sendPersonRL).performClick();
        Intent intent = shadowOf(dash).getNextStartedActivityForResult().intent;
        NotificationSendPersonList picker = AppHarness.open(intent);
        choose.accept(picker);
        // The choice must finish the picker, or it would have no result to hand back.
        assertTrue(picker.isFinishing());
        // Delivers the picker's result code and Intent to the dashboard, which passes them to the
        // compose screen.
        shadowOf(dash).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHarness.waitFor(() -> true);
    }

    @Test
    public void k2_sendToChoosesTheAudienceAndTheCountsFollow() throws Exception {
        DashBoardActivity dash = signInAnita();
        SendNotificationFragment compose = drawer(dash, R.id.send_notification);
        assertTrue(AppHarness.waitFor(() -> shown(compose, R.id.notificationCountValueTextView).equals("2")));
        ((Switch) compose.getView().findViewById(R.id.appUserSwitchButton)).performClick();
        assertTrue(AppHarness.waitFor(() -> shown(compose, R.id.totalCountValueTextView).equals("4")));

        pickAudience(dash, compose, picker -> {
            ListView doctors = picker.findViewById(R.id.doctorListView);
            // Waits until the other doctor's row has loaded before reading the rows.
            AppHarness.waitFor(() -> AppHarness.text(picker).contains("Dr.Priya"));
            String rows = AppHarness.text(picker);
            assertTrue(rows, rows.contains("All Patients") && rows.contains("Staff") && rows.contains("Dr.Anita Sharma's Patient"));
            shadowOf(doctors).populateItems();
            for (int i = 0; i < doctors.getChildCount(); i++) {
                if (AppHarness.text(doctors.getChildAt(i)).contains("Dr.Priya")) {
                    // Clicks the row's common layout, which is what takes the choice; the loop
                    // stops at the first matching row.
                    doctors.getChildAt(i).findViewById(R.id.linearLayoutCommon).performClick();
                    break;
                }
            }
        });
        assertTrue(shown(compose, R.id.sendPersonTextView), shown(compose, R.id.sendPersonTextView).startsWith("Dr.Priya"));
        // For that doctor the total and push counts are 2 and the SMS count is 0, even though the
        // SMS switch was turned on earlier.
        assertTrue(AppHarness.waitFor(() -> shown(compose, R.id.totalCountValueTextView).equals("2")));
        assertEquals("2", shown(compose, R.id.notificationCountValueTextView));
        assertEquals("0", shown(compose, R.id.smsCountValueTextView));

        // Ticks the hospital-staff box inside the picker; that is enough to finish it.
        pickAudience(dash, compose, picker -> ((TextView) picker.findViewById(R.id.hospitalStaffCB)).performClick());
        // The failure message is the whole compose text; the header must show the staff-delivery
        // wording instead of the patient one.
        assertEquals(AppHarness.text(compose.getView()), dash.getString(R.string.delivered_count_for_staff_text), shown(compose, R.id.deliveredHeaderTextView));
        assertEquals("", shown(compose, R.id.totalCountValueTextView));

        ((EditText) compose.getView().findViewById(R.id.editTextMessage)).setText("Staff meeting at 5 pm");
        clickSend(dash);
        AppHarness.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHarness.waitFor(() -> notifications().size() == 3));
        JSONObject sent = notifications().get(2);
        // A staff send is flagged staffOnly on the server and still records 2 pushes.
        assertTrue(sent.getBoolean("staffOnly"));
        assertEquals(2, sent.getInt("sendAsNotificationCount"));
    }

    private static String istTime(Date date) {
        // Writes the wall-clock time in Asia/Kolkata in the pattern used for createdAt; the 'Z' is
        // quoted literal text, not a zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return f.format(date);
    }

    private static ListView historyList(NotificationFragment history) {
        // Measures and lays out the list at 480×800, so it has a size and visible rows when
        // setSelection asks it to scroll.
        ListView list = history.getView().findViewById(R.id.listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String row(ListView list, int i) {
        // Builds the row view straight from the adapter with no recycled view, so any position can
        // be read whether or not it is on screen.
        return AppHarness.text(list.getAdapter().getView(i, null, list));
    }

    @Test
    public void k3_historyIsNewestFirstPagedAndSearchable() throws Exception {
        synchronized (AppHarness.server.store()) {
            for (int k = 0; k < 9; k++) {
                // 86400000 ms is one day, so notice k is dated 10 + k days ago; notice 0 is the
                // newest of these and notice 8 the oldest.
                AppHarness.server.store().notifications.put(String.valueOf(10 + k), new JSONObject()
                        .put("notificationHistoryId", 10 + k).put("notificationId", 10 + k).put("idHospital", 1)
                        .put("notification", "Old notice " + k).put("senderName", "Meena Joshi").put("previewImageUrl", "")
                        .put("createdAt", istTime(new Date(System.currentTimeMillis() - (10 + k) * 86400000L)))
                        .put("sendAsNotificationCount", 1).put("sendAsTextCount", 0).put("totalSeenCount", 0));
            }
        }
        DashBoardActivity dash = signInAnita();
        NotificationFragment history = drawer(dash, R.id.notification);
        assertTrue(AppHarness.waitFor(() -> historyList(history).getAdapter().getCount() >= 10));
        ListView list = historyList(history);
        // The 2 stored notifications are newer than every added notice, so they come first,
        // followed by notice 0.
        assertTrue(row(list, 0), row(list, 0).contains("OPD closed on Monday"));
        assertTrue(row(list, 1), row(list, 1).contains("Free diabetes check-up camp"));
        assertTrue(row(list, 2), row(list, 2).contains("Old notice 0"));

        // Selecting the last loaded row scrolls to the end, which must fetch the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        // The loading footer is counted by the adapter, so it is subtracted; 11 rows means every
        // notice is loaded.
        assertTrue(AppHarness.waitFor(() -> historyList(history).getAdapter().getCount() - historyList(history).getFooterViewsCount() == 11));
        assertTrue(row(list, 10), row(list, 10).contains("Old notice 8"));

        // The row with a picture shows it, and a tap opens it full screen (K6)
        assertTrue(AppHarness.waitFor(() -> hasPicture(list.getAdapter().getView(1, null, list), R.id.image_post_set)));
        list.getAdapter().getView(1, null, list).findViewById(R.id.image_post_set).performClick();
        // The image tap starts the full-screen image activity with the image URL as an extra.
        Intent full = shadowOf(dash).getNextStartedActivity();
        assertEquals(NotificationFullScreenImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(AppHarness.server.baseUrl() + "/images/offer.png", full.getStringExtra("imageUrl"));

        // Its menu shares the text
        list.getAdapter().getView(0, null, list).findViewById(R.id.more_icon_image_view).performClick();
        // The row's ⋮ tap opens a sheet dialog, the most recent dialog, whose share action is
        // clicked next.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.shareActionRelativeLayout).performClick();
        Intent share = shadowOf(dash).getNextStartedActivity();
        // Sharing wraps a send Intent in a chooser; the wrapped Intent carries the notification
        // text.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("OPD closed on Monday for maintenance",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Search
        MenuItem search = DashBoardActivity.toolbar.getMenu().findItem(R.id.m_search);
        // The search view lives in the toolbar's action view, so the item is expanded before the
        // view is looked up.
        search.expandActionView();
        SearchView searchView = search.getActionView().findViewById(R.id.search_view);
        // With submit false the query is only typed, and the list filters to the matching
        // notification.
        searchView.setQuery("diabetes camp", false);
        assertTrue(AppHarness.waitFor(() -> historyList(history).getAdapter().getCount() == 1));
        assertTrue(row(list, 0), row(list, 0).contains("Free diabetes check-up camp"));
    }

    /** Drawer Notification History → a row's menu → Preview. */
    private static NotificationViewActivity preview(DashBoardActivity dash, String text) {
        // Clicks the ⋮ icon of every row containing the text; the sheet of the last click is the
        // latest dialog, and its Preview action is clicked.
        NotificationFragment history = drawer(dash, R.id.notification);
        AppHarness.waitFor(() -> historyList(history).getAdapter().getCount() >= 2);
        ListView list = historyList(history);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).contains(text)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.more_icon_image_view).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.previewActionRelativeLayout).performClick();
        // The Preview action starts the view screen, which is followed and cast.
        return (NotificationViewActivity) AppHarness.follow(dash);
    }

    @Test
    public void k4_previewShowsTheNotificationAndItsDeliveryFigures() {
        DashBoardActivity dash = signInAnita();
        NotificationViewActivity view = preview(dash, "Free diabetes check-up camp");
        // The delivery figures load after the screen opens; the extra-information block becomes
        // visible only when they are ready.
        assertTrue(AppHarness.waitFor(() -> view.findViewById(R.id.extra_information_rl).getVisibility() == View.VISIBLE));
        String shown = AppHarness.text(view);
        assertTrue(shown, shown.contains("Free diabetes check-up camp this Sunday"));
        assertTrue(shown, shown.contains("Sent By Meena Joshi"));
        assertTrue(shown, shown.contains("Lakeview Hospital"));
        // Checks the exact rendered format of the seen and tapped figures, then the SMS and total
        // figures.
        assertEquals("2 / 1 Tapped", ((TextView) view.findViewById(R.id.tv_seen)).getText().toString());
        assertEquals("2", ((TextView) view.findViewById(R.id.tv_sms)).getText().toString());
        assertEquals("4", ((TextView) view.findViewById(R.id.tv_totalNotification)).getText().toString());
        assertTrue(AppHarness.waitFor(() -> hasPicture(view.getWindow().getDecorView(), R.id.image_post_set)));
    }

    @Test
    public void k5_settingsListEachEventWithASwitchCheckAllAndSave() throws Exception {
        DashBoardActivity dash = signInAnita();
        NotificationSettingFragment settings = drawer(dash, R.id.notification_setting);
        ListView list = settings.getView().findViewById(R.id.listView);
        // 4 rows: the "All notifications" row and 3 event rows.
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 4));
        shadowOf(list).populateItems();
        String shown = AppHarness.text(list);
        assertTrue(shown, shown.contains("All notifications") && shown.contains("When an app patient arrives")
                && shown.contains("A summary of the day's queue every evening"));
        // Row 0 holds the master switch and row 3 the daily-summary switch, which starts off.
        Switch all = list.getChildAt(0).findViewById(R.id.switchButton);
        Switch daily = list.getChildAt(3).findViewById(R.id.switchButton);
        assertFalse(daily.isChecked());
        all.performClick();
        shadowOf(list).populateItems();
        // Rows are populated again after the master click, so the rebuilt row 3 is read; its
        // switch must now be on.
        assertTrue(((Switch) list.getChildAt(3).findViewById(R.id.switchButton)).isChecked());
        ((Switch) list.getChildAt(1).findViewById(R.id.switchButton)).performClick();

        shadowOf(dash).clickMenuItem(R.id.action_save);
        // Saving is done once the confirmation toast shows.
        assertTrue(AppHarness.waitFor(() -> "Notification settings saved".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject saved;
        synchronized (AppHarness.server.store()) {
            // Settings are stored per doctor id as a JSON object keyed by event id, and read under
            // the store's lock.
            saved = AppHarness.server.store().notificationSettings.get("11");
        }
        // The switch turned back off is stored as event 1 false, while events 2 and 3 stay true.
        assertFalse(saved.toString(), saved.getBoolean("1"));
        assertTrue(saved.getBoolean("2"));
        assertTrue(saved.getBoolean("3"));
    }

    @Test
    public void k6_anImageOpensFullScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationFullScreenImageActivity.class);
        intent.putExtra("imageUrl", AppHarness.server.baseUrl() + "/images/offer.png");
        NotificationFullScreenImageActivity full = AppHarness.open(intent);
        assertTrue(AppHarness.waitFor(() -> hasPicture(full.getWindow().getDecorView(), R.id.fullScreenImageView)));
        assertEquals(View.GONE, full.findViewById(R.id.profileProgressBar).getVisibility());
    }

    /** Delivers a data push to the messaging service and returns the MainActivity Intent its notification opens. */
    private static Intent receivePush(String customData, String message) {
        // Builds a data-only message from a Bundle and calls onMessageReceived on a created
        // service, as delivery of a push would.
        Bundle data = new Bundle();
        data.putString("message", message);
        data.putString("customData", customData);
        Robolectric.buildService(MyFireBaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification posted = null;
        // Finds the posted notification by its content text, keeping the last match; if none
        // matches, posted stays null and the next line throws.
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            posted = message.equals(shadowOf(n).getContentText().toString()) ? n : posted;
        }
        // The notification's PendingIntent keeps the Intent it will open; a tap must land on
        // MainActivity first.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    @Test
    public void m1_bookingPushOpensThatSlotsQueue() throws Exception {
        signInAnita();
        int slot;
        synchronized (AppHarness.server.store()) {
            // Reads the time slot of the stored intent with id 1, so the push names a slot that
            // exists on the server.
            slot = AppHarness.server.store().intents.get("1").getInt("timeslotId");
        }
        // customData is written in the key=value form inside braces that the service reads.
        Intent tap = receivePush("{notificationEventType=App_Patient_Intent_Addition, doctor_id=11, time_slot_id=" + slot + "}",
                "Kavita Patel booked a visit");
        Activity main = AppHarness.open(tap);
        DashBoardActivity dash = (DashBoardActivity) AppHarness.follow(main);
        Activity hours = AppHarness.follow(dash);
        assertTrue(hours instanceof OfficeHoursDetailsActivity);
        Intent queue = AppHarness.waitForStarted(hours);
        assertEquals(DoctorPatientIntentActivity.class.getName(), queue.getComponent().getClassName());
        // The queue receives the pushed slot and doctor as extras, and its first row shows the
        // booked patient.
        assertEquals(slot, queue.getIntExtra("selectedTimeSlotId", 0));
        assertEquals("11", queue.getStringExtra("selectedDoctorId"));
        Activity q = AppHarness.open(queue);
        assertTrue(AppHarness.waitFor(() -> AppHarness.text(q).contains("1. Ms. Kavita Patel")));
    }

    @Test
    public void m1_marketingPushOpensTheHistory() {
        signInAnita();
        Intent tap = receivePush("{notificationEventType=Marketing_Related}", "A new offer from Lakeview Hospital");
        DashBoardActivity dash = (DashBoardActivity) AppHarness.follow(AppHarness.open(tap));
        AppHarness.waitFor(() -> true);
        Fragment shown = dash.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof NotificationFragment);
        assertTrue(AppHarness.waitFor(() -> historyList((NotificationFragment) shown).getAdapter().getCount() == 2));
    }

    @Test
    public void m1_twoPushesBeforeATapEachOpenTheirOwnScreen() {
        signInAnita();
        Intent booking = receivePush("{notificationEventType=App_Patient_Intent_Addition, doctor_id=11, time_slot_id=7}",
                "Kavita Patel booked a visit");
        Intent marketing = receivePush("{notificationEventType=Marketing_Related}", "A new offer from Lakeview Hospital");
        assertEquals("Marketing_Related", marketing.getStringExtra(MainActivity.NOTIFICATION_TYPE_KEY));
        assertEquals("App_Patient_Intent_Addition", booking.getStringExtra(MainActivity.NOTIFICATION_TYPE_KEY));
        assertEquals(7, booking.getIntExtra(MainActivity.TIME_SLOT_ID_KEY, 0));
        DashBoardActivity dash = (DashBoardActivity) AppHarness.follow(AppHarness.open(marketing));
        AppHarness.waitFor(() -> true);
        assertTrue(dash.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NotificationFragment);
    }

    @Test
    public void m2_tokenRefreshStoresTheTokenAndBroadcastsIt() {
        Context app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver store the Intent, since the local
        // variable must be effectively final.
        final Intent[] heard = new Intent[1];
        // The receiver is registered before the service starts, so the broadcast cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0] = intent;
            }
        }, new IntentFilter(FirebaseIDService.REGISTRATION_SUCCESS));
        // Creates the service with the instance-id Intent, then starts it with flags 0 and start
        // id 1.
        Robolectric.buildService(FirebaseIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        assertTrue(AppHarness.waitFor(() -> heard[0] != null));
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, heard[0].getStringExtra("token"));
        // The token is saved under regId in the service's preference file as well as sent in the
        // broadcast.
        assertEquals(token, app.getSharedPreferences(FirebaseIDService.SHARED_PREF, Context.MODE_PRIVATE).getString("regId", null));
    }
}
