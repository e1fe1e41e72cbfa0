/*
 * Feeds the doctor-picking grid with one cell for the time slot's main doctor, followed by one
 * cell per assistant doctor in list order. Each cell shows "Dr. " plus the first name, the last
 * name when present, and either the photo or a gender placeholder. Name colours mark who is seeing
 * the patient now. A name is green only for the doctor of the patient intent's last meeting, and
 * only while that meeting has no end time; otherwise it uses the primary colour. All data is read
 * through the patient intent given to the constructor, so notifyDataSetChanged reflects later
 * changes made to that same object.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class GridViewMeetingsFragmentAdapter extends BaseAdapter{

    private Activity activity;
    /**
     * Supplies the doctors, through its time slot, and the meeting history used for colouring.
     */
    private PatientIntent objPatientIntent;

    public GridViewMeetingsFragmentAdapter(Activity context ,PatientIntent objPatientIntent) {
        this.activity=context;
        this.objPatientIntent=objPatientIntent;
    }

    /**
     * Example: two assistants give a count of 3, covering positions 0, 1 and 2. A null or empty
     * assistant list gives 1, just the main doctor.
     */
    @Override
    public int getCount() {

        // main doctor plus the assistant doctors
        if (objPatientIntent.getObjTimeSlot().getObjDoctor().arrayListAssDoctors!=null && objPatientIntent.getObjTimeSlot().getObjDoctor().arrayListAssDoctors.size()>0) {
            return objPatientIntent.getObjTimeSlot().getObjDoctor().arrayListAssDoctors.size()+1;
        }
        else{
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {

        // Same position mapping as getView: position 0 is the main doctor, and position n is the
        // assistant at index n-1.
        if (position==0) {
            return objPatientIntent.getObjTimeSlot().getObjDoctor();
        }
        return objPatientIntent.getObjTimeSlot().getObjDoctor().arrayListAssDoctors.get((position-1));
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0. The grid's click handler works from the position instead.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // One row layout serves every position, so a recycled view is reused whatever position it
        // came from. Every field is rebound below for that reason.
        if (view==null) {
            view=activity.getLayoutInflater().inflate(R.layout.row_doctor_list_gridview_imageview, null);
        }
        if (view!=null) {
            TextView textViewDoctorFirstNameGridView=view.findViewById(R.id.textViewDoctorFirstNameDoctorListGridView);
            TextView textViewDoctorLastNameGridView=view.findViewById(R.id.textViewDoctorLastNameDoctorListGridView);
            CircleImageView circleImageViewDoctorPhotoGridView=view.findViewById(R.id.doctorPhotoCircleImageViewDoctorListGridView);
            Doctor doctor=DoctorDataProvider.getInstance().getObjCurrentDoctor();
            
            // Main doctor cell.
            if (position==0) {
                if (textViewDoctorFirstNameGridView!=null) {
                    if (objPatientIntent.getObjTimeSlot().getObjDoctor()!=null) {
                        textViewDoctorFirstNameGridView.setText("Dr. "+objPatientIntent.getObjTimeSlot().getObjDoctor().getFirstName());
                    }

                    if (objPatientIntent!=null) {
                        // No meeting list means no meeting has been recorded for this patient, so
                        // the primary colour is used.
                        if (objPatientIntent.meetingArrayList==null) {
                            textViewDoctorFirstNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                        }
                        
                        else if (objPatientIntent.meetingArrayList.size()>0) {
                            // Only the last meeting in the list counts. A null end time means it
                            // is still running.
                            if (objPatientIntent.meetingArrayList.get((objPatientIntent.meetingArrayList.size()-1)).getEndTime()==null) {
                                String doctorFirstName=objPatientIntent.meetingArrayList.get((objPatientIntent.meetingArrayList.size()-1)).getObjDoctor().getFirstName();
                                // Green when the running meeting belongs to this cell's doctor,
                                // compared by id. For example, main doctor id 7 with a running
                                // meeting for doctor 7 turns green. A running meeting for an
                                // assistant leaves the main doctor's cell in the primary colour.
                                if (objPatientIntent.meetingArrayList.get((objPatientIntent.meetingArrayList.size()-1)).getObjDoctor().getId()==objPatientIntent.getObjTimeSlot().getObjDoctor().getId()) {
                                    textViewDoctorFirstNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_green_text_color));
                                }
                                else{
                                    textViewDoctorFirstNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                                }
                            }
                            else{
                                // Every branch sets a colour, so a recycled view that was green
                                // does not keep that colour.
                                textViewDoctorFirstNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                            }
                        }
                        else{
                            textViewDoctorFirstNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                        }
                    }
                }
                if (textViewDoctorLastNameGridView!=null) {
                    if (objPatientIntent.getObjTimeSlot().getObjDoctor()!=null) {
                        if (objPatientIntent.getObjTimeSlot().getObjDoctor().getLastName()!=null) {
                            // Set back to visible because a recycled view may have been hidden
                            // earlier for a doctor without a last name.
                            textViewDoctorLastNameGridView.setVisibility(View.VISIBLE);
                            textViewDoctorLastNameGridView.setText(objPatientIntent.getObjTimeSlot().getObjDoctor().getLastName());

                            if (objPatientIntent!=null) {
                                // Same colour rule as the first name, so both name lines of the
                                // cell match.
                                if (objPatientIntent.meetingArrayList==null) {
                                    textViewDoctorLastNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                                }
                                else if (objPatientIntent.meetingArrayList.size()>0) {
                                    if (objPatientIntent.meetingArrayList.get((objPatientIntent.meetingArrayList.size()-1)).getEndTime()==null) {
                                        if (objPatientIntent.meetingArrayList.get((objPatientIntent.meetingArrayList.size()-1)).getObjDoctor().getId()==objPatientIntent.getObjTimeSlot().getObjDoctor().getId()) {
                                            textViewDoctorLastNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_green_text_color));
                                        }
                                        else{
                                            textViewDoctorLastNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                                        }
                                    }
                                    else{
                                        textViewDoctorLastNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                                    }
                                }
                                else{
                                    textViewDoctorLastNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                                }
                            }
                        }
                        else{
                            // The line is hidden rather than blanked when the doctor has no last
                            // name.
                            textViewDoctorLastNameGridView.setVisibility(View.GONE);
                        }
                    }
                }
                if (circleImageViewDoctorPhotoGridView!=null) {
                    // A loaded bitmap takes priority. Otherwise the placeholder follows the
                    // gender, compared case-insensitively with "Male"; any other non-null gender
                    // gets the female placeholder.
                    if (objPatientIntent.getObjTimeSlot().getObjDoctor().getBitmap()!=null) {
                        circleImageViewDoctorPhotoGridView.setImageBitmap(objPatientIntent.getObjTimeSlot().getObjDoctor().getBitmap());
                    }
                    else if (objPatientIntent.getObjTimeSlot().getObjDoctor().getGender()!=null){
                        if (objPatientIntent.getObjTimeSlot().getObjDoctor().getGender().equalsIgnoreCase("Male")) {
                            circleImageViewDoctorPhotoGridView.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_doctor_profile_placeholder));
                        }
                        else{
                            circleImageViewDoctorPhotoGridView.setImageDrawable(activity.getResources().getDrawable(R.drawable.female_doctor_profile_placeholder));
                        }
                    }
                    else{
                        // A missing gender falls back to the male placeholder.
                        circleImageViewDoctorPhotoGridView.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_doctor_profile_placeholder));
                    }
                }
            }
            
            else if (position>0) {
                // Assistant cells. Position 1 reads arrayListAssDoctors.get(0), and position 3
                // reads get(2).
                if (textViewDoctorFirstNameGridView!=null) {

                    if (objPatientIntent.getObjTimeSlot().getObjDoctor().arrayListAssDoctors!=null) {
                        textViewDoctorFirstNameGridView.setText("Dr. "+objPatientIntent.getObjTimeSlot().getObjDoctor().arrayListAssDoctors.get((position-1)).getFirstName());
                    }

                    if (objPatientIntent!=null) {
                        if (objPatientIntent.meetingArrayList==null) {
                            textViewDoctorFirstNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                        }
                        
                        else if (objPatientIntent.meetingArrayList.size()>0) {
                            if (objPatientIntent.meetingArrayList.get((objPatientIntent.meetingArrayList.size()-1)).getEndTime()==null) {
                                // Compared with the id of the assistant at position-1. So while a
                                // meeting with the assistant at index 0 is running, the cell at
                                // position 1 turns green and the main doctor's cell does not.
                                if (objPatientIntent.meetingArrayList.get((objPatientIntent.meetingArrayList.size()-1)).getObjDoctor().getId()==objPatientIntent.getObjTimeSlot().getObjDoctor().arrayListAssDoctors.get((position-1)).getId()) {
                                    textViewDoctorFirstNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_green_text_color));
                                }
                                else{
                                    textViewDoctorFirstNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                                }
                            }
                            else{
                                // The last meeting has ended, so no assistant is highlighted, and
                                // this resets any green left on a recycled view.
                                textViewDoctorFirstNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                            }
                        }
                        else{
                            // An empty meeting list is treated like a missing one.
                            textViewDoctorFirstNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                        }
                    }
                }
                if (textViewDoctorLastNameGridView!=null) {
                    if (objPatientIntent.getObjTimeSlot().getObjDoctor().arrayListAssDoctors!=null) {
                        if (objPatientIntent.getObjTimeSlot().getObjDoctor().arrayListAssDoctors.get((position-1)).getLastName()!=null) {
                            // Restored to visible for the same recycling reason as in the main
                            // doctor cell.
                            textViewDoctorLastNameGridView.setVisibility(View.VISIBLE);
                            textViewDoctorLastNameGridView.setText(objPatientIntent.getObjTimeSlot().getObjDoctor().arrayListAssDoctors.get((position-1)).getLastName());

                            if (objPatientIntent!=null) {
                                if (objPatientIntent.meetingArrayList==null) {
                                    textViewDoctorLastNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                                }
                                else if (objPatientIntent.meetingArrayList.size()>0) {
                                    if (objPatientIntent.meetingArrayList.get((objPatientIntent.meetingArrayList.size()-1)).getEndTime()==null) {
                                        // Same id rule as the first name, keeping both lines of an
                                        // assistant's cell in one colour.
                                        if (objPatientIntent.meetingArrayList.get((objPatientIntent.meetingArrayList.size()-1)).getObjDoctor().getId()==objPatientIntent.getObjTimeSlot().getObjDoctor().arrayListAssDoctors.get((position-1)).getId()) {
                                            textViewDoctorLastNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_green_text_color));
                                        }
                                        else{
                                            textViewDoctorLastNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                                        }
                                    }
                                    else{
                                        textViewDoctorLastNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                                    }
                                }
                                else{
                                    textViewDoctorLastNameGridView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                                }
                            }
                        }
                        else{
                            // Assistant without a last name: the second line is removed from the
                            // layout.
                            textViewDoctorLastNameGridView.setVisibility(View.GONE);
                        }
                    }
                }
                if (circleImageViewDoctorPhotoGridView!=null) {
                    // Same photo fallback order as the main doctor: bitmap, then gender
                    // placeholder, then the male placeholder.
                    if (objPatientIntent.getObjTimeSlot().getObjDoctor().arrayListAssDoctors.get((position-1)).getBitmap()!=null) {
                        circleImageViewDoctorPhotoGridView.setImageBitmap(objPatientIntent.getObjTimeSlot().getObjDoctor().arrayListAssDoctors.get((position-1)).getBitmap());
                    }
                    else if (objPatientIntent.getObjTimeSlot().getObjDoctor().arrayListAssDoctors.get((position-1)).getGender()!=null){
                        if (objPatientIntent.getObjTimeSlot().getObjDoctor().arrayListAssDoctors.get((position-1)).getGender().equalsIgnoreCase("Male")) {
                            circleImageViewDoctorPhotoGridView.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_doctor_profile_placeholder));
                        }
                        else{
                            circleImageViewDoctorPhotoGridView.setImageDrawable(activity.getResources().getDrawable(R.drawable.female_doctor_profile_placeholder));
                        }
                    }
                    else{
                        // Null gender for an assistant also falls back to the male placeholder.
                        circleImageViewDoctorPhotoGridView.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_doctor_profile_placeholder));
                    }
                }
            }
        }

        // The same view object is returned whether it was freshly inflated or recycled.
        return view;
    }

}
