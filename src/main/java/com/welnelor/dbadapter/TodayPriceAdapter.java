/*
 * Shows fuel types with prices as selectable rows for a TodaysOrderDialog. Each row is inflated
 * once, held in a TodayViewHolder and rebound per position with a name, a price and a click
 * handler on the whole row. A click unchecks the previously chosen radio button, checks this row's
 * button and passes the fuel type's id to the dialog through sendOrderFuelId.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welnelor.Activity.TodaysOrderDialog;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Utils.Utils;

import java.util.ArrayList;

public class TodayPriceAdapter extends RecyclerView.Adapter<TodayPriceAdapter.TodayViewHolder> {
    private Context context;
    private ArrayList<FuelTypes> fuelTypes;
    private TodaysOrderDialog todaysOrderDialog ;
    /**
     * Radio button of the last row clicked, shared by all rows; null until the first click, which
     * then has nothing to uncheck.
     */
    private RadioButton lastCheckedRB = null;
    public TodayPriceAdapter(Context context, ArrayList<FuelTypes> fuelTypes, TodaysOrderDialog todaysOrderDialog) {
        this.context = context;
        this.fuelTypes = fuelTypes;
        this.todaysOrderDialog=todaysOrderDialog;
    }

    @Override
    public TodayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed so
        // the layout's params apply.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fuelprice_dialog,parent,false);
        TodayViewHolder todayViewHolder = new TodayViewHolder(v);
        return  todayViewHolder;
    }

    @Override
    public void onBindViewHolder(final TodayViewHolder todayViewHolder, final int position) {
        todayViewHolder.radioButton.setText(fuelTypes.get(position).getName());
        // The price is shown only when present; a row without one shows none, not the price its
        // recycled view held. parseFloat throws NumberFormatException if the price is not numeric.
        if(fuelTypes.get(position).getPrice()!=null){
            todayViewHolder.tvFuelPrice.setText("$"+Utils.roundOffTwoDecimalPlaces(Float.parseFloat(fuelTypes.get(position).getPrice())));
        } else {
            todayViewHolder.tvFuelPrice.setText("");
        }
        // Replaces any listener this button kept from an earlier bind with one that does nothing.
        todayViewHolder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {

            }
        });
        // A tap anywhere on the row selects it, using the position captured at bind time.
        todayViewHolder.llTodaysOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the same row is tapped again, this button is unchecked, rechecked and its id
                // sent again.
                if(lastCheckedRB != null)        lastCheckedRB.setChecked(false);
                todayViewHolder.radioButton.setChecked(true);
                todaysOrderDialog.sendOrderFuelId(fuelTypes.get(position).getId());
                lastCheckedRB = todayViewHolder.radioButton;
            }
        });

    }

    @Override
    public int getItemCount() {
        // The caller's list is used without a copy, so changes to it show only after the adapter
        // is notified.
        return fuelTypes.size();
    }

    class TodayViewHolder extends RecyclerView.ViewHolder  {
        RadioButton radioButton;
        TextView tvFuelPrice;
        LinearLayout llTodaysOrder;

        public TodayViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per inflated row and reused on every rebind.
            radioButton=(RadioButton)itemView.findViewById(R.id.radio1);
            tvFuelPrice=(TextView) itemView.findViewById(R.id.tvFuelPrice);
            llTodaysOrder=(LinearLayout) itemView.findViewById(R.id.llTodaysOrder);
        }
    }
}
