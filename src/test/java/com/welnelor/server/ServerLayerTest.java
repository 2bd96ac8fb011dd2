/*
 * Robolectric tests of the server classes against the records AppHost keeps: login storing the
 * customer, ConnectServer and SyncServices uploading waiting rows, GetCompanySettings writing
 * drop-down preferences, Parsing of an address reply, and the fuel type and cylinder fetchers.
 * Each test starts with AppHost.launch or AppHost.begin and calls a class directly. It then waits
 * with AppHost.waitFor until local tables or preferences show the result. The upload test reads
 * each row's is_sync value: 0 while the row waits, 2 once the server has accepted it.
 */
package com.welnelor.server;

import static com.welnelor.AppHost.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.welnelor.AppHost;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CompanySettingDao;
import com.welnelor.Dao.FeedbackDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Dao.TankCylinderDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.CompanySettings;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Feedback;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.Quotation;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.UpdateDropDownSettings;
import com.welnelor.dbadapter.DbHelper;
import com.welnelor.services.SyncServices;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** The server classes against the stand-in: login, uploads, company settings and the catalog fetchers. */
@RunWith(RobolectricTestRunner.class)
public class ServerLayerTest {

    @Test
    public void loginReplyIsStoredAsCustomerWithAddressTanksAndCylinders() {
        AppHost.launch();
        // Logs in with an account the server already holds, and compares the stored customer with
        // the server record.
        Customer customer = AppHost.logIn("dana@example.com", "propane1");
        JSONObject atServer = record("customers", "email", "dana@example.com");

        assertEquals(atServer.optInt("id"), customer.getId());
        assertEquals("Dana Whitfield", customer.getName());
        assertEquals("10001", customer.getAccountNumber());
        assertEquals("5552010001", customer.getPhoneNumber());
        // The customer's address is stored under local id 1 and linked back to the customer id.
        Address address = new AddressDao(AppHost.application()).getAddressFromId(1);
        assertEquals(customer.getId(), address.getCustomerId());
        assertEquals("12 Elm Street", address.getStreet());
        // The sub-account is the account number 10001 followed by "-1".
        assertEquals("10001-1", address.getSubAccountNo());
        assertEquals(1, address.getFuelTypesArrayList().size());
        assertEquals("275", address.getFuelTypesArrayList().get(0).getTankSize());
        assertEquals(1, address.getFuelTypesArrayList().get(0).getFuelTypeId());
        assertEquals(2, address.getTankCylinderArrayList().size());
        // Cylinder 1 is stored with quantity "2" and the other cylinder with "1".
        for (TankCylinder cylinder : address.getTankCylinderArrayList()) {
            assertEquals(cylinder.getPropaneCylinderId() == 1 ? "2" : "1", cylinder.getQuantity());
        }
    }

