/*
 * Fetches one delivery address by id for the current company and customer, stores it, and reports
 * back. GetAddressApi builds the URL and starts an AsyncTask whose background step downloads and
 * inserts the address. onPostExecute then passes the raw response body to the IServerRequest
 * callback on the main thread. FireBaseMsgService uses it after address and fuel-tank messages.
 */
package com.welnelor.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.callback.IServerRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetAddresses {
    private Context context;
    private ProgressDialog dialog;
    private AddressDao addressDao;
    private Customer customer;
    IServerRequest iServerRequest;
    int addressId;
    int customerId;
    private String lastUpdatedDate;
    /**
     * A customer must already be stored, since GetAddressApi puts its id in the URL.
     */
    public GetAddresses(Context context, IServerRequest iServerRequest, ProgressDialog dialog, int addressId) {
        this.context = context;
        this.iServerRequest = iServerRequest;
        this.dialog = dialog;
        this.addressId=addressId;
        addressDao = new AddressDao(context);
        customer = new CustomerDao(context).getCustomer();
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public void GetAddressApi() {
        SharedPreferences prefs = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        String device_token = prefs.getString(Constants.DEVICE_ID, null);
        // The path is companies/{COMPANY_ID}/customers/{customer
        // id}/delivery_addresses/{addressId}, and device_id is "null" when no device id is stored.
        String url = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/customers/" + customer.getId() + "/delivery_addresses/" + addressId + "?device_id=" + device_token;
        Log.e("cust", "==>" + customer.getId() + "addressId====>" + addressId + "deviceId====>" + device_token);
        new GetAddressList(context, url, iServerRequest).execute();
    }

    class GetAddressList extends AsyncTask<Void, Void, String> {
        private String apiUrl;
        private Context context;
        private IServerRequest iServerRequest;

        GetAddressList(Context context, String apiUrl, IServerRequest iServerRequest) {
            this.context = context;
            this.apiUrl = apiUrl;
            this.iServerRequest = iServerRequest;
            Log.e("getAddress--->>", apiUrl);

        }

        @Override
        protected String doInBackground(Void... params) {
            String resultFinal = "";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(apiUrl);
                conn = (HttpURLConnection) url.openConnection();
                try {
                    conn.setRequestProperty("accept", "application/json");
                    conn.setRequestMethod("GET");
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String result = null;
                    StringBuffer sb = new StringBuffer();

                    while ((result = rd.readLine()) != null) {
                        sb.append(result);
                    }
                    rd.close();
                    System.out.println(sb.toString());
                    // The body is kept before parsing, so the callback still gets it if parsing or
                    // the insert throws; if reading fails, the callback gets "".
                    resultFinal = sb.toString();
                    Address address = Parsing.getNewAddress(sb.toString(), context, false);
                    Customer customer = new CustomerDao(context).getCustomer();
                    addressDao.insertAddress(address, customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.disconnect();
            }
            return resultFinal;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            iServerRequest.onReceived(result);
        }
    }

}
