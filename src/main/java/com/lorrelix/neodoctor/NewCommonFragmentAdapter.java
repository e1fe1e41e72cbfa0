/*
 * Shows a list of patient queue entries as rows, one per PatientIntent in
 * filteredPatientIntentList. Each row gets a numbered name with the doctor's salutation, the
 * spouse name, a sync-state icon, a reason label, a gender placeholder image and a meeting-status
 * line whose color is repeated on a side bar. The list arrives through fetchPatientIntent and is
 * redrawn through notifyDataSetChanged. Row views are recycled, so a row's original icon drawable
 * and spouse text colors are kept in view tags on first bind, and every visual property is set
 * again on each bind. onItemSelectedListView puts the chosen entry in PatientIntentDataProvider's
 * id map and opens DoctorMeetingActivity for a result. actionDone saves an entry and closes its
 * still-open meetings.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrelix.neodoctor.interfaces.OnCallListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Row adapter for a ListView; row count and contents come from filteredPatientIntentList, and each
 * call to getView rebuilds one row from the entry at that position.
 */
public class NewCommonFragmentAdapter extends BaseAdapter {

    /**
     * Supplies the layout inflater, resources, dialogs and popup menus, and starts
     * DoctorMeetingActivity.
     */
    private Activity activity;
    /**
     * Set by addObserverPatientDone; held so a caller can register for patient-done notifications.
     */
    private DonePatient donePatient;
    private OnPatientIntentDeleteListener onPatientIntentDeleteListener;
    /**
     * Kept as a field rather than a local, so every row bind overwrites it before building the
     * name text.
     */
    private String salutation = "";
    String[] items = new String[]{"Profile", "Meeting", "Delete"};
    private OnCallListener onCallListener;
    /**
     * Starts empty so getCount is 0 before any data is fetched; fetchPatientIntent replaces the
     * reference itself.
     */
    private List<PatientIntent> filteredPatientIntentList = new ArrayList<>();

