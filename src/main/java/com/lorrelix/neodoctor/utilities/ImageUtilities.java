/*
 * Each call starts its own thread. The thread downloads the page into memory and scans every meta
 * and link tag into a map from lowercased key to content. From that map it picks the title,
 * description, image and canonical URL, falling back to the title element, the plain description
 * tag and the post-redirect URL. The notification is filled on the worker thread, and only the
 * listener call is posted to the main looper.
 */
package com.lorrelix.neodoctor.utilities;

import android.os.Handler;
import android.os.Looper;

import com.lorrelix.neodoctor.interfaces.OnNotificationPostUrlPreviewListner;
import com.lorrelix.neodoctor.models.Notification;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a link preview: fetches the page off the UI thread, reads its Open Graph tags into the
 * notification, and hands the notification back on the main thread. Whatever could not be read
 * stays null.
 */
public class ImageUtilities {
    /**
     * Matches one whole opening meta or link tag, in any letter case; its text is then split into
     * attributes.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("<(meta|link)\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Matches name="value" or name='value': group 1 is the attribute name, group 3 a double-quoted
     * value and group 4 a single-quoted one; unquoted values are not matched.
     */
    private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
    /**
     * Captures the text of the first title element whose content has no '<'.
     */
    private static final Pattern TITLE_PATTERN = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);

    public static void makePostImageUrl(final String url, final Notification notification,
                                        final OnNotificationPostUrlPreviewListner listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String title = null, description = null, image = null, canonical = null, finalUrl = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    try {
                        InputStream inputStream = connection.getInputStream();
                        try {
                            byte[] buffer = new byte[8192];
                            int length;
                            while ((length = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, length);
                            }
                        } finally {
                            inputStream.close();
                        }
                        // Read after the body so it reflects any redirects the connection
                        // followed; it later serves as the base for the image URL.
                        finalUrl = connection.getURL().toString();
                    } finally {
                        connection.disconnect();
                    }
                    // The body is decoded as UTF-8, whatever charset the page declares.
                    String html = outputStream.toString("UTF-8");

                    HashMap<String, String> meta = new HashMap<>();
                    Matcher tagMatcher = TAG_PATTERN.matcher(html);
                    while (tagMatcher.find()) {
                        HashMap<String, String> attributes = new HashMap<>();
                        Matcher attributeMatcher = ATTRIBUTE_PATTERN.matcher(tagMatcher.group());
                        while (attributeMatcher.find()) {
                            String value = attributeMatcher.group(3) != null ? attributeMatcher.group(3) : attributeMatcher.group(4);
                            attributes.put(attributeMatcher.group(1).toLowerCase(), value);
                        }
                        // property takes precedence over name, so <meta property="og:title"
                        // content="Hi"> gives the entry og:title -> Hi.
                        String key = attributes.containsKey("property") ? attributes.get("property") : attributes.get("name");
                        // The first tag for a key wins, later duplicates are ignored, and tags
                        // without content are skipped.
                        if (key != null && attributes.get("content") != null && !meta.containsKey(key.toLowerCase())) {
                            meta.put(key.toLowerCase(), attributes.get("content"));
                        }
                        // A later canonical link replaces an earlier one.
                        if ("canonical".equalsIgnoreCase(attributes.get("rel"))) {
                            canonical = attributes.get("href");
                        }
                    }
                    Matcher titleMatcher = TITLE_PATTERN.matcher(html);
                    // og:title is preferred, then the trimmed title element, else null.
                    title = meta.containsKey("og:title") ? meta.get("og:title")
                            : titleMatcher.find() ? titleMatcher.group(1).trim() : null;
                    description = meta.containsKey("og:description") ? meta.get("og:description") : meta.get("description");
                    if (meta.get("og:image") != null) {
                        // A relative og:image such as /img.png is resolved against finalUrl,
                        // giving an absolute address on the final page's host.
                        image = new URL(new URL(finalUrl), meta.get("og:image")).toString();
                    }
                    if (canonical == null) {
                        // A canonical link tag takes precedence over og:url, and og:url over the
                        // final URL.
                        canonical = meta.containsKey("og:url") ? meta.get("og:url") : finalUrl;
                    }
                } catch (Exception e) {
                    // Any failure stops parsing where it happened; values found before it are kept
                    // and the rest stay null.
                    e.printStackTrace();
                }
                // The notification is written even after a failure, so any earlier preview values
                // are overwritten, with null where nothing was found.
                notification.setTitle(title);
                notification.setDescription(description);
                notification.setConnonicalUrl(canonical);
                notification.setFinalUrl(finalUrl);
                notification.setPreviewImageUrl(image);
                // The listener always runs on the main thread, whether or not the fetch succeeded.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNotificationObject(notification);
                    }
                });
            }
        }).start();
    }
}
