/*
 * Checks offline sync. While the test server is set away, a quotation, an order and a feedback are
 * written straight through their DAOs with negative ids, and the sync service is started and seen
 * to fail. After the server answers again, each kind must reach the server and end with one row at
 * is_sync 2 locally. The finally block clears the away flag whether or not the first wait
 * succeeds.
 */
package com.welnelor.other;

import static org.junit.Assert.assertEquals;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.AppHost;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FeedbackDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Feedback;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.Quotation;
import com.welnelor.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void whatWasMadeWhileTheServerWasAwayIsSentOnceItAnswersAgain() {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Al Away", true), false);
        Customer c = new CustomerDao(home).getCustomer();
        String now = Utils.sdfWebFormat.format(new Date());
        AppHost.server().setAway(true);
        try {
            // stored as their screens store them, to be sent by the sync service
            Quotation quote = new Quotation(-11, c.getId(), c.getName(), c.getAccountNumber(), 1, c.getPhoneNumber(), "12 Main St", c.getEmail(),
                    "Newark", "NJ", "07102", "Price for 150 gallons?", "", 0, now, now, "Open", "", "Invoice", "FuelTank");
            quote.setAddressArrayList(new ArrayList<Address>());
            // The second argument is the date part of now, its first ten characters.
            new QuotationDao(home).insertGetQuotationToday(quote, now.substring(0, 10));
            OrderDelivery order = new OrderDelivery(-12, c.getId(), c.getName(), c.getEmail(), "Example Fuel & Propane", c.getPhoneNumber(), "12 Main St",
                    "Newark", "NJ", "07102", "12 Main St", "Newark", "NJ", "07102", "Side door", 0, now, now, "Pay Driver", "Open",
                    c.getAccountNumber(), 0, "", "", "", "", "FuelTank", "Invoice", 0);
            order.setAddressArrayList(new ArrayList<Address>());
            new OrderDeliveryDao(home).insertOrderDelivery(order);
            new FeedbackDao(home).insertFeedBack(new Feedback(-13, c.getId(), c.getEmail(), "Great service", 5f, 0, now, now));

            // the sync service the login started finds the server away: all three wait for the next run
            AppHost.startServices();
            // The refused feed_backs call plus a total of three unsent rows shows that the failed
            // run has happened and kept all three.
            AppHost.waitFor(() -> AppHost.server().records("refused_calls").toString().contains("feed_backs")
                    && new QuotationDao(home).getAsyncCount() + new OrderDeliveryDao(home).getAsyncCount() + new FeedbackDao(home).getAsyncCount() == 3);
        } finally {
            AppHost.server().setAway(false);
        }
        // its next run, ten seconds on, sends them
        AppHost.waitFor(() -> sent("quotes", c) + sent("order_deliveries", c) + sent("feed_backs", c) == 3);
        assertEquals("Price for 150 gallons?", AppHost.records("quotes", "customer_id", c.getId()).optJSONObject(0).optString("query"));
        // The order was built with "Pay Driver", while the server record shows "Cash".
        assertEquals("Cash", AppHost.records("order_deliveries", "customer_id", c.getId()).optJSONObject(0).optString("payment_type"));
        // Each local table then has exactly one row with is_sync 2.
        AppHost.waitFor(() -> Steps.query(home, "SELECT count(*) FROM quotation WHERE is_sync = 2").equals("1")
                && Steps.query(home, "SELECT count(*) FROM order_delivery WHERE is_sync = 2").equals("1")
                && Steps.query(home, "SELECT count(*) FROM feedback WHERE is_sync = 2").equals("1"));
    }

    /**
     * Each kind counts at most 1, so a total of 3 needs a record of every kind; two quotes and no
     * feedback would only give 2.
     */
    private static int sent(String kind, Customer c) {
        return Math.min(1, AppHost.records(kind, "customer_id", c.getId()).length());
    }
}
