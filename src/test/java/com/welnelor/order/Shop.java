package com.welnelor.order;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.PreviewOrderPaymentInvoiceFrag;
import com.welnelor.Activity.SuccessDialog;
import com.welnelor.AppHost;
import com.welnelor.Dao.AddressDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** A customer of the stand-in with a fuel tank at their Newark address, and the app's screens they use. */
final class Shop {
    final String email;
    final int customerId;
    final int addressId;
    final int tankId;

    private Shop(String email, int customerId, int addressId, int tankId) {
        this.email = email;
        this.customerId = customerId;
        this.addressId = addressId;
        this.tankId = tankId;
    }

    /** A new customer whose address has a 500 gal tank of this fuel, saved as the address form does; not yet logged in. */
    static Shop customer(String name, int fuelTypeId) throws Exception {
        AppHost.server();
        String email = AppHost.newCustomer(name, true);
        int customerId = find("customers", "email", email).getInt("id");
        int addressId = find("delivery_addresses", "customer_id", customerId).getInt("id");
        JSONObject address = new JSONObject().put("street", "12 Main St").put("city", "Newark").put("state", "NJ").put("zip_code", "07102")
                .put("fuel_tanks_attributes", new JSONObject().put("0", new JSONObject().put("tank_size", "500").put("fuel_type_id", fuelTypeId)));
        JSONObject saved = send("PUT", "companies/97/customers/" + customerId + "/delivery_addresses/" + addressId, new JSONObject()
                .put("customer_id", customerId).put("company_id", Constants.COMPANY_ID).put("device_id", "").put("delivery_address", address));
        return new Shop(email, customerId, addressId, saved.getJSONObject("delivery_address").getJSONArray("fuel_tanks").getJSONObject(0).getInt("id"));
    }

    /** An earlier order of this many gallons for the tank, as the app's upload sends it, with this coupon (0: none). */
    void placeOrder(String gallons, int couponId) throws Exception {
        JSONObject line = new JSONObject().put("remaining_fuel", gallons).put("reference_id", "" + tankId).put("reference_type", "FuelTank")
                .put("delivery_address_id", "" + addressId).put("gallon_reading_type", "gallon").put("fee", "0").put("tax", "0").put("base_price", "2.899");
        JSONObject order = new JSONObject().put("user_name", "Earlier").put("email", email).put("customer_id", customerId)
                .put("payment_type", "Cash").put("payment_status", "Pending").put("discount", "").put("coupon_code", "").put("quote_id", 0)
                .put("billing_address", new JSONObject().put("street_address", "12 Main St").put("city", "Newark").put("state", "NJ").put("zip_code", "07102"))
                .put("line_items_attributes", new JSONObject().put("0", line));
        send("POST", "companies/97/order_deliveries", new JSONObject().put("order_delivery", order).put("coupon_id", couponId).put("device_id", ""));
    }

    /** The app started and this customer logged in; the login gives the address one of each cylinder. */
    HomeActivity logIn() {
        return logIn(email);
    }

    /** The app started and a new customer with an address logged in. */
    static HomeActivity loggedIn(String name) {
        AppHost.server();
        return logIn(AppHost.newCustomer(name, true));
    }

    private static HomeActivity logIn(String email) {
        HomeActivity home = AppHost.launch();
        AppHost.logIn(email, "secret1");
        AppHost.startServices();
        AppHost.waitFor(() -> new AddressDao(home).getAddress().size() == 1 && new AddressDao(home).getAddress().get(0).getTankCylinderArrayList().size() == 4);
        return home;
    }

    /**
     * The preview of an order of the cylinders the login gave the first address (one each of 20, 30,
     * 40 and 100 lb: $204.96), paid by the payment type at this place of the form's list.
     */
    static View cylinderPreview(HomeActivity home, int paymentType) {
        home.findViewById(R.id.ll_order_delivery).performClick();
        View form = showing(home, DeliveryFrag.class).getView();
        form.findViewById(R.id.rb_cylinder).performClick();
        layOut(form.findViewById(R.id.rv_address_list_delivery));
        ((Spinner) form.findViewById(R.id.sp_payment_type)).setSelection(paymentType);
        form.findViewById(R.id.btn_get_delivery).performClick();
        return showing(home, PreviewOrderPaymentInvoiceFrag.class).getView();
    }

    /** The laid-out row of this list whose view of this id reads the text. */
    static View row(RecyclerView list, int id, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), id).equals(text))
                return list.getChildAt(i);
        }
        throw new AssertionError("No row " + text);
    }

    /** The stepper of this cylinder size in the grid of the first address. */
    static View cylinder(RecyclerView rows, String size) {
        layOut(rows);
        ViewGroup grid = rows.getChildAt(0).findViewById(R.id.gl_address_cylinders);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i), R.id.tv_tank_size).equals(size))
                return grid.getChildAt(i);
        }
        throw new AssertionError("No " + size + " lb cylinder");
    }

    static Fragment top(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static <T extends Fragment> T showing(HomeActivity home, Class<T> type) {
        return AppHost.waitFor(() -> type.isInstance(top(home)) && top(home).getView() != null ? type.cast(top(home)) : null);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The success dialog the order screen opens once the upload is answered. */
    static Dialog success() {
        return AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
    }

    /** Taps this button of the alert that shows last. */
    static void answer(int button) {
        ((AlertDialog) AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null))
                .getButton(button).performClick();
    }

    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 5000);
    }

    /** The last stored record of this kind whose key holds the value. */
    static JSONObject find(String kind, String key, Object value) {
        JSONArray rows = AppHost.server().records(kind);
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (String.valueOf(value).equals(rows.optJSONObject(i).optString(key)))
                return rows.optJSONObject(i);
        }
        return null;
    }

    static JSONObject get(String path) throws Exception {
        try (InputStream in = new URL(AppHost.server().url() + path).openStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(all.next());
        }
    }

    static JSONObject send(String method, String path, JSONObject body) throws Exception {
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
