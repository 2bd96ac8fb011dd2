/*
 * Runs the DAOs for fuel types, range prices, quotations, order deliveries and feedback against
 * the app's database and checks their lookups and their upload state. Rows carry an isSync state
 * that the uploads move. The assertions expect getAsyncCount and the getAsync lists to hold only
 * rows at 0: a row set to 1 drops out of them and comes back when set to 0 again, and a row at 2
 * stays out. A quote or order updated from the server's answer is expected to take the server id
 * and end at 2.
 */
package com.welnelor.Dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.welnelor.AppHost;
import com.welnelor.Model.Address;
import com.welnelor.Model.Feedback;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.Quotation;
import com.welnelor.Model.RangeFuelPrice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Fuel types, range prices, the daily quote limit and the upload state of what the customer sends. */
@RunWith(RobolectricTestRunner.class)
public class OrderingDaoTest {
    /**
     * The text insertGetQuotationToday gives back, in place of null, when a quote would be the
     * 101st of its day; assertEquals compares it in full.
     */
    private static final String LIMIT = "Your daily reach limit has been crossed to 100 please try again tomorrow";
    private Context context;

    @Before
    public void setUp() {
        AppHost.begin();
        context = AppHost.application();
    }

    @Test
    public void fuelTypeIsUpsertedById() {
        FuelTypeDao dao = new FuelTypeDao(context);
        dao.insertFuelType(fuel(2, "Propane", "2.899"));
        dao.insertFuelType(fuel(1, "Heating Oil", "3.599"));
        // Id 2 goes in twice; the second row is expected to replace the first, so two types remain
        // and Propane's price is the later 2.749.
        dao.insertFuelType(fuel(2, "Propane", "2.749"));

        assertEquals(2, dao.getFuelTypes().size());
        assertEquals("2.749", dao.getFuelTypes(2).getPrice());
        assertEquals("3.599", dao.getFuelTypeId("Heating Oil").getPrice());
        assertEquals(2, dao.getFuelByFuelCode("PROPANE").getId());
    }

    @Test
    public void rangePriceIsFoundByGallonsWithBothBoundsIncluded() {
        RangeFuelPriceDao dao = new RangeFuelPriceDao(context);
        dao.insertRangeFuelPrice(range(1, 1, "3.599", "1", "149"));
        dao.insertRangeFuelPrice(range(2, 1, "3.449", "150", "299"));
        dao.insertRangeFuelPrice(range(3, 1, "3.299", "300", "100000"));
        dao.insertRangeFuelPrice(range(4, 2, "2.899", "1", "100000"));
        // Reinserts id 2 with a lower price, which is expected to replace the 3.449 row, so the
        // 150 and 299 lookups below read 3.399.
        dao.insertRangeFuelPrice(range(2, 1, "3.399", "150", "299"));

        // Both ends of a range match: 149 falls in 1 to 149, and both 150 and 299 fall in 150 to
        // 299.
        assertEquals("3.599", dao.getRangePriceByQuantity(1, 149f).getPpg());
        assertEquals("3.399", dao.getRangePriceByQuantity(1, 150f).getPpg());
        assertEquals("3.399", dao.getRangePriceByQuantity(1, 299f).getPpg());
        assertEquals(3, dao.getRangePriceByQuantity(1, 1000f).getId());
        assertEquals(4, dao.getRangePriceByQuantity(2, 1000f).getId());
        // 149.5 lies between the end of one range and the start of the next, so no range holds it;
        // fuel type 3 has no ranges at all.
        assertNull(dao.getRangePriceByQuantity(1, 149.5f));
        assertNull(dao.getRangePriceByQuantity(3, 200f));
    }

    @Test
    public void quotesAreLimitedTo100ADay() {
        QuotationDao dao = new QuotationDao(context);
        // A quote on the day before counts only toward its own day, so the next 100 are all still
        // accepted.
        dao.insertGetQuotationToday(quote(-200, "2024-03-04T09:00:00Z"), "2024-03-04");
        for (int i = 1; i <= 100; i++) {
            assertNull(dao.insertGetQuotationToday(quote(-i, "2024-03-05T09:00:00Z"), "2024-03-05"));
        }
        // The 101st quote of the day is refused and not stored: the count stays at 101, the 100
        // plus the one from the earlier day.
        assertEquals(LIMIT, dao.insertGetQuotationToday(quote(-101, "2024-03-05T18:00:00Z"), "2024-03-05"));
        assertEquals(101, dao.getAllQuotation().size());
        assertNull(dao.getQuotationBysERVERId(-101));
        assertNull(dao.insertGetQuotationToday(quote(-102, "2024-03-06T08:00:00Z"), "2024-03-06"));
        assertNotNull(dao.getQuotationBysERVERId(-102));
    }

