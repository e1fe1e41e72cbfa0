/*
 * Feeds a sectioned ListView of doctors, with the active list and the coming-soon list each
 * becoming a section. Each section is a header row followed by its doctor rows, or by a single
 * placeholder row when the list is empty. Both lists live in a map keyed by two localized resource
 * strings, and the sorted key order decides which section comes first. getCount, getItemViewType,
 * getItem and getView each recompute row positions from that map rather than caching a layout.
 * Profile images load lazily: getView starts a download, and imageHandler stores the bitmap on the
 * Doctor and redraws.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class DoctorParentAdapter extends BaseAdapter implements NetworkInteraction.NetworkInteractionImageDataObserver {

    private Activity mActivity;
    /**
     * Maps a section title (resource string text) to that section's doctor list; the constructor
     * creates the entries and setList only replaces values under keys already present, so the map
     * holds only those keys.
     */
    private HashMap<String, ArrayList<Doctor>> hashMapDoctorStateToArrDoctor = new HashMap<>();
    /**
     * Map keys in ascending String.compareTo order, rebuilt by setList; empty until then, which
     * keeps getCount at 0.
     */
    private ArrayList<String> keys;
    private HashMap<Integer, Doctor> hashMapPositionToDoctor = new HashMap<>();
    private TextView textViewEmptyListMessage;
    private ArrayList<Doctor> activeDoctorArrayList;
    private ArrayList<Doctor> comingSoonArrayList;

    private enum ViewType {
        DOCTOR_PROFILE_ROW, CALL_TEXT_ROW, EMPTY_TEXT_VIEW, HEADER
    }

    /**
     * Row count of the active section without its header: the list size, or 1 when the list is
     * empty to cover the placeholder row; getItem uses it to find where the second section starts,
     * and it stays 0 until setList runs.
     */
    private int activeDoctorCount = 0;
    private int comingSoonDoctorCount = 0;
    private ProgressBar progressBarDoctor;

    public DoctorParentAdapter(Activity activity, TextView emptyListTextView) {

        this.mActivity = activity;

        this.textViewEmptyListMessage = emptyListTextView;
        if (this.textViewEmptyListMessage != null) {
            this.textViewEmptyListMessage.setText(activity.getResources().getString(R.string.no_Doctors_available));
        }

        // Starts from the data provider's shared list objects; setList later swaps in the lists it
        // is given.
        activeDoctorArrayList = DoctorDataProvider.getInstance().arrayActiveParentDoctor;
        comingSoonArrayList = DoctorDataProvider.getInstance().arrayComingSoonParentDoctor;

        if (!hashMapDoctorStateToArrDoctor.containsKey(activity.getResources().getString(R.string.doctor_available))) {
            hashMapDoctorStateToArrDoctor.put(activity.getResources().getString(R.string.doctor_available), activeDoctorArrayList);
        }

        if (!hashMapDoctorStateToArrDoctor.containsKey(activity.getResources().getString(R.string.doctor_coming_soon))) {
            hashMapDoctorStateToArrDoctor.put(activity.getResources().getString(R.string.doctor_coming_soon), comingSoonArrayList);
        }

        // Left empty, so no rows are reported until setList builds the section order.
        keys = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Both arguments must be non-null, since their sizes are read directly. Example: 3 active and
     * 0 coming-soon doctors give activeDoctorCount 3 and comingSoonDoctorCount 1, the 1 being the
     * placeholder row.
     */
    public void setList(ArrayList<Doctor> activeDoctorArrayList, ArrayList<Doctor> comingSoonArrayList) {
        this.activeDoctorArrayList = activeDoctorArrayList;
        this.comingSoonArrayList = comingSoonArrayList;

        if (activeDoctorArrayList.size() == 0) {
            activeDoctorCount = 1;
        } else {
            activeDoctorCount = activeDoctorArrayList.size();
        }

        if (comingSoonArrayList.size() == 0) {
            comingSoonDoctorCount = 1;
        } else {
            comingSoonDoctorCount = comingSoonArrayList.size();
        }

        // The containsKey guards keep the map limited to the keys the constructor created.
        if (hashMapDoctorStateToArrDoctor.containsKey(mActivity.getResources().getString(R.string.doctor_available))) {
            hashMapDoctorStateToArrDoctor.put(mActivity.getResources().getString(R.string.doctor_available), activeDoctorArrayList);
        }

        if (hashMapDoctorStateToArrDoctor.containsKey(mActivity.getResources().getString(R.string.doctor_coming_soon))) {
            hashMapDoctorStateToArrDoctor.put(mActivity.getResources().getString(R.string.doctor_coming_soon), comingSoonArrayList);
        }

        Set<String> keySet = hashMapDoctorStateToArrDoctor.keySet();
        keys.clear();
        for (String key : keySet) {
            keys.add(key);
        }

        // Plain lexicographic order, so which section comes first depends on the text of the two
        // resource strings in the current locale.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }

        });
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();

        // The empty message shows only when both lists are null or empty; one non-empty list hides
        // it, even though the empty section still gets its placeholder row.
        if (activeDoctorArrayList == null || activeDoctorArrayList.size() <= 0) {
            if (comingSoonArrayList == null || comingSoonArrayList.size() <= 0) {
                if (textViewEmptyListMessage != null) {
                    textViewEmptyListMessage.setVisibility(View.VISIBLE);
                }
            } else {
                if (textViewEmptyListMessage != null) {
                    textViewEmptyListMessage.setVisibility(View.GONE);
                }
            }
        } else {
            if (textViewEmptyListMessage != null) {
                textViewEmptyListMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the adapter's own map object, not a copy, so callers share its contents.
     */
    public HashMap<Integer, Doctor> getHashMapPositionToDoctor() {
        return hashMapPositionToDoctor;
    }

    @Override
    public int getItemViewType(int position) {
        // Each section starts with a header row; an empty section is followed by one placeholder row
        ArrayList<Integer> section = new ArrayList<>();
        ArrayList<Integer> emptyListSection = new ArrayList<>();
        ArrayList<Doctor> arrayListDoctor = new ArrayList<>();

        int totalDoctorCount = 0;
        int viewType = ViewType.DOCTOR_PROFILE_ROW.ordinal();
        int headerSection = 0;
        int contentSection = 0;
        // The header of section i sits at i plus the rows of all earlier sections (their doctor
        // count, or 1 for an empty list's placeholder), and a placeholder sits right after its
        // header. Example: sections of 2 and 0 doctors put headers at 0 and 3, doctors at 1 and 2,
        // and the placeholder at 4.
        for (int i = 0; i < keys.size(); i++) {
            section.add(i + contentSection);
            String key = keys.get(i);
            arrayListDoctor = hashMapDoctorStateToArrDoctor.get(key);

            if (arrayListDoctor.size() == 0) {
                emptyListSection.add(i + contentSection + arrayListDoctor.size() + 1);
                headerSection++;
                contentSection = contentSection + arrayListDoctor.size() + 1;
            } else {
                contentSection = contentSection + arrayListDoctor.size();
                headerSection++;
            }

            totalDoctorCount += arrayListDoctor.size();
        }

        // Headers are checked before placeholders; any position matching neither is a doctor row,
        // and CALL_TEXT_ROW is never returned.
        for (int index : section) {
            if (index == position) {
                return viewType = ViewType.HEADER.ordinal();
            }
        }

        for (int emptyIndex : emptyListSection) {
            if (emptyIndex == position) {
                return viewType = ViewType.EMPTY_TEXT_VIEW.ordinal();
            }
        }

        return viewType;


    }

    @Override
    public int getViewTypeCount() {
        // Declaring all four enum values as view types makes ListView hand getView only recycled
        // views of the same type as the row.
        return ViewType.values().length;
    }

    @Override
    public int getCount() {
        int count = 0;
        // One header per section, every doctor, and one placeholder per empty list; with 2 and 0
        // doctors this gives 2 + 2 + 1 = 5, matching the positions getItemViewType assigns.
        int headerCount = keys.size();
        int emptyListCount = 0;
        for (String key : keys) {
            ArrayList<Doctor> arrayListDoctor = hashMapDoctorStateToArrDoctor.get(key);
            count += arrayListDoctor.size();
            if (arrayListDoctor.size() == 0) {
                emptyListCount++;
            }
        }

        return headerCount + count + emptyListCount;
    }

    @Override
    public Object getItem(int i) {

        // The index arithmetic treats the active list as the first section: positions 1 to
        // activeDoctorCount are active doctors, the next header sits at activeDoctorCount + 1, and
        // coming-soon doctors start at activeDoctorCount + 2. Example: with 2 active doctors,
        // position 4 returns comingSoonArrayList.get(0). Header and placeholder rows return null.
        if (getItemViewType(i) == ViewType.DOCTOR_PROFILE_ROW.ordinal()) {
            if (activeDoctorCount > 0) {
                if (i <= activeDoctorCount) {
                    if (activeDoctorArrayList != null && activeDoctorArrayList.size() > 0) {
                        return activeDoctorArrayList.get(i - 1);
                    }
                } else {
                    if (i > activeDoctorCount + 1) {
                        if (comingSoonArrayList != null && comingSoonArrayList.size() > 0) {
                            return comingSoonArrayList.get(i - (activeDoctorCount + 2));
                        }
                    }
                }
            } else {
                if (comingSoonDoctorCount > 0) {
                    if (comingSoonArrayList != null && comingSoonArrayList.size() > 0) {
                        return comingSoonArrayList.get(i - 1);
                    }
                }
            }
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        TextView textViewName;
        TextView textViewDept;
        TextView textViewStatus;
        TextView textViewOnlineIndicator;

        CircleImageView circleImageViewProfile;

        Doctor doctor = null;
        String header = null;
        int viewType = getItemViewType(i);
        // Views are inflated only when ListView has none to recycle. Passing null as the parent
        // means layout params from the row XML root are not applied.
        if (view == null) {

            if (viewType == ViewType.DOCTOR_PROFILE_ROW.ordinal()) {
                view = mActivity.getLayoutInflater().inflate(R.layout.three_textview_row_imageview, null);
            } else if (viewType == ViewType.EMPTY_TEXT_VIEW.ordinal()) {
                view = mActivity.getLayoutInflater().inflate(R.layout.row_single_line_text, null);
            } else if (viewType == ViewType.HEADER.ordinal()) {
                view = mActivity.getLayoutInflater().inflate(R.layout.row_header, null);
            }
        }

        if (view != null) {

            // A local sorted copy of the keys, built the same way as in setList, so it has the
            // same order as the field it shadows.
            ArrayList<String> keys = new ArrayList<>();
            Set<String> keySet = hashMapDoctorStateToArrDoctor.keySet();
            for (String key : keySet) {
                keys.add(key);
            }

            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }

            });

            if (viewType == ViewType.HEADER.ordinal()) {
                int sectionCount = 0;
                // sectionCount walks header positions: each earlier section adds its doctors plus
                // its header, or 2 (header and placeholder) when empty, so with 2 and 0 doctors
                // the headers land at 0 and 3. The loop stops at the section whose header position
                // equals i, and header stays null if none matches.
                for (int j = 0; j < keys.size(); j++) {
                    if (sectionCount != i) {

                        ArrayList<Doctor> arrDoctor = hashMapDoctorStateToArrDoctor.get(keys.get(j));
                        if (arrDoctor.size() == 0) {
                            //no doctor available
                            sectionCount = sectionCount + arrDoctor.size() + 2;
                        } else {
                            sectionCount = sectionCount + arrDoctor.size() + 1;
                        }
                    } else {

                        // All three branches pick the same key.
                        if (sectionCount == 0) {
                            header = keys.get(j);
                        } else if (sectionCount == 1) {
                            header = keys.get(j);
                        } else {
                            header = keys.get(j);
                        }
                        break;
                    }
                }

                TextView sectionHeaderTextView = view.findViewById(R.id.sectionHeaderTextView);
                if (sectionHeaderTextView != null) {
                    sectionHeaderTextView.setText(header);
                }
            } else if (viewType == ViewType.DOCTOR_PROFILE_ROW.ordinal()) {
                // counter tracks position minus one, advancing for each doctor and for each
                // section's extra rows, and the doctor whose counter equals i - 1 is taken.
                // Example: sections of 2 and 3 doctors reach counter 3 at the second section's
                // first doctor, which is position 4. The scan keeps going after a match.
                int counter = 0;
                for (int j = 0; j < keys.size(); j++) {
                    String key = keys.get(j);
                    ArrayList<Doctor> arrDoctor = hashMapDoctorStateToArrDoctor.get(key);
                    for (int k = 0; k < arrDoctor.size(); k++) {
                        if (counter == i - 1) {
                            //doctor found
                            doctor = arrDoctor.get(k);
                        }
                        counter++;
                    }
                    if (arrDoctor.size() == 0) {
                        counter++;
                        counter++;
                    } else {
                        counter++;
                    }
                }

                textViewName = view.findViewById(R.id.parentDoctorFirstNameTextView);
                textViewDept = view.findViewById(R.id.parentDoctorDepartmentTextView);
                textViewStatus = view.findViewById(R.id.parentDoctorStatusTextView);
                circleImageViewProfile = view.findViewById(R.id.profilePhotoImageView);
                textViewOnlineIndicator = view.findViewById(R.id.onlineBadgeTV);

                // The field keeps the progress bar of the most recently bound doctor row;
                // imageHandler hides it only while that row still shows the doctor whose image
                // arrived.
                progressBarDoctor = view.findViewById(R.id.progressBarProfile);
                if (progressBarDoctor != null)
                    progressBarDoctor.setTag(doctor);
                // The online badge is hidden on every doctor row.
                textViewOnlineIndicator.setVisibility(View.GONE);

                if (doctor != null) {
                    if (textViewName != null && textViewDept != null && textViewStatus != null) {
                        // The name reads "Dr. " plus the first name, with the last name appended
                        // unless it is empty or the literal text "null"; with no first name the
                        // field is set to an empty string.
                        String prefix = "";
                        if (doctor != null) {
                            if (doctor.getFirstName() != null) {
                                prefix = "Dr. " + doctor.getFirstName();

                                if (doctor.getLastName() != null) {
                                    if (!doctor.getLastName().isEmpty() && !doctor.getLastName().equals("null")) {
                                        prefix = prefix + " " + doctor.getLastName();
                                    }
                                }
                            }

                            textViewName.setText(prefix);
                        }

                        if (doctor.getObjDepartment() != null && doctor.getObjDepartment().getName() != null) {
                            textViewDept.setText(doctor.getObjDepartment().getName());
                        }

                        if (doctor.getStatus() != null) {
                            textViewStatus.setText(doctor.getStatus());
                        }
                    }

                    // Image source priority: the bitmap cached on the Doctor, then a download from
                    // its URL, then a gender icon.
                    if (circleImageViewProfile != null) {
                        if (doctor.getBitmap() != null) {
                            circleImageViewProfile.setImageBitmap(doctor.getBitmap());
                            if (progressBarDoctor != null) {
                                progressBarDoctor.setVisibility(View.GONE);
                            }
                        } else {
                            if (doctor.getImageURL() != null) {
                                // Clearing the image keeps a recycled row from showing the
                                // previous doctor's picture while the download runs.
                                circleImageViewProfile.setImageDrawable(null);
                                if (progressBarDoctor != null) {
                                    progressBarDoctor.setVisibility(View.VISIBLE);
                                }
                                // A new NetworkInteraction with this adapter as observer is
                                // created on every bind of a doctor without a cached bitmap, so a
                                // row rebound before its download finishes starts another one;
                                // objectSource carries the doctor through to imageHandler.
                                NetworkInteraction networkInteraction = new NetworkInteraction();
                                networkInteraction.addObserverImage(this);
                                networkInteraction.objectSource = doctor;
                                networkInteraction.downloadImage(doctor.getImageURL(), mActivity);
                            } else {
                                // Gender "Male" in any letter case gets the male icon, any other
                                // non-null value gets the female icon, and a null gender gets the
                                // male icon.
                                if (doctor.getGender() != null) {
                                    if (doctor.getGender().equalsIgnoreCase("Male")) {
                                        circleImageViewProfile.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.male_doctor_icon));
                                    } else {
                                        circleImageViewProfile.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.female_doctor_icon));
                                    }

                                    if (progressBarDoctor != null) {
                                        progressBarDoctor.setVisibility(View.GONE);
                                    }
                                } else {
                                    circleImageViewProfile.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.male_doctor_icon));

                                    if (progressBarDoctor != null) {
                                        progressBarDoctor.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (viewType == ViewType.EMPTY_TEXT_VIEW.ordinal()) {
                TextView textView = view.findViewById(R.id.rowSingleLineTextTextView);
                textView.setText("No Doctor Available");
            }
        }

        return view;
    }

    @Override
    public void coverImageHandler(Activity activity, NetworkInteraction networkInteraction, Bitmap bitmap) {

    }

    @Override
    public void imageHandler(Activity activity, NetworkInteraction networkInteraction, Bitmap bitmap) {
        Doctor objParentDoctor = (Doctor) networkInteraction.objectSource;
        // Storing the bitmap on the Doctor makes the next getView for that doctor take the
        // cached-bitmap branch, which is how the redraw from notifyDataSetChanged shows the
        // picture.
        objParentDoctor.setBitmap(bitmap);
        // Detaching the observer ends this download's link to the adapter.
        networkInteraction.removeObserverImage(this);
        if (progressBarDoctor != null && progressBarDoctor.getTag() == objParentDoctor) {
            progressBarDoctor.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }
}
