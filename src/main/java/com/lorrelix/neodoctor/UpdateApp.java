/*
 * Downloads an APK from a URL on a background thread into the external-storage Download folder,
 * then asks the system installer to open it. onPreExecute shows a non-cancelable indeterminate
 * dialog. doInBackground streams the file and publishes percentages when the size is known.
 * onProgressUpdate turns the dialog into a 0–100 bar. onPostExecute dismisses the dialog and shows
 * a toast with the result. Any exception, from the download or from launching the installer, makes
 * the result false.
 */
package com.lorrelix.neodoctor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateApp extends AsyncTask<String, Integer, Boolean> {

    private static final String TAG = UpdateApp.class.getSimpleName();
    private final Context mContext;

    private ProgressDialog bar;
    /**
     * The URL comes from the constructor; the arguments given to execute are not read.
     */
    private String url;

    public UpdateApp(Context context, String url) {
        this.mContext = context;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        bar = new ProgressDialog(mContext);
        // The dialog cannot be closed by the user and stays up until onPostExecute dismisses it.
        bar.setCancelable(false);
        bar.setMessage("Downloading...");
        bar.setIndeterminate(true);
        bar.setCanceledOnTouchOutside(false);
        bar.show();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // The first progress update switches the dialog from a spinner to a 0–100 bar.
        bar.setIndeterminate(false);
        bar.setMax(100);
        bar.setProgress(values[0]);

        String msg = "";
        // For example, 512,000 of 1,024,000 bytes gives 50 and "Downloading... 50%"; a value of
        // 100 shows "Finishing...".
        if (values[0] > 99) {
            msg = "Finishing... ";
        } else {
            msg = "Downloading... " + values[0] + "%";
        }
        bar.setMessage(msg);

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        bar.dismiss();

        if (result) {
            Toast.makeText(mContext, "Update Done", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "Error: Try Again",
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected Boolean doInBackground(String... strings) {
        Boolean flag = false;

        try {
            URL url = new URL(this.url);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            String PATH = Environment.getExternalStorageDirectory() + "/Download/";
            File file = new File(PATH);
            file.mkdirs();
            File outputFile = new File(file, "app-debug.apk");
            // Removes any earlier download so the new file starts from zero bytes under the same
            // fixed name.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(outputFile);
            InputStream is = null;
            try {
                is = c.getInputStream();

                // getContentLength returns -1 when the server sends no length. In that case no
                // progress is published and the dialog stays indeterminate.
                int total_size = c.getContentLength();//size of apk

                byte[] buffer = new byte[1024];
                int len1 = 0, per = 0, downloaded = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                    downloaded += len1;
                    if (total_size > 0) {
                        // The long cast keeps downloaded*100 from overflowing int once more than
                        // about 21,474,836 bytes have arrived.
                        per = (int) ((long) downloaded * 100 / total_size);
                        publishProgress(per);
                    }
                }
            } finally {
                // Nested finally blocks make the input stream close and the disconnect run even if
                // closing the output file throws.
                try {
                    fos.close();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    c.disconnect();
                }
            }

            // The installer is started only after the file is fully written and closed. It is
            // launched from the background thread, so a failure here is also caught and reported
            // as an error.
            OpenNewVersion(PATH);

            flag = true;
        } catch (Exception e) {
            Log.e(TAG, "Update Error: " + e.getMessage());
            flag = false;
        }

        return flag;
    }

    /**
     * Builds an ACTION_VIEW intent for the APK with the package-archive MIME type. NEW_TASK allows
     * starting it from a non-activity context, and the read grant lets the installer open the
     * content URI.
     */
    private void OpenNewVersion(String location) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A content URI from the manifest's FileProvider: a plain file URI throws on Android 7+.
        Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(location + "app-debug.apk"));
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);

    }
}
