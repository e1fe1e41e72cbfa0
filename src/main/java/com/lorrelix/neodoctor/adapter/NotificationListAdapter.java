/*
 * Backs a list of notifications shown newest first. Each row shows the hospital name, the message
 * text, an optional preview bitmap and a relative time label. setList merges incoming items into
 * the adapter's own list, skipping any whose history id is already present, then sorts by creation
 * date and refreshes. clearList empties that list. notifyDataSetChanged is overridden so each
 * refresh also shows or hides the empty-list message view. A row's more icon opens a bottom sheet,
 * built in showBottomSheetDialog, that offers a preview in NotificationViewActivity or plain-text
 * sharing; tapping the preview image opens a full-screen view with a scene transition.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.activities.NotificationFullScreenImageActivity;
import com.lorrelix.neodoctor.activities.NotificationViewActivity;
import com.lorrelix.neodoctor.models.Notification;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationListAdapter extends BaseAdapter
        implements Animation.AnimationListener {
    private Activity activity;

    private Animation zoomAnimation;
    private ArrayList<String> URLListLocal;
    private ArrayList<String> mobileList;
    /**
     * Reused as the result list of extractUrls. Each call clears it, so a list returned earlier
     * changes on the next call.
     */
    private ArrayList<String> containedUrls;
    private TextView textViewEmptyListMessage;
    /**
     * Owned by the adapter, and re-sorted by createdAt, newest first, after each non-empty
     * setList.
     */
    private ArrayList<Notification> notificationList;


    public ArrayList<Notification> getNotificationList() {
        return notificationList;
    }

    /**
     * Merges rather than replaces. When items are already present, an incoming item is kept only
     * if no existing item has the same history id, compared as strings through String.valueOf. For
     * example, existing ids 5 and 7 plus incoming 7 and 9 append only 9. Incoming items are
     * checked only against the existing list, so duplicates within one batch are all added. An
     * empty argument skips the merge and sort but still refreshes.
     */
    public void setList(ArrayList<Notification> notificationList) {
        if (notificationList.size() > 0) {
            if (this.notificationList.size() > 0) {
                ArrayList<Notification> temp_balance_pending_list = new ArrayList<>();
                for (Notification notificationParam : notificationList) {
                    boolean isExists = false;
                    for (Notification notification : this.notificationList) {
                        isExists = String.valueOf(notificationParam.getIdNotificationHistory()).equals(String.valueOf(notification.getIdNotificationHistory()));
                        if (isExists) {
                            break;
                        }
                    }
                    if (!isExists) {
                        temp_balance_pending_list.add(notificationParam);
                    }
                }
                this.notificationList.addAll(temp_balance_pending_list);
            } else {
                // When the adapter holds nothing, the whole batch is added without the id check.
                this.notificationList.addAll(notificationList);
            }

            // Sorts descending by createdAt. If either date is null, the comparator reports a tie
            // for that pair.
            Collections.sort(this.notificationList, new Comparator<Notification>() {
                public int compare(Notification p1, Notification p2) {
                    if (p2.getCreatedAt() != null && p1.getCreatedAt() != null) {
                        return p2.getCreatedAt().compareTo(p1.getCreatedAt()); // descending
                    }
                    return 0;
                }
            });
        }
        // Runs even for an empty argument, so the empty-list message is re-evaluated.
        notifyDataSetChanged();
    }

    public void clearList() {
        this.notificationList.clear();
        notifyDataSetChanged();
    }

    /**
     * The list argument is not stored: the adapter starts with its own empty list and receives
     * items only through setList. The message view must be non-null, because every refresh touches
     * it.
     */
    public NotificationListAdapter(Activity activity, ArrayList<Notification> notificationList, TextView textViewEmptyListMessage) {
        this.activity = activity;
        this.notificationList = new ArrayList<>();
        this.textViewEmptyListMessage = textViewEmptyListMessage;
        this.URLListLocal = new ArrayList<>();
        this.mobileList = new ArrayList<>();
        this.containedUrls = new ArrayList<>();
    }

    /**
     * Extends the base refresh so the empty-list message follows the list size: visible at zero
     * items, gone otherwise.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (notificationList.size() == 0) {
            textViewEmptyListMessage.setVisibility(View.VISIBLE);
        } else {
            textViewEmptyListMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    /**
     * Returns the position itself, not the Notification. getNotificationList gives access to the
     * items.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each visibility, text and listener below is set on every call, not
        // only after inflating.
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.adapter_notifications, null);
        }

        if (view != null) {

            // The date part uses the default locale; the time part uses a pattern from resources
            // with Locale.US.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy");
            SimpleDateFormat formatterTime = new SimpleDateFormat(activity.getResources().getString(R.string.time_format), Locale.US);

            final TextView tv_notification = view.findViewById(R.id.tv_notification);
            TextView tv_time = view.findViewById(R.id.tv_time);
            TextView vasundhra_header = view.findViewById(R.id.vasundhra_header);
            final ImageView image_post_set = view.findViewById(R.id.image_post_set);
            ProgressBar progressBarImageView = view.findViewById(R.id.progressBarImageView);
            ImageView moreIconImageView = view.findViewById(R.id.more_icon_image_view);
             // Looks up the same id as vasundhra_header, so the header block below sets the final
             // text.
             final TextView  hospitalNameTextView = view.findViewById(R.id.vasundhra_header);

            if (UserSingleton.getInstance().getObjHospital() != null) {
                hospitalNameTextView.setText(UserSingleton.getInstance().getObjHospital().getHospitalName());
            }
            final Notification notification = notificationList.get(position);

            if (vasundhra_header != null) {
                if (UserSingleton.getInstance().getObjHospital() != null) {
                    vasundhra_header.setText(UserSingleton.getInstance().getObjHospital().getHospitalName());
                } else {
                    vasundhra_header.setText(activity.getResources().getString(R.string.queue_from_home_text));
                }

            }


            // The preview shows only when the URL contains "http" and a bitmap is already attached
            // to the item; otherwise the image is hidden. The progress bar is hidden in every
            // branch.
            if (notification.getPreviewImageUrl() != null && notification.getPreviewImageUrl().contains("http")) {

                    if(notification.getImage() != null){
                        image_post_set.setVisibility(View.VISIBLE);
                        progressBarImageView.setVisibility(View.GONE);

                        image_post_set.setImageBitmap(notification.getImage());

                    } else {
                        image_post_set.setVisibility(View.GONE);
                        progressBarImageView.setVisibility(View.GONE);
                    }

            } else {
                image_post_set.setVisibility(View.GONE);
                progressBarImageView.setVisibility(View.GONE);
            }
            tv_notification.setText(notification.getNotification());
            tv_notification.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));

            // The row's displayed text is what the sheet's share action sends.
            moreIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showBottomSheetDialog(position, tv_notification.getText().toString());
                }
            });

            image_post_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, NotificationFullScreenImageActivity.class);
                    // Only the preview URL is passed, not the bitmap. The tapped view is paired
                    // with the transition name "image" for the scene animation.
                    intent.putExtra("imageUrl", notification.getPreviewImageUrl());

                    Pair<View, String> p1 = Pair.create(image_post_set, "image");
                    ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                                    p1);
                    activity.startActivity(intent, options.toBundle());
                }
            });




            // createdAt must be non-null from here on, because each line below dereferences it.
            String date = formatter.format(notificationList.get(position).getCreatedAt());
            String createdAtTime = formatterTime.format(notificationList.get(position).getCreatedAt());
            boolean isDataTimeIsToday = DateUtils.isToday(notificationList.get(position).getCreatedAt().getTime());
            // Subtracting a day and testing isToday detects a timestamp that falls tomorrow;
            // adding a day detects one from yesterday.
            boolean isDataTimeIsTomorrow = DateUtils.isToday(notificationList.get(position).getCreatedAt().getTime() - DateUtils.DAY_IN_MILLIS);
            boolean isDataTimeIsYesterday = DateUtils.isToday(notificationList.get(position).getCreatedAt().getTime() + DateUtils.DAY_IN_MILLIS);


            Date currentDate = new Date();
            // All four differences come from the same now-minus-createdAt span and are truncated.
            // For 150 s that gives diffInSec 150, diffInMin 2 and diffInHoure 0.
            long diffInSec = TimeUnit.MILLISECONDS.toSeconds(currentDate.getTime() - notificationList.get(position).getCreatedAt().getTime());
            long diffInMin = TimeUnit.MILLISECONDS.toMinutes(currentDate.getTime() - notificationList.get(position).getCreatedAt().getTime());
            long diffInHoure = TimeUnit.MILLISECONDS.toHours(currentDate.getTime() - notificationList.get(position).getCreatedAt().getTime());
            long diffInDays = TimeUnit.MILLISECONDS.toDays(currentDate.getTime() - notificationList.get(position).getCreatedAt().getTime());


            // Order of labels for today: under 60 s shows seconds, and zero or negative spans (a
            // future time) show 0. Exactly 60 s shows one minute. Then come minutes below 60, one
            // hour, hours up to 24, and otherwise the today label with the clock time. For
            // example, 150 s ago reaches the minutes branch and shows 2 followed by the
            // minutes_ago string.
            if (isDataTimeIsToday) {

                if (diffInSec < 60) {

                    if (diffInSec == 0 || diffInSec < 0) {
                        tv_time.setText("0 " + activity.getResources().getString(R.string.second_ago));
                    } else {
                        tv_time.setText(diffInSec + " " + activity.getResources().getString(R.string.seconds_ago));
                    }
                } else if (diffInSec == 60) {
                    tv_time.setText("1 " + activity.getResources().getString(R.string.minute_ago));
                } else if (diffInMin == 1) {
                    tv_time.setText(diffInMin + " " + activity.getResources().getString(R.string.minute_ago));
                } else if (diffInMin < 60) {

                    tv_time.setText(diffInMin + " " + activity.getResources().getString(R.string.minutes_ago));
                } else if (diffInHoure == 1) {

                    tv_time.setText(diffInHoure + " " + activity.getResources().getString(R.string.hour));
                } else if (diffInHoure <= 24) {

                    tv_time.setText(diffInHoure + " " + activity.getResources().getString(R.string.hours_ago));
                } else {

                    tv_time.setText(activity.getResources().getString(R.string.today) + " ," + createdAtTime);
                }
            } else if (isDataTimeIsTomorrow) {

                tv_time.setText(activity.getResources().getString(R.string.tomorrow) + " ," + createdAtTime);
            } else if (isDataTimeIsYesterday) {

                tv_time.setText(activity.getResources().getString(R.string.yesterday) + " ," + createdAtTime);
            } else {

                tv_time.setText(date + " ," + createdAtTime);
            }
        }


        return view;
    }


    /**
     * Only clickableSpans[0] is applied. Each link is located at its first occurrence with
     * indexOf, and links not found in the text are skipped. LinkMovementMethod is set so that taps
     * reach the span.
     */
    private void makeLinksURL(TextView textView, String[] links, ClickableSpan[] clickableSpans) {

        SpannableString spannableString = new SpannableString(textView.getText());
        ClickableSpan clickableSpan = clickableSpans[0];
        for (String link : links) {
            int startIndexOfLink = textView.getText().toString().indexOf(link);
            if (startIndexOfLink == -1) continue;
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }


    /**
     * Same steps as makeLinksURL, applied to phone numbers.
     */
    private void makeLinksMobile(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        SpannableString spannableString = new SpannableString(textView.getText());
        ClickableSpan clickableSpan = clickableSpans[0];
        for (String link : links) {
            int startIndexOfLink = textView.getText().toString().indexOf(link);
            if (startIndexOfLink == -1) continue;
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }



    /**
     * Matches case-insensitively and returns the shared containedUrls field rather than a new
     * list.
     */
    private ArrayList<String> extractUrls(String input) {
        containedUrls.clear();
        String pattern=  "\\(?\\b(https?|http://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.]*[-A-Za-z0-9+&amp;@#/%=~_()|]";
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        while (m.find()) {
            containedUrls.add(input.substring(m.start(0), m.end(0)));
        }
        return containedUrls;
    }

    /**
     * Builds a new local list and leaves the mobileList field untouched. The pattern takes an
     * optional +91, 91 or 0 prefix with an optional hyphen, then a 9 and nine more digits. For
     * example, "call +91-9123456789" yields "+91-9123456789".
     */
    private ArrayList<String> extractPhoneNumber(String mobileNumber) {
        ArrayList<String> mobileList = new ArrayList<>();

        String pattern = "(\\+91(-)?|91(-)?|0(-)?)?(9)[0-9]{9}";
        Matcher matcher = Pattern.compile(pattern).matcher(mobileNumber);
        while (matcher.find()) {
            mobileList.add(mobileNumber.substring(matcher.start(0), matcher.end(0)));
        }
        return mobileList;
    }


    /**
     * notification is the row text as displayed and is used only for sharing. The item to preview
     * is looked up by position when the sheet opens.
     */
    public void showBottomSheetDialog(final int position, final String notification) {
        View view = activity.getLayoutInflater().inflate(R.layout.notification_bottom_sheet_item_layout, null);

        final RelativeLayout previewActionRelativeLayout = view.findViewById(R.id.previewActionRelativeLayout);
        final RelativeLayout shareActionRelativeLayout = view.findViewById(R.id.shareActionRelativeLayout);

        // The sheet is shown before its listeners are attached; each action dismisses it after
        // acting.
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(view);
        dialog.show();
        // The item is captured when the sheet opens, so the preview uses it even if a later
        // setList re-sorts the list.
        final Notification previewItem = notificationList.get(position);

        previewActionRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Notification notification = previewItem;
                // A bitmap of 1024 KB or more is removed from the item while the activity starts,
                // then put back so this row keeps showing it; smaller bitmaps go along with the
                // item. For example, a 1000x1000 ARGB_8888 bitmap is about 3906 KB and takes the
                // removal path.
                if(notification.getImage() != null) {
                    Intent intent = new Intent(activity, NotificationViewActivity.class);
                    intent.putExtra("notificationObj", notification);
                    // large bitmaps are dropped before being passed in the intent
                    if(sizeOf(notification.getImage()) < 1024){
                        activity.startActivity(intent);
                        dialog.dismiss();
                    } else {
                        Bitmap image = notification.getImage();
                        notification.setImage(null);
                        activity.startActivity(intent);
                        notification.setImage(image);
                        dialog.dismiss();
                    }

                } else {
                    Intent intent = new Intent(activity, NotificationViewActivity.class);
                    intent.putExtra("notificationObj", notification);
                    activity.startActivity(intent);
                    dialog.dismiss();

                }

            }
        });

        shareActionRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the row text passed into this method, then logs the share to analytics.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sample Clinic App");
                i.putExtra(android.content.Intent.EXTRA_TEXT,notification);
                i.setType("text/plain");
                activity.startActivity(Intent.createChooser(i, "Share Via"));
                AnalyticsApplication.setDataTOServer("Share " + activity.getResources().getString(R.string.analytics_notification_list)
                        , "Share", "Click");
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the bitmap size in whole kilobytes, truncated by integer division. From KitKat on it
     * counts the allocated buffer, which can exceed the pixel data of a reused bitmap.
     */
    private int sizeOf(Bitmap data) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return data.getAllocationByteCount()/1024;
        }
        return data.getByteCount()/1024;
    }



    /**
     * The animation callbacks take no action.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (zoomAnimation == animation) {

        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
