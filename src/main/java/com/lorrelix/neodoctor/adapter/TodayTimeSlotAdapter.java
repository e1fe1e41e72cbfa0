/*
 * Lays out time slots as a sectioned list: one header per map key, then that key's slots in
 * start-time order, or a single "no slot" row when the key has none. Data is loaded through
 * setHashMapOfTimeSlot, which fills the map and the sorted key list. Until then keys is empty and
 * getCount is 0. getCount, getItemViewType and getView each recompute row positions by walking the
 * keys in the same order instead of sharing a stored table, so they agree only while the map and
 * keys stay unchanged between calls. getView also records the slot bound at each position, which
 * is what getItem returns.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.TimeSlot;
import com.lorrelix.neodoctor.TodayTimeSlotListAdapter;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.UserSingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class TodayTimeSlotAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Every slot joined in key order and rebuilt on each load; row lookup in getView walks the map
     * instead of this list.
     */
    private ArrayList<TimeSlot> timeSlotArrayList;
    /**
     * Key to that key's slots; each key becomes one section. For a staff user, the header looks
     * the key up as a doctor id.
     */
    private HashMap<String, ArrayList<TimeSlot>> doctorIdToTimeSlotArray;
    /**
     * The map's keys in ascending String order; every position walk in this class visits sections
     * in this order.
     */
    private ArrayList<String> keys;
    /**
     * Slot last bound at each row position by getView. It is empty until rows are drawn and is
     * cleared on each load; a row with no matching slot stores null.
     */
    private HashMap<Integer,TimeSlot> hashMapPositionToTimeSlot=new HashMap<Integer, TimeSlot>();

    public TodayTimeSlotAdapter(Activity activity) {
        this.activity = activity;
        doctorIdToTimeSlotArray = new HashMap<String, ArrayList<TimeSlot>>();
        keys = new ArrayList<String>();
        timeSlotArrayList = new ArrayList<TimeSlot>();
    }

    /**
     * The map is replaced by the one passed. Null or empty input gives an "Office hours" key with
     * no slots, which shows one header and one no-slot row.
     */
    public void setHashMapOfTimeSlot(HashMap<String, ArrayList<TimeSlot>> hashMapOfTimeSlot) {
        // Clearing all four collections first keeps keys, slots and cached positions from an
        // earlier load out of this one.
        doctorIdToTimeSlotArray.clear();
        keys.clear();
        timeSlotArrayList.clear();
        hashMapPositionToTimeSlot.clear();
        if (hashMapOfTimeSlot != null && hashMapOfTimeSlot.size() > 0) {
            doctorIdToTimeSlotArray.putAll(hashMapOfTimeSlot);
        } else {
            doctorIdToTimeSlotArray.put("Office hours", new ArrayList<TimeSlot>());
        }
        // Copies the keys into a list so they can be sorted and indexed by section number.
        for (String key : doctorIdToTimeSlotArray.keySet()) {
            keys.add(key);
        }
        // Uses natural String ordering, which compares character codes: "B" sorts before "a", and
        // "10" before "9".
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });

        // Flattens the slots section by section, following the sorted key order.
        for (String key : keys) {
            ArrayList<TimeSlot> timeSlotArrayList1 = doctorIdToTimeSlotArray.get(key);
            timeSlotArrayList.addAll(timeSlotArrayList1);
        }

        // Makes the list view re-query the count and types and redraw its rows.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Header i sits at (headers before it) + (rows before it). Example with keys A (2 slots),
        // B (none), C (1 slot): headers at 0, 3 and 5, the no-slot row at 4, and slot rows at 1, 2
        // and 6.
        ArrayList<Integer> headerArray=new ArrayList<Integer>();
        ArrayList<Integer> noTimeSlotPos=new ArrayList<>();

        int ROW = ViewType.ROW.ordinal();
        // count: rows taken by slots and "no slot" entries, countSlot: rows taken by headers
        int count=0;
        int  countSlot = 0;
        // The loop bound is the map size, which equals keys.size() after a load because keys is
        // built from the same key set.
        for (int i = 0; i < doctorIdToTimeSlotArray.size(); i++)
        {
            headerArray.add(countSlot+count);
            String key=keys.get(i);
            ArrayList<TimeSlot> timeSlotArrayList=doctorIdToTimeSlotArray.get(key);
            // An empty key still takes one row, the no-slot row directly below its header.
            if(timeSlotArrayList.size()==0) {
                noTimeSlotPos.add(countSlot+count+1);

                count=count+timeSlotArrayList.size()+1;
                countSlot++;
                }else{
                count+=timeSlotArrayList.size();
                countSlot++;
                }
            }
        // Header positions are checked first. A position that is neither a header nor a no-slot
        // row is a slot row.
        for (int i = 0; i < headerArray.size(); i++)
        {
            if(headerArray.get(i)==position){
                return ViewType.HEADER.ordinal();
            }
        }
        for (int i=0;i<noTimeSlotPos.size();i++) {
            int row=noTimeSlotPos.get(i);
            if(row==position)
            {
                return ViewType.NO_TIME_SLOT.ordinal();
            }
        }
        return ROW;
    }

    @Override
    public int getViewTypeCount() {
        // Three types, so the recycled view handed to getView was inflated for a row of the same
        // type.
        return ViewType.values().length;
    }

    @Override
    public int getCount() {
        // Total rows are one header per key, plus one row per slot, plus one no-slot row per empty
        // key. For the A/B/C example that is 3 + 3 + 1 = 7, covering positions 0 to 6.
        int count=0;
        int  countSlot = 0;
        count+=keys.size();
        for (String key : keys)
        {
            countSlot += doctorIdToTimeSlotArray.get(key).size();
            if(doctorIdToTimeSlotArray.get(key).size()==0)
            {count++;}
        }
        count+=countSlot;
        return count;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for header and no-slot rows, for slot rows not yet drawn, and for every
        // position before the first row is bound.
        if(hashMapPositionToTimeSlot!=null && hashMapPositionToTimeSlot.size()>0)
        {
            return hashMapPositionToTimeSlot.get(i);
        }
        return  null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    public enum ViewType {
        HEADER, ROW, NO_TIME_SLOT
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The type decides both which layout a new view is inflated from and which branch below
        // fills it.
        int rowType = getItemViewType(position);

        // A recycled view is reused as it is; only a null one is inflated.
        if (view == null) {
            if (rowType == TodayTimeSlotListAdapter.ViewType.ROW.ordinal()) {
                view = activity.getLayoutInflater().inflate(R.layout.adapter_show_todays_time_slot, viewGroup, false);
            } else if (rowType == TodayTimeSlotListAdapter.ViewType.NO_TIME_SLOT.ordinal()) {
                view = activity.getLayoutInflater().inflate(R.layout.row_single_line_text, viewGroup, false);
            } else if (rowType == TodayTimeSlotListAdapter.ViewType.HEADER.ordinal()) {
                view = activity.getLayoutInflater().inflate(R.layout.header_app_booking, viewGroup, false);
            }
        }

        if (view != null)
        {
            if (rowType == TodayTimeSlotListAdapter.ViewType.ROW.ordinal())
            {
                // pos tracks (row position − 1) for each slot, so the slot whose pos equals
                // position − 1 belongs to this row. For position 6 in the A/B/C example, A's slots
                // use pos 0 and 1. The step for B's header lifts pos to 3. Empty B adds 2, for its
                // no-slot row and C's header, giving 5, and C's first slot matches.
                int pos=0;
                TimeSlot timeSlot=null;

                for (int i=0;i<keys.size();i++)
                {
                    String key=keys.get(i);
                    ArrayList<TimeSlot> timeSlotArrayList=doctorIdToTimeSlotArray.get(key);
                    // Sorts each key's list in place by start time on every slot-row bind, so
                    // lookup order matches display order. Start times must be non-null for
                    // compareTo.
                    Collections.sort(timeSlotArrayList, new Comparator<TimeSlot>() {
                        @Override
                        public int compare(TimeSlot t1, TimeSlot t2) {
                            return t1.getStartTime().compareTo(t2.getStartTime());
                        }
                    });
                    for (int j=0;j<timeSlotArrayList.size();j++) {
                        if(pos==position-1)
                        {
                            timeSlot=timeSlotArrayList.get(j);
                        }
                        pos++;
                    }
                    if (timeSlotArrayList.size() == 0)
                    {
                        pos=pos+2;
                    }else{
                        pos++;}
                }
                // Caches the found slot, or null, for getItem.
                hashMapPositionToTimeSlot.put(position,timeSlot);
                // The time pattern comes from a string resource. Locale.US keeps digits and AM/PM
                // text the same whatever the device locale.
                final SimpleDateFormat timeSdf = new SimpleDateFormat(activity.getResources().getString(R.string.time_format), Locale.US);
                TextView textViewTime = view.findViewById(R.id.textViewTime);
                TextView textViewStatus = view.findViewById(R.id.textViewStatus);
                // When no slot matched, the time field shows the no-office-hours text instead of a
                // range.
                if (textViewTime != null) {
                    if (timeSlot != null)
                        textViewTime.setText(timeSdf.format(timeSlot.getStartTime()) + " - " + timeSdf.format(timeSlot.getEndTime()));
                    else
                        textViewTime.setText(activity.getResources().getString(R.string.no_office_hours_available));
                }
                if (textViewStatus != null) {
                    // The three checks below run in order and the last match wins: green for
                    // active, yellow for cancelled this week, red for permanently cancelled, with
                    // white text in every case.
                    if (timeSlot != null) {
                        // If both flags are set, the slot is shown as permanently cancelled.
                        if (!timeSlot.isCancelled() && !timeSlot.isPermanentlyCancelled()) {
                            textViewStatus.setText(activity.getResources().getString(R.string.active));
                            textViewStatus.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                            textViewStatus.setBackgroundColor(activity.getResources().getColor(R.color.neo_green_color));
                        }
                        if (timeSlot.isCancelled() && !timeSlot.isPermanentlyCancelled()) {
                            textViewStatus.setText(activity.getResources().getString(R.string.cancel_this_week));
                            textViewStatus.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                            textViewStatus.setBackgroundColor(activity.getResources().getColor(R.color.neo_yellow_color));
                        }
                        if (timeSlot.isPermanentlyCancelled()) {
                            textViewStatus.setText(activity.getResources().getString(R.string.cancel_permanentaly));
                            textViewStatus.setTextColor(activity.getResources().getColor(R.color.neo_white_color_common));
                            textViewStatus.setBackgroundColor(activity.getResources().getColor(R.color.neo_red_color));
                        }
                    }else{
                        // Only the text is blanked when no slot matched; colours are not set in
                        // this case.
                        textViewStatus.setText(" ");
                    }
                }
            }
            else if (rowType == TodayTimeSlotListAdapter.ViewType.NO_TIME_SLOT.ordinal())
            {
                TextView textViewText = view.findViewById(R.id.rowSingleLineTextTextView);
                // The text is a fixed literal, not a string resource.
                textViewText.setText("No Time Slot Available");
            }
            else if (rowType == TodayTimeSlotListAdapter.ViewType.HEADER.ordinal())
            {
                String key = null;

                // position1 steps through header positions. It advances by size + 1 (header plus
                // slots), or by 2 for an empty key (header plus no-slot row). In the A/B/C example
                // it visits 0, 3 and 5, so position 5 picks C.
                int position1=0;
                for (int z = 0; z < keys.size(); ) {
                    if(position1==position)
                    {
                        if(position1==0){
                            key = keys.get(z);
                        }else if(position1==1){
                            key = keys.get(z);
                        }else{
                            key = keys.get(z);
                        }
                        break;
                    }

                    ArrayList<TimeSlot> timeSlotArrayList=doctorIdToTimeSlotArray.get(keys.get(z));
                    if(timeSlotArrayList.size()==0)
                    {
                        position1=position1+timeSlotArrayList.size()+2;
                    }else{
                        position1=position1+timeSlotArrayList.size()+1;
                    }
                    z++;
                }

                TextView textViewSectionHeader = view.findViewById(R.id.sectionHeaderTextView);
                TextView textViewCount = view.findViewById(R.id.countTextView);
                // The count view is hidden on every header.
                textViewCount.setVisibility(View.GONE);
                // key stays null when the position matches no header, and then the header text is
                // left unchanged.
                if (key != null) {
                    // A logged-in doctor sees one fixed title whatever the key; only a staff user
                    // gets a per-key doctor name.
                    if (UserSingleton.getInstance().getObjDoctor() != null) {
                        textViewSectionHeader.setText("Your office hours");
                    } else if (UserSingleton.getInstance().getObjStaff() != null) {
                        // The header text is left unchanged when the doctor map is null or empty.
                        if (DoctorDataProvider.getInstance().idToDoctorHashMap != null && DoctorDataProvider.getInstance().idToDoctorHashMap.size() > 0) {
                            // Looks the doctor up by the section key. When nothing matches, the
                            // header falls back to "Office hours".
                            Doctor timeSlot = DoctorDataProvider.getInstance().idToDoctorHashMap.get(key);
                            if (textViewSectionHeader != null) {
                                if (timeSlot != null) {
                                    String doctorName = null;
                                    // The last name is appended only when it is non-null,
                                    // non-empty and not the literal text "null". A null first name
                                    // leaves doctorName null.
                                    if (timeSlot.getFirstName() != null) {
                                        doctorName = "Dr." + " " + timeSlot.getFirstName();
                                        if (timeSlot.getLastName() != null && !timeSlot.getLastName().isEmpty() && !timeSlot.getLastName().equals("null")) {
                                            doctorName += " " + timeSlot.getLastName();
                                        }
                                    }
                                    textViewSectionHeader.setText(doctorName);
                                } else {
                                    textViewSectionHeader.setText("Office hours");
                                }
                            }
                        }
                    }
                }
            }
        }
        return view;
    }
}