    @Test
    public void connectServerUploadsAndStoresServerIdsAndARefusedUploadGoesBackToProgress0() {
        AppHost.begin();
        Context context = AppHost.application();
        String email = AppHost.newCustomer("Quinn Upload", true);
        int customerId = record("customers", "email", email).optInt("id");
        int addressId = record("delivery_addresses", "customer_id", customerId).optInt("id");
        QuotationDao quotes = new QuotationDao(context);
        OrderDeliveryDao orders = new OrderDeliveryDao(context);
        FeedbackDao feedbacks = new FeedbackDao(context);

        // Each row starts with a negative server id. An accepted upload replaces it with the
        // server's id, while the refused order keeps -13.
        Quotation quote = new Quotation(-11, customerId, "Quinn Upload", "", 1, "555-301-0001", "12 Main St", email,
                "Newark", "NJ", "07102", "Before the cold snap", "", 0, "2024-03-05T09:00:00Z", "2024-03-05T09:00:00Z",
                "Open", "", "Invoice", "FuelTank");
        quote.setAddressArrayList(lineItems(addressId));
        quotes.insertGetQuotationToday(quote, "2024-03-05");
        int orderId = (int) orders.insertOrderDelivery(order(-12, customerId, addressId));
        // Customer 999999 is not at the server, so this order's upload is refused.
        int refusedId = (int) orders.insertOrderDelivery(order(-13, 999999, addressId));
        feedbacks.insertFeedBack(new Feedback(-14, customerId, email, "Quinn: driver was on time", 5f, 0, "2024-03-05", "2024-03-05"));
        // The one waiting quote gives the local id that the wait below polls.
        int quoteId = quotes.getAsyncQuotes().get(0).getId();
        // Counts threads named pool-... before sendToServer, so a later wait can tell that the
        // upload threads have ended.
        long poolThreads = poolThreads();

        new ConnectServer(context).sendToServer();
        // Waits for all four outcomes together: the quote and the order at 2, the refused order
        // back at 0, and the feedback holding a server id.
        AppHost.waitFor(() -> quotes.getQuotationById(quoteId).getIsSync() == 2 && orders.getOrdersById(orderId).getIsSync() == 2
                && orders.getOrdersById(refusedId).getIsSync() == 0 && feedbackRow()[0] > 0);
        // the upload threads end with their uploads
        AppHost.waitFor(() -> poolThreads() <= poolThreads);

        JSONObject serverQuote = record("quotes", "customer_id", customerId);
        assertEquals(serverQuote.optInt("id"), quotes.getQuotationById(quoteId).getServerId());
        // The local quote's price is taken from total_estimated_cost in the server's reply.
        assertEquals(serverQuote.optString("total_estimated_cost"), quotes.getQuotationById(quoteId).getQuote());
        assertEquals(record("order_deliveries", "customer_id", customerId).optInt("id"), orders.getOrdersById(orderId).getServerId());
        assertEquals(-13, orders.getOrdersById(refusedId).getServerId());
        assertNull(record("order_deliveries", "customer_id", 999999));
        assertEquals(record("feed_backs", "message", "Quinn: driver was on time").optInt("id"), feedbackRow()[0]);
        assertEquals(2, feedbackRow()[1]);
        // Only the refused order still counts as waiting.
        assertEquals(1, orders.getAsyncCount());

        // the sync service stopped and then started again goes on uploading
        feedbacks.insertFeedBack(new Feedback(-15, customerId, email, "Quinn: second visit", 4f, 0, "2024-03-06", "2024-03-06"));
        // Starts the service with flags 0 and start id 1. It must upload the feedback that was
        // just inserted.
        ServiceController<SyncServices> sync = Robolectric.buildService(SyncServices.class).create().startCommand(0, 1);
        AppHost.waitFor(() -> record("feed_backs", "message", "Quinn: second visit") != null);
        sync.get().stopService();
        feedbacks.insertFeedBack(new Feedback(-16, customerId, email, "Quinn: third visit", 4f, 0, "2024-03-07", "2024-03-07"));
        // After stopService, a new start command on the same controller must still upload the
        // third feedback.
        sync.startCommand(0, 2);
        AppHost.waitFor(() -> record("feed_backs", "message", "Quinn: third visit") != null);
        sync.destroy();
    }

    @Test
    public void companySettingsAreWrittenToTheDropDownPreferences() {
        AppHost.begin();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.application());
        new GetCompanySettings(AppHost.application()).getCompanySettings();
        // The settings arrive asynchronously. The wait ends once the newCustQuestion key is
        // present.
        AppHost.waitFor(() -> prefs.contains("newCustQuestion"));

