package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrelix.neodoctor.activities.DashBoardActivity;
import com.lorrelix.neodoctor.activities.HomeScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared test plumbing: a fresh replacement server and fresh app singletons per test, waiting, reading screens. */
public class AppHarness {
    public static StubServer server;

    /** Starts a fresh server, points the app at it and drops every singleton a previous test left. */
    public static StubServer startServer() throws Exception {
        stopServer();
        resetSingletons();
        server = StubServer.start();
        NetworkConstants.BASE_URL = server.baseUrl();
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    static void resetSingletons() throws Exception {
        File r = new File(AppHarness.class.getClassLoader().getResource("com/lorrelix/neodoctor/R.class").toURI());
        resetIn(r.getParentFile(), "com.lorrelix.neodoctor");
    }

    private static void resetIn(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                resetIn(f, pkg + "." + name);
            } else if (name.endsWith(".class") && !name.contains("$") && !name.equals("R.class")) {
                Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6));
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == c) {
                        field.setAccessible(true);
                        field.set(null, newInstanceOrNull(c));
                    }
                }
            }
        }
    }

    private static Object newInstanceOrNull(Class<?> c) {
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs the main looper until the condition holds, up to the given time. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 15000);
    }

    /** Waits until the activity starts another of the app's screens, and returns that Intent. */
    public static Intent waitForStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            started[0] = shadowOf(activity).getNextStartedActivity();
            if (started[0] != null && started[0].getComponent() == null) {
                System.out.println("(not an app screen: " + started[0] + ")");
                started[0] = null;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Builds and shows the activity the Intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the activity to start another one and opens it. */
    public static <T extends Activity> T follow(Activity activity) {
        Intent intent = waitForStarted(activity);
        if (intent == null) {
            throw new AssertionError(activity.getClass().getSimpleName() + " started no screen");
        }
        return open(intent);
    }

    /**
     * The dashboard's Today slot list once its fetch has answered; that fetch's modal progress keeps a user from moving on
     * before, and the slot provider hands its answer to whichever screen registered last.
     */
    public static ListView todaysSlots(DashBoardActivity dash) {
        ListView slots = dash.findViewById(R.id.lv_today_time_slot);
        if (!waitFor(() -> slots.getAdapter() != null && slots.getAdapter().getCount() > 1)) {
            throw new AssertionError("Today's slots never loaded");
        }
        return slots;
    }

    /**
     * Signs in through the app's own screens as a user would: the home screen's Doctor or Staff
     * button, the phone number and its confirmation, the OTP the server sent, the hospital when
     * several are listed, and the greeting. Returns the dashboard it opens.
     */
    public static DashBoardActivity signIn(boolean doctor, String mobile, String hospitalName) {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(doctor ? R.id.doctorButton : R.id.staffButton).performClick();
        return enterPhoneAndOtp(follow(home), mobile, hospitalName);
    }

    /** From the phone number screen: the number, OK, the OTP, then the hospital and the greeting. */
    public static DashBoardActivity enterPhoneAndOtp(Activity phone, String mobile, String hospitalName) {
        ((EditText) phone.findViewById(R.id.et_phone)).setText(mobile);
        shadowOf(phone).clickMenuItem(R.id.ic_action_next);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Activity otp = follow(phone);
        typeOtp(otp, server.lastOtp("+91-" + mobile));
        if (!waitFor(() -> dialogText().contains("Hi, "), 3000)) {
            Activity hospitals = follow(otp);
            ListView list = hospitals.findViewById(R.id.listView);
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text(list.getChildAt(i)).contains(hospitalName)) {
                    shadowOf(list).performItemClick(i);
                }
            }
            // The picker opens the dashboard itself, with no greeting.
            return (DashBoardActivity) follow(hospitals);
        }
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        return (DashBoardActivity) follow(otp);
    }

    /** Types the four OTP digits into their boxes; the fourth submits them. */
    public static void typeOtp(Activity otp, String code) {
        int[] boxes = {R.id.et_code_otp_one, R.id.et_code_otp_two, R.id.et_code_otp_three, R.id.et_code_otp_four};
        for (int i = 0; i < 4; i++) {
            ((EditText) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /** Clicks a button of the dialog shown last, waiting for one to show. */
    public static void clickDialogButton(int which) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(ShadowDialog.getLatestDialog(), which);
    }

    public static void clickDialogButton(Dialog dialog, int which) {
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of every shown TextView (buttons and fields included) under the view, one per line. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /** The text of the dialog shown last, or "" when none is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView()) : "";
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence s = ((TextView) view).getText();
            if (s != null && s.length() > 0) {
                out.append(s).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
