/*
 * Shows the patient intents of one doctor time slot, split into a Waiting tab and a Done tab.
 * onCreate finds the slot by the id passed in the launching intent and titles the toolbar with the
 * slot's time range and the doctor's name. It then builds the two-page pager, registers with the
 * patient-intent data provider and fetches when the slot holds no intents yet. Each provider
 * callback to patientDataChange refreshes the sync time, the tab counts and the visible page's
 * list, and can raise long-wait alerts. The slot's arayListPatientIntent is the one shared list:
 * both tabs show filtered copies of it, and local deletes edit it before the server delete is
 * sent.
 */
package com.lorrelix.neodoctor.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.ConnectivityReceiver;
import com.lorrelix.neodoctor.ErrorAdapter;
import com.lorrelix.neodoctor.NewCommonFragmentAdapter;
import com.lorrelix.neodoctor.NewMeetingPageAdapter;
import com.lorrelix.neodoctor.OnPatientIntentDeleteListener;
import com.lorrelix.neodoctor.OnTabSelectedItem;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.Reason;
import com.lorrelix.neodoctor.ReasonDataProvider;
import com.lorrelix.neodoctor.TimeSlot;
import com.lorrelix.neodoctor.TimeSlotsDataProvider;
import com.lorrelix.neodoctor.adapter.DoctorPatientIntentListAdapter;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.data_providers.PatientIntentDataProvider;
import com.lorrelix.neodoctor.fragments.DonePatientIntent;
import com.lorrelix.neodoctor.fragments.WaitingPatientIntent;
import com.lorrelix.neodoctor.interfaces.OnCallListener;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.PatientIntent;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.NonSwipeableViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the listener for the data providers, the list adapters, the fragments, the error adapter
 * and connectivity. Most callbacks end in patientDataChange or transformDataToFragment, which
 * re-derive both tab lists from objTimeSlot.
 */
public class DoctorPatientIntentActivity extends AppCompatActivity implements PatientIntentDataProvider.PatientIntentDataObserver, OnCallListener, WaitingPatientIntent.waitingPatientFragmentInterface, OnPatientIntentDeleteListener, DoctorPatientIntentListAdapter.DonePatient, Observer, ErrorAdapter.ErrorHandle, NewCommonFragmentAdapter.DonePatient, ReasonDataProvider.ReasonDataObserver {

/**
 * Single listener slot filled by addObserverTabSelected. A second add replaces the first instead
 * of adding to it.
 */
private DoctorPatientIntentActivity.GetTabSelectedPosition getTabSelectedPosition;
private ProgressDialog progressDialog;
private TextView syncingTextView;
/**
 * Extra key under which the caller passes the flag copied into isFromCurrentWeek.
 */
public static final String IS_FROM_CURRENT_WEEK = "isFromCurrentWeek";
private TabLayout tabLayout;
private NonSwipeableViewPager viewPager;
private NewMeetingPageAdapter viewPagerAdapter;
private OnTabSelectedItem onTabSelectedItem;
/**
 * Static, so it holds the value from the most recent onCreate and is shared by every instance of
 * this activity.
 */
public static boolean isFromCurrentWeek;
/**
 * The fragment last reported by onPageSelected, or page 0 as set by patientDataChange. It stays
 * null until one of those runs, and transformDataToFragment does nothing while it is null.
 */
private Fragment page;
/**
 * The slot whose intents are shown. Every list getter reads its arayListPatientIntent, so it must
 * be set before any data callback arrives.
 */
private TimeSlot objTimeSlot;
private boolean isFirstTime;
private Doctor objDoctor;
/**
 * Updated on both tab taps and page changes, so it follows whichever moved last.
 */
private int selectedIndexOfTab = 0;
/**
 * Kept between onCall and the permission callback, so the call can be retried once CALL_PHONE is
 * granted.
 */
private String mobileNo;
/**
 * Registered for the "patientIntent" action in onResume and unregistered in onPause, so it only
 * listens while the screen is in front.
 */
private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction().equalsIgnoreCase("patientIntent");
    }
};

