/*
 * Feeds a list view with a sectioned schedule for the current doctor. For each date in the list
 * built at construction it shows a header row with the date, one row per time slot stored for that
 * date, then a row prompting to add a slot. There are no stored row objects: getCount,
 * getItemViewType and getView each walk the dates and look up the doctor's date-to-slot map
 * through the DoctorDataProvider singleton. They agree because a date with n slots always spans
 * n+2 rows. When the map is null, only header rows appear.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddOfficeHoursAdapter extends BaseAdapter
{
    /**
     * Section dates, fixed at construction. Their order sets the section order, and each date is
     * the key looked up in the doctor's slot map.
     */
    private List<Date> customDateList;
    /**
     * Host activity, used for the layout inflater and for the string and color resources.
     */
    private Activity activity;

    /**
     * The ordinals 0 to 2 serve as view type ids, which keeps every type inside the range 0 to
     * getViewTypeCount() minus one that the list expects.
     */
    private enum ViewType
    {
        HEADER,
        ITEM_ROW,
        SINGLE_ROW
    }

    public AddOfficeHoursAdapter(Activity activity)
    {
        this.activity=activity;
        customDateList= CustomDate.getNextDate(7);
    }

    @Override
    public int getItemViewType(int position)
    {
        ArrayList<Integer> headerPostionArrayList=new ArrayList<>();
        ArrayList<Integer> singleRowPostionArrayList=new ArrayList<>();

        int totalTimeSlot=0;
        int index=0;

        // Each date occupies a header row, its time slot rows and a trailing "add" row
        for(int i=0;i< customDateList.size();i=i+1)
        {
            // Worked example with two dates holding 2 and 0 slots. i=0 gives header 0 and add row
            // 3, and index becomes 3. i=1 gives header 4 and add row 5. So rows 1 and 2 are slot
            // rows.
            totalTimeSlot=i+index;
            Date date=customDateList.get(i);
            headerPostionArrayList.add(totalTimeSlot);
            // With no map, index stays 0, so the headers fall at 0, 1, 2 and so on, and no add
            // rows are recorded.
            if(DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap==null)
            {
                continue;
            }
            ArrayList<TimeSlot> timeSlotArray = DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap.get(date);
            if(timeSlotArray==null)
            {
                // A date missing from the map still gets a header and an add row, with no slot
                // rows between them.
                timeSlotArray=new ArrayList<>();
            }
            singleRowPostionArrayList.add(totalTimeSlot+timeSlotArray.size()+1);
            index=index+timeSlotArray.size()+1;
        }


        // Header positions win over add rows, and any other position is a slot row. The Integer is
        // unboxed here, so the comparison is by value.
        for(Integer value : headerPostionArrayList)
        {
            if(value == position)
            {
                return ViewType.HEADER.ordinal();
            }
        }

        for(Integer value : singleRowPostionArrayList)
        {
            if(value == position)
            {
                return ViewType.SINGLE_ROW.ordinal();
            }
        }

        return ViewType.ITEM_ROW.ordinal();
    }

    @Override
    public int getViewTypeCount()
    {
        return ViewType.values().length;
    }

    @Override
    public int getCount()
    {
        // One header per date, plus slots+1 per date when the map exists. For the 2-slot and
        // 0-slot example this gives 2+3+1=6, matching positions 0 to 5. With a null map the count
        // is just the number of dates, all of them headers.
        int slotCount=0;
        slotCount=customDateList.size();
        for(Date date : customDateList)
        {
            if(DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap!=null)
            {
                ArrayList<TimeSlot> timeSlotArray=DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap.get(date);
                if(timeSlotArray==null)
                {
                    timeSlotArray=new ArrayList<>();
                }
                slotCount=slotCount+(timeSlotArray.size()+1);
            }
        }

        return slotCount;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        int type = getItemViewType(position);
        View retval = view;
        // Recycled views come back grouped by view type, so only a fresh row needs inflating for
        // this type.
        if (retval==null)
        {
            if (type==ViewType.HEADER.ordinal())
            {
                LayoutInflater inflater = activity.getLayoutInflater();
                retval = inflater.inflate(R.layout.single_line_two_textview, null);
            }
            else if (type == ViewType.ITEM_ROW.ordinal())
            {
                LayoutInflater inflater = activity.getLayoutInflater();
                retval = inflater.inflate(R.layout.adapter_show_todays_time_slot, null);
            }
            else if (type == ViewType.SINGLE_ROW.ordinal())
            {
                LayoutInflater inflater = activity.getLayoutInflater();
                retval = inflater.inflate(R.layout.row_single_line_text, null);
            }
        }

        if (retval != null)
        {
            if (type==ViewType.HEADER.ordinal())
            {
                String leftText=null;
                String rightText =null;
                SimpleDateFormat dateSimpleDateFormat=new SimpleDateFormat(activity.getResources().getString(R.string.date_format), Locale.US);
                SimpleDateFormat daySimpleDateFormat=new SimpleDateFormat(activity.getResources().getString(R.string.day_format), Locale.US);

                // count is the position of each date's header. It advances by that date's row
                // span: 1 with no map, 2 for a date absent from the map, otherwise slots+2. For
                // position 4 in the example, count goes 0 and then 4, so the second date is
                // picked.
                int count=0;
                for(int index=0;index< customDateList.size();index=index+1)
                {
                    if(count==position)
                    {
                        // Only the very first header reads "Today". Later headers show the weekday
                        // from the day format.
                        if(count==0)
                        {
                            leftText="Today";
                            rightText =dateSimpleDateFormat.format(customDateList.get(index));
                        }
                        else
                        {
                            rightText =dateSimpleDateFormat.format(customDateList.get(index));
                            leftText=daySimpleDateFormat.format(customDateList.get(index));
                        }
                        break;
                    }
                    Date date=customDateList.get(index);
                    count=count+(DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap==null ? 1 : DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap.get(date)==null ? 2 : DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap.get(date).size()+2);
                }

                // If no header matched the position, both texts stay null and the views are
                // cleared.
                TextView leftTextView =retval.findViewById(R.id.leftTextView);
                TextView rightTextView =retval.findViewById(R.id.rightTextView);

                if(leftTextView !=null)
                {
                    leftTextView.setText(leftText);
                }

                if(rightTextView !=null)
                {
                    rightTextView.setText(rightText);
                }
            }
            else if (type == ViewType.ITEM_ROW.ordinal())
            {
                SimpleDateFormat timeSimpleDateFormat=new SimpleDateFormat(activity.getResources().getString(R.string.time_format), Locale.US);
                int countIndex=0;
                TimeSlot objTimeSlot=null;

                // countIndex runs in step with position-1. The first date's slots sit at positions
                // 1 to n. The map is used without a null check, which holds because item rows only
                // occur when the map exists: with no map, every position is a header.
                for(int i=0;i< customDateList.size();i++)
                {
                    Date date=customDateList.get(i);
                    ArrayList<TimeSlot> timeSlotArray = DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap.get(date);
                    if(timeSlotArray==null)
                    {
                        timeSlotArray=new ArrayList<>();
                    }
                    // Slots are matched by their index in start-time order, so the rows list each
                    // date's slots earliest first.
                    Collections.sort(timeSlotArray, new Comparator<TimeSlot>()
                    {
                        @Override
                        public int compare(TimeSlot obj1, TimeSlot  obj2)
                        {
                            return obj1.getStartTime().compareTo(obj2.getStartTime());
                        }
                    });

                    for(int j=0;j< timeSlotArray.size();j++)
                    {
                        // There is no break, but at most one index can equal position-1, so the
                        // single match is kept.
                        if(countIndex==position-1)
                        {
                            objTimeSlot=timeSlotArray.get(j);
                        }
                        countIndex++;
                    }
                    // These two increments step over this date's add row and the next date's
                    // header.
                    countIndex++;
                    countIndex++;
                }

                TextView timingTextView=retval.findViewById(R.id.textViewTime);
                TextView statusTextView=retval.findViewById(R.id.textViewStatus);

                // When no slot matched, objTimeSlot stays null and both texts keep whatever the
                // view already held.
                if(timingTextView !=null && objTimeSlot!=null)
                {
                    timingTextView.setText(timeSimpleDateFormat.format(objTimeSlot.getStartTime()) +" - "+timeSimpleDateFormat.format(objTimeSlot.getEndTime()));
                }

                if(statusTextView !=null && objTimeSlot!=null)
                {
                    // The three branches require different flag pairs, so at most one of them
                    // runs. When both flags are true, none runs.
                    if (!objTimeSlot.isCancelled() && !objTimeSlot.isPermanentlyCancelled())
                    {
                        statusTextView.setText(activity.getResources().getString(R.string.active));
                        statusTextView.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                        statusTextView.setBackgroundColor(activity.getResources().getColor(R.color.neo_green_color));
                    }

                    if(objTimeSlot.isCancelled() && !objTimeSlot.isPermanentlyCancelled())
                    {
                        statusTextView.setText(activity.getResources().getString(R.string.cancel_this_week));
                        statusTextView.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                        statusTextView.setBackgroundColor(activity.getResources().getColor(R.color.neo_yellow_color));
                    }

                    if (!objTimeSlot.isCancelled() && objTimeSlot.isPermanentlyCancelled())
                    {
                        statusTextView.setText(activity.getResources().getString(R.string.cancel_permanentaly));
                        statusTextView.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                        statusTextView.setBackgroundColor(activity.getResources().getColor(R.color.neo_red_color));
                    }

                }

            }
            else if (type == ViewType.SINGLE_ROW.ordinal())
            {
                // The add row only shows a fixed prompt and carries no date of its own.
                TextView rowSingleLineTextTextView = retval.findViewById(R.id.rowSingleLineTextTextView);
                if (rowSingleLineTextTextView != null)
                {
                    rowSingleLineTextTextView.setText(activity.getResources().getString(R.string.tap_to_add_time_slot));
                }

            }


        }
        return retval;
    }
}
