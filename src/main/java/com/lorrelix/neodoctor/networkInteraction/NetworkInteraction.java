package com.lorrelix.neodoctor.networkInteraction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorrelix.neodoctor.DepartmentDataProvider;
import com.lorrelix.neodoctor.NetworkConstants;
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

/**
 * This Class is responsible for networking with the server. It can be said that it is the main network class that
 * create requests and divert the response to appropiate callbacks.
 */
public class NetworkInteraction {
    /**
     * Each instance holds one activity and one observer per kind. A later request on the same
     * instance therefore redirects callbacks and the token-expiry prompt to whatever was set last.
     */
    public Object objectSource;
    public int tag;
    public String strTag;
    public String idObj;
    public Activity activity;
    public ProgressDialog progressDialog;
    public DialogUtility dialogUtility;
    public String mobileNumber;
    private String otp;
    private NetworkInteractionJsonArrayDataObserver networkInteractionDataObserver;
    private NetworkInteractionJsonObjectDataObserver
            networkInteractionDataObserverJsonObject;
    private NetworkInteractionImageDataObserver
            networkInteractionImageDataObserver;
    private static RequestQueue sharedRequestQueue;

    private static synchronized RequestQueue getRequestQueue(Activity activity) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    /**
     * Download image using the glide library.
     *
     * @param image    Url String of the image.
     * @param activity Activity from where the request is executing.
     */
    public void downloadImage(String image, final Activity activity) {

        // Disk and memory caching are both off, so every call fetches the image from the URL
        // again. Glide.with(activity) ties the load to that activity's lifecycle.
        Glide.with(activity).load(image).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<?
                            super Bitmap> glideAnimation) {
                        notifyImageHandler(activity, resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // A failed load is reported as a null bitmap, so the observer always gets
                        // exactly one call per download.
                        notifyImageHandler(activity, null);
                    }
                });
    }

    /**
     * Download cover Image from the server using glide library
     *
     * @param image    Url of the picture
     * @param activity Activity from where the request is executing
     */
    public void downloadCoverImage(String image, final Activity activity) {
        // Caching is off here too. Only success is handled, so the observer gets no call when a
        // cover download fails.
        Glide.with(activity).load(image).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<?
                            super Bitmap> glideAnimation) {
                        // Cover images go to coverImageHandler, so one observer can tell them
                        // apart from images loaded by downloadImage.
                        notifyCoverImageHandler(activity, resource);
                    }
                });
    }


    /**
     * Perform get request for getting data in the form of jsonarray
     *
     * @param activity Activity from where class is called
     * @param endPoint extra parameters appended to the base url of the server
     */
    public void getDataJsonArray(final Activity activity, String endPoint) {
        // tokenExpire reads this field, not the parameter, so it must be set before the request is
        // queued. Without it, a 408 or 405 response shows no prompt and does not log out.
        this.activity = activity;
        RequestQueue requestQueue = getRequestQueue(activity);
        // endPoint is appended to the base URL as it is, so it must already carry any path
        // separator or query string the server expects.
        String url = NetworkConstants.BASE_URL + endPoint;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                notifyDataObserverJsonArray(response, activity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = error.getMessage();
                // Status 408 and 405 are both treated as an expired token and lead to the logout
                // prompt instead of the error alert. Any other status, or no response at all (a
                // timeout or no connection), goes to the error alert.
                if (error.networkResponse != null
                        && ((error.networkResponse.statusCode == 408) || (error.networkResponse.statusCode == 405))) {
                    tokenExpire(error);
                } else {
                    errorDataObserver(activity, error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley builds headers when it sends the request, so they carry the session
                // values current at that moment, including on the retry. hospitalId is sent only
                // once a hospital object is set.
                params.put("secretKey", UserSingleton.getInstance().getSecretKey());
                params.put("token", UserSingleton.getInstance().getToken());
                if (UserSingleton.getInstance().getObjHospital() != null) {
                    params.put("hospitalId", String.valueOf(UserSingleton.getInstance().getObjHospital().getHospitalId()));
                }
                return params;
            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };

        // The timeout is 150000 ms, with one retry and a backoff multiplier of 1.0. The retry's
        // timeout grows to 150000 + 150000 × 1.0 = 300000 ms, so an unresponsive server can hold
        // the request for about 450 s before the error listener runs.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, 1.0f));
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Perform get request for getting data in the form of Json Object
     *
     * @param activity Activity from where class is called
     * @param endPoint extra parameters appended to the base url of the server
     */
    public void getDataJsonObject(final Activity activity, String endPoint) {
        this.activity = activity;
        RequestQueue requestQueue = getRequestQueue(activity);
        String url = NetworkConstants.BASE_URL + endPoint;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                notifyDataObserverJsonObject(response, activity);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = error.getMessage();

                // tag is read when the error arrives, not when the request is made. It must be set
                // before the call and left unchanged while the request is in flight.
                if (error.networkResponse != null
                        && ((error.networkResponse.statusCode == 408) || (error.networkResponse.statusCode == 405))) {
                    tokenExpire(error);
                } else {

                    // requests tagged 106 report the error without showing the alert dialog
                    if (tag == 106) {
                        errorDataObserverForAppDetails(activity, error);
                    } else {
                        errorDataObserver(activity, error);
                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("secretKey", UserSingleton.getInstance().getSecretKey());
                params.put("token", UserSingleton.getInstance().getToken());
                if (UserSingleton.getInstance().getObjHospital() != null) {
                    params.put("hospitalId", String.valueOf(UserSingleton.getInstance().getObjHospital().getHospitalId()));
                }
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(150000, 1, 1.0f));

        requestQueue.add(jsonObjReq);
    }


    /**
     * Perform Sign Up request
     *
     * @param activity Activity from where class is called
     * @param endPoint extra parameters appended to the base url of the server
     * @param params   JsonObject in the form of parameters to be sent to the server
     */
    public void signUp(final Activity activity, String endPoint, JSONObject params) {
        this.activity = activity;
        RequestQueue requestQueue = getRequestQueue(activity);
        String url = NetworkConstants.BASE_URL + endPoint;
        // String.valueOf turns a null params into the text "null", so a body is always present.
        // The raw JsonRequest takes its result type from parseNetworkResponse below, which is why
        // the listener can cast to JSONArray.
        JsonRequest jsonArrayRequest = new JsonRequest(url, String.valueOf(params), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                notifyDataObserverJsonArray((JSONArray) response, activity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors from this request never go to tokenExpire, so a 408 or 405 here shows the
                // generic error alert.
                errorDataObserver(activity, error);
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Sign-up sends no hospitalId header, even when a hospital object is set.
                params.put("secretKey", UserSingleton.getInstance().getSecretKey());
                params.put("token", UserSingleton.getInstance().getToken());
                return params;
            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                // A body that is empty or is not a JSON array reaches the success listener as an
                // empty array. Parse failures here never reach the error listener.
                String jsonString = "";
                JSONArray array = new JSONArray();
                if (response != null) {
                    try {
                        jsonString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                        array = new JSONArray(jsonString);
                    } catch (Exception e) {
                    }
                }
                return Response.success(array,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, 1.0f));
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Perform post request for getting of Json Array type and setting data on notification setting.
     *
     * @param activity Activity from where class is called
     * @param endPoint extra parameters appended to the base url of the server
     * @param params   JsonArray params object for sending to the server
     */
    public void postDataForNotificationSetting(final Activity activity, String endPoint, JSONArray params) {
        this.activity = activity;
        RequestQueue requestQueue = getRequestQueue(activity);
        String url = NetworkConstants.BASE_URL + endPoint;


        // The body is the array's JSON text, but the reply is read as a single JSON object below.
        JsonRequest jsonArrayRequest = new JsonRequest(url, String.valueOf(params), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                notifyDataObserverJsonArray((JSONArray) response, activity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorDataObserver(activity, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("secretKey", UserSingleton.getInstance().getSecretKey());
                params.put("token", UserSingleton.getInstance().getToken());
                if (UserSingleton.getInstance().getObjHospital() != null) {
                    params.put("hospitalId", String.valueOf(UserSingleton.getInstance().getObjHospital().getHospitalId()));
                }
                return params;
            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                String jsonString = "";
                JSONArray array = new JSONArray();
                if (response != null) {
                    try {
                        jsonString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                        // The single object in the reply becomes element 0, so the array observer
                        // can handle it. A body that is not an object arrives as an empty array
                        // through the success path.
                        JSONObject jsonObject = new JSONObject(jsonString);
                        array.put(jsonObject);
                    } catch (Exception e) {
                    }
                }
                return Response.success(array,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, 1.0f));

        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Perform post request for getting of Json Object type and setting data.
     *
     * @param activity Activity from where class is called
     * @param endPoint extra parameters appended to the base url of the server
     * @param params   JsonObject params for the server
     */
    public void postData(final Activity activity, String endPoint, JSONObject params) {
        this.activity = activity;
        RequestQueue requestQueue = getRequestQueue(activity);
        String url = NetworkConstants.BASE_URL + endPoint;
        // params becomes the JSON body, and a null params sends no body.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        notifyDataObserverJsonObject(response, activity);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null
                        && ((error.networkResponse.statusCode == 408) || (error.networkResponse.statusCode == 405))) {
                    tokenExpire(error);
                } else {
                    errorDataObserver(activity, error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("secretKey", UserSingleton.getInstance().getSecretKey());
                params.put("token", UserSingleton.getInstance().getToken());
                if (UserSingleton.getInstance().getObjHospital() != null) {
                    params.put("hospitalId", String.valueOf(UserSingleton.getInstance().getObjHospital().getHospitalId()));
                }
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(150000, 1, 1.0f));
        requestQueue.add(req);
    }

    /**
     * Perform post request for getting of Json Object type and setting data with mobile number.
     *
     * @param activity     Activity from where class is called
     * @param endPoint     extra parameters appended to the base url of the server
     * @param params       JsonObject params for the server
     * @param patientPhone patientPhone for setting in the header
     */

    public void postDataForMobile(final Activity activity, String endPoint, JSONObject params, String patientPhone) {

        // The number is kept on the instance for observers to read. The headers below use the
        // parameter directly.
        this.mobileNumber = patientPhone;
        this.activity = activity;

        RequestQueue requestQueue = getRequestQueue(activity);

        String url = NetworkConstants.BASE_URL + endPoint;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        notifyDataObserverJsonObject(response, activity);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null
                        && ((error.networkResponse.statusCode == 408) || (error.networkResponse.statusCode == 405))) {
                    tokenExpire(error);
                } else {
                    errorDataObserver(activity, error);
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("secretKey", UserSingleton.getInstance().getSecretKey());
                params.put("token", UserSingleton.getInstance().getToken());
                // A value of exactly four characters is sent as the one-time password, and
                // anything else as the mobile number. For example, "4821" goes out as
                // oneTimePassword and "9876543210" as mobileNumber. A null patientPhone throws
                // here when Volley builds the headers.
                if (patientPhone.length() == 4) {
                    params.put("oneTimePassword", patientPhone);

                } else {
                    params.put("mobileNumber", patientPhone);
                }
                if (UserSingleton.getInstance().getObjHospital() != null) {
                    params.put("hospitalId", String.valueOf(UserSingleton.getInstance().getObjHospital().getHospitalId()));
                }

                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(150000, 1, 1.0f));
        requestQueue.add(req);
    }

    /**
     * Perform update request
     *
     * @param activity Activity from where class is called
     * @param endPoint extra parameters appended to the base url of the server
     * @param params   JsonObject params for the server
     * @param objId    Id of the object
     */
    public void updateData(final Activity activity, String endPoint, JSONObject params, String objId) {


        this.activity = activity;
        RequestQueue requestQueue = getRequestQueue(activity);
        String url = NetworkConstants.BASE_URL + endPoint;
        // objId is appended with no separator, so endPoint must end where the id begins. For
        // example, "doctor/" with "12" gives the base URL plus "doctor/12". A null objId leaves
        // the URL as the endpoint alone.
        if (null != objId)
            url = url + objId;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        notifyDataObserverJsonObject(response, activity);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (error instanceof ServerError) {

                    if (error.networkResponse != null
                            && ((error.networkResponse.statusCode == 408) || (error.networkResponse.statusCode == 405))) {
                        tokenExpire(error);
                    } else {
                        errorDataObserver(activity, error);
                    }
                } else if (error.networkResponse != null
                        && ((error.networkResponse.statusCode == 408) || (error.networkResponse.statusCode == 405))) {
                    tokenExpire(error);
                } else {
                    errorDataObserver(activity, error);
                }

            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("secretKey", UserSingleton.getInstance().getSecretKey());
                params.put("token", UserSingleton.getInstance().getToken());
                if (UserSingleton.getInstance().getObjHospital() != null) {
                    params.put("hospitalId", String.valueOf(UserSingleton.getInstance().getObjHospital().getHospitalId()));
                }
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

        };

        req.setRetryPolicy(new DefaultRetryPolicy(150000, 1, 1.0f));

        requestQueue.add(req);
    }

    /**
     * Perform Delete Request
     *
     * @param activity Activity from where class is called
     * @param endPoint extra parameters appended to the base url of the server
     * @param id       Id of the object
     * @param params   JsonObject params for the server
     */
    public void deleteData(final Activity activity, String endPoint, int id, JSONObject params) {

        this.activity = activity;
        RequestQueue requestQueue = getRequestQueue(activity);
        String url;
        // An id of 0 means no id is appended, so 0 cannot address a real object through this
        // method.
        if (id != 0)
            url = NetworkConstants.BASE_URL + endPoint + id;
        else
            url = NetworkConstants.BASE_URL + endPoint;
        // params is sent as the body of the DELETE request, and a null params sends none.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.DELETE, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        notifyDataObserverJsonObject(response, activity);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (error instanceof ServerError) {

                    if (error.networkResponse != null
                            && ((error.networkResponse.statusCode == 408) || (error.networkResponse.statusCode == 405))) {
                        tokenExpire(error);
                    } else {
                        errorDataObserver(activity, error);
                    }
                } else if (error.networkResponse != null
                        && ((error.networkResponse.statusCode == 408) || (error.networkResponse.statusCode == 405))) {
                    tokenExpire(error);
                } else {
                    errorDataObserver(activity, error);
                }

            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("secretKey", UserSingleton.getInstance().getSecretKey());
                params.put("token", UserSingleton.getInstance().getToken());
                if (UserSingleton.getInstance().getObjHospital() != null) {
                    params.put("hospitalId", String.valueOf(UserSingleton.getInstance().getObjHospital().getHospitalId()));
                }
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(150000, 1, 1.0f));
        requestQueue.add(req);
    }


    /**
     * Observer Pattern implementation for responding to Event when data has changed.
     */
    public void addObserverJsonArray(NetworkInteractionJsonArrayDataObserver
                                             networkInteractionDataObserver) {
        // There is a single slot, so adding replaces any earlier observer. addObserverJsonArray
        // and updateObserverJsonArray do the same thing.
        this.networkInteractionDataObserver = networkInteractionDataObserver;
    }

    public void updateObserverJsonArray(NetworkInteractionJsonArrayDataObserver
                                                networkInteractionDataObserver) {
        this.networkInteractionDataObserver = networkInteractionDataObserver;
    }

    /**
     * Notifies the controller class about the data changed event
     *
     * @param jsonArrayData Data returned in the form of JsonArray
     * @param activity      Activity from where class is called
     */
    public void notifyDataObserverJsonArray(JSONArray jsonArrayData,
                                            final Activity activity) {

        // With no observer registered, the response is dropped without any notice.
        if (networkInteractionDataObserver != null)
            networkInteractionDataObserver.networkInteractionDataChangedJsonArray(jsonArrayData, this, activity);
    }

    /**
     * Notifies the controller class about the Error data  changed event
     *
     * @param activity Activity from where class is called
     * @param error    error data type
     */
    public void errorDataObserverJsonArray(final Activity activity, VolleyError error) {

        // This is the only path that reaches the array observer's error callback. The request
        // methods report errors through errorDataObserver instead.
        if (networkInteractionDataObserver != null)
            networkInteractionDataObserver.networkInteractionErrorDataChangedJsonArray(activity, this, error);
    }


    /**
     * Observer Pattern implementation for responding to Event when data has changed.
     */
    public void addObserverJsonObject(NetworkInteractionJsonObjectDataObserver networkInteractionDataObserverJsonObject) {
        // There is a single slot, so this replaces any earlier object observer. It is also the
        // observer that receives errors from array requests.
        this.networkInteractionDataObserverJsonObject = networkInteractionDataObserverJsonObject;
    }

    public void updateObserverJsonObject(NetworkInteractionJsonObjectDataObserver networkInteractionDataObserverJsonObject) {
        this.networkInteractionDataObserverJsonObject = networkInteractionDataObserverJsonObject;
    }

    /**
     * Notifies the controller class about the data changed event
     *
     * @param jsonArrayData Data returned in the form of JsonObject
     * @param activity      Activity from where class is called
     */
    public void notifyDataObserverJsonObject(JSONObject jsonArrayData, final Activity activity) {

        // With no observer registered, the response is dropped without any notice.
        if (networkInteractionDataObserverJsonObject != null)
            networkInteractionDataObserverJsonObject.networkInteractionDataChangedJsonObject(jsonArrayData, this, activity);
    }

    /**
     * Notifies the controller class about the Error data  changed event
     *
     * @param activity Activity from where class is called
     * @param error    error data type
     */
    public void errorDataObserver(final Activity activity, VolleyError error) {
        // Any progress indicator is closed first, so nothing is left spinning once the request has
        // failed.
        if (dialogUtility != null) {
            dialogUtility.stopProgressDialog();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Building the alert needs a live activity. Volley delivers errors on the main thread, so
        // the dialog can be shown here directly.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                // The server's error body becomes the alert text and is always decoded as UTF-8,
                // whatever charset the response declares.
                alertDialogBuilder.setMessage(new String(error.networkResponse.data, "utf-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            AnalyticsApplication.setEvent(new String(error.networkResponse.data, Charset.forName("utf-8")), AnalyticsApplication.EventCategory.ERROR);

        } else {
            // This branch covers timeouts and lost connections, where there is no response or no
            // body to show.
            alertDialogBuilder.setMessage("Something is wrong");
            AnalyticsApplication.setEvent("", AnalyticsApplication.EventCategory.ERROR);
        }
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.show();

        // The observer is notified after the alert is shown, so its callback runs while the alert
        // is on screen.
        if (networkInteractionDataObserverJsonObject != null)
            networkInteractionDataObserverJsonObject.networkInteractionErrorDataChanged(activity, this, error);
    }

    /**
     * Notifies the observer about an error without showing an alert dialog.
     *
     * @param activity Activity from where class is called
     * @param error    Error data type
     */
    public void errorDataObserverForAppDetails(final Activity activity, VolleyError error) {

        // This makes the same observer call as errorDataObserver but closes no dialog and shows no
        // alert. Any progress indicator must be closed by the observer.
        if (networkInteractionDataObserverJsonObject != null)
            networkInteractionDataObserverJsonObject.networkInteractionErrorDataChanged(activity, this, error);
    }

    /**
     * Observer Pattern for notifying changes in image related to an iamge.
     */

    public void addObserverImage(NetworkInteractionImageDataObserver networkInteractionImageDataObserver) {
        this.networkInteractionImageDataObserver = networkInteractionImageDataObserver;
    }

    public void removeObserverImage(NetworkInteractionImageDataObserver networkInteractionImageDataObserver) {
        // The slot is cleared only if the same observer is still registered, so a screen that has
        // been replaced cannot unregister its successor.
        if (this.networkInteractionImageDataObserver == networkInteractionImageDataObserver) {
            this.networkInteractionImageDataObserver = null;
        }
    }

    /**
     * Notifies the controller class for the image interaction.
     *
     * @param activity Activity from where class is called
     * @param bitmap   Bitmap Image type
     */
    public void notifyImageHandler(Activity activity, Bitmap bitmap) {
        // bitmap is null when the download in downloadImage failed, so observers must handle null.
        if (networkInteractionImageDataObserver != null)
            networkInteractionImageDataObserver.imageHandler(activity, this, bitmap);
    }


    /**
     * Notifies the handler when transaction with the coverImage is done.
     *
     * @param activity Activity from where class is called
     * @param bitmap   Bitmap type that return from the interaction
     */

    public void notifyCoverImageHandler(Activity activity, Bitmap bitmap) {
        if (networkInteractionImageDataObserver != null)
            networkInteractionImageDataObserver.coverImageHandler(activity, this, bitmap);
    }

    /**
     * Performs the logout process.
     *
     * @param activity Activity from where class is called
     */
    public void goToLogOut(final Activity activity) {
        // A null activity skips the whole logout, including clearing the cached providers.
        if (null != activity) {
            // Every provider is cleared before the home screen starts, so that screen never sees
            // data from the expired session.
            UserSingleton.getInstance().clearSingleton();
            DoctorDataProvider.getInstance().clearSingleton();
            TimeSlotsDataProvider.getInstance().clearSingleton();
            PatientIntentDataProvider.getInstance().clearSingleton();
            ReasonDataProvider.getInstance().clearSingleton();
            StatisticsDataProvider.getInstance().clearSingleton();
            // This name is fully qualified because a class with the same simple name is imported
            // from data_providers. Both are cleared.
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
     * Handle error in case when token expires and goes for the logout process.
     *
     * @param error VolleyError type
     */
    public void tokenExpire(VolleyError error) {

        if (activity != null) {
            // The dialog is posted to the UI thread. With a null activity field, the expiry is
            // ignored with no prompt and no logout.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                    // This message is shown for both 408 and 405 responses.
                    alertDialogBuilder.setMessage("You are not authenticate in QueueFromHome. Re-verification to continue.");
                    AnalyticsApplication.setEvent("You are not authenticate in QueueFromHome. Re-verification to continue popup show", AnalyticsApplication.EventCategory.ERROR);
                    alertDialogBuilder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();

                                    AnalyticsApplication.setEvent("ok button click", AnalyticsApplication.EventCategory.CLICK_ACTION);
                                    // Logout runs only from this button, after the dialog has been
                                    // dismissed.
                                    goToLogOut(activity);
                                }
                            });


                    AlertDialog alertDialog = alertDialogBuilder.show();

                }
            });


        }
    }

    /**
     * Interface for Image related interaction.
     */

    public interface NetworkInteractionImageDataObserver {
        /**
         * bitmap is null when the download failed.
         */
        void imageHandler(Activity activity, NetworkInteraction networkInteraction, Bitmap bitmap);

        /**
         * This is called only after a successful cover download.
         */
        void coverImageHandler(Activity activity, NetworkInteraction networkInteraction, Bitmap bitmap);
    }

    /**
     * Interface for carrying out jsonArray transaction
     */
    public interface NetworkInteractionJsonArrayDataObserver {
        void networkInteractionDataChangedJsonArray(JSONArray JsonArray, NetworkInteraction networkInteraction, Activity activity);

        /**
         * Only errorDataObserverJsonArray invokes this.
         */
        public void networkInteractionErrorDataChangedJsonArray(final Activity activity, NetworkInteraction networkInteraction, VolleyError error);
    }


    /**
     * Interface for carrying out jsonObject transaction
     */
    public interface NetworkInteractionJsonObjectDataObserver {
        void networkInteractionDataChangedJsonObject(JSONObject JsonObject, NetworkInteraction networkInteraction, Activity activity);

        /**
         * This receives errors from both object and array requests. It is called after the error
         * alert, or with no alert for requests tagged 106.
         */
        public void networkInteractionErrorDataChanged(final Activity activity, NetworkInteraction networkInteraction, VolleyError error);
    }
}