@Override
protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_patient_intent_tab);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // Reports the screen view to analytics before any data is loaded.
    AnalyticsApplication.setDataTOServer(getResources().getString(R.string.patient_intent_screen));
    Drawable backArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
    if (backArrow != null) {
        // SRC_ATOP tints the back arrow's opaque pixels with the common white colour and keeps its
        // shape.
        backArrow.setColorFilter(ContextCompat.getColor(this, R.color.neo_white_color_common), PorterDuff.Mode.SRC_ATOP);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(backArrow);
        }
    }
    TextView titleTV = findViewById(R.id.titleTV);
    TextView subTitleTV = findViewById(R.id.subTitleTV);
    ImageView refreshIcon = findViewById(R.id.ic_action_refresh);
    TextView reasonTV = findViewById(R.id.reasonTV);

    isFirstTime = true;
    Intent i = getIntent();
    // A missing extra gives 0. An id that is not in the provider's map leaves objTimeSlot null,
    // and then no title is set and the initial fetch is skipped.
    int selectedId = i.getIntExtra("selectedTimeSlotId", 0);
    objTimeSlot = TimeSlotsDataProvider.getInstance().idTotimeSlotHashMap.get(selectedId);
    isFromCurrentWeek = i.getBooleanExtra(IS_FROM_CURRENT_WEEK, false);
    if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (objTimeSlot != null) {
            SimpleDateFormat timeFormat = new SimpleDateFormat(getResources().getString(R.string.time_format), Locale.US);
            titleTV.setText(timeFormat.format(objTimeSlot.getStartTime()) + " - " + timeFormat.format(objTimeSlot.getEndTime()));
            // The local starts from the field, and the branches below overwrite the local. Only
            // the first branch also writes the field.
            Doctor objDoctor = this.objDoctor;

            DoctorDataProvider doctorDataProvider = DoctorDataProvider.getInstance();
            // The doctor is taken from the provider map only when the map has entries and the slot
            // names a doctor. Otherwise the logged-in user's doctor is used.
            if (doctorDataProvider.idToDoctorHashMap != null && doctorDataProvider.idToDoctorHashMap.size() > 0 && objTimeSlot.getDoctorId() != null) {
                objDoctor = this.objDoctor = doctorDataProvider.idToDoctorHashMap.get(objTimeSlot.getDoctorId());
                if (objDoctor != null) {
                    if (objDoctor.getFirstName() != null && !objDoctor.getFirstName().isEmpty()) {
                        // Only the first letter is upper-cased and the rest is kept as given, so
                        // "jOHN" becomes "JOHN". An empty name is skipped, because substring(0, 1)
                        // throws on "".
                        String title = "Dr. " + objDoctor.getFirstName().substring(0, 1).toUpperCase() + objDoctor.getFirstName().substring(1);
                        if (objDoctor.getLastName() != null && !objDoctor.getLastName().isEmpty()) {
                            title += " " + objDoctor.getLastName().substring(0, 1).toUpperCase() + objDoctor.getLastName().substring(1);
                        }
                        subTitleTV.setText(title);
                    }
                }
            } else {
                if (UserSingleton.getInstance().getObjDoctor() != null) {
                    // Only the local is set here, so the field objDoctor keeps its earlier value.
                    // patientDataChange checks that field before asking for the doctor's reasons.
                    objDoctor = UserSingleton.getInstance().getObjDoctor();
                    // In this branch both names must be non-null, or the subtitle is cleared. The
                    // branch above needs only a non-empty first name.
                    if (objDoctor.getFirstName() != null && objDoctor.getLastName() != null) {
                        if (!objDoctor.getFirstName().isEmpty()) {
                            String title = "Dr. " + objDoctor.getFirstName().substring(0, 1).toUpperCase() + objDoctor.getFirstName().substring(1);
                            if (!objDoctor.getLastName().isEmpty()) {
                                title += " " + objDoctor.getLastName().substring(0, 1).toUpperCase() + objDoctor.getLastName().substring(1);
                            }
                            subTitleTV.setText(title);
                        }
                    } else {
                        subTitleTV.setText("");
                    }

                }
            }

        }
    }
    //set tab layout and view pager to the Patient Intent
    tabLayout = findViewById(R.id.reason_tabLayout);
    viewPager = findViewById(R.id.reason_ViewPager);
    viewPager.disableScroll(true);
    syncingTextView = findViewById(R.id.syncing_text);
    viewPagerAdapter = new NewMeetingPageAdapter(getSupportFragmentManager());

    viewPagerAdapter.addFragment(new WaitingPatientIntent(), "Waiting");
    viewPagerAdapter.addFragment(new DonePatientIntent(), "Done");

    //adding two pages to view pager
    if (viewPager != null) {
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(viewPagerAdapter);
    }
    tabLayout.setTabMode(TabLayout.MODE_FIXED);
    tabLayout.setupWithViewPager(viewPager);
    // Posting defers attaching the listener until after setupWithViewPager and the first layout
    // pass have run.
    tabLayout.post(new Runnable() {

        @Override
        public void run() {
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int index = tab.getPosition();
                    String title = (String) tab.getText();
                    // The pager is moved here directly, so the lookup on the next line uses the
                    // tapped tab's position.
                    viewPager.setCurrentItem(index);
                    // Finds the page's fragment by the "android:switcher:<pager id>:<position>"
                    // tag. The result is null if no fragment was added under that tag.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.reason_ViewPager + ":" + viewPager.getCurrentItem());
                    selectedIndexOfTab = index;
                    if (fragment != null) {
                        if (fragment instanceof WaitingPatientIntent) {
                            onTabSelectedItem = (WaitingPatientIntent) fragment;
                            // Pushes a fresh filtered copy of the slot's intents, so the fragment
                            // never holds the shared list itself.
                            onTabSelectedItem.onSetPatientArrayList(getWaitingPatientIntent());
                            AnalyticsApplication.setDataTOServer(getResources().getString(R.string.analytics_waiting_patient_list), "", "Tab Change");
                        } else if (fragment instanceof DonePatientIntent) {
                            onTabSelectedItem = (DonePatientIntent) fragment;
                            onTabSelectedItem.onSetPatientArrayList(getDonePatientIntent());
                            AnalyticsApplication.setDataTOServer(getResources().getString(R.string.analytics_done_patient_list), "", "Tab Change");
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    });
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Records the newly shown fragment in page. Later data callbacks push lists only to
            // this fragment.
            page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.reason_ViewPager + ":" + viewPager.getCurrentItem());
            if (page != null) {
                selectedIndexOfTab = position;
                if (page instanceof WaitingPatientIntent) {
                    onTabSelectedItem = (WaitingPatientIntent) page;
                    // Each time the page is selected the adapter is handed this activity again as
                    // its patient-done observer.
                    onTabSelectedItem.onSetTimeSlot(objTimeSlot);
                    ((WaitingPatientIntent) page).listViewMeetingsAdapter.addObserverPatientDone(DoctorPatientIntentActivity.this);
                } else if (page instanceof DonePatientIntent) {
                    // The Done tab triggers a server fetch only when no intent in the slot is
                    // marked done yet. Otherwise it reuses the cached list.
                    if (getDonePatientIntent().size() == 0) {
                        PatientIntentDataProvider patientIntentDataProvider = PatientIntentDataProvider.getInstance();
                        patientIntentDataProvider.addObserver(DoctorPatientIntentActivity.this);
                        patientIntentDataProvider.getAllPatientIntent(DoctorPatientIntentActivity.this, objTimeSlot);
                        syncingTextView.setText("Syncing ...");
                    }
                    onTabSelectedItem = (DonePatientIntent) page;
                    onTabSelectedItem.onSetTimeSlot(objTimeSlot);
                    ((DonePatientIntent) page).listViewMeetingsAdapter.addObserverPatientDone(DoctorPatientIntentActivity.this);

                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    });
    // The sync label is set before any fetch, and patientDataChange replaces it with "Last Sync:
    // <time>".
    syncingTextView.setText("Syncing ...");
    PatientIntentDataProvider.getInstance().addObserver(DoctorPatientIntentActivity.this);
    // The blocking dialog and the fetch happen only when the slot has no cached intents. With
    // cached data, fragmentCreated fills the tabs without a network round trip.
    if (objTimeSlot != null && objTimeSlot.arayListPatientIntent.size() == 0) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.fetching_patient));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        PatientIntentDataProvider.getInstance().getAllPatientIntent(DoctorPatientIntentActivity.this, objTimeSlot);
    }

    // Added in onCreate but removed in onPause. A paused and resumed instance is therefore no
    // longer a connectivity observer.
    ConnectivityReceiver.getObservable().addObserver(this);
    PatientIntentDataProvider.getInstance().addObserver(DoctorPatientIntentActivity.this);
    // The rows' reason picker lists the hospital's reasons, which nothing on the way here loads.
    ReasonDataProvider.getInstance().getAllReason(this);
    refreshIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            syncingTextView.setText("Syncing ...");
            // A manual refresh re-fetches the whole slot, and the result arrives through
            // patientDataChange.
            PatientIntentDataProvider.getInstance().getAllPatientIntent(DoctorPatientIntentActivity.this, objTimeSlot);
            AnalyticsApplication.setDataTOServer(getResources().getString(R.string.analytics_refresh_patient_list), "", "Click");
        }
    });

    reasonTV.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(DoctorPatientIntentActivity.this, ReasonActivity.class);
            // Passes the slot's id under the same "selectedTimeSlotId" key that this activity
            // reads in onCreate.
            intent.putExtra("selectedTimeSlotId", objTimeSlot.getIdDoctorToTimeSlot());

            startActivity(intent);
        }
    });
}

