/*
 * Sends the app's account and setup requests and turns their replies into model objects for one
 * registered observer. Each public request method builds a fresh request object of one of three
 * network helper kinds, stamps it with an integer tag, registers this instance as its observer and
 * fires it. The reply then comes back through one of the overridden callbacks, which branches on
 * that tag to parse hospitals, app benefits or app details, or to log out. A progress dialog is
 * shown when a request starts and closed in the callbacks, but only when the observer is an
 * Activity. The stored activity field is shared state: some callbacks have no activity argument
 * and use whichever activity a request method stored last.
 */
package com.lorrelix.neodoctor.data_providers;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.activities.DashBoardActivity;
import com.lorrelix.neodoctor.activities.HomeScreenActivity;
import com.lorrelix.neodoctor.models.AppBenefit;
import com.lorrelix.neodoctor.models.AppDetail;
import com.lorrelix.neodoctor.models.Hospital;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.networkInteraction.AsyncTaskCommon;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteractionForAuthentication;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataProvider implements
        NetworkInteractionForAuthentication.NetworkInteractionJsonObjectDataObserver, NetworkInteraction.NetworkInteractionJsonObjectDataObserver,
        AsyncTaskCommon.NetworkInteractionDataObserver, NetworkInteraction.NetworkInteractionJsonArrayDataObserver {

    //  Tags identifying which request a response belongs to
    private final int TAG_CREATE_ANNONYMUS = 101,
            TAG_SUBMIT_MOBILE_NO = 102,
            TAG_OTP_SUBMIT = 103,
            TAG_APP_DETAIL = 106,
            TAG_PROFILE_PIC_UPLOAD = 107,
            TAG_LOGOUT = 108,
            TAG_NOTIFY = 109,
            TAG_GET_APP_BENEFITS = 110, TAG_DOCTOR_SIGN_UP_FOR_NEW_HOSPITAL=111;

    /**
     * JSON keys read from each element of a hospital array reply: the nested hospital object and
     * the user id the doctor has in that hospital.
     */
    public static final String OBJECT_HOSPITAL = "objHospital", USER_ID_FOR_HOSPITAL = "userIdInHostital";
    private UserDataProviderObserver userDataProviderObserver;
    private DialogUtility dialogUtility;
    public String TOKEN_VALUE;

    /**
     * The dialog helper is built only when the observer is an Activity. For any other observer it
     * stays null, and every progress and alert call in this class is skipped.
     */
    public UserDataProvider(UserDataProviderObserver userDataProviderObserver) {
        this.userDataProviderObserver = userDataProviderObserver;
        if(userDataProviderObserver instanceof Activity){
            dialogUtility=new DialogUtility((Activity)userDataProviderObserver);
        }
    }

    /**
     * Stores the activity because the AsyncTaskCommon callbacks get no activity argument. The
     * reply arrives as a hospital array, or as a single object, in the AsyncTaskCommon callbacks
     * under TAG_CREATE_ANNONYMUS.
     */
    public void createAnnonymousUser(Activity activity) {
        if(dialogUtility!=null) {
            dialogUtility.startProgressDialog();
        }
        this.activity = activity;
        AsyncTaskCommon postDataAsyncTask = new AsyncTaskCommon();
        postDataAsyncTask.addObserverJsonArray(this);
        postDataAsyncTask.tag = TAG_CREATE_ANNONYMUS;
        postDataAsyncTask.postData(activity, NetworkConstants.ANONYMOUS_USER, postDataAsyncTask.post, null);
    }

    /**
     * The flag picks the endpoint: false sends the plain OTP-generation request, true sends the
     * one that verifies a user's mobile number. This method does not update the stored activity
     * field, and the request gets this provider's dialog helper directly.
     */
    public void generateOTP(Activity activity, String mobileNo, boolean isOTPForUserMobileVerification) {
        if(dialogUtility!=null) {
            dialogUtility.startProgressDialog(activity.getResources().getString(R.string.otp_generating));
        }
        String urlToGenerateOTP;
        if(!isOTPForUserMobileVerification){
            urlToGenerateOTP=NetworkConstants.GENERATE_OTP;
        }
        else{
            urlToGenerateOTP=NetworkConstants.GENERATE_OTP_TO_VERIFY_MOBILE_NO;
        }
        NetworkInteractionForAuthentication postDataAsyncTask = new NetworkInteractionForAuthentication();
        postDataAsyncTask.dialogUtility=dialogUtility;
        postDataAsyncTask.tag=TAG_SUBMIT_MOBILE_NO;
        postDataAsyncTask.addObserverJsonObject(this);
        postDataAsyncTask.postDataForMobile(activity, urlToGenerateOTP, null, mobileNo);
    }

    /**
     * Uses the same flag rule as generateOTP to choose the submit endpoint. The reply comes back
     * through the AsyncTaskCommon callbacks, where TAG_OTP_SUBMIT yields either a list of
     * hospitals or the raw JSON object.
     */
    public void submitOTP(Activity activity, String otp, boolean isOTPForUserMobileVerification) {
        if(dialogUtility!=null) {
            dialogUtility.startProgressDialog(activity.getResources().getString(R.string.otp_submitting));
        }
        String urlToSubmitOTP;
        if(!isOTPForUserMobileVerification){
            urlToSubmitOTP=NetworkConstants.SUBMIT_OTP;
        }
        else {
            urlToSubmitOTP=NetworkConstants.SUBMIT_OTP_TO_VERIFY_MOBILE_NO;
        }
        // The error callback shows its alert on this activity.
        this.activity = activity;
        AsyncTaskCommon postDataAsyncTask = new AsyncTaskCommon();
        postDataAsyncTask.addObserverJsonArray(this);
        postDataAsyncTask.tag = TAG_OTP_SUBMIT;
        postDataAsyncTask.postData(activity, urlToSubmitOTP, postDataAsyncTask.post, otp);
    }

    /**
     * Uses the caller's dialog helper rather than this provider's own. The reply arrives in the
     * NetworkInteraction array callback, where it is parsed into hospitals. This method does not
     * update the stored activity field, so that callback hands the observer the activity passed in
     * with the reply.
     */
    public void signUp(Activity activity, JSONObject jsonObject, DialogUtility dialogUtility){
        NetworkInteraction networkInteraction=new NetworkInteraction();
        networkInteraction.dialogUtility=dialogUtility;
        networkInteraction.tag=TAG_DOCTOR_SIGN_UP_FOR_NEW_HOSPITAL;
        networkInteraction.addObserverJsonArray(this);
        networkInteraction.signUp(activity, NetworkConstants.DOCTOR_SIGN_UP_FOR_NEW_HOSPITAL, jsonObject);
    }

    /**
     * The URL is APP_DETAIL followed by the package name and "/Android". For example, a package
     * name of com.example.app gives APP_DETAIL + "com.example.app/Android". On success the
     * observer gets an AppDetail. On failure the NetworkInteraction error callback opens the
     * dashboard instead of reporting the error.
     */
    public void getAppDetail(Activity activity) {
        if(dialogUtility!=null) {
            dialogUtility.startProgressDialog();
        }
        this.activity = activity;
        NetworkInteraction getDataForQrCode = new NetworkInteraction();
        getDataForQrCode.addObserverJsonObject(this);
        getDataForQrCode.tag = TAG_APP_DETAIL;
        getDataForQrCode.activity = activity;
        getDataForQrCode.getDataJsonObject(activity, NetworkConstants.APP_DETAIL + activity.getPackageName()+"/Android");
    }

    /**
     * Asks only for benefits of the "Doctor" app through the query string. No progress dialog is
     * started for this request.
     */
    public void getAppBenefits(Activity activity) {
        this.activity = activity;
        NetworkInteraction getDataForNotification = new NetworkInteraction();
        getDataForNotification.addObserverJsonArray(this);
        getDataForNotification.tag = TAG_GET_APP_BENEFITS;
        getDataForNotification.getDataJsonArray(activity, NetworkConstants.APP_BENEFITS+"?app=Doctor");
    }

    /**
     * A successful reply is not forwarded to the observer. The authentication callback clears the
     * locally stored user and returns to the home screen instead.
     */
    public void logoutUser(Activity activity){
        if(dialogUtility!=null) {
            dialogUtility.startProgressDialog();
        }
        this.activity=activity;

        NetworkInteractionForAuthentication networkInteractionForAuthentication=new NetworkInteractionForAuthentication();
        networkInteractionForAuthentication.tag=TAG_LOGOUT;
        networkInteractionForAuthentication.addObserverJsonObject(this);
        networkInteractionForAuthentication.logoutPostData(activity, NetworkConstants.LOGOUT_USER, null);
    }
    /**
     * The body is {"notificationToken": token, "osType": "Android"}. If building it throws a
     * JSONException, the trace is printed and the request is still sent with whatever fields were
     * added.
     */
    public void notificationService(Activity activity, String token){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("notificationToken",token);
            jsonObject.put("osType","Android");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkInteractionForAuthentication networkInteractionForAuthentication=new NetworkInteractionForAuthentication();
        networkInteractionForAuthentication.tag=TAG_NOTIFY;
        networkInteractionForAuthentication.addObserverJsonObject(this);
        networkInteractionForAuthentication.postDataForSubmitNotificationToken(activity, NetworkConstants.NOTIFICATION_SERVICE, jsonObject);
    }

    /**
     * Always closes the progress dialog, but detaches the observer only if it is the same instance
     * that was registered. Replies that arrive later skip delivery because every callback checks
     * for a null observer.
     */
    public void removeObserver(UserDataProviderObserver userDataProviderObserver1) {
        if(dialogUtility!=null) {
            dialogUtility.stopProgressDialog();
        }
        if (userDataProviderObserver == userDataProviderObserver1) {
            userDataProviderObserver = null;
        }
    }

    //  for handling authentication observers
    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject userInfo, NetworkInteractionForAuthentication networkInteractionForAuthentication, Activity activity) {
        if(dialogUtility!=null) {
            dialogUtility.stopProgressDialog();
        }

        if(networkInteractionForAuthentication.tag==TAG_PROFILE_PIC_UPLOAD) {
            if (userDataProviderObserver != null)
                userDataProviderObserver.userDataChange(userInfo, activity);
        }else if (networkInteractionForAuthentication.tag ==TAG_LOGOUT){
            // Logout clears persisted user data first, then starts the home screen and finishes
            // the current activity so the user cannot go back into the signed-in screen.
            UserSingleton.getInstance().clearLocallyPersistentUserInformation();
            Intent intent=new Intent(activity, HomeScreenActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }else {
            if (userDataProviderObserver != null)
                userDataProviderObserver.userDataChange(userInfo, activity);
        }
    }

    /**
     * What userDataChange receives depends on the request: a raw JSONObject, an ArrayList of
     * Hospital, or an ArrayList of AppBenefit. The receiver must check the type.
     * dataChangeAppDetails always receives an AppDetail.
     */
    public interface UserDataProviderObserver {
        public void userDataChange(Object userInformation, Activity activity);
        public void errorDataChanged(Activity activity, VolleyError volleyError);
        public void dataChangeAppDetails(Object userInformation, Activity activity);

    }

    /**
     * Holds the activity given to the most recent request method that stores it. Callbacks without
     * an activity argument use it, so the last caller's activity wins when requests overlap.
     */
    private Activity activity;

    @Override
    public void networkInteractionErrorDataChanged(Activity activity, NetworkInteractionForAuthentication networkInteractionForAuthentication, VolleyError volleyError) {

        if(dialogUtility!=null) {
            dialogUtility.stopProgressDialog();
        }
        // The activity used here is the callback's parameter, not the stored field. Any tag other
        // than app detail is reported to the observer as a Volley error.
        if(networkInteractionForAuthentication.tag==TAG_APP_DETAIL) {
            Intent intent = new Intent(activity, DashBoardActivity.class);
            intent.putExtra("notificationFlag",true);
            activity.startActivity(intent);
            activity.finish();
        }else {
            if (userDataProviderObserver != null)
                userDataProviderObserver.errorDataChanged(activity, volleyError);
        }
    }

    //--------for handling Normal Observers----Normal-------
    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject userInformation, NetworkInteraction getDataForNotification, Activity activity) {
        if(dialogUtility!=null) {
            dialogUtility.stopProgressDialog();
        }
        if(getDataForNotification.tag==TAG_APP_DETAIL ) {
            try {
                AppDetail appDetail = new AppDetail(userInformation);
                if (userDataProviderObserver != null)
                    userDataProviderObserver.dataChangeAppDetails(appDetail, activity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void networkInteractionErrorDataChanged(Activity activity, NetworkInteraction getData, VolleyError volleyError) {
        if(dialogUtility!=null) {
            dialogUtility.stopProgressDialog();
        }
        // Failing to load app details falls through to the dashboard with notificationFlag set to
        // true, and the current activity is finished. Other failures go to the observer.
        if(getData.tag==TAG_APP_DETAIL) {
            Intent intent = new Intent(activity, DashBoardActivity.class);
            intent.putExtra("notificationFlag",true);
            activity.startActivity(intent);
            activity.finish();
        }else {
            if (userDataProviderObserver != null)
                userDataProviderObserver.errorDataChanged(activity, volleyError);
        }
    }

    //--------for handling Normal Array Observers----Normal-------
    @Override
    public void networkInteractionDataChangedJsonArray(JSONArray data, AsyncTaskCommon asyncTaskCommon) {
        if(dialogUtility!=null) {
            dialogUtility.stopProgressDialog();
        }
        if (asyncTaskCommon.tag == TAG_OTP_SUBMIT || asyncTaskCommon.tag == TAG_CREATE_ANNONYMUS || asyncTaskCommon.tag==TAG_DOCTOR_SIGN_UP_FOR_NEW_HOSPITAL) {
            ArrayList<Hospital> hospitalArrayListList = new ArrayList<>();
            if (data!= null && data.length() >0){
                for (int i=0; i<data.length(); i++){
                    try {
                        JSONObject objHospitalObject=data.getJSONObject(i);
                        if(!objHospitalObject.isNull(OBJECT_HOSPITAL)) {
                            JSONObject objOfHosptal = objHospitalObject.getJSONObject(OBJECT_HOSPITAL);
                            if (objOfHosptal != null) {
                                Hospital hospital = new Hospital(objOfHosptal);
                                if(!objHospitalObject.isNull(USER_ID_FOR_HOSPITAL)) {
                                    hospital.setUserIdForHospital(objHospitalObject.getString(USER_ID_FOR_HOSPITAL));
                                    hospitalArrayListList.add(hospital);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Delivered with the stored activity field, since this callback receives no activity.
            if (userDataProviderObserver != null)
                userDataProviderObserver.userDataChange(hospitalArrayListList, activity);
        }
    }

    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject userInfo, AsyncTaskCommon networkInteractionProvider) {
        if (dialogUtility != null) {
            dialogUtility.stopProgressDialog();
        }
        // Forwards the raw object for OTP submit and anonymous-user tags only. Replies under any
        // other tag are dropped, after the progress dialog has been closed.
        if(networkInteractionProvider.tag==TAG_OTP_SUBMIT || networkInteractionProvider.tag==TAG_CREATE_ANNONYMUS) {
            if(userDataProviderObserver!=null)
                userDataProviderObserver.userDataChange(userInfo, activity);
        }

    }

    @Override
    public void networkIneractionErrorDataChangedJsonArray(final String volleyError, AsyncTaskCommon getData) {
        // The dialog work is posted to the UI thread through the stored activity, because Android
        // views may only be touched on the main thread. When no activity has been stored, nothing
        // is shown and the progress dialog is not closed.
        if(activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialogUtility != null) {
                        dialogUtility.stopProgressDialog();
                        dialogUtility.createAndShowAlertDialog(volleyError);
                    }
                }
            });
        }
    }

    @Override
    public void networkInteractionDataChangedJsonArray(JSONArray userInformation, NetworkInteraction getDataForNotification, Activity activity) {
        // Each element becomes an AppBenefit, and an element that throws a JSONException is left
        // out. An empty array still delivers an empty list to the observer.
        if(getDataForNotification.tag==TAG_GET_APP_BENEFITS ) {
            ArrayList<AppBenefit> appBenefitArrayList=new ArrayList<>();
            if(userInformation.length()>0){
                for (int i=0;i<userInformation.length();i++) {
                    try {
                        JSONObject appBenefitObject = userInformation.getJSONObject(i);
                        AppBenefit appBenefit = new AppBenefit(appBenefitObject);
                        appBenefitArrayList.add(appBenefit);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (userDataProviderObserver != null)
                userDataProviderObserver.userDataChange(appBenefitArrayList, activity);
        }
        // Runs the same hospital parsing and filtering as the AsyncTaskCommon array callback. Here
        // the observer receives the activity passed in with the reply, not the stored field.
        if (getDataForNotification.tag == TAG_DOCTOR_SIGN_UP_FOR_NEW_HOSPITAL) {
            ArrayList<Hospital> hospitalArrayListList = new ArrayList<>();
            if (userInformation!= null && userInformation.length() >0){
                for (int i=0; i<userInformation.length(); i++){
                    try {
                        JSONObject objHospitalObject=userInformation.getJSONObject(i);
                        if(!objHospitalObject.isNull(OBJECT_HOSPITAL)) {
                            JSONObject objOfHosptal = objHospitalObject.getJSONObject(OBJECT_HOSPITAL);
                            if (objOfHosptal != null) {
                                Hospital hospital = new Hospital(objOfHosptal);
                                if(!objHospitalObject.isNull(USER_ID_FOR_HOSPITAL)) {
                                    hospital.setUserIdForHospital(objHospitalObject.getString(USER_ID_FOR_HOSPITAL));
                                    hospitalArrayListList.add(hospital);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (userDataProviderObserver != null)
                userDataProviderObserver.userDataChange(hospitalArrayListList, activity);
        }
    }

    @Override
    public void networkInteractionErrorDataChangedJsonArray(Activity activity, NetworkInteraction getData, final VolleyError volleyError) {
        // Uses the activity passed with the error, so it works even if no request stored one. The
        // alert text is the Volley error's toString().
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogUtility != null) {
                    dialogUtility.stopProgressDialog();
                    dialogUtility.createAndShowAlertDialog(volleyError.toString());
                }
            }
        });
    }
}
