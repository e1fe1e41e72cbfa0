/*
 * Sends doctor-to-patient notifications and fetches patient counts, as a process-wide singleton
 * that is also the callback target for each NetworkInteraction it creates. Every request carries a
 * tag, so the one shared success callback can tell a count response from a send response. A count
 * response is parsed into a Marketing and handed to the data observer, and a send response is
 * signalled to the message observer. Each observer slot holds a single listener, so registering
 * one replaces the previous one.
 */
package com.lorrelix.neodoctor.data_providers;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.models.Marketing;
import com.lorrelix.neodoctor.models.Notification;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketingRelatedDataProvider implements NetworkInteraction.NetworkInteractionJsonObjectDataObserver{


    /**
     * clearSingleton swaps this reference, so getInstance afterwards returns a fresh provider with
     * both observer slots empty. Code still holding the old instance keeps its listeners.
     */
    private static MarketingRelatedDataProvider ourInstance = new MarketingRelatedDataProvider();
    /**
     * The shared callbacks compare against these tags, so they must stay distinct or count and
     * send responses would be confused.
     */
    private final int TAG_GET = 100;
    private final int TAG_POST = 101;


    public static MarketingRelatedDataProvider getInstance() {
        return ourInstance;
    }

    public void clearSingleton(){
        ourInstance = new MarketingRelatedDataProvider();
    }


    private MarketingsDataObserver marketingsDataObserver;
    private MarketingsMessageDataObserver marketingsMessageDataObserver;

    private MarketingRelatedDataProvider() {}


    /**
     * To Send Notification to Patient
     */

    public static final String NOTIFICATION_KEY = "notification";
    public static final String PREVIEW_IMAGE_URL_KEY = "previewImageUrl";

    /**
     * Both body keys are always present: null notification text becomes "", and the preview image
     * falls back to the notification's imageUrl, then to "". The progress dialog is handed to
     * NetworkInteraction with the request, and the outcome arrives later through
     * networkInteractionDataChangedJsonObject with TAG_POST.
     */
    public void sendNotification(Activity activity, Notification notification,String doctorName,
                                 boolean staffOnlyCheck, boolean messageOnlyCheck, ProgressDialog progressDialog){
        JSONObject object = new JSONObject();
        try {
            if (notification.getNotification() != null)
                object.put(NOTIFICATION_KEY , notification.getNotification());
            else
                object.put(NOTIFICATION_KEY, "");

            if (notification.getPreviewImageUrl() != null)
                object.put(PREVIEW_IMAGE_URL_KEY,notification.getPreviewImageUrl());
            else if (notification.getImageUrl() != null)
                object.put(PREVIEW_IMAGE_URL_KEY,notification.getImageUrl());
            else
                object.put(PREVIEW_IMAGE_URL_KEY,"");
        } catch (JSONException e) {
            // A JSONException here is only printed, and the request is still sent with whatever
            // keys were already put.
            e.printStackTrace();
        }

        String url = NetworkConstants.SEND_NOTIFICATION ;
        if (doctorName != null)
            url = url + "?doctorId="+doctorName;

        // The query string is already open when a doctor id was added
        url = url + (doctorName != null ? "&" : "?") + "staffOnly="+staffOnlyCheck;

        // textMessage always follows another parameter, so "&" is right in both branches. For
        // example, doctorName "d7", staffOnly true and messageOnly false give SEND_NOTIFICATION +
        // "?doctorId=d7&staffOnly=true&textMessage=false"; without a doctor the query is
        // "?staffOnly=true&textMessage=false".
        url = url + "&textMessage="+messageOnlyCheck;

        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.progressDialog = progressDialog;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = TAG_POST;
        networkInteraction.activity = activity;
        networkInteraction.postData(activity, url, object);

    }

    /**
     * To fetch total patient count, with app and without app
     */

    public static final String TOTAL_PATIENT_COUNT_KEY = "previewImageUrl";

    /**
     * With a null doctorName the URL carries no query string. No progress dialog is attached, and
     * the result comes back tagged TAG_GET.
     */
    public void fetchTotalPatientCount(Activity activity, String doctorName){
        String url = NetworkConstants.GET_TOTAL_PATIENT_COUNT;
        if (doctorName != null)
            url =  url + "?doctorId=" + doctorName;

        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = TAG_GET;
        networkInteraction.activity = activity;
        networkInteraction.getDataJsonObject(activity, url);
    }


    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, NetworkInteraction networkInteraction, Activity activity) {

        // A null body produces no observer call at all, so listeners waiting on either request
        // hear nothing.
        if (jsonObject != null){
            try {
                if (networkInteraction.tag == TAG_GET){
                    // Keys that are absent or JSON null leave the matching Marketing fields at
                    // their defaults. A non-integer value throws, and no notification is sent.
                    Marketing marketing = new Marketing();
                    String TOTAL_PATIENT_KEY = "total_patient";
                    if (!jsonObject.isNull(TOTAL_PATIENT_KEY))
                        marketing.setTotalPatient (jsonObject.getInt(TOTAL_PATIENT_KEY));

                    String PATIENT_WITH_APP_KEY = "patient_with_app";
                    if (!jsonObject.isNull(PATIENT_WITH_APP_KEY))
                        marketing.setPatientWithApp (jsonObject.getInt(PATIENT_WITH_APP_KEY));

                    String PATIENT_WITHOUT_APP_KEY = "patient_without_app";
                    if (!jsonObject.isNull(PATIENT_WITHOUT_APP_KEY))
                        marketing.setPatientWithOutApp (jsonObject.getInt(PATIENT_WITHOUT_APP_KEY));

                    notifyObserver(marketing);
                } else if (networkInteraction.tag == TAG_POST){
                    notifyObserver();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void networkInteractionErrorDataChanged(Activity activity, NetworkInteraction networkInteraction, VolleyError error) {
        // POST errors reach the message observer; GET errors reach the data observer.
        if (networkInteraction.tag == TAG_POST) {
            if (marketingsMessageDataObserver != null)
                marketingsMessageDataObserver.errorObserver(error, activity);
        } else
            errorObserver(error, activity);
    }



    /**
     * Marketing Data Observer
     */

    public interface MarketingsDataObserver{
        void dataChanged(Marketing marketing);
        void errorObserver(VolleyError error,Activity activity);
    }

    public void addObserver(MarketingsDataObserver observer){
        this.marketingsDataObserver = observer;
    }
    /**
     * The slot is cleared only when the same instance is passed, so a screen that unregisters late
     * cannot drop a newer screen's registration.
     */
    public void removerObserver(MarketingsDataObserver observer){
        if (this.marketingsDataObserver == observer)
            marketingsDataObserver = null;
    }

    public void notifyObserver(Marketing marketing){
        if (marketingsDataObserver != null)
            marketingsDataObserver.dataChanged(marketing);
    }
    public void errorObserver(VolleyError error,Activity activity){
        if (marketingsDataObserver != null)
            marketingsDataObserver.errorObserver(error,activity);
    }



    /**
     * Marketing Message Observer
     */

    public interface MarketingsMessageDataObserver{
        void messageDataChanged();
        void errorObserver(VolleyError error,Activity activity);
    }

    /**
     * As with the data observer, only one listener is held at a time, and a second call replaces
     * the first.
     */
    public void addMessageObserver(MarketingsMessageDataObserver observer){
        this.marketingsMessageDataObserver = observer;
    }
    public void removerObserver(MarketingsMessageDataObserver observer){
        if (this.marketingsMessageDataObserver == observer)
            marketingsMessageDataObserver = null;
    }

    public void notifyObserver(){
        if (marketingsMessageDataObserver != null)
            marketingsMessageDataObserver.messageDataChanged();
    }



}
