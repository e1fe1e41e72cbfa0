/*
 * Lets the user choose who a notification goes to and returns that choice to the calling screen as
 * an activity result. The screen offers two audience checkboxes plus a list of active doctors. The
 * doctors come from the DoctorDataProvider singleton: its cached array is used when it has
 * entries, and otherwise the screen registers as an observer and starts a fetch. Picking a
 * checkbox or a doctor row goes through callIntent, which updates the flags on the Notification
 * from the intent, packs it with a display name into the result and finishes.
 */
package com.lorrelix.neodoctor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.ExpandableHeightListView;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.adapter.ActiveDoctorListAdapter;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationSendPersonList extends AppCompatActivity implements DoctorDataProvider.DoctorDataProviderObserver {

    ExpandableHeightListView doctorListView;
    /**
     * This is passed to setResult as the result code, so the caller has to compare the result code
     * against 101.
     */
    public int TEXT_VIEW_VALUE_REQUEST_CODE = 101;
    private CheckBox allPatientAndStaffCB, hospitalStaffCB;
    private String doctorId;
    private Notification notification;
    public static String SEND_PERSON_NAME_KEY = "sendPersonName";
    public static String DOCTOR_ID_KEY = "doctorId";
    public static String NOTIFICATION_OBJECT_KEY = "objNotification";
    private TextView firstCheckBoxTextView, secondCheckBoxTextView;
    private TextView emptyTextView;
    private ActiveDoctorListAdapter activeDoctorListAdapter;
    /**
     * The adapter is given this same list instance, which parentDoctorDataChanged later clears and
     * refills.
     */
    private List<Doctor> activeDoctorList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_box_with_list_view);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("Send To");
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // The checkbox listeners and callIntent use notification without a null check, so callers
        // must supply this extra.
        notification = (Notification) getIntent().getSerializableExtra(NOTIFICATION_OBJECT_KEY);
        doctorId = getIntent().getStringExtra(DOCTOR_ID_KEY);

        doctorListView = findViewById(R.id.doctorListView);
        doctorListView.setExpanded(true);

        emptyTextView = findViewById(R.id.textViewEmptyListMessage);
        allPatientAndStaffCB = findViewById(R.id.allPatientAndStaffCB);
        hospitalStaffCB = findViewById(R.id.hospitalStaffCB);

        firstCheckBoxTextView = findViewById(R.id.firstCheckBoxTextView);
        secondCheckBoxTextView = findViewById(R.id.secondCheckBoxTextView);

        //Singleton
        if (DoctorDataProvider.getInstance().arrayActiveParentDoctor != null && DoctorDataProvider.getInstance().arrayActiveParentDoctor.size() > 0) {
            // Cached doctors are copied in directly, without the "All Doctors" entry that the
            // fetch callback puts first.
            ArrayList<Doctor> arrayActiveDoctor = DoctorDataProvider.getInstance().arrayActiveParentDoctor;
            activeDoctorList.addAll(arrayActiveDoctor);
        } else {
            // The observer is registered before the fetch starts so that the completion callback
            // reaches parentDoctorDataChanged.
            DoctorDataProvider.getInstance().addObserver(this);
            DoctorDataProvider.getInstance().fetchParentDoctors(this);
        }

        activeDoctorListAdapter = new ActiveDoctorListAdapter(this, emptyTextView, doctorId, notification);
        activeDoctorListAdapter.setList(activeDoctorList);
        doctorListView.setAdapter(activeDoctorListAdapter);

        // The initial checkbox state is applied before the listeners below are attached. Otherwise
        // restoring a saved choice would fire callIntent and close the screen at once.
        if (notification != null && notification.isAllPatientStaff()) {
            allPatientAndStaffCB.setChecked(true);
        } else {
            allPatientAndStaffCB.setChecked(false);
        }


        if (notification != null && notification.isOnlyStaff()) {
            hospitalStaffCB.setChecked(true);
        } else {
            hospitalStaffCB.setChecked(false);
        }

        // Checking one box unchecks the other. That unchecking fires the other listener with
        // false, which does nothing, so the two listeners do not loop. Unchecking a box by hand
        // leaves the notification unchanged.
        allPatientAndStaffCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    hospitalStaffCB.setChecked(false);
                    notification.setAllPatientStaff(true);
                    notification.setOnlyStaff(false);
                    callIntent(null);
                }
            }
        });

        hospitalStaffCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    allPatientAndStaffCB.setChecked(false);
                    notification.setAllPatientStaff(false);
                    notification.setOnlyStaff(true);
                    callIntent(null);
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without calling setResult, so the caller gets a cancelled result. Super is
        // still called.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With a doctor, both audience flags are cleared and the name reads like "Dr.Ann Lee's
     * Patient", or "Dr.Ann's Patient" when the last name is null. With null (the checkbox path),
     * the name is the label beside whichever flag is set, and no name extra is added if neither is
     * set. Because the doctor path clears the flags first, the checkbox branch never overwrites a
     * doctor's name.
     */
    public void callIntent(Doctor doctor) {

        Intent intent = new Intent();
        if (doctor != null) {
            notification.setAllPatientStaff(false);
            notification.setOnlyStaff(false);
            intent.putExtra(DOCTOR_ID_KEY, doctor.getDoctorId());
            String fullName = "Dr." + doctor.getFirstName();
            if (doctor.getLastName() != null) {
                fullName = fullName + " " + doctor.getLastName();
            }
            intent.putExtra(SEND_PERSON_NAME_KEY, fullName + "'s Patient");
        }

        if (notification.isAllPatientStaff()) {
            intent.putExtra(SEND_PERSON_NAME_KEY, firstCheckBoxTextView.getText().toString());
        } else if (notification.isOnlyStaff()) {
            intent.putExtra(SEND_PERSON_NAME_KEY, secondCheckBoxTextView.getText().toString());
        }

        // The updated Notification goes back with the result so the caller sees the new flags.
        intent.putExtra(NOTIFICATION_OBJECT_KEY, notification);
        setResult(TEXT_VIEW_VALUE_REQUEST_CODE, intent);
        finish();
    }

    @Override
    public void staffOfDoctorDataChanged() {

    }

    @Override
    public void updateDoctorDataChanged(Object object) {

    }

    @Override
    public void errorDataChangedParentDoctor(VolleyError error, Activity activity) {

    }

    @Override
    public void parentDoctorDataChanged() {
        // The list and adapter are rebuilt on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activeDoctorList != null && activeDoctorList.size() > 0) {
                    // Clearing first keeps a repeated callback from adding duplicate rows.
                    activeDoctorList.clear();
                }
                // A placeholder doctor with a null id heads the list as the "All Doctors" choice.
                Doctor firstDoctor = new Doctor();
                firstDoctor.setDoctorId(null);
                firstDoctor.setFirstName("All Doctors");
                firstDoctor.setLastName("");
                activeDoctorList.add(firstDoctor);
                activeDoctorList.addAll(DoctorDataProvider.getInstance().arrayActiveParentDoctor);
                activeDoctorListAdapter.setList(activeDoctorList);
            }
        });
    }
}
