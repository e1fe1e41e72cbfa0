/*
 * Fetches, creates, updates and deletes staff records over the network and passes the results to
 * one data observer and one status observer. Each request method builds a new NetworkInteraction,
 * gives it a tag and registers this object for its callbacks. The object, array and error
 * callbacks then branch on that tag to choose how to parse the reply and whom to notify. Most
 * request methods also replace the shared dialogUtility, which the callbacks use to stop the
 * progress dialog and show alerts. The full staff list and its id map are cached here and refilled
 * on each all-staff reply.
 */
package com.lorrelix.neodoctor.data_providers;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.Staff;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffDataProvider implements NetworkInteraction.NetworkInteractionJsonObjectDataObserver,
        NetworkInteraction.NetworkInteractionJsonArrayDataObserver {
    /**
     * Tags that the callbacks match to tell replies apart. TAG_STAFF serves both the all-staff
     * array request and the single-staff object request; the two cannot be confused because they
     * arrive through different callbacks.
     */
    private int TAG_STAFF = 101,TAG_UPDATE_STAFF = 102, TAG_UPDATE_STAFF_ACTIVE_STATUS = 103,
            TAG_UPDATE_STAFF_ADMIN_STATUS = 114,TAG_STAFF_FOR_DOCTOR=105,TAG_UPDATE_STAFF_FOR_DOCTOR=106,
            TAG_DELETE_STAFF_FOR_DOCTOR=107;
    private StaffDataProviderObserver staffDataProviderObserver;
    private StaffStatusUpdateObserver staffStatusUpdateObserver;
    /**
     * Shared by all requests, and each call that creates a new one replaces the previous one. A
     * reply therefore stops or alerts through the dialog of the latest such call, which may not be
     * the call that sent it.
     */
    private DialogUtility dialogUtility;
    /**
     * Filled only by all-staff replies. The getter returns this live list, so a later reply clears
     * and refills the object that callers already hold.
     */
    private ArrayList<Staff> staffArrayList = new ArrayList<>();
    /**
     * Keyed by staff id. If one reply has a duplicate id, the map keeps the last record while the
     * list keeps both.
     */
    private HashMap<String,Staff> idToStaffHashMap = new HashMap<>();

    public ArrayList<Staff> getStaffArrayList() {
        return staffArrayList;
    }

    public HashMap<String, Staff> getIdToStaffHashMap() {
        return idToStaffHashMap;
    }

    public static StaffDataProvider instance;
    /**
     * Created lazily on the first call. After clearSingleton, later calls return a fresh instance
     * with no cache and no observers.
     */
    public static StaffDataProvider getInstance() {
        if (instance == null) {
            instance =  new StaffDataProvider();
        }
        return instance;
    }
    /**
     * Code that still holds the old reference keeps that object, with its observers and cached
     * lists.
     */
    public void clearSingleton()
    {
        instance =  new StaffDataProvider();
    }

    /**
     * The array reply refills the cache. No progress dialog is started, but the new dialogUtility
     * lets errors be shown.
     */
    public void fetchAllStaff(Activity activity){
        dialogUtility = new DialogUtility(activity);
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_STAFF;
        networkInteraction.addObserverJsonArray(this);
        networkInteraction.getDataJsonArray(activity,NetworkConstants.GET_ALL_STAFF);
    }
    /**
     * The reply goes to the observer without touching the cache. A failure goes to
     * errorDataChangedParentDoctor instead of an alert.
     */
    public void fetchStaffForDoctor(Activity activity,String doctorId){
        dialogUtility = new DialogUtility(activity);
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_STAFF_FOR_DOCTOR;
        networkInteraction.addObserverJsonArray(this);
        // NetworkInteraction reports errors of array requests to the object observer.
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.getDataJsonArray(activity,NetworkConstants.GET_STAFF_BY_DOCTOR_ID+doctorId);
    }

    /**
     * The object reply is parsed into a Staff and passed to staffDataChanged.
     */
    public void fetchStaffById(Activity activity,String id){
        dialogUtility = new DialogUtility(activity);
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_STAFF;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.getDataJsonObject(activity,NetworkConstants.GET_STAFF_BY_ID+id);
    }
    /**
     * A progress dialog is shown until the reply arrives. On success the observer gets only
     * updateDataChanged, with no data.
     */
    public void addStaffForDoctor(Activity activity, JSONObject jsonObjectRequest){
        dialogUtility = new DialogUtility(activity);
        dialogUtility.startProgressDialog();
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_UPDATE_STAFF_FOR_DOCTOR;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.postData(activity,NetworkConstants.ADD_STAFF_FOR_DOCTOR_ID,jsonObjectRequest);
    }
    /**
     * The path carries the staff id first and the doctor id second, so staff s1 and doctor d9 give
     * ...s1/d9. No DialogUtility is created here, so the callbacks use the one left by an earlier
     * request, if any.
     */
    public void deleteStaffForDoctor(Activity activity, String doctorId,String staffId){
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_DELETE_STAFF_FOR_DOCTOR;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.deleteData(activity,NetworkConstants.DELETE_STAFF_FOR_DOCTOR_ID+staffId+"/"+doctorId,0,null);
    }
    public void addStaff(Activity activity, JSONObject jsonObjectRequest){
        dialogUtility = new DialogUtility(activity);
        dialogUtility.startProgressDialog();
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_UPDATE_STAFF;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.postData(activity,NetworkConstants.ADD_STAFF,jsonObjectRequest);
    }
    public void updateStaff(Activity activity, JSONObject jsonObjectRequest,String id) {
        dialogUtility = new DialogUtility(activity);
        dialogUtility.startProgressDialog();
        NetworkInteraction networkInteraction = new NetworkInteraction();
        // Only this request also hands its dialog to the NetworkInteraction itself.
        networkInteraction.dialogUtility  = dialogUtility;
        networkInteraction.tag = TAG_UPDATE_STAFF;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.updateData(activity,NetworkConstants.UPDATE_STAFF+id, jsonObjectRequest, null);
    }

    /**
     * The flag goes in the query with no body: staff s1 with active true gives
     * UPDATE_STAFF_ACTIVE_STATUS + s1?active=true. On success the status observer gets
     * activeStatusChanged.
     */
    public void updateStaffActiveStatus(Activity activity, boolean active,String staffId) {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_UPDATE_STAFF_ACTIVE_STATUS;
        networkInteraction.addObserverJsonObject(this);
        String requestString = NetworkConstants.UPDATE_STAFF_ACTIVE_STATUS+staffId;
        requestString+="?active="+active;
        networkInteraction.updateData(activity,requestString, null, null);
    }
    public void updateStaffAdminStatus(Activity activity, boolean admin,String staffId) {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_UPDATE_STAFF_ADMIN_STATUS;
        networkInteraction.addObserverJsonObject(this);
        String requestString = NetworkConstants.UPDATE_STAFF_ADMIN_STATUS+staffId;
        requestString+="?admin="+admin;
        networkInteraction.updateData(activity,requestString, null, null);
    }
    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject response, NetworkInteraction networkInteraction
    , Activity activity) {
        // Stopped before any branch, so the dialog closes even when no observer is set or parsing
        // fails.
        if (dialogUtility!=null)
            dialogUtility.stopProgressDialog();
        if (networkInteraction.tag == TAG_STAFF) {
            try {
                // A JSONException here is only logged, and the observer hears nothing for this
                // reply.
                Staff staff = new Staff(response,activity);
                if (staffDataProviderObserver!=null) {
                    staffDataProviderObserver.staffDataChanged(staff);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (networkInteraction.tag == TAG_UPDATE_STAFF ) {
            if (staffDataProviderObserver!=null) {
                staffDataProviderObserver.staffDataChanged(response);
            }
        } else if (networkInteraction.tag ==TAG_UPDATE_STAFF_FOR_DOCTOR  || networkInteraction.tag == TAG_DELETE_STAFF_FOR_DOCTOR) {
            if (staffDataProviderObserver!=null) {
                staffDataProviderObserver.updateDataChanged();
            }
    } else if (networkInteraction.tag ==TAG_UPDATE_STAFF_ACTIVE_STATUS ) {
            if (staffStatusUpdateObserver!=null) {
                staffStatusUpdateObserver.activeStatusChanged();
            }
        } else if ( networkInteraction.tag == TAG_UPDATE_STAFF_ADMIN_STATUS) {
            if (staffStatusUpdateObserver!=null) {
                staffStatusUpdateObserver.adminStatusChanged();
            }
        }
    }

    @Override
    public void networkInteractionErrorDataChanged(Activity activity, NetworkInteraction networkInteraction,
                                                   VolleyError errorObject) {
        // A failed staff list of a doctor goes to the data observer; NetworkInteraction has shown
        // its alert.
        if (networkInteraction.tag == TAG_STAFF_FOR_DOCTOR) {
            errorObserverParentDoctor(activity, errorObject);
            return;
        }
        // For every other tag, the dialog is stopped and the error text is shown, posted with
        // runOnUiThread. When dialogUtility is null, nothing is shown.
        if (dialogUtility!=null) {
            dialogUtility.stopProgressDialog();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogUtility.createAndShowAlertDialog(errorObject.toString());
                }
            });
        }
    }

    @Override
    public void networkInteractionDataChangedJsonArray(JSONArray response, NetworkInteraction networkInteraction
    , Activity activity) {
        if (networkInteraction.tag == TAG_STAFF)
        {
            // The cache is emptied before parsing, so an empty reply leaves the list and map empty
            // and the observer gets an empty list.
            staffArrayList.clear();
            idToStaffHashMap.clear();
            // Records are collected here and copied into the list only after the whole loop
            // succeeds. If item 2 of 3 fails to parse, the map already holds item 1, the list
            // stays empty, and the observer still gets a one-item list.
            ArrayList<Staff> tempList = new ArrayList<>();
            if (response.length() > 0) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        Staff staff = new Staff(jsonObject, activity);
                        // Copies the embedded doctor's first and last name from
                        // DoctorDataProvider's cache. The names stay as parsed when that cache is
                        // empty or has no entry for the id.
                        if (staff.getObjDoctorForStaff()!=null && staff.getObjDoctorForStaff().getDoctorId()!=null && DoctorDataProvider.getInstance().idToDoctorHashMap!=null && DoctorDataProvider.getInstance().idToDoctorHashMap.size()>0){
                            Doctor doctor = DoctorDataProvider.getInstance().idToDoctorHashMap.get(staff.getObjDoctorForStaff().getDoctorId());
                            if (doctor != null) {
                                staff.getObjDoctorForStaff().setFirstName(doctor.getFirstName());
                                staff.getObjDoctorForStaff().setLastName(doctor.getLastName());
                            }
                        }
                        tempList.add(staff);
                        idToStaffHashMap.put(staff.getStaffId(),staff);
                    }
                    staffArrayList.addAll(tempList);
    } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (staffDataProviderObserver!=null) {
                staffDataProviderObserver.staffDataChanged(tempList );
            }
        } else if (networkInteraction.tag == TAG_STAFF_FOR_DOCTOR) {
            // Not cached. The parsed list goes only to the observer, and after a parse failure the
            // observer gets the items parsed before it.
            ArrayList<Staff> tempList = new ArrayList<>();
            if (response.length() > 0) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        Staff staff = new Staff(jsonObject,activity);
                        tempList.add(staff);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (staffDataProviderObserver!=null) {
                staffDataProviderObserver.staffDataChanged(tempList );
            }
        }
    }

    @Override
    public void networkInteractionErrorDataChangedJsonArray(Activity activity, NetworkInteraction networkInteraction,
                                                            VolleyError errorObject) {
        // Shows the alert without stopping the progress dialog and without switching to the UI
        // thread.
        if (dialogUtility!=null)
            dialogUtility.createAndShowAlertDialog(errorObject.toString());
    }

    /**
     * Only one data observer is kept, and registering another replaces it.
     */
    public void addObserver(StaffDataProviderObserver observer)
    {
        staffDataProviderObserver = observer;
    }
    /**
     * Clears only if the given observer is the current one, so a screen that leaves late cannot
     * unregister its replacement.
     */
    public void removeObserver(StaffDataProviderObserver observer)
    {
        if (staffDataProviderObserver == observer)
            staffDataProviderObserver = null;
    }
    public void addStatusObserver(StaffStatusUpdateObserver observer)
    {
        staffStatusUpdateObserver = observer;
    }
    /**
     * Overload chosen by argument type. It applies the same identity check to the status observer.
     */
    public void removeObserver(StaffStatusUpdateObserver observer)
    {
        if (staffStatusUpdateObserver == observer)
            staffStatusUpdateObserver = null;
    }
    /**
     * Lets other code push any value to the data observer.
     */
    public void notifyObserver(Object staff)
    {
        if (staffDataProviderObserver!=null) {
            staffDataProviderObserver.staffDataChanged(staff);
        }
    }
    public void errorObserverParentDoctor(Activity activity, VolleyError error)
    {
        if (staffDataProviderObserver!=null) {
            staffDataProviderObserver.errorDataChangedParentDoctor(error,activity);
        }
    }
    /**
     * Receives only the success signals of the two flag updates. Failures go to the error
     * callback's alert.
     */
    public interface StaffStatusUpdateObserver{
        public void activeStatusChanged();
        public void adminStatusChanged();
    }
    /**
     * staffDataChanged receives a Staff for a single fetch, the raw JSONObject for add or update,
     * and an ArrayList of Staff for either list fetch, so the receiver must check the type.
     */
    public interface StaffDataProviderObserver {
        public void staffDataChanged(Object staff);
        public void updateDataChanged();
        public void errorDataChangedParentDoctor(VolleyError error,Activity activity);
    }
}
