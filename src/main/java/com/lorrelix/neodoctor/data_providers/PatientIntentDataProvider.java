/*
 * Fetches, changes and caches a doctor's patient bookings (patient intents) over the network and
 * tells one registered observer when data changes. Each request method creates a fresh
 * NetworkInteraction, registers this instance as its observer and sets a tag, and the two reply
 * callbacks branch on that tag. Array replies and the meeting history reply are parsed through
 * makePatientIntent, which reuses cached objects by booking id. The same PatientIntent instance
 * can therefore sit in the map, the future list and a time slot's list at once. Replies to the
 * write requests are not parsed; at most they trigger patientDataChange, so observers must refetch
 * to see new values.
 */
package com.lorrelix.neodoctor.data_providers;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.TimeSlot;
import com.lorrelix.neodoctor.TimeSlotsDataProvider;
import com.lorrelix.neodoctor.models.PatientIntent;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide cache of patient intents keyed by booking id, plus the latest future and history
 * lists. Each request sets a tag, and the response handlers use that tag to tell the replies
 * apart.
 */
public class PatientIntentDataProvider implements NetworkInteraction.NetworkInteractionJsonObjectDataObserver, NetworkInteraction.NetworkInteractionJsonArrayDataObserver {
    public static final String PATIENT_EXPECTED_ARRIVAL_TIME = "patientExceptedArrivalTime";
    private static final String ID_PATIENT_INTENT_KEY = "idPatientIntent";
    private static final String TIME_SLOT_ID_KEY = "timeslotId";
    private static final String DONE_KEY = "done";
    /**
     * Public key names; PATIENT_ID_KEY and REASON_ID_KEY also name fields of the update payload
     * built in updatePatientIntent.
     */
    public static final String PATIENT_ID_KEY = "patientId";
    public static final String REASON_ID_KEY = "reasonId";
    /**
     * Maps a booking id to the one cached PatientIntent for it; only makePatientIntent fills it,
     * and nothing in this class removes entries, so it keeps growing until clearSingleton swaps
     * the instance.
     */
    public HashMap<Integer, PatientIntent> hashMapIdToPatientIntent;
    /**
     * Replaced rather than edited by each future-intents reply, so a caller holding the old list
     * reference keeps the old contents.
     */
    public ArrayList<PatientIntent> arrayOfFuturePatientIntent;
    public ArrayList<PatientIntent> arrayOfAllPatientMeetingHistory;
    /**
     * Set from totalRows in a meeting-history reply; a reply without that key leaves the previous
     * value in place.
     */
    public int totalRows;
    /**
     * Request tags; the reply callbacks compare networkInteraction.tag against these with == to
     * choose a branch.
     */
    private final int TAG_GET = 101;
    private final int TAG_IN_OUT = 105;
    private final int TAG_DONE = 103;
    private final int TAG_DELETE = 104;
    private final int TAG_UPDATE = 105;
    private final int TAG_GET_FUTURE_PATIENT_INTENT = 107;
    private final int TAG_GET_All_PATIENT_MEETINGS = 108;
    /**
     * Created when the class loads, so getInstance returns an instance from the first call on.
     */
    private static PatientIntentDataProvider ourInstance = new PatientIntentDataProvider();
    /**
     * Holds a single observer; addObserver overwrites it rather than adding a second one.
     */
    private PatientIntentDataObserver patientIntentDataObserver;

    public static PatientIntentDataProvider getInstance() {
        return ourInstance;
    }

    /**
     * Requests already sent registered the old instance as their observer, so their replies still
     * fill the old cache and reach the old instance's observer. The new instance starts with no
     * observer.
     */
    public void clearSingleton() {
        ourInstance = new PatientIntentDataProvider();
    }

    private PatientIntentDataProvider() {
        this.hashMapIdToPatientIntent = new HashMap<Integer, PatientIntent>();
        this.arrayOfFuturePatientIntent = new ArrayList<>();
        this.arrayOfAllPatientMeetingHistory = new ArrayList<>();
    }

    /**
     * Loads the bookings for one time slot; when oldTimeSlot is null no request is sent.
     */
    public void getAllPatientIntent(Activity activity, TimeSlot oldTimeSlot) {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonArray(this);
        networkInteraction.tag = this.TAG_GET;
        // objectSource lets the array reply find this slot again in TimeSlotsDataProvider; with id
        // -1 the request is still sent with -1 appended, but objectSource is left as it was.
        if (oldTimeSlot != null && oldTimeSlot.getIdDoctorToTimeSlot() != -1) {
            networkInteraction.objectSource = oldTimeSlot.getIdDoctorToTimeSlot();
        }

        if (oldTimeSlot != null) {
            networkInteraction.getDataJsonArray(activity, NetworkConstants.GET_ALL_PATIENTS_FOR_SELECTED_TIMESLOT + oldTimeSlot.getIdDoctorToTimeSlot());
        }
    }

