package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Fetches the company's gallon-range fuel prices and stores them by id.
 */
public class GetRangeFuelPrice {

    private ExecutorService executor;

    private Context context;

    /**
     * isUpdate is true when a push said these prices changed and false when GetPropotionalPrice's
     * full load asks for them; both store the same way.
     */
    public GetRangeFuelPrice(Context context, boolean isUpdate) {
        this.context = context;
    }

    public void getRangeFuelPrice() {
        SharedPreferences prefs = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(Constants.DEVICE_ID, null);
        String url = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/range_fuel_prices?device_id=" + deviceId;
        executor = Executors.newFixedThreadPool(1);
        executor.execute(new GetPrices(context, url));
        // The worker ends once the request is done.
        executor.shutdown();
    }

    class GetPrices implements Runnable {
        private Context context;
        private String apiUrl;

        GetPrices(Context context, String apiUrl) {
            Log.i("GET RANGE PRICE", apiUrl);
            this.context = context;
            this.apiUrl = apiUrl;
        }

        public void run() {
            try {
                String result = ServerRequest.get(apiUrl);
                System.out.println("range price=====>" + result);

                RangeFuelPriceDao priceDao = new RangeFuelPriceDao(context);
                for (RangeFuelPrice price : Parsing.getRangeFuelPrices(new JSONObject(result))) {
                    priceDao.insertRangeFuelPrice(price);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
