/*
 * Keeps the app's local copy of patient bookings on doctor time slots in step with the server,
 * through one shared instance that sends the requests and handles their replies. Each request
 * builds a NetworkInteraction, registers this instance as its observer and stamps it with an
 * integer tag. The matching callback then branches on that tag; TAG_GET serves both slot patient
 * lists (array reply) and hospital-id lookups (object reply). Parsed bookings are cached in
 * hashMapIdToPatientIntent by server id, so a later reply for the same id updates the cached
 * object in place. Bookings not yet saved wait in hashMapTempIdToPatientIntent until their POST
 * reply supplies a server id, and results and errors go to at most one PatientDataObserver and one
 * PatientHospitalIdDataObserver.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;

import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the JSON-array and the JSON-object callbacks of NetworkInteraction, so this one
 * instance receives every reply it asks for. Which callback fires depends on whether the request
 * went through getDataJsonArray or through one of the object-returning calls.
 */
public class PatientIntentDataProvider implements NetworkInteraction.NetworkInteractionDataObserver, NetworkInteraction.NetworkInteractionDataObserverJsonObject{

    /**
     * Created eagerly when the class loads; clearSingleton swaps in a fresh instance, and any
     * caller that kept the old reference keeps talking to the old one.
     */
    private static PatientIntentDataProvider ourInstance = new PatientIntentDataProvider();
    /**
     * Single observer slots: registering a second observer of the same kind replaces the first.
     */
    private PatientHospitalIdDataObserver patientHospitalIdDataObserver;
    private PatientDataObserver patientDataObserver;
    /**
     * Request tags are read back from the NetworkInteraction in each callback to pick a branch.
     * TAG_GET is shared by the slot list request and the hospital-id lookup, and the two are told
     * apart only by which callback receives the reply.
     */
    private final int TAG_POST = 100;
    private final int TAG_GET = 101;
    private final int TAG_GET_ALL_FUTURE_PATIENT_INTENT = 104;
    private final int TAG_GET_ALL_PATIENT_MEETING_HISTORY = 106;


    /**
     * TAG_IN_OUT is used by both arrival calls; object replies tagged TAG_DELETE, TAG_IN_OUT or
     * TAG_UPDATE only trigger notifyObserver.
     */
    private final int TAG_UPDATE = 102;
    private final int TAG_DELETE = 103;
    private final int TAG_IN_OUT = 105;

    /**
     * Only getInstance calls made after this see the new instance; the caches and observer slots
     * of the old one are not carried over.
     */
    public void clearSingleton(){
        ourInstance = new PatientIntentDataProvider();
    }
    /**
     * With a null slot no request is sent and no callback follows. Otherwise the slot id goes into
     * idObj so the array callback can find the slot again in TimeSlotsDataProvider; the query asks
     * for status=all.
     */
    public void getAllPatientWithIntent(Activity activity, TimeSlot indexTimeSlot){
        NetworkInteraction mNetworkInteraction = new NetworkInteraction();
        mNetworkInteraction.addObserverJsonArray(this);
        if (indexTimeSlot != null) {
            mNetworkInteraction.idObj = indexTimeSlot.getIdDoctorToTimeSlot();
        }
        mNetworkInteraction.tag = TAG_GET;
        if (indexTimeSlot != null) {
            mNetworkInteraction.getDataJsonArray(activity, NetworkConstants.GET_ALL_PATIENTS_FOR_SELECTED_TIMESLOT + indexTimeSlot.getIdDoctorToTimeSlot()+"?status=all" );
        }
    }

    /**
     * Loads every booking of one patient; the reply is sorted newest first into
     * arrayOfAllPatientMeetingHistory.
     */
    public void getAllPatientMeeting(Activity activity, int intPatientId){
        NetworkInteraction mNetworkInteraction = new NetworkInteraction();
        mNetworkInteraction.addObserverJsonArray(this);

        mNetworkInteraction.tag = TAG_GET_ALL_PATIENT_MEETING_HISTORY;
        mNetworkInteraction.getDataJsonArray(activity, "/patienttotimeslot/all_patient_intent_for_patient/"+intPatientId );
    }

