package com.lorrelix.neodoctor;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Extend ContextWrapper to add various niceties
 */

class NotificationHelper extends ContextWrapper {

    private NotificationManager notificationManager;

    /**
     * Every builder from getBuilder posts to this channel id, so the channel must be registered
     * under the same id.
     */
    public static final String channelId = "com.lorrelix.vasundharadoctor";
    public static final String channelName = "QueueFromHome";

    /**
     * On Android O and later, the channel is created every time a helper is built; notification
     * channels do not exist before API 26, so older versions skip this.
     */
    public NotificationHelper(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createChannels(){

        // create android channel
        NotificationChannel notificationChannel = new NotificationChannel(channelId,channelName,
                NotificationManager.IMPORTANCE_LOW);

        // Sets whether notifications posted to this channel should display notification lights
        notificationChannel.enableLights(true);
        // Sets whether notification posted to this channel should vibrate.
        notificationChannel.enableVibration(true);
        // Sets the notification light color for notifications posted to this channel
        notificationChannel.setLightColor(R.color.neo_vasundhara_primary);
        // Sets whether notifications posted to this channel appear on the lockscreen or not
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationChannel.setShowBadge(true);

        getNotificationManager().createNotificationChannel(notificationChannel);

    }

    /**
     * Looked up once and cached for the life of this helper.
     */
    public NotificationManager getNotificationManager(){

        if(notificationManager == null){

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
            return  notificationManager;
    }

    /**
     * Returns an unposted builder; the caller must post it. Tapping the notification dismisses it.
     * From Android O the channel's low importance applies instead of this priority.
     */
    public NotificationCompat.Builder getBuilder(String message){

        return new NotificationCompat.Builder(getApplicationContext(),channelId)
                .setContentTitle(getResources().getString((R.string.full_app_name)))
                .setContentText(message)
                .setSmallIcon(R.drawable.logo_with_transparent_background)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.logo_with_non_transparent_background))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

    }


}
