/*
 * On a one-thread executor, GETs the company's proportional fuel prices, parses them and inserts
 * each through the DAO; nothing is cleared first, so prices missing from the reply stay stored.
 * When isUpdate is false, the worker then starts GetRangeFuelPrice, so on a full load the range
 * fetch begins only after this one has finished.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Model.PropotionalPrice;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Fetches the company's proportional fuel prices and stores them by id.
 */
public class GetPropotionalPrice {

    private ExecutorService executor;

    private Context context;

    /**
     * Read only at the end of run, to decide whether the range prices follow.
     */
    private boolean isUpdate;

    /**
     * isUpdate true when a push said these prices changed. false is the full load after login,
     * which then fetches the range prices too.
     */
    public GetPropotionalPrice(Context context, boolean isUpdate) {
        this.context = context;
        this.isUpdate = isUpdate;
    }

    public void getPropotionalPrice() {
        SharedPreferences prefs = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(Constants.DEVICE_ID, null);
        String url = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/propotional_fuel_prices?device_id=" + deviceId;
        executor = Executors.newFixedThreadPool(1);
        executor.execute(new GetPrices(context, url));
        // The worker ends once the request is done.
        executor.shutdown();
    }

    class GetPrices implements Runnable {
        private Context context;
        private String apiUrl;

        GetPrices(Context context, String apiUrl) {
            Log.i("GET PROPOTIONAL PRICE", apiUrl);
            this.context = context;
            this.apiUrl = apiUrl;
        }

        public void run() {
            try {
                // get throws when the request fails, which skips every insert and keeps the stored
                // prices.
                String result = ServerRequest.get(apiUrl);
                System.out.println("propotional price=====>" + result);

                PropotionalPriceDao priceDao = new PropotionalPriceDao(context);
                // A body that is not a JSON object throws here, before anything is inserted.
                for (PropotionalPrice price : Parsing.getProptionalPrices(new JSONObject(result))) {
                    priceDao.insertPropotionalPrice(price);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try, so the range fetch starts even when this one failed.
            if (!isUpdate)
                new GetRangeFuelPrice(context, false).getRangeFuelPrice();
        }
    }
}
