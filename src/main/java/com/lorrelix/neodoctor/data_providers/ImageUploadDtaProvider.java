/*
 * Uploads a profile or cover image from a local file path through UploadImage while a progress
 * dialog is shown. Each upload is tagged so the shared callback can route the server's JSON reply
 * to the matching method of the single registered observer. Errors stop the dialog and show the
 * error text in an alert.
 */
package com.lorrelix.neodoctor.data_providers;

import android.app.Activity;

import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.networkInteraction.UploadImage;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import org.json.JSONObject;

public class ImageUploadDtaProvider implements UploadImage.UploadImageDataChangeObserver {

    /**
     * The tags distinguish profile uploads from cover uploads in the shared callback, so the two
     * values must differ.
     */
    private final int TAG_UPLOAD_PROFILE_PIC = 101;
    private final int TAG_UPLOAD_COVER_PIC = 102;

    public static String UPLOAD_IMAGE_URL_Key = "uploadedImageUrl";

    /**
     * Created lazily by getInstance. clearSingleton swaps in a new object, dropping the registered
     * observer and the dialog reference.
     */
    public static ImageUploadDtaProvider instance;
    /**
     * Replaced by each upload call, so the callbacks stop the dialog of the most recent upload.
     */
    private DialogUtility dialogUtility;
    private UploadImageDataProviderObserver uploadImageDataProviderObserver;

    /**
     * SINGLETON FOR IMAGE UPLOAD
     */
    public static ImageUploadDtaProvider getInstance() {
        if (instance == null) {

            instance = new ImageUploadDtaProvider();
        }
        return instance;
    }

    public void clearSingleton() {

        instance = new ImageUploadDtaProvider();
    }

    /**
     * The dialog starts before the upload because UploadImage is given no activity and cannot show
     * progress itself.
     */
    public void profilePicUpload(Activity activity,String uploadFilePath, String mobileNumber) {

        dialogUtility = new DialogUtility(activity);
        dialogUtility.startProgressDialog();

        String uploadFileUrl;

        // A non-null mobile number becomes a userId query parameter: "abc" gives PROFILE_UPLOAD +
        // "?userId=abc". A null number sends the bare URL.
        if(mobileNumber != null){

            uploadFileUrl = NetworkConstants.PROFILE_UPLOAD + "?userId="+mobileNumber;
        }else {
            uploadFileUrl = NetworkConstants.PROFILE_UPLOAD;
        }

        UploadImage uploadImage = new UploadImage();
        uploadImage.tag = TAG_UPLOAD_PROFILE_PIC;
        uploadImage.addObserver(this);
        uploadImage.uploadImage(uploadFileUrl, uploadFilePath);
    }

    public void coverPicUpload(Activity activity, String uploadFilePath, String doctorId) {

        dialogUtility = new DialogUtility(activity);
        dialogUtility.startProgressDialog();

        String uploadFileUrl;

        // Unlike the profile upload, the doctor id is appended directly to the path, not as a
        // query parameter.
        if(doctorId != null){

            uploadFileUrl = NetworkConstants.DOCTOR_COVER_PIC_UPLOAD +doctorId;
        }else {
            uploadFileUrl = NetworkConstants.DOCTOR_COVER_PIC_UPLOAD;
        }

        UploadImage uploadImage = new UploadImage();
        uploadImage.tag = TAG_UPLOAD_COVER_PIC;
        uploadImage.addObserver(this);
        uploadImage.uploadImage(uploadFileUrl, uploadFilePath);
    }


    @Override
    public void uploadImageDataChangedJsonObject(JSONObject jsonObject, UploadImage uploadImage) {

        // The dialog is stopped before the observer check, so it closes even when the result is
        // dropped.
        if (dialogUtility != null) {
            dialogUtility.stopProgressDialog();
        }

        // A result that arrives while no observer is registered is dropped.
        if(uploadImageDataProviderObserver == null){
            return;
        }
        // An unknown tag reaches neither observer method.
        if(uploadImage.tag == TAG_UPLOAD_PROFILE_PIC){
            uploadImageDataProviderObserver.updateProfileImageDataChanged(jsonObject);
        }else if(uploadImage.tag == TAG_UPLOAD_COVER_PIC){
            uploadImageDataProviderObserver.updateCoverImageDataChanged(jsonObject);
        }

    }

    @Override
    public void errorDataChanged(String s, UploadImage uploadImage) {

        // The error text is shown only if a dialog exists. With no upload started, nothing is
        // shown.
        if (dialogUtility != null) {
            dialogUtility.stopProgressDialog();
            dialogUtility.createAndShowAlertDialog(s);
        }

    }

    public interface UploadImageDataProviderObserver {

        void updateProfileImageDataChanged(JSONObject jsonObject);
        void updateCoverImageDataChanged(JSONObject jsonObject);

    }

    public void addObserver(UploadImageDataProviderObserver uploadImageDataProviderObserver) {

        // Only one observer is held at a time, so adding one replaces the previous one.
        this.uploadImageDataProviderObserver = uploadImageDataProviderObserver;
    }

    public void removeObserver(UploadImageDataProviderObserver uploadImageDataProviderObserver){

        // The identity check keeps a late removal from unregistering a newer observer.
        if(this.uploadImageDataProviderObserver == uploadImageDataProviderObserver){

            this.uploadImageDataProviderObserver = null;
        }
    }
}
