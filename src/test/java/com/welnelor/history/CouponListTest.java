package com.welnelor.history;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
        HomeActivity home = History.loggedIn("Cole Coupon");
        home.findViewById(R.id.ll_coupon_list).performClick();
        CouponFrag coupons = AppHost.waitFor(() -> {
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
            return shown instanceof CouponFrag && shown.getView() != null
                    && shown.getView().findViewById(R.id.progress_circular).getVisibility() == View.GONE ? (CouponFrag) shown : null;
        });
        RecyclerView rows = (RecyclerView) coupons.getView().findViewById(R.id.rv_coupon_list);
        int seeded = rows.getAdapter().getItemCount();

        coupons.onReceived("[{\"id\":9,\"name\":\"Open\",\"code\":\"OPEN9\",\"description\":\"Nine off\",\"amount\":9,"
                + "\"redemption_limit\":null,\"valid_until\":null,\"maximum_amount\":null,\"type\":\"amount\"}]");
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, 20000);

        View row = rows.getChildAt(seeded);
        assertEquals("OPEN9", ((TextView) row.findViewById(R.id.tv_coupon_code)).getText().toString());
        assertEquals("Nine off. ", ((TextView) row.findViewById(R.id.tvDescription)).getText().toString());
    }
}