        // Each list keeps its size under one key and its items under prefix_index keys. The 10
        // tank sizes include the "Select Tank Size" prompt at index 0.
        assertEquals(10, prefs.getInt("size", 0));
        assertEquals("Select Tank Size", prefs.getString("TankSize_0", null));
        assertEquals("275", prefs.getString("TankSize_6", null));
        assertEquals(6, prefs.getInt("sizeFT", 0));
        assertEquals("Propane", prefs.getString("FT_2", null));
        assertEquals("Other", prefs.getString("FT_5", null));
        assertEquals("Out Of Propane", prefs.getString("TG_0", null));
        assertEquals(3, prefs.getInt("paymentType", 0));
        assertEquals("Credit Card", prefs.getString("paymentType_2", null));
        assertEquals("Delivery", prefs.getString("existingCustQuestion_1", null));
        assertEquals(4, prefs.getInt("newCustQuestion", 0));
        // Single values are stored under their name followed by an underscore.
        assertEquals("5.00", prefs.getString("deliveryFee_", null));
        assertEquals("0.00", prefs.getString("deliveryTax_", null));
        assertEquals("card_connect", prefs.getString("payment_", null));
        assertEquals("Invoice", prefs.getString("invoice_title_", null));
        assertEquals("true", prefs.getString("zip_enabled_", null));
        assertEquals("true", prefs.getString("customerApproved_", null));
        assertEquals("both", prefs.getString("fuelCylindeTank_", null));
        assertEquals("propotional_price", prefs.getString("fuel_price_enabled_", null));

