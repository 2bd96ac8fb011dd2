/*
 * POSTs the request JSON on a one-thread executor and broadcasts whatever comes back. GetPriceApi
 * hands a GetPrice task to the worker; run writes the body, reads the reply, disconnects, then
 * broadcasts once whether or not the request succeeded. request is serialized on the worker
 * thread, so changes made to it after GetPriceApi can reach the sent body.
 */
package com.welnelor.server;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.welnelor.Utils.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Asks the server to price the requested deliveries. The reply ({"prices":[...]}) is broadcast
 * as the "prices" extra of "com.example.ACTION_ESTIMATE", which the order screens receive.
 */
public class GetDeliveryPrice {

    private ExecutorService executor;

    private FragmentActivity activity;

    private JSONObject request;

    public GetDeliveryPrice(FragmentActivity activity, JSONObject request) {
        this.activity = activity;
        this.request = request;
    }

    public void GetPriceApi() {
        String url = Constants.DOMAIN_URL + "api/v1/order_deliveries/delivery_price";
        // Each call makes its own executor, so two calls run in parallel and their broadcasts can
        // arrive in either order.
        executor = Executors.newFixedThreadPool(1);
        executor.execute(new GetPrice(url));
        // The worker ends once the request is done.
        executor.shutdown();
    }

    class GetPrice implements Runnable {
        private String apiUrl;

        GetPrice(String apiUrl) {
            Log.i("POST PRICE", apiUrl);
            this.apiUrl = apiUrl;
        }

        public void run() {
            // A failed request is broadcast as a reply without prices, so the waiting screen
            // closes its progress dialog and shows its price alert.
            String out = "{}";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(apiUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("accept", "application/json");
                conn.setUseCaches(false);
                // Must be set before getOutputStream, which otherwise throws.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                Log.i("request==>", "" + request);
                OutputStream os = conn.getOutputStream();
                os.write(request.toString().getBytes("UTF-8"));
                os.flush();
                os.close();

                // A 4xx or 5xx reply is read from the error stream, which is null when it has no
                // body; out then stays "{}".
                InputStream is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
                if (is != null) {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    StringBuffer result = new StringBuffer();
                    String line;
                    // readLine drops line breaks, so the lines are joined with none between them.
                    while ((line = rd.readLine()) != null) {
                        result.append(line);
                    }
                    rd.close();
                    out = result.toString();
                }
                System.out.println("prices=====>" + out);
            } catch (Exception e) {
                // Any failure, including a null request at toString, leaves out as "{}", because
                // out is set only after the whole body is read.
                e.printStackTrace();
            } finally {
                // conn is still null when the URL or openConnection failed.
                if (conn != null)
                    conn.disconnect();
            }
            Intent intent = new Intent();
            intent.setAction("com.example.ACTION_ESTIMATE");
            intent.putExtra("prices", out);
            activity.sendBroadcast(intent);
        }
    }
}
