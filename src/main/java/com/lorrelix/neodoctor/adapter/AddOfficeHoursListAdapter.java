/*
 * Builds a scrolling schedule of a doctor's office hours for the dates returned by
 * CustomDate.getNextDate(7), sorted earliest first. setIdToTimeSlotHashMap stores the doctor's
 * slot list for each of those dates in idToTimeSlotHashMap. Every other method derives row
 * positions from those list sizes, so setIdToTimeSlotHashMap must be called before the list is
 * drawn. Each date takes one header row, one row per time slot and one closing "tap to add" row.
 * getItemViewType, getCount and getView each recompute this layout by walking the dates in order
 * instead of storing an index.
 */
package com.lorrelix.neodoctor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelix.neodoctor.CustomDate;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.TimeSlot;
import com.lorrelix.neodoctor.activities.AddDoctorOfficeHoursActivity;
import com.lorrelix.neodoctor.models.Doctor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AddOfficeHoursListAdapter extends BaseAdapter{
    private AddDoctorOfficeHoursActivity activity;
    private List<Date> customDateList;
    /**
     * Maps each displayed date to its slot list; an empty list gives that date just a header and a
     * "tap to add" row. Lookups use Date.equals, so the doctor's keys must match these dates to
     * the millisecond.
     */
    private HashMap<Date, ArrayList<TimeSlot>> idToTimeSlotHashMap;
    /**
     * The ordinals double as view type ids: HEADER 0, ITEM_ROW 1, SINGLE_ROW 2. All stay below the
     * 3 returned by getViewTypeCount, as ListView requires.
     */
    private enum ViewType {
        HEADER,
        ITEM_ROW,
        SINGLE_ROW
    }

    public AddOfficeHoursListAdapter(AddDoctorOfficeHoursActivity activity){
        this.activity = activity;
        customDateList = new ArrayList<>();
        idToTimeSlotHashMap = new HashMap<>();
        customDateList.addAll(CustomDate.getNextDate(7));
        // Ascending order makes the earliest date position 0, the row that getView labels "Today".
        Collections.sort(customDateList, new Comparator<Date>() {
            @Override
            public int compare(Date date, Date date1) {
                return date.compareTo(date1);
            }
        });
    }

    /**
     * Entries are keyed only by the adapter's dates, so doctor slots on other dates are dropped. A
     * missing or empty doctor map gives every date an empty list. The doctor's own list objects
     * are stored, not copies, so the in-place sort in getView also reorders them. This method does
     * not call notifyDataSetChanged.
     */
    public void setIdToTimeSlotHashMap(Doctor doctor){
        for (Date date : customDateList){
            if (doctor.dateToTimeSlotHashMap==null||doctor.dateToTimeSlotHashMap.size()<=0){
                idToTimeSlotHashMap.put(date,new ArrayList<TimeSlot>());
            }else {
                if (doctor.dateToTimeSlotHashMap.containsKey(date)){
                    idToTimeSlotHashMap.put(date,doctor.dateToTimeSlotHashMap.get(date));
                }else {
                    idToTimeSlotHashMap.put(date,new ArrayList<TimeSlot>());
                }
            }
        }
    }

    // Each date occupies a header row, its time slot rows and a trailing "tap to add" row
    @Override
    public int getItemViewType(int position){
        int VIEW_TYPE_ITEM = ViewType.ITEM_ROW.ordinal();
        ArrayList<Integer> listPositionForHeader = new ArrayList<>();
        ArrayList<Integer> listPostionForSingleRow = new ArrayList<>();
        int positionHeader = 0;
        int positionSingleRow = 0;
        int counter = 0;
        // Example with two dates holding 2 and 0 slots: headers at 0 and 4, time slots at 1 and 2,
        // and "tap to add" rows at 3 and 5. The second header is 1 + (2 + 1) = 4: its date index
        // plus the earlier date's slots and closing row.
        for (counter = 0;counter<customDateList.size();counter++){
            positionHeader = counter + positionSingleRow;
            Date date = customDateList.get(counter);
            listPositionForHeader.add(positionHeader);
            ArrayList<TimeSlot> timeSlots = idToTimeSlotHashMap.get(date);
            // A date with no map entry throws NullPointerException here, which is why the map must
            // be filled first.
            listPostionForSingleRow.add(positionHeader + timeSlots.size() + 1);
            positionSingleRow = positionSingleRow + timeSlots.size() + 1;
        }
        for (Integer count : listPositionForHeader){
            if (count==position){
                return ViewType.HEADER.ordinal();
            }
        }
        for (Integer count : listPostionForSingleRow){
            if (count==position){
                return ViewType.SINGLE_ROW.ordinal();
            }
        }
        // Any position that is neither a header nor a closing row is a time slot row.
        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount(){
        return ViewType.values().length;
    }

    @Override
    public int getCount() {
        // The count is one header per date plus each date's slots plus its closing row. The
        // example above gives 2 + (2 + 1) + (0 + 1) = 6 rows.
        int count = customDateList.size();
        for (Date date : customDateList){
            if (idToTimeSlotHashMap!=null){
                ArrayList<TimeSlot> timeSlots = idToTimeSlotHashMap.get(date);
                count = count + timeSlots.size() + 1;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int VIEW_TYPE_ITEM_ROW = ViewType.ITEM_ROW.ordinal();
        int VIEW_TYPE_HEADER_ROW = ViewType.HEADER.ordinal();
        int VIEW_TYPE_SINGLE_ROW = ViewType.SINGLE_ROW.ordinal();
        // The type is found before inflating, so a reused convertView is treated as the same kind
        // of row that ListView recycles for this type.
        int viewType = getItemViewType(position);
        if (convertView==null){
            if (viewType==VIEW_TYPE_HEADER_ROW)
                convertView = activity.getLayoutInflater().inflate(R.layout.single_line_two_textview,null);
            else if (viewType==VIEW_TYPE_ITEM_ROW)
                convertView = activity.getLayoutInflater().inflate(R.layout.adapter_show_todays_time_slot,null);
            else if (viewType==VIEW_TYPE_SINGLE_ROW)
                convertView = activity.getLayoutInflater().inflate(R.layout.row_single_line_text,null);
        }
        if (convertView!=null){
            if (viewType==VIEW_TYPE_HEADER_ROW){
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(activity.getResources().getString(R.string.date_format), Locale.US);
                SimpleDateFormat simpleDateFormat_Day = new SimpleDateFormat(activity.getResources().getString(R.string.day_format), Locale.US);
                String leftText = null;
                String rightText = null;
                int positionHeader = 0;
                int counter = 0;
                // Header positions advance by the slot count plus 2 (a header and a closing row),
                // the same spacing getItemViewType uses. The loop stops at the date whose header
                // is this position.
                for (counter = 0;counter<customDateList.size();counter++){
                    if (positionHeader==position){
                        // Only the first header reads "Today". Later headers show the day from
                        // R.string.day_format on the left and the date on the right.
                        if (positionHeader==0){
                            leftText = "Today";
                            rightText = simpleDateFormat.format(customDateList.get(counter));
                        }else {
                            rightText = simpleDateFormat.format(customDateList.get(counter));
                            leftText = simpleDateFormat_Day.format(customDateList.get(counter));
                        }
                        break;
                    }
                    Date date = customDateList.get(counter);
                    ArrayList<TimeSlot> timeSlots = idToTimeSlotHashMap.get(date);
                    positionHeader = positionHeader + timeSlots.size() + 2;
                }
                TextView leftTextView = convertView.findViewById(R.id.leftTextView);
                TextView rightTextView = convertView.findViewById(R.id.rightTextView);
                if (leftTextView!=null){
                    leftTextView.setText(leftText);
                }
                if (rightTextView!=null){
                    rightTextView.setText(rightText);
                }
            }else if (viewType==VIEW_TYPE_ITEM_ROW){
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(activity.getResources().getString(R.string.time_format), Locale.US);
                TimeSlot timeSlot = null;
                int pastCount = 0;
                // Every date is scanned without stopping. Slot i matches when pastCount equals
                // position - 1, the one leading header being excluded from the count. In the
                // two-date example, position 2 matches when pastCount is 1, which is the second
                // slot of the first date.
                for (int counter = 0; counter< customDateList.size(); counter++){
                    Date date = customDateList.get(counter);
                    ArrayList<TimeSlot> timeSlots = idToTimeSlotHashMap.get(date);
                    // Each date's list is sorted in place by start time, so the slot order is the
                    // same on every bind. The sort runs for all dates each time a slot row is
                    // bound.
                    Collections.sort(timeSlots, new Comparator<TimeSlot>() {
                        @Override
                        public int compare(TimeSlot one, TimeSlot two) {
                            return one.getStartTime().compareTo(two.getStartTime());
                        }
                    });
                    for (int i =0;i<timeSlots.size();i++){
                        if (pastCount==position-1){
                            timeSlot = timeSlots.get(i);
                        }
                        pastCount = pastCount + 1;
                    }
                    // The two increments per date skip that date's closing row and the next date's
                    // header.
                    pastCount = pastCount + 1;
                    pastCount = pastCount + 1;
                }
                TextView timeTextView = convertView.findViewById(R.id.textViewTime);
                TextView statusTextView = convertView.findViewById(R.id.textViewStatus);
                ImageView threeDotsImageView = convertView.findViewById(R.id.threeDotsImageView);
                // The shared row layout has a menu icon that this screen hides.
                threeDotsImageView.setVisibility(View.GONE);
                if (timeTextView!=null&&timeSlot!=null){
                    timeTextView.setText(simpleDateFormat.format(timeSlot.getStartTime()) + " - " + simpleDateFormat.format(timeSlot.getEndTime()));
                }
                if (statusTextView!=null&&timeSlot!=null){
                    // Status follows the two cancel flags: neither set is active, cancelled only
                    // is this week, permanently cancelled is permanent whatever the other flag.
                    if (!timeSlot.isCancelled()&&!timeSlot.isPermanentlyCancelled()){
                        statusTextView.setText(activity.getResources().getString(R.string.active));
                        statusTextView.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                        statusTextView.setBackgroundColor(activity.getResources().getColor(R.color.neo_green_color));
                    }
                    if (timeSlot.isCancelled()&&!timeSlot.isPermanentlyCancelled()){
                        statusTextView.setText(activity.getResources().getString(R.string.cancel_this_week));
                        statusTextView.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                        statusTextView.setBackgroundColor(activity.getResources().getColor(R.color.neo_yellow_color));
                    }
                    if (timeSlot.isPermanentlyCancelled()){
                        statusTextView.setText(activity.getResources().getString(R.string.cancel_permanentaly));
                        statusTextView.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                        statusTextView.setBackgroundColor(activity.getResources().getColor(R.color.neo_red_color));
                    }
                }
            }else if (viewType==VIEW_TYPE_SINGLE_ROW){
                TextView doctorTextView = convertView.findViewById(R.id.rowSingleLineTextTextView);
                if (doctorTextView!=null){
                    // Closing rows show a fixed prompt and get no click listener in this adapter.
                    doctorTextView.setText(activity.getResources().getString(R.string.tap_to_add_time_slot));
                    doctorTextView.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
                }
            }
        }
        return convertView;
    }
}
