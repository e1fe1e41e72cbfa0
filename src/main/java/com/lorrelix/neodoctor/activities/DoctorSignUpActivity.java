/*
 * Registers a doctor and a hospital, then loads the created doctor and welcomes them. Clicking
 * sign up checks the five text fields in order, builds a JSON body with toJson and sends it
 * through UserDataProvider. The hospital list that comes back in userDataChange is stored in
 * UserSingleton, and one hospital is chosen as the current one. fetchUserDetails then registers
 * with the shared DoctorDataProvider and fetches the doctor by user id. updateDoctorDataChanged
 * stores the doctor and opens a welcome dialog that leads to the dashboard.
 */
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.data_providers.UserDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.Hospital;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.CheckValidation;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorSignUpActivity extends AppCompatActivity implements UserDataProvider.UserDataProviderObserver, DoctorDataProvider.DoctorDataProviderObserver {

    private TextInputLayout firstNameTIL, lastNameTIL, hospitalNameTIL, hospitalAddressTIL, hospitalContactNoTIL;
    private RadioButton maleRB, femaleRB;
    private Button signUpBtn;
    private UserDataProvider userDataProvider;
    private DialogUtility dialogUtility;
    /**
     * Written by toJson and read by userDataChange to choose among several returned hospitals, so
     * toJson must run before a result arrives, which the click handler ensures.
     */
    private String contactNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_screen_layout);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.sign_up));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        firstNameTIL = findViewById(R.id.firstNameTIL);
        lastNameTIL = findViewById(R.id.lastNameTIL);
        hospitalNameTIL = findViewById(R.id.hospitalNameTIL);
        hospitalAddressTIL = findViewById(R.id.hospitalAddressTIL);
        hospitalContactNoTIL = findViewById(R.id.hospitalContactNoTIL);

        maleRB = findViewById(R.id.maleRadioButton);
        femaleRB = findViewById(R.id.femaleRadioButton);
        signUpBtn = findViewById(R.id.signUpButton);

        userDataProvider = new UserDataProvider(this);
        dialogUtility = new DialogUtility(this);

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked top to bottom and only the first empty one gets an error, so
                // one click reports one missing field.
                if (!CheckValidation.isStringNotNullOrEmpty(DoctorSignUpActivity.this.firstNameTIL.getEditText().getText().toString())) {
                    DoctorSignUpActivity.this.firstNameTIL.setError(getResources().getString(R.string.first_name_required));
                } else if (!CheckValidation.isStringNotNullOrEmpty(DoctorSignUpActivity.this.lastNameTIL.getEditText().getText().toString())) {
                    DoctorSignUpActivity.this.lastNameTIL.setError(getResources().getString(R.string.last_name_required));
                } else if (!CheckValidation.isStringNotNullOrEmpty(DoctorSignUpActivity.this.hospitalNameTIL.getEditText().getText().toString())) {
                    DoctorSignUpActivity.this.hospitalNameTIL.setError(getResources().getString(R.string.hospital_name_required));
                } else if (!CheckValidation.isStringNotNullOrEmpty(DoctorSignUpActivity.this.hospitalAddressTIL.getEditText().getText().toString())) {
                    DoctorSignUpActivity.this.hospitalAddressTIL.setError(getResources().getString(R.string.hospital_address_required));
                } else if (!CheckValidation.isStringNotNullOrEmpty(DoctorSignUpActivity.this.hospitalContactNoTIL.getEditText().getText().toString())) {
                    DoctorSignUpActivity.this.hospitalContactNoTIL.setError(getResources().getString(R.string.hospital_contact_number_required));
                } else {
                    // Only reached when all five fields are non-empty; the progress dialog is
                    // started here and handed to the provider with the request.
                    JSONObject jsonRequest = toJson();
                    dialogUtility.startProgressDialog();
                    userDataProvider.signUp(DoctorSignUpActivity.this, jsonRequest, dialogUtility);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            DoctorSignUpActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gender is left out of the body when neither radio button is checked. A JSONException is only
     * printed, and the object built so far is still returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("firstName", firstNameTIL.getEditText().getText().toString());
            jsonObject.put("lastName", lastNameTIL.getEditText().getText().toString());
            if (maleRB.isChecked()) {
                jsonObject.put("gender", "Male");
            } else if (femaleRB.isChecked()) {
                jsonObject.put("gender", "Female");
            }
            jsonObject.put("hospitalName", hospitalNameTIL.getEditText().getText().toString());
            jsonObject.put("hospitalAddress", hospitalAddressTIL.getEditText().getText().toString());
            // The country prefix is added here and in contactNumber identically, so the entered
            // value "12345" becomes "+91-12345" in both places and can match a hospital's stored
            // contact number exactly.
            jsonObject.put("hospitalContactNumber", "+91-" + hospitalContactNoTIL.getEditText().getText().toString());
            contactNumber = "+91-" + hospitalContactNoTIL.getEditText().getText().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public void userDataChange(final Object object, Activity activity) {
        DoctorSignUpActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (object instanceof List) {
                    List<Hospital> hospitalList = (List<Hospital>) object;
                    if (hospitalList.size() > 0) {
                        UserSingleton.getInstance().setHospitalList(hospitalList);
                        // With one hospital, its user id, hospital id and object become the
                        // current session values before the doctor fetch, which depends on the
                        // user id set here.
                        if (hospitalList.size() == 1) {
                            Hospital hospital = hospitalList.get(0);
                            UserSingleton.getInstance().setUserId(hospital.getUserIdForHospital());
                            UserSingleton.getInstance().setHospitalId(hospital.getHospitalId());
                            UserSingleton.getInstance().setObjHospital(hospital);
                            fetchUserDetails();
                        } else if (hospitalList.size() > 1) {
                            // Pick the hospital registered with the entered contact number
                            for (Hospital hospital : hospitalList) {
                                // Each match overwrites the session values and starts its own
                                // fetch, and no fetch happens if no hospital has the entered
                                // number.
                                if (hospital.getHospitalContactNumber().equals(contactNumber)) {
                                    UserSingleton.getInstance().setUserId(hospital.getUserIdForHospital());
                                    UserSingleton.getInstance().setHospitalId(hospital.getHospitalId());
                                    UserSingleton.getInstance().setObjHospital(hospital);
                                    fetchUserDetails();
                                }
                            }
                        }
                        UserSingleton.getInstance().setSecretKey(UserSingleton.getInstance().getSecretKey());
                    }
                }
            }
        });
    }


    /**
     * Not cancelable, so the only way out is the positive button. Reads the hospital stored in
     * UserSingleton by userDataChange, so that must have run first.
     */
    private void openAlertDialogForStart(String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Hi, Dr. "+name);
        builder.setMessage("Welcome to "+getResources().getString(R.string.play_store_app_name)+" , " +
                "Your hospital "+UserSingleton.getInstance().getObjHospital().getHospitalName()+" has been successfully registered. " +
                "Our team will contact you soon and activate your hospital.");

        builder.setPositiveButton(getResources().getString(R.string.lets_start), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dashboard is told this launch follows sign-up; this activity is finished so
                // back does not return to the form.
                Intent intent = new Intent(DoctorSignUpActivity.this, DashBoardActivity.class);
                intent.putExtra("isForSignUp", true);
                DoctorSignUpActivity.this.startActivity(intent);
                DoctorSignUpActivity.this.finish();
                AnalyticsApplication.setEvent(getResources().getString(R.string.analytics_lets_start), AnalyticsApplication.EventCategory.BUTTON_ACTION);
            }
        });
        builder.show();
    }

    /**
     * Registers before fetching so updateDoctorDataChanged and the error callbacks reach this
     * activity; the id comes from UserSingleton.
     */
    public void fetchUserDetails(){
        DoctorDataProvider.getInstance().addObserver(this);
        DoctorDataProvider.getInstance().fetchDoctorById(this,UserSingleton.getInstance().getUserId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the DoctorDataProvider registration made in fetchUserDetails.
        DoctorDataProvider.getInstance().removeObserver(this);
    }

    @Override
    public void errorDataChanged(Activity activity, final VolleyError volleyError) {
        DoctorSignUpActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DoctorSignUpActivity.this.dialogUtility.createAndShowAlertDialog(volleyError.toString());
            }
        });
    }

    @Override
    public void updateDoctorDataChanged(final Object object) {
        DoctorSignUpActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Assumes the provider always passes a Doctor here; the stored doctor and its full
                // name feed the welcome dialog.
                Doctor doctor= (Doctor)object;
                UserSingleton.getInstance().setObjDoctor(doctor);
                if(dialogUtility!=null) {
                    dialogUtility.startProgressDialog();
                }
                String name =doctor.getFirstName()+" "+doctor.getLastName();
                openAlertDialogForStart(name);
            }
        });
    }

    /**
     * These callbacks are part of the observer interface but do nothing on this screen.
     */
    @Override
    public void parentDoctorDataChanged() {

    }

    @Override
    public void errorDataChangedParentDoctor(final VolleyError volleyError, Activity activity) {
        DoctorSignUpActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DoctorSignUpActivity.this.dialogUtility.createAndShowAlertDialog(volleyError.toString());
            }
        });
    }

    @Override
    public void dataChangeAppDetails(final Object object, Activity activity) {

    }

    @Override
    public void staffOfDoctorDataChanged() {

    }
}
