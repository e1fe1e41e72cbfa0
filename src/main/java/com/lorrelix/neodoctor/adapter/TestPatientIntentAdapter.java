/*
 * Shows patient visits (PatientIntent) as cards in a RecyclerView and turns taps on those cards
 * into data updates and screen changes. The owner loads the list with fetchPatientIntent and
 * registers a DonePatient observer. onBindViewHolder then fills each card from the visit's
 * patient, doctor, done state, waiting time and meeting list: a numbered name with salutation, the
 * spouse name, a sync icon, a status line, a reason label and a placeholder photo. Tapping a card
 * snapshots the screen and opens DoctorMeetingActivity for that visit, and the dots menu toggles
 * app arrival or places a call through OnCallListener. pendingRemoval and doneRemoval drop a card,
 * set its done flag, close open meetings, save through the data-provider singletons and then
 * notify the observer.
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
import android.view.MenuInflater;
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
import com.lorrelix.neodoctor.interfaces.OnCallListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the caller's list by reference, not a copy, so every removal made here also changes the
 * ArrayList passed to fetchPatientIntent.
 */
public class TestPatientIntentAdapter extends RecyclerView.Adapter<TestPatientIntentAdapter.ViewHolder> {
    private final Activity activity;
    /**
     * Visits marked for removal; a bound card whose item is in here has its foreground hidden.
     * pendingRemoval and doneRemoval add an item, and remove or removeDone take it straight back
     * out, so in these paths an item stays here only between those two calls.
     */
    private List<PatientIntent> itemsPendingRemoval = new ArrayList<>();
    /**
     * Rows currently shown; every position argument in this adapter indexes into it. It starts
     * empty and is replaced, not copied, by fetchPatientIntent.
     */
    private List<PatientIntent> filteredPatientIntentList;
    /**
     * Scratch value shared across binds; the name block resets it to "" for each row before
     * looking up the doctor's salutation, so one row's title is not carried into the next.
     */
    private String salutation = "";
    /**
     * Observer told after each remove or removeDone. It is set only through addObserverPatientDone
     * and used there without a null check, so it must be registered before any removal runs.
     */
    private DonePatient donePatient;

    private OnPatientIntentDeleteListener onPatientIntentDeleteListener;
    private OnCallListener onCallListener;

    /**
     * Both listeners are stored as given. onCallListener also acts as a switch: when it is null,
     * onBindViewHolder attaches no click handlers at all, neither on the reason label, the card
     * nor the dots menu.
     */
    public TestPatientIntentAdapter(Activity activity, OnPatientIntentDeleteListener onPatientIntentDeleteListener, OnCallListener onCallListener) {
        filteredPatientIntentList = new ArrayList<PatientIntent>();
        this.activity = activity;
        this.onPatientIntentDeleteListener = onPatientIntentDeleteListener;
        this.onCallListener = onCallListener;
        this.notifyDataSetChanged();
    }

    /**
     * Swaps in a new list and redraws every row. The list object itself is kept, so later removals
     * through this adapter edit the caller's ArrayList.
     */
    public void fetchPatientIntent(ArrayList<PatientIntent> filteredPatientIntentList) {
        this.filteredPatientIntentList = filteredPatientIntentList;
        this.notifyDataSetChanged();
    }

    /**
     * Registers the single observer; a later call replaces the earlier one.
     */
    public void addObserverPatientDone(DonePatient donePatient) {
        this.donePatient = donePatient;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The card is inflated with attachToRoot false because RecyclerView attaches item views
        // itself.
        View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false);

