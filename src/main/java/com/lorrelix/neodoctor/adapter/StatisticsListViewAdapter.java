/*
 * Shows a "Doctors" header at position 0, then one row per Statistics entry with patient counts,
 * app and walk-in shares, average waits and a comparison line. A separate summary set through
 * setObjStatistics decides the empty case. If the summary reports patients seen but the list is
 * empty, one "No Statistics Found" row follows the header. If it reports none and the list is
 * empty, the adapter has no rows and the external empty TextView is shown instead. getCount,
 * getItemViewType and notifyDataSetChanged all test the same two conditions, so a change to one
 * must be mirrored in the others.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.models.Statistics;
import com.lorrelix.neodoctor.models.UserSingleton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StatisticsListViewAdapter extends BaseAdapter
{
    /**
     * getItemViewType returns these ordinals, and getViewTypeCount reports all three so ListView
     * keeps a separate recycle pool per layout.
     */
    public enum ViewType
    {
        Header, No_data, Row,

    }

    private Activity activity;
    /**
     * This is the same list object the constructor receives; setList clears and refills it in
     * place.
     */
    private List<Statistics> statistics;
    /**
     * The start of the reported range, preformatted once for the empty and No_data texts; it stays
     * null when no end date is given.
     */
    private String endDate;
    private TextView emptTextView;

    /**
     * Only its getTotalPatientSeenCount is read, to choose between a "No Statistics Found" row and
     * no rows at all.
     */
    private Statistics objStatistics;

    public void setObjStatistics(Statistics objStatistics)
    {
        // A new summary can change getCount and the row types, hence the notify.
        this.objStatistics = objStatistics;
        notifyDataSetChanged();
    }

    public StatisticsListViewAdapter(Activity activity, List<Statistics> statistics, TextView emptTextView, Date endDate)
    {
        this.activity = activity;
        this.statistics = statistics;
        this.emptTextView = emptTextView;
        // emptTextView must be non-null here because setVisibility is called on it directly. It
        // starts hidden until the first notifyDataSetChanged decides.
        this.emptTextView.setVisibility(View.GONE);
        // No Locale is passed, so the month name follows the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMMM-yyyy");
        if (endDate != null)
        {
            this.endDate = format.format(endDate);
        }

    }

    public void setList(List<Statistics> adapter)
    {
        // Clears and copies into the existing list, so any other holder of that list sees the new
        // entries.
        statistics.clear();
        statistics.addAll(adapter);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Runs after the base notification so the empty view matches the new data. It ends up
        // visible exactly when getCount would return 0, that is, with no patients in the summary
        // and no list entries.
        super.notifyDataSetChanged();

        if (emptTextView != null)
        {
            emptTextView.setText("No Statistics Available From " + endDate + " to  today ");
            if (objStatistics != null && objStatistics.getTotalPatientSeenCount() > 0)
            {
                emptTextView.setVisibility(View.GONE);
            }
            else if (statistics.size() > 0)
            {
                emptTextView.setVisibility(View.GONE);
            }
            else
            {
                emptTextView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Position 0 is always the header. Any later position is a Row, except when the summary
        // reports patients and the list is empty, which makes it the No_data row. The position
        // checks below hold for every position past 0, so only the summary and list-size tests
        // decide.
        int ts = ViewType.Header.ordinal();
        if (position == 0)
        {
            ts = ViewType.Header.ordinal();
        }
        else
        {
            if (objStatistics != null && objStatistics.getTotalPatientSeenCount() > 0)
            {
                if (statistics.size() > 0)
                {
                    if (position > 0 || position < statistics.size() + 1)
                    {
                        ts = ViewType.Row.ordinal();
                    }
                }
                else
                {
                    if (position > 0 || position < statistics.size() + 1)
                    {
                        ts = ViewType.No_data.ordinal();
                    }
                }
            }
            else
            {
                if (position > 0 || position < statistics.size() + 1)
                {
                    ts = ViewType.Row.ordinal();
                }

            }
        }
        return ts;
    }

    @Override
    public int getViewTypeCount()
    {
        return ViewType.values().length;
    }

    @Override
    public int getCount()
    {
        // Counts the header plus one row per entry; for example, 4 entries give 5 rows whatever
        // the summary says. With an empty list the count is 2 (header and No_data) if the summary
        // reports patients, otherwise 0, so emptTextView takes over.
        int count = 0;
        if (objStatistics != null && objStatistics.getTotalPatientSeenCount() > 0)
        {
            if (statistics.size() > 0)
            {
                count = statistics.size() + 1;
            }
            else
            {
                count = 2;
            }
        }
        else
        {
            if (statistics.size() > 0)
            {
                count = statistics.size() + 1;
            }
            else
            {
                count = 0;
            }

        }

        return count;
    }

    @Override
    public Object getItem(int i)
    {
        // Returns the entry at index i as given, or null when the list is empty.
        if (statistics.size() > 0)
        {
            return statistics.get(i);
        }
        else
        {
            return null;
        }
    }

    @Override
    public long getItemId(int i)
    {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);

        if (convertView == null)
        {
            if (type == ViewType.Header.ordinal())
            {
                // Inflating against parent with attachToRoot false keeps the layout's own
                // LayoutParams without adding the view to the list.
                convertView = activity.getLayoutInflater().inflate(R.layout.row_header, parent, false);
            }
            if (type == ViewType.No_data.ordinal())
            {
                convertView = activity.getLayoutInflater().inflate(R.layout.row_single_line_text, parent, false);
            }
            else if (type == ViewType.Row.ordinal())
            {
                convertView = activity.getLayoutInflater().inflate(R.layout.statistics_list_item_layout, parent, false);
            }

        }

        if (convertView != null)
        {
            if (type == ViewType.Header.ordinal())
            {

                TextView sectionHeaderTextView = convertView.findViewById(R.id.sectionHeaderTextView);
                View view = convertView.findViewById(R.id.view1);
                // Hides view1 in the header layout on every bind, including recycled headers.
                view.setVisibility(View.GONE);
                sectionHeaderTextView.setText("Doctors");

            }
            else if (type == ViewType.Row.ordinal())
            {

                // Subtracting 1 skips the header at position 0.
                Statistics statistics1 = statistics.get(position - 1);
                TextView doctorNameTextView = convertView.findViewById(R.id.doctorNameTv);
                TextView patientSeenCountTv = convertView.findViewById(R.id.patientSeenCountTv);
                TextView appPatientCountTv = convertView.findViewById(R.id.appPatientCount);
                TextView walkingPatientCountTv = convertView.findViewById(R.id.walkingPatientcount);
                TextView aapPatientWatingTimeTv = convertView.findViewById(R.id.appPatientWatingTimeTv);
                TextView walkingPatientWatingTimeTv = convertView.findViewById(R.id.walkingPatientWatingTimeTv);
                TextView lastTv = convertView.findViewById(R.id.lastTv);

                // Each field is cleared first so a recycled row never keeps text from the entry it
                // showed before.
                lastTv.setText(null);
                doctorNameTextView.setText(null);
                patientSeenCountTv.setText(null);
                appPatientCountTv.setText(null);
                walkingPatientCountTv.setText(null);
                aapPatientWatingTimeTv.setText(null);
                walkingPatientWatingTimeTv.setText(null);

                doctorNameTextView.setText("Dr. " + statistics1.getDoctorName());
                patientSeenCountTv.setText(String.valueOf(statistics1.getTotalPatientSeenCount()) + " Patients seen ");

                // %.0f rounds to a whole number; for example, 66.7 becomes "67".
                String avgPatientPercenteg = String.format("%.0f", statistics1.getAppPatientPercentage());
                appPatientCountTv.setText(String.valueOf(statistics1.getAppPatientSeenCount()) + " (" + avgPatientPercenteg + "%)");

                String walkingPatientPercentage = String.format("%.0f", statistics1.getWalkingPatientPercentage());
                walkingPatientCountTv.setText(String.valueOf(statistics1.getWalkingPatientSeenCount()) + " (" + walkingPatientPercentage + "%)");
                if (statistics1.getAppPatientAvgWaitTimeInSec() > 0)
                {
                    // Seconds are scaled to milliseconds and split into parts. For example, 3900 s
                    // gives 3,900,000 ms, so hours is 1, minutes is 5, and the text reads "1 Hour
                    // , 5 Min".
                    long totalSeconds = statistics1.getAppPatientAvgWaitTimeInSec() * 1000;
                    long seconds = totalSeconds / 1000 % 60;
                    long minutes = totalSeconds / (60 * 1000) % 60;
                    long hours = totalSeconds / (60 * 60 * 1000);

                    int points = (int) totalSeconds / (24 * 60 * 60 * 1000);

                    // A wait of an hour or more is red, except exactly 1 hour 0 min (hours +
                    // minutes = 1), which is black. Under an hour, 1 to 29 minutes are green and
                    // 30 or more are black. Under a minute, such as 45 s, hours and minutes are
                    // both 0 and the text falls through to "N/A".
                    if (hours > 0)
                    {
                        aapPatientWatingTimeTv.setText(hours + " Hour , " + minutes + " Min");
                        if (hours + minutes > 1)
                        {
                            aapPatientWatingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_red_color));
                        }
                        else
                        {
                            aapPatientWatingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
                        }
                    }
                    else if (minutes > 0)
                    {
                        aapPatientWatingTimeTv.setText(minutes + " Min");
                        if (minutes < 30)
                        {
                            aapPatientWatingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_green_color));
                        }
                        else
                        {
                            aapPatientWatingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
                        }

                    }
                    else
                    {
                        aapPatientWatingTimeTv.setText("N/A");
                        aapPatientWatingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
                    }
                }
                else
                {
                    aapPatientWatingTimeTv.setText("N/A");
                    aapPatientWatingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
                }

                // Applies the same breakdown and colouring as the app wait above to walk-in
                // patients.
                if (statistics1.getWalkingPatientAvgWaitTimeInSec() > 0)
                {
                    long totalSeconds = statistics1.getWalkingPatientAvgWaitTimeInSec() * 1000;
                    long seconds = totalSeconds / 1000 % 60;
                    long minutes = totalSeconds / (60 * 1000) % 60;
                    long hours = totalSeconds / (60 * 60 * 1000);

                    int points = (int) totalSeconds / (24 * 60 * 60 * 1000);

                    if (hours > 0)
                    {
                        walkingPatientWatingTimeTv.setText(hours + " Hour , " + minutes + " Min");
                        if (hours + minutes > 1)
                        {
                            walkingPatientWatingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_red_color));
                        }
                        else
                        {
                            walkingPatientWatingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
                        }
                    }
                    else if (minutes > 0)
                    {
                        walkingPatientWatingTimeTv.setText(minutes + " Min");
                        if (minutes < 30)
                        {
                            walkingPatientWatingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_green_color));
                        }
                        else
                        {
                            walkingPatientWatingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
                        }

                    }
                    else
                    {
                        walkingPatientWatingTimeTv.setText("N/A");
                        walkingPatientWatingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
                    }
                }
                else
                {
                    walkingPatientWatingTimeTv.setText("N/A");
                    walkingPatientWatingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
                }

                // getAveragePercentage may be null. Its absolute value is shown rounded, with
                // "more" when the app wait is strictly longer and "less" otherwise, so equal waits
                // read "less".
                if (statistics1.getAveragePercentage() != null)
                {
                    lastTv.setText("App Patients waited for " + String.format("%.0f", Math.abs(statistics1.getAveragePercentage())) + "% " + (statistics1.getAppPatientAvgWaitTimeInSec() > statistics1.getWalkingPatientAvgWaitTimeInSec() ? "more" : "less") + " time than Walk-in Patients");
                    // Green only when app patients waited strictly less; equal waits are red.
                    if ((statistics1.getAppPatientAvgWaitTimeInSec() < statistics1.getWalkingPatientAvgWaitTimeInSec()))
                    {
                        lastTv.setTextColor(activity.getResources().getColor(R.color.neo_green_color));
                    }
                    else
                    {
                        lastTv.setTextColor(activity.getResources().getColor(R.color.neo_red_color));
                    }
                }
                else
                {
                    // The text was set to null above, so the hint "N/A" is what appears.
                    lastTv.setHint("N/A");
                }
            }
            else if (type == ViewType.No_data.ordinal())
            {
                TextView noDataTextView = convertView.findViewById(R.id.rowSingleLineTextTextView);
                // Names the hospital only when UserSingleton holds one (the older login sets none).
                String forHospital = UserSingleton.getInstance().getObjHospital() != null ? "  For " + UserSingleton.getInstance().getObjHospital().getHospitalName() : "";
                noDataTextView.setText("No Statistics  Found" + forHospital + " From " + endDate + " to  today ");
                // Sets the gray colour on every bind of this row.
                noDataTextView.setTextColor(activity.getResources().getColor(R.color.neo_medium_gray_color));
            }
        }

        return convertView;
    }

}
