/*
 * Uploads locally stored quotes, fuel orders and feedback to the company server and writes the
 * replies back through the DAOs. sendToServer reads pending rows from each DAO, sets each row's
 * progress to 1 and queues one ServerThread per row on a new pool of five threads. Each task
 * builds its JSON body with CreateRequest, POSTs it, and on a status of "ok" stores the server's
 * data; otherwise it resets that row's progress to 0. The tasks are inner-class instances, so all
 * of them share this object's DAOs and connection checker across threads.
 */
package com.welnelor.server;

import android.content.Context;
import android.util.Log;

import com.welnelor.Dao.FeedbackDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Model.Feedback;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.Quotation;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Parsing;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ConnectServer {

    private QuotationDao quotationDao;
    private OrderDeliveryDao orderDao;
    private FeedbackDao feedbackDao;
    private Context context;
    private InternetConnection iConnect;
    /**
     * Replaced by a new pool on every sendToServer call that finds pending rows.
     */
    private ExecutorService executors;

    public ConnectServer(Context context) {
        quotationDao = new QuotationDao(context);
        orderDao = new OrderDeliveryDao(context);
        feedbackDao = new FeedbackDao(context);
        iConnect = new InternetConnection(context);
        this.context = context;

    }

    public void sendToServer() {
        ArrayList<Quotation> quotes = quotationDao.getAsyncQuotes();
        ArrayList<OrderDelivery> orders = orderDao.getAsyncOrders();
        ArrayList<Feedback> feedbacks = feedbackDao.getAsyncFeedbacks();

        // With nothing pending, no pool is created.
        if (quotes.size() > 0 || orders.size() > 0 || feedbacks.size() > 0) {
            executors = Executors.newFixedThreadPool(5);
            // When offline, no row is marked or queued and the pool is shut down unused.
            if (iConnect.isConnectingToInternet()) {
                for (Quotation quotation : quotes) {
                    // Progress is set on the calling thread before queuing, so the row is already
                    // marked when its worker starts.
                    quotationDao.updateProgress(quotation.getId(), 1);
                    executors.execute(new ServerThread(context, quotation));
                }

                for (OrderDelivery orderDelivery : orders) {
                    orderDao.updateProgress(orderDelivery.getId(), 1);
                    executors.execute(new ServerThread(context, orderDelivery));
                }
                for (Feedback feedback : feedbacks) {
                    feedbackDao.updateProgress(feedback.getId(), 1);
                    executors.execute(new ServerThread(context, feedback));
                }

            } else {
                Log.i(getClass().getName(), "Internet connection error");
            }
            // The pool's threads end once the queued uploads are done.
            executors.shutdown();
        }
    }

    /**
     * Each instance carries one of quote, order or feedback, set by the constructor used; run
     * tests them in that order to pick the endpoint, request builder and result handling.
     */
    class ServerThread implements Runnable {

        private Quotation quote;
        private OrderDelivery order;
        private Feedback feedback;
        private Context context;

        public ServerThread(Context context, Quotation quote) {
            this.quote = quote;
            this.context = context;
        }

        public ServerThread(Context context, Feedback feedback) {
            this.feedback = feedback;
            this.context = context;
        }

        public ServerThread(Context context, OrderDelivery order) {
            this.order = order;
            this.context = context;
        }

        @Override
        public void run() {
            try {
                // Connectivity is checked again when the task runs; if offline then, it returns
                // without a request and leaves progress at 1.
                if (iConnect.isConnectingToInternet()) {
                    JSONObject request = new JSONObject();
                    final String url;
                    if (quote != null) {
                        url = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/quotes";
                        request = CreateRequest.getRequestForQuote(context, quote);
                    } else if (order != null) {
                        url = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/order_deliveries";
                        request = CreateRequest.getRequestForOrder(context, order);
                    } else if (feedback != null) {
                        url = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/feed_backs/fuel_feedback";
                        request = CreateRequest.getRequestForFeedback(context, feedback);
                    } else {
                        url = "";
                    }
                    Log.i("URL======>>>", "" + url);
                    URL u = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("accept", "application/json");
                    conn.setUseCaches(false);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    // Opening the output stream starts the request; writeBytes writes the low
                    // eight bits of each char of the JSON text.
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    Log.i("request==>", "" + request);
                    wr.writeBytes(request.toString());
                    wr.flush();
                    wr.close();
                    // For an HTTP error status getInputStream throws an IOException, which the
                    // catch turns into a progress reset to 0.
                    InputStream is = conn.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    String line;
                    StringBuffer response = new StringBuffer();
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                        // Lines are joined with a carriage return, which JSONObject treats as
                        // whitespace, so parsing is unaffected.
                        response.append('\r');
                    }
                    rd.close();

                    Log.e(getClass().getName(), "" + response.toString());

                    String result = response.toString();
                    JSONObject output = new JSONObject(result);
                    // optString yields an empty string when status is absent, so such a reply
                    // takes the failure branch.
                    String status = output.optString("status");
                    String message = output.optString("message");
                    if (status.equals("ok")) {
                        if (quote != null) {
                            // This local holds the server's version of the quote, while this.quote
                            // still supplies the local row id to update.
                            Quotation quote = Parsing.getQuotation(result, context, message);
                            quotationDao.updateQuotation(this.quote.getId(), quote);
                        } else if (order != null) {
                            OrderDelivery orderDelivery = Parsing.getOrderDeliveryFromServer(result, context);
                            orderDao.updateServerId(order.getId(), orderDelivery);

                        } else if (feedback != null) {
                            // Feedback alone is marked 2 here; if the reply has no feed_back
                            // object, getInt is called on null and the catch sets progress back to
                            // 0.
                            feedbackDao.updateProgress(feedback.getId(), 2);
                            feedbackDao.updateServerId(feedback.getId(), output.optJSONObject("feed_back").getInt("id"));
                        }

                    } else {
                        if (quote != null) {
                            quotationDao.updateProgress(quote.getId(), 0);
                        }
                        if (order != null) {
                            orderDao.updateProgress(order.getId(), 0);
                        }
                        if (feedback != null) {
                            feedbackDao.updateProgress(feedback.getId(), 0);
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure, from a malformed URL to a JSON parse error, resets to 0 only the
                // row this task carries.
                e.printStackTrace();
                if (quote != null) {
                    quotationDao.updateProgress(quote.getId(), 0);
                } else if (order != null) {
                    orderDao.updateProgress(order.getId(), 0);
                } else if (feedback != null) {
                    feedbackDao.updateProgress(feedback.getId(), 0);
                }
            }
        }
    }
}
