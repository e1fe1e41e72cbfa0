/*
 * Android screen that adds a patient booking to a doctor's time slot, or edits the patient on an
 * existing booking. onCreate resolves the shared TimeSlot and either finds the existing
 * PatientIntent by server id or temp id, or creates one under a fresh UUID temp id. setData fills
 * the form and wires the listeners. The save click copies the fields into the Patient, validates
 * them, and then either appends the booking to the slot and sends it, or sends a patient update,
 * before closing. Replies from the data providers come back through the observer callbacks: a
 * hospital-id lookup refills the form, and failures show dialogs.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * Implements three provider observer interfaces plus the reason list's click listener. Each
 * request method registers this activity with the provider just before calling it.
 */
public class AddPatient extends AppCompatActivity implements PatientDataProvider.UpdatePatientDataObserver,
        PatientIntentDataProvider.PatientDataObserver, PatientIntentDataProvider.PatientHospitalIdDataObserver,
        AdapterView.OnItemClickListener {


    /**
     * Extra keys read from the launching Intent in onCreate.
     */
    public static final String PATIENT_ID_KEY = "patientId";
    public static final String PATIENT_TEMP_ID_KEY = "patientTempId";
    public static final String PATIENT_REASON_KEY = "reason";
    /**
     * Extra holding the screen title; the exact value "Edit Patient" switches the screen into edit
     * mode.
     */
    public static final String TITTLE_KEY = "tittle";
    private RadioButton radioButtonMale;
    private RadioButton radioButtonFemale;
    private TextView textViewSalutation;
    private EditText editTextHospitalId;
    private EditText editTextFirstName;
    private EditText editTextLastName;
    private EditText editTextMobileNumber;
    private EditText editTextSpouseName;
    private RadioGroup radioGroup;

    private TextView textViewSave;

    private TextView textView;
    /**
     * Only filled in edit mode, from the found PatientIntent; add mode picks the reason through
     * onItemClick instead.
     */
    private Reason reason;
    private String tittle;
    /**
     * True in edit mode. It hides the reason header and list, makes save call updatePatient
     * instead of addPatient, and keeps the form intact when a hospital-id lookup fails.
     */
    private boolean isEdited = false;
    /**
     * Patient given to the first setData call. Later setData calls pass other Patient objects, and
     * the listeners write into whichever object was passed last.
     */
    private Patient objectPatient;

    /**
     * A value of 0 means the booking has no server id yet, so the temp id below is used to find
     * it.
     */
    private int patientIntentId;
    private String patientIntentTempId;
    private PatientIntent objectPatientIntent;
    private TextView sectionHeaderTextView;
    private ExpandableHeightListView reasonListView;
    private ReasonListViewAdapter reasonListViewAdapter;
    /**
     * Live slot object taken from TimeSlotsDataProvider's map, so adding to its
     * patientIntentArrayList changes shared state that other screens read.
     */
    private TimeSlot objTimeSlot;

    private int selectedPosition = 0;
    private CheckedTextView checkedTextView;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_patient);
        // View lookups must run before setData, which uses every bound view.
        inIt();
        tittle = getIntent().getStringExtra(TITTLE_KEY);
        // The parcelled TimeSlot is used only for its id; the shared instance is fetched so that
        // edits reach the provider's copy.
        TimeSlot timeslot = getIntent().getParcelableExtra("selectedTimeSlot");
        objTimeSlot = TimeSlotsDataProvider.getInstance().idTotimeSlotHashMap.get(timeslot.getIdDoctorToTimeSlot());
        // Requires the title extra to be present, because equals is called on it.
        if (tittle.equals("Edit Patient")) {
            isEdited = true;
            patientIntentId = getIntent().getIntExtra(PATIENT_ID_KEY, 0);
            //check patient intent temp id // if patient is not synced yet
            if (patientIntentId == 0) {
                patientIntentTempId = getIntent().getStringExtra(PATIENT_TEMP_ID_KEY);
                // Unsynced bookings are stored under the temp id created in add mode below.
                objectPatientIntent = PatientIntentDataProvider.getInstance().hashMapTempIdToPatientIntent.get(patientIntentTempId);
            } else {
                objectPatientIntent = PatientIntentDataProvider.getInstance().hashMapIdToPatientIntent.get(patientIntentId);
            }
            if (objectPatientIntent != null) {
                objectPatient = objectPatientIntent.getObjPatient();
                reason = objectPatientIntent.getObjReason();
            }
            if (reason != null) {
                objectPatientIntent.setObjReason(reason);
            }
        } else {
            // Add mode starts from empty objects. The new booking goes into the temp-id map right
            // away, before anything is validated or saved.
            objectPatientIntent = new PatientIntent();
            objectPatient = new Patient();
            //here we create the temp id which we used to sync patient intent
            objectPatientIntent.setTempIdPatientToTimeSlot(UUID.randomUUID().toString());
            PatientIntentDataProvider.getInstance().hashMapTempIdToPatientIntent.put(objectPatientIntent.getTempIdPatientToTimeSlot(), objectPatientIntent);
        }
        // The up arrow enabled here is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(tittle);
        }

        setData(objectPatient);
    }

    /**
     * Binds every form view. This must happen before setData dereferences them.
     */
    private void inIt() {
        radioButtonMale = findViewById(R.id.newradioButtonMale);
        radioButtonFemale = findViewById(R.id.newradioButtonFemale);
        radioGroup = findViewById(R.id.newradioGroup);
        textViewSalutation = findViewById(R.id.textViewSalutation);
        editTextHospitalId = findViewById(R.id.editText_hospital_id);
        textView = findViewById(R.id.textView);
        editTextLastName = findViewById(R.id.editText_last_name);
        editTextFirstName = findViewById(R.id.editText_first_name);
        editTextMobileNumber = findViewById(R.id.editTextMobileNo);
        sectionHeaderTextView = findViewById(R.id.sectionHeaderTextView);
        editTextSpouseName = findViewById(R.id.editText_spouse_name);
        reasonListView = findViewById(R.id.reasonListView);
        textViewSave = findViewById(R.id.saveTextView);

    }


    /**
     * Fills the form from a Patient and installs the gender, hospital-id focus and save listeners.
     * It is called from onCreate, from a successful hospital-id lookup, and with a new Patient
     * after a failed lookup. Each call replaces the listeners, so they capture the Patient passed
     * in.
     */
    private void setData(final Patient objectPatient) {
        // A stored "male" or "female" checks the matching radio. With no stored gender, an
        // already-checked radio (left from an earlier fill) supplies the gender as that button's
        // label text.
        if (objectPatient.getGender() != null && !objectPatient.getGender().trim().isEmpty()) {
            if (objectPatient.getGender().equals("male")) {
                radioButtonMale.setChecked(true);
                textViewSalutation.setText("Mr.");
            } else {
                if (objectPatient.getGender().equals("female")) {
                    radioButtonFemale.setChecked(true);
                    textViewSalutation.setText("Mrs.");
                }
            }
        } else if (radioButtonMale.isChecked()) {
            objectPatient.setGender(radioButtonMale.getText().toString());
        } else if (radioButtonFemale.isChecked()) {
            objectPatient.setGender(radioButtonFemale.getText().toString());
        }
        // Uses the doctor's salutation map, keyed "female" or "male", when the doctor has one.
        // Otherwise it falls back to Mrs. or Mr.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedid is the radiobutton selected
                switch (checkedId) {
                    case R.id.newradioButtonFemale:
                        objectPatient.setGender(radioButtonFemale.getText().toString());
                        if (textViewSalutation != null) {
                            if (objTimeSlot.getObjDoctor().getSalutation() != null) {
                                textViewSalutation.setText(objTimeSlot.getObjDoctor().getSalutation().genderToValueHashMap.get("female"));
                            } else {
                                textViewSalutation.setText("Mrs.");
                            }
                        }

                        break;
                    case R.id.newradioButtonMale:
                        objectPatient.setGender(radioButtonMale.getText().toString());
                        if (textViewSalutation != null) {
                            if (objTimeSlot.getObjDoctor().getSalutation() != null) {
                                textViewSalutation.setText(objTimeSlot.getObjDoctor().getSalutation().genderToValueHashMap.get("male"));
                            } else {
                                textViewSalutation.setText("Mr.");
                            }
                        }
                        break;

                }
            }
        });

        // Fixed prefix label shown beside the hospital id field; the field itself holds only the
        // part after the prefix.
        if (textView != null) {
            textView.setText("VHJ- ");
        }


        if (editTextHospitalId != null && objectPatient.getHospitalId() != null && !objectPatient.getHospitalId().trim().isEmpty()) {
            // Strips the prefix for display, so "VHJ-1234" shows as "1234". replace removes every
            // occurrence.
            if (objectPatient.getHospitalId().contains("VHJ-")) {
                String hospitalid = objectPatient.getHospitalId().replace("VHJ-", "");
                editTextHospitalId.setText(hospitalid);
            } else {
                editTextHospitalId.setText(objectPatient.getHospitalId());
            }
        }

        // Leaving the field starts a lookup by hospital id. The result arrives in
        // hospitalIdDataChange or errorDataChangedHospitalId. The lookup also runs when the field
        // is empty.
        editTextHospitalId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    getPatientUsingHospitalId(editTextHospitalId.getText().toString());
                }
            }
        });


        if (objectPatient.getFirstName() != null && !objectPatient.getFirstName().trim().isEmpty()) {

            editTextFirstName.setText(objectPatient.getFirstName());
            // Puts the cursor after the filled text.
            editTextFirstName.setSelection(editTextFirstName.getText().toString().length());
        } else {
            editTextFirstName.setText("");
        }

        if (objectPatient.getLastName() != null && !objectPatient.getLastName().trim().isEmpty()) {

            editTextLastName.setText(objectPatient.getLastName());
            editTextLastName.setSelection(editTextLastName.getText().toString().length());
        } else {
            editTextLastName.setText("");
        }

        if (objectPatient.getPhone() != null && !objectPatient.getPhone().trim().isEmpty()) {

            // Shows only the local part, so "+91-9876543210" displays as "9876543210".
            if (objectPatient.getPhone().contains("+91-")) {
                String phoneNo = objectPatient.getPhone().replace("+91-", "");
                editTextMobileNumber.setText(phoneNo);
                editTextMobileNumber.setSelection(editTextMobileNumber.getText().toString().length());
            } else {
                editTextMobileNumber.setText(objectPatient.getPhone());
                editTextMobileNumber.setSelection(editTextMobileNumber.getText().toString().length());
            }
        } else {
            editTextMobileNumber.setText("");
        }
        if (objectPatient.getSpouseName() != null && !objectPatient.getSpouseName().trim().isEmpty()) {

            editTextSpouseName.setText(objectPatient.getSpouseName());
            editTextSpouseName.setSelection(editTextSpouseName.getText().toString().length());
        } else {
            editTextSpouseName.setText("");
        }

        // The reason header and list appear only when adding; an edit keeps the booking's existing
        // reason.
        if (sectionHeaderTextView != null) {
            if (isEdited) {
                sectionHeaderTextView.setVisibility(View.GONE);


            } else {
                sectionHeaderTextView.setVisibility(View.VISIBLE);
                sectionHeaderTextView.setText(Html.fromHtml("<sup>*</sup>Required : SELECT REASON"));
                sectionHeaderTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }

        // Names are kept in the doctor's reason order, so a list position equals the index into
        // getReasonArrayList that onItemClick reads.
        ArrayList<String> listReason = new ArrayList<String>();
        for (int i = 0; i < objTimeSlot.getObjDoctor().getReasonArrayList().size(); i++) {
            String createFullName = objTimeSlot.getObjDoctor().getReasonArrayList().get(i).getName();
            listReason.add(createFullName);

        }

        if (reasonListView != null) {
            if (isEdited) {
                reasonListView.setVisibility(View.GONE);

            } else {

                reasonListView.setVisibility(View.VISIBLE);
                reasonListView.setDividerHeight(1);
                reasonListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Single-choice rows are text views, so the cast in getView holds. The override
                // only changes the text colour.
                reasonListView.setAdapter(new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_single_choice,
                        listReason) {

                    @NonNull
                    @Override
                    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        TextView listRow = (TextView) super.getView(position, convertView, parent);
                        listRow.setTextColor(getResources().getColor(R.color.neo_black_color_common));
                        return listRow;
                    }
                });


                reasonListView.setExpanded(true);
                reasonListView.setOnItemClickListener(this);
            }

        }
        if (textViewSave != null) {
            textViewSave.setText("SAVE");
            textViewSave.setTypeface(null, Typeface.BOLD);
            textViewSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Raw field text, kept so the 10-character check runs on the number without
                    // its prefix.
                    final String mobileNumber = editTextMobileNumber.getText().toString();

                    // Stored values always carry prefixes: "1234" becomes "VHJ-1234", and
                    // "9876543210" becomes "+91-9876543210". These writes happen before
                    // validation, so the Patient changes even when saving is refused.
                    objectPatient.setHospitalId("VHJ-" + editTextHospitalId.getText().toString());
                    objectPatient.setFirstName(editTextFirstName.getText().toString());
                    objectPatient.setLastName(editTextLastName.getText().toString());
                    objectPatient.setPhone("+91-" + editTextMobileNumber.getText().toString());
                    objectPatient.setSpouseName(editTextSpouseName.getText().toString());
                    // Saving requires a chosen reason, a first name, exactly 10 typed phone
                    // characters, a hospital id and a spouse name. The last name is optional.
                    if (objectPatientIntent.getObjReason() != null && objectPatient.getFirstName() != null && objectPatient.getFirstName().length() > 0 && mobileNumber.length() == 10 && objectPatient.getHospitalId().length() > 0 && objectPatient.getSpouseName() != null && objectPatient.getSpouseName().length() > 0) {
                        objectPatientIntent.setObjPatient(objectPatient);
                        objectPatientIntent.setObjTimeSlot(objTimeSlot);
                        Calendar calendar = Calendar.getInstance();
                        // Stamps the booking with the current time and gives it a new AddState.
                        objectPatientIntent.setCreatedAt(calendar.getTime());
                        objectPatientIntent.setState(new AddState(0));
                        // The slot's list may be null until the first booking is added to it.
                        if (objTimeSlot.patientIntentArrayList == null) {
                            objTimeSlot.patientIntentArrayList = new ArrayList<>();
                        }
                        // A new booking is appended to the shared slot and sent to the provider.
                        // An edit sends only the patient update, because the booking is already in
                        // the slot.
                        if (!isEdited) {
                            objTimeSlot.patientIntentArrayList.add(objectPatientIntent);
                            addPatient(objectPatientIntent);
                            AnalyticsApplication.setDataTOServer(getResources().getString(R.string.analytics_add_patient), "", "Add");
                        } else {
                            updatePatient(objectPatient);
                        }

                        // Closes without waiting for the request, so provider callbacks can arrive
                        // after the screen is finishing.
                        finish();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddPatient.this);

                        // The chain reports only the first failing check, in this order: hospital
                        // id, first name, phone, reason, spouse name.
                        if (objectPatient.getHospitalId() == null || objectPatient.getHospitalId().equalsIgnoreCase("")) {
                            builder.setTitle("Please enter hospital id");
                        } else if (objectPatient.getFirstName() == null || objectPatient.getFirstName().equalsIgnoreCase("")) {
                            builder.setTitle("Please enter first name");
                        } else if (mobileNumber == null || mobileNumber.equalsIgnoreCase("")) {
                            // Both an empty number and one whose length is not 10 get the same
                            // message.
                            builder.setTitle("Please enter valid mobile number");
                        } else if (mobileNumber.length() != 10) {
                            builder.setTitle("Please enter valid mobile number");


                        } else if (objectPatientIntent.getObjReason() == null) {

                            builder.setTitle("Please select the reason");
                        } else if (objectPatient.getSpouseName() == null || objectPatient.getSpouseName().equalsIgnoreCase("")) {

                            builder.setTitle("Please enter spouse name");
                        }
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Create the AlertDialog
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // Centring is done after show, because AlertDialog creates its buttons
                        // only on show; getButton would return null earlier.
                        dialog.setCanceledOnTouchOutside(false);
                        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                        positiveButtonLL.gravity = Gravity.CENTER_VERTICAL;
                        positiveButton.setLayoutParams(positiveButtonLL);
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow in the action bar closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to preview activity (if there is any)
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers for the reply, then sends the update. Success comes back in
     * updatePatientDataChanged.
     */
    public void updatePatient(Patient obj) {

        PatientDataProvider.getInstance().updatePatientObserver(this);
        PatientDataProvider.getInstance().updateCurrentPatient(this, obj);

    }

    /**
     * Registers for the replies, then sends the booking. Success comes back in patientDataChange
     * and failure in errorDataChanged.
     */
    public void addPatient(com.lorrelix.neodoctor.PatientIntent objPatientIntent) {
        PatientIntentDataProvider.getInstance().addObserver(this);
        PatientIntentDataProvider.getInstance().addPatientIntent(objPatientIntent, this);
    }

    /**
     * Adds the prefix to the typed suffix, so "1234" is looked up as "VHJ-1234".
     */
    public void getPatientUsingHospitalId(String vhjID) {
        PatientIntentDataProvider.getInstance().addHospitalIdObserver(this);
        PatientIntentDataProvider.getInstance().getPatientUsingHospitalId("VHJ-" + vhjID, this);
    }

    @Override
    public void patientDataChange() {
        // finish is posted to the UI thread rather than called directly in the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void updatePatientDataChanged() {
        Log.d("dataChanges", "data_cahnged");
        finish();
    }

    @Override
    public void hospitalIdDataChange(final Patient obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setData(obj);
            }
        });

    }

    @Override
    public void errorDataChangedHospitalId(VolleyError obj, Activity activity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On lookup failure in add mode the form is reset from a new empty Patient, which
                // clears all typed fields. That new object becomes the one saved.
                if (!isEdited) {
                    setData(new Patient());
                }
            }
        });

    }

    /**
     * Shows a dialog on the activity it is given, not necessarily this one. A 400 response or a
     * ServerError shows the server-down text, a NetworkError the network text, and a TimeoutError
     * the slow-connection text. Any other error shows nothing. The status-code test runs first, so
     * a 400 is reported before the type checks.
     */
    @Override
    public void errorDataChanged(VolleyError error, final Activity activity) {
        // A walk-in's failed save arrives after the form has closed, when no dialog can be shown.
        if (activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.customDialog);
        dialog.setContentView(R.layout.error_dialog_common);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_box);
        TextView textViewErrorMessage = dialog.findViewById(R.id.textViewErrorMessage);
        Button buttonErrorCancel = dialog.findViewById(R.id.buttonErrorCancel);
        dialog.setCanceledOnTouchOutside(false);

        // The dialog layout may not contain the cancel button, so it is checked for null before a
        // listener is attached.
        if (buttonErrorCancel != null) {
            buttonErrorCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }


        // networkResponse is null when no reply came back, for example on a timeout.
        if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
            dialog.show();
            if (textViewErrorMessage != null) {
                textViewErrorMessage.setText(activity.getResources().getString(R.string.server_down));
            }
        } else if (error instanceof ServerError) {
            dialog.show();
            if (textViewErrorMessage != null) {
                textViewErrorMessage.setText(activity.getResources().getString(R.string.server_down));
            }
        } else if (error instanceof NetworkError) {
            dialog.show();
            if (textViewErrorMessage != null) {
                textViewErrorMessage.setText(activity.getResources().getString(R.string.network_failed));
            }
        } else if (error instanceof TimeoutError) {
            dialog.show();
            if (textViewErrorMessage != null) {
                textViewErrorMessage.setText(activity.getResources().getString(R.string.connection_slow));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (objTimeSlot.getObjDoctor().getReasonArrayList().size() > 0) {

            objectPatientIntent.setObjReason(objTimeSlot.getObjDoctor().getReasonArrayList().get(position));

        }
    }

}
