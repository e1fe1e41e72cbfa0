/*
 * Singleton that sends a parent doctor's assistants to the server. addAssistantDoctor builds a
 * body of the parent id and an array of assistant ids, then posts it to "/doctortoassistant". For
 * parent 7 with assistants 3 and 9, the body is {"idParentDoctor":7,"listIdAssistants":[3,9]}. The
 * response callbacks only read or print; they change no state.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAssistantDoctorToParentDataProvider implements NetworkInteraction.NetworkInteractionDataObserverJsonObject {
    private static AddAssistantDoctorToParentDataProvider ourInstance = new AddAssistantDoctorToParentDataProvider();

    public static AddAssistantDoctorToParentDataProvider getInstance() {
        return ourInstance;
    }


    public void addAssistantDoctor(Activity activity, int parentId, ArrayList<Doctor> arrayListDoctor) {
        // Nothing is sent for a parent id of zero or below, or for a null list; an empty list is
        // still sent, as an empty array.
        if (parentId > 0 && arrayListDoctor != null) {
            JSONArray jArray = new JSONArray();
            for (Doctor objDoctor : arrayListDoctor) {
                jArray.put(objDoctor.getId());
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("idParentDoctor", parentId);
                obj.put("listIdAssistants", jArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            NetworkInteraction objNetworkInteraction = new NetworkInteraction();
            objNetworkInteraction.addObserverJsonObject(AddAssistantDoctorToParentDataProvider.this);
            objNetworkInteraction.postData(activity, "/doctortoassistant", obj);
        }


    }


    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject jObjectResult, NetworkInteraction objNetworkInteraction, Activity activity) {
        try {
            // The "Message" value is read and discarded; a response without it only prints a
            // JSONException.
            jObjectResult.getString("Message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void networkIneractionErrorDataChanged(Activity activity, NetworkInteraction objNetworkInteraction, VolleyError error) {
        error.printStackTrace();
    }
}
