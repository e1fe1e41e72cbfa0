package com.lorrelix.neodoctor.utilities;

import android.widget.ImageView;

import java.io.File;

/**
 * Told by ImageHandler when a picked image has been copied to a file.
 */
public interface DownloadTaskCompleteListener {
    void DownloadtaskCompleteCallBack(File myFile, ImageView imageView);
}
