/*
 * Places orders through the delivery form and checks each step on the way: what the form prefills,
 * the totals it computes, the preview and the order the server stores. Fuel orders prefill the
 * gallons of the customer's last order. For that, the previous-deliveries screen is opened first,
 * so past orders are downloaded into the local order store the form reads. Cylinder orders count
 * the cylinders of each checked address. A submitted cylinder order is kept for the next form. A
 * changed company delivery tax is restored in a finally block, since server settings outlast the
 * test. The last test checks that a settings reply and a price reply reach only the order form
 * that is showing, and that they open one preview.
 */
package com.welnelor.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.InstructionPaymentOrderDialog;
import com.welnelor.Activity.PreviewOrderPaymentInvoiceFrag;
import com.welnelor.Activity.PreviousDeliveryFrag;
import com.welnelor.Activity.SuccessDialog;
import com.welnelor.AppHost;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.Quotation;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Test
    public void fuelOrderFromTheFormIsPricedPreviewedAndUploaded() throws Exception {
        // the form shows each tank with the gallons of its last order or quote, read-only
        Shop shop = Shop.customer("Fay Fuel", 2);
        // Fuel type 2 is the one the preview names "Propane"; the earlier order of 100 gallons is
        // what the form offers again.
        shop.placeOrder("100", 0);
        HomeActivity home = AppHost.loggedIn(shop.email, true);
        home.findViewById(R.id.ll_previous_delivery).performClick();
        // Waits until the opened previous-deliveries screen has stored the server's orders
        // locally, so the form can prefill from them.
        AppHost.waitFor(() -> new OrderDeliveryDao(home).getAllOrders().size() > 0);
        home.findViewById(R.id.ll_order_delivery).performClick();
        View form = AppHost.showing(home, DeliveryFrag.class).getView();
        form.findViewById(R.id.rb_fuel_tank).performClick();
        // Laying out the address rows binds the tank row, which is when the gallons field is
        // filled.
        AppHost.layOut(form.findViewById(R.id.rv_address_list_delivery));
        assertEquals("100", AppHost.text(form, R.id.et_gallons));
        ((Spinner) form.findViewById(R.id.sp_payment_type)).setSelection(1);
        // a billing address typed on the form, not the profile's
        AppHost.type(form, R.id.et_address, "9 Office Rd");
        AppHost.type(form, R.id.et_zip, "07104");
        // Only the street and zip are typed; the preview joins them with the city and state into
        // one billing line.
        form.findViewById(R.id.btn_get_delivery).performClick();

        View preview = AppHost.showing(home, PreviewOrderPaymentInvoiceFrag.class).getView();
        assertEquals("9 Office Rd, Newark, NJ, 07104", AppHost.text(preview, R.id.tv_Street_address_billing));
        assertEquals("Propane", AppHost.text(preview, R.id.tv_fuelName));
        assertEquals("2.899", AppHost.text(preview, R.id.tv_unit));
        // Cost is 100 gallons at 2.899 a gallon: 289.90.
        assertEquals("289.90", AppHost.text(preview, R.id.tv_cost));
        assertEquals("5.0", AppHost.text(preview, R.id.tv_delivery_fee));
        assertEquals("$289.90", AppHost.text(preview, R.id.tv_balance_due));
        assertEquals("Invoice Me", AppHost.text(preview, R.id.tv_payment_type));
        preview.findViewById(R.id.btn_pay).performClick();
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);

        Dialog done = AppHost.dialog(SuccessDialog.class);
        JSONObject order = AppHost.record("order_deliveries", "customer_id", shop.customerId);
        assertEquals("Billed in the Office", order.getString("payment_type"));
        JSONObject line = order.getJSONArray("line_items").getJSONObject(0);
        // The line item sends the ordered gallons as remaining_fuel, and the unit price as
        // base_price.
        assertEquals("100", line.getString("remaining_fuel"));
        assertEquals("2.899", line.getJSONObject("additional_info").getString("base_price"));
        // Waits until the upload reply is saved, so that the most recent local order carries the
        // server's id.
        AppHost.waitFor(() -> new OrderDeliveryDao(home).getRecentOrderDelivery().getServerId() == order.optInt("id"));
        done.findViewById(R.id.btnExit).performClick();
        // Exit on the success dialog leads to the previous-deliveries screen.
        AppHost.showing(home, PreviousDeliveryFrag.class);
    }

    @Test
    public void cylinderOrderIsSubmittedAndTheNextFormKeepsIt() throws Exception {
        // A new customer whose first address has one cylinder each of 20, 30, 40 and 100 lb,
        // $204.96 in all.
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Cy Linder", true), true);
        home.findViewById(R.id.ll_order_delivery).performClick();
        View form = AppHost.showing(home, DeliveryFrag.class).getView();
        form.findViewById(R.id.rb_cylinder).performClick();
        RecyclerView rows = form.findViewById(R.id.rv_address_list_delivery);
        AppHost.layOut(rows);
        // the first address comes checked; unchecked and checked again, its cylinders count anew
        CheckBox address = rows.getChildAt(0).findViewById(R.id.cb_cylinder_address);
        address.performClick();
        assertEquals("0", AppHost.text(form, R.id.tv_total_qty));
        address.performClick();
        // Checking the address again recounts its four cylinders rather than adding to the earlier
        // count.
        assertEquals("4", AppHost.text(form, R.id.tv_total_qty));
        assertEquals("204.96", AppHost.text(form, R.id.tv_total_amount_gallons));
        Shop.cylinder(rows, "20").findViewById(R.id.tv_plus).performClick();
        assertEquals("5", AppHost.text(form, R.id.tv_total_qty));
        // One more 20 lb cylinder at 24.99 brings the total to 204.96 + 24.99 = 229.95, and the
        // quantity to 5.
        assertEquals("229.95", AppHost.text(form, R.id.tv_total_amount_gallons));
        form.findViewById(R.id.btn_get_delivery).performClick();

        View preview = AppHost.showing(home, PreviewOrderPaymentInvoiceFrag.class).getView();
        ViewGroup lines = preview.findViewById(R.id.ll_preview_tank_fuel);
        assertEquals(4, lines.getChildCount());
        assertEquals("20", AppHost.text(lines.getChildAt(0), R.id.tv_tank_size));
        assertEquals("24.990", AppHost.text(lines.getChildAt(0), R.id.tv_price));
        // The preview has one line per size; the 20 lb line is 2 × 24.990 = 49.98.
        assertEquals("49.98", AppHost.text(lines.getChildAt(0), R.id.tv_cost_total));
        assertEquals("229.95", AppHost.text(preview, R.id.tv_total_amount));
        assertEquals("Pay Driver", AppHost.text(preview, R.id.tv_payment_type));
        preview.findViewById(R.id.btn_pay).performClick();
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);

        AppHost.dialog(SuccessDialog.class).findViewById(R.id.btnAddMore).performClick();
        int customerId = new CustomerDao(home).getCustomer().getId();
        JSONObject order = AppHost.record("order_deliveries", "customer_id", customerId);
        // "Pay Driver" in the preview is uploaded as payment type "Cash".
        assertEquals("Cash", order.getString("payment_type"));
        assertEquals(4, order.getJSONArray("line_items").length());
        assertEquals("CylinderTank", order.getJSONArray("line_items").getJSONObject(0).getString("reference_type"));

        // the form opened again keeps the previous order's cylinders
        View first = form;
        // Waits for a delivery form whose view is not the first form's view. waitFor returns the
        // lambda's result once it is non-null, and the lambda gives null until the reopened form
        // shows.
        View again = AppHost.waitFor(() -> AppHost.shown(home) instanceof DeliveryFrag && AppHost.shown(home).getView() != first ? AppHost.shown(home).getView() : null);
        assertTrue(((RadioButton) again.findViewById(R.id.rb_cylinder)).isChecked());
        rows = again.findViewById(R.id.rv_address_list_delivery);
        AppHost.layOut(rows);
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.cb_cylinder_address)).isChecked());
        // The reopened form keeps the 20 lb count of 2 from the order just placed.
        assertEquals("2", AppHost.text(Shop.cylinder(rows, "20"), R.id.tv_count_value));
    }

    @Test
    public void cylinderTotalsCountEveryCheckedAddress() throws Exception {
        String email = AppHost.newCustomer("Two Yards", true);
        int customerId = AppHost.record("customers", "email", email).optInt("id");
        // Adds a second delivery address through the server before login, so the customer starts
        // with two addresses.
        AppHost.call("POST", "companies/" + Constants.COMPANY_ID + "/customers/" + customerId + "/delivery_addresses", new JSONObject().put("delivery_address",
                new JSONObject().put("street", "3 Farm Ln").put("city", "Newark").put("state", "NJ").put("zip_code", "07103")));
        HomeActivity home = AppHost.loggedIn(email, true);
        home.findViewById(R.id.ll_order_delivery).performClick();
        View form = AppHost.showing(home, DeliveryFrag.class).getView();
        form.findViewById(R.id.rb_cylinder).performClick();
        RecyclerView rows = AppHost.layOut(form.findViewById(R.id.rv_address_list_delivery));
        // the first address comes checked; each has one cylinder of each size ($204.96)
        rows.getChildAt(1).findViewById(R.id.cb_cylinder_address).performClick();
        // Checking the second address adds its own $204.96: 2 × 204.96 = 409.92.
        assertEquals("409.92", AppHost.text(form, R.id.tv_total_amount_gallons));
        Shop.cylinder(rows, "20").findViewById(R.id.tv_plus).performClick();
        // Rows are laid out again before the second checkbox is clicked, since the plus click may
        // have rebound them.
        AppHost.layOut(rows).getChildAt(1).findViewById(R.id.cb_cylinder_address).performClick();
        assertEquals("5", AppHost.text(form, R.id.tv_total_qty));
        // Unchecking the second address drops only its cylinders; the first address keeps its
        // extra 20 lb, for 204.96 + 24.99 = 229.95.
        assertEquals("229.95", AppHost.text(form, R.id.tv_total_amount_gallons));
    }

    @Test
    public void previewReadsATaxWithItsSignAndCylinderSizesWithTheirUnit() throws Exception {
        // the company gives its delivery tax with a dollar sign, and its cylinders' sizes with their unit
        Object tax = AppHost.server().setCompanySetting("delivery_tax", "$1.50");
        try {
            HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Una Its", true), true);
            PropaneCylinderDao catalog = new PropaneCylinderDao(home);
            for (PropaneCylinder cylinder : catalog.getPropaneCylinder()) {
                cylinder.setTankSize(cylinder.getTankSize() + " lb");
                // Each catalog cylinder is rewritten locally with its size plus " lb", as a
                // company that sends the unit would store it.
                catalog.insertPropaneCylinder(cylinder);
            }
            View preview = Shop.cylinderPreview(home, 0);
            // The tax text "$1.50" is read without its dollar sign, as 1.5.
            assertEquals("1.5", AppHost.text(preview, R.id.tv_total_tax));
            assertEquals("20 lb", AppHost.text(preview, R.id.tv_tank_size));
            assertEquals("25.0", AppHost.text(preview, R.id.tv_delivery_fee));
            // The total is still the $204.96 sum of the four cylinders with the renamed sizes.
            assertEquals("204.96", AppHost.text(preview, R.id.tv_total_amount));
        } finally {
            AppHost.server().setCompanySetting("delivery_tax", tax);
        }
    }

    @Test
    public void settingsAndPriceRepliesReachOnlyTheOrderForm() throws Exception {
        Shop shop = Shop.customer("Sy Tings", 2);
        // the last order was of part gallons, which the form orders again
        shop.placeOrder("100.5", 0);
        HomeActivity home = AppHost.loggedIn(shop.email, true);
        home.findViewById(R.id.ll_previous_delivery).performClick();
        AppHost.waitFor(() -> new OrderDeliveryDao(home).getAllOrders().size() > 0);
        // a quote's order dialog, opened and closed before the order form is used
        Quotation quote = new Quotation();
        quote.setAddressArrayList(new ArrayList<>());
        // A quote's order dialog, built with an empty address list and cancelled, must not take
        // the later replies meant for the order form.
        new InstructionPaymentOrderDialog(home, quote).cancel();

        // an order form left for another screen
        home.findViewById(R.id.ll_order_delivery).performClick();
        View left = AppHost.showing(home, DeliveryFrag.class).getView();
        // This form is left for another screen, so it is no longer the one that should react to
        // replies.
        home.findViewById(R.id.ll_previous_delivery).performClick();
        AppHost.showing(home, PreviousDeliveryFrag.class);

        home.findViewById(R.id.ll_order_delivery).performClick();
        View form = AppHost.waitFor(() -> AppHost.shown(home) instanceof DeliveryFrag && AppHost.shown(home).getView() != left ? AppHost.shown(home).getView() : null);
        assertEquals("Preview Invoice", AppHost.text(form, R.id.btn_get_delivery));
        // the company's settings arrive again, now with estimates instead of invoices
        JSONObject settings = AppHost.call("GET", "api/v1/companies/" + Constants.COMPANY_ID + "?device_id=", null);
        settings.getJSONObject("company").getJSONObject("company_setting").put("invoice_title", "EstimateGallon");
        // Parses settings fetched from the server, now with invoice_title "EstimateGallon", as a
        // fresh settings reply would be handled.
        Parsing.getCompanySettings(settings.toString(), home);
        // The shown form turns its button from "Preview Invoice" to "Preview Estimate" once the
        // parsed settings reach it.
        AppHost.waitFor(() -> "Preview Estimate".equals(AppHost.text(form, R.id.btn_get_delivery)));

        form.findViewById(R.id.rb_fuel_tank).performClick();
        AppHost.layOut(form.findViewById(R.id.rv_address_list_delivery));
        assertEquals("100.5", AppHost.text(form, R.id.et_gallons));
        form.findViewById(R.id.btn_get_delivery).performClick();
        View preview = AppHost.showing(home, PreviewOrderPaymentInvoiceFrag.class).getView();
        assertEquals("Estimate", AppHost.text(preview, R.id.tv_title));
        // A wait that is met at once, so pending work can run before the fragments are counted.
        AppHost.waitFor(() -> true);
        int previews = 0;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments())
            previews += fragment instanceof PreviewOrderPaymentInvoiceFrag ? 1 : 0;
        // Exactly one preview exists, so neither the left form nor the cancelled dialog opened a
        // preview of its own.
        assertEquals(1, previews);
    }
}
