/*
 * Binds each PropaneCylinder in the shared list to a row, showing its size, price and quantity,
 * and wires that row's steppers and remove button. A stepper click reads the shown count and
 * writes the new count to the row, to the PropaneCylinder and through GetQuantity. A remove click
 * drops the item from the list and reports the id of the stored cylinder. getTankCylinder links a
 * list item to the address's stored cylinder by propaneCylinderId.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Utils;

import java.util.ArrayList;

/**
 * List of propane cylinders in the row shape of CyindeItemsOrdeGridAdapter. Unless isShow (the
 * list only shown), the minus and plus steppers change each quantity, and a remove button marks
 * a cylinder the address holds for removal; both are reported through GetQuantity. isClick is
 * kept but unread, as in CyindeItemsOrdeGridAdapter.
 */
public class CylinderAdapter extends RecyclerView.Adapter<CylinderAdapter.CylinderViewHolder> {
    private Context context;
    private Address address;
    /**
     * The address's row in the outer list, passed back unchanged as requestCode on every quantity
     * change.
     */
    private int pos;
    /**
     * This is the same list object the caller passed in, so a remove click shrinks the caller's
     * list too.
     */
    private ArrayList<PropaneCylinder> propaneCylinderArrayList;
    private boolean isShow, isClick;
    private GetQuantity getQuantity;

    public CylinderAdapter(Context context, Address address, int pos, ArrayList<PropaneCylinder> propaneCylinderArrayList,
                           boolean isShow, boolean isClick, GetQuantity getQuantity) {
        this.context = context;
        this.address = address;
        this.pos = pos;
        this.propaneCylinderArrayList = propaneCylinderArrayList;
        this.isShow = isShow;
        this.isClick = isClick;
        this.getQuantity = getQuantity;
    }

