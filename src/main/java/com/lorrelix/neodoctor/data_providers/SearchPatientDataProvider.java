/*
 * Runs patient searches and hospital-id lookups and turns the JSON replies into Patient objects
 * for one registered observer. Each request uses a fresh NetworkInteraction with this instance as
 * observer and a tag, and the reply callback branches on that tag. A search reply delivers an
 * ArrayList of Patient while a hospital-id lookup delivers a single Patient, both through
 * patientDataChange(Object), so the observer has to check the type. A search reply also stores
 * filteredRows in totalPages and clears isFirstTimeLoad.
 */
package com.lorrelix.neodoctor.data_providers;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.Patient;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPatientDataProvider implements NetworkInteraction.NetworkInteractionJsonObjectDataObserver {
    /**
     * Tags set on each request and compared with == in the reply callback.
     */
    private final int TAG_GET = 101;
    private final int TAG_GET_BY_HOSPITAL_ID = 102;
    private boolean isFirstTimeLoad = true;
    /**
     * Holds filteredRows from the last search reply that had it; it stays 0 until then.
     */
    private int totalPages = 0;
    private PatientDataObserver patientDataObserver;

    public SearchPatientDataProvider() {

    }

    public void setFirstTimeLoad(boolean firstTimeLoad) {
        isFirstTimeLoad = firstTimeLoad;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * size and offset page the results; a null or empty query sends only count and offset.
     */
    public void fetchPatient(Activity activity, String query, int size, int offset) {
        String recodeQuery = "";
        if (query != null) {
            // encode the whole query so characters like '&' or '+' stay part of the search value
            try {
                // For example, "ann lee&co" encodes to "ann+lee%26co" and the replace turns it
                // into "ann%20lee%26co"; a literal '+' is already %2B, so the replace does not
                // touch it.
                recodeQuery = URLEncoder.encode(query, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                // This fallback only replaces spaces and leaves every other character as typed.
                recodeQuery = query.replaceAll(" ", "%20");
            }
        }

        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = this.TAG_GET;
        String customRoute = NetworkConstants.GET_SEARCH_PATIENT;
        if(recodeQuery.length()>0){
            customRoute = customRoute + "?search=" + recodeQuery+"&count="+size+"&offset="+offset;
        }else{
            customRoute = customRoute+"?count="+size+"&offset="+offset;
        }
        networkInteraction.getDataJsonObject(activity, customRoute);
    }

    public void getPatientUsingHospitalId(String strHospitalId, Activity activity) {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = this.TAG_GET_BY_HOSPITAL_ID;
        networkInteraction.activity = activity;
        networkInteraction.getDataJsonObject(activity, NetworkConstants.FOR_HOSPITAL_ID + strHospitalId);
    }

    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, final NetworkInteraction networkInteraction, final Activity activity) {
        if (networkInteraction.tag == this.TAG_GET) {

            if (jsonObject != null) {
                try {
                    // Cleared before parsing, so it is false even when the reply then fails to
                    // parse.
                    isFirstTimeLoad = false;
                    // A missing filteredRows or listItems throws here, and the observer is not
                    // called.
                    totalPages = jsonObject.getInt("filteredRows");
                    JSONArray jsonArray = jsonObject.getJSONArray("listItems");

                    ArrayList<Patient> arrayList = new ArrayList<>();
                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject patientObject = jsonArray.getJSONObject(x);
                        // A JSONException from one element drops the whole page, because
                        // notifyObserver is then skipped.
                        Patient patient = makePatient(patientObject);
                        if (patient != null) {
                            arrayList.add(patient);
                        }
                    }
                    notifyObserver(arrayList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (networkInteraction.tag == this.TAG_GET_BY_HOSPITAL_ID) {
            // The lookup reply is the patient object itself, not a list wrapper.
            Patient patientUsingHospitalId = this.makePatient(jsonObject);
            this.notifyObserver(patientUsingHospitalId);
        }
    }

    /**
     * Returns a Patient on every path; fields that are missing or null in the JSON keep the
     * Patient's defaults.
     */
    private Patient makePatient(JSONObject patientObject) {
        Patient patient = new Patient();
        try {
            // A present, non-null idUserFromAuthSystem marks the patient as online.
            if (!patientObject.isNull("idUserFromAuthSystem")) {
                patient.setOnlinePatientFlag(true);
            } else {
                patient.setOnlinePatientFlag(false);
            }
            if (!patientObject.isNull("patientId")) {
                patient.setStrPatientId(patientObject.getString("patientId"));
            }
            if (!patientObject.isNull("firstName")) {
                patient.setFirstName(patientObject.getString("firstName"));
            }
            if (!patientObject.isNull("lastName")) {
                patient.setLastName(patientObject.getString("lastName"));
            }
            if (!patientObject.isNull("imageUrl")) {
                patient.setImage(patientObject.getString("imageUrl"));
            }
            if (!patientObject.isNull("gender")) {
                patient.setGender(patientObject.getString("gender"));
            }
            if (!patientObject.isNull("spouseName")) {
                patient.setSpouseName(patientObject.getString("spouseName"));
            }
            if (!patientObject.isNull("fatherName")) {
                patient.setFatherName(patientObject.getString("fatherName"));
            }
            if (!patientObject.isNull("motherName")) {
                patient.setMotherName(patientObject.getString("motherName"));
            }
            if (!patientObject.isNull("city")) {
                patient.setCity(patientObject.getString("city"));
            }
            // getBoolean throws on a value it cannot read as a boolean; the later fields are then
            // skipped and the partly filled patient is still returned.
            if (!patientObject.isNull("active")) {
                patient.setActive(patientObject.getBoolean("active"));
            }
            if (!patientObject.isNull("deleted")) {
                patient.setDeleted(patientObject.getBoolean("deleted"));
            }
            if (!patientObject.isNull("hospitalId")) {
                patient.setHospitalId(patientObject.getString("hospitalId"));
            }
            if (!patientObject.isNull("mobileNumber")) {
                patient.setPhone(patientObject.getString("mobileNumber"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return patient;
    }

    @Override
    public void networkInteractionErrorDataChanged(final Activity activity, NetworkInteraction networkInteraction, final VolleyError volleyError) {
        // Errors from both request kinds go to the same callback, without the tag.
        if (patientDataObserver != null) {
            patientDataObserver.errorDataChanged(volleyError, activity);
        }
    }

    public void addObserver(PatientDataObserver listener) {
        patientDataObserver = listener;
    }

    /**
     * Clears only when the same listener is still registered.
     */
    public void removeObserver(PatientDataObserver listener) {
        if (patientDataObserver == listener) {
            patientDataObserver = null;
        }
    }

    public void notifyObserver(Object patient) {
        if (patientDataObserver != null) {
            patientDataObserver.patientDataChange(patient);
        }
    }

    public interface PatientDataObserver {
        /**
         * Receives an ArrayList of Patient for searches or a single Patient for hospital-id
         * lookups.
         */
        void patientDataChange(Object object);

        void errorDataChanged(VolleyError error, Activity activity);
    }

}
