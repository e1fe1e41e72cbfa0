/*
 * Collects a four-digit one-time code for a phone number and submits it through UserDataProvider
 * once the fourth box gets a character. The digits are either typed into four single-character
 * boxes or filled in from a local broadcast with action "otp". A two-minute countdown keeps the
 * resend link disabled; tapping the link requests a new code and restarts the countdown. Server
 * replies come back through observer callbacks. A hospital list selects a hospital or opens a
 * picker, and a single hospital leads to a doctor or staff fetch that ends in a greeting dialog
 * opening the dashboard. Error replies become alert dialogs chosen by HTTP status, and shared
 * login state lives in UserSingleton.
 */
package com.lorrelix.neodoctor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.BuildConfig;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.data_providers.StaffDataProvider;
import com.lorrelix.neodoctor.data_providers.UserDataProvider;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.Hospital;
import com.lorrelix.neodoctor.models.Staff;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * OtpVerificationActivity will do verification of OTP.
 */

public class OtpVerificationActivity extends AppCompatActivity implements View.OnClickListener,
        UserDataProvider.UserDataProviderObserver,DoctorDataProvider.DoctorDataProviderObserver,StaffDataProvider.StaffDataProviderObserver {

    private EditText et_code_otp_one;                               //EditText for Number 1
    private EditText et_code_otp_two;                               //EditText for Number 2
    private EditText et_code_otp_three;                             //EditText for Number 3
    private EditText et_code_otp_four;                              //EditText for Number 4
    private TextView tv_waitTime;                                   //TextView for timer
    private TextView tv_resend_code;                                //TextView for resendOTP
    private String phoneNumber;                                     //String variable to hold the phone number
    /**
     * Read from the launching intent; it is passed to both submitOTP and generateOTP and makes a
     * JSON success reply open doctor sign-up.
     */
    private boolean isForSignUp;                                    //Boolean value to check the source of OTP
    private UserDataProvider userDataProvider;                      //UserDataProvider Object to generate a service call
    /**
     * Set true when a new code is requested and false when a code is submitted; the greeting
     * dialog opens the dashboard only while it is false.
     */
    private boolean resendOtp = false;                              //Boolean value to check whether its from resendOTP
    /**
     * Keeps the last code text received by the broadcast receiver.
     */
    private String message = null;    //String value to hold the OTP message
    private BroadcastReceiver receiver = new BroadcastReceiver() {  //BroadcastReceiver will receive the OTP message
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the "otp" action used in the IntentFilter registered in onResume.
            if(intent.getAction().equalsIgnoreCase("otp")) {
                message = intent.getStringExtra("message");
                // Writing into the boxes fires their TextWatchers, so a delivered code moves focus
                // along and is submitted automatically when box four is filled.
                setOTP(message);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification_view);

        // The number is shown in the title and reused, with spaces stripped, when a new code is
        // requested.
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        isForSignUp = getIntent().getBooleanExtra("isForSignUp",false);
        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.otp_verification_screen));

        if(getSupportActionBar()!= null){
            getSupportActionBar().setTitle("+91- " + phoneNumber);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //block to initialize the view with the id
        et_code_otp_one = findViewById(R.id.et_code_otp_one);
        et_code_otp_two = findViewById(R.id.et_code_otp_two);
        et_code_otp_three = findViewById(R.id.et_code_otp_three);
        et_code_otp_four = findViewById(R.id.et_code_otp_four);
        tv_waitTime = findViewById(R.id.tv_waitTime);
        tv_resend_code = findViewById(R.id.tv_resend_code);
        if(tv_resend_code != null){
            tv_resend_code.setEnabled(false);
        }

        //setting tags to identify the particular number EditText
        et_code_otp_one.setTag(1);                      //Tag for Number 1
        et_code_otp_two.setTag(2);                      //Tag for Number 2
        et_code_otp_three.setTag(3);                    //Tag for Number 3
        et_code_otp_four.setTag(4);                     //Tag for Number 4

        //OnFocusChangeListener, TextChangeListener and OnKeyListener is set to all the EditText
        setCodeEditText(et_code_otp_one);
        setCodeEditText(et_code_otp_two);
        setCodeEditText(et_code_otp_three);
        setCodeEditText(et_code_otp_four);

        //Default focus is assigned to EditText for Number 1
        et_code_otp_one.requestFocus();

        //Instantiating an Object of UserDataProvider by passing activity context as parameter
        userDataProvider = new UserDataProvider(this);

        //CountDownTimer of 2 minute is run before the OTP can be resent
        new CountDownTimer(120000,1000) {
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into whole minutes and leftover seconds, e.g. 95000 ms
                // gives 1 minute and 95 - 60 = 35 seconds, shown as "Wait till 1 min, 35 sec".
                tv_waitTime.setText("Wait till " + String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }
            public void onFinish() {
                tv_waitTime.setText("done!");
                // The click listener is attached only here, so the resend link does nothing until
                // the first countdown ends.
                tv_resend_code.setEnabled(true);
                tv_resend_code.setOnClickListener(OtpVerificationActivity.this);
            }
        }.start();
    }

    //method to set the OTP sent to the respective EditText
    private void setOTP(String message) {
        if(message != null){
            String[] smsContent = new String[4];
            for (int i =0; i < message.length(); i++){
                smsContent[i] = String.valueOf(message.charAt(i));
            }
            if(et_code_otp_one != null) {

                et_code_otp_one.setText(smsContent[0]);
            }
            if(et_code_otp_two != null) {

                et_code_otp_two.setText(smsContent[1]);
            }
            if(et_code_otp_three != null) {

                et_code_otp_three.setText(smsContent[2]);
            }
            if(et_code_otp_four != null) {

                et_code_otp_four.setText(smsContent[3]);
            }
        }
    }


    @Override
    public void onResume(){
        // Registered in onResume and removed in onPause, so codes are only received while this
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("otp"));
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    //onDestroy to release the Observer before exiting the activity
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from all three providers so their later callbacks no longer reach
        // a destroyed screen.
        userDataProvider.removeObserver(this);
        DoctorDataProvider.getInstance().removeObserver(this);
        StaffDataProvider.getInstance().removeObserver(this);
    }

    //setCodeEditText is to set OnFocusChangeListener, TextChangeListener, OnKeyListener to EditText
    private void setCodeEditText(final EditText et){

        //block to enable OnFocusChangeListener for EditText
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Moves the cursor to the end of the box's text whenever focus changes.
                et.setSelection(et.getText().length());
            }
        });

        //block to enable TextChangeListener for EditText
        et.addTextChangedListener(new TextWatcher() {

            // Captured once from the tag; this is why the tags are assigned before this method is
            // called.
            int number = (int) et.getTag();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Typing a character into a box moves focus forward to the next box.
                if (number == 1 && et.getText().toString().trim().length() == 1) {
                    et_code_otp_two.requestFocus();
                }
                if (number == 2) {
                    if (et.getText().toString().trim().length() == 1) {
                        et_code_otp_three.requestFocus();
                    }

                    // When box two is emptied, focus stays on it if box one holds a character;
                    // otherwise it goes back to box one. For example, clearing 8 from "4", "8"
                    // leaves focus on box two.
                    if (et.getText().toString().trim().length() == 0) {
                        if(et_code_otp_one.getText().toString().trim().length()==1){
                            et_code_otp_two.requestFocus();
                        }
                        else{
                            et_code_otp_one.requestFocus();
                        }
                    }
                }

                if (number == 3) {
                    if (et.getText().toString().trim().length() == 1) {
                        et_code_otp_four.requestFocus();
                    }
                    if (et.getText().toString().trim().length() == 0) {
                        if(et_code_otp_two.getText().toString().trim().length()==1){
                            et_code_otp_three.requestFocus();
                        }
                        else{
                            et_code_otp_two.requestFocus();
                        }
                    }
                }

                // Box four is the trigger: an empty box sends focus back to box three, and any
                // character submits the four boxes joined in order, e.g. "4" + "8" + "2" + "7" =
                // "4827".
                if (number == 4) {
                    if (et.getText().toString().trim().length() == 0) {
                        et_code_otp_three.requestFocus();
                    }else {
                        // A typed or delivered submission clears the resend flag, so the greeting
                        // dialog that follows can open the dashboard.
                        resendOtp = false;
                        userDataProvider.submitOTP(OtpVerificationActivity.this, et_code_otp_one.getText().toString()+
                                et_code_otp_two.getText().toString()+et_code_otp_three.getText().toString()+et_code_otp_four.getText().toString()
                                ,isForSignUp);
                        AnalyticsApplication.setDataTOServer("OTP Verification ","","Submit");
                        InputMethodManager imm = (InputMethodManager) getSystemService(OtpVerificationActivity.this.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard only when it is taking input, using the token of
                        // the view that has focus.
                        if (imm.isAcceptingText()) { // verify if the soft keyboard is open
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                        }
                    }
                }
            }
        });

        //block to enable OnKeyListener for EditText
        et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int KeyCode, KeyEvent event) {
                // Backspace on an already empty box moves focus to the previous box. Box one has
                // no earlier box, so nothing happens there.
                if (KeyCode == KeyEvent.KEYCODE_DEL) {
                    int number = (int) v.getTag();
                    if (number == 2) {
                        if (et.getText().toString().trim().length() == 0) {
                            et_code_otp_one.requestFocus();
                        }
                    } else if (number == 3) {
                        if (et.getText().toString().trim().length() == 0) {
                            et_code_otp_two.requestFocus();
                        }
                    } else if (number == 4) {
                        if (et.getText().toString().trim().length() == 0) {
                            et_code_otp_three.requestFocus();
                        }
                    }
                }
                // Returning false leaves the key unconsumed, so the normal delete still happens in
                // the edit box.
                return false;
            }
        });


    }

    @Override
    public void onClick(View view) {//generateOTP method is called in UserDataProvider to generate new OTP and
        // CountDownTimer of 2 minute is run again before the OTP can be resent
        tv_resend_code.setEnabled(false);
        // Spaces are removed and the country prefix added, e.g. "98765 43210" becomes
        // "+91-9876543210".
        String phoneNumberWithoutSpace = phoneNumber.replace(" ", "");
        userDataProvider.generateOTP(OtpVerificationActivity.this,"+91-"+ phoneNumberWithoutSpace,isForSignUp);
        // This flag is cleared when a code is submitted, so the start dialog's button opens the
        // dashboard after a later submission.
        resendOtp = true;
        // Restarts the same two-minute countdown; the link is enabled again only when it finishes.
        new CountDownTimer(120000,1000) {
            public void onTick(long millisUntilFinished) {
                tv_waitTime.setText("Wait till " + String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }
            public void onFinish() {
                tv_waitTime.setText("done!");
                tv_resend_code.setEnabled(true);
                tv_resend_code.setOnClickListener(OtpVerificationActivity.this);
            }
        }.start();
    }

    /**
     * Goes back to phone number entry with the same sign-up flag and finishes this screen, so back
     * does not return here.
     */
    @Override public void onBackPressed() {
        Intent intent = new Intent(OtpVerificationActivity.this,PhoneNumberActivity.class);
        intent.putExtra("isForSignUp",isForSignUp);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The home arrow enabled in onCreate takes the same route as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void userDataChange(final Object data, Activity activity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A List reply is treated as the user's hospitals and stored in UserSingleton
                // before branching on its size. An empty list changes nothing else.
                if (data instanceof List) {
                    List<Hospital> fromServer = (List<Hospital>) data;
                    UserSingleton.getInstance().setHospitalList(fromServer);

                    if(fromServer.size() == 1){
                        // if the list only contains one Hospital, fetchUserDetails() method is called
                        UserSingleton.getInstance().setSecretKey(UserSingleton.getInstance().getSecretKey());
                        Hospital objHospital = fromServer.get(0);
                        // With one hospital, its user and hospital ids go straight into
                        // UserSingleton, and fetchUserDetails then loads the matching doctor or
                        // staff record.
                        UserSingleton.getInstance().setUserId(objHospital.getUserIdForHospital());
                        UserSingleton.getInstance().setHospitalId(objHospital.getHospitalId());
                        UserSingleton.getInstance().setObjHospital(objHospital);
                        fetchUserDetails();
                    }else if(fromServer.size() > 1){
                        // if the list contains more than one Hospital, it will redirect to Hospital List View
                        Intent intent = new Intent(OtpVerificationActivity.this,HospitalListActivity.class);
                        // With several hospitals, the list is handed to HospitalListActivity as a
                        // Serializable extra and the user picks one there.
                        intent.putExtra("listHospital", (Serializable) fromServer);
                        startActivity(intent);
                    }
                }
                else if (data instanceof JSONObject && isForSignUp){
                    // Redirect to DoctorSignUp Activity on successful verification from the signUp flow
                    Intent intent = new Intent(OtpVerificationActivity.this,DoctorSignUpActivity.class);
                    startActivity(intent);

                }
            }
        });

    }

    //fetchUserDetails() will fetch the User Details
    public void fetchUserDetails() {

        //if the user is a doctor the fetchDoctorById() method will be called from DoctorDataProvider
        if(UserSingleton.getInstance().getSecretKey().equals(BuildConfig.SECRET_KEY_VALUE)){
            DoctorDataProvider.getInstance().addObserver(this);
            DoctorDataProvider.getInstance().fetchDoctorById(this,UserSingleton.getInstance().getUserId());
        }
        //else if the user is staff the fetchStaffById() method will be called from StaffDataProvider
        else if(UserSingleton.getInstance().getSecretKey().equals(BuildConfig.STAFF_SECRET_KEY_VALUE)){
            StaffDataProvider.getInstance().addObserver(this);
            StaffDataProvider.getInstance().fetchStaffById(this,UserSingleton.getInstance().getUserId());
        }
    }

    @Override
    public void errorDataChanged(Activity activity, final VolleyError error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // errors without a server response (e.g. timeouts) carry no status code
                if (error.networkResponse == null) {
                    AlertDialog.Builder builder0 = new AlertDialog.Builder(OtpVerificationActivity.this);
                    builder0.setCancelable(false);
                    builder0.setTitle(getResources().getString(R.string.server_not_responding));
                    builder0.setPositiveButton( R.string.ok_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    builder0.show();
                    return;
                }
                // To show alert wrt error obtained from server when submitting wrong OTP
                if (error.networkResponse.statusCode == 502) {

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(OtpVerificationActivity.this);
                    builder1.setCancelable(false);
                    builder1.setTitle(R.string.invalid_one_time_password_error);
                    builder1.setPositiveButton( R.string.ok_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    builder1.show();
                }
                else if(error.networkResponse.statusCode == 500){
                    AnalyticsApplication.setEvent(getResources().getString(
                            R.string.otp_varification_server_not_responding), AnalyticsApplication.EventCategory.GOT_ERROR_FROM_SERVER);
                    // To show server error dialog on verifying OTP
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(OtpVerificationActivity.this);
                    builder1.setCancelable(false);
                    builder1.setTitle(getResources().getString(R.string.server_not_responding));
                    builder1.setPositiveButton( R.string.ok_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    builder1.show();
                }
                else if(error.networkResponse.statusCode == 406){
                    AnalyticsApplication.setEvent(getResources().getString(
                            R.string.otp_verification_credential_invalid_error), AnalyticsApplication.EventCategory.GOT_ERROR_FROM_SERVER);
                    // To show  credentials argument invalid
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(OtpVerificationActivity.this);
                    builder1.setCancelable(false);
                    builder1.setTitle(getResources().getString(R.string.credential_invalid));
                    builder1.setPositiveButton( getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    builder1.show();
                }
            }
        });

    }
    //openAlertDialogForStart() will navigate to the DashBoardActivity from the regular login flow
    private void openAlertDialogForStart(String data) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(OtpVerificationActivity.this);
        builder1.setCancelable(false);
        builder1.setTitle("Hi, " + data);
        builder1.setMessage(getResources().getString(R.string.let_start_message));
        builder1.setPositiveButton( getResources().getString(R.string.lets_start), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!resendOtp) {//Navigation happens only if it is not from resend OTP flow
                                Intent intent = new Intent(OtpVerificationActivity.this, DashBoardActivity.class);
                                startActivity(intent);
                                finish();
                                AnalyticsApplication.setEvent(getResources()
                                        .getString(R.string.analytics_lets_start), AnalyticsApplication.EventCategory.BUTTON_ACTION);

                        }
                    }
                }
        );
        builder1.show();

    }

    /**
     * The provider callbacks from here down to onPointerCaptureChanged have empty bodies, so those
     * events have no effect on this screen.
     */
    @Override
    public void parentDoctorDataChanged() {

    }

    @Override
    public void dataChangeAppDetails(Object data, Activity activity) {

    }

    @Override
    public void errorDataChangedParentDoctor(VolleyError error, Activity activity) {

    }

    @Override
    public void updateDataChanged() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Called after the doctors for a non-admin staff member are fetched. It reads the staff name
     * from UserSingleton, which staffDataChanged filled in first.
     */
    @Override
    public void staffOfDoctorDataChanged() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String name = UserSingleton.getInstance().getObjStaff().getFirstName()
                        + " " + UserSingleton.getInstance().getObjStaff().getLastName();
                        openAlertDialogForStart(name);
            }
        });

    }

    @Override
    public void updateDoctorDataChanged(Object dctr) {
        // Stores the fetched doctor in UserSingleton so later screens can read it, then shows the
        // greeting with the doctor's full name.
        Doctor doctor = (Doctor) dctr;
        UserSingleton.getInstance().setObjDoctor(doctor);
        String name = doctor.getFirstName()+" "+doctor.getLastName();
        openAlertDialogForStart(name);

    }

    @Override
    public void staffDataChanged(Object stf) {
        // Stores the staff record first, because staffOfDoctorDataChanged reads the name back from
        // UserSingleton.
        Staff staff = (Staff) stf;
        UserSingleton.getInstance().setObjStaff(staff);
        // Non-admin staff need their doctors fetched before the greeting, which then comes through
        // staffOfDoctorDataChanged. Admin staff are greeted at once.
        if (!staff.isAdmin()) {
            DoctorDataProvider.getInstance().addObserver(this);
            DoctorDataProvider.getInstance().fetchDoctorsByStaffId(this, UserSingleton.getInstance().getObjStaff().getStaffId());
        } else {
            String name = staff.getFirstName()+" "+staff.getLastName();
            openAlertDialogForStart(name);
        }

    }

    /**
     * Opens the dashboard and finishes this screen so back does not return to code entry.
     */
    private void goToDashBoard(){
        Intent intent = new Intent(OtpVerificationActivity.this,DashBoardActivity.class);
        startActivity(intent);
        finish();
    }
}
