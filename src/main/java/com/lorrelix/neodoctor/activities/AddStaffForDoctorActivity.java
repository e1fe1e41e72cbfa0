/*
 * Lists all staff in a swipe-to-refresh list so the user can choose which ones belong to one
 * doctor, then sends the chosen staff ids for that doctor. onCreate reads the doctor id from the
 * intent, registers this activity as a StaffDataProvider observer and starts a fetch. The doctor's
 * current staff, looked up in DoctorDataProvider's map, seed the preselected list. Each
 * staffDataChanged callback rebuilds the adapter from the fetched list and that preselection.
 * Saving builds a JSON body from the adapter's selection, and updateDataChanged closes the screen
 * with a result.
 */
package com.lorrelix.neodoctor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.adapter.StaffListAdapter;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.data_providers.StaffDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.Staff;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddStaffForDoctorActivity extends AppCompatActivity implements StaffDataProvider.StaffDataProviderObserver, SwipeRefreshLayout.OnRefreshListener {

    private ListView staffListView;
    private StaffListAdapter staffListAdapter;
    /**
     * Read from the "selectedDoctorId" extra; when null, no doctor is looked up and saving does
     * nothing.
     */
    private String doctorId;
    /**
     * Stays null unless doctorId is a key in the provider's map, and the save action needs it
     * non-null.
     */
    private Doctor objDoctor;

    private TextView emptyTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Filled once in onCreate and handed to every adapter built in staffDataChanged.
     */
    private ArrayList<Staff> selectedStaffArrayList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_with_swipe_refresh);
        Intent intent = getIntent();
        doctorId = intent.getStringExtra("selectedDoctorId");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.update_staff));
        staffListView = findViewById(R.id.listView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // The spinner starts on because a fetch begins below; staffDataChanged turns it off.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyTextView = findViewById(R.id.textViewEmptyListMessage);
        emptyTextView.setText(getResources().getString(R.string.no_staff_added));

        selectedStaffArrayList = new ArrayList<>();

        // staffDataChanged is the callback that receives the fetched staff list.
        StaffDataProvider.getInstance().addObserver(this);
        StaffDataProvider.getInstance().fetchAllStaff(this);

        // If any check fails, objDoctor stays null, so no subtitle is set and nothing is
        // preselected.
        if (doctorId != null && DoctorDataProvider.getInstance().idToDoctorHashMap != null && DoctorDataProvider.getInstance().idToDoctorHashMap.size() > 0 && DoctorDataProvider.getInstance().idToDoctorHashMap.containsKey(doctorId)) {
            objDoctor = DoctorDataProvider.getInstance().idToDoctorHashMap.get(doctorId);
            if (objDoctor != null) {
                if (objDoctor.getStaffArrayList() != null && objDoctor.getStaffArrayList().size() > 0) {
                    selectedStaffArrayList.addAll(objDoctor.getStaffArrayList());
                }
                if (objDoctor.getFirstName() != null && !objDoctor.getFirstName().isEmpty()) {
                    // Only the first letter is upper-cased and the rest is kept. For example,
                    // first name "anna" and last name "lee" give "Dr. Anna Lee".
                    String title = "Dr. " + objDoctor.getFirstName().substring(0, 1).toUpperCase() + objDoctor.getFirstName().substring(1);
                    if (objDoctor.getLastName() != null && !objDoctor.getLastName().isEmpty()) {
                        title += " " + objDoctor.getLastName().substring(0, 1).toUpperCase() + objDoctor.getLastName().substring(1);
                    }
                    actionBar.setSubtitle(title);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_save && objDoctor != null && staffListAdapter != null) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            ArrayList<Staff> selectedStaffList = (ArrayList<Staff>) staffListAdapter.getSelectedStaffList();
            try {
                // Body shape is {"doctorId": id, "listStaffIds": [staff ids in the adapter's
                // selection order]}, and an empty selection sends an empty array.
                jsonObject.put("doctorId", objDoctor.getDoctorId());
                for (Staff objStaff : selectedStaffList) {
                    jsonArray.put(objStaff.getStaffId());
                }
                jsonObject.put("listStaffIds", jsonArray);
            } catch (JSONException e) {
                // The request below is still sent with whatever fields were added before the
                // exception.
                e.printStackTrace();
            }
            StaffDataProvider.getInstance().addStaffForDoctor(this, jsonObject);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void staffDataChanged(final Object object) {
        // Views are only touched on the UI thread, since the provider callback may arrive on
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                List<Staff> staffArrayList = (List<Staff>) object;
                // A new adapter is built on every fetch, including refreshes, and its selection is
                // always reset from selectedStaffArrayList.
                staffListAdapter = new StaffListAdapter(AddStaffForDoctorActivity.this, emptyTextView, swipeRefreshLayout, doctorId, true);
                staffListAdapter.setList(staffArrayList);
                staffListAdapter.setSelectedStaffList(selectedStaffArrayList);
                staffListView.setAdapter(staffListAdapter);
            }
        });
    }

    @Override
    public void errorDataChangedParentDoctor(VolleyError object, Activity activity) {

    }

    @Override
    public void updateDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent returnIntent = new Intent();
                // DOCTOR_STAFF_REQUEST_CODE as the result code tells the caller the staff update
                // finished; the activity then closes.
                setResult(UserProfileActivity.DOCTOR_STAFF_REQUEST_CODE, returnIntent);
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reruns the fetch, and the result comes back through staffDataChanged,
        // which also stops the spinner.
        StaffDataProvider.getInstance().fetchAllStaff(this);
    }
}
