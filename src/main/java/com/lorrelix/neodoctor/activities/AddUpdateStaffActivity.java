package com.lorrelix.neodoctor.activities;

import android.app.Activity;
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

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.data_providers.StaffDataProvider;
import com.lorrelix.neodoctor.fragments.StaffListFragment;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.CheckValidation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a hospital staff member: names, mobile number, gender and the active and admin flags. The
 * staff list reloads when this screen finishes with result code 101.
 */
public class AddUpdateStaffActivity extends AppCompatActivity implements StaffDataProvider.StaffDataProviderObserver {

    private TextInputLayout firstNameTextInputLayout;
    private TextInputLayout lastNameTextInputLayout;
    private TextInputLayout mobileNoTextInputLayout;
    private RadioButton maleRadioButton, femaleRadioButton;
    private Switch activeSwitchButton, adminSwitchButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_edit_profile_layout);
        AnalyticsApplication.setDataTOServer("Add Staff");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Add Staff");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        firstNameTextInputLayout = findViewById(R.id.firstNameTIL);
        lastNameTextInputLayout = findViewById(R.id.lastNameTIL);
        mobileNoTextInputLayout = findViewById(R.id.mobileNoTIL);
        maleRadioButton = findViewById(R.id.maleRadioButton);
        femaleRadioButton = findViewById(R.id.femaleRadioButton);
        activeSwitchButton = findViewById(R.id.activeSwitchButton);
        adminSwitchButton = findViewById(R.id.adminSwitchButton);

        // A staff member without an id has no photo to upload yet.
        findViewById(R.id.profileImageView).setVisibility(View.GONE);
        findViewById(R.id.profileProgressBar).setVisibility(View.GONE);
        activeSwitchButton.setChecked(true);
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
            String firstName = firstNameTextInputLayout.getEditText().getText().toString();
            String lastName = lastNameTextInputLayout.getEditText().getText().toString();
            // Names are shown with their first letter upper-cased elsewhere, so both are required.
            if (!CheckValidation.isStringNotNullOrEmpty(firstName)) {
                firstNameTextInputLayout.setError(getResources().getString(R.string.first_name_required));
            } else if (!CheckValidation.isStringNotNullOrEmpty(lastName)) {
                lastNameTextInputLayout.setError(getResources().getString(R.string.last_name_required));
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("firstName", firstName);
                    jsonObject.put("lastName", lastName);
                    jsonObject.put("mobileNumber", mobileNoTextInputLayout.getEditText().getText().toString());
                    if (maleRadioButton.isChecked()) {
                        jsonObject.put("gender", maleRadioButton.getText().toString());
                    } else if (femaleRadioButton.isChecked()) {
                        jsonObject.put("gender", femaleRadioButton.getText().toString());
                    }
                    jsonObject.put("active", activeSwitchButton.isChecked());
                    jsonObject.put("admin", adminSwitchButton.isChecked());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StaffDataProvider.getInstance().addObserver(this);
                StaffDataProvider.getInstance().addStaff(this, jsonObject);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StaffDataProvider.getInstance().removeObserver(this);
    }

    /**
     * The add reply arrives as the raw JSONObject. No Staff object is returned, so the caller only
     * reloads its list.
     */
    @Override
    public void staffDataChanged(final Object object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(StaffListFragment.ADD_UPDATE_REQUEST_CODE);
                finish();
            }
        });
    }

    @Override
    public void updateDataChanged() {
    }

    @Override
    public void errorDataChangedParentDoctor(VolleyError error, Activity activity) {
    }
}
