/*
 * Binds a list of patient intents (a patient booked into a doctor's time slot) to RecyclerView
 * rows and handles what the doctor does with each row. Each row shows a numbered name with the
 * doctor's gender-based salutation, the spouse name, a sync icon, a status line built from the
 * done, waiting and meeting state, and the reason nickname. fetchPatientIntent supplies the list.
 * A row tap opens the meeting screen with a PNG screenshot, and the dots popup offers in/out
 * marking or a call. pendingRemoval and doneRemoval pass an item through itemsPendingRemoval into
 * remove or removeDone, which save it through the data providers and notify the DonePatient
 * observer. An online patient who is not marked in first gets a time dialog, whose answer comes
 * back through setData.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrelix.neodoctor.AddState;
import com.lorrelix.neodoctor.DoctorMeetingActivity;
import com.lorrelix.neodoctor.Meeting;
import com.lorrelix.neodoctor.MeetingDataProvider;
import com.lorrelix.neodoctor.OnPatientIntentDeleteListener;
import com.lorrelix.neodoctor.PatientIntent;
import com.lorrelix.neodoctor.PatientIntentDataProvider;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.activities.DoctorPatientIntentActivity;
import com.lorrelix.neodoctor.interfaces.OnCallListener;
import com.lorrelix.neodoctor.interfaces.OnListItemSelected;
import com.lorrelix.neodoctor.models.Data;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.ShowDialogTime;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnListItemSelected so that pendingRemoval can pass this adapter to ShowDialogTime as
 * the receiver of the chosen arrival interval, which arrives in setData.
 */
public class PatientIntentListAdapter extends RecyclerView.Adapter<PatientIntentListAdapter.ViewHolder> implements OnListItemSelected {

    /**
     * Used for resources, dialogs and popups, data-provider calls and launching the meeting screen
     * with startActivityForResult.
     */
    private Activity activity;
    private OnPatientIntentDeleteListener onPatientIntentDeleteListener;
    /**
     * When non-null, rows get the tap, dots-menu and reason-click listeners; it also receives the
     * phone number when the call menu item is chosen.
     */
    private OnCallListener onCallListener;
    /**
     * Items currently moving through a done or undone step. pendingRemoval and doneRemoval add an
     * item here, and remove and removeDone take it out again. onBindViewHolder collapses the row
     * of any item found here, and the duplicate check stops the same item from being processed
     * twice.
     */
    private List<PatientIntent> itemsPendingRemoval = new ArrayList<>();
    /**
     * Position recorded by the last pendingRemoval call, so markInPreviousArrivedPatient can later
     * remove that row once the time dialog answers.
     */
    private int selectedPosition;
    /**
     * Holds the row view inflated most recently by onCreateViewHolder; setData wraps it in a fresh
     * ViewHolder.
     */
    private View view;
    /**
     * This value is shared across rows. Each bind overwrites it only when the doctor has a
     * salutation, and the in/out dialogs use the value captured when their row was bound.
     */
    private String salutation = "";
    /**
     * The list the rows are drawn from. fetchPatientIntent stores the caller's list object itself,
     * so the removals in remove and removeDone change that same ArrayList.
     */
    private List<PatientIntent> filteredPatientIntentList = new ArrayList<>();
    /**
     * Observer called after every done or undone change. remove and removeDone call it without a
     * null check, so addObserverPatientDone must run before any removal.
     */
    private DonePatient donePatient;
    /**
     * The online patient waiting for an arrival-time choice; pendingRemoval sets it and setData
     * reads it.
     */
    private PatientIntent markInPatientIntent;

    /**
     * Only stores the collaborators. The list starts empty, so the first notify draws zero rows
     * until fetchPatientIntent supplies data.
     */
    public PatientIntentListAdapter(Activity activity, OnPatientIntentDeleteListener onPatientIntentDeleteListener, OnCallListener onCallListener) {
        this.activity = activity;
        this.onPatientIntentDeleteListener = onPatientIntentDeleteListener;
        this.onCallListener = onCallListener;
        notifyDataSetChanged();
    }


    /**
     * Replaces the backing list without copying it and redraws every row; passing null makes
     * getItemCount report zero rows.
     */
    public void fetchPatientIntent(ArrayList<PatientIntent> patientIntentArrayList) {
        this.filteredPatientIntentList = patientIntentArrayList;
        notifyDataSetChanged();
    }

