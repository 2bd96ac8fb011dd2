package com.welnelor.quote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welnelor.AppHost;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.services.SyncServices;
import com.welnelor.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Set-up at the stand-in and small steps the quote tests share. */
final class QuoteHost {
    static int customerId, addressId;

    private QuoteHost() {
    }

    /**
     * A new verified customer with one delivery address holding the tanks ("size:fuelTypeId") and
     * cylinders ("propaneCylinderId:quantity") given; sets customerId and addressId.
     */
    static String customer(String name, String[] tanks, String[] cylinders) throws Exception {
        AppHost.server();
        String email = AppHost.newCustomer(name, false);
        JSONArray customers = AppHost.server().records("customers");
        for (int i = 0; i < customers.length(); i++) {
            if (customers.getJSONObject(i).optString("email").equals(email)) customerId = customers.getJSONObject(i).getInt("id");
        }
        JSONObject tankAttributes = new JSONObject(), cylinderAttributes = new JSONObject();
        for (int i = 0; i < tanks.length; i++) {
            String[] t = tanks[i].split(":");
            tankAttributes.put("" + i, new JSONObject().put("tank_size", t[0]).put("fuel_type_id", Integer.parseInt(t[1])));
        }
        for (int i = 0; i < cylinders.length; i++) {
            String[] c = cylinders[i].split(":");
            cylinderAttributes.put("" + i, new JSONObject().put("propane_cylinder_id", Integer.parseInt(c[0])).put("quantity", Integer.parseInt(c[1])));
        }
        JSONObject address = new JSONObject().put("street", "7 Quarry Lane").put("city", "Newark").put("state", "NJ")
                .put("zip_code", "07104").put("address_type", "Residential")
                .put("fuel_tanks_attributes", tankAttributes).put("cylinder_tanks_attributes", cylinderAttributes);
        addressId = post("companies/97/customers/" + customerId + "/delivery_addresses",
                new JSONObject().put("delivery_address", address)).getJSONObject("delivery_address").getInt("id");
        return email;
    }

    /** A quote the customer asked for at the stand-in, one gallon line per tank of the address. */
    static int quote(String gallons) throws Exception {
        JSONArray tanks = address().getJSONArray("fuel_tanks");
        JSONObject lines = new JSONObject();
        for (int i = 0; i < tanks.length(); i++) {
            lines.put("" + i, new JSONObject().put("remaining_fuel", gallons).put("reference_id", tanks.getJSONObject(i).getInt("id"))
                    .put("reference_type", "FuelTank").put("delivery_address_id", addressId).put("gallon_reading_type", "gallon"));
        }
        return quote(lines);
    }

    /** A cylinder quote at the stand-in: every cylinder of the address with its stored quantity. */
    static int cylinderQuote() throws Exception {
        JSONArray cylinders = address().getJSONArray("cylinder_tanks");
        JSONObject lines = new JSONObject();
        for (int i = 0; i < cylinders.length(); i++) {
            JSONObject c = cylinders.getJSONObject(i);
            lines.put("" + i, new JSONObject().put("remaining_fuel", c.getString("quantity")).put("reference_id", c.getInt("id"))
                    .put("reference_type", "CylinderTank").put("delivery_address_id", addressId).put("gallon_reading_type", ""));
        }
        return quote(lines);
    }

    private static int quote(JSONObject lines) throws Exception {
        JSONObject quote = new JSONObject().put("query", "").put("user_name", "Q").put("email", "").put("phone_number", "")
                .put("street", "7 Quarry Lane").put("city", "Newark").put("state", "NJ").put("zip", "07104")
                .put("customer_id", customerId).put("line_items_attributes", lines);
        return post("companies/97/quotes", new JSONObject().put("device_id", "").put("quote", quote)).getJSONObject("quote").getInt("id");
    }

    private static JSONObject address() throws Exception {
        JSONArray addresses = AppHost.server().records("delivery_addresses");
        for (int i = 0; i < addresses.length(); i++) {
            if (addresses.getJSONObject(i).getInt("id") == addressId) return addresses.getJSONObject(i);
        }
        throw new IllegalStateException("no address " + addressId);
    }

    /**
     * Sets one of the company's settings at the stand-in, whose Java face has no call for it, and
     * gives back the value it had; the app reads it when it loads the settings at launch.
     */
    static String setting(String name, String value) throws Exception {
        Field storeField = StubServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(AppHost.server());
        Field settingsField = store.getClass().getDeclaredField("settings");
        settingsField.setAccessible(true);
        JSONObject settings = (JSONObject) settingsField.get(store);
        String old = settings.getString(name);
        settings.put(name, value);
        return old;
    }

    /** The customer's records of a kind at the stand-in ("quotes", "order_deliveries", "notes"), newest first. */
    static JSONArray mine(String kind) throws JSONException {
        JSONArray all = AppHost.server().records(kind), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("customer_id") == customerId) out.put(all.getJSONObject(i));
        }
        return out;
    }

    /** Waits for the customer's newest record of a kind to arrive at the stand-in. */
    static JSONObject arrived(String kind) {
        return AppHost.waitFor(() -> {
            try {
                JSONArray rows = mine(kind);
                return rows.length() > 0 ? rows.getJSONObject(0) : null;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Opens the app, logs the customer in and leaves HomeActivity showing HomeFrag. */
    static HomeActivity home(String email) {
        HomeActivity home = AppHost.launch();
        AppHost.logIn(email, "secret1");
        AppHost.startServices();
        return home;
    }

    /** Starts SyncServices again, as a launch does: its first round of uploads runs at once. */
    static void sync() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AppHost.application().startService(new Intent(AppHost.application(), SyncServices.class));
        AppHost.startServices();
    }

    static Fragment shown(HomeActivity home) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(com.welnelor.MarathonEnergy.R.id.container);
    }

    /** Lays the list out as the screen would, so its rows are bound. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server().url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