@Override
protected void onStart() {
    super.onStart();
}

/**
 * Returns the current slot, which is null when the launching id was not found.
 */
public TimeSlot getObjTimeSlot() {
    if (objTimeSlot != null) {
        return objTimeSlot;
    } else {
        return null;
    }

}

@Override
protected void onResume() {
    super.onResume();
    int currentTabSelected = viewPager.getCurrentItem();
    // Paired with the unregister in onPause, so the receiver is registered at most once per
    // resume.
    LocalBroadcastManager.getInstance(this).
            registerReceiver(receiver, new IntentFilter("patientIntent"));


}


@Override
public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
        // app icon in action bar clicked; close this screen.
        this.finish();
        return true;
    } else {
        return super.onOptionsItemSelected(item);
    }
}

/**
 * Error-adapter retry: it re-registers as the provider's observer and repeats the slot fetch that
 * failed.
 */
@Override
public void retry() {
    PatientIntentDataProvider.getInstance().addObserver(this);
    PatientIntentDataProvider.getInstance().getAllPatientIntent(DoctorPatientIntentActivity.this, objTimeSlot);
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled result or a result without data leaves the lists untouched. Otherwise the
    // current page is re-filled from objTimeSlot.
    if (resultCode == RESULT_OK && data != null) {
        transformDataToFragment();
    }
}

