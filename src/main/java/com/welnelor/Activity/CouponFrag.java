/*
 * Loads a coupon list from the server and applies a chosen coupon either to an existing order or
 * to a new delivery. onCreateView reads optional arguments, an OrderDelivery as JSON and an isUse
 * flag. initView then shows a spinner and starts GetCoupons with this fragment as its
 * IServerRequest listener. onReceived turns the JSON array into Coupon objects and shows them
 * through CouponAdapter, passing isUse along. getDiscount handles a chosen coupon: with an order
 * it checks the discount against the order amount and goes back, and without one it opens
 * DeliveryFrag.
 */
package com.welnelor.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Coupon;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.CouponAdapter;
import com.welnelor.server.GetCoupons;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponFrag extends Fragment implements IServerRequest {
    /**
     * Bundle key under which a coupon is stored as Gson JSON for the next screen.
     */
    public static String DISCOUNT_VALUE = "discount_value";
    private CouponAdapter couponAdapter;
    private ArrayList<Coupon> couponList;
    private RecyclerView rvCoupon;
    private TextView tvNoCoupon;
    public ProgressBar progress_circular;
    private IServerRequest iServerRequest;
    private OrderDelivery orderDelivery;
    /**
     * Stays false when the fragment has no arguments.
     */
    private boolean isUse;
    private String total = "";

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment with HomeActivity on every resume, not only the first.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 11;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_coupon_frag, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.my_coupon));
        Bundle args = getArguments();
        // Without arguments orderDelivery stays null, which sends getDiscount down its
        // DeliveryFrag branch.
        if (args != null) {
            Gson gson = new Gson();
            orderDelivery = gson.fromJson(args.getString(Utils.DELIVERY_DATA), OrderDelivery.class);
            isUse = args.getBoolean("isUse");
        }
        initView(view);
        return view;
    }

    private void initView(View view) {
        iServerRequest = this;
        progress_circular = (ProgressBar) view.findViewById(R.id.progress_circular);
        // Visible from here until onReceived hides it.
        progress_circular.setVisibility(View.VISIBLE);
        couponList = new ArrayList<>();
        rvCoupon = (RecyclerView) view.findViewById(R.id.rv_coupon_list);
        tvNoCoupon = (TextView) view.findViewById(R.id.tv_no_coupon);
        rvCoupon.setLayoutManager(new LinearLayoutManager(getContext()));
        // A fresh request starts each time the view is created, and its result arrives in
        // onReceived.
        GetCoupons getCoupons = new GetCoupons(getActivity(), iServerRequest);
        getCoupons.GetCouponApi();

    }

    @Override
    public void onReceived(String jsonResult) {
        // Hidden before parsing so the spinner goes away even when parsing throws.
        progress_circular.setVisibility(View.GONE);
        try {
            JSONArray jsonArray = new JSONArray(jsonResult);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                Coupon coupon = new Coupon();
                // The opt getters return 0 or an empty string for missing keys instead of
                // throwing, so an incomplete entry still becomes a Coupon.
                coupon.setId(jsonObject.optInt("id"));
                coupon.setCouponTitle(jsonObject.optString("name"));
                coupon.setCouponCode(jsonObject.optString("code"));
                coupon.setDescription(jsonObject.optString("description"));
                coupon.setDiscount(jsonObject.optString("amount"));
                coupon.setRedemptionLimit(jsonObject.optString("redemption_limit"));
                coupon.setValidTill(jsonObject.optString("valid_until"));
                coupon.setMaxAmount(jsonObject.optString("maximum_amount"));
                coupon.setType(jsonObject.optString("type"));
                couponList.add(coupon);
            }
            // A new adapter is built only when at least one coupon was parsed; an empty array just
            // shows the no-coupon text.
            if (couponList.size() > 0) {
                rvCoupon.setVisibility(View.VISIBLE);
                tvNoCoupon.setVisibility(View.GONE);
                couponAdapter = new CouponAdapter(getActivity(), couponList, this, isUse);
                rvCoupon.setAdapter(couponAdapter);
            } else {
                rvCoupon.setVisibility(View.GONE);
                tvNoCoupon.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // A response that is not a JSON array lands here and is only logged, leaving the list
            // and the empty text as the layout set them.
            e.printStackTrace();
        }
    }

    public void getDiscount(Coupon coupon) {
        Bundle bundle = new Bundle();
        if (orderDelivery != null) {
            String amount;
            // The amount may carry a "gal." unit. For example "1,250 gal." becomes "1,250 " here,
            // and the comma is dropped below.
            if (orderDelivery.getAmount().contains("gal.")) {
                amount = orderDelivery.getAmount().replace("gal.", "");
            } else {
                amount = orderDelivery.getAmount();
            }
            // Discount and amount are compared as plain numbers. For example, discount "50" and
            // amount "1250 " parse to 50 and 1250 (parseFloat ignores surrounding spaces), so 50
            // <= 1250 and the coupon is accepted. A non-numeric string makes parseFloat throw.
            if (Float.parseFloat(coupon.getDiscount()) <= Float.parseFloat(amount.contains(",") ? amount.replace(",", "") : amount)) {
                bundle.putString(DISCOUNT_VALUE, new Gson().toJson(coupon));
                bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(orderDelivery));
                // The app goes back first, and then the coupon is pushed straight into the
                // PreviewOrderPaymentInvoiceFrag instance rather than through the bundle.
                Utils.onBackPressed(getActivity());
                PreviewOrderPaymentInvoiceFrag.getInstance().getDiscountedValueAfterChooseen(coupon);
            } else {
                Toast.makeText(getActivity(), "Amount is not sufficient for Coupon", Toast.LENGTH_SHORT).show();
            }
        } else {
            bundle.putString(DISCOUNT_VALUE, new Gson().toJson(coupon));
            DeliveryFrag fragment = new DeliveryFrag();
            fragment.setArguments(bundle);
            // commitNow replaces the container synchronously, so DeliveryFrag is in place when
            // this returns.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        }

    }
}
