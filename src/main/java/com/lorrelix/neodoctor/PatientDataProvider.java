/*
 * Turns an edited patient into a JSON body, sends it as an update keyed by the patient's int id,
 * and notifies the single registered observer when a reply arrives. The provider is a process-wide
 * singleton, so every screen that uses it shares one observer slot. A screen must register before
 * the reply comes back if it wants to hear it.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves edits to a patient of the older generation.
 */
public class PatientDataProvider implements NetworkInteraction.NetworkInteractionDataObserverJsonObject {

    private static PatientDataProvider ourInstance = new PatientDataProvider();
    /**
     * Null until a screen registers; a reply that arrives while it is null is dropped without
     * effect.
     */
    private UpdatePatientDataObserver updatePatientDataObserver;

    public static PatientDataProvider getInstance() {
        return ourInstance;
    }

    private PatientDataProvider() {
    }

    /**
     * PUTs the patient to UPDATE_PATIENT + id with the keys addPatientIntent sends; nulls go as
     * empty strings.
     */
    public void updateCurrentPatient(Activity activity, Patient objPatient) {
        // Every missing value becomes "", so the body always carries all six keys; for example, a
        // null last name is sent as "lastName": "".
        final JSONObject patientPut = new JSONObject();
        try {
            patientPut.put("firstName", objPatient.getFirstName() != null ? objPatient.getFirstName() : "");
            patientPut.put("lastName", objPatient.getLastName() != null ? objPatient.getLastName() : "");
            patientPut.put("spouseName", objPatient.getSpouseName() != null ? objPatient.getSpouseName() : "");
            patientPut.put("hospitalId", objPatient.getHospitalId() != null ? objPatient.getHospitalId() : "");
            patientPut.put("gender", objPatient.getGender() != null ? objPatient.getGender() : "");
            patientPut.put("mobileNumber", objPatient.getPhone() != null ? objPatient.getPhone() : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkInteraction mNetworkInteraction = new NetworkInteraction();
        // Registered before the request is sent so the reply reaches
        // networkInteractionDataChangedJsonObject below.
        mNetworkInteraction.addObserverJsonObject(this);
        mNetworkInteraction.updateData(activity, NetworkConstants.UPDATE_PATIENT, objPatient.getId(), patientPut, null);
    }

    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, NetworkInteraction networkInteraction, Activity activity) {
        // The reply body is not read; only its arrival is passed on.
        if (updatePatientDataObserver != null) {
            updatePatientDataObserver.updatePatientDataChanged();
        }
    }

    @Override
    public void networkIneractionErrorDataChanged(Activity activity, NetworkInteraction networkInteraction, VolleyError error) {
    }

    public interface UpdatePatientDataObserver {
        void updatePatientDataChanged();
    }

    /**
     * Holds one observer; a new one replaces the previous one.
     */
    public void updatePatientObserver(UpdatePatientDataObserver observer) {
        updatePatientDataObserver = observer;
    }
}
