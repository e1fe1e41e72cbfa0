/*
 * Shows the hospitals passed in by the launching intent and, when one is tapped, stores it as the
 * current selection in UserSingleton and loads the matching user record before opening
 * DashBoardActivity. The singleton's secret key decides the path. A doctor key fetches the doctor
 * by the hospital's user id. A staff key fetches the staff member, and a non-admin staff member
 * then triggers a second fetch of the doctors tied to that staff id. The activity registers as an
 * observer on the DoctorDataProvider and StaffDataProvider singletons only when a fetch starts,
 * gets results through the observer callbacks, and unregisters from both in onDestroy.
 */
package com.lorrelix.neodoctor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.lorrelix.neodoctor.BuildConfig;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.adapter.HospitalListAdapter;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.data_providers.StaffDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.Hospital;
import com.lorrelix.neodoctor.models.Staff;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.util.List;

public class HospitalListActivity extends AppCompatActivity
        implements DoctorDataProvider.DoctorDataProviderObserver,
        StaffDataProvider.StaffDataProviderObserver{


    /**
     * Intent extra key for the hospital list; the value must be a Serializable List of Hospital,
     * because onCreate casts it straight back.
     */
    public static final String HOSPITAL_LIST_KEY="listHospital";
    public static final String BUNDLE_KEY="bundle";
    /**
     * Backs the adapter; it comes unchanged from the intent extra, and nothing in this class
     * reloads it.
     */
    private List<Hospital> hospitalList;
    /**
     * Created only on the non-admin staff path, so it can be null when staffOfDoctorDataChanged
     * runs; that is why it is checked before dismissal.
     */
    private ProgressDialog progressDialog;
    private HospitalListAdapter hospitalListAdapter;
    private ListView hospitalListView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private View footerView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_with_swipe_refresh);
        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.hospital_selection_screen));


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.select_hospital));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // Unchecked cast of the extra; a missing extra yields null, which goes to the adapter as
        // is.
        hospitalList= (List<Hospital>) getIntent().getSerializableExtra(HOSPITAL_LIST_KEY);

        hospitalListView = findViewById(R.id.listView);
        hospitalListView.setDivider(null);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        hospitalListAdapter = new HospitalListAdapter(this,hospitalList);
        hospitalListView.setAdapter(hospitalListAdapter);
        if (hospitalListView != null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
            hospitalListView.setLayoutAnimation(controller);
        }
        hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter item at the tapped position; a null item makes the tap do nothing.
                Hospital objHosiptal=(Hospital) hospitalListAdapter.getItem(position);
                if(objHosiptal != null){
                    UserSingleton.getInstance().setSecretKey(UserSingleton.getInstance().getSecretKey());
                    AnalyticsApplication.setEvent(objHosiptal.getHospitalName()+" is selected", AnalyticsApplication.EventCategory.SELECTION);
                    // The chosen hospital's user id, hospital id and object are stored globally
                    // before any fetch, so the dashboard and later requests read this hospital.
                    UserSingleton.getInstance().setUserId(objHosiptal.getUserIdForHospital());
                    UserSingleton.getInstance().setHospitalId(objHosiptal.getHospitalId());
                    UserSingleton.getInstance().setObjHospital(objHosiptal);
                    // No fetch starts when the hospital has no user id, and a secret key matching
                    // neither BuildConfig value also leaves the screen as it is.
                    if(objHosiptal.getUserIdForHospital() != null){
                        if(UserSingleton.getInstance().getSecretKey().equals(BuildConfig.SECRET_KEY_VALUE)){
                            // The observer is added before the request so its reply, delivered to
                            // updateDoctorDataChanged, is not missed.
                            DoctorDataProvider.getInstance().addObserver(HospitalListActivity.this);
                            DoctorDataProvider.getInstance().fetchDoctorById(HospitalListActivity.this,objHosiptal.getUserIdForHospital());
                        } else if(UserSingleton.getInstance().getSecretKey().equals(BuildConfig.STAFF_SECRET_KEY_VALUE)){
                            // The observer is added first; the reply comes back in
                            // staffDataChanged.
                            StaffDataProvider.getInstance().addObserver(HospitalListActivity.this);
                            StaffDataProvider.getInstance().fetchStaffById(HospitalListActivity.this,objHosiptal.getUserIdForHospital());
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //respond to menu item selection
        if(item.getItemId()==android.R.id.home) {

            // The up arrow closes this screen and returns to whatever launched it.
            finish();

        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Left empty so the system back button does nothing here; only the up arrow or a finished
     * selection leaves the screen.
     */
    @Override
    public void onBackPressed() {
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both removals run whether or not a tap registered this activity with either provider.
        DoctorDataProvider.getInstance().removeObserver(this);
        StaffDataProvider.getInstance().removeObserver(this);
    }
    @Override
    public void parentDoctorDataChanged() {

    }

    @Override
    public void staffOfDoctorDataChanged() {
        // Dialog and navigation work is posted with runOnUiThread so it runs on the main thread,
        // whichever thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                // Last step of the non-admin staff path, reached after fetchDoctorsByStaffId
                // reports back.
                goToDashBoard();
            }
        });

    }

    @Override
    public void errorDataChangedParentDoctor(VolleyError volleyError, Activity activity) {

    }

    @Override
    public void updateDataChanged() {

    }

    @Override
    public void updateDoctorDataChanged(final Object userData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast expects the doctor provider to hand over a Doctor; it is stored before
                // navigation so the dashboard can read it.
                Doctor objDoctor = (Doctor) userData;
                UserSingleton.getInstance().setObjDoctor(objDoctor);
                goToDashBoard();
            }
        });
    }

    @Override
    public void staffDataChanged(final Object userData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Staff objStaff = (Staff) userData;
                UserSingleton.getInstance().setObjStaff(objStaff);
                // Admin staff go straight to the dashboard. Other staff need their linked doctors
                // first, so a wait dialog is shown and the result arrives in
                // staffOfDoctorDataChanged.
                if(!objStaff.isAdmin()){
                    progressDialog = new ProgressDialog(HospitalListActivity.this);
                    progressDialog.setMessage(getResources().getString(R.string.please_wait));
                    progressDialog.show();
                    DoctorDataProvider.getInstance().addObserver(HospitalListActivity.this);
                    DoctorDataProvider.getInstance().fetchDoctorsByStaffId(HospitalListActivity.this, UserSingleton.getInstance().getObjStaff().getStaffId());
                }else {
                    goToDashBoard();
                }
            }
        });

    }

    /**
     * finish() drops this screen from the back stack, so pressing back on the dashboard does not
     * return to the hospital list.
     */
    private void goToDashBoard() {
        Intent intent = new Intent(HospitalListActivity.this,DashBoardActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds a greeting that cannot be cancelled; its only button opens the dashboard, finishes
     * this screen and then logs the tap as an analytics event.
     */
    private void openAlertDialogForStart(String userName) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle("Hi, "+userName);
        alertBuilder.setMessage(getResources().getString(R.string.let_start_message));
        alertBuilder.setPositiveButton(getResources().getString(R.string.lets_start), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent(HospitalListActivity.this,DashBoardActivity.class);
                startActivity(intent);
                finish();
                AnalyticsApplication.setEvent(getResources().getString(R.string.analytics_lets_start), AnalyticsApplication.EventCategory.BUTTON_ACTION);
            }
        });
        alertBuilder.show();
    }
}
