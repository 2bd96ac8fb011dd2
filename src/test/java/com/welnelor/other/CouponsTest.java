/*
 * Opens the coupon list from the drawer for a logged-in customer and checks how each of the four
 * coupons is shown. The checks cover the dollar or percent discount, the expiry date or "No
 * Expiration", and a description with the use limit and cap appended. From the drawer a coupon can
 * only be viewed, so its Use button is hidden.
 */
package com.welnelor.other;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.AppHost;
import com.welnelor.MarathonEnergy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    @Test
    public void drawerListsTheCouponsWithExpiryLimitAndCap() {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Cora Pons", true), false);
        Steps.drawer(home, R.id.ll_coupon_list);
        RecyclerView list = AppHost.shown(home).getView().findViewById(R.id.rv_coupon_list);
        // The list is read only once the adapter holds all 4 coupons, since they arrive from the
        // server.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        AppHost.layOut(list);

        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.put(AppHost.text(list.getChildAt(i), R.id.tv_coupon_code), list.getChildAt(i));
        View save5 = rows.get("SAVE5"), tenOff = rows.get("TENOFF"), first1 = rows.get("FIRST1");
        assertEquals("$5 OFF", AppHost.text(save5, R.id.tv_discount));
        assertEquals("No Expiration", AppHost.text(save5, R.id.tv_date));
        // A coupon without an expiry hides its validity title and shows "No Expiration" in the
        // date field.
        assertEquals(View.GONE, save5.findViewById(R.id.title_valid).getVisibility());
        assertEquals("Five dollars off any delivery. ", AppHost.text(save5, R.id.tvDescription));
        assertEquals("10% OFF ", AppHost.text(tenOff, R.id.tv_discount));
        assertEquals("12-31-2099", AppHost.text(tenOff, R.id.tv_date));
        // The cap is appended to the description text, here "Capped at $25".
        assertEquals("Ten percent off your order. Capped at $25", AppHost.text(tenOff, R.id.tvDescription));
        assertEquals("Fifteen percent off a first order. First 1 users only. Capped at $50", AppHost.text(first1, R.id.tvDescription));
        // Expiry dates are shown month-day-year, with dashes.
        assertEquals("01-31-2020", AppHost.text(rows.get("WINTER20"), R.id.tv_date));
        // from the drawer a coupon is only shown, not used
        assertEquals(View.GONE, tenOff.findViewById(R.id.btn_use).getVisibility());
    }
}
