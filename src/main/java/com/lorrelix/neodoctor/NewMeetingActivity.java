/*
 * Shows one time slot's patient intents in two pager tabs, Waiting and Done, with the slot's start
 * and end time as the action bar title. The slot arrives as an intent extra, but the activity uses
 * the shared instance from TimeSlotsDataProvider's id map, whose patientIntentArrayList
 * PatientIntentDataProvider fills. The activity registers as that provider's observer and gets
 * patientDataChange on success or errorDataChanged on failure. patientDataChange refreshes the
 * sync label and tab counts, then pushes data to the fragment held in page through
 * transformDataToFragment. onCall places phone calls and asks for the call permission first when
 * it is not yet granted.
 */
package com.lorrelix.neodoctor;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.interfaces.OnCallListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class NewMeetingActivity extends AppCompatActivity implements PatientIntentDataProvider.PatientDataObserver, ErrorAdapter.ErrorHandle, Observer, OnPatientIntentDeleteListener, NewCommonFragmentAdapter.DonePatient, WaitingPatientIntentFragment.waitingPatientFragmentInterface, OnCallListener {

    private ViewPager viewPagerReason;
    private TabLayout tabLayoutReason;
    /**
     * Holds a single tab listener, set through addObserverTabSelected and cleared through
     * removeObserverTabSelected.
     */
    private GetTabSelectedPosition getTabSelectedPosition;
    /**
     * Shared slot instance looked up by id, so removals and fetches change the same list the
     * providers see. It is null when the id is not in the map.
     */
    private TimeSlot objTimeSlot;
    private TextView syncingTextView;
    private ProgressDialog progressDialog;

    private NewMeetingPageAdapter viewPagerAdapter;
    private OnTabSelectedItem onTabSelectedItem;

    private boolean isFirstTime;
    /**
     * Updated both by the tab listener and by the page change listener, so it follows taps and
     * swipes alike.
     */
    private int selectedIndexOfTab=0;

    /**
     * The fragment that transformDataToFragment targets. It stays null until onPageSelected or
     * patientDataChange assigns it.
     */
    private  Fragment page;
    private  String mobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_page_tabs);
        isFirstTime = true;

        Intent intentGetTimeSlot = getIntent();
        // The caller must pass the slot under "selectedTimeSlot". Only its id is used from it.
        TimeSlot objTimeSlotFromIntent = intentGetTimeSlot.getParcelableExtra("selectedTimeSlot");
        // If the id is missing from the map, the result is null and the title below is not set.
        objTimeSlot = TimeSlotsDataProvider.getInstance().idTotimeSlotHashMap.get(objTimeSlotFromIntent.getIdDoctorToTimeSlot());

        // The pattern comes from resources and is used both for the title and for the "Last Sync"
        // label.
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.time_format), Locale.US);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            String formatterDate = "";

            if (objTimeSlot != null) {

                formatterDate = sdf.format(objTimeSlot.getStartTime());
                String formatterEndTime = sdf.format(objTimeSlot.getEndTime());
                getSupportActionBar().setTitle(formatterDate + " - " + formatterEndTime);
            }
        }

        tabLayoutReason = findViewById(R.id.reason_tabLayout);
        viewPagerReason = findViewById(R.id.reason_ViewPager);

        syncingTextView = findViewById(R.id.syncing_text);

        // Insertion order fixes the positions: 0 is Waiting and 1 is Done. setFragmentTitles and
        // the tag lookups depend on this.
        viewPagerAdapter = new NewMeetingPageAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(new WaitingPatientIntentFragment(), "Waiting");
        viewPagerAdapter.addFragment(new DonePatientIntentFragment(), "Done");

        if (viewPagerReason != null) {
            // A limit of 2 keeps both pages alive, so fragments found by tag stay attached while
            // the other tab is shown.
            viewPagerReason.setOffscreenPageLimit(2);
            viewPagerReason.setAdapter(viewPagerAdapter);
        }


        tabLayoutReason.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager creates the tabs with the titles from the adapter's getPageTitle.
        tabLayoutReason.setupWithViewPager(viewPagerReason);
        // Posted so the listener is installed after the current setup work on the UI thread has
        // run.
        tabLayoutReason.post(new Runnable() {
            @Override
            public void run() {
                tabLayoutReason.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        int position = tab.getPosition();
                        String name = (String) tab.getText();
                        viewPagerReason.setCurrentItem(position);
                        // FragmentPagerAdapter tags its fragments "android:switcher:<pager
                        // id>:<position>". For example, tab 1 gives "android:switcher:" + id +
                        // ":1". This local variable shadows the page field, so a tap alone does
                        // not change which fragment transformDataToFragment targets.
                        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.reason_ViewPager + ":" + viewPagerReason.getCurrentItem());
                        selectedIndexOfTab = position;
                        if (page != null) {
                            if(page instanceof  WaitingPatientIntentFragment) {
                                onTabSelectedItem = (WaitingPatientIntentFragment) page;
                            }
                            else if (page instanceof  DonePatientIntentFragment)
                                onTabSelectedItem = (DonePatientIntentFragment) page;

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

        viewPagerReason.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Unlike the tab listener, this assigns the page field, so later data changes go
                // to the fragment that was swiped to.
                page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.reason_ViewPager + ":" + viewPagerReason.getCurrentItem());
                if (page != null) {
                    selectedIndexOfTab = position;
                    if(page instanceof  WaitingPatientIntentFragment) {
                        onTabSelectedItem = (WaitingPatientIntentFragment) page;
                        onTabSelectedItem.onSetTimeSlot(objTimeSlot);
                        ((WaitingPatientIntentFragment) page).listViewMeetingsAdapter.addObserverPatientDone(NewMeetingActivity.this);

                    }
                    else if (page instanceof  DonePatientIntentFragment){
                        // Re-fetches when the slot was never loaded or has no done entries. The
                        // null check comes first, so getDonePatientIntent never iterates a null
                        // list.
                        if(objTimeSlot.patientIntentArrayList == null || getDonePatientIntent().size() == 0) {
                            PatientIntentDataProvider.getInstance().addObserver(NewMeetingActivity.this);
                            PatientIntentDataProvider.getInstance().getAllPatientWithIntent(NewMeetingActivity.this, objTimeSlot);
                            syncingTextView.setText("Syncing ...");

                        } onTabSelectedItem = (DonePatientIntentFragment) page;
                        onTabSelectedItem.onSetTimeSlot(objTimeSlot);
                        ((DonePatientIntentFragment) page).listViewMeetingsAdapter.addObserverPatientDone(NewMeetingActivity.this);

                    }
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        syncingTextView.setText("Syncing ...");


        // Registers before any fetch so the result callback reaches this activity.
        PatientIntentDataProvider.getInstance().addObserver(this);
        // Fetches with a blocking progress dialog only when the slot's list has never been loaded.
        // Otherwise fragmentCreated shows the cached data.
        if (objTimeSlot != null && objTimeSlot.patientIntentArrayList == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.fetching_patient));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            PatientIntentDataProvider.getInstance().getAllPatientWithIntent(this, objTimeSlot);
        }

        // Connectivity notifications arrive at update, and this observer is removed again in
        // onPause.
        ConnectivityReceiver.getObservable().addObserver(this);

        // The reasons AddPatient lists and the meeting screen's tabs come from this list.
        ReasonDataProvider.getInstance().getAllReason(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    public TimeSlot getObjTimeSlot() {
        if(objTimeSlot != null)
            return objTimeSlot;
        else
            return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewPagerReason.getCurrentItem();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_referesh_menu, menu);
        return true;
    }

    /**
     * Home finishes the activity. Refresh re-registers and fetches again. Add opens AddPatient
     * with request code 0, and its result comes back in onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }

        if (item.getItemId() == R.id.ic_action_refresh) {
            syncingTextView.setText("Syncing ...");
            PatientIntentDataProvider.getInstance().addObserver(this);
            PatientIntentDataProvider.getInstance().getAllPatientWithIntent(this, objTimeSlot);

        }
        if (item.getItemId() == R.id.ic_action_add) {

            Intent intent = new Intent(this, AddPatient.class);
            intent.putExtra("tittle", "Add patient");
            // The cast selects the Parcelable overload of putExtra, matching the
            // getParcelableExtra read in onCreate.
            intent.putExtra("selectedTimeSlot", (android.os.Parcelable) objTimeSlot);
            startActivityForResult(intent, 0);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * ErrorAdapter.ErrorHandle callback. It re-registers the observer and repeats the same fetch
     * for this slot.
     */
    @Override
    public void retry() {
        PatientIntentDataProvider.getInstance().addObserver(this);
        PatientIntentDataProvider.getInstance().getAllPatientWithIntent(this, objTimeSlot);
    }

    /**
     * Tab 0 gets the count that is not done and tab 1 the count that is done. For example, three
     * intents with one done give "Waiting ( 2 )" and "Done ( 1 )". Both getters return new lists,
     * so the null checks always pass, but the slot's list itself must be non-null.
     */
    private void setFragmentTitles() {
        if (getWaitingPatientIntent() != null)
            tabLayoutReason.getTabAt(0).setText("Waiting ( " + getWaitingPatientIntent().size() + " )");

        if (getDonePatientIntent() != null)
            tabLayoutReason.getTabAt(1).setText("Done ( " + getDonePatientIntent().size() + " )");

    }

    @Override
    public void patientDataChange() {
        // Runs on the UI thread because it changes views and the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.time_format), Locale.US);
                syncingTextView.setText("Last Sync: " + sdf.format(date));
                if (progressDialog != null) {
                    progressDialog.dismiss();

                }
                setFragmentTitles();

                // With no page chosen yet, it falls back to the fragment registered at position 0.
                // That fragment exists only once the pager has instantiated it, and otherwise page
                // stays null.
                if(page == null){
                    if(viewPagerReason.getAdapter().getCount() > 0)
                        page = (Fragment) viewPagerAdapter.getRegisteredFragment(0);
                    if(page instanceof  WaitingPatientIntentFragment) {
                        onTabSelectedItem = (WaitingPatientIntentFragment) page;
                        ((WaitingPatientIntentFragment) page).listViewMeetingsAdapter.addObserverPatientDone(NewMeetingActivity.this);
                    }
                    else if (page instanceof  DonePatientIntentFragment)
                        onTabSelectedItem = (DonePatientIntentFragment) page;
                }

                // An already chosen page gets the same binding again, so onTabSelectedItem and the
                // done observer follow it.
                if (page != null) {
                    if (null != objTimeSlot) {
                        if(page instanceof  WaitingPatientIntentFragment) {
                            onTabSelectedItem = (WaitingPatientIntentFragment) page;
                            ((WaitingPatientIntentFragment) page).listViewMeetingsAdapter.addObserverPatientDone(NewMeetingActivity.this);
                        }
                        else if (page instanceof  DonePatientIntentFragment)
                            onTabSelectedItem = (DonePatientIntentFragment) page;
                    }
                }
                transformDataToFragment();
            }
        });
    }

    /**
     * Each call builds a new list holding only the intents whose isDone is false. It fails on a
     * null slot or a null patient list.
     */
    private ArrayList<PatientIntent> getWaitingPatientIntent() {
        ArrayList<PatientIntent> waitingPatientIntentArrayList = new ArrayList<>();

        for (PatientIntent objPatientIntent : objTimeSlot.patientIntentArrayList) {

            if (!objPatientIntent.isDone()) {
                waitingPatientIntentArrayList.add(objPatientIntent);
            }
        }

        return waitingPatientIntentArrayList;
    }

    /**
     * Mirror of getWaitingPatientIntent that keeps only the intents whose isDone is true.
     */
    private ArrayList<PatientIntent> getDonePatientIntent() {
        ArrayList<PatientIntent> donePatientIntentArrayList = new ArrayList<>();

        for (PatientIntent objPatientIntent : objTimeSlot.patientIntentArrayList) {

            if (objPatientIntent.isDone()) {
                donePatientIntentArrayList.add(objPatientIntent);
            }
        }

        return donePatientIntentArrayList;
    }

    /**
     * The Waiting fragment gets the filtered waiting list. Any other page gets the whole slot
     * through OnTabSelectedItem. When page is null, nothing happens.
     */
    public void transformDataToFragment() {


        if (null != page) {
            if (page instanceof WaitingPatientIntentFragment) {
                ((WaitingPatientIntentFragment) page).listViewMeetingsAdapter.fetchPatientIntent(getWaitingPatientIntent());
            } else {
                ((OnTabSelectedItem) page).onSetTimeSlot(objTimeSlot);
            }
        }
    }

    @Override
    public void errorDataChanged(VolleyError volleyError, Activity activity) {
        // The dialog is dismissed only when it exists and is showing. The ErrorAdapter then
        // handles the error with this activity as its observer, which gives it a way back to
        // retry.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ErrorAdapter objErrorAdapter = new ErrorAdapter(this, volleyError);
        objErrorAdapter.addObserver(this);

    }

    /**
     * Connectivity changes are received here and not acted on.
     */
    @Override
    public void update(Observable observable, Object o) {


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result that carries data redraws the current page. The data's contents
        // are not read, and the redraw uses the slot's current list.
        if (Activity.RESULT_OK == resultCode) {
            if (null != data) {

                transformDataToFragment();

            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        ConnectivityReceiver.getObservable().deleteObserver(this);

    }

    /**
     * Called when a patient moves to done. It recounts the tabs before redrawing the current page.
     */
    @Override
    public void patientDone() {

        setFragmentTitles();
        transformDataToFragment();
    }

    /**
     * Shows data a fragment can use once it is ready. A null or empty list is skipped, and the
     * pending fetch then reaches patientDataChange.
     */
    @Override
    public void fragmentCreated() {

        if (objTimeSlot != null && objTimeSlot.patientIntentArrayList != null)
            if (objTimeSlot.patientIntentArrayList.size() > 0)
                patientDataChange();

    }

    /**
     * Removes the intent from the shared slot list, using equals for contains and remove, then
     * redraws through patientDataChange. An intent that is not in the list changes nothing.
     */
    @Override
    public void deletePatientIntent(PatientIntent objPatientIntent) {

        if (objTimeSlot.patientIntentArrayList.size() > 0)
            if (objTimeSlot.patientIntentArrayList.contains(objPatientIntent)) {
                objTimeSlot.patientIntentArrayList.remove(objPatientIntent);
                patientDataChange();
            }
    }


    @Override
    public void onCall(String mobileNumber) {
        // kept so the call can be placed once the permission is granted
        this.mobileNumber = mobileNumber;
        // Request code 0 is the case handled in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission has not been granted. Therefore, prompt the user to grant permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    0);

        } else {

            // ACTION_CALL starts the call directly and needs the CALL_PHONE permission checked
            // above.
            Intent callIntent = new Intent(android.content.Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + mobileNumber));
            startActivity(callIntent);

        }

    }

    /**
     * On a grant, onCall runs again with the stored number and now takes the calling branch. A
     * denial or an empty result is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    onCall(mobileNumber);

                } else {
                    Log.d("TAG", "Call Permission Not Granted");
                }
                break;
            }
        }
    }

    public interface GetTabSelectedPosition {
        void tabSelectedPosition(int position);
    }

    /**
     * Only one listener is kept, and a new registration replaces the previous one.
     */
    public void addObserverTabSelected(GetTabSelectedPosition objGetTabSelectedPosition) {
        getTabSelectedPosition = objGetTabSelectedPosition;
    }

    public void notifyTabSelectedPosition(int position) {
        if (null != getTabSelectedPosition) {

            getTabSelectedPosition.tabSelectedPosition(position);
        }
    }

    /**
     * Clears the slot only when the same instance is passed, so a late removal cannot drop a newer
     * listener.
     */
    public void removeObserverTabSelected(GetTabSelectedPosition objGetTabSelectedPosition) {
        if (getTabSelectedPosition == objGetTabSelectedPosition)
            getTabSelectedPosition = null;
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy, and then the activity stops observing
        // the patient data provider.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        PatientIntentDataProvider.getInstance().removeObserver(this);
    }

    /**
     * Deletions reach this activity through deletePatientIntent. This callback does nothing.
     */
    @Override
    public void onDelete(com.lorrelix.neodoctor.models.PatientIntent objPatientIntent) {

    }
}
