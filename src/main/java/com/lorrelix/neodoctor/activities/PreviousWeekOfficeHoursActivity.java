/*
 * Shows the selected doctor's time slots for the previous week and opens the patient screen for a
 * tapped slot, or automatically for the slot id passed in the intent. The activity registers with
 * the time-slot provider and reacts when it reports new data. If the doctor's assistant list is
 * not loaded yet, it first asks the doctor provider for it and binds the list only when that
 * second callback arrives. Errors replace the list with an error adapter whose retry callback
 * re-registers the observer and shows a progress dialog.
 */
package com.lorrelix.neodoctor.activities;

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
import com.lorrelix.neodoctor.CustomDate;
import com.lorrelix.neodoctor.Doctor;
import com.lorrelix.neodoctor.DoctorDataProvider;
import com.lorrelix.neodoctor.ErrorAdapter;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.ReasonDataProvider;
import com.lorrelix.neodoctor.TimeSlot;
import com.lorrelix.neodoctor.TimeSlotsDataProvider;
import com.lorrelix.neodoctor.UserDataProvider;
import com.lorrelix.neodoctor.adapter.PreviousWeekOfficeHoursAdapter;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PreviousWeekOfficeHoursActivity extends AppCompatActivity implements DoctorDataProvider.AssistantDoctorDataObserver,
            TimeSlotsDataProvider.CurrentWeekTimeSlotDataObserver, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
            ErrorAdapter.ErrorHandle, ReasonDataProvider.ReasonDataObserver {

    /**
     * Looked up in the provider's cache by the id of the parcelled doctor, so it stays null when
     * the cache is empty or the id is not positive.
     */
    private Doctor objSelectedDoctor;                                           // object of the selected doctor
    private  ProgressDialog progressDialogTimeSlot;
    private ListView listViewOfficeHoursDetails;
    private SwipeRefreshLayout swipeRefreshLayoutOfficeHoursDetails;
    private PreviousWeekOfficeHoursAdapter officeHoursDetailsAdapter;
    /**
     * Slot to open automatically once its data arrives; defaults to 0 when the extra is missing
     * and is set to -1 after the first match so it opens only once.
     */
    private int timeSlotId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.department_activity);

        timeSlotId = getIntent().getIntExtra("timeSlotId", 0);
        // The parcelled doctor is only used for its id; the displayed doctor comes from the shared
        // cache.
        int id = ( getIntent().<Doctor>getParcelableExtra("selectedDoctor")).getId();

        // The lookup runs only for a non-empty cache and a positive id, otherwise the doctor stays
        // null and later callbacks skip binding.
        if (DoctorDataProvider.getInstance().hashMapIdToDoctor != null && DoctorDataProvider.getInstance().hashMapIdToDoctor.size() > 0 && id > 0) {
            objSelectedDoctor = (DoctorDataProvider.getInstance().hashMapIdToDoctor.get(( getIntent().<Doctor>getParcelableExtra("selectedDoctor")).getId()));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Last Week Office Hours");

            if (objSelectedDoctor != null && objSelectedDoctor.getFirstName() != null && objSelectedDoctor.getLastName() != null) {
                getSupportActionBar().setSubtitle("Dr. " + objSelectedDoctor.getFirstName() + " " + objSelectedDoctor.getLastName());

                AnalyticsApplication.setDataTOServer("Previous Week TimeSlot List Dr. " + objSelectedDoctor.getFirstName() + " " + objSelectedDoctor
                        .getLastName(), "View", "");
            }
        }

        listViewOfficeHoursDetails = findViewById(R.id.department_listview);

        swipeRefreshLayoutOfficeHoursDetails = findViewById(R.id.swipeRefreshLayout);

        listViewOfficeHoursDetails.setOnItemClickListener(this);

        if (swipeRefreshLayoutOfficeHoursDetails != null) {
            swipeRefreshLayoutOfficeHoursDetails.setOnRefreshListener(this);
        }

        // Built even when the doctor is null; the adapter is only attached to the list later, in
        // one of the data callbacks.
        officeHoursDetailsAdapter = new PreviousWeekOfficeHoursAdapter(this, objSelectedDoctor);
        TimeSlotsDataProvider.getInstance().addObserver(this);

        swipeRefreshLayoutOfficeHoursDetails.setEnabled(true);
        // The spinner starts here and is stopped by the data, assistant or error callback.
        swipeRefreshLayoutOfficeHoursDetails.setRefreshing(true);
        swipeRefreshLayoutOfficeHoursDetails.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TimeSlotsDataProvider.getInstance().removeObserver(this);
        // Removes the assistant observer even if it was never added, which happens when the doctor
        // already had its assistant list.
        DoctorDataProvider.getInstance().removeObserverAssistantDoctor(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        officeHoursDetailsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);

        // Only the first menu item, the refresh action from this menu resource, gets tinted.
        Drawable drawable = menu.getItem(0).getIcon();

        if (drawable != null) {
            // SRC_ATOP paints the colour only where the icon is opaque, keeping its shape.
            drawable.setColorFilter(ContextCompat.getColor(this,R.color.neo_white_color_common), PorterDuff.Mode.SRC_ATOP);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returns at once so the home press is not passed on to the superclass.
            finish();
            return true;
        } else if (item.getItemId() == R.id.ic_action_refresh) {
            // Without a stored token nothing happens, so no dialog is left waiting for a response.
            if (UserDataProvider.getInstance().TOKEN_VALUE != null) {

                TimeSlotsDataProvider.getInstance().addObserver(this);
                progressDialogTimeSlot = new ProgressDialog(this);
                progressDialogTimeSlot.setMessage(getResources().getString(R.string.fetching_timeslot));
                progressDialogTimeSlot.setCanceledOnTouchOutside(false);
                progressDialogTimeSlot.show();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void currentWeekTimeSlotDataChange() {

        // Without a cached doctor there is nothing to bind, so only the progress indicators stop.
        if (objSelectedDoctor == null) {
            if (progressDialogTimeSlot != null) {
                progressDialogTimeSlot.dismiss();
            }
            swipeRefreshLayoutOfficeHoursDetails.setRefreshing(false);
            return;
        }

        // A null assistant list means it has not been loaded; binding waits for
        // assistantDoctorDataChanged, which also dismisses the dialog and stops the spinner.
        if (objSelectedDoctor.arrayListAssDoctors == null) {
            DoctorDataProvider.getInstance().addObserverAssistantDoctor(this);
            DoctorDataProvider.getInstance().fetchAssistantDoctorsList(this, DoctorDataProvider.getInstance().getObjCurrentDoctor());
        } else {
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
        // Scans the provider's latest slot list for the id from the intent; resetting it to -1
        // means later data updates do not open the patient screen again.
        for(TimeSlot timeSlot: TimeSlotsDataProvider.getInstance().tempTimeSlotArrayList){
            if(timeSlotId== timeSlot.getIdDoctorToTimeSlot()){
                startActivity(new Intent(this,DoctorPatientIntentActivity.class).putExtra("selectedTimeSlotId", timeSlotId));
                timeSlotId=-1;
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

        // The error adapter takes over the list and receives this activity as its observer, so its
        // retry goes to retry below.
        ErrorAdapter errorAdapter = new ErrorAdapter(activity, error);
        errorAdapter.addObserver(this);
        listViewOfficeHoursDetails.setAdapter(errorAdapter);
        // Clearing the listener stops onItemClick from mapping error rows against the doctor's
        // slot map.
        listViewOfficeHoursDetails.setOnItemClickListener(null);

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are mapped to slots by counting through the seven previous dates in
        // order. Each slot adds one, each day adds one more after its slots, or two when it has
        // none, and the tapped position is compared with the count plus one. Example: days with 2,
        // 0 and 1 slots give the first day's slots at positions 1 and 2, the count reaches 5 after
        // the empty day, and the third day's slot is at position 6.
        List<Date> currentDate = CustomDate.getPreviousDate(7);
        ArrayList<TimeSlot> arrayListTimeslots;
        Date date;

        int j = 0;
        for (int i = 0; i < currentDate.size(); i++) {
            date = currentDate.get(i);
            arrayListTimeslots = objSelectedDoctor.dateToTimeSlotHashMap.get(date);

            for (int k = 0; k < arrayListTimeslots.size(); k++) {
                if (j == (position - 1)) {
                    TimeSlot object = arrayListTimeslots.get(k);

                    // Together with the next check, a slot opens whether or not it is cancelled,
                    // but never when it is permanently cancelled.
                    if(!object.isCancelled() && !object.isPermanentlyCancelled()){
                        Intent intent = new Intent(this, DoctorPatientIntentActivity.class);
                        intent.putExtra("selectedTimeSlotId", object.getIdDoctorToTimeSlot());
                        startActivity(intent);
                    }
                    if(object.isCancelled() && !object.isPermanentlyCancelled()){
                            Intent intent = new Intent(this, DoctorPatientIntentActivity.class);
                            intent.putExtra("selectedTimeSlotId", object.getIdDoctorToTimeSlot());
                            startActivity(intent);
                    }
                }
                j = j + 1;
            }

            if (arrayListTimeslots.size() == 0) {
                j = j + 2;
            } else {
                j = j + 1;
            }
        }
        AnalyticsApplication.setDataTOServer("Previous Week TimeSlot List Dr. " + objSelectedDoctor.getFirstName() + " " + objSelectedDoctor
                .getLastName(), "", "Click");
    }

    @Override
    public void retry() {
        TimeSlotsDataProvider.getInstance().addObserver(this);
        // A new dialog is created for each retry; data or error callbacks dismiss whichever dialog
        // is current.
        progressDialogTimeSlot = new ProgressDialog(this);
        progressDialogTimeSlot.setMessage(getResources().getString(R.string.fetching_timeslot));
        progressDialogTimeSlot.setCanceledOnTouchOutside(false);
        progressDialogTimeSlot.show();
    }

    @Override
    public void assistantDoctorDataChanged() {
        // Second half of the assistant-list path started in currentWeekTimeSlotDataChange; it
        // performs the same binding as when the list was already present.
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

    @Override
    public void dataChangedObserver() {

    }

    @Override
    public void errorObserver(VolleyError error, Activity activity) {

    }

    @Override
    public void updateDataChangedObserver() {

    }

    @Override
    public void updateTimeSlotDataChanged() {
        //  Do nothing
    }
}
