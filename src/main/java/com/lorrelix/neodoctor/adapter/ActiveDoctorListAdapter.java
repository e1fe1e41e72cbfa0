/*
 * Lists doctors as rows that read "Dr." plus the doctor's name and "'s Patient", and hands the
 * tapped doctor to the owning NotificationSendPersonList through callIntent. setList swaps in a
 * new list and refreshes. The refresh override also hides the supplied empty-state view whenever
 * the list has rows. The row whose doctor id equals the id given to the constructor is drawn in
 * the accent colour.
 */
package com.lorrelix.neodoctor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.activities.NotificationSendPersonList;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.Notification;

import java.util.ArrayList;
import java.util.List;

public class ActiveDoctorListAdapter extends BaseAdapter{
    private NotificationSendPersonList activity;
    private List<Doctor> doctorList;
    private TextView emptyTextView;
    private String doctorId;
    private Notification notification;

    public ActiveDoctorListAdapter(NotificationSendPersonList activity, TextView emptyTextView, String myDoctorId, Notification notification){
        this.activity = activity;
        doctorList = new ArrayList<>();
        this.emptyTextView = emptyTextView;
        this.doctorId = myDoctorId;
        this.notification = notification;
        // The text is set once here; only its visibility changes later, in notifyDataSetChanged.
        this.emptyTextView.setText("No Doctors");
    }

    /**
     * The list is kept by reference, not copied. It must be non-null because notifyDataSetChanged
     * reads its size straight away.
     */
    public void setList(List<Doctor> list){
        doctorList = list;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // call the superclass method first
        super.notifyDataSetChanged();
        // Runs after every data change, so the empty-state view follows the list: it is shown for
        // zero rows and gone for one or more.
        if (doctorList.size()>0){
            emptyTextView.setVisibility(View.GONE);
        }else {
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getCount() {
        return doctorList.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads each Doctor straight from the list, so neither the item lookup nor the id
        // is used; they return null and 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated only when ListView has none to reuse.
        if (convertView==null){
            convertView = activity.getLayoutInflater().inflate(R.layout.row_single_line_text,parent,false);
        }
        if (convertView!=null){
            LinearLayout linearLayoutRoot = convertView.findViewById(R.id.linearLayoutCommon);
            final TextView doctorTextView = convertView.findViewById(R.id.rowSingleLineTextTextView);
            final Doctor doctor = doctorList.get(position);
            if (doctorTextView !=null){
                String tempString = null;
                // A first name "Anna" and last name "Lee" give "Dr.Anna Lee's Patient"; with no
                // last name the text is "Dr.Anna's Patient". A null first name leaves the row
                // blank even if the last name is set.
                if (doctor.getFirstName()!=null){
                    tempString = "Dr." + doctor.getFirstName();
                    if (doctor.getLastName()!=null){
                        tempString = tempString + " " + doctor.getLastName();
                    }
                    tempString = tempString + "'s Patient";
                    doctorTextView.setText(tempString);
                    doctorTextView.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
                } else {
                    doctorTextView.setText(tempString);
                }
                // Without a constructor id, the colour set in the branch above stays. With one,
                // the matching row is highlighted and every other row is reset to black, which
                // also clears a highlight left on a recycled view.
                if (this.doctorId!=null){
                    if (this.doctorId.equals(doctor.getDoctorId())){
                        doctorTextView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_color_accent));
                    }
                    else {
                        doctorTextView.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
                    }
                }
                // A new listener is set on each bind, so a recycled row reports the doctor it now
                // shows, not the one it was inflated for.
                linearLayoutRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.callIntent(doctor);
                    }
                });
            }
        }
        return convertView;
    }
}
