package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Utils.Constants;
import com.welnelor.callback.IServerRequest;


/**
 * Fetches the coupons offered to the logged-in customer and hands the raw response (a JSON array)
 * to the callback. Nothing is stored.
 */
public class GetCoupons {
    private FragmentActivity activity;
    private IServerRequest iServerRequest;

    public GetCoupons(FragmentActivity activity, IServerRequest iServerRequest) {
        this.activity = activity;
        this.iServerRequest = iServerRequest;
    }

    /**
     * A customer must be stored, because the URL is built from its id.
     */
    public void GetCouponApi() {
        SharedPreferences preferences = activity.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(Constants.DEVICE_ID, null);
        int customerId = new CustomerDao(activity).getCustomer().getId();
        String url = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/coupons?device_id=" + deviceId + "&customer_id=" + customerId;

        new GetCouponList(url).execute();
    }

    class GetCouponList extends AsyncTask<Void, Void, String> {
        private String apiUrl;

        GetCouponList(String apiUrl) {
            this.apiUrl = apiUrl;
            Log.i("GET COUPONS", apiUrl);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String out = "";
            try {
                out = ServerRequest.get(apiUrl);
                System.out.println(out);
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
