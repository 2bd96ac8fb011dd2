/*
 * Checks the Today's Price dialog, opened from the home tile or from the drawer's See Price row:
 * it lists the fuel prices and opens DeliveryFrag with the chosen fuel's id. It also checks that
 * ordering with no fuel chosen is refused with a toast, and it rebinds one row directly through
 * TodayPriceAdapter to check that a price does not carry over into a row whose fuel has none.
 */
package com.welnelor.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.TodaysOrderDialog;
import com.welnelor.AppHost;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.FuelTypes;
import com.welnelor.dbadapter.TodayPriceAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TodaysPriceTest {

    @Test
    public void homeTileListsPricesAndOrdersTheChosenFuel() {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Tia Price", false), false);
        // The tile is tapped only after the offer progress bar is gone, so the prices have loaded.
        AppHost.waitFor(() -> home.findViewById(R.id.pb_cust_offer).getVisibility() == View.GONE);
        home.findViewById(R.id.ll_TodayFuelPrice).performClick();
        TodaysOrderDialog dialog = AppHost.dialog(TodaysOrderDialog.class);

        RecyclerView rows = (RecyclerView) dialog.findViewById(R.id.rv_todays_fuel_price);
        assertEquals(4, rows.getAdapter().getItemCount());
        // The row is found by the text of its radio1 view.
        View propane = AppHost.row(rows, R.id.radio1, "Propane");
        assertEquals("$2.9", AppHost.text(propane, R.id.tvFuelPrice));
        // a priced row bound again for a fuel without a price shows none
        ArrayList<FuelTypes> fuels = new FuelTypeDao(home).getFuelTypes();
        // The second stored fuel has its price cleared, so that binding it reuses a holder that
        // last showed a price.
        fuels.get(1).setPrice(null);
        RecyclerView.Adapter adapter = new TodayPriceAdapter(home, fuels, dialog);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(rows, 0);
        adapter.onBindViewHolder(row, 0);
        // The same holder is bound to row 0 and then to row 1, so an empty text shows that the
        // earlier price was cleared rather than left in place.
        adapter.onBindViewHolder(row, 1);
        assertEquals("", AppHost.text(row.itemView, R.id.tvFuelPrice));
        propane.performClick();
        dialog.findViewById(R.id.btn_todays_order).performClick();

        // Propane is expected to reach DeliveryFrag as fuel id 2, and the dialog closes once the
        // order goes on.
        assertEquals(2, AppHost.showing(home, DeliveryFrag.class).getArguments().getInt("fuelId"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void drawerSeePriceAsksForAFuelBeforeOrdering() {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Dee Price", false), false);
        home.findViewById(R.id.ll_see_price).performClick();
        TodaysOrderDialog dialog = AppHost.dialog(TodaysOrderDialog.class);

        dialog.findViewById(R.id.btn_todays_order).performClick();
        // With no radio chosen, ordering only shows the select-fuel toast and leaves the dialog
        // open.
        assertEquals(home.getString(R.string.select_fuel_type), AppHost.toast());
        assertTrue(dialog.isShowing());

        RecyclerView rows = (RecyclerView) dialog.findViewById(R.id.rv_todays_fuel_price);
        AppHost.row(rows, R.id.radio1, "Heating Oil").performClick();
        dialog.findViewById(R.id.btn_todays_order).performClick();
        assertEquals(1, AppHost.showing(home, DeliveryFrag.class).getArguments().getInt("fuelId"));
    }
}