    /**
     * Registers the single observer that remove and removeDone call; a later call replaces the
     * earlier observer.
     */
    public void addObserverPatientDone(DonePatient donePatient) {
        this.donePatient = donePatient;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (holder.textViewPatientName != null && filteredPatientIntentList != null) {

            // The gender is compared case-insensitively with the male string resource; any other
            // gender takes the female key. For example, "MALE" matches "male".
            if (filteredPatientIntentList.get(position).getObjPatient().getGender().equalsIgnoreCase(activity.getResources().getString(R.string.male_lowercase))) {
                if (filteredPatientIntentList.get(position).getObjTimeSlot().getObjDoctor().getSalutation() != null) {
                    // The salutation holds a map from gender key to display text. When the doctor
                    // has no salutation, the field keeps whatever an earlier row stored.
                    salutation = filteredPatientIntentList.get(position).getObjTimeSlot().getObjDoctor().getSalutation().genderToValueHashMap.get(activity.getResources().getString(R.string.male_lowercase));
                }
            } else {
                if (filteredPatientIntentList.get(position).getObjTimeSlot().getObjDoctor().getSalutation() != null) {
                    salutation = filteredPatientIntentList.get(position).getObjTimeSlot().getObjDoctor().getSalutation().genderToValueHashMap.get(activity.getResources().getString(R.string.female_lowercase));
                }
            }

            // Three cases: first and last name, first name only, or last name only. When both are
            // null the name text is not set during this bind.
            if (filteredPatientIntentList.get(position).getObjPatient().getFirstName() != null) {
                if (filteredPatientIntentList.get(position).getObjPatient().getLastName() != null) {
                    String fullName = filteredPatientIntentList.get(position).getObjPatient().getFirstName() + " " + filteredPatientIntentList.get(position).getObjPatient().getLastName();
                    // The position is zero-based, so a +1 is added. Example: position 0,
                    // salutation "Mr.", names John and Doe gives "1. Mr. John Doe".
                    holder.textViewPatientName.setText(String.valueOf(position + 1) + ". " + salutation + " " + fullName);
                } else {
                    String firstName = filteredPatientIntentList.get(position).getObjPatient().getFirstName();
                    holder.textViewPatientName.setText(String.valueOf(position + 1) + ". " + salutation + " " + firstName);
                }
            } else {
                if (filteredPatientIntentList.get(position).getObjPatient().getLastName() != null) {
                    String lastName = filteredPatientIntentList.get(position).getObjPatient().getLastName();
                    holder.textViewPatientName.setText(String.valueOf(position + 1) + ". " + salutation + " " + lastName);
                }
            }
            // Online patients get the patient-app tint and everyone else gets white. Both set a
            // new color, so a recycled holder never keeps the other state's color.
            if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                holder.regularLayout.setBackgroundColor(activity.getResources().getColor(R.color.from_patient_app_color));
                // An alpha of 100 out of 255 makes the tint about 39 percent opaque.
                holder.regularLayout.getBackground().setAlpha(100);
            } else {
                holder.regularLayout.setBackgroundColor(activity.getResources().getColor(R.color.neo_white_color_common));
            }

        }