        // settings without delivery zips are read all the same
        assertEquals(15, Parsing.getCompanySettings("{\"company\":{\"company_setting\":{\"tank_size\":[],\"fuel_type\":[],"
                + "\"tank_gauge_reading\":[],\"payment_type\":[]}}}", AppHost.application()).size());
        // a tank size setting without a value leaves the single values written
        CompanySettings noSizes = new CompanySettings();
        // A tank_size setting with no value set.
        noSizes.setDropDownName("tank_size");
        new CompanySettingDao(AppHost.application()).insertCompanySetting(noSizes);
        // zip_enabled_ is removed so the assertion can see the constructor write it again.
        prefs.edit().remove("zip_enabled_").commit();
        // Building UpdateDropDownSettings rewrites the preferences from the stored settings, even
        // with a valueless tank_size among them.
        new UpdateDropDownSettings(AppHost.application());
        assertEquals("true", prefs.getString("zip_enabled_", null));
    }

    @Test
    public void addressReplyReplacesAStoredCylinderAndNeedsNoFuelTankArray() {
        AppHost.begin();
        TankCylinderDao cylinders = new TankCylinderDao(AppHost.application());
        // Two cylinders stored locally for address 7.
        for (int id : new int[]{71, 72}) {
            TankCylinder stored = new TankCylinder();
            stored.setId(id);
            stored.setAddressId(7);
            cylinders.insertCylinder(stored);
        }
        // the server has replaced cylinder 72 by 73
        Address address = Parsing.getNewAddress("{\"delivery_address\":{\"id\":7,\"cylinder_tanks\":"
                + "[{\"id\":71,\"quantity\":\"1\"},{\"id\":73,\"quantity\":\"2\"}]}}", AppHost.application(), false);
        // The reply has cylinder_tanks but no fuel_tanks, and the address must still be built with
        // both of its cylinders.
        assertEquals(2, address.getTankCylinderArrayList().size());
        ArrayList<Integer> ids = new ArrayList<>();
        for (TankCylinder cylinder : cylinders.getCylinderFromId(7)) ids.add(cylinder.getId());
        // The ids are sorted so the comparison does not depend on the order the DAO returns rows:
        // 72 dropped, 73 added, 71 kept.
        Collections.sort(ids);
        assertEquals(Arrays.asList(71, 73), ids);
    }

    @Test
    public void orderFuelAndCylinderFetchersReplaceTheirTables() {
        AppHost.begin();
        Context context = AppHost.application();
        FuelTypeDao fuelTypeDao = new FuelTypeDao(context);
        PropaneCylinderDao cylinderDao = new PropaneCylinderDao(context);
        // Rows with id 9 are inserted first. The server's lists do not include id 9, so the
        // fetchers must remove them.
        FuelTypes gone = new FuelTypes();
        gone.setId(9);
        fuelTypeDao.insertFuelType(gone);
        PropaneCylinder goneCylinder = new PropaneCylinder();
        goneCylinder.setId(9);
        cylinderDao.insertPropaneCylinder(goneCylinder);
        AtomicReference<String> fuels = new AtomicReference<>();
        AtomicReference<String> cylinders = new AtomicReference<>();

        // Each fetcher reports through a callback that fills an AtomicReference, and a non-null
        // value means that fetch is done.
        new GetOrderFuel(context, fuels::set).getOrderFuelApi();
        new GetCylinder(context, cylinders::set, false).getCylinderApi();
        AppHost.waitFor(() -> fuels.get() != null && cylinders.get() != null);

        assertEquals(4, fuelTypeDao.getFuelTypes().size());
        assertNull(fuelTypeDao.getFuelTypes(9));
        FuelTypes propane = fuelTypeDao.getFuelTypes(2);
        assertEquals("Propane", propane.getName());
        assertEquals("PROPANE", propane.getItemCode());
        assertEquals("2.899", propane.getPrice());
        // Fuel type categories are stored as one string, with a comma after each name.
        assertEquals("Residential,Commercial,", propane.getFuelType());
        assertEquals(4, cylinderDao.getPropaneCylinder().size());
        assertNull(cylinderDao.getCylinderByPropaneId(9));
        // Propane cylinder 3 is the size 40 cylinder, with its price and color code.
        PropaneCylinder forty = cylinderDao.getCylinderByPropaneId(3);
        assertEquals("40", forty.getTankSize());
        assertEquals("44.99", forty.getPrice());
        assertEquals("#C62828", forty.getColorCode());
    }

    /** One delivery address holding one fuel tank read in gallons, as the order and quote screens build it. */
    private static ArrayList<Address> lineItems(int addressId) {
        // Tank id "0" with gauge "150", read in gallons, makes one line item of 150 gallons.
        FuelTank tank = new FuelTank();
        tank.setId("0");
        tank.setAddressId(addressId);
        tank.setTankGauge("150");
        tank.setReadingValue("gallon");
        ArrayList<FuelTank> tanks = new ArrayList<>();
        tanks.add(tank);
        Address address = new Address();
        address.setId(addressId);
        address.setFuelTypesArrayList(tanks);
        ArrayList<Address> addresses = new ArrayList<>();
        addresses.add(address);
        return addresses;
    }

    /**
     * Builds an order with the given server id and customer, holding the single line item from
     * lineItems. All other fields are fixed.
     */
    private static OrderDelivery order(int serverId, int customerId, int addressId) {
        OrderDelivery order = new OrderDelivery(serverId, customerId, "Quinn Upload", "quinn@example.com", "Example Fuel",
                "555-301-0001", "12 Main St", "Newark", "NJ", "07102", "12 Main St", "Newark", "NJ", "07102", "Side door", 0,
                "2024-03-05T09:00:00Z", "2024-03-05T09:00:00Z", "Pay Driver", "Open", "", 0, "", "", "", "", "FuelTank", "Invoice", 0);
        order.setAddressArrayList(lineItems(addressId));
        return order;
    }

    /** Live threads of executor pools, named pool-N-thread-M. */
    private static long poolThreads() {
        // Counts threads by the name prefix pool-, which Executors' default thread factory gives
        // its threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    /** server_id and is_sync of the one stored feedback (FeedbackDao reads back only the waiting ones). */
    private static int[] feedbackRow() {
        // Reads the table directly. moveToFirst relies on the feedback row that was inserted
        // before any call here.
        Cursor c = DbHelper.getInstance(AppHost.application()).openToRead().rawQuery("SELECT server_id, is_sync FROM feedback", null);
        c.moveToFirst();
        int[] row = {c.getInt(0), c.getInt(1)};
        c.close();
        return row;
    }
}
