/*
 * Replaces the locally stored delivery addresses with the list the server returns for the current
 * customer. getAddress builds the request URL and runs one GetAddressList task on a single-thread
 * executor. That task reads the response, clears the address table and inserts each parsed
 * address. The customer is loaded once in the constructor and used both in the URL and for the
 * inserts.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class GetAddressFromServer {

    private ExecutorService executor;

    private Context context;

    private AddressDao addressDao;

    private Fragment fragment;

    private Customer customer;

    /**
     * A customer must already be stored, since both getAddress and the worker read its id.
     */
    public GetAddressFromServer(Context context) {
        this.context = context;
        this.fragment = fragment;
        addressDao = new AddressDao(context);
        customer = new CustomerDao(context).getCustomer();
    }

    public void getAddress() {
        String lastUpdatedDate = "";
        SharedPreferences prefs = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        // DEVICE_ID is read from GCM_PREF; if no value is stored, the concatenated URL carries the
        // text "null".
        String device_token = prefs.getString(Constants.DEVICE_ID, null);
        Address maxDate = new AddressDao(context).getMaxDateAddressItem();
        if (maxDate != null) {
            lastUpdatedDate = maxDate.getUpdatedAt();
        }

        // Drops a "+hh:mm" offset: for example, "12:00:00+05:30" becomes "12:00:00".
        if (lastUpdatedDate.contains("+")) {
            lastUpdatedDate = lastUpdatedDate.split("\\+")[0];
        }
        String url = Constants.DOMAIN_URL + "api/v1/delivery_addresses?customer_id=" + customer.getId() + "&device_id=" + device_token;
        executor = Executors.newFixedThreadPool(1);
        executor.execute(new GetAddressList(context, url));
        // The worker ends once the request is done.
        executor.shutdown();
    }


    class GetAddressList implements Runnable {
        private Context context;
        private String apiUrl;

        GetAddressList(Context context, String apiUrl) {
            Log.i("GET Address", apiUrl);
            this.context = context;
            this.apiUrl = apiUrl;
        }

        /**
         * Runs on the executor thread, so the network call and database writes happen off the main
         * thread. The whole body is read line by line into one string, dropping line breaks, and
         * then parsed as a JSON array.
         */
        public void run() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(apiUrl);
                conn = (HttpURLConnection) url.openConnection();
                try {
                    conn.setRequestProperty("accept", "application/json");
                    conn.setRequestMethod("GET");

                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer result = new StringBuffer();
                    String line = "";
                    while ((line = rd.readLine()) != null) {
                        result.append(line);
                    }
                    rd.close();
                    System.out.println("address=====>" + result.toString());
                    // The table is cleared before parsing, so the stored list becomes exactly the
                    // server's list, and a body that fails to parse leaves the table empty.
                    addressDao.clearTable();

                    for (Address addresses : Parsing.getDeliveryAddress(new JSONArray(result.toString()), context)) {
                        addressDao.insertAddress(addresses, customer.getId());
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.disconnect();
            }
        }
    }
}
