/*
 * Shows one doctor's patient statistics and the per-day rows for a date range. A Statistics object
 * passed in the launching Intent fills the summary views in onCreate: seen counts, app and walk-in
 * shares, average waits and an app-versus-walk-in comparison line. onCreate then registers with
 * the shared StatisticsDataProvider and asks it for that doctor's daily rows while a progress
 * dialog is shown. The rows come back through dataChangedFor30DaysData, which fills the list
 * adapter on the UI thread and closes the dialog. The refresh menu item repeats the same fetch,
 * and onDestroy unregisters the observer.
 */
package com.lorrelix.neodoctor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.CustomDate;
import com.lorrelix.neodoctor.ExpandableHeightListView;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.adapter.DailyStatisticListAdapter;
import com.lorrelix.neodoctor.data_providers.StatisticsDataProvider;
import com.lorrelix.neodoctor.fragments.StatisticsListFragment;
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

public class DailyStatisticsListActivity extends AppCompatActivity implements StatisticsDataProvider.StatisticsDataObserver {
    /**
     * Comes from the Intent extra under StatisticsListFragment.STATISTIC_OBJECT_KEY and supplies
     * both the summary text and the doctor id used by every fetch.
     */
    private Statistics statistics;
    private DailyStatisticListAdapter dailyStatisticListAdapter;
    private ProgressDialog progressDialog;
    /**
     * Set once in onCreate and reused unchanged by the refresh action, so a refresh always asks
     * for the same range.
     */
    private Date startDate,endDate;
    private TextView doctorNameTv,seenCountTv,appPatientSeenCount,walkingPatientSeenCount,appPatientWatingTimeTv,walkingPatientWatingTimeTv,lastTv;
    private ExpandableHeightListView statisticListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_statistic_list);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.daily_statistics));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        doctorNameTv = findViewById(R.id.doctorNameTv);
        seenCountTv = findViewById(R.id.patientSeenCountTv);
        appPatientSeenCount = findViewById(R.id.appPatientCount);
        walkingPatientSeenCount = findViewById(R.id.walkingPatientcount);
        appPatientWatingTimeTv = findViewById(R.id.appPatientWatingTimeTv);
        walkingPatientWatingTimeTv = findViewById(R.id.walkingPatientWatingTimeTv);
        lastTv= findViewById(R.id.lastTv);
        TextView textViewEmptyListMessage = findViewById(R.id.textViewEmptyListMessage);
        statisticListView = findViewById(R.id.dailyStatisticListView);
        statisticListView.setExpanded(true);
        // The launching Intent must carry this extra: the code below dereferences statistics
        // without a null check.
        statistics = (Statistics) getIntent().getSerializableExtra(StatisticsListFragment.STATISTIC_OBJECT_KEY);

        if(doctorNameTv!=null) {
            doctorNameTv.setText("Dr. " +statistics.getDoctorName());
        }
        if(seenCountTv!=null) {
            seenCountTv.setText(String.valueOf(statistics.getTotalPatientSeenCount())+" Patients seen ");
        }
        if(appPatientSeenCount!=null) {
             // "%.0f" rounds to a whole number using the default locale, so 66.6 is shown as "67"
             // and the view reads like "12 (67%)".
             String total=String.format("%.0f",statistics.getAppPatientPercentage());
            appPatientSeenCount.setText(String.valueOf(statistics.getAppPatientSeenCount())+" ("+total+"%)");
        }
        if(walkingPatientSeenCount!=null) {
            String total=String.format("%.0f",statistics.getWalkingPatientPercentage());
            walkingPatientSeenCount.setText(String.valueOf(statistics.getWalkingPatientSeenCount())+" ("+total+"%)");
        }
        // The view is only touched when the average is positive; otherwise it keeps its layout
        // text. Example: 4000 s becomes 4,000,000 ms, hours = 1, minutes = 66 % 60 = 6, giving "1
        // Hour , 6 Min".
        if(appPatientWatingTimeTv!=null  && statistics.getAppPatientAvgWaitTimeInSec()>0) {
            long timeinmillisecond =(statistics.getAppPatientAvgWaitTimeInSec()*1000);
            long seconds = (timeinmillisecond / 1000) % 60;
            long minutes = (timeinmillisecond / (1000 * 60)) % 60;
            long hours = timeinmillisecond / (1000 * 60 * 60);
            long days = (int)timeinmillisecond / (1000 * 60 * 60 * 24);
            if(hours>0) {
                String hoursTxt =hours+" Hour , "+minutes+ " Min";
                appPatientWatingTimeTv.setText(hoursTxt);
                // Any value that reaches this branch has hours of at least 1, so hours + minutes
                // is above 1 and the text is red; "1 Hour , 6 Min" is red.
                if (hours + minutes > 1) {
                    appPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_red_color));
                }else {
                    appPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_black_color_common));
                }
            }else if(minutes>0){
                String minutesTxt =minutes +" Min";
                appPatientWatingTimeTv.setText(minutesTxt);
                // Below 30 minutes the text is green, so 900 s ("15 Min") is green, while 1800 s
                // ("30 Min") is black.
                if(minutes<30) {
                    appPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_green_color));
                }else {
                    appPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_black_color_common));
                }
            }else{
                // Averages under one minute, such as 45 s, have zero hours and zero minutes and
                // land here.
                appPatientWatingTimeTv.setText("N/A");
                appPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_black_color_common));
            }
        }
        // Same conversion and colour rules as the app-patient block above, applied to the walk-in
        // average.
        if(walkingPatientWatingTimeTv!=null  && statistics.getWalkingPatientAvgWaitTimeInSec()>0) {
            long timeinmillisecond =(statistics.getWalkingPatientAvgWaitTimeInSec()*1000);
            long seconds = (timeinmillisecond / 1000) % 60;
            long minutes = (timeinmillisecond / (1000 * 60)) % 60;
            long hours = timeinmillisecond / (1000 * 60 * 60);
            long days = (int)timeinmillisecond / (1000 * 60 * 60 * 24);
            if(hours>0) {
                String hoursTxt =hours+" Hour , "+minutes+ " Min";
                walkingPatientWatingTimeTv.setText(hoursTxt);
                if (hours + minutes > 1) {
                    walkingPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_red_color));
                }else {
                    walkingPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_black_color_common));
                }
            }else if(minutes>0){
                String minutesTxt =minutes +" Min";
                walkingPatientWatingTimeTv.setText(minutesTxt);
                if(minutes<30){
                    walkingPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_green_color));
                }else{
                    walkingPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_black_color_common));
                }
            }else
            {
                walkingPatientWatingTimeTv.setText("N/A");
                walkingPatientWatingTimeTv.setTextColor(getResources().getColor(R.color.neo_black_color_common));
            }
        }
        if(lastTv!=null){
            // The sign of the average percentage is dropped and the word "more" or "less" comes
            // from comparing the two raw averages instead; equal averages read "less" but are
            // coloured red, since green needs the app average to be strictly lower.
            if( statistics.getAveragePercentage()!=null) {
                String totalTime =String.format("%.0f",Math.abs(statistics.getAveragePercentage()));
                lastTv.setText("App Patients waited for " + totalTime + "% " + (statistics.getAppPatientAvgWaitTimeInSec() > statistics.getWalkingPatientAvgWaitTimeInSec() ? "more" : "less") + " time than Walk-in Patients");
                if (statistics.getAppPatientAvgWaitTimeInSec() < statistics.getWalkingPatientAvgWaitTimeInSec()) {
                    lastTv.setTextColor(getResources().getColor(R.color.neo_green_color));

                } else {
                    lastTv.setTextColor(getResources().getColor(R.color.neo_red_color));
                }
            }else
            {
                // Only the hint is set, so any text already in the view still takes precedence
                // over "N/A".
                lastTv.setHint("N/A");
            }
        }
        // Starts empty; rows arrive later through dataChangedFor30DaysData, and the empty-message
        // view is handed to the adapter.
        dailyStatisticListAdapter = new DailyStatisticListAdapter(this, new ArrayList<Statistics>(), textViewEmptyListMessage);
        statisticListView.setAdapter(dailyStatisticListAdapter);
        // Formatting today and parsing it back drops the time of day, so startDate is midnight
        // today in the default time zone; if parsing threw, startDate would stay null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMMM-yyyy",Locale.US);
        List<Date> dates = CustomDate.getPreviousDate(30);
        String curentDate = simpleDateFormat.format(Calendar.getInstance().getTime());
        try {
            startDate= simpleDateFormat.parse(curentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Takes the 30th entry of the list returned by CustomDate.getPreviousDate(30), so that
        // list must hold at least 30 dates.
        endDate = dates.get(29);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();
        // Registered before the fetch starts so the result callback reaches this activity.
        StatisticsDataProvider.getInstance().addObserver(this);
        StatisticsDataProvider.getInstance().fetchDailyStatisticForDoctor(this, startDate, endDate, statistics.getDoctorId(), progressDialog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        MenuItem menuItem = menu.getItem(0);
        // Replaces the icon of the first item in menu_refresh with the refresh drawable.
        menuItem.setIcon(getResources().getDrawable(R.drawable.refersh_layer));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            DailyStatisticsListActivity.this.finish();
        }else if(id ==R.id.ic_action_refresh){
            // Reuses the dialog created in onCreate and the same range and doctor id.
            progressDialog.show();
            StatisticsDataProvider.getInstance().fetchDailyStatisticForDoctor(this, startDate, endDate, statistics.getDoctorId(), progressDialog);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Unregisters from the shared singleton so it stops calling back into a destroyed
        // activity.
        StatisticsDataProvider.getInstance().removerObserver(this);
    }

    @Override
    public void dataChangedFor30DaysData(final Object object) {
        DailyStatisticsListActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(object instanceof List){
                    List<Statistics>dateWiseStatisticses=(List<Statistics>)object;
                    dailyStatisticListAdapter.setList(dateWiseStatisticses);
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }

                }
            }
        });
    }

    /**
     * Not used by this screen; only the 30-day callback drives the list.
     */
    @Override
    public void dataChanged(HashMap<Date, ArrayList<DateWiseStatistics>> datelyStatisticsMap, DateWiseStatistics aggregate) {

    }

    @Override
    public void errorObserver(VolleyError volleyError, Activity activity) {

    }
}
