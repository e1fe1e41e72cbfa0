/*
 * Shows a 30-day summary of patients seen and their waiting times, with a per-day list below it.
 * When the view is created, the fragment fixes a date window, shows a progress dialog, registers
 * as the observer of the singleton StatisticsDataProvider and asks for the overall figures. The
 * provider answers through dataChangedFor30DaysData. First a Statistics summary arrives; if any
 * patients were seen, it triggers the per-day fetch and fills the header through initView. Then a
 * List arrives, which fills the adapter and closes the dialog. Tapping a day opens
 * DailyStatisticsListActivity with that day's Statistics, and the refresh menu item repeats the
 * same request for the same window.
 */
package com.lorrelix.neodoctor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.CustomDate;
import com.lorrelix.neodoctor.ExpandableHeightListView;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.activities.DailyStatisticsListActivity;
import com.lorrelix.neodoctor.adapter.StatisticsListViewAdapter;
import com.lorrelix.neodoctor.data_providers.StatisticsDataProvider;
import com.lorrelix.neodoctor.models.DateWiseStatistics;
import com.lorrelix.neodoctor.models.Statistics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StatisticsListFragment extends Fragment implements StatisticsDataProvider.StatisticsDataObserver ,SwipeRefreshLayout.OnRefreshListener {

    private TextView seenCountTv;
    private TextView doctorNameTv;
    private TextView appPatientSeenCount;
    private TextView walkingPatientSeenCount;
    private TextView appPatientWatingTimeTv;
    private  TextView walkingPatientWatingTimeTv;
    private TextView lastTv;

    private Statistics objStatistics;
    private ProgressDialog progressDialog;
    private LinearLayout statisticLL;
    private TextView footerTv;
    /**
     * Both are fixed when the view is created: startDate is today at midnight and endDate is entry
     * 29 of CustomDate.getPreviousDate(30). Every refresh reuses them, so the window does not move
     * while the fragment stays alive.
     */
    private Date startDate, endDate;
    private StatisticsListViewAdapter statisticsListViewAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ExpandableHeightListView statisticsListView;
    /**
     * Intent extra key under which the tapped day's Statistics is handed to
     * DailyStatisticsListActivity.
     */
    public static String STATISTIC_OBJECT_KEY = "objStatistic";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the refresh action never appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_list_layout, container, false);
        statisticsListView = view.findViewById(R.id.statisticListView);
        statisticsListView.setExpanded(true);
        doctorNameTv = view.findViewById(R.id.doctorNameTv);
        seenCountTv = view.findViewById(R.id.patientSeenCountTv);
        appPatientSeenCount =view.findViewById(R.id.appPatientCount);
        walkingPatientSeenCount =view.findViewById(R.id.walkingPatientcount);
        appPatientWatingTimeTv = view.findViewById(R.id.appPatientWatingTimeTv);
        walkingPatientWatingTimeTv = view.findViewById(R.id.walkingPatientWatingTimeTv);
        lastTv = view.findViewById(R.id.lastTv);
        statisticLL = view.findViewById(R.id.statisticLL);
        footerTv = view.findViewById(R.id.footerTv);
        TextView textViewEmptyListMessage = view.findViewById(R.id.textViewEmptyListMessage);
        // Empty placeholder until the provider delivers the real summary, which replaces this
        // reference.
        objStatistics = new Statistics();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy", Locale.US);
        List<Date> previousDates = CustomDate.getPreviousDate(30);
        // Formatting the current time and parsing it back with a day-only pattern drops the time
        // of day, so startDate becomes midnight today. If parsing throws, startDate stays null and
        // is passed on unchanged.
        String todayDate = dateFormat.format(Calendar.getInstance().getTime());
        try {
            startDate = dateFormat.parse(todayDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        endDate = previousDates.get(29);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        // The dialog stays up until one of three things happens: the summary shows no patients,
        // the per-day list arrives, or an error is reported.
        progressDialog.show();
        // The observer is registered before the fetch starts so that the callbacks for this
        // request reach this fragment.
        StatisticsDataProvider.getInstance().addObserver(this);
        StatisticsDataProvider.getInstance().fetchOverallStatisticsForLast30Days(getActivity(), startDate, endDate,progressDialog);


        // Starts with an empty list; setObjStatistics and setList fill it later from the provider
        // callbacks.
        statisticsListViewAdapter = new StatisticsListViewAdapter(getActivity(), new ArrayList<Statistics>(),textViewEmptyListMessage,endDate);
        statisticsListView.setAdapter(statisticsListViewAdapter);
        statisticsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 never opens a day. Any other position maps to adapter item position -
                // 1, so tapping position 3 opens item 2.
                if(position > 0)
                {
                    Statistics objSelectedStatistics = (Statistics)statisticsListViewAdapter.getItem(position-1);
                    if(objSelectedStatistics != null){
                        Intent intent = new Intent(getActivity(),DailyStatisticsListActivity.class);
                        intent.putExtra(STATISTIC_OBJECT_KEY,objSelectedStatistics);
                        startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Fills the summary header from objStatistics. It is called only after a summary with at least
     * one patient seen has arrived, and each view is null-checked before use.
     */
    public void initView() {
        if (objStatistics != null) {
            if (endDate != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                String todayDate = dateFormat.format(endDate);
                // endDate is printed as dd-MMMM-yyyy. This formatter uses the default locale,
                // unlike the Locale.US one in onCreateView.
                footerTv.setText("Last 30 days ("+todayDate+" - Today)");
            }
            if (doctorNameTv != null)
            {
                doctorNameTv.setText(getResources().getString(R.string.play_store_app_name));
            }
            if (seenCountTv != null) {
                seenCountTv.setText(String.valueOf(objStatistics.getTotalPatientSeenCount())+" Patients seen ");
            }
            if(appPatientSeenCount != null){
                // Percentages are rounded to whole numbers: 66.6 becomes "67", giving text such as
                // "12 (67%)".
                String percentageString = String.format("%.0f", objStatistics.getAppPatientPercentage());
                appPatientSeenCount.setText(String.valueOf(objStatistics.getAppPatientSeenCount())+" (" + percentageString + "%)");
            }
            if(walkingPatientSeenCount != null){

                String percentageString = String.format("%.0f", objStatistics.getWalkingPatientPercentage());
                walkingPatientSeenCount.setText(String.valueOf(objStatistics.getWalkingPatientSeenCount())+" (" + percentageString + "%)");
            }
            if (appPatientWatingTimeTv != null ) {
                // If the average is zero or less, the view keeps whatever text and color it
                // already had.
                if(objStatistics.getAppPatientAvgWaitTimeInSec() > 0){
                    // Converts the average from seconds to milliseconds, so the variable named
                    // seconds actually holds milliseconds. For example, 3900 s becomes 3,900,000
                    // ms. Then 3,900,000 / 60,000 = 65 and 65 mod 60 gives minutes 5, while
                    // 3,900,000 / 3,600,000 gives hours 1.
                    long seconds = objStatistics.getAppPatientAvgWaitTimeInSec()*1000;
                    long second = (seconds / 1000) % 60;
                    long minutes = (seconds / (1000 * 60)) % 60;
                    long hours = (seconds / (1000 * 60 * 60));
                    int days = (int) (seconds / (1000 * 60 * 60 * 24));
                    String hourString;
                    // With at least one hour, the text reads "H Hour , M Min". The color is red
                    // unless hours + minutes equals exactly 1, which happens only at 1 hour 0 min;
                    // that case stays black.
                    if (hours > 0 ) {
                        hourString = hours + " Hour , "+minutes+" Min";
                        appPatientWatingTimeTv.setText(hourString);

                        if(hours+minutes > 1){
                            appPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_red_color));
                        }
                        else {
                            appPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_black_color_common));
                        }
                    }
                    else if(minutes > 0){
                        hourString = minutes + " Min";
                        appPatientWatingTimeTv.setText(hourString);


                        // Under an hour the text is green below 30 minutes and black from 30 to 59
                        // minutes.
                        if(minutes < 30){
                            appPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_green_color));
                        }
                        else {
                            appPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_black_color_common));
                        }

                    }
                    else {
                        // Averages under 60 seconds give 0 minutes and 0 hours, so they show
                        // "N/A".
                        appPatientWatingTimeTv.setText("N/A");
                        appPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_black_color_common));
                    }
                }
            }
            // Applies the same conversion, text and colors as the app-patient block above, this
            // time to the walk-in patients' average.
            if (walkingPatientWatingTimeTv != null ) {
                if(objStatistics.getWalkingPatientAvgWaitTimeInSec() > 0){

                    long seconds = objStatistics.getWalkingPatientAvgWaitTimeInSec()*1000;
                    long second = (seconds / 1000) % 60;
                    long minutes = (seconds / (1000 * 60)) % 60;
                    long hours = (seconds / (1000 * 60 * 60));
                    int days = (int) (seconds / (1000 * 60 * 60 * 24));
                    String hourString;
                    if (hours > 0 ) {
                        hourString = hours + " Hour , "+minutes+" Min";
                        walkingPatientWatingTimeTv.setText(hourString);

                        if(hours+minutes > 1){
                            walkingPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_red_color));
                        }
                        else {
                            walkingPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_black_color_common));
                        }
                    }
                    else if(minutes > 0){
                        hourString = minutes + " Min";
                        walkingPatientWatingTimeTv.setText(hourString);


                        if(minutes < 30){
                            walkingPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_green_color));
                        }
                        else {
                            walkingPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_black_color_common));

                        }

                    }
                    else {
                        walkingPatientWatingTimeTv.setText("N/A");
                        walkingPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_black_color_common));
                    }

                }
            }

            if(lastTv != null){

                if(objStatistics.getAveragePercentage() !=null){
                    // The sign of the average percentage is dropped. Whether the text says "more"
                    // or "less" comes from comparing the two average wait times, and equal times
                    // read "less".
                    String percentageString = String.format("%.0f", Math.abs(objStatistics.getAveragePercentage()));
                    lastTv.setText("App Patients waited for "+percentageString+"% "+(objStatistics.getAppPatientAvgWaitTimeInSec() > objStatistics.getWalkingPatientAvgWaitTimeInSec() ? "more" : "less")+" time than Walk-in Patients");
                    // The text is green only when app patients waited strictly less; equal wait
                    // times show red.
                    if(objStatistics.getAppPatientAvgWaitTimeInSec() < objStatistics.getWalkingPatientAvgWaitTimeInSec())
                    lastTv.setTextColor(getResources().getColor(R.color.neo_green_color));
                    else
                        lastTv.setTextColor(getResources().getColor(R.color.neo_red_color));
                }
                else {
                    // When there is no percentage, only a hint is set, and a hint is visible only
                    // while the view has no text.
                    lastTv.setHint("N/A");
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so that the provider stops calling into a destroyed fragment, and closes the
        // dialog so it does not outlive the screen.
        StatisticsDataProvider.getInstance().removerObserver(this);
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        // Treats the first item of the refresh menu as the refresh action and replaces its icon.
        MenuItem item = menu.getItem(0);
        item.setIcon(getResources().getDrawable(R.drawable.refersh_layer));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.ic_action_refresh) {
            progressDialog.show();
            // A doctor's day-by-day page may have taken the provider's one observer meanwhile.
            StatisticsDataProvider.getInstance().addObserver(this);
            // Uses the same fixed date window as the first load, so the callbacks repeat the
            // summary-then-list sequence.
            StatisticsDataProvider.getInstance().fetchOverallStatisticsForLast30Days(getActivity(), startDate, endDate,progressDialog);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void dataChanged(HashMap<Date, ArrayList<DateWiseStatistics>> objStatistics, DateWiseStatistics dateWiseStatistics) {

    }

    @Override
    public void dataChangedFor30DaysData(final Object object) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A List means the per-day data has arrived, which ends the loading sequence
                    // by closing the dialog.
                    if (object instanceof List) {
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        List<Statistics> arrayListStatistics = (List<Statistics>) object;
                        statisticsListViewAdapter.setList(arrayListStatistics);
                    } else {
                        // A Statistics object is the overall summary. If patients were seen, the
                        // dialog stays open while the per-day fetch runs. If none were seen,
                        // nothing more is fetched and the summary block is hidden.
                        if (object instanceof Statistics) {
                            objStatistics = (Statistics) object;
                            statisticsListViewAdapter.setObjStatistics(objStatistics);
                            if (objStatistics.getTotalPatientSeenCount() > 0) {
                                statisticLL.setVisibility(View.VISIBLE);
                                StatisticsDataProvider.getInstance().fetchStatisticsForLast30Days(getActivity(), startDate, endDate);
                                initView();
                            } else {

                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                statisticLL.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void errorObserver(VolleyError error, Activity activity) {
        // Uses the fragment's own host rather than the activity passed in, and does nothing if the
        // fragment is detached. The error is not shown to the user; only the dialog is closed.
        final Activity hostActivity = getActivity();
        if (hostActivity != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // Asks only for the per-day list, not the summary, for the same fixed window.
        StatisticsDataProvider.getInstance().fetchStatisticsForLast30Days(getActivity(), startDate, endDate);
    }

}
