/*
 * Builds the single-row form used to add a new patient to a time slot or to edit an existing one,
 * serving the whole form as one list item. The constructor picks the mode. A supplied Patient
 * means editing, while a null one creates a fresh Patient and a PatientIntent registered under a
 * random temporary id in PatientIntentDataProvider. getView fills the fields from the Patient and
 * wires the gender radio group and the SAVE label. On save, a new patient is validated, attached
 * to the slot and handed to AddPatient.addPatient before the screen closes, while an edited
 * patient goes to AddPatient.updatePatient when the network is up.
 */
package com.lorrelix.neodoctor;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * One Patient and one PatientIntent live as long as the adapter, and every save click writes into
 * these same objects rather than creating new ones.
 */
public class AddNewPatientAdapter extends BaseAdapter {
    private AddPatient activity;
    private Reason reason;
    private Patient objPatient;
    private TextView textViewSalutation;
    private PatientIntent objPatientIntent;
    private int selectedPosition = 0;
    private TimeSlot objTimeSlot;
    /**
     * True only when the constructor received an existing Patient; the SAVE click uses it to
     * choose between the add path and the update path.
     */
    private boolean isEdited = false;

    public AddNewPatientAdapter(AddPatient activity, TimeSlot timeSlot, Patient objPatient, Reason reason) {
        this.activity = activity;
        objTimeSlot = timeSlot;
        objPatientIntent = new PatientIntent();
        if (objPatient != null) {
            this.objPatient = objPatient;
            isEdited = true;
        } else {
            this.objPatient = new Patient();
            // Only new patients get a temporary id. The intent goes into the shared map now,
            // before it has a patient or slot, and those are filled in only when a valid save
            // happens.
            objPatientIntent.setTempIdPatientToTimeSlot(UUID.randomUUID().toString());
            PatientIntentDataProvider.getInstance().hashMapTempIdToPatientIntent.put(objPatientIntent.getTempIdPatientToTimeSlot(), objPatientIntent);
        }

        this.reason = reason;
        // A null reason leaves the intent's reason unset, and a new-patient save then fails
        // validation until the reason is set on this same intent.
        if (this.reason != null) {
            objPatientIntent.setObjReason(this.reason);
        }
    }

