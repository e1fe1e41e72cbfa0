/*
 * Shows patients as tappable rows with a salutation and capitalized name, the spouse name or
 * hospital id, the phone, a gender placeholder photo and a tint for online patients. The adapter
 * keeps the list it was given, so addToList and clearList change the caller's list too. Tapping a
 * row opens PatientMeetingActivity with the patient as an extra and logs the tap to analytics.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrelix.neodoctor.Patient;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.activities.PatientMeetingActivity;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class PatientListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Patient> patientList;
    private TextView textViewEmptyListMessage;
    /**
     * Shared across rows, but recomputed in each getView before it is used.
     */
    private String salutation = "";

    public PatientListAdapter(Activity activity, ArrayList<Patient> patientList, TextView textViewEmptyListMessage) {
        this.activity = activity;
        this.patientList = patientList;
        this.textViewEmptyListMessage = textViewEmptyListMessage;
        // Sets the empty-message text once; addToList decides when it is visible.
        this.textViewEmptyListMessage.setText("No matching records found");
    }

    @Override
    public int getCount() {
        return patientList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.adapter_patient_list, null);
        }

        if (view != null) {
            final TextView patientNameTextView = view.findViewById(R.id.patientNameTextView);
            TextView spouseNameTextView = view.findViewById(R.id.spouseNameTextView);
            TextView mobileNumberTextView = view.findViewById(R.id.mobileNumberTextView);
            CircleImageView profilePhotoImageView = view.findViewById(R.id.profilePhotoImageView);
            LinearLayout regularLayout = view.findViewById(R.id.regularLayout);
            RelativeLayout mainItemRelativeLayout = view.findViewById(R.id.mainItemRelativeLayout);

            mainItemRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PatientMeetingActivity.class);
                    // The patient is read at tap time by the row's final position.
                    intent.putExtra("patient", (Serializable) patientList.get(position));
                    activity.startActivity(intent);
                    AnalyticsApplication.setDataTOServer("Searched Patient " + patientList.get(position).getFirstName(), "Click", "");

                }
            });

            if (patientList.get(position).isOnlinePatientFlag()) {
                regularLayout.setBackgroundColor(activity.getResources().getColor(R.color.from_patient_app_color));
                // An alpha of 100 out of 255 makes the online-patient color partly transparent.
                regularLayout.getBackground().setAlpha(100);
            } else {
                regularLayout.setBackgroundColor(activity.getResources().getColor(R.color.neo_white_color_common));
            }

            // getGender must be non-null. Any value other than the male resource string gives Mrs.
            // The photo check below compares with the literal "Male" instead.
            if (patientList.get(position).getGender().equalsIgnoreCase(activity.getResources().getString(R.string.male_lowercase))) {
                salutation = "Mr.";
            } else {
                salutation = "Mrs.";
            }

            if (patientList.get(position).getGender().equalsIgnoreCase("Male")) {
                profilePhotoImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_placeholder));
            } else {
                profilePhotoImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.female_placeholder));
            }


            // If both names are null, the name text is cleared.
            if (patientList.get(position).getFirstName() != null) {
                if (patientList.get(position).getLastName() != null) {
                    // capitalizeFully capitalizes each word and lowercases the rest, so "aNIL
                    // KUMAR" with male gender shows "Mr. Anil Kumar".
                    String patientFullName = patientList.get(position).getFirstName() + " " + patientList.get(position).getLastName();
                    patientNameTextView.setText(salutation + " " + capitalizeFirstLetter(patientFullName));
                } else {
                    String patientName = patientList.get(position).getFirstName();
                    patientNameTextView.setText(salutation + " " + capitalizeFirstLetter(patientName));
                }
            } else {
                if (patientList.get(position).getLastName() != null) {
                    String patientName = patientList.get(position).getLastName();
                    patientNameTextView.setText(salutation + " " + capitalizeFirstLetter(patientName));
                } else {
                    patientNameTextView.setText("");
                }
            }



            // Without a spouse name, the hospital id fills this line without capitalization.
            if (patientList.get(position).getSpouseName() != null) {
                spouseNameTextView.setText(capitalizeFirstLetter(patientList.get(position).getSpouseName()));
            } else {
                spouseNameTextView.setText(patientList.get(position).getHospitalId());
            }

            if (patientList.get(position).getPhone() != null) {
                mobileNumberTextView.setText(patientList.get(position).getPhone());
            } else {
                mobileNumberTextView.setText("");
            }


        }

        return view;
    }

    /**
     * Appends and sets the empty message before redrawing. The message shows only if both the
     * current list and the batch are empty.
     */
    public void addToList(List<Patient> patientList1) {
        this.patientList.addAll(patientList1);
        if (this.patientList.isEmpty()) {
            textViewEmptyListMessage.setVisibility(View.VISIBLE);
        } else {
            textViewEmptyListMessage.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the list without changing the empty message's visibility.
     */
    public void clearList() {
        this.patientList.clear();
        notifyDataSetChanged();
    }


    /**
     * Capitalizes every word, not just the first, through WordUtils.capitalizeFully.
     */
    public static String capitalizeFirstLetter(String original) {
        
        return  WordUtils.capitalizeFully(original);
    }
}
