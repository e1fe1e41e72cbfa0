/*
 * Runs the account requests against the server and hands their results to registered observers:
 * anonymous session creation, login, logout, session check, password change, notification
 * registration and app-detail lookup. The anonymous request is built directly with Volley. Every
 * other request gets a fresh NetworkInteraction with this object registered and a tag set, and its
 * reply comes back through networkInteractionDataChangedJsonObject or
 * networkIneractionErrorDataChanged, which route on that tag. Login and session results are
 * written into DoctorDataProvider before observers are told. All state lives on one eagerly built
 * singleton with a single slot per observer kind, so the last registration in each slot wins.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.iid.InstanceID;
import com.lorrelix.neodoctor.models.AppDetail;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataProvider implements NetworkInteraction.NetworkInteractionDataObserverJsonObject, NetworkInteraction.NetworkInteractionDataObserver {
    /**
     * Created at class load. The private constructor makes getInstance the only way in, so every
     * screen shares the observers, queue and token below.
     */
    private static UserDataProvider ourInstance = new UserDataProvider();
    private UserDataObserver userDataProviderObserver;
    private UserDataObserverGenerateToken userDataObserverGenerateToken;
    /**
     * Request tags: each call sets one on its NetworkInteraction and the reply handlers compare
     * against it, so the values must stay distinct from each other.
     */
    private int TAG_LOGIN = 100;
    private int TAG_LOGOUT = 101;
    private int TAG_ALREADY_LOGIN = 102;
    private int TAG_CHANGE_PASSWORD = 103;
    private final int TAG_NOTIFY = 104;
    private final int TAG_GET = 105;
    public final static int TAG_APP_DETAIL = 106;
    public final static String NOTIFICATION_SHARED_PREF_KEY = "com.lorrelix.neodoctor.key";
    public final static String NOTIFICATION_TOKEN_SHARED_PREF_KEY_STR = "emailKey";
    /**
     * Filled from the "token" response header of the anonymous-user request. It becomes null if a
     * reply lacks that header, because Map.get returns null for a missing key.
     */
    public String TOKEN_VALUE;
    private AppDetailObserver appDetailObserver;
    /**
     * Held only while an app-detail request is in flight; both the success and the error branch
     * for that tag reset it to null.
     */
    private Activity activity;
    private RequestQueue requestQueue;

    public static UserDataProvider getInstance() {
        return ourInstance;
    }

    private UserDataProvider() {

    }

    /**
     * POSTs with no body. The result goes to the token observer, not the user observer, and all
     * calls share one RequestQueue.
     */
    public void createAnnonymousUser(final Activity activity) {
        // Built once, lazily, from the application context, so the queue does not keep a reference
        // to the first Activity passed in.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        }
        String android_device_id;
        // The Instance ID of this app install, sent below as the deviceToken header.
        android_device_id = InstanceID.getInstance(activity).getId();
        String requestString = NetworkConstants.BASE_URL + NetworkConstants.ANONYMOUS_USER;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, requestString, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        notifyObserverGenerateToken(response, activity);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        errorObserverGenerateToken(activity, error);
                    }
                })

        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap();
                headers.put("secretKey", "YOUR_SECRET_KEY");
                headers.put("deviceToken", android_device_id);
                return headers;
            }

            // Volley runs this on its worker thread before delivering onResponse, so TOKEN_VALUE
            // is already updated when the token observer is called.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                int mStatusCode = response.statusCode;
                Map<String, String> headers = response.headers;
                // The session token comes back in the response headers
                TOKEN_VALUE = headers.get("token");
                return super.parseNetworkResponse(response);
            }
        };

        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Credentials are read from DoctorDataProvider, so they must be set there before this call. If
     * a put fails, the body is sent without that field.
     */
    public void userLogin(Activity activity) {
        JSONObject jBody = new JSONObject();
        try {
            jBody.put("userName", DoctorDataProvider.getInstance().getEmail());
            jBody.put("password", DoctorDataProvider.getInstance().getPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = TAG_LOGIN;
        networkInteraction.postData(activity, "/login", jBody);
    }

    public void userLogOut(Activity activity) {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = TAG_LOGOUT;
        networkInteraction.postData(activity, "/logout", null);
    }

    public void userAlreadyLogin(Activity activity) {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = TAG_ALREADY_LOGIN;
        // A GET on the same /login path checks an existing session. Success is reported to the
        // token observer, and errors go to both the token and the user observer.
        networkInteraction.getDataJsonObject(activity, "/login");
    }

    public void notificationService(Activity activity, String token) {
        JSONObject jBody = new JSONObject();
        try {
            jBody.put("notificationToken", token);
            jBody.put("osType", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = TAG_NOTIFY;
        networkInteraction.postData(activity, NetworkConstants.NOTIFICATION_SERVICE, jBody);
    }

    public void getAppDetail(Activity activity) {
        // Kept on the instance until the reply arrives, as well as passed to NetworkInteraction.
        this.activity = activity;
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = TAG_APP_DETAIL;
        networkInteraction.activity = activity;
        // The package name and platform are appended to the APP_DETAIL path as fixed text, not
        // taken from the running app.
        networkInteraction.getDataJsonObject(activity, NetworkConstants.APP_DETAIL + "com.lorrelix.vasundharadoctor/Android");
    }

    /**
     * Sends the old, new and confirmation values as read from DoctorDataProvider; the reply's
     * "Message" is shown as a toast in the handler below.
     */
    public void changePassword(Activity activity) {
        JSONObject jBody = new JSONObject();
        try {
            jBody.put("oldPassword", DoctorDataProvider.getInstance().getOldPassword());
            jBody.put("newPassword", DoctorDataProvider.getInstance().getNewPassword());
            jBody.put("confirmPassword", DoctorDataProvider.getInstance().getConfPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_CHANGE_PASSWORD;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.postData(activity, "/changepassword", jBody);
    }

    @Override
    public void networkInteractionDataChangedJsonArray(JSONArray jsonArray, NetworkInteraction networkInteraction, Activity activity) {

    }

    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, NetworkInteraction networkInteraction, Activity activity) {
        // Tags are distinct, so at most one of these independent if blocks runs per reply.
        if (networkInteraction.tag == TAG_LOGIN) {

            Doctor objCurrent = DoctorDataProvider.getInstance().makeDoctor(jsonObject);
            // A null Doctor leaves the previously stored one in place, but the user observer is
            // notified either way.
            if (objCurrent != null) {
                DoctorDataProvider.getInstance().setObjCurrentDoctor(objCurrent);
            }
            notifyObserver();

        }
        if (networkInteraction.tag == TAG_GET) {
            notifyObserver();
        }
        if (networkInteraction.tag == TAG_APP_DETAIL) {
            this.activity = null;
            if (jsonObject != null) {
                try {
                    AppDetail appDetail = new AppDetail();
                    // isNull is true both for a missing key and for JSON null, so an absent field
                    // is simply left unset on the AppDetail.
                    if (!jsonObject.isNull("idAppDetail")) {
                        int idAppDetail = jsonObject.getInt("idAppDetail");
                        appDetail.setIdAppDetail(idAppDetail);
                    }
                    if (!jsonObject.isNull("versionNumber")) {
                        String versionNumber = jsonObject.getString("versionNumber");
                        appDetail.setVersionNumber(versionNumber);
                    }
                    if (!jsonObject.isNull("remark")) {
                        String remarm = jsonObject.getString("remark");
                        appDetail.setRemark(remarm);
                    }
                    if (!jsonObject.isNull("svnRevisionBuildNumber")) {
                        // getInt throws if the value cannot be read as a number. The catch then
                        // drops the whole reply, and no observer is notified.
                        int buildNumber = jsonObject.getInt("svnRevisionBuildNumber");
                        appDetail.setBuildNumber(buildNumber);
                    }
                    notifyAppDetailObserver(appDetail);
                } catch (JSONException e) {
                    e.getMessage();
                }
            }

        }
        if (networkInteraction.tag == TAG_LOGOUT) {
            // Queues a new anonymous session request straight away, and its answer arrives later
            // through the token observer. The user observer is notified now, after the staff names
            // are cleared.
            createAnnonymousUser(activity);
            DoctorDataProvider.getInstance().setStaffFirstName(null);
            DoctorDataProvider.getInstance().setStaffLastName(null);
            notifyObserver();
        }
        if (networkInteraction.tag == TAG_ALREADY_LOGIN) {
            // Stores the makeDoctor result as returned, then tells the token observer rather than
            // the user observer.
            Doctor objCurrent = DoctorDataProvider.getInstance().makeDoctor(jsonObject);
            DoctorDataProvider.getInstance().setObjCurrentDoctor(objCurrent);
            notifyObserverForAlreadyLogin();
        }
        if (networkInteraction.tag == TAG_CHANGE_PASSWORD) {
            if (jsonObject != null) {
                String password = null;
                try {
                    // getString throws when "Message" is missing, which skips the toast. The user
                    // observer is still notified below, also when jsonObject is null.
                    password = jsonObject.getString("Message");
                    Toast.makeText(activity, "" + password, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            notifyObserver();
        }
    }

    @Override
    public void networkIneractionErrorDataChangedJsonArray(Activity activity, NetworkInteraction networkInteraction, VolleyError volleyError) {

    }

    /**
     * Errors for every tag, app detail included, go to the user observer. App detail and
     * already-login errors also reach their own observers.
     */
    @Override
    public void networkIneractionErrorDataChanged(Activity activity, NetworkInteraction networkInteraction, VolleyError volleyError) {
        if (networkInteraction.tag == TAG_APP_DETAIL) {
            this.activity = null;
            if (appDetailObserver != null) {
                appDetailObserver.errorDataObserver(activity, volleyError);
            }
        }
        if (networkInteraction.tag == TAG_ALREADY_LOGIN) {
            errorObserverGenerateToken(activity, volleyError);
        }
        errorObserver(activity, volleyError);
    }

    /**
     * Replaces any earlier observer; only one user observer is held at a time.
     */
    public void addObserver(UserDataObserver observer) {
        userDataProviderObserver = observer;
    }

    /**
     * Clears the slot only when the same instance is passed, so an old screen removing itself does
     * not drop a newer registration.
     */
    public void removeObserver(UserDataObserver observer) {
        if (userDataProviderObserver == observer) {
            userDataProviderObserver = null;
        }
    }

    public void notifyObserver() {
        if (userDataProviderObserver != null) {
            userDataProviderObserver.dataChangedObserver();
        }
    }

    public void addAppDetailObserver(AppDetailObserver observer) {
        appDetailObserver = observer;
    }

    /**
     * Same identity check as the other removeObserver, applied to the app-detail slot.
     */
    public void removeObserver(AppDetailObserver observer) {
        if (appDetailObserver == observer) {
            appDetailObserver = null;
        }
    }

    public void notifyAppDetailObserver(AppDetail appDetail) {
        if (appDetailObserver != null) {
            appDetailObserver.dataChangedAppDetail(appDetail);
        }
    }

    public interface AppDetailObserver {
        void dataChangedAppDetail(AppDetail appDetail);

        void errorDataObserver(Activity activity, VolleyError error);
    }

    /**
     * Receives login, logout and password-change results, plus errors for every tag.
     */
    public interface UserDataObserver {
        void dataChangedObserver();

        void errorDataObserver(Activity activity, VolleyError error);
    }

    public void errorObserver(Activity activity, VolleyError error) {
        if (userDataProviderObserver != null) {
            userDataProviderObserver.errorDataObserver(activity, error);
        }
    }

    public void addObserverToken(UserDataObserverGenerateToken observer) {
        userDataObserverGenerateToken = observer;
    }

    public void removeObserverToken(UserDataObserverGenerateToken observer) {
        if (userDataObserverGenerateToken == observer) {
            userDataObserverGenerateToken = null;
        }
    }

    public void notifyObserverGenerateToken(JSONObject jsonObject, Activity activity) {
        if (userDataObserverGenerateToken != null) {
            userDataObserverGenerateToken.userDataChangeGenerateToken(jsonObject, activity);
        }
    }

    public void notifyObserverForAlreadyLogin() {
        if (userDataObserverGenerateToken != null) {
            userDataObserverGenerateToken.dataChangedObserverForAlreadyLogin();
        }
    }

    public void errorObserverGenerateToken(Activity activity, VolleyError error) {
        if (userDataObserverGenerateToken != null) {
            userDataObserverGenerateToken.errorDataObserver(activity, error);
        }
    }

    /**
     * Receives the anonymous-user reply, the already-login success, and the errors of those two
     * requests.
     */
    public interface UserDataObserverGenerateToken {
        void userDataChangeGenerateToken(JSONObject jsonObject, Activity activity);

        void errorDataObserver(Activity activity, VolleyError error);

        void dataChangedObserverForAlreadyLogin();
    }
}
