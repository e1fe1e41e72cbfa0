/*
 * Start screen where the user picks doctor login, staff login or sign-up; each choice stores a
 * role-specific secret key in UserSingleton, records an analytics event and asks UserDataProvider
 * to create an anonymous user. When that request reports back through userDataChange,
 * PhoneNumberActivity opens with the sign-up flag chosen before the request. A separate link opens
 * the patient app's store listing.
 */
package com.lorrelix.neodoctor.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.iid.InstanceID;
import com.lorrelix.neodoctor.BuildConfig;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.data_providers.UserDataProvider;
import com.lorrelix.neodoctor.models.Hospital;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

public class HomeScreenActivity extends AppCompatActivity implements UserDataProvider.UserDataProviderObserver
{
    private UserDataProvider userDataProvider;
    private Hospital selectedHospital;
    public static final String IS_FOR_SIGN_UP = "isForSignUp";
    /**
     * Set by the button handlers before the anonymous-user request and read in userDataChange, so
     * it carries the user's choice across the asynchronous call.
     */
    private boolean isForSignUp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.login_screen));

        Button doctorButton = findViewById(R.id.doctorButton);
        Button staffButton = findViewById(R.id.staffButton);
        TextView downloadPatientTextView =findViewById(R.id.downloadPatientAppTextView);
        TextView signUpTextView = findViewById(R.id.signUpTextView);
        TextView dontHaveAccTextView = findViewById(R.id.dontHaveAccTv);
        userDataProvider = new UserDataProvider(this);

        // Under that package name the sign-up link and its prompt are hidden, leaving only the two
        // login buttons.
        if(getPackageName().equals("com.example.clinicdoctor")) {
            signUpTextView.setVisibility(View.GONE);
            dontHaveAccTextView.setVisibility(View.GONE);
        } else {
            signUpTextView.setVisibility(View.VISIBLE);
            dontHaveAccTextView.setVisibility(View.VISIBLE);
        }

        if(UserSingleton.getInstance().getDeviceId() != null) {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getId();
            UserSingleton.getInstance().setDeviceId(token);
        }

        doctorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isForSignUp = false;
                UserSingleton.getInstance().setSecretKeyBeforeHospitalSelection(BuildConfig.SECRET_KEY_VALUE);
                AnalyticsApplication.setEvent(getResources().getString(R.string.doctor_selected), AnalyticsApplication.EventCategory.BUTTON_ACTION);
                userDataProvider.createAnnonymousUser(HomeScreenActivity.this);
            }
        });

        staffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Staff use their own secret key; everything else matches the doctor button.
                isForSignUp = false;
                UserSingleton.getInstance().setSecretKeyBeforeHospitalSelection(BuildConfig.STAFF_SECRET_KEY_VALUE);
                AnalyticsApplication.setEvent(getResources().getString(R.string.staff_selected), AnalyticsApplication.EventCategory.BUTTON_ACTION);
                userDataProvider.createAnnonymousUser(HomeScreenActivity.this);
            }
        });

        downloadPatientTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app first and falls back to the web listing when no app can
                // handle the market URI.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.clinicpatient")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.clinicpatient")));

                }
                AnalyticsApplication.setDataTOServer("Download patient App", "Download", "Click");
            }
        });

        signUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up uses the doctor key and differs from doctor login only by this flag.
                isForSignUp = true;
                UserSingleton.getInstance().setSecretKeyBeforeHospitalSelection(BuildConfig.SECRET_KEY_VALUE);
                AnalyticsApplication.setEvent(getResources().getString(R.string.sign_up_button_click), AnalyticsApplication.EventCategory.BUTTON_ACTION);
                userDataProvider.createAnnonymousUser(HomeScreenActivity.this);
            }
        });
    }

    @Override
    public void userDataChange(Object object, Activity activity) {
        // Moves to the UI thread before starting the next screen; the result object itself is not
        // read.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent in = new Intent(HomeScreenActivity.this,PhoneNumberActivity.class);
                in.putExtra(IS_FOR_SIGN_UP,isForSignUp);
                startActivity(in);
            }
        });
    }

    /**
     * Nothing is done on failure here, so no next screen is opened.
     */
    @Override
    public void errorDataChanged(Activity activity, VolleyError volleyError) {

    }
    @Override
    public void dataChangeAppDetails(Object object, Activity activity) {

    }
}
