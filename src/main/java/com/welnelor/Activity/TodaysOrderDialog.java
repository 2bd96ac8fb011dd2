/*
 * Lets the user choose one locally stored fuel type from a price list and passes its id on.
 * initView loads the fuel types from FuelTypeDao and binds them to a TodayPriceAdapter that is
 * handed this dialog; a tapped row calls back into sendOrderFuelId, which sets fuelId. The Order
 * button then reads fuelId: while it is still 0 it only toasts, otherwise it dismisses and calls
 * ITodayOrderDialog.onTodayFuel. Cancel only dismisses, so the callback runs at most once per
 * dialog, and only after a pick.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Utils.Utils;
import com.welnelor.dbadapter.TodayPriceAdapter;

import java.util.ArrayList;

/**
 * Dialog with today's price of each stored fuel type. A tapped row picks the fuel; Order hands
 * its id to the caller, which opens the order screen.
 */
public class TodaysOrderDialog extends Dialog {

    private Context context;
    private ITodayOrderDialog iTodayOrderDialog;
    /**
     * 0 until a row is tapped.
     */
    private int fuelId = 0;

    public TodaysOrderDialog(Context context, ITodayOrderDialog iTodayOrderDialog) {
        super(context);
        // Both fields are set before show(), because onCreate runs inside show() and initView uses
        // the context for the DAO, the adapter, toasts and resources.
        this.context = context;
        this.iTodayOrderDialog = iTodayOrderDialog;
        // show() runs onCreate, so building the dialog displays it.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_todays_order);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    private void initView() {
        RecyclerView rvFuelPrices = (RecyclerView) findViewById(R.id.rv_todays_fuel_price);
        TextView tvNoFuel = (TextView) findViewById(R.id.tv_no_fuel_price);
        Button btnOrder = (Button) findViewById(R.id.btn_todays_order);
        Button btnCancel = (Button) findViewById(R.id.btn_todays_cancel);

        // The list is read afresh from the local table each time the dialog is built, not passed
        // in by the caller.
        ArrayList<FuelTypes> fuelTypes = new FuelTypeDao(context).getFuelTypes();
        rvFuelPrices.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvFuelPrices.setAdapter(new TodayPriceAdapter(context, fuelTypes, this));
        // With an empty list the note shows instead of rows; no row can then set fuelId, so Order
        // keeps toasting.
        tvNoFuel.setVisibility(fuelTypes.size() > 0 ? View.GONE : View.VISIBLE);

        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fuelId 0 means no row has been tapped yet; the toast leaves the dialog open for
                // a pick.
                if (fuelId == 0) {
                    Utils.showToast(context, context.getResources().getString(R.string.select_fuel_type));
                } else {
                    // The dialog is closed before the callback runs, so it is off screen when the
                    // caller opens the order screen.
                    dismiss();
                    iTodayOrderDialog.onTodayFuel(fuelId);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Called by TodayPriceAdapter with the id of the tapped fuel type.
     */
    public void sendOrderFuelId(int fuelId) {
        // Each tap overwrites the value, so the last tapped row is the one Order sends.
        this.fuelId = fuelId;
    }

    /**
     * Implemented by the caller passed to the constructor; onTodayFuel receives a nonzero fuel id.
     */
    public interface ITodayOrderDialog {
        void onTodayFuel(int fuelId);
    }
}
