/*
 * Defines a Volley POST request that sends a JSON array body with session headers and parses the
 * reply as a JSON array. The constructor copies the secret key, the token and, when a hospital
 * object is set, its id into a header map that getHeaders returns on every send. Parsed arrays go
 * to the Volley listener passed in. Undecodable or non-array replies become a ParseError for the
 * error listener. A separate observer with array and error callbacks can be registered and
 * notified through the public helper methods.
 */
package com.lorrelix.neodoctor.networkInteraction;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.models.UserSingleton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskForJsonArray extends JsonRequest<JSONArray> {

    public String get = "GET";
    public String update = "PUT";
    public String post = "POST";
    public String delete = "DELETE";
    public boolean getJsonObject;
    public int tag;
    private Activity activity;
    private String url;
    private String serviceMethod;
    private String base64Str;
    private NetworkInteractionDataObserver networkInteractionDataObserver;
    private Response.Listener<JSONArray> mListener;
    private Map<String, String> mParam;

    /**
     * to handle network response as an array
     *
     * @param networkInteractionDataObserver
     */
    public void addObserverJsonArray(NetworkInteractionDataObserver networkInteractionDataObserver) {
        this.networkInteractionDataObserver = networkInteractionDataObserver;
    }


    public void notifyDataObserverJsonArray(JSONArray jsonArray) {
        if (this.networkInteractionDataObserver != null) {
            this.networkInteractionDataObserver.networkInteractionDataChangedJsonArray(jsonArray, this);
        }
    }


    public AsyncTaskForJsonArray(Activity ctx, String url, final JSONArray jsonObject, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The method is always POST. The array is serialised with String.valueOf, so a null array
        // is sent as the text null.
        super(Request.Method.POST, url, String.valueOf(jsonObject), listener, errorListener);
        mListener = listener;
        mParam = new HashMap<>();
        // Values are captured now. A token or hospital changed in UserSingleton after construction
        // is not reflected in this request's headers.
        mParam.put("secretKey", UserSingleton.getInstance().getSecretKey());
        mParam.put("token", UserSingleton.getInstance().getToken());
        if (UserSingleton.getInstance().getObjHospital() != null) {
            mParam.put("hospitalId", String.valueOf(UserSingleton.getInstance().getObjHospital().getHospitalId()));
        }
        this.activity = ctx;
        this.url = NetworkConstants.BASE_URL + url;

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the same map on every call, including retries.
        return mParam;
    }


    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            byte[] data = response.data;
            // The bytes are decoded with the charset named in the response headers before JSON
            // parsing.
            String jsonString = new String(data, HttpHeaderParser.parseCharset(response.headers));
            // Cache headers from the response are attached so Volley can cache the parsed result.
            return Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds are wrapped in a ParseError, which Volley hands to the error
            // listener given to the constructor.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        // Forwards the parsed array to the constructor's listener. The observer registered through
        // addObserverJsonArray is not notified here.
        mListener.onResponse(response);
    }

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
            networkInteractionDataObserver.networkInteractionErrorDataChangedJsonArray(line1, this);
        }
    }


    /**
     * interface created which can be implemented by any observing calls.
     */
    public interface NetworkInteractionDataObserver {
        public void networkInteractionDataChangedJsonArray(JSONArray jsonArray, AsyncTaskForJsonArray object);

        public void networkInteractionErrorDataChangedJsonArray(String error, AsyncTaskForJsonArray object);
    }
}
