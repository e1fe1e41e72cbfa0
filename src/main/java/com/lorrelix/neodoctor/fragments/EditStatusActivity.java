/*
 * Edits and saves a doctor's free-text status. The doctor is taken from the DoctorDataProvider
 * cache by the "selectedDoctorId" intent extra, or built new with only that id. A counter below
 * the field counts down from 200 characters as the user types. Saving writes the text into the
 * doctor, sends it as JSON through updateDoctor, and registers this activity as an observer. The
 * updateDoctorDataChanged callback then closes the screen, and onDestroy removes the observer
 * again.
 */
package com.lorrelix.neodoctor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class EditStatusActivity extends AppCompatActivity implements DoctorDataProvider.DoctorDataProviderObserver {
    private Doctor objDoctor;
    EditText statusEditText;
    TextView tvCount;
    /**
     * Set to 200 in onCreate. It drives only the counter text and colour; nothing here limits what
     * can be typed.
     */
    private int maxLength=0;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_update_status_dialog_layout);
        AnalyticsApplication.setDataTOServer(this.getResources().getString(R.string.analytics_edit_status), "View", "");
        String selectedDoctorId=getIntent().getStringExtra("selectedDoctorId");
        // The doctor is looked up in the cache only when the cache has entries and an id was
        // passed. Otherwise, or when the id is not in the cache, a new Doctor carrying just that id is used.
        if( (DoctorDataProvider.getInstance().idToDoctorHashMap!=null && DoctorDataProvider.getInstance().idToDoctorHashMap.size()>0   && ( selectedDoctorId !=null) )  )
        {
            objDoctor = DoctorDataProvider.getInstance().idToDoctorHashMap.get(selectedDoctorId);
            if( objDoctor == null)
            {
                objDoctor = new Doctor();
                objDoctor.setDoctorId( selectedDoctorId);
            }
        }
        else
        {
            objDoctor = new Doctor();
            objDoctor.setDoctorId( selectedDoctorId);
        }

        ActionBar actionBar = getSupportActionBar();
        if( actionBar!=null)
        {
            actionBar.setTitle(getResources().getString(R.string.analytics_edit_status));
            // The subtitle is shown only when a first name is known. It reads "Dr. " plus the
            // first name, with the last name appended when present. A doctor built from just an id
            // therefore gets no subtitle.
            if (objDoctor != null&& objDoctor.getFirstName()!=null)
            {

                String subtitle="Dr. "+objDoctor.getFirstName();
                if( objDoctor.getLastName() !=null )
                    subtitle = subtitle + " "+ objDoctor.getLastName();
                actionBar.setSubtitle(subtitle);
            }

            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        maxLength=200;
        statusEditText = findViewById(R.id.statusEditText);
        tvCount = findViewById(R.id.tv_count);
       // An existing status is put into the field, and the cursor is placed at its end so typing
       // continues after it.
       if( objDoctor.getStatus()!=null) {
           statusEditText.setText(objDoctor.getStatus());
           statusEditText.setSelection(statusEditText.getText().length());
       }
        // Shows the starting count before any edit. For example, a 50-character status gives "150/
        // 200 Characters remaining".
        int textLength = statusEditText.getText().length();
        tvCount.setText( (( maxLength- textLength)+"/ "+ maxLength +" Characters remaining"));

        statusEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int textLength = s.toString().length();
                tvCount.setText( ( maxLength -textLength)+"/ "+ maxLength +" Characters remaining");

                // highlight the counter once the limit is exceeded
                if( statusEditText.getText().toString().length() > (maxLength) )
                {
                    tvCount.setTextColor(getResources().getColor(R.color.neo_red_color));
                }
                else
                {
                    tvCount.setTextColor(getResources().getColor(R.color.neo_dark_gray_color));
                }

            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is added only when saving, so removing it here stops provider callbacks
        // from reaching a destroyed activity, whether or not an update is still pending.
        DoctorDataProvider.getInstance().removeObserver(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu,menu);
        return super.onCreateOptionsMenu( menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                AnalyticsApplication.setEvent( getResources().getString(R.string.save_click), AnalyticsApplication.EventCategory.CLICK_ACTION);
                // The field's text is stored as it stands, with no check against maxLength.
                objDoctor.setStatus( statusEditText.getText().toString());
                try
                {
                    if( objDoctor != null)
                    {
                        JSONObject doctorObject=objDoctor.toJson();
                        String doctorId=objDoctor.getDoctorId();

                        // The observer is registered just before the update so that the update's
                        // callback reaches this activity.
                        DoctorDataProvider.getInstance().addObserver( this);
                        DoctorDataProvider.getInstance().updateDoctor( this,doctorObject,doctorId);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return super.onOptionsItemSelected( item);
    }

    @Override
    public void updateDoctorDataChanged(Object objectDoctor) {
        // The callback's thread is not assumed to be the UI thread, so finish is posted to it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                finish();
            }

        });
    }

    /**
     * The remaining observer callbacks, including errorDataChangedParentDoctor, do nothing here,
     * so only updateDoctorDataChanged closes the screen.
     */
    @Override
    public void parentDoctorDataChanged() {

    }

    @Override
    public void staffOfDoctorDataChanged() {

    }

    @Override
    public void errorDataChangedParentDoctor(VolleyError error, Activity activity) {

    }
}
