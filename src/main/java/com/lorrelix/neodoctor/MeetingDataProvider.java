package com.lorrelix.neodoctor;

import android.app.Activity;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts and ends meetings on the server and parses the meetings of a patient intent. A meeting
 * keeps id 0 until the server answers its start; PatientIntentDataProvider starts such meetings
 * again later.
 */
public class MeetingDataProvider implements NetworkInteraction.NetworkInteractionDataObserverJsonObject {

    private static MeetingDataProvider ourInstance = new MeetingDataProvider();

    public static MeetingDataProvider getInstance() {
        return ourInstance;
    }

    private MeetingDataProvider() {
    }

    /**
     * POSTs {idPatientToTimeSlot, idDoctor, idReason, startTime}. The reply's idMeeting becomes the
     * meeting's id.
     */
    public void startMeeting(Activity activity, Meeting meeting) {
        JSONObject meetingPost = new JSONObject();
        try {
            meetingPost.put(ServerStringsConstant.idPatientToTimeSlotKey, meeting.getObjPatientIntent().getIdPatientToTimeSlot());
            meetingPost.put(ServerStringsConstant.idDoctor, meeting.getObjDoctor().getId());
            meetingPost.put(ServerStringsConstant.idReasonKey, meeting.getObjReason().getId());
            meetingPost.put(ServerStringsConstant.startTimeKey, formatDateTime(meeting.getStartTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkInteraction mNetworkInteraction = new NetworkInteraction();
        mNetworkInteraction.addObserverJsonObject(this);
        mNetworkInteraction.objectSource = meeting;
        mNetworkInteraction.postData(activity, NetworkConstants.START_MEETING, meetingPost);
    }

    /**
     * PUTs {endTime} to END_MEETING + id. The reply is not read.
     */
    public void endMeeting(Activity activity, Meeting meeting) {
        JSONObject meetingPut = new JSONObject();
        try {
            meetingPut.put(ServerStringsConstant.endTimeKey, formatDateTime(meeting.getEndTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new NetworkInteraction().updateData(activity, NetworkConstants.END_MEETING, meeting.getId(), meetingPut, null);
    }

    /**
     * Reads one entry of "listMeetingsDetails": idMeeting, startTime, endTime, objDoctor (a doctor
     * record, resolved through the shared doctor cache) and objReason.
     */
    public Meeting makeMeeting(JSONObject jsonObject, Activity activity) {
        Meeting meeting = new Meeting();
        try {
            if (!jsonObject.isNull(ServerStringsConstant.idMeetingKey)) {
                meeting.setId(jsonObject.getInt(ServerStringsConstant.idMeetingKey));
            }
            if (!jsonObject.isNull(ServerStringsConstant.startTimeKey)) {
                meeting.setStartTime(TimeSlotsDataProvider.parseDateTime(jsonObject.getString(ServerStringsConstant.startTimeKey)));
            }
            if (!jsonObject.isNull(ServerStringsConstant.endTimeKey)) {
                meeting.setEndTime(TimeSlotsDataProvider.parseDateTime(jsonObject.getString(ServerStringsConstant.endTimeKey)));
            }
            if (!jsonObject.isNull(ServerStringsConstant.doctorKey)) {
                meeting.setObjDoctor(DoctorDataProvider.getInstance().makeDoctor(jsonObject.getJSONObject(ServerStringsConstant.doctorKey)));
            }
            if (!jsonObject.isNull(ServerStringsConstant.reasonKey)) {
                meeting.setObjReason(new Reason(jsonObject.getJSONObject(ServerStringsConstant.reasonKey)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return meeting;
    }

    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, NetworkInteraction networkInteraction, Activity activity) {
        Meeting meeting = (Meeting) networkInteraction.objectSource;
        try {
            meeting.setId(jsonObject.getInt(ServerStringsConstant.idMeetingKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An end made while the start was pending could not reach the server without an id.
        if (meeting.getEndTime() != null) {
            endMeeting(activity, meeting);
        }
    }

    @Override
    public void networkIneractionErrorDataChanged(Activity activity, NetworkInteraction networkInteraction, VolleyError error) {
    }

    /**
     * IST wall time with a literal 'Z', the form TimeSlotsDataProvider.parseDateTime reads back.
     */
    private static String formatDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(ServerStringsConstant.simpleDateFormatTimeZone, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("IST"));
        return sdf.format(date);
    }
}
