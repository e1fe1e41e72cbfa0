/*
 * Runs a background task that builds a DefaultHttpClient and two request headers, secretKey and
 * token, whose values are read from UserSingleton each time getValue is called. postData stores
 * the full URL and the data string, then starts the task; onPostExecute parses Content as JSON
 * only when it is set and compares its status field to "200".
 */
package com.lorrelix.neodoctor.networkInteraction;

import android.os.AsyncTask;

import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.models.UserSingleton;

import java.io.BufferedReader;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class UploadFile extends AsyncTask<String, Void, Void> {
    private BufferedReader reader;
    private String Error = null;
    private String Content;
    String url;
    String data = "";
    public int tag;

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(String... arg0) {
        new DefaultHttpClient();

        // getElements returns an empty array, so the header has a name and a value but no parsed
        // elements.
        Header secretHeader = new Header() {
            @Override
            public HeaderElement[] getElements() throws ParseException {
                return new HeaderElement[0];
            }

            @Override
            public String getName() {
                return "secretKey";
            }

            @Override
            public String getValue() {
                // Read lazily, so the value reflects UserSingleton at the moment of the call, not
                // when the header was created.
                return UserSingleton.getInstance().getSecretKey();
            }
        };
        Header tokenHeader = new Header() {
            @Override
            public HeaderElement[] getElements() throws ParseException {
                return new HeaderElement[0];
            }

            @Override
            public String getName() {
                return "token";
            }

            @Override
            public String getValue() {
                return UserSingleton.getInstance().getToken();
            }
        };
        Header[] headers = {secretHeader, tokenHeader};

            secretHeader.getValue();
            tokenHeader.getValue();
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {

        // Malformed JSON or a missing status field throws inside the try and is only printed.
        try {
            if (Content != null) {
                JSONObject jsonresponseobject = new JSONObject(Content);
                "200".equals(jsonresponseobject.getString("status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postData(String URL, String Data) {
        url = NetworkConstants.BASE_URL +  URL;
        data = Data;

        // An AsyncTask runs only once, so calling postData a second time on the same instance
        // throws IllegalStateException; each post needs a new UploadFile.
        execute();
    }
}
