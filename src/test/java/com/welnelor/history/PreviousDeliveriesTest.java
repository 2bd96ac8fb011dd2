/*
 * Drives the previous-deliveries list and the invoices it opens, using orders placed for a
 * customer through History. Tests open the list from the home tile, answer or dismiss the alert it
 * shows, and then wait through orders() until the adapter holds the expected count and the
 * progress bar is gone. The last two tests skip the fragment and bind OrderAdapter directly to
 * orders parsed by Parsing.getOrders from edited server records, so that statuses, signs, units
 * and null entries can be set that the upload would not send. Invoices are opened through each
 * row's See Invoice button.
 */
package com.welnelor.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.InvioceOrderFrag;
import com.welnelor.Activity.PreviousDeliveryFrag;
import com.welnelor.AppHost;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Parsing;
import com.welnelor.dbadapter.OrderAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PreviousDeliveriesTest {

    @Test
    public void ordersFromTheServerWithNotesChatAndInvoice() throws Exception {
        History customer = History.customerWithTank("Pat History");
        customer.placeOrder("Side door");
        int newest = customer.placeOrder("Back gate");
        HomeActivity home = AppHost.loggedIn(customer.email, false);

        PreviousDeliveryFrag list = open(home);
        // Opening the list shows an alert; answering Yes keeps it shown on later opens, unlike the
        // negative answer in the next test.
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        RecyclerView orders = orders(list, 2);
        // Rows come newest first, so the order placed second is at index 0.
        View row = orders.getChildAt(0);
        assertEquals("" + newest, AppHost.text(row, R.id.tv_order_id));
        assertEquals("Pay Driver", AppHost.text(row, R.id.tv_payment_type));

        AppHost.type(row, R.id.et_message, "Please ring twice");
        row.findViewById(R.id.iv_message_send).performClick();
        JSONObject note = AppHost.waitFor(() -> AppHost.record("notes", "message", "Please ring twice"));
        assertEquals(newest, note.getInt("commentable_id"));
        assertEquals(customer.customerId, note.getInt("customer_id"));
        // The row is looked up again each time it is checked, because once the note is saved the
        // list may rebind the row.
        AppHost.waitFor(() -> ((RecyclerView) orders.getChildAt(0).findViewById(R.id.lv_chat)).getAdapter().getItemCount() == 1);

        row.findViewById(R.id.btn_see_invoice).performClick();
        View invoice = AppHost.showing(home, InvioceOrderFrag.class).getView();
        assertEquals("Back gate", AppHost.text(invoice, R.id.tv_notes));
        assertEquals("40 Office Rd, Newark, NJ, 07104", AppHost.text(invoice, R.id.tv_Street_address_billing));
        assertEquals("Heating Oil", AppHost.text(invoice, R.id.tv_fuelName));
        assertEquals("359.90", AppHost.text(invoice, R.id.tv_total_amount));
        // The balance shows the same total with a dollar sign added.
        assertEquals("$359.90", AppHost.text(invoice, R.id.tv_balance_due));
    }

    @Test
    public void refreshFetchesACylinderOrderAndDontShowAgainEndsTheAlert() throws Exception {
        History customer = History.customerWithTank("Ray History");
        customer.placeOrder("First");
        HomeActivity home = AppHost.loggedIn(customer.email, false);
        PreviousDeliveryFrag list = open(home);
        AlertDialog alert = AppHost.dialog(AlertDialog.class);
        // The negative button is the "don't show again" answer named in the test.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        orders(list, 1);

        // The cylinder order is placed after the list has loaded, so it only appears once Refresh
        // fetches again.
        int later = customer.placeCylinderOrder("Cylinders");
        list.getView().findViewById(R.id.btnRefresh).performClick();
        assertEquals("" + later, AppHost.text(orders(list, 2).getChildAt(0), R.id.tv_order_id));

        // Closing the list and opening it again builds a new adapter; after the lists before it
        // were refreshed or closed, only this one's note receiver should still be registered.
        home.getSupportFragmentManager().popBackStackImmediate();
        orders(open(home), 2).getChildAt(0).findViewById(R.id.btn_see_invoice).performClick();
        // the lists built before, refreshed or closed, have let go of their note receivers
        assertEquals(1, AppHost.listening(OrderAdapter.MyBroadcastNotesReceiver.ACTION));
        // No new alert was shown on reopening: the latest dialog is still the dismissed one.
        assertTrue(ShadowDialog.getLatestDialog() == alert && !alert.isShowing());
        View invoice = AppHost.showing(home, InvioceOrderFrag.class).getView();
        assertEquals("25.0", AppHost.text(invoice, R.id.tv_delivery_fee));
        assertEquals("149.97", AppHost.text(invoice, R.id.tv_total_amount));
    }

    @Test
    public void loadMoreFetchesTheNextPage() throws Exception {
        History customer = History.customerWithTank("Lou History");
        // Twelve orders fill more than the first page of ten, so Load More is offered.
        for (int i = 1; i <= 12; i++)
            customer.placeOrder("Order " + i);
        HomeActivity home = AppHost.loggedIn(customer.email, false);
        PreviousDeliveryFrag list = open(home);
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        orders(list, 10);

        View loadMore = list.getView().findViewById(R.id.bt_load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        orders(list, 12);
    }

    @Test
    public void withoutOrdersTheListSaysSoAndOffersNoLoadMore() throws Exception {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Nell History", false), false);
        PreviousDeliveryFrag list = open(home);
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        orders(list, 0);
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.tv_noDataFound).getVisibility());
        assertEquals(View.GONE, list.getView().findViewById(R.id.bt_load_more).getVisibility());

        // a swipe, then back before its reload starts
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getView().findViewById(R.id.swipe_delivery_refersh))).onRefresh();
        home.getSupportFragmentManager().popBackStackImmediate();
        // The test only needs the delayed reload to run after the fragment has left without
        // throwing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void statusStepsLightUpToTheOrdersStatus() throws Exception {
        History customer = History.customerWithTank("Sam Steps");
        int id = customer.placeOrder("Steps");
        HomeActivity home = AppHost.loggedIn(customer.email, false);
        JSONArray reply = new JSONArray();
        for (String status : new String[]{"Confirmed", "Scheduled", "Delivered"}) {
            // The one order is listed three times, given Confirmed, Scheduled and Delivered in
            // that order, each with an empty notes array.
            JSONObject order = AppHost.record("order_deliveries", "id", id).put("status", status).put("notes", new JSONArray());
            reply.put(order);
        }
        ArrayList<OrderDelivery> orders = Parsing.getOrders(reply.toString(), home);
        RecyclerView rows = new RecyclerView(home);
        rows.setLayoutManager(new LinearLayoutManager(home));
        // The callback is a no-op because no row here triggers a reload.
        rows.setAdapter(new OrderAdapter(home, orders, () -> { }));
        AppHost.layOut(rows);

        int lit = home.getResources().getColor(R.color.black);
        int[] steps = {R.id.tv_processing_one, R.id.tv_processing_two, R.id.tv_processing_three, R.id.tv_processing_four};
        // The number of lit steps for each row: Confirmed lights 2, Scheduled 3 and Delivered all
        // 4. For row 1, step 2 gives 2 < 3, so it must be black, and step 3 gives 3 < 3, so it
        // must not be.
        int[] litSteps = {2, 3, 4};
        for (int row = 0; row < 3; row++) {
            for (int step = 0; step < 4; step++) {
                int colour = ((TextView) rows.getChildAt(row).findViewById(steps[step])).getCurrentTextColor();
                assertEquals("row " + row + " step " + step, step < litSteps[row], colour == lit);
            }
        }
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.tv_processing_date_three).getVisibility());
        assertFalse(rows.getChildAt(2).findViewById(R.id.iv_message_send).isEnabled());

        // the delivered order's row reused for the confirmed one, listed after an empty address entry
        orders.get(0).getAddressArrayList().add(0, null);
        RecyclerView.ViewHolder reused = rows.getChildViewHolder(rows.getChildAt(2));
        // Binding the Delivered row's holder to position 0 checks that the disabled message box is
        // enabled again for the Confirmed order, and that the null address entry is passed over
        // for the real address.
        rows.getAdapter().onBindViewHolder(reused, 0);
        assertTrue(reused.itemView.findViewById(R.id.et_message).isEnabled());
        assertTrue(reused.itemView.findViewById(R.id.et_message).isFocusable());
        assertTrue(reused.itemView.findViewById(R.id.iv_message_send).isEnabled());
        assertEquals("12 Main St, Newark, NJ, 07102", AppHost.text(reused.itemView, R.id.tv_preview_address));
    }

    @Test
    public void invoiceReadsSignsUnitsAndGapsInTheOrder() throws Exception {
        History customer = History.customerWithTank("Una History");
        int fuel = customer.placeOrder("Fuel");
        int cylinders = customer.placeCylinderOrder("Cylinders");
        // the company gives its delivery tax with a dollar sign
        Object tax = AppHost.server().setCompanySetting("delivery_tax", "$1.50");
        try {
            invoices(AppHost.loggedIn(customer.email, false), fuel, cylinders);
        } finally {
            AppHost.server().setCompanySetting("delivery_tax", tax);
        }
    }

    private static void invoices(HomeActivity home, int fuel, int cylinders) throws Exception {
        // the fuel line's tax comes with a percent sign, the cylinders' sizes with their unit
        JSONObject fuelOrder = AppHost.record("order_deliveries", "id", fuel).put("notes", new JSONArray());
        // The tax is given a percent sign, which the invoice has to read past.
        fuelOrder.getJSONArray("line_items").getJSONObject(0).getJSONObject("additional_info").put("tax", "0.05%");
        JSONObject cylinderOrder = AppHost.record("order_deliveries", "id", cylinders).put("notes", new JSONArray());
        for (int i = 0; i < cylinderOrder.getJSONArray("line_items").length(); i++) {
            JSONObject info = cylinderOrder.getJSONArray("line_items").getJSONObject(i).getJSONObject("additional_info");
            info.put("tank_size", info.getString("tank_size") + " lb");
        }
        ArrayList<OrderDelivery> orders = Parsing.getOrders(new JSONArray().put(fuelOrder).put(cylinderOrder).toString(), home);
        // one kept on the phone without a reference type, with an empty address entry and a fuel it doesn't know
        OrderDelivery kept = new Gson().fromJson(new Gson().toJson(orders.get(0)), OrderDelivery.class);
        kept.setReferenceType(null);
        kept.getAddressArrayList().add(null);
        kept.getAddressArrayList().get(0).getFuelTypesArrayList().get(0).setFuelTypeName(null);
        kept.getAddressArrayList().get(0).getFuelTypesArrayList().get(0).setFuelTypeId(99);
        orders.add(kept);
        RecyclerView rows = new RecyclerView(home);
        rows.setLayoutManager(new LinearLayoutManager(home));
        rows.setAdapter(new OrderAdapter(home, orders, () -> { }));
        AppHost.layOut(rows);

        View invoice = invoice(home, rows, 0);
        // "$1.50" from the company setting is shown as 1.5, without its dollar sign.
        assertEquals("1.5", AppHost.text(invoice, R.id.tv_total_tax));
        assertEquals("3.649", AppHost.text(invoice, R.id.tv_unit_inc));
        // The cost is the 100 gallons ordered times the unit price shown: 100 × 3.649 = 364.90.
        assertEquals("364.90", AppHost.text(invoice, R.id.tv_cost));
        invoice = invoice(home, rows, 1);
        // The cylinder size keeps the " lb" unit added to the record.
        assertEquals("20 lb", AppHost.text(invoice, R.id.tv_tank_size));
        assertEquals("25.0", AppHost.text(invoice, R.id.tv_delivery_fee));
        assertEquals("149.97", AppHost.text(invoice, R.id.tv_total_amount));
        invoice = invoice(home, rows, 2);
        // Only one fuel entry is built for the kept order, as its null address entry is passed
        // over.
        assertEquals(1, ((ViewGroup) invoice.findViewById(R.id.ll_fuel_from_address)).getChildCount());
        // The fuel name was nulled and its id set to one not in the list, so the name shows empty.
        assertEquals("", AppHost.text(invoice, R.id.tv_fuelName));
        assertEquals("364.90", AppHost.text(invoice, R.id.tv_total_amount));
    }

    /** The invoice that See Invoice of this row opens, in place of the one open before. */
    private static View invoice(HomeActivity home, RecyclerView rows, int row) {
        // The previous invoice is popped first so that the newly shown InvioceOrderFrag is the one
        // for this row; on the first call there may be nothing to pop.
        home.getSupportFragmentManager().popBackStackImmediate();
        rows.getChildAt(row).findViewById(R.id.btn_see_invoice).performClick();
        return AppHost.showing(home, InvioceOrderFrag.class).getView();
    }

    private static PreviousDeliveryFrag open(HomeActivity home) {
        home.findViewById(R.id.ll_order_fuel).performClick();
        return AppHost.showing(home, PreviousDeliveryFrag.class);
    }

    /** The order list once it holds count orders, laid out as tall as a phone's screen (binding the last row hides Load More). */
    private static RecyclerView orders(PreviousDeliveryFrag list, int count) {
        RecyclerView orders = (RecyclerView) list.getView().findViewById(R.id.lv_orders);
        // The adapter is set only once the first reply arrives, so it is checked for null before
        // its count.
        AppHost.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == count
                && list.getView().findViewById(R.id.pbDelivery).getVisibility() == View.GONE);
        // A fixed 480 by 800 size makes the rows lay out as children, so getChildAt works in the
        // callers.
        orders.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        orders.layout(0, 0, 480, 800);
        return orders;
    }
}
