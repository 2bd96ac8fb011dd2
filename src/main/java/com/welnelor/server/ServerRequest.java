package com.welnelor.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends one JSON request (POST, PUT or DELETE) and hands the reply body to the callback on the
 * main thread. Error replies are handed over as well, since their body carries the "message" the
 * screens show; a failed connection gives "".
 */
public class ServerRequest {
    private Context context;
    private String apiUrl;
    private ServerType.ServerRequestType requestType;
    private JSONObject request;
    private IServerRequest iServerRequest;
    private boolean isShowProgress;
    private ProgressDialog progressDialog;

    /**
     * context must be an Activity's when isShowProgress is true, because a "Please wait..." dialog
     * is shown over it until the reply arrives. request may be null: then no body is sent.
     */
    public ServerRequest(Context context, String url, ServerType.ServerRequestType requestType, JSONObject request, IServerRequest iServerRequest, boolean isShowProgress) {
        this.context = context;
        this.apiUrl = url;
        this.requestType = requestType;
        this.request = request;
        this.iServerRequest = iServerRequest;
        this.isShowProgress = isShowProgress;
    }

    /**
     * Without a network connection nothing is sent: a toast says so and the callback is not
     * called.
     */
    public void execute() {
        if (!new InternetConnection(context).isConnectingToInternet()) {
            Utils.showToast(context, "Please check your internet connection");
            return;
        }
        if (isShowProgress) {
            progressDialog = new ProgressDialog(context);
            Utils.showProgressDialog(context, progressDialog, false);
        }
        new SendRequest().execute();
    }

    /**
     * The body of a GET to url, read whole. It throws when the request fails, so that the fetchers
     * keep what they stored before.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestProperty("accept", "application/json");
            conn.setRequestMethod("GET");
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            StringBuffer response = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            rd.close();
            return response.toString();
        } finally {
            conn.disconnect();
        }
    }

    class SendRequest extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String out = "";
            HttpURLConnection conn = null;
            try {
                Log.i("URL--->>", requestType + " " + apiUrl);
                URL url = new URL(apiUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("accept", "application/json");
                conn.setUseCaches(false);
                conn.setRequestMethod(requestType.name());
                if (request != null) {
                    Log.i("request==>", "" + request);
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    os.write(request.toString().getBytes("UTF-8"));
                    os.flush();
                    os.close();
                }
                // 4xx and 5xx replies come through the error stream, which is null when they have
                // no body.
                InputStream is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
                if (is != null) {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    String line;
                    StringBuffer response = new StringBuffer();
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                    }
                    rd.close();
                    out = response.toString();
                }
                Log.i("response==>", out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
            return out;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isShowProgress)
                Utils.dismissProgressDialog(context, progressDialog);
            if (iServerRequest != null)
                iServerRequest.onReceived(s);
        }
    }
}
