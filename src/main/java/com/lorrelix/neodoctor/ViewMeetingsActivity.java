/*
 * Lists the meetings of one patient intent in a ListView, with the patient's name as the
 * action-bar title. The patient intent is looked up in PatientIntentDataProvider's maps using the
 * ids passed in the launching Intent. The list, the empty-list TextView and the patient intent are
 * all handed to MeetingListAdapter, which displays the rows.
 */
package com.lorrelix.neodoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewMeetingsActivity extends AppCompatActivity {

    private ListView listViewMeetings;
    private MeetingListAdapter meetingListAdapter;
    private PatientIntent objectPatientIntent;
    private int patientIntentId;
    private String patientIntentTempId;
    private ArrayList<Meeting> meetingArrayList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.department_activity_layout);
        // getIntExtra returns 0 when there is no "patientId" extra, so 0 means only a temporary
        // string id is available, and that id is looked up in the temp-id map instead.
        patientIntentId = getIntent().getIntExtra("patientId", 0);
        if (patientIntentId == 0) {
            patientIntentTempId = getIntent().getStringExtra("patientTempId");
            objectPatientIntent = PatientIntentDataProvider.getInstance().hashMapTempIdToPatientIntent.get(patientIntentTempId);
        } else {
            objectPatientIntent = PatientIntentDataProvider.getInstance().hashMapIdToPatientIntent.get(patientIntentId);
        }

        // The intent's own list is used only when it has entries, and the reference is then shared
        // with the adapter rather than copied. Otherwise the adapter gets the fresh empty list,
        // and objectPatientIntent may still be null if neither lookup found it.
        if (objectPatientIntent != null) {
            if (objectPatientIntent.meetingArrayList != null) {
                if (objectPatientIntent.meetingArrayList.size() > 0) {
                    meetingArrayList = objectPatientIntent.meetingArrayList;
                }
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (objectPatientIntent != null) {
                if (objectPatientIntent.getObjPatient() != null) {
                    // The title is "First Last" when both names exist and "First " with a trailing
                    // space when only the first does; otherwise it is left as is.
                    if (objectPatientIntent.getObjPatient().getFirstName() != null && objectPatientIntent.getObjPatient().getLastName() != null) {
                        getSupportActionBar().setTitle(objectPatientIntent.getObjPatient().getFirstName() + " " + objectPatientIntent.getObjPatient().getLastName());
                    } else if (objectPatientIntent.getObjPatient().getFirstName() != null) {
                        getSupportActionBar().setTitle(objectPatientIntent.getObjPatient().getFirstName() + " ");
                    }
                }
            }
        }

        listViewMeetings = findViewById(R.id.department_listview);
        TextView textViewEmptyListMessage = findViewById(R.id.textViewEmptyListMessage);
        meetingListAdapter = new MeetingListAdapter(this, meetingArrayList, textViewEmptyListMessage, objectPatientIntent);
        listViewMeetings.setAdapter(meetingListAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above just closes this screen and returns to whatever launched it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
