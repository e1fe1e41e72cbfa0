/*
 * Shows one notification passed in under the "notificationObj" extra: its text, sender, creation
 * time and an optional image. On create it registers with the NotificationDP singleton and
 * requests extra delivery figures by notification id. notificationDataChanged then hides the
 * spinner and fills in the SMS, push, tapped and total counts, while errorObserver shows an alert
 * instead. The observer is removed in onDestroy, so the registration lasts as long as the
 * activity. A forward button shares the text through the system chooser, and tapping the image
 * opens a full-screen view with a shared-element transition.
 */
package com.lorrelix.neodoctor.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.data_providers.NotificationDP;
import com.lorrelix.neodoctor.models.Notification;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NotificationViewActivity extends AppCompatActivity implements NotificationDP.NotificationDataObserver {

    private ImageView forwardImageView, eyeImageView;
    private TextView tv_notification, tv_totalNotification, tv_time, tv_seen, tv_sms, tv_senderName;
    private TextView vasundhra_header;
    private Notification notification;
    private ProgressBar progressBar, imageProgressBar;
    private RelativeLayout extra_information_rl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_view_layout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Notification");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The extra must be present because its id is read on the next lines.
        notification = (Notification) getIntent().getSerializableExtra("notificationObj");
        // Registering before the request lets the reply reach this screen.
        NotificationDP.getInstance().addObserver(this);
        NotificationDP.getInstance().getAllExtraNotificationInformation(this, notification.getIdNotification());

        // The date pattern gives a two-digit day, the full month name and a four-digit year in the
        // default locale. The time pattern comes from a string resource and is formatted with the
        // US locale. Both parts are joined with ", " below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy");
        String timeFormat = getResources().getString(R.string.time_format);
        SimpleDateFormat timeFormatter = new SimpleDateFormat(timeFormat, Locale.US);

        tv_notification = findViewById(R.id.tv_notification);
        vasundhra_header = findViewById(R.id.vasundhra_header);
        tv_time = findViewById(R.id.tv_time);
        tv_sms = findViewById(R.id.tv_sms);
        tv_seen = findViewById(R.id.tv_seen);
        tv_totalNotification = findViewById(R.id.tv_totalNotification);
        tv_senderName = findViewById(R.id.tv_sender_name);
        forwardImageView = findViewById(R.id.forwardImageView);
        //Image view of notification
        final ImageView postImage = findViewById(R.id.image_post_set);
        progressBar = findViewById(R.id.progressbarNotification);
        imageProgressBar = findViewById(R.id.progressBarImageView);
        extra_information_rl = findViewById(R.id.extra_information_rl);


        if (UserSingleton.getInstance().getObjHospital() != null) {
            vasundhra_header.setText(UserSingleton.getInstance().getObjHospital().getHospitalName());
        }

        String notificationString = notification.getNotification();
        tv_notification.setText(notificationString);

        String date = dateFormat.format(notification.getCreatedAt());
        String time = timeFormatter.format(notification.getCreatedAt());
        tv_time.setText(date + ", " + time);
        tv_senderName.setText("Sent By " + notification.getSenderName());
        imageProgressBar.setVisibility(View.GONE);
        // An in-memory bitmap on the notification takes priority over the preview URL. With
        // neither, the image view is hidden, so its click listener cannot be reached.
        if (notification.getImage() != null) {
            postImage.setVisibility(View.VISIBLE);
            postImage.setImageBitmap(notification.getImage());
        } else if (notification.getPreviewImageUrl() != null && !notification.getPreviewImageUrl().isEmpty()) {
            postImage.setVisibility(View.VISIBLE);

            // Disk and memory caching are both off, so the preview is downloaded again each time
            // this screen opens. The view gets the bitmap only once Glide delivers it.
            Glide.with(NotificationViewActivity.this)
                    .load(notification.getPreviewImageUrl())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            postImage.setImageBitmap(resource);
                        }
                    });

        } else {
            postImage.setVisibility(View.GONE);
        }

        // Shares only the notification text as plain text, then records a share event through the
        // analytics helper.
        forwardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Riverbend App");
                intent.putExtra(Intent.EXTRA_TEXT, tv_notification.getText().toString());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "Share Via"));
                AnalyticsApplication.setDataTOServer("Share " + getResources().getString(R.string.analytics_notification_list), "Share", "Click");

            }
        });

        //Image listener
        postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen activity receives only the preview URL, not the bitmap shown
                // here.
                Intent intent = new Intent(NotificationViewActivity.this, NotificationFullScreenImageActivity.class);
                intent.putExtra("imageUrl", notification.getPreviewImageUrl());
                // The image view is paired with the transition name "image", which the
                // shared-element animation uses to match it to a view in the opened activity.
                Pair<View, String> pair = Pair.create(postImage, "image");
                ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(NotificationViewActivity.this, pair);
                startActivity(intent, activityOptionsCompat.toBundle());
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home acts like the back button and consumes the event.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the singleton from calling back into a destroyed activity.
        NotificationDP.getInstance().removeObserver(this);
    }

    @Override
    public void notificationDataChanged(final Object object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Objects that are not a Notification are ignored and the spinner stays visible.
                // The local notification shadows the field, which keeps the object from the
                // intent.
                if (object instanceof Notification) {
                    Notification notification = (Notification) object;
                    progressBar.setVisibility(View.GONE);
                    if (notification != null) {
                        extra_information_rl.setVisibility(View.VISIBLE);
                        tv_sms.setText("" + notification.getSendAsTextCount());
                        // The seen text shows the push count over the tapped count, and the total
                        // adds the push and SMS counts. For example, 12 push, 3 SMS and 5 seen
                        // give "12 / 5 Tapped" and a total of 15.
                        tv_seen.setText(notification.getSendAsNotificationCount() + " / " + notification.getSeenNotification() + " Tapped");
                        int totalNoificationCount = notification.getSendAsNotificationCount() + notification.getSendAsTextCount();
                        tv_totalNotification.setText(totalNoificationCount + "");
                    }
                }
            }
        });
    }

    @Override
    public void errorObserver(String errorMessage) {
        // A new dialog helper is built for each error, with this activity as its context.
        DialogUtility dialogUtility = new DialogUtility(this);
        dialogUtility.createAndShowAlertDialog(errorMessage);
    }
}
