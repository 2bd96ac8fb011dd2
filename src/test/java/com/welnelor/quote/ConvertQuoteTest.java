/*
 * Robolectric tests of turning a quote in Your Quotes into an order. Quotes are either made at the
 * server through QuoteHost or written straight into the local QuotationDao by stored.
 * convertNewest opens the list with a given control, waits for the expected count and taps Convert
 * to Order on the first row. estimate then chooses the estimate option in the instruction dialog
 * that follows. One test follows the order up to the server; the others check when conversion goes
 * on or is refused.
 */
package com.welnelor.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welnelor.AppHost;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.InstructionPaymentOrderDialog;
import com.welnelor.Activity.PreviewOrderPaymentInvoiceFrag;
import com.welnelor.Activity.PreviousQuotesFrag;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.Quotation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ConvertQuoteTest {

    /** Taps the control (Your Quotes, Refresh), then Convert to Order on the newest of the count quotes shown; returns its row. */
    private static View convertNewest(HomeActivity home, int count, int tap) {
        home.findViewById(tap).performClick();
        PreviousQuotesFrag frag = (PreviousQuotesFrag) AppHost.shown(home);
        // Polls until the adapter holds exactly count quotes, so the tap is never made on a list
        // that is still loading. Only then is the list laid out, so its rows exist.
        RecyclerView list = AppHost.waitFor(() -> {
            RecyclerView quotes = frag.getView().findViewById(R.id.lv_quotes);
            return quotes.getAdapter().getItemCount() == count ? AppHost.layOut(quotes) : null;
        });
        // Row 0 is taken as the newest, matching YourQuotesTest, which finds the newest quote's id
        // at child 0.
        list.getChildAt(0).findViewById(R.id.btn_convert_order_1).performClick();
        return list.getChildAt(0);
    }

    /**
     * Waits for the instruction dialog that Convert opens and taps its estimate button. It returns
     * the dialog so a caller can check that it closed.
     */
    private static Dialog estimate() {
        Dialog instructions = AppHost.dialog(InstructionPaymentOrderDialog.class);
        instructions.findViewById(R.id.btn_estimate).performClick();
        return instructions;
    }

    @Test
    public void cylinderQuoteBecomesACylinderOrder() throws Exception {
        String email = QuoteHost.customer("Converting", new String[0], new String[]{"1:2", "3:1"});
        // The cylinder quote carries both cylinders with their stored quantities, 2 and 1.
        int quote = QuoteHost.cylinderQuote();
        HomeActivity home = AppHost.loggedIn(email, true);
        View row = convertNewest(home, 1, R.id.ll_your_quotes);
        // each kind of cylinder is a line of the quote's row
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.ll_fuel_values)).getChildCount());
        // Estimate leads to the invoice preview. Pay is then followed by a question answered with
        // the positive button, and sync uploads the order.
        estimate();
        View preview = ((PreviewOrderPaymentInvoiceFrag) AppHost.shown(home)).getView();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_cylinder_preview).getVisibility());
        preview.findViewById(R.id.btn_pay).performClick();
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        QuoteHost.sync();

        JSONObject order = QuoteHost.arrived("order_deliveries");
        // The order must point to the quote it came from and carry both cylinder lines. The quote
        // must then be Closed at the server.
        assertEquals(quote, order.getInt("quote_id"));
        JSONArray lines = order.getJSONArray("line_items");
        assertEquals(2, lines.length());
        assertEquals("CylinderTank", lines.getJSONObject(0).getString("reference_type"));
        assertEquals("Closed", QuoteHost.mine("quotes").getJSONObject(0).getString("quote_status"));
    }

    @Test
    public void partlyUnpricedQuoteConvertsWithTheOthers() throws Exception {
        // Heating Oil is priced, Kerosene is not
        String email = QuoteHost.customer("Partly Priced", new String[]{"275:1", "275:4"}, new String[0]);
        // One line of 100 gallons for each of the customer's two tanks.
        QuoteHost.quote("100");
        HomeActivity home = AppHost.loggedIn(email, true);
        convertNewest(home, 1, R.id.ll_your_quotes);
        Dialog instructions = estimate();
        // Accepting the question shown after estimate must let the conversion go on with the
        // priced line. It opens the preview and closes the instruction dialog.
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.shown(home) instanceof PreviewOrderPaymentInvoiceFrag);
        assertTrue(!instructions.isShowing());
    }

    @Test
    public void oldQuoteAndUnpricedQuoteAreRefused() throws Exception {
        String email = QuoteHost.customer("Refused", new String[]{"275:1"}, new String[0]);
        HomeActivity home = AppHost.loggedIn(email, true);
        // kept from an earlier visit: a quote priced 11 minutes ago
        stored(home, 700001, 11);
        // Count 1: only the stored quote, since none was made at the server for this customer.
        convertNewest(home, 1, R.id.ll_your_quotes);
        // A price set 11 minutes ago is refused with a request for a new quote.
        assertEquals(home.getString(R.string.please_get_a_new_quote), AppHost.toast());

        // a quote the company has not priced yet: no staff note
        stored(home, 700002, 0);
        // Refresh rebuilds the list with both stored quotes. Row 0, the newest, is the one with no
        // staff note.
        convertNewest(home, 2, R.id.btnRefreshPreviousQuote);
        assertEquals(home.getString(R.string.fetching_price_please_wait), AppHost.toast());
        // No instruction dialog was opened for the quote that has no price yet.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof InstructionPaymentOrderDialog));
    }

    /**
     * Writes a quotation straight into the local table with status Quoted, price 99.00 and one
     * tank of size 275 and fuel type 1. Its created and updated times are minutesAgo in the past.
     */
    private static void stored(HomeActivity home, int serverId, int minutesAgo) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The format has six fraction digits and a literal Z, with the zone set to UTC to match.
        // minutesAgo * 60000L is computed in long, so 11 gives 660000 ms.
        String created = utc.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        Quotation quotation = new Quotation(serverId, QuoteHost.customerId, "Refused", "", 1, "", "7 Quarry Lane", "", "Newark", "NJ",
                "07104", "", "", 2, created, created, "Quoted", "99.00", "Invoice", "FuelTank");
        FuelTank tank = new FuelTank();
        tank.setId("1");
        tank.setTankSize("275");
        tank.setFuelTypeId(1);
        tank.setTankGauge("100");
        Address address = new Address();
        // The stored quote is tied to the customer's address id from QuoteHost.
        address.setId(QuoteHost.addressId);
        address.getFuelTypesArrayList().add(tank);
        ArrayList<Address> addresses = new ArrayList<>();
        addresses.add(address);
        quotation.setAddressArrayList(addresses);
        new QuotationDao(home).insertGetQuotation(quotation);
    }
}
