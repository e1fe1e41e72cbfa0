/*
 * Binds each probable assistant doctor to a row with a profile image, a "Dr. first last" name, and
 * a checkbox. The rows come straight from DoctorDataProvider's arrayListProbableAssistant. That
 * list is sorted by first name on every bind before it is indexed by position. Checkbox state
 * comes from tempArrayAssDoctor. Each toggle adds or removes a doctor there and stores the list
 * back on the current doctor. Profile images are downloaded on demand, one NetworkInteraction per
 * doctor. imageHandler stores each result on the Doctor and redraws the list.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AddAssistantDoctorAdapter extends BaseAdapter implements NetworkInteraction.NetworkInteractionImageDataObserver {
    private Activity activity;
    private ProgressBar progressBarAssistant;
    /**
     * Starts empty for a current doctor with no assistants; the first checked box then assigns
     * this list to that doctor.
     */
    private ArrayList<Doctor> tempArrayAssDoctor = new ArrayList<>();

    public AddAssistantDoctorAdapter(Activity activity) {
        this.activity = activity;
        if (DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors != null) {
            // The reference is taken, not a copy, so toggles change the current doctor's list
            // directly.
            tempArrayAssDoctor = DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors;
        }
    }

    @Override
    public int getCount() {
        // Reads the provider list with no null check, so the adapter is usable only once that list
        // exists.
        return DoctorDataProvider.getInstance().arrayListProbableAssistant.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return placeholders; rows are identified only by their position in
        // the provider list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.add_assistant_doctor_single_row, null);
        }
        if (view != null) {
            // Skips binding when the provider list has become shorter than the position asked for.
            if (position < DoctorDataProvider.getInstance().arrayListProbableAssistant.size()) {
                CircleImageView profileImageAssistantDoctor = view.findViewById(R.id.profileImageAssistantDoctor);
                TextView textViewAssistantDoctorName = view.findViewById(R.id.textViewAssistantDoctorName);
                CheckBox checkBoxAssistantDoctor = view.findViewById(R.id.checkboxAssistantDoctor);
                // The field keeps only the progress bar of the most recently bound row;
                // imageHandler hides it only while that row still shows the doctor whose image
                // arrived.
                progressBarAssistant = view.findViewById(R.id.progressBarAssistantDoctor);
                // Removing the listener first stops a recycled row's old listener from firing on
                // setChecked and editing the selection for another doctor.
                checkBoxAssistantDoctor.setOnCheckedChangeListener(null);
                checkBoxAssistantDoctor.setChecked(false);
                if (DoctorDataProvider.getInstance().arrayListProbableAssistant != null) {
                    // The in-place sort makes each position mean first-name order on every bind;
                    // first names "Bo" and "Al" become [Al, Bo], so position 0 is Al.
                    // String.compareTo is case-sensitive, so uppercase initials sort before
                    // lowercase ones.
                    Collections.sort(DoctorDataProvider.getInstance().arrayListProbableAssistant, new Comparator<Doctor>() {
                        @Override
                        public int compare(Doctor doctor, Doctor t1) {
                            return doctor.getFirstName().compareTo(t1.getFirstName());
                        }
                    });
                    if (progressBarAssistant != null)
                        progressBarAssistant.setTag(DoctorDataProvider.getInstance().arrayListProbableAssistant.get(position).getId());
                    // The image is chosen in this order: a cached bitmap; then a download from the
                    // URL with the spinner shown; then a placeholder by gender; and with no
                    // gender, the male placeholder.
                    if (DoctorDataProvider.getInstance().arrayListProbableAssistant.get(position).getBitmap() != null) {
                        profileImageAssistantDoctor.setImageBitmap(DoctorDataProvider.getInstance().arrayListProbableAssistant.get(position).getBitmap());
                        if (progressBarAssistant != null) {
                            progressBarAssistant.setVisibility(View.GONE);
                        }
                    } else if (DoctorDataProvider.getInstance().arrayListProbableAssistant.get(position).getImageURL() != null) {
                        profileImageAssistantDoctor.setImageDrawable(null);
                        if (progressBarAssistant != null) {
                            progressBarAssistant.setVisibility(View.VISIBLE);
                        }
                        // A non-null objNetworkInteractionForImage marks a download already in
                        // flight, so rebinding the row never starts a second one; imageHandler
                        // clears it.
                        if (DoctorDataProvider.getInstance().arrayListProbableAssistant.get(position).objNetworkInteractionForImage == null) {
                            NetworkInteraction objNetworkInteraction = new NetworkInteraction();
                            objNetworkInteraction.idObj = DoctorDataProvider.getInstance().arrayListProbableAssistant.get(position).getId();
                            DoctorDataProvider.getInstance().arrayListProbableAssistant.get(position).objNetworkInteractionForImage = objNetworkInteraction;
                            objNetworkInteraction.addObserverImage(AddAssistantDoctorAdapter.this);
                            objNetworkInteraction.downloadImage(DoctorDataProvider.getInstance().arrayListProbableAssistant.get(position).getImageURL(), activity);
                        }
                    } else if (DoctorDataProvider.getInstance().arrayListProbableAssistant.get(position).getGender() != null) {
                        // Any gender other than "male", ignoring case, gets the female
                        // placeholder.
                        if (DoctorDataProvider.getInstance().arrayListProbableAssistant.get(position).getGender().equalsIgnoreCase("Male")) {
                            profileImageAssistantDoctor.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_doctor_profile_placeholder));
                        } else {
                            profileImageAssistantDoctor.setImageDrawable(activity.getResources().getDrawable(R.drawable.female_doctor_profile_placeholder));
                        }
                        if (progressBarAssistant != null) {
                            progressBarAssistant.setVisibility(View.GONE);
                        }
                    } else {
                        profileImageAssistantDoctor.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_doctor_profile_placeholder));
                        if (progressBarAssistant != null) {
                            progressBarAssistant.setVisibility(View.GONE);
                        }
                    }

                    if (textViewAssistantDoctorName != null) {
                        textViewAssistantDoctorName.setText("Dr. " + DoctorDataProvider.getInstance().arrayListProbableAssistant.get(position).getFirstName() + " " + DoctorDataProvider.getInstance().arrayListProbableAssistant.get(position).getLastName());
                    }
                    if (checkBoxAssistantDoctor != null) {
                        boolean idContains = false;
                        // Membership is decided by id, by scanning the whole selected list.
                        for (Doctor objDoctor : tempArrayAssDoctor) {
                            if (objDoctor.getId() == DoctorDataProvider.getInstance().arrayListProbableAssistant.get(position).getId()) {
                                idContains = true;
                            }
                        }
                        if (idContains) {
                            checkBoxAssistantDoctor.setChecked(true);
                        } else {
                            checkBoxAssistantDoctor.setChecked(false);
                        }
                        checkBoxAssistantDoctor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                                if (checked) {
                                    tempArrayAssDoctor.add(DoctorDataProvider.getInstance().arrayListProbableAssistant.get(position));
                                    DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors = tempArrayAssDoctor;
                                } else {
                                    // Unchecking removes the entry found by indexOf and then
                                    // stores the list back on the current doctor.
                                    tempArrayAssDoctor.remove(tempArrayAssDoctor.indexOf(DoctorDataProvider.getInstance().arrayListProbableAssistant.get(position)));
                                    DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors = tempArrayAssDoctor;
                                }
                            }
                        });
                    }
                }
            }
        }
        return view;
    }

    @Override
    public void imageHandler(Activity activity, NetworkInteraction objNetworkInteraction, Bitmap bitmap) {
        Doctor objDoctor = DoctorDataProvider.getInstance().hashMapIdToDoctor.get(objNetworkInteraction.idObj);
        objDoctor.setBitmap(bitmap);
        objDoctor.objNetworkInteractionForImage.removeObserverImage(this);
        objDoctor.objNetworkInteractionForImage = null;
        // Boxes idObj so it can be compared with the tag set during binding.
        if (progressBarAssistant != null && Integer.valueOf(objNetworkInteraction.idObj).equals(progressBarAssistant.getTag())) {
            progressBarAssistant.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }
}