        return new ViewHolder(cardView);
    }

    /**
     * Fills one card from filteredPatientIntentList.get(position) in a fixed order: name, spouse,
     * sync icon and status, reason, photo, click handlers, then visibility from
     * itemsPendingRemoval. Each view is filled only if the layout supplied it and the list is
     * non-null. Patient, gender, time slot and doctor are read without null checks, so every item
     * needs all four.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (holder.textViewPatientName != null && filteredPatientIntentList != null) {
            salutation = "";
            // The salutation key is the lowercase male or female string resource. Any gender that
            // is not the male string, ignoring case, takes the female entry. With no salutation
            // map the name still gets its space, e.g. position 2 reads "3. " plus an empty
            // salutation, a space and the name.
            if (filteredPatientIntentList.get(position).getObjPatient().getGender().equalsIgnoreCase(activity.getResources().getString(R.string.male_lowercase))) {
                if (filteredPatientIntentList.get(position).getObjTimeSlot().getObjDoctor().getSalutation() != null) {
                    salutation = filteredPatientIntentList.get(position).getObjTimeSlot().getObjDoctor().getSalutation().genderToValueHashMap.get(
                            activity.getResources().getString(R.string.male_lowercase));
                }
            } else {
                if (filteredPatientIntentList.get(position).getObjTimeSlot().getObjDoctor().getSalutation() != null) {
                    salutation = filteredPatientIntentList.get(position).getObjTimeSlot().getObjDoctor().getSalutation().genderToValueHashMap.get(
                            activity.getResources().getString(R.string.female_lowercase));
                }
            }

            // The row number is position + 1, so the first card reads "1. ". The name is first and
            // last name joined by a space, or whichever one exists; with neither, the name text is
            // not set here.
            if (filteredPatientIntentList.get(position).getObjPatient().getFirstName() != null) {
                if (filteredPatientIntentList.get(position).getObjPatient().getLastName() != null) {
                    String fullName  = filteredPatientIntentList.get(position).getObjPatient().getFirstName() + " " + filteredPatientIntentList.get(position).getObjPatient().getLastName();
                    holder.textViewPatientName.setText(String.valueOf(position + 1) + ". " + salutation + " " + fullName);
                } else {
                    String firstName  = filteredPatientIntentList.get(position).getObjPatient().getFirstName();
                    holder.textViewPatientName.setText(String.valueOf(position + 1) + ". " + salutation + " " + firstName);
                }
            } else if (filteredPatientIntentList.get(position).getObjPatient().getLastName() != null) {
                String lastName  = filteredPatientIntentList.get(position).getObjPatient().getLastName();
                holder.textViewPatientName.setText(String.valueOf(position + 1) + ". " + salutation + " " + lastName);
            }


            // Patients flagged as coming from the app get a tinted foreground at alpha 100 of 255,
            // and all others plain white. The alpha is applied to the ColorDrawable that
            // setBackgroundColor just installed.
            if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                holder.viewForeground.setBackgroundColor(activity.getResources().getColor(R.color.from_patient_app_color));
                holder.viewForeground.getBackground().setAlpha(100);
            } else {
                holder.viewForeground.setBackgroundColor(activity.getResources().getColor(R.color.neo_white_color_common));
            }

        }
        // Falls back to the spouse_name_na string when no spouse name is stored.
        if (holder.textViewPatientSpouseName != null && filteredPatientIntentList != null) {
            if (filteredPatientIntentList.get(position).getObjPatient().getSpouseName() != null) {
                holder.textViewPatientSpouseName.setText(filteredPatientIntentList.get(position).getObjPatient().getSpouseName());
            } else {
                holder.textViewPatientSpouseName.setText(activity.getResources().getString(R.string.spouse_name_na));
            }
        }
        if (holder.textViewMeetingStatus != null) {
            // Times are shown on a 12-hour clock with AM/PM in US format, so 14:05 becomes "2:05
            // PM". A new formatter is built on each bind.
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
            if (filteredPatientIntentList != null) {
                // Sync state icon: Adding hides it, Added shows the synced icon, and Faild swaps in
                // the failed icon before showing it.
                String mSycingSucess = (filteredPatientIntentList.get(position).getState().getStateValue());
                // mSycingSucess is only compared inside this null check. A state value other than
                // the three names leaves the icon's image and visibility unchanged.
                if(filteredPatientIntentList.get(position).getState().getStateValue() !=null) {
                    if (mSycingSucess.equals(AddState.state.Adding.toString())) {
                        holder.ivSyncedSucess.setVisibility(View.GONE);
                    } else if (mSycingSucess.equals(AddState.state.Added.toString())) {
                        holder.ivSyncedSucess.setImageDrawable(holder.syncedDrawable);
                        holder.ivSyncedSucess.setVisibility(View.VISIBLE);
                    } else if (mSycingSucess.equals(AddState.state.Faild.toString())) {
                        holder.ivSyncedSucess.setImageDrawable(activity.getResources().getDrawable(R.drawable.failed_icon));
                        holder.ivSyncedSucess.setVisibility(View.VISIBLE);

                    }
                }
                // The status line takes one of three shapes, chosen by the visit's meeting list:
                // null, empty, or with meetings. In all three a done visit shows its waiting time
                // or its done time in dark gray; they differ only when the visit is not done.
                if (filteredPatientIntentList.get(position).meetingArrayList == null) {
                    // For a done visit a positive waiting time is shown in preference to the done
                    // timestamp; zero or a negative value falls through to "Done: <time>".
                    if (filteredPatientIntentList.get(position).isDone()) {
                        int waitingInSecond = filteredPatientIntentList.get(position).getWaitingTimeInSecond();
                        if (waitingInSecond > 0) {
                            // Worked example: 5400 s gives millis 5,400,000, minutes (5,400,000 /
                            // 60,000) % 60 = 30 and hours 5,400,000 / 3,600,000 = 1, so the text
                            // is "Wait: 1 H , 30 M". Hours do not wrap at 24, so a 25-hour wait
                            // shows "25 H".
                            long millis = waitingInSecond * 1000;
                            long seconds = (millis / 1000) % 60;
                            long minutes = (millis / (1000 * 60)) % 60;
                            long hours = millis / (1000 * 60 * 60);
                            int estHours = (int) millis / (1000 * 60 * 60 * 24);
                            // Under an hour the hours part is dropped: 750 s gives minutes 12,
                            // because the extra 30 s is cut by integer division, and hours 0, so
                            // the text is "Wait: 12 M". Online patients also get ", N Times" with
                            // the app arrival count.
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
                            // Dark gray for both the text and the left strip marks a finished
                            // visit, as in the done-time branch below.
                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                        } else {
                            // getIsDoneAt is formatted without a null check, so a done visit with
                            // no positive waiting time needs a done timestamp.
                            if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                holder.textViewMeetingStatus.setText("Done: " + sdf.format(filteredPatientIntentList.get(position).getIsDoneAt()) + " , " +
                                        filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                            } else {
                                holder.textViewMeetingStatus.setText("Done: " + sdf.format(filteredPatientIntentList.get(position).getIsDoneAt()));
                            }
                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));

                        }


                    } else {
                        // A visit that is not done and has no meeting list shows the localized
                        // "waiting" text in the accent color.
                        holder.textViewMeetingStatus.setText(activity.getResources().getString(R.string.waiting));
                        holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                        holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                    }
                } else if (filteredPatientIntentList.get(position).meetingArrayList.size() == 0) {
                    if (filteredPatientIntentList.get(position).isDone()) {
                        int waitingInSecond = filteredPatientIntentList.get(position).getWaitingTimeInSecond();
                        if (waitingInSecond > 0) {
                            long millis = waitingInSecond * 1000;
                            long seconds = (millis / 1000) % 60;
                            long minutes = (millis / (1000 * 60)) % 60;
                            long hours = millis / (1000 * 60 * 60);
                            int estHours = (int) millis / (1000 * 60 * 60 * 24);
                            System.out.print(millis);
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
                                holder.textViewMeetingStatus.setText("Done: " + sdf.format(filteredPatientIntentList.get(position).getIsDoneAt()) + " , " +
                                        filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                            } else {
                                holder.textViewMeetingStatus.setText("Done: " + sdf.format(filteredPatientIntentList.get(position).getIsDoneAt()));
                            }
                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                        }


                    } else {
                        // With no estimated time, neither the status text nor its colors are
                        // changed for a pending visit with an empty meeting list.
                        if (filteredPatientIntentList.get(position).getEstimatedMeetingTime() != null) {
                            if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                // For app patients marked arrived who have an arrival time, the
                                // actual "IN:" time replaces the expected time. Otherwise the
                                // expected time is shown, and every online patient also gets the
                                // app arrival count.
                                if (filteredPatientIntentList.get(position).isPatientArrived()) {
                                    if (filteredPatientIntentList.get(position).getPatientArrivedAt() != null) {
                                        holder.textViewMeetingStatus.setText("IN: " + sdf.format(filteredPatientIntentList.get(position).getPatientArrivedAt()) + " , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " " +
                                                "Times");
                                    } else {
                                        holder.textViewMeetingStatus.setText(activity.getResources().getString(R.string.expected) + " " +
                                                sdf.format(filteredPatientIntentList.get(position).getEstimatedMeetingTime()) + " , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                                    }

                                } else {
                                    holder.textViewMeetingStatus.setText(activity.getResources().getString(R.string.expected) + " " +
                                            sdf.format(filteredPatientIntentList.get(position).getEstimatedMeetingTime()) + " , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                                }

                            } else {
                                holder.textViewMeetingStatus.setText(activity.getResources().getString(R.string.expected) + " " +
                                        sdf.format(filteredPatientIntentList.get(position).getEstimatedMeetingTime()));
                            }


                            // The accent color here matches the plain "waiting" case, so all
                            // visits not yet seen share one color.
                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                        }
                    }
                } else {
                    // Visit with at least one meeting: done handling is unchanged, and a pending
                    // visit describes its last meeting.
                    if (filteredPatientIntentList.get(position).isDone()) {
                        int waitingInSecond = filteredPatientIntentList.get(position).getWaitingTimeInSecond();
                        if (waitingInSecond > 0) {
                            long millis = waitingInSecond * 1000;
                            long seconds = (millis / 1000) % 60;
                            long minutes = (millis / (1000 * 60)) % 60;
                            long hours = millis / (1000 * 60 * 60);
                            int estHours = (int) millis / (1000 * 60 * 60 * 24);
                            System.out.print(millis);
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
                                holder.textViewMeetingStatus.setText("Done: " + sdf.format(filteredPatientIntentList.get(position).getIsDoneAt()) + " , " +
                                        filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                            } else {
                                holder.textViewMeetingStatus.setText("Done: " + sdf.format(filteredPatientIntentList.get(position).getIsDoneAt()));
                            }
                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                        }


                    } else {
                        // The last element of meetingArrayList is treated as the current meeting.
                        // The list is non-empty at this point because the null and empty cases
                        // were taken above.
                        final Date startTime = filteredPatientIntentList.get(position).meetingArrayList.get(filteredPatientIntentList.get(position).meetingArrayList.size() - 1).getStartTime();
                        final Date endTime = filteredPatientIntentList.get(position).meetingArrayList.get(filteredPatientIntentList.get(position).meetingArrayList.size() - 1).getEndTime();
                        String doctorName = "";
                        // doctorName stays "" when the last meeting has no doctor, which gives
                        // "Dr.  At: ..." with a double space.
                        if (filteredPatientIntentList.get(position).meetingArrayList != null && filteredPatientIntentList.get(position).meetingArrayList.size() > 0
                                && filteredPatientIntentList.get(position).meetingArrayList.get(filteredPatientIntentList.get(position).meetingArrayList.size() - 1).getObjDoctor() != null) {
                            doctorName = filteredPatientIntentList.get(position).meetingArrayList.get(
                                    filteredPatientIntentList.get(position).meetingArrayList.size() - 1).getObjDoctor().getFirstName();
                        }
                        // A last meeting with an end time shows that end time in dark gray; one
                        // still running shows its start time in green. If both times are null, the
                        // colors still turn green but the text is left unchanged.
                        if (endTime != null) {
                            if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                holder.textViewMeetingStatus.setText("Dr. " + doctorName + " At: " + sdf.format(endTime) + " , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");
                            } else {
                                holder.textViewMeetingStatus.setText("Dr. " + doctorName + " At: " + sdf.format(endTime));
                            }

                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                        } else {
                            if (startTime != null) {
                                if (filteredPatientIntentList.get(position).getObjPatient().isOnlinePatientFlag()) {
                                    holder.textViewMeetingStatus.setText("Dr. " + doctorName + " At: " + sdf.format(startTime) + " , " + filteredPatientIntentList.get(position).getPatientArrivalByApp() + " Times");

                                } else {
                                    holder.textViewMeetingStatus.setText("Dr. " + doctorName + " At: " + sdf.format(startTime));

                                }
                            }

                            holder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_green_text_color));
                            holder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_green_text_color));
                        }
                    }
                }
            }

            // The reason label shows the reason's nick name, or "+" when the visit has no reason.
            // This block sits inside the textViewMeetingStatus check, so a layout without that
            // view also gets no reason label.
            if (holder.textViewReasonName != null && filteredPatientIntentList != null) {
                if (filteredPatientIntentList.get(position).getObjReason() != null) {
                    String reasonNickName = filteredPatientIntentList.get(position).getObjReason().getNickName();
                    holder.textViewReasonName.setText(reasonNickName);
                } else {
                    holder.textViewReasonName.setText("+");
                }

                if (onCallListener != null) {
                    // Opens a dialog with the remaining_meetings_listview layout that a touch
                    // outside does not close. Dismissing it rebinds every row through
                    // notifyDataSetChanged, so anything changed while it was open shows on the
                    // cards.
                    holder.textViewReasonName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = new Dialog(activity, R.style.custom_dialog_box);
                            dialog.setContentView(R.layout.remaining_meetings_listview);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            ListView listView = dialog.findViewById(R.id.listviewRemainingMeetings);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    notifyDataSetChanged();
                                }
                            });

                        }
                    });
                }
            }
        }

        // The placeholder is chosen by comparing gender with the literal "Male", ignoring case,
        // while the salutation uses the string resource instead; any other value gets the female
        // placeholder.
        if (holder.circleImageView != null && filteredPatientIntentList != null) {
            if (filteredPatientIntentList.get(position).getObjPatient().getGender().equalsIgnoreCase("Male")) {
                holder.circleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_placeholder));
            } else {
                holder.circleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.female_placeholder));
            }
        }

        if (onCallListener != null) {
            // A card tap captures the whole window through the root view, not just this card, and
            // hands the image bytes with this row's position to onItemSelectedListView.
            holder.viewForeground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Snapshot of the current screen, passed on to the meeting screen
                    View v = view.getRootView();
                    v.setDrawingCacheEnabled(true);
                    Bitmap b = v.getDrawingCache();

                    BitmapDrawable d = new BitmapDrawable(b);
                    System.out.print(d);
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    // PNG is lossless, so Android ignores the quality argument of 100 for this
                    // format.
                    b.compress(Bitmap.CompressFormat.PNG, 100, bs);

                    byte[] byteArray = bs.toByteArray();

                    onItemSelectedListView(byteArray, position);
                }
            });

            if (holder.ll_dots != null) {
                // The menu entries are addressed by index, so the item order in popup_menu
                // matters: index 0 must be the in/out entry and index 2 the call entry, which are
                // matched by id below.
                holder.ll_dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popup = new PopupMenu(activity, holder.ll_dots);

                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.popup_menu, popup.getMenu());

                        final PatientIntent objPatientIntent = filteredPatientIntentList.get(position);
                        // In/out is offered only for online patients whose visit is not done. Its
                        // title names the next action: "Out" if already arrived, "IN" if not.
                        if (!objPatientIntent.isDone() && objPatientIntent.getObjPatient().isOnlinePatientFlag()) {
                            popup.getMenu().getItem(0).setVisible(true);
                            if (objPatientIntent.isPatientArrived()) {
                                popup.getMenu().getItem(0).setTitle("Out");
                            } else {
                                popup.getMenu().getItem(0).setTitle("IN");
                            }
                        } else {
                            popup.getMenu().getItem(0).setVisible(false);
                        }

                        // Call is greyed out, not hidden, when the patient has no phone number.
                        if (objPatientIntent.getObjPatient().getPhone() != null) {
                            popup.getMenu().getItem(2).setEnabled(true);
                        } else {
                            popup.getMenu().getItem(2).setEnabled(false);
                        }

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                int id = item.getItemId();
                                if (id == R.id.ic_action_in_out) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    if (objPatientIntent.isPatientArrived()) {
                                        builder.setTitle("Out Confirmation");
                                        builder.setMessage("Are you sure " + objPatientIntent.getObjPatient().getFirstName() + " out from hospital?");
                                    } else {
                                        builder.setTitle("Arrival Confirmation");
                                        builder.setMessage("Has the " + objPatientIntent.getObjPatient().getFirstName() + " arrived?");
                                    }
                                    // "Yes" flips the arrived flag in memory first, then sends the
                                    // new value through appPatientInOut, then rebinds this row so
                                    // the status line and menu title follow the change.
                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (objPatientIntent.isPatientArrived()) {
                                                objPatientIntent.setPatientArrived(false);
                                            } else {
                                                objPatientIntent.setPatientArrived(true);
                                            }
                                            appPatientInOut(objPatientIntent);
                                            notifyItemChanged(position);
                                        }
                                    });
                                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                    // This runs as soon as the dialog opens, not after the user
                                    // answers, because show() does not block; a "Yes" changes the
                                    // flag later and rebinds this row itself.
                                    notifyItemChanged(position);
                                } else if (id == R.id.ic_action_call) {
                                    // This entry can only be clicked when the phone is non-null,
                                    // since it is disabled otherwise; the number is passed to the
                                    // listener unchanged.
                                    onCallListener.onCall(objPatientIntent.getObjPatient().getPhone());
                                }
                                return true;
                            }
                        });
                        popup.show();

                    }
                });
            }


        }
        // Runs last, so a card whose item is pending removal stays hidden even though every field
        // above was filled.
        final PatientIntent item = filteredPatientIntentList.get(position);

        if (itemsPendingRemoval.contains(item)) {
            holder.viewForeground.setVisibility(View.GONE);
        } else {
            holder.viewForeground.setVisibility(View.VISIBLE);
        }
    }


    /**
     * A null list counts as empty.
     */
    @Override
    public int getItemCount () {
        if (filteredPatientIntentList != null)
            return filteredPatientIntentList.size();
        else
            return 0;
    }

    /**
     * Returns the row's PatientIntent, typed as Object.
     */
    public Object getItem ( int position){
        return filteredPatientIntentList.get(position);
    }

    /**
     * Records the item as pending, then calls remove at its index, found again with indexOf and so
     * with PatientIntent.equals. remove takes it back out of the pending set, drops the row, marks
     * it done with the current time and saves it. The call does nothing only if the item is still
     * in itemsPendingRemoval.
     */
    public void pendingRemoval ( int position){
        final PatientIntent item = filteredPatientIntentList.get(position);
        if (!itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.add(item);
            remove(filteredPatientIntentList.indexOf(item));
            notifyDataSetChanged();
            notifyItemChanged(position);
        }
    }

    /**
     * Same flow as pendingRemoval but goes through removeDone, which clears the done flag instead
     * of setting it.
     */
    public void doneRemoval ( int position){
        final PatientIntent item = filteredPatientIntentList.get(position);
        if (!itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.add(item);
            removeDone(filteredPatientIntentList.indexOf(item));
            notifyDataSetChanged();
            notifyItemChanged(position);
        }
    }

    /**
     * Takes the item out of the pending set and the list and animates the removal. It then sets
     * done to true and isDoneAt to now before actionDone, since actionDone saves the item as it
     * stands. donePatient is told afterward, and the whole list is redrawn.
     */
    public void remove ( int position){
        PatientIntent item = filteredPatientIntentList.get(position);
        if (itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.remove(item);
        }
        if (filteredPatientIntentList.contains(item)) {
            filteredPatientIntentList.remove(position);
            notifyItemRemoved(position);
            item.setDone(true);
            item.setIsDoneAt(new Date());
            actionDone(item);
            donePatient.patientDone();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Mirror of remove with done set to false. isDoneAt is still stamped with the current time,
     * and the same saving and observer call follow.
     */
    public void removeDone ( int position){
        PatientIntent item = filteredPatientIntentList.get(position);
        if (itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.remove(item);
        }
        if (filteredPatientIntentList.contains(item)) {
            filteredPatientIntentList.remove(position);
            notifyItemRemoved(position);
            item.setDone(false);
            item.setIsDoneAt(new Date());
            actionDone(item);
            donePatient.patientDone();
            this.notifyDataSetChanged();
        }
    }

    /**
     * True while the row's item is in itemsPendingRemoval, matched with PatientIntent.equals.
     */
    public boolean isPendingRemoval ( int position){
        PatientIntent item = filteredPatientIntentList.get(position);
        return itemsPendingRemoval.contains(item);
    }

    /**
     * Saves the visit through the PatientIntentDataProvider singleton, then closes every meeting
     * still open. Each meeting with a null end time gets the current time and is sent through
     * MeetingDataProvider.endMeeting; ended meetings are left alone, and a null list skips the
     * loop.
     */
    private void actionDone (PatientIntent item){
        PatientIntentDataProvider.getInstance().updatePatientIntent(activity, item);

        if (item.meetingArrayList != null) {
            for (Meeting meeting : item.meetingArrayList) {
                if (meeting.getEndTime() == null) {
                    meeting.setEndTime(new Date());
                    MeetingDataProvider.getInstance().endMeeting(activity, meeting);
                }
            }
        }
    }

    /**
     * Sends the visit's slot id with its current arrived flag, so the flag must already be toggled
     * before this call, as the Yes handler does.
     */
    private void appPatientInOut (PatientIntent item){
        PatientIntentDataProvider.getInstance().appPatientInOut(activity, item.getIdPatientToTimeSlot(), item.isPatientArrived());
    }

    /**
     * Puts the visit in the provider's hashMapIdToPatientIntent under getIdPatientToTimeSlot, the
     * same id sent as the SelectedPatientId extra; a later put with that id replaces the entry.
     * The snapshot bytes go in as SelectedImage, and the activity starts for a result with request
     * code 0.
     */
    public void onItemSelectedListView ( byte[] mByte, int mPosition){
        PatientIntentDataProvider.getInstance().hashMapIdToPatientIntent.put(filteredPatientIntentList.get(mPosition
        ).getIdPatientToTimeSlot(), filteredPatientIntentList.get(mPosition));
        Intent intent = new Intent(activity, DoctorMeetingActivity.class);
        intent.putExtra("SelectedImage", mByte);
        intent.putExtra("SelectedPatientId", filteredPatientIntentList.get(mPosition).getIdPatientToTimeSlot());
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Looks up the card's views once per inflated card so binds skip repeated findViewById calls.
     * A field is null when row_item lacks its id, which is why onBindViewHolder checks most of
     * them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout linearLayout;
        private final LinearLayout ll_dots;
        private final TextView textViewPatientName;
        private final ImageView ivSyncedSucess;
        private final Drawable syncedDrawable;
        private final TextView textViewPatientSpouseName;
        private final TextView textViewMeetingStatus;
        private final TextView textViewReasonName;
        private final CircleImageView circleImageView;
        public RelativeLayout viewBackground, viewForeground;
        private final View viewLeft;
        private final ImageView optionImageview;

        public ViewHolder(View v) {
            super(v);
            linearLayout = v.findViewById(R.id.profileRL);
            ll_dots = v.findViewById(R.id.ll_dots);
            textViewPatientName = v.findViewById(R.id.patientFirstNameTextView);
            ivSyncedSucess = v.findViewById(R.id.iv_sync_sucess);
            // Keeps the layout's original sync icon so the Added state can restore it after the
            // Faild state put the failed icon on this recycled holder. iv_sync_sucess must exist
            // in row_item, because getDrawable is called on it directly.
            syncedDrawable = ivSyncedSucess.getDrawable();
            textViewPatientSpouseName = v.findViewById(R.id.patientSpouseNameTextView);
            textViewMeetingStatus = v.findViewById(R.id.patientMeetingStatusTextView);
            textViewReasonName = v.findViewById(R.id.reasonNameTextView);
            circleImageView = v.findViewById(R.id.profilePhotoImageView);
            viewLeft = v.findViewById(R.id.viewLeft);
            viewForeground = v.findViewById(R.id.mainItemRelativeLayout);
            optionImageview = v.findViewById(R.id.iv_three_dots);
        }


    }

    /**
     * Called after each remove or removeDone, once the list and the stored data have been updated.
     */
    public interface DonePatient {
        public void patientDone();
    }
}
