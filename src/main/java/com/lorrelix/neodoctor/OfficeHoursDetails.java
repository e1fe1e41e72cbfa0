/*
 * Activity that shows the selected doctor's office hours for the coming seven days through
 * OfficeHoursDetailsAdapter, with a last row that opens the previous week. It looks up the doctor
 * in the DoctorDataProvider cache by the id in the parcelable extra and registers with
 * TimeSlotsDataProvider. It builds the list in currentWeekTimeSlotDataChange once data exists. If
 * the doctor's assistant list is still missing, it fetches that list first and finishes the
 * display in assistantDoctorDataChanged. A progress dialog and the swipe-refresh spinner cover
 * each wait; the data or error callbacks clear them, and errors swap in an ErrorAdapter whose
 * retry comes back here. An optional timeSlotId extra makes the screen jump once to that slot's
 * patient screen when the slot appears.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.activities.DoctorPatientIntentActivity;
import com.lorrelix.neodoctor.activities.PreviousWeekOfficeHoursActivity;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class OfficeHoursDetails extends AppCompatActivity implements DoctorDataProvider.AssistantDoctorDataObserver,
        TimeSlotsDataProvider.CurrentWeekTimeSlotDataObserver, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        ErrorAdapter.ErrorHandle, ReasonDataProvider.ReasonDataObserver {
    private ListView listViewOfficeHoursDetails;
    private SwipeRefreshLayout swipeRefreshLayoutOfficeHoursDetails;
    /**
     * Holds only the most recently shown dialog. Each show creates a new one and replaces this
     * reference, so the callbacks dismiss only that latest dialog.
     */
    private ProgressDialog progressDialogTimeSlot;
    /**
     * Comes from DoctorDataProvider's cache, not from the intent. It stays null until the cache
     * holds the doctor, and currentWeekTimeSlotDataChange retries the lookup.
     */
    private Doctor objSelectedDoctor;
    private OfficeHoursDetailsAdapter officeHoursDetailsAdapter;
    /**
     * Slot to open automatically, read from the timeSlotId extra (0 when absent). It is set to -1
     * once opened, so later callbacks skip it.
     */
    private int timeSlotId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.department_activity);

        timeSlotId = getIntent().getIntExtra("timeSlotId", 0);

        // The selectedDoctor extra is required: without it getParcelableExtra returns null and the
        // getId call throws.
        int selectedDoctorId = ((Doctor) getIntent().getParcelableExtra("selectedDoctor")).getId();

        // The lookup is skipped for an empty cache or a non-positive id. In that case
        // objSelectedDoctor stays null until currentWeekTimeSlotDataChange repeats the lookup.
        if (DoctorDataProvider.getInstance().hashMapIdToDoctor != null &&
                DoctorDataProvider.getInstance().hashMapIdToDoctor.size() > 0 &&
                selectedDoctorId > 0) {

            objSelectedDoctor = DoctorDataProvider.getInstance().hashMapIdToDoctor.get(((Doctor)
                    getIntent().getParcelableExtra("selectedDoctor")).getId());

        }


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.office_hours_details));

            // The subtitle is set only when the doctor was found and both name parts are non-null;
            // otherwise only the title shows.
            if (objSelectedDoctor != null && objSelectedDoctor.getFirstName() != null &&
                    objSelectedDoctor.getLastName() != null) {
                getSupportActionBar().setSubtitle("Dr. " + objSelectedDoctor.getFirstName() + " " + objSelectedDoctor.getLastName());
            }
        }

        listViewOfficeHoursDetails = findViewById(R.id.department_listview);
        swipeRefreshLayoutOfficeHoursDetails = findViewById(R.id.swipeRefreshLayout);
        listViewOfficeHoursDetails.setOnItemClickListener(this);
        // The adapter reads the newer models.Doctor, so each day starts empty, as the old Doctor's do.
        officeHoursDetailsAdapter = new OfficeHoursDetailsAdapter(this, false);
        officeHoursDetailsAdapter.setIdToTimeSlotHashMap(null);
        if (swipeRefreshLayoutOfficeHoursDetails != null) {
            swipeRefreshLayoutOfficeHoursDetails.setOnRefreshListener(this);
        }

        // Registered before any data arrives so the provider's callback reaches
        // currentWeekTimeSlotDataChange; onDestroy removes it.
        TimeSlotsDataProvider.getInstance().addObserver(this);

        // With slot data already cached on the doctor, the list is built at once. Otherwise the
        // spinner and a dialog stay up until a provider callback clears them.
        if (objSelectedDoctor != null && objSelectedDoctor.dateToTimeSlotHashMap != null) {
            currentWeekTimeSlotDataChange();
        }
        else {
            swipeRefreshLayoutOfficeHoursDetails.setEnabled(true);
            swipeRefreshLayoutOfficeHoursDetails.setRefreshing(true);
            // Posting queues the dialog on the view's message queue, so it is shown after onCreate
            // has returned.
            swipeRefreshLayoutOfficeHoursDetails.post(new Runnable() {
                @Override
                public void run() {
                    progressDialogTimeSlot = new ProgressDialog(OfficeHoursDetails.this);
                    progressDialogTimeSlot.setMessage(getResources().getString(R.string.fetching_timeslot));
                    progressDialogTimeSlot.setCanceledOnTouchOutside(false);
                    progressDialogTimeSlot.show();
                }
            });

        }
    }

    @Override
    public void onRefresh() {
        // Rebuilds only when the doctor and its slot map exist. Otherwise the spinner is left for
        // a provider callback to clear.
        if (objSelectedDoctor != null && objSelectedDoctor.dateToTimeSlotHashMap != null) {
            currentWeekTimeSlotDataChange();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in onCreate and addObserverAssistantDoctor in
        // currentWeekTimeSlotDataChange, so the providers no longer notify this destroyed
        // activity.
        TimeSlotsDataProvider.getInstance().removeObserver(this);
        DoctorDataProvider.getInstance().removeObserverAssistantDoctor(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (objSelectedDoctor != null) {
            HashMap<Date, ArrayList<TimeSlot>> dateToTimeSlotHashMap = objSelectedDoctor.dateToTimeSlotHashMap;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);

        // Takes the first item of menu_refresh. SRC_ATOP tints the icon white while keeping its
        // shape.
        Drawable drawable = menu.getItem(0).getIcon();
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.neo_white_color_common), PorterDuff.Mode.SRC_ATOP);

        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Refresh needs a non-null TOKEN_VALUE and only shows the fetching dialog, which a later
        // data or error callback dismisses. Every branch except home falls through to super.
        if (item.getItemId() == R.id.ic_action_refresh && UserDataProvider.getInstance().TOKEN_VALUE != null) {
            progressDialogTimeSlot = new ProgressDialog(OfficeHoursDetails.this);
            progressDialogTimeSlot.setMessage(getResources().getString(R.string.fetching_timeslot));
            progressDialogTimeSlot.setCanceledOnTouchOutside(false);
            progressDialogTimeSlot.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void currentWeekTimeSlotDataChange() {

        // Retries the doctor lookup from the intent extra, because the cache may have been empty
        // in onCreate.
        if (objSelectedDoctor == null && DoctorDataProvider.getInstance().hashMapIdToDoctor != null) {
            objSelectedDoctor = DoctorDataProvider.getInstance().hashMapIdToDoctor.get(((Doctor)
                    getIntent().getParcelableExtra("selectedDoctor")).getId());
        }
        if (objSelectedDoctor == null) {
            return;
        }
        // Assistant doctors must be loaded before the list is shown. When they are absent, this
        // registers for them and requests them for getObjCurrentDoctor(), not the selected doctor;
        // assistantDoctorDataChanged then completes the display.
        if (objSelectedDoctor.arrayListAssDoctors == null) {
            DoctorDataProvider.getInstance().addObserverAssistantDoctor(this);
            DoctorDataProvider.getInstance().fetchAssistantDoctorsList(this,
                    DoctorDataProvider.getInstance().getObjCurrentDoctor());
        } else {
            if (progressDialogTimeSlot != null) {
                progressDialogTimeSlot.dismiss();
            }
            // Re-attaching the adapter and the click listener also restores the list after
            // errorDataChanged replaced both.
            if (listViewOfficeHoursDetails != null) {
                listViewOfficeHoursDetails.setOnItemClickListener(this);
                listViewOfficeHoursDetails.setAdapter(officeHoursDetailsAdapter);
                officeHoursDetailsAdapter.notifyDataSetChanged();
                swipeRefreshLayoutOfficeHoursDetails.setRefreshing(false);
                swipeRefreshLayoutOfficeHoursDetails.setEnabled(true);
            }
        }
        // Runs on every callback, even while assistants are still loading. Example: launched with
        // timeSlotId 42, the first callback whose tempTimeSlotArrayList holds slot 42 opens its
        // patient screen and sets timeSlotId to -1, so later callbacks skip it.
        for (TimeSlot timeSlot : TimeSlotsDataProvider.getInstance().tempTimeSlotArrayList) {
            if (timeSlotId == timeSlot.getIdDoctorToTimeSlot()) {
                Intent intent = new Intent(OfficeHoursDetails.this, DoctorPatientIntentActivity.class);
                intent.putExtra("selectedTimeSlotId", timeSlotId);
                intent.putExtra("isFromCurrentWeek", true);
                startActivity(intent);
                timeSlotId = -1;

            }
        }
    }

    @Override
    public void errorDataChanged(VolleyError error, Activity activity) {
        if (progressDialogTimeSlot != null) {
            progressDialogTimeSlot.dismiss();
        }
        if (swipeRefreshLayoutOfficeHoursDetails != null) {
            swipeRefreshLayoutOfficeHoursDetails.setRefreshing(false);
            swipeRefreshLayoutOfficeHoursDetails.setEnabled(true);
        }

        // The activity observes the ErrorAdapter so that its retry reaches retry() below. Clicks
        // are disabled so onItemClick's position mapping is never applied to error rows.
        ErrorAdapter errorAdapter = new ErrorAdapter(activity, error);
        errorAdapter.addObserver(OfficeHoursDetails.this);
        listViewOfficeHoursDetails.setAdapter(errorAdapter);
        listViewOfficeHoursDetails.setOnItemClickListener(null);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Mirrors the adapter's row layout to turn a position into a slot. Each day has a header
        // followed by its slots, or a header plus one no-office-hours row when it has none. count
        // always equals the current slot's row minus one, so a slot matches when count == position
        // - 1.
        ArrayList<Date> customDateList = CustomDate.getNextDate(7);
        int count = 0;
        for (int j = 0; j < customDateList.size(); j++) {
            Date date = customDateList.get(j);
            ArrayList<TimeSlot> arrayListTimeSlot;
            // A date must equal a map key exactly for the lookup to hit. A missing or empty list
            // counts as a day with no slots.
            if (objSelectedDoctor != null && objSelectedDoctor.dateToTimeSlotHashMap.get(date) != null && objSelectedDoctor.dateToTimeSlotHashMap.get(date).size() > 0) {

                arrayListTimeSlot = objSelectedDoctor.dateToTimeSlotHashMap.get(date);
            } else {
                arrayListTimeSlot = new ArrayList<>();
            }

            for (int i = 0; i < arrayListTimeSlot.size(); i++) {
                if (count == position - 1) {

                    TimeSlot timeSlot = arrayListTimeSlot.get( i);
                    // Together the two checks open the patient screen for any slot that is not
                    // permanently cancelled. Active slots (false, false) and slots cancelled this
                    // week (true, false) open it; permanently cancelled slots do nothing.
                    if (!timeSlot.isCancelled() && !timeSlot.isPermanentlyCancelled()) {
                        Intent intent = new Intent(OfficeHoursDetails.this, DoctorPatientIntentActivity.class);
                        intent.putExtra("selectedTimeSlotId", timeSlot.getIdDoctorToTimeSlot());
                        intent.putExtra("isFromCurrentWeek", true);
                        startActivity(intent);
                    }

                    if (timeSlot.isCancelled() && !timeSlot.isPermanentlyCancelled()) {
                        Intent intent = new Intent(OfficeHoursDetails.this, DoctorPatientIntentActivity.class);
                        intent.putExtra("selectedTimeSlotId", timeSlot.getIdDoctorToTimeSlot());
                        intent.putExtra("isFromCurrentWeek", true);
                        startActivity(intent);
                    }

                }
                count++;
            }
            // An empty day takes two rows, its header and the no-office-hours row. A day with
            // slots has already advanced once per slot, so it adds only its header.
            if (arrayListTimeSlot.size() == 0) {
                count = count + 2;
            } else {
                count = count + 1;
            }
        }
        // The last row is the previous-week link that the adapter appends for the current week.
        // Clicking it opens that screen and logs an analytics event.
        if (position == parent.getCount() - 1) {
            Intent intent = new Intent(OfficeHoursDetails.this, PreviousWeekOfficeHoursActivity.class);
            startActivity(intent);
            AnalyticsApplication.setDataTOServer("Previous Week TimeSlot ","Click","");

        }
    }

    @Override
    public void dataChangedObserver() {
        // Do nothing. Not required.
    }

    @Override
    public void errorObserver(VolleyError error, Activity activity) {
        // Do nothing. Not required.
    }


    @Override
    public void updateDataChangedObserver() {
        // Do nothing. Not required.
    }

    @Override
    public void updateTimeSlotDataChanged() {
        // Do nothing. Not required.
    }

    @Override
    public void retry() {
        // Only shows the fetching dialog. The error list stays until currentWeekTimeSlotDataChange
        // or assistantDoctorDataChanged re-attaches the office-hours adapter.
        progressDialogTimeSlot = new ProgressDialog(OfficeHoursDetails.this);
        progressDialogTimeSlot.setMessage(getResources().getString(R.string.fetching_timeslot));
        progressDialogTimeSlot.setCanceledOnTouchOutside(false);
        progressDialogTimeSlot.show();

    }

    @Override
    public void assistantDoctorDataChanged() {
        // Same display steps as the else branch of currentWeekTimeSlotDataChange, reached once the
        // assistant-doctor fetch requested there completes.
        if (progressDialogTimeSlot != null) {
            progressDialogTimeSlot.dismiss();
        }
        if (listViewOfficeHoursDetails != null) {
            listViewOfficeHoursDetails.setOnItemClickListener(this);
            listViewOfficeHoursDetails.setAdapter(officeHoursDetailsAdapter);
            officeHoursDetailsAdapter.notifyDataSetChanged();
            swipeRefreshLayoutOfficeHoursDetails.setRefreshing(false);
            swipeRefreshLayoutOfficeHoursDetails.setEnabled(true);
        }
    }
}
