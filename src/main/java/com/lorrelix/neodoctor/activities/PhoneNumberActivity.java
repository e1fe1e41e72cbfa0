/*
 * Collects a ten-character mobile number, confirms it in a dialog and asks UserDataProvider to
 * send an OTP for it, then hands off to OtpVerificationActivity. onCreate reads whether this is a
 * sign-up flow and asks for any missing SMS permissions. submitData is reached from the keyboard's
 * Done action or the next menu item; it checks the length and shows the confirmation. The OK
 * button sends "+91-" plus the field text. The provider then answers through userDataChange, which
 * opens the verification screen with the number and the sign-up flag, or through errorDataChanged,
 * which shows one dialog chosen by HTTP status. Both callbacks move their UI work onto the main
 * thread.
 */
package com.lorrelix.neodoctor.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.data_providers.UserDataProvider;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PhoneNumberActivity extends AppCompatActivity implements UserDataProvider.UserDataProviderObserver {

    private EditText et_phone;
    private ProgressDialog progressDialog;
    /**
     * Number captured at submit time. userDataChange formats it, so it must be set before a
     * success callback arrives.
     */
    private String mobileNumber;

    /**
     * Created on each submit, so it stays null until the first one; onDestroy checks for that.
     */
    private UserDataProvider userDataProvider;
    /**
     * Extra key under which the spaced number, such as "12345 67890", is passed to
     * OtpVerificationActivity.
     */
    public static final  String PHONE_NUMBER_KEY = "phoneNumber";
    /**
     * Read from the launching intent, defaulting to false. It is passed unchanged to both the OTP
     * request and the next activity.
     */
    private boolean isForSignUp;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_phone_view);
        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.phone_number_screen));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.your_mobile_number));
        }

        this.isForSignUp = getIntent().getBooleanExtra("isForSignUp", false);
        // Asked for here, before any number is entered. The result is not waited for and does not
        // gate the rest of the screen.
        checkAndRequestPermissions();
        et_phone = findViewById(R.id.et_phone);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.otp_generating));
        progressDialog.setCanceledOnTouchOutside(false);

        et_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    submitData();
                }
                // Returning true consumes every editor action, not just Done, so other actions get
                // no default handling.
                return true;
            }
        });
    }

    /**
     * Returns true only when all three SMS permissions are already granted. Otherwise it asks for
     * just the missing ones in a single request with code 1 and returns false.
     */
    private  boolean checkAndRequestPermissions() {
        int sendMsg = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        int recevieMsg = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        int readMsg = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (recevieMsg != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }

        if (readMsg != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (sendMsg != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userDataProvider != null) {
            userDataProvider.removeObserver(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.next_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.ic_action_next) {
            submitData();
        }
        // Super is still called after a submit, and its result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    private void submitData() {
        userDataProvider = new UserDataProvider(this);
        // The check counts characters only. For example, "1234567890" passes and is shown as
        // "12345 67890", while nine or eleven characters lead to the validation dialog.
        if (et_phone.getText().length() == 10) {
            mobileNumber = et_phone.getText().toString();
            // Splits after the fifth character for display. The substrings cannot go out of range
            // because the length is exactly 10 here.
            String extraNumberField = mobileNumber.substring(0, 5) + " " + mobileNumber.substring(5, 10);
            AlertDialog.Builder builder = new AlertDialog.Builder(PhoneNumberActivity.this);
            // The dialog shows "+91- " with a space, while the OTP request sends "+91-" without
            // one.
            builder.setMessage(getResources().getString(R.string.verifying_mobile_number_string) + "\n+91- " + extraNumberField + "\n"  + getResources().getString(R.string.is_this_ok_or_edit));
            AnalyticsApplication.setEvent(getResources().getString(R.string.phone_number_conformation_prompt), AnalyticsApplication.EventCategory.ALERT);
            // Set the action buttons
            builder.setPositiveButton(getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                // Reads the field again when OK is pressed, rather than using mobileNumber
                // captured above.
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Request a new OTP from the server
                    userDataProvider.generateOTP(PhoneNumberActivity.this, "+91-" + et_phone.getText().toString(), isForSignUp);
                    AnalyticsApplication.setEvent(getResources().getString(R.string.ok_button_click), AnalyticsApplication.EventCategory.BUTTON_ACTION);
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.edit_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.dismiss();
                    AnalyticsApplication.setEvent(getResources().getString(R.string.edit_button_click), AnalyticsApplication.EventCategory.BUTTON_ACTION);
                }
            });
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(PhoneNumberActivity.this);
            builder.setMessage(getResources().getString(R.string.validation_for_phone_number));
            AnalyticsApplication.setEvent(getResources().getString(R.string.phone_number_validation_error), AnalyticsApplication.EventCategory.ERROR);
            // Set the action buttons
            builder.setPositiveButton(getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    AnalyticsApplication.setEvent(getResources().getString(R.string.ok_button_click), AnalyticsApplication.EventCategory.BUTTON_ACTION);
                }
            });
            builder.show();
        }
    }

    /**
     * App-detail updates are not used on this screen.
     */
    @Override
    public void dataChangeAppDetails(Object data, Activity activity) {

    }

    @Override
    public void userDataChange(Object data, Activity activity) {
        PhoneNumberActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The 10-character number stored at submit is used, because the field can be
                // edited after submit.
                String mobileNumberFormat = mobileNumber.substring(0, 5) + " " + mobileNumber.substring(5, 10);
                // Hides the keyboard before leaving so it does not stay up over the next screen.
                hideKeyboardFrom(PhoneNumberActivity.this, et_phone);
                Intent signupIntent = new Intent(PhoneNumberActivity.this, OtpVerificationActivity.class);
                signupIntent.putExtra(PHONE_NUMBER_KEY, mobileNumberFormat);
                signupIntent.putExtra("isForSignUp", isForSignUp);
                startActivity(signupIntent);
                // Clears the field and finishes the activity, so Back from the OTP screen does not
                // return here.
                et_phone.setText("");
                finish();
            }
        });
    }

    @Override
    public void errorDataChanged(final Activity activity, final VolleyError volleyError) {
        PhoneNumberActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 if(progressDialog != null) {
                   progressDialog.dismiss();
                }
                 hideKeyboardFrom(PhoneNumberActivity.this, et_phone);

                // This check and the 401 check below form one chain, so only one dialog is shown.
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 500) {
                    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(PhoneNumberActivity.this);
                    builder.setMessage(getResources().getString(R.string.server_not_responding));
                    builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                else if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(PhoneNumberActivity.this);
                    builder.setMessage(getResources().getString(R.string.doctor_and_staff_not_found_error));
                    builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(PhoneNumberActivity.this);
                    // Any other status, or no response at all, falls through to this branch. A
                    // response body becomes the message, decoded as UTF-8; if decoding throws, the
                    // dialog has no message. Without a body a generic text is shown.
                    if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        try {
                            builder.setMessage(new String(volleyError.networkResponse.data, "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The analytics copy is decoded with the platform default charset, unlike
                        // the UTF-8 message above.
                        AnalyticsApplication.setEvent(new String(volleyError.networkResponse.data), AnalyticsApplication.EventCategory.ERROR);
                    } else {
                        builder.setMessage("Something is wrong");
                        // An empty label is sent when there is no body to report.
                        AnalyticsApplication.setEvent("", AnalyticsApplication.EventCategory.ERROR);
                    }
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Hides the soft keyboard tied to the given view's window, passing no flags. The view must be
     * attached to supply a window token.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
