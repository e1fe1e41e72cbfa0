/*
 * Runs the launch sequence. After a connectivity check it does one of three things: shows an
 * offline error list with a retry action, sends users without a stored secret key to
 * HomeScreenActivity, or requests an anonymous user through UserDataProvider. The hospital list in
 * that reply picks the current hospital from a saved preference or a single-entry list, or else
 * hands off to HospitalListActivity or PhoneNumberActivity. Once a hospital is chosen, the stored
 * secret key selects a doctor or staff fetch. Each successful branch ends by asking
 * UserDataProvider for app details, and dataChangeAppDetails either prompts for an update or opens
 * DashBoardActivity, forwarding any notification extras.
 */
package com.lorrelix.neodoctor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.android.gms.iid.InstanceID;
import com.lorrelix.neodoctor.BuildConfig;
import com.lorrelix.neodoctor.ErrorAdapter;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.data_providers.StaffDataProvider;
import com.lorrelix.neodoctor.data_providers.UserDataProvider;
import com.lorrelix.neodoctor.models.AppDetail;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.Hospital;
import com.lorrelix.neodoctor.models.Staff;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ErrorAdapter.ErrorHandle,
        UserDataProvider.UserDataProviderObserver,
        DoctorDataProvider.DoctorDataProviderObserver,
        StaffDataProvider.StaffDataProviderObserver{

    /**
     * Created only when a request starts, so it stays null offline or when no secret key is
     * stored; onDestroy checks for null before removing the observer.
     */
    private UserDataProvider userDataProvider = null;

    private SharedPreferences userSharedPreferences = null;
    /**
     * Only retry() creates this dialog; the normal launch path sets none, so every dismissal
     * checks for null first.
     */
    private ProgressDialog progressDialog;

    /**
     * Extra keys read from the launching intent in dataChangeAppDetails and copied onto the
     * DashBoardActivity intent; NOTIFICATION_FLAG is set on every dashboard launch from this
     * class.
     */
    public static final String DOCTOR_ID_KEY="doctor_id";
    public static final String NOTIFICATION_TYPE_KEY="notificationEventType";

    public static final String PATIENT_ID_KEY="patient_id";

    public static final String TIME_SLOT_ID_KEY="time_slot_id";
    public static final String IS_FROM_NOTIFICATION_KEY ="isFromNotification";
    public static final String NOTIFICATION_FLAG ="notificationFlag";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.splash_scrreen));


        // Hides the soft keyboard if a focused view is holding it open.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager.isAcceptingText() && getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }

        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The InstanceID identifier is stored as the device id before any request is made.
        InstanceID instanceID = InstanceID.getInstance(this);
        String token = instanceID.getId();
        UserSingleton.getInstance().setDeviceId(token);
        // Counts as online when the mobile or wifi info object exists and is connected or
        // connecting.
        boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) || (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting());
        // Private preferences holding "secretKey" and "hospitalId"; this class only reads them,
        // and whether "secretKey" is present decides between the anonymous-user request and the
        // home screen.
        userSharedPreferences = getSharedPreferences("com.lorrelix.neoDoctor.user.key", Context.MODE_PRIVATE);
        if(isConnected){
            if(userSharedPreferences != null && userSharedPreferences.contains("secretKey")){
                userDataProvider = new UserDataProvider(this);
                userDataProvider.createAnnonymousUser(this);
            }else {
                // Without a stored secret key the user goes to HomeScreenActivity, and this
                // activity is not finished.
                Intent homeIntent = new Intent(this, HomeScreenActivity.class);
                startActivity(homeIntent);
            }
        }else {
            // When offline, the layout is replaced by a list whose ErrorAdapter gets a null error.
            // The activity implements ErrorAdapter.ErrorHandle and is registered as the adapter's
            // observer, which ties the adapter to retry().
            setContentView(R.layout.fragment_profile);
            ListView profileListView = findViewById(R.id.profileListView);

            if(profileListView != null){
                ErrorAdapter errorAdapter = new ErrorAdapter(MainActivity.this,null);
                errorAdapter.addObserver(MainActivity.this);
                profileListView.setAdapter(errorAdapter);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The instance provider exists only if a request was made, hence the null check; the two
        // singleton providers are cleared without one.
        if(userDataProvider != null){
            userDataProvider.removeObserver(this);
        }
        DoctorDataProvider.getInstance().removeObserver(this);
        StaffDataProvider.getInstance().removeObserver(this);
    }

    /*
    All Error as view As defined In ErrorAdapter For Error Handling
     */
    private void errorMethod(VolleyError error) {
        // Swaps the whole layout for the error list and hands the Volley error to the adapter,
        // where the offline case passes null.
        setContentView(R.layout.fragment_profile);
        ListView profileListView = findViewById(R.id.profileListView);
        if(profileListView != null){
            ErrorAdapter errorAdapter = new ErrorAdapter(MainActivity.this,error);
            errorAdapter.addObserver(MainActivity.this);
            profileListView.setAdapter(errorAdapter);
        }
    }
    /**
     * Restarts the chain from the anonymous user call and shows a wait dialog that outside touches
     * do not close. It is dismissed when the chain navigates to another screen or fails.
     */
    @Override
    public void retry() {
        userDataProvider = new UserDataProvider(this);
        userDataProvider.createAnnonymousUser(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(MainActivity.this.getResources().getString(R.string.please_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void userDataChange(final Object userData, Activity activity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reply is either a hospital list or a JSON object; any other type is ignored.
                if(userData instanceof List<?>){
                    int hospitalId = 0;

                    List<Hospital> hospitalList = (List<Hospital>) userData;
                    UserSingleton.getInstance().setHospitalList(hospitalList);

                    boolean preferenceIsAvailable = false;

                    // A saved hospital id takes priority: the list is searched and the first match
                    // becomes the current hospital. Example: a saved id of 7 with hospitals 3 and
                    // 7 selects 7 and fetches its user; with hospitals 3 and 5 nothing matches and
                    // PhoneNumberActivity opens.
                    if(userSharedPreferences != null && userSharedPreferences.contains("hospitalId")){
                        hospitalId = userSharedPreferences.getInt("hospitalId",0);
                        for(Hospital objHospital : hospitalList ){
                            if(objHospital.getHospitalId() == hospitalId){
                                preferenceIsAvailable = true;
                                UserSingleton.getInstance().setUserId(objHospital.getUserIdForHospital());
                                UserSingleton.getInstance().setHospitalId(objHospital.getHospitalId());
                                UserSingleton.getInstance().setObjHospital(objHospital);
                                break;
                            }
                        }


                        if(preferenceIsAvailable){
                            fetchUserDetails();
                        }else {
                            if(progressDialog != null){
                                progressDialog.dismiss();
                            }
                            Intent intent = new Intent(MainActivity.this,PhoneNumberActivity.class);
                            startActivity(intent);
                        }
                    }else {
                        // With no saved id, a single hospital is picked automatically; an empty
                        // list or two or more hospitals go to HospitalListActivity.
                        if(hospitalList.size() == 1){
                            Hospital objHospiatl =hospitalList.get(0);
                            UserSingleton.getInstance().setUserId(objHospiatl.getUserIdForHospital());
                            UserSingleton.getInstance().setHospitalId(objHospiatl.getHospitalId());
                            UserSingleton.getInstance().setObjHospital(objHospiatl);
                            fetchUserDetails();
                        }else {
                            if(progressDialog != null){
                                progressDialog.dismiss();
                            }
                            Intent intent = new Intent(MainActivity.this,HospitalListActivity.class);
                            // The list is cast to Serializable for the extra, and
                            // HospitalListActivity reads it back under the same key.
                            intent.putExtra(HospitalListActivity.HOSPITAL_LIST_KEY,(Serializable) hospitalList);
                            startActivity(intent);
                        }
                    }
                }else if(userData instanceof JSONObject){
                    JSONObject jsonObject = (JSONObject) userData;
                    // A JSON reply with a non-null "Message" field sends the user to the home
                    // screen; a JSON reply without that field changes nothing.
                    if(!jsonObject.isNull("Message")){
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                        Intent homeIntent = new Intent(MainActivity.this, HomeScreenActivity.class);
                        startActivity(homeIntent);
                    }
                }
            }
        });
    }
    /**
     * Starts the user fetch for the hospital already stored in UserSingleton. A doctor key fetches
     * the doctor by user id only when that id is non-null. A staff key fetches the staff member
     * without that check. A missing key, or one matching neither BuildConfig value, starts
     * nothing, and the launch sequence stops there.
     */
    public void fetchUserDetails(){
        if(userSharedPreferences != null && userSharedPreferences.contains("secretKey")){
            String secretKey = userSharedPreferences.getString("secretKey",null);

            if (secretKey != null) {
                if(secretKey.equals(BuildConfig.SECRET_KEY_VALUE)){
                    if(UserSingleton.getInstance().getUserId() != null){
                        // The observer is registered before the request; the reply comes back in
                        // updateDoctorDataChanged.
                        DoctorDataProvider.getInstance().addObserver(this);
                        DoctorDataProvider.getInstance().fetchDoctorById(MainActivity.this, UserSingleton.getInstance().getUserId());
                    }
                }else if(secretKey.equals(BuildConfig.STAFF_SECRET_KEY_VALUE)){
                    // The observer is registered first; the reply comes back in staffDataChanged.
                    StaffDataProvider.getInstance().addObserver(this);

                    StaffDataProvider.getInstance().fetchStaffById(MainActivity.this, UserSingleton.getInstance().getUserId());
                }
            }
        }
    }


    @Override
    public void errorDataChangedParentDoctor(VolleyError volleyError, Activity activity) {

    }

    @Override
    public void parentDoctorDataChanged() {

    }

    @Override
    public void updateDataChanged() {

    }

    @Override
    public void dataChangeAppDetails(final Object response, Activity objActivity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast expects the app detail reply, whose build number is compared with the
                // installed versionCode below.
                AppDetail objAppDetail = (AppDetail) response;
                PackageManager manager = getPackageManager();
                PackageInfo info = null;
                // A failed lookup is only logged; versionCode then stays 0, so any server build
                // number above 0 leads to the update prompt.
                try {
                    info = manager.getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                int versionCode = 0;
                String versionName = null;
                if (info != null) {
                    versionCode = info.versionCode;
                    versionName = info.versionName;
                }

                // A higher server build shows the update prompt; an equal or lower one opens the
                // dashboard the same way. Example: installed 12 with server 14 prompts, while
                // installed 14 with server 12 or 14 goes to the dashboard.
                if (versionCode != objAppDetail.getBuildNumber()) {

                    if (objAppDetail.getBuildNumber() > versionCode) {
                        // This branch neither dismisses progressDialog nor finishes the activity;
                        // only the update button has an action.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                        alertDialog.setMessage(objAppDetail.getRemark());
                        AnalyticsApplication.setEvent(getResources().getString(R.string.alert_dialog_open_for_version_update), AnalyticsApplication.EventCategory.ALERT);
                        alertDialog.setPositiveButton(R.string.update_text,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.analytics_update_prompt), "", "Click");
                                        String appPackageName = getPackageName();
                                        // The market: scheme opens the Play Store app; if no
                                        // activity handles it, the ActivityNotFoundException
                                        // branch opens the Play Store web page for the same
                                        // package id.
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                        AnalyticsApplication.setEvent(getResources().getString(R.string.update_button_click), AnalyticsApplication.EventCategory.BUTTON_ACTION);
                                    }
                                });

                        alertDialog.show();
                    } else {
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }


                        // Notification extras from the intent that started this activity; a
                        // missing time slot reads as 0.
                        boolean comingFromNotification = getIntent().getBooleanExtra(IS_FROM_NOTIFICATION_KEY,false);
                        String eventType=getIntent().getStringExtra(NOTIFICATION_TYPE_KEY);
                        String doctorId = getIntent().getStringExtra(DOCTOR_ID_KEY);
                        int timeSlotId = getIntent().getIntExtra(TIME_SLOT_ID_KEY, 0);
                        // A notification launch forwards its event type, doctor id and time slot
                        // to the dashboard; otherwise only NOTIFICATION_FLAG is set. Both paths
                        // finish this activity, so back does not return to the launch screen.
                        if (comingFromNotification) {


                            Intent notificationIntent = new Intent(MainActivity.this, DashBoardActivity.class);
                            notificationIntent.putExtra(IS_FROM_NOTIFICATION_KEY, true);
                            notificationIntent.putExtra(NOTIFICATION_FLAG, true);
                            notificationIntent.putExtra(NOTIFICATION_TYPE_KEY,eventType);
                            notificationIntent.putExtra(DOCTOR_ID_KEY,doctorId);
                            notificationIntent.putExtra(TIME_SLOT_ID_KEY,timeSlotId);


                            startActivity(notificationIntent);
                            finish();
                        } else {
                            Intent dashBoardIntent = new Intent(MainActivity.this, DashBoardActivity.class);

                            dashBoardIntent.putExtra(NOTIFICATION_FLAG, true);
                            startActivity(dashBoardIntent);
                            finish();
                        }


                    }
                } else {
                    // Equal build numbers: the same navigation as the lower-build branch above.
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }

                    boolean comingFromNotification = getIntent().getBooleanExtra(IS_FROM_NOTIFICATION_KEY,false);
                    String eventType = getIntent().getStringExtra(NOTIFICATION_TYPE_KEY);
                    String doctorId = getIntent().getStringExtra(DOCTOR_ID_KEY);
                    int timeSlotId = getIntent().getIntExtra(TIME_SLOT_ID_KEY,0);
                    if (comingFromNotification) {

                        Intent intent = new Intent(MainActivity.this, DashBoardActivity.class);
                        intent.putExtra(IS_FROM_NOTIFICATION_KEY, true);
                        intent.putExtra(NOTIFICATION_FLAG, true);
                        intent.putExtra(NOTIFICATION_TYPE_KEY,eventType);
                        intent.putExtra(DOCTOR_ID_KEY,doctorId);
                        intent.putExtra(TIME_SLOT_ID_KEY,timeSlotId);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent dashBoardIntent = new Intent(MainActivity.this, DashBoardActivity.class);
                        dashBoardIntent.putExtra(NOTIFICATION_FLAG, true);
                        startActivity(dashBoardIntent);
                        finish();
                    }
                }

            }
        });
    }

    /**
     * A failed provider request ends here: any wait dialog is dismissed, the Volley error message
     * is shown in an alert, and it is logged as a server error event.
     */
    @Override
    public void errorDataChanged(Activity activity, VolleyError error) {
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        DialogUtility dialogUtility = new DialogUtility(this);
        dialogUtility.createAndShowAlertDialog(error.getMessage());
        AnalyticsApplication.setEvent(error.getMessage(), AnalyticsApplication.EventCategory.GOT_ERROR_FROM_SERVER);
    }

    @Override
    public void staffOfDoctorDataChanged() {
        // Final step of the non-admin staff path: once the staff member's doctors are loaded, the
        // app detail request leads on to dataChangeAppDetails.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userDataProvider.getAppDetail(MainActivity.this);
            }
        });

    }

    @Override
    public void updateDoctorDataChanged(final Object userData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stores the fetched doctor, then moves on to the app detail check.
                Doctor objDoctor = (Doctor) userData;
                UserSingleton.getInstance().setObjDoctor(objDoctor);
                userDataProvider.getAppDetail(MainActivity.this);
            }
        });

    }

    @Override
    public void staffDataChanged(final Object userData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Staff objStaff = (Staff) userData;
                UserSingleton.getInstance().setObjStaff(objStaff);
                // Admin staff go straight to the app detail check; other staff first load the
                // doctors linked to their staff id, reported back in staffOfDoctorDataChanged.
                if(objStaff.isAdmin()){
                    userDataProvider.getAppDetail(MainActivity.this);
                }else {
                    DoctorDataProvider.getInstance().addObserver(MainActivity.this);
                    DoctorDataProvider.getInstance().fetchDoctorsByStaffId(MainActivity.this, objStaff.getStaffId());
                }
            }
        });
    }

}
