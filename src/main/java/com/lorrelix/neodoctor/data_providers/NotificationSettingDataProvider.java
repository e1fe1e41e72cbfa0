/*
 * Loads and saves the list of notification settings through one endpoint, GET to fetch and POST to
 * save. Both responses come back as JSON arrays into one tagged callback. Fetched entries are
 * built into NotificationSetting objects, kept in a list owned by the singleton and passed to the
 * observer. A save hands the server's returned array to the observer unparsed. A progress dialog
 * shown during a save is kept in a field so the callback can stop it, and failures are shown as an
 * alert instead of being passed to the observer.
 */
package com.lorrelix.neodoctor.data_providers;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.models.NotificationSetting;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingDataProvider implements NetworkInteraction.NetworkInteractionJsonArrayDataObserver {

    private static NotificationSettingDataProvider ourInstance = new NotificationSettingDataProvider();
    private final int TAG_GET = 100, TAG_UPDATE = 101;
    private ArrayList<NotificationSetting> notificationSettingArrayList;
    private NotificationSettingDataObserver notificationSettingDataObserver;

    private NotificationSettingDataProvider() {
        notificationSettingArrayList = new ArrayList<>();
    }

    public static NotificationSettingDataProvider getInstance() {
        return ourInstance;
    }

    public void clearSingleton(){
        ourInstance = new NotificationSettingDataProvider();
    }

    /**
     * No dialog is shown for a fetch, and the result arrives tagged TAG_GET.
     */
    public void fetchNotificationSetting(Activity activity){
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_GET;
        networkInteraction.addObserverJsonArray(this);
        networkInteraction.getDataJsonArray(activity, NetworkConstants.GET_NOTIFICATION_SETTING);
    }

    /**
     * Package-private and shared between calls: each save replaces it, and the next response of
     * either kind stops whichever dialog it holds.
     */
    DialogUtility dialogUtility;

    public void updateNotificationSetting(Activity activity, ArrayList<NotificationSetting> notificationSettingArrayList){
        dialogUtility = new DialogUtility(activity);
        dialogUtility.startProgressDialog();
        JSONArray array = new JSONArray();
        // An entry whose toJson throws is left out, and the rest are still sent.
        for (NotificationSetting notificationSetting : notificationSettingArrayList){
            try {
                JSONObject jsonObject = notificationSetting.toJson();
                array.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        NetworkInteraction networkInteraction = new NetworkInteraction();
        // NetworkInteraction stops this dialog when the save fails.
        networkInteraction.dialogUtility = dialogUtility;
        networkInteraction.tag = TAG_UPDATE;
        networkInteraction.addObserverJsonArray(this);
        networkInteraction.postDataForNotificationSetting(activity, NetworkConstants.GET_NOTIFICATION_SETTING,array);
    }

    @Override
    public void networkInteractionDataChangedJsonArray(JSONArray array, NetworkInteraction networkInteraction, Activity activity) {
        if (dialogUtility != null)
            dialogUtility.stopProgressDialog();

        if (networkInteraction.tag == TAG_GET){
            // The list is cleared first, so an empty array gives the observer an empty list, and
            // entries that fail to parse are skipped. The observer receives the same list instance
            // every time.
            notificationSettingArrayList.clear();
            if (array.length() > 0){
                for (int position = 0; position < array.length(); position++){
                    try {
                        JSONObject object = array.getJSONObject(position);
                        NotificationSetting notificationSetting = new NotificationSetting(object);
                        notificationSettingArrayList.add(notificationSetting);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            notifyObserver(notificationSettingArrayList);

        }else if (networkInteraction.tag == TAG_UPDATE){
            // The raw response array is passed on, and the stored settings list is not updated by
            // a save.
            if (notificationSettingDataObserver != null)
                notificationSettingDataObserver.notificationSettingUpdateDataChanged(array);
        }

    }

    @Override
    public void networkInteractionErrorDataChangedJsonArray(Activity activity, NetworkInteraction networkInteraction, VolleyError error) {
        if (dialogUtility != null)
            dialogUtility.stopProgressDialog();
        // The text of VolleyError.toString is shown in a new alert dialog, and the observer is not
        // told of the failure.
        dialogUtility = new DialogUtility(activity);
        dialogUtility.createAndShowAlertDialog(error.toString());
    }

    public interface NotificationSettingDataObserver{
        void notificationSettingDataChanged(Object object);
        void notificationSettingUpdateDataChanged(Object object);
    }

    public void addObserver(NotificationSettingDataObserver observer){
        this.notificationSettingDataObserver = observer;
    }
    public void removeObserver(NotificationSettingDataObserver observer){
        if (this.notificationSettingDataObserver == observer)
            notificationSettingDataObserver = null;
    }
    public void notifyObserver(Object object){
        if (notificationSettingDataObserver != null)
            notificationSettingDataObserver.notificationSettingDataChanged(object);
    }

}
