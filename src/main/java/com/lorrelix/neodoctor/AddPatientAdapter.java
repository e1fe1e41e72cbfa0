/*
 * Drives a list-based form for adding a patient to a time slot or editing an existing one,
 * building each row from its position alone. The constructor picks the mode: a null patient means
 * adding, with a fresh PatientIntent registered under a random temporary id, while a given patient
 * switches to editing, which drops the reason rows. Rows pass their EditTexts and gender radio
 * buttons to each other through tags on the parent list, and text fields copy into the shared
 * Patient only when they lose focus. The save row validates, then either appends the intent to the
 * time slot and calls the activity, or asks the activity to update the patient.
 */
package com.lorrelix.neodoctor;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class AddPatientAdapter extends BaseAdapter {
    private AddPatient activity;
    /**
     * Time slot the patient goes into; its doctor's salutation map supplies the title text, and on
     * save the intent is appended to its list.
     */
    private TimeSlot objTimeSlot;
    /**
     * Salutation view of the first-name row, kept so the gender listener in row 0 can retitle it
     * at once; null until row 2 has been bound.
     */
    private TextView textViewSalutation;
    private Patient objPatient;
    /**
     * Position of the checked reason row. Reason rows start at 6, so the initial 0 matches none
     * and no row shows as selected.
     */
    private int selectedPosition = 0;
    private PatientIntent objPatientIntent;
    private Reason reason;
    /**
     * True when an existing patient was passed in; it removes the reason rows from the layout and
     * turns save into an update.
     */
    private boolean isEdited = false;

    public AddPatientAdapter(AddPatient activity, TimeSlot objTimeSlot, Patient patient, Reason reason) {
        this.activity = activity;
        this.objTimeSlot = objTimeSlot;
        objPatientIntent = new PatientIntent();
        // Editing keeps the caller's Patient object, so field edits write straight into it, and no
        // temporary id is registered in this mode.
        if (patient != null) {
            objPatient = patient;
            isEdited = true;
        } else {
            objPatient = new Patient();
            // Adding registers the intent in the shared provider map under a random UUID, before
            // any field has been filled in.
            objPatientIntent.setTempIdPatientToTimeSlot(UUID.randomUUID().toString());
            PatientIntentDataProvider.getInstance().hashMapTempIdToPatientIntent.put(objPatientIntent.getTempIdPatientToTimeSlot(), objPatientIntent);
        }
        this.reason = reason;
        // A reason passed in is preset on the intent; in add mode this satisfies the reason check
        // at save even if no reason row is tapped.
        if (this.reason != null) {
            objPatientIntent.setObjReason(this.reason);
        }
    }

    // Rows: gender, hospital id, first name, last name, spouse name, then
    // (when adding) a header, one row per reason, a spacer header and the save button.
    @Override
    public int getItemViewType(int position) {
        // Any position not matched below falls back to BUTTON. Example with 3 reasons in add mode:
        // 0 gender, 1 hospital id, 2 first name, 3 last name, 4 spouse name, 5 header, 6 to 8
        // reasons, 9 spacer header, 10 save.
        ViewType viewType = ViewType.BUTTON;
        int reasonSize = ReasonDataProvider.getInstance().getReasonArrayList().size();
        if (position == 0)
            viewType = ViewType.GENDER;
        else if (position == 1)
            viewType = ViewType.EDITTEXT_TEXTVIEW_ONE;
        else if (position == 2)
            viewType = ViewType.EDITTEXT_TEXTVIEW_TWO;
        else if (position == 3 || position == 4)
            viewType = ViewType.EDITTEXT;
        // Reason-row bounds use the provider's current list size, which must equal the size
        // getCount used or rows and types fall out of step.
        if (!isEdited) {
            if (position == 5 || position == 6 + reasonSize)
                viewType = ViewType.HEADER;
            else if (position > 5 && position <= 5 + reasonSize)
                viewType = ViewType.RADIO_BUTTON;
            else if (position == 7 + reasonSize)
                viewType = ViewType.BUTTON;
        } else if (isEdited) {
            // Edit mode has no reason rows, so row 5 is a blank header and row 6 the save button.
            if(position == 5)
                viewType = ViewType.HEADER;
            else if(position == 6)
                viewType = ViewType.BUTTON;
        }

        // Ordinals serve as type ids, which the list needs in the range 0 to getViewTypeCount() -
        // 1; the enum ordering keeps them there.
        return viewType.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getCount() {
        // Add mode: five field rows, two headers and the save button make eight fixed rows plus
        // one per reason, so 3 reasons give 11; edit mode has the five fields, one header and the
        // button.
        if(!isEdited){
            int reasonSize = ReasonDataProvider.getInstance().getReasonArrayList().size();
            return reasonSize + 8;
        }else{
            return 7;
        }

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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Inflation runs only for a fresh view; a recycled convertView already has this type's
        // layout because the list reuses views only within the same view type.
        final int viewType = getItemViewType(position);
        if (convertView == null) {
            if (viewType == ViewType.EDITTEXT_TEXTVIEW_ONE.ordinal()) {
                convertView = activity.getLayoutInflater().inflate(R.layout.single_edit_text_with_text, null);
            }
            // For the hospital-id type none of the following chain matches, so the view inflated
            // just above is kept.
            if (viewType == ViewType.EDITTEXT_TEXTVIEW_TWO.ordinal()) {
                convertView = activity.getLayoutInflater().inflate(R.layout.single_line_textview_edittext, null);
            } else if (viewType == ViewType.EDITTEXT.ordinal()) {
                convertView = activity.getLayoutInflater().inflate(R.layout.single_line_edittext, null);
            } else if (viewType == ViewType.BUTTON.ordinal()) {
                convertView = activity.getLayoutInflater().inflate(R.layout.single_line_textview_center, null);
            } else if (viewType == ViewType.RADIO_BUTTON.ordinal()) {
                convertView = activity.getLayoutInflater().inflate(R.layout.single_row_radio_button_textview, null);
            } else if (viewType == ViewType.GENDER.ordinal()) {
                convertView = activity.getLayoutInflater().inflate(R.layout.single_row_radio_button_doctor_profile, null);
            } else if (viewType == ViewType.HEADER.ordinal()) {
                convertView = activity.getLayoutInflater().inflate(R.layout.row_header, null);
            }
        }
        // Binding runs on every call, so each branch resets text and listeners from the model
        // rather than relying on what a recycled view held.
        if (convertView != null) {
            if (viewType == ViewType.EDITTEXT_TEXTVIEW_ONE.ordinal()) {
                TextInputLayout textInputLayout = convertView.findViewById(R.id.textInputLayoutCommon);
                if (position == 1) {
                    TextView textViewPrefix = convertView.findViewById(R.id.textView);
                    if (textViewPrefix != null) {
                        textViewPrefix.setText("VHJ- ");
                    }
                    final EditText editTextHospitalId = convertView.findViewById(R.id.editText_hospital_id);
                    // Stored on the parent list under a resource key so the save handler can reach
                    // this field to clear its focus.
                    parent.setTag(R.string.edit_text_key_hospital_id, editTextHospitalId);
                    textInputLayout.setHint("Enter Hospital Id");
                    // A blank stored id leaves the view's current text untouched.
                    if (editTextHospitalId != null && objPatient.getHospitalId() != null && !objPatient.getHospitalId().trim().isEmpty()) {
                        editTextHospitalId.setText(objPatient.getHospitalId());
                    }
                    // The model updates only on focus loss; text in a still-focused field reaches
                    // objPatient only when focus moves away or the save handler clears it.
                    editTextHospitalId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            EditText editHospitalId = (EditText) view;
                            if (!hasFocus) {
                                objPatient.setHospitalId(editHospitalId.getText().toString());
                            }

                        }
                    });
                }
            } else if (viewType == ViewType.EDITTEXT_TEXTVIEW_TWO.ordinal()) {
                    // Kept in a field so a later gender change in row 0 can update the title
                    // without rebinding this row.
                    textViewSalutation = convertView.findViewById(R.id.textViewSalutation);
                    // Reads the radio buttons that row 0 put on the parent, so this branch relies
                    // on the gender row having been bound first.
                    RadioButton radioButtonMale = (RadioButton) parent.getTag(R.string.radio_button_male);
                    RadioButton radioButtonFemale = (RadioButton) parent.getTag(R.string.radio_button_female);
                    if (textViewSalutation != null && objPatient.getGender() != null) {
                        // With a doctor salutation map the title comes from its male or female
                        // entry; otherwise it falls back to Mr. or Mrs. Any gender other than
                        // male, ignoring case, takes the female branch.
                        if (objTimeSlot.getObjDoctor().getSalutation() != null) {
                            if (objPatient.getGender().equalsIgnoreCase("male")) {
                                textViewSalutation.setText(objTimeSlot.getObjDoctor().getSalutation().genderToValueHashMap.get("male"));
                                radioButtonMale.setChecked(true);
                            } else {
                                textViewSalutation.setText(objTimeSlot.getObjDoctor().getSalutation().genderToValueHashMap.get("female"));
                                radioButtonFemale.setChecked(true);
                            }
                        } else {
                            if (objPatient.getGender().equalsIgnoreCase("male")) {
                                textViewSalutation.setText("Mr.");
                                radioButtonMale.setChecked(true);
                            } else {
                                textViewSalutation.setText("Mrs.");
                                radioButtonFemale.setChecked(true);
                            }
                        }
                    }
                    final EditText editTextCommon = convertView.findViewById(R.id.editText_Common);
                    // Tagged so the save handler can clear this field's focus and flush its text
                    // into the model.
                    parent.setTag(R.string.edit_text_key_first_name, editTextCommon);
                    editTextCommon.setInputType(InputType.TYPE_CLASS_TEXT);
                    if (objPatient.getFirstName() != null && !objPatient.getFirstName().trim().isEmpty()) {
                        editTextCommon.setText(objPatient.getFirstName());
                    }
                    editTextCommon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            EditText editFirstName = (EditText) view;
                            if (!hasFocus) {
                                objPatient.setFirstName(editFirstName.getText().toString());
                            }
                        }
                    });

            } else if (viewType == ViewType.EDITTEXT.ordinal()) {
                TextInputLayout textInputLayout = convertView.findViewById(R.id.textInputLayoutCommon);
                // Rows 3 and 4 share one layout and differ only in hint, model field and the
                // spouse row's Done handling.
                if (position == 3) {
                    final EditText editTextCommon = convertView.findViewById(R.id.editTextCommon);
                    parent.setTag(R.string.edit_text_key_last_name, editTextCommon);
                    editTextCommon.setInputType(InputType.TYPE_CLASS_TEXT);
                    textInputLayout.setHint("Enter Last name");
                    if (objPatient.getLastName() != null && !objPatient.getLastName().trim().isEmpty()) {
                        editTextCommon.setText(objPatient.getLastName());
                    }
                    editTextCommon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            EditText editLastName = (EditText) view;
                            if (!hasFocus) {
                                objPatient.setLastName(editLastName.getText().toString());
                            }

                        }
                    });
                } else if (position == 4) {
                    final EditText editTextSpouseName = convertView.findViewById(R.id.editTextCommon);
                    parent.setTag(R.string.edit_text_key_spouse_name, editTextSpouseName);
                    editTextSpouseName.setInputType(InputType.TYPE_CLASS_TEXT);
                    textInputLayout.setHint("Enter Spouse Name");
                    if (objPatient.getSpouseName() != null && !objPatient.getSpouseName().trim().isEmpty()) {
                        editTextSpouseName.setText(objPatient.getSpouseName());
                    }
                    editTextSpouseName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            EditText spouseName = (EditText) view;
                            if (!hasFocus) {
                                objPatient.setSpouseName(spouseName.getText().toString());
                            }

                        }
                    });
                    // Done on the keyboard commits the spouse name directly, since the focus
                    // listener runs only when focus leaves the field, and then hides the keyboard.
                    editTextSpouseName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            if (i == EditorInfo.IME_ACTION_DONE) {
                                objPatient.setSpouseName(editTextSpouseName.getText().toString());
                                EditText editFirstName = (EditText) parent.getTag(R.string.edit_text_key_first_name);
                                EditText editLastName = (EditText) parent.getTag(R.string.edit_text_key_last_name);
                                EditText editSpouseName = (EditText) parent.getTag(R.string.edit_text_key_spouse_name);
                                EditText editHospitalId = (EditText) parent.getTag(R.string.edit_text_key_hospital_id);

                                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(editTextSpouseName.getWindowToken(), 0);
                                // Returning true consumes the action so the default Done handling
                                // does not also run.
                                return true;
                            }
                            return false;
                        }
                    });
                }
            } else if (viewType == ViewType.GENDER.ordinal()) {
                final RadioButton radioButtonMale = convertView.findViewById(R.id.newradioButtonMale);
                final RadioButton radioButtonFemale = convertView.findViewById(R.id.newradioButtonFemale);
                RadioGroup radioGroup = convertView.findViewById(R.id.newradioGroup);
                // Published on the parent so the first-name row can check the matching button when
                // it binds.
                parent.setTag(R.string.radio_button_male, radioButtonMale);
                parent.setTag(R.string.radio_button_female, radioButtonFemale);
                if (objPatient.getGender() != null && !objPatient.getGender().trim().isEmpty()) {
                    // Exact, case-sensitive match here, unlike the case-insensitive check in the
                    // first-name row, so other spellings leave both buttons unchecked.
                    if (objPatient.getGender().equals("male")) {
                        radioButtonMale.setChecked(true);
                    } else if (objPatient.getGender().equals("female")) {
                        radioButtonFemale.setChecked(true);
                    }
                }
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {

                        switch (i) {
                            case R.id.newradioButtonMale:
                                // The stored gender is the button's visible label text; the
                                // salutation is refreshed only if row 2 has already been bound.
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
                });

            } else if (viewType == ViewType.RADIO_BUTTON.ordinal()) {
                final RadioButton radioButton = convertView.findViewById(R.id.radioButtonCommon);
                TextView textViewReason = convertView.findViewById(R.id.rowSingleLineTextTextView);
                RelativeLayout relativeLayoutRadioButton = convertView.findViewById(R.id.radioButtonRL);
                if (isEdited) {
                    relativeLayoutRadioButton.setVisibility(View.GONE);
                    objPatientIntent.setObjReason(reason);

                } else {
                    relativeLayoutRadioButton.setVisibility(View.VISIBLE);

                }

                if (textViewReason != null) {
                    if (ReasonDataProvider.getInstance().getReasonArrayList() != null) {
                        // Reason rows start at 6, so position 6 shows the reason at index 0 of the
                        // provider list.
                        textViewReason.setText(ReasonDataProvider.getInstance().getReasonArrayList().get(position - 6).getName());
                    }
                }
                // A recycled button still carries its previous row's listener, and setChecked
                // would fire it and move the selection, so the listener is removed first.
                radioButton.setOnCheckedChangeListener(null);
                radioButton.setChecked(position == selectedPosition);

                // The position rides on the tag and is read back in the listener below.
                radioButton.setTag(position);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            // Records the new choice and its reason, then rebinds every row so the
                            // other reason rows redraw unchecked, giving single-choice behaviour
                            // across separate rows.
                            selectedPosition = (Integer) compoundButton.getTag();
                            objPatientIntent.setObjReason(ReasonDataProvider.getInstance().getReasonArrayList().get(position - 6));
                            notifyDataSetChanged();
                        }
                    }
                });
                // Tapping anywhere on the row toggles the button; a RadioButton ignores toggle
                // when already checked, so this can only select.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        radioButton.toggle();
                    }
                });
            } else if (viewType == ViewType.HEADER.ordinal()) {
                TextView textViewRequiredReason = convertView.findViewById(R.id.sectionHeaderTextView);
                // In add mode row 5 shows the required-reason label with a superscript asterisk
                // and the header after the reasons is a blank spacer; in edit mode row 5 is blank.
                if (!isEdited) {
                    if (position == 5) {
                        if (textViewRequiredReason != null) {
                            textViewRequiredReason.setText(Html.fromHtml("<sup>*</sup>Required : SELECT REASON"));
                            textViewRequiredReason.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        }
                    } else {
                        if (textViewRequiredReason != null) {
                            textViewRequiredReason.setText("");
                        }
                    }
                } else {
                    if (position == 5) {
                        if (textViewRequiredReason != null) {
                            textViewRequiredReason.setText("");
                        }
                    }
                }

            } else if (viewType == ViewType.BUTTON.ordinal()) {
                TextView textViewSave = convertView.findViewById(R.id.saveTextView);
                if (textViewSave != null) {
                    textViewSave.setText("SAVE");
                    textViewSave.setTypeface(null, Typeface.BOLD);
                    textViewSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EditText editFirstName = (EditText) parent.getTag(R.string.edit_text_key_first_name);
                            EditText editLastName = (EditText) parent.getTag(R.string.edit_text_key_last_name);
                            EditText editSpouseName = (EditText) parent.getTag(R.string.edit_text_key_spouse_name);
                            EditText editHospitalId = (EditText) parent.getTag(R.string.edit_text_key_hospital_id);
                            // Turning off focusability drops focus from whichever field holds it,
                            // firing its focus listener so pending text reaches objPatient before
                            // validation reads it; focusable-in-touch-mode then makes the fields
                            // editable again. All four fields must have been bound for this to
                            // run.
                            if (editFirstName != null && editLastName != null && editSpouseName != null && editHospitalId != null) {
                                editFirstName.setFocusable(false);
                                editFirstName.setFocusableInTouchMode(true);
                                editLastName.setFocusable(false);
                                editLastName.setFocusableInTouchMode(true);
                                editSpouseName.setFocusable(false);
                                editSpouseName.setFocusableInTouchMode(true);
                                editHospitalId.setFocusable(false);
                                editHospitalId.setFocusableInTouchMode(true);
                            }
                            if (!isEdited) {
                                // All four text fields must be non-empty, with no trimming, and a
                                // reason must be set, from a tapped row or from the constructor.
                                if (objPatientIntent.getObjReason() != null && objPatient.getFirstName() != null &&
                                        objPatient.getFirstName().length() > 0 && objPatient.getLastName() != null && objPatient.getLastName().length() > 0 &&
                                        objPatient.getHospitalId() != null && objPatient.getHospitalId().length() > 0 &&
                                        objPatient.getSpouseName() != null && objPatient.getSpouseName().length() > 0) {


                                    objPatientIntent.setObjPatient(objPatient);
                                    objPatientIntent.setObjTimeSlot(objTimeSlot);
                                    Calendar calendar = Calendar.getInstance();
                                    objPatientIntent.setCreatedAt(calendar.getTime());
                                    // Ordinal 0 maps to the Adding state.
                                    objPatientIntent.setState(new AddState(AddState.state.Adding.ordinal()));
                                    // The slot's list is created on the first add.
                                    if (objTimeSlot.patientIntentArrayList == null) {
                                        objTimeSlot.patientIntentArrayList = new ArrayList<PatientIntent>();
                                    }
                                    objTimeSlot.patientIntentArrayList.add(objPatientIntent);
                                    // The intent joins the slot list before the activity callback,
                                    // and then the screen closes.
                                    activity.addPatient(objPatientIntent);
                                    activity.finish();


                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    // Only the first missing item gets a title, checked in this
                                    // order: hospital id, first name, reason, last name, spouse
                                    // name.
                                    if (objPatient.getHospitalId() != null && !objPatient.getHospitalId().equalsIgnoreCase("")) {
                                        if (objPatient.getFirstName() != null && !objPatient.getFirstName().equalsIgnoreCase("")) {
                                            if (objPatientIntent.getObjReason() == null) {
                                                builder.setTitle("Please select the reason");
                                            } else {
                                                if (objPatient.getLastName() != null && !objPatient.getLastName().equalsIgnoreCase("")) {
                                                    if (objPatient.getSpouseName() == null || objPatient.getSpouseName().equalsIgnoreCase("")) {
                                                        builder.setTitle("Please enter spouse name");
                                                    }

                                                } else {
                                                    builder.setTitle("Please enter last name");
                                                }

                                            }
                                        } else {
                                            builder.setTitle("Please enter first name");
                                        }
                                    } else {
                                        builder.setTitle("Please enter hospital id");
                                    }
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });

                                    // The positive button exists only after show(), so it is
                                    // looked up afterwards to centre it vertically.
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                    dialog.setCanceledOnTouchOutside(false);
                                    Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonPositive.getLayoutParams();
                                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                                    buttonPositive.setLayoutParams(layoutParams);
                                }
                            } else {
                                // Edits are sent only when online. Offline, a warning is shown
                                // and the screen stays open.
                                if (UtilityConstants.isNetworkConnected(activity)) {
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
        }
        return convertView;
    }

    /**
     * This order fixes the ordinals used as view type ids, and getViewTypeCount returns the count
     * of seven.
     */
    private enum ViewType {
        EDITTEXT, EDITTEXT_TEXTVIEW_ONE, EDITTEXT_TEXTVIEW_TWO, BUTTON, RADIO_BUTTON, GENDER, HEADER,
    }

}
