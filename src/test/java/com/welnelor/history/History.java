package com.welnelor.history;

import com.welnelor.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;

/** A customer of the stand-in with a tank and cylinders, and orders placed as the app's upload sends them. */
final class History {
    final int customerId;
    final int addressId;
    final String email;
    private final JSONObject address;

    private History(JSONObject address) {
        this.address = address;
        this.customerId = address.optInt("customer_id");
        this.addressId = address.optInt("id");
        this.email = AppHost.record("customers", "id", customerId).optString("email");
    }

    /**
     * A new customer whose Newark address has a 275 gal Heating Oil tank, two 20 lb cylinders and
     * a 100 lb one, saved as the address form does.
     */
    static History customerWithTank(String name) {
        return new History(AppHost.newCustomerWithTanks(name, new String[]{"275:1"}, new String[]{"1:2", "4:1"}));
    }

    /** An order of 100 gallons for the tank, paid to the driver. */
    int placeOrder(String notes) {
        int tankId = address.optJSONArray("fuel_tanks").optJSONObject(0).optInt("id");
        return AppHost.placeOrder(customerId, notes, 0, AppHost.line("FuelTank", tankId, addressId, "100", "gallon"));
    }

    /** An order of every cylinder at the address, as many as it holds. */
    int placeCylinderOrder(String notes) {
        JSONArray cylinders = address.optJSONArray("cylinder_tanks");
        JSONObject[] lines = new JSONObject[cylinders.length()];
        for (int i = 0; i < lines.length; i++)
            lines[i] = AppHost.line("CylinderTank", cylinders.optJSONObject(i).optInt("id"), addressId, cylinders.optJSONObject(i).optString("quantity"), "");
        return AppHost.placeOrder(customerId, notes, 0, lines);
    }
}