    public void getAllFuturePatientIntent(Activity activity) {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonArray(this);
        networkInteraction.tag = this.TAG_GET_FUTURE_PATIENT_INTENT;
        networkInteraction.getDataJsonArray(activity, NetworkConstants.GET_ALL_FUTURE_PATIENT_INTENT);
    }

    /**
     * The history arrives as a JSON object holding listItems and totalRows, so the object observer
     * is registered rather than the array one.
     */
    public void getAllPatientMeeting(Activity activity,String patientId, int count,int offset) {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = this.TAG_GET_All_PATIENT_MEETINGS;
        String customURL=NetworkConstants.GET_ALL_PATIENT_MEETING+patientId;
        // Paging applies only for count above 0. For example, patientId "P7", count 10 and offset
        // 20 give the route followed by "P7?offset=20&count=10&done=true"; with count 0 the bare
        // route is requested.
        if(count>0){
            customURL=customURL+"?offset="+offset+"&count="+count+"&done=true";
        }
        networkInteraction.getDataJsonObject(activity,customURL);
    }

    /**
     * Marks the patient in or out through the arrived query flag and sends no body; the reply only
     * notifies the observer.
     */
    public void appPatientInOut(Activity activity, int idPatientIntent, boolean arrived) {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = this.TAG_IN_OUT;
        networkInteraction.activity = activity;
        networkInteraction.updateData(activity, NetworkConstants.APP_PATIENT_IN_OUT +idPatientIntent, null,"?arrived="+arrived);
    }
   /**
    * Same endpoint and tag as appPatientInOut, but arrived is always true. For example, 15 minutes
    * gives "?arrived=true&arrivedBeforeMinutes=15".
    */
   public void markInPreviousArrivedPatient(Activity activity, int idPatientIntent, int arrivedBeforeMinutes) {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = this.TAG_IN_OUT;
        networkInteraction.activity = activity;
        networkInteraction.updateData(activity, NetworkConstants.APP_PATIENT_IN_OUT +idPatientIntent, null, "?arrived=true&arrivedBeforeMinutes="+arrivedBeforeMinutes);
    }

    public void donePatientIntent(Activity activity, int idPatientIntent, boolean done) {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = this.TAG_DONE;
        networkInteraction.activity = activity;
        networkInteraction.updateData(activity, NetworkConstants.DONE_PATIENT_INTENT + idPatientIntent, null, "?done=" + done);
    }

    /**
     * The booking id goes to deleteData as its own argument rather than being appended to the
     * route.
     */
    public void deletePatientIntent(Activity activity, int idPatientIntent) {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = this.TAG_DELETE;
        networkInteraction.activity = activity;
        networkInteraction.deleteData(activity, NetworkConstants.DELETE_PATIENT_INTENT, idPatientIntent, null);
    }

