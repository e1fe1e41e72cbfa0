package com.lorrelix.neodoctor;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a singleton. It is a main part of Observable and Observer pattern of reason data to the ui.
 */
public class ReasonDataProvider implements NetworkInteraction.NetworkInteractionJsonObjectDataObserver, NetworkInteraction.NetworkInteractionJsonArrayDataObserver {

    //TAG used for identifying the request when used with ADD, UPDATE and DELETE.
    private int ADD_TAG=101;
    private int UPDATE_TAG=102;
    private int DELETE_TAG=102;

    private static String LIST_REASON_FOR_DOCTOR = "listReasonsForDoctor";
    private DialogUtility dialogUtility;

    /**
     * Created when the class loads, so getInstance never returns null. clearSingleton is the only
     * place that replaces it.
     */
    private static ReasonDataProvider ourInstance = new ReasonDataProvider();

    //It will contain mapping of string doctor id to reason hash map
    private HashMap<String,ArrayList<Reason>> stringDoctorIdToReasonHashMap = new HashMap<>();
    private ReasonDataObserver reasonDataObserver;
    private ArrayList<Reason> reasonArrayList=new ArrayList<>();

    private ReasonDataProvider() {
    }

    /**
     * Function to get the singleton object of the class.
     *
     * @return The singleton object of the class.
     */
    public static ReasonDataProvider getInstance() {
        return ourInstance;
    }

    /**
     * Function to clear the singleton object.
     *
     */
    public void clearSingleton() {
        // Swaps in an empty instance. References already taken from getInstance keep the old
        // object, with its observer and cached lists.
        ourInstance = new ReasonDataProvider();
    }

    public ArrayList<Reason> getReasonArrayList() {
        // Returns the list object itself, not a copy. Array responses clear and refill it in
        // place; setReasonArrayList swaps in a different object.
        return reasonArrayList;
    }

    public void setReasonArrayList(ArrayList<Reason> reasonArrayList) {
        this.reasonArrayList = reasonArrayList;
    }

    /**
     * Function to return mapping of string doctor id to reason hash map.
     *
     * @return The mapping of string doctor id to reason hash map.
     */
    public HashMap<String, ArrayList<Reason>> getStringDoctorIdToReasonHashMap() {
        return stringDoctorIdToReasonHashMap;
    }

    /**
     * Function to get all reason of doctor.
     *
     * @param context The instance of activity.
     * @param idDoctor The doctor id.
     */
    public void getAllReasonOfDoctor(Activity context, String idDoctor) {
        // The tag is left unset here. The response is parsed as a reason list only while that
        // default differs from ADD_TAG, UPDATE_TAG and DELETE_TAG.
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.getDataJsonObject(context, NetworkConstants.GET_ALL_REASONS_FOR_DOCTOR+idDoctor);
    }

    /**
     * Function to get all reason.
     *
     * @param context The instance of activity.
     */
    public void getAllReason(Activity context) {
        // No progress dialog is started for this request. dialogUtility is kept so the array error
        // callback can show an alert.
        dialogUtility = new DialogUtility(context);
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonArray(this);
        networkInteraction.getDataJsonArray(context, NetworkConstants.GET_ALL_REASON);
    }

    public void addReason(Activity context, JSONObject jsonObject) {
        dialogUtility = new DialogUtility(context);
        dialogUtility.startProgressDialog();
        NetworkInteraction networkInteraction = new NetworkInteraction();
        // The tag routes the response to updateDataChangedObserver instead of the list parsing in
        // networkInteractionDataChangedJsonObject.
        networkInteraction.tag=ADD_TAG;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.postData(context, NetworkConstants.ADD_REASON,jsonObject);
    }

    public void updateReason(Activity context, JSONObject jsonObject, int idReason) {
        dialogUtility = new DialogUtility(context);
        dialogUtility.startProgressDialog();
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag=UPDATE_TAG;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.updateData(context,NetworkConstants.UPDATE_REASON+idReason,jsonObject, null);
    }

