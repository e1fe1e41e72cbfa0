/*
 * Shows one patient intent, looked up by the "SelectedPatientId" extra in the shared
 * PatientIntentDataProvider map, as a detail screen: name with the doctor's salutation, spouse,
 * phone, meeting status, IN/OUT times, wait time and avatar, above a tab pager with one page per
 * reason. All views are filled once in onCreate from that single object, and most branches first
 * check that the lookup found something. The tab listener keeps selectedTabPosition in step with
 * the pager and registers this activity with the visible GridViewMeetingsFragment, which reads the
 * position back through setSelectedTabPosition. Both buttons close the screen with RESULT_OK and
 * an "Api" extra of "N"; the end-meeting button also stamps the current time on the open meeting
 * and passes it to MeetingDataProvider first.
 */
package com.lorrelix.neodoctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.neodoctor.activities.DoctorPatientIntentActivity;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the callback target for GridViewMeetingsFragment and also offers its own single-observer
 * slot for tab positions.
 */
public class DoctorMeetingActivity extends AppCompatActivity
        implements GridViewMeetingsFragment.GetSelectedTabPositionFromFragment {

    private PatientIntent objPatientIntent = null;
    /**
     * Copied from the patient intent's time slot in onCreate and null when no intent was found;
     * read by fragments through getTimeSlot.
     */
    private TimeSlot timeSlot;
    /**
     * Holds at most one observer; it is replaced by addObserverTabSelected and cleared by
     * removeObserverTabSelected.
     */
    private GetTabSelectedPositionDoctorMeeting getTabSelectedPositionDoctorMeeting;
    /**
     * Starts at 0 to match the pager's first page and is updated on each tab selection before any
     * fragment is registered.
     */
    private int selectedTabPosition = 0;
    private TimeSlot objTimeSlot;
    private ArrayList<PatientIntent> listAllPatient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_layout_dialog_box_meeting);

        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.analytics_doctor_meeting), "View", "");

        // A missing extra gives id 0; if the map has no entry for the id, objPatientIntent stays
        // null and the null checks below fall back to "N/A" text or skip the view.
        int selectedPatientIntentId = getIntent().getIntExtra("SelectedPatientId", 0);

        objPatientIntent = PatientIntentDataProvider.getInstance().hashMapIdToPatientIntent.get(selectedPatientIntentId);

        byte[] byteArray = getIntent().getByteArrayExtra("SelectedImage");

        timeSlot = objPatientIntent != null ? objPatientIntent.getObjTimeSlot() : null;

        // Decodes the compressed image bytes passed in the "SelectedImage" extra into a bitmap.
        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        BitmapDrawable drawable = new BitmapDrawable(bmp);

        LinearLayout container = findViewById(R.id.linearLayoutSelectedBackgroundImage);
        if (container != null) {
            container.setBackgroundColor(getResources().getColor(R.color.neo_gray_color_common));
            // Alpha runs 0 to 255, so 80 leaves the gray background about 31% opaque.
            container.getBackground().setAlpha(80); //0-255
        }

        // A fixed US locale keeps the AM/PM marker in English, so a time prints as "2:05 PM" on
        // any device.
        SimpleDateFormat df = new SimpleDateFormat("h:mm a", Locale.US);

        TextView patientFirstNameTextView = findViewById(R.id.patientFirstNameTextView);
        TextView patientSpouseNameTextView = findViewById(R.id.patientSpouseNameTextView);
        TextView patientMobileNumberTextView = findViewById(R.id.patientMobileNumberTextView);

        TextView patientMeetingStatusTextView = findViewById(R.id.patientMeetingStatusTextView);
        TextView timeTextView = findViewById(R.id.timeTextView);
        TextView waitTimeTextView = findViewById(R.id.waitTimeTextView);
        CircleImageView imgAvatar = findViewById(R.id.profilePhotoImageView);

        final TabLayout tabLayoutReasons = findViewById(R.id.tabLayoutMeeting);

        final ViewPager viewPagerDoctorsList = findViewById(R.id.viewPagerMeeting);
        Button cancelMeetingActivityButton = findViewById(R.id.buttonCancelMeetingActivity);
        Button cancelMeetingButton = findViewById(R.id.buttonCancelMeeting);
        View leftView = findViewById(R.id.viewLeft);

        if (objPatientIntent != null) {
            if (objPatientIntent.getObjPatient() != null) {
                String salutationString = "";
                // Gender is compared without case; any value other than "male" picks the "female"
                // entry of the doctor's salutation map. The salutation stays empty when there is
                // no time slot or no salutation, so the name then starts with a space.
                if (objPatientIntent.getObjPatient().getGender().equalsIgnoreCase("male")) {
                    if (objPatientIntent.getObjTimeSlot() != null && objPatientIntent.getObjTimeSlot().getObjDoctor().getSalutation() != null) {
                        salutationString = objPatientIntent.getObjTimeSlot().getObjDoctor().getSalutation().genderToValueHashMap.get("male");
                    }
                } else {
                    if (objPatientIntent.getObjTimeSlot() != null && objPatientIntent.getObjTimeSlot().getObjDoctor().getSalutation() != null) {
                        salutationString = objPatientIntent.getObjTimeSlot().getObjDoctor().getSalutation().genderToValueHashMap.get("female");
                    }
                }

                // First and last name are joined when both exist; a missing last name shows the
                // first name alone, and a missing first name falls back to the last name.
                if (objPatientIntent.getObjPatient().getFirstName() != null) {
                    if (objPatientIntent.getObjPatient().getLastName() != null) {
                        String firstNameLastName = objPatientIntent.getObjPatient().getFirstName() + " " + objPatientIntent.getObjPatient().getLastName();
                        patientFirstNameTextView.setText(salutationString + " " + firstNameLastName);
                    } else {
                        patientFirstNameTextView.setText(salutationString + " " + objPatientIntent.getObjPatient().getFirstName());
                    }
                } else {
                    patientFirstNameTextView.setText(salutationString + " " + objPatientIntent.getObjPatient().getLastName());
                }
            }
        }

        // A missing spouse name is replaced by a light gray "Spouse Name : NA" placeholder.
        if (patientSpouseNameTextView != null && objPatientIntent != null && objPatientIntent.getObjPatient() != null) {
            if (objPatientIntent.getObjPatient().getSpouseName() != null) {
                patientSpouseNameTextView.setText(objPatientIntent.getObjPatient().getSpouseName());
            } else {
                patientSpouseNameTextView.setText("Spouse Name : NA");
                patientSpouseNameTextView.setTextColor(getResources().getColor(R.color.neo_light_gray_color));
            }

        }

        // A missing phone number is replaced by a "Mobile Number : NA" placeholder in the primary
        // color.
        if (patientMobileNumberTextView != null && objPatientIntent != null && objPatientIntent.getObjPatient() != null) {
            if (objPatientIntent.getObjPatient().getPhone() != null) {
                patientMobileNumberTextView.setText(objPatientIntent.getObjPatient().getPhone());
            } else {
                patientMobileNumberTextView.setText("Mobile Number : NA");
                patientMobileNumberTextView.setTextColor(getResources().getColor(R.color.neo_vasundhara_primary));
            }
        }

        // The status has three cases. A null meeting list means "Waiting...", an empty list shows
        // the expected time only when an estimate exists, and otherwise the last meeting in the
        // list decides the text. The left stripe always takes the same color as the status text.
        if (patientMeetingStatusTextView != null && objPatientIntent != null) {

            if (objPatientIntent.meetingArrayList == null) {
                patientMeetingStatusTextView.setText("Waiting...");
                patientMeetingStatusTextView.setTextColor(getResources().getColor(R.color.neo_vasundhara_color_accent));

                if (leftView != null) {
                    leftView.setBackgroundColor(getResources().getColor(R.color.neo_vasundhara_color_accent));
                }

            } else {
                //when no meeting is done with the patient.
                if (objPatientIntent.meetingArrayList.size() == 0) {
                    // With no estimate the status keeps its layout text and the stripe keeps its
                    // color.
                    if (objPatientIntent.getEstimatedMeetingTime() != null) {
                        patientMeetingStatusTextView.setText("Expected: " + df.format(objPatientIntent.getEstimatedMeetingTime()));
                        patientMeetingStatusTextView.setTextColor(getResources().getColor(R.color.neo_vasundhara_color_accent));

                        if (leftView != null) {
                            leftView.setBackgroundColor(getResources().getColor(R.color.neo_vasundhara_color_accent));
                        }

                    }
                } else {
                    //when meeting is done with the patient.
                    Date startTime = objPatientIntent.meetingArrayList.get(objPatientIntent.meetingArrayList.size() - 1).getStartTime();
                    Date endTime = objPatientIntent.meetingArrayList.get(objPatientIntent.meetingArrayList.size() - 1).getEndTime();
                    String firstName = objPatientIntent.meetingArrayList.get(objPatientIntent.meetingArrayList.size() - 1).getObjDoctor().getFirstName();

                    // The last list element counts as the current meeting. With an end time it is
                    // finished and shown in dark gray, such as "Dr. <first name> At: 4:10 PM";
                    // with no end time it is still running and its start time is shown in green.
                    if (endTime != null) {
                        patientMeetingStatusTextView.setText("Dr. " + firstName + " At: " + df.format(endTime));
                        patientMeetingStatusTextView.setTextColor(getResources().getColor(R.color.neo_dark_gray_color));

                        if (leftView != null) {
                            leftView.setBackgroundColor(getResources().getColor(R.color.neo_dark_gray_color));
                        }

                    } else {
                        patientMeetingStatusTextView.setText("Dr. " + firstName + " At: " + df.format(startTime));
                        patientMeetingStatusTextView.setTextColor(getResources().getColor(R.color.neo_green_text_color));

                        if (leftView != null) {
                            leftView.setBackgroundColor(getResources().getColor(R.color.neo_green_text_color));
                        }
                    }
                }
            }
        }

        //set IN and OUT time
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
        // Wait time in seconds; 0 when no intent was found, which leads to "Wait: N/A" below.
        int diffInSeconds = objPatientIntent != null ? objPatientIntent.getWaitingTimeInSecond() : 0;


        // OUT comes from getIsDoneAt only once the intent is done. IN comes from the arrival time
        // for online patients who have arrived, and from the creation time for all other patients.
        // Any missing value prints "N/A".
        if (objPatientIntent == null) {
            timeTextView.setText("IN: N/A , Out: N/A");
        } else if (objPatientIntent.isDone()) {
            if (objPatientIntent.getObjPatient().isOnlinePatientFlag()) {
                if (objPatientIntent.isPatientArrived()) {
                    if (objPatientIntent.getPatientArrivedAt() != null) {
                        timeTextView.setText("IN: " + df.format(objPatientIntent.getPatientArrivedAt()) + ", Out: " + sdf.format(objPatientIntent.getIsDoneAt()));
                    } else {
                        timeTextView.setText("IN: N/A , Out: " + sdf.format(objPatientIntent.getIsDoneAt()));
                    }
                } else {
                    timeTextView.setText("IN: N/A , Out: " + sdf.format(objPatientIntent.getIsDoneAt()));
                }
            } else {
                if (objPatientIntent.getCreatedAt() != null) {
                    timeTextView.setText("IN: " + df.format(objPatientIntent.getCreatedAt()) + ", Out: " + sdf.format(objPatientIntent.getIsDoneAt()));
                } else {
                    timeTextView.setText("IN: N/A , Out: " + sdf.format(objPatientIntent.getIsDoneAt()));
                }
            }
        } else {
            if (objPatientIntent.getObjPatient().isOnlinePatientFlag()) {
                if (objPatientIntent.isPatientArrived()) {

                    if (objPatientIntent.getPatientArrivedAt() != null) {
                        timeTextView.setText("IN: " + df.format(objPatientIntent.getPatientArrivedAt()) + ", Out: N/A");
                    } else {
                        timeTextView.setText("IN: N/A , Out: N/A");
                    }
                } else {
                    timeTextView.setText("IN: N/A , Out: N/A");

                }
            } else {
                if (objPatientIntent.getCreatedAt() != null) {
                    timeTextView.setText("IN: " + df.format(objPatientIntent.getCreatedAt()) + ", Out: N/A");
                } else {
                    timeTextView.setText("IN: N/A , Out: N/A");
                }
            }
        }


        //wait time
        if (diffInSeconds > 0) {
            // Whole minutes are taken modulo 60 and hours are whole hours. For 5000 seconds:
            // 5,000,000 ms / 60,000 = 83 minutes, 83 % 60 = 23, and 5,000,000 / 3,600,000 = 1
            // hour, giving "Wait: 1 H , 23 M ". For 1500 seconds the hours are 0, so only "Wait:
            // 25 M " is shown.
            long diffMinutes = (diffInSeconds * 1000) / (60 * 1000) % 60;
            long diffHours = (diffInSeconds * 1000) / (60 * 60 * 1000);
            if (diffHours > 0) {
                waitTimeTextView.setText("Wait: " + diffHours + " H , " + diffMinutes + " M ");
            } else {
                waitTimeTextView.setText("Wait: " + diffMinutes + " M ");
            }

        } else {
            waitTimeTextView.setText("Wait: N/A ");
        }


        if (imgAvatar != null && objPatientIntent != null) {
            // Any gender other than "Male", compared without case, gets the female placeholder.
            if (objPatientIntent.getObjPatient().getGender().equalsIgnoreCase("Male")) {
                imgAvatar.setImageDrawable(getResources().getDrawable(R.drawable.male_placeholder));
            } else {
                imgAvatar.setImageDrawable(getResources().getDrawable(R.drawable.female_placeholder));
            }
        }

        if (tabLayoutReasons != null) {
            tabLayoutReasons.setTabMode(TabLayout.MODE_FIXED);
            tabLayoutReasons.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayoutReasons.setSelectedTabIndicatorHeight(3);
            // post runs after onCreate returns, by which point the adapter set further down is
            // attached, so setupWithViewPager builds tabs from the adapter's page titles. When no
            // intent was found no adapter is set and no reason tabs are created.
            tabLayoutReasons.post(new Runnable() {
                @Override
                public void run() {
                    tabLayoutReasons.setupWithViewPager(viewPagerDoctorsList);

                    // FragmentPagerAdapter tags each page fragment "android:switcher:<pager
                    // id>:<position>", which lets the current page's fragment be found. If that
                    // fragment is not attached yet, the instanceof check fails and nothing is
                    // registered.
                    Fragment tempFragment = getSupportFragmentManager()
                            .findFragmentByTag("android:switcher:" +
                                    R.id.viewPagerMeeting + ":" + viewPagerDoctorsList.getCurrentItem());

                    if (tempFragment instanceof GridViewMeetingsFragment) {
                        ((GridViewMeetingsFragment) tempFragment).addObserverTabSelected(DoctorMeetingActivity.this);
                    }


                    // On each selection the pager moves to the tab and the position is stored
                    // before the fragment is looked up, so a later setSelectedTabPosition call
                    // passes it the new tab.
                    tabLayoutReasons.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            String value = (String) tab.getText();

                            viewPagerDoctorsList.setCurrentItem(tab.getPosition());
                            selectedTabPosition = tab.getPosition();

                            Fragment tempFragment = getSupportFragmentManager()
                                    .findFragmentByTag("android:switcher:" +
                                            R.id.viewPagerMeeting + ":" + viewPagerDoctorsList.getCurrentItem());

                            if (tempFragment instanceof GridViewMeetingsFragment) {
                                ((GridViewMeetingsFragment) tempFragment).addObserverTabSelected(DoctorMeetingActivity.this);
                            }

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }
                    });

                }
            });
        }

        // The adapter is created only when an intent was found; its page count and titles come
        // from ReasonDataProvider.
        if (viewPagerDoctorsList != null && objPatientIntent != null) {
            DoctorMeetingTabPagerAdapter doctorsListTabPagerAdapter;
            doctorsListTabPagerAdapter = new DoctorMeetingTabPagerAdapter(getSupportFragmentManager());

            viewPagerDoctorsList.setAdapter(doctorsListTabPagerAdapter);
            doctorsListTabPagerAdapter.notifyDataSetChanged();
        }


        // Closes without changing any data and returns the same RESULT_OK and "Api" = "N" result
        // as ending a meeting.
        if (cancelMeetingActivityButton != null) {
            cancelMeetingActivityButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(DoctorMeetingActivity.this,DoctorPatientIntentActivity.class);
                    intent.putExtra("Api","N");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        // The end-meeting button is tinted and wired only when the latest meeting has no end time.
        // In every other case its listener is cleared, so taps do nothing.
        if (cancelMeetingButton != null && objPatientIntent != null) {

            if (objPatientIntent.meetingArrayList == null) {
                cancelMeetingButton.setOnClickListener(null);
            } else if (objPatientIntent.meetingArrayList.size() > 0) {
                if (objPatientIntent.meetingArrayList.get(objPatientIntent.meetingArrayList.size() - 1).getEndTime() == null) {
                    cancelMeetingButton.setTextColor(getResources().getColor(R.color.neo_vasundhara_primary));
                    cancelMeetingButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Date endTime = Calendar.getInstance().getTime();
                            // The end time is checked again when the button is clicked, so a
                            // meeting that has already ended is not ended a second time.
                            if (objPatientIntent.meetingArrayList.get(objPatientIntent.meetingArrayList.size() - 1).getEndTime() == null) {
                                Meeting meeting = objPatientIntent.meetingArrayList.get(objPatientIntent.meetingArrayList.size() - 1);
                                meeting.setEndTime(endTime);
                                meeting.setObjPatientIntent(objPatientIntent);
                                // The meeting is handed over with its new end time and a link back
                                // to this patient intent.
                                MeetingDataProvider.getInstance().endMeeting(DoctorMeetingActivity.this, meeting);

                                Intent intent = new Intent(DoctorMeetingActivity.this,DoctorPatientIntentActivity.class);
                                intent.putExtra("Api","N");
                                setResult(RESULT_OK, intent);
                                finish();

                                // finish() only schedules the activity to close, so this analytics
                                // event is still sent.
                                AnalyticsApplication.setDataTOServer(getResources().getString(R.string.analytics_doctor_meeting), "End Meeting", "Click");
                            }
                        }
                    });
                } else {
                    cancelMeetingButton.setOnClickListener(null);
                }
            } else {
                cancelMeetingButton.setOnClickListener(null);
            }
        }


    }

    /**
     * Returns the looked-up intent, or null when the id had no entry in the map.
     */
    public PatientIntent getPatientIntent() {
        if (objPatientIntent != null) {
            return objPatientIntent;
        } else {
            return null;
        }
    }

    public TimeSlot getTimeSlot() {
        return timeSlot;
    }

    @Override
    public void setSelectedTabPosition(GridViewMeetingsFragment gridViewMeetingsFragment) {
        gridViewMeetingsFragment.selectedTabPosition = selectedTabPosition;
    }

    public interface GetTabSelectedPositionDoctorMeeting {
        void tabSelectedPosition(int tabPosition);
    }

    /**
     * Only one observer is held, so adding a new one replaces the previous one.
     */
    public void addObserverTabSelected(GetTabSelectedPositionDoctorMeeting getTabSelectedPositionDoctorMeeting) {
        this.getTabSelectedPositionDoctorMeeting = getTabSelectedPositionDoctorMeeting;
    }

    /**
     * Does nothing when no observer is registered.
     */
    public void notifyTabSelectedPosition(int tabPosition) {
        if (getTabSelectedPositionDoctorMeeting != null) {
            getTabSelectedPositionDoctorMeeting.tabSelectedPosition(tabPosition);
        }
    }

    /**
     * Clears the slot only when the same instance is passed, so removing a stale observer does not
     * drop a newer one.
     */
    public void removeObserverTabSelected(GetTabSelectedPositionDoctorMeeting getTabSelectedPositionDoctorMeeting) {
        if (this.getTabSelectedPositionDoctorMeeting == getTabSelectedPositionDoctorMeeting) {
            this.getTabSelectedPositionDoctorMeeting = null;
        }
    }

}
