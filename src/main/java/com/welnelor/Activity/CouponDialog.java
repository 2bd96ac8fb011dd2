/*
 * Shows a coupon list handed in by the caller and reports the chosen coupon back through
 * ICouponDialog. The constructor stores the list and then calls show(), which runs onCreate and
 * initView, so the list has to be set first. CouponAdapter receives this dialog, and sendCouponId
 * records the picked id and code. The apply button passes them on only once an id above zero has
 * been stored. An empty list disables the button and shows the no-coupon text instead of the list.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Coupon;
import com.welnelor.Model.FuelTypes;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.CouponAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CouponDialog extends Dialog {
    private Context context;
    private Button applyCoupon;
    private ImageView ivCross;
    private SharedPreferences sPref;
    private SharedPreferences.Editor sEdit;
    private ProgressDialog dialog;
    private FuelTypeDao fuelTypeDao;
    private IServerRequest iServerRequest;
    private RecyclerView rvCoupon;
    private CouponAdapter couponAdapter;
    /**
     * Starts at 0, which the apply handler treats as nothing chosen; only sendCouponId changes it.
     */
    private int couponiId;
    private String couponCode;
    /**
     * Starts empty; sortListByUpdatedAt sorts this same list in place and returns it.
     */
    private ArrayList<FuelTypes> fuelTypesList = new ArrayList<FuelTypes>();
    private TextView tvNoCoupon;
    private ArrayList<Coupon> couponList;
    ICouponDialog iCouponDialog;

    public CouponDialog(Context context, ICouponDialog iCouponDialog, ArrayList<Coupon> couponList) {
        super(context);
        this.context = context;
        this.couponList = couponList;
        // show() runs onCreate, and through it initView, which reads couponList, so couponList
        // must be assigned above this line. iCouponDialog is read only when apply is clicked, so
        // setting it after show() still reaches the handler in time.
        show();
        this.iCouponDialog = iCouponDialog;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.coupon_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        // Preferences come from the HomeActivity instance rather than from this dialog's context.
        sPref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.getInstance());
        sEdit = sPref.edit();
        initView();
    }


    private void initView() {
        rvCoupon = (RecyclerView) findViewById(R.id.rv_coupon_list);
        ivCross = (ImageView) findViewById(R.id.iv_signup_cancel);
        applyCoupon = (Button) findViewById(R.id.btn_coupon);
        tvNoCoupon = (TextView) findViewById(R.id.tv_no_coupon);
        rvCoupon.setLayoutManager(new LinearLayoutManager(getContext()));
        couponAdapter = new CouponAdapter(context, couponList, this);
        rvCoupon.setAdapter(couponAdapter);
        dialog = new ProgressDialog(context);

        // A non-empty list enables apply. An empty one greys the button, disables it and swaps the
        // list for the no-coupon message.
        if (couponList.size() > 0) {
            rvCoupon.setVisibility(View.VISIBLE);
            applyCoupon.setEnabled(true);
            tvNoCoupon.setVisibility(View.GONE);
        } else {
            // The grey tint makes the disabled state visible, since setEnabled alone does not
            // restyle the button here.
            applyCoupon.setBackgroundTintList(context.getResources().getColorStateList(R.color.grey));
            applyCoupon.setEnabled(false);
            rvCoupon.setVisibility(View.GONE);
            tvNoCoupon.setVisibility(View.VISIBLE);
        }
        applyCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A positive id means sendCouponId was called with a real selection. Otherwise the
                // dialog stays open and a validation toast is shown.
                if (couponiId > 0) {
                    // The dialog is dismissed before the callback, so the listener runs with the
                    // dialog already closed.
                    dismiss();
                    iCouponDialog.onCoupon(couponiId, couponCode);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.coupon_validation), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Implemented by the caller to receive the id and code of the coupon applied from this dialog.
     */
    interface ICouponDialog {
        public void onCoupon(int couponId, String couponCode);
    }

    //--- SORT FUEL LIST BY UPDATE DATE  ------------------------------------------------------------------------------//
    private ArrayList<FuelTypes> sortListByUpdatedAt() {
        // Sorts ascending by whatever getUpdatedAt returns, using its compareTo, and changes
        // fuelTypesList itself rather than a copy.
        Collections.sort(fuelTypesList, new Comparator<FuelTypes>() {
            public int compare(FuelTypes left, FuelTypes right) {
                return left.getUpdatedAt().compareTo(right.getUpdatedAt());
            }
        });
        return fuelTypesList;
    }

    /**
     * Each call overwrites the earlier pick, so the last coupon selected is the one apply sends.
     */
    public void sendCouponId(int couponId, String couponCode) {
        this.couponiId = couponId;
        this.couponCode = couponCode;
    }
}
