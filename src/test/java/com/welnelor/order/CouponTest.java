/*
 * Applies coupons to a cylinder order preview through the coupon list and checks the discounted
 * amounts. With SAVE5 the preview shows a fixed $5 off, and the uploaded order and its coupon
 * redemption both carry the code. For a coupon the server refuses, the outcome depends on the
 * reason: an expired one only raises a toast and leaves the total alone. A used-up one opens a
 * dialog offering the other coupons, and a coupon picked there is applied. The use helper opens
 * the coupon list from the preview and presses Use on the row whose code matches.
 */
package com.welnelor.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welnelor.Activity.CouponDialog;
import com.welnelor.Activity.CouponFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.SuccessDialog;
import com.welnelor.AppHost;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.MarathonEnergy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    @Test
    public void couponUsedFromThePreviewDiscountsTheOrder() throws Exception {
        HomeActivity home = AppHost.loggedIn(AppHost.newCustomer("Coe Pon", true), true);
        View preview = Shop.cylinderPreview(home, 0);
        use(home, preview, "SAVE5");

        // The discount is filled in only after the server accepts the coupon, so the test waits
        // for that text before reading the amounts.
        AppHost.waitFor(() -> AppHost.text(preview, R.id.tv_discount).length() > 0);
        assertEquals("-5.0", AppHost.text(preview, R.id.tv_discount));
        assertEquals("SAVE5", AppHost.text(preview, R.id.tv_coupon_code));
        assertEquals("Coupon Discount($):", AppHost.text(preview, R.id.tv_discount_type));
        // $5 off the four cylinders' $204.96 gives 199.96, and the balance due shows the same sum
        // with a dollar sign.
        assertEquals("199.96", AppHost.text(preview, R.id.tv_total_amount));
        assertEquals("$199.96", AppHost.text(preview, R.id.tv_balance_due));

        preview.findViewById(R.id.btn_pay).performClick();
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        AppHost.dialog(SuccessDialog.class);
        JSONObject order = AppHost.record("order_deliveries", "customer_id", new CustomerDao(home).getCustomer().getId());
        assertEquals("SAVE5", order.getString("coupon_code"));
        // The order stores the discount in dollars, and the redemption record is found through the
        // uploaded order's id.
        assertEquals("5.0", order.getString("discount"));
        assertEquals("SAVE5", AppHost.record("coupon_redemptions", "order_delivery_id", order.getInt("id")).getString("code"));
    }

    @Test
    public void aCouponTheServerRefusesIsToldOrAnotherOneIsOffered() throws Exception {
        // FIRST1 may be used once: an earlier order has used it
        Shop shop = Shop.customer("Ray Fused", 1);
        // The earlier order carries coupon id 4, so this customer's one-time use is already spent
        // before login.
        shop.placeOrder("100", 4);
        HomeActivity home = AppHost.loggedIn(shop.email, true);
        View preview = Shop.cylinderPreview(home, 0);

        use(home, preview, "WINTER20");
        AppHost.toastSays("This coupon has expired");
        // An expired coupon leaves the total at the undiscounted 204.96 and keeps the discount row
        // hidden.
        assertEquals("204.96", AppHost.text(preview, R.id.tv_total_amount));
        assertEquals(View.GONE, preview.findViewById(R.id.ll_discount).getVisibility());

        use(home, preview, "FIRST1");
        CouponDialog offered = AppHost.dialog(CouponDialog.class);
        RecyclerView coupons = offered.findViewById(R.id.rv_coupon_list);
        AppHost.layOut(coupons);
        // The refusal of FIRST1 offers a dialog listing two other coupons.
        assertEquals(2, coupons.getChildCount());
        offered.findViewById(R.id.btn_coupon).performClick();
        // Pressing the button with no row selected only toasts, and the dialog stays open until a
        // coupon is picked.
        assertEquals("Please select a coupon.", AppHost.toast());
        AppHost.row(coupons, R.id.tv_coupon_code, "TENOFF").performClick();
        offered.findViewById(R.id.btn_coupon).performClick();
        assertFalse(offered.isShowing());

        AppHost.waitFor(() -> AppHost.text(preview, R.id.tv_discount).length() > 0);
        assertEquals("TENOFF", AppHost.text(preview, R.id.tv_coupon_code));
        assertEquals("Coupon Discount(10%):", AppHost.text(preview, R.id.tv_discount_type));
        // 10% of 204.96 is 20.496, shown as -20.5, which is under TENOFF's $25 cap. 204.96 - 20.5
        // gives the 184.46 total.
        assertEquals("-20.5", AppHost.text(preview, R.id.tv_discount));
        assertEquals("184.46", AppHost.text(preview, R.id.tv_total_amount));
    }

    /** Apply coupon, then Use on this coupon of the list. */
    private static void use(HomeActivity home, View preview, String code) {
        preview.findViewById(R.id.tv_apply_coupon).performClick();
        RecyclerView list = AppHost.showing(home, CouponFrag.class).getView().findViewById(R.id.rv_coupon_list);
        // The coupon list gets its adapter only after the coupons load, so rows are searched only
        // once the adapter exists.
        AppHost.waitFor(() -> list.getAdapter() != null);
        AppHost.row(list, R.id.tv_coupon_code, code).findViewById(R.id.btn_use).performClick();
    }
}
