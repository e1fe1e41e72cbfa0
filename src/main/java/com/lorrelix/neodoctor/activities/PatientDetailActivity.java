/*
 * Shows the details of one booking, read from the PatientIntent passed in the launching Intent
 * under "SelectedPatientObject". onCreate does all the work in one pass: it reports the screen to
 * analytics, sets up the action bar, and then, only when the extra is present, fills the header
 * date, patient name, spouse, arrival icon, status line, waiting time, in/done times, reason,
 * hospital id, phone and arrival counts. The status line and its colour depend on whether the
 * booking is done, whether the patient is an online (app) patient who has arrived, and whether a
 * creation time exists. Tapping the meeting history row opens PatientMeetingActivity for the same
 * patient, and the action bar's up button closes the screen.
 */
package com.lorrelix.neodoctor.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrelix.neodoctor.CustomDate;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.models.PatientIntent;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;

public class PatientDetailActivity extends AppCompatActivity {
    /**
     * Salutation chosen from the booking's doctor by patient gender; it is set in onCreate and may
     * stay null when the doctor has no matching salutation, in which case names are shown without
     * a prefix.
     */
    private String salutation;

    /**
     * Builds the whole screen from the booking extra. Nothing after the action bar setup is filled
     * when the extra is missing, so every view then keeps its layout default.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_detail);

        // Reports this screen to the analytics service by its string resource name, before any
        // data is read.
        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.booking_details_screen));


        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Booking Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        final PatientIntent patientIntent = (PatientIntent)
                getIntent().getSerializableExtra("SelectedPatientObject");

        int position = getIntent().getIntExtra("position", 0);


        // All three formatters are fixed to Locale.US, so day and month names and AM/PM always
        // appear in English, whatever the device language is.
        SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm a", Locale.US);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        SimpleDateFormat sdfDateDay = new SimpleDateFormat("EE,d MMM yyyy", Locale.US);

        TextView patientNameTextView = findViewById(R.id.patientNameTextView);
        TextView patientSpouseNameTextView = findViewById(R.id.patientSpouseNameTextView);
        TextView patientMeetingStatusTextView = findViewById(R.id.patientMeetingStatusTextView);
        TextView reasonNameTextView = findViewById(R.id.reasonNameTextView);
        TextView hospitalIdTextView = findViewById(R.id.hospitalIdTV);
        TextView contactNoTextView = findViewById(R.id.contactNoTV);

        TextView fromAppTimesTextView = findViewById(R.id.fromAppTimesTV);
        TextView byWalkingTimesTextView = findViewById(R.id.byWalkingTimesTV);
        TextView totalTimesTextView = findViewById(R.id.totalTimesTV);

        TextView inAtTimeTextView = findViewById(R.id.inAtTimeTV);
        TextView doneAtTimeTextView = findViewById(R.id.doneAtTimeTV);
        TextView waitingTimeTextView = findViewById(R.id.waitingTimeTV);

        CircleImageView profilePhotoImageView = findViewById(R.id.profilePhotoImageView);
        View viewLeft = findViewById(R.id.viewLeft);
        ImageView phoneImageView = findViewById(R.id.phoneImageView);

        RelativeLayout patientMeetingHistoryLV = findViewById(R.id.meetingHistoryRL);

        TextView dateTextView = findViewById(R.id.dateHeaderTextView);


        if (patientIntent != null) {
            // Compares only the calendar day by formatting both dates as dd/MM/yyyy in the device
            // time zone; a meeting later today still matches and gets " , Today" appended to the
            // header.
            if (sdf.format(patientIntent.getEstimatedMeetingTime()).
                    equals(sdf.format(new Date())))
                dateTextView.setText(sdfDateDay.format(patientIntent.getEstimatedMeetingTime()) + " , Today");
            else
                dateTextView.setText(sdfDateDay.format(patientIntent.getEstimatedMeetingTime()));
        }


        if (patientIntent != null) {


            // Calling equalsIgnoreCase on the literal means a null gender does not throw; it
            // simply falls through to the female salutation.
            if ("Male".equalsIgnoreCase(patientIntent.getObjectPatient().getGender()))
                salutation = patientIntent.getObjectDoctor().getMaleSalutation();
            else
                salutation = patientIntent.getObjectDoctor().getFemaleSalutation();

            // Builds the display name from whichever parts exist: first plus last, first only, or
            // last only. When both are null the name view keeps its default. capitalizeFirstLetter
            // normalises the case, so "jOHN sMITH" shows as "John Smith".
            if (patientIntent.getObjectPatient().getFirstName() != null)
                if (patientIntent.getObjectPatient().getLastName() != null) {
                    String patientName = patientIntent.getObjectPatient().getFirstName() + " " +
                            patientIntent.getObjectPatient().getLastName();

                    if (salutation != null)
                        patientNameTextView.setText(salutation + " " + capitalizeFirstLetter(patientName));
                    else patientNameTextView.setText(capitalizeFirstLetter(patientName));

                } else {
                    String patientName = patientIntent.getObjectPatient().getFirstName();

                    if (salutation != null)
                        patientNameTextView.setText(salutation + " " + capitalizeFirstLetter(patientName));
                    else patientNameTextView.setText(capitalizeFirstLetter(patientName));

                }
            else if (patientIntent.getObjectPatient().getLastName() != null) {
                String patientName = patientIntent.getObjectPatient().getLastName();

                if (salutation != null)
                    patientNameTextView.setText(salutation + " " + capitalizeFirstLetter(patientName));
                else patientNameTextView.setText(capitalizeFirstLetter(patientName));

            }


            // The spouse prefix is the opposite of the patient's gender: a male patient's spouse
            // gets "Mrs. " and any other or missing gender gives "Mr. ", because a null gender is
            // replaced by an empty string first.
            if (patientIntent.getObjectPatient().getSpouseName() != null) {
                String gender = patientIntent.getObjectPatient().getGender() != null ? patientIntent.getObjectPatient().getGender() :
                        "";
                if (gender.equalsIgnoreCase("Male"))
                    patientSpouseNameTextView.setText("Mrs. " + patientIntent.getObjectPatient().getSpouseName());
                else
                    patientSpouseNameTextView.setText("Mr. " + patientIntent.getObjectPatient().getSpouseName());
            }

            // The arrival icon is shown only when the patient has arrived through the app.
            if (patientIntent.isAppPatientArrived())
                phoneImageView.setVisibility(View.VISIBLE);
            else phoneImageView.setVisibility(View.GONE);

            // The icon reflects whether the system marked the patient in (computer icon) or not
            // (phone icon). Both are tinted light gray by multiplying the colour and disabled, so
            // the icon is for display only.
            if (patientIntent.isMarkedInBySystem()) {

                Drawable drawable = getResources().getDrawable(R.drawable.if_computer_accept);
                drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.neo_light_gray_color),
                        PorterDuff.Mode.MULTIPLY));
                phoneImageView.setImageDrawable(drawable);
                phoneImageView.setEnabled(false);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.smartphone);
                drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.neo_light_gray_color),
                        PorterDuff.Mode.MULTIPLY));
                phoneImageView.setImageDrawable(drawable);
                phoneImageView.setEnabled(false);
            }


            // Done bookings show the stored waiting time; all other bookings compute a live wait
            // from the arrival or creation time up to now.
            if (patientIntent.isDone()) {
                patientMeetingStatusTextView.setTextColor(getResources().getColor(R.color.neo_dark_gray_color));

                int waitingTimeInSecond = patientIntent.getWaitingTimeInSecond();

                // When the stored wait is zero or negative, no wait text is set and the status
                // view keeps its layout text in dark gray.
                if (waitingTimeInSecond > 0) {
                    long millis = waitingTimeInSecond * 1000;
                    // The seconds are split into parts. For example, 3725 s gives millis 3725000,
                    // second 5, minute 2 and hour 1, which shows as "1 Hour , 2 Minutes". Hours
                    // are not wrapped here, so a wait of 26 h shows as 26.
                    long second = (millis / 1000) % 60;
                    long minute = (millis / (1000 * 60)) % 60;
                    long hour = (millis / (1000 * 60 * 60));
                    int diffInDays = (int) millis / (1000 * 60 * 60 * 24);

                    if (hour > 0) {

                        if (hour == 1) {
                            waitingTimeTextView.setText(hour + " Hour , " + minute + " Minutes");
                        } else {
                            waitingTimeTextView.setText(hour + " Hours , "
                                    + minute + " Minutes");
                        }

                        // Online patients also get their app arrival count appended to the status,
                        // for example "Wait:  1 H , 2 M, 3 Times ".
                        if (patientIntent.getObjectPatient().isOnlinePatientFlag())
                            patientMeetingStatusTextView.setText("Wait:  " + hour + " H , " + minute
                                    + " M" + ", " + patientIntent.getCountArrivalByAppForPatient() + " Times "); //Patient waiting time
                        else
                            patientMeetingStatusTextView.setText("Wait:  " + hour + " H , " + minute + " M");//Patient waiting time

                    } else {

                        // A wait under a minute leaves the waiting time view unset, but the status
                        // still reads "Wait:  0 M".
                        if (minute > 0) {
                            if (minute == 1) {
                                waitingTimeTextView.setText(minute + " Minute");
                            } else {
                                waitingTimeTextView.setText(minute + " Minutes");
                            }
                        }

                        if (patientIntent.getObjectPatient().isOnlinePatientFlag())
                            patientMeetingStatusTextView.setText("Wait:  " + minute + " M" + ", " + patientIntent.getCountArrivalByAppForPatient() + " Times "); //Patient waiting time
                        else
                            patientMeetingStatusTextView.setText("Wait:  " + minute + " M");//Patient waiting time
                    }

                }

            } else {

                // Online patients are timed from the moment they arrived through the app. Those
                // who have not yet arrived show the expected time instead.
                if (patientIntent.getObjectPatient().isOnlinePatientFlag()) {

                    if (patientIntent.isAppPatientArrived()) {
                        Date patientInTime = patientIntent.getAppPatientArrivedAt();
                        Date dateDiffCurrDate = new Date();

                        long minute = 0;
                        long hour = 0;

                        // With no arrival time, or a time at or before the epoch, minute and hour
                        // stay 0, so neither branch below runs and the status keeps its layout
                        // text.
                        if (patientInTime != null) {
                            if (dateDiffCurrDate.getTime() > 0 && patientInTime.getTime() > 0) {
                                long diff = (dateDiffCurrDate.getTime() - patientInTime.getTime());

                                // Minutes and hours come from the elapsed milliseconds, and hours
                                // wrap at 24. For example, an arrival at 10:00 viewed at 11:45
                                // gives diff 6300000, minute 105 % 60 = 45 and hour 1, so the
                                // status turns red and reads "Wait: 1H, 45M".
                                minute = (diff / (1000 * 60)) % 60;
                                hour = (diff / (1000 * 60 * 60)) % 24;
                            }


                            // Any wait of an hour or more is red. Below an hour, the colour is set
                            // only when minute is not exactly 1: red above 30 minutes, green
                            // otherwise.
                            if (hour > 0) {
                                patientMeetingStatusTextView.setTextColor(getResources().getColor(R.color.neo_red_color));
                                patientMeetingStatusTextView.setText("IN: " + sdfTime.format(patientIntent.getAppPatientArrivedAt()) + ", "
                                        + "Wait: " + hour + "H, " + minute + "M, " + patientIntent.getCountArrivalByAppForPatient() + " Times ");

                                if (hour == 1) {
                                    waitingTimeTextView.setText(hour + " Hour , " + minute + " Minutes");
                                } else {
                                    waitingTimeTextView.setText(hour + " Hours , "
                                            + minute + " Minutes");
                                }
                            } else if (minute > 0) {

                                patientMeetingStatusTextView.setText("IN: " + sdfTime.format(patientIntent.getAppPatientArrivedAt()) + ", "
                                        + "Wait: " + minute + "M, " + patientIntent.getCountArrivalByAppForPatient() + " Times ");

                                //Patient waiting time

                                if (minute == 1) {
                                    waitingTimeTextView.setText(minute + " Minute");
                                } else {
                                    waitingTimeTextView.setText(minute + " Minutes");
                                    if (minute > 30) {
                                        patientMeetingStatusTextView.setTextColor(getResources().getColor(R.color.neo_red_color));
                                    } else
                                        patientMeetingStatusTextView.setTextColor(getResources().getColor(R.color.neo_green_color));
                                }


                            }
                        }


                    } else {

                        // The patient has not arrived yet, so the status shows the expected
                        // meeting time and app arrival count in the accent colour.
                        patientMeetingStatusTextView.setTextColor(getResources().getColor(R.color.neo_vasundhara_color_accent));
                        patientMeetingStatusTextView.setText(getString(R.string.expected) + " " + sdfTime.format(patientIntent.getEstimatedMeetingTime()) +
                                ", " + patientIntent.getCountArrivalByAppForPatient() + " Times ");
                    }


                } else if (patientIntent.getCreatedAt() != null) {

                    Date patientInTime = CustomDate.getDateToString(patientIntent.getCreatedAt());

                    Date dateDiffCurrDate = new Date();
                    long minute = 0;
                    long hour = 0;

                    // Same elapsed-time split and colour rules as the online branch, but the
                    // status text omits the app arrival count.
                    if (dateDiffCurrDate.getTime() > 0 && patientInTime.getTime() > 0) {
                        long diff = (dateDiffCurrDate.getTime() - patientInTime.getTime());

                        minute = (diff / (1000 * 60)) % 60;
                        hour = (diff / (1000 * 60 * 60)) % 24;
                    }

                    if (hour > 0) {
                        patientMeetingStatusTextView.setTextColor(getResources().getColor(R.color.neo_red_color));
                        patientMeetingStatusTextView.setText("IN: " + sdfTime.format(patientInTime) + ", "
                                + "Wait: " + hour + "H, " + minute + "M");

                        if (hour == 1) {
                            waitingTimeTextView.setText(hour + " Hour , " + minute + " Minutes");
                        } else {
                            waitingTimeTextView.setText(hour + " Hours , "
                                    + minute + " Minutes");
                        }

                    } else if (minute > 0) {
                        patientMeetingStatusTextView.setText("IN: " + sdfTime.format(patientInTime) + ", "
                                + "Wait: " + minute + "M");//Patient waiting time

                        if (minute == 1) {
                            waitingTimeTextView.setText(minute + " Minute");
                        } else {
                            waitingTimeTextView.setText(minute + " Minutes");
                            if (minute > 30) {
                                patientMeetingStatusTextView.setTextColor(getResources().getColor(R.color.neo_red_color));
                            } else
                                patientMeetingStatusTextView.setTextColor(getResources().getColor(R.color.neo_green_color));
                        }

                    }


                } else {
                    // With neither an app arrival nor a creation time, only the expected meeting
                    // time can be shown.
                    patientMeetingStatusTextView.setTextColor(getResources().getColor(R.color.neo_vasundhara_color_accent));
                    patientMeetingStatusTextView.setText(getString(R.string.expected) + " " + sdfTime.format(patientIntent.getEstimatedMeetingTime()));
                }
            }


            // The "in at" time follows the same source as the live wait: the app arrival time for
            // online patients who have arrived, otherwise the creation time when one exists.
            if (patientIntent.getObjectPatient().isOnlinePatientFlag()) {
                if (patientIntent.isAppPatientArrived())
                    inAtTimeTextView.setText("" + sdfTime.format(patientIntent.getAppPatientArrivedAt()));
            } else if (patientIntent.getCreatedAt() != null)
                inAtTimeTextView.setText("" + sdfTime.format(CustomDate.getDateToString(patientIntent.getCreatedAt())));

            // The done time is filled only for done bookings; other bookings keep the layout
            // default.
            if (patientIntent.isDone())
                doneAtTimeTextView.setText("" + sdfTime.format(patientIntent.getDoneAt()));


            // A reason without a nickname shows "+"; with no reason at all the view is left as
            // laid out.
            if (patientIntent.getObjReason() != null) {
                if (patientIntent.getObjReason().getNickName() != null)
                    reasonNameTextView.setText(patientIntent.getObjReason().getNickName());
                else reasonNameTextView.setText("+");
            }


            if (patientIntent.getObjectPatient().getHospitalId() != null)
                hospitalIdTextView.setText(patientIntent.getObjectPatient().getHospitalId());

            if (patientIntent.getObjectPatient().getPhone() != null)
                contactNoTextView.setText(patientIntent.getObjectPatient().getPhone());

            // Count labels use the singular "Time" only for exactly 1, and zero counts leave the
            // view unset.
            if (patientIntent.getCountArrivalByAppForPatient() > 0)
                if (patientIntent.getCountArrivalByAppForPatient() == 1)
                    fromAppTimesTextView.setText(patientIntent.getCountArrivalByAppForPatient() + " Time");
                else
                    fromAppTimesTextView.setText(patientIntent.getCountArrivalByAppForPatient() + " Times");

            if (patientIntent.getTotalArrivalForPatient() > 0)
                if (patientIntent.getTotalArrivalForPatient() == 1)
                    totalTimesTextView.setText(patientIntent.getTotalArrivalForPatient() + " Time");
                else
                    totalTimesTextView.setText(patientIntent.getTotalArrivalForPatient() + " Times");

            // Walk-in arrivals are derived as total arrivals minus app arrivals. For example, a
            // total of 5 with 3 by app gives "2 Times". The view is set only when the difference
            // is positive.
            if (patientIntent.getTotalArrivalForPatient() > 0) {
                int countWalkIn = patientIntent.getTotalArrivalForPatient() - patientIntent.getCountArrivalByAppForPatient();
                if (countWalkIn > 0) {

                    if (countWalkIn == 1)
                        byWalkingTimesTextView.setText(countWalkIn + " Time");
                    else
                        byWalkingTimesTextView.setText(countWalkIn + " Times");
                }

            }


            // patientIntent is final so this listener can use it. The click passes only the
            // patient object, not the whole booking, to the meeting history screen, then logs the
            // click with the patient's first name.
            patientMeetingHistoryLV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(PatientDetailActivity.this, PatientMeetingActivity.class);
                    intent.putExtra("patient", patientIntent.getObjectPatient());
                    startActivity(intent);

                    AnalyticsApplication.setDataTOServer("Meeting History " + patientIntent.getObjectPatient().getFirstName(), "Click", "");
                }
            });


            // The placeholder photo follows the same gender test as the salutation, so a missing
            // gender gets the female placeholder.
            if ("Male".equalsIgnoreCase(patientIntent.getObjectPatient().getGender()))
                profilePhotoImageView.setImageDrawable(getResources().getDrawable(R.drawable.male_placeholder));

            else
                profilePhotoImageView.setImageDrawable(getResources().getDrawable(R.drawable.female_placeholder));


            // The left colour stripe marks the booking state: dark gray when done, accent colour
            // while still pending.
            if (patientIntent.isDone()) {
                viewLeft.setBackgroundColor(getResources().getColor(R.color.neo_dark_gray_color));
            } else
                viewLeft.setBackgroundColor(getResources().getColor(R.color.neo_vasundhara_color_accent));

        }
    }


    /**
     * The action bar's home/up button closes this screen and returns to whichever screen launched
     * it. All other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Capitalises each space-separated word and lower-cases the rest of it with
     * WordUtils.capitalizeFully, so "mARY ann" becomes "Mary Ann". A null input gives null.
     */
    public static String capitalizeFirstLetter(String word) {

        return WordUtils.capitalizeFully(word);
    }
}
