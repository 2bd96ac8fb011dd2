package com.welnelor.quote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welnelor.AppHost;
import com.welnelor.Utils.Constants;
import com.welnelor.services.SyncServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Set-up at the stand-in and small steps the quote tests share. */
final class QuoteHost {
    static int customerId, addressId;

    private QuoteHost() {
    }

    /**
     * A new verified customer with one delivery address holding the tanks ("size:fuelTypeId") and
     * cylinders ("propaneCylinderId:quantity") given; sets customerId and addressId.
     */
    static String customer(String name, String[] tanks, String[] cylinders) {
        JSONObject address = AppHost.newCustomerWithTanks(name, tanks, cylinders);
        customerId = address.optInt("customer_id");
        addressId = address.optInt("id");
        return AppHost.record("customers", "id", customerId).optString("email");
    }

    /** A quote the customer asked for at the stand-in, one gallon line per tank of the address. */
    static int quote(String gallons) {
        JSONArray tanks = AppHost.record("delivery_addresses", "id", addressId).optJSONArray("fuel_tanks");
        JSONObject[] lines = new JSONObject[tanks.length()];
        for (int i = 0; i < lines.length; i++)
            lines[i] = AppHost.line("FuelTank", tanks.optJSONObject(i).optInt("id"), addressId, gallons, "gallon");
        return quote(lines);
    }

    /** A cylinder quote at the stand-in: every cylinder of the address with its stored quantity. */
    static int cylinderQuote() {
        JSONArray cylinders = AppHost.record("delivery_addresses", "id", addressId).optJSONArray("cylinder_tanks");
        JSONObject[] lines = new JSONObject[cylinders.length()];
        for (int i = 0; i < lines.length; i++)
            lines[i] = AppHost.line("CylinderTank", cylinders.optJSONObject(i).optInt("id"), addressId, cylinders.optJSONObject(i).optString("quantity"), "");
        return quote(lines);
    }

    private static int quote(JSONObject[] lines) {
        try {
            JSONObject quote = new JSONObject().put("query", "").put("user_name", "Q").put("email", "").put("phone_number", "")
                    .put("street", "12 Main St").put("city", "Newark").put("state", "NJ").put("zip", "07102")
                    .put("customer_id", customerId).put("line_items_attributes", AppHost.lineItems(lines));
            return AppHost.call("POST", "companies/" + Constants.COMPANY_ID + "/quotes", new JSONObject().put("device_id", "").put("quote", quote)).getJSONObject("quote").getInt("id");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The customer's records of a kind at the stand-in ("quotes", "order_deliveries", "notes"), in the order stored. */
    static JSONArray mine(String kind) {
        return AppHost.records(kind, "customer_id", customerId);
    }

    /** Waits for the customer's first record of a kind to arrive at the stand-in. */
    static JSONObject arrived(String kind) {
        return AppHost.waitFor(() -> mine(kind).optJSONObject(0));
    }

    /** Starts SyncServices again, as a launch does: its first round of uploads runs at once. */
    static void sync() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AppHost.application().startService(new Intent(AppHost.application(), SyncServices.class));
        AppHost.startServices();
    }
}
