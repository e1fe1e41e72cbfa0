package com.lorrelix.neodoctor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.CustomDate;
import com.lorrelix.neodoctor.OfficeHoursDetailsAdapter;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.ReasonDataProvider;
import com.lorrelix.neodoctor.TimeSlot;
import com.lorrelix.neodoctor.TimeSlotsDataProvider;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This activity display office hours of particular doctor
 * for current week.
 */
public class OfficeHoursDetailsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        ReasonDataProvider.ReasonDataObserver,
        TimeSlotsDataProvider.CurrentWeekTimeSlotDataObserver,
        AdapterView.OnItemClickListener {

    // Bundle param to get doctor id from intent
    public static final String SELECTED_DOCTOR_ID = "selectedDoctorId";
    // Bundle param to get time slot id from intent
    public static final String SELECTED_TIME_SLOT_ID = "selectedTimeSlotId";
    // Doctor data which contain doctor details
    private Doctor objDoctor;

    // Selected doctor id
    private String doctorId;
    // Receive selected time slot from push notification
    private int timeSlotId;

    // Start date of current week
    private Date startDate;
    // End date of current week
    private Date endDate;

    // List view to display  time slots for current week
    private ListView officeHoursListView;

    // Swipe down to refresh list, show progress
    private SwipeRefreshLayout swipeRefreshLayout;
    // List to hold current week time slots
    private ArrayList<TimeSlot> todayTimeSlotsArray;
    // Current week time slots list view adapter
    private OfficeHoursDetailsAdapter officeHoursDetailsAdapter;
    // True when activity open by tapping push notification
    private boolean notification;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_with_swipe_refresh);
        // Set tracking info for analytics
        AnalyticsApplication.setDataTOServer(OfficeHoursDetailsActivity.this.getResources()
                .getString(R.string.office_hours_screen));
        // Get doctor id from intent bundle params
        doctorId = getIntent().getStringExtra(SELECTED_DOCTOR_ID);
        // Get time slot id from intent bundle params
        timeSlotId = getIntent().getIntExtra(SELECTED_TIME_SLOT_ID, 0);
        // Whether activity was opened from a push notification
        notification = getIntent().getBooleanExtra("isFromNotification", false);
        // Get doctor data from doctor data provider
        if (DoctorDataProvider.getInstance().idToDoctorHashMap != null && DoctorDataProvider.getInstance().idToDoctorHashMap.size() > 0 && doctorId != null) {
            // get returns null when the map has entries but none for this id; in that case a
            // Doctor carrying only the id is used, as in the else branch below.
            objDoctor = DoctorDataProvider.getInstance().idToDoctorHashMap.get(doctorId);
            if (objDoctor == null) {
                objDoctor = new Doctor();
                objDoctor.setDoctorId(doctorId);
            }
        } else {
            // This Doctor carries only the id, so it still reaches the fetch branch below, and
            // with no first name it gets no subtitle.
            objDoctor = new Doctor();
            objDoctor.setDoctorId(doctorId);
        }
        // Set title and subtitle of action bar
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(getResources().getString(R.string.office_hours_details));

        // Build doctor name for action bar subtitle
        if (objDoctor != null) {
            if (objDoctor.getFirstName() != null && !objDoctor.getFirstName().isEmpty()) {
                String firstName = objDoctor.getFirstName().substring(0, 1).toUpperCase() + objDoctor.getFirstName().substring(1);
                String doctorNameWithDr = "Dr. " + firstName;
                if (objDoctor.getLastName() != null && !objDoctor.getLastName().isEmpty()) {
                    String lastName = objDoctor.getLastName().substring(0, 1).toUpperCase() + objDoctor.getLastName().substring(1);
                    // Create doctor name
                    doctorNameWithDr = doctorNameWithDr + " " + lastName;
                }
                // Set subtitle
                actionbar.setSubtitle(doctorNameWithDr);
            }
        }

        // Find time slots list view
        officeHoursListView = findViewById(R.id.listView);
        //Set divider null
        officeHoursListView.setDivider(null);
        // Swipe to refresh
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        // Get start date and end date of current week
        List<Date> nextDatesArrayList = CustomDate.getNextDate(7);
        // getNextDate(7) is expected to return at least 7 dates; the first and the seventh bound
        // the fetched week.
        startDate = nextDatesArrayList.get(0);
        endDate = nextDatesArrayList.get(6);

        // Fetch doctor time slots
        if (objDoctor != null) {
            /* If time slots for the start date are already loaded then don't fetch
             * them again, otherwise fetch slots for the current week
             */
            if (objDoctor.dateToTimeSlotHashMap != null && objDoctor.dateToTimeSlotHashMap.size() > 0) {
                // containsKey relies on Date.equals, which compares exact milliseconds, so
                // startDate must equal the stored key exactly for the cached week to be reused.
                if (!objDoctor.dateToTimeSlotHashMap.containsKey(startDate)) {
                    if (objDoctor.getDoctorId() != null) {
                        // Swipe refresh is enabled in onCreate only when a fetch is actually
                        // started.
                        swipeRefreshLayout.setEnabled(true);
                        // The observer is registered before the fetch starts so the completion
                        // callback reaches this activity; onDestroy removes it again.
                        TimeSlotsDataProvider.getInstance().addObserver(OfficeHoursDetailsActivity.this);
                        TimeSlotsDataProvider.getInstance().fetchTimeSlots(OfficeHoursDetailsActivity.this, objDoctor.getDoctorId(), startDate, endDate);
                    }
                }
                // Fetch current week time slots
            } else if (objDoctor.getDoctorId() != null) {
                swipeRefreshLayout.setEnabled(true);
                TimeSlotsDataProvider.getInstance().addObserver(OfficeHoursDetailsActivity.this);
                TimeSlotsDataProvider.getInstance().fetchTimeSlots(OfficeHoursDetailsActivity.this, objDoctor.getDoctorId(), startDate, endDate);
            }
        } else if (doctorId != null) {
            /* If doctor data not exist in DoctorDataProvider
             then fetch doctor time slots from server by doctor id
              */
            swipeRefreshLayout.setEnabled(true);
            TimeSlotsDataProvider.getInstance().addObserver(OfficeHoursDetailsActivity.this);
            TimeSlotsDataProvider.getInstance().fetchTimeSlots(OfficeHoursDetailsActivity.this, doctorId, startDate, endDate);
        }

        // Create adapter with per day time slots
        officeHoursDetailsAdapter = new OfficeHoursDetailsAdapter(OfficeHoursDetailsActivity.this, false);
        officeHoursDetailsAdapter.setIdToTimeSlotHashMap(objDoctor);
        officeHoursListView.setAdapter(officeHoursDetailsAdapter);
        // Set on item click listener to open appointment booking activity
        officeHoursListView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Swipe list refresh fetch fresh time slots
        if (objDoctor.getDoctorId() != null) {
            TimeSlotsDataProvider.getInstance().addObserver(OfficeHoursDetailsActivity.this);
            TimeSlotsDataProvider.getInstance().fetchTimeSlots(OfficeHoursDetailsActivity.this, objDoctor.getDoctorId(), startDate, endDate);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Remove observer when activity destroys
        TimeSlotsDataProvider.getInstance().removeObserver(OfficeHoursDetailsActivity.this);
        ReasonDataProvider.getInstance().removeObserver(OfficeHoursDetailsActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /*
        * Close activity when action bar home button is pressed
         */
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void dataChangedObserver() {
        // No implementation required

    }

    @Override
    public void updateDataChangedObserver() {
        // No implementation required

    }

    @Override
    public void updateTimeSlotDataChanged() {
        // No implementation required

    }

    @Override
    public void currentWeekTimeSlotDataChange() {
        // On successful fetching time slots it save or update time slots data to array list
        // Then create date to time slots hashmap from time slots array using makeDoctorToTimeSlotHashMap Doctor Class method
        OfficeHoursDetailsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // timeSlotId 0 is the getIntExtra default, meaning the intent carried no slot.
                if (notification && timeSlotId != 0) {
                    // If time slot data come from push notification then open patient and doctor detail activity of selected doctor and time slot
                    Intent intent = new Intent(OfficeHoursDetailsActivity.this, DoctorPatientIntentActivity.class);
                    intent.putExtra("selectedTimeSlotId", timeSlotId);
                    intent.putExtra("selectedDoctorId", doctorId);
                    intent.putExtra("isFromCurrentWeek", true);
                    startActivity(intent);
                    // Cleared so later refreshes don't open the detail screen again.
                    notification = false;
                }
                // Stop refreshing when data load complete
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(true);
                }
                // Get time slots data from TimeSlotsDataProvider
                todayTimeSlotsArray = TimeSlotsDataProvider.getInstance().tempTimeSlotArrayList;
                if (objDoctor != null) {
                    // objDoctor is always set in onCreate, by its id alone when the doctor is not
                    // cached.
                    objDoctor.makeDoctorToTimeSlotHashMap(todayTimeSlotsArray, false);
                    officeHoursDetailsAdapter.setIdToTimeSlotHashMap(objDoctor);
                    officeHoursDetailsAdapter.notifyDataSetChanged();
                }
                // Load and start list view layout animation
                LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(OfficeHoursDetailsActivity.this, R.anim.layout_animation_fall_down);
                officeHoursListView.setLayoutAnimation(animation);
            }
        });
    }

    @Override
    public void errorDataChanged(VolleyError volleyError, Activity activity) {
        if (swipeRefreshLayout != null) {
            // After getting error stop refreshing and make it active
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
        // Display error message
        DialogUtility dialogUtility = new DialogUtility(OfficeHoursDetailsActivity.this);
        // Errors such as timeouts carry no cause
        Throwable cause = volleyError.getCause();
        // Errors such as timeouts may have no cause, so the VolleyError's own message is used in
        // that case.
        dialogUtility.startProgressDialog(cause != null ? cause.getMessage() : volleyError.getMessage());
    }

    @Override
    public void errorObserver(VolleyError error, Activity activity) {
        // No implementation required

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnalyticsApplication.setEvent(OfficeHoursDetailsActivity.this.getResources().getString(R.string.time_slot_click), AnalyticsApplication.EventCategory.SELECTION);

        /* get current week dates array list
        using CustomDate.getNextDate method*/
        ArrayList<Date> currentWeekDates = (ArrayList) CustomDate.getNextDate(7);

        // Rows are matched by counting: each day with slots takes one row per slot plus one more,
        // and an empty day takes two rows. rowLength is compared with position - 1, so a slot sits
        // one row after its count. Example: 2 slots on day one give positions 1 and 2; if day two
        // is empty, the first slot of day three is at position 6.
        int rowLength = 0;
        // The dates are rebuilt with the same CustomDate.getNextDate(7) call used in onCreate, so
        // the lookups below use the same keys the map was built with.
        for (int k = 0; k < currentWeekDates.size(); k++) {
            Date date = currentWeekDates.get(k);
            // Get time slot array list per week day using date as key
            ArrayList<TimeSlot> arrayListTimeSlots = null;
            if (objDoctor != null) {
                // A missing or empty day is treated as an empty list, so the row count still moves
                // on by two for that day.
                if (objDoctor.dateToTimeSlotHashMap.get(date) != null && objDoctor.dateToTimeSlotHashMap.get(date).size() > 0) {
                    arrayListTimeSlots = objDoctor.dateToTimeSlotHashMap.get(date);
                } else {
                    arrayListTimeSlots = new ArrayList<>();
                }
            } else {
                arrayListTimeSlots = new ArrayList<>();
            }

            // Find the time slot matching the clicked row
            for (int i = 0; i < arrayListTimeSlots.size(); i++) {
                // There is no break, but rowLength only grows, so at most one slot can match a
                // given position.
                if (rowLength == position - 1) {
                    // Open selected time slot details
                    final TimeSlot objTimeSlot = arrayListTimeSlots.get(i);
                    Intent intent = new Intent(OfficeHoursDetailsActivity.this, DoctorPatientIntentActivity.class);
                    intent.putExtra("selectedTimeSlotId", objTimeSlot.getIdDoctorToTimeSlot());
                    intent.putExtra("isFromCurrentWeek", true);
                    startActivity(intent);
                }
                rowLength++;
            }
            // Update rowlength depend upon arraylist size
            if (arrayListTimeSlots.size() == 0)
                rowLength = rowLength + 2;
            else
                rowLength++;
        }

        // The last row of the list opens the previous week's office hours rather than a time slot.
        if (position == parent.getCount() - 1) {
            if (objDoctor != null && objDoctor.getDoctorId() != null) {
                Intent intent = new Intent(OfficeHoursDetailsActivity.this, PreviousWeekOfficeHoursDetailsActivity.class);
                intent.putExtra("selectedDoctorId", objDoctor.getDoctorId());
                startActivity(intent);
                // Set data for analytics to track view of past time slots
                AnalyticsApplication.setDataTOServer(OfficeHoursDetailsActivity.this.getResources().getString(R.string.previous_time_slot_click), "Click", "");
            }
        }
    }
}
