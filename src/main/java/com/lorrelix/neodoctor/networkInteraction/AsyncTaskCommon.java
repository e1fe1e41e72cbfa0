/*
 * Runs one HTTP request on an AsyncTask worker thread with the Apache HTTP client and reports the
 * JSON result to a single registered observer. A caller registers the observer, then calls
 * getData, updateData or postData. Each of these stores the activity, full URL and method name and
 * starts execution. doInBackground builds the secretKey, token or deviceToken, OTP and hospitalId
 * headers from UserSingleton, sends the request, and routes success, error bodies and transport
 * failures to the observer. A 408 or 405 status instead shows a dialog whose button clears the
 * cached data singletons through goToLogOut and opens the home screen.
 */
package com.lorrelix.neodoctor.networkInteraction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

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

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskCommon extends AsyncTask<String, Void, JSONObject> {
    private Activity activity;
    private String url;
    private String serviceMethod;
    private String base64Str;
    /**
     * serviceMethod is compared case-insensitively against these public strings in doInBackground.
     * Changing one changes which branch a call takes.
     */
    public String get = "GET";
    public String update = "PUT";
    public String post = "POST";
    public String delete = "DELETE";
    public boolean getJsonObject;
    private NetworkInteractionDataObserver networkInteractionDataObserver;
    /**
     * Set only by postData. Null means no oneTimePassword header is sent.
     */
    private String oneTimePassword;
    public int tag;

    @Override
    protected JSONObject doInBackground(final String... arg0) {
        HttpClient client = new DefaultHttpClient();

        // Header values are produced when the client asks for them during execute. They reflect
        // UserSingleton at send time, not when the header object was created.
        Header header = new Header() {
            @Override
            public String getValue() {
                String value = UserSingleton.getInstance().getSecretKey();
                return value;
            }

            @Override
            public HeaderElement[] getElements() throws ParseException {
                return new HeaderElement[0];
            }

            @Override
            public String getName() {
                return "secretKey";
            }
        };

        // Only the exact anonymous-user URL sends the device id under the name deviceToken. Every
        // other URL sends the session token under the name token.
        Header header1 = new Header() {
            @Override
            public String getName() {
                if (url.equals(NetworkConstants.BASE_URL + NetworkConstants.ANONYMOUS_USER))
                    return "deviceToken";
                else
                    return "token";
            }

            @Override
            public String getValue() {
                String value;
                if (url.equals(NetworkConstants.BASE_URL + NetworkConstants.ANONYMOUS_USER))
                    value = UserSingleton.getInstance().getDeviceId();
                else
                    value = UserSingleton.getInstance().getToken();
                return value;
            }

            @Override
            public HeaderElement[] getElements() throws ParseException {

                return new HeaderElement[0];
            }

        };

        Header otpheader = null;
        if (this.oneTimePassword != null) {
            otpheader = new Header() {
                @Override
                public String getValue() {
                    return oneTimePassword;
                }

                @Override
                public HeaderElement[] getElements() throws ParseException {
                    return new HeaderElement[0];
                }

                @Override
                public String getName() {
                    return "oneTimePassword";
                }
            };
        }
        Header header2 = null;
        // this condition will skip until a hospital gets selected. and the
        // object is Null
        // as long as the hospital object isn't the Null the below flow will
        // assume that the user has already selected the hosptial
        if (url.equals(NetworkConstants.BASE_URL + NetworkConstants.ANONYMOUS_USER)
                && url.equals(NetworkConstants.BASE_URL + NetworkConstants.SUBMIT_OTP)) {

        } else if (UserSingleton.getInstance().getObjHospital() != null) {
            // Added only when objHospital is set at this point. The value is read again at send
            // time and would be null if the hospital were cleared in between.
            header2 = new Header() {
                @Override
                public String getValue() {
                    String value = null;
                    if (UserSingleton.getInstance().getObjHospital() != null) {
                        value = String.valueOf(UserSingleton.getInstance().getObjHospital().getHospitalId());
                    }
                    return value;
                }

                @Override
                public HeaderElement[] getElements() throws ParseException {
                    return new HeaderElement[0];
                }

                @Override
                public String getName() {
                    return "hospitalId";
                }
            };
        }

        Header[] headers;
        // The OTP header takes precedence. When both an OTP and a hospital are present, hospitalId
        // is left out, so a request carries either three headers or the two base ones.
        if (otpheader != null)
            headers = new Header[]{header, header1, otpheader};
        else if (header2 != null)
            headers = new Header[]{header, header1, header2};
        else
            headers = new Header[]{header, header1};
        header.getValue();
        header1.getValue();
        JSONObject js = null;
        // Only the get, update and post strings lead to a request. Any other method string sends
        // nothing and null is returned. Observer callbacks reached from here run on this worker
        // thread, not the UI thread.
        if (serviceMethod.equalsIgnoreCase(get)) {
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeaders(headers);
            try {
                HttpResponse response = client.execute(httpGet);
                // The body is read before the status is checked, so error bodies can be parsed as
                // JSON too.
                String responceString = EntityUtils.toString(response.getEntity(), "UTF-8");
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    try {
                        JSONObject job = new JSONObject(responceString);
                        // 408 and 405 are treated as an expired session. The raw body text is
                        // shown in a dialog and the user is then logged out, and the observer gets
                        // no error callback in this case.
                        if (response.getStatusLine().getStatusCode() == 408 || response.getStatusLine().getStatusCode() == 405) {
                            this.tokenExpire(responceString);
                        } else {
                            errorDataObserverJsonArray(job);
                        }
                    } catch (JSONException e) {
                        // An error body that is not a JSON object reaches no observer callback at
                        // all.
                        e.printStackTrace();
                    }
                }
                try {
                    // The body is parsed again whatever the status. For a JSON error body, js is
                    // still returned even though the observer only received the error callback.
                    js = new JSONObject(responceString);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        notifyDataObserverJsonObject(js);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // A transport failure passes the exception message, which may be null, to the
                // error callback. js stays null.
                e.printStackTrace();
                if (networkInteractionDataObserver != null) {
                    networkInteractionDataObserver.networkIneractionErrorDataChangedJsonArray(e.getMessage(), this);
                }
            }
        }
        // Follows the GET branch step for step, including the 408/405 handling and status-gated
        // notification.
        if (serviceMethod.equalsIgnoreCase(update)) {
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeaders(headers);
            try {
                HttpResponse response = client.execute(httpGet);
                String responceString = EntityUtils.toString(response.getEntity(), "UTF-8");
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    try {
                        JSONObject job = new JSONObject(responceString);
                        if (response.getStatusLine().getStatusCode() == 408 || response.getStatusLine().getStatusCode() == 405) {
                            this.tokenExpire(responceString);
                        } else {
                            errorDataObserverJsonArray(job);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    js = new JSONObject(responceString);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        notifyDataObserverJsonObject(js);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (networkInteractionDataObserver != null) {
                    networkInteractionDataObserver.networkIneractionErrorDataChangedJsonArray(e.getMessage(), this);
                }
            }
        }

        if (serviceMethod.equalsIgnoreCase(post)) {
            // Only headers are set on this request; no request entity is attached here.
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeaders(headers);
            try {
                HttpResponse response = client.execute(httpPost);
                if (response.getAllHeaders() != null) {
                    // A token header in the response replaces and persists the session token
                    // before the body is examined, even when the status is an error. Only the
                    // first such header is used.
                    Header[] tokenH = response.getHeaders("token");
                    if (tokenH.length > 0) {
                        String token = tokenH[0].getValue();
                        UserSingleton userSinglton = UserSingleton.getInstance();
                        userSinglton.setToken(token);
                    }
                }
                String responceString = EntityUtils.toString(response.getEntity(), "UTF-8");
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    try {
                        JSONObject job = new JSONObject(responceString);
                        if (response.getStatusLine().getStatusCode() == 408 || response.getStatusLine().getStatusCode() == 405) {
                            this.tokenExpire(responceString);
                        } else {
                            errorDataObserverJsonArray(job);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    js = new JSONObject(responceString);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        notifyDataObserverJsonObject(js);
                    }
                } catch (JSONException e) {
                    // the response is not an object, try it as an array
                    try {
                        // An array body goes to the array callback whatever the status code, and
                        // js stays null. A body that is neither an object nor an array produces no
                        // callback.
                        JSONArray jsonArray = new JSONArray(responceString);
                        notifyDataObserverJsonArray(jsonArray);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (networkInteractionDataObserver != null) {
                    networkInteractionDataObserver.networkIneractionErrorDataChangedJsonArray(e.getMessage(), this);
                }
            }
        }

        // Runs after whichever branch executed and releases the client's connections before the
        // result is returned.
        client.getConnectionManager().shutdown();
        return js;
    }

    /**
     * to get data
     *
     * @param activity
     * @param api
     * @param serviceMethod :get
     */
    public void getData(Activity activity, String api, String serviceMethod) {
        this.activity = activity;
        // The api path is appended to BASE_URL. Header naming compares this exact string with
        // BASE_URL plus ANONYMOUS_USER.
        this.url = NetworkConstants.BASE_URL + api;
        this.serviceMethod = serviceMethod;
        // AsyncTask allows execute only once per instance, so each request needs a new
        // AsyncTaskCommon.
        this.execute();
    }

    /**
     * to update data
     *
     * @param activity
     * @param api
     * @param serviceMethod :update
     */
    public void updateData(Activity activity, String api, String serviceMethod) {
        this.activity = activity;
        this.url = NetworkConstants.BASE_URL + api;
        this.serviceMethod = serviceMethod;
        this.execute();
    }

    /**
     * to post data
     *
     * @param activity
     * @param api
     * @param serviceMethod :post
     */
    public void postData(Activity activity, String api, String serviceMethod, String otp) {

        this.activity = activity;
        this.url = NetworkConstants.BASE_URL + api;
        this.serviceMethod = serviceMethod;
        // otp may be null, in which case only the base headers and possibly hospitalId are sent.
        this.oneTimePassword = otp;
        this.execute();

    }

    /**
     * to handle network response either via array or object
     *
     * @param networkInteractionDataObserver
     */
    public void addObserverJsonArray(NetworkInteractionDataObserver networkInteractionDataObserver) {
        this.networkInteractionDataObserver = networkInteractionDataObserver;
    }


    /**
     * Both add methods write the same single field, so a later call replaces the earlier observer.
     */
    public void addObserverJsonObject(NetworkInteractionDataObserver networkInteractionDataObserver) {
        this.networkInteractionDataObserver = networkInteractionDataObserver;
    }

    public void notifyDataObserverJsonArray(JSONArray jsonArray) {
        if (this.networkInteractionDataObserver != null) {
            this.networkInteractionDataObserver.networkInteractionDataChangedJsonArray(jsonArray, this);
        }
    }

    public void notifyDataObserverJsonObject(JSONObject jsonObject) {
        if (this.networkInteractionDataObserver != null) {
            this.networkInteractionDataObserver.networkInteractionDataChangedJsonObject(jsonObject, this);

        }
    }


    /*
     * passes the "Message" of an error response to the observer
     */

    public void errorDataObserverJsonArray(JSONObject jObj) {
        if (networkInteractionDataObserver != null) {
            String line1 = null;

            // A missing or JSON-null Message leaves line1 null, and the observer is still called
            // with null.
            if (!jObj.isNull("Message")) {
                try {
                    line1 = jObj.getString("Message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            networkInteractionDataObserver.networkIneractionErrorDataChangedJsonArray(line1, this);
        }
    }


    /**
     * clear the cached data and go to the home screen after token expire.
     */
    public void goToLogOut(Activity activity) {
        // A null activity skips both the clearing and the navigation.
        if (activity != null) {
            // UserSingleton.clearSingleton rebuilds from preferences, so the persisted token, ids
            // and secret key remain after this step. Only the in-memory hospital, doctor, staff
            // and list are reset.
            UserSingleton.getInstance().clearSingleton();
            DoctorDataProvider.getInstance().clearSingleton();
            TimeSlotsDataProvider.getInstance().clearSingleton();
            PatientIntentDataProvider.getInstance().clearSingleton();
            ReasonDataProvider.getInstance().clearSingleton();
            StatisticsDataProvider.getInstance().clearSingleton();
            com.lorrelix.neodoctor.PatientIntentDataProvider.getInstance().clearSingleton();
            GenerateOTPDataProvider.getInstance().clearSingleton();
            ImageUploadDtaProvider.getInstance().clearSingleton();
            MarketingRelatedDataProvider.getInstance().clearSingleton();
            NotificationDP.getInstance().clearSingleton();
            DepartmentDataProvider.getOurInstance().clearSingleton();
            // Starts the home screen with a plain intent. The current activity is not finished
            // here.
            Intent intent = new Intent(activity, HomeScreenActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Token expired
     *
     * @param message
     */
    public void tokenExpire(final String message) {
        // Reached from doInBackground, so the dialog is posted to the UI thread. activity must
        // have been set by getData, updateData or postData first.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goToLogOut(activity);
                    }
                });
                alertDialog.show();
            }
        });
    }


    /**
     * interface created which can be implemented by any observing calls.
     */
    public interface NetworkInteractionDataObserver {
        public void networkInteractionDataChangedJsonArray(JSONArray jsonArray, AsyncTaskCommon object);

        public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, AsyncTaskCommon object);

        /**
         * error holds the server's Message or the exception message, and may be null.
         */
        public void networkIneractionErrorDataChangedJsonArray(String error, AsyncTaskCommon object);
    }
}