    /**
     * Stores the activity and the two listeners; the selected time slot is not kept, and the list
     * stays empty until fetchPatientIntent is called.
     */
    public NewCommonFragmentAdapter(Activity activity, TimeSlot selectedTimeSlot, OnPatientIntentDeleteListener onPatientIntentDeleteListener, OnCallListener onCallListener) {
        this.activity = activity;
        this.onPatientIntentDeleteListener = onPatientIntentDeleteListener;
        this.onCallListener = onCallListener;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list object rather than a copy, so later changes the caller makes to it
     * show up at the next redraw. Passing null is allowed by getCount, which then reports zero
     * rows.
     */
    public void fetchPatientIntent(ArrayList<PatientIntent> patientIntentList) {
        filteredPatientIntentList = patientIntentList;
        notifyDataSetChanged();
    }

    /**
     * Only delegates to BaseAdapter, which tells the attached ListView to rebind its visible rows.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Registers the single DonePatient callback; a second call replaces the first.
     */
    public void addObserverPatientDone(DonePatient donePatient) {
        this.donePatient = donePatient;
    }

    /**
     * Callback for a patient being marked done.
     */
    public interface DonePatient {
        void patientDone();
    }

    /**
     * A null list counts as zero rows, so a null passed to fetchPatientIntent shows an empty list.
     */
    @Override
    public int getCount() {
        if (filteredPatientIntentList != null) {
            return filteredPatientIntentList.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 for every position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the PatientIntent at the position; a position outside 0..getCount()-1 throws
     * IndexOutOfBoundsException from the list.
     */
    @Override
    public Object getItem(int position) {
        return filteredPatientIntentList.get(position);
    }

    /**
     * Binds one row. A recycled convertView is reused; otherwise the row layout is inflated
     * without a parent. Every field is reset on each call because a recycled view still shows the
     * previous row's text, colors and icons.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Final copy of the position, read inside the bind when looking up the sync state.
        final int positionSelected = position;
        if (v == null) {
            LayoutInflater vi;
            vi = activity.getLayoutInflater();
            v = vi.inflate(R.layout.two_row_textview_imageview, null);
        }

        // Final copy of the position captured by the three-dot click listener. The listener
        // therefore acts on the entry that was at this position when the row was bound.
        final int positionLocal = position;

        //UI
        TextView firstNameTextView;
        TextView spouseNameTextView;
        TextView meetingStatusTextView;
        TextView reasonTextView;
        CircleImageView profileImageView;
        ImageView moreImageView;
        LinearLayout profileRL;
        LinearLayout ll_dots;

        View viewLeft;
        ImageView sendResultImageView;


        if (v != null) {

            profileRL = v.findViewById(R.id.profileRL);
            ll_dots = v.findViewById(R.id.ll_dots);
            firstNameTextView = v.findViewById(R.id.patientFirstNameTextView);
            sendResultImageView = v.findViewById(R.id.iv_sync_sucess);
            // On first bind the layout's own sync icon is saved in the tag. An Added row can then
            // restore it after a Faild row on the same recycled view has replaced it with
            // failed_icon.
            if (sendResultImageView.getTag() == null) {
                sendResultImageView.setTag(sendResultImageView.getDrawable());
            }
            // Visible by default for every bind; only the Adding state hides it again below.
            sendResultImageView.setVisibility(View.VISIBLE);
            spouseNameTextView = v.findViewById(R.id.patientSpouseNameTextView);
            // Saves the layout's original text colors on first bind. A named spouse can then
            // return to them after the same view showed the gray not-available text.
            if (spouseNameTextView != null && spouseNameTextView.getTag() == null) {
                spouseNameTextView.setTag(spouseNameTextView.getTextColors());
            }
            meetingStatusTextView = v.findViewById(R.id.patientMeetingStatusTextView);
            reasonTextView = v.findViewById(R.id.reasonNameTextView);
            profileImageView = v.findViewById(R.id.profilePhotoImageView);
            viewLeft = v.findViewById(R.id.viewLeft);
            moreImageView = v.findViewById(R.id.iv_three_dots);

            // assigning value to textbox

            if (firstNameTextView != null) {

                if (filteredPatientIntentList != null) {
                    // The salutation is looked up in the doctor's gender-to-value map. Any gender
                    // other than the male string uses the female key. salutation is a field shared
                    // by all rows and is reset to "" for each row, so it stays "" when the doctor
                    // has no salutation.
                    salutation = "";
                    // The patient's gender is compared case-insensitively with the male_lowercase
                    // string, so "Male" and "MALE" both take the male branch.
                    if (filteredPatientIntentList.get(position).getObjPatient().getGender().equalsIgnoreCase(activity.getResources().getString(R.string.male_lowercase))) {
                        if (filteredPatientIntentList.get(position).getObjTimeSlot().getObjDoctor().getSalutation() != null)
                            salutation = filteredPatientIntentList.get(position).getObjTimeSlot().getObjDoctor().getSalutation().genderToValueHashMap.get(activity.getResources().getString(R.string.male_lowercase));
                    } else {
                        if (filteredPatientIntentList.get(position).getObjTimeSlot().getObjDoctor().getSalutation() != null)
                            salutation = filteredPatientIntentList.get(position).getObjTimeSlot().getObjDoctor().getSalutation().genderToValueHashMap.get(activity.getResources().getString(R.string.female_lowercase));
                    }
                    // The name text is the one-based row number, the salutation and the available
                    // names. For example, at position 0 with salutation S, first name A and last
                    // name B it reads "1. S A B"; with only a last name B it reads "1. S B".
                    if (filteredPatientIntentList.get(position).getObjPatient().getFirstName() != null) {
                        if (filteredPatientIntentList.get(position).getObjPatient().getLastName() != null) {
                            String patientName = filteredPatientIntentList.get(position).getObjPatient().getFirstName() + " " + filteredPatientIntentList.get(position).getObjPatient().getLastName();
                            String text = String.valueOf(position + 1) + ". " + salutation + " " + patientName;
                            firstNameTextView.setText(text);
                        } else {
                            String patientName = filteredPatientIntentList.get(position).getObjPatient().getFirstName();
                            String text = String.valueOf(position + 1) + ". " + salutation + " " + patientName;
                            firstNameTextView.setText(text);
                        }

                    } else {
                        // With neither first nor last name set, only the number and salutation are shown.
                        if (filteredPatientIntentList.get(position).getObjPatient().getLastName() != null) {
                            String patientName = filteredPatientIntentList.get(position).getObjPatient().getLastName();
                            String text = String.valueOf(position + 1) + ". " + salutation + " " + patientName;
                            firstNameTextView.setText(text);
                        } else {
                            firstNameTextView.setText(String.valueOf(position + 1) + ". " + salutation);
                        }
                    }
                    // Online patients get a tinted background at alpha 100 of 255. Other patients
                    // get white set explicitly, so a recycled row does not keep the tint.
                    if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                        profileRL.setBackgroundColor(activity.getResources().getColor(R.color.from_patient_app_color));
                        profileRL.getBackground().setAlpha(100);

                    } else {
                        profileRL.setBackgroundColor(activity.getResources().getColor(R.color.neo_white_color_common));
                    }
                }
            }

            if (spouseNameTextView != null) {
                if (filteredPatientIntentList != null) {
                    // A missing spouse name shows the not-available string in light gray instead
                    // of leaving the old text.
                    if (filteredPatientIntentList.get(position).getObjPatient().getSpouseName()!= null) {
                        spouseNameTextView.setText(filteredPatientIntentList.get(position).getObjPatient().getSpouseName());
                        spouseNameTextView.setTextColor((ColorStateList) spouseNameTextView.getTag());
                    } else {
                        spouseNameTextView.setText(activity.getResources().getString(R.string.spouse_name_na));
                        spouseNameTextView.setTextColor(activity.getResources().getColor(R.color.neo_light_gray_color));

                    }
                }
            }

            // The formatter uses a 12-hour clock with US AM/PM markers, so 14:05 prints as "2:05
            // PM".
            String meetingStatus = "";
            SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.US);


            if (meetingStatusTextView != null) {
                if (filteredPatientIntentList != null) {
                    // The sync state string is compared with the AddState enum names. Adding hides
                    // the icon, Added restores the saved original drawable and Faild shows
                    // failed_icon. Any other value leaves the icon visible with whatever drawable
                    // the view already had.
                    String state = filteredPatientIntentList.get(positionSelected).getState().getStateValue();

                    if (filteredPatientIntentList.get(positionSelected).getState().getStateValue() != null) {

                        if (state.equals(AddState.state.Adding.toString())) {

                            sendResultImageView.setVisibility(View.GONE);

                        } else if (state.equals(AddState.state.Added.toString())) {

                            sendResultImageView.setImageDrawable((Drawable) sendResultImageView.getTag());
                            sendResultImageView.setVisibility(View.VISIBLE);

                        } else if (state.equals(AddState.state.Faild.toString())) {
                            sendResultImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.failed_icon));
                            sendResultImageView.setVisibility(View.VISIBLE);

                        }
                    }

                    // The status line has four cases. The meeting list can be null or empty;
                    // otherwise the entry is done, or the last meeting decides the status.
                    if (filteredPatientIntentList.get(position).meetingArrayList == null) {
                        // Without braces, the else before the online check pairs with the online
                        // check and the later else pairs with isDone, so an entry that is not done
                        // shows the waiting text in the accent color.
                        if (filteredPatientIntentList.get(position).isDone())
                            if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                // Done online patients show the done time and the app arrival
                                // count, for example "DoneAt: 2:05 PM, 3 Times".
                                meetingStatus = "DoneAt: " + formatter.format(filteredPatientIntentList.get(position).getIsDoneAt()) + ", " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times";
                                meetingStatusTextView.setText(meetingStatus);
                                meetingStatusTextView.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                                viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));

                            } else {
                                // The wait time is the done time minus the creation time in
                                // milliseconds. For example, 5,400,000 ms gives hrs 1 and min 30,
                                // shown as "Wait Time:  1 hrs, 30 min"; 2,700,000 ms gives hrs 0
                                // and only "Wait Time:  45 min". Minutes are taken modulo 60 so
                                // they never repeat the full hours.
                                long timeDifference = filteredPatientIntentList.get(position).getIsDoneAt().getTime() - filteredPatientIntentList.get(position).getCreatedAt().getTime();
                                long min = (timeDifference / (1000 * 60)) % 60;
                                long hrs = timeDifference / (60 * 60 * 1000);

                                if (hrs > 0) {
                                    meetingStatus = "Wait Time: " + " " + hrs + " hrs" + ", " + min + " min";
                                    meetingStatusTextView.setText(meetingStatus);
                                } else {
                                    meetingStatus = "Wait Time: " + " " + min + " min";
                                    meetingStatusTextView.setText(meetingStatus);
                                }
                                meetingStatusTextView.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                                viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));


                            }

                        else {
                            meetingStatus = activity.getResources().getString(R.string.waiting);
                            meetingStatusTextView.setText(meetingStatus);
                            meetingStatusTextView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                            viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                        }
                    } else if (filteredPatientIntentList.get(position).meetingArrayList.size() == 0) {
                        if (filteredPatientIntentList.get(position).isDone()) {
                            if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                meetingStatus = "DoneAt: " + formatter.format(filteredPatientIntentList.get(position).getIsDoneAt()) + ", " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times";
                                meetingStatusTextView.setText(meetingStatus);
                                meetingStatusTextView.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                                viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            } else {
                                long timeDifference = filteredPatientIntentList.get(position).getIsDoneAt().getTime() - filteredPatientIntentList.get(position).getCreatedAt().getTime();
                                long min = (timeDifference / (1000 * 60)) % 60;
                                long hrs = timeDifference / (60 * 60 * 1000);
                                System.out.print(timeDifference);
                                if (hrs > 0) {
                                    meetingStatus = "Wait Time: " + " " + hrs + " hrs" + ", " + min + " min";
                                    meetingStatusTextView.setText(meetingStatus);
                                } else {
                                    meetingStatus = "Wait Time: " + " " + min + " min";
                                    meetingStatusTextView.setText(meetingStatus);
                                }
                                meetingStatusTextView.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                                viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));


                            }
                        } else {
                            // With no estimated meeting time, the waiting text is shown.
                            if (filteredPatientIntentList.get(position).getEstimatedMeetingTime() != null) {
                                // For example, an estimate at 15:30 shows the expected string
                                // followed by "3:30 PM" in the accent color.
                                meetingStatus = activity.getResources().getString(R.string.expected) + " " + formatter.format(filteredPatientIntentList.get(position).getEstimatedMeetingTime());
                                meetingStatusTextView.setText(meetingStatus);
                                meetingStatusTextView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                                viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                            } else {
                                meetingStatus = activity.getResources().getString(R.string.waiting);
                                meetingStatusTextView.setText(meetingStatus);
                                meetingStatusTextView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                                viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                            }
                        }
                    } else if (filteredPatientIntentList.get(position).isDone()) {
                        if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                            meetingStatus = "DoneAt: " + formatter.format(filteredPatientIntentList.get(position).getIsDoneAt()) + ", " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times";
                            meetingStatusTextView.setText(meetingStatus);
                            meetingStatusTextView.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                        } else {
                            // Same arithmetic as above; only hrs and min reach the text.
                            long timeDifference = filteredPatientIntentList.get(position).getIsDoneAt().getTime() - filteredPatientIntentList.get(position).getCreatedAt().getTime();
                            long sec = (timeDifference / 1000) % 60;
                            long min = (timeDifference / (1000 * 60)) % 60;
                            long hrs = timeDifference / (60 * 60 * 1000);
                            int days = (int) timeDifference / (24 * 60 * 60 * 1000);
                            System.out.print(timeDifference);
                            if (hrs > 0) {
                                meetingStatus = "Wait Time: " + " " + hrs + " hrs" + ", " + min + " min";
                                meetingStatusTextView.setText(meetingStatus);
                            } else {
                                meetingStatus = "Wait Time: " + " " + min + " min";;
                                meetingStatusTextView.setText(meetingStatus);
                            }
                            meetingStatusTextView.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));


                        }

                    } else {

                        // Only the last meeting in the list decides the status. The doctor name
                        // stays "" when that meeting has no doctor, which gives "Dr.  At: ...".
                        String doctorName = "";
                        Date meetingStartDate = filteredPatientIntentList.get(position).meetingArrayList.get(filteredPatientIntentList.get(position).meetingArrayList.size() - 1).getStartTime();
                        Date meetingDoneDate = filteredPatientIntentList.get(position).meetingArrayList.get(filteredPatientIntentList.get(position).meetingArrayList.size() - 1).getEndTime();
                        if (filteredPatientIntentList.get(position).meetingArrayList != null && filteredPatientIntentList.get(position).meetingArrayList.size() > 0) {
                            if (filteredPatientIntentList.get(position).meetingArrayList.get(filteredPatientIntentList.get(position).meetingArrayList.size() - 1).getObjDoctor() != null)
                                doctorName = filteredPatientIntentList.get(position).meetingArrayList.get(filteredPatientIntentList.get(position).meetingArrayList.size() - 1).getObjDoctor().getFirstName();
                        }

                        // A last meeting with no end time is in progress and is shown in green
                        // with its start time. An ended meeting is shown in dark gray with its end
                        // time.
                        if (meetingDoneDate == null) {
                            if (meetingStartDate != null) {
                                meetingStatus = "Dr. " + doctorName + " At: " + formatter.format(meetingStartDate);
                                meetingStatusTextView.setText(meetingStatus);
                            }
                            meetingStatusTextView.setTextColor(activity.getResources().getColor(R.color.neo_green_text_color));
                            viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_green_text_color));

                        } else {
                            meetingStatus = "Dr. " + doctorName + " At: " + formatter.format(meetingDoneDate);
                            meetingStatusTextView.setText(meetingStatus);
                            meetingStatusTextView.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));

                        }
                    }
                }
            }

            // The reason's nickname is shown, or "+" when the entry has no reason.
            if (reasonTextView != null) {
                if (filteredPatientIntentList != null) {
                    if (filteredPatientIntentList.get(position).getObjReason() != null) {
                        reasonTextView.setText(filteredPatientIntentList.get(position).getObjReason().getNickName());
                    } else {
                        reasonTextView.setText("+");
                    }
                    // A tap opens a dialog with the remaining-meetings layout that touches outside
                    // cannot close. Dismissing it redraws the whole list, so rows reflect any
                    // change made while it was open.
                    reasonTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(activity, R.style.custom_dialog_box);
                            dialog.setContentView(R.layout.remaining_meetings_listview);
                            dialog.setCanceledOnTouchOutside(false);

                            dialog.show();
                            ListView remainingMeetingsListView = dialog.findViewById(R.id.listviewRemainingMeetings);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            }
            // Here the gender is compared with the literal "Male", case-insensitively; any other
            // gender gets the female placeholder.
            if (profileImageView != null) {
                if (filteredPatientIntentList != null) {
                    if (filteredPatientIntentList.get(position).getObjPatient().getGender().equalsIgnoreCase("Male")) {
                        profileImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_placeholder));
                    } else {
                        profileImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.female_placeholder));

                    }
                }
            }

            // The three-dot area opens a popup built from popup_menu. The third item (index 2) is
            // enabled only when the bound patient has a phone number.
            if (ll_dots != null) {
                ll_dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final PopupMenu popup = new PopupMenu(activity, ll_dots);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(com.lorrelix.neodoctor.R.menu.popup_menu, popup.getMenu());
                        if (filteredPatientIntentList.get(positionLocal).getObjPatient().getPhone() != null) {
                            popup.getMenu().getItem(2).setEnabled(true);
                        } else {
                            popup.getMenu().getItem(2).setEnabled(false);
                        }
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Returning true marks every menu click as handled.
                                int id = item.getItemId();
                                return true;
                            }
                        });
                        popup.show();
                    }
                });
            }
        }
        return v;
    }

    /**
     * Saves the entry through PatientIntentDataProvider first. It then goes through its meetings,
     * gives each one without an end time the current time and ends it through MeetingDataProvider;
     * a null meeting list is skipped.
     */
    private void actionDone(PatientIntent patientIntent) {
        PatientIntentDataProvider.getInstance().updatePatientIntent(activity, patientIntent);

        if (patientIntent.meetingArrayList != null) {
            for (Meeting meeting : patientIntent.meetingArrayList) {
                if (meeting.getEndTime() == null) {
                    meeting.setEndTime(new Date());
                    MeetingDataProvider.getInstance().endMeeting(activity, meeting);
                }
            }
        }
    }

    /**
     * Puts the entry in the provider's id map under its getIdPatientToTimeSlot id, the same id
     * passed as the SelectedPatientId extra. It then starts DoctorMeetingActivity for a result
     * with request code 0, along with the selected image bytes.
     */
    public void onItemSelectedListView(byte[] selectedImage, int position) {
        PatientIntentDataProvider.getInstance().hashMapIdToPatientIntent.put(
                filteredPatientIntentList.get(position).getIdPatientToTimeSlot(), filteredPatientIntentList.get(position));
        Intent intentDoctorMeetingActivity = new Intent(activity, DoctorMeetingActivity.class);
        intentDoctorMeetingActivity.putExtra("SelectedImage", selectedImage);
        intentDoctorMeetingActivity.putExtra("SelectedPatientId", filteredPatientIntentList.get(position).getIdPatientToTimeSlot());
        activity.startActivityForResult(intentDoctorMeetingActivity, 0);

    }
}
