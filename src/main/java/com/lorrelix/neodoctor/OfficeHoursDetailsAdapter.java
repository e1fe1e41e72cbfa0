/*
 * List adapter that lays out seven days of office hours. Each day is a header row followed by its
 * time slots sorted by start time, or by a single no-office-hours row when it has none; the
 * current week adds a trailing row linking to the previous week. The constructor fixes the dates,
 * and setIdToTimeSlotHashMap fills one slot list per date. setIdToTimeSlotHashMap must run before
 * display, because getCount and getView read every date's list. Rows hold no objects:
 * getItemViewType, getCount and getView each redo the same position arithmetic by walking the days
 * in order, so a change to the row layout must be made in all three and in callers that map
 * positions themselves.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OfficeHoursDetailsAdapter extends BaseAdapter {

    /**
     * Maps each date of customDateList to that day's slot list; getView sorts these lists in
     * place.
     */
    private HashMap<Date, ArrayList<TimeSlot>> idToTimeSlotHashMap;
    private Activity activity;
    /**
     * Selects past dates in descending order and the Yesterday label, and drops the trailing
     * previous-week row.
     */
    private boolean isPreviousWeek;
    private List<Date> customDateList;
    /**
     * Ordinals 0 to 3 serve as the adapter's view type ids, so getViewTypeCount returns the enum's
     * size.
     */
    private enum ViewType {
        HEADER,
        ITEM_ROW,
        NO_TIME_SLOT,
        PREVIOUS_APPOINTMENT;
    }

    private com.lorrelix.neodoctor.models.Doctor objSelectedDoctor;

    public OfficeHoursDetailsAdapter(Activity activity, boolean isPreviousWeek) {
        this.activity = activity;
        this.customDateList = new ArrayList<>();
        idToTimeSlotHashMap = new HashMap<>();
        this.isPreviousWeek = isPreviousWeek;

        // Current week: the next seven dates in ascending order, so today comes first. Previous
        // week: the last seven dates in descending order, so the most recent day leads.
        if (!this.isPreviousWeek) {
            this.customDateList.addAll(CustomDate.getNextDate(7));
            Collections.sort(customDateList, new Comparator<Date>() {
                @Override
                public int compare(Date o1, Date o2) {
                    return o1.compareTo(o2);
                }
            });
        } else {
            customDateList.addAll(CustomDate.getPreviousDate(7));
            Collections.sort(customDateList, new Comparator<Date>() {
                @Override
                public int compare(Date o1, Date o2) {
                    return o2.compareTo(o1);
                }
            });
        }


    }

    public void setIdToTimeSlotHashMap(com.lorrelix.neodoctor.models.Doctor objSelectedDoctor) {
        // Every date gets an entry that replaces any earlier one, and map keys outside these seven
        // dates are ignored. A null doctor, or one with a null or empty map, gives all empty
        // lists.
        for (Date date : this.customDateList) {
            if (objSelectedDoctor != null) {
                if (objSelectedDoctor.dateToTimeSlotHashMap != null && objSelectedDoctor.dateToTimeSlotHashMap.size() > 0) {
                    if (objSelectedDoctor.dateToTimeSlotHashMap.containsKey(date)) {
                        // The doctor's list itself is stored, so getView's in-place sort also
                        // reorders the doctor's own list.
                        idToTimeSlotHashMap.put(date, objSelectedDoctor.dateToTimeSlotHashMap.get(date));
                    } else {
                        idToTimeSlotHashMap.put(date, new ArrayList<TimeSlot>());
                    }
                } else {
                    idToTimeSlotHashMap.put(date, new ArrayList<TimeSlot>());
                }
            } else {
                idToTimeSlotHashMap.put(date, new ArrayList<TimeSlot>());
            }

        }
    }

    @Override
    public int getItemViewType(int position) {

        // Header and no-slot positions are recomputed on every call. Example with days of 2, 0 and
        // 1 slots: headers at 0, 3 and 5, the no-slot row at 4, slot rows at 1, 2 and 6, and the
        // previous-week row at 7.
        ArrayList<Integer> headerContainer = new ArrayList<>();
        ArrayList<Integer> noTimeSlotContainer = new ArrayList<>();

        int viewType = ViewType.ITEM_ROW.ordinal();

        int currentDateIndex = 0;
        int numberOfItemInTheDate = 0;
        int accumulatorSize = currentDateIndex + numberOfItemInTheDate;
        // Assumes the map holds exactly the dates of customDateList, as setIdToTimeSlotHashMap
        // leaves it, so its size equals the list's.
        for (int j = 0; j < idToTimeSlotHashMap.size(); j++) {
            // Day j's header sits at j plus every non-header row before it, that is, all earlier
            // slots plus one row per earlier empty day.
            accumulatorSize = currentDateIndex + numberOfItemInTheDate;
            headerContainer.add(accumulatorSize);
            Date date = customDateList.get(j);
            ArrayList<TimeSlot> timeSlotList = idToTimeSlotHashMap.get(date);

            if (timeSlotList.size() == 0) {
                // a day without time slots gets an extra "no office hours" row after its header
                noTimeSlotContainer.add(accumulatorSize + 1);
                numberOfItemInTheDate = numberOfItemInTheDate + timeSlotList.size() + 1;
                currentDateIndex++;
            } else {
                numberOfItemInTheDate = numberOfItemInTheDate + timeSlotList.size();
                currentDateIndex++;
            }
        }
        for (Integer index : headerContainer) {
            if (index == position) {
                viewType = ViewType.HEADER.ordinal();
                return viewType;
            }
        }

        for (Integer index : noTimeSlotContainer) {
            if (index == position) {
                viewType = ViewType.NO_TIME_SLOT.ordinal();
                return viewType;
            }
        }
        // After the loop this sum is the row count of all days, the position just past them where
        // the previous-week link sits. In the previous week that position lies beyond getCount and
        // is never requested.
        if (currentDateIndex + numberOfItemInTheDate == position) {
            viewType = ViewType.PREVIOUS_APPOINTMENT.ordinal();
            return viewType;

        }
        // Any other position is a slot row.
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Starts with one header per date, then adds every slot and one no-office-hours row per
        // empty day. With days of 2, 0 and 1 slots: 3 + 3 + 1 + 1 = 8 rows for the current week, 7
        // for the previous week.
        int accumulator = customDateList.size();
        int noTimeSlotScenario = 0;
        for (Date date : customDateList) {
            ArrayList<TimeSlot> values = idToTimeSlotHashMap.get(date);
            int numberOfTimeSlotInADay = values.size();
            accumulator = accumulator + numberOfTimeSlotInADay;

            if (idToTimeSlotHashMap.get(date).size() == 0) {
                noTimeSlotScenario++;
            }
        }
        // the current week has an extra row linking to the previous week
        if (!isPreviousWeek) {
            count = accumulator + noTimeSlotScenario + 1;
        } else {
            count = accumulator + noTimeSlotScenario;
        }

        return count;
    }

    @Override
    public Object getItem(int i) {
        // Rows are not backed by objects, so the position itself is returned. Callers map it
        // themselves, as OfficeHoursDetails.onItemClick does.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        int currentType = getItemViewType(i);


        String leftText = null;


        // Recycled views arrive only for the same view type, so a non-null view already has the
        // right layout.
        if (view == null) {
            if (currentType == ViewType.HEADER.ordinal()) {
                view = activity.getLayoutInflater().inflate(R.layout.single_line_two_textview, null);
            } else if (currentType == ViewType.ITEM_ROW.ordinal()) {
                view = activity.getLayoutInflater().inflate(R.layout.office_hourse_item_layout, null);

            } else if (currentType == ViewType.NO_TIME_SLOT.ordinal()) {
                view = activity.getLayoutInflater().inflate(R.layout.row_single_line_text, null);

            } else if (currentType == ViewType.PREVIOUS_APPOINTMENT.ordinal()) {

                view = activity.getLayoutInflater().inflate(R.layout.single_line_text_view, null);
            }
        }

        if (view != null) {
            String rightText = null;

            if (currentType == ViewType.HEADER.ordinal()) {
                // Walks the header positions: an empty day advances by 2 (header plus no-slot
                // row), and a day with n slots by n + 1. With 2, 0 and 1 slots the headers fall at
                // 0, 3 and 5, matching getItemViewType.
                int accumulatorForDataHeader = 0;
                SimpleDateFormat sdf = new SimpleDateFormat(activity.getResources().getString(R.string.date_format), Locale.US);
                SimpleDateFormat dayFormat = new SimpleDateFormat(activity.getResources().getString(R.string.day_format), Locale.US);

                for (int j = 0; j < customDateList.size(); j++) {
                    if (accumulatorForDataHeader == i) {
                        // The first header reads Today, or Yesterday for the previous week. The
                        // current week's second header reads Tomorrow; later headers show the
                        // weekday name.
                        if (accumulatorForDataHeader == 0) {
                            if (!isPreviousWeek) {
                                leftText = "Today";
                            } else {
                                leftText = "Yesterday";
                            }

                            rightText = sdf.format(customDateList.get(j));
                        } else if (j == 1 && !isPreviousWeek) {

                            if (!isPreviousWeek) {
                                leftText = "Tomorrow";
                            }
                            rightText = sdf.format(customDateList.get( j));

                        } else {
                            rightText = sdf.format(customDateList.get( j));
                            leftText = dayFormat.format(customDateList.get( j));
                        }
                        break;


                    } else {
                        Date date = customDateList.get(j);
                        ArrayList<TimeSlot> values = idToTimeSlotHashMap.get(date);
                        if (values.size() == 0) {
                            accumulatorForDataHeader = accumulatorForDataHeader + values.size() + 2;
                        } else {
                            accumulatorForDataHeader = accumulatorForDataHeader + values.size() + 1;
                        }
                    }
                }

                TextView textViewLeft = view.findViewById(R.id.leftTextView);
                TextView textViewRight = view.findViewById(R.id.rightTextView);
                if (textViewLeft != null) {
                    textViewLeft.setText(leftText);
                }
                if (textViewRight != null) {
                    textViewRight.setText(rightText);
                }
            } else if (currentType == ViewType.ITEM_ROW.ordinal()) {
                // Finds the slot shown at position i. The accumulator stands one below each slot's
                // row, so a match is accumulator == i - 1. With 2, 0 and 1 slots and i = 6, it
                // passes 0 and 1, jumps to 3, then to 5 after the empty day, and picks day three's
                // first slot.
                int accumulatorForTimeSlot = 0;

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(activity.getResources().getString(R.string.time_format), Locale.US);

                TimeSlot objTimeSlot = null;

                for (int j = 0; j < customDateList.size(); j++) {

                    Date date = customDateList.get(j);
                    ArrayList<TimeSlot> timeSlotArrayList = idToTimeSlotHashMap.get(date);
                    // Sorted on every call before indexing, so row order follows start time; the
                    // sort reorders the stored list in place.
                    Collections.sort(timeSlotArrayList, new Comparator<TimeSlot>() {
                        @Override
                        public int compare(TimeSlot o1, TimeSlot o2) {
                            return o1.getStartTime().compareTo(o2.getStartTime());
                        }
                    });
                    for (int k = 0; k < timeSlotArrayList.size(); k++) {
                        if (accumulatorForTimeSlot == i - 1) {
                            objTimeSlot = timeSlotArrayList.get( k);
                            // break leaves only the inner loop. The accumulator then moves past i
                            // - 1 and only grows, so no later day can match.
                            break;
                        } else {
                            accumulatorForTimeSlot = accumulatorForTimeSlot + 1;
                        }
                    }

                    if (timeSlotArrayList.size() == 0) {
                        accumulatorForTimeSlot = accumulatorForTimeSlot + 2;
                    } else {
                        accumulatorForTimeSlot = accumulatorForTimeSlot + 1;
                    }
                }

                TextView tvTimeSlot = view.findViewById(R.id.timeSlotTextView);
                TextView tvStatus = view.findViewById(R.id.statusTextView);

                if (tvTimeSlot != null) {
                    // With no match, objTimeSlot stays null and the row falls back to the
                    // no-office-hours text with a blank status.
                    if (objTimeSlot != null) {
                        tvTimeSlot.setText(simpleDateFormat.format(objTimeSlot.getStartTime()) + " - " +
                                simpleDateFormat.format(objTimeSlot.getEndTime()));
                    } else {
                        tvTimeSlot.setText(activity.getResources().getString(R.string.no_office_hours_available));
                    }
                }

                if (tvStatus != null) {
                    if (objTimeSlot != null) {
                        // Permanent cancellation is checked first, so a slot flagged both ways
                        // shows red. A slot cancelled this week is yellow; anything else is green.
                        if (objTimeSlot.isPermanentlyCancelled()) {
                            tvStatus.setText(activity.getResources().getString(R.string.cancel_permanentaly));
                            tvStatus.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                            tvStatus.setBackgroundColor(activity.getResources().getColor(R.color.neo_red_color));
                        } else if (objTimeSlot.isCancelled()) {
                            tvStatus.setText(activity.getResources().getString(R.string.cancel_this_week));
                            tvStatus.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                            tvStatus.setBackgroundColor(activity.getResources().getColor(R.color.neo_yellow_color));
                        } else {
                            tvStatus.setText(activity.getResources().getString(R.string.active));
                            tvStatus.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                            tvStatus.setBackgroundColor(activity.getResources().getColor(R.color.neo_green_color));
                        }
                    } else {
                        tvStatus.setText(" ");
                    }
                }
            } else if (currentType == ViewType.NO_TIME_SLOT.ordinal()) {
                TextView textView = view.findViewById(R.id.rowSingleLineTextTextView);
                if (textView != null) {
                    textView.setText(activity.getResources().getString(R.string.no_office_hours_available));
                }

            } else if (currentType == ViewType.PREVIOUS_APPOINTMENT.ordinal()) {
                // Reached only in the current week, where getCount includes this trailing row.
                TextView textView = view.findViewById(R.id.list_item);
                if (textView != null) {
                    textView.setText(activity.getResources().getString(R.string.view_previous_week_timings));
                    textView.setTextColor(activity.getResources().getColor(R.color.neo_green_color));
                }

            }
        }
        return view;
    }
}
