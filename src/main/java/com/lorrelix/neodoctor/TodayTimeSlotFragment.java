/*
 * Shows today's office-hour time slots and all upcoming patient intents in two lists, filled from
 * two shared data providers. On view creation, and again when the refresh menu item is picked, the
 * fragment registers as an observer on TimeSlotsDataProvider and PatientIntentDataProvider and
 * starts fetches. The providers then call currentWeekTimeSlotDataChange and patientDataChange,
 * which read the providers' public collections and hand them to the adapters on the UI thread.
 * Which time-slot fetch runs depends on whether the signed-in user is non-admin staff or a doctor.
 * Tapping a row opens another screen, and onDestroy unregisters the fragment from both providers.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.activities.DoctorPatientIntentActivity;
import com.lorrelix.neodoctor.activities.PatientDetailActivity;
import com.lorrelix.neodoctor.adapter.AllFuturePatientIntentListAdapter;
import com.lorrelix.neodoctor.adapter.TodayTimeSlotAdapter;
import com.lorrelix.neodoctor.data_providers.PatientIntentDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.PatientIntent;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The observer callbacks do their view work inside runOnUiThread, so the adapters are updated on
 * the UI thread whichever thread the provider calls from.
 */
public class TodayTimeSlotFragment extends Fragment implements TimeSlotsDataProvider.CurrentWeekTimeSlotDataObserver, PatientIntentDataProvider.PatientIntentDataObserver {

