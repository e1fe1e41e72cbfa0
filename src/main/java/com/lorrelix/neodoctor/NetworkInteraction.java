/*
 * Wraps Volley JSON requests and a Glide bitmap load for screens, and hands each result to
 * whichever observer is registered on the instance. Each request method adds
 * NetworkConstants.BASE_URL to the front of a path, attaches secretKey and token headers, sets a
 * 150-second timeout and queues the request on one process-wide queue. Successful replies go to
 * the JSON-array or JSON-object observer. Status 408 or 405 goes to tokenExpire, which shows the
 * error in a dialog and, on Ok, clears the session singletons and opens HomeScreenActivity. Other
 * failures go to the matching error callback. The request methods record the calling activity in a
 * shared field that tokenExpire reads later, so a later call on the same instance changes which
 * screen shows that dialog.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorrelix.neodoctor.activities.HomeScreenActivity;
import com.lorrelix.neodoctor.data_providers.GenerateOTPDataProvider;
import com.lorrelix.neodoctor.data_providers.ImageUploadDtaProvider;
import com.lorrelix.neodoctor.data_providers.MarketingRelatedDataProvider;
import com.lorrelix.neodoctor.data_providers.NotificationDP;
import com.lorrelix.neodoctor.data_providers.StatisticsDataProvider;
import com.lorrelix.neodoctor.models.UserSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Observer slots and the activity field live on the instance, so two requests issued through one
 * instance report to the same observers and the same screen.
 */
public class NetworkInteraction {

    public String strTag;

    public int idObj;

    public Object objectSource;

    public int tag;

    /**
     * Overwritten by every request method except downloadImage, and read only by tokenExpire.
     * While it is still null, tokenExpire does nothing.
     */
    public Activity activity;

    private String otp;

    /**
     * Set by postDataForMobile. The header built there reads the method parameter, which holds the
     * same value.
     */
    public String mobileNumber;

    /**
     * Static, so every instance and every screen shares one queue. It is built from the
     * application context, so it keeps no reference to the activity that first asked for it.
     */
    private static RequestQueue sharedQueue;

    /**
     * synchronized makes the null check and the creation one atomic step, so two threads calling
     * this for the first time at once cannot build two queues.
     */
    private static synchronized RequestQueue getQueue(Activity activity)
    {
        if(sharedQueue == null)
        {
            sharedQueue = Volley.newRequestQueue(activity.getApplicationContext());
        }
        return sharedQueue;
    }