@Override
protected void onPause() {
    super.onPause();
    ConnectivityReceiver.getObservable().deleteObserver(this);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
}

/**
 * Tab labels take the form "Waiting ( 3 )" and "Done ( 2 )". The tab positions 0 and 1 match the
 * order in which the fragments were added in onCreate.
 */
private void setFragmentTitles() {
    //setting title for each tab with number of patients in their respective arraylist
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
            if (getWaitingPatientIntent() != null) {
                tabLayout.getTabAt(0).setText("Waiting ( " + getWaitingPatientIntent().size() + " )");
            }
            if (getDonePatientIntent() != null) {
                tabLayout.getTabAt(1).setText("Done ( " + getDonePatientIntent().size() + " )");
            }
        }
    });
}

/**
 * Re-filters objTimeSlot into the list matching the current page's type, so a status change moves
 * an intent between tabs.
 */
public void transformDataToFragment() {
    if (page != null) {
        if (page instanceof WaitingPatientIntent) {
            ((WaitingPatientIntent) page).onSetPatientArrayList(getWaitingPatientIntent());
        } else if (page instanceof DonePatientIntent) {
            ((DonePatientIntent) page).onSetPatientArrayList(getDonePatientIntent());
        }
    }
}

@Override
public void patientDataChange() {
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
            if (objDoctor != null && objDoctor.getDoctorId() != null) {
                ReasonDataProvider reasonDP = ReasonDataProvider.getInstance();
                reasonDP.addObserver(DoctorPatientIntentActivity.this);
                reasonDP.getAllReasonOfDoctor(DoctorPatientIntentActivity.this, objDoctor.getDoctorId());
            }

            // Reads the shared list. When objTimeSlot is null this throws before the sync label is
            // updated.
            ArrayList<PatientIntent> temp = objTimeSlot.arayListPatientIntent;
            Date date = new Date();
            SimpleDateFormat timeFormat = new SimpleDateFormat(getResources().getString(R.string.time_format), Locale.US);
            syncingTextView.setText("Last Sync: " + timeFormat.format(date));
            // Dismisses the blocking dialog from onCreate after the first data arrives. Later
            // calls dismiss a dialog that is already closed.
            if (progressDialog != null)
                progressDialog.dismiss();
            setFragmentTitles();
            // Before any page change, page 0 is used as the current page. getRegisteredFragment
            // returns it only if the adapter has recorded it.
            if (page == null) {
                if (viewPager.getAdapter().getCount() > 0)
                    page = viewPagerAdapter.getRegisteredFragment(0);

                if (page instanceof WaitingPatientIntent) {
                    onTabSelectedItem = (WaitingPatientIntent) page;
                    onTabSelectedItem.onSetPatientArrayList(getWaitingPatientIntent());
                    ((WaitingPatientIntent) page).listViewMeetingsAdapter.addObserverPatientDone(DoctorPatientIntentActivity.this);
                } else if (page instanceof DonePatientIntent) {
                    onTabSelectedItem = (DonePatientIntent) page;
                    onTabSelectedItem.onSetPatientArrayList(getDonePatientIntent());
                }
            }
            if (page != null && objTimeSlot != null) {
                if (page instanceof WaitingPatientIntent) {
                    onTabSelectedItem = (WaitingPatientIntent) page;
                    onTabSelectedItem.onSetPatientArrayList(getWaitingPatientIntent());
                    ((WaitingPatientIntent) page).listViewMeetingsAdapter.addObserverPatientDone(DoctorPatientIntentActivity.this);
                    // Long-wait alerts are checked only while the Waiting page is current, and
                    // again on every data refresh.
                    showAlertForWaitingPatient();
                } else if (page instanceof DonePatientIntent) {
                    onTabSelectedItem = (DonePatientIntent) page;
                    onTabSelectedItem.onSetPatientArrayList(getDonePatientIntent());

                }
            }
        }
    });

}
/**
 * Raises one blocking alert per online patient who has arrived and whose alert has not been
 * acknowledged. The alert shows when the wait has whole hours, or at least 30 minutes below one
 * hour.
 */
