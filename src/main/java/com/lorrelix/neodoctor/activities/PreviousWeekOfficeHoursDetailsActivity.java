/*
 * Lists a doctor's time slots for the seven previous dates, fetching them from the time-slot
 * provider unless the doctor's cached date map already has the first date. The doctor is found in
 * the doctor provider's map by the string id in the intent. When the provider reports data, the
 * activity merges it into the doctor's date map on the UI thread and refreshes the adapter.
 * Tapping a slot opens the patient screen, marked as not being from the current week.
 */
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
import com.lorrelix.neodoctor.TimeSlot;
import com.lorrelix.neodoctor.TimeSlotsDataProvider;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PreviousWeekOfficeHoursDetailsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, TimeSlotsDataProvider
    .CurrentWeekTimeSlotDataObserver, AdapterView.OnItemClickListener {
    
    /**
     * Intent extra key for the doctor id, which must be the string key used in the provider's
     * id-to-doctor map.
     */
    public static final String SELECTED_DOCTOR_ID="selectedDoctorId";

    /**
     * First and last of the seven dates from CustomDate.getPreviousDate(7), used as the range for
     * every fetch.
     */
    private Date startDate;
    private Date endDate;
    private ListView officeHoursListView;
    private Doctor objDoctor;
    private OfficeHoursDetailsAdapter officeHoursDetailsAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the provider's most recent slot list after each data callback.
     */
    private ArrayList<TimeSlot> todayTimeSlotsArray;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_with_swipe_refresh);

        String doctorId =  getIntent().getStringExtra(SELECTED_DOCTOR_ID);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.previous_week_office_hours_details));

        // Without a cached match the doctor stays null, so no fetch starts and refresh stops its
        // spinner at once.
        if (DoctorDataProvider.getInstance().idToDoctorHashMap != null && DoctorDataProvider.getInstance().idToDoctorHashMap.size() > 0 && doctorId != null) {
            objDoctor = DoctorDataProvider.getInstance().idToDoctorHashMap.get(doctorId);
        }

        if (objDoctor != null) {
            actionBar.setSubtitle("Dr. " + objDoctor.getFirstName() + " " + objDoctor.getLastName());
        }

        officeHoursListView = findViewById(R.id.listView);
        officeHoursListView.setDivider(null);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        List<Date> arrayList = CustomDate.getPreviousDate(7);
        // Indices 0 and 6 rely on getPreviousDate(7) returning seven dates in order.
        startDate = arrayList.get(0);
        endDate = arrayList.get(6);

        if (objDoctor != null) {
            if (objDoctor.dateToTimeSlotHashMap != null && objDoctor.dateToTimeSlotHashMap.size() > 0) {
                // only fetch when the previous week is not cached yet
                if (!objDoctor.dateToTimeSlotHashMap.containsKey(startDate)) {
                    if (objDoctor.getDoctorId() != null) {
                        swipeRefreshLayout.setRefreshing(true);
                        swipeRefreshLayout.setEnabled(true);
                        TimeSlotsDataProvider.getInstance().addObserver(this);
                        TimeSlotsDataProvider.getInstance().fetchTimeSlots(this, objDoctor.getDoctorId(), startDate, endDate);
                    }
                }
            } else {
                if (objDoctor.getDoctorId() != null) {
                    swipeRefreshLayout.setRefreshing(true);
                    swipeRefreshLayout.setEnabled(true);
                    TimeSlotsDataProvider.getInstance().addObserver(this);
                    TimeSlotsDataProvider.getInstance().fetchTimeSlots(this, objDoctor.getDoctorId(), startDate, endDate);
                }
            }
        }


        officeHoursDetailsAdapter = new OfficeHoursDetailsAdapter(this, true);
        // The adapter reads its slots from the doctor's date map, so it is handed the doctor
        // object rather than a list.
        officeHoursDetailsAdapter.setIdToTimeSlotHashMap(objDoctor);
        officeHoursListView.setAdapter(officeHoursDetailsAdapter);
        officeHoursListView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TimeSlotsDataProvider.getInstance().removeObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The indicator started by the swipe is cleared by the data or error callback, or at once
        // when the doctor is not cached.
        if (objDoctor != null && objDoctor.getDoctorId() != null) {
            TimeSlotsDataProvider.getInstance().addObserver(this);
            // The fetch callback also clears the refresh indicator the swipe started.
            TimeSlotsDataProvider.getInstance().fetchTimeSlots(this, objDoctor.getDoctorId(), startDate, endDate);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map to slots as in the other office-hours list: each slot counts one, each day
        // adds one after its slots or two when empty, and a match is found when the count equals
        // the position minus one. Unlike that list, cancelled slots here open too.
        List<Date> currentDate = CustomDate.getPreviousDate(7);
        ArrayList<TimeSlot> arrayListTimeslots;
        Date date;

        int j = 0;
        for (int i = 0; i < currentDate.size(); i++) {
            date = currentDate.get(i);
            arrayListTimeslots = objDoctor.dateToTimeSlotHashMap.get(date);

            for (int k = 0; k < arrayListTimeslots.size(); k++) {
                if (j == (position - 1)) {
                    TimeSlot object = arrayListTimeslots.get(k);
                    Intent intent = new Intent(this, DoctorPatientIntentActivity.class);
                    intent.putExtra("selectedTimeSlotId", object.getIdDoctorToTimeSlot());
                    // False tells the patient screen the slot belongs to a past week.
                    intent.putExtra("isFromCurrentWeek",false );
                    startActivity(intent);
                }
                j = j + 1;
            }

            if (arrayListTimeslots.size() == 0) {
                j = j + 2;
            } else {
                j = j + 1;
            }
        }

        AnalyticsApplication.setDataTOServer("Previous Week TimeSlot List Dr. " + objDoctor.getFirstName() + " " + objDoctor
                .getLastName(), "", "Click");
    }

    @Override
    public void currentWeekTimeSlotDataChange() {
        // Runs on the UI thread because the list, adapter and spinner can only be touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(true);
                }

                todayTimeSlotsArray = TimeSlotsDataProvider.getInstance().tempTimeSlotArrayList;
                // Merges the fetched slots into the doctor's date map, which is what the adapter
                // and onItemClick read.
                objDoctor.makeDoctorToTimeSlotHashMap(todayTimeSlotsArray, true);
                // The fall-down animation is set before the adapter refresh so the new rows
                // animate in.
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(PreviousWeekOfficeHoursDetailsActivity.this, R.anim
                        .layout_animation_fall_down);
                officeHoursListView.setLayoutAnimation(controller);
                officeHoursDetailsAdapter.setIdToTimeSlotHashMap(objDoctor);
                officeHoursDetailsAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void errorDataChanged(VolleyError error, Activity activity) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
        DialogUtility dialogUtility = new DialogUtility(this);
        // Shows the underlying cause's message when the Volley error wraps one, otherwise the
        // error's own message.
        dialogUtility.startProgressDialog(error.getCause() != null ? error.getCause().getMessage() : error.getMessage());

    }

    @Override
    public void updateTimeSlotDataChanged() {
        //  Do nothing
    }
}
