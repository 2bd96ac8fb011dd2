package com.welnelor.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welnelor.Activity.CouponDialog;
import com.welnelor.Activity.CouponFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.AppHost;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.MarathonEnergy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    @Test
    public void couponUsedFromThePreviewDiscountsTheOrder() throws Exception {
        HomeActivity home = Shop.loggedIn("Coe Pon");
        View preview = Shop.cylinderPreview(home, 0);
        use(home, preview, "SAVE5");

        AppHost.waitFor(() -> Shop.text(preview, R.id.tv_discount).length() > 0);
        assertEquals("-5.0", Shop.text(preview, R.id.tv_discount));
        assertEquals("SAVE5", Shop.text(preview, R.id.tv_coupon_code));
        assertEquals("Coupon Discount($):", Shop.text(preview, R.id.tv_discount_type));
        assertEquals("199.96", Shop.text(preview, R.id.tv_total_amount));
        assertEquals("$199.96", Shop.text(preview, R.id.tv_balance_due));

        preview.findViewById(R.id.btn_pay).performClick();
        Shop.answer(DialogInterface.BUTTON_POSITIVE);
        Shop.success();
        JSONObject order = Shop.find("order_deliveries", "customer_id", new CustomerDao(home).getCustomer().getId());
        assertEquals("SAVE5", order.getString("coupon_code"));
        assertEquals("5.0", order.getString("discount"));
        assertEquals("SAVE5", Shop.find("coupon_redemptions", "order_delivery_id", order.getInt("id")).getString("code"));
    }

    @Test
    public void aCouponTheServerRefusesIsToldOrAnotherOneIsOffered() throws Exception {
        // FIRST1 may be used once: an earlier order has used it
        Shop shop = Shop.customer("Ray Fused", 1);
        shop.placeOrder("100", 4);
        HomeActivity home = shop.logIn();
        View preview = Shop.cylinderPreview(home, 0);

        use(home, preview, "WINTER20");
        AppHost.waitFor(() -> "This coupon has expired".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("204.96", Shop.text(preview, R.id.tv_total_amount));
        assertEquals(View.GONE, preview.findViewById(R.id.ll_discount).getVisibility());

        use(home, preview, "FIRST1");
        CouponDialog offered = AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CouponDialog ? (CouponDialog) ShadowDialog.getLatestDialog() : null);
        RecyclerView coupons = offered.findViewById(R.id.rv_coupon_list);
        Shop.layOut(coupons);
        assertEquals(2, coupons.getChildCount());
        offered.findViewById(R.id.btn_coupon).performClick();
        assertEquals("Please select a coupon.", ShadowToast.getTextOfLatestToast());
        Shop.row(coupons, R.id.tv_coupon_code, "TENOFF").performClick();
        offered.findViewById(R.id.btn_coupon).performClick();
        assertFalse(offered.isShowing());

        AppHost.waitFor(() -> Shop.text(preview, R.id.tv_discount).length() > 0);
        assertEquals("TENOFF", Shop.text(preview, R.id.tv_coupon_code));
        assertEquals("Coupon Discount(10%):", Shop.text(preview, R.id.tv_discount_type));
        assertEquals("-20.5", Shop.text(preview, R.id.tv_discount));
        assertEquals("184.46", Shop.text(preview, R.id.tv_total_amount));
    }

    /** Apply coupon, then Use on this coupon of the list. */
    private static void use(HomeActivity home, View preview, String code) {
        preview.findViewById(R.id.tv_apply_coupon).performClick();
        RecyclerView list = Shop.showing(home, CouponFrag.class).getView().findViewById(R.id.rv_coupon_list);
        AppHost.waitFor(() -> list.getAdapter() != null);
        Shop.row(list, R.id.tv_coupon_code, code).findViewById(R.id.btn_use).performClick();
    }
}
