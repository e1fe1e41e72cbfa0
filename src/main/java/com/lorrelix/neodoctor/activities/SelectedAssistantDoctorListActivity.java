package com.lorrelix.neodoctor.activities;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user tick which doctors assist one parent doctor. The list holds the doctor's current
 * assistants, ticked, followed by the other active parent doctors.
 */
public class SelectedAssistantDoctorListActivity extends AppCompatActivity implements DoctorDataProvider.DoctorDataProviderObserver {

    private String doctorId;
    private ArrayList<Doctor> doctorArrayList;
    private ArrayList<Doctor> selectedDoctorArrayList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_with_swipe_refresh);
        AnalyticsApplication.setDataTOServer("Assistant Doctor List");
        doctorId = getIntent().getStringExtra("selectedDoctorId");
        Doctor objDoctor = DoctorDataProvider.getInstance().getDoctor(doctorId);

        doctorArrayList = new ArrayList<>();
        selectedDoctorArrayList = new ArrayList<>();
        if (objDoctor != null) {
            doctorArrayList.addAll(objDoctor.getArrayAssistantDoctor());
            selectedDoctorArrayList.addAll(objDoctor.getArrayAssistantDoctor());
        }
        ArrayList<Doctor> probableAssistantArrayList = DoctorDataProvider.getInstance().idDoctorToProbablyAssistant.get(doctorId);
        if (probableAssistantArrayList != null) {
            doctorArrayList.addAll(probableAssistantArrayList);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.select_assistant_doctor));
            if (objDoctor != null && objDoctor.getFirstName() != null) {
                String name = "Dr. " + objDoctor.getFirstName();
                if (objDoctor.getLastName() != null) {
                    name = name + " " + objDoctor.getLastName();
                }
                actionBar.setSubtitle(name);
            }
        }

        // The list comes from the cache, so there is nothing to refresh.
        ((SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout)).setEnabled(false);
        TextView emptyTextView = findViewById(R.id.textViewEmptyListMessage);
        emptyTextView.setText(getResources().getString(R.string.no_Doctors_available));
        emptyTextView.setVisibility(doctorArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        ((ListView) findViewById(R.id.listView)).setAdapter(new AssistantDoctorAdapter());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_save) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("doctorId", doctorId);
                for (Doctor doctor : selectedDoctorArrayList) {
                    jsonArray.put(doctor.getDoctorId());
                }
                jsonObject.put(Doctor.LIST_ASSISTANT_DOCTOR_IDS_KEY, jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DoctorDataProvider.getInstance().addObserver(this);
            DoctorDataProvider.getInstance().addUpdateAssistantDoctor(this, jsonObject);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DoctorDataProvider.getInstance().removeObserver(this);
    }

    @Override
    public void updateDoctorDataChanged(Object jsonObject) {
        // The assistant tree is rebuilt from a fresh doctor list before the screen closes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DoctorDataProvider.getInstance().fetchParentDoctors(SelectedAssistantDoctorListActivity.this);
            }
        });
    }

    @Override
    public void parentDoctorDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(UserProfileActivity.ASSISTANT_DOCTOR_LIST_REQUEST_CODE);
                finish();
            }
        });
    }

    @Override
    public void staffOfDoctorDataChanged() {
    }

    @Override
    public void errorDataChangedParentDoctor(VolleyError error, Activity activity) {
    }

    private class AssistantDoctorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return doctorArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return doctorArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.text_view_with_rounded_text_view, viewGroup, false);
            }
            final Doctor doctor = doctorArrayList.get(position);
            TextView shortNameTextView = view.findViewById(R.id.shortNameTV);
            TextView nameTextView = view.findViewById(R.id.nameTextView);
            CheckBox checkBox = view.findViewById(R.id.checkBox);
            view.findViewById(R.id.threeDotsIV).setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);

            String name = doctor.getFirstName() != null ? doctor.getFirstName() : "";
            if (doctor.getLastName() != null) {
                name = name + " " + doctor.getLastName();
            }
            nameTextView.setText("Dr. " + name);

            int[] androidColors = getResources().getIntArray(R.array.androidcolors);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(androidColors[new Random().nextInt(androidColors.length)]);
            shortNameTextView.setText(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
            shortNameTextView.setBackground(shape);

            // A recycled row still holds the listener of its previous doctor
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selectedDoctorArrayList.contains(doctor));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        selectedDoctorArrayList.add(doctor);
                    } else {
                        selectedDoctorArrayList.remove(doctor);
                    }
                }
            });
            return view;
        }
    }
}
