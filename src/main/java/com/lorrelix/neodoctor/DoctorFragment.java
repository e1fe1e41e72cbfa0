/*
 * Shows the doctors the signed-in staff member or doctor may manage, and opens a detail screen for
 * whichever doctor is tapped. Doctor data comes from the shared DoctorDataProvider singleton: the
 * fragment registers itself as an observer, asks for a fetch, and rebuilds its list when a
 * callback arrives. parentDoctorDataChanged builds the rows from UserSingleton and the provider's
 * lists. The error callback swaps in an ErrorAdapter whose retry leads back to the same fetch. The
 * screen opened on a tap depends on the last drawer item passed to onDrawerItemChange.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.activities.AddDoctorOfficeHoursActivity;
import com.lorrelix.neodoctor.activities.DashBoardActivity;
import com.lorrelix.neodoctor.activities.OfficeHoursDetailsActivity;
import com.lorrelix.neodoctor.activities.ReasonListActivity;
import com.lorrelix.neodoctor.activities.SelectedAssistantDoctorListActivity;
import com.lorrelix.neodoctor.activities.SelectedDoctorStaffActivity;
import com.lorrelix.neodoctor.activities.UserProfileActivity;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.fragments.EditStatusActivity;
import com.lorrelix.neodoctor.interfaces.OnNotificationListener;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.Staff;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.util.ArrayList;

/**
 * Implements several listener interfaces so that list taps, provider callbacks, error retries,
 * swipe refresh, notifications and drawer changes all arrive here and act on the same list view
 * and adapter.
 */
