package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.callback.IServerRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches the customer's record and stores it over the local one. It then hands the raw response
 * to the callback.
 */
public class GetCustomerInformation {
    private Context context;
    private IServerRequest iServerRequest;
    private int customerId;

    public GetCustomerInformation(Context context, int customerId, IServerRequest iServerRequest) {
        this.context = context;
        this.customerId = customerId;
        this.iServerRequest = iServerRequest;
    }

    public void getCustomerInfoApi() {
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(Constants.DEVICE_ID, null);
        String url = Constants.DOMAIN_URL + "api/v1/customers/" + customerId + "?device_id=" + deviceId;

        new GetCustomer(url).execute();
    }

    class GetCustomer extends AsyncTask<Void, Void, String> {
        private String apiUrl;

        GetCustomer(String apiUrl) {
            this.apiUrl = apiUrl;
            Log.i("GET CUSTOMER", apiUrl);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String out = "";
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(apiUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("accept", "application/json");
                urlConnection.setRequestMethod("GET");

                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
                out = response.toString();
                System.out.println(out);

                JSONObject jsonObject = new JSONObject(out);
                // insertData overwrites the row with the same id. A reply without a customer
                // would parse to an empty one with id 0, so it stores nothing.
                if (jsonObject.has("customer")) {
                    new CustomerDao(context).insertData(Parsing.getCustomer(jsonObject, context));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            // "" when the request failed.
            return out;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            iServerRequest.onReceived(s);
        }
    }
}
