/*
 * Fetches, adds and updates doctor records through NetworkInteraction and passes the results to
 * one registered DoctorDataProviderObserver and one DoctorStatusUpdateObserver. Each request
 * method builds a fresh NetworkInteraction, stamps it with a tag and registers this provider as
 * its observer. The callbacks then branch on that tag to decide what to parse and whom to notify.
 * The doctor-list reply is parsed into public lists and maps that callers read directly: all
 * doctors, parent doctors with their assistants attached, active and inactive parents, and an id
 * lookup.
 */
package com.lorrelix.neodoctor.data_providers;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorDataProvider implements NetworkInteraction.NetworkInteractionJsonArrayDataObserver, NetworkInteraction.NetworkInteractionJsonObjectDataObserver {

    /**
     * Created lazily by getInstance. clearSingleton replaces it with an empty provider, so code
     * still holding the old object keeps its lists and observers.
     */
    public static DoctorDataProvider instance;

    /**
     * The callbacks use these tag values to tell which request a reply belongs to. They compare
     * them with ==, so every tag used here must differ from the others.
     */
    private int TAG_PARENT_DOCTOR = 100;
    private int TAG_UPDATE_DOCTOR = 102;
    private int TAG_DOCTOR = 103;
    private int TAG_ADD_ASSISTANT_DOCTOR = 104;
    private final int TAG_PROFILE_PIC_UPLOAD = 105;
    private int TAG_ADD_DOCTOR_REASON = 106;
    private int TAG_DOCTORS_FOR_STAFF = 107;
    private int TAG_ADD_DOCTOR = 108;
    private int TAG_UPDATE_DOCTOR_ACTIVE_STATUS = 109;
    private int TAG_UPDATE_DOCTOR_ADMIN_STATUS = 110;

    private DoctorDataProviderObserver doctorDataProviderObserver;
    private DoctorStatusUpdateObserver doctorStatusUpdateObserver;

    /**
     * Filled only by the parent-doctor fetch, which clears it and rebuilds it from each reply.
     */
    public ArrayList<Doctor> arrayAllDoctors = new ArrayList<>();
    public ArrayList<Doctor> arrayPatentDoctor = new ArrayList<>();

    public ArrayList<Doctor> arrayActiveParentDoctor = new ArrayList<>();
    public ArrayList<Doctor> arrayComingSoonParentDoctor = new ArrayList<>();

    /**
     * Keyed by doctor id and filled on each parent-doctor fetch. It is never cleared, so ids from
     * earlier replies stay, and a repeated id replaces its earlier Doctor.
     */
    public HashMap<String, Doctor> idToDoctorHashMap = new HashMap<>();
    /**
     * Maps each parent doctor's id to its list of the other active parent doctors, built in the
     * parent-doctor branch.
     */
    public HashMap<String, ArrayList<Doctor>> idDoctorToProbablyAssistant = new HashMap<>();

    /**
     * Set only by the add and update methods. Fetches and status updates leave it as it is, so
     * their callbacks stop or reuse whatever dialog the last add or update call created.
     */
    private DialogUtility dialogUtility;

    /*
    SINGLE TON
     */
    public static DoctorDataProvider getInstance() {

        // Lazy creation: the first caller builds the provider, and later callers get the same
        // object until clearSingleton runs.
        if (instance == null) {

            instance = new DoctorDataProvider();
        }
        return instance;
    }

    public void clearSingleton() {

        instance = new DoctorDataProvider();
    }

    /**
     * The reply arrives in networkInteractionDataChangedJsonArray under TAG_PARENT_DOCTOR. A
     * failure is routed by networkInteractionErrorDataChanged to errorDataChangedParentDoctor.
     */
    public void fetchParentDoctors(Activity activity) {

        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_PARENT_DOCTOR;
        networkInteraction.addObserverJsonArray(this);
        // NetworkInteraction reports errors of array requests to the object observer.
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.getDataJsonArray(activity, NetworkConstants.DOCTOR_LIST);
    }

    /**
     * The staff id is appended straight to the path: "42" gives DOCTOR_LIST_FOR_STAFF + "42". Only
     * the array observer is registered for this request.
     */
    public void fetchDoctorsByStaffId(Activity activity, String staffId) {

        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_DOCTORS_FOR_STAFF;
        networkInteraction.addObserverJsonArray(this);
        networkInteraction.getDataJsonArray(activity, NetworkConstants.DOCTOR_LIST_FOR_STAFF + staffId);
    }

    /**
     * The object callback parses the reply into a Doctor and passes that Doctor, not the JSON, to
     * updateDoctorDataChanged.
     */
    public void fetchDoctorById(Activity activity, String doctorId) {

        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_DOCTOR;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.getDataJsonObject(activity, NetworkConstants.GET_DOCTOR_BY_ID+doctorId);

    }

    /**
     * Starts a progress dialog and hands it to the NetworkInteraction before posting. The object
     * callback stops it and forwards the raw JSON reply.
     */
    public void addUpdateAssistantDoctor(Activity activity, JSONObject jsonObject) {

        dialogUtility = new DialogUtility(activity);
        dialogUtility.startProgressDialog();
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.dialogUtility = dialogUtility;
        networkInteraction.tag = TAG_ADD_ASSISTANT_DOCTOR;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.postData(activity, NetworkConstants.ADD_UPDATE_ASSISTANT_DOCTOR, jsonObject);
    }

    /**
     * The parent doctor id is appended to UPDATE_DOCTOR to form the target URL. The JSON body is
     * sent through updateData with null as its last argument.
     */
    public void updateDoctor(Activity activity, JSONObject jsonObject, String parentDoctorId) {

        dialogUtility = new DialogUtility(activity);
        dialogUtility.startProgressDialog();
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.dialogUtility = dialogUtility;
        networkInteraction.tag = TAG_UPDATE_DOCTOR;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.updateData(activity, NetworkConstants.UPDATE_DOCTOR+parentDoctorId, jsonObject, null);
    }

    public void addDoctor(Activity activity, JSONObject jsonObject) {

        dialogUtility = new DialogUtility(activity);
        dialogUtility.startProgressDialog();
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.dialogUtility = dialogUtility;
        networkInteraction.tag = TAG_ADD_DOCTOR;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.postData(activity, NetworkConstants.ADD_DOCTOR, jsonObject);
    }

    public void addUpdateReasonForDoctor(Activity activity, JSONObject jsonObject) {

        dialogUtility = new DialogUtility(activity);
        dialogUtility.startProgressDialog();
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.dialogUtility = dialogUtility;
        networkInteraction.tag = TAG_ADD_DOCTOR_REASON;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.postData(activity, NetworkConstants.ADD_UPDATE_DOCTOR_REASON, jsonObject);
    }

    /**
     * The flag becomes a query parameter: doctorId "7" with false gives UPDATE_STAFF_ACTIVE_STATUS
     * + "7?active=false". No body is sent and no progress dialog is shown.
     */
    public void updateDoctorActiveStatus(Activity activity, boolean statusActive, String doctorId ) {

        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_UPDATE_DOCTOR_ACTIVE_STATUS;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.updateData(activity, NetworkConstants.UPDATE_STAFF_ACTIVE_STATUS+doctorId+"?active="+statusActive, null, null);
    }

    public void updateDoctorAdminStatus(Activity activity, boolean statusAdmin, String doctorId ) {

        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_UPDATE_DOCTOR_ADMIN_STATUS;
        networkInteraction.addObserverJsonObject(this);
       networkInteraction.updateData(activity, NetworkConstants.UPDATE_STAFF_ADMIN_STATUS+doctorId+"?admin="+statusAdmin, null, null);
    }



    @Override
    public void networkInteractionDataChangedJsonArray(JSONArray jsonArray, NetworkInteraction networkInteraction, Activity activity) {

        // A local copy of this reply's doctors, used for the parent/assistant split without
        // touching the public list.
        ArrayList<Doctor> arrAllDoctors = new ArrayList<Doctor>();
        if(networkInteraction.tag == TAG_PARENT_DOCTOR){


            ArrayList<Doctor> arrAssistantDoctor = new ArrayList<>();
            // Clearing before parsing makes the lists reflect only this reply. An empty array
            // leaves them empty, and observers are still notified.
            arrayAllDoctors.clear();
            arrayPatentDoctor.clear();
            arrayActiveParentDoctor.clear();
            arrayComingSoonParentDoctor.clear();
            idDoctorToProbablyAssistant.clear();

            if (jsonArray.length() > 0) {
                try {

                    for (int index = 0; index < jsonArray.length(); index++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                        Doctor doctor = new Doctor(jsonObject, activity);
                        arrAllDoctors.add(doctor);
        
                        arrayAllDoctors.add(doctor);
                        idToDoctorHashMap.put(doctor.getDoctorId(), doctor);
                    }

                    //Splitting into Parent and Assistant Doctor Lists
                    if (arrAllDoctors.size() > 0) {

                        // A null parent doctor id marks a parent doctor. Any other value marks an
                        // assistant.
                        for (Doctor doctor : arrAllDoctors) {

                            //Parent Doctor
                            if (doctor.getParentDoctorId() == null) {

                                arrayPatentDoctor.add(doctor);
                            }
                            //Assistant Doctor
                            else {

                                arrAssistantDoctor.add(doctor);
                            }
                        }
                    }

                    //Making Parent and Assistant Doctor Tree
                    for (Doctor parentDoctor : arrayPatentDoctor) {

                        for (Doctor assistantDoctor : arrAssistantDoctor) {

                            // getParentDoctorId cannot be null here, because only doctors with a
                            // non-null parent id were put in the assistant list.
                            if (assistantDoctor.getParentDoctorId().equals(parentDoctor.getDoctorId())) {

                                parentDoctor.addAssistantDoctor(assistantDoctor);
                            }
                        }
                    }

                    //Making Array Active  Parent Doctor
                    for (Doctor parentDoctor : arrayPatentDoctor) {


                        // Inactive parents go to the coming-soon list, so each parent lands in
                        // exactly one of the two lists.
                        if(parentDoctor.isActive()){
                            arrayActiveParentDoctor.add(parentDoctor);
                       }else{
                           arrayComingSoonParentDoctor.add(parentDoctor);
                       }

                        // Each parent gets every other active parent as a probable assistant. With
                        // A and B active and C inactive, A gets B, B gets A, and C gets A and B.
                        for (Doctor doctor : arrayPatentDoctor) {
                            if(doctor.isActive()){
                                if(!doctor.getDoctorId().equals(parentDoctor.getDoctorId())){
                                    parentDoctor.addProbablyAssistantDoctor(doctor);

                                }
                            }
                        }
                        // Stores the list that getArrayProbebalyAssistantDoctor returns for this
                        // parent, under the parent's id.
                        idDoctorToProbablyAssistant.put(parentDoctor.getDoctorId(), parentDoctor.getArrayProbebalyAssistantDoctor());

                    }
                } catch (JSONException jsonException) {
                   // If one element fails to parse, the lists keep what was built before it, and
                   // notifyObserver below still runs.
                   jsonException.printStackTrace();
                }
            }
            notifyObserver();
        }else if(networkInteraction.tag == TAG_DOCTORS_FOR_STAFF){

            ArrayList<Doctor> arrayDoctorForStaff = new ArrayList<>();
            if (jsonArray.length() > 0) {
                try {

                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                        Doctor doctor = new Doctor(jsonObject, activity);
                        arrayDoctorForStaff.add(doctor);
                    }
                    // The staff's doctor list in UserSingleton is replaced only when the reply is
                    // non-empty and fully parsed. An empty reply leaves the earlier list in place.
                    UserSingleton.getInstance().getObjStaff().setDoctorArrayList(arrayDoctorForStaff);

                }catch (JSONException jsonException){
                    jsonException.printStackTrace();
                }
            }
            // The observer is notified even after an empty reply or a parse failure.
            if(doctorDataProviderObserver != null){
                doctorDataProviderObserver.staffOfDoctorDataChanged();
            }
        }
    }

    @Override
    public void networkInteractionErrorDataChangedJsonArray(Activity activity, NetworkInteraction networkInteraction, VolleyError volleyError) {

        // If no add or update call has left a dialog, one is created from the activity just to
        // show the error text.
        if (dialogUtility != null) {
            dialogUtility.stopProgressDialog();
        } else {
            dialogUtility = new DialogUtility(activity);
        }
        dialogUtility.createAndShowAlertDialog(volleyError.toString());
    }

    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, NetworkInteraction networkInteraction, Activity activity) {

        // Stops the progress dialog before dispatching, whichever request the reply belongs to.
        if (dialogUtility != null) {

            dialogUtility.stopProgressDialog();

        }

        // Add and update report the same way, so the observer gets the raw server JSON for both.
        if (networkInteraction.tag == TAG_UPDATE_DOCTOR || networkInteraction.tag == TAG_ADD_DOCTOR) {
            if (doctorDataProviderObserver != null) {
                doctorDataProviderObserver.updateDoctorDataChanged(jsonObject);
            }
        } else if(networkInteraction.tag == TAG_UPDATE_DOCTOR_ACTIVE_STATUS){

            if(doctorStatusUpdateObserver != null){

                doctorStatusUpdateObserver.activeStatusChanged();
            }
            // The doctor list (AddUpdateDoctorAdapter) waits for the raw reply as a data observer.
            if (doctorDataProviderObserver != null) {
                doctorDataProviderObserver.updateDoctorDataChanged(jsonObject);
            }
        }else if(networkInteraction.tag == TAG_UPDATE_DOCTOR_ADMIN_STATUS){

            if(doctorStatusUpdateObserver != null){

                doctorStatusUpdateObserver.adminStatusChanged();
            }
            if (doctorDataProviderObserver != null) {
                doctorDataProviderObserver.updateDoctorDataChanged(jsonObject);
            }
        }else if(networkInteraction.tag == TAG_DOCTOR){

            // If the reply cannot be parsed into a Doctor, the observer is not called at all.
            try {
                Doctor doctor = new Doctor(jsonObject, activity);
                if (doctorDataProviderObserver != null) {
                    doctorDataProviderObserver.updateDoctorDataChanged(doctor);
                }
            }catch (JSONException jsonException){

                jsonException.printStackTrace();
            }

        }
        // This is a separate if rather than part of the chain above. Because the tags differ, at
        // most one branch still fires for a reply.
        if (networkInteraction.tag == TAG_ADD_ASSISTANT_DOCTOR) {
            if (doctorDataProviderObserver != null) {
                doctorDataProviderObserver.updateDoctorDataChanged(jsonObject);
            }
        }
        if(networkInteraction.tag == TAG_ADD_DOCTOR_REASON){

            if (doctorDataProviderObserver != null) {
                doctorDataProviderObserver.updateDoctorDataChanged(jsonObject);
            }
        }

    }

    @Override
    public void networkInteractionErrorDataChanged(Activity activity, NetworkInteraction networkInteraction, VolleyError volleyError) {

        // A failed doctor list goes to the data observer; NetworkInteraction has shown its alert.
        if (networkInteraction.tag == TAG_PARENT_DOCTOR) {
            errorObserverParentDoctor(activity, volleyError);
            return;
        }
        // An alert appears only when an add or update call has set dialogUtility. Otherwise the
        // error reaches only the observer path below, or nothing.
        if (dialogUtility != null) {
            dialogUtility.stopProgressDialog();
            // Errors without a server response (e.g. no connection) carry no networkResponse
            dialogUtility.createAndShowAlertDialog(volleyError.networkResponse != null && volleyError.networkResponse.data != null ? new String(volleyError.networkResponse.data) : volleyError.toString());
        }
        // A failed status update also reaches the data observer's error method, after any alert
        // above.
        if (networkInteraction.tag == TAG_UPDATE_DOCTOR_ACTIVE_STATUS || networkInteraction.tag == TAG_UPDATE_DOCTOR_ADMIN_STATUS) {
            errorObserverParentDoctor(activity, volleyError);
        }
    }

    /*
    Observer Pattern
     */
    public interface DoctorStatusUpdateObserver {

        /**
         * Called after a successful active or admin status reply, before the data observer
         * receives the raw JSON.
         */
        void activeStatusChanged();
        void adminStatusChanged();
    }

    /**
     * Only one status observer is held at a time, so adding one replaces the previous one.
     */
    public void addStatusObserver(DoctorStatusUpdateObserver doctorStatusUpdateObserver) {

        this.doctorStatusUpdateObserver = doctorStatusUpdateObserver;
    }

    public void removeObserver(DoctorStatusUpdateObserver doctorStatusUpdateObserver){

        // Clearing only when the same object is passed means a late removal from an old screen
        // cannot unregister a newer observer.
        if(this.doctorStatusUpdateObserver == doctorStatusUpdateObserver){

            this.doctorStatusUpdateObserver= null;
        }
    }

    public interface DoctorDataProviderObserver {

        /**
         * Fired after every parent-doctor list reply, once the public lists and maps have been
         * rebuilt.
         */
        void parentDoctorDataChanged();
        void staffOfDoctorDataChanged();
        /**
         * The argument is a JSONObject for add, update, assistant, reason and active/admin status
         * requests, and a Doctor for fetchDoctorById.
         */
        void updateDoctorDataChanged(Object jsonObject);
        /**
         * Receives errors from the parent-doctor fetch and from the active and admin status
         * updates.
         */
        void errorDataChangedParentDoctor(VolleyError error, Activity activity);
    }

    public void addObserver(DoctorDataProviderObserver doctorDataProviderObserver) {

        // Only one data observer is held at a time, so adding one replaces the previous one.
        this.doctorDataProviderObserver = doctorDataProviderObserver;
    }

    public void removeObserver(DoctorDataProviderObserver doctorDataProviderObserver) {

        // The identity check keeps a stale removal from clearing a newer registration.
        if (this.doctorDataProviderObserver == doctorDataProviderObserver) {
            this.doctorDataProviderObserver = null;
        }
    }

    public void notifyObserver() {

        if (doctorDataProviderObserver != null) {
            doctorDataProviderObserver.parentDoctorDataChanged();
        }
    }

    public void errorObserverParentDoctor(Activity activity, VolleyError error) {

        if (doctorDataProviderObserver != null) {
            doctorDataProviderObserver.errorDataChangedParentDoctor(error,activity);
        }
    }

    /**
     * Returns null for a null id or an empty map. Otherwise it looks the id up in the map, which
     * also gives null for an unknown id.
     */
    public Doctor getDoctor(String doctorid) {
        if(doctorid != null && idToDoctorHashMap != null && idToDoctorHashMap.size() > 0) {

            return idToDoctorHashMap.get(doctorid);
        }

        return null;
    }
}
