/*
 * Sends authenticated Volley requests to NetworkConstants.BASE_URL plus a caller-given path and
 * passes the outcome to the observer registered on the instance. Every request method first stores
 * the calling Activity in the activity field. It then sets the same retry policy and adds the
 * request to one static RequestQueue; headers are built from UserSingleton when Volley sends the
 * request. JSON arrays go to the array observer and JSON objects to the object observer. A failure
 * with status 408 or 405 goes to tokenExpire, which shows the error and, after Ok, clears the
 * cached data singletons and opens HomeScreenActivity; most other failures dismiss any progress
 * dialog and show the response body in an alert.
 */
package com.lorrelix.neodoctor.networkInteraction;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.lorrelix.neodoctor.DepartmentDataProvider;
import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.NetworkInteraction;
import com.lorrelix.neodoctor.ReasonDataProvider;
import com.lorrelix.neodoctor.TimeSlotsDataProvider;
import com.lorrelix.neodoctor.activities.HomeScreenActivity;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.data_providers.GenerateOTPDataProvider;
import com.lorrelix.neodoctor.data_providers.ImageUploadDtaProvider;
import com.lorrelix.neodoctor.data_providers.MarketingRelatedDataProvider;
import com.lorrelix.neodoctor.data_providers.NotificationDP;
import com.lorrelix.neodoctor.data_providers.PatientIntentDataProvider;
import com.lorrelix.neodoctor.data_providers.StatisticsDataProvider;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkInteractionForAuthentication {

    /**
     * Overwritten by every request method, so tokenExpire acts on the Activity of the most recent
     * request made through this instance, not necessarily the one whose request failed.
     */
    public Activity activity;
    /**
     * Each observer field is a single slot; registering another observer of the same kind replaces
     * the earlier one rather than keeping both.
     */
    private NetworkInteractionJsonArrayDataObserver networkInteractionDataObserver;
    private NetworkInteractionJsonObjectDataObserver networkInteractionDataObserverJsonObject;
    private NetworkInteraction.NetworkInteractionImageDataObserver networkInteractionImageDataObserver;
    public String strTag;
    public int tag;
    public int idObj;
    public Object objectSource;
    /**
     * Optional; when a caller sets it, both alert error paths dismiss it before showing the alert,
     * so a spinner does not stay over the message.
     */
    public ProgressDialog progressDialog;
    /**
     * Also optional; stopped alongside progressDialog on the same alert error paths.
     */
    public DialogUtility dialogUtility;
    private String otp;
    /**
     * Static, so all instances share one queue and its worker threads instead of each request
     * creating its own.
     */
    private static RequestQueue sharedQueue;

    /**
     * Synchronized so two threads calling this while sharedQueue is still null cannot build two
     * queues; the application context is used so the long-lived queue does not keep a finished
     * Activity alive.
     */
    private static synchronized RequestQueue getSharedQueue(Activity activity) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(activity.getApplicationContext());
        }
        return sharedQueue;
    }

    /**
     * GET request that expects a JSON array. All calls share one RequestQueue built from the
     * application context.
     */
    public void getDataJsonArray(Activity activity, String path) {
        this.activity = activity;
        RequestQueue queue = getSharedQueue(activity);
        // The path is appended as-is with no separator added, so it must already fit how BASE_URL
        // ends.
        String url = NetworkConstants.BASE_URL + path;

        JsonArrayRequest stringRequest = new JsonArrayRequest(url,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                            // Volley delivers this on the main thread, so observers may touch
                            // views directly.
                            notifyDataObserverJsonArray(response,activity);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                       error.getMessage();


                        // 408 and 405 are both treated as an expired session. A failure with no
                        // networkResponse, such as a timeout or no connection, has no status and
                        // always takes the else branch.
                        if(error.networkResponse != null && (error.networkResponse.statusCode == 408 || error.networkResponse.statusCode == 405)) {
                            tokenExpire(error);
                        }
                        else
                        {
                            errorDataObserverJsonArray(activity, error);

                        }


                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, so the secret key and token
                // are read at send time, not when getDataJsonArray was called.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("secretKey", UserSingleton.getInstance().getSecretKey());
                params.put("token", UserSingleton.getInstance().getToken());
                // hospitalId is sent only once a hospital is set in UserSingleton; before that the
                // request carries just secretKey and token.
                if(UserSingleton.getInstance().getObjHospital()!=null){
                    params.put("hospitalId", String.valueOf(UserSingleton.getInstance().getObjHospital().getHospitalId()));  // getting hospitalId..
                }
                return params;
            }

            // Only delegates to JsonArrayRequest, so a body that is not a JSON array becomes a
            // Volley ParseError and reaches the error listener.
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
            }
        };

        // 150000 ms timeout, one retry, backoff multiplier 1.0: before the retry Volley adds
        // timeout times multiplier, so the second attempt waits 150000 + 150000 × 1.0 = 300000 ms,
        // and a request that never answers fails after about 450 seconds in total.
        stringRequest.setRetryPolicy(new
                DefaultRetryPolicy(150000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Unlike getDataJsonArray, sends the JSON body by POST, omits hospitalId, and takes the new
     * token from the response headers.
     */
    public void logoutPostData(Activity activity, String path, JSONObject jsonObject) {
        this.activity = activity;
        RequestQueue queue = getSharedQueue(activity);
        String url = NetworkConstants.BASE_URL + path;
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                            notifyDataObserverJsonObject(response,activity);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Same session check as getDataJsonArray; other failures use
                        // errorDataObserver, which shows an alert instead of calling the object
                        // observer.
                        if(error.networkResponse != null && (error.networkResponse.statusCode == 408 || error.networkResponse.statusCode == 405)) {
                            tokenExpire(error);
                        }
                        else
                        {
                            errorDataObserver(activity, error);
                        }




                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("secretKey", UserSingleton.getInstance().getSecretKey());
                params.put("token", UserSingleton.getInstance().getToken());
                return params;
            }
            // Storing required values.
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Runs on a Volley worker thread before onResponse, so the token is already
                // replaced when the observer is notified. If the response has no token header, get
                // returns null and the stored token becomes null.
                Map<String, String> responseHeaders = response.headers;
                UserSingleton.getInstance().setToken(responseHeaders.get("token"));
                return super.parseNetworkResponse(response);
            }
        };

        stringRequest.setRetryPolicy(new
                DefaultRetryPolicy(150000, 1, 1.0f));
        queue.add(stringRequest);
    }

    public String mobileNumber;
    /**
     * The number is kept in the public mobileNumber field and also sent as a mobileNumber request
     * header.
     */
    public void postDataForMobile(Activity activity, String path, JSONObject jsonObject, String mobileNumber) {
        this.mobileNumber = mobileNumber;
        this.activity = activity;
        RequestQueue queue = getSharedQueue(activity);
        String url = NetworkConstants.BASE_URL + path;
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                            notifyDataObserverJsonObject(response,activity);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(error.networkResponse != null && (error.networkResponse.statusCode == 408 || error.networkResponse.statusCode == 405)) {
                            tokenExpire(error);
                        }
                        else
                        {
                            // Here failures reach the object observer's error callback instead of
                            // an alert, so addObserverJsonObject must have been called before this
                            // request fails or this line throws a NullPointerException.
                            networkInteractionDataObserverJsonObject.networkInteractionErrorDataChanged(activity, NetworkInteractionForAuthentication.this, error);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Unlike the other requests in this class, secretKey here is a fixed string, not
                // the key held by UserSingleton.
                params.put("secretKey", "YOUR_SECRET_KEY");
                params.put("token", UserSingleton.getInstance().getToken());
                // This reads the captured parameter, not the field, so a later postDataForMobile
                // call on the same instance does not change this request's header.
                params.put("mobileNumber", mobileNumber);
                return params;
            }
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
            }
        };
        stringRequest.setRetryPolicy(new
                DefaultRetryPolicy(150000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Sends the body by POST with secretKey and token only; on success the object observer is
     * notified and, unlike logoutPostData, the stored token is left unchanged.
     */
    public void postDataForSubmitNotificationToken(Activity activity, String path, JSONObject jsonObject) {
        this.activity = activity;
        RequestQueue queue = getSharedQueue(activity);
        String url = NetworkConstants.BASE_URL + path;
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                            notifyDataObserverJsonObject(response,activity);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(error.networkResponse != null && (error.networkResponse.statusCode == 408 || error.networkResponse.statusCode == 405)) {
                            tokenExpire(error);
                        }
                        else
                        {
                            errorDataObserver(activity, error);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("secretKey", UserSingleton.getInstance().getSecretKey());
                params.put("token", UserSingleton.getInstance().getToken());

                return params;
            }
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
            }
        };
        stringRequest.setRetryPolicy(new
                DefaultRetryPolicy(150000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Sends the body by PUT to path, id and optional suffix joined with no separators: path
     * "doctor/", id 12 and suffix "/status" give BASE_URL + "doctor/12/status", and a null suffix
     * gives BASE_URL + "doctor/12".
     */
    public void updateData(Activity activity, String path, int id, JSONObject jsonObject, String suffix) {
        this.activity = activity;
        RequestQueue queue = getSharedQueue(activity);
        String url;
        if (suffix != null) {
            url = NetworkConstants.BASE_URL + path + id + suffix;
        } else {
            url = NetworkConstants.BASE_URL + path + id;
        }
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.PUT, url, jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                            notifyDataObserverJsonObject(response,activity);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every failure is printed to the log before the status check.
                        error.printStackTrace();
                        // A ServerError with any status other than 408/405 shows the error
                        // dialog. Other errors follow the usual 408/405 check.
                        if (error instanceof ServerError) {
                            if(error.networkResponse != null && (error.networkResponse.statusCode == 408 || error.networkResponse.statusCode == 405)) {
                                tokenExpire(error);
                            }
                            else
                            {
                                errorDataObserver(activity, error);
                            }
                        } else {
                            if(error.networkResponse != null && (error.networkResponse.statusCode == 408 || error.networkResponse.statusCode == 405)) {
                                tokenExpire(error);
                            }
                            else
                            {
                                errorDataObserver(activity, error);
                            }
                        }

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("secretKey", UserSingleton.getInstance().getSecretKey());
                params.put("token", UserSingleton.getInstance().getToken());
                if(UserSingleton.getInstance().getObjHospital()!=null){
                    params.put("hospitalId", String.valueOf(UserSingleton.getInstance().getObjHospital().getHospitalId()));  // getting hospitalId..
                }
                return params;
            }

            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
            }
        };
        stringRequest.setRetryPolicy(new
                DefaultRetryPolicy(150000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Same effect as updateObserverJsonArray: both replace the single array observer.
     */
    public void addObserverJsonArray(NetworkInteractionJsonArrayDataObserver networkInteractionDataObserver) {
        this.networkInteractionDataObserver = networkInteractionDataObserver;
    }

    public void updateObserverJsonArray(NetworkInteractionJsonArrayDataObserver networkInteractionDataObserver) {
        this.networkInteractionDataObserver = networkInteractionDataObserver;
    }

    /**
     * With no observer registered, the response is dropped silently.
     */
    public void notifyDataObserverJsonArray(JSONArray returnedValues, Activity activity) {
        if (networkInteractionDataObserver != null) {
            this.networkInteractionDataObserver.networkInteractionDataChangedJsonArray(returnedValues,this, activity);
        }
    }

    /**
     * Does not call the array observer's error callback; the failure reaches the user only as an
     * alert on the given activity.
     */
    public void errorDataObserverJsonArray(Activity activity, VolleyError error) {
        if(dialogUtility!=null) {
            dialogUtility.stopProgressDialog();
        }
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
        // A body is shown verbatim, for example a whole JSON error object; "Something is wrong"
        // appears only when the failure has no response or no body.
        if (error.networkResponse != null && error.networkResponse.data!=null) {
            try {
                // Every Java platform must support UTF-8, so the catch is not expected to run; if
                // it did, the alert would have no message.
                alertDialogBuilder.setMessage(new String(error.networkResponse.data,"utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The same body is decoded again and recorded as an ERROR analytics event; the no-body
            // branch records an empty label.
            AnalyticsApplication.setEvent(new String(error.networkResponse.data, Charset.forName("UTF-8")), AnalyticsApplication.EventCategory.ERROR);
        } else {
            alertDialogBuilder.setMessage("Something is wrong");
            AnalyticsApplication.setEvent("", AnalyticsApplication.EventCategory.ERROR);
        }
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Only closes the alert; unlike tokenExpire, Ok here does not log out.
                arg0.dismiss();
            }
        });
        alertDialogBuilder.show();
    }


    public void addObserverJsonObject(NetworkInteractionJsonObjectDataObserver networkInteractionDataObserver) {
        this.networkInteractionDataObserverJsonObject = networkInteractionDataObserver;
    }

    public void updateObserverJsonObject(NetworkInteractionJsonObjectDataObserver networkInteractionDataObserver) {
        this.networkInteractionDataObserverJsonObject = networkInteractionDataObserver;
    }

    /**
     * Called for each object request's success; with no observer, the response is discarded.
     */
    public void notifyDataObserverJsonObject(JSONObject returnedValues, Activity activity) {
            if(networkInteractionDataObserverJsonObject!=null) {
                this.networkInteractionDataObserverJsonObject.networkInteractionDataChangedJsonObject(returnedValues, this, activity);
            }
    }

    /**
     * Same steps as errorDataObserverJsonArray, used by every object request here except
     * postDataForMobile.
     */
    public void errorDataObserver(Activity activity, VolleyError error) {
        if(dialogUtility!=null) {
            dialogUtility.stopProgressDialog();
        }
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
        if (error.networkResponse != null && error.networkResponse.data!=null) {
            try {
                alertDialogBuilder.setMessage(new String(error.networkResponse.data,"utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AnalyticsApplication.setEvent(new String(error.networkResponse.data, Charset.forName("UTF-8")), AnalyticsApplication.EventCategory.ERROR);
        } else {
            alertDialogBuilder.setMessage("Something is wrong");
            AnalyticsApplication.setEvent("", AnalyticsApplication.EventCategory.ERROR);
        }
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    public interface NetworkInteractionJsonArrayDataObserver {
        void networkInteractionDataChangedJsonArray(JSONArray responce,NetworkInteractionForAuthentication networkInteraction, Activity activity);
        void networkInteractionErrorDataChangedJsonArray(Activity activity,NetworkInteractionForAuthentication networkInteraction, VolleyError error);
    }

    /**
     * Within this class, networkInteractionErrorDataChanged is reached only from
     * postDataForMobile's error path.
     */
    public interface NetworkInteractionJsonObjectDataObserver {
        void networkInteractionDataChangedJsonObject(JSONObject responce,NetworkInteractionForAuthentication networkInteraction, Activity activity);
        void networkInteractionErrorDataChanged(Activity activity,NetworkInteractionForAuthentication networkInteraction, VolleyError error);
    }

    public void addObserverImage(NetworkInteraction.NetworkInteractionImageDataObserver dataObserver) {
        this.networkInteractionImageDataObserver = dataObserver;
    }

    /**
     * Clears the slot only when the given observer is the one registered, so an old observer
     * removing itself cannot drop a newer one.
     */
    public void removeObserverImage(NetworkInteraction.NetworkInteractionImageDataObserver dataObserver) {
        if (this.networkInteractionImageDataObserver == dataObserver) {
            this.networkInteractionImageDataObserver = null;
        }
    }

    public interface NetworkInteractionImageDataObserver {
        void imageHandler(Activity activity,NetworkInteraction networkInteraction, Bitmap bitmap);
    }

    public void notifyDataObserverJsonObjectForImage(JSONObject returnedValues, Activity activity) {
    }

    /**
     * Does nothing for a null activity. Otherwise it empties the user session and each cached data
     * provider before opening HomeScreenActivity, so the next screen starts without the previous
     * user's data.
     */
    public void goToLogOut(Activity activity){
        if(activity != null) {
            UserSingleton.getInstance().clearSingleton();
            DoctorDataProvider.getInstance().clearSingleton();
            TimeSlotsDataProvider.getInstance().clearSingleton();
            PatientIntentDataProvider.getInstance().clearSingleton();
            ReasonDataProvider.getInstance().clearSingleton();
            StatisticsDataProvider.getInstance().clearSingleton();
            // Fully qualified because a different class with the same simple name, from the
            // data_providers package, is imported above.
            com.lorrelix.neodoctor.PatientIntentDataProvider.getInstance().clearSingleton();
            GenerateOTPDataProvider.getInstance().clearSingleton();
            ImageUploadDtaProvider.getInstance().clearSingleton();
            MarketingRelatedDataProvider.getInstance().clearSingleton();
            NotificationDP.getInstance().clearSingleton();
            DepartmentDataProvider.getOurInstance().clearSingleton();

            activity.startActivity(new Intent(activity, HomeScreenActivity.class));
        }
    }

    /**
     * Uses the activity field rather than a parameter, so it acts on the Activity of the latest
     * request on this instance; when the field is null, nothing happens.
     */
    public void tokenExpire(final VolleyError volleyError){

        if(activity != null) {
            // Posting to the UI thread lets this be called from any thread; when already on the
            // main thread, as from a Volley error listener, the Runnable runs at once.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
                    // VolleyError.getMessage can be null, for example for a plain server error,
                    // and the alert then shows no text.
                    alertDialogBuilder.setMessage(volleyError.getMessage());
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                          arg0.dismiss();
                           // Logout happens only through this button; the dialog keeps the default
                           // cancelable setting, so dismissing it with Back leaves the session in
                           // place.
                           goToLogOut(activity);
                        }
                    });
                    alertDialogBuilder.show();
                }});
        }
    }
}