    /**
     * Loads the URL as a Bitmap with both disk and memory caching switched off, so each call
     * fetches the image from the network again. Only onResourceReady is overridden, so the image
     * observer hears nothing when a load fails. The observer gets the activity passed here, not
     * the activity field.
     */
    public void downloadImage(String urlOfImage, final Activity activity)
    {
        Glide.with(activity)
                .load(urlOfImage)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                notifyImageHandler(activity, bitmap);
            }

        });

    }

    /**
     * GET request that expects a JSON array body. urlString is appended to BASE_URL with no
     * separator added, so the two must join into a valid path by themselves.
     */
    public void getDataJsonArray(final Activity activity, String urlString)
    {
        // Recorded before queuing so that tokenExpire, which the error listener may call, has a
        // screen to show its dialog on.
        this.activity = activity;

        // Uses one queue shared by all calls, created on first use.
        RequestQueue queue = getQueue(activity);

        urlString = NetworkConstants.BASE_URL + urlString;

        JsonArrayRequest jsObjRequest = new JsonArrayRequest (urlString,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                       notifyDataObserverJsonArray(response, activity);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error){

                String errorString = error.getMessage();

                NetworkResponse networkResponse = error.networkResponse;

                // A missing response, as with a timeout or no connection, counts as a failure
                // here. An error that still carries status 200 matches neither branch and notifies
                // nobody.
                if(networkResponse == null || networkResponse.statusCode != 200)
                {
                    // Only 408 and 405 are routed to the expiry dialog. Every other status, and a
                    // missing response, reaches the array error observer instead.
                    if(networkResponse != null && (networkResponse.statusCode == 408 ||
                            networkResponse.statusCode == 405))
                    {
                        tokenExpire(error);
                    }
                    else
                    {
                        errorDataObserverJsonArray(activity, error);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders () throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("secretKey", "SECRET_KEY_PLACEHOLDER");
                headers.put("token", UserDataProvider.getInstance().TOKEN_VALUE);

                return headers;
            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };

        // Initial timeout of 150 000 ms, with Volley's default of one retry and a backoff
        // multiplier of 1. The retry therefore waits 150 000 + 150 000 × 1 = 300 000 ms, so one
        // request can take up to 450 s before its error listener runs.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 150, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsObjRequest);
    }

    /**
     * Same flow as getDataJsonArray, but for a JSON object body and the object observer. Every
     * failure other than 408 or 405 goes to errorDataObserver, including a missing response or one
     * with status 200.
     */
    public void getDataJsonObject(final Activity activity, String urlString)
    {
        this.activity = activity;

        RequestQueue queue = getQueue(activity);

        urlString = NetworkConstants.BASE_URL + urlString;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, urlString,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        notifyDataObserverJsonObject(response, activity);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error){

                String errorString = error.getMessage();

                NetworkResponse networkResponse = error.networkResponse;

            if(networkResponse != null && (networkResponse.statusCode == 408 ||
                   networkResponse.statusCode == 405))
                {
                    tokenExpire(error);
                }
                else {
                    errorDataObserver(activity, error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders () throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Unlike the other request methods, the secretKey header here comes from
                // UserSingleton, read at send time.
                headers.put("secretKey", UserSingleton.getInstance().getSecretKey());
                headers.put("token", UserDataProvider.getInstance().TOKEN_VALUE);

                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 150, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsObjRequest);
    }

    /**
     * POSTs jsonObject as the request body. The reply goes to the object observer, the same as for
     * a GET.
     */
    public void postData(final Activity activity, String urlString, JSONObject jsonObject)
    {
        this.activity = activity;

        RequestQueue requestQueue = getQueue(activity);
        String Url = NetworkConstants.BASE_URL +urlString;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, Url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                notifyDataObserverJsonObject(response, activity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response)
            {
                NetworkResponse networkResponse = response.networkResponse;

                // A failure that still reports status 200 is ignored here, so neither the observer
                // nor the expiry dialog hears of it.
                if(networkResponse != null && networkResponse.statusCode == 200)
                {
                }
                else if(networkResponse != null && (networkResponse.statusCode == 408 ||
                  networkResponse.statusCode == 405))
                {
                    tokenExpire(response);
                }
                else
                {
                    errorDataObserver(activity, response);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("secretKey", "SECRET_KEY_PLACEHOLDER");
                headers.put("token", UserDataProvider.getInstance().TOKEN_VALUE);

                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 150, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(objectRequest);
    }

    /**
     * Same as postData, plus one extra header chosen by the length of mobileNumber. The value must
     * be non-null, because its length is read each time the headers are built.
     */
    public void postDataForMobile(final Activity activity, String urlString, JSONObject jsonObject, String mobileNumber)
    {
        this.mobileNumber = mobileNumber;
        this.activity = activity;

        RequestQueue requestQueue = getQueue(activity);
        String Url = NetworkConstants.BASE_URL +urlString;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, Url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                notifyDataObserverJsonObject(response, activity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response)
            {
                NetworkResponse networkResponse = response.networkResponse;

                if(networkResponse != null && networkResponse.statusCode == 200)
                {
                }
                else if(networkResponse != null && (networkResponse.statusCode == 408 ||
                        networkResponse.statusCode == 405))
                {
                    tokenExpire(response);
                }
                else
                {
                    errorDataObserver(activity, response);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("secretKey", "SECRET_KEY_PLACEHOLDER");
                headers.put("token", UserDataProvider.getInstance().TOKEN_VALUE);

                // A four-character value is sent as the one-time password
                if(mobileNumber.length() == 4)
                {
                    headers.put("oneTimePassword", mobileNumber);
                }
                else
                {
                    // Any other length, for example a ten-digit number, is sent under
                    // mobileNumber. A three- or five-character value also lands here.
                    headers.put("mobileNumber", mobileNumber);
                }

                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 150, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(objectRequest);
    }

    /**
     * PUTs jsonObject to BASE_URL + urlString + id, with strTag appended when it is non-null. For
     * example, urlString "doctor/", id 7 and strTag "/status" give BASE_URL + "doctor/7/status".
     * The strTag parameter hides the field of the same name, and this method leaves that field
     * unchanged.
     */
    public void updateData(final Activity activity, String urlString, int id, JSONObject jsonObject, String strTag)
    {
        this.activity = activity;

        RequestQueue requestQueue = getQueue(activity);

        String Url;

        if(strTag != null)
        {
            Url = NetworkConstants.BASE_URL +urlString + id + strTag;
        }
        else {
             Url = NetworkConstants.BASE_URL + urlString + id;
        }

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.PUT, Url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                notifyDataObserverJsonObject(response, activity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response)
            {
                // Prints the error's stack trace to standard error before routing it.
                response.printStackTrace();
                // Both branches route statuses the same way: 200 is ignored, 408 or 405 opens the
                // expiry dialog, and any other status goes to the object error observer.
                if (response instanceof ServerError)
                {
                    NetworkResponse networkResponse = response.networkResponse;

                    if(networkResponse.statusCode == 200)
                    {
                    }
                    else if(networkResponse.statusCode == 408 ||
                            networkResponse.statusCode == 405)
                    {
                        tokenExpire(response);
                    }
                    else
                    {
                        errorDataObserver(activity, response);
                    }

                }
                else
                {
                    NetworkResponse networkResponse = response.networkResponse;

                    if(networkResponse != null && networkResponse.statusCode == 200)
                    {
                    }
                    else if(networkResponse != null && (networkResponse.statusCode == 408 ||
                            networkResponse.statusCode == 405))
                    {
                        tokenExpire(response);
                    }
                    else
                    {
                        errorDataObserver(activity, response);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("secretKey", "SECRET_KEY_PLACEHOLDER");
                headers.put("token", UserDataProvider.getInstance().TOKEN_VALUE);

                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 150, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(objectRequest);
    }

    /**
     * Sends a DELETE to BASE_URL + urlString + id, with jsonObject as the body. For example,
     * "slots/" and 12 give BASE_URL + "slots/12". Error routing matches updateData, including the
     * ServerError split.
     */
    public void deleteData(final Activity activity, String urlString, int id, JSONObject jsonObject)
    {
        this.activity = activity;

        RequestQueue requestQueue = getQueue(activity);
        String Url = NetworkConstants.BASE_URL +urlString + id;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.DELETE, Url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                notifyDataObserverJsonObject(response, activity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response)
            {
                response.printStackTrace();
                if (response instanceof ServerError)
                {
                    NetworkResponse networkResponse = response.networkResponse;

                    if(networkResponse.statusCode == 200)
                    {
                    }
                    else if(networkResponse.statusCode == 408 ||
                            networkResponse.statusCode == 405)
                    {
                        tokenExpire(response);
                    }
                    else
                    {
                        errorDataObserver(activity, response);
                    }

                }
                else
                {
                    NetworkResponse networkResponse = response.networkResponse;

                    if(networkResponse != null && networkResponse.statusCode == 200)
                    {
                    }
                    else if(networkResponse != null && (networkResponse.statusCode == 408 ||
                            networkResponse.statusCode == 405))
                    {
                        tokenExpire(response);
                    }
                    else
                    {
                        errorDataObserver(activity, response);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("secretKey", "SECRET_KEY_PLACEHOLDER");
                headers.put("token", UserDataProvider.getInstance().TOKEN_VALUE);

                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 150, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(objectRequest);
    }

    /**
     * Callbacks for getDataJsonArray. Each one receives the NetworkInteraction that made the call,
     * so a single observer serving several instances can tell them apart.
     */
    public interface NetworkInteractionDataObserver
    {
        public void networkInteractionDataChangedJsonArray(JSONArray array, NetworkInteraction networkInteraction, Activity activity);

        public void networkIneractionErrorDataChangedJsonArray(Activity activity, NetworkInteraction networkInteraction, VolleyError error);
    }

    /**
     * A single slot: registering a second array observer replaces the first, and only the latest
     * one is told about replies.
     */
    private NetworkInteractionDataObserver networkInteractionDataObserver;

    public void addObserverJsonArray(NetworkInteractionDataObserver networkInteractionDataObserver){

        this.networkInteractionDataObserver = networkInteractionDataObserver;
    }

    /**
     * Does the same as addObserverJsonArray; both simply overwrite the one slot.
     */
    public void updateObserverJsonArray(NetworkInteractionDataObserver networkInteractionDataObserver){

        this.networkInteractionDataObserver = networkInteractionDataObserver;
    }


    /**
     * When no array observer is set, the parsed array is dropped without notice.
     */
    public void notifyDataObserverJsonArray(JSONArray array, Activity activity)

    {
        if (networkInteractionDataObserver != null)
        {
            networkInteractionDataObserver.networkInteractionDataChangedJsonArray (array, this, activity);
        }
    }

    /**
     * Receives the VolleyError unchanged, so the observer can inspect networkResponse and the
     * status code itself.
     */
    public void errorDataObserverJsonArray(Activity activity, VolleyError error)
    {
        if (networkInteractionDataObserver != null)
        {
            networkInteractionDataObserver.networkIneractionErrorDataChangedJsonArray (activity, this, error);
        }
    }

    /**
     * Used by every JSON-object request (GET, POST, PUT, DELETE, and the mobile POST) for both
     * replies and errors.
     */
    public interface NetworkInteractionDataObserverJsonObject
    {
        public void networkInteractionDataChangedJsonObject(JSONObject object, NetworkInteraction networkInteraction, Activity activity);

        public void networkIneractionErrorDataChanged(Activity activity, NetworkInteraction networkInteraction, VolleyError error);
    }

    /**
     * A single slot, separate from the array slot, so one instance can have one observer of each
     * kind at the same time.
     */
    private NetworkInteractionDataObserverJsonObject networkInteractionDataObserverJsonObject;

    public void addObserverJsonObject(NetworkInteractionDataObserverJsonObject networkInteractionDataObserverJsonObject){

        this.networkInteractionDataObserverJsonObject = networkInteractionDataObserverJsonObject;
    }

    public void updateObserverJsonObject(NetworkInteractionDataObserverJsonObject networkInteractionDataObserverJsonObject){

        this.networkInteractionDataObserverJsonObject = networkInteractionDataObserverJsonObject;
    }


    /**
     * Passes the parsed object along with this instance to the object observer, or drops it when
     * none is set.
     */
    public void notifyDataObserverJsonObject(JSONObject array, Activity activity)

    {
        if (networkInteractionDataObserverJsonObject != null)
        {
            networkInteractionDataObserverJsonObject.networkInteractionDataChangedJsonObject (array, this, activity);
        }
    }

    /**
     * The shared failure path for all object requests except the 408 and 405 statuses, which go to
     * tokenExpire instead. It does nothing without an observer.
     */
    public void errorDataObserver(Activity activity, VolleyError error)

    {
        if (networkInteractionDataObserverJsonObject != null)
        {
            networkInteractionDataObserverJsonObject.networkIneractionErrorDataChanged (activity, this, error);
        }
    }

    public interface NetworkInteractionImageDataObserver
    {
        public void imageHandler(Activity activity, NetworkInteraction networkInteraction, Bitmap bitmap);

    }

    /**
     * A single slot filled by addObserverImage and read when a Glide load in downloadImage
     * completes.
     */
    private NetworkInteractionImageDataObserver networkInteractionImageDataObserver;

    public void addObserverImage(NetworkInteractionImageDataObserver networkInteractionImageDataObserver){

        this.networkInteractionImageDataObserver = networkInteractionImageDataObserver;
    }

    /**
     * Clears the slot only if the registered observer is this exact instance, so removing an older
     * observer cannot detach a newer one that replaced it.
     */
    public void removeObserverImage(NetworkInteractionImageDataObserver observer) {
        if(networkInteractionImageDataObserver == observer) {
            networkInteractionImageDataObserver = null;
        }
    }

    /**
     * The bitmap arrives from Glide's target callback and is handed on with this instance, or
     * dropped when no image observer is set.
     */
    public void notifyImageHandler(Activity activity, Bitmap bitmap)


    {
        if (networkInteractionImageDataObserver != null)
        {
            networkInteractionImageDataObserver.imageHandler (activity, this, bitmap);
        }
    }



    /**
     * With a null activity nothing is cleared and no screen opens. Otherwise every listed data
     * holder is cleared first and then HomeScreenActivity is started. The intent has no flags, so
     * earlier activities stay in the back stack.
     */
    public void goToLogOut(Activity activity)
    {
        if(activity != null)
        {
            UserSingleton.getInstance().clearSingleton();
            com.lorrelix.neodoctor.data_providers.DoctorDataProvider.getInstance().clearSingleton();

            // Names used without a package and not imported here, such as TimeSlotsDataProvider,
            // resolve to classes in this class's own package.
            TimeSlotsDataProvider.getInstance().clearSingleton();

            // This fully qualified PatientIntentDataProvider comes from data_providers. The
            // unqualified one cleared below is a different class of the same simple name in this
            // package, and both are cleared.
            com.lorrelix.neodoctor.data_providers.PatientIntentDataProvider.getInstance().clearSingleton();

            ReasonDataProvider.getInstance().clearSingleton();

            StatisticsDataProvider.getInstance().clearSingleton();

            PatientIntentDataProvider.getInstance().clearSingleton();

            GenerateOTPDataProvider.getInstance().clearSingleton();

            ImageUploadDtaProvider.getInstance().clearSingleton();

            MarketingRelatedDataProvider.getInstance().clearSingleton();

            NotificationDP.getInstance().clearSingleton();

            // This holder exposes its instance through getOurInstance rather than getInstance.
            DepartmentDataProvider.getOurInstance().clearSingleton();

            // Started from the given activity, so the calling screen must still be able to start
            // activities.
            Intent intent = new Intent(activity, HomeScreenActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Uses the activity field, not a parameter, so the dialog appears on whichever screen last
     * started a request through this instance. If no request method has run yet, the error is
     * ignored.
     */
    public void tokenExpire(final VolleyError volleyError)
    {
        if(activity != null)
        {
            // runOnUiThread builds and shows the dialog on the main thread whichever thread calls
            // tokenExpire, because showing a dialog needs that thread.
            activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder (activity);
                // The dialog body is the VolleyError's own message, and no title is set.
                builder.setMessage (volleyError.getMessage ());
                builder.setPositiveButton ("Ok", new DialogInterface.OnClickListener () {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout happens only through this button. The builder's default
                        // cancelable setting lets Back close the dialog without logging out.
                        dialog.dismiss ();

                        goToLogOut (activity);
                    }
                });

                builder.show ();
            }
        });
        }
    }
}