public class DoctorFragment extends Fragment implements AdapterView.OnItemClickListener, DoctorDataProvider.DoctorDataProviderObserver
        ,ErrorAdapter.ErrorHandle, SwipeRefreshLayout.OnRefreshListener, OnNotificationListener,
        DashBoardActivity.OnDrawerItemChangeListener {

    private ListView doctorListView;
    /*-------------Constant--------------*/
    public static String OBJECT_POSITION_KEY="position";
    public static int STATUS_REQUEST_CODE = 101;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rebuilt on every successful data callback; onItemClick reads the tapped Doctor from it by
     * position.
     */
    private DoctorParentAdapter doctorParentAdapter;
    private TextView textViewEmptyListMessage;
    /**
     * Shown by the menu refresh and by retry; both the success and error callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Drawer item last reported by onDrawerItemChange. While it is null, onItemClick ignores taps.
     */
    private MenuItem menuItem;
    /**
     * doctorId, timeSlotId and notification are only written by setDataFromNotification, which
     * also reads them back to build the launch intent.
     */
    private String doctorId;
    private int timeSlotId;
    private boolean notification = false;

    public DoctorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports this screen's name to the analytics service each time the fragment is created.
        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.doctor_list_screen));
        // Both the host activity and its support action bar may be absent, so the title is set
        // only when both exist.
        if (getActivity()!=null && ((AppCompatActivity)getActivity()).getSupportActionBar()!=null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.doctor_fragment_title));
        }
        // Options menu stays off here and is switched on in onActivityCreated.
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.department_activity, container, false);
        // The soft input mode is set on the host activity's window, so it also applies to anything
        // else shown in that window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        doctorListView = view.findViewById(R.id.department_listview);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        textViewEmptyListMessage = view.findViewById(R.id.textViewEmptyListMessage);
        // Must be set again after an error, because errorDataChangedParentDoctor clears this
        // listener.
        doctorListView.setOnItemClickListener(this);
        doctorListView.setDividerHeight(1);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        // A staff login is checked before a doctor login, so a staff object wins if both are set.
        // If neither is set, nothing is fetched and the list stays empty.
        if(UserSingleton.getInstance().getObjStaff()!=null) {
            // Doctors already attached to the staff object are drawn at once, with no network
            // call. The observer is registered only when a fetch is actually started.
            if(UserSingleton.getInstance().getObjStaff().getDoctorArrayList()!=null &&
                    UserSingleton.getInstance().getObjStaff().getDoctorArrayList().size()>0) {
                // to show doctor which you want to handle
                parentDoctorDataChanged();
            }else{
                // Registering before the fetch ensures the provider's success or error callback
                // reaches this fragment.
                DoctorDataProvider.getInstance().addObserver(this);
                DoctorDataProvider.getInstance().fetchDoctorsByStaffId(getActivity(),
                        UserSingleton.getInstance().getObjStaff().getStaffId());
            }
        }else if(UserSingleton.getInstance().getObjDoctor()!=null){
            // For a doctor login, a non-empty id-to-doctor map in the provider counts as already
            // loaded. The rows themselves are built from the provider's active and coming-soon
            // lists.
            if(DoctorDataProvider.getInstance().idToDoctorHashMap!=null &&
                    DoctorDataProvider.getInstance().idToDoctorHashMap.size()>0){
                parentDoctorDataChanged();
            }else {
                DoctorDataProvider.getInstance().addObserver(this);
                DoctorDataProvider.getInstance().fetchParentDoctors(getActivity());
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until the first successful load. Otherwise the rows are redrawn from
        // the lists it already holds, with no new fetch.
        if(doctorParentAdapter!=null) {
            doctorParentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer so provider callbacks stop arriving after destruction. Observer
        // registration happens in several places, but removal happens only here.
        DoctorDataProvider.getInstance().removeObserver(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The options menu is enabled only once the host activity exists, because
        // onPrepareOptionsMenu uses getActivity() to inflate and tint.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first drops any items already placed in the menu, so only the refresh menu
        // remains.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_refresh, menu);

        // Takes the first item of the refresh menu as the icon to tint with the app's primary
        // colour.
        Drawable drawable = ((Menu) menu).getItem(0).getIcon();
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.neo_vasundhara_primary), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refreshes only when the refresh item is tapped and UserDataProvider holds a token. Other
        // items fall through to the superclass unchanged.
        if(item.getItemId()==R.id.ic_action_refresh && UserDataProvider.getInstance().TOKEN_VALUE!=null){
            if(UserSingleton.getInstance().getObjStaff()!=null) {
                DoctorDataProvider.getInstance().addObserver(this);
                DoctorDataProvider.getInstance().fetchDoctorsByStaffId(getActivity(),
                        UserSingleton.getInstance().getObjStaff().getStaffId());
            }else if(UserSingleton.getInstance().getObjDoctor()!=null){
                DoctorDataProvider.getInstance().addObserver(this);
                DoctorDataProvider.getInstance().fetchParentDoctors(getActivity());
            }
            // A new dialog is created each time and replaces the field's earlier reference.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getActivity().getResources().getString(R.string.fetching_doctor));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void parentDoctorDataChanged() {
        if(getActivity()!=null) {
            // Posts the rebuild to the UI thread because provider callbacks may arrive off it.
            // When called from onCreateView, which already runs on the UI thread, the runnable
            // executes immediately.
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // A fresh adapter is built on each call, so rows from the previous load are
                    // discarded rather than merged.
                    doctorParentAdapter = new DoctorParentAdapter(getActivity(), textViewEmptyListMessage);
                    if (doctorListView != null) {
                        // Restores item clicks that an earlier error state may have removed.
                        doctorListView.setOnItemClickListener(DoctorFragment.this);
                        ArrayList<Doctor> arrayActiveDoctor = new ArrayList<>();
                        ArrayList<Doctor> arrayInActiveDoctor = new ArrayList<>();
                        if(UserSingleton.getInstance().getObjStaff()!=null) {
                            Staff staff = UserSingleton.getInstance().getObjStaff();
                            // A non-admin staff member sees only their own doctors, split by
                            // isActive. For example, three attached doctors with two active give
                            // an active list of two and an inactive list of one.
                            if(!staff.isAdmin()) {
                                if (staff.getDoctorArrayList()!=null && staff.getDoctorArrayList().size()>0){
                                    for (Doctor doctorArr : staff.getDoctorArrayList()) {
                                        if(doctorArr.isActive()){
                                            arrayActiveDoctor.add(doctorArr);
                                        }else {
                                            arrayInActiveDoctor.add(doctorArr);
                                        }
                                    }
                                }
                            }else{
                                // Admins see every parent doctor. The provider's coming-soon list
                                // is used as the inactive section.
                                arrayActiveDoctor.addAll(DoctorDataProvider.getInstance().arrayActiveParentDoctor);
                                arrayInActiveDoctor.addAll(DoctorDataProvider.getInstance().arrayComingSoonParentDoctor);
                            }
                        }else if(UserSingleton.getInstance().getObjDoctor()!=null){
                            Doctor doctor = UserSingleton.getInstance().getObjDoctor();
                            // A non-admin doctor sees only their own entry, in the active or
                            // inactive section according to its own flag.
                            if(!doctor.isAdmin()){
                                if (doctor.isActive()){
                                    arrayActiveDoctor.add(doctor);
                                }else {
                                    arrayInActiveDoctor.add(doctor);
                                }
                            }else{
                                arrayActiveDoctor.addAll(DoctorDataProvider.getInstance().arrayActiveParentDoctor);
                                arrayInActiveDoctor.addAll(DoctorDataProvider.getInstance().arrayComingSoonParentDoctor);
                            }
                        }
                        // Active doctors are passed first and inactive second. The adapter also
                        // receives the empty-list message view at construction, for when there is
                        // nothing to show.
                        doctorParentAdapter.setList(arrayActiveDoctor, arrayInActiveDoctor);
                    }
                    // This runs outside the null check on doctorListView above.
                    doctorListView.setAdapter(doctorParentAdapter);
                    // Loads the fall-down layout animation so the new rows animate in as the list
                    // is laid out.
                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
                    doctorListView.setLayoutAnimation(controller);
                    doctorParentAdapter.notifyDataSetChanged();
                    // Closes any dialog opened by refresh or retry. The reference is kept, unlike
                    // the error path, which sets it to null.
                    if(progressDialog!=null) {
                        progressDialog.dismiss();
                    }
                    if (swipeRefreshLayout != null) {
                        // Stops the swipe spinner that onRefresh started and keeps the gesture
                        // available for the next pull.
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(true);
                    }
                }
            });
        }
    }

    @Override
    public void staffOfDoctorDataChanged() {
        if(getActivity()!=null) {
            // Posts to the UI thread and then delegates. parentDoctorDataChanged posts again, so
            // the rebuild always runs on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parentDoctorDataChanged();
                }
            });
        }
    }

    @Override
    public void errorDataChangedParentDoctor(VolleyError error, Activity activity) {
        if(progressDialog!=null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if(swipeRefreshLayout!=null){
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
        // The list now shows the error instead of doctors. Registering as observer lets the
        // adapter call retry() on this fragment.
        ErrorAdapter errorAdapter = new ErrorAdapter(getActivity(), error);
        errorAdapter.addObserver(this);
        doctorListView.setAdapter(errorAdapter);
        // Clears the click listener because the rows are now error entries, and onItemClick would
        // read doctors from doctorParentAdapter instead.
        doctorListView.setOnItemClickListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i is resolved against doctorParentAdapter, which matches the rows only while
        // that adapter is the one on the list.
        Doctor doctor = (Doctor) doctorParentAdapter.getItem(i);
        if(doctor!=null && menuItem!=null ) {
            // Each branch logs an analytics selection event and then opens a screen with the
            // doctor's id under the selectedDoctorId key. Only the drawer item decides which
            // screen opens.
            if (menuItem.getItemId() == R.id.status) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.doctor_select_for_update_status),
                        AnalyticsApplication.EventCategory.SELECTION);
                Intent doctorIntent = new Intent(getActivity(), EditStatusActivity.class);
                // A Doctor class loader is set for the extras, which matters only if the target
                // screen reads Parcelable Doctor objects from them.
                doctorIntent.setExtrasClassLoader(Doctor.class.getClassLoader());
                doctorIntent.putExtra("selectedDoctorId", doctor.getDoctorId());
                startActivity(doctorIntent);
            
            } else if (menuItem.getItemId() == R.id.officeHours) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.doctor_select_for_add_update_office_hours),
                        AnalyticsApplication.EventCategory.SELECTION);
                Intent doctorIntent = new Intent(getActivity(), AddDoctorOfficeHoursActivity.class);
                doctorIntent.putExtra("selectedDoctorId", doctor.getDoctorId());
                startActivity(doctorIntent);
            
            } else if (menuItem.getItemId() == R.id.profile) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.doctor_select_for_update_profile),
                        AnalyticsApplication.EventCategory.SELECTION);
                Intent doctorIntent = new Intent(getActivity(), UserProfileActivity.class);
                doctorIntent.setExtrasClassLoader(Doctor.class.getClassLoader());
                doctorIntent.putExtra("selectedDoctorId", doctor.getDoctorId());
                startActivity(doctorIntent);
            
            } else if (menuItem.getItemId() == R.id.doctors) {
                // The doctors drawer item and the fallback branch at the end both open office
                // hours details with the same event.
                AnalyticsApplication.setEvent(getResources().getString(R.string.doctor_select_for_view_office_hours),
                        AnalyticsApplication.EventCategory.SELECTION);
                Intent doctorIntent = new Intent(getActivity(), OfficeHoursDetailsActivity.class);
                doctorIntent.setExtrasClassLoader(Doctor.class.getClassLoader());
                doctorIntent.putExtra("selectedDoctorId", doctor.getDoctorId());
                startActivity(doctorIntent);
            
            } else if (menuItem.getItemId() == R.id.assistant) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.doctor_select_for_add_assistant),
                        AnalyticsApplication.EventCategory.SELECTION);
                Intent intent = new Intent(getActivity(), SelectedAssistantDoctorListActivity.class);
                intent.putExtra("selectedDoctorId", doctor.getDoctorId());
                startActivity(intent);
            
            } else if (menuItem.getItemId() == R.id.doctorToReason) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.doctor_select_for_view_reason_of_doctor),
                        AnalyticsApplication.EventCategory.SELECTION);
                Intent intent = new Intent(getActivity(), ReasonListActivity.class);
                intent.putExtra("selectedDoctorId", doctor.getDoctorId());
                startActivity(intent);
            
            } else if (menuItem.getItemId() == R.id.doctorToStaff) {
                AnalyticsApplication.setEvent(getResources().getString(R.string.doctor_select_for_view_staff_of_doctor),
                        AnalyticsApplication.EventCategory.SELECTION);
                Intent intent = new Intent(getActivity(), SelectedDoctorStaffActivity.class);
                intent.putExtra("selectedDoctorId", doctor.getDoctorId());
                startActivity(intent);
            } else {
                // Any drawer item not matched above falls back to viewing office hours.
                AnalyticsApplication.setEvent(getResources().getString(R.string.doctor_select_for_view_office_hours),
                        AnalyticsApplication.EventCategory.SELECTION);
                Intent doctorIntent = new Intent(getActivity(), OfficeHoursDetailsActivity.class);
                doctorIntent.setExtrasClassLoader(Doctor.class.getClassLoader());
                doctorIntent.putExtra("selectedDoctorId", doctor.getDoctorId());
                startActivity(doctorIntent);
            }
        }
    }

    @Override
    public void updateDoctorDataChanged(Object o) {

    }

    @Override
    public void retry() {
        // Called by ErrorAdapter. It repeats the same staff-or-doctor fetch as the menu refresh,
        // but without the token check, and shows a progress dialog until a callback arrives.
        if(UserSingleton.getInstance().getObjStaff()!=null) {
            DoctorDataProvider.getInstance().addObserver(this);
            DoctorDataProvider.getInstance().fetchDoctorsByStaffId(getActivity(),
                    UserSingleton.getInstance().getObjStaff().getStaffId());
        }else if(UserSingleton.getInstance().getObjDoctor()!=null){
            DoctorDataProvider.getInstance().addObserver(this);
            DoctorDataProvider.getInstance().fetchParentDoctors(getActivity());
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.fetching_doctor));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void onRefresh() {
        //depending upon staff or Doctor
        // call respective parent doctors API
        swipeRefreshLayout.setRefreshing(true);
        // The spinner is stopped again by either parentDoctorDataChanged or
        // errorDataChangedParentDoctor. No progress dialog is shown here, because the swipe
        // spinner serves that purpose.
        swipeRefreshLayout.setEnabled(true);
        if(UserSingleton.getInstance().getObjStaff()!=null) {
            DoctorDataProvider.getInstance().addObserver(this);
            DoctorDataProvider.getInstance().fetchDoctorsByStaffId(getActivity(),
                    UserSingleton.getInstance().getObjStaff().getStaffId());
        }else if(UserSingleton.getInstance().getObjDoctor()!=null){
            DoctorDataProvider.getInstance().addObserver(this);
            DoctorDataProvider.getInstance().fetchParentDoctors(getActivity());
        }
    }

    /**
     * Opens office hours details straight from a notification, passing the time slot and a
     * from-notification flag along with the doctor id.
     */
    @Override
    public void setDataFromNotification(String title, String bodyDoctorId, int timeSlotId) {
        this.doctorId = bodyDoctorId;
        this.timeSlotId = timeSlotId;
        // The flag goes into the intent and is set back to false once the screen starts. If the
        // doctor id is null, nothing launches and the flag stays true.
        notification = true;
        if (doctorId != null) {
            Intent intent = new Intent(getActivity(), OfficeHoursDetailsActivity.class);
            intent.setExtrasClassLoader(Doctor.class.getClassLoader());
            intent.putExtra("selectedDoctorId", doctorId);
            intent.putExtra("selectedTimeSlotId", timeSlotId);
            intent.putExtra("isFromNotification", notification);
            startActivity(intent);
            notification = false;
        }
    }


    /**
     * Called by the dashboard when the drawer selection changes. It decides which screen later
     * list taps will open.
     */
    @Override
    public void onDrawerItemChange(MenuItem menuItem) {
        this.menuItem = menuItem;
    }
}
