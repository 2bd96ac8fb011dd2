/*
 * Robolectric tests of the quote request screen reached from the home logo. Each test creates a
 * customer with QuoteHost, opens GetQuotaionFrag, works the rows of its address list and taps
 * Save. QuoteHost.sync then runs an upload round, and QuoteHost.arrived polls the server's records
 * until the quote is there. Two tests change a company setting and put the earlier value back in a
 * finally block, so the change lasts only for that test. The last test checks that refused input
 * leaves no stored quotation.
 */
package com.welnelor.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnelor.AppHost;
import com.welnelor.Activity.GetQuotaionFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.PreviousQuotesFrag;
import com.welnelor.Activity.SuccessDialog;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Utils.Constants;
import com.welnelor.dbadapter.CylinderAddressAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AskQuoteTest {

    @Test
    public void fuelTankQuoteIsUploadedAndExitShowsYourQuotes() throws Exception {
        // One tank, with size 275 and fuel type 1, and no cylinders, in QuoteHost.customer's
        // "size:fuelTypeId" form.
        HomeActivity home = AppHost.loggedIn(QuoteHost.customer("Fuel Quote", new String[]{"275:1"}, new String[0]), true);
        // Counts the receivers registered for the upload action before the screen opens. The last
        // assertion compares against this count, so a receiver that GetQuotaionFrag left
        // registered would show as one more.
        long listening = AppHost.listening(GetQuotaionFrag.MyBroadcastReceiver.ACTION);
        home.findViewById(R.id.ll_middle_logo).performClick();
        GetQuotaionFrag quoteFrag = (GetQuotaionFrag) AppHost.shown(home);
        // The list is laid out before getChildAt, because an unmeasured RecyclerView has no child
        // views. Its single row is the customer's one address.
        RecyclerView addresses = AppHost.layOut(quoteFrag.getView().findViewById(R.id.rv_address_list_quote));
        View row = addresses.getChildAt(0);
        // Checking the box selects the address for the quote. The tank-reading option makes the
        // line go out with gallon_reading_type "tank_reading" instead of gallons.
        row.findViewById(R.id.cb_select_address).performClick();
        row.findViewById(R.id.rb_tank_reading).performClick();
        // the user taps the gauge box and picks a reading
        row.findViewById(R.id.rl_tank_gauge).performClick();
        ((Spinner) row.findViewById(R.id.sp_tank_gauge)).setSelection(3);
        AppHost.waitFor(() -> true);
        quoteFrag.getView().findViewById(R.id.btn_save).performClick();
        // Save is not followed straight away by a read from the server. sync first starts
        // SyncServices so the saved quote is uploaded, and arrived then waits for it.
        QuoteHost.sync();

        JSONObject quote = QuoteHost.arrived("quotes");
        JSONArray lines = quote.getJSONArray("line_items");
        // One line item, for the one selected tank. Spinner index 3 is expected to arrive as the
        // string "30%".
        assertEquals(1, lines.length());
        JSONObject line = lines.getJSONObject(0);
        assertEquals("FuelTank", line.getString("reference_type"));
        assertEquals("30%", line.getString("remaining_fuel"));
        assertEquals("tank_reading", line.getString("gallon_reading_type"));

        // The success dialog is awaited before the local quotation is read. Its server id must
        // equal the id the server assigned to the uploaded quote.
        Dialog success = AppHost.dialog(SuccessDialog.class);
        assertEquals(quote.getInt("id"), new QuotationDao(home).getAllQuotation().get(0).getServerId());
        // Exit must lead to the previous quotes list.
        success.findViewById(R.id.btnExit).performClick();
        assertTrue(AppHost.shown(home) instanceof PreviousQuotesFrag);
        // the closed quote screen no longer listens for uploads
        assertEquals(listening, AppHost.listening(GetQuotaionFrag.MyBroadcastReceiver.ACTION));
    }

    /**
     * Gauge values come from the company's tank_gauge_reading setting. A list containing "12.5%"
     * lets a decimal reading be picked, and that exact string must reach the server.
     */
    @Test
    public void aGaugeReadingWithADecimalIsSaved() throws Exception {
        // a company whose gauge readings go by eighths
        Object readings = AppHost.server().setCompanySetting("tank_gauge_reading", new JSONArray().put("Out Of Propane").put("12.5%").put("25%"));
        // setCompanySetting returned the earlier value. The finally block restores it even when an
        // assertion fails.
        try {
            HomeActivity home = AppHost.loggedIn(QuoteHost.customer("Eighth Gauge", new String[]{"275:1"}, new String[0]), true);
            home.findViewById(R.id.ll_middle_logo).performClick();
            GetQuotaionFrag quoteFrag = (GetQuotaionFrag) AppHost.shown(home);
            View row = AppHost.layOut((RecyclerView) quoteFrag.getView().findViewById(R.id.rv_address_list_quote)).getChildAt(0);
            row.findViewById(R.id.cb_select_address).performClick();
            row.findViewById(R.id.rb_tank_reading).performClick();
            row.findViewById(R.id.rl_tank_gauge).performClick();
            // pick selects the entry by its shown text, so the test does not depend on where
            // "12.5%" sits in the spinner.
            AppHost.pick(row, R.id.sp_tank_gauge, "12.5%");
            quoteFrag.getView().findViewById(R.id.btn_save).performClick();
            QuoteHost.sync();
            assertEquals("12.5%", QuoteHost.arrived("quotes").getJSONArray("line_items").getJSONObject(0).getString("remaining_fuel"));
        } finally {
            AppHost.server().setCompanySetting("tank_gauge_reading", readings);
        }
    }

    /**
     * A second address is created so that the second row is expanded while the first is already
     * open.
     */
    @Test
    public void expandOpensARowAfterAnotherWasOpened() throws Exception {
        String email = QuoteHost.customer("Two Homes", new String[]{"275:1"}, new String[0]);
        JSONObject tank = new JSONObject().put("tank_size", "500").put("fuel_type_id", 2);
        // Posts a second delivery address with one tank of size 500 and fuel type 2 through the
        // server API before login. Login then brings both addresses into the app.
        AppHost.call("POST", "companies/" + Constants.COMPANY_ID + "/customers/" + QuoteHost.customerId + "/delivery_addresses", new JSONObject().put("delivery_address",
                new JSONObject().put("street", "9 Lake Rd").put("city", "Newark").put("state", "NJ").put("zip_code", "07103")
                        .put("fuel_tanks_attributes", new JSONObject().put("0", tank))));
        HomeActivity home = AppHost.loggedIn(email, true);
        home.findViewById(R.id.ll_middle_logo).performClick();
        GetQuotaionFrag quoteFrag = (GetQuotaionFrag) AppHost.shown(home);
        RecyclerView addresses = AppHost.layOut(quoteFrag.getView().findViewById(R.id.rv_address_list_quote));
        // Two rows: the QuoteHost address and the one just posted.
        assertEquals(2, addresses.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = addresses.getChildAt(i);
            // Expanding a row must also check its address box and show its tank list, one entry
            // per tank. In the second pass of the loop, the first row is still open.
            row.findViewById(R.id.iv_expand).performClick();
            assertTrue(((CheckBox) row.findViewById(R.id.cb_select_address)).isChecked());
            assertEquals(1, ((ViewGroup) row.findViewById(R.id.ll_delivery_tank_fuel)).getChildCount());
        }
    }

    @Test
    public void cylinderQuoteCarriesEachCylinderOnce() throws Exception {
        // No tanks. Cylinder 1 has quantity 2 and cylinder 3 has quantity 1, in
        // "propaneCylinderId:quantity" form.
        String email = QuoteHost.customer("Cylinder Quote", new String[0], new String[]{"1:2", "3:1"});
        // a company that sells cylinders alone
        Object fuelOrCylinder = AppHost.server().setCompanySetting("fuel_cylinder_tank", "CylinderTank");
        try {
            askCylinderQuote(AppHost.loggedIn(email, true));
        } finally {
            AppHost.server().setCompanySetting("fuel_cylinder_tank", fuelOrCylinder);
        }
    }

    private void askCylinderQuote(HomeActivity home) throws Exception {
        home.findViewById(R.id.ll_middle_logo).performClick();
        GetQuotaionFrag quoteFrag = (GetQuotaionFrag) AppHost.shown(home);
        RecyclerView addresses = AppHost.layOut(quoteFrag.getView().findViewById(R.id.rv_address_list_quote));
        // With fuel_cylinder_tank set to CylinderTank, the address list uses
        // CylinderAddressAdapter instead of the tank rows the other tests work.
        assertTrue(addresses.getAdapter() instanceof CylinderAddressAdapter);
        addresses.getChildAt(0).findViewById(R.id.cb_cylinder_address).performClick();
        // Checking the address shows its cylinder list, so the outer list is laid out again before
        // the cylinder rows are read.
        AppHost.layOut(addresses);
        RecyclerView cylinders = addresses.getChildAt(0).findViewById(R.id.rv_address_cylinders);
        // Two cylinder rows, one for each cylinder kind stored at the address.
        assertEquals(2, cylinders.getChildCount());
        cylinders.getChildAt(1).findViewById(R.id.tv_plus).performClick();
        cylinders.getChildAt(0).findViewById(R.id.iv_remove_cylinder).performClick();
        quoteFrag.getView().findViewById(R.id.btn_save).performClick();
        QuoteHost.sync();

        JSONArray lines = QuoteHost.arrived("quotes").getJSONArray("line_items");
        // the 20 lb cylinders were removed, the 40 lb ones stepped up to 2
        assertEquals(1, lines.length());
        assertEquals("CylinderTank", lines.getJSONObject(0).getString("reference_type"));
        // A cylinder line carries its size in additional_info.tank_size and its count in
        // remaining_fuel.
        assertEquals("40", lines.getJSONObject(0).getJSONObject("additional_info").getString("tank_size"));
        assertEquals("2", lines.getJSONObject(0).getString("remaining_fuel"));
        // Waits for the success dialog, so the screen also confirms the upload.
        AppHost.dialog(SuccessDialog.class);
    }

    @Test
    public void gallonsOverTheTankSizeWarnAndNoGallonsAreRefused() throws Exception {
        HomeActivity home = AppHost.loggedIn(QuoteHost.customer("Big Order", new String[]{"275:1"}, new String[0]), true);
        home.findViewById(R.id.ll_middle_logo).performClick();
        GetQuotaionFrag quoteFrag = (GetQuotaionFrag) AppHost.shown(home);
        View row = AppHost.layOut((RecyclerView) quoteFrag.getView().findViewById(R.id.rv_address_list_quote)).getChildAt(0);
        row.findViewById(R.id.cb_select_address).performClick();
        // a tank left untouched counts as no gallons
        quoteFrag.getView().findViewById(R.id.btn_save).performClick();
        assertEquals(home.getString(R.string.select_gallon), AppHost.toast());
        EditText gallons = row.findViewById(R.id.et_gallons);
        // 300 is more than the tank size of 275. Setting the text alone raises the warning, with
        // no Save tap needed.
        gallons.setText("300");
        AlertDialog warning = AppHost.dialog(AlertDialog.class);
        assertEquals(home.getString(R.string.enter_less_tank_size), ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the warning empties the field. waitFor polls until it is empty before the
        // second Save.
        AppHost.waitFor(() -> gallons.getText().length() == 0);

        quoteFrag.getView().findViewById(R.id.btn_save).performClick();
        assertEquals(home.getString(R.string.select_gallon), AppHost.toast());
        // Neither refused Save stored a quotation.
        assertEquals(0, new QuotationDao(home).getAllQuotation().size());
    }
}