        // Shows the spouse name, or the "not available" string resource when it is null.
        if (holder.textViewPatientSpouseName != null && filteredPatientIntentList != null) {

            if (filteredPatientIntentList.get(position).getObjPatient().getSpouseName() != null) {
                holder.textViewPatientSpouseName.setText(filteredPatientIntentList.get(position).getObjPatient().getSpouseName());
            } else {
                holder.textViewPatientSpouseName.setText(activity.getResources().getString(R.string.spouse_name_na));
            }
        }
        // The status line and the reason section below are bound only when this status view
        // exists. Times use "h:mm a" in US locale, so 14:05 becomes "2:05 PM".
        if (holder.textViewMeetingStatus != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
            if (filteredPatientIntentList != null) {
                // The sync icon follows the add state. Adding hides it, Added restores the
                // drawable captured from the layout, and Faild shows the failed icon. Any other
                // value leaves the icon as the last bind set it.
                String state = filteredPatientIntentList.get(position).getState().getStateValue();
                if (filteredPatientIntentList.get(position).getState().getStateValue() != null) {
                    if (state.equals(AddState.state.Adding.toString())) {
                        holder.ivSyncedSucess.setVisibility(View.GONE);
                    } else if (state.equals(AddState.state.Added.toString())) {
                        holder.ivSyncedSucess.setImageDrawable(holder.syncedDrawable);
                        holder.ivSyncedSucess.setVisibility(View.VISIBLE);
                    } else if (state.equals(AddState.state.Faild.toString())) {
                        holder.ivSyncedSucess.setImageDrawable(activity.getResources().getDrawable(R.drawable.failed_icon));
                        holder.ivSyncedSucess.setVisibility(View.VISIBLE);
                    }
                }
                // Branches on the meeting list: null, empty or non-empty. A done row gets the same
                // wait or done text in all three branches; only undone rows differ.
                if (filteredPatientIntentList.get(position).meetingArrayList == null) {
                    if (filteredPatientIntentList.get(position).isDone()) {
                        // Waiting time in seconds; a positive value is shown as a wait duration,
                        // and zero or below shows the done time instead.
                        int timeDifference = filteredPatientIntentList.get(position).getWaitingTimeInSecond();

                        if (timeDifference > 0) {

                            // Seconds are turned into milliseconds and split back. Example: 4500 s
                            // gives 4,500,000 ms, so minutes = (4500000 / 60000) % 60 = 15 and
                            // hours = 1, shown as "Wait: 1 H , 15 M".
                            long totalSecs = timeDifference * 1000;
                            long seconds = (totalSecs / 1000) % 60;
                            long minutes = (totalSecs / (1000 * 60)) % 60;
                            long hours = totalSecs / (1000 * 60 * 60);
                            int days = (int) totalSecs / (1000 * 60 * 60 * 24);

                            // The hour part appears only when hours is above zero. For example,
                            // 900 s shows "Wait: 15 M".
                            if (hours > 0) {
                                if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                    // For online patients each status text gets the app-arrival
                                    // count with " Times" added to it.
                                    holder.textViewMeetingStatus.setText("Wait: " + hours + " H , " + minutes + " M , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                                } else {
                                    holder.textViewMeetingStatus.setText("Wait: " + hours + " H , " + minutes + " M");
                                }
                            } else {
                                if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                    holder.textViewMeetingStatus.setText("Wait: " + minutes + " M , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                                } else {
                                    holder.textViewMeetingStatus.setText("Wait: " + minutes + " M");
                                }
                            }
                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                        } else {

                            if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                // Formats the time remove stamped when the row was marked done,
                                // for example "Done: 2:05 PM".
                                holder.textViewMeetingStatus.setText("Done: " + dateFormat.format(filteredPatientIntentList.get(position).getIsDoneAt()) + " , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                            } else {
                                holder.textViewMeetingStatus.setText("Done: " + dateFormat.format(filteredPatientIntentList.get(position).getIsDoneAt()));
                            }
                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                        }
                    } else {
                        // An undone patient with no meeting list shows the waiting text in the
                        // accent color.
                        holder.textViewMeetingStatus.setText(activity.getResources().getString(R.string.waiting));
                        holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                        holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                    }
                } else if (filteredPatientIntentList.get(position).meetingArrayList.size() == 0) {
                    if (filteredPatientIntentList.get(position).isDone()) {
                        int timeDifference = filteredPatientIntentList.get(position).getWaitingTimeInSecond();
                        if (timeDifference > 0) {
                            long totalSecs = timeDifference * 1000;
                            long seconds = (totalSecs / 1000) % 60;
                            long minutes = (totalSecs / (1000 * 60)) % 60;
                            long hours = totalSecs / (1000 * 60 * 60);
                            int days = (int) totalSecs / (1000 * 60 * 60 * 24);
                            System.out.print(totalSecs);
                            if (hours > 0) {
                                if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                    holder.textViewMeetingStatus.setText("Wait: " + hours + " H , " + minutes + " M , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                                } else {
                                    holder.textViewMeetingStatus.setText("Wait: " + hours + " H , " + minutes + " M");
                                }
                            } else {
                                if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                    holder.textViewMeetingStatus.setText("Wait: " + minutes + " M , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                                } else {
                                    holder.textViewMeetingStatus.setText("Wait: " + minutes + " M");
                                }
                            }
                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                        } else {

                            if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                holder.textViewMeetingStatus.setText("Done: " + dateFormat.format(filteredPatientIntentList.get(position).getIsDoneAt()) + " , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                            } else {
                                holder.textViewMeetingStatus.setText("Done: " + dateFormat.format(filteredPatientIntentList.get(position).getIsDoneAt()));
                            }
                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                        }
                    } else {
                        // An undone patient with an empty meeting list shows the expected time when
                        // an estimated meeting time exists. Otherwise it is shown as waiting in the
                        // accent color.
                        if (filteredPatientIntentList.get(position).getEstimatedMeetingTime() != null) {

                            if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                // An online patient already marked in shows the arrival time as
                                // "IN: ..." when it is recorded, and falls back to the expected
                                // time when it is not.
                                if (filteredPatientIntentList.get(position).isPatientArrived()) {
                                    if (filteredPatientIntentList.get(position).getPatientArrivedAt() != null) {
                                        holder.textViewMeetingStatus.setText("IN: " + dateFormat.format(filteredPatientIntentList.get(position).getPatientArrivedAt()) + " , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                                    } else {
                                        holder.textViewMeetingStatus.setText(activity.getResources().getString(R.string.expected) + " " + dateFormat.format(filteredPatientIntentList.get(position).getEstimatedMeetingTime())+ " , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                                    }
                                } else {
                                    holder.textViewMeetingStatus.setText(activity.getResources().getString(R.string.expected) + " " + dateFormat.format(filteredPatientIntentList.get(position).getEstimatedMeetingTime())+ " , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                                }
                            } else {
                                holder.textViewMeetingStatus.setText(activity.getResources().getString(R.string.expected) + " " + dateFormat.format(filteredPatientIntentList.get(position).getEstimatedMeetingTime()));
                            }
                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                        } else {
                            holder.textViewMeetingStatus.setText(activity.getResources().getString(R.string.waiting));
                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                        }
                    }
                } else {
                    // This branch has at least one meeting. Done rows again show the wait or done
                    // text.
                    if (filteredPatientIntentList.get(position).isDone()) {
                        int timeDifference = filteredPatientIntentList.get(position).getWaitingTimeInSecond();
                        if (timeDifference > 0) {
                            long totalSecs = timeDifference * 1000;
                            long seconds = (totalSecs / 1000) % 60;
                            long minutes = (totalSecs / (1000 * 60)) % 60;
                            long hours = totalSecs / (1000 * 60 * 60);
                            int days = (int) totalSecs / (1000 * 60 * 60 * 24);
                            System.out.print(totalSecs);
                            if (hours > 0) {
                                if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                    holder.textViewMeetingStatus.setText("Wait: " + hours + " H , " + minutes + " M , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                                } else {
                                    holder.textViewMeetingStatus.setText("Wait: " + hours + " H , " + minutes + " M");
                                }
                            } else {
                                if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                    holder.textViewMeetingStatus.setText("Wait: " + minutes + " M , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                                } else {
                                    holder.textViewMeetingStatus.setText("Wait: " + minutes + " M");
                                }
                            }
                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                        } else {

                            if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                holder.textViewMeetingStatus.setText("Done: " + dateFormat.format(filteredPatientIntentList.get(position).getIsDoneAt()) + " , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                            } else {
                                holder.textViewMeetingStatus.setText("Done: " + dateFormat.format(filteredPatientIntentList.get(position).getIsDoneAt()));
                            }
                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                        }
                    } else {

                        // The last meeting in the list is treated as the current one; this branch
                        // guarantees the list is non-empty.
                        Date startDateTime = filteredPatientIntentList.get(position).meetingArrayList.get(filteredPatientIntentList.get(position).meetingArrayList.size() - 1).getStartTime();
                        Date endDateTime = filteredPatientIntentList.get(position).meetingArrayList.get(filteredPatientIntentList.get(position).meetingArrayList.size() - 1).getEndTime();

                        String lastDoctorFirstName = "";
                        // The doctor name stays empty when the last meeting has no doctor object,
                        // which gives "Dr.  At: ...".
                        if (filteredPatientIntentList.get(position).meetingArrayList != null && filteredPatientIntentList.get(position).meetingArrayList.size() > 0 && filteredPatientIntentList.get(position).meetingArrayList.get(filteredPatientIntentList.get(position).meetingArrayList.size() - 1).getObjDoctor() != null) {
                            lastDoctorFirstName = filteredPatientIntentList.get(position).meetingArrayList.get(filteredPatientIntentList.get(position).meetingArrayList.size() - 1).getObjDoctor().getFirstName();
                        }
                        // A last meeting that has ended shows its end time in gray. One still
                        // running shows its start time in green. When the start time is also null
                        // the text is not changed, but the color still turns green.
                        if (endDateTime != null) {
                            if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                holder.textViewMeetingStatus.setText("Dr. " + lastDoctorFirstName + " At: " + dateFormat.format(endDateTime) + " , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                            } else {
                                holder.textViewMeetingStatus.setText("Dr. " + lastDoctorFirstName + " At: " + dateFormat.format(endDateTime));
                            }
                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                        } else {
                            if (startDateTime != null) {
                                if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                    holder.textViewMeetingStatus.setText("Dr. " + lastDoctorFirstName + " At: " + dateFormat.format(startDateTime) + " , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                                } else {
                                    holder.textViewMeetingStatus.setText("Dr. " + lastDoctorFirstName + " At: " + dateFormat.format(startDateTime));
                                }
                            }
                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_green_text_color));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_green_text_color));
                        }
                    }
                }
            }
            // Shows the reason nickname, or "+" as a placeholder when the intent has no reason.
            if (holder.textViewReasonName != null && filteredPatientIntentList != null) {

                if (filteredPatientIntentList.get(position).getObjReason() != null) {
                    String nickName = filteredPatientIntentList.get(position).getObjReason().getNickName();
                    holder.textViewReasonName.setText(nickName);
                } else {
                    holder.textViewReasonName.setText("+");
                }
                if (onCallListener != null) {
                    // The reason dialog is attached only for the current week; for other weeks no
                    // listener is set during this bind.
                    if (DoctorPatientIntentActivity.isFromCurrentWeek) {
                        holder.textViewReasonName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog does not close on an outside touch. When it is
                                // dismissed, every row is redrawn so that changes made while it
                                // was open appear.
                                final Dialog dialog = new Dialog(activity, R.style.custom_dialog_box);
                                dialog.setContentView(R.layout.remaining_meetings_listview);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                ListView listView = dialog.findViewById(R.id.listviewRemainingMeetings);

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
            }
        }

        if (holder.circleImageView != null && filteredPatientIntentList != null) {
            // The avatar uses the literal "Male", compared case-insensitively, rather than the
            // string resource used for the salutation; every other gender gets the female
            // placeholder.
            if (filteredPatientIntentList.get(position).getObjPatient().getGender().equalsIgnoreCase("Male")) {
                holder.circleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_placeholder));
            } else {
                holder.circleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.female_placeholder));
            }
        }

        // Copied into a final local so the anonymous listeners below can use it; it keeps the
        // value this bind produced.
        final String rowSalutation = salutation;
        // Row taps and the dots menu are wired only when a call listener was given to the
        // constructor.
        if (onCallListener != null) {
            holder.mainItemRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Snapshot of the current screen is handed to the meeting screen
                    View v1 = v.getRootView();

                    // Turning on the drawing cache of the root view gives a bitmap of the whole
                    // window, not just this row.
                    v1.setDrawingCacheEnabled(true);
                    Bitmap bitmap = v1.getDrawingCache();

                    BitmapDrawable bd = new BitmapDrawable(bitmap);

                    System.out.print(bd);


                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    // The screenshot is always taken, but the meeting screen opens only for the
                    // current week.
                    if (DoctorPatientIntentActivity.isFromCurrentWeek) {
                        onItemSelectedListView(byteArray, position);
                    }
                }
            });
            if (holder.ll_dots != null) {
                holder.ll_dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The popup is anchored to the dots view. Its items are addressed by index
                        // 0 (in/out) and 2 (call), so the order of popup_menu must stay the same.
                        PopupMenu popup = new PopupMenu(activity, holder.ll_dots);
                        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                        // The item is read by the captured position when the menu opens, not when
                        // the row was bound.
                        final PatientIntent objPatientIntent = filteredPatientIntentList.get(position);
                        // In/out is visible only for an undone online patient in the current week.
                        // Its title is "Out" when the patient has arrived and "IN" when not.
                        if (!objPatientIntent.isDone()) {
                            if (objPatientIntent.getObjPatient().isOnlinePatientFlag()) {
                                if (DoctorPatientIntentActivity.isFromCurrentWeek) {
                                    popup.getMenu().getItem(0).setVisible(true);
                                } else {
                                    popup.getMenu().getItem(0).setVisible(false);
                                }

                                if (objPatientIntent.isPatientArrived()) {
                                    popup.getMenu().getItem(0).setTitle("Out");
                                } else {
                                    popup.getMenu().getItem(0).setTitle("IN");
                                }
                            } else {
                                if (DoctorPatientIntentActivity.isFromCurrentWeek) {
                                    popup.getMenu().getItem(0).setVisible(false);
                                } else {
                                    popup.getMenu().getItem(0).setVisible(false);
                                }
                            }
                        } else {
                            if (DoctorPatientIntentActivity.isFromCurrentWeek) {
                                popup.getMenu().getItem(0).setVisible(false);
                            } else {
                                popup.getMenu().getItem(0).setVisible(false);
                            }
                        }
                        // The call item is enabled only when the patient has a phone number.
                        if (objPatientIntent.getObjPatient().getPhone() != null) {
                            popup.getMenu().getItem(2).setEnabled(true);
                        } else {
                            popup.getMenu().getItem(2).setEnabled(false);
                        }

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                int idItem = item.getItemId();
                                // If the patient has arrived and the server already marked them
                                // in, only a notice is shown and nothing changes. Otherwise a
                                // confirmation asks to flip the arrival state.
                                if (idItem == R.id.ic_action_in_out) {
                                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                                    if (objPatientIntent.isPatientArrived()) {
                                        if (objPatientIntent.isPatientMarkInByServer()) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setMessage("This Patient is already marked in by server, so cannot be changed.");
                                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.show();
                                        } else {
                                            alertDialog.setTitle("Out Confirmation");
                                            // The name in the message is the first name plus an
                                            // optional last name. A null first name leaves it
                                            // empty even when a last name exists, for example "Are
                                            // you sure Mr.  out from hospital?".
                                            String newMsg = "";
                                            if (objPatientIntent.getObjPatient().getFirstName() != null) {
                                                newMsg = newMsg + "" + objPatientIntent.getObjPatient().getFirstName();
                                                if (objPatientIntent.getObjPatient().getLastName() != null) {
                                                    newMsg = newMsg + " " + objPatientIntent.getObjPatient().getLastName();
                                                }
                                            }
                                            alertDialog.setMessage("Are you sure " + rowSalutation + " " + newMsg + " out from hospital?");
                                            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The flag is changed before the call, because
                                                    // appPatientInOut sends whatever isPatientArrived
                                                    // returns at that moment.
                                                    if (objPatientIntent.isPatientArrived()) {
                                                        objPatientIntent.setPatientArrived(false);
                                                    }
                                                    appPatientInOut(objPatientIntent);
                                                    AnalyticsApplication.setDataTOServer(activity.getResources().getString(R.string.analytics_popup_in_out), "Click", "Yes");
                                                }
                                            });
                                            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            alertDialog.show();
                                        }
                                    } else {
                                        alertDialog.setTitle("Arrival Confirmation");
                                        String newMsg = "";
                                        if (objPatientIntent.getObjPatient().getFirstName() != null) {
                                            newMsg = newMsg + "" + objPatientIntent.getObjPatient().getFirstName();
                                            if (objPatientIntent.getObjPatient().getLastName() != null) {
                                                newMsg = newMsg + " " + objPatientIntent.getObjPatient().getLastName();
                                            }
                                        }
                                        alertDialog.setMessage("Are you sure " + rowSalutation + " " + newMsg + " has arrived at the hospital?");
                                        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Same ordering as the out case: set arrived to true
                                                // first, then send it.
                                                if (!objPatientIntent.isPatientArrived()) {
                                                    objPatientIntent.setPatientArrived(true);
                                                }
                                                appPatientInOut(objPatientIntent);
                                                AnalyticsApplication.setDataTOServer(activity.getResources().getString(R.string.analytics_popup_in_out), "Click", "Yes");
                                            }
                                        });
                                        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        alertDialog.show();
                                    }
                                    // Runs as soon as the dialog is shown, before the user
                                    // answers.
                                    notifyItemChanged(position);
                                } else if (idItem == R.id.ic_action_call) {
                                    // Passes the phone number to the listener and logs an
                                    // analytics event that includes the number.
                                    onCallListener.onCall(objPatientIntent.getObjPatient().getPhone());
                                    AnalyticsApplication.setDataTOServer(activity.getResources().getString(R.string.analytics_call_button) + " " + objPatientIntent.getObjPatient().getPhone(), "Click", "");

                                }
                                // Returns true for every item, so the popup treats the click as
                                // handled.
                                return true;
                            }
                        });
                        popup.show();
                    }
                });
            }
        }

        // Runs after all other binding, so a row whose item is pending removal is collapsed
        // whatever its content.
        PatientIntent data = filteredPatientIntentList.get(position);

        if (itemsPendingRemoval.contains(data)) {
            holder.regularLayout.setVisibility(View.GONE);
        } else {
            holder.regularLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (filteredPatientIntentList != null) {
            return filteredPatientIntentList.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns null for a null list or an index outside 0..size-1. For example, with three items,
     * position 3 gives null.
     */
    public Object getItem(int position) {

        if (filteredPatientIntentList != null && !(position >= filteredPatientIntentList.size()) && !(position < 0)) {
            return filteredPatientIntentList.get(position);
        } else {
            return null;
        }
    }

    // Marks the patient done; an online patient not yet marked in is first asked for an arrival time
    public void pendingRemoval(int position) {

        // Stored before branching so that the time-dialog path can remove this same row later.
        selectedPosition = position;


        final PatientIntent item = filteredPatientIntentList.get(position);
        // Offline patients are marked done at once; online patients must have arrived first. The
        // contains check skips an item already in progress.
        if (!item.getObjPatient().isOnlinePatientFlag()) {
            if (!itemsPendingRemoval.contains(item)) {
                itemsPendingRemoval.add(item);
                // Finds the index again by equality before calling remove, which also takes the
                // item back out of itemsPendingRemoval.
                int pos = filteredPatientIntentList.indexOf(item);
                remove(pos);
                // After the removal, notifyItemChanged(position) refers to whichever item moved
                // into that slot, if any.
                notifyDataSetChanged();
                notifyItemChanged(position);
            }
        } else {
            if (item.isPatientArrived()) {
                if (!itemsPendingRemoval.contains(item)) {
                    itemsPendingRemoval.add(item);
                    int pos = filteredPatientIntentList.indexOf(item);
                    remove(pos);
                    notifyDataSetChanged();
                    notifyItemChanged(position);
                }
            } else {
                // An online patient not yet marked in is kept in markInPatientIntent, and a dialog
                // offers arrival intervals from 5 to 90 in steps of 5, giving 18 choices. The
                // answer comes back through setData.
                markInPatientIntent = item;
                ArrayList<Data> data = new ArrayList<>();
                for (int i = 5; i <= 90; i = i + 5) {
                    Data data1 = new Data();
                    data1.setName(String.valueOf(i));
                    data.add(data1);
                }
                ShowDialogTime showDialogTime = new ShowDialogTime();
                // Request code 0; this adapter receives the result as the OnListItemSelected
                // callback.
                showDialogTime.ShowDialogTime(activity, "Patient Not Marked In", 0, data, PatientIntentListAdapter.this);
            }
        }

    }

    // Moves a done patient back out of the done state
    public void doneRemoval(int position) {
        // Goes ahead only when the list exists and the position is below its size; removeDone
        // depends on this check.
        if (filteredPatientIntentList != null && filteredPatientIntentList.size() > position) {
           final  PatientIntent item = filteredPatientIntentList.get(position);
            if (!itemsPendingRemoval.contains(item)) {
                itemsPendingRemoval.add(item);
                int pos = filteredPatientIntentList.indexOf(item);
                // Reverses a done row, the mirror of the path pendingRemoval takes for offline
                // patients.
                removeDone(pos);
                notifyDataSetChanged();
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Marks a row done. It clears the pending marker, takes the row out of the list, stamps the
     * done flag and the current time, saves the change, ends open meetings, notifies the observer
     * and logs analytics. It does nothing when the position is not below the list size.
     */
    private void remove(final int position) {

        if (filteredPatientIntentList != null && filteredPatientIntentList.size() > position) {
            final PatientIntent item = filteredPatientIntentList.get(position);
            if (itemsPendingRemoval.contains(item)) {
                itemsPendingRemoval.remove(item);
            }

            if (filteredPatientIntentList != null && filteredPatientIntentList.size() > 0 && filteredPatientIntentList.contains(item)) {
                filteredPatientIntentList.remove(position);
                notifyItemRemoved(position);
                // Done state and time are set after the row leaves the list. The time set here is
                // what bind later shows as "Done: h:mm a".
                item.setDone(true);
                item.setIsDoneAt(new Date());

                // Saves the intent and closes any meeting still open before the observer hears of
                // the change.
                actionDone(item);

                // Requires addObserverPatientDone to have been called.
                donePatient.patientDone();
                notifyDataSetChanged();

                AnalyticsApplication.setDataTOServer(activity.getResources().getString(R.string.analytics_done_button) + " " + item.getObjPatient().getFirstName() + " " + item.getObjPatient().getLastName(), "", "Click");

            }
        }
    }

    /**
     * The reverse of remove: clears the done flag but still stamps the done time with now. It
     * checks only that the list is non-empty, so callers must pass a position in range, as
     * doneRemoval does.
     */
    private void removeDone(final int position) {

        if (filteredPatientIntentList != null && filteredPatientIntentList.size() > 0) {
            final PatientIntent item = filteredPatientIntentList.get(position);
            if (itemsPendingRemoval.contains(item)) {
                itemsPendingRemoval.remove(item);
            }
            if (filteredPatientIntentList.contains(item)) {
                filteredPatientIntentList.remove(position);
                notifyItemRemoved(position);
                item.setDone(false);
                item.setIsDoneAt(new Date());
                // Saving through actionDone also ends any meeting still open, just as on the done
                // path.
                actionDone(item);
                donePatient.patientDone();
                notifyDataSetChanged();
                AnalyticsApplication.setDataTOServer(activity.getResources().getString(R.string.analytics_un_done_button) + " " + item.getObjPatient().getFirstName() + " " + item.getObjPatient().getLastName(), "", "Click");
            }
        }
    }

    /**
     * Bounds-checked like getItem, returning false for a null list or an out-of-range position.
     */
    public boolean isPendingRemoval(int position) {

        if (filteredPatientIntentList != null && !(position >= filteredPatientIntentList.size()) && !(position < 0)) {
            PatientIntent data = filteredPatientIntentList.get(position);
            return itemsPendingRemoval.contains(data);
        } else {
            return false;
        }
    }

    /**
     * Saves the intent, then ends every meeting without an end time at the current time. For
     * example, with two meetings where only the second is open, only the second is ended and
     * saved.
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
     * Sends the time-slot id and the current arrival flag, so callers must update the flag before
     * calling.
     */
    private void appPatientInOut(PatientIntent patientIntent) {
        PatientIntentDataProvider.getInstance().appPatientInOut(activity, patientIntent.getIdPatientToTimeSlot(), patientIntent.isPatientArrived());
    }

    /**
     * Registers the selected intent in the provider's shared map under its time-slot id before
     * launching. The same id goes into the SelectedPatientId extra and the screenshot bytes into
     * SelectedImage. Uses request code 0.
     */
    public void onItemSelectedListView(byte[] path, int position) {


        PatientIntentDataProvider.getInstance().hashMapIdToPatientIntent.put(filteredPatientIntentList.get(position).getIdPatientToTimeSlot(),filteredPatientIntentList.get(position));
        //Go to DoctorMeetingActivity.
        Intent myIntent = new Intent(activity, DoctorMeetingActivity.class);
        myIntent.putExtra("SelectedImage", path);
        myIntent.putExtra("SelectedPatientId", filteredPatientIntentList.get(position).getIdPatientToTimeSlot());
        activity.startActivityForResult(myIntent, 0);
    }

    @Override
    public void setData(int requestCode, Data data, int selectedIndex) {

        if (selectedIndex == -1) {
            // This holder wraps the last inflated view rather than the patient's own row;
            // notifyDataSetChanged then rebinds every visible row from the list anyway.
            ViewHolder holder = new ViewHolder(view);

            if (itemsPendingRemoval.contains(markInPatientIntent)) {
                holder.regularLayout.setVisibility(View.GONE);
            } else {
                holder.regularLayout.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        } else {
            // Set locally before the server call, so the intent is already arrived when remove
            // saves it as done.
            markInPatientIntent.setPatientArrived(true);

            // The choice's name is one of the strings pendingRemoval built from multiples of 5, so
            // "15" parses to 15.
            markInPreviousArrivedPatient(markInPatientIntent, Integer.parseInt(data.getName()));


        }

    }

    /**
     * Sends the interval for the time slot, then marks the row done with the position recorded by
     * pendingRemoval. This assumes that position still holds the same patient.
     */
    private void markInPreviousArrivedPatient(PatientIntent patientIntent, int interval) {
        PatientIntentDataProvider.getInstance().markInPreviousArrivedPatient(activity, patientIntent.getIdPatientToTimeSlot(), interval);
        remove(selectedPosition);
    }

    /**
     * Single callback that remove and removeDone fire after a row's done state changes and has
     * been saved.
     */
    public interface DonePatient {
        public void patientDone();
    }

    /**
     * Caches the row's views once per inflated row so binding avoids repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout regularLayout;
        private RelativeLayout mainItemRelativeLayout;
        private final LinearLayout linearLayout;
        private final LinearLayout ll_dots;
        private final TextView textViewPatientName;
        private final ImageView ivSyncedSucess;
        private final Drawable syncedDrawable;
        private final TextView textViewPatientSpouseName;
        private final TextView textViewMeetingStatus;
        private final TextView textViewReasonName;
        private final CircleImageView circleImageView;
        private final View viewLeft;
        private final ImageView optionImageview;

        public ViewHolder(View itemView) {
            super(itemView);
            regularLayout = itemView.findViewById(R.id.regularLayout);
            mainItemRelativeLayout = itemView.findViewById(R.id.mainItemRelativeLayout);
            linearLayout = itemView.findViewById(R.id.profileRL);
            ll_dots = itemView.findViewById(R.id.ll_dots);
            textViewPatientName = itemView.findViewById(R.id.patientFirstNameTextView);
            ivSyncedSucess = itemView.findViewById(R.id.iv_sync_sucess);
            // Keeps the layout's original sync icon so the Added state can put it back after a
            // Faild state replaced it with the failed icon.
            syncedDrawable = ivSyncedSucess.getDrawable();
            textViewPatientSpouseName = itemView.findViewById(R.id.patientSpouseNameTextView);
            textViewMeetingStatus = itemView.findViewById(R.id.patientMeetingStatusTextView);
            textViewReasonName = itemView.findViewById(R.id.reasonNameTextView);
            circleImageView = itemView.findViewById(R.id.profilePhotoImageView);
            viewLeft = itemView.findViewById(R.id.viewLeft);
            optionImageview = itemView.findViewById(R.id.iv_three_dots);
        }
    }
}
