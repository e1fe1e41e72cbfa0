/*
 * Keeps one shared list of Notification objects, filled from a JSON array response, and tells a
 * single registered observer when it changes; it also sends a mark-as-seen update. The observer
 * callback carries no data, so listeners read getArrayNotification. That method returns the same
 * list instance that each response clears and refills. The NetworkInteraction used here comes from
 * a different package than the one the other providers import, with its own observer interfaces.
 */
package com.lorrelix.neodoctor.data_providers;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.NetworkInteraction;
import com.lorrelix.neodoctor.models.Notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDataProvider implements NetworkInteraction.NetworkInteractionDataObserver,
        NetworkInteraction.NetworkInteractionDataObserverJsonObject{
    private static NotificationDataProvider ourInstance = new NotificationDataProvider();

    private final int TAG_GET = 100, TAG_POST = 101;

    private NotificationDataObserver notificationDataObserver;

    private ArrayList<Notification> arrayNotification;

    public static NotificationDataProvider getInstance() {
        return ourInstance;
    }

    private NotificationDataProvider() {
        arrayNotification = new ArrayList<>();
    }

    public ArrayList<Notification> getArrayNotification() {
        return arrayNotification;
    }

    /**
     * The request is tagged TAG_POST and passes the id separately from the base URL. Its
     * JSON-object response and error callbacks in this class are empty, so the result is not
     * reported.
     */
    public void markAsSeen(Activity activity, int id){
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = TAG_POST;
        networkInteraction.updateData(activity, NetworkConstants.NOTIFICATION_MARK_AS_SEEN, id,null,null);
    }

    /**
     * The trailing Z is literal, so the zone set on the formatter decides the instant. Unparseable
     * text gives null after the stack trace is printed.
     */
    private static Date parseDateTime(String dateTime) {
        if (dateTime == null)
            return null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("IST"));
        try {
            return dateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }




    @Override
    public void networkInteractionDataChangedJsonArray(JSONArray array, NetworkInteraction networkInteraction, Activity activity) {
        // An empty array leaves the previous contents in place and still notifies, so the observer
        // reads the old list.
        if (array.length() > 0){
            try {
                // getArrayNotification hands out this same instance, so holders see it cleared and
                // refilled while the loop runs.
                if (arrayNotification.size()>0)
                    arrayNotification.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Notification notification = new Notification();

                    // Each field is read only when its key is present and non-null.
                    if(!object.isNull("idNotificationHistory")){
                        notification.setIdNotificationHistory(object.getInt("idNotificationHistory"));
                    }

                    if(!object.isNull("notification")){
                        notification.setNotification("");
                    }


                    if (!object.isNull("notificationType")){
                        notification.setNotificationType(object.getString("notificationType"));
                    }

                    if (!object.isNull("senderName")){
                        notification.setSenderName(object.getString("senderName"));
                    }

                    if (!object.isNull("isSeen")){
                        notification.setSeen(object.getBoolean("isSeen"));
                    }

                    if (!object.isNull("createdAt")){
                        notification.setCreatedAt(parseDateTime(object.getString("createdAt")));
                    }

                    if (!object.isNull("lastUpdatedAt")){
                        notification.setLastUpdatedAt(parseDateTime(object.getString("lastUpdatedAt")));
                    }

                    // Once extraInformation is present, all three counts are required. A missing
                    // one throws, which ends the loop with the list partly refilled and no
                    // notification sent.
                    if (!object.isNull("extraInformation")){
                        JSONObject extraInformation = object.getJSONObject("extraInformation");
                        // send_as_notification_count is stored as the total notification count.
                        notification.setTotalNotification(extraInformation.getInt("send_as_notification_count"));
                        notification.setSeenNotification(extraInformation.getInt("seen_notification_count"));
                        notification.setSendAsTextCount(extraInformation.getInt("send_as_text_message_count"));
                    }

                    arrayNotification.add(notification);

                }
                notifyObserver();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            notifyObserver();
    }

    /**
     * Only array errors reach the observer; object errors, the path markAsSeen uses, go to the
     * empty method below.
     */
    @Override
    public void networkIneractionErrorDataChangedJsonArray(Activity activity, NetworkInteraction networkInteraction, VolleyError error){
        errorObserver(error, activity);
    }

    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, NetworkInteraction networkInteraction, Activity activity) {
    }

    @Override
    public void networkIneractionErrorDataChanged(Activity activity, NetworkInteraction networkInteraction, VolleyError error) {

    }


    /**
     * notificationDataChanged carries no data, so listeners read getArrayNotification.
     */
    public interface NotificationDataObserver{
        void notificationDataChanged();
        void errorObserver(VolleyError error,Activity activity);
    }

    public void addObserver(NotificationDataObserver observer){
        this.notificationDataObserver = observer;
    }
    public void removeObserver(NotificationDataObserver observer){
        if (this.notificationDataObserver == observer)
            notificationDataObserver = null;
    }
    public void notifyObserver(){
        if (notificationDataObserver != null)
            notificationDataObserver.notificationDataChanged();
    }
    public void errorObserver(VolleyError error, Activity activity){
        if (notificationDataObserver != null)
            notificationDataObserver.errorObserver(error,activity);
    }

}
