/*
 * Builds the request URL for the stored customer's quotes from the device id in preferences and
 * runs the download on a one-thread executor, so the caller's thread never waits on the network.
 * The worker reads the whole body, parses it into quotations and saves each one with today's date
 * through the DAO made in the constructor. The customer is read once at construction, so getQuotes
 * uses whatever customer was stored then. On success or failure the worker closes a
 * PreviousQuotesFrag host's progress and disconnects.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.welnelor.Activity.PreviousQuotesFrag;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Quotation;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetQuotationFromNetwork {
    private Fragment fragment;
    private Context context;
    private Customer customer;
    private QuotationDao quotationDao;
    private ExecutorService executor;

    /**
     * getQuotes reads the customer's id without a check, so a customer must already be stored when
     * this object is built.
     */
    public GetQuotationFromNetwork(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        quotationDao = new QuotationDao(context);
        customer = new CustomerDao(context).getCustomer();
    }

    public void getQuotes() {
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        // A missing device id stays null, and string concatenation writes it into the query as the
        // text "null".
        String deviceId = preferences.getString(Constants.DEVICE_ID, null);
        Quotation maxDate = quotationDao.getMaxQuotation();
        if (maxDate != null) {
            maxDate.getUpdatedAt();
        }
        String GET_QUOTES_URL = Constants.DOMAIN_URL + "quotes/customer_quotes?device_id=" + deviceId + "&customer_id=" + customer.getId();

        // A fresh single-thread pool is made on every call and replaces the field, so two quick
        // calls can run two requests side by side.
        executor = Executors.newFixedThreadPool(1);
        executor.execute(new GetQuotes(context, GET_QUOTES_URL));
        // The worker ends once the request is done.
        executor.shutdown();
    }

    /**
     * Runs on the pool thread and uses the outer instance's fragment and quotationDao.
     */
    class GetQuotes implements Runnable {
        private Context context;
        private String apiUrl;

        GetQuotes(Context context, String url) {
            Log.i("GET QUOTATION", url);
            this.context = context;
            this.apiUrl = url;
        }

        @Override
        public void run() {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(apiUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("accept", "application/json");
                urlConnection.setRequestMethod("GET");


                // HttpURLConnection throws from getInputStream for error statuses (400 and up),
                // which skips straight to the catch so nothing is stored.
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));

                String inputLine;
                StringBuffer response = new StringBuffer();

                // readLine strips line breaks, so lines are joined with nothing between them.
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
                String out = response.toString();

                System.out.println(out);

                // Each quote is stamped with the device's current day as yyyy-MM-dd, recomputed
                // per quote, so a loop running across midnight can stamp two different days.
                for (Quotation quotation : Parsing.getQuotations(response.toString(), context)) {
                    Date c = Calendar.getInstance().getTime();
                    Log.e("abc", "==inside on getquotationfromnetwork date c==>" + c);
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String formattedDate = df.format(c);
                    Log.e("abc", "==inside on getquotationfromnetwork date formattedDate==>" + formattedDate);
                    quotationDao.insertGetQuotationToday(quotation, formattedDate);
                }
            } catch (Exception e) {
                // A failure partway through is only printed, and quotes saved before it stay
                // saved.
                e.printStackTrace();
            } finally {
                // Only PreviousQuotesFrag has a progress indicator to close, after a failure too;
                // being a view, it is closed on the main thread.
                if (fragment instanceof PreviousQuotesFrag)
                    new Handler(Looper.getMainLooper()).post(((PreviousQuotesFrag) (fragment))::closeProgress);
                urlConnection.disconnect();
            }
        }
    }
}
