package com.welnelor.history;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.AppHost;
import com.welnelor.Utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The app started and logged in, and orders placed at the stand-in as the app's upload sends them. */
final class History {
    final int customerId;
    final int addressId;
    final String email;
    private final JSONObject address;

    private History(String email, int customerId, JSONObject address) throws Exception {
        this.email = email;
        this.customerId = customerId;
        this.address = address;
        this.addressId = address.getInt("id");
    }

    /** The app started, and a new customer of this name, without an address, logged in. */
    static HomeActivity loggedIn(String name) {
        HomeActivity home = AppHost.launch();
        AppHost.logIn(AppHost.newCustomer(name, false), "secret1");
        return home;
    }

    /** The app started and this customer logged in. */
    HomeActivity logIn() {
        HomeActivity home = AppHost.launch();
        AppHost.logIn(email, "secret1");
        return home;
    }

    /**
     * A new customer whose Newark address has a 275 gal Heating Oil tank, two 20 lb cylinders and
     * a 100 lb one, saved as the address form does.
     */
    static History customerWithTank(String name) throws Exception {
        AppHost.server();
        String email = AppHost.newCustomer(name, true);
        int customerId = record("customers", "email", email).getInt("id");
        int addressId = record("delivery_addresses", "customer_id", customerId).getInt("id");
        JSONObject tank = new JSONObject().put("tank_size", "275").put("fuel_type_id", 1);
        JSONObject cylinders = new JSONObject().put("0", new JSONObject().put("quantity", "2").put("propane_cylinder_id", 1))
                .put("1", new JSONObject().put("quantity", "1").put("propane_cylinder_id", 4));
        JSONObject address = new JSONObject().put("street", "12 Main St").put("city", "Newark").put("state", "NJ")
                .put("zip_code", "07102").put("fuel_tanks_attributes", new JSONObject().put("0", tank))
                .put("cylinder_tanks_attributes", cylinders);
        JSONObject saved = send("PUT", "companies/97/customers/" + customerId + "/delivery_addresses/" + addressId,
                new JSONObject().put("customer_id", customerId).put("company_id", Constants.COMPANY_ID)
                        .put("device_id", "").put("delivery_address", address));
        return new History(email, customerId, saved.getJSONObject("delivery_address"));
    }

    /** An order of 100 gallons for the tank, paid to the driver; the body is CreateRequest.getRequestForOrder's. */
    int placeOrder(String notes) throws Exception {
        JSONObject tank = address.getJSONArray("fuel_tanks").getJSONObject(0);
        return placeOrder(notes, new JSONObject().put("0", line("FuelTank", tank, "100", "gallon")));
    }

    /** An order of every cylinder at the address, as many as it holds. */
    int placeCylinderOrder(String notes) throws Exception {
        JSONObject lines = new JSONObject();
        JSONArray cylinders = address.getJSONArray("cylinder_tanks");
        for (int i = 0; i < cylinders.length(); i++)
            lines.put("" + i, line("CylinderTank", cylinders.getJSONObject(i), cylinders.getJSONObject(i).getString("quantity"), ""));
        return placeOrder(notes, lines);
    }

    private JSONObject line(String type, JSONObject item, String remaining, String readingType) throws Exception {
        return new JSONObject().put("remaining_fuel", remaining).put("reference_id", "" + item.getInt("id"))
                .put("reference_type", type).put("delivery_address_id", "" + addressId)
                .put("gallon_reading_type", readingType).put("fee", "").put("tax", "").put("base_price", "");
    }

    private int placeOrder(String notes, JSONObject lines) throws Exception {
        JSONObject billing = new JSONObject().put("street_address", "12 Main St").put("city", "Newark")
                .put("state", "NJ").put("zip_code", "07102");
        JSONObject order = new JSONObject().put("user_name", "History Customer").put("email", email).put("company_name", "")
                .put("phone_number", "5553010000").put("order_notes", notes).put("discount", "").put("coupon_code", "")
                .put("customer_id", customerId).put("payment_type", "Cash").put("payment_status", "Pending")
                .put("account_number", "").put("billing_address", billing).put("quote_id", 0)
                .put("line_items_attributes", lines);
        JSONObject reply = send("POST", "companies/97/order_deliveries", new JSONObject().put("order_delivery", order)
                .put("gcm_device_id", "").put("device_id", "").put("coupon_id", 0).put("orderid", "").put("retref", ""));
        return reply.getJSONObject("order").getInt("id");
    }

    /** What the stand-in stores of this kind, the newest row whose key holds the value. */
    static JSONObject record(String kind, String key, Object value) throws Exception {
        JSONArray rows = AppHost.server().records(kind);
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (String.valueOf(value).equals(rows.getJSONObject(i).optString(key)))
                return rows.getJSONObject(i);
        }
        throw new AssertionError("No " + kind + " with " + key + " " + value);
    }

    private static JSONObject send(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server().url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(all.next());
        }
    }
}
