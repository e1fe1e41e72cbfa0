/*
 * Flattens a map from dates to per-doctor statistics into one ListView sequence. Dates are sorted
 * newest first, and each date is followed by its statistic rows, or by a single "No History" row
 * when its list is empty. setList fills the map and the shared date list. getCount,
 * getItemViewType and getView each recompute row positions by walking the dates in that order with
 * the same rule, so all three must stay in step. Every date in the date list must have a list in
 * the map, since each walk calls size() on it.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.models.DateWiseStatistics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StatisticsListAdapter extends BaseAdapter {
    private Activity activity;

    private HashMap<Date, ArrayList<DateWiseStatistics>> dateToTaskArrayHashMap;
    /**
     * This is the same list object the constructor receives; setList clears and refills it, so the
     * caller's list changes too.
     */
    private List<Date> customDateList;

    /**
     * getItemViewType returns these ordinals, and getViewTypeCount reports all three so ListView
     * recycles each layout separately.
     */
    private enum ViewType {
        HEADER, ITEM_ROW,NO_TIMESLOT;
    }

    public StatisticsListAdapter(Activity activity, ArrayList<Date> customDateList) {
        this.activity = activity;
        this.customDateList = customDateList;
        dateToTaskArrayHashMap = new HashMap<>();
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getCount() {
        // Counts one header per date, one row per entry and one "No History" row per empty date;
        // for example, dates with 2, 0 and 1 entries give 3 + 3 + 1 = 7 rows.
        int counter = 0;
        int timeSlotNotAvailableCount = 0;
        int returnCount = 0;
        int sectionCount = customDateList.size();
        for (Date date : customDateList) {
            if (dateToTaskArrayHashMap != null) {
                counter += dateToTaskArrayHashMap.get(date).size();
                if (dateToTaskArrayHashMap.get(date).size() == 0) {
                    timeSlotNotAvailableCount++;
                }
            }
        }
        returnCount = sectionCount + counter+timeSlotNotAvailableCount;
        return returnCount;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than a data object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Rebuilds the header and "No History" positions on every call, then matches position
        // against them; any other position is an entry row.
        ArrayList<Integer> headerIndexList = new ArrayList<>();
        ArrayList<Integer> notAvailableIndexList = new ArrayList<>();
        int returnValue = ViewType.ITEM_ROW.ordinal();
        int counter = 0;
        int sizeofTaskList = 0;

        // Each date gets a header row; a date without entries is followed by a single "no history" row
        for (int index = 0; index < customDateList.size(); index++) {
            // counter holds the headers placed so far and sizeofTaskList the entry and "No
            // History" rows placed, so their sum is where this date's header goes. For dates with
            // 2, 0 and 1 entries, headers land at 0, 3 and 5, the "No History" row at 4, and
            // entries at 1, 2 and 6.
            int section = counter + sizeofTaskList;
            Date date = customDateList.get(index);
            headerIndexList.add(section);
            ArrayList<DateWiseStatistics> taskList = dateToTaskArrayHashMap.get(date);
            if (taskList.size() == 0) {
                section = section + 1;
                notAvailableIndexList.add(section);
                // The extra 1 accounts for the "No History" row taking the slot right after the
                // header.
                sizeofTaskList = sizeofTaskList + taskList.size()+1;
                counter = counter + 1;
            } else {
                sizeofTaskList = sizeofTaskList + taskList.size();
                counter = counter + 1;
            }
        }
        for (Integer value : headerIndexList) {
            if (value == position) {
                returnValue = ViewType.HEADER.ordinal();
                return returnValue;
            }
        }

        for (Integer value : notAvailableIndexList) {
            if (value == position) {
                returnValue = ViewType.NO_TIMESLOT.ordinal();
                return returnValue;
            }
        }
        return returnValue;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A view is inflated only when none is recycled, and ListView hands back one of the same
        // type because the three layouts have separate view types.
        int type = getItemViewType(i);
        if (view == null) {
            if (type == ViewType.HEADER.ordinal()) {
                view = activity.getLayoutInflater().inflate(R.layout.single_line_two_textview, null);
            }
            else if (type == ViewType.ITEM_ROW.ordinal()) {
                view = activity.getLayoutInflater().inflate(R.layout.adapter_statistics_view, null);
            } else if (type == ViewType.NO_TIMESLOT.ordinal()) {
                view = activity.getLayoutInflater().inflate(R.layout.row_single_line_text, null);
            }
        }

        if (view != null) {

            if (type == ViewType.HEADER.ordinal()) {
                // The header date is written as a two-digit day, the full English month name and a
                // four-digit year.
                SimpleDateFormat dt = new SimpleDateFormat("dd-MMMM-yyyy", Locale.US);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.US);
                int counterForHeader = 0;
                String todayDateForHeader = "";
                String dateForHeader = "";
                // Walks the dates, advancing counterForHeader past each date's header and rows
                // (+1, or +2 for an empty date's "No History" row) until it equals i; the date at
                // that point is the one this header shows.
                for (int index = 0; index < customDateList.size(); index++) {
                    if (counterForHeader == i) {
                        boolean isToday = isToday(customDateList.get(index));
                        boolean isTomorrow = isTomorrow(customDateList.get(index));
                        if (isToday) {
                            todayDateForHeader = "Today";
                            dateForHeader = dt.format(customDateList.get(index));
                        } else {
                            todayDateForHeader = "";
                            dateForHeader = dt.format(customDateList.get(index));
                        }
                        break;
                    } else {
                        Date date = customDateList.get(index);
                        ArrayList<DateWiseStatistics> taskList = dateToTaskArrayHashMap.get(date);
                        if (taskList.size() == 0) {
                            counterForHeader = counterForHeader + taskList.size() + 2;
                        } else {
                            counterForHeader = counterForHeader + taskList.size() + 1;
                        }
                        continue;
                    }
                }

                TextView leftTextView = view.findViewById(R.id.leftTextView);
                TextView rightTextView = view.findViewById(R.id.rightTextView);
                if (leftTextView != null) {
                    leftTextView.setText(dateForHeader);
                }
                // rightTextView shows "Today" for today's date and is cleared for any other, which a
                // recycled header may still show.
                rightTextView.setText(todayDateForHeader);
            }
            else if (type == ViewType.ITEM_ROW.ordinal()) {
                // statisticsCount runs one behind the list position of each entry: it is 0 for the
                // first entry at position 1. Adding 1 after a date skips the next header, and
                // adding 2 after an empty date also skips its "No History" row. With dates of 2, 0
                // and 1 entries, the last entry matches when statisticsCount is 5, that is, when i
                // is 6.
                int statisticsCount = 0;
                DateWiseStatistics statistics = null;
                for (int j = 0; j < customDateList.size(); j++) {
                    Date date = customDateList.get(j);
                    ArrayList<DateWiseStatistics> taskList = dateToTaskArrayHashMap.get(date);
                    for (int k = 0; k < taskList.size(); k++) {
                        if (statisticsCount == i - 1) {
                            statistics = taskList.get(k);
                        }
                        statisticsCount++;
                    }
                    if (taskList.size() == 0) {
                        statisticsCount = statisticsCount + 2;
                    } else {
                        statisticsCount = statisticsCount + 1;
                    }
                }
                int totalPatientSeen = 0;
                int patientSeenFromApp = 0;
                if (statistics != null) {
                    // Both counts arrive as strings; Integer.parseInt throws NumberFormatException
                    // if either is not a plain integer.
                    totalPatientSeen = Integer.parseInt(statistics.getTotalPatientSeen());
                    patientSeenFromApp = Integer.parseInt(statistics.getPatientSeenFromApp());
                }
                // Integer division truncates before widening to double. For example, 3 app
                // patients out of 7 gives 300 / 7 = 42, shown as 42.0%; when no patients were
                // seen, the percentage is 0.
                double patientSeenFromAppPercentage = totalPatientSeen > 0 ? (patientSeenFromApp * 100) / totalPatientSeen : 0;
                TextView waitingTimeTextView = view.findViewById(R.id.waitingTimeTV);
                TextView patientSeenTextView = view.findViewById(R.id.patientSeenTV);
                TextView doctorNameTextView = view.findViewById(R.id.doctorNameTextView);
                waitingTimeTextView.setText(statistics.getAverageWaitingTime() + " (Avg. Waiting time)");
                // A zero percentage drops the percent part from the text.
                if (patientSeenFromAppPercentage > 0.0) {
                    patientSeenTextView.setText(statistics.getTotalPatientSeen() + " Patient seen (" + statistics.getPatientSeenFromApp() + " From App, " + patientSeenFromAppPercentage + "% )");
                } else {
                    patientSeenTextView.setText(statistics.getTotalPatientSeen() + " Patient seen (" + statistics.getPatientSeenFromApp() + " From App )");
                }

                doctorNameTextView.setText("Dr. "+statistics.getDoctorName());
            }
            else if (type == ViewType.NO_TIMESLOT.ordinal()) {
                TextView noHistoryTextView = view.findViewById(R.id.rowSingleLineTextTextView);
                if (noHistoryTextView != null) {
                    noHistoryTextView.setText("No History");
                }
            }
        }
        return view;
    }

    /**
     * Replaces the map contents, rebuilds the date list from its keys and sorts the dates newest
     * first by comparing d2 to d1. It does not call notifyDataSetChanged itself.
     */
    public void setList(HashMap<Date, ArrayList<DateWiseStatistics>> hashMap) {
        if (dateToTaskArrayHashMap != null && dateToTaskArrayHashMap.size() > 0) {
            // Clearing runs only when the map already held entries.
            dateToTaskArrayHashMap.clear();
            if (customDateList != null && customDateList.size() > 0) {
                customDateList.clear();
            }
        }

        dateToTaskArrayHashMap.putAll(hashMap);
        for (Date date : dateToTaskArrayHashMap.keySet()) {
            System.out.println(date);
            customDateList.add(date);
        }
        Collections.sort(customDateList, new Comparator<Date>() {
            public int compare(Date d1, Date d2) {
                return (d2.compareTo(d1));
            }
        });
    }

    /**
     * isToday, isYesterday and isTomorrow all rest on DateUtils.isToday, shifting the time by one
     * day for the latter two; for example, a date one day before now, shifted forward a day, falls
     * on today.
     */
    public static boolean isToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    public static boolean isYesterday(Date date) {
        return DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }

    public static boolean isTomorrow(Date date) {
        return DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
    }

}
