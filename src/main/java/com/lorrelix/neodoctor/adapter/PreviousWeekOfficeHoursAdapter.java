/*
 * Lays out the selected doctor's office hours over a list of past dates as one flat list. Each
 * date gets a header row, followed by one row per time slot or by a single "no office hours" row.
 * getCount, getItemViewType and getView each walk the date list in order and rebuild the same
 * position layout from the slot counts in the doctor's date-to-slots map, so all three must agree
 * on how many rows a date takes. getView asks getItemViewType for the row kind and inflates a
 * matching layout when no recycled view is given. It then walks the dates again to find the header
 * date or the slot at that position.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrelix.neodoctor.CustomDate;
import com.lorrelix.neodoctor.Doctor;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.TimeSlot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PreviousWeekOfficeHoursAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Filled from CustomDate.getPreviousDate(7) at construction, and its order is the order of the
     * sections. Each date must be a key of the doctor's dateToTimeSlotHashMap with a non-null
     * list, because the position walks call size() on the lookup.
     */
    private List<Date> customDateList;
    /**
     * Source of the per-date slot lists. getCount tolerates a null doctor or map, but
     * getItemViewType and getView read the map without checks.
     */
    private Doctor objSelectedDoctor;

    public PreviousWeekOfficeHoursAdapter(Activity activity,Doctor doctor) {
        this.activity = activity;
        this.objSelectedDoctor = doctor;
        customDateList = CustomDate.getPreviousDate(7);
    }

    /**
     * Ordinals matter: HEADER is 0, ITEM_ROW 1 and NO_TIME_SLOT 2. getItemViewType returns
     * ITEM_ROW + 1 to mean NO_TIME_SLOT, so reordering the constants changes which layout a row
     * gets.
     */
    private enum ViewType {HEADER, ITEM_ROW,NO_TIME_SLOT};

    @Override
    public int getViewTypeCount() {
        // Reporting three types lets the list hand getView only a recycled view of the same type,
        // which is why getView inflates only when convertView is null.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<Integer> itemHeaderList = new ArrayList();
        ArrayList<Integer> itemNoTimeSlotList = new ArrayList();

        int counter = 0;
        int row = 0;
        int aditionalHeader = 0;
        int typeRow = ViewType.ITEM_ROW.ordinal();
        int typeHeader = ViewType.HEADER.ordinal();


        for (int index = 0; index < customDateList.size(); index++) {
            // Each date takes one header plus max(size, 1) rows: aditionalHeader counts the
            // headers already placed and counter the rows under them. With 2, 0 and 3 slots, the
            // headers land at 0, 3 and 5, the no-slot row at 4, and the slots at 1, 2, 6, 7 and 8.
            row = aditionalHeader + counter;
            Date indexDate = customDateList.get(index);

            itemHeaderList.add(row);

            ArrayList<TimeSlot> timeSlotList = objSelectedDoctor.dateToTimeSlotHashMap.get(indexDate);
            // An empty day gets a placeholder row right after its header, counted as one row so
            // the next header moves past it.
            if (timeSlotList.size()==0){
                int tempPosition = row + 1;
                itemNoTimeSlotList.add(tempPosition);
                counter = counter + timeSlotList.size() + 1;
                aditionalHeader = aditionalHeader + 1;
            }else{
                counter = counter + timeSlotList.size() ;
                aditionalHeader = aditionalHeader + 1;
            }


        }

        for (Integer i : itemHeaderList) {
            if (i == position) {
                return typeHeader;
            }
        }

        for (Integer i : itemNoTimeSlotList) {
            if (i == position) {
                // Equals the NO_TIME_SLOT ordinal.
                return typeRow + 1;
            }
        }

        return typeRow;

    }

    @Override
    public int getCount() {
        // Total rows are one header per date, plus every slot, plus one placeholder per empty
        // date. For 2, 0 and 3 slots that is 3 + 5 + 1 = 9, matching the last position 8 in
        // getItemViewType's layout. Dates are skipped here when the doctor, its map or the date is
        // null.
        int counter=0;
        int count = customDateList.size();
        int tempCount = 0;

        for (Date customDate : customDateList) {
            if (objSelectedDoctor != null) {
                if (objSelectedDoctor.dateToTimeSlotHashMap != null) {
                    if (customDate != null) {
                        tempCount = tempCount + objSelectedDoctor.dateToTimeSlotHashMap.get(customDate).size();
                        if (objSelectedDoctor.dateToTimeSlotHashMap.get(customDate).size() == 0) {
                            counter = counter + 1;
                        }
                    }
                }
            }

        }
        count = count + tempCount + counter;
        return count;
    }

    @Override
    public Object getItem(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getItemId(int groupPosition) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            if (type == ViewType.HEADER.ordinal()) {
                convertView = activity.getLayoutInflater().inflate(R.layout.single_line_two_textview, null);
            } else if (type == ViewType.ITEM_ROW.ordinal()) {
                convertView = activity.getLayoutInflater().inflate(R.layout.adapter_show_todays_time_slot, null);
            } else if (type == ViewType.NO_TIME_SLOT.ordinal()) {
                convertView = activity.getLayoutInflater().inflate(R.layout.row_single_line_text, null);
            }
        }

        if (convertView != null) {
            int typeHeader = ViewType.HEADER.ordinal();
            int typeRow = ViewType.ITEM_ROW.ordinal();
            int typeNoTimeSlot = ViewType.NO_TIME_SLOT.ordinal();

            if (type == typeHeader) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(activity.getResources().getString(R.string.date_format), Locale.US);
                SimpleDateFormat dayFormat = new SimpleDateFormat(activity.getResources().getString(R.string.day_format), Locale.US);
                String dayHeaderText = null;
                String strDateFormat = null;
                int z = 0;
                int end = 0;
                // z steps from header to header: an empty day advances it by 2 (header and
                // placeholder), and a day with n slots by n + 1. The loop stops at the date whose
                // header sits at position. With 2, 0 and 3 slots, z goes 0, 3, 5.
                for (int index = 0; index < customDateList.size(); index++) {

                    if (z != position) {
                        Date indexDate = customDateList.get(index);

                        ArrayList<TimeSlot> timeSlotList = objSelectedDoctor.dateToTimeSlotHashMap.get(indexDate);
                        if (timeSlotList.size() == 0) {
                            end = z + timeSlotList.size() + 2;
                        } else {
                            end = z + timeSlotList.size() + 1;
                        }

                        z = end;

                    } else {
                        // The header at position 0 gets the fixed label "Yesterday" instead of a
                        // weekday name; other headers take the weekday from day_format.
                        if (z == 0){
                            dayHeaderText = "Yesterday";
                            strDateFormat = dateFormat.format(customDateList.get(index));
                        }else{
                            strDateFormat = dateFormat.format(customDateList.get(index));
                            dayHeaderText=dayFormat.format(customDateList.get(index));
                        }



                        break;
                    }
                }

                TextView leftTextView = convertView.findViewById(R.id.leftTextView);
                TextView rightTextView = convertView.findViewById(R.id.rightTextView);
                if (leftTextView != null) {
                    leftTextView.setText(dayHeaderText);
                }
                if (rightTextView != null) {
                    rightTextView.setText(strDateFormat);
                }
            } else if (type == typeRow) {
                // item follows position - 1, counting each slot, then adding 1 for the next date's
                // header, or 2 after an empty date for its placeholder and the next header. With
                // 2, 0 and 3 slots, item covers 0 and 1 for the first date (positions 1 and 2),
                // then jumps to 3 and 5, and covers 5 to 7 for the third date (positions 6 to 8).
                int oPosition = position - 1;
                SimpleDateFormat timeFormat = new SimpleDateFormat(activity.getResources().getString(R.string.time_format), Locale.US);

                int item = 0;
                TimeSlot timeSlotSelected=null;
                for (int index = 0; index < customDateList.size(); index++) {

                    Date indexDate = customDateList.get(index);

                    ArrayList<TimeSlot> tmpTimeSlotList = objSelectedDoctor.dateToTimeSlotHashMap.get(indexDate);
                    // Sorts the doctor's own list in place by start time on each bind, so
                    // on-screen slot order follows start time.
                    Collections.sort(tmpTimeSlotList, new Comparator<TimeSlot>() {
                        @Override
                        public int compare(TimeSlot eml1, TimeSlot eml2) {
                            return eml1.getStartTime().compareTo(eml2.getStartTime());
                        }
                    });

                    for (int mindex = 0; mindex < tmpTimeSlotList.size(); mindex++) {

                        if (item == oPosition) {
                            timeSlotSelected = tmpTimeSlotList.get(mindex);
                        }
                        item++;
                    }
                    if (tmpTimeSlotList.size() == 0) {
                        item = item + 2;
                    } else {
                        item = item + 1;
                    }
                }

                TextView textViewTime = convertView.findViewById(R.id.textViewTime);
                TextView textViewStatus = convertView.findViewById(R.id.textViewStatus);

                if (textViewTime != null) {
                    // If no slot matched the position, the row shows the no-office-hours text and
                    // a blank status.
                    if (timeSlotSelected != null) {
                        textViewTime.setText(timeFormat.format(timeSlotSelected.getStartTime()) + " - " + timeFormat.format(timeSlotSelected.getEndTime()));
                    }
                    else {
                        textViewTime.setText(activity.getResources().getString(R.string.no_office_hours_available));
                    }
                }

                if (textViewStatus != null) {
                    if (timeSlotSelected != null) {
                        // Permanent cancellation is checked before the weekly one, so a slot
                        // flagged both ways shows red. Otherwise the status is yellow for
                        // cancelled this week and green for active.
                        if (timeSlotSelected.isPermanentlyCancelled() == true) {
                            textViewStatus.setText(activity.getResources().getString(R.string.cancel_permanentaly));
                            textViewStatus.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                            textViewStatus.setBackgroundColor(activity.getResources().getColor(R.color.neo_red_color));
                        } else if (timeSlotSelected.isCancelled()==true) {
                            textViewStatus.setText(activity.getResources().getString(R.string.cancel_this_week));
                            textViewStatus.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                            textViewStatus.setBackgroundColor(activity.getResources().getColor(R.color.neo_yellow_color));

                        } else {
                            textViewStatus.setText(activity.getResources().getString(R.string.active));
                            textViewStatus.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                            textViewStatus.setBackgroundColor(activity.getResources().getColor(R.color.neo_green_color));
                        }
                    }
                    else {
                        textViewStatus.setText(" ");
                    }
                }
            }
            else if (type == typeNoTimeSlot) {
                TextView rowSingleLineTextView = convertView.findViewById(R.id.rowSingleLineTextTextView);
                if (rowSingleLineTextView != null ){
                    rowSingleLineTextView.setText(activity.getResources().getString(R.string.no_office_hours_available));
                }
            }
        }
        return convertView;
    }
}
