/*
 * Starts a gallery pick once read-storage permission is held, then turns the returned image into a
 * bitmap shown in an ImageView and a PNG copy in the app cache. selectImageFromGallery or
 * selectImage launches the picker, and processImageResultFromGallery takes the Intent the picker
 * returns.
 */
package com.lorrelix.neodoctor.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image from the gallery for an activity that implements DownloadTaskCompleteListener.
 * The same request code serves the permission prompt and the picker.
 */
public class ImageHandler {
    private Activity activity;

    public ImageHandler(Activity activity, boolean isProfileImage) {
        this.activity = activity;
    }

    public void selectImageFromGallery(int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            selectImage(requestCode);
        } else {
            // Without the permission only the prompt appears and no picker is opened here; the
            // answer arrives in the activity's onRequestPermissionsResult with this same request
            // code.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        }
    }

    public void selectImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the picked image, copies it to a PNG file in the cache and hands the file to the
     * activity's DownloadtaskCompleteCallBack.
     */
    public void processImageResultFromGallery(Intent data, ImageView imageView, ProgressBar progressBar) {
        try {
            InputStream inputStream = activity.getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            // A stream that cannot be decoded gives a null bitmap: nothing is shown, no file is
            // written and no callback is made, but the progress bar below is still hidden.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                // The file name is fixed, so each pick overwrites the previous copy.
                File file = new File(activity.getCacheDir(), "selected_image.png");
                FileOutputStream outputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
                ((DownloadTaskCompleteListener) activity).DownloadtaskCompleteCallBack(file, imageView);
            }
        } catch (IOException e) {
            // A failure to open, read or write is only logged, and the callback is skipped if it
            // had not yet been reached.
            e.printStackTrace();
        }
        // Runs on success and failure alike; a null progress bar is allowed.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