private void showAlertForWaitingPatient() {
    ArrayList<PatientIntent> waitingPatIntent = getWaitingPatientIntent();
    for (PatientIntent patientIntent : waitingPatIntent) {
        if (patientIntent.getObjectPatient().isOnlinePatientFlag()) {
            if (patientIntent.isAppPatientArrived() && patientIntent.getAppPatientArrivedAt() != null) {
                //calculate difference between current time and waiting time.
                Date yourDate = patientIntent.getAppPatientArrivedAt();
                Date currentDate = new Date();
                // The units all stay 0 when either timestamp is not positive, so no alert is shown
                // for such a patient.
                long diff = 0, seconds = 0, minute = 0, hours = 0;
                if (currentDate.getTime() > 0 && yourDate.getTime() > 0) {
                    diff = currentDate.getTime() - yourDate.getTime();
                    seconds = diff / 1000;
                    // For a patient who arrived 95 minutes ago, diff is 5,700,000 ms and seconds
                    // is 5700. That gives minute = 95 % 60 = 35 and hours = 1, so the hours
                    // message reads "1 hours 35 minutes".
                    minute = (seconds / 60) % 60;
                    // Hours wrap at 24, so a 25-hour wait gives hours = 1.
                    hours = (seconds / 3600) % 24;
                }
                // The seen flag is set only by the Ok button below. An alert left open is raised
                // again on the next refresh.
                if (!patientIntent.isAppPatientWaitAlertSeen()) {
                    // The name stays empty when the first name is null, even if a last name
                    // exists.
                    String fullName = "";
                    if (patientIntent.getObjectPatient().getFirstName() != null) {
                        fullName += patientIntent.getObjectPatient().getFirstName();
                        if (patientIntent.getObjectPatient().getLastName() != null) {
                            fullName += " " + patientIntent.getObjectPatient().getLastName();
                        }
                    }
                    if (hours > 0) {
                        AnalyticsApplication.setDataTOServer("showAlertForWaitingPatient " + fullName, "view", "");
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(DoctorPatientIntentActivity.this);
                        // Not cancelable, so the dialog closes only through Ok, which also marks
                        // the alert as seen.
                        builder1.setCancelable(false);
                        // Any value other than "male", in any case, including a missing gender,
                        // gets the "Mrs." wording.
                        if ("male".equalsIgnoreCase(patientIntent.getObjectPatient().getGender())) {
                            builder1.setMessage("Mr. " + fullName + " is waiting from last " + hours + " hours " + minute + " minutes.Please let him meet the doctor first.");
                        } else {
                            builder1.setMessage("Mrs. " + fullName + " is waiting from last " + hours + " hours " + minute + " minutes.Please let her meet the doctor first.");
                        }
                        builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                patientIntent.setAppPatientWaitAlertSeen(true);
                                dialog.dismiss();
                            }
                        });

                        builder1.show();
                    } else {
                        // Reached only when hours is 0. A 40-minute wait gives minute = 40 and
                        // raises this alert, while a 20-minute wait raises none.
                        if (minute >= 30) {
                            AnalyticsApplication.setDataTOServer("showAlertForWaitingPatient " + fullName, "view", "");
                            AlertDialog.Builder builder = new AlertDialog.Builder(DoctorPatientIntentActivity.this);
                            builder.setCancelable(false);
                            if ("male".equalsIgnoreCase(patientIntent.getObjectPatient().getGender())) {
                                builder.setMessage("Mr. " + fullName + " is waiting from last " + minute + " minutes.Please let him meet the doctor first.");
                            } else {
                                builder.setMessage("Mrs. " + fullName + " is waiting from last " + minute + " minutes.Please let her meet the doctor first.");
                            }
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    patientIntent.setAppPatientWaitAlertSeen(true);
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                }
            }
        }
    }
}

