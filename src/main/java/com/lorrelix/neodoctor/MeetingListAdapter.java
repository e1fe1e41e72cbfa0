/*
 * Binds a list of meetings to two-text rows and, on construction, shows or hides a caller-supplied
 * empty message depending on whether the list starts empty. Rows are recycled through convertView,
 * and each is refilled from the meeting at its position on every call.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One row per meeting: the doctor's name on the left, start and end time on the right, with "N/A"
 * as the end of an open meeting.
 */
public class MeetingListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Meeting> meetingArrayList;

    public MeetingListAdapter(Activity activity, ArrayList<Meeting> meetingArrayList, TextView emptyMessage, PatientIntent patientIntent) {
        this.activity = activity;
        this.meetingArrayList = meetingArrayList;
        emptyMessage.setText("No meetings yet");
        // Decided once, here; later changes to the list do not show or hide the message.
        emptyMessage.setVisibility(meetingArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getCount() {
        return meetingArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return meetingArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row, not the meeting.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; parent with false supplies layout
            // params without attaching the view.
            convertView = activity.getLayoutInflater().inflate(R.layout.single_line_two_textview, parent, false);
        }
        Meeting meeting = meetingArrayList.get(position);
        TextView leftTextView = convertView.findViewById(R.id.leftTextView);
        TextView rightTextView = convertView.findViewById(R.id.rightTextView);

        if (meeting.getObjDoctor() != null) {
            leftTextView.setText("Dr. " + meeting.getObjDoctor().getFirstName() + " " + meeting.getObjDoctor().getLastName());
        } else {
            // Cleared explicitly because a recycled row may still show the previous doctor's name.
            leftTextView.setText("");
        }
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
        // Example: a meeting from 10:05 to 10:40 shows "10:05 AM - 10:40 AM", while an open one
        // shows "10:05 AM - N/A".
        String endTime = meeting.getEndTime() != null ? sdf.format(meeting.getEndTime()) : "N/A";
        rightTextView.setText(sdf.format(meeting.getStartTime()) + " - " + endTime);
        return convertView;
    }
}
