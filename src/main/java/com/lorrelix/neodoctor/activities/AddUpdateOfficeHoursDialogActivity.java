/*
 * Runs a form screen for adding or editing one doctor's office-hours time slot, which arrives as a
 * parcelable intent extra or is created empty. onCreate fills the fields from that slot, then
 * wires time pickers, keyboard actions, checkboxes and the repeat switch so that most edits are
 * written straight into the shared objTimeSlot. Saving re-reads the numeric fields, checks that
 * the end is after the start, registers this screen as an observer and asks TimeSlotsDataProvider
 * to add or update the slot. When the provider reports an update, updateTimeSlotDataChanged sets a
 * result and closes the screen. setRepeatFooter rebuilds the text under the repeat switch from the
 * picked start time or, if none is picked yet, from the selected date.
 */
package com.lorrelix.neodoctor.activities;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.TimeSlot;
import com.lorrelix.neodoctor.TimeSlotsDataProvider;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the provider's observer interface so that save completion can finish this screen;
 * only updateTimeSlotDataChanged does anything.
 */
public class AddUpdateOfficeHoursDialogActivity extends AppCompatActivity implements TimeSlotsDataProvider.CurrentWeekTimeSlotDataObserver{

    private TextInputLayout startTimeTIL;
    private TextInputLayout endTimeTIL;
    private TextInputLayout averageMeetingTIL;
    private TextInputLayout delayTimeTIL;
    private CheckBox activeCheckBox;
    private CheckBox cancelCheckBox;
    private CheckBox cancelPermanentlyCheckBox;
    private Switch repeatingSwitch;
    /**
     * Doctor whose name becomes the action-bar subtitle; it comes from DoctorDataProvider's map,
     * or is a new Doctor holding only the id.
     */
    private Doctor objDoctor;
    /**
     * Slot being edited or created; the pickers, editor actions, checkboxes and save handler all
     * write into this one object, and it is what gets sent to the provider.
     */
    private TimeSlot objTimeSlot;
    private String doctorId;
    /**
     * Parses selectedDate joined with a picked time into the full Date stored as the slot's start
     * or end.
     */
    private SimpleDateFormat simpleDateFormatForUpdate;
    /**
     * Day string from the intent; setRepeatFooter parses it as yyyy-MM-dd, and the pickers prefix
     * it to the chosen time.
     */
    private String selectedDate;
    private TextView repeatFooterTv;
    /**
     * Intent extra keys read in onCreate; callers must put the doctor id, the optional slot and
     * the selected date under these names.
     */
    public static final String DOCTOR_ID_KEY = "doctorId";
    public static final String TIME_SLOT_OBJECT = "objTimeSlot";
    public static final String SELECTED_DATE_KEY = "selectedDate";

