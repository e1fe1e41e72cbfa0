/*
 * Requests a one-time password for a mobile number and then submits it, reporting both outcomes to
 * one registered GenerateOTPProvider. Both requests go through NetworkInteraction with a tag that
 * the shared callback uses to tell them apart. A successful submit is turned into a Doctor by
 * another provider and stored there as the current doctor, before observers are notified.
 */
package com.lorrelix.neodoctor.data_providers;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.Doctor;
import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.NetworkInteraction;

import org.json.JSONObject;

public class GenerateOTPDataProvider implements  NetworkInteraction.NetworkInteractionDataObserverJsonObject {



    private GenerateOTPProvider generateOTPProvider;

    /**
     * Created eagerly when the class loads. clearSingleton replaces it, so observers registered on
     * the old object are not carried over.
     */
    private static GenerateOTPDataProvider ourInstance = new GenerateOTPDataProvider();

    private final int TAG_POST = 100;
    private final int TAG_SUBMIT = 101;

    private GenerateOTPDataProvider() {

    }


    public static GenerateOTPDataProvider getInstance() {

        return ourInstance;
    }

    public void clearSingleton(){
        ourInstance = new GenerateOTPDataProvider();
    }

    /**
     * Sends no JSON body. The number is passed separately to postDataForMobile, and the reply
     * arrives under TAG_POST.
     */
    public void generateOTP(Activity activity, String num){



        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_POST;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.postDataForMobile(activity, NetworkConstants.GENERATE_OTP, null, num);
    }

    public void submitOTP(Activity activity, String otp){

        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.tag = TAG_SUBMIT;
        networkInteraction.addObserverJsonObject(this);
        // The OTP travels the same way as the number in generateOTP, but goes to SUBMIT_OTP under
        // TAG_SUBMIT.
        networkInteraction.postDataForMobile(activity, NetworkConstants.SUBMIT_OTP, null, otp);
    }

    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, NetworkInteraction networkInteraction, Activity activity) {

        // Both branches end in generateOTPDataChanged, so the observer cannot tell from the call
        // alone whether generation or submission finished.
        if(networkInteraction.tag == TAG_POST){


            notifyObserver();
        }
        if(networkInteraction.tag == TAG_SUBMIT){

            // The response goes to the DoctorDataProvider in com.lorrelix.neodoctor, not the
            // one in this package. A null result leaves the current doctor unchanged.
            Doctor doctor = com.lorrelix.neodoctor.DoctorDataProvider.getInstance().makeDoctor(jsonObject);
            if(doctor != null){
                com.lorrelix.neodoctor.DoctorDataProvider.getInstance().setObjCurrentDoctor(doctor);
            }
            notifyObserver();
        }
    }

    @Override
    public void networkIneractionErrorDataChanged(Activity activity, NetworkInteraction networkInteraction, VolleyError volleyError) {

        // Every error goes to the same handler, whichever of the two requests failed.
        errorObserverOTP(volleyError,activity);
    }

    public interface GenerateOTPProvider{

     void generateOTPDataChanged();
     void errorHandlerOTP(VolleyError error, Activity activity);

    }

    public void addObserver(GenerateOTPProvider generateOTPProvider){

        // Only one observer is held at a time, so adding one replaces the previous one.
        this.generateOTPProvider = generateOTPProvider;
    }

    public void removeObserver(GenerateOTPProvider generateOTPProvider){

        // The identity check keeps a late removal from clearing a newer observer.
        if(this.generateOTPProvider == generateOTPProvider){
            this.generateOTPProvider = null;
        }
    }

    public void notifyObserver(){

        if(generateOTPProvider != null){

            generateOTPProvider.generateOTPDataChanged();
        }
    }

    public void errorObserverOTP(VolleyError error, Activity activity){
        if(generateOTPProvider != null){
            generateOTPProvider.errorHandlerOTP(error,activity);
        }
    }
}
