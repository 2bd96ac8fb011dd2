package com.welnelor.order;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.PreviewOrderPaymentInvoiceFrag;
import com.welnelor.AppHost;
import com.welnelor.MarathonEnergy.R;

import org.json.JSONObject;

/** A customer of the stand-in with a fuel tank at their Newark address, and the app's screens they use. */
final class Shop {
    final String email;
    final int customerId;
    final int addressId;
    final int tankId;

    private Shop(JSONObject address) {
        this.customerId = address.optInt("customer_id");
        this.addressId = address.optInt("id");
        this.tankId = address.optJSONArray("fuel_tanks").optJSONObject(0).optInt("id");
        this.email = AppHost.record("customers", "id", customerId).optString("email");
    }

    /** A new customer whose address has a 500 gal tank of this fuel, saved as the address form does; not yet logged in. */
    static Shop customer(String name, int fuelTypeId) {
        return new Shop(AppHost.newCustomerWithTanks(name, new String[]{"500:" + fuelTypeId}, new String[0]));
    }

    /** An earlier order of this many gallons for the tank, as the app's upload sends it, with this coupon (0: none). */
    void placeOrder(String gallons, int couponId) {
        AppHost.placeOrder(customerId, "", couponId, AppHost.line("FuelTank", tankId, addressId, gallons, "gallon"));
    }

    /**
     * The preview of an order of the cylinders the login gave the first address (one each of 20, 30,
     * 40 and 100 lb: $204.96), paid by the payment type at this place of the form's list.
     */
    static View cylinderPreview(HomeActivity home, int paymentType) {
        home.findViewById(R.id.ll_order_delivery).performClick();
        View form = AppHost.showing(home, DeliveryFrag.class).getView();
        form.findViewById(R.id.rb_cylinder).performClick();
        AppHost.layOut(form.findViewById(R.id.rv_address_list_delivery));
        ((Spinner) form.findViewById(R.id.sp_payment_type)).setSelection(paymentType);
        form.findViewById(R.id.btn_get_delivery).performClick();
        return AppHost.showing(home, PreviewOrderPaymentInvoiceFrag.class).getView();
    }

    /** The stepper of this cylinder size in the grid of the first address. */
    static View cylinder(RecyclerView rows, String size) {
        AppHost.layOut(rows);
        ViewGroup grid = rows.getChildAt(0).findViewById(R.id.gl_address_cylinders);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (AppHost.text(grid.getChildAt(i), R.id.tv_tank_size).equals(size))
                return grid.getChildAt(i);
        }
        throw new AssertionError("No " + size + " lb cylinder");
    }
}