    /**
     * The reply replaces arrayOfFuturePatientIntent, sorted oldest createdAt first.
     */
    public void getAllFuturePatientIntents(Activity activity){
        NetworkInteraction mNetworkInteraction = new NetworkInteraction();
        mNetworkInteraction.addObserverJsonArray(this);

        mNetworkInteraction.tag = TAG_GET_ALL_FUTURE_PATIENT_INTENT;
        mNetworkInteraction.getDataJsonArray(activity, "/patienttotimeslot/all_future_patient_intents" );
    }
    /**
     * POSTs a new booking. The intent's temp id is stored in strTag, and the success handler looks
     * the intent up in hashMapTempIdToPatientIntent under that key. The intent therefore has to be
     * registered there before the reply arrives.
     */
    public void addPatientIntent(PatientIntent objPatientIntent, Activity activity){

        final JSONObject patientPost = new JSONObject();
        try {
            patientPost.put("idDoctorToTimeSlot", objPatientIntent.getObjTimeSlot().getIdDoctorToTimeSlot());
            // Null patient strings are sent as empty strings rather than left out, so the body
            // carries the same keys every time.
            if (objPatientIntent.getObjPatient().getFirstName() != null) {
                patientPost.put("firstName", objPatientIntent.getObjPatient().getFirstName());
            }else {
                patientPost.put("firstName", "");
            }
            if (objPatientIntent.getObjPatient().getLastName() != null) {
                patientPost.put("lastName", objPatientIntent.getObjPatient().getLastName());
            }else {
                patientPost.put("lastName", "");
            }
            if (objPatientIntent.getObjPatient().getSpouseName() != null) {
                patientPost.put("spouseName", objPatientIntent.getObjPatient().getSpouseName());
            }else {
                patientPost.put("spouseName", "");
            }
            if (objPatientIntent.getObjPatient().getHospitalId() != null) {
                patientPost.put("hospitalId", objPatientIntent.getObjPatient().getHospitalId());
            }else {
                patientPost.put("hospitalId", "");
            }
            if (objPatientIntent.getObjPatient().getGender() != null) {
                patientPost.put("gender", objPatientIntent.getObjPatient().getGender());
            }else {
                patientPost.put("gender", "");
            }

            // A reason id of zero or below is sent as 1, so the server always receives a positive
            // reason id: id 0 goes out as 1, while id 3 goes out as 3.
            if (objPatientIntent.getObjReason().getId() > 0) {
                patientPost.put("idReason", objPatientIntent.getObjReason().getId());
            }else {
                patientPost.put("idReason", 1);
            }

            if (objPatientIntent.getObjPatient().getPhone() != null) {
                patientPost.put("mobileNumber",objPatientIntent.getObjPatient().getPhone());
            } else {
                patientPost.put("mobileNumber", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkInteraction mNetworkInteraction = new NetworkInteraction();
        mNetworkInteraction.addObserverJsonObject(this);
        mNetworkInteraction.tag = TAG_POST;
        // The activity is also stored on the interaction; the POST success branch reads it back
        // from there when it starts meetings.
        mNetworkInteraction.activity = activity;
        mNetworkInteraction.strTag = objPatientIntent.getTempIdPatientToTimeSlot();
        mNetworkInteraction.postData(activity, "/patienttotimeslot", patientPost);

    }
    /**
     * Sends the patient id, reason id, slot id and done flag of an already saved booking,
     * addressed by its server id. makePatientIntent calls this when the local done state is newer
     * than the server's, and the POST success handler calls it for a done booking that has no
     * meetings.
     */
    public void updatePatientIntent(Activity activity, PatientIntent objPatientIntent){
        final JSONObject updatePost = new JSONObject();
        try {
            updatePost.put("patientId", objPatientIntent.getObjPatient().getId());
            // A missing reason is sent as id 0, unlike addPatientIntent, which turns ids of zero
            // or below into 1.
            if (objPatientIntent.getObjReason() == null){
                updatePost.put("idReason", 0);
            } else {
                updatePost.put("idReason", objPatientIntent.getObjReason().getId());
            }
            updatePost.put("idDoctorToTimeSlot", objPatientIntent.getObjTimeSlot().getIdDoctorToTimeSlot());
            updatePost.put("isDone", objPatientIntent.isDone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkInteraction mNetworkInteraction = new NetworkInteraction();
        mNetworkInteraction.addObserverJsonObject(this);
        mNetworkInteraction.tag = TAG_UPDATE ;
        mNetworkInteraction.activity = activity;

        mNetworkInteraction.updateData(activity, NetworkConstants.UPDATE_PATIENT_INTENT, objPatientIntent.getIdPatientToTimeSlot(), updatePost, null);

    }

    /**
     * The server id is passed both as the URL argument and inside the body.
     */
    public void deletePatientIntent(Activity activity, PatientIntent objPatientIntent){
        final JSONObject deletePost = new JSONObject();
        try {
            deletePost.put("idPatientToTimeSlot", objPatientIntent.getIdPatientToTimeSlot());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkInteraction mNetworkInteraction = new NetworkInteraction();
        mNetworkInteraction.addObserverJsonObject(this);
        mNetworkInteraction.tag = TAG_DELETE ;

        mNetworkInteraction.activity = activity;

        mNetworkInteraction.deleteData(activity, NetworkConstants.DELETE_PATIENT_INTENT, objPatientIntent.getIdPatientToTimeSlot(), deletePost);

    }

    /**
     * The reply is a single JSON object tagged TAG_GET, so it lands in the TAG_GET branch of
     * networkInteractionDataChangedJsonObject. It reaches the hospital-id observer, not the
     * patient data observer.
     */
    public void getPatientUsingHospitalId(String strHospitalId, Activity activity){

        NetworkInteraction mNetworkInteraction = new NetworkInteraction();
        mNetworkInteraction.addObserverJsonObject(this);
        mNetworkInteraction.tag = TAG_GET ;
        mNetworkInteraction.activity = activity;
        mNetworkInteraction.getDataJsonObject(activity, NetworkConstants.FOR_HOSPITAL_ID+strHospitalId );
    }

    /**
     * Sends no body; the arrival flag travels in the query suffix, so true gives "?arrived=true"
     * and false gives "?arrived=false".
     */
    public void appPatientInOut(Activity activity, int idPatientToTimeSlot, boolean isPatientArrived){
        NetworkInteraction mNetworkInteraction = new NetworkInteraction();
        mNetworkInteraction.addObserverJsonObject(this);
        mNetworkInteraction.tag = TAG_IN_OUT;
        mNetworkInteraction.activity = activity;

        mNetworkInteraction.updateData(activity, NetworkConstants.APP_PATIENT_IN_OUT, idPatientToTimeSlot, null, "?arrived="+ isPatientArrived);
    }

    /**
     * Marks a booking as arrived some minutes back: for minutes 15 the suffix is
     * "?arrived=true&arrivedBeforeMinutes=15". It shares TAG_IN_OUT with appPatientInOut, so its
     * reply only triggers notifyObserver.
     */
    public void markInPreviousArrivedPatient(Activity activity, int idPatientToTimeSlot, int minutes){
        NetworkInteraction mNetworkInteraction = new NetworkInteraction();
        mNetworkInteraction.addObserverJsonObject(this);
        mNetworkInteraction.tag = TAG_IN_OUT;
        mNetworkInteraction.activity = activity;

        mNetworkInteraction.updateData(activity, NetworkConstants.APP_PATIENT_IN_OUT, idPatientToTimeSlot, null, "?arrived="+true+"&arrivedBeforeMinutes="+minutes);

    }
    /**
     * Cache of parsed bookings keyed by server id. makePatientIntent edits a cached object in
     * place rather than replacing it, so objects that other code already holds see the new values.
     */
    public HashMap<Integer, PatientIntent> hashMapIdToPatientIntent = new HashMap<>();
    /**
     * Bookings waiting for their POST reply, keyed by temp id; the POST success handler moves each
     * entry from here into hashMapIdToPatientIntent.
     */
    public HashMap<String, PatientIntent> hashMapTempIdToPatientIntent = new HashMap<>();
    /**
     * Both lists are replaced whole by each matching reply, so a caller still holding an earlier
     * list does not see later data.
     */
    public ArrayList<PatientIntent> arrayOfFuturePatientIntent = new ArrayList<>();
    public ArrayList<PatientIntent> arrayOfAllPatientMeetingHistory = new ArrayList<>();

    /**
     * Private, so instances come only from the static field and from clearSingleton.
     */
    private PatientIntentDataProvider() {
        hashMapIdToPatientIntent = new HashMap<>();
        hashMapTempIdToPatientIntent = new HashMap<>();
        arrayOfFuturePatientIntent = new ArrayList<>();
        arrayOfAllPatientMeetingHistory = new ArrayList<>();
    }

    public static PatientIntentDataProvider getInstance() {
        return ourInstance;
    }

    /**
     * Dispatches array replies by tag. Each branch parses through getArrayListPatientIntent, which
     * also refreshes the shared cache, and then calls notifyObserver; a reply with any other tag
     * is ignored.
     */
    @Override
    public void networkInteractionDataChangedJsonArray(JSONArray jsonArray, NetworkInteraction networkInteraction, Activity activity) {
        if(networkInteraction.tag == TAG_GET){
            ArrayList<PatientIntent> arrayListPatientIntent = getArrayListPatientIntent(jsonArray, activity);

            // The slot merge runs only when the request carried a slot id. notifyObserver runs
            // either way.
            // A slot missing from TimeSlotsDataProvider's idTotimeSlotHashMap is skipped as well.
            if ( networkInteraction.idObj != -1 && TimeSlotsDataProvider.getInstance().idTotimeSlotHashMap.get(networkInteraction.idObj) != null) {
                // Records when the slot's booking list was last refreshed from the server.
                TimeSlot bufferTimeSlot = TimeSlotsDataProvider.getInstance().idTotimeSlotHashMap.get(networkInteraction.idObj);
                bufferTimeSlot.setLastSync(new Date());
                // A slot with no list yet simply takes the server list.
                if(bufferTimeSlot.patientIntentArrayList == null){
                    bufferTimeSlot.patientIntentArrayList = arrayListPatientIntent;
                }else{
                    //Compare difference local items with server data
                    for(PatientIntent obj: bufferTimeSlot.patientIntentArrayList){
                        // A server id of 0 marks a booking created locally whose POST has not yet
                        // succeeded. It is posted again and appended to the server list so the
                        // replacement below keeps it. For example, a local list of saved ids 12
                        // and 15 plus one unsaved booking becomes the server's list plus that one
                        // booking.
                        if(obj.getIdPatientToTimeSlot() == 0){
                            addPatientIntent(obj, activity);
                            arrayListPatientIntent.add(obj);
                        }
                    }
                }

                // Orders the combined list by createdAt, oldest first, before it replaces the
                // slot's list.
                Collections.sort(arrayListPatientIntent, new Comparator<PatientIntent>() {
                    @Override
                    public int compare(PatientIntent lhs, PatientIntent rhs) {

                        return lhs.getCreatedAt().compareTo(rhs.getCreatedAt());
                    }
                });
                bufferTimeSlot.patientIntentArrayList = arrayListPatientIntent;
            }


            // Runs even when no slot matched, so the observer refreshes after every slot reply.
            notifyObserver();

        } else if(networkInteraction.tag == TAG_GET_ALL_FUTURE_PATIENT_INTENT){
            ArrayList<PatientIntent> arrayListPatientIntent = getArrayListPatientIntent(jsonArray, activity);

            Collections.sort(arrayListPatientIntent, new Comparator<PatientIntent>() {
                @Override
                public int compare(PatientIntent lhs, PatientIntent rhs) {

                    return lhs.getCreatedAt().compareTo(rhs.getCreatedAt());
                }
            });
            arrayOfFuturePatientIntent = arrayListPatientIntent;
            notifyObserver();
        } else if (networkInteraction.tag == TAG_GET_ALL_PATIENT_MEETING_HISTORY){

            ArrayList<PatientIntent> arrayListPatientMeetings = getArrayListPatientIntent(jsonArray, activity);
            Collections.sort(arrayListPatientMeetings, new Comparator<PatientIntent>() {
                @Override
                public int compare(PatientIntent lhs, PatientIntent rhs) {

                    // Comparing rhs to lhs gives newest first, the reverse of the other two lists.
                    return rhs.getCreatedAt().compareTo(lhs.getCreatedAt());
                }
            });
            arrayOfAllPatientMeetingHistory =arrayListPatientMeetings;
            notifyObserver();
        }
    }

    /**
     * Looks the failed request up by strTag in hashMapTempIdToPatientIntent. Only when a pending
     * booking is found is it marked AddState(-1) and the patient observer told; otherwise the
     * error is dropped without notifying anyone.
     */
    @Override
    public void networkIneractionErrorDataChangedJsonArray(Activity activity, NetworkInteraction networkInteraction, VolleyError error) {


        PatientIntent obj= hashMapTempIdToPatientIntent.get(networkInteraction.strTag);
        if(obj != null){
            obj.setState(new AddState(-1));
            errorDataObserver(error, activity);
        }

    }

    /**
     * Returns an empty list for an empty array. The try wraps the whole loop, so a JSONException
     * stops parsing at that element, and the list keeps the elements parsed before it. Elements
     * for which makePatientIntent returns null are skipped.
     */
    public ArrayList<PatientIntent> getArrayListPatientIntent(JSONArray jsonArray, Activity activity){
        ArrayList<PatientIntent> arrayListPatientIntent = new ArrayList<PatientIntent>();
        if(jsonArray.length() > 0) {

            try {
                for(int index = 0; index<jsonArray.length(); index++){
                    JSONObject jsonObjectPatientIntent = jsonArray.getJSONObject(index);
                    if(jsonObjectPatientIntent != null){
                        PatientIntent objPatientIntent =  makePatientIntent(jsonObjectPatientIntent, activity);
                        if(objPatientIntent != null){
                            arrayListPatientIntent.add(objPatientIntent);
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return  arrayListPatientIntent;
    }

    /**
     * Returns null when idPatientToTimeSlot is missing or null, or when a read inside the try
     * throws. A known id takes the update path, which edits the cached object field by field, only
     * where the JSON value is not null. An unknown id builds a new PatientIntent and caches it, so
     * later replies for that id return the same object.
     */
    public PatientIntent makePatientIntent(JSONObject jsonObjectPatientIntent, Activity activity){
        if(!jsonObjectPatientIntent.isNull("idPatientToTimeSlot")) {
            try {
                //check weather the object is already exists if exist then return the updated object else make the new object

                //modify existing patient object if exists & no need of create new object
                if(hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")) != null){
                    // Collects the server's meetings for the merge further down; it is filled only
                    // when listMeetingsDetails is present.
                    ArrayList<Meeting> meeting = new ArrayList<>();
                    hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).setIdPatientToTimeSlot(jsonObjectPatientIntent.getInt("idPatientToTimeSlot"));

                    if (!jsonObjectPatientIntent.isNull("estimatedMeetingTime")) {
                        hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).setEstimatedMeetingTime(TimeSlotsDataProvider.parseDateTime(jsonObjectPatientIntent.getString("estimatedMeetingTime")));
                    }

                    if (!jsonObjectPatientIntent.isNull("markedInBySystem")) {
                        hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).setPatientMarkInByServer(jsonObjectPatientIntent.getBoolean("markedInBySystem"));
                    }

                    if (!jsonObjectPatientIntent.isNull("countArrivalByAppForPatient")) {
                        hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).setPatientArrivalByApp(jsonObjectPatientIntent.getInt("countArrivalByAppForPatient"));
                    }

                    if (!jsonObjectPatientIntent.isNull("waitingTimeInSecond")) {
                        hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).setWaitingTimeInSecond(jsonObjectPatientIntent.getInt("waitingTimeInSecond"));
                    }

                    if (!jsonObjectPatientIntent.isNull("patientArrivedAt")) {
                        hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).setPatientArrivedAt(parseDateTime(jsonObjectPatientIntent.getString("patientArrivedAt")));
                    }

                    if (!jsonObjectPatientIntent.isNull("patientArrived")) {
                        hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).setPatientArrived(jsonObjectPatientIntent.getBoolean("patientArrived"));
                    }

                    // Reconciles the done flag by timestamp, and only when the cached booking
                    // already has a local isDoneAt; without one, the server's isDone is ignored on
                    // this path.
                    if (!jsonObjectPatientIntent.isNull("isDone")) {
                        boolean serverIsDone = jsonObjectPatientIntent.getBoolean("isDone");
                        Date serverLastIsDoneTimeStamp = TimeSlotsDataProvider.parseDateTime(jsonObjectPatientIntent.getString("isDoneAt"));
                        if(hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getIsDoneAt() != null) {
                            // The local value wins when the server sent no timestamp or the local
                            // one is not earlier, equal times included. For example, local done at
                            // 10:05 against server 10:00 keeps the local value, while server 10:07
                            // takes the server's.
                            if (serverLastIsDoneTimeStamp == null || !hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getIsDoneAt().before(serverLastIsDoneTimeStamp)) {
                                // local state is newer: push it to the server if it differs
                                if (((hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).isDone()) && (serverIsDone != true)) || ((hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).isDone() != true) && (serverIsDone))) {
                                    updatePatientIntent(activity, hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")));
                                }
                            } else {

                                // The server's timestamp is later, so both the flag and its time
                                // are taken from the server and nothing is sent.
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).setDone(serverIsDone);
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).setIsDoneAt(serverLastIsDoneTimeStamp);
                            }
                        }
                    }


                    // The average meeting time is stored on the booking's slot rather than on the
                    // booking. When that slot object is shared, every booking of the slot sees the
                    // last value parsed.
                    if (!jsonObjectPatientIntent.isNull("averageMeetingTimeInSecond")) {
                        int averageIntentMeetingTime = jsonObjectPatientIntent.getInt("averageMeetingTimeInSecond");
                        if(hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjTimeSlot() != null){
                            hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjTimeSlot().setCurrentAverageMeetingTime(averageIntentMeetingTime);
                        }

                    }
                    if(!jsonObjectPatientIntent.isNull("firstMeetingStartTime") && hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjTimeSlot() != null){
                        hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjTimeSlot().setActualStartTime(TimeSlotsDataProvider.parseDateTime(jsonObjectPatientIntent.getString("firstMeetingStartTime")));
                    }

                    // Reason and patient fields are written only into objects the cached booking
                    // already holds; when it has none, the server's values are skipped here.
                    if(!jsonObjectPatientIntent.isNull("objReason")){
                        JSONObject jsonObject = jsonObjectPatientIntent.getJSONObject("objReason");

                        if( jsonObject!= null && hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjReason() != null) {

                            if (!jsonObject.isNull("idReason")) {
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjReason().setId((jsonObject.getInt("idReason")));
                            }

                            if (!jsonObject.isNull("reason")) {
                               hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjReason().setName(jsonObject.getString("reason"));
                            }

                            if (!jsonObject.isNull("nickName")) {
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjReason().setNickName(jsonObject.getString("nickName"));
                            }
                            hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).setObjReason(hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjReason());

                        }
                    }

                    if(!jsonObjectPatientIntent.isNull("objPatient")){
                        JSONObject jsonObject = jsonObjectPatientIntent.getJSONObject("objPatient");

                        if( jsonObject!= null && hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjPatient() != null) {
                            if (!jsonObject.isNull("patientId")) {
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjPatient().setId((jsonObject.getInt("patientId")));
                            }

                            // The online flag is recomputed on every reply: a non-null
                            // idUserFromAuthSystem sets it, and a null or missing one clears it.
                            if (!jsonObject.isNull("idUserFromAuthSystem")){
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjPatient().setOnlinePatientFlag(true);
                            }else{
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjPatient().setOnlinePatientFlag(false);

                            }

                            if(!jsonObject.isNull("firstName")){
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjPatient().setFirstName(jsonObject.getString("firstName"));
                            }

                            if(!jsonObject.isNull("lastName")){
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjPatient().setLastName(jsonObject.getString("lastName"));
                            }

                            if(!jsonObject.isNull("image")){
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjPatient().setImage((jsonObject.getString("image")));

                            }

                            if(!jsonObject.isNull("gender")){
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjPatient().setGender(jsonObject.getString("gender"));
                            }

                            if(!jsonObject.isNull("spouseName")){
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjPatient().setSpouseName(jsonObject.getString("spouseName"));
                            }

                            if(!jsonObject.isNull("parentName")){
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjPatient().setParentName(jsonObject.getString("parentName"));
                            }

                            if(!jsonObject.isNull("hospitalId")){
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjPatient().setHospitalId(jsonObject.getString("hospitalId"));
                            }

                            if( !jsonObject.isNull("mobileNumber")) {
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjPatient().setPhone(jsonObject.getString("mobileNumber"));
                            }

                        }

                    }

                    // The server's meetings replace the cached list. When the cache had no list,
                    // the server list is taken as parsed, unsorted. Otherwise, locally started
                    // meetings that still have id 0 are started again, added, and the whole list
                    // is sorted by start time.
                    if (!jsonObjectPatientIntent.isNull("listMeetingsDetails")) {
                        JSONArray jsonArray = jsonObjectPatientIntent.getJSONArray("listMeetingsDetails");
                        for (int meetingIndexValue = 0; meetingIndexValue < jsonArray.length(); meetingIndexValue++) {
                            JSONObject jsonObjectMeeting = (JSONObject) jsonArray.get(meetingIndexValue);
                            Meeting objMeetingNew = MeetingDataProvider.getInstance().makeMeeting(jsonObjectMeeting, activity);
                            meeting.add(objMeetingNew);
                        }
                        if (hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).meetingArrayList == null) {
                            hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).meetingArrayList = meeting;
                        } else {

                            //Compare difference local items with server data
                            for (Meeting obj : hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).meetingArrayList) {
                                // For example, cached meetings with ids 7 and 0 against a server
                                // list holding 7 give the server's meeting 7 plus the unsaved one,
                                // which is started again with startMeeting.
                                if (obj.getId() == 0) {
                                    MeetingDataProvider.getInstance().startMeeting(activity, obj);
                                    meeting.add(obj);
                                }
                            }

                            Collections.sort(meeting, new Comparator<Meeting>() {
                                @Override
                                public int compare(Meeting lhs, Meeting rhs) {
                                    if (lhs.getStartTime().getTime() > rhs.getStartTime().getTime()) {
                                        return 1;
                                    } else if (lhs.getStartTime().getTime() < rhs.getStartTime().getTime()) {
                                        return -1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).meetingArrayList = meeting;
                        }
                    }
                    // The slot id and doctor are refreshed only when the booking already has a
                    // slot object.
                    if(hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjTimeSlot() != null) {
                        if (!jsonObjectPatientIntent.isNull("idDoctorToTimeSlot")) {
                            hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjTimeSlot().setIdDoctorToTimeSlot(jsonObjectPatientIntent.getInt("idDoctorToTimeSlot"));
                        }
                        if (!jsonObjectPatientIntent.isNull("objDoctorToTimeSlots")) {
                            JSONObject jsonObject = jsonObjectPatientIntent.getJSONObject("objDoctorToTimeSlots");
                            if(!jsonObject.isNull("objDoctor")) {
                                hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getObjTimeSlot().setObjDoctor(DoctorDataProvider.getInstance().makeDoctor(jsonObject.getJSONObject("objDoctor")));
                            }
                        }
                    }

                    hashMapIdToPatientIntent.put(hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")).getIdPatientToTimeSlot(), hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot")));

                    return hashMapIdToPatientIntent.get(jsonObjectPatientIntent.getInt("idPatientToTimeSlot"));
                }
                else{
                    // New booking path: values are written onto fresh objects, except the slot
                    // chosen below, which may be shared.
                    PatientIntent objPatientIntent = new PatientIntent();
                    Patient objPatient = new Patient();
                    // A booking of a slot TimeSlotsDataProvider holds gets that shared instance, so the slot's
                    // doctor parsed below reaches every screen that looks the slot up by id.
                    TimeSlot objTimeSlot = TimeSlotsDataProvider.getInstance().idTotimeSlotHashMap.containsKey(jsonObjectPatientIntent.optInt("idDoctorToTimeSlot")) ? TimeSlotsDataProvider.getInstance().idTotimeSlotHashMap.get(jsonObjectPatientIntent.optInt("idDoctorToTimeSlot")) : new TimeSlot();
                    ArrayList<Meeting> meeting = new ArrayList<Meeting>();
                    if( !jsonObjectPatientIntent.isNull("markedInBySystem")) {
                        objPatientIntent.setPatientMarkInByServer(jsonObjectPatientIntent.getBoolean("markedInBySystem"));
                    }
                    if( !jsonObjectPatientIntent.isNull("countArrivalByAppForPatient")) {
                        objPatientIntent.setPatientArrivalByApp(jsonObjectPatientIntent.getInt("countArrivalByAppForPatient"));
                    }

                    if( !jsonObjectPatientIntent.isNull("waitingTimeInSecond")) {
                        objPatientIntent.setWaitingTimeInSecond(jsonObjectPatientIntent.getInt("waitingTimeInSecond"));

                    }
                    if( !jsonObjectPatientIntent.isNull("patientArrivedAt")) {
                        objPatientIntent.setPatientArrivedAt(parseDateTime(jsonObjectPatientIntent.getString("patientArrivedAt")));
                    }
                    if( !jsonObjectPatientIntent.isNull("patientArrived")) {
                        objPatientIntent.setPatientArrived(jsonObjectPatientIntent.getBoolean("patientArrived"));

                    }
                    objPatientIntent.setIdPatientToTimeSlot(jsonObjectPatientIntent.getInt("idPatientToTimeSlot"));
                    // AddState(1) is the same state the POST success handler sets for a saved
                    // booking; failed POSTs get AddState(-1).
                    objPatientIntent.setState(new AddState(1));

                    // isDone and isDoneAt are read without isNull checks, so if either key is
                    // missing the read throws, the catch prints it, and this booking comes back as
                    // null.
                    objPatientIntent.setDone(jsonObjectPatientIntent.getBoolean("isDone"));
                    objPatientIntent.setIsDoneAt(TimeSlotsDataProvider.parseDateTime(jsonObjectPatientIntent.getString("isDoneAt")));
                    if (!jsonObjectPatientIntent.isNull("estimatedMeetingTime")) {
                        objPatientIntent.setEstimatedMeetingTime(TimeSlotsDataProvider.parseDateTime(jsonObjectPatientIntent.getString("estimatedMeetingTime")));
                    }
                    if (!jsonObjectPatientIntent.isNull("averageMeetingTimeInSecond")) {
                        int averageIntentMeetingTime = jsonObjectPatientIntent.getInt("averageMeetingTimeInSecond");
                        if( objTimeSlot != null) {
                            objTimeSlot.setCurrentAverageMeetingTime(averageIntentMeetingTime);
                        }

                    }
                    if(!jsonObjectPatientIntent.isNull("firstMeetingStartTime") && objTimeSlot != null){
                        objTimeSlot.setActualStartTime(TimeSlotsDataProvider.parseDateTime(jsonObjectPatientIntent.getString("firstMeetingStartTime")));
                    }
                    if (!jsonObjectPatientIntent.isNull("createdAt")) {
                        objPatientIntent.setCreatedAt(TimeSlotsDataProvider.parseDateTime(jsonObjectPatientIntent.getString("createdAt")));
                    }
                    // A Reason is built whenever objReason is present, even if none of its fields
                    // are set, so such a booking always gets a non-null reason.
                    if(!jsonObjectPatientIntent.isNull("objReason")){
                        Reason objReason = new Reason();
                        JSONObject jsonObject = jsonObjectPatientIntent.getJSONObject("objReason");
                        if( jsonObject!= null){
                            if (!jsonObject.isNull("idReason")) {
                                objReason.setId((jsonObject.getInt("idReason")));
                            }
                            if (!jsonObject.isNull("reason")) {
                                objReason.setName(jsonObject.getString("reason"));
                            }

                            if (!jsonObject.isNull("nickName")) {
                                objReason.setNickName(jsonObject.getString("nickName"));
                            }
                        }
                        objPatientIntent.setObjReason(objReason);
                    }

                    if(!jsonObjectPatientIntent.isNull("objPatient")){
                        JSONObject jsonObject = jsonObjectPatientIntent.getJSONObject("objPatient");
                        if( jsonObject!= null) {
                            if (!jsonObject.isNull("patientId")) {
                                objPatient.setId((jsonObject.getInt("patientId")));
                            }

                            if (!jsonObject.isNull("idUserFromAuthSystem")){
                                objPatient.setOnlinePatientFlag(true);
                            }else{
                                objPatient.setOnlinePatientFlag(false);

                            }

                            if(!jsonObject.isNull("firstName")){
                                objPatient.setFirstName(jsonObject.getString("firstName"));
                            }

                            if(!jsonObject.isNull("lastName")){
                                objPatient.setLastName(jsonObject.getString("lastName"));
                            }

                            if(!jsonObject.isNull("image")){
                                objPatient.setImage(jsonObject.getString("image"));
                            }

                            if(!jsonObject.isNull("gender")){
                                objPatient.setGender(jsonObject.getString("gender"));
                            }

                            if(!jsonObject.isNull("spouseName")){
                                objPatient.setSpouseName(jsonObject.getString("spouseName"));
                            }

                            if(!jsonObject.isNull("parentName")){
                                objPatient.setParentName(jsonObject.getString("parentName"));
                            }

                            if(!jsonObject.isNull("hospitalId")){
                                objPatient.setHospitalId(jsonObject.getString("hospitalId"));
                            }

                            if( !jsonObject.isNull("mobileNumber")) {
                                objPatient.setPhone(jsonObject.getString("mobileNumber"));
                            }

                        }

                    }

                    // Each meeting is linked back to this booking, and the list is sorted by start
                    // time, earliest first; the sort is skipped for an empty list.
                    if (!jsonObjectPatientIntent.isNull("listMeetingsDetails")) {
                        JSONArray jsonArray = jsonObjectPatientIntent.getJSONArray("listMeetingsDetails");
                        for (int meetingIndexValue = 0; meetingIndexValue < jsonArray.length(); meetingIndexValue++) {
                            JSONObject jsonObjectMeeting = (JSONObject) jsonArray.get(meetingIndexValue);
                            Meeting  objMeetingNew = MeetingDataProvider.getInstance().makeMeeting(jsonObjectMeeting, activity);
                            objMeetingNew.setObjPatientIntent(objPatientIntent);
                            meeting.add(objMeetingNew);
                        }
                        if( meeting.size() > 0) {
                            Collections.sort(meeting, new Comparator<Meeting>() {
                                        @Override
                                        public int compare(Meeting lhs, Meeting rhs) {
                                            if (lhs.getStartTime().getTime() > rhs.getStartTime().getTime()) {
                                                return 1;
                                            } else if (lhs.getStartTime().getTime() < rhs.getStartTime().getTime()) {
                                                return -1;
                                            } else {
                                                return 0;
                                            }
                                        }
                                    }
                            );


                        }
                        objPatientIntent.meetingArrayList = meeting;
                        System.out.print(objPatientIntent.meetingArrayList);
                    }

                    // Slot fields from the reply overwrite the chosen slot object, which may be
                    // the shared instance from TimeSlotsDataProvider.
                    if(!jsonObjectPatientIntent.isNull("idDoctorToTimeSlot")) {
                        objTimeSlot.setIdDoctorToTimeSlot(jsonObjectPatientIntent.getInt("idDoctorToTimeSlot"));
                    }
                    if( !jsonObjectPatientIntent.isNull("objDoctorToTimeSlots")) {
                        JSONObject jsonObject = jsonObjectPatientIntent.getJSONObject("objDoctorToTimeSlots");
                        // The slot start and end times use this class's parseDateTime, while the
                        // other timestamps go through TimeSlotsDataProvider.parseDateTime.
                        if(!jsonObject.isNull("startTime"))
                            objTimeSlot.setStartTime(parseDateTime(jsonObject.getString("startTime")));
                        if( !jsonObject.isNull("endTime")) {
                            objTimeSlot.setEndTime(parseDateTime(jsonObject.getString("endTime")));
                        }

                        if( !jsonObject.isNull("objDoctor")) {
                            objTimeSlot.setObjDoctor(DoctorDataProvider.getInstance().makeDoctor(jsonObject.getJSONObject("objDoctor")));
                        }

                    }


                    objPatientIntent.setObjPatient(objPatient);
                    objPatientIntent.setObjTimeSlot(objTimeSlot);
                    // Caching by server id sends the next reply for this id down the update path.
                    hashMapIdToPatientIntent.put(objPatientIntent.getIdPatientToTimeSlot(), objPatientIntent);
                    return  objPatientIntent;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  null;
    }
    /**
     * Handles replies to the POST, update, delete, arrival and hospital-id requests, dispatched by
     * tag.
     */
    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, NetworkInteraction networkInteraction, Activity activity) {
        System.out.print(jsonObject);
        if(networkInteraction.tag == TAG_POST){
            // Finds the local booking by the temp id stored in strTag when it was posted.
            PatientIntent objPatientIntent = hashMapTempIdToPatientIntent.get((networkInteraction.strTag));
            try {
                // The server id arrives as a string and is parsed to an int; the patient id the
                // server assigned is copied onto the booking's patient.
                objPatientIntent.setIdPatientToTimeSlot(Integer.parseInt(jsonObject.getString("idPatientToTimeSlot")));
                objPatientIntent.getObjPatient().setId(jsonObject.getInt("patientId"));
                objPatientIntent.setState(new AddState(1));
                hashMapIdToPatientIntent.put(objPatientIntent.getIdPatientToTimeSlot(), objPatientIntent);
                // The temp entry is removed only after the booking is stored under its server id,
                // so it can be found in one map or the other at each step.
                hashMapTempIdToPatientIntent.remove(objPatientIntent.getTempIdPatientToTimeSlot());


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Meetings recorded while the booking was unsaved are started on the server now that
            // it has an id. A done booking without meetings pushes its done flag instead, while a
            // done booking that has meetings gets no update here.
            if(objPatientIntent.meetingArrayList != null){
                for(Meeting  objMeetings : objPatientIntent.meetingArrayList)   {
                    MeetingDataProvider.getInstance().startMeeting(networkInteraction.activity, objMeetings);
                }
            }else if(objPatientIntent.isDone()){
                updatePatientIntent(activity, objPatientIntent);
            }

            notifyObserver();
        }else if(networkInteraction.tag == TAG_DELETE){
            notifyObserver();
        }else if(networkInteraction.tag == TAG_IN_OUT){
            notifyObserver();
        }else if(networkInteraction.tag == TAG_UPDATE){
            notifyObserver();
        }else if(networkInteraction.tag == TAG_GET){
            // Hospital-id lookup builds a fresh Patient that is not cached; its id is read from
            // idPatient, while booking replies use patientId.
            Patient objPatient = new Patient();
            try {

                if (!jsonObject.isNull("idUserFromAuthSystem")) {
                    objPatient.setOnlinePatientFlag(true);
                }else{
                    objPatient.setOnlinePatientFlag(false);
                }

                if (!jsonObject.isNull("idPatient")) {
                    objPatient.setId((jsonObject.getInt("idPatient")));
                }

                if (!jsonObject.isNull("firstName")) {
                    objPatient.setFirstName(jsonObject.getString("firstName"));
                }

                if (!jsonObject.isNull("lastName")) {
                    objPatient.setLastName(jsonObject.getString("lastName"));
                }

                if (!jsonObject.isNull("image")) {
                    objPatient.setImage(jsonObject.getString("image"));
                }

                if(!jsonObject.isNull("gender")){
                    objPatient.setGender(jsonObject.getString("gender"));
                }

                if(!jsonObject.isNull("spouseName")){
                    objPatient.setSpouseName(jsonObject.getString("spouseName"));
                }

                if(!jsonObject.isNull("parentName")){
                    objPatient.setParentName(jsonObject.getString("parentName"));
                }

                if(!jsonObject.isNull("hospitalId")){
                    objPatient.setHospitalId(jsonObject.getString("hospitalId"));
                }

                if (!jsonObject.isNull("mobileNumber")) {
                    objPatient.setPhone(jsonObject.getString("mobileNumber"));
                }

            } catch (JSONException e) {
                // A JSONException stops filling fields, but the partly filled Patient is still
                // delivered below.
                e.getMessage();
            }
            notifyIdObserver(objPatient);
        }

    }

    /**
     * A failed POST marks its pending booking AddState(-1) and tells the patient observer. Every
     * object error, the POST case included, is then passed to the hospital-id observer.
     */
    @Override
    public void networkIneractionErrorDataChanged(Activity activity, NetworkInteraction networkInteraction, VolleyError volleyError) {
        if (networkInteraction.tag == TAG_POST) {
            PatientIntent obj = hashMapTempIdToPatientIntent.get(networkInteraction.strTag);
            if (obj != null) {
                obj.setState(new AddState(-1));
                errorDataObserver(volleyError, activity);
            }
        }
        errorDataChangedHospitalId(volleyError, activity);
    }

    /**
     * Receives list refreshes and errors for booking requests.
     */
    public interface PatientDataObserver {
        void patientDataChange();
        void errorDataChanged(VolleyError error, Activity activity);
    }
    /**
     * Replaces any observer registered before.
     */
    public void addObserver(PatientDataObserver mPatientDataObserver) {
        patientDataObserver = mPatientDataObserver;
    }

    /**
     * Clears the slot only when the same instance is passed, so a screen removing itself late does
     * not unregister a newer one.
     */
    public void removeObserver(PatientDataObserver mPatientDataObserver) {
        if (patientDataObserver == mPatientDataObserver) {
            patientDataObserver = null;
        }
    }

    /**
     * Does nothing when no observer is registered, as do the other notify helpers below.
     */
    public void notifyObserver() {
        if (patientDataObserver != null)
            patientDataObserver.patientDataChange();
    }

    /**
     * Receives hospital-id lookup results and, through errorDataChangedHospitalId, the errors of
     * object requests.
     */
    public interface PatientHospitalIdDataObserver {
        void hospitalIdDataChange(Patient patient);
        void errorDataChangedHospitalId(VolleyError error, Activity activity);
    }
    public void addHospitalIdObserver(PatientHospitalIdDataObserver mPatientHospitalIdDataObserver) {
        patientHospitalIdDataObserver = mPatientHospitalIdDataObserver;
    }

    /**
     * Overload of removeObserver for the hospital-id slot, with the same same-instance rule.
     */
    public void removeObserver(PatientHospitalIdDataObserver mPatientHospitalIdDataObserver) {
        if (patientHospitalIdDataObserver == mPatientHospitalIdDataObserver) {
            patientHospitalIdDataObserver = null;
        }
    }

    public void notifyIdObserver(Patient  patient) {
        if (patientHospitalIdDataObserver != null)
            patientHospitalIdDataObserver.hospitalIdDataChange(patient);
    }

    /**
     * Called for every object-request error, not only for failed hospital-id lookups.
     */
    public void errorDataChangedHospitalId(VolleyError error, Activity activity){
        if (patientHospitalIdDataObserver != null)
            patientHospitalIdDataObserver.errorDataChangedHospitalId(error, activity);
    }


    /**
     * Used by both error callbacks when a pending POST is found for the failed request.
     */
    public void errorDataObserver(VolleyError error, Activity activity){
        if (patientDataObserver != null)
            patientDataObserver.errorDataChanged(error, activity);
    }

    /**
     * Returns null for null input or for text that does not match the pattern, after printing the
     * ParseException. The trailing Z is matched as a literal character, so the text is read in the
     * zone the IST ID names rather than as UTC.
     */
    public static Date parseDateTime(String dateString){
        if (dateString == null){
            return null;
        }
        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone("IST"));
        try {
            Date convertedCurrentDate = sdf.parse(dateString);
            return convertedCurrentDate;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;

    }

}
