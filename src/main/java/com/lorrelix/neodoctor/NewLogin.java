/*
 * Login screen: the email and password are checked for emptiness, stored in DoctorDataProvider,
 * and a login is started through UserDataProvider while a progress dialog is shown. The activity
 * registers as the UserDataProvider observer in onCreate and unregisters in onDestroy, so results
 * come back only through its two callbacks. On success, dataChangedObserver closes the progress
 * dialog, opens HomePageTabs and finishes this screen. On failure, errorDataObserver closes it and
 * turns the HTTP status or Volley error type into an alert.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class NewLogin extends AppCompatActivity implements UserDataProvider.UserDataObserver {

    private static final String TAG = "NewLogin";
    /**
     * Created anew for each login attempt; both callbacks dismiss the most recent one and check
     * for null in case no attempt has been made.
     */
    ProgressDialog progressDialog;
    public NewLogin() {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_login);
        Toolbar toolbar = findViewById(R.id.toolbar_common);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(getResources().getColor(R.color.neo_white_color_common));
            toolbar.setTitleTextColor(getResources().getColor(R.color.neo_vasundhara_primary));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.login));
        }

        // Connectivity is checked once, at creation. If neither mobile nor wifi is connected or
        // connecting, this is logged; the listeners are attached either way.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getNetworkInfo can return null for a network type the device lacks, which is why each is
        // null-checked before asking its state.
        NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (!((mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting()))) {
            Log.d(TAG, "No Internet connection");
        }
        {
            final EditText editTextEmail = findViewById(R.id.EditTextE);
            final EditText editTextPassword = findViewById(R.id.EditTextP);
            final Button btnLogin = findViewById(R.id.buttonLogin);
            // One builder serves both empty-field alerts; each show() builds a new dialog from the
            // title and message set just before it.
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            // Registered before any login can start, so the callbacks reach this activity;
            // onDestroy removes it again.
            UserDataProvider.getInstance().addObserver(this);

            if (editTextPassword != null) {
                editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the keyboard's Done action triggers login; true is returned for
                        // every action, so other actions are consumed as well.
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_DONE: {
                                // Both fields must be non-empty. The email is checked first, so
                                // with both empty only the email alert appears.
                                if (editTextEmail.getText().toString().length() != 0 && editTextPassword.getText().toString().length() != 0) {
                                    DoctorDataProvider.getInstance().setEmail(editTextEmail.getText().toString());
                                    DoctorDataProvider.getInstance().setPassword(editTextPassword.getText().toString());
                                    progressDialog = new ProgressDialog(NewLogin.this);
                                    progressDialog.setProgress(0);
                                    progressDialog.setMessage("Please wait while we log you in...");
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.show();

                                    // Returns before the result is known; the outcome arrives
                                    // later through dataChangedObserver or errorDataObserver.
                                    UserDataProvider.getInstance().userLogin(NewLogin.this);
                                } else {
                                    if (editTextEmail.getText().toString().length() == 0) {
                                        dialog.setTitle("Email is empty");
                                        dialog.setMessage("Please enter an email address");
                                        dialog.show();
                                    } else if (editTextPassword.getText().toString().length() == 0) {
                                        dialog.setTitle("Password is empty");
                                        dialog.setMessage("Please enter a Password");
                                        dialog.show();
                                    }
                                }
                                break;
                            }
                        }
                        return true;
                    }
                });
            }
            // Same validation and login steps as the keyboard Done action.
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editTextEmail.getText().toString().length() != 0
                            && editTextPassword.getText().toString().length() != 0) {
                        DoctorDataProvider.getInstance().setEmail(editTextEmail.getText().toString());
                        DoctorDataProvider.getInstance().setPassword(editTextPassword.getText().toString());
                        progressDialog = new ProgressDialog(NewLogin.this);
                        progressDialog.setProgress(0);
                        progressDialog.setMessage("Please wait while we log you in...");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();

                        UserDataProvider.getInstance().userLogin(NewLogin.this);
                    } else {
                        if (editTextEmail.getText().toString().length() == 0) {
                            dialog.setTitle("Email is empty");
                            dialog.setMessage("Please enter an email address");
                            dialog.show();
                        } else if (editTextPassword.getText().toString().length() == 0) {
                            dialog.setTitle("Password is empty");
                            dialog.setMessage("Please enter a Password");
                            dialog.show();
                        }
                    }
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the provider would keep calling back into a destroyed activity.
        UserDataProvider.getInstance().removeObserver(this);
    }

    @Override
    public void dataChangedObserver() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent intentHomePageTabs = new Intent(NewLogin.this, HomePageTabs.class);
        startActivity(intentHomePageTabs);
        // Finishing removes the login screen, so Back from the home tabs does not return to it.
        finish();
    }

    @Override
    public void errorDataObserver(Activity activity, VolleyError error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Any response with a status code is handled here, including a ServerError. 406 and 400
        // show their own messages and 5xx statuses the server-down message. Others show nothing.
        if (error.networkResponse != null) {


            // For example, a 503 status shows the server-down message, while a 401 matches none of
            // 406, 400 or >= 500.
            if (error.networkResponse.statusCode == 406) {
                dialog.setTitle("Wrong username/password");
                dialog.setMessage(R.string.enter_username_password);
                dialog.show();
            } else if (error.networkResponse.statusCode == 400) {
                dialog.setTitle("Wrong username/password");
                dialog.setMessage(R.string.enter_email_password);
                dialog.show();

            } else if (error.networkResponse.statusCode >= 500) {
                dialog.setTitle("Try again later");
                dialog.setMessage(R.string.server_down);
                dialog.show();
            }
        } else if (error instanceof ServerError) {
            dialog.setTitle("Try again later");
            dialog.setMessage(R.string.server_down);
            dialog.show();
        } else if (error instanceof NoConnectionError) {
            dialog.setTitle("Try again");
            dialog.setMessage(R.string.not_login_connection_lost);
            dialog.show();
        } else if (error instanceof NetworkError) {
            dialog.setTitle("Try again later");
            dialog.setMessage(R.string.server_down);
            dialog.show();
        } else if (error instanceof TimeoutError) {
            dialog.setTitle("Slow internet");
            dialog.setMessage(R.string.connection_slow);
            dialog.show();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