    /**
     * Intent extra key that carries the clicked slot's getIdDoctorToTimeSlot value to
     * DoctorPatientIntentActivity.
     */
    public static final String SELECTED_TIME_SLOT_ID = "selectedTimeSlotId";
    private ArrayList<TimeSlot> todayTimeSlotsArray;
    private TodayTimeSlotListAdapter todayTimeSlotListAdapter;
    private ExpandableHeightListView timeSlotListView, lv_future_patient_intent;
    private TodayTimeSlotAdapter todayTimeSlotAdapter;
    private AllFuturePatientIntentListAdapter allFuturePatientIntentListAdapter;
    /**
     * todayDate is today at midnight, produced by a format-then-parse round trip; endDate is
     * derived the same way from a CustomDate result.
     */
    private Date todayDate, startDate, endDate;
    /**
     * Resolved in onCreateView: the doctor's own id first, then replaced by the staff member's
     * doctor id when a staff user with a doctor is present.
     */
    private String doctorId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, so the refresh item would never appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_todays_time_slot_list, container, false);

        // Passes this screen's name string to AnalyticsApplication each time the view is created.
        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.today_time_slot_screen));
        timeSlotListView = view.findViewById(R.id.lv_today_time_slot);
        timeSlotListView.setExpanded(true);

        lv_future_patient_intent = view.findViewById(R.id.lv_future_patient_intent);
        lv_future_patient_intent.setExpanded(true);

        // Starts empty; rows appear only after currentWeekTimeSlotDataChange passes it the
        // provider's map.
        todayTimeSlotAdapter = new TodayTimeSlotAdapter(getActivity());
        timeSlotListView.setAdapter(todayTimeSlotAdapter);

        // Starts with an empty list, which patientDataChange later replaces via setList.
        allFuturePatientIntentListAdapter = new AllFuturePatientIntentListAdapter(getActivity(), new ArrayList<PatientIntent>());
        lv_future_patient_intent.setAdapter(allFuturePatientIntentListAdapter);

        Calendar calendar = Calendar.getInstance();
        // Formatting and then parsing with a date-only pattern drops the time of day, so a 14:35
        // clock reading becomes 00:00 of the same day. Locale.US keeps the month names in one
        // language, so parse accepts what format produced. On ParseException only the stack trace
        // is printed and todayDate keeps its previous value, which is null on first creation.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy", Locale.US);
        String strDate = formatter.format(calendar.getTime());
        try {
            todayDate = formatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Uses the seventh element (index 6) of the list from CustomDate.getNextDate(7) and
        // truncates it to midnight in the same way as todayDate.
        String endDateStr = formatter.format(CustomDate.getNextDate(7).get(6));
        try {
            endDate = formatter.parse(endDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both the activity and its support action bar can be missing, so the title is set only
        // when both exist. The title is the same date string used for todayDate.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(strDate);
        }
        doctorId = null;
        if (UserSingleton.getInstance().getObjDoctor() != null) {
            doctorId = UserSingleton.getInstance().getObjDoctor().getDoctorId();
        }

        if (UserSingleton.getInstance().getObjStaff() != null) {
            if (UserSingleton.getInstance().getObjStaff().getObjDoctorForStaff() != null) {
                doctorId = UserSingleton.getInstance().getObjStaff().getObjDoctorForStaff().getDoctorId();
            }
        }

        // Non-admin staff fetch through fetchTodayTimeSlots. Admin staff start no time-slot fetch
        // and do not register for it. A doctor with no staff object fetches with todayDate as both
        // start and end. Each fetch is started only after addObserver, so a fetch that completes
        // finds this fragment among the observers.
        if(UserSingleton.getInstance().getObjStaff()!=null) {
            if (!UserSingleton.getInstance().getObjStaff().isAdmin()) {
                TimeSlotsDataProvider.getInstance().addObserver(this);
                TimeSlotsDataProvider.getInstance().fetchTodayTimeSlots(getActivity());
            }
        } else {
            if(UserSingleton.getInstance().getObjDoctor()!=null) {
                TimeSlotsDataProvider.getInstance().addObserver(this);
                TimeSlotsDataProvider.getInstance().fetchTimeSlots(getActivity(),UserSingleton.getInstance().getObjDoctor().getDoctorId(), todayDate,todayDate);
            }
        }
        // Future patient intents are fetched for every user type, including admin staff and users
        // with neither object.
        PatientIntentDataProvider.getInstance().addObserver(this);
        PatientIntentDataProvider.getInstance().getAllFuturePatientIntent(getActivity());
        timeSlotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (todayTimeSlotAdapter != null) {
                    // The item from the adapter is cast to TimeSlot, and a null item is ignored.
                    TimeSlot selectedTimeSlot = (TimeSlot) todayTimeSlotAdapter.getItem(position);
                    if (selectedTimeSlot != null) {
                        AnalyticsApplication.setEvent(getResources().getString(R.string.time_slot_click), AnalyticsApplication.EventCategory.CLICK_ACTION);

                        Intent intent = new Intent(getActivity(), DoctorPatientIntentActivity.class);
                        intent.setExtrasClassLoader(Doctor.class.getClassLoader());
                        intent.putExtra(SELECTED_TIME_SLOT_ID, selectedTimeSlot.getIdDoctorToTimeSlot());
                        // The flag tells DoctorPatientIntentActivity that the slot came from the
                        // current-week view.
                        intent.putExtra("isFromCurrentWeek", true);
                        startActivity(intent);
                    }
                }
            }
        });

        lv_future_patient_intent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against clicks while the list is still empty.
                if (allFuturePatientIntentListAdapter.getPatientIntentArrayList() != null && allFuturePatientIntentListAdapter.getPatientIntentArrayList().size() > 0) {
                    PatientIntent patientIntent = (PatientIntent) allFuturePatientIntentListAdapter.getItem(position);
                    if (patientIntent != null) {
                        Intent intent = new Intent(getActivity(), PatientDetailActivity.class);
                        intent.putExtra("SelectedPatientObject", patientIntent);
                        // The position is passed one-based, so the first row sends 1.
                        intent.putExtra("position", position + 1);
                        startActivity(intent);

                        AnalyticsApplication.setEvent(getResources().getString(R.string.future_patient_intent_click), AnalyticsApplication.EventCategory.CLICK_ACTION);
                    }
                }
            }
        });
        return view;
    }

    /**
     * No action for this notification; only currentWeekTimeSlotDataChange refreshes the time-slot
     * list.
     */
    @Override
    public void updateTimeSlotDataChanged() {

    }

    @Override
    public void currentWeekTimeSlotDataChange() {
        // After the fragment detaches, getActivity returns null and the update is skipped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the provider's public map of doctor id to time slots and passes the
                    // whole map to the adapter, leaving the choice of doctor to the adapter.
                    HashMap<String, ArrayList<TimeSlot>> strDoctorIdToTimeSlotHashMap = TimeSlotsDataProvider.getInstance().strDoctorIdToTimeSlotHashMap;

                    // The fall-down animation is set before the adapter receives the new data.
                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
                    timeSlotListView.setLayoutAnimation(controller);
                    todayTimeSlotAdapter.setHashMapOfTimeSlot(strDoctorIdToTimeSlotHashMap);
                }
            });
        }
    }

    /**
     * Fetch errors are ignored here; nothing is shown to the user.
     */
    @Override
    public void errorDataChanged(VolleyError error, Activity activity) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The providers are singletons. Without removal they would keep a reference to this
        // destroyed fragment and keep calling its handlers.
        TimeSlotsDataProvider.getInstance().removeObserver(this);
        PatientIntentDataProvider.getInstance().removeObserver(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_refresh, menu);

        // Depends on menu_refresh putting the refresh item first; index 0 receives the custom
        // icon.
        menu.getItem(0).setIcon(R.drawable.refersh_layer);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.ic_action_refresh) {

            AnalyticsApplication.setEvent(getResources().getString(R.string.refresh_menu_click), AnalyticsApplication.EventCategory.CLICK_ACTION);
            // Repeats the fetch choice made in onCreateView. addObserver is called again before
            // each fetch, so any duplicate handling is left to the providers.
            if(UserSingleton.getInstance().getObjStaff()!=null) {
                if (!UserSingleton.getInstance().getObjStaff().isAdmin()) {
                    TimeSlotsDataProvider.getInstance().addObserver(this);
                    TimeSlotsDataProvider.getInstance().fetchTodayTimeSlots(getActivity());
                }
            } else {
                if(UserSingleton.getInstance().getObjDoctor()!=null) {
                    TimeSlotsDataProvider.getInstance().addObserver(this);
                    TimeSlotsDataProvider.getInstance().fetchTimeSlots(getActivity(),UserSingleton.getInstance().getObjDoctor().getDoctorId(), todayDate,todayDate);
                }
            }
            PatientIntentDataProvider.getInstance().addObserver(this);
            PatientIntentDataProvider.getInstance().getAllFuturePatientIntent(getActivity());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void patientDataChange() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the provider's public list field directly rather than a copy passed
                    // with the callback.
                    ArrayList<PatientIntent> arrayOfFuturePatientIntent = PatientIntentDataProvider.getInstance().arrayOfFuturePatientIntent;

                    allFuturePatientIntentListAdapter.setList(arrayOfFuturePatientIntent);

                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
                    lv_future_patient_intent.setLayoutAnimation(controller);
                }
            });
        }
    }

    /**
     * Meeting-list notifications are not used by this screen.
     */
    @Override
    public void patientMeetingDataChange(ArrayList<PatientIntent> listOfPatientIntents) {

    }
}
