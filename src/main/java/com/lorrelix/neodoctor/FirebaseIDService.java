/*
 * Handles Firebase instance ID token refreshes by saving the current token twice and announcing it
 * inside the app. The token is written under "regId" in the private "ah_firebase" preferences. It
 * is also written under "registrationID" in the default preferences, but only if that key is still
 * empty. A local broadcast then reports either success with the token or an error.
 */
package com.lorrelix.neodoctor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIDService";

    public static final String REGISTRATION_SUCCESS = "registrationSuccess";
    public static final String REGISTRATION_ERROR = "registrationError";
    /**
     * Same file name that storeRegIdInPref opens.
     */
    public static final String SHARED_PREF = "ah_firebase";

    @Override
    public void onTokenRefresh() {

        String refreshToken = FirebaseInstanceId.getInstance().getId();
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + token);
        // Stored before sendRegistrationToServer runs, so a receiver of the broadcast can already
        // read regId.
        storeRegIdInPref(token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(final String token) {

        SharedPreferences sharedPreferences;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FirebaseIDService.this);
        Intent registrationComplete;
        try {
            Log.w("FCMRegisterService", "token:" + token);
            String regIDServer = sharedPreferences.getString("registrationID", null);
            // Keeps the first token ever seen: after tokens A and then B, registrationID stays A
            // while regId becomes B.
            if(regIDServer==null){
                sharedPreferences.edit().putString("registrationID", token ).apply();
            }

            registrationComplete = new Intent(REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);
        } catch (Exception e) {
            Log.w("FCMRegisterService", "Registration Error");
            registrationComplete = new Intent(REGISTRATION_ERROR);
        }

        // LocalBroadcastManager delivers only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        // commit writes synchronously, unlike the apply used for registrationID.
        editor.commit();
    }
}