    /**
     * Sends the patient id, reason id and time slot id for the booking. The cached intent is not
     * changed here, only when a later fetch runs through makePatientIntent.
     */
    public void updatePatientIntent(Activity activity, PatientIntent oldPatientIntent) {
        JSONObject payLoad = new JSONObject();
        try {
            payLoad.put(PATIENT_ID_KEY, oldPatientIntent.getObjectPatient().getStrPatientId());
            // A booking without a reason is sent with reasonId 0.
            if (oldPatientIntent.getObjReason() == null) {
                payLoad.put(REASON_ID_KEY, 0);
            } else {
                payLoad.put(REASON_ID_KEY, oldPatientIntent.getObjReason().getId());
            }
            payLoad.put(TIME_SLOT_ID_KEY, oldPatientIntent.getObjTimeSlot().getIdDoctorToTimeSlot());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = this.TAG_UPDATE;
        networkInteraction.activity = activity;
        networkInteraction.updateData(activity, NetworkConstants.UPDATE_PATIENT_INTENT + oldPatientIntent.getIdPatientIntent(), payLoad, null);
    }

    /**
     * Builds or refreshes the cached intent for the JSON's idPatientIntent. Returns null when
     * timeslotId is missing or null, or when reading the JSON throws. If the same patient already
     * holds the booking, the cached object is updated in place and returned, so lists that already
     * hold it see the new values.
     */
    public PatientIntent makePatientIntent(JSONObject json, Activity activity) {
        // isNull is true both when timeslotId is absent and when it holds JSON null, so both cases
        // return null.
        if (!json.isNull(TIME_SLOT_ID_KEY)) {
            try {
                // getInt throws when idPatientIntent is missing or not numeric; that lands in the
                // catch and the method returns null.
                if (hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)) != null) {
                    // The reply is parsed in full first so its values can be copied onto the
                    // cached object.
                    PatientIntent newPatientIntent = new PatientIntent(json);
                    // Compares the patient id strings of the cached and parsed intents to decide
                    // between updating in place and replacing.
                    if (this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).getObjectPatient().getStrPatientId().equals(newPatientIntent.getObjectPatient().getStrPatientId())) {
                        this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setIdTimeSlot(newPatientIntent.getIdTimeSlot());
                        this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setMarkedInBySystem(newPatientIntent.isMarkedInBySystem());
                        this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setAppointmentType(newPatientIntent.getAppointmentType());

                        this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setAppPatientArrivedAt(newPatientIntent.getAppPatientArrivedAt());
                        this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setAppPatientArrived(newPatientIntent.isAppPatientArrived());
                        // Done state is copied whenever the JSON has a done value.
                        if (!json.isNull(DONE_KEY)) {
                            this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setDone(newPatientIntent.isDone());
                            this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setDoneAt(newPatientIntent.getDoneAt());
                        }

                        // The server's reason, expected time, visit counts, createdAt and waiting
                        // time are always copied; the other objects only when the cache holds one.
                        this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setObjReason(newPatientIntent.getObjReason());
                        this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setEstimatedMeetingTime(newPatientIntent.getEstimatedMeetingTime());
                        this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setCountArrivalByAppForPatient(newPatientIntent.getCountArrivalByAppForPatient());
                        this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setTotalArrivalForPatient(newPatientIntent.getTotalArrivalForPatient());
                        this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setCreatedAt(newPatientIntent.getCreatedAt());
                        // Patient, time slot and doctor objects are swapped for the parsed ones,
                        // not merged field by field.
                        if (this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).getObjectPatient() != null) {
                            this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setObjectPatient(newPatientIntent.getObjectPatient());
                        }

                        if (this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).getObjTimeSlot() != null) {
                            if (!json.isNull(TIME_SLOT_ID_KEY)) {
                                // The old TimeSlot object gets the new slot id before it is
                                // replaced, so anything else still pointing at that old object
                                // sees the updated id.
                                this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).getObjTimeSlot().setIdDoctorToTimeSlot(newPatientIntent.getObjTimeSlot().getIdDoctorToTimeSlot());
                            }

                            this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setObjTimeSlot(newPatientIntent.getObjTimeSlot());
                        }

