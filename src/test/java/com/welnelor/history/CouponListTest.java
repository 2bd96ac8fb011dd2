/*
 * Checks that a coupon arriving with null redemption limit, expiry and maximum amount is still
 * listed. The test opens the coupon list, waits for the first load to finish, feeds one such
 * coupon to the fragment's onReceived, then reads the row that follows the rows already listed.
 */
package com.welnelor.history;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welnelor.Activity.CouponFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.AppHost;
import com.welnelor.MarathonEnergy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponListTest {

    /** The server may send a coupon without a redemption limit or a cap. */
    @Test
    public void couponWithoutALimitIsListed() {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Cole Coupon", false), false);
        home.findViewById(R.id.ll_coupon_list).performClick();
        CouponFrag coupons = AppHost.showing(home, CouponFrag.class);
        AppHost.waitFor(() -> coupons.getView().findViewById(R.id.progress_circular).getVisibility() == View.GONE);
        RecyclerView rows = (RecyclerView) coupons.getView().findViewById(R.id.rv_coupon_list);
        // Whatever the first load listed is counted, so the new coupon's row is expected at the
        // index after those rows.
        int seeded = rows.getAdapter().getItemCount();

        coupons.onReceived("[{\"id\":9,\"name\":\"Open\",\"code\":\"OPEN9\",\"description\":\"Nine off\",\"amount\":9,"
                + "\"redemption_limit\":null,\"valid_until\":null,\"maximum_amount\":null,\"type\":\"amount\"}]");
        View row = AppHost.layOut(rows).getChildAt(seeded);
        assertEquals("OPEN9", AppHost.text(row, R.id.tv_coupon_code));
        // The description is shown with ". " added after it.
        assertEquals("Nine off. ", AppHost.text(row, R.id.tvDescription));
    }
}
