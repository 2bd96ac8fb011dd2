/*
 * Runs one page of the quote download as an AsyncTask, so building the URL happens on the caller's
 * thread, while fetching, parsing, storing and starting an order refresh happen in the background.
 * The response text then returns to the main thread for the optional callback. When any step
 * fails, the callback still fires, but with the text read so far, which is an empty string if the
 * body was never read.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.welnelor.Dao.QuotationDao;
import com.welnelor.Model.Quotation;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.callback.IServerRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fetches one page of the customer's quotes and stores them with the local quotes. It then
 * refreshes orders and hands the raw response to the caller's callback.
 */
public class GetQuotes {
    private QuotationDao quotationDao;
    private Context context;
    IServerRequest iServerRequest;
    int customerId;
    private String lastUpdatedDate;
    int pageNumber;

    /**
     * pageNumber goes straight into the page query parameter, and a null callback makes the result
     * simply dropped.
     */
    public GetQuotes(Context context, int customerId, IServerRequest iServerRequest, int pageNumber, String lastUpdatedDate) {
        this.context = context;
        this.iServerRequest = iServerRequest;
        this.lastUpdatedDate = lastUpdatedDate;
        this.customerId = customerId;
        quotationDao = new QuotationDao(context);
        this.pageNumber = pageNumber;

    }

    /**
     * AsyncTask.execute must be called from the main thread, so this method should be too.
     */
    public void GetQuotesApi() {

        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(Constants.DEVICE_ID, null);
        String GET_QUOTES_URL = Constants.DOMAIN_URL + "api/v1/quotes?device_id=" + deviceId + "&customer_id=" + customerId + "&page=" + pageNumber;

        // A new task is made per call, because an AsyncTask instance can be executed only once.
        new GetQuotesList(context, GET_QUOTES_URL, iServerRequest).execute();
    }

    class GetQuotesList extends AsyncTask<Void, Void, String> {
        private Context context;
        private String apiUrl;
        private IServerRequest iServerRequest;

        GetQuotesList(Context context, String url, IServerRequest iServerRequest) {
            this.context = context;
            this.apiUrl = url;
            this.iServerRequest = iServerRequest;
            Log.i("URL--->>", apiUrl);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Starting from an empty string means the callback gets "" rather than null when the
            // connection or read fails.
            String out = "";
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(apiUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("accept", "application/json");
                urlConnection.setRequestMethod("GET");

                // Error statuses (400 and up) make getInputStream throw, so out stays empty and no
                // quotes or orders are touched.
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));

                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
                out = response.toString();
                System.out.println(out);
                // Each quote is stored by its server id, so pages add up (Load More) and quotes not
                // yet uploaded are kept.

                for (Quotation quotation : Parsing.getQuotations(response.toString(), context)) {
                    Date c = Calendar.getInstance().getTime();
                    Log.e("abc", "==inside on getQuotes date c==>" + c);
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String formattedDate = df.format(c);
                    Log.e("abc", "==inside on getQuotes date formattedDate==>" + formattedDate);
                    // The quote is stamped with the device's current day in yyyy-MM-dd form,
                    // worked out again for each quote.
                    quotationDao.insertGetQuotationToday(quotation, formattedDate);
                }
                // The order refresh starts only after every quote is stored and is skipped if
                // parsing or storing throws; it asks for page 1 with no callback and an empty
                // date.
                new GetOrder(context, customerId,null, 1, "").getOrderApi();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return out;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the main thread, so the callback may update views directly.
            if (iServerRequest != null)
                iServerRequest.onReceived(s);
        }
    }
}