                        if (this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).getObjectDoctor() != null) {
                            this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setObjectDoctor(newPatientIntent.getObjectDoctor());
                        }
                        this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY)).setWaitingTimeInSecond(newPatientIntent.getWaitingTimeInSecond());
                        // Returns the instance the map already held, so lists that contain it show
                        // the new values without being rebuilt.
                        return this.hashMapIdToPatientIntent.get(json.getInt(ID_PATIENT_INTENT_KEY));
                    } else {
                        // a different patient now holds this booking: replace the cached intent
                        this.hashMapIdToPatientIntent.put(newPatientIntent.getIdPatientIntent(), newPatientIntent);
                        return newPatientIntent;
                    }
                } else {
                    // if the patient not in the list
                    PatientIntent newPatientIntent = new PatientIntent(json);
                    // The map key is read from the parsed intent's booking id, not directly from
                    // the JSON field.
                    this.hashMapIdToPatientIntent.put(newPatientIntent.getIdPatientIntent(), newPatientIntent);
                    return newPatientIntent;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses each element into a cached intent, keeps array order, and skips elements that
     * makePatientIntent rejects; an empty array gives an empty list.
     */
    private ArrayList<PatientIntent> getArrayListPatientIntent(JSONArray jsonArray, Activity activity) {
        ArrayList<PatientIntent> tempAraylistPatient = new ArrayList<>();
        if (jsonArray.length() > 0) {
            try {
                for (int x = 0; x < jsonArray.length(); x++) {
                    JSONObject patientIntentJSONObject = jsonArray.getJSONObject(x);
                    if (patientIntentJSONObject != null) {
                        // A JSONException from reading an element ends the loop, and the intents
                        // parsed before it are still returned.
                        PatientIntent patientIntent = this.makePatientIntent(patientIntentJSONObject,activity);
                        if (patientIntent != null) {
                            tempAraylistPatient.add(patientIntent);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tempAraylistPatient;
    }

    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, final NetworkInteraction networkInteraction,final Activity activity) {

        // Write replies carry nothing to parse; the observer is only told to reload.
        if (networkInteraction.tag == this.TAG_IN_OUT) {
            notifyObserver();
        }

        if (networkInteraction.tag == this.TAG_DONE) {
            notifyObserver();
        }

        if (networkInteraction.tag == this.TAG_DELETE) {
            notifyObserver();
        }
        if (networkInteraction.tag == this.TAG_GET_All_PATIENT_MEETINGS) {
            // The history page goes straight to the observer and is not stored in
            // arrayOfAllPatientMeetingHistory.
            ArrayList<PatientIntent> temp = new ArrayList<>();
            // Without listItems, or when parsing fails part way, the observer still gets a list,
            // which may be empty or partial.
            if (!jsonObject.isNull("listItems")) {
                try {
                    temp.addAll(getArrayListPatientIntent(jsonObject.getJSONArray("listItems"), activity));
                    if(!jsonObject.isNull("totalRows")){
                        totalRows=jsonObject.getInt("totalRows");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            notifyPatientMeetingObserver(temp);
        }
    }

    @Override
    public void networkInteractionDataChangedJsonArray(JSONArray jsonArray, final NetworkInteraction networkInteraction, final Activity activity) {
        if (networkInteraction.tag == this.TAG_GET) {
            ArrayList<PatientIntent> araylistPatient = getArrayListPatientIntent(jsonArray, activity);
            // objectSource, set by getAllPatientIntent, identifies the slot whose list this reply
            // fills.
            TimeSlot oldTimeSlot = TimeSlotsDataProvider.getInstance().idTotimeSlotHashMap.get(networkInteraction.objectSource);
            if (oldTimeSlot != null) {
                oldTimeSlot.setLastSync(new Date());
                // The slot gets the same list object that is sorted next, so its list ends up
                // ordered by createdAt, oldest first.
                oldTimeSlot.arayListPatientIntent = araylistPatient;
            }
            Collections.sort(araylistPatient, new Comparator<PatientIntent>() {
                @Override
                public int compare(PatientIntent lhs, PatientIntent rhs) {
                    return lhs.getCreatedAt().compareTo(rhs.getCreatedAt());

                }
            });
            if (oldTimeSlot != null) {
                oldTimeSlot.arayListPatientIntent = araylistPatient;
            }
            notifyObserver();
        } else if (networkInteraction.tag == this.TAG_GET_FUTURE_PATIENT_INTENT) {
            // Holds the cached instances, so later updates through makePatientIntent also show up
            // in this list.
            this.arrayOfFuturePatientIntent = getArrayListPatientIntent(jsonArray, activity);
            notifyObserver();

        }
        else if (networkInteraction.tag == this.TAG_GET_All_PATIENT_MEETINGS) {
            this.arrayOfAllPatientMeetingHistory = getArrayListPatientIntent(jsonArray, activity);
            notifyObserver();
        }

    }

    @Override
    public void networkInteractionErrorDataChangedJsonArray(final Activity activity, NetworkInteraction networkInteraction, final VolleyError volleyError) {

        // Every array-request error reaches the observer, whatever its tag.
        errorDataObserver(volleyError,activity);
    }

    /**
     * Errors from JSON-object requests (in/out, done, delete, update) are not passed to the
     * observer. Only errors from array requests and from the meeting history reach it.
     */
    @Override
    public void networkInteractionErrorDataChanged(final Activity activity, NetworkInteraction networkInteraction, final VolleyError volleyError) {
        if (networkInteraction.tag == this.TAG_GET_All_PATIENT_MEETINGS) {
            errorDataObserver(volleyError, activity);
        }
    }

    public void addObserver(PatientIntentDataObserver listener) {
        patientIntentDataObserver = listener;
    }

    /**
     * Clears only when the same listener is still registered, so an older screen removing itself
     * does not drop a newer screen's registration.
     */
    public void removeObserver(PatientIntentDataObserver listener) {
        if (patientIntentDataObserver == listener) {
            patientIntentDataObserver = null;
        }
    }

    public void notifyObserver() {
        if (patientIntentDataObserver != null) {
            patientIntentDataObserver.patientDataChange();
        }
    }

    public void notifyPatientMeetingObserver(ArrayList<PatientIntent> patientMeetings) {
        if (patientIntentDataObserver != null) {
            patientIntentDataObserver.patientMeetingDataChange(patientMeetings);
        }
    }

    public void errorDataObserver(VolleyError volleyError,Activity activity) {
        if (patientIntentDataObserver != null) {
            patientIntentDataObserver.errorDataChanged(volleyError,activity);
        }
    }

    /**
     * Called from the reply callbacks. patientMeetingDataChange receives the parsed history page,
     * patientDataChange signals that cached data may have changed, and errorDataChanged passes on
     * a request failure.
     */
    public interface PatientIntentDataObserver {
        void patientDataChange();
        void patientMeetingDataChange(ArrayList<PatientIntent> patientMeetings);

        void errorDataChanged(VolleyError error,Activity activity);

    }
}
