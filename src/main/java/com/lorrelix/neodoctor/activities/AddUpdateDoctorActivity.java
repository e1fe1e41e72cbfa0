package com.lorrelix.neodoctor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.DepartmentDataProvider;
import com.lorrelix.neodoctor.OnDepartmentListItemSelected;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.adapter.DepartmentListDialogAdapter;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.models.Department;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.CheckValidation;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Adds a doctor, or updates one when "selectedDoctorId" is given. An update edits the cached
 * Doctor in place, so callers that reload it by the returned id see the change.
 */
public class AddUpdateDoctorActivity extends AppCompatActivity implements DoctorDataProvider.DoctorDataProviderObserver,
        DepartmentDataProvider.DepartmentDataProviderObserver, OnDepartmentListItemSelected {

    /**
     * Used both as the request code and as the result code: UserProfileActivity checks the
     * request code, AddUpdateDoctorListFragment the result code.
     */
    public static final int REQUEST_CODE_FOR_UPDATE = 103;

    private String doctorId;
    private Doctor objDoctor;
    private TextInputLayout firstNameTIL, lastNameTIL, mobileNoTIL, publicContactNoTIL, defaultSalutationTIL,
            maleSalutationTIL, femaleSalutationTIL, queueClearingTimeTIL, aboutTIL;
    private RadioButton maleRadioButton, femaleRadioButton;
    private TextView departmentTV;
    private Switch activeSwitchButton, adminSwitchButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_update_doctor_layout);
        AnalyticsApplication.setDataTOServer("Add Update Doctor");
        doctorId = getIntent().getStringExtra("selectedDoctorId");
        objDoctor = DoctorDataProvider.getInstance().getDoctor(doctorId);
        if (objDoctor == null) {
            objDoctor = new Doctor(doctorId);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String title = getIntent().getStringExtra("title");
            if (title == null) {
                title = doctorId == null ? "Add Doctor" : "Update Doctor";
            }
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        firstNameTIL = findViewById(R.id.firstNameTIL);
        lastNameTIL = findViewById(R.id.lastNameTIL);
        mobileNoTIL = findViewById(R.id.mobileNoTIL);
        publicContactNoTIL = findViewById(R.id.publicContactNoTIL);
        defaultSalutationTIL = findViewById(R.id.defaultSalutationTIL);
        maleSalutationTIL = findViewById(R.id.maleSalutationTIL);
        femaleSalutationTIL = findViewById(R.id.femaleSalutationTIL);
        queueClearingTimeTIL = findViewById(R.id.queueClearingTimeTIL);
        aboutTIL = findViewById(R.id.aboutTIL);
        maleRadioButton = findViewById(R.id.maleRadioButton);
        femaleRadioButton = findViewById(R.id.femaleRadioButton);
        departmentTV = findViewById(R.id.departmentTV);
        activeSwitchButton = findViewById(R.id.activeSwitchButton);
        adminSwitchButton = findViewById(R.id.adminSwitchButton);

        setText(firstNameTIL, objDoctor.getFirstName());
        setText(lastNameTIL, objDoctor.getLastName());
        setText(mobileNoTIL, objDoctor.getMobileNumber());
        setText(publicContactNoTIL, objDoctor.getPublicContactNumber());
        setText(defaultSalutationTIL, objDoctor.getDefaultSalutation());
        setText(maleSalutationTIL, objDoctor.getMaleSalutation());
        setText(femaleSalutationTIL, objDoctor.getFemaleSalutation());
        setText(aboutTIL, objDoctor.getAboutDoctor());
        // Entered in minutes, stored in seconds.
        if (objDoctor.getQueueClearingTimeInSec() > 0) {
            setText(queueClearingTimeTIL, String.valueOf(objDoctor.getQueueClearingTimeInSec() / 60));
        }
        if (objDoctor.getGender() != null) {
            if (objDoctor.getGender().equalsIgnoreCase("Male")) {
                maleRadioButton.setChecked(true);
            } else {
                femaleRadioButton.setChecked(true);
            }
        }
        if (objDoctor.getObjDepartment() != null) {
            departmentTV.setText(objDoctor.getObjDepartment().getName());
        }
        activeSwitchButton.setChecked(objDoctor.isActive());
        adminSwitchButton.setChecked(objDoctor.isAdmin());

        // A doctor editing their own profile may change the flags only when already an admin.
        if (getIntent().getBooleanExtra("isFromNavigation", false) && !objDoctor.isAdmin()) {
            findViewById(R.id.internalStatusLL).setVisibility(View.GONE);
        }

        departmentTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Department> departmentArrayList = DepartmentDataProvider.getOurInstance().getDepartmentArrayList();
                if (departmentArrayList != null && departmentArrayList.size() > 0) {
                    showDepartmentDialog(departmentArrayList);
                } else {
                    DepartmentDataProvider.getOurInstance().addObserver(AddUpdateDoctorActivity.this);
                    DepartmentDataProvider.getOurInstance().fetchDepartments(AddUpdateDoctorActivity.this);
                }
            }
        });
    }

    private void setText(TextInputLayout textInputLayout, String text) {
        if (text != null) {
            textInputLayout.getEditText().setText(text);
        }
    }

    private String getText(TextInputLayout textInputLayout) {
        return textInputLayout.getEditText().getText().toString();
    }

    private void showDepartmentDialog(ArrayList<Department> departmentArrayList) {
        final DepartmentListDialogAdapter departmentListDialogAdapter = new DepartmentListDialogAdapter(this, departmentArrayList, objDoctor.getObjDepartment());
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.select_department))
                .setAdapter(departmentListDialogAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Department department = departmentListDialogAdapter.getItem(which);
                        setData(which, department, department.getId());
                    }
                })
                .show();
    }

    @Override
    public void setData(int blockId, Department department, int departmentId) {
        objDoctor.setObjDepartment(department);
        departmentTV.setText(department.getName());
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
        } else if (id == R.id.action_save) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.save_click), AnalyticsApplication.EventCategory.BUTTON_ACTION);
            // Names are shown with their first letter upper-cased elsewhere, so both are required.
            if (!CheckValidation.isStringNotNullOrEmpty(getText(firstNameTIL))) {
                firstNameTIL.setError(getResources().getString(R.string.first_name_required));
            } else if (!CheckValidation.isStringNotNullOrEmpty(getText(lastNameTIL))) {
                lastNameTIL.setError(getResources().getString(R.string.last_name_required));
            } else {
                objDoctor.setFirstName(getText(firstNameTIL));
                objDoctor.setLastName(getText(lastNameTIL));
                objDoctor.setMobileNumber(getText(mobileNoTIL));
                objDoctor.setPublicContactNumber(getText(publicContactNoTIL));
                objDoctor.setDefaultSalutation(getText(defaultSalutationTIL));
                objDoctor.setMaleSalutation(getText(maleSalutationTIL));
                objDoctor.setFemaleSalutation(getText(femaleSalutationTIL));
                objDoctor.setAboutDoctor(getText(aboutTIL));
                if (CheckValidation.isStringNotNullOrEmpty(getText(queueClearingTimeTIL))) {
                    objDoctor.setQueueClearingTimeInSec(Integer.parseInt(getText(queueClearingTimeTIL)) * 60);
                }
                if (maleRadioButton.isChecked()) {
                    objDoctor.setGender(maleRadioButton.getText().toString());
                } else if (femaleRadioButton.isChecked()) {
                    objDoctor.setGender(femaleRadioButton.getText().toString());
                }
                objDoctor.setActive(activeSwitchButton.isChecked());
                objDoctor.setAdmin(adminSwitchButton.isChecked());
                try {
                    DoctorDataProvider.getInstance().addObserver(this);
                    if (doctorId == null) {
                        DoctorDataProvider.getInstance().addDoctor(this, objDoctor.toJson());
                    } else {
                        DoctorDataProvider.getInstance().updateDoctor(this, objDoctor.toJson(), doctorId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DoctorDataProvider.getInstance().removeObserver(this);
        DepartmentDataProvider.getOurInstance().removeObserver(this);
    }

    @Override
    public void updateDoctorDataChanged(Object jsonObject) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("selectedDoctorId", doctorId);
                setResult(REQUEST_CODE_FOR_UPDATE, intent);
                finish();
            }
        });
    }

    @Override
    public void parentDoctorDataChanged() {
    }

    @Override
    public void staffOfDoctorDataChanged() {
    }

    @Override
    public void errorDataChangedParentDoctor(VolleyError error, Activity activity) {
    }

    @Override
    public void dataChangedObserver() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Department> departmentArrayList = DepartmentDataProvider.getOurInstance().getDepartmentArrayList();
                if (departmentArrayList != null && departmentArrayList.size() > 0) {
                    showDepartmentDialog(departmentArrayList);
                }
            }
        });
    }

    @Override
    public void errorDataObserver(VolleyError volleyError, Activity activity) {
    }

    @Override
    public void updateDataChangedObserver() {
    }
}