@Override
public void patientMeetingDataChange(ArrayList<PatientIntent> patientIntentArrayList) {

}

/**
 * Builds a new list each call, in slot order, with every intent not yet done. It returns an empty
 * list when the slot or its list is null, never null.
 */
private ArrayList<PatientIntent> getWaitingPatientIntent() {
    ArrayList<PatientIntent> waitingPatientArrayList = new ArrayList<PatientIntent>();
    if (objTimeSlot != null && objTimeSlot.arayListPatientIntent != null) {
        for (PatientIntent patientIntent : objTimeSlot.arayListPatientIntent) {
            if (!patientIntent.isDone()) {
                waitingPatientArrayList.add(patientIntent);
            }
        }
    }
    return waitingPatientArrayList;
}

/**
 * Collects the done intents and sorts them ascending by done time, earliest first. Every done
 * intent must have a non-null getDoneAt, because compareTo is called on it.
 */
private ArrayList<PatientIntent> getDonePatientIntent() {
    ArrayList<PatientIntent> donePatientArrayList = new ArrayList<PatientIntent>();
    if (objTimeSlot != null && objTimeSlot.arayListPatientIntent != null) {
        for (PatientIntent patientIntent : objTimeSlot.arayListPatientIntent) {
            if (patientIntent.isDone()) {
                donePatientArrayList.add(patientIntent);
            }
        }
    }
    Collections.sort(donePatientArrayList, new Comparator<PatientIntent>() {
        @Override
        public int compare(PatientIntent obj1, PatientIntent obj2) {
            return obj1.getDoneAt().compareTo(obj2.getDoneAt());
        }
    });

    return donePatientArrayList;
}

/**
 * The first call without CALL_PHONE only asks for it. The permission callback then calls this
 * method again with the stored number, which starts ACTION_CALL on a "tel:" URI.
 */
