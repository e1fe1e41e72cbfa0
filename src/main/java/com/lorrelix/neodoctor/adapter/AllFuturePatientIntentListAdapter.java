/*
 * Feeds a ListView with patient intents split into two sections, upcoming (not done) and done.
 * Each section is a header row followed by its intent rows or, when its list is empty, a single
 * no-bookings row. setList groups the incoming list into hashMapPatientIntent under two
 * string-resource keys. getCount, getItemViewType, getItem and getView each rebuild the flat
 * position layout from that map, with the keys in descending string order. getCount also refreshes
 * the per-section counts that getItem and the header rows read, and ListView calls it before
 * asking for views. A row's three-dots menu asks for confirmation, marks the intent arrived or
 * done locally and sends the change through PatientIntentDataProvider; for done, the adapter
 * observes the provider and regroups the list when patientDataChange arrives.
 */
package com.lorrelix.neodoctor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.data_providers.PatientIntentDataProvider;
import com.lorrelix.neodoctor.models.PatientIntent;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Registers itself as a PatientIntentDataObserver only in actionDone, when a done request is sent;
 * of the three callbacks only patientDataChange does anything.
 */
public class AllFuturePatientIntentListAdapter extends BaseAdapter implements PatientIntentDataProvider.PatientIntentDataObserver {
    private Activity activity;
    private ArrayList<PatientIntent> patientIntentArrayList;
    /**
     * Static, so shared by every instance of this adapter; actionDone sets it false before a done
     * request, and patientDataChange regroups the list only while it is false.
     */
    public static boolean isDone = true;
    /**
     * Scratch value written while binding each row in getView; it holds the salutation of the last
     * row bound, not of any particular patient.
     */
    private String salutation = "";
    /**
     * After the first setList it holds exactly two entries, keyed by the upcoming_app_booking and
     * done_app_booking strings; while it is empty getCount returns 0, so nothing shows before
     * setList.
     */
    private HashMap<String, ArrayList<PatientIntent>> hashMapPatientIntent = new HashMap<>();
    /**
     * Size of the upcoming list, refreshed in getCount and used by getItem to find where done rows
     * start.
     */
    private int notDonePatientCount = 0;
    /**
     * Refreshed in getCount only when the done list is non-empty; getItem reads it when there are
     * no upcoming rows.
     */
    private int donePatientCount = 0;
    /**
     * Section sizes in upcoming-then-done order, rebuilt on each getCount; the done size is added
     * only when that list is non-empty, so it may hold a single entry, and header rows read it by
     * section index.
     */
    private ArrayList<Integer> listCountOfPatient = new ArrayList<>();
    private ArrayList<String> keys = new ArrayList<>();

    /**
     * Stores the list without grouping it; rows appear only after setList builds the map.
     */
    public AllFuturePatientIntentListAdapter(Activity activity, ArrayList<PatientIntent> patientIntentArrayList) {
        this.activity = activity;
        this.patientIntentArrayList = patientIntentArrayList;
    }

    public ArrayList<PatientIntent> getPatientIntentArrayList() {
        return patientIntentArrayList;
    }

    /**
     * Replaces the backing list and regroups it; makeAppPatientIntentHashMap ends with
     * notifyDataSetChanged, so callers need not notify again.
     */
    public void setList(ArrayList<PatientIntent> intentArrayList) {
        this.patientIntentArrayList = intentArrayList;
        makeAppPatientIntentHashMap(patientIntentArrayList);
    }

    /**
     * Ordinals are the values handed to ListView as view types, so they stay in 0..2, matching
     * getViewTypeCount.
     */
    private enum ViewType {
        PATIENT_INTENT_ROW,
        NO_DATA,
        HEADER
    }