    @Test
    public void uploadProgressAndServerIdsOfQuotesOrdersAndFeedback() {
        QuotationDao quotes = new QuotationDao(context);
        quotes.insertGetQuotationToday(quote(-5, "2024-03-05T09:00:00Z"), "2024-03-05");
        quotes.insertGetQuotationToday(quote(-6, "2024-03-05T09:01:00Z"), "2024-03-05");
        int quoteId = quotes.getQuotationBysERVERId(-5).getId();
        // While quote -5 is at 1, only quote -6 is counted.
        quotes.updateProgress(quoteId, 1);
        assertEquals(1, quotes.getAsyncCount());
        quotes.updateProgress(quoteId, 0);
        assertEquals(2, quotes.getAsyncQuotes().size());
        Quotation fromServer = quote(31, "2024-03-05T09:00:02Z");
        fromServer.setQuote("412.50");
        // The server's answer brings id 31 and a price; afterwards the quote is at 2 and only
        // quote -6 is left to upload.
        quotes.updateQuotation(quoteId, fromServer);
        Quotation quote = quotes.getQuotationById(quoteId);
        assertEquals(31, quote.getServerId());
        assertEquals(2, quote.getIsSync());
        assertEquals("412.50", quote.getQuote());
        assertEquals("Dana Whitfield", quote.getName());
        assertEquals(1, quotes.getAsyncCount());

        OrderDeliveryDao orders = new OrderDeliveryDao(context);
        OrderDelivery upload = order(-7);
        upload.setAmount("359.90");
        upload.setPercentageValue("35.99");
        upload.getAddressArrayList().add(new Address());
        upload.getAddressArrayList().get(0).setStreet("12 Elm Street");
        // The insert returns the new row id, cast to int here; the amount, the percentage value
        // and the first address are expected to be stored with the order.
        int orderId = (int) orders.insertOrderDelivery(upload);
        OrderDelivery stored = orders.getOrdersById(orderId);
        assertEquals("359.90", stored.getAmount());
        assertEquals("35.99", stored.getPercentageValue());
        assertEquals("12 Elm Street", stored.getAddressArrayList().get(0).getStreet());
        orders.insertOrderDelivery(order(-8));
        orders.updateProgress(orderId, 1);
        assertEquals(1, orders.getAsyncCount());
        orders.updateProgress(orderId, 0);
        assertEquals(2, orders.getAsyncOrders().size());
        OrderDelivery placed = order(52);
        placed.setIsSync(2);
        // placed carries isSync 2, which updateServerId is expected to store along with id 52,
        // leaving order -8 as the only one still to upload.
        orders.updateServerId(orderId, placed);
        assertEquals(52, orders.getOrdersById(orderId).getServerId());
        assertEquals(2, orders.getOrdersById(orderId).getIsSync());
        assertEquals(-8, orders.getAsyncOrders().get(0).getServerId());

        FeedbackDao feedbacks = new FeedbackDao(context);
        feedbacks.insertFeedBack(new Feedback(-9, 41, "dana@example.com", "Prompt delivery", 4.5f, 0, "2024-03-05", "2024-03-05"));
        int feedbackId = feedbacks.getAsyncFeedbacks().get(0).getId();
        feedbacks.updateProgress(feedbackId, 1);
        // With its only feedback at 1, none is counted.
        assertEquals(0, feedbacks.getAsyncCount());
        feedbacks.updateProgress(feedbackId, 0);
        feedbacks.updateServerId(feedbackId, 63);
        Feedback feedback = feedbacks.getAsyncFeedbacks().get(0);
        assertEquals(63, feedback.getServerId());
        assertEquals("Prompt delivery", feedback.getMessage());
        // At 2 the feedback leaves the async list.
        feedbacks.updateProgress(feedbackId, 2);
        assertEquals(0, feedbacks.getAsyncFeedbacks().size());
    }

    /**
     * Only Propane gets the item code "PROPANE"; every other name gets the same other code.
     */
    private static FuelTypes fuel(int id, String name, String price) {
        FuelTypes fuel = new FuelTypes();
        fuel.setId(id);
        fuel.setName(name);
        fuel.setItemCode(name.equals("Propane") ? "PROPANE" : "#2 B6");
        fuel.setPrice(price);
        return fuel;
    }

    private static RangeFuelPrice range(int id, int fuelTypeId, String ppg, String start, String end) {
        RangeFuelPrice price = new RangeFuelPrice();
        price.setId(id);
        price.setFuelTypeId(fuelTypeId);
        price.setPpg(ppg);
        price.setGallonStartRange(start);
        price.setGallonEndRange(end);
        return price;
    }

    /**
     * Every quote is for customer 41 with the same address and details; only the server id and the
     * created and updated times vary.
     */
    private static Quotation quote(int serverId, String createdAt) {
        Quotation quote = new Quotation(serverId, 41, "Dana Whitfield", "10001", 1, "555-201-0001", "12 Elm Street",
                "dana@example.com", "Newark", "NJ", "07102", "Before Friday", "", 0, createdAt, createdAt, "Open", "", "Invoice", "FuelTank");
        quote.setAddressArrayList(new ArrayList<Address>());
        return quote;
    }

    private static OrderDelivery order(int serverId) {
        OrderDelivery order = new OrderDelivery(serverId, 41, "Dana Whitfield", "dana@example.com", "Example Fuel", "555-201-0001",
                "12 Elm Street", "Newark", "NJ", "07102", "12 Elm Street", "Newark", "NJ", "07102", "Side door", 0,
                "2024-03-05T09:00:00Z", "2024-03-05T09:00:00Z", "Pay Driver", "Open", "10001", 0, "", "", "", "", "FuelTank", "Invoice", 0);
        order.setAddressArrayList(new ArrayList<Address>());
        return order;
    }
}
