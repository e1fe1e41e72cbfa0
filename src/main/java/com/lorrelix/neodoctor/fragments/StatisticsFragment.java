/*
 * Shows date-keyed statistics from StatisticsDataProvider, with a spinner that narrows them to one
 * active doctor. The fragment registers as an observer in onViewCreated and unregisters in
 * onDestroy. dataChanged runs on the UI thread: it stores the full map and totals, fills the
 * per-date and totals lists, and rebuilds the spinner from the active doctors in
 * DoctorDataProvider. Spinner selections work only on that stored data. The first entry restores
 * everything, and any other entry builds a filtered copy keyed by the same dates. A refresh item
 * is placed in the options menu and tinted with the primary color.
 */
package com.lorrelix.neodoctor.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.Doctor;
import com.lorrelix.neodoctor.DoctorDataProvider;
import com.lorrelix.neodoctor.ExpandableHeightListView;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.UserDataProvider;
import com.lorrelix.neodoctor.adapter.StatisticsListAdapter;
import com.lorrelix.neodoctor.adapter.TotalStatisticsDataAdapter;
import com.lorrelix.neodoctor.data_providers.StatisticsDataProvider;
import com.lorrelix.neodoctor.models.DateWiseStatistics;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class StatisticsFragment extends Fragment implements StatisticsDataProvider.StatisticsDataObserver,
        DoctorDataProvider.DoctorDataProviderObserver {

    private StatisticsListAdapter statisticsListAdapter;
    private View view;
    /**
     * Full date-keyed statistics from the last dataChanged; the spinner builds new filtered lists
     * from this map and does not change its lists.
     */
    private HashMap<Date, ArrayList<DateWiseStatistics>> localMapStatistics;
    /**
     * Reused across updates: it is cleared and refilled in place, and the spinner listener
     * captures this same object, so spinner positions index its current contents.
     */
    private ArrayList<Doctor> activeDoctorList = new ArrayList<>();
    /**
     * Overall totals from the last non-null dataChanged; until then it is an empty
     * DateWiseStatistics.
     */
    private DateWiseStatistics dateWiseStatics = new DateWiseStatistics();
    private Spinner spinner;
    private ExpandableHeightListView listView, lv_average_metting;
    private TextView textViewDate;
    private LinearLayout ll_header, ll_totalDays;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called and can add the refresh item.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the XML root are not resolved against a
        // container.
        view = inflater.inflate(R.layout.fragment_statistics, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        lv_average_metting = view.findViewById(R.id.lv_average_metting);
        listView = view.findViewById(R.id.department_listview);
        listView.setExpanded(true);
        lv_average_metting.setExpanded(true);
        spinner = view.findViewById(R.id.spinner);
        textViewDate = view.findViewById(R.id.leftTextView);
        TextView textViewEmptyListMessage = view.findViewById(R.id.rightTextView);
        ll_header = view.findViewById(R.id.ll_header);
        ll_totalDays = view.findViewById(R.id.ll_totalDays);
        // The header stays hidden until the first dataChanged shows it.
        ll_header.setVisibility(View.GONE);
        textViewEmptyListMessage.setText("");
        // Starts empty; real data arrives through setList in dataChanged or the spinner listener.
        statisticsListAdapter = new StatisticsListAdapter(getActivity(), new ArrayList<>());
        listView.setAdapter(statisticsListAdapter);
        // From here the provider can call dataChanged; onDestroy unregisters through
        // removerObserver.
        StatisticsDataProvider.getInstance().addObserver(StatisticsFragment.this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StatisticsDataProvider.getInstance().removerObserver(StatisticsFragment.this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first drops any items the host activity added, so only the refresh menu is
        // shown.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_refresh, menu);
        // After the clear and inflate, index 0 is the first item of menu_refresh; its icon is
        // tinted with SRC_ATOP.
        Drawable drawable = menu.getItem(0).getIcon();
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.neo_vasundhara_primary),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ic_action_refresh) {
            // The refresh item only registers this fragment as an observer again, and only when a
            // token is set; the superclass result is returned either way.
            if (UserDataProvider.getInstance().TOKEN_VALUE != null) {
                StatisticsDataProvider.getInstance().addObserver(this);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void dataChanged(final HashMap<Date, ArrayList<DateWiseStatistics>> mapStatistics,
                            final DateWiseStatistics dateWiseStatistics) {

        // Ignored when the fragment has no activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The previous map is emptied before the field is pointed at the new one.
                    if (localMapStatistics != null && localMapStatistics.size() > 0) {
                        localMapStatistics.clear();
                    }
                    localMapStatistics = mapStatistics;
                    statisticsListAdapter.setList(localMapStatistics);
                    if (dateWiseStatistics != null) {
                        // The totals adapter is replaced only when totals arrive; null totals keep
                        // the previous adapter and the previous dateWiseStatics.
                        TotalStatisticsDataAdapter totalStatisticsDataAdapter = new TotalStatisticsDataAdapter(getActivity
                                (), dateWiseStatistics);
                        lv_average_metting.setAdapter(totalStatisticsDataAdapter);
                    }
                    ll_header.setVisibility(View.VISIBLE);
                    if (dateWiseStatistics != null) {
                        // For example, getTotalDays of 30 gives "Total 30 days".
                        textViewDate.setText("Total " + dateWiseStatistics.getTotalDays() + " days");
                        dateWiseStatics = dateWiseStatistics;
                    }

                    if (activeDoctorList != null && activeDoctorList.size() > 0) {
                        activeDoctorList.clear();
                    }
                    // The spinner is rebuilt only when the doctor list exists; a null list keeps
                    // the previous spinner and listener. Inactive doctors are skipped, so position
                    // 1 is the first active doctor in provider order.
                    if (DoctorDataProvider.getInstance().arrayListParentDoctor != null) {
                        for (Doctor doctor : DoctorDataProvider.getInstance().arrayListParentDoctor) {

                            if (doctor.isActive()) {
                                activeDoctorList.add(doctor);

                            }
                        }
                        setSpinnerData(activeDoctorList);

                    }
                }
            });
        }
    }

    @Override
    public void dataChangedFor30DaysData(Object dataObject) {
    }

    @Override
    public void parentDoctorDataChanged() {
        if (getActivity() != null) {
            // Registers again whenever the parent doctor list changes; the posted runnable does
            // nothing.
            StatisticsDataProvider.getInstance().addObserver(this);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public void errorDataChangedParentDoctor(VolleyError serverError, Activity activity) {
    }

    @Override
    public void errorObserver(VolleyError serverError, Activity activity) {
    }
    private void setSpinnerData(final ArrayList<Doctor> activeDoctorList) {
        ArrayList<String> spinnerList = new ArrayList<>();
        spinnerList.add("All Doctors");             // 'All Doctors' entry at position 0
        // Active doctors follow in list order, so spinner position i names activeDoctorList index
        // i-1; for example, ids 7 and 9 land at positions 1 and 2, and choosing position 2 selects
        // id 9.
        for (int i = 0; i < activeDoctorList.size(); i++) {
            spinnerList.add("Dr. " + activeDoctorList.get(i).getFirstName() + " " +
                    activeDoctorList.get(i).getLastName());
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R
                .layout.simple_spinner_item, spinnerList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        // Selections act only on data already stored by dataChanged; nothing is fetched here.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // if 'All Doctors' is selected
                if (position == 0) {
                    // Restores the unfiltered map and overall totals saved by dataChanged.
                    ll_totalDays.setVisibility(View.VISIBLE);
                    statisticsListAdapter.setList(localMapStatistics);
                    statisticsListAdapter.notifyDataSetChanged();
                    TotalStatisticsDataAdapter totalStatisticsDataAdapter = new TotalStatisticsDataAdapter(getActivity(), dateWiseStatics);
                    lv_average_metting.setAdapter(totalStatisticsDataAdapter);
                    ll_header.setVisibility(View.VISIBLE);
                    textViewDate.setText("Total " + dateWiseStatics.getTotalDays() + " days");
                } else {
                    ll_totalDays.setVisibility(View.VISIBLE);
                    // Holds the chosen doctor's getId(), which is matched below against each
                    // entry's doctor id.
                    int selectedHospitalId = activeDoctorList.get(position - 1).getId();
                    HashMap<Date, ArrayList<DateWiseStatistics>> mapLocalHospitalList = new HashMap<>();
                    ArrayList<Date> arrayListDataList = new ArrayList<>();
                    // The date keys are first copied into a list, then each date's list is
                    // filtered.
                    Iterator iterator = localMapStatistics.keySet().iterator();
                    while (iterator.hasNext()) {
                        Object key = iterator.next();
                        Date date = (Date) key;
                        arrayListDataList.add(date);
                    }
                    ArrayList<DateWiseStatistics> listSelectedHospitalData;
                    ArrayList<DateWiseStatistics> totalSelectedHospitalData = new ArrayList<>();
                    DateWiseStatistics dateWiseStatistics = new DateWiseStatistics();
                    // Every date stays in the filtered map, and a date with no entries for the
                    // doctor maps to an empty list; for example, a date with entries for doctors
                    // "7", "9", "7" and selected id 7 maps to two entries.
                    for (int i = 0; i < arrayListDataList.size(); i++) {
                        ArrayList<DateWiseStatistics> arrayListWholeData = localMapStatistics.get(arrayListDataList.get(i));
                        listSelectedHospitalData = new ArrayList<>();
                        for (int j = 0; j < arrayListWholeData.size(); j++) {
                            // getDoctorId is a string read with Integer.parseInt, so a non-numeric
                            // id throws NumberFormatException.
                            if (selectedHospitalId == Integer.parseInt(arrayListWholeData.get(j).getDoctorId())) {
                                listSelectedHospitalData.add(arrayListWholeData.get(j));
                            }
                        }
                        mapLocalHospitalList.put(arrayListDataList.get(i), listSelectedHospitalData);
                    }
                    // The totals are filtered the same way but through getDoctorIdInt, into a
                    // fresh DateWiseStatistics that holds only this related data.
                    for (int i = 0; i < dateWiseStatics.getTotalRelatedData().size(); i++) {
                        if (selectedHospitalId == dateWiseStatics.getTotalRelatedData().get(i).getDoctorIdInt()) {
                            totalSelectedHospitalData.add(dateWiseStatics.getTotalRelatedData().get(i));
                        }
                    }
                    dateWiseStatistics.setTotalRelatedData(totalSelectedHospitalData);

                    statisticsListAdapter.setList(mapLocalHospitalList);
                    statisticsListAdapter.notifyDataSetChanged();
                    TotalStatisticsDataAdapter totalStatisticsDataAdapter = new TotalStatisticsDataAdapter(getActivity(), dateWiseStatistics);
                    lv_average_metting.setAdapter(totalStatisticsDataAdapter);
                    // With no totals for the doctor, the days row is hidden; otherwise the text
                    // still shows the overall day count from dateWiseStatics.
                    if (totalSelectedHospitalData.size() != 0) {
                        ll_totalDays.setVisibility(View.VISIBLE);
                        textViewDate.setText("Total " + dateWiseStatics.getTotalDays() + " days");
                    } else {
                        ll_totalDays.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