    private DialogUtility dialogUtility;
    private SimpleDateFormat simpleDateFormatTime;
    /**
     * True when the intent carried a slot; it selects the action-bar title and whether save calls
     * updateTimeSlot or addTimeSlot.
     */
    private boolean isEdited;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_update_time_slot);

        // Both formats are fixed to Locale.US, so the patterns from resources are read the same
        // way on any device language.
        simpleDateFormatTime = new SimpleDateFormat(getResources().getString(R.string.time_format), Locale.US);
        simpleDateFormatForUpdate = new SimpleDateFormat(getResources().getString(R.string.date_time_format_combination), Locale.US);

        startTimeTIL = findViewById(R.id.startTimeTIL);
        endTimeTIL = findViewById(R.id.endTimeTIL);
        averageMeetingTIL = findViewById(R.id.averageMeetingTimeTIL);
        delayTimeTIL = findViewById(R.id.delayTimeTIL);
        activeCheckBox = findViewById(R.id.activeCheckBox);
        cancelCheckBox = findViewById(R.id.cancelCheckBox);
        cancelPermanentlyCheckBox = findViewById(R.id.cancelPermanentlyCheckBox);
        repeatingSwitch = findViewById(R.id.repeatingSwitch);
        repeatFooterTv = findViewById(R.id.repeatFooterTv);

        dialogUtility = new DialogUtility(this);


        doctorId = getIntent().getStringExtra(DOCTOR_ID_KEY);
        // The lookup is used only when the map has entries and an id was passed; otherwise a
        // placeholder Doctor carrying just the id stands in.
        if(DoctorDataProvider.getInstance().idToDoctorHashMap != null && DoctorDataProvider.getInstance().idToDoctorHashMap.size() > 0 && doctorId != null)
        objDoctor = DoctorDataProvider.getInstance().idToDoctorHashMap.get(doctorId);
        else{
            objDoctor = new Doctor();
            objDoctor.setDoctorId(doctorId);
        }

        objTimeSlot = getIntent().getParcelableExtra(TIME_SLOT_OBJECT);
        selectedDate = getIntent().getStringExtra(SELECTED_DATE_KEY);
        // The decision rests on the intent extra alone, before the empty TimeSlot is made further
        // down.
        if(objTimeSlot != null)
            isEdited = true;
        else
            isEdited = false;

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            if(isEdited) {
                actionBar.setTitle(getResources().getString(R.string.edit_time_slot));
            }
            else
                actionBar.setTitle(getResources().getString(R.string.add_time_slot));

            if(objDoctor != null) {
                String firstName = null;
                if(objDoctor.getFirstName() != null && !objDoctor.getFirstName().isEmpty()) {
                    // Upper-cases the first letter of each name and keeps the rest as stored, then
                    // prefixes "Dr. "; the last name is added only after a non-empty first name.
                    firstName = "Dr. " + objDoctor.getFirstName().substring(0, 1).toUpperCase() + objDoctor.getFirstName().substring(1);
                    if(objDoctor.getLastName() != null && !objDoctor.getLastName().isEmpty())
                        firstName = firstName + " " + objDoctor.getLastName().substring(0, 1).toUpperCase() + objDoctor.getLastName().substring(1);
                }
                if(firstName != null)
                    actionBar.setSubtitle(firstName);
            }
        }

        // From here on objTimeSlot always refers to an object, so the listeners can write into it
        // without null checks.
        if(objTimeSlot == null)
            objTimeSlot = new TimeSlot();

        // A new slot starts with 15 minutes in the average-meeting field; setSelection puts the
        // cursor after the text.
        if(!isEdited) {
            averageMeetingTIL.getEditText().setText("15");
            averageMeetingTIL.getEditText().setSelection(averageMeetingTIL.getEditText().length());
        }

        // Start and end are shown only as times, using the time_format pattern; the date part of
        // the stored Date is not displayed.
        if(objTimeSlot != null && objTimeSlot.getStartTime() != null)
            startTimeTIL.getEditText().setText(simpleDateFormatTime.format(objTimeSlot.getStartTime()));

        if(objTimeSlot != null && objTimeSlot.getEndTime() != null)
            endTimeTIL.getEditText().setText(simpleDateFormatTime.format(objTimeSlot.getEndTime()));

        if(objTimeSlot != null && objTimeSlot.getAverageMeetingTime() > 0){
            // The stored average meeting time is in seconds and the field shows minutes, e.g. 900
            // becomes 15.
            int minutes = objTimeSlot.getAverageMeetingTime()/60;
            averageMeetingTIL.getEditText().setText(String.valueOf(minutes));
            averageMeetingTIL.getEditText().setSelection(averageMeetingTIL.getEditText().length());
        }

        // A zero delay leaves the field empty, and save then skips setting the delay.
        if(objTimeSlot != null && objTimeSlot.getDelayTimeInMinutes() > 0) {
            delayTimeTIL.getEditText().setText(String.valueOf(objTimeSlot.getDelayTimeInMinutes()));
            delayTimeTIL.getEditText().setSelection(delayTimeTIL.getEditText().length());
        }

        // The three status boxes are set from the slot's cancelled flags; Active is checked only
        // when neither flag is set, and at this point no listeners are attached yet, so no cascade
        // runs.
        if(objTimeSlot.isCancelled())
            cancelCheckBox.setChecked(true);
        else
            cancelCheckBox.setChecked(false);

        if(objTimeSlot.isPermanentlyCancelled())
            cancelPermanentlyCheckBox.setChecked(true);
        else
            cancelPermanentlyCheckBox.setChecked(false);

        if(objTimeSlot.isPermanentlyCancelled())
            cancelPermanentlyCheckBox.setChecked(true);
        else
            cancelPermanentlyCheckBox.setChecked(false);

        if(!objTimeSlot.isCancelled() && !objTimeSlot.isPermanentlyCancelled())
            activeCheckBox.setChecked(true);


        // The switch shows the inverse of isOneTime; save writes the switch state back to the
        // slot.
        if(objTimeSlot.isOneTime()){
            repeatingSwitch.setChecked(false);
            objTimeSlot.setOneTime(true);
        }
        else{
            repeatingSwitch.setChecked(true);
            objTimeSlot.setOneTime(false);
        }

        // The footer is built once here, after the start field has been filled, so an edited slot
        // uses its own start time.
        if(repeatingSwitch.isChecked())
            setRepeatFooter(true);
        else
            setRepeatFooter(false);

        if (startTimeTIL != null){



            // The picker opens at the device's current time, not at the slot's stored start.
            final Calendar c = Calendar.getInstance();
            int mHour = c.get(Calendar.HOUR_OF_DAY);
            int mMinute = c.get(Calendar.MINUTE);

            // Time picker shown when the start time field is clicked
            final TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                    new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                              int minute) {
                            // Displays zero-padded 24-hour time, e.g. hour 9 and minute 5 become
                            // "09:05".
                            startTimeTIL.getEditText().setText(String.format("%02d:%02d", hourOfDay, minute));
                            // The stored value is built without padding: hour 9, minute 5 give
                            // selectedDate + " 9:5:00.0", which simpleDateFormatForUpdate parses
                            // into a Date on the selected day.
                            String dateFormat = selectedDate + " " + new StringBuffer(String.valueOf(hourOfDay)).append(":").append(minute).append(":").append("00").append(".0");
                            try {
                                // On a parse failure the slot's start time stays unchanged while
                                // the field already shows the new text.
                                Date date = simpleDateFormatForUpdate.parse(dateFormat);
                                objTimeSlot.setStartTime(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, mHour, mMinute, true);

            // The picker is created once and only shown on each tap, so its start position stays
            // at the time onCreate ran.
            startTimeTIL.getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timePickerDialog.show();
                }
            });
        }

        if (endTimeTIL != null){

            final Calendar c = Calendar.getInstance();
            int mHour = c.get(Calendar.HOUR_OF_DAY);
            int mMinute = c.get(Calendar.MINUTE);

            // Time picker shown when the end time field is clicked
            final TimePickerDialog timePickerDialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    endTimeTIL.getEditText().setText(String.format("%02d:%02d", hourOfDay, minute));
                    // Same date-plus-time assembly as the start picker, stored as the end time.
                    String dateFormat = selectedDate + " " + new StringBuffer(String.valueOf(hourOfDay)).append(":").append(minute).append(":").append("00").append(".0");
                    try {
                        Date date = simpleDateFormatForUpdate.parse(dateFormat);
                        objTimeSlot.setEndTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, mHour, mMinute, true);

            endTimeTIL.getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timePickerDialog.show();
                }
            });
        }

        // Pressing Done converts the typed minutes to seconds (15 becomes 900) and stores them
        // immediately; returning true consumes the action after the keyboard is hidden.
        averageMeetingTIL.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    if(averageMeetingTIL.getEditText().getText().length() > 0){
                        int averageMeetingTime = Integer.parseInt(averageMeetingTIL.getEditText().getText().toString()) * 60;
                        objTimeSlot.setAverageMeetingTime(averageMeetingTime);
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(averageMeetingTIL.getEditText().getWindowToken(), 0);
                    return true;
                }
                else
                    return false;
            }
        });

        // Delay is stored in minutes as typed, with no conversion, and only on the Done action.
        delayTimeTIL.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    if(delayTimeTIL.getEditText().getText().length() > 0){
                        int delayTimeMin = Integer.parseInt(delayTimeTIL.getEditText().getText().toString());
                        objTimeSlot.setDelayTimeInMinutes(delayTimeMin);
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(delayTimeTIL.getEditText().getWindowToken(), 0);
                    return true;
                }
                else
                    return false;
            }
        });



        // setChecked on another box fires that box's listener only when its state changes, so
        // these three listeners can call each other; they leave at most one box checked.
        activeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cancelCheckBox.setChecked(false);
                cancelPermanentlyCheckBox.setChecked(false);
                if(isChecked){
                    // Unchecking Cancel above can run its listener, which unchecks Active; this
                    // re-check restores it and clears both cancelled flags. If the user unchecks
                    // Active, no box stays checked and the flags are left as they were.
                    activeCheckBox.setChecked(true);
                    objTimeSlot.setCancelled(false);
                    objTimeSlot.setPermanentlyCancelled(false);
                }
            }
        });

        cancelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking Cancel clears the other two boxes, which can fire their listeners and
                // change the slot's flags before this one sets cancelled.
                activeCheckBox.setChecked(false);
                cancelPermanentlyCheckBox.setChecked(false);
                if(isChecked){
                    // Re-checks Cancel in case a listener that ran above has unchecked it.
                    cancelCheckBox.setChecked(true);
                    objTimeSlot.setCancelled(true);
                }
                else{
                    cancelCheckBox.setChecked(false);
                    objTimeSlot.setCancelled(false);
                }
            }
        });

        cancelPermanentlyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as Cancel: clear the other boxes first, then re-assert this box and
                // set the permanent-cancel flag to match.
                activeCheckBox.setChecked(false);
                cancelCheckBox.setChecked(false);
                if(isChecked){
                    cancelPermanentlyCheckBox.setChecked(true);
                    objTimeSlot.setPermanentlyCancelled(true);
                }
                else {
                    cancelPermanentlyCheckBox.setChecked(false);
                    objTimeSlot.setPermanentlyCancelled(false);
                }
            }
        });


        // A click listener refreshes the footer on each tap, after the switch has flipped, so
        // isChecked reads the new state.
        repeatingSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(repeatingSwitch.isChecked())
                    setRepeatFooter(true);
                else
                    setRepeatFooter(false);
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
        }

        else if(id == R.id.action_save)
        {
            // The observer is added before the save request so the provider's update callback can
            // reach this screen.
            TimeSlotsDataProvider.getInstance().addObserver(this);
            AnalyticsApplication.setEvent(getResources().getString(R.string.save_button_click), AnalyticsApplication.EventCategory.CLICK_ACTION);

            // Saving happens only when both times are set; if either is missing, nothing is sent
            // and no message appears.
            if(objTimeSlot != null && objTimeSlot.getStartTime() != null && objTimeSlot != null && objTimeSlot.getEndTime() != null) {

                // The alert is shown when the end is not later than the start.
                if(objTimeSlot.getEndTime().after(objTimeSlot.getStartTime())) {

                    // The fields are read again here, so values typed without pressing Done are
                    // still saved, converted the same way as in the editor listeners.
                    if (!averageMeetingTIL.getEditText().getText().toString().isEmpty()) {
                        int averageMeetingTime = Integer.parseInt(averageMeetingTIL.getEditText().getText().toString()) * 60;
                        objTimeSlot.setAverageMeetingTime(averageMeetingTime);
                    }
                    if(!delayTimeTIL.getEditText().getText().toString().isEmpty()){
                        int delayTimeInMinutes = Integer.parseInt(delayTimeTIL.getEditText().getText().toString());
                        objTimeSlot.setDelayTimeInMinutes(delayTimeInMinutes);
                    }
                    // The switch is the final source for the one-time flag at save.
                    if (repeatingSwitch.isChecked())
                        objTimeSlot.setOneTime(false);
                    else
                        objTimeSlot.setOneTime(true);

                    // isEdited picks add for a new slot and update for a slot passed in the
                    // intent.
                    if (!isEdited)
                        TimeSlotsDataProvider.getInstance().addTimeSlot(this, doctorId, objTimeSlot);
                    else
                        TimeSlotsDataProvider.getInstance().updateTimeSlot(this, doctorId, objTimeSlot);
                }
                else
                    dialogUtility.createAndShowAlertDialog(getResources().getString(R.string.end_time_must_be_greater_than_start_time));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void currentWeekTimeSlotDataChange() {
    }

    @Override
    public void errorDataChanged(VolleyError error, Activity context) {

    }

    @Override
    public void updateTimeSlotDataChanged() {
        // Runs the result-and-close steps on the main thread, whatever thread the provider calls
        // back on.
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                // The caller receives ADD_UPDATE_TIME_SLOT_REQUEST_CODE as the result code once a save completes.
                setResult(AddDoctorOfficeHoursActivity.ADD_UPDATE_TIME_SLOT_REQUEST_CODE, intent);
                finish();
            }
        });
    }

    /**
     * Builds the footer text under the repeat switch. With an empty start field it uses
     * selectedDate parsed as yyyy-MM-dd; otherwise it uses the slot's start time. Repeating slots
     * show the weekday with a lower-cased first letter, e.g. Monday becomes "monday"; one-time
     * slots show the date as "dd MMM yyyy", with today or tomorrow appended when it applies.
     */
    public void setRepeatFooter(boolean isRepeating){


        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date dateToSave = null;



        // An empty start field means no start time has been picked or loaded, so only the selected
        // date is available.
        if(startTimeTIL.getEditText().getText() == null || startTimeTIL.getEditText().getText().toString().isEmpty()) {

            try {

                dateToSave = parseFormat.parse(selectedDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }


            if (isRepeating) {

                String dayOfTheWeek = (String) DateFormat.format("EEEE", dateToSave.getTime());
                if (dayOfTheWeek != null)
                    repeatFooterTv.setText("Time slot will be repeating on every " + dayOfTheWeek.substring(0, 1).toLowerCase() + dayOfTheWeek.substring(1));
            }

            else {
                if (dateToSave != null) {

                    String date = (String) DateFormat.format("dd MMM yyyy", dateToSave);
                    boolean today = DateUtils.isToday(dateToSave.getTime());
                    // 86400000 ms is one day; if the date minus one day is today, the date is
                    // tomorrow, which adds the tomorrow label.
                    boolean isDateAfter = DateUtils.isToday(dateToSave.getTime() - 86400000);

                    String textPlainText = "Time slot will never repeated.  it is only for\n" + date;
                    if (today)
                        textPlainText = textPlainText.concat(" , " + getResources().getString(R.string.today));

                    if (isDateAfter)
                        textPlainText = textPlainText.concat(" , " + getResources().getString(R.string.tomorrow));

                    repeatFooterTv.setText(textPlainText);
                }
                else
                    repeatFooterTv.setText("Time slot will never repeated.");
            }
        }

        else {
            // Same today and tomorrow tests as above, applied to the slot's start time.
            boolean today = DateUtils.isToday(objTimeSlot.getStartTime().getTime());
            boolean isDateAfter = DateUtils.isToday(objTimeSlot.getStartTime().getTime() - 86400000);

            if (isRepeating) {
                String dayOfTheWeek = (String) DateFormat.format("EEEE", objTimeSlot.getStartTime());
                if (dayOfTheWeek != null)
                    repeatFooterTv.setText("Time slot will be repeating on every " + dayOfTheWeek.substring(0, 1).toLowerCase() + dayOfTheWeek.substring(1));
            }


            else {
                String date = (String) DateFormat.format("dd MMM yyyy", objTimeSlot.getStartTime());
                if (date != null) {

                    String textPlainText = "Time slot will never repeated.  it is only for\n" + date;
                    if (today)
                        textPlainText = textPlainText.concat(" , " + getResources().getString(R.string.today));

                    if (isDateAfter)
                        textPlainText = textPlainText.concat(" , " + getResources().getString(R.string.tomorrow));

                    repeatFooterTv.setText(textPlainText);
                }
                else
                    repeatFooterTv.setText("Time slot will never repeated.");
            }
        }
    }
}
