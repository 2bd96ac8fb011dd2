package com.welnelor.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.TodaysOrderDialog;
import com.welnelor.AppHost;
import com.welnelor.MarathonEnergy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TodaysPriceTest {

    @Test
    public void homeTileListsPricesAndOrdersTheChosenFuel() {
        HomeActivity home = History.loggedIn("Tia Price");
        AppHost.waitFor(() -> home.findViewById(R.id.pb_cust_offer).getVisibility() == View.GONE);
        home.findViewById(R.id.ll_TodayFuelPrice).performClick();
        TodaysOrderDialog dialog = showing();

        RecyclerView rows = (RecyclerView) dialog.findViewById(R.id.rv_todays_fuel_price);
        assertEquals(4, rows.getAdapter().getItemCount());
        View propane = row(rows, "Propane");
        assertEquals("$2.9", ((TextView) propane.findViewById(R.id.tvFuelPrice)).getText().toString());
        propane.performClick();
        dialog.findViewById(R.id.btn_todays_order).performClick();

        assertEquals(2, orderForm(home).getArguments().getInt("fuelId"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void drawerSeePriceAsksForAFuelBeforeOrdering() {
        HomeActivity home = History.loggedIn("Dee Price");
        home.findViewById(R.id.ll_see_price).performClick();
        TodaysOrderDialog dialog = showing();

        dialog.findViewById(R.id.btn_todays_order).performClick();
        assertEquals(home.getString(R.string.select_fuel_type), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        RecyclerView rows = (RecyclerView) dialog.findViewById(R.id.rv_todays_fuel_price);
        row(rows, "Heating Oil").performClick();
        dialog.findViewById(R.id.btn_todays_order).performClick();
        assertEquals(1, orderForm(home).getArguments().getInt("fuelId"));
    }

    private static TodaysOrderDialog showing() {
        return AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TodaysOrderDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (TodaysOrderDialog) ShadowDialog.getLatestDialog() : null);
    }

    /** The laid-out row whose radio button reads the fuel's name. */
    private static View row(RecyclerView rows, String fuel) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, 2000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.radio1)).getText().toString().equals(fuel))
                return row;
        }
        throw new AssertionError("No row for " + fuel);
    }

    private static DeliveryFrag orderForm(HomeActivity home) {
        return AppHost.waitFor(() -> {
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
            return shown instanceof DeliveryFrag ? (DeliveryFrag) shown : null;
        });
    }
}