@Override
public void onCall(String mobileNo) {
    this.mobileNo = mobileNo;
    //here we will check runtime permission
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
        // Request code 0 is the code that onRequestPermissionsResult's switch handles.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
    } else {
        Intent launchCallIntent = new Intent(Intent.ACTION_CALL);
        launchCallIntent.setData(Uri.parse("tel:" + mobileNo));
        startActivity(launchCallIntent);

    }
}

@Override
public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
        case 0: {
            // An empty grantResults, which occurs when the request is interrupted, counts as a
            // denial, and a denial only logs.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onCall(mobileNo);
            } else {
                Log.d("TAG", "Call Permission Not Granted");
            }
            break;
        }
    }
}

@Override
public void fragmentCreated() {
    //set all data to the fragment if data is available
    if (objTimeSlot != null && objTimeSlot.arayListPatientIntent != null && objTimeSlot.arayListPatientIntent.size() > 0) {
        patientDataChange();
    }
}

@Override
public void deletePatientIntent(PatientIntent objPatientIntent) {
    // Removal relies on PatientIntent equality. An intent not found in the list causes neither a
    // UI update nor a server delete.
    if (objTimeSlot.arayListPatientIntent.size() > 0 && objTimeSlot.arayListPatientIntent.contains(objPatientIntent)) {
        objTimeSlot.arayListPatientIntent.remove(objPatientIntent);
        // The local list and the UI are updated before the server delete is sent, so the row
        // disappears before the server answers.
        patientDataChange();
        onDelete(objPatientIntent);
    }
}

@Override
public void onDelete(PatientIntent objPatientIntent) {
    // Re-registers as observer before the delete, so the provider's answer reaches this activity.
    PatientIntentDataProvider.getInstance().addObserver(DoctorPatientIntentActivity.this);
    PatientIntentDataProvider.getInstance().deletePatientIntent(DoctorPatientIntentActivity.this, objPatientIntent.getIdPatientIntent());
}

@Override
public void patientDone() {
    //transfer data manually
    setFragmentTitles();
    transformDataToFragment();
}

@Override
public void dataChangedObserver() {
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
            ArrayList<Reason> reasonArrayList = ReasonDataProvider.getInstance().getReasonArrayList();
            objDoctor.setReasonArrayList(reasonArrayList);

        }
    });
}

@Override
public void errorObserver(VolleyError error, Activity activity) {

}

public void addObserverTabSelected(DoctorPatientIntentActivity.GetTabSelectedPosition getTabSelectedPosition) {
    this.getTabSelectedPosition = getTabSelectedPosition;
}

/**
 * Does nothing when no listener is registered.
 */
public void notifyTabSelectedPosition(int tabSelectedPosition) {
    if (this.getTabSelectedPosition != null) {
        this.getTabSelectedPosition.tabSelectedPosition(tabSelectedPosition);
    }
}

@Override
public void errorDataChanged(VolleyError error, Activity activity) {
    if (progressDialog != null && progressDialog.isShowing())
        progressDialog.dismiss();
}

/**
 * Clears the slot only for the same instance that was registered, so a stale remove cannot drop a
 * newer listener.
 */
public void removeObserverTabSelected(DoctorPatientIntentActivity.GetTabSelectedPosition getTabSelectedPosition) {
    if (this.getTabSelectedPosition == getTabSelectedPosition) {
        this.getTabSelectedPosition = null;
    }
}

public interface GetTabSelectedPosition {
    public void tabSelectedPosition(int position);
}

@Override
public void onDestroy() {
    // The dialog is dismissed before super.onDestroy so its window is not left attached to a
    // finished activity.
    if (progressDialog != null && progressDialog.isShowing())
        progressDialog.dismiss();
    super.onDestroy();
    // Unregisters from both providers so their later callbacks no longer reach this destroyed
    // activity.
    PatientIntentDataProvider.getInstance().removeObserver(this);
    ReasonDataProvider.getInstance().removeObserver(this);
}

@Override
public void updateDataChangedObserver() {

}

@Override
public void update(Observable observable, Object o) {

}
}
