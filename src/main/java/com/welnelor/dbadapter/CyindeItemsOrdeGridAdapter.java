/*
 * Builds the grid cells for ordering propane cylinder exchanges for one delivery address, with a
 * tinted tank badge, size, price and a quantity stepper per cylinder. The plus and minus buttons
 * change the counter on screen, the PropaneCylinder's quantity string and the global
 * Constants.QUANTITY. They then report the new count to DeliveryFrag together with this adapter's
 * pos and address. Binding a cell whose cylinder already has a positive quantity also reports it
 * to DeliveryFrag, so restored quantities reach the fragment each time a cell is drawn. Rows are
 * not selectable as list items; only the stepper buttons take taps.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class CyindeItemsOrdeGridAdapter extends BaseAdapter {
    private Context context;
    ArrayList<PropaneCylinder> propaneCylinderArrayList;
    private CylinderAdapter.GetQuantity getQuantity;
    /**
     * pos identifies this grid to DeliveryFrag.setQuantity; selectedPosition is not read in this
     * adapter.
     */
    private int pos, selectedPosition = 0;
    private Address address;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    private PropaneCylinderDao propaneCylinderDao;
    private boolean isHide = true,isSelected=false;
    private String fuelPriceSelection, invoice_title;
    /**
     * Holds the address's own tank list when the address has a positive id; otherwise it is an
     * empty list.
     */
    private ArrayList<TankCylinder> tankCylinderArrayList=new ArrayList<>();
    private float total;
    private HashMap<Integer, Float> hasTotal = new HashMap<>();
    private int quantity = 0;
    private boolean isClick = true;

    public CyindeItemsOrdeGridAdapter(Context context, Address address, int pos,
                                      ArrayList<PropaneCylinder> propaneCylinderArrayList,
                                      boolean isShow, CylinderAdapter.GetQuantity getQuantity) {
        this.context = context;
        this.propaneCylinderArrayList = propaneCylinderArrayList;
        this.pos = pos;
        this.address = address;

        sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();

        // Only a saved address, one with a positive id, supplies its tank list.
        if(address!=null && address.getId() > 0){
            tankCylinderArrayList=address.getTankCylinderArrayList();
        }
        propaneCylinderDao = new PropaneCylinderDao(context);
        // Both settings are read once from the default shared preferences when the adapter is
        // built.
        fuelPriceSelection = sPerfs.getString("fuel_price_enabled_", "");
        invoice_title = sPerfs.getString("invoice_title_", "");
    }

    /**
     * Differs from the first constructor only in storing isClick.
     */
    public CyindeItemsOrdeGridAdapter(Context context, Address address, int pos,
                                      ArrayList<PropaneCylinder> propaneCylinderArrayList,
                                      boolean isShow,boolean isClick) {
        this.context = context;
        this.propaneCylinderArrayList = propaneCylinderArrayList;
        this.pos = pos;
        this.address = address;
        this.isClick=isClick;

        sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();

        if(address!=null && address.getId() > 0){
            tankCylinderArrayList=address.getTankCylinderArrayList();
        }
        propaneCylinderDao = new PropaneCylinderDao(context);
        fuelPriceSelection = sPerfs.getString("fuel_price_enabled_", "");
        invoice_title = sPerfs.getString("invoice_title_", "");
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }


    @Override
    public int getCount() {
        return propaneCylinderArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return propaneCylinderArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so no stale listeners
        // or tags carry over between positions.
        convertView = inflater.inflate(R.layout.tank_cylinder_orde, null);
        TextView tvTankPrice = (TextView) convertView.findViewById(R.id.tv_tank_price);
        final TextView tvTankDesc = (TextView) convertView.findViewById(R.id.tv_tank_desc);
        final TextView tvMinus = (TextView) convertView.findViewById(R.id.tv_minus);
        final TextView tvCountValue = (TextView) convertView.findViewById(R.id.tv_count_value);
        ImageView ivRemoveCylinder = (ImageView) convertView.findViewById(R.id.iv_remove_cylinder);
        final TextView tvPlus = (TextView) convertView.findViewById(R.id.tv_plus);
        final TextView tvTankSize = (TextView) convertView.findViewById(R.id.tv_tank_size);
        LinearLayout llMainCylinder = (LinearLayout) convertView.findViewById(R.id.ll_main_cylinder_drawable);

        final PropaneCylinder propaneCylinder = propaneCylinderArrayList.get(position);
        // The address's own cylinder at this position; null without an address or when its tank
        // list is shorter than propaneCylinderArrayList.
        TankCylinder propaneCylinder1=address != null && position < address.getTankCylinderArrayList().size() ? address.getTankCylinderArrayList().get(position) : null;

        // Hex colour code as an opaque ARGB value; falls back to a default colour when no '#' code is given
        int color = 0;
        if (propaneCylinder.getColorCode() != null) {
            String hexColor =  propaneCylinder.getColorCode().contains("#")?propaneCylinder.getColorCode().replace("#", ""):"";
            // "#FF0000" becomes 0xFF0000 - 0x1000000, which is 0xFFFF0000 as an int. With no
            // colour code at all, color stays 0 and the tint is fully transparent.
            color = TextUtils.isEmpty(hexColor) ? Integer.parseInt(String.valueOf(314079), 16) - 0x1000000: Integer.parseInt(hexColor, 16) - 0x1000000;
        }
        llMainCylinder.setBackgroundTintList(ColorStateList.valueOf(color));
        tvTankSize.setText(propaneCylinder.getTankSize());
        // Only size "20" gets the prefix, giving " BBQ Tank Exch."; other sizes show "Tank Exch.".
        String bbq = propaneCylinder.getTankSize().equalsIgnoreCase("20") ? " BBQ " : "";
        tvTankPrice.setText(bbq + "Tank Exch.");
        // The price string must parse as a float, or binding throws.
        tvTankDesc.setText("$" + Utils.roundOffTwoDecimalPlaces(Float.parseFloat(propaneCylinder.getPrice())));
        ivRemoveCylinder.setVisibility(View.GONE);

        String count = propaneCylinder.getQuantity();
        Log.e("push_message"," and quantity is : "+count +" and position is : "+position);
        // An empty quantity or one of zero is not reported; any positive value is sent again on
        // every bind.
        if(!TextUtils.isEmpty(count) && Float.parseFloat(count) > 0){
            DeliveryFrag.getInstance().setQuantity(count,propaneCylinder.getId(),pos,address);
        }
        // A stored "2.0" shows as "2"; the click handlers later parse this text with
        // Integer.parseInt.
        tvCountValue.setText(!TextUtils.isEmpty(count)?String.format("%.0f",Float.parseFloat(count)):"0");

        // The tag carries the row's PropaneCylinder into the click handler, which changes that
        // shared list entry directly.
        tvMinus.setTag(propaneCylinderArrayList.get(position));
        tvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    int count = Integer.parseInt(tvCountValue.getText().toString());
                        // A count of 0 is left alone, and the global Constants.QUANTITY never
                        // drops below 0.
                        if (count > 0) {
                            count --;
                            if(Constants.QUANTITY > 0)
                                Constants.QUANTITY--;

                            PropaneCylinder propaneCylinder = (PropaneCylinder) tvMinus.getTag();
                            tvCountValue.setText("" + count);

                            if (address != null && address.getId() > 0) {
                                propaneCylinder.setQuantity("" + count);
                            } else {
                                propaneCylinder.setQuantity("" + count);
                            }
                            // The new count goes to DeliveryFrag along with this grid's pos and
                            // address.
                            DeliveryFrag.getInstance().setQuantity("" + count,propaneCylinder.getId(),pos,address);
                        }
            }
        });
        tvPlus.setTag(propaneCylinderArrayList.get(position));
        // Incrementing has no upper bound, and the global Constants.QUANTITY rises with every tap.
        tvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = Integer.parseInt(tvCountValue.getText().toString());
                count += 1;

                Constants.QUANTITY++;

                PropaneCylinder propaneCylinder = (PropaneCylinder) tvPlus.getTag();
                tvCountValue.setText("" + count);

                if (address != null && address.getId() > 0)
                    propaneCylinder.setQuantity("" + count);
                else
                    propaneCylinder.setQuantity("" + count);
                // Reports the increased count in the same way as the minus handler.
                DeliveryFrag.getInstance().setQuantity("" + count,propaneCylinder.getId(),pos,address);

            }
        });
        return convertView;
    }
}
