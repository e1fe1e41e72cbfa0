/*
 * Receives Firebase Cloud Messaging pushes and turns each data payload into a system notification
 * that opens MainActivity. onMessageReceived logs any notification payload. It then reads the
 * "message" text and an optional "customData" string from the data map. It parses that string with
 * retreiveMapFromStringOfSameMap and copies the event type, doctor id and time slot id into
 * instance fields, then hands them to sendNotification. On Android O and later, sendNotification
 * builds the notification through NotificationHelper; on older versions it uses NotificationCompat
 * directly.
 */
package com.lorrelix.neodoctor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrelix.neodoctor.activities.MainActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONObject;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    /**
     * Filled per message by onMessageReceived and read only as arguments to sendNotification.
     */
    private String notificationType;
    private String doctorId;
    private String patientId;
    private int timeSlotId = 0;
    /**
     * Reassigned on every sendNotification call and used only on the pre-O path.
     */
    private android.app.NotificationManager notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Log.d(TAG, "From: " + from);

        String messageText = "";
        try {
            // Check if message contains a notification payload.
            if (message.getNotification() != null) {
                Log.d(TAG, "Notification Message Body: " + message.getNotification().getBody());

            }

            // Check if message contains a data payload.
            if (message.getData().size() > 0) {

                // Only messages carrying data reach sendNotification; a notification-only payload
                // is just logged.
                Log.e(TAG, "Data Payload: " + message.getData().toString());
                Map<String, String> params = message.getData();
                // Every data value is a string, so customData arrives as one flat string, not a
                // nested object.
                JSONObject jsonObject = new JSONObject(params);
                Log.e("JSON_OBJECT", jsonObject.toString());
                // Reset before parsing so values from an earlier push cannot carry into this one
                // when customData lacks a key.
                notificationType = null;
                doctorId = null;
                timeSlotId = 0;
                try {
                    // getString throws when "message" is absent; the catch below then leaves
                    // messageText as "" and the finally still posts a notification.
                    messageText = jsonObject.getString("message");
                    // isNull is true both for a missing key and for a JSON null, and an empty
                    // string is skipped too, so the fields keep their reset values.
                    if(!jsonObject.isNull("customData")&&!jsonObject.getString("customData").equals("")) {
                        Map<String, Object> retrieveMap = retreiveMapFromStringOfSameMap(jsonObject.getString("customData"));
                        ArrayList<String> arrCustomDataKeys = new ArrayList<>();
                        arrCustomDataKeys.addAll(retrieveMap.keySet());
                        // Keys are matched ignoring case, so "Doctor_ID" also sets doctorId; if
                        // two keys differ only by case, the one later in HashMap iteration order
                        // wins.
                        for (int i = 0; i < arrCustomDataKeys.size(); i++) {
                            if (arrCustomDataKeys.get(i).equalsIgnoreCase("notificationEventType")) {
                                notificationType = retrieveMap.get(arrCustomDataKeys.get(i)).toString();
                            }
                            if (arrCustomDataKeys.get(i).equalsIgnoreCase("doctor_id")) {
                                doctorId = retrieveMap.get(arrCustomDataKeys.get(i)).toString();
                            }
                            if (arrCustomDataKeys.get(i).equalsIgnoreCase("time_slot_id")) {
                                // A non-numeric value throws NumberFormatException, which the
                                // outer catch logs, leaving timeSlotId at 0 or whatever was set
                                // before.
                                timeSlotId = Integer.parseInt(retrieveMap.get(arrCustomDataKeys.get(i)).toString());
                            }
                        }
                    }

                }catch (Exception ex){
                    Log.e(TAG, "Exception: " + ex.getMessage());}
                finally {
                    // Running in finally posts the notification even after a parse failure, using
                    // whatever fields were set before the exception.
                    sendNotification(notificationType, doctorId, timeSlotId,messageText);
                }

        }

        }finally {
        }
    }

    /**
     * Parses a string shaped like Map.toString output by dropping the first and last characters
     * and turning each ", " into a line break. Properties.load then splits each line at '='.
     * Example: "{notificationEventType=NEW, doctor_id=7}" becomes the lines
     * "notificationEventType=NEW" and "doctor_id=7", giving a map whose values are the strings
     * "NEW" and "7". A value containing ", " is split across lines. Input shorter than two
     * characters makes substring throw.
     */
    public Map<String,Object> retreiveMapFromStringOfSameMap(String objectData) throws IOException {

        // Create Properties object
        Properties props = new Properties();

        // Convert string to Properties object
        props.load(new StringReader(objectData.substring(1, objectData.length() - 1).replace(", ", "\n")));

        // Convert Properties object to Map
        Map<String,Object> myMap = new HashMap<String, Object>();
        for (Map.Entry<Object, Object> e : props.entrySet()) {
            myMap.put((String)e.getKey(), e.getValue());
        }
        return myMap;
    }

    private void sendNotification(String type,String doctor_id, int time_slot_id, String messageBody) {
        notificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // nextInt(50) + 1 gives 1 to 50, so a new push can reuse an id and replace an earlier
        // notification.
        int notificationId = new Random().nextInt(50) + 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationHelper
            NotificationHelper notificationHelper = new NotificationHelper(this);

// Create the notification's content
            NotificationCompat.Builder nb = notificationHelper.getBuilder(messageBody);

            // On this path the sound is played directly through RingtoneManager; any failure is
            // only printed so the notification is still posted.
            try {
                Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification1);
                RingtoneManager.getRingtone(getApplicationContext(), soundUri).play();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent =
                    new Intent(this, MainActivity.class);
            intent.putExtra("notificationEventType",type);
            intent.putExtra("doctor_id",doctor_id);
            intent.putExtra("time_slot_id",time_slot_id);
            intent.putExtra("isFromNotification",true);
            intent.putExtra("pushNotification",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The current time as the request code keeps each PendingIntent distinct, so extras
            // from an earlier notification are not reused; FLAG_ONE_SHOT lets it fire once.
            nb.setContentIntent(PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                    intent, PendingIntent.FLAG_ONE_SHOT));

            notificationHelper.getNotificationManager().notify(notificationId, nb.build());
            return;
        }
        // Pre-O path: the same extras as above, so MainActivity receives identical keys whichever
        // branch ran.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("notificationEventType",type);
        intent.putExtra("doctor_id",doctor_id);
        intent.putExtra("time_slot_id",time_slot_id);
        intent.putExtra("isFromNotification",true);
        intent.putExtra("pushNotification",true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        int notificationId1 = new Random().nextInt(50) + 1;
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo_with_transparent_background)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.logo_with_non_transparent_background))
                .setContentTitle(getResources().getString(R.string.full_app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentIntent(pendingIntent);
        // Alternating off and on durations in milliseconds: wait 500, vibrate 500, wait 500,
        // vibrate 500, wait 500.
        long[] pattern = {500,500,500,500,500};
        notificationBuilder.setVibrate(pattern);
        // Red light, on for 3000 ms and off for 3000 ms.
        notificationBuilder.setLights(Color.RED, 3000, 3000);
        notificationBuilder.setSound(Uri.parse("android.resource://"
                + this.getApplicationContext().getPackageName()
                + "/" + R.raw.notification1));

        // getSystemService may return null, in which case nothing is posted.
        if (notificationManager != null) {
            notificationManager.notify(notificationId1 /* ID of notification */, notificationBuilder.build());
        }

    }
}
