/*
 * Loads the notification history list, with optional paging and a word search, and also loads
 * per-notification delivery counts. AsyncTaskCommon performs both reads, and NetworkInteraction
 * marks a notification as seen. Both reads share one callback and are told apart by tag: the
 * history response becomes an ArrayList of Notification, and the count response becomes a single
 * Notification. Both results go to the observer through the same Object-typed method, so the
 * listener must check which type it received. The server's echoed search text and an empty-list
 * flag are kept on the singleton for the screen to read afterwards.
 */
package com.lorrelix.neodoctor.data_providers;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.models.Notification;
import com.lorrelix.neodoctor.networkInteraction.AsyncTaskCommon;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDP implements AsyncTaskCommon.NetworkInteractionDataObserver,
        NetworkInteraction.NetworkInteractionJsonObjectDataObserver {
    /**
     * clearSingleton replaces this instance, and the replacement starts without the stored
     * observer, search text and flag.
     */
    private static NotificationDP ourInstance = new NotificationDP();

    private final int TAG_GET = 100;
    private final int TAG_GET_EXTRA_INFORMATION = 101;
    private NotificationDataObserver notificationDataObserver;
    private ArrayList<Notification> arrayNotification;

    public static NotificationDP getInstance() {
        return ourInstance;
    }

    public void clearSingleton(){
        ourInstance = new NotificationDP();
    }


    private NotificationDP() {
        arrayNotification = new ArrayList<>();
    }

    private Notification notification;
    public Notification getNotification(){
        return this.notification;
    }

    private String searchString;
    public String getSearchString(){
        return this.searchString;
    }

    public ArrayList<Notification> getArrayNotification() {
        return arrayNotification;
    }


    private static final String LIST_NOTIFICATION_HISTORY_KEY = "list_notification_history";
    private static final String NOTIFICATION_HISTORY_ID_KEY = "notificationHistoryId";
    private static final String NOTIFICATION_ID_KEY = "notificationId";
    private static final String NOTIFICATION_KEY = "notification";
    private static final String NOTIFICATION_TYPE_KEY = "notificationEventType";
    private static final String PREVIEW_IMAGE_URL_KEY = "previewImageUrl";
    private static final String SENDING_MODE_KEY = "sendingMode";
    private static final String SENDER_NAME_KEY = "senderName";
    private static final String DELIVERED_KEY = "delivered";
    private static final String SEEN_KEY = "seen";
    private static final String CREATED_AT_KEY = "createdAt";

    /**
     * Builds the query by hand and starts an AsyncTaskCommon GET tagged TAG_GET, and the parsed
     * list arrives later through networkInteractionDataChangedJsonObject. A count of null or zero
     * sends no paging parameters, and offset is then ignored.
     */
    public void getAllNotification(Activity activity, String search, Integer count, Integer offset){
        String url = NetworkConstants.GET_NOTIFICATION;

        // && binds tighter than ||, so "?" is added when a positive count or any search is given.
        // For example, count 20, offset 40 and search " chest pain " give
        // "?count=20&offset=40&search=chest%20pain", while search "chest" alone gives
        // "?search=chest".
        if (count != null && count > 0 || search != null)
            url = url + "?";

        if (count != null && count > 0)
            url = url + "count=" + count + "&offset=" + offset;

        if (search != null){
            ArrayList<String> searchStringArray = new ArrayList<>();
            // The trimmed text is split on single spaces and each word is encoded on its own. This
            // lets the separators be written as %20 instead of the "+" that URLEncoder would
            // produce for a space.
            List<String> searchText =
                    Arrays.asList(search.trim().split(" "));
            if (!searchText.isEmpty()){
                if (count != null && count > 0)
                    url += "&";

                // The first word starts the search parameter, and "&" is needed only when paging
                // parameters come before it.
                url = url + "search=" + encodeWord(searchText.get(0));
            }
            // Remaining words are joined with encoded spaces
            String newSearchString = null;
            for (int i = 1; i< searchText.size(); i++){
                newSearchString = (newSearchString == null ? "" : newSearchString) + "%20" + encodeWord(searchText.get(i));
            }
            if (newSearchString != null)
                url = url + newSearchString;
        }

        AsyncTaskCommon task = new AsyncTaskCommon();
        task.tag = TAG_GET;
        task.addObserverJsonObject(this);
        task.getData(activity, url, task.get);
    }

    /**
     * URLEncoder form-encodes reserved characters, so "a&b" becomes "a%26b" and a word cannot
     * break the query. If UTF-8 were unsupported, the raw word is used.
     */
    private static String encodeWord(String word) {
        try {
            return URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return word;
        }
    }

    /**
     * The id is appended directly to the base URL, and the result arrives tagged
     * TAG_GET_EXTRA_INFORMATION.
     */
    public void getAllExtraNotificationInformation(Activity activity, int notificationId){
        AsyncTaskCommon task = new AsyncTaskCommon();
        task.tag = TAG_GET_EXTRA_INFORMATION;
        task.addObserverJsonObject(this);
        String url = NetworkConstants.GET_NOTIFICATION_EXTRA_INFORMATION + notificationId;
        task.getData(activity, url, task.get);
    }


    /**
     * Set only when a history response carries a list: true when the array is empty, false when it
     * has entries. It is left unchanged otherwise.
     */
    public boolean isListEmpty;
    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, AsyncTaskCommon task) {
        if (task.tag == TAG_GET){
            try {
                ArrayList<Notification> list = new ArrayList<>();

                // getString throws when "search" is absent, and the catch then skips the whole
                // list, so the observer is not called.
                this.searchString = jsonObject.getString("search");

                // If the list key is missing or null, the observer is not called and isListEmpty
                // keeps its previous value.
                if (!jsonObject.isNull(LIST_NOTIFICATION_HISTORY_KEY)){

                    JSONArray array = jsonObject.getJSONArray(LIST_NOTIFICATION_HISTORY_KEY);

                    if (array.length() > 0){
                        for (int i = 0; i < array.length(); i++) {

                            // Each field is set only when its key is present and non-null, so
                            // missing fields keep the Notification defaults. A value of the wrong
                            // type throws, which abandons the remaining entries without notifying.
                            Notification notification = new Notification();
                            JSONObject object = array.getJSONObject(i);

                            if (!object.isNull(NOTIFICATION_HISTORY_ID_KEY)){
                                notification.setIdNotificationHistory(object.getInt(NOTIFICATION_HISTORY_ID_KEY));
                            }

                            if (!object.isNull(NOTIFICATION_ID_KEY)){
                                notification.setIdNotification(object.getInt(NOTIFICATION_ID_KEY));
                            }

                            if(!object.isNull(NOTIFICATION_KEY)){
                                notification.setNotification(object.getString(NOTIFICATION_KEY));
                            }

                            if (!object.isNull(NOTIFICATION_TYPE_KEY)){
                                notification.setNotificationType(object.getString(NOTIFICATION_TYPE_KEY));
                            }

                            if (!object.isNull(PREVIEW_IMAGE_URL_KEY)){
                                notification.setPreviewImageUrl(object.getString(PREVIEW_IMAGE_URL_KEY));
                            }

                            if (!object.isNull(SENDING_MODE_KEY)){
                                notification.setSendingMode(object.getString(SENDING_MODE_KEY));
                            }

                            if (!object.isNull(SENDER_NAME_KEY)){
                                notification.setSenderName(object.getString(SENDER_NAME_KEY));
                            }

                            if (!object.isNull(DELIVERED_KEY)){
                                notification.setDelivered(object.getBoolean(DELIVERED_KEY));
                            }

                            if (!object.isNull(SEEN_KEY)){
                                notification.setSeen(object.getBoolean(SEEN_KEY));
                            }

                            if (!object.isNull(CREATED_AT_KEY)){
                                // parseDateTime returns null for unparseable text, so a bad
                                // createdAt gives a null date instead of aborting the list.
                                notification.setCreatedAt(parseDateTime(object.getString(CREATED_AT_KEY)));
                            }

                            list.add(notification);
                        }
                        isListEmpty = false;

                    } else
                        isListEmpty = true;

                    notifyObserver(list);

                }
             } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The two tags differ, so at most one of the two branches runs for a response.
        if (task.tag == TAG_GET_EXTRA_INFORMATION){

            try {
                Notification notification = new Notification();

                if (!jsonObject.isNull(SEND_AS_NOTIFICATION_COUNT_KEY))
                    notification.setSendAsNotificationCount(jsonObject.getInt(SEND_AS_NOTIFICATION_COUNT_KEY));

                if (!jsonObject.isNull(SEND_AS_TEXT_COUNT_KEY))
                    notification.setSendAsTextCount(jsonObject.getInt(SEND_AS_TEXT_COUNT_KEY));

                if (!jsonObject.isNull(TOTAL_SEEN_COUNT_KEY))
                    notification.setSeenNotification(jsonObject.getInt(TOTAL_SEEN_COUNT_KEY));

                // Here the observer receives a single Notification, not the list sent for TAG_GET.
                notifyObserver(notification);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Keys of the extra-information response, read by the TAG_GET_EXTRA_INFORMATION branch above.
     */
    private static final String SEND_AS_NOTIFICATION_COUNT_KEY = "sendAsNotificationCount";
    private static final String SEND_AS_TEXT_COUNT_KEY = "sendAsTextCount";
    private static final String TOTAL_SEEN_COUNT_KEY = "totalSeenCount";

    @Override
    public void networkInteractionDataChangedJsonArray(JSONArray jsonArray, AsyncTaskCommon task) {

    }


    /**
     * Errors from either read arrive here as a string and go to the same errorObserver, with
     * nothing to show which request failed.
     */
    @Override
    public void networkIneractionErrorDataChangedJsonArray(String error, AsyncTaskCommon task){
        errorObserver(error);
    }

    /**
     * The id is appended to the base URL and no tag is set. The response and any error are
     * dropped, because both NetworkInteraction callbacks in this class have empty bodies.
     */
    public void markAsSeen(Activity activity, int notificationId){
        String url = NetworkConstants.NOTIFICATION_MARK_AS_SEEN + notificationId;

        NetworkInteraction interaction = new NetworkInteraction();
        interaction.addObserverJsonObject(this);
        interaction.updateData(activity, url, null,null);

    }

    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, NetworkInteraction interaction, Activity activity) {

    }

    @Override
    public void networkInteractionErrorDataChanged(Activity activity, NetworkInteraction interaction, VolleyError error) {

    }




    /**
     * notificationDataChanged receives an ArrayList<Notification> for the history read and a
     * Notification for the count read.
     */
    public interface NotificationDataObserver{
        void notificationDataChanged(Object object);
        void errorObserver(String error);
    }

    public void addObserver(NotificationDataObserver observer){
        this.notificationDataObserver = observer;
    }
    public void removeObserver(NotificationDataObserver observer){
        if (this.notificationDataObserver == observer)
            notificationDataObserver = null;
    }
    public void notifyObserver(Object object){
        if (notificationDataObserver != null)
            notificationDataObserver.notificationDataChanged(object);
    }

    public void errorObserver(String error){
        if (notificationDataObserver != null)
            notificationDataObserver.errorObserver(error);
    }

    /**
     * The pattern treats the trailing Z as literal text, so the instant comes from the zone set on
     * the formatter, not from the string. A new formatter is built on every call, so no formatter
     * state is shared between callbacks.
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


}
