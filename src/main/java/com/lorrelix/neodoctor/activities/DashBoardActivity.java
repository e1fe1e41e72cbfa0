/*
 * Runs the main dashboard: a navigation drawer whose items swap screens into
 * R.id.fragment_container, start other activities, share the app, open the store page or log out.
 * onCreate reads the launch intent's notification extras and may ask once about notifications when
 * a Firebase token exists. It then builds the drawer and its header, registers with
 * DoctorDataProvider, starts a parent-doctor fetch and picks the first screen: one chosen by the
 * notification type, or the drawer's first item. setNavigationViewData fills the header (name,
 * subtitles, status badge, photo) from the doctor or staff member held in UserSingleton. It runs
 * again in onResume, after a photo download, after parent doctors arrive and from
 * recreateNavigationDrawer. Menu text colours always go through resetAllMenuItemsTextColor
 * followed by setTextColorForMenuItem on the chosen item.
 */
package com.lorrelix.neodoctor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorrelix.neodoctor.DoctorFragment;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.RecreateNavigationDrawerObserver;
import com.lorrelix.neodoctor.TodayTimeSlotFragment;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.data_providers.UserDataProvider;
import com.lorrelix.neodoctor.fragments.AddUpdateDoctorListFragment;
import com.lorrelix.neodoctor.fragments.AppBenefitFragment;
import com.lorrelix.neodoctor.fragments.AppInfoFragment;
import com.lorrelix.neodoctor.fragments.ContactFragment;
import com.lorrelix.neodoctor.fragments.DepartmentListFragment;
import com.lorrelix.neodoctor.fragments.NotificationFragment;
import com.lorrelix.neodoctor.fragments.NotificationSettingFragment;
import com.lorrelix.neodoctor.fragments.PatientFragment;
import com.lorrelix.neodoctor.fragments.ReasonListFragment;
import com.lorrelix.neodoctor.fragments.SendNotificationFragment;
import com.lorrelix.neodoctor.fragments.StaffListFragment;
import com.lorrelix.neodoctor.fragments.StatisticsListFragment;
import com.lorrelix.neodoctor.interfaces.OnMakePreviewUrlListner;
import com.lorrelix.neodoctor.interfaces.OnNotificationListener;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.Staff;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DashBoardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        NetworkInteraction.NetworkInteractionImageDataObserver, DoctorDataProvider.DoctorDataProviderObserver,
        SendNotificationFragment.OnFragmentInteractionListener, UserDataProvider.UserDataProviderObserver,
        KeyEvent.Callback, RecreateNavigationDrawerObserver {

    /**
     * Public and static, so any class can reach the toolbar, drawer and menu view. Each onCreate
     * reassigns them, so they point at the views of the most recently created dashboard.
     */
    public static Toolbar toolbar;
    public static DrawerLayout drawer;
    public static NavigationView navigationView;
    /**
     * Extra key names, public and static but not final. STAFF_OBJECT_KEY is the key this class
     * puts into the edit-profile intent.
     */
    public static String DOCTOR_OBJECT_KEY = "objDoctor";
    public static String PROFILE_PHOTO_OBJECT_KEY = "objProfilePhoto";
    public static String STAFF_OBJECT_KEY = "objStaff";

    /**
     * Points at the DoctorFragment that was just committed for one of the doctor-family drawer
     * items. Each of those items shares that one fragment, so the fragment learns through this
     * listener which item opened it.
     */
    private OnDrawerItemChangeListener onDrawerItemChangeListener;
    /**
     * Assigned only on the patient-addition notification path, and only while still null. It is
     * cast from the fragment found in the container, so that fragment must implement
     * OnNotificationListener.
     */
    private OnNotificationListener mListnerNotification;
    private SendNotificationFragment.OnFragmentInteractionListener onFragmentInteractionListener;
    private OnMakePreviewUrlListner onMakePreviewUrlListner;

    /**
     * Set only by the logout branch of onNavigationItemSelected. onDestroy unregisters it only
     * when it is non-null. The providers created in the dialog handler and in onCreate's logout
     * branch are local and are not kept here.
     */
    private UserDataProvider userDataProvider;

    /**
     * Built once per activity creation with the pattern dd-MMMM-yyyy in Locale.US: a two-digit
     * day, the full English month name and a four-digit year. The month stays in English whatever
     * the device language is. It becomes the toolbar title of the Today screen.
     */
    private String todayDate;

    private Bitmap profileImageBitmap;

    /**
     * The drawer's menu, cached in onCreate. arrangeNavigationMenu reads it, so it must be set
     * before that method runs, including the later calls from recreateNavigationDrawer.
     */
    private Menu navigationMenu;

    private TextView headerOneTextView;
    private TextView subHeaderOneTextView;
    private TextView subHeaderTwoTextView;

    /**
     * Always visible. setNavigationViewData gives it a green tick or a red cross background from
     * the user's isActive flag.
     */
    private TextView onlineBadgeTV;

    private CircleImageView circleImageView;

    /**
     * Read from the launch intent in onCreate. isFromNotificationKey alone decides between the
     * notification-driven first screen and the default first-menu-item screen.
     */
    private boolean isFromNotificationKey;
    private boolean notificationFlag;
    private boolean isForSignUp;
    /**
     * Firebase registration token captured in onCreate. It is sent to the server only when the
     * user taps OK in the permission dialog.
     */
    private String NOT_TOKEN;
    /**
     * Remembered only when the add/update-doctor item is chosen, and never cleared here. onResume
     * therefore combines it with a tag lookup to decide whether AddUpdateDoctorListFragment is
     * still there to receive provider updates.
     */
    private MenuItem menuItem;
    /**
     * Notification payload from the launch intent. timeSlotId falls back to 0 when the
     * "time_slot_id" extra is missing. doctorId stays null when "doctor_id" is missing.
     */
    private String notificationType;
    private String doctorId;
    private int timeSlotId;


    /**
     * DoctorFragment instances are assigned to and cast to this type, so DoctorFragment implements
     * it. The activity calls it with the chosen drawer item right after committing the fragment.
     */
    public interface OnDrawerItemChangeListener {
        public void onDrawerItemChange(MenuItem menuItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call order here matters: the layout must be set before findViewById, and the toolbar
        // must be installed as action bar before the drawer toggle uses it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer_layout);

        toolbar = findViewById(R.id.toolbar);

        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.dashboard_screen));

        setSupportActionBar(toolbar);
        // Missing extras default to false, or to null for the event type, so a normal launch takes
        // the default-screen branch below.
        isFromNotificationKey = getIntent().getBooleanExtra("isFromNotification", false);
        notificationFlag = getIntent().getBooleanExtra("notificationFlag", false);
        notificationType = getIntent().getStringExtra("notificationEventType");
        isForSignUp = getIntent().getBooleanExtra("isForSignUp", false);
        // The token can be null before Firebase has registered the device. In that case no dialog
        // appears and nothing is sent; the prompt can only appear on a later creation once a token
        // exists.
        if (FirebaseInstanceId.getInstance().getToken() != null) {
            NOT_TOKEN = FirebaseInstanceId.getInstance().getToken();

            // This activity only reads this preference. Both dialog buttons record the answer
            // through UserSingleton.setNotificationFlag and do not write the preference directly.
            SharedPreferences prefs = getSharedPreferences("com.lorrelix.neoDoctor.user.key", Context.MODE_PRIVATE);
            boolean oldflag = prefs.getBoolean("notificationFlag", false);
            // Ask for notification permission only until the user has answered once
            if (!oldflag) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.full_app_name) + " Would Like to Send You Notifications");
                // OK sends the cached token to the server through a new UserDataProvider that is
                // not kept in the field. It also marks the prompt as answered.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AnalyticsApplication.setDataTOServer("Notification Allow popup", "", "Ok");
                        UserDataProvider userDataProvider = new UserDataProvider(DashBoardActivity.this);
                        userDataProvider.notificationService(DashBoardActivity.this, NOT_TOKEN);
                        UserSingleton.getInstance().setNotificationFlag(true);
                    }
                });
                // Don't Allow also sets the flag to true, so the prompt counts as answered either
                // way. The only difference is that no token is sent.
                builder.setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();
                        UserSingleton.getInstance().setNotificationFlag(true);
                        AnalyticsApplication.setDataTOServer("Notification Don't Allow", "", "Don't Allow");
                    }
                });
                builder.show();
            }
        }
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMMM-yyyy", Locale.US);
        // Computed once, at creation. Reopening the Today item later in this activity's life
        // reuses this string.
        todayDate = df.format(c.getTime());

        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's hamburger icon to the drawer. syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon's own colours instead of tinting them all one
        // colour.
        navigationView.setItemIconTintList(null);

        // The header is inflated in code, so its views are looked up on navHeaderView and not on
        // the activity layout.
        View navHeaderView = navigationView.inflateHeaderView(R.layout.navigation_header_menu);
        headerOneTextView = navHeaderView.findViewById(R.id.headerOneTextView);
        subHeaderOneTextView = navHeaderView.findViewById(R.id.subHeaderOneTextView);
        subHeaderTwoTextView = navHeaderView.findViewById(R.id.subHeaderTwoTextView);
        circleImageView = navHeaderView.findViewById(R.id.profilePhotoImageView);

        onlineBadgeTV = navHeaderView.findViewById(R.id.onlineBadgeTV);
        onlineBadgeTV.setVisibility(View.VISIBLE);

        // Registering before the fetch means the activity is already an observer when
        // parentDoctorDataChanged is delivered.
        DoctorDataProvider.getInstance().addObserver(this);

        DoctorDataProvider.getInstance().fetchParentDoctors(this);

        navigationMenu = navigationView.getMenu();
        // Visibility rules are applied before the first item is picked and coloured. This requires
        // a non-null secret key and, for the staff key, a non-null staff object.
        arrangeNavigationMenu();
        // This local shadows the menuItem field. Index 0 is whatever item comes first in the menu,
        // and it drives the default screen below.
        MenuItem menuItem = navigationMenu.getItem(0);

        // Every title is reset to its default colour and the first item is made black. The chosen
        // branch then overrides its own item's colour.
        resetAllMenuItemsTextColor(navigationView);
        setTextColorForMenuItem(menuItem, R.color.neo_black_color_common);
        if (isFromNotificationKey) {
            // Event types are matched ignoring case, so for example "app_patient_intent_addition"
            // also opens the doctor screen. Any other type, or a null one, commits no fragment on
            // the notification path.
            if (notificationType != null && (notificationType.equalsIgnoreCase("App_Patient_Intent_Addition") ||
                    notificationType.equalsIgnoreCase("Walkin_Patient_Intent_Addition"))) {

                // The doctor entry is taken by position 1, so moving items in the menu changes
                // which entry gets coloured here.
                MenuItem menuDoctor = navigationMenu.getItem(1);
                toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
                setTextColorForMenuItem(menuDoctor, R.color.doctor_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new DoctorFragment(), "doctor_fragment");
                // This path names its back-stack entry, while every other screen change pushes an
                // unnamed entry.
                ft.addToBackStack("doctor_fragment");
                ft.commit();
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_doctor_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                // commit only schedules the transaction. Running pending transactions now makes
                // findFragmentById return the new DoctorFragment; otherwise it would still find
                // nothing at this point in onCreate.
                getSupportFragmentManager().executePendingTransactions();
                doctorId = getIntent().getStringExtra("doctor_id");
                timeSlotId = getIntent().getIntExtra("time_slot_id", 0);
                Fragment fragment = (Fragment) this.getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container);
                if (fragment != null && fragment instanceof DoctorFragment) {
                    if (mListnerNotification == null) {
                        mListnerNotification = (OnNotificationListener) fragment;
                    }
                    // Hands the event type, doctor id and time-slot id to the fragment, so it can
                    // open the matching doctor and slot.
                    mListnerNotification.setDataFromNotification(notificationType, doctorId, timeSlotId);
                    onDrawerItemChangeListener = (OnDrawerItemChangeListener) fragment;
                    // The item passed here is the local first menu item at index 0, not
                    // menuDoctor.
                    onDrawerItemChangeListener.onDrawerItemChange(menuItem);
                }

            } else if (notificationType != null && notificationType.equalsIgnoreCase("Marketing_Related")) {

                // Reached through top-level item 4's submenu, so item 4 must have a submenu with
                // at least one child. setCheckedItem highlights it as the checked entry.
                MenuItem menuNotificationFragment = navigationMenu.getItem(4).getSubMenu().getItem(0);
                navigationView.setCheckedItem(menuNotificationFragment.getItemId());
                toolbar.setTitle(getResources().getString(R.string.notification_fragment_title));
                setTextColorForMenuItem(menuNotificationFragment, R.color.notification_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new NotificationFragment(), "notification_fragment");
                ft.addToBackStack(null);
                ft.commit();
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_notification_history_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            }

        } else {

            // Starts the drawer's first item the same way a tap would. Each id has its own
            // separate if, and only the block matching item 0's id does anything.
            int id = menuItem.getItemId();

            // The Today screen uses the formatted date as its title instead of a string resource.
            if (id == R.id.today) {


                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_toady_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(todayDate);
                setTextColorForMenuItem(menuItem, R.color.today_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new TodayTimeSlotFragment(), "today_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
            // Seven items (doctors, status, office hours, assistant, reason, staff link, profile)
            // all open a new DoctorFragment. They differ only in analytics event and colour, and
            // the fragment learns which one was chosen through onDrawerItemChange.
            if (id == R.id.doctors) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_doctor_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.doctor_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                DoctorFragment doctorFragment = new DoctorFragment();
                ft.replace(R.id.fragment_container, doctorFragment, "doctor_fragment");
                ft.addToBackStack(null);
                ft.commit();
                onDrawerItemChangeListener = doctorFragment;
                onDrawerItemChangeListener.onDrawerItemChange(menuItem);
            }
            if (id == R.id.status) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_status_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.status_edit_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                DoctorFragment doctorFragment = new DoctorFragment();
                ft.replace(R.id.fragment_container, doctorFragment, "doctor_fragment");
                ft.addToBackStack(null);
                ft.commit();
                onDrawerItemChangeListener = doctorFragment;
                onDrawerItemChangeListener.onDrawerItemChange(menuItem);
            }
            if (id == R.id.officeHours) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_office_hours_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.add_office_hours_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                DoctorFragment doctorFragment = new DoctorFragment();
                ft.replace(R.id.fragment_container, doctorFragment, "doctor_fragment");
                ft.addToBackStack(null);
                ft.commit();
                onDrawerItemChangeListener = doctorFragment;
                onDrawerItemChangeListener.onDrawerItemChange(menuItem);
            }
            if (id == R.id.assistant) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_add_assistant_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.add_assistant_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                DoctorFragment doctorFragment = new DoctorFragment();
                ft.replace(R.id.fragment_container, doctorFragment, "doctor_fragment");
                ft.addToBackStack(null);
                ft.commit();
                onDrawerItemChangeListener = doctorFragment;
                onDrawerItemChangeListener.onDrawerItemChange(menuItem);
            }
            if (id == R.id.doctorToReason) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_doctor_to_reason_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.doctor_reason_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                DoctorFragment doctorFragment = new DoctorFragment();
                ft.replace(R.id.fragment_container, doctorFragment, "doctor_fragment");
                ft.addToBackStack(null);
                ft.commit();
                onDrawerItemChangeListener = doctorFragment;
                onDrawerItemChangeListener.onDrawerItemChange(menuItem);
            }
            if (id == R.id.doctorToStaff) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_doctor_to_staff_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.doctor_staff_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                DoctorFragment doctorFragment = new DoctorFragment();
                ft.replace(R.id.fragment_container, doctorFragment, "doctor_fragment");
                ft.addToBackStack(null);
                ft.commit();
                onDrawerItemChangeListener = doctorFragment;
                onDrawerItemChangeListener.onDrawerItemChange(menuItem);
            }
            if (id == R.id.profile) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_profile_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.edit_profile_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                DoctorFragment doctorFragment = new DoctorFragment();
                ft.replace(R.id.fragment_container, doctorFragment, "doctor_fragment");
                ft.addToBackStack(null);
                ft.commit();
                onDrawerItemChangeListener = doctorFragment;
                onDrawerItemChangeListener.onDrawerItemChange(menuItem);
            }

            if (id == R.id.statics) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_statistics_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.section_statistics));
                setTextColorForMenuItem(menuItem, R.color.statics_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new StatisticsListFragment(), "statistic_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
            // Storing the item lets onResume route provider updates to AddUpdateDoctorListFragment
            // while that screen is showing.
            if (id == R.id.addUpdateDoctor) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_add_doctor_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.add_update_doctor_icon_color);
                this.menuItem = menuItem;
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new AddUpdateDoctorListFragment(), "add_update_doctor_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
            if (id == R.id.staff) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_staff_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.section_staff));
                setTextColorForMenuItem(menuItem, R.color.staff_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new StaffListFragment(), "staff_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
            if (id == R.id.reason) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_reason_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.section_reason));
                setTextColorForMenuItem(menuItem, R.color.reason_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new ReasonListFragment(), "reason_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
            if (id == R.id.department) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_department_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.section_department));
                setTextColorForMenuItem(menuItem, R.color.department_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new DepartmentListFragment(), "department_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
            if (id == R.id.notification) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_notification_history_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.notification_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.notification_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new NotificationFragment(), "notification_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
            if (id == R.id.send_notification) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_notification_compose_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.new_notification_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.compose_notification_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new NotificationFragment(), "send_notification_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
            if (id == R.id.hospital_setting) {
                setTextColorForMenuItem(menuItem, R.color.edit_profile_icon_color);
                Intent intent = new Intent(this, HospitalListActivity.class);
                // The cast requires getHospitalList to return a Serializable list, such as an
                // ArrayList; any other list type throws ClassCastException here.
                intent.putExtra("listHospital", (Serializable) UserSingleton.getInstance().getHospitalList());
                startActivity(intent);
            }
            if (id == R.id.notification_setting) {
                toolbar.setTitle(getResources().getString(R.string.notification_setting_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.notification_center_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new NotificationSettingFragment(), "notification_setting_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
            if (id == R.id.patient) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_patient_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.patient_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.patient_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new PatientFragment(), "patient_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
            if (id == R.id.app_benefit) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_app_benefit_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.app_benefit_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.app_benefit_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new AppBenefitFragment(), "app_benefit_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
            // This start-up variant checks that some app can handle ACTION_SEND before showing the
            // chooser.
            if (id == R.id.share_patient_app) {
                setTextColorForMenuItem(menuItem, R.color.share_icon_color);
                String message = "Download free" + getResources().getString(R.string.full_app_name) + " App.\n" + "Get in doctor's queue from the comfort of your home and save your invaluable time.\n" + getResources().getString(R.string.android_link) + "\n" + getResources().getString(R.string.ios_link);
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Open it in Play/App Store to Download the Application");
                share.putExtra(Intent.EXTRA_TEXT, message);
                if (share.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(share, "Share via"));
                }
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_share_patient_app_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            }

            if (id == R.id.share_doctor_app) {
                setTextColorForMenuItem(menuItem, R.color.share_doctor_app_icon_color);
                String message = "Hey,\n" + "Do try out this" + getResources().getString(R.string.full_app_name) + " App," + " a new way to communicate with your patients like never before." + "\n" + getResources().getString(R.string.android_doctor_link) + "\n" + getResources().getString(R.string.ios_doctor_link);
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Open it in Play/App Store to Download the Application");
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(share, "Share via"));
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_share_doctor_app_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            }
            // The market: link opens the store app directly. When no app handles it,
            // ActivityNotFoundException is caught and the web store page opens instead.
            if (id == R.id.rate_us) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_rate_us_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                setTextColorForMenuItem(menuItem, R.color.rate_us_icon_color);

                String packageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
            if (id == R.id.app_info) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.app_info_fragment_title),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.app_info_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.app_info_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new AppInfoFragment(), "app_info_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }

            if (id == R.id.contact_us) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.contact_us_fragment_title),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                toolbar.setTitle(getResources().getString(R.string.contact_us_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.contact_us_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new ContactFragment(), "contact_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
            if (id == R.id.notification_setting) {
                toolbar.setTitle(getResources().getString(R.string.notification_setting_fragment_title));
                setTextColorForMenuItem(menuItem, R.color.notification_setting_icon_color);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, new NotificationSettingFragment(), "notification_setting_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
            // Logging out from the first item uses a local provider, so onDestroy does not
            // unregister it.
            if (id == R.id.logout) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_logout_menu_click),
                        AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
                setTextColorForMenuItem(menuItem, R.color.logout_icon_color);
                UserDataProvider userDataProvider = new UserDataProvider(DashBoardActivity.this);
                userDataProvider.logoutUser(this);
            }
        }
        // A tap on the photo opens the doctor profile when a doctor is logged in, otherwise the
        // staff edit screen. When neither is set, the tap does nothing beyond the analytics event.
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.image_click),
                        AnalyticsApplication.EventCategory.CLICK_ACTION);
                if (UserSingleton.getInstance().getObjDoctor() != null) {
                    Intent in = new Intent(DashBoardActivity.this, UserProfileActivity.class);
                    // UserProfileActivity receives only the doctor id and the navigation flag, not
                    // the Doctor object.
                    in.putExtra("selectedDoctorId", UserSingleton.getInstance().getObjDoctor().getDoctorId());
                    in.putExtra("isFromNavigation", true);
                    startActivity(in);
                } else if (UserSingleton.getInstance().getObjStaff() != null) {
                    Intent in = new Intent(DashBoardActivity.this, EditProfileActivity.class);
                    Staff obj = UserSingleton.getInstance().getObjStaff();
                    // The whole Staff object travels in the intent under STAFF_OBJECT_KEY, but
                    // EditProfileActivity takes the same object from UserSingleton.
                    in.putExtra(STAFF_OBJECT_KEY, obj);
                    in.putExtra("isFromNavigation", true);
                    startActivity(in);
                }
            }
        });
    }

    /**
     * Fills the drawer header from UserSingleton. The doctor takes priority over the staff member,
     * and nothing changes when neither is set. A cached bitmap wins over everything. Otherwise a
     * download is started, and imageHandler caches the result and calls this method again, which
     * then takes the bitmap branch and does not download again.
     */
    public void setNavigationViewData() {
        if (UserSingleton.getInstance().getObjDoctor() != null) {
            if (UserSingleton.getInstance().getObjDoctor().getGender() != null) {
                // The comparison is exact and case-sensitive: "Male" gives the male icon, any
                // other non-null value (for example "male") gives the female one, and null falls
                // back to male.
                if (UserSingleton.getInstance().getObjDoctor().getGender().equals("Male"))
                    circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.male_doctor_icon));
                else
                    circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.female_doctor_icon));
            } else
                circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.male_doctor_icon));

            // For a doctor the icon is set first and replaced by the photo when one is available
            // or arrives later, so it acts as a placeholder.
            if (UserSingleton.getInstance().getObjDoctor().isActive())
                onlineBadgeTV.setBackground(getResources().getDrawable(R.drawable.right_icon_with_green_background));
            else
                onlineBadgeTV.setBackground(getResources().getDrawable(R.drawable.cross_icon_with_red_background));

            if (headerOneTextView != null)
                headerOneTextView.setText("Dr. " + UserSingleton.getInstance().getObjDoctor().getFirstName() + " " + UserSingleton.getInstance().getObjDoctor().getLastName());
            // The else below belongs to the inner department check. When the view itself is null,
            // neither branch runs.
            if (subHeaderOneTextView != null)
                if (UserSingleton.getInstance().getObjDoctor().getObjDepartment() != null){
                    subHeaderOneTextView.setText(UserSingleton.getInstance().getObjDoctor().getObjDepartment().getName());
                    subHeaderOneTextView.setVisibility(View.VISIBLE);
                }
                else
                    subHeaderOneTextView.setVisibility(View.GONE);
            // With an active hospital, or no hospital, the second line shows the admin label only
            // for admins and is hidden otherwise. An inactive hospital replaces it with a warning.
            if (subHeaderTwoTextView != null) {
                if (UserSingleton.getInstance().getObjHospital() != null) {
                    if (UserSingleton.getInstance().getObjHospital().isActive()) {
                        if (UserSingleton.getInstance().getObjDoctor().isAdmin()) {
                            subHeaderTwoTextView.setText(getResources().getString(R.string.admin));
                            subHeaderTwoTextView.setVisibility(View.VISIBLE);
                        } else
                            subHeaderTwoTextView.setVisibility(View.GONE);
                    } else {
                        // Example: a hospital named "City" gives the warning text, " City is not
                        // activated. Please contact us.". A null name gives the warning text, "
                        // Your hospital is not activated. Please contact us.", with two spaces.
                        String str = "";
                        if (UserSingleton.getInstance().getObjHospital() != null && UserSingleton.getInstance().getObjHospital().getHospitalName() != null)
                            str = getResources().getString(R.string.warning) + " " + UserSingleton.getInstance().getObjHospital().getHospitalName() + " ";
                        else
                            str = getResources().getString(R.string.warning) + "  Your hospital ";

                        str += "is not activated. Please contact us.";
                        subHeaderTwoTextView.setText(str);
                        subHeaderTwoTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (UserSingleton.getInstance().getObjDoctor().isAdmin()) {
                        subHeaderTwoTextView.setText(getResources().getString(R.string.admin));
                        subHeaderTwoTextView.setVisibility(View.VISIBLE);
                    } else
                        subHeaderTwoTextView.setVisibility(View.GONE);
                }
            }
            if (UserSingleton.getInstance().getObjDoctor().getBitmap() != null) {
                circleImageView.setImageBitmap(UserSingleton.getInstance().getObjDoctor().getBitmap());
            } else if (UserSingleton.getInstance().getObjDoctor().getImageURL() != null) {
                NetworkInteraction networkInteraction = new NetworkInteraction();
                networkInteraction.objectSource = UserSingleton.getInstance().getObjDoctor();
                networkInteraction.addObserverImage(this);
                networkInteraction.downloadImage(UserSingleton.getInstance().getObjDoctor().getImageURL(), this);
            }
        } else if (UserSingleton.getInstance().getObjStaff() != null) {
            // For staff, the department line is replaced by the mobile number and the title prefix
            // is chosen from gender.
            Staff staff = UserSingleton.getInstance().getObjStaff();
            if (staff.isActive())
                onlineBadgeTV.setBackground(getResources().getDrawable(R.drawable.right_icon_with_green_background));
            else
                onlineBadgeTV.setBackground(getResources().getDrawable(R.drawable.cross_icon_with_red_background));
            String str = "";
            // The literal comes first, so a null gender is safe here and yields "Mrs.", as does
            // any value other than exactly "Male".
            if ("Male".equals(staff.getGender()))
                str = "Mr.";
            else
                str = "Mrs.";

            if (headerOneTextView != null) {
                headerOneTextView.setText(str + " " + UserSingleton.getInstance().getObjStaff().getFirstName() + " " + UserSingleton.getInstance().getObjStaff().getLastName());
            }
            if (subHeaderOneTextView != null) {
                if(staff.getMobileNumber() != null){
                subHeaderOneTextView.setVisibility(View.VISIBLE);
                subHeaderOneTextView.setText(staff.getMobileNumber());
                }
                else
                    subHeaderOneTextView.setVisibility(View.GONE);
            }

            if (subHeaderTwoTextView != null) {
                if (staff.isAdmin()) {
                    subHeaderTwoTextView.setText(getResources().getString(R.string.admin));
                    subHeaderTwoTextView.setVisibility(View.VISIBLE);
                } else
                    subHeaderTwoTextView.setVisibility(View.GONE);
            }
            // Unlike the doctor branch, a staff gender icon is set only when there is neither a
            // cached bitmap nor a URL. While a download runs, the image view keeps whatever it
            // showed before.
            if (UserSingleton.getInstance().getObjStaff().getBitmap() != null) {
                circleImageView.setImageBitmap(UserSingleton.getInstance().getObjStaff().getBitmap());
            } else if (UserSingleton.getInstance().getObjStaff().getImageURL() != null) {
                NetworkInteraction networkInteraction = new NetworkInteraction();
                networkInteraction.objectSource = UserSingleton.getInstance().getObjStaff();
                networkInteraction.addObserverImage(this);
                networkInteraction.downloadImage(UserSingleton.getInstance().getObjStaff().getImageURL(), this);
            } else if (UserSingleton.getInstance().getObjStaff().getGender() != null) {
                if (UserSingleton.getInstance().getObjStaff().getGender().equals("Male")) {
                    if (UserSingleton.getInstance().getObjStaff().isAdmin())
                        circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.admin_male_staff_icon));
                    else
                        circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.man_staff_icon));
                } else {
                    if (UserSingleton.getInstance().getObjStaff().isAdmin())
                        circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.admin_female_staff_icon));
                    else
                        circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.female_staff_icon));
                }
            } else {
                // With no gender, staff fall back to the male icons, and the admin flag picks the
                // admin variant.
                if (UserSingleton.getInstance().getObjStaff().isAdmin())
                    circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.admin_male_staff_icon));
                else
                    circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.man_staff_icon));
            }
        }
    }

    @Override
    protected void onResume() {
        // Provider updates go either to the add/update-doctor fragment, when the stored item and
        // the tag lookup both find it, or to the activity itself. The activity registered in
        // onCreate is not removed on this path.
        super.onResume();
        AddUpdateDoctorListFragment addUpdateDoctorListFragment = null;
        if (menuItem != null && menuItem.getItemId() == R.id.addUpdateDoctor) {
            addUpdateDoctorListFragment = ((AddUpdateDoctorListFragment) getSupportFragmentManager()
                    .findFragmentByTag("add_update_doctor_fragment"));
        }
        if (addUpdateDoctorListFragment != null)
            DoctorDataProvider.getInstance().addObserver(addUpdateDoctorListFragment);
        else
            DoctorDataProvider.getInstance().addObserver(DashBoardActivity.this);
        // A refetch happens only when the provider's map already holds doctors. An empty or null
        // map, for example before onCreate's first fetch completes, skips it.
        if (DoctorDataProvider.getInstance().idToDoctorHashMap != null && DoctorDataProvider.getInstance().idToDoctorHashMap.size() > 0)
            DoctorDataProvider.getInstance().fetchParentDoctors(this);
        // The header is redrawn on every resume, so changes to the user made on another screen
        // appear on return.
        setNavigationViewData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters what onCreate, onResume and the logout branch registered. The
        // DoctorDataProvider removal runs unconditionally because the activity always registered
        // in onCreate.
        super.onDestroy();
        if (userDataProvider != null)
            userDataProvider.removeObserver(this);
        DoctorDataProvider.getInstance().removeObserver(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only a closed drawer lets the back stack of screens
        // pop.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the toolbar carries no option items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("ResourceAsColor")
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        resetAllMenuItemsTextColor(navigationView);
        setTextColorForMenuItem(item, R.color.neo_black_color_common);
        int id = item.getItemId();

        if (id == R.id.today) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_toady_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(todayDate);
            setTextColorForMenuItem(item, R.color.today_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new TodayTimeSlotFragment(), "today_fragment");
            ft.addToBackStack(null);
            ft.commit();
        }
        if (id == R.id.doctors) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_doctor_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
            setTextColorForMenuItem(item, R.color.doctor_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DoctorFragment doctorFragment = new DoctorFragment();
            ft.replace(R.id.fragment_container, doctorFragment, "doctor_fragment");
            ft.addToBackStack(null);
            ft.commit();
            // commit is asynchronous, so onDrawerItemChange runs before the fragment's views
            // exist. DoctorFragment must therefore keep the item and use it later rather than
            // touch its views now.
            onDrawerItemChangeListener = doctorFragment;
            onDrawerItemChangeListener.onDrawerItemChange(item);
        }
        if (id == R.id.status) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_status_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            // Only the status item is explicitly marked checked in the navigation view; the other
            // doctor-family items rely on the returned true.
            navigationView.setCheckedItem(id);
            toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
            setTextColorForMenuItem(item, R.color.status_edit_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DoctorFragment doctorFragment = new DoctorFragment();
            ft.replace(R.id.fragment_container, doctorFragment, "doctor_fragment");
            ft.addToBackStack(null);
            ft.commit();
            onDrawerItemChangeListener = doctorFragment;
            onDrawerItemChangeListener.onDrawerItemChange(item);
        }
        if (id == R.id.officeHours) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_office_hours_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
            setTextColorForMenuItem(item, R.color.add_office_hours_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DoctorFragment doctorFragment = new DoctorFragment();
            ft.replace(R.id.fragment_container, doctorFragment, "doctor_fragment");
            ft.addToBackStack(null);
            ft.commit();
            onDrawerItemChangeListener = doctorFragment;
            onDrawerItemChangeListener.onDrawerItemChange(item);
        }
        if (id == R.id.assistant) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_add_assistant_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
            setTextColorForMenuItem(item, R.color.add_assistant_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DoctorFragment doctorFragment = new DoctorFragment();
            ft.replace(R.id.fragment_container, doctorFragment, "doctor_fragment");
            ft.addToBackStack(null);
            ft.commit();
            onDrawerItemChangeListener = doctorFragment;
            onDrawerItemChangeListener.onDrawerItemChange(item);
        }
        if (id == R.id.doctorToReason) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_doctor_to_reason_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
            setTextColorForMenuItem(item, R.color.doctor_reason_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DoctorFragment doctorFragment = new DoctorFragment();
            ft.replace(R.id.fragment_container, doctorFragment, "doctor_fragment");
            ft.addToBackStack(null);
            ft.commit();
            onDrawerItemChangeListener = doctorFragment;
            onDrawerItemChangeListener.onDrawerItemChange(item);
        }
        if (id == R.id.doctorToStaff) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_doctor_to_staff_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
            setTextColorForMenuItem(item, R.color.doctor_staff_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DoctorFragment doctorFragment = new DoctorFragment();
            ft.replace(R.id.fragment_container, doctorFragment, "doctor_fragment");
            ft.addToBackStack(null);
            ft.commit();
            onDrawerItemChangeListener = doctorFragment;
            onDrawerItemChangeListener.onDrawerItemChange(item);
        }
        if (id == R.id.profile) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_profile_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
            setTextColorForMenuItem(item, R.color.edit_profile_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DoctorFragment doctorFragment = new DoctorFragment();
            ft.replace(R.id.fragment_container, doctorFragment, "doctor_fragment");
            ft.addToBackStack(null);
            ft.commit();
            onDrawerItemChangeListener = doctorFragment;
            onDrawerItemChangeListener.onDrawerItemChange(item);
        }

        if (id == R.id.statics) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_statistics_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.section_statistics));
            setTextColorForMenuItem(item, R.color.statics_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new StatisticsListFragment(), "statistic_fragment");
            ft.addToBackStack(null);
            ft.commit();
        }
        if (id == R.id.addUpdateDoctor) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_add_doctor_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.doctor_fragment_title));
            setTextColorForMenuItem(item, R.color.add_update_doctor_icon_color);
            // Kept for onResume, which uses it with the "add_update_doctor_fragment" tag to decide
            // where provider updates go.
            this.menuItem = item;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new AddUpdateDoctorListFragment(), "add_update_doctor_fragment");
            ft.addToBackStack(null);
            ft.commit();
        }
        if (id == R.id.staff) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_staff_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.section_staff));
            setTextColorForMenuItem(item, R.color.staff_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new StaffListFragment(), "staff_fragment");
            ft.addToBackStack(null);
            ft.commit();
        }
        if (id == R.id.reason) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_reason_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.section_reason));
            setTextColorForMenuItem(item, R.color.reason_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new ReasonListFragment(), "reason_fragment");
            ft.addToBackStack(null);
            ft.commit();
        }
        if (id == R.id.department) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_department_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.section_department));
            setTextColorForMenuItem(item, R.color.department_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new DepartmentListFragment(), "department_fragment");
            ft.addToBackStack(null);
            ft.commit();
        }
        if (id == R.id.notification) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_notification_history_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.notification_fragment_title));
            setTextColorForMenuItem(item, R.color.notification_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new NotificationFragment(), "notification_fragment");
            ft.addToBackStack(null);
            ft.commit();
        }
        if (id == R.id.send_notification) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_notification_compose_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.new_notification_fragment_title));
            setTextColorForMenuItem(item, R.color.compose_notification_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new SendNotificationFragment(), "send_notification_fragment");
            ft.addToBackStack(null);
            ft.commit();
        }
        // This item starts another activity instead of swapping a fragment. The drawer still
        // closes at the end of the method.
        if (id == R.id.hospital_setting) {
            setTextColorForMenuItem(item, R.color.doctor_icon_color);
            Intent intent = new Intent(this, HospitalListActivity.class);
            intent.putExtra("listHospital", (Serializable) UserSingleton.getInstance().getHospitalList());
            startActivity(intent);
        }
        if (id == R.id.notification_setting) {
            toolbar.setTitle(getResources().getString(R.string.notification_setting_fragment_title));
            setTextColorForMenuItem(item, R.color.notification_center_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new NotificationSettingFragment(), "notification_setting_fragment");
            ft.addToBackStack(null);
            ft.commit();
        }
        if (id == R.id.patient) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_patient_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.patient_fragment_title));
            setTextColorForMenuItem(item, R.color.patient_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new PatientFragment(), "patient_fragment");
            ft.addToBackStack(null);
            ft.commit();
        }
        if (id == R.id.app_benefit) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_app_benefit_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.app_benefit_fragment_title));
            setTextColorForMenuItem(item, R.color.app_benefit_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new AppBenefitFragment(), "app_benefit_fragment");
            ft.addToBackStack(null);
            ft.commit();
        }
        if (id == R.id.share_patient_app) {
            setTextColorForMenuItem(item, R.color.share_icon_color);
            // Builds a greeting, the app name, a short pitch, then the Android and iOS links on
            // separate lines. The text goes out as EXTRA_TEXT, with a fixed subject line.
            String message = "Hey,\n\n" + "Download free " + getResources().getString(R.string.full_app_name) + " App," + "" + " Get in doctor's queue from the comfort of your home and save your invaluable time." + "\n\n" + getResources().getString(R.string.android_link) + "\n" + getResources().getString(R.string.ios_link);
            String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "Open it in Play/App Store to Download the Application");
            share.putExtra(Intent.EXTRA_TEXT, message);
            // The system chooser is started without a resolveActivity check, unlike the start-up
            // variant in onCreate.
            startActivity(Intent.createChooser(share, "Share via"));
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_share_patient_app_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
        }

        if (id == R.id.share_doctor_app) {
            setTextColorForMenuItem(item, R.color.share_doctor_app_icon_color);
            // The doctor-app message takes its name from play_store_app_name and its links from
            // the doctor-specific link strings.
            String message = "Hey,\n\n" + "Do try out this " + getResources().getString(R.string.play_store_app_name) + " App," + " a new way to communicate with your patients like never before." + "\n\n" + getResources().getString(R.string.android_doctor_link) + "\n" + getResources().getString(R.string.ios_doctor_link);
            String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "Open it in Play/App Store to Download the Application");
            share.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(share, "Share via"));
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_share_doctor_app_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
        }

        if (id == R.id.rate_us) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_rate_us_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            setTextColorForMenuItem(item, R.color.rate_us_icon_color);
            String packageName = getPackageName();
            try {
                // Same store fallback as in onCreate: the market: link first, then the https page
                // when no store app can handle it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
        if (id == R.id.app_info) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.app_info_fragment_title),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.app_info_fragment_title));
            setTextColorForMenuItem(item, R.color.app_info_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new AppInfoFragment(), "app_info_fragment");
            ft.addToBackStack(null);
            ft.commit();
        }

        if (id == R.id.contact_us) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.contact_us_fragment_title),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            toolbar.setTitle(getResources().getString(R.string.contact_us_fragment_title));
            setTextColorForMenuItem(item, R.color.contact_us_icon_color);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new ContactFragment(), "contact_fragment");
            ft.addToBackStack(null);
            ft.commit();
        }

        if (id == R.id.logout) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.navigation_logout_menu_click),
                    AnalyticsApplication.EventCategory.NAVIGATION_MENU_ACTION);
            setTextColorForMenuItem(item, R.color.logout_icon_color);
            // Kept in the field so onDestroy can unregister it from the provider.
            userDataProvider = new UserDataProvider(this);
            userDataProvider.logoutUser(this);
        }
        // Closing here covers every item, including those that leave for another activity or app.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Colours top-level items by position: indices 4 to 9 get dark gray and the rest black. With
     * twelve items, 0–3 and 10–11 are black and 4–9 gray. Every submenu child is black. Reordering
     * the menu resource changes which entries turn gray.
     */
    private void resetAllMenuItemsTextColor(NavigationView navigationView) {
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            if (i != 4 && i != 5 && i != 6 && i != 7 && i != 8 && i != 9) {
                setTextColorForMenuItem(navigationView.getMenu().getItem(i), R.color.neo_black_color_common);
            } else {
                setTextColorForMenuItem(navigationView.getMenu().getItem(i), R.color.neo_dark_gray_color);
            }
            if (navigationView.getMenu().getItem(i).hasSubMenu()) {
                for (int j = 0; j < navigationView.getMenu().getItem(i).getSubMenu().size(); j++)
                    setTextColorForMenuItem(navigationView.getMenu().getItem(i).getSubMenu().getItem(j), R.color.neo_black_color_common);
            }
        }
    }

    /**
     * Sets menu visibility from the logged-in user. Staff-only items are adjusted only for the
     * staff key; for any other key they keep the visibility from the menu resource. The hospital
     * switcher rule applies to everyone.
     */
    private void arrangeNavigationMenu() {
        // The staff-only visibility rules run only for the staff secret key.
        // getSecretKey() must be non-null here, and getObjStaff() must be set whenever it matches.
        if (UserSingleton.getInstance().getSecretKey().equals(com.lorrelix.neodoctor.BuildConfig.STAFF_SECRET_KEY_VALUE)) {
            Staff staff = UserSingleton.getInstance().getObjStaff();
            // editDoctor, adminPanel and share_doctor_app must exist in the menu; findItem returns
            // null otherwise and setVisible would throw.
            MenuItem item = navigationMenu.findItem(R.id.editDoctor);
            MenuItem menuItem = navigationMenu.findItem(R.id.adminPanel);
            MenuItem shareDoctor = navigationMenu.findItem(R.id.share_doctor_app);

            if (staff.isAdmin()) {
                item.setVisible(true);
                menuItem.setVisible(true);

            } else {
                // A non-admin staff member sees the doctor-editing entry only when linked to at
                // least one doctor. A null or empty list hides it, and the admin panel is always
                // hidden for non-admins.
                if (staff.getDoctorArrayList() != null && staff.getDoctorArrayList().size() > 0)
                    item.setVisible(true);
                else
                    item.setVisible(false);
                menuItem.setVisible(false);
            }
            if ("neodoctor@pps001".equals("neodoctor@pps001") || "neostaff@pps003".equals("neostaff@pps003"))
                shareDoctor.setVisible(false);
            else
                shareDoctor.setVisible(true);
        }

        // The setting item must have a submenu containing hospital_setting, otherwise these
        // lookups fail.
        MenuItem subMenuItem = navigationMenu.findItem(R.id.setting);
        MenuItem hospitalMenu = subMenuItem.getSubMenu().findItem(R.id.hospital_setting);
        // Switching hospitals makes sense only with two or more hospitals. A null list, an empty
        // list or exactly one hospital hides the item.
        if (UserSingleton.getInstance().getHospitalList() != null && UserSingleton.getInstance().getHospitalList().size() > 0) {
            if (UserSingleton.getInstance().getHospitalList().size() == 1)
                hospitalMenu.setVisible(false);
            else
                hospitalMenu.setVisible(true);
        } else
            hospitalMenu.setVisible(false);
    }

    /**
     * Colours the whole title with one span from 0 to its length. getTitle().toString() drops any
     * earlier span, so repeated calls replace the colour instead of stacking spans. Every item
     * passed in must have a non-null title.
     */
    private void setTextColorForMenuItem(MenuItem menuItem, @ColorRes int color) {
        SpannableString spanString = new SpannableString(menuItem.getTitle().toString());
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, color)), 0, spanString.length(), 0);
        menuItem.setTitle(spanString);
    }

    /**
     * Download callback for the header photo. A null bitmap is ignored and leaves the placeholder.
     */
    @Override
    public void imageHandler(Activity aActivity, NetworkInteraction networkInteraction, Bitmap returnedBitmap) {
        if (circleImageView != null && returnedBitmap != null) {
            // The bitmap is cached on the doctor when one exists, otherwise on the staff member.
            // This cache is what stops the following setNavigationViewData call from downloading
            // again.
            if (UserSingleton.getInstance().getObjDoctor() != null) {
                UserSingleton.getInstance().getObjDoctor().setBitmap(returnedBitmap);
            } else if (UserSingleton.getInstance().getObjStaff() != null) {
                UserSingleton.getInstance().getObjStaff().setBitmap(returnedBitmap);
            }
            circleImageView.setImageBitmap(returnedBitmap);
            setNavigationViewData();
        }
    }

    /**
     * Part of the image observer interface; cover images play no role on this screen.
     */
    @Override
    public void coverImageHandler(Activity aActivity, NetworkInteraction networkInteraction, Bitmap returnedBitmap) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void dataChangeAppDetails(Object object, Activity activityToBeUpdated) {

    }

    @Override
    public void userDataChange(Object object, Activity activityToBeUpdated) {

    }

    /**
     * User-data errors get no handling here, so a failed call leaves the screen unchanged.
     */
    @Override
    public void errorDataChanged(Activity aActivity, VolleyError volleyError) {

    }

    @Override
    public void updateDoctorDataChanged(Object object) {

    }

    @Override
    public void parentDoctorDataChanged() {
        // The header is updated inside runOnUiThread because this callback touches views. If it
        // already runs on the main thread, the Runnable runs immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UserSingleton.getInstance().getObjDoctor() != null && UserSingleton.getInstance().getObjDoctor().getDoctorId() != null) {
                    // The cached doctor is swapped for the provider's copy with the same id, so
                    // the header shows the latest fetched data. If the map has no such id, the
                    // cached doctor is kept.
                    Doctor objDoctor = DoctorDataProvider.getInstance().idToDoctorHashMap.get(UserSingleton.getInstance().getObjDoctor().getDoctorId());
                    if (objDoctor != null)
                        UserSingleton.getInstance().setObjDoctor(objDoctor);
                }
                setNavigationViewData();
            }
        });
    }

    @Override
    public void staffOfDoctorDataChanged() {

    }

    /**
     * A failed parent-doctor fetch leaves the header showing the data it already had.
     */
    @Override
    public void errorDataChangedParentDoctor(VolleyError volleyError, Activity aActivity) {

    }

    @Override
    public void recreateNavigationDrawer() {
        // Menu visibility is recomputed before the header is redrawn. navigationMenu must already
        // be set by onCreate.
        arrangeNavigationMenu();
        setNavigationViewData();
    }
}