    public void deleteReason(Activity context, int idReason) {
        dialogUtility = new DialogUtility(context);
        dialogUtility.startProgressDialog();
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag=DELETE_TAG;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.deleteData(context,NetworkConstants.DELETE_REASON,idReason, null);
    }

    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, NetworkInteraction networkInteraction, Activity context) {

        // dialogUtility holds the one from the latest request call, so only the most recent
        // progress dialog is stopped.
        if (dialogUtility != null)
            dialogUtility.stopProgressDialog();

        // Add, update and delete responses are not parsed; the observer is only told to refresh.
        if (networkInteraction.tag==UPDATE_TAG || networkInteraction.tag==ADD_TAG || networkInteraction.tag==DELETE_TAG) {
            if (reasonDataObserver != null) {
                reasonDataObserver.updateDataChangedObserver();
            }
        } else {

            //Clearing previous values.
            stringDoctorIdToReasonHashMap.clear();
            // The map holds one doctor at a time, because it is cleared before each fill.
            ArrayList<Reason> reasonArrayList = new ArrayList<>();
            try {
                //Populating data from json array to list of reasons.
                JSONArray reasonJsonArray = jsonObject.getJSONArray(LIST_REASON_FOR_DOCTOR);

                //Storing each row data into a list.
                for (int i = 0; i < reasonJsonArray.length(); ++i) {
                    JSONObject currentJSONObject = (JSONObject) reasonJsonArray.get(i);
                    Reason reason = new Reason();

                    //Getting id of doctor if not null in a json object.
                    if (!jsonObject.isNull(ServerStringsConstant.doctorIdKey)) {
                        // The doctor id is read from the outer object, not the row, so every
                        // reason in one response gets the same doctor id.
                        reason.setIdDoctorToReason(jsonObject.getString(ServerStringsConstant.doctorIdKey));
                    }

                    //Getting reason id if not null in a json object.
                    if (!currentJSONObject.isNull(ServerStringsConstant.idReasonKey)) {
                        reason.setId(currentJSONObject.getInt(ServerStringsConstant.idReasonKey));
                    }

                    //Getting reason name if not null in a json object.
                    if (!currentJSONObject.isNull(ServerStringsConstant.reasonNameKey)) {
                        reason.setName(currentJSONObject.getString(ServerStringsConstant.reasonNameKey));
                    }

                    //Getting reason nickname if not null in a json object.
                    if (!currentJSONObject.isNull(ServerStringsConstant.reasonNickNameKey)) {
                        reason.setNickName(currentJSONObject.getString(ServerStringsConstant.reasonNickNameKey));
                    }

                    reasonArrayList.add(reason);
                }

                // Throws JSONException when doctorId is absent. Since put comes after the loop,
                // any failure leaves the map empty.
                String doctorIdString = jsonObject.getString(ServerStringsConstant.doctorIdKey);
                stringDoctorIdToReasonHashMap.put(doctorIdString, reasonArrayList);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a parse failure, so the observer may see an empty map.
            notifyObserver();
        }
    }

    @Override
    public void networkInteractionErrorDataChanged(Activity context, NetworkInteraction networkInteraction, VolleyError volleyError) {

        if (dialogUtility != null)
            dialogUtility.stopProgressDialog();

        // Failures of JSON-object requests go to the observer. Array-request failures show an
        // alert in networkInteractionErrorDataChangedJsonArray instead.
        errorNotify(volleyError,context);
    }

    @Override
    public void networkInteractionDataChangedJsonArray(JSONArray jsonArray, NetworkInteraction networkInteraction, Activity context) {
        // Rows are collected locally and copied only if all of them parse. A bad row leaves the
        // shared list empty rather than partial.
        ArrayList<Reason> reasonArrayList=new ArrayList<>();
        // Cleared first, so an empty array and a failed parse both leave the list empty.
        this.reasonArrayList.clear();

        if (jsonArray.length() > 0) {
            try {
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    Reason objReason = new Reason(jsonObject);
                    reasonArrayList.add(objReason);
                }
                this.reasonArrayList.addAll(reasonArrayList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        notifyObserver();
    }

    @Override
    public void networkInteractionErrorDataChangedJsonArray(final Activity context, NetworkInteraction networkInteraction, final VolleyError volleyError) {
        // The alert has to be shown on the UI thread, so it is posted there. It uses the
        // dialogUtility from the latest request call.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogUtility.createAndShowAlertDialog(volleyError.toString());
            }
        });

    }

    /**
     * This function is used by ui to add _observer to data change.
     *
     * @param reasonDataObserver Current ui _observer observing data change in object of this class.
     */
    public void addObserver(ReasonDataObserver reasonDataObserver) {
        // Holds one observer only; adding one replaces the previous one.
        this.reasonDataObserver = reasonDataObserver;
    }

    /**
     * This function is used by ui to remove _observer from data change.
     *
     * @param reasonDataObserver Current ui _observer not observing data change in object of this class.
     */
    public void removeObserver(ReasonDataObserver reasonDataObserver) {

        // Clears only when the caller is the current observer, so an older screen removing itself
        // does not detach a newer one.
        if (this.reasonDataObserver == reasonDataObserver) {
            this.reasonDataObserver = null;
        }
    }

    /**
     * Function used inside this class to notify the _observer that there is a data change.
     */
    public void notifyObserver() {
        if (reasonDataObserver != null) {
            reasonDataObserver.dataChangedObserver();
        }
    }
    public void errorNotify(VolleyError error, Activity context) {
        if (reasonDataObserver != null) {
            reasonDataObserver.errorObserver(error,context);
        }
    }


    /**
     * Interface to provide communication with the observing ui.
     */
    public interface ReasonDataObserver {

        /**
         * Function called when there is data change and now ui need to be updated.
         */
        void dataChangedObserver();

        /**
         * Called for add, update and delete responses instead of dataChangedObserver.
         */
        void updateDataChangedObserver();

        /**
         * Reached through errorNotify for JSON-object request failures only.
         */
        void errorObserver(VolleyError error,Activity context);
    }

}
