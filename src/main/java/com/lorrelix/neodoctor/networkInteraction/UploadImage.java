/*
 * Uploads a string body by HTTP POST to NetworkConstants.BASE_URL plus a path on an AsyncTask
 * worker thread and reports the result to one registered observer. uploadImage stores the URL and
 * body and starts the task. doInBackground sets the secretKey and token headers, plus hospitalId
 * when a hospital is set, and writes the body. It then reads either the success stream, parsed as
 * JSON, or the error stream as plain text. Both observer callbacks run on the worker thread, so an
 * observer must move any UI work to the main thread itself.
 */
package com.lorrelix.neodoctor.networkInteraction;

import android.os.AsyncTask;

import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.models.UserSingleton;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UploadImage extends AsyncTask<Void, Void, Void>{
    private String base64Image;

    private String serviceName;
    public int tag;
    private String url;
    /**
     * Method-name strings; doInBackground sends with post.
     */
    public String get = "GET";
    public String update = "PUT";
    public String post = "POST";
    public String delete = "DELETE";

    /**
     * Starts the task; as with any AsyncTask, an instance runs only once, so a second call on the
     * same instance throws IllegalStateException.
     */
    public void uploadImage(String URL, String base64Image){
        url = NetworkConstants.BASE_URL + URL;
        this.base64Image = base64Image;
        execute();

    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(Void... voids) {
        HttpURLConnection conn = null;
        try {
            URL obj = new URL(url);
            conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestProperty("secretKey", UserSingleton.getInstance().getSecretKey());
            conn.setRequestProperty("token", UserSingleton.getInstance().getToken());
            if(UserSingleton.getInstance().getObjHospital()!=null){
                conn.setRequestProperty("hospitalId", String.valueOf(UserSingleton.getInstance().getObjHospital().getHospitalId()));
            }
                conn.setRequestMethod(post);
                // The declared length is counted with getBytes in the platform charset, while the
                // writer encodes UTF-8. For ASCII-only text such as base64, both give one byte per
                // character, so a 1,000-character body declares and sends 1,000 bytes.
                conn.setFixedLengthStreamingMode(base64Image.getBytes().length);
                // The body is declared as UTF-8 JSON text.
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");


            // Output must be enabled before getOutputStream, which opens the connection and sends
            // the headers.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(base64Image);

            writer.flush();
            writer.close();
            os.close();

            // The connection is already open from getOutputStream, so this call has no further
            // effect.
            conn.connect();


            String responseServer;
            // getErrorStream is non-null only when the server answered with an error status and a
            // body. An error status with no body leaves it null, getInputStream then throws, and
            // the catch reports that exception.
            InputStream errorStream = conn.getErrorStream();
            if (errorStream == null) {

                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // readLine drops line breaks, so a multi-line reply is joined into one string;
                // JSON still parses this way.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                responseServer = sb.toString();
                // A success body that is not a JSON object throws JSONException, which the catch
                // turns into an error callback carrying the exception text.
                JSONObject jObject = new JSONObject(responseServer);
                notifyDataObserverJsonObject(jObject);
                conn.disconnect();
            } else {
                BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                errorStream.close();

                // The raw error body is passed on as text, not parsed.
                notifyDataObserverError(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyDataObserverError(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {

    }

    public interface UploadImageDataChangeObserver {
        void uploadImageDataChangedJsonObject(JSONObject responce, UploadImage uploadImage);
        void errorDataChanged(String error, UploadImage uploadImage);
    }


    /**
     * Public and single-slot; addObserver replaces any earlier observer.
     */
    public UploadImageDataChangeObserver uploadImageDataChangeObserver;
    public void addObserver(UploadImageDataChangeObserver uploadImageDataChangeObserver) {
        this.uploadImageDataChangeObserver = uploadImageDataChangeObserver;
    }

    public void notifyDataObserverJsonObject(JSONObject returnedValues) {
        if (uploadImageDataChangeObserver != null) {
            this.uploadImageDataChangeObserver.uploadImageDataChangedJsonObject(returnedValues, this);
        }
    }

    /**
     * With no observer registered, the error is dropped; it is printed only when it came from an
     * exception.
     */
    public void notifyDataObserverError(String error) {
        if (uploadImageDataChangeObserver != null) {
            this.uploadImageDataChangeObserver.errorDataChanged(error, this);
        }
    }
}
