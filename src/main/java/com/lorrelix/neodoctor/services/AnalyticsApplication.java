/*
 * Keeps the process-wide application Context and one shared Google Analytics tracker, and offers
 * static helpers that send screen-view and event hits. onCreate must run before any helper,
 * because it sets the GoogleAnalytics instance that the helpers use to build the tracker on first
 * use. Each helper creates the tracker if it is missing, picking its configuration by whether the
 * network base URL equals the production one. It then stamps a user id built from the staff or
 * doctor name in the user singleton and sends its hits. Event category labels come from a nested
 * enum.
 */
package com.lorrelix.neodoctor.services;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.models.UserSingleton;

public class AnalyticsApplication extends Application {
    /**
     * Created once, on the first helper call, and reused after that, so any value set on it (user
     * id, screen name) stays for later hits until it is overwritten.
     */
    private static Tracker sTracker;
    private static GoogleAnalytics sAnalytics;
    /**
     * Set in onCreate; getContext returns null before that.
     */
    private static Context mContext;
    /**
     * Stays null, and version stays 0, if the package lookup below fails.
     */
    private static String versionCode;
    int version = 0;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored statically so that code without its own Context can reach it through getContext;
        // the application context is not tied to any activity's lifetime.
        mContext = getApplicationContext();
        sAnalytics = GoogleAnalytics.getInstance(this);
        PackageInfo pInfo = null;
        PackageManager manager = this.getPackageManager();
        try {
            // Flags 0 asks for the basic package record only; if the lookup throws, the catch only
            // prints the trace.
            pInfo = manager.getPackageInfo(
                    this.getPackageName(),
                    0
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pInfo != null) {
            version = pInfo.versionCode;
            versionCode = String.valueOf(version);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before onCreate so that classes in them can be found; it
        // comes after super.attachBaseContext, which gives the application its base context.
        MultiDex.install(this);
    }

    /**
     * Sends a screen view and then an event, passing category and action through as given.
     */
    public static void setDataTOServer(String screenName, String category, String action) {
        if (sTracker == null) {
            // The comparison ignores case, and it runs only while the tracker is null, so changing
            // the base URL later does not switch the tracker configuration.
            if (NetworkConstants.BASE_URL.equalsIgnoreCase(NetworkConstants.PROD_BASE_URL)) {
                sTracker = sAnalytics.newTracker(R.xml.new_global_tracker);
            } else {
                sTracker = sAnalytics.newTracker(R.xml.global_tracker);
            }
        }
        // Staff takes precedence over doctor: when a staff object exists, its name is used and the
        // doctor object is never checked. For first name Sam and last name Roe the id is "Sam Roe,
        // Android", and with a null last name it is "Sam, Android". A missing singleton, a missing
        // user object or a null first name gives "Doctor, Android".
        if (UserSingleton.getInstance() != null) {
            if (UserSingleton.getInstance().getObjStaff() != null) {
                if (UserSingleton.getInstance().getObjStaff().getFirstName() != null) {
                    String doctorName = UserSingleton.getInstance().getObjStaff().getFirstName();
                    if (UserSingleton.getInstance().getObjStaff().getLastName() != null) {
                        doctorName = doctorName + " " + UserSingleton.getInstance().getObjStaff().getLastName();
                    }
                    // "&uid" is the Analytics user-id parameter; set on the tracker, it applies to
                    // every hit sent afterwards.
                    sTracker.set("&uid", doctorName + ", Android");
                } else {
                    sTracker.set("&uid", "Doctor" + ", Android");
                }
            } else if (UserSingleton.getInstance().getObjDoctor() != null) {
                if (UserSingleton.getInstance().getObjDoctor().getFirstName() != null) {
                    String doctorName = UserSingleton.getInstance().getObjDoctor().getFirstName();
                    if (UserSingleton.getInstance().getObjDoctor().getLastName() != null) {
                        doctorName = doctorName + " " + UserSingleton.getInstance().getObjDoctor().getLastName();
                    }
                    sTracker.set("&uid", doctorName + ", Android");
                } else {
                    sTracker.set("&uid", "Doctor" + ", Android");
                }
            } else {
                sTracker.set("&uid", "Doctor" + ", Android");
            }
        } else {
            sTracker.set("&uid", "Doctor" + ", Android");
        }
        // The screen name is set on the tracker rather than on the hit, so it also tags the event
        // sent below and any later hits.
        sTracker.setScreenName(screenName);
        sTracker.send(new HitBuilders.ScreenViewBuilder().build());
        sTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    /**
     * Follows the same tracker and user-id steps as the overload above, but sends only the screen
     * view.
     */
    public static void setDataTOServer(String screenName) {
        if (sTracker == null) {
            if (NetworkConstants.BASE_URL.equalsIgnoreCase(NetworkConstants.PROD_BASE_URL)) {
                sTracker = sAnalytics.newTracker(R.xml.new_global_tracker);
            } else {
                sTracker = sAnalytics.newTracker(R.xml.global_tracker);
            }
        }
        if (UserSingleton.getInstance() != null) {
            if (UserSingleton.getInstance().getObjStaff() != null) {
                if (UserSingleton.getInstance().getObjStaff().getFirstName() != null) {
                    String doctorName = UserSingleton.getInstance().getObjStaff().getFirstName();
                    if (UserSingleton.getInstance().getObjStaff().getLastName() != null) {
                        doctorName = doctorName + " " + UserSingleton.getInstance().getObjStaff().getLastName();
                    }
                    sTracker.set("&uid", doctorName + ", Android");
                } else {
                    sTracker.set("&uid", "Doctor" + ", Android");
                }
            } else if (UserSingleton.getInstance().getObjDoctor() != null) {
                if (UserSingleton.getInstance().getObjDoctor().getFirstName() != null) {
                    String doctorName = UserSingleton.getInstance().getObjDoctor().getFirstName();
                    if (UserSingleton.getInstance().getObjDoctor().getLastName() != null) {
                        doctorName = doctorName + " " + UserSingleton.getInstance().getObjDoctor().getLastName();
                    }
                    sTracker.set("&uid", doctorName + ", Android");
                } else {
                    sTracker.set("&uid", "Doctor" + ", Android");
                }
            } else {
                sTracker.set("&uid", "Doctor" + ", Android");
            }
        } else {
            sTracker.set("&uid", "Doctor" + ", Android");
        }
        sTracker.setScreenName(screenName);
        sTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends only an event and sets no screen name, so the hit carries whatever screen name an
     * earlier call left on the tracker. eventCategory must not be null, because its value is read.
     */
    public static void setEvent(String action, EventCategory eventCategory) {
        if (sTracker == null) {
            if (NetworkConstants.BASE_URL.equalsIgnoreCase(NetworkConstants.PROD_BASE_URL)) {
                sTracker = sAnalytics.newTracker(R.xml.new_global_tracker);
            } else {
                sTracker = sAnalytics.newTracker(R.xml.global_tracker);
            }
        }
        if (UserSingleton.getInstance() != null) {
            if (UserSingleton.getInstance().getObjStaff() != null) {
                if (UserSingleton.getInstance().getObjStaff().getFirstName() != null) {
                    String doctorName = UserSingleton.getInstance().getObjStaff().getFirstName();
                    if (UserSingleton.getInstance().getObjStaff().getLastName() != null) {
                        doctorName = doctorName + " " + UserSingleton.getInstance().getObjStaff().getLastName();
                    }
                    sTracker.set("&uid", doctorName + ", Android");
                } else {
                    sTracker.set("&uid", "Doctor" + ", Android");
                }
            } else if (UserSingleton.getInstance().getObjDoctor() != null) {
                if (UserSingleton.getInstance().getObjDoctor().getFirstName() != null) {
                    String doctorName = UserSingleton.getInstance().getObjDoctor().getFirstName();
                    if (UserSingleton.getInstance().getObjDoctor().getLastName() != null) {
                        doctorName = doctorName + " " + UserSingleton.getInstance().getObjDoctor().getLastName();
                    }
                    sTracker.set("&uid", doctorName + ", Android");
                } else {
                    sTracker.set("&uid", "Doctor" + ", Android");
                }
            } else {
                sTracker.set("&uid", "Doctor" + ", Android");
            }
        } else {
            sTracker.set("&uid", "Doctor" + ", Android");
        }
        sTracker.send(new HitBuilders.EventBuilder().setCategory(eventCategory.getValue()).setAction(action).build());
    }

    /**
     * Each constant carries the label sent as the event category, and the label, not the constant
     * name, is what goes out; some labels, such as "error", "popup" and "dialog", are lower case.
     */
    public enum EventCategory {
        RELOAD("Reload"),
        CLICK_ACTION("Click Action"),
        BUTTON_ACTION("Button Action"),
        SEGMENT_ACTION("Segment Action"),
        NAVIGATION_MENU_ACTION("Navigation Menu Action"),
        DELETE("Delete"),
        SEARCH("Search"),
        SELECTION("Selection"),
        GOT_ERROR_FROM_SERVER("Got Error From Server"),
        ERROR("error"),
        ALERT("Alert"),
        NOTIFICATION("Push Notification"),
        NAVIGATION("Navigation"),
        APP_ACTION("App Action"),
        POPUP("popup"),
        DIALOG("dialog");
        private String value;

        private EventCategory(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
