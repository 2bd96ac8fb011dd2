package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.callback.IServerRequest;


import org.json.JSONObject;

/**
 * Fetches one page (10 orders, newest first) of the customer's orders and stores each one by
 * server id, so earlier pages and orders not yet sent stay. It then hands the raw response, with
 * its "page" counts, to the optional callback.
 */
public class GetOrder {
    private OrderDeliveryDao orderDao;
    private Context context;
    IServerRequest iServerRequest;
    int customerId;
    private String lastUpdatedDate;
    int pageNumber;

    /**
     * lastUpdatedDate is kept but not sent: the server pages by number.
     */
    public GetOrder(Context context, int customerId, IServerRequest iServerRequest, int pageNumber, String lastUpdatedDate) {
        this.context = context;
        this.iServerRequest = iServerRequest;
        this.lastUpdatedDate = lastUpdatedDate;
        this.customerId = customerId;
        orderDao = new OrderDeliveryDao(context);
        this.pageNumber = pageNumber;
    }

    public void getOrderApi() {
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(Constants.DEVICE_ID, null);
        String url = Constants.DOMAIN_URL + "api/v1/order_deliveries?device_id=" + deviceId + "&customer_id=" + customerId + "&page=" + pageNumber;

        new GetOrderList(url).execute();
    }

    class GetOrderList extends AsyncTask<Void, Void, String> {
        private String apiUrl;

        GetOrderList(String apiUrl) {
            this.apiUrl = apiUrl;
            Log.i("URL--->>", apiUrl);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String out = "";
            try {
                out = ServerRequest.get(apiUrl);
                System.out.println(out);

                String orders = new JSONObject(out).getJSONArray("order_deliveries").toString();
                for (OrderDelivery orderDelivery : Parsing.getOrders(orders, context)) {
                    orderDao.insertOrderDelivery(orderDelivery);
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
            if (iServerRequest != null)
                iServerRequest.onReceived(s);
        }
    }
}
