/*
 * Adapts a list of one day's time slots for a ListView under a fixed "Office Hours" header.
 * Position 0 is always the header and positions 1 to n map to slots 0 to n-1. An empty list
 * produces the header plus one "No time slot available" row. The caller supplies slots through
 * setTimeSlotArray, which copies them in and refreshes the view. getItemViewType picks a layout
 * per position, and getView inflates that layout and fills in the time range and a coloured status
 * badge.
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
import java.util.Locale;

public class TodayTimeSlotListAdapter extends BaseAdapter {

    /**
     * Set in the constructor and never reassigned, so it is never null; setTimeSlotArray refills
     * it in place.
     */
    private ArrayList<TimeSlot> todayTimeSlotArray;


    /**
     * Returns the internal list itself, so a caller that changes it alters the adapter's rows
     * without any notifyDataSetChanged.
     */
    public ArrayList<TimeSlot> getTodayTimeSlotArray() {
        return todayTimeSlotArray;
    }

    private Activity activity;

    public TodayTimeSlotListAdapter(Activity activity) {
        this.activity = activity;
        this.todayTimeSlotArray = new ArrayList<>();
    }

    public void setTimeSlotArray(ArrayList<TimeSlot> arrayList) {
        // The list is cleared first, so null or empty input leaves no slots, and getCount then
        // reports 2 rows (header plus the no-slot message).
        todayTimeSlotArray.clear();
        if (arrayList != null && arrayList.size() > 0) {
            todayTimeSlotArray.addAll(arrayList);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public enum ViewType {
        HEADER, ROW, NO_TIME_SLOT
    }

    /**
     * With 3 slots the count is 4: position 0 is HEADER and positions 1 to 3 are ROW. With no
     * slots, position 1 is NO_TIME_SLOT.
     */
    @Override
    public int getItemViewType(int position) {
        ViewType viewType = ViewType.HEADER;
        if (position == 0)
            viewType = ViewType.HEADER;

        if (position > 0) {
            if (todayTimeSlotArray != null && todayTimeSlotArray.size() > 0) {
                if (position < todayTimeSlotArray.size() + 1)
                    viewType = ViewType.ROW;
            } else {
                viewType = ViewType.NO_TIME_SLOT;
            }
        }
        // ListView needs view types in the range 0 to getViewTypeCount()-1. The ordinals 0–2 of
        // the three constants fit that range, so reordering the enum changes which type id each
        // layout gets.
        return viewType.ordinal();

    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getCount() {
        // n slots give n+1 rows because of the header.
        if (todayTimeSlotArray != null && todayTimeSlotArray.size() > 0) {
            return todayTimeSlotArray.size() + 1;
        }
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the header and for the no-slot row, so click handlers must check for
        // null.
        if (position > 0 && todayTimeSlotArray != null && todayTimeSlotArray.size() > 0)
            return todayTimeSlotArray.get(position - 1);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = this.getItemViewType(position);
        // ListView only recycles views of the same view type, so a non-null convertView already
        // has the layout for this type and is only refilled.
        if (convertView == null) {
            if (viewType == ViewType.ROW.ordinal()) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.adapter_show_todays_time_slot, parent, false);
            } else if (viewType == ViewType.NO_TIME_SLOT.ordinal()) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.row_single_line_text, parent, false);
            } else if (viewType == ViewType.HEADER.ordinal()) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.header_app_booking, parent, false);
            }
        }

        if (convertView != null) {
            if (viewType == ViewType.ROW.ordinal()) {
                // The header occupies position 0, so row position p shows slot p-1.
                TimeSlot timeSlot = todayTimeSlotArray.get(position - 1);
                SimpleDateFormat sdf = new SimpleDateFormat(activity.getResources().getString(R.string.time_format), Locale.US);
                TextView timeTextView = convertView.findViewById(R.id.textViewTime);
                TextView statusTextView = convertView.findViewById(R.id.textViewStatus);
                if (timeTextView != null) {
                    if (timeSlot != null)
                        timeTextView.setText(sdf.format(timeSlot.getStartTime()) + " - " + sdf.format(timeSlot.getEndTime()));
                    else
                        timeTextView.setText(activity.getResources().getString(R.string.no_office_hours_available));
                }

                if (statusTextView != null) {
                    if (timeSlot != null) {
                        // The three checks cannot overlap: green "active" needs neither flag set,
                        // yellow needs cancelled but not permanently cancelled, and red needs
                        // permanently cancelled regardless of the other flag.
                        if (!timeSlot.isCancelled() && !timeSlot.isPermanentlyCancelled()) {
                            statusTextView.setText(activity.getResources().getString(R.string.active));
                            statusTextView.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                            statusTextView.setBackgroundColor(activity.getResources().getColor(R.color.neo_green_color));
                        }
                        if (timeSlot.isCancelled() && !timeSlot.isPermanentlyCancelled()) {
                            statusTextView.setText(activity.getResources().getString(R.string.cancel_this_week));
                            statusTextView.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                            statusTextView.setBackgroundColor(activity.getResources().getColor(R.color.neo_yellow_color));
                        }

                        if (timeSlot.isPermanentlyCancelled()) {
                            statusTextView.setText(activity.getResources().getString(R.string.cancel_permanentaly));
                            statusTextView.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                            statusTextView.setBackgroundColor(activity.getResources().getColor(R.color.neo_red_color));
                        }
                    } else {
                        // A null slot leaves a blank status rather than the previous row's badge
                        // text.
                        statusTextView.setText(" ");
                    }
                }
            } else if (viewType == ViewType.NO_TIME_SLOT.ordinal()) {
                TextView rowSingleLineTextTextView = convertView.findViewById(R.id.rowSingleLineTextTextView);
                rowSingleLineTextTextView.setText("No time slot available");

            } else if (viewType == ViewType.HEADER.ordinal()) {
                // The header text is fixed, and the count view from the shared header layout is
                // hidden.
                TextView textViewHeader = convertView.findViewById(R.id.sectionHeaderTextView);
                TextView countTextView = convertView.findViewById(R.id.countTextView);
                textViewHeader.setText("Office Hours");
                countTextView.setVisibility(View.GONE);

            }
        }
        return convertView;
    }
}