    @Override
    public CylinderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.tank_cylinder_orde, parent, false);
        return new CylinderViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final CylinderViewHolder holder, int position) {
        final PropaneCylinder propaneCylinder = propaneCylinderArrayList.get(position);

        // Same colour rule as CyindeItemsOrdeGridAdapter: a "#" code is tinted, a code without
        // "#" gets the default colour and a null code stays transparent.
        int color = 0;
        if (propaneCylinder.getColorCode() != null) {
            String hexColor = propaneCylinder.getColorCode().contains("#") ? propaneCylinder.getColorCode().replace("#", "") : "";
            // Subtracting 0x1000000 from a six-digit code sets the alpha byte to full: "FF0000"
            // parses to 16711680, and 16711680 - 16777216 is -65536, which is 0xFFFF0000, opaque
            // red.
            color = TextUtils.isEmpty(hexColor) ? Integer.parseInt(String.valueOf(314079), 16) - 0x1000000 : Integer.parseInt(hexColor, 16) - 0x1000000;
        }
        holder.llMainCylinder.setBackgroundTintList(ColorStateList.valueOf(color));
        holder.tvTankSize.setText(propaneCylinder.getTankSize());
        // Only a tank size of exactly "20", in any case, gets the BBQ label.
        String bbq = propaneCylinder.getTankSize().equalsIgnoreCase("20") ? " BBQ " : "";
        holder.tvTankPrice.setText(bbq + "Tank Exch.");
        // Float.parseFloat throws on a null or non-numeric price, so every listed cylinder needs a
        // numeric price.
        holder.tvTankDesc.setText("$" + Utils.roundOffTwoDecimalPlaces(Float.parseFloat(propaneCylinder.getPrice())));

        String count = propaneCylinder.getQuantity();
        // A stored "2.0" shows as "2". %.0f rounds half up, so "2.5" shows as "3". A null or empty
        // quantity shows "0".
        holder.tvCountValue.setText(!TextUtils.isEmpty(count) ? String.format("%.0f", Float.parseFloat(count)) : "0");

        holder.tvMinus.setVisibility(isShow ? View.GONE : View.VISIBLE);
        holder.tvPlus.setVisibility(isShow ? View.GONE : View.VISIBLE);
        // The remove button appears only on an editable list, and only for a cylinder the address
        // already stores.
        holder.ivRemoveCylinder.setVisibility(!isShow && getTankCylinder(propaneCylinder) != null ? View.VISIBLE : View.GONE);

        holder.tvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both steppers start from the shown text rather than the model; that text is
                // always a whole number written by this adapter.
                int count = Integer.parseInt(holder.tvCountValue.getText().toString());
                // Stops at 0: a click on 0 changes nothing and reports nothing.
                if (count > 0) {
                    count--;
                    setQuantity(holder, propaneCylinder, count);
                }
            }
        });
        holder.tvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = Integer.parseInt(holder.tvCountValue.getText().toString());
                setQuantity(holder, propaneCylinder, count + 1);
            }
        });
        holder.ivRemoveCylinder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind-time position can be stale after earlier removals, so the current
                // adapter position is used.
                int position = holder.getAdapterPosition();
                TankCylinder tankCylinder = getTankCylinder(propaneCylinder);
                propaneCylinderArrayList.remove(position);
                notifyItemRemoved(position);
                // Reports 0 as the id when no stored cylinder matches at click time.
                getQuantity.getRemove(true, position, tankCylinder != null ? tankCylinder.getId() : 0);
            }
        });
    }

    /**
     * Updates the shown count, then the PropaneCylinder, then the listener. For example, plus on a
     * shown 2 writes "3" to both and reports ("3", current row, pos).
     */
    private void setQuantity(CylinderViewHolder holder, PropaneCylinder propaneCylinder, int count) {
        holder.tvCountValue.setText("" + count);
        propaneCylinder.setQuantity("" + count);
        getQuantity.getQuanityValue("" + count, holder.getAdapterPosition(), pos);
    }

    /**
     * The address's stored cylinder for this propane cylinder, or null for a new address.
     */
    private TankCylinder getTankCylinder(PropaneCylinder propaneCylinder) {
        // Returns the first stored cylinder whose propaneCylinderId equals the item's id; a null
        // address or a null list gives null.
        if (address != null && address.getTankCylinderArrayList() != null) {
            for (TankCylinder tankCylinder : address.getTankCylinderArrayList()) {
                if (tankCylinder.getPropaneCylinderId() == propaneCylinder.getId()) {
                    return tankCylinder;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return propaneCylinderArrayList.size();
    }

    /**
     * Reports stepper and remove changes to the screen that holds the list.
     */
    public interface GetQuantity {
        /**
         * requestCode receives the pos given at construction; position is the row's current
         * adapter position.
         */
        void getQuanityValue(String quantity, int position, int requestCode);

        /**
         * This adapter always passes true as isRemove.
         */
        void getRemove(boolean isRemove, int position, int id);
    }

    class CylinderViewHolder extends RecyclerView.ViewHolder {
        TextView tvTankPrice, tvTankDesc, tvMinus, tvCountValue, tvPlus, tvTankSize;
        ImageView ivRemoveCylinder;
        LinearLayout llMainCylinder;

        public CylinderViewHolder(View view) {
            super(view);
            tvTankPrice = (TextView) view.findViewById(R.id.tv_tank_price);
            tvTankDesc = (TextView) view.findViewById(R.id.tv_tank_desc);
            tvMinus = (TextView) view.findViewById(R.id.tv_minus);
            tvCountValue = (TextView) view.findViewById(R.id.tv_count_value);
            ivRemoveCylinder = (ImageView) view.findViewById(R.id.iv_remove_cylinder);
            tvPlus = (TextView) view.findViewById(R.id.tv_plus);
            tvTankSize = (TextView) view.findViewById(R.id.tv_tank_size);
            llMainCylinder = (LinearLayout) view.findViewById(R.id.ll_main_cylinder_drawable);
        }
    }
}
