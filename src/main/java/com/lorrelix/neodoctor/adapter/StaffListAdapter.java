/*
 * Lists staff rows with a formatted name, mobile number, role line, profile picture and an active
 * badge, and optionally checkboxes for picking staff. Rows are kept with active staff first. The
 * selection is a separate list holding the same Staff objects as the rows; checkbox clicks toggle
 * it and callers read it through getSelectedStaffList. Pictures load lazily: a bind with no cached
 * bitmap starts a download tagged with its Staff, and imageHandler stores the bitmap on that Staff
 * or records the URL as failed, then redraws. As a StaffDataProvider observer, a JSONObject notice
 * starts a full refetch, and a List notice loads the provider's list, refreshes the logged-in
 * staff in UserSingleton and asks for the navigation drawer to be rebuilt.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.RecreateNavigationDrawerObserver;
import com.lorrelix.neodoctor.data_providers.StaffDataProvider;
import com.lorrelix.neodoctor.models.Staff;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class StaffListAdapter extends BaseAdapter implements NetworkInteraction.NetworkInteractionImageDataObserver, StaffDataProvider.StaffDataProviderObserver {
    private Activity activity;
    private List<Staff> staffList;
    private List<Staff> selectedStaffList;
    private TextView emptyTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecreateNavigationDrawerObserver recreateNavigationDrawerObserver;
    /**
     * When true every row shows its checkbox; the first constructor leaves it false.
     */
    private boolean isEditable;
    private String doctorId;
    /**
     * Holds the spinner of the row bound most recently, since each getView overwrites it; its tag
     * is that row's Staff, which imageHandler compares against.
     */
    private ProgressBar progressBar;
    /**
     * URLs whose download came back without a bitmap. They stay here for the adapter's life, so
     * those rows show the default icon instead of downloading again.
     */
    private final Set<String> failedImageUrls = new HashSet<>();

    /**
     * Returns the live list, not a copy, so later checkbox clicks change what the caller holds.
     */
    public List<Staff> getSelectedStaffList() {
        return selectedStaffList;
    }

    /**
     * This constructor sets the drawer observer, so list updates rebuild the navigation drawer;
     * the rows are not editable and there is no doctorId.
     */
    public StaffListAdapter(Activity activity, TextView emptyTextView, SwipeRefreshLayout swipeRefreshLayout, RecreateNavigationDrawerObserver recreateNavigationDrawerObserver) {
        this.activity = activity;
        this.staffList = new ArrayList<>();
        this.selectedStaffList = new ArrayList<>();
        this.emptyTextView = emptyTextView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.recreateNavigationDrawerObserver = recreateNavigationDrawerObserver;
    }
    /**
     * This constructor has no drawer observer, so staffDataChanged skips the drawer rebuild; a
     * null doctorId leaves the field null.
     */
    public StaffListAdapter(Activity activity,TextView emptyTextView,SwipeRefreshLayout swipeRefreshLayout,String doctorId,boolean isEditable) {
        this.activity = activity;
        this.staffList = new ArrayList<>();
        this.selectedStaffList = new ArrayList<>();
        this.emptyTextView = emptyTextView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        if(doctorId!=null){
            this.doctorId=doctorId;
        }
        this.isEditable = isEditable;
    }

    /**
     * staffList must be non-null, because addAll is called on it without a check.
     */
    public void setList(List<Staff> staffList) {
        this.staffList.clear();
        this.staffList.addAll(staffList);

        // Active staff first
        Collections.sort(this.staffList, new Comparator<Staff>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public int compare(Staff obj1, Staff obj2) {
                // Arguments are swapped so true sorts first: with obj1 inactive and obj2 active,
                // compare(true, false) is 1, so obj1 goes after obj2. Collections.sort is stable,
                // so staff with equal status keep their input order.
                return Boolean.compare(obj2.isActive(), obj1.isActive());
            }
        });

        notifyDataSetChanged();
    }

    /**
     * Must run after setList. Each given staff is matched by staffId against the current rows, and
     * the row's own object is stored, so the contains check in getView finds it; with no rows the
     * selection ends up empty, and an id given twice is added twice.
     */
    public void setSelectedStaffList(List<Staff> selectedStaffList) {
        this.selectedStaffList.clear();
        if(staffList!=null && staffList.size() > 0){
            for (Staff staff : selectedStaffList){
                for (Staff staffInList : staffList){
                    if(staff.getStaffId().equals(staffInList.getStaffId())){
                        this.selectedStaffList.add(staffInList);
                    }
                }
            }
        }

        // Nothing here calls notifyDataSetChanged, so the checkboxes show the new selection only
        // on the next redraw.
        Collections.sort(this.selectedStaffList, new Comparator<Staff>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public int compare(Staff obj1, Staff obj2) {
                return Boolean.compare(obj2.isActive(), obj1.isActive());
            }
        });


    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (staffList.size() > 0)
            emptyTextView.setVisibility(View.GONE);
        else
            emptyTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getCount() {
        return staffList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when there are no rows.
        if ((staffList != null) && (staffList.size() > 0))
            return staffList.get(position);
        else return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows have no stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.three_textview_row_imageview, null);
        }

        if (convertView != null) {
            final Staff staff = staffList.get(position);
            final TextView nameTextView = convertView.findViewById(R.id.parentDoctorFirstNameTextView);
            TextView parentDoctorDepartmentTextView = convertView.findViewById(R.id.parentDoctorDepartmentTextView);
            TextView parentDoctorStatusTextView = convertView.findViewById(R.id.parentDoctorStatusTextView);
            final CircleImageView profileImageView = convertView.findViewById(R.id.profilePhotoImageView);
            final CheckBox checkBox = convertView.findViewById(R.id.staffCheckBox);
            progressBar = convertView.findViewById(R.id.progressBarProfile);
            if (progressBar != null)
                progressBar.setTag(staff);
            ImageView threeDotsImageView = convertView.findViewById(R.id.threeDotsImageView);
            threeDotsImageView.setVisibility(View.GONE);
            TextView onlineBadgeTextView = convertView.findViewById(R.id.onlineBadgeTV);
            onlineBadgeTextView.setVisibility(View.VISIBLE);
            // Drops the listener left by the staff this recycled view showed before; if staff is
            // null the box stays without a handler.
            checkBox.setOnClickListener(null);


            if (isEditable)
                checkBox.setVisibility(View.VISIBLE);
            else checkBox.setVisibility(View.GONE);
            if (staff != null) {
                if (nameTextView != null) {
                    // The title is "Mr." only for gender exactly "Male" and "Mrs." for any other
                    // non-null gender, and each name gets its first letter upper-cased; e.g.
                    // "Male", "ab", "cd" gives "Mr. Ab Cd". A null first name clears the text
                    // whatever the gender.
                    String name = "";
                   if(staff.getGender()!=null){
                       name+=(staff.getGender().equals("Male") ? "Mr." : "Mrs.");
                   }
                    if(staff.getFirstName()!=null){
                        name+=(" " + staff.getFirstName().substring(0, 1).toUpperCase() + staff.getFirstName().substring(1));
                        if(staff.getLastName()!=null)
                            name+=(" " + staff.getLastName().substring(0, 1).toUpperCase() + staff.getLastName().substring(1));
                    } else name = null;
                    nameTextView.setText(name);
                }

                if (parentDoctorDepartmentTextView != null) {
                    if(staff.getMobileNumber()!=null){
                        parentDoctorDepartmentTextView.setText(staff.getMobileNumber());
                    }
                }
                if (parentDoctorStatusTextView != null) {
                    // Order of the role line: the admin label first, then "Dr." with the linked
                    // doctor's names, and otherwise the hospital staff label, which also covers a
                    // linked doctor with no first name.
                    if(staff.isAdmin()){
                        parentDoctorStatusTextView.setText(activity.getResources().getString(R.string.admin));
                    }else if(staff.getObjDoctorForStaff()!=null){
                        String doctorName = null;
                        if(staff.getObjDoctorForStaff().getFirstName()!=null){
                            doctorName = "Dr. "+staff.getObjDoctorForStaff().getFirstName();
                            if(staff.getObjDoctorForStaff().getLastName()!=null)
                                doctorName+=" "+staff.getObjDoctorForStaff().getLastName();
                        }
                        if(doctorName!=null){
                            parentDoctorStatusTextView.setText(doctorName);
                        }else parentDoctorStatusTextView.setText(activity.getResources().getString(R.string.hospital_staff));
                    } else{
                        parentDoctorStatusTextView.setText(activity.getResources().getString(R.string.hospital_staff));
                    }

                }
                if(profileImageView!=null){
                    // Picture order: cached bitmap, then a download if the URL is non-empty and
                    // has not failed, then a gender and admin icon, where the gender check ignores
                    // case unlike the title above, then the male icon when gender is null.
                    if (staff.getBitmap() != null) {
                        profileImageView.setImageBitmap(staff.getBitmap());
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    } else if ((staff.getImageURL() != null) && (!staff.getImageURL().isEmpty()) && !failedImageUrls.contains(staff.getImageURL())) {
                        // Cleared so a recycled view does not show the previous row's picture
                        // while this one downloads.
                        profileImageView.setImageDrawable(null);
                        // objectSource tags the request with this Staff, so imageHandler knows
                        // which row the reply belongs to.
                        NetworkInteraction networkInteractionForImage = new NetworkInteraction();
                        networkInteractionForImage.addObserverImage(this);
                        networkInteractionForImage.objectSource = staff;
                        networkInteractionForImage.downloadImage(staff.getImageURL(), activity);

                    } else if (staff.getGender() != null) {
                        if (staff.getGender().equalsIgnoreCase("Male")) {
                            if(staff.isAdmin()){
                                profileImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.admin_male_staff_icon));
                            }else
                                profileImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.man_staff_icon));
                        } else {
                            if(staff.isAdmin()){
                                profileImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.admin_female_staff_icon));
                            }else
                                profileImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.female_staff_icon));
                        }
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    } else {
                        if(staff.isAdmin()){
                            profileImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.admin_male_staff_icon));
                        }else
                            profileImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.man_staff_icon));
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    }
                }

               // Green check badge for active staff, red cross otherwise.
               if(staff.isActive()){
                   onlineBadgeTextView.setBackground(activity.getResources().getDrawable(R.drawable.right_icon_with_green_background));
               }
               else onlineBadgeTextView.setBackground(activity.getResources().getDrawable(R.drawable.cross_icon_with_red_background));

                if(selectedStaffList!=null){
                    // Checked state comes from the selection list on every bind, so a recycled box
                    // never keeps the previous row's tick.
                    if(selectedStaffList.contains(staff))
                        checkBox.setChecked(true);
                    else  checkBox.setChecked(false);
                }
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles this Staff in the selection without redrawing, since the box
                        // already shows the new state.
                        if(selectedStaffList.contains(staff))
                            selectedStaffList.remove(staff);
                        else selectedStaffList.add(staff);
                    }
                });
            }
        }
        return convertView;
    }


    /**
     * Caches the bitmap on the Staff that started the request, then redraws so its row uses it. A
     * null bitmap marks the URL as failed, so the next bind shows the default icon instead of
     * downloading again.
     */
    @Override
    public void imageHandler(Activity requestActivity,NetworkInteraction source, Bitmap imageBitmap) {
        // Every download started here sets objectSource to a Staff, so the cast holds for those
        // requests.
        Staff objStaffSource =  (Staff) source.objectSource;
        if (objStaffSource != null && imageBitmap != null) {
            objStaffSource.setBitmap(imageBitmap);
        } else if (objStaffSource != null && objStaffSource.getImageURL() != null) {
            failedImageUrls.add(objStaffSource.getImageURL());
        }
        // Only the last bound row's spinner is reachable through the field; notifyDataSetChanged
        // rebinds the other rows, and a row with a cached bitmap hides its own spinner.
        if (progressBar != null && progressBar.getTag() == objStaffSource)
            progressBar.setVisibility(View.GONE);

        notifyDataSetChanged();

    }

    @Override
    public void coverImageHandler(Activity requestActivity,NetworkInteraction source, Bitmap imageBitmap) {

    }

    @Override
    public void errorDataChangedParentDoctor(VolleyError error, Activity requestActivity) {

    }

    @Override
    public void staffDataChanged(Object dataObject) {
        // A JSONObject marks a change on the server: the spinner turns on and a full fetch starts
        // with this adapter registered. A List means the fetch finished; any other type is
        // ignored.
        if(dataObject instanceof JSONObject){
            if(swipeRefreshLayout!=null){
                swipeRefreshLayout.setRefreshing(true);
            }
            StaffDataProvider.getInstance().addObserver(this);
            StaffDataProvider.getInstance().fetchAllStaff(activity);
        }else if(dataObject instanceof List){
            if(swipeRefreshLayout!=null){
                swipeRefreshLayout.setRefreshing(false);
            }
            // Reads the provider's stored list rather than dataObject itself.
            List<Staff> staffList = StaffDataProvider.getInstance().getStaffArrayList();
            setList(staffList);
            // Refresh the logged-in staff with the updated entry
            if(UserSingleton.getInstance().getObjStaff()!=null){
                // Matches by staffId, and the first match replaces the stored logged-in staff, so
                // it reflects the newly fetched data.
                for (Staff staff : staffList){
                    if(staff.getStaffId().equals(UserSingleton.getInstance().getObjStaff().getStaffId())){
                        UserSingleton.getInstance().setObjStaff(staff);
                        break;
                    }
                }
            }

            // Only adapters built with the first constructor have this observer.
            if(recreateNavigationDrawerObserver!=null){
                recreateNavigationDrawerObserver.recreateNavigationDrawer();
            }
        }
    }

    @Override
    public void updateDataChanged() {
        // Redraws from the current rows on the main thread without fetching; activity must be
        // non-null, as it is not checked here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
