/*
 * Lets the user create or edit one time slot on a date passed in the launching intent, collecting
 * a start time, an end time and an average meeting length, and saves a new slot when the user
 * navigates up. onCreate resolves the slot: either a fresh one, or the shared instance looked up
 * by the temp id carried in the parcel. It then fills the fields and wires two 24-hour time
 * pickers and a minutes field, all of which write straight into that slot object.
 * onOptionsItemSelected attaches the current doctor and, only for a new slot with both times set,
 * appends it to the doctor's list for the date and registers it under a random UUID in the shared
 * temp-id map. Edits to an existing slot need no save step, because the activity changes the very
 * object held in that map.
 */
package com.lorrelix.neodoctor;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class AddTimeSlot extends AppCompatActivity {
    /**
     * When editing, this is the instance stored in the temp-id map, not the parcel copy, so every
     * setter call below changes the stored slot directly.
     */
    private TimeSlot objTimeSlot;
    /**
     * Used both as the key into dateToTimeSlotHashMap and as the date part of every parsed start
     * and end time.
     */
    private Date objSelectedDate;
    /**
     * True only when an existing slot was found in the temp-id map; it keeps the up-navigation
     * handler from adding that slot to the date list a second time.
     */
    private boolean isEditing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_time_slot);

        // getExtras() must be non-null and carry "selectedDate", since the date is formatted
        // unconditionally further down.
        objSelectedDate = (Date) getIntent().getExtras().get("selectedDate");
        objTimeSlot = getIntent().getParcelableExtra("objvalue");
        // The parcel only supplies the temp id; the slot is swapped for the map entry with that
        // id, and becomes null (treated as a new slot) if no entry exists.
        if(objTimeSlot != null){
            objTimeSlot =TimeSlotsDataProvider.getInstance().strTempIdToTimeSlotHashMap.get(((TimeSlot)getIntent().
                    getParcelableExtra("objvalue")).getTempId());
        }
         if (getSupportActionBar() != null) {
             getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
         }
        if (objTimeSlot == null) {
            objTimeSlot = new TimeSlot();
            getSupportActionBar().setTitle(getResources().getString(R.string.add_time_slot));
        } else {
            isEditing = true;
            getSupportActionBar().setTitle(getResources().getString(R.string.edit_time_slot));
        }

        final EditText editTextStartTime = findViewById(R.id.editTextStartTime);
        final EditText editTextEndTime = findViewById(R.id.editTextEndTime);
        final EditText editTextAverageMeetingTime = findViewById(R.id.avgTimeEditText);
        // Three patterns: hour-minute text shown in the fields, the date-only prefix, and the
        // combined date-time pattern used to parse what the pickers return.
        final SimpleDateFormat sdfDateTimeFormat = new SimpleDateFormat(getResources().getString(R.string.time_format_with_hour_minute), Locale.US);
        final SimpleDateFormat sdfDateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format_for_add_timeslot), Locale.US);
        final SimpleDateFormat sdfDateTimeSelectedFormat = new SimpleDateFormat(getResources().getString(R.string.date_time_format_combination), Locale.US);

        // Formatted once and captured by both picker callbacks, so each chosen time is placed on
        // the selected date rather than on today.
        final String selectedDate = sdfDateFormat.format(objSelectedDate);
        if (editTextStartTime != null) {
            if(objTimeSlot.getStartTime()!=null) {
                editTextStartTime.setText(sdfDateTimeFormat.format(objTimeSlot.getStartTime()));

            }

            // The picker opens at the current clock time, not at the slot's stored start time.
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            final TimePickerDialog timePickerDialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // The display pads to two digits, e.g. hour 9, minute 5 shows "09:05".
                    editTextStartTime.setText(String.format("%02d:%02d",hourOfDay, minute));
                    Date date;
                    // The parse text is not padded: hour 9, minute 5 yields the date prefix
                    // followed by " 9:5:00.0", which the combined pattern has to accept.
                    String dday = selectedDate +" "+new StringBuffer(String.valueOf(hourOfDay)).append(":").append(minute).append(":").append("00").
                            append(".").append("0");
                    try {
                        date =  sdfDateTimeSelectedFormat.parse(dday);
                        objTimeSlot.setStartTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            },hour,minute, true);//Yes 24 hour time
            editTextStartTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timePickerDialog.show();
                }
            });
        }
        if (editTextEndTime != null) {
            if(objTimeSlot.getEndTime()!=null) {
                editTextEndTime.setText(sdfDateTimeFormat.format(objTimeSlot.getEndTime()));

            }
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);


            final TimePickerDialog timePickerDialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    editTextEndTime.setText(String.format("%02d:%02d",hourOfDay, minute));
                    Date date;
                    String dday = selectedDate +" "+new StringBuffer(String.valueOf(hourOfDay)).append(":").append(minute).append(":").append("00").
                            append(".").append("0");
                    try {
                        date =  sdfDateTimeSelectedFormat.parse(dday);
                        // Same date prefix as the start time, so start and end always fall on the
                        // selected date.
                        objTimeSlot.setEndTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            },hour,minute, true);//Yes 24 hour time
            editTextEndTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timePickerDialog.show();
                }
            });
        }

        if (editTextAverageMeetingTime != null) {
            // The slot stores seconds and the field shows minutes, e.g. 900 is shown as 15; zero
            // counts as unset and shows the 15-minute default.
            if(objTimeSlot.getAverageMeetingTime() != 0){
                editTextAverageMeetingTime.setText(String.valueOf((int)TimeUnit.SECONDS.toMinutes(objTimeSlot.getAverageMeetingTime())));
            } else {
                editTextAverageMeetingTime.setText("15");
            }
            editTextAverageMeetingTime.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The value is committed only on the keyboard Done action; leaving the field
                    // any other way does not change the slot.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        try {
                            int time = Integer.parseInt(editTextAverageMeetingTime.getText().toString());
                            // Minutes to seconds, e.g. 20 becomes 1200.
                            int metingTime = (int)TimeUnit.MINUTES.toSeconds(time);
                            objTimeSlot.setAverageMeetingTime(metingTime);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                       InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editTextAverageMeetingTime.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }

            });

        }
        // Gives a new slot the 900-second default even if the minutes field was never committed
        // with Done.
        if(objTimeSlot.getAverageMeetingTime() == 0) {
            int objTime = (int)TimeUnit.MINUTES.toSeconds(15);
            objTimeSlot.setAverageMeetingTime(objTime);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Needs a current doctor; a missing list for this date is created below.
                ArrayList<TimeSlot> timeSlotList = DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap.get(objSelectedDate);
                if(timeSlotList == null) {
                    timeSlotList = new ArrayList<>();
                }
                // Set on every up-press, including edits and slots that are then dropped.
                objTimeSlot.setObjDoctor(DoctorDataProvider.getInstance().getObjCurrentDoctor());
                // A slot lacking either time is not stored; the activity just finishes.
                if(objTimeSlot.getStartTime() == null || objTimeSlot.getEndTime() == null){

                }
                else if(isEditing) {

                }else {
                    timeSlotList.add(objTimeSlot);
                    // The list is put back so a newly created one is attached to the date key.
                    DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap.put(objSelectedDate, timeSlotList);
                    // The random id becomes the key onCreate uses to find this same instance again
                    // through the "objvalue" parcel.
                    String strTempId = UUID.randomUUID().toString();
                    objTimeSlot.setTempId(strTempId);
                    TimeSlotsDataProvider.getInstance().strTempIdToTimeSlotHashMap.put(strTempId, objTimeSlot);
                }
                finish();
                return true;

        }


        // Any other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }


}
