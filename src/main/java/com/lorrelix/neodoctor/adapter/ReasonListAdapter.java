/*
 * Binds a list of patient intents to recycled rows. Each row shows the patient's numbered name
 * with the doctor's gender salutation, a spouse name, a meeting status line, the reason nickname
 * and a gender placeholder picture. The constructor sets the list and fetchPatientIntent replaces
 * it wholesale, and both request a full redraw. The list may be null, in which case the count is
 * zero and binding skips its sections. onBindViewHolder rewrites texts and colours on every call
 * because a holder from another position can be reused, and online patients are marked by a tinted
 * background and an app arrival count.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.models.PatientIntent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReasonListAdapter extends RecyclerView.Adapter<ReasonListAdapter.ViewHolder>  {

    /**
     * Starts empty but is replaced by whatever list the caller passes, null included, which is why
     * getItemCount and the bind sections test it.
     */
    private List<PatientIntent> filteredPatientIntentList = new ArrayList<>();
    /**
     * Scratch value for the row being bound. It is reset to empty at the start of each bind so a
     * salutation from an earlier row does not carry over.
     */
    private String salutation = "";
    private Activity activity;

    public ReasonListAdapter(Activity activity, ArrayList<PatientIntent> filteredPatientIntentList) {
        this.activity = activity;
        this.filteredPatientIntentList = filteredPatientIntentList;
        notifyDataSetChanged();
    }

    public void fetchPatientIntent(ArrayList<PatientIntent> filteredPatientIntentList) {
        this.filteredPatientIntentList = filteredPatientIntentList;
        notifyDataSetChanged();
    }

    /**
     * Provide a reference to the type of views that you are using (custom ViewHolder).
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout regularLayout;
        private final TextView textViewPatientName;
        private final ImageView ivSyncedSucess;
        private final TextView textViewPatientSpouseName;
        private final TextView textViewMeetingStatus;
        private final TextView textViewReasonName;
        private final CircleImageView circleImageView;
        private final View viewLeft;




        /**
         * Bind checks most of these views for null before use, but it uses regularLayout and
         * viewLeft directly whenever their sections run, so row_item is expected to provide both
         * ids.
         */
        public ViewHolder(View v) {
            super(v);

            regularLayout = v.findViewById(R.id.regularLayout);
            textViewPatientName = v.findViewById(R.id.patientFirstNameTextView);
            ivSyncedSucess = v.findViewById(R.id.iv_sync_sucess);
            textViewPatientSpouseName = v.findViewById(R.id.patientSpouseNameTextView);
            textViewMeetingStatus = v.findViewById(R.id.patientMeetingStatusTextView);
            textViewReasonName=v.findViewById(R.id.reasonNameTextView);
            circleImageView = v.findViewById(R.id.profilePhotoImageView);
            viewLeft = v.findViewById(R.id.viewLeft);

        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list yields no rows.
        if (filteredPatientIntentList != null) {
            return filteredPatientIntentList.size();
        }
        return 0;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_item, viewGroup, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        if (viewHolder.textViewPatientName != null && filteredPatientIntentList!=null) {

            salutation = "";
            // Compares gender, ignoring case, with the male_lowercase string. Any other value,
            // including empty, takes the female salutation, and a null salutation on the doctor
            // leaves it empty. Gender must be non-null here.
            if (filteredPatientIntentList.get(position).getObjectPatient().getGender().equalsIgnoreCase(activity.getResources().getString(R.string.male_lowercase))) {
                if (filteredPatientIntentList.get(position).getObjectDoctor().getMaleSalutation() != null) {

                    salutation = filteredPatientIntentList.get(position).getObjectDoctor().getMaleSalutation();
                }
            } else {
                if (filteredPatientIntentList.get(position).getObjectDoctor().getFemaleSalutation() != null) {

                    salutation = filteredPatientIntentList.get(position).getObjectDoctor().getFemaleSalutation();
                }
            }

            // Cleared first so a row whose first and last names are both null shows nothing rather
            // than a recycled name. Numbering is 1-based: position 0 gives "1. " followed by the
            // salutation, a space and the name.
            viewHolder.textViewPatientName.setText("");
            if (filteredPatientIntentList.get(position).getObjectPatient().getFirstName() != null) {
                if (filteredPatientIntentList.get(position).getObjectPatient().getLastName() != null) {
                    String patientFirstName = filteredPatientIntentList.get(position).getObjectPatient().getFirstName() + " " + filteredPatientIntentList.get(position).getObjectPatient().getLastName();
                    viewHolder.textViewPatientName.setText(String.valueOf(position + 1) + ". " + salutation + " " + patientFirstName);
                } else {
                    String patientFirstName = filteredPatientIntentList.get(position).getObjectPatient().getFirstName();
                    viewHolder.textViewPatientName.setText(String.valueOf(position + 1) + ". " + salutation + " " + patientFirstName);
                }
            } else {
                if (filteredPatientIntentList.get(position).getObjectPatient().getLastName() != null) {
                    String patientFirstName = filteredPatientIntentList.get(position).getObjectPatient().getLastName();
                    viewHolder.textViewPatientName.setText(String.valueOf(position + 1) + ". " + salutation + " " + patientFirstName);
                }
            }

            // Online patients get the from_patient_app_color tint at alpha 100 of 255. Others are
            // reset to white because the holder may have been tinted for an earlier row.
            if (filteredPatientIntentList.get(position).getObjectPatient().isOnlinePatientFlag()) {
                viewHolder.regularLayout.setBackgroundColor(activity.getResources().getColor(R.color.from_patient_app_color));
                viewHolder.regularLayout.getBackground().setAlpha(100);

            } else {
                viewHolder.regularLayout.setBackgroundColor(activity.getResources().getColor(R.color.neo_white_color_common));
            }

        }
        // A missing spouse name shows the spouse_name_na string.
        if (viewHolder.textViewPatientSpouseName != null && filteredPatientIntentList!=null) {
            if (filteredPatientIntentList.get(position).getObjectPatient().getSpouseName() != null) {
                viewHolder.textViewPatientSpouseName.setText(filteredPatientIntentList.get(position).getObjectPatient().getSpouseName());
            } else {
                viewHolder.textViewPatientSpouseName.setText(activity.getResources().getString(R.string.spouse_name_na));

            }

        }

        if (viewHolder.textViewMeetingStatus != null) {
            // Times show hour, minutes and AM/PM in the US locale, for example 2:05 PM.
            SimpleDateFormat df = new SimpleDateFormat("h:mm a", Locale.US);
            if (filteredPatientIntentList!=null){
            // Pending meetings show the expected time, or "IN:" with the app arrival time once an
            // online patient has arrived. Online patients also get the app arrival count as "N
            // Times". Without an estimated time, the status text is cleared and the pending colours are used.
            if (filteredPatientIntentList.get(position).isDone() == false) {
                if (filteredPatientIntentList.get(position).getEstimatedMeetingTime() != null) {
                    if (filteredPatientIntentList.get(position).getObjectPatient().isOnlinePatientFlag()) {



                        if (filteredPatientIntentList.get(position).getAppPatientArrivedAt()!=null){

                            viewHolder.textViewMeetingStatus.setText("IN: "+df.format(filteredPatientIntentList.get(position).getAppPatientArrivedAt())+" , "+filteredPatientIntentList.get(position).getCountArrivalByAppForPatient()+" Times");

                        }else{
                            viewHolder.textViewMeetingStatus.setText(activity.getResources().getString(R.string.expected) + " " + df.format(filteredPatientIntentList.get(position).getEstimatedMeetingTime())+" , "+filteredPatientIntentList.get(position).getCountArrivalByAppForPatient()+" Times");

                        }


                    } else {
                        viewHolder.textViewMeetingStatus.setText(activity.getResources().getString(R.string.expected) + " " + df.format(filteredPatientIntentList.get(position).getEstimatedMeetingTime()));

                    }

                    // Pending rows use the accent colour for both the status text and the left
                    // bar, whether or not an estimated time exists; finished rows use dark gray.
                    viewHolder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                    viewHolder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));

                } else {
                    viewHolder.textViewMeetingStatus.setText("");
                    viewHolder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                    viewHolder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                }


            } else {
                // For finished meetings, a positive waiting time shows the wait in hours and
                // minutes, leaving out hours when under one hour; zero or less shows the done time
                // instead. For example, 4500 seconds gives hours 1 and minutes (4500000 / 60000) %
                // 60 = 15, so "Wait: 1 H , 15 M", while 600 seconds gives "Wait: 10 M".
                int waitingTimeInSeconds=filteredPatientIntentList.get(position).getWaitingTimeInSecond();
                if (waitingTimeInSeconds>0){

                    long millis = waitingTimeInSeconds * 1000;
                    long seconds = (millis / 1000) % 60;
                    long minutes = (millis / (60 * 1000)) % 60;
                    long hours = (millis / (60 * 60 * 1000));
                    int days = (int) millis / (24 * 60 * 60 * 1000);
                    System.out.print(millis);
                    if (hours>0){
                        if (filteredPatientIntentList.get(position).getObjectPatient().isOnlinePatientFlag()) {
                            viewHolder.textViewMeetingStatus.setText("Wait: " +hours+" H , " + minutes+" M , "+filteredPatientIntentList.get(position).getCountArrivalByAppForPatient()+" Times");

                        }else{
                            viewHolder.textViewMeetingStatus.setText("Wait: " +hours+" H , " + minutes+" M");

                        }

                    }else{
                        if (filteredPatientIntentList.get(position).getObjectPatient().isOnlinePatientFlag()) {
                            viewHolder.textViewMeetingStatus.setText("Wait: "  + minutes+" M , "+filteredPatientIntentList.get(position).getCountArrivalByAppForPatient()+" Times");

                        }else{
                            viewHolder.textViewMeetingStatus.setText("Wait: "  + minutes+" M");

                        }

                    }
                    viewHolder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                    viewHolder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));

                }else{
                    // getDoneAt must be non-null here, since it is formatted without a check.
                    if (filteredPatientIntentList.get(position).getObjectPatient().isOnlinePatientFlag()) {
                        viewHolder.textViewMeetingStatus.setText("Done: " + df.format(filteredPatientIntentList.get(position).getDoneAt())+" , "+filteredPatientIntentList.get(position).getCountArrivalByAppForPatient()+" Times");

                    }else{
                        viewHolder.textViewMeetingStatus.setText("Done: " + df.format(filteredPatientIntentList.get(position).getDoneAt()));

                    }
                    viewHolder.textViewMeetingStatus.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                    viewHolder.viewLeft.setBackgroundColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                }

            }
            }
        }

        if (viewHolder.textViewReasonName != null && filteredPatientIntentList!=null) {
            // A row with no reason shows "+" in its place.
            if (filteredPatientIntentList.get(position).getObjReason()!=null) {
                String reason = filteredPatientIntentList.get(position).getObjReason().getNickName();
                viewHolder.textViewReasonName.setText(reason);
            }
            else{
                viewHolder.textViewReasonName.setText("+");
            }

        }
        if (viewHolder.circleImageView != null && filteredPatientIntentList!=null) {

            // Compares gender with the literal "Male", ignoring case, whereas the salutation
            // compares it with the male_lowercase resource. Any other gender gets the female
            // placeholder.
            if (filteredPatientIntentList.get(position).getObjectPatient().getGender().equalsIgnoreCase("Male")){
                viewHolder.circleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable .male_placeholder));

            }else{
                viewHolder.circleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.female_placeholder));

            }
        }

    }

    /**
     * Not part of RecyclerView.Adapter; it hands callers the intent at a position straight from
     * the current list.
     */
    public Object getItem(int position) {
        return filteredPatientIntentList.get(position);
    }

}
