/*
 * Posts the form fields in nameValuePairsBody to url on a background thread, always with the
 * default client settings, and keeps the reply text and a status code in shared fields.
 * doInBackground calls getJsonDataResponce, which returns the body with responseCode 1 on HTTP
 * 200, or an empty string with 2 after another status or an I/O failure. setResponse then records
 * both values for whoever reads response and responseCode after the task.
 */
package com.app.ggma.asynctask;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.app.ggma.interfaces.Webservicecallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.protocol.HTTP;

@SuppressLint("NewApi")
public class ImageBaseAsyncTask extends AsyncTask<String, String, String> implements Webservicecallback {
    public String url, TAG = ImageBaseAsyncTask.class.getSimpleName();
    public List<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
    String response = "";
    private String token = "";
    public String responce;
    /**
     * Stays -1 until a request finishes, then becomes 1 for success or 2 for error.
     */
    public int responseCode = -1;
    int type = 1;
    String methodName;

    public ImageBaseAsyncTask() {
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // A runtime exception from the request is only logged, and whatever response already
            // holds is returned.
            response = getJsonDataResponce(url);
            setResponse(response, responseCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public String getJsonDataResponce(String url) {

        HttpClient httpclient = null;
        try {
            // Unlike BaseAsyncTask, no URL ever gets a custom connection timeout.
            httpclient = new DefaultHttpClient();

            // Requests go through the JVM's proxy setting, as HttpURLConnection's do.
            ((DefaultHttpClient) httpclient).setRoutePlanner(new ProxySelectorRoutePlanner(httpclient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
            HttpPost request = new HttpPost(url);
            request.setEntity(new UrlEncodedFormEntity(nameValuePairsBody, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(request);
            // Only status 200 reads the body, and its lines are joined without their line breaks.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer returnFromServer = new StringBuffer();
                String line;
                while ((line = in.readLine()) != null)
                    returnFromServer.append(line);
                // strip a leading character before the JSON body
                if (returnFromServer.charAt(0) != '{' && returnFromServer.charAt(0) != '[') {
                    // Example: "x{...}" becomes "{...}", and only one character is removed; an
                    // empty body makes charAt throw, which escapes these catches and leaves
                    // responseCode at -1.
                    returnFromServer.deleteCharAt(0);
                }
                setResponce(returnFromServer.toString());
                // 1: success
                responseCode = 1;
                // The body is returned through the responce field, which is separate from
                // response.
                return getResponce();
            } else {
                // A status other than 200 is logged before being marked as an error.
                Log.d("CONNECTION-ERROR", "ERROR");
                // 2: error
                responseCode = 2;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            responseCode = 2;
        } catch (IOException e) {
            e.printStackTrace();
            responseCode = 2;
        } finally {
            // Closes the response stream and the client's connections, whatever the outcome.
            if (httpclient != null) httpclient.getConnectionManager().shutdown();
        }
        // Reached only on the error paths, after responseCode has been set to 2.
        return "";
    }

    public String getResponce() {
        return responce;
    }

    public void setResponce(String responce) {
        this.responce = responce;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public void setResponse(Object data, int resCode) {

        // The cast assumes data is a String.
        this.response = (String) data;
        this.responseCode = resCode;

    }

    @Override
    public Object getResonse() {

        return response;
    }

    /**
     * Takes no argument, so it does not override AsyncTask's onPostExecute(String).
     */
    protected void onPostExecute() {

    }
}
