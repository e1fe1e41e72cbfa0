/*
 * Lists the parent doctors with name, department, status, photo and an active badge, active
 * doctors first, and lets the user open a doctor's edit screen or flip the doctor's active or
 * admin flag from a popup menu. A flag is flipped on the local Doctor first and the change is sent
 * through DoctorDataProvider. pendingStatusDoctor and pendingAdminChange record what to undo if
 * errorDataChangedParentDoctor is called. A JSONObject passed to updateDoctorDataChanged starts a
 * refetch of the parent doctors; the fetched List returns through parentDoctorDataChanged into the
 * same method, which reloads the rows, refreshes the logged-in doctor in UserSingleton and asks
 * for the navigation drawer to be rebuilt. Profile photos are downloaded per row through
 * NetworkInteraction and cached on each Doctor by imageHandler.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.RecreateNavigationDrawerObserver;
import com.lorrelix.neodoctor.activities.AddUpdateDoctorActivity;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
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

public class AddUpdateDoctorAdapter extends BaseAdapter implements NetworkInteraction.NetworkInteractionImageDataObserver, DoctorDataProvider.DoctorDataProviderObserver{
    private ProgressBar progressBar;
    private Activity activity;
    private List<Doctor> doctorList;
    private TextView emptyTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecreateNavigationDrawerObserver recreateNavigationDrawerObserver;
    /**
     * Holds URLs whose download returned no bitmap. getView skips these and shows the gender icon,
     * so a bad URL is not fetched again on every rebind.
     */
    private final Set<String> failedImageUrls = new HashSet<>();
    /**
     * Holds the doctor whose flag was flipped locally but not yet confirmed; null when nothing is
     * pending.
     */
    private Doctor pendingStatusDoctor;
    /**
     * Says which flag pendingStatusDoctor had flipped: true for admin, false for active.
     */
    private boolean pendingAdminChange;
    public AddUpdateDoctorAdapter(Activity activity, TextView emptyTextView, SwipeRefreshLayout swipeRefreshLayout, RecreateNavigationDrawerObserver recreateNavigationDrawerObserver){
        this.activity = activity;
        doctorList = new ArrayList<>();
        this.emptyTextView = emptyTextView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.recreateNavigationDrawerObserver = recreateNavigationDrawerObserver;
    }

    public void setDoctorList(List<Doctor> list){
        // Copies into the adapter's own list, so the argument must not be doctorList itself:
        // clear() would empty it before addAll runs.
        doctorList.clear();
        doctorList.addAll(list);
        Collections.sort(doctorList, new Comparator<Doctor>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public int compare(Doctor one, Doctor two) {
               // The reversed arguments put active doctors first. Collections.sort is stable, so
               // each group keeps its incoming order. Example: [B inactive, A active, C active]
               // becomes [A, C, B].
               return Boolean.compare(two.isActive(),one.isActive());
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public void parentDoctorDataChanged() {
        // The refetch started after a status change lands here; the List branch below shows it.
        updateDoctorDataChanged(DoctorDataProvider.getInstance().arrayPatentDoctor);
    }

    @Override
    public void staffOfDoctorDataChanged() {

    }

    @Override
    public void notifyDataSetChanged() {
        // call the superclass method first
        super.notifyDataSetChanged();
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
        // The update menu action reads doctors through this method; it returns null only when the
        // list is empty.
        if (doctorList.size()>0){
            return doctorList.get(position);
        }else return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            convertView = activity.getLayoutInflater().inflate(R.layout.three_textview_row_imageview,null);
        }
        if (convertView!=null){
            final Doctor objDoctor = doctorList.get(position);
            TextView doctorFirstNameTextView = convertView.findViewById(R.id.parentDoctorFirstNameTextView);
            TextView doctorDepartmentTextView = convertView.findViewById(R.id.parentDoctorDepartmentTextView);
            TextView statusTextView = convertView.findViewById(R.id.parentDoctorStatusTextView);
            CircleImageView doctorProfileImage = convertView.findViewById(R.id.profilePhotoImageView);
            // The field keeps only the progress bar of the most recently bound row; imageHandler
            // hides it only while that row still shows the doctor whose image arrived.
            progressBar = convertView.findViewById(R.id.progressBarProfile);
            if (progressBar != null)
                progressBar.setTag(objDoctor);
            final ImageView threeDotsImageView = convertView.findViewById(R.id.threeDotsImageView);
            // The icon opens the row menu (update, active, admin) attached below.
            threeDotsImageView.setVisibility(View.VISIBLE);
            TextView activeDoctorTextView = convertView.findViewById(R.id.onlineBadgeTV);
            // The badge is always shown; its background below marks an active doctor with a green
            // tick and an inactive one with a red cross.
            activeDoctorTextView.setVisibility(View.VISIBLE);
            if (objDoctor!=null){
                if (doctorFirstNameTextView !=null){
                    String name = null;
                    if (objDoctor.getFirstName()!=null&&!objDoctor.getFirstName().isEmpty()){
                        // Capitalises the first letter, so "anna" becomes "Dr. Anna". An empty
                        // last name is left out.
                        name = "Dr. " + objDoctor.getFirstName().substring(0,1).toUpperCase() + objDoctor.getFirstName().substring(1);
                        if (objDoctor.getLastName()!=null&&!objDoctor.getLastName().isEmpty()){
                            name = name + " " + objDoctor.getLastName().substring(0,1).toUpperCase() + objDoctor.getLastName().substring(1);
                        }
                    }
                    doctorFirstNameTextView.setText(name);
                }
                // The department and status fields are set to null when the doctor has no value,
                // so a recycled row does not keep the previous doctor's text.
                if (doctorDepartmentTextView !=null){
                    if (objDoctor.getObjDepartment()!=null&&objDoctor.getObjDepartment().getName()!=null){
                        doctorDepartmentTextView.setText(objDoctor.getObjDepartment().getName());
                    }else {
                        doctorDepartmentTextView.setText(null);
                    }
                }
                if (statusTextView !=null){
                    if (objDoctor.getStatus()!=null){
                        statusTextView.setText(objDoctor.getStatus());
                    }else {
                        statusTextView.setText(null);
                    }
                }
                if (doctorProfileImage !=null){
                    // A bitmap cached by an earlier imageHandler call takes priority over
                    // downloading again.
                    if (objDoctor.getBitmap()!=null){
                        doctorProfileImage.setImageBitmap(objDoctor.getBitmap());
                        if (progressBar !=null){
                            progressBar.setVisibility(View.GONE);
                        }
                    }else if (objDoctor.getImageURL()!=null&&!objDoctor.getImageURL().isEmpty()&&!failedImageUrls.contains(objDoctor.getImageURL())){
                        // Starts a new download on every bind until a bitmap is cached or the
                        // download fails; objectSource tells imageHandler which doctor it belongs to.
                        doctorProfileImage.setImageDrawable(null);
                        NetworkInteraction networkInteraction = new NetworkInteraction();
                        networkInteraction.addObserverImage((NetworkInteraction.NetworkInteractionImageDataObserver) this);
                        networkInteraction.objectSource = objDoctor;
                        networkInteraction.downloadImage(objDoctor.getImageURL(),activity);
                    }else {
                        // A gender of "Male" in any case picks the male icon, any other value the
                        // female icon, and a missing gender the male icon. The spinner is hidden
                        // in every fallback.
                        if (objDoctor.getGender()!=null){
                            if (objDoctor.getGender().equalsIgnoreCase("Male")){
                                doctorProfileImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_doctor_icon));
                            }else {
                                doctorProfileImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.female_doctor_icon));
                            }
                            if (progressBar !=null){
                                progressBar.setVisibility(View.GONE);
                            }
                        }else {
                            doctorProfileImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_doctor_icon));
                            if (progressBar !=null){
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                if (objDoctor.isActive()){
                    activeDoctorTextView.setBackground(activity.getResources().getDrawable(R.drawable.right_icon_with_green_background));
                }else {
                    activeDoctorTextView.setBackground(activity.getResources().getDrawable(R.drawable.cross_icon_with_red_background));
                }

                threeDotsImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popup = new PopupMenu(activity, threeDotsImageView);
                        // Inflating the Popup using xml file
                        popup.getMenuInflater().inflate(R.menu.staff_action_popup_menu, popup.getMenu());
                        // The titles at menu indexes 1 and 2 are rewritten from the doctor's
                        // current flags each time the menu opens. For example, an active non-admin
                        // doctor sees "Make Inactive" and "Make Admin".
                        if (objDoctor.isActive()){
                            popup.getMenu().getItem(1).setTitle("Make Inactive");
                        }else {
                            popup.getMenu().getItem(1).setTitle("Make Active");
                        }
                        if (objDoctor.isAdmin()){
                            popup.getMenu().getItem(2).setTitle("Not Admin");
                        }else {
                            popup.getMenu().getItem(2).setTitle("Make Admin");
                        }
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.ic_action_update:
                                        // position is the one captured when the row was bound. The
                                        // edit screen gets the doctor id as "selectedDoctorId", or
                                        // no extra if getItem returns null.
                                        Doctor doctor = (Doctor) getItem(position);
                                        Intent intent = new Intent(activity,AddUpdateDoctorActivity.class);
                                        if (doctor!=null){
                                            intent.putExtra("selectedDoctorId",doctor.getDoctorId());
                                        }
                                        activity.startActivity(intent);
                                        break;
                                    case R.id.ic_action_status:
                                        // The adapter registers itself with the provider before
                                        // the request goes out, because it implements the provider
                                        // observer callbacks that handle the outcome.
                                        DoctorDataProvider.getInstance().addObserver(AddUpdateDoctorAdapter.this);
                                        if(objDoctor.isActive()){
                                            // The flag flips locally first, and the request
                                            // carries the new value. errorDataChangedParentDoctor
                                            // flips the flag back.
                                            objDoctor.setActive(false);
                                        }else {
                                            objDoctor.setActive(true);
                                        }
                                        // Recording the doctor and which flag changed lets the
                                        // error path undo exactly this change; a later toggle
                                        // replaces the record.
                                        pendingStatusDoctor = objDoctor;
                                        pendingAdminChange = false;
                                        DoctorDataProvider.getInstance().updateDoctorActiveStatus(activity,objDoctor.isActive(),objDoctor.getDoctorId());
                                        break;
                                    case R.id.ic_action_admin:
                                        // Follows the same flow as the status toggle, with
                                        // pendingAdminChange set so an error reverts the admin
                                        // flag instead.
                                        DoctorDataProvider.getInstance().addObserver(AddUpdateDoctorAdapter.this);
                                        if (objDoctor.isAdmin()){
                                            objDoctor.setAdmin(false);
                                        }else {
                                            objDoctor.setAdmin(true);
                                        }
                                        pendingStatusDoctor = objDoctor;
                                        pendingAdminChange = true;
                                        DoctorDataProvider.getInstance().updateDoctorAdminStatus(activity,objDoctor.isAdmin(),objDoctor.getDoctorId());
                                        break;
                                    default:
                                        break;
                                }
                                return true;
                            }
                        });
                        popup.show();
                    }
                });
            }
        }
        return convertView;
    }

    @Override
    public void errorDataChangedParentDoctor(VolleyError error, Activity context) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout!=null)
                    swipeRefreshLayout.setRefreshing(false);
                if (pendingStatusDoctor!=null){
                    if (pendingAdminChange){
                        // Negating undoes the local flip: a doctor switched to inactive is active
                        // again and, after the re-sort, back in the active group.
                        pendingStatusDoctor.setAdmin(!pendingStatusDoctor.isAdmin());
                    }else {
                        pendingStatusDoctor.setActive(!pendingStatusDoctor.isActive());
                    }
                    pendingStatusDoctor = null;
                    // A copy is passed because setDoctorList clears doctorList before adding the
                    // argument's items.
                    setDoctorList(new ArrayList<>(doctorList));
                }
            }
        });
    }

    @Override
    public void imageHandler(Activity context, NetworkInteraction prof, Bitmap bitmap) {
        // objectSource was set in getView, so it names the doctor this download belongs to even if
        // the row has since been rebound.
        Doctor doctor = (Doctor) prof.objectSource;
        if (bitmap!=null){
            if (doctor!=null)doctor.setBitmap(bitmap);
        }else if (doctor!=null&&doctor.getImageURL()!=null){
            failedImageUrls.add(doctor.getImageURL());
        }
        // Compares by reference with the tag set in getView, so the spinner field is hidden only
        // while its row still shows this doctor.
        if (progressBar !=null && progressBar.getTag() == doctor){
            progressBar.setVisibility(View.GONE);
        }
        // Rebinding lets getView pick up the cached bitmap or the fallback icon.
        notifyDataSetChanged();
    }

    @Override
    public void coverImageHandler(Activity context, NetworkInteraction prof, Bitmap bitmap) {

    }

    @Override
    public void updateDoctorDataChanged(final Object object) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For a JSONObject, the pending record is cleared so no later error callback can
                // undo the change. The doctor list is then refetched with the refresh spinner
                // showing.
                if(object instanceof JSONObject){
                    pendingStatusDoctor = null;
                    if (swipeRefreshLayout!=null)
                        swipeRefreshLayout.setRefreshing(true);
                    DoctorDataProvider.getInstance().addObserver(AddUpdateDoctorAdapter.this);
                    DoctorDataProvider.getInstance().fetchParentDoctors(activity);
                }else if(object instanceof List){
                    if (swipeRefreshLayout!=null)
                        swipeRefreshLayout.setRefreshing(false);
                    // Reads the provider's list, not the argument; when reached from
                    // parentDoctorDataChanged they are the same object. setDoctorList copies it,
                    // so its sort leaves the provider's list order unchanged.
                    List<Doctor> list = (List<Doctor>) DoctorDataProvider.getInstance().arrayPatentDoctor;
                    setDoctorList(list);
                    // Replaces the logged-in doctor in UserSingleton with the freshly fetched
                    // object that has the same doctor id, so later reads see the updated active
                    // and admin flags.
                    if (UserSingleton.getInstance().getObjDoctor()!=null){
                        for (Doctor doctor : list){
                            if (doctor.getDoctorId().equals(UserSingleton.getInstance().getObjDoctor().getDoctorId())){
                                UserSingleton.getInstance().setObjDoctor(doctor);
                                break;
                            }
                        }
                    }
                    // The drawer is rebuilt only after the singleton is updated, so the rebuild
                    // can read the new record.
                    if (recreateNavigationDrawerObserver!=null)
                        recreateNavigationDrawerObserver.recreateNavigationDrawer();
                }
            }
        });
    }
}
