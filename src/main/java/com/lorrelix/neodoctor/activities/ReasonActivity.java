package com.lorrelix.neodoctor.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.Reason;
import com.lorrelix.neodoctor.ReasonDataProvider;
import com.lorrelix.neodoctor.TimeSlot;
import com.lorrelix.neodoctor.TimeSlotsDataProvider;
import com.lorrelix.neodoctor.adapter.ReasonItemListAdapter;
import com.lorrelix.neodoctor.adapter.ReasonListAdapter;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.PatientIntent;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reason breakdown of one time slot's queue: each of the doctor's reasons with its patient count,
 * and below it the patients of the reason tapped (the first one at start).
 */
public class ReasonActivity extends AppCompatActivity {

    private TimeSlot objTimeSlot;
    private ArrayList<Reason> reasonArrayList;
    private ReasonListAdapter reasonListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reason_activity_layout);
        AnalyticsApplication.setDataTOServer("Reason List Of Time Slot");
        objTimeSlot = TimeSlotsDataProvider.getInstance().idTotimeSlotHashMap.get(getIntent().getIntExtra("selectedTimeSlotId", 0));

        reasonArrayList = new ArrayList<>();
        if (objTimeSlot != null) {
            // The doctor's own reasons, as last fetched by the queue screen; else the doctor's
            // cached list.
            ArrayList<Reason> doctorReasonArrayList = ReasonDataProvider.getInstance().getStringDoctorIdToReasonHashMap().get(objTimeSlot.getDoctorId());
            Doctor objDoctor = DoctorDataProvider.getInstance().getDoctor(objTimeSlot.getDoctorId());
            if (doctorReasonArrayList == null && objDoctor != null) {
                doctorReasonArrayList = objDoctor.getReasonArrayList();
            }
            if (doctorReasonArrayList != null) {
                for (Reason reason : doctorReasonArrayList) {
                    reason.setSize(getPatientIntentOfReason(reason).size());
                    reasonArrayList.add(reason);
                }
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.section_reason));
            if (objTimeSlot != null) {
                SimpleDateFormat timeFormat = new SimpleDateFormat(getResources().getString(R.string.time_format), Locale.US);
                actionBar.setSubtitle(timeFormat.format(objTimeSlot.getStartTime()) + " - " + timeFormat.format(objTimeSlot.getEndTime()));
            }
        }

        TextView emptyTextView = findViewById(R.id.textViewEmptyListMessage);
        emptyTextView.setText(getResources().getString(R.string.no_reason_added));
        emptyTextView.setVisibility(reasonArrayList.size() > 0 ? View.GONE : View.VISIBLE);

        RecyclerView reasonRecyclerView = findViewById(R.id.reasonRecyclerView);
        reasonRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        reasonRecyclerView.setAdapter(new ReasonItemListAdapter(this, reasonArrayList));

        RecyclerView patientRecyclerView = findViewById(R.id.patientRecyclerView);
        patientRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        reasonListAdapter = new ReasonListAdapter(this, reasonArrayList.size() > 0 ? getPatientIntentOfReason(reasonArrayList.get(0)) : new ArrayList<PatientIntent>());
        patientRecyclerView.setAdapter(reasonListAdapter);

        // The reason adapter has no click listener of its own, so taps are read off the list.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        reasonRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null && gestureDetector.onTouchEvent(motionEvent)) {
                    reasonListAdapter.fetchPatientIntent(getPatientIntentOfReason(reasonArrayList.get(recyclerView.getChildAdapterPosition(child))));
                }
                return false;
            }
        });
    }

    /**
     * A patient intent carries the reason's id as text in idDoctorToReason, while the doctor's
     * reasons carry it in id.
     */
    private ArrayList<PatientIntent> getPatientIntentOfReason(Reason reason) {
        ArrayList<PatientIntent> patientIntentArrayList = new ArrayList<>();
        for (PatientIntent patientIntent : objTimeSlot.arayListPatientIntent) {
            if (patientIntent.getObjReason() != null && String.valueOf(reason.getId()).equals(patientIntent.getObjReason().getIdDoctorToReason())) {
                patientIntentArrayList.add(patientIntent);
            }
        }
        return patientIntentArrayList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