    /**
     * Rebuilds the section layout from the map on every call: each section starts with a header at
     * (item and no-data rows before it + headers before it), and an empty section adds one no-data
     * row right after its header. With 2 upcoming and 0 done intents and upcoming sorted first,
     * headers land at 0 and 3, the no-data row at 4, and positions 1 and 2 fall through as intent
     * rows; any position not listed as header or no-data is treated as an intent row.
     */
    @Override
    public int getItemViewType(int position) {
        ArrayList<Integer> headerPositions = new ArrayList<>();
        ArrayList<String> finalKeys = new ArrayList<>();
        ArrayList<Integer> noDataPositions = new ArrayList<>();
        for(Object key: hashMapPatientIntent.keySet())
            finalKeys.add((String) key);

        // Descending string order of the two keys fixes which section comes first; getView sorts
        // the same way, while getItem and listCountOfPatient take the upcoming section as the
        // first one.
        Collections.sort(finalKeys, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.compareTo(o1);
            }
        });
        int patientIntentRowPositon = ViewType.PATIENT_INTENT_ROW.ordinal();
        int totalSectionSize = 0 ;
        int noOfKeys = 0;
        for(int key = 0; key<finalKeys.size(); key++)  {
            ArrayList<PatientIntent> list = hashMapPatientIntent.get(finalKeys.get(key));
            // The header index adds noOfKeys because totalSectionSize counts only intent and
            // no-data rows, not earlier headers.
            headerPositions.add(totalSectionSize+noOfKeys);
            // An empty section gets one placeholder row directly after its header, and that row
            // also takes a slot in totalSectionSize.
            if (list.size()==0){
                noDataPositions.add(totalSectionSize+noOfKeys+1);
                totalSectionSize = totalSectionSize + list.size() + 1;
            } else {
                totalSectionSize = totalSectionSize + list.size();
            }
            noOfKeys = noOfKeys + 1;
        }
        for (Integer headerPositionInteger: headerPositions) {
            if (headerPositionInteger ==position)
                return ViewType.HEADER.ordinal();
        }
        for (Integer noDataPositionInteger: noDataPositions) {
            int noDataPositionInt = noDataPositionInteger;
            if (noDataPositionInt == position)
                return ViewType.NO_DATA.ordinal();
        }
        return patientIntentRowPositon;
    }

    /**
     * Three layouts are recycled separately, one per ViewType.
     */
    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }


    /**
     * Each section contributes its size plus a header, or 2 (header and no-data row) when its list
     * is missing or empty; 2 upcoming and 0 done give 3 + 2 = 5 positions. As a side effect it
     * refreshes notDonePatientCount, donePatientCount and listCountOfPatient, which getItem and
     * the header rows read afterwards.
     */
    @Override
    public int getCount() {
        ArrayList<PatientIntent>listAppPatientIntentPastList;
        ArrayList<PatientIntent>listAppPatientIntentFutureList;
        int patientIntentcount=0;
        if (hashMapPatientIntent.size() > 0) {

            listAppPatientIntentFutureList = hashMapPatientIntent.get(activity.getResources().getString(R.string.upcoming_app_booking));
            listAppPatientIntentPastList = hashMapPatientIntent.get(activity.getResources().getString(R.string.done_app_booking));
            if(listCountOfPatient!=null && listCountOfPatient.size()>0) {  // listCountOfPatient is global variable for updates
                listCountOfPatient.clear();
            } else {
                listCountOfPatient = new ArrayList<>();
            }
            if (listAppPatientIntentFutureList != null) {
                notDonePatientCount = listAppPatientIntentFutureList.size();
                this.listCountOfPatient.add(listAppPatientIntentFutureList.size());
                if (listAppPatientIntentFutureList.size() > 0) {
                    patientIntentcount = patientIntentcount + listAppPatientIntentFutureList.size() + 1;
                } else {
                    patientIntentcount = patientIntentcount + 1 + 1;
                }
            } else {
                patientIntentcount = patientIntentcount + 1 + 1;
            }
            // When the done list is empty its size is not recorded, so listCountOfPatient then has
            // one entry and donePatientCount is left as it was.
            if (listAppPatientIntentPastList != null && listAppPatientIntentPastList.size() > 0) {
                donePatientCount = listAppPatientIntentPastList.size();
                this.listCountOfPatient.add(listAppPatientIntentPastList.size());
                patientIntentcount = patientIntentcount + listAppPatientIntentPastList.size() + 1;
            } else {
                patientIntentcount = patientIntentcount + 1 + 1;
            }
            return patientIntentcount;

        } else {
            return 0;
        }
    }

    /**
     * Returns the PatientIntent for an intent row and null for header and no-data positions,
     * taking the upcoming section as first. With upcoming intents, positions
     * 1..notDonePatientCount map to index position-1, and done rows start two later (upcoming
     * header plus done header); with 2 upcoming, position 4 gives done index 4-(2+2)=0.
     */
    @Override
    public Object getItem(int position) {
        ArrayList<PatientIntent>listAppPatientIntentPastList;
        ArrayList<PatientIntent>listAppPatientIntentFutureList;
        PatientIntent appPatientObject=null;

        if(getItemViewType(position)== ViewType.PATIENT_INTENT_ROW.ordinal()){

            if(this.notDonePatientCount > 0) {

                if(position <= this.notDonePatientCount){
                    listAppPatientIntentFutureList = hashMapPatientIntent.get(activity.getResources().getString(R.string.upcoming_app_booking));
                    if(listAppPatientIntentFutureList!=null && listAppPatientIntentFutureList.size()>0){

                        appPatientObject = listAppPatientIntentFutureList.get(position-1);
                    }
                } else if(position > this.notDonePatientCount + 1) {
                    listAppPatientIntentPastList = hashMapPatientIntent.get(activity.getResources().getString(R.string.done_app_booking));
                    if(listAppPatientIntentPastList!= null && listAppPatientIntentPastList.size()>0){
                        appPatientObject = listAppPatientIntentPastList.get(position -(this.notDonePatientCount + 2));
                    }
                }

            } else {
                // With no upcoming intents that section is a header at 0 and a no-data row at 1,
                // and the done header sits at 2, so done rows start at 3.
                if(this.donePatientCount >0) {
                    listAppPatientIntentPastList = hashMapPatientIntent.get(activity.getResources().getString(R.string.done_app_booking));
                    if(listAppPatientIntentPastList!= null && listAppPatientIntentPastList.size()>0){
                        appPatientObject = listAppPatientIntentPastList.get(position - 3);
                    }
                }
            }
        }
        return appPatientObject;
    }

    /**
     * Every position reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates a layout only when no recycled view is given; ListView hands back a convertView
     * only of the same view type, so a non-null one already has the right layout. Header, intent
     * and no-data rows each re-walk the sorted map to find what belongs at the position.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        int type=getItemViewType(position);
        if(convertView==null){
            if(type== ViewType.PATIENT_INTENT_ROW.ordinal()){
                // Inflated with a null parent, so the root's layout attributes from the XML are
                // not applied.
                convertView=activity.getLayoutInflater().inflate(R.layout.adapter_future_patient_intent,null);
            } else if(type== ViewType.HEADER.ordinal()){
                convertView=activity.getLayoutInflater().inflate(R.layout.header_app_booking,null);
            } else if(type== ViewType.NO_DATA.ordinal()){
                convertView=activity.getLayoutInflater().inflate(R.layout.row_single_line_text,null);
            }
        }
        if(convertView!=null){
            ArrayList<String> finalKeys = new ArrayList<>();
            finalKeys.addAll(hashMapPatientIntent.keySet());
            // Same descending key order as getItemViewType, so both agree on which section a
            // position falls in.
            Collections.sort(finalKeys, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o2.compareTo(o1);
                }
            });
            if(type== ViewType.HEADER.ordinal()){
                // Steps over whole sections: an empty one spans 2 positions (header and no-data
                // row), a non-empty one its size plus 1. With 2 upcoming intents the second header
                // is found at 3, and count is then 1, the index into listCountOfPatient for that
                // section.
                int totalSectionSize = 0;
                String sectionHeader=null;
                int sectionSize=0;
                int count=0;
                for(String key:finalKeys) {
                    ArrayList<PatientIntent> list = hashMapPatientIntent.get(key);
                    if (totalSectionSize != position){
                        if (list.size()==0){
                            totalSectionSize = totalSectionSize + list.size() + 2;
                        } else {
                            totalSectionSize = totalSectionSize + list.size() + 1;
                        }

                    } else {
                        sectionHeader = key;
                        // When the done list is empty, listCountOfPatient has no second entry and
                        // the header count stays 0.
                        if(listCountOfPatient.size()>count) {
                            sectionSize = listCountOfPatient.get(count);
                        }
                        break;
                    }
                    count = count + 1;
                }

                TextView sectionHeaderTextView = convertView.findViewById(R.id.sectionHeaderTextView);
                TextView countTextView = convertView.findViewById(R.id.countTextView);
                sectionHeaderTextView.setText(sectionHeader);
                // Concatenating with an empty string turns the int into text; setText(int) would
                // read it as a string resource id.
                countTextView.setText("" + sectionSize);
            } else if(type== ViewType.PATIENT_INTENT_ROW.ordinal()){
                final TextView tvPatientName = convertView.findViewById(R.id.patientFirstNameTextView);
                final CircleImageView profileImageView = convertView.findViewById(R.id.profilePhotoImageView);
                final TextView dateTextView = convertView.findViewById(R.id.dateTextView);
                final TextView doctorNameTextView = convertView.findViewById(R.id.doctorNameTextView);
                final TextView timeTextView = convertView.findViewById(R.id.timeTextView);
                final RelativeLayout dotsLayout = convertView.findViewById(R.id.ll_dots);
                final ImageView threeDotsImageView = convertView.findViewById(R.id.iv_three_dots);
                final ImageView isInOutImageView = convertView.findViewById(R.id.ic_phone);

                PatientIntent objPatientIntent = null;
                int totalSectionSize = 0;

                // Counts every intent row plus each section's non-row slots (1 after a non-empty
                // section for the next header, 2 after an empty one) and picks the intent whose
                // running index equals position-1, the -1 covering the first header. With 2
                // upcoming and 1 done, position 4: the upcoming rows take 0 and 1, the counter
                // jumps to 3, and done index 0 matches 4-1. The loop does not break, so it walks
                // the whole map.
                for(int key=0; key<finalKeys.size(); key++)  {
                    ArrayList<PatientIntent> list = hashMapPatientIntent.get(finalKeys.get(key));
                    for ( int i = 0; i < list.size(); i++ ){
                        if(totalSectionSize==position-1){
                            objPatientIntent = list.get(i);
                        }
                        totalSectionSize=totalSectionSize+1;
                    }
                    if (list.size()==0){
                        totalSectionSize = totalSectionSize + 2;
                    } else {
                        totalSectionSize=totalSectionSize+1;
                    }
                }
                // h:mm a gives text such as 3:05 PM; dd/MM/yy is used both for display and to
                // compare with today's date, and Locale.US keeps the AM/PM markers in English.
                SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("h:mm a", Locale.US);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);

                if(objPatientIntent!=null) {
                    // Done rows keep the dots area but hide the menu button, so they cannot be
                    // marked again; the in/out icon shows how arrival was recorded.
                    if(objPatientIntent.isDone()){
                        dotsLayout.setVisibility(View.VISIBLE);
                        threeDotsImageView.setVisibility(View.GONE);
                        isInOutImageView.setVisibility(View.VISIBLE);
                        if(objPatientIntent.isAppPatientArrived()) {

                            // System-marked arrival and app arrival get different icons, both
                            // tinted light gray with MULTIPLY and disabled so they act only as
                            // indicators.
                            if (objPatientIntent.isMarkedInBySystem()) {
                                Drawable d = activity.getResources().getDrawable(R.drawable.if_computer_accept);
                                d.setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(R.color.neo_light_gray_color), PorterDuff.Mode.MULTIPLY));
                                isInOutImageView.setImageDrawable(d);
                                isInOutImageView.setEnabled(false);
                            } else {
                                Drawable d = activity.getResources().getDrawable(R.drawable.smartphone);
                                d.setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(R.color.neo_light_gray_color), PorterDuff.Mode.MULTIPLY));
                                isInOutImageView.setImageDrawable(d);
                                isInOutImageView.setEnabled(false);
                            }

                        }
                        timeTextView.setVisibility(View.VISIBLE);
                        timeTextView.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                        // A positive waiting time is shown as hours and minutes, with hours not
                        // wrapped at 24: 3900 s gives 3,900,000 ms, minute 65 % 60 = 5 and hour 1,
                        // shown as "Wait: 1 H , 5 M". Zero or negative shows the done time
                        // instead.
                        int secondWaiteTIme = objPatientIntent.getWaitingTimeInSecond();
                        if(secondWaiteTIme > 0 ) {
                            long milliSecond = secondWaiteTIme * 1000;
                            long second = milliSecond / 1000 % 60;
                            long minute = milliSecond / (60 * 1000) % 60;
                            long hour = milliSecond / (60 * 60 * 1000);


                            int day = (int) milliSecond / (24 * 60 * 60 * 1000);
                            if (hour > 0) {
                                timeTextView.setText("Wait: " + hour + " H , " + minute + " M");
                            } else {
                                timeTextView.setText("Wait: " + minute + " M");
                            }
                        }  else {
                            timeTextView.setText("Done: "+simpleTimeFormat.format(objPatientIntent.getDoneAt()));
                        }
                        // The placeholder compares with the literal "Male" while the salutation
                        // below compares with the male_lowercase resource; both ignore case.
                        if("Male".equalsIgnoreCase(objPatientIntent.getObjectPatient().getGender())){
                            profileImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_placeholder));
                        } else {
                            profileImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.female_placeholder));
                        }
                        // Salutation comes from the doctor's male or female salutation; a null one
                        // leaves the name below without a prefix.
                        if(activity.getResources().getString(R.string.male_lowercase).
                                equalsIgnoreCase(objPatientIntent.getObjectPatient().getGender())){
                            salutation = objPatientIntent.getObjectDoctor().getMaleSalutation();
                        } else {
                            salutation = objPatientIntent.getObjectDoctor().getFemaleSalutation();
                        }


                        // Cleared first so a recycled row shows nothing when both names are null.
                        // Names pass through capitalizeFirstLetter, so "jOHN smith" shows as "John
                        // Smith".
                        tvPatientName.setText("");
                        if(objPatientIntent.getObjectPatient().getFirstName()!=null){
                            if(objPatientIntent.getObjectPatient().getLastName()!=null) {
                                String fullName = objPatientIntent.getObjectPatient().getFirstName()+" "+ objPatientIntent.getObjectPatient().getLastName();
                                if (salutation != null) {

                                    tvPatientName.setText(salutation + " " + capitalizeFirstLetter(fullName));
                                } else {
                                    tvPatientName.setText(capitalizeFirstLetter(fullName));
                                }
                            } else {
                                String fullName = objPatientIntent.getObjectPatient().getFirstName();
                                if (salutation != null) {
                                    tvPatientName.setText(salutation + " " + capitalizeFirstLetter(fullName));
                                } else {
                                    tvPatientName.setText(capitalizeFirstLetter(fullName));
                                }
                            }
                        } else {
                            if(objPatientIntent.getObjectPatient().getLastName()!=null) {
                                String fullName = objPatientIntent.getObjectPatient().getLastName();
                                tvPatientName.setText(salutation != null ? salutation + " " + capitalizeFirstLetter(fullName) : capitalizeFirstLetter(fullName));
                            }

                        }


                        // The slot's start date is compared with today's date in the same dd/MM/yy
                        // form; a match shows "Today" in place of the date.
                        String meetingDate = simpleDateFormat.format(objPatientIntent.getObjTimeSlot().getStartTime());
                        String strStartDate = simpleTimeFormat.format(objPatientIntent.getObjTimeSlot().getStartTime());
                        String strEndTime = simpleTimeFormat.format(objPatientIntent.getObjTimeSlot().getEndTime());
                        if(meetingDate.equals(simpleDateFormat.format(new Date()))) {
                            dateTextView.setText("Today (" + strStartDate + " - " + strEndTime + ")");
                        } else {
                            dateTextView.setText(meetingDate + " (" + strStartDate + " - " + strEndTime + ")");
                        }
                        // Reads as "Dr. First Last, N Times" with the app arrival count; without a
                        // doctor first name the text is blanked so nothing remains from a recycled
                        // row.
                        if (objPatientIntent.getObjectDoctor()!=null && objPatientIntent.getObjectDoctor().getFirstName() != null) {
                            doctorNameTextView.setText("Dr. " + objPatientIntent.getObjectDoctor().getFirstName() + " " + objPatientIntent.getObjectDoctor().getLastName() + ", " + objPatientIntent.getCountArrivalByAppForPatient() + " Times");
                        } else {
                            doctorNameTextView.setText("");
                        }
                    } else {
                        // Open rows show the menu button; the in/out icon appears only once the
                        // patient has arrived.
                        dotsLayout.setVisibility(View.VISIBLE);
                        threeDotsImageView.setVisibility(View.VISIBLE);
                        if(objPatientIntent.isAppPatientArrived()){
                            isInOutImageView.setVisibility(View.VISIBLE);
                        } else {
                            isInOutImageView.setVisibility(View.GONE);

                        }


                        // The icon is set even while hidden, so it is ready when the row shows it
                        // after arrival.
                        if (objPatientIntent.isMarkedInBySystem()) {
                            Drawable d = activity.getResources().getDrawable(R.drawable.if_computer_accept);
                            d.setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(R.color.neo_light_gray_color), PorterDuff.Mode.MULTIPLY));
                            isInOutImageView.setImageDrawable(d);
                            isInOutImageView.setEnabled(false);
                            threeDotsImageView.setClickable(true);
                        } else {
                            Drawable d = activity.getResources().getDrawable(R.drawable.smartphone);
                            d.setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(R.color.neo_light_gray_color), PorterDuff.Mode.MULTIPLY));
                            isInOutImageView.setImageDrawable(d);
                            isInOutImageView.setEnabled(false);
                            threeDotsImageView.setClickable(true);
                        }
                        // Waited time is now minus arrival, with minutes = diff/60000 % 60 and
                        // hour = diff/3,600,000 % 24, so hours wrap each day. 95 minutes gives
                        // hour 1 and minute 35 in red; 40 minutes is red since it is over 30; 20
                        // minutes is green. A non-positive timestamp on either side leaves both at
                        // 0, shown green.
                        if(objPatientIntent.isAppPatientArrived()) {
                            timeTextView.setVisibility(View.VISIBLE);
                            if (objPatientIntent.getAppPatientArrivedAt() != null) {
                                Date arrivalDate = objPatientIntent.getAppPatientArrivedAt();
                                Date currentDate = new Date();
                                long diff = 0;
                                long minutes = 0;
                                long hour = 0;
                                if (currentDate.getTime() > 0 && arrivalDate.getTime() > 0) {
                                    diff = currentDate.getTime() - arrivalDate.getTime(); //in milliseconds
                                    minutes = diff / (60 * 1000) % 60;
                                    hour = diff / (60 * 60 * 1000) % 24;
                                }
                                if (hour > 0) {
                                    timeTextView.setTextColor(activity.getResources().getColor(R.color.neo_red_color));
                                    timeTextView.setText("IN: " + simpleTimeFormat.format(objPatientIntent.getAppPatientArrivedAt()) + ", Wait: " + hour + "H, " + minutes + "M");
                                } else {
                                    if (minutes > 30) {
                                        timeTextView.setTextColor(activity.getResources().getColor(R.color.neo_red_color));
                                    } else {
                                        timeTextView.setTextColor(activity.getResources().getColor(R.color.neo_green_color));
                                    }
                                    timeTextView.setText("IN: " + simpleTimeFormat.format(objPatientIntent.getAppPatientArrivedAt()) + ", Wait: " + minutes + "M");

                                }

                            }
                        } else {
                            // Rows not yet arrived hide the time and reset its color, since a
                            // recycled view may carry red or green from another row.
                            timeTextView.setVisibility(View.GONE);
                            timeTextView.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                        }

                        // Final copy for capture by the listeners; each bind of a recycled view
                        // replaces the click listener, so the menu acts on the intent currently
                        // shown.
                        final PatientIntent finalObjPatientIntent = objPatientIntent;

                        threeDotsImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Anchored to the dots layout. Item 0's title becomes Done or IN
                                // only for online patients not yet done; otherwise it keeps the
                                // title from the menu resource. Item 1 is always hidden.
                                PopupMenu popupMenu = new PopupMenu(activity, dotsLayout);
                                popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
                                if(!finalObjPatientIntent.isDone() && finalObjPatientIntent.getObjectPatient().isOnlinePatientFlag()){
                                    if(finalObjPatientIntent.isAppPatientArrived()) {
                                        popupMenu.getMenu().getItem(0).setTitle("Done");

                                    } else {
                                        popupMenu.getMenu().getItem(0).setTitle("IN");
                                    }
                                }
                                popupMenu.getMenu().getItem(1).setVisible(false);
                                //registering popup with OnMenuItemClickListener
                                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // Only the in/out item acts, and every click returns true,
                                        // marking it handled. The local salutation shadows the
                                        // field and is chosen the same way as in getView.
                                        if (item.getItemId() == R.id.ic_action_in_out) {
                                            String salutation = activity.getResources().getString(R.string.male_lowercase).equalsIgnoreCase(finalObjPatientIntent.getObjectPatient().getGender()) ? finalObjPatientIntent.getObjectDoctor().getMaleSalutation() : finalObjPatientIntent.getObjectDoctor().getFemaleSalutation();

                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                            // Already-arrived intents get the done confirmation,
                                            // others the arrival one; each logs an analytics event
                                            // when its dialog is built.
                                            if (finalObjPatientIntent.isAppPatientArrived()) {
                                                AnalyticsApplication.setEvent(activity.getResources().getString(R.string.confirmation_popup_show_for_done_patient_intent), AnalyticsApplication.EventCategory.DIALOG);
                                                alertDialogBuilder.setTitle("Done Confirmation");
                                                // The name is the first name plus the last name when
                                                // present; with a null first name it stays empty
                                                // even if a last name exists.
                                                String strPatientName = "";
                                                if (finalObjPatientIntent.getObjectPatient().getFirstName() != null) {
                                                    strPatientName = strPatientName + finalObjPatientIntent.getObjectPatient().getFirstName();
                                                    if(finalObjPatientIntent.getObjectPatient().getLastName() != null) {
                                                        strPatientName = strPatientName + " "  + finalObjPatientIntent.getObjectPatient().getLastName();
                                                    }

                                                }
                                                alertDialogBuilder
                                                        .setMessage("Are you sure " + salutation + " " + strPatientName + " done from hospital?");
                                            } else {
                                                AnalyticsApplication.setEvent(activity.getResources().getString(R.string.confirmation_popup_show_for_in_patient_intent), AnalyticsApplication.EventCategory.DIALOG);
                                                alertDialogBuilder.setTitle("Arrival Confirmation");
                                                String strPatientName = "";
                                                if (finalObjPatientIntent.getObjectPatient().getFirstName() != null) {
                                                    strPatientName = strPatientName + finalObjPatientIntent.getObjectPatient().getFirstName();
                                                    if(finalObjPatientIntent.getObjectPatient().getLastName() != null) {
                                                        strPatientName = strPatientName + " "  + finalObjPatientIntent.getObjectPatient().getLastName();
                                                    }

                                                }
                                                alertDialogBuilder
                                                        .setMessage("Are you sure " + salutation + " " + strPatientName + " has arrived at the hospital?");
                                            }
                                            // set positive button: Yes message
                                            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // The item is updated locally before the request
                                                    // goes out, so the row re-renders with its new state
                                                    // at once. A done item moves to the done section when
                                                    // the server's answer reaches patientDataChange.
                                                    if (finalObjPatientIntent.isAppPatientArrived()) {
                                                        finalObjPatientIntent.setDone(true);
                                                        finalObjPatientIntent.setDoneAt(new Date());
                                                        actionDone(finalObjPatientIntent);
                                                        notifyDataSetChanged();
                                                    } else {
                                                        finalObjPatientIntent.setAppPatientArrived(true);
                                                        finalObjPatientIntent.setAppPatientArrivedAt(new Date());
                                                        // appPatientInOut notifies the adapter itself, so
                                                        // this branch has no notifyDataSetChanged of its
                                                        // own.
                                                        appPatientInOut(finalObjPatientIntent);
                                                    }
                                                    AnalyticsApplication.setDataTOServer(activity.getResources().getString(R.string.analytics_popup_in_out), "Click", "Yes");
                                                }
                                            });
                                            // set negative button: No message
                                            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    AnalyticsApplication.setDataTOServer(activity.getResources().getString(R.string.analytics_popup_in_out), "Click", "No");
                                                    // close the dialog box
                                                    dialog.dismiss();
                                                }
                                            });
                                            // create alert dialog
                                            AlertDialog alertDialog = alertDialogBuilder.create();
                                            // show it
                                            alertDialog.show();
                                        }
                                        return true;
                                    }
                                });
                                popupMenu.show();
                            }
                        });
                    }
                    // Runs for both done and open rows; open rows get their placeholder,
                    // salutation, name, date and doctor text only here.
                    if("Male".equalsIgnoreCase(objPatientIntent.getObjectPatient().getGender())){
                        profileImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_placeholder));
                    } else {
                        profileImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.female_placeholder));
                    }
                    if(activity.getResources().getString(R.string.male_lowercase).
                            equalsIgnoreCase(objPatientIntent.getObjectPatient().getGender())){
                        salutation = objPatientIntent.getObjectDoctor().getMaleSalutation();
                    } else {
                        salutation = objPatientIntent.getObjectDoctor().getFemaleSalutation();
                    }


                    tvPatientName.setText("");
                    if(objPatientIntent.getObjectPatient().getFirstName()!=null){
                        if(objPatientIntent.getObjectPatient().getLastName()!=null) {
                            String fullName = objPatientIntent.getObjectPatient().getFirstName()+" "+ objPatientIntent.getObjectPatient().getLastName();
                            if (salutation != null) {
                                tvPatientName.setText(salutation + " " + capitalizeFirstLetter(fullName));
                            } else {
                                tvPatientName.setText(capitalizeFirstLetter(fullName));
                            }
                        } else {
                            String fullName = objPatientIntent.getObjectPatient().getFirstName();
                            if (salutation != null) {
                                tvPatientName.setText(salutation + " " + capitalizeFirstLetter(fullName));
                            } else {
                                tvPatientName.setText(capitalizeFirstLetter(fullName));
                            }
                        }
                    } else {
                        if(objPatientIntent.getObjectPatient().getLastName()!=null) {
                            String fullName = objPatientIntent.getObjectPatient().getLastName();
                            tvPatientName.setText(salutation != null ? salutation + " " + capitalizeFirstLetter(fullName) : capitalizeFirstLetter(fullName));
                        }

                    }


                    String meetingDate = simpleDateFormat.format(objPatientIntent.getObjTimeSlot().getStartTime());
                    String strStartDate = simpleTimeFormat.format(objPatientIntent.getObjTimeSlot().getStartTime());
                    String strEndTime = simpleTimeFormat.format(objPatientIntent.getObjTimeSlot().getEndTime());
                    if(meetingDate.equals(simpleDateFormat.format(new Date()))) {
                        dateTextView.setText("Today (" + strStartDate + " - " + strEndTime + ")");
                    } else {
                        dateTextView.setText(meetingDate + " (" + strStartDate + " - " + strEndTime + ")");
                    }
                    if (objPatientIntent.getObjectDoctor()!=null && objPatientIntent.getObjectDoctor().getFirstName() != null) {
                        doctorNameTextView.setText("Dr. " + objPatientIntent.getObjectDoctor().getFirstName() + " " + objPatientIntent.getObjectDoctor().getLastName() + ", " + objPatientIntent.getCountArrivalByAppForPatient() + " Times");
                    } else {
                        doctorNameTextView.setText("");
                    }

                }

            }else if (type== ViewType.NO_DATA.ordinal()){
                // Shown in place of intent rows for a section whose list is empty or missing.
                final TextView  noBookingTextView = convertView.findViewById(R.id.rowSingleLineTextTextView);
                noBookingTextView.setText("No Bookings Available");
            }
        }
        return convertView;
    }

    /**
     * Splits the list by isDone into new lists, keeping the incoming order within each, and puts
     * them under the done and upcoming keys, replacing both entries on every call. A null list
     * leaves both sections empty, which getCount shows as a header plus a no-data row each. Done
     * intents are also removed from the previous upcoming list before that entry is replaced.
     */
    private void makeAppPatientIntentHashMap(ArrayList<PatientIntent> listAppPatientIntent) {
        ArrayList<PatientIntent> listDone = new ArrayList<>();
        ArrayList<PatientIntent> listNotDone = new ArrayList<>();
        if (listAppPatientIntent != null) {
            for (PatientIntent objPatientIntent : listAppPatientIntent) {
                if (objPatientIntent.isDone()) {
                    listDone.add(objPatientIntent);
                    if(hashMapPatientIntent!=null && hashMapPatientIntent.size()>0 && hashMapPatientIntent.get(activity.getResources().getString(R.string.upcoming_app_booking))!=null &&
                            hashMapPatientIntent.get(activity.getResources().getString(R.string.upcoming_app_booking)).size()>0 &&
                            hashMapPatientIntent.get(activity.getResources().getString(R.string.upcoming_app_booking)).contains(objPatientIntent)) {
                        hashMapPatientIntent.get(activity.getResources().getString(R.string.upcoming_app_booking)).remove(objPatientIntent);
                    }
                } else {
                    listNotDone.add(objPatientIntent);
                }
            }
        }
        hashMapPatientIntent.put(activity.getResources().getString(R.string.done_app_booking), listDone);
        hashMapPatientIntent.put(activity.getResources().getString(R.string.upcoming_app_booking), listNotDone);
        // Notifying makes ListView call getCount again, which refreshes the section counts before
        // rows are rebuilt.
        notifyDataSetChanged();
    }
    /**
     * WordUtils.capitalizeFully lowercases each word and then upper-cases its first letter, so
     * "mary ANN" becomes "Mary Ann"; a null input gives null.
     */
    public static String capitalizeFirstLetter(String original) {
        return WordUtils.capitalizeFully(original);
    }
    /**
     * Sends the arrival flag, already set true by the dialog, to the provider. Unlike actionDone
     * it does not register as an observer, so the row is redrawn only from the local change.
     */
    private void appPatientInOut(PatientIntent objPatientIntent) {
        AnalyticsApplication.setDataTOServer("Upcoming App Booking "+objPatientIntent.getObjectPatient().getFirstName(), "", "IN");
        PatientIntentDataProvider.getInstance().appPatientInOut(activity,objPatientIntent.getIdPatientIntent(), objPatientIntent.isAppPatientArrived());
        notifyDataSetChanged();
    }


    /**
     * Clears the static isDone flag and registers this adapter before sending the request, so when
     * the provider calls patientDataChange the list is regrouped and the intent, already flagged
     * done locally, moves into the done section.
     */
    private void actionDone(PatientIntent objPatientIntent) {
        isDone = false;
        PatientIntentDataProvider.getInstance().addObserver(this);
        PatientIntentDataProvider.getInstance().donePatientIntent(activity,objPatientIntent.getIdPatientIntent(), objPatientIntent.isDone());
        AnalyticsApplication.setDataTOServer("Upcoming App Booking "+objPatientIntent.getObjectPatient().getFirstName(), "", "Done");
        notifyDataSetChanged();
    }

    /**
     * Empty: meeting list updates from the provider are not used by this adapter.
     */
    @Override
    public void patientMeetingDataChange(ArrayList<PatientIntent> liPatientIntent) {

    }

    /**
     * Regroups only while a done request is outstanding (isDone false); setList with the current
     * list re-splits it by each intent's done flag and notifies the view.
     */
    @Override
    public void patientDataChange() {
        if (isDone) {

        } else {
            setList(patientIntentArrayList);
        }

    }

    /**
     * Provider errors are ignored, so the local done or arrival change stays shown.
     */
    @Override
    public void errorDataChanged(VolleyError error, Activity activity) {

    }
}