    @Override
    public int getCount() {
        // The whole form is one row, so the list always has exactly one item; getItem and
        // getItemId return fixed placeholders that nothing in this class reads.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated without a parent, so the inflater does not apply the root's XML layout
            // parameters; a recycled view is reused as is and only refilled below.
            convertView = activity.getLayoutInflater().inflate(R.layout.activity_add_patient, null);
        }
        if (convertView != null) {
            final RadioButton radioButtonMale = convertView.findViewById(R.id.newradioButtonMale);
            final RadioButton radioButtonFemale = convertView.findViewById(R.id.newradioButtonFemale);
            final RadioGroup radioGroup = convertView.findViewById(R.id.newradioGroup);
            final TextView textViewSalutation = convertView.findViewById(R.id.textViewSalutation);

            // Pre-checks a button only for the exact lowercase values "male" or "female", and any
            // other stored text leaves both unchecked. This runs before the listener is attached,
            // so pre-checking changes neither the gender nor the salutation text.
            if (objPatient.getGender() != null && !objPatient.getGender().trim().isEmpty()) {
                if (objPatient.getGender().equals("male")) {
                    radioButtonMale.setChecked(true);
                } else if (objPatient.getGender().equals("female")) {
                    radioButtonFemale.setChecked(true);
                }
            }
            // The gender stored is the radio button's label text, so what is saved depends on the
            // layout's labels. The salutation is looked up under "male" or "female" in the
            // doctor's salutation map, falling back to Mr. or Mrs. when the doctor has none.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    {
                        switch (checkedId) {
                            case R.id.newradioButtonMale:
                                objPatient.setGender(radioButtonMale.getText().toString());
                                if (textViewSalutation != null) {
                                    if (objTimeSlot.getObjDoctor().getSalutation() != null) {
                                        textViewSalutation.setText(objTimeSlot.getObjDoctor().getSalutation().genderToValueHashMap.get("male"));
                                    } else {
                                        textViewSalutation.setText("Mr.");
                                    }
                                }
                                break;
                            case R.id.newradioButtonFemale:
                                objPatient.setGender(radioButtonFemale.getText().toString());
                                if (textViewSalutation != null) {
                                    if (objTimeSlot.getObjDoctor().getSalutation() != null) {
                                        textViewSalutation.setText(objTimeSlot.getObjDoctor().getSalutation().genderToValueHashMap.get("female"));

                                    } else {
                                        textViewSalutation.setText("Mrs.");
                                    }
                                }
                                break;
                        }
                    }
                }
            });


            final TextView textView = convertView.findViewById(R.id.textView);
            if (textView != null) {
                textView.setText("VHJ- ");
            }

            final EditText editText_hospital_id = convertView.findViewById(R.id.editText_hospital_id);
            if (editText_hospital_id != null) {
                if (objPatient.getHospitalId() != null && !objPatient.getHospitalId().trim().isEmpty()) {
                    editText_hospital_id.setText(objPatient.getHospitalId());
                }
            }

            final EditText editText_first_name = convertView.findViewById(R.id.editText_first_name);
            if (objPatient.getFirstName() != null && !objPatient.getFirstName().trim().isEmpty()) {
                editText_first_name.setText(objPatient.getFirstName());
            }

            final EditText editText_last_name = convertView.findViewById(R.id.editText_last_name);
            // Forces the last-name field to plain text, overriding whatever input type the layout
            // gives it.
            editText_last_name.setInputType(InputType.TYPE_CLASS_TEXT);
            if (objPatient.getLastName() != null && !objPatient.getLastName().trim().isEmpty()) {
                editText_last_name.setText(objPatient.getLastName());
            }

            final EditText editText_spouse_name = convertView.findViewById(R.id.editText_spouse_name);
            if (objPatient.getSpouseName() != null && !objPatient.getSpouseName().trim().isEmpty()) {
                editText_spouse_name.setText(objPatient.getSpouseName());
            }

            TextView textViewSectionReason = convertView.findViewById(R.id.sectionHeaderTextView);

            if (textViewSectionReason != null) {
                // Html.fromHtml renders the asterisk as a superscript marker in front of the
                // section label.
                textViewSectionReason.setText(Html.fromHtml("<sup>*</sup>Required : SELECT REASON"));
                textViewSectionReason.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }


            TextView textViewSave = convertView.findViewById(R.id.saveTextView);
            if (textViewSave != null) {
                textViewSave.setText("SAVE");
                textViewSave.setTypeface(null, Typeface.BOLD);
                textViewSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All four fields are copied into objPatient first, for new and edited
                        // patients alike, so the checks and the update below see what is on screen
                        // at click time.
                        objPatient.setHospitalId(editText_hospital_id.getText().toString());
                        objPatient.setFirstName(editText_first_name.getText().toString());
                        objPatient.setLastName(editText_last_name.getText().toString());
                        objPatient.setSpouseName(editText_spouse_name.getText().toString());
                        if (!isEdited) {
                            // A new patient is accepted only when the intent has a reason and
                            // hospital id, first, last and spouse names all have non-zero length.
                            // Nothing is trimmed, so a name of only spaces passes.
                            if (objPatientIntent.getObjReason() != null && objPatient.getFirstName() != null && objPatient.getFirstName().length() > 0 && objPatient.getLastName() != null && objPatient.getLastName().length() > 0 && objPatient.getHospitalId().length() > 0 && objPatient.getSpouseName() != null && objPatient.getSpouseName().length() > 0) {
                                objPatientIntent.setObjPatient(objPatient);
                                objPatientIntent.setObjTimeSlot(objTimeSlot);
                                Calendar calendar = Calendar.getInstance();
                                objPatientIntent.setCreatedAt(calendar.getTime());
                                // Patient, slot, current time and AddState(0) are attached only
                                // here, so a failed attempt leaves the registered intent without
                                // them.
                                objPatientIntent.setState(new AddState(0));
                                // The slot's list is created on first use, and the intent is
                                // appended before the activity is told, so the slot already holds
                                // it when addPatient runs; finish() then closes the form.
                                if (objTimeSlot.patientIntentArrayList == null) {
                                    objTimeSlot.patientIntentArrayList = new ArrayList<PatientIntent>();
                                }
                                objTimeSlot.patientIntentArrayList.add(objPatientIntent);
                                activity.addPatient(objPatientIntent);
                                activity.finish();
                            } else {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                                // Sets one title for the first failing check in this order:
                                // hospital id, first name, reason, last name, spouse name.
                                // Example: hospital id and first name are filled, there is no
                                // reason, and the last name is empty. The title is then "Please
                                // select the reason", because the reason is checked before the
                                // last name.
                                if(objPatient.getHospitalId() != null && !objPatient.getHospitalId().equalsIgnoreCase("")){
                                    if (objPatient.getFirstName() != null && !objPatient.getFirstName().equalsIgnoreCase("")) {
                                        if (objPatientIntent.getObjReason() == null) {
                                            alertDialog.setTitle("Please select the reason");
                                        } else if (objPatient.getLastName() != null && !objPatient.getLastName().equalsIgnoreCase("")) {
                                            if (objPatient.getSpouseName() == null || objPatient.getSpouseName().equalsIgnoreCase("")){
                                                alertDialog.setTitle("Please enter spouse name");
                                            }
                                        } else {
                                            alertDialog.setTitle("Please enter last name");
                                        }
                                    }else{
                                        alertDialog.setTitle("Please enter first name");                                            }
                                }else{
                                    alertDialog.setTitle("Please enter hospital id");                                        }

                                alertDialog
                                        .setPositiveButton(
                                                "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                AlertDialog alert = alertDialog.create();
                                alert.show();
                                alert.setCanceledOnTouchOutside(false);
                                // The button is fetched after show(), because the dialog creates
                                // its buttons when shown. Its layout parameters are then cast to
                                // LinearLayout.LayoutParams to centre it vertically.
                                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                                button.setLayoutParams(layoutParams);
                            }
                        } else {
                            // Edits skip validation. Offline, a warning is shown and the screen
                            // stays open, and the copied values remain only in objPatient.
                            if (UtilityConstants.isNetworkConnected(activity)) {
                                // Online, the edited Patient object itself is passed on; this
                                // handler neither closes the screen nor shows any result.
                                activity.updatePatient(objPatient);
                            } else {
                                new AlertDialog.Builder(activity)
                                        .setTitle("No network connection. Please try again.")
                                        .setPositiveButton("OK", null)
                                        .show();

                            }
                        }
                    }
                });
            }

        }

        // The same view is returned whether freshly inflated or recycled, and every call
        // reattaches the listeners, replacing the ones set before.
        return convertView;
    }

}
