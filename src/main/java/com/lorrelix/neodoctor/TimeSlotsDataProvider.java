/*
 * A process-wide singleton that loads a doctor's time slots from the server, parses them into
 * TimeSlot objects, caches them, and sends new or edited slots back. Each request gets a progress
 * dialog and an integer tag, and this object registers itself as the request's callback. The
 * shared callbacks use the tag to tell responses apart. Array responses fill the doctor-id and
 * slot-id maps and then fire currentWeekTimeSlotDataChange. Add and update responses show the
 * server message and fire updateTimeSlotDataChanged. dialogUtility is replaced by every request,
 * so a callback always stops the dialog of the most recently started request.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteractionForAuthentication;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSlotsDataProvider implements NetworkInteractionForAuthentication.NetworkInteractionJsonArrayDataObserver, NetworkInteraction.NetworkInteractionJsonObjectDataObserver {

    /**
     * Callbacks for the one registered observer. currentWeekTimeSlotDataChange fires after every
     * successful array response, updateTimeSlotDataChanged after add or update succeeds, and
     * errorDataChanged is reached only through errorObserver.
     */
    public interface CurrentWeekTimeSlotDataObserver{
        void currentWeekTimeSlotDataChange();
        void errorDataChanged(VolleyError error, Activity activity);
        void updateTimeSlotDataChanged();
    }

    /**
     * Only one observer is held, so addObserver replaces whichever observer was registered before.
     */
    private CurrentWeekTimeSlotDataObserver currentWeekTimeSlotDataObserver;

    /**
     * Maps a slot's server id to its TimeSlot. A later response with an id already present does
     * not replace the first object, and neither fetch clears this map, so entries build up across
     * fetches.
     */
    public HashMap<Integer,TimeSlot> idTotimeSlotHashMap = new HashMap<>();

    /**
     * Maps the random tag given to each add request to the slot that was sent; filled by
     * addTimeSlot.
     */
    private HashMap<String,TimeSlot> strTagToTimeSlotHashMap = new HashMap<>();

    public HashMap<String,TimeSlot> strTempIdToTimeSlotHashMap = new HashMap<>();

    /**
     * Doctor id to that doctor's slots from the latest array response; cleared when a fetch starts
     * and again when its response is handled.
     */
    public HashMap<String,ArrayList<TimeSlot>> strDoctorIdToTimeSlotHashMap = new HashMap<>();
    /**
     * Holds the slots of the latest TAG_GET response. The handler first clears the old list and
     * then swaps in a new one, so code still holding the old reference sees it emptied rather than
     * updated.
     */
    public ArrayList<TimeSlot> tempTimeSlotArrayList = new ArrayList<>();

    com.lorrelix.neodoctor.models.Doctor objDoctor;

    /**
     * Created eagerly. clearSingleton swaps in a fresh instance with empty caches for later
     * getInstance calls, but references obtained earlier still point to the old object and its
     * data.
     */
    private static TimeSlotsDataProvider ourInstance = new TimeSlotsDataProvider();

    public static TimeSlotsDataProvider getInstance() {
        return ourInstance;
    }

    public void clearSingleton(){
        ourInstance = new TimeSlotsDataProvider();
    }

    private DialogUtility dialogUtility;

    /**
     * Set on each request and compared in the callbacks to decide how a response is handled.
     */
    private final int TAG_POST = 100;
    private final int TAG_GET = 101;
    private final int TAG_UPDATE = 102;
    private final int TAG_DELETE = 103;
    private final int TAG_GET_TODAY_TIME_SLOT = 104;

    private TimeSlotsDataProvider() {
    }

    /**
     * Query parameters are added only when startingIndex is non-null, and endDate and doctorId are
     * appended only inside that branch. For example, a start date, a null end and doctorId "7"
     * give base?startDate=...&doctorId=7, while a null start sends the bare URL even if doctorId
     * is set.
     */
    public void fetchTimeSlots(Activity activity, String doctorId,  Date startingIndex, Date endingIndex) {

        strDoctorIdToTimeSlotHashMap.clear();

        dialogUtility = new DialogUtility(activity);
        dialogUtility.startProgressDialog();


        String startDateStr = CustomDate.getStringDate(startingIndex);
        String endDateStr = CustomDate.getStringDate(endingIndex);

        NetworkInteractionForAuthentication nInter = new NetworkInteractionForAuthentication();
        nInter.dialogUtility = dialogUtility;
        nInter.addObserverJsonArray(this);
        nInter.addObserverJsonArray(this);
        nInter.tag = TAG_GET;
        // The doctor id rides along with the request so the response handler knows which key to
        // file the parsed list under.
        nInter.objectSource = doctorId;


        String url = NetworkConstants.DOCTOR_CURRENT_WEEK_TIME_SLOTS ;

        if (startingIndex!=null){

            url = url + "?startDate=" + startDateStr + "";

            if (endingIndex!=null){
                url = url + "&endDate=" + endDateStr + "";
            }

            if (doctorId!=null){
                url = url +"&doctorId=" + doctorId;
            }

        }

        nInter.getDataJsonArray(activity,url);

    }

    /**
     * The response is an array of per-doctor objects, each with its own list of today's slots; the
     * TAG_GET_TODAY_TIME_SLOT branch of the array callback unpacks it.
     */
    public void fetchTodayTimeSlots(Activity activity) {

        dialogUtility = new DialogUtility(activity);
        dialogUtility.startProgressDialog();

        NetworkInteractionForAuthentication nInter = new NetworkInteractionForAuthentication();
        nInter.dialogUtility = dialogUtility;
        nInter.addObserverJsonArray(this);
        nInter.tag = TAG_GET_TODAY_TIME_SLOT;

        nInter.getDataJsonArray(activity, NetworkConstants.TODAY_TIME_SLOTS);

    }

    /**
     * A null slot does nothing and shows no dialog. Times are formatted in the same pattern and
     * "IST" zone that parseDateTime reads, so a slot sent and read back keeps the same instants.
     */
    public void addTimeSlot(Activity activity, String doctorId, TimeSlot timeSlot){

        if (timeSlot!=null){

            dialogUtility = new DialogUtility(activity);
            dialogUtility.startProgressDialog();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("IST"));

            String startTimeStr = sdf.format(timeSlot.getStartTime());
            String endTimeStr = sdf.format(timeSlot.getEndTime());

            JSONObject objJson = new JSONObject();

            // A JSONException here is only logged, and the request is still sent with whatever
            // keys were put before it.
            try {
                objJson.put("averageMeetTimeInSec", timeSlot.getAverageMeetingTime());
                objJson.put("delayTimeInMinutes", timeSlot.getDelayTimeInMinutes());
                objJson.put("startTime",startTimeStr);
                objJson.put("endTime",endTimeStr);
                objJson.put("cancelled",timeSlot.isCancelled());
                objJson.put("permanentalyCancelled",timeSlot.isPermanentlyCancelled());
                objJson.put("doctorId",doctorId);
                objJson.put("oneTime",timeSlot.isOneTime());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            NetworkInteraction nInter = new NetworkInteraction();
            nInter.dialogUtility = dialogUtility;
            nInter.addObserverJsonObject(this);
            nInter.tag = TAG_POST;

            // The random tag links this request to its slot in strTagToTimeSlotHashMap.
            String strPostTag = UUID.randomUUID().toString();
            nInter.strTag = strPostTag;

            nInter.postData(activity, NetworkConstants.DOCTOR_ADD_TIME_SLOTS, objJson);

            strTagToTimeSlotHashMap.put(strPostTag,timeSlot);
        }

    }

    /**
     * Builds the same body as addTimeSlot. The slot's server id is appended to the URL to pick the
     * record, and no tag entry is recorded for this request.
     */
    public void updateTimeSlot(Activity activity, String doctorId, TimeSlot timeSlot){

        if (timeSlot!=null){

            dialogUtility = new DialogUtility(activity);
            dialogUtility.startProgressDialog();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("IST"));

            String startTimeStr = sdf.format(timeSlot.getStartTime());
            String endTimeStr = sdf.format(timeSlot.getEndTime());

            JSONObject objJson = new JSONObject();

            try {
                objJson.put("averageMeetTimeInSec", timeSlot.getAverageMeetingTime());
                objJson.put("delayTimeInMinutes", timeSlot.getDelayTimeInMinutes());
                objJson.put("startTime",startTimeStr);
                objJson.put("endTime",endTimeStr);
                objJson.put("cancelled",timeSlot.isCancelled());
                objJson.put("permanentalyCancelled",timeSlot.isPermanentlyCancelled());
                objJson.put("doctorId",doctorId);
                objJson.put("oneTime",timeSlot.isOneTime());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            NetworkInteraction nInter = new NetworkInteraction();
            nInter.dialogUtility = dialogUtility;
            nInter.addObserverJsonObject(this);

            nInter.tag = TAG_UPDATE;
            nInter.updateData(activity,NetworkConstants.DOCTOR_UPDATE_TIME_SLOTS+ timeSlot.getIdDoctorToTimeSlot(),objJson,null);

        }

    }

    /**
     * Handles add and update replies. Both show the server's "Message" text and then tell the
     * observer. If "Message" is missing, the exception is logged and the observer is still told.
     * Other tags only stop the dialog.
     */
    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject objJSONObject, NetworkInteraction networkInteraction, Activity activity) {

        if (dialogUtility!=null){
            dialogUtility.stopProgressDialog();
        }

        if (networkInteraction.tag == TAG_POST){

            try {
                Toast.makeText(activity,""+objJSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (currentWeekTimeSlotDataObserver!=null){
                currentWeekTimeSlotDataObserver.updateTimeSlotDataChanged();
            }
        }

        else if (networkInteraction.tag == TAG_UPDATE){
            try {
                Toast.makeText(activity,""+objJSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (currentWeekTimeSlotDataObserver!=null){
                currentWeekTimeSlotDataObserver.updateTimeSlotDataChanged();
            }
        }

    }

    /**
     * Stops the dialog and shows the error text in an alert; the observer is not told. With no
     * dialogUtility set, nothing visible happens.
     */
    @Override
    public void networkInteractionErrorDataChanged(Activity activity, NetworkInteraction networkInteraction, VolleyError objVolleyError) {

        if (dialogUtility!=null){
            dialogUtility.stopProgressDialog();
            dialogUtility.createAndShowAlertDialog(""+objVolleyError.toString());
        }

    }

    /**
     * Returns null for a null input or for any string that does not match the pattern. For
     * example, a time without the ".SSS" milliseconds part fails, because the literal dot is
     * required. The same pattern and zone are used by addTimeSlot and updateTimeSlot.
     */
    public static Date parseDateTime(String startTimeStr){

        if (startTimeStr==null){
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("IST"));
        try {
            Date date = sdf.parse(startTimeStr);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Parses array responses for both fetches into TimeSlot objects and always ends by notifying
     * the observer, even when the array is empty or the tag matches neither branch.
     */
    @Override
    public void networkInteractionDataChangedJsonArray(JSONArray objJSONArray, NetworkInteractionForAuthentication networkInteractionForAuthentication, Activity activity) {

        if (dialogUtility!=null){
            dialogUtility.stopProgressDialog();
        }

        if (networkInteractionForAuthentication.tag == TAG_GET){

            // The new list is built separately and swapped in only after the loop.
            ArrayList<TimeSlot> paramTimeSlotArrayList = new ArrayList<>();
            tempTimeSlotArrayList.clear();

            strDoctorIdToTimeSlotHashMap.clear();

            String doctorId  = (String) networkInteractionForAuthentication.objectSource;

            // An empty response leaves the doctor map and the temp list empty, but the observer is
            // still notified below.
            if (objJSONArray.length()>0){

                for (int i=0;i<objJSONArray.length();++i){

                    TimeSlot nTimeSlot = new TimeSlot();

                    try {
                        JSONObject nJsonObj = (JSONObject) objJSONArray.get(i);

                        // A missing or null field leaves the TimeSlot's own default in place.
                        if (!nJsonObj.isNull("idTimeSlot")){
                            nTimeSlot.setIdDoctorToTimeSlot(nJsonObj.getInt("idTimeSlot"));
                        }
                        if (!nJsonObj.isNull("averageMeetTimeInSec")){
                            nTimeSlot.setAverageMeetingTime(nJsonObj.getInt("averageMeetTimeInSec"));
                        }
                        if (!nJsonObj.isNull("cancelled")){
                            nTimeSlot.setCancelled(nJsonObj.getBoolean("cancelled"));
                        }
                        if (!nJsonObj.isNull("permanentalyCancelled")){
                            nTimeSlot.setPermanentlyCancelled(nJsonObj.getBoolean("permanentalyCancelled"));
                        }
                        // Start and end are set only when both are present; either value is null
                        // if parseDateTime fails.
                        if (!nJsonObj.isNull("startTime")&&(!nJsonObj.isNull("endTime"))){

                            String strTemp = nJsonObj.getString("startTime");

                            Date startTime = parseDateTime(strTemp);
                            nTimeSlot.setStartTime(startTime);

                            String strEndTemp = nJsonObj.getString("endTime");
                            Date endTime = parseDateTime(strEndTemp);
                            nTimeSlot.setEndTime(endTime);

                        }
                        if (!nJsonObj.isNull("doctorId")){
                            nTimeSlot.setDoctorId(nJsonObj.getString("doctorId"));
                        }
                        if (!nJsonObj.isNull("parentTimeSlotId")){
                            nTimeSlot.setParentTimeSlotId(nJsonObj.getInt("parentTimeSlotId"));
                        }

                        if (!nJsonObj.isNull("delayTimeInMinutes")){
                            nTimeSlot.setDelayTimeInMinutes(nJsonObj.getInt("delayTimeInMinutes"));
                        }

                        if (!nJsonObj.isNull("oneTime")){
                            nTimeSlot.setOneTime(nJsonObj.getBoolean("oneTime"));
                        }

                        // A fresh random id is given on every parse, so the same server slot gets
                        // a different temp id on each fetch.
                        nTimeSlot.setTempId(UUID.randomUUID().toString());

                        paramTimeSlotArrayList.add(nTimeSlot);

                        if (!idTotimeSlotHashMap.containsKey(nTimeSlot.getIdDoctorToTimeSlot())){
                            idTotimeSlotHashMap.put(nTimeSlot.getIdDoctorToTimeSlot(),nTimeSlot);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                tempTimeSlotArrayList = paramTimeSlotArrayList;

                // Only the requested doctor's key is filled, and only when at least one element
                // was returned.
                strDoctorIdToTimeSlotHashMap.put(doctorId,tempTimeSlotArrayList);
            }

        } else if (networkInteractionForAuthentication.tag == TAG_GET_TODAY_TIME_SLOT){

            strDoctorIdToTimeSlotHashMap.clear();

            // Each outer element is one doctor. If the doctor id or the slot list is missing, the
            // exception skips that doctor entirely.
            if (objJSONArray.length()>0){

                for (int i=0;i<objJSONArray.length();++i){

                    ArrayList<TimeSlot> paramTimeSlotArrayList = new ArrayList<>();

                    try {

                        JSONObject objJsonObject = objJSONArray.getJSONObject(i);
                        String doctorId = objJsonObject.getString("doctorId");
                        JSONArray objJSONTodayTimeSlotArray = objJsonObject.getJSONArray("listTodaysTimeSlots");

                        // Unlike the TAG_GET branch, this loop does not read oneTime and does not
                        // assign a temp id.
                        for (int j=0;j<objJSONTodayTimeSlotArray.length();++j){

                            TimeSlot nTimeSlot = new TimeSlot();

                            JSONObject nJsonObj = objJSONTodayTimeSlotArray.getJSONObject(j);

                            if (!nJsonObj.isNull("idTimeSlot")){
                                nTimeSlot.setIdDoctorToTimeSlot(nJsonObj.getInt("idTimeSlot"));
                            }
                            if (!nJsonObj.isNull("averageMeetTimeInSec")){
                                nTimeSlot.setAverageMeetingTime(nJsonObj.getInt("averageMeetTimeInSec"));
                            }
                            if (!nJsonObj.isNull("cancelled")){
                                nTimeSlot.setCancelled(nJsonObj.getBoolean("cancelled"));
                            }
                            if (!nJsonObj.isNull("permanentalyCancelled")){
                                nTimeSlot.setPermanentlyCancelled(nJsonObj.getBoolean("permanentalyCancelled"));
                            }
                            if (!nJsonObj.isNull("startTime")&&(!nJsonObj.isNull("endTime"))){

                                String strTemp = nJsonObj.getString("startTime");

                                Date startTime = parseDateTime(strTemp);
                                nTimeSlot.setStartTime(startTime);

                                String strEndTemp = nJsonObj.getString("endTime");
                                Date endTime = parseDateTime(strEndTemp);
                                nTimeSlot.setEndTime(endTime);

                            }
                            if (!nJsonObj.isNull("doctorId")){
                                nTimeSlot.setDoctorId(nJsonObj.getString("doctorId"));
                            }
                            if (!nJsonObj.isNull("parentTimeSlotId")){
                                nTimeSlot.setParentTimeSlotId(nJsonObj.getInt("parentTimeSlotId"));
                            }

                            if (!nJsonObj.isNull("delayTimeInMinutes")){
                                nTimeSlot.setDelayTimeInMinutes(nJsonObj.getInt("delayTimeInMinutes"));
                            }

                            paramTimeSlotArrayList.add(nTimeSlot);

                            if (!idTotimeSlotHashMap.containsKey(nTimeSlot.getIdDoctorToTimeSlot())){
                                idTotimeSlotHashMap.put(nTimeSlot.getIdDoctorToTimeSlot(),nTimeSlot);
                            }

                        }

                        // The list is stored only after every inner slot parses, so one bad slot
                        // discards that doctor's whole list. A repeated doctor id replaces the
                        // earlier entry.
                        strDoctorIdToTimeSlotHashMap.put(doctorId,paramTimeSlotArrayList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        notifyObserver();
    }

    /**
     * Same handling as the JSON-object error callback: it stops the dialog and shows an alert, and
     * the observer is not told.
     */
    @Override
    public void networkInteractionErrorDataChangedJsonArray(Activity activity, NetworkInteractionForAuthentication networkInteractionForAuthentication, VolleyError objVolleyError) {

        if (dialogUtility!=null){
            dialogUtility.stopProgressDialog();
            dialogUtility.createAndShowAlertDialog(""+objVolleyError.toString());
        }

    }

    public void addObserver(CurrentWeekTimeSlotDataObserver observer){
        this.currentWeekTimeSlotDataObserver = observer;
    }

    /**
     * Clears the observer only if it is the same instance, so an older screen cannot unregister a
     * newer one.
     */
    public void removeObserver(CurrentWeekTimeSlotDataObserver observer){
        if (this.currentWeekTimeSlotDataObserver==observer){
            this.currentWeekTimeSlotDataObserver=null;
        }
    }

    public void notifyObserver(){
        if (currentWeekTimeSlotDataObserver!=null){
            currentWeekTimeSlotDataObserver.currentWeekTimeSlotDataChange();
        }
    }

    /**
     * Forwards an error to the observer if one is registered.
     */
    public void errorObserver(VolleyError error,Activity activity){
        if (currentWeekTimeSlotDataObserver!=null){
            currentWeekTimeSlotDataObserver.errorDataChanged(error,activity);
        }
    }

}
