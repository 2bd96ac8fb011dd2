package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.callback.IServerRequest;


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
            try {
                out = ServerRequest.get(apiUrl);
                System.out.println(out);

                JSONObject jsonObject = new JSONObject(out);
                // insertData overwrites the row with the same id. A reply without a customer
                // would parse to an empty one with id 0, so it stores nothing.
                if (jsonObject.has("customer")) {
                    new CustomerDao(context).insertData(Parsing.getCustomer(jsonObject, context));
                }
            } catch (Exception e) {
                e.printStackTrace();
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
