package com.welnelor.dbadapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Activity.GetQuotaionFrag;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.callback.GetCheckedState;

import java.util.ArrayList;

/**
 * Addresses for a cylinder order (DeliveryFrag) or quote (GetQuotaionFrag), each with a checkbox
 * and, while checked, its cylinders. The order screen gets the CyindeItemsOrdeGridAdapter grid,
 * whose steppers report to DeliveryFrag; the quote screen lists the cylinders with
 * CylinderAdapter. Checking an address updates the totals and tells the fragment through
 * GetCheckedState.
 */
public class CylinderAddressAdapter extends RecyclerView.Adapter<CylinderAddressAdapter.CylinderAddressViewHolder> {

    private Context context;
    private ArrayList<Address> addressList;
    private boolean isShow, isClick;
    private GetCheckedState getCheckedState;
    /**
     * True for the order screen, false for the quote screen.
     */
    private boolean isDelivery;
    private boolean isPreviousFuelAlertShown = false;
    private PropaneCylinderDao propaneCylinderDao;

    public CylinderAddressAdapter(Context context, ArrayList<Address> addressList, boolean isShow, boolean isClick, GetCheckedState getCheckedState) {
        this.context = context;
        this.addressList = addressList;
        this.isShow = isShow;
        this.isClick = isClick;
        this.getCheckedState = getCheckedState;
        this.isDelivery = getCheckedState instanceof DeliveryFrag;
        propaneCylinderDao = new PropaneCylinderDao(context);

        // An empty quantity counts as 0, so the totals can parse every quantity.
        for (Address address : addressList) {
            for (TankCylinder tankCylinder : address.getTankCylinderArrayList()) {
                if (TextUtils.isEmpty(tankCylinder.getQuantity())) tankCylinder.setQuantity("0");
            }
        }
    }

    @Override
    public CylinderAddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cylinder_address_item, parent, false);
        return new CylinderAddressViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final CylinderAddressViewHolder holder, int position) {
        final Address address = addressList.get(position);
        holder.cbAddress.setText(address.getStreet() + ", " + address.getCity() + ", " + address.getState() + ", " + address.getZip());

        // A recycled holder still carries the previous listener, so it is cleared before setChecked.
        holder.cbAddress.setOnCheckedChangeListener(null);
        holder.cbAddress.setChecked(address.isSelected());
        holder.cbAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAddressChecked(holder, address, isChecked);
            }
        });

        if (!address.isApproved()) {
            holder.tvNote.setVisibility(View.VISIBLE);
            holder.tvNote.setText(context.getResources().getString(R.string.address_approved));
        } else if (address.getTankCylinderArrayList().size() == 0) {
            holder.tvNote.setVisibility(View.VISIBLE);
            holder.tvNote.setText(context.getResources().getString(R.string.no_cylinders_on_address));
        } else {
            holder.tvNote.setVisibility(View.GONE);
        }
        holder.tvNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddress(address);
            }
        });

        holder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditAddress(address);
            }
        });

        showCylinders(holder, address, position);
    }

    /**
     * An unapproved address or one without cylinders cannot be checked: it leads to the profile
     * instead. Otherwise the selection is stored, the cylinders are shown or hidden and the
     * totals are recomputed.
     */
    private void onAddressChecked(CylinderAddressViewHolder holder, Address address, boolean isChecked) {
        int position = holder.getAdapterPosition();
        if (isChecked && (!address.isApproved() || address.getTankCylinderArrayList().size() == 0)) {
            holder.cbAddress.setOnCheckedChangeListener(null);
            holder.cbAddress.setChecked(false);
            notifyItemChanged(position);
            openAddress(address);
            return;
        }

        // The last order was for fuel tanks, so its cylinders cannot be filled in; told once.
        if (isChecked && isDelivery && !isPreviousFuelAlertShown) {
            SharedPrefDelivery sharedPrefDelivery = new SharedPrefDelivery(context);
            String previousType = sharedPrefDelivery.getFuelCylinderBoth();
            if (sharedPrefDelivery.getIsPreviousForm() && !TextUtils.isEmpty(previousType) && !previousType.equalsIgnoreCase("CylinderTank")) {
                isPreviousFuelAlertShown = true;
                DeliveryFrag.getInstance().CheckFuelCylinderAlert();
            }
        }

        address.setSelected(isChecked);
        showCylinders(holder, address, position);
        setTotals();
        if (isDelivery) {
            DeliveryFrag.getInstance().showTotal(address, isChecked, position);
            DeliveryFrag.getInstance().setFinalQuantity(Constants.QUANTITY);
        }
        getCheckedState.onGettingCheckedState(addressList);
    }

    /**
     * Keeps the cylinder count of the checked addresses in Constants.QUANTITY, which the steppers
     * of the grid count on; DeliveryFrag works out the totals itself.
     */
    private void setTotals() {
        float qty = 0;
        for (Address address : addressList) {
            if (address.isSelected()) {
                for (TankCylinder tankCylinder : address.getTankCylinderArrayList()) {
                    qty += Float.parseFloat(tankCylinder.getQuantity());
                }
            }
        }
        Constants.QUANTITY = (int) qty;
    }

    /**
     * Shows the cylinders of a checked address, one entry per stored cylinder with its quantity,
     * and hides them for an unchecked one.
     */
    private void showCylinders(CylinderAddressViewHolder holder, final Address address, int position) {
        holder.glCylinders.removeAllViews();
        holder.glCylinders.setVisibility(View.GONE);
        holder.rvCylinders.setVisibility(View.GONE);
        if (!address.isSelected()) return;

        final ArrayList<PropaneCylinder> propaneCylinders = new ArrayList<>();
        for (TankCylinder tankCylinder : address.getTankCylinderArrayList()) {
            PropaneCylinder propaneCylinder = propaneCylinderDao.getCylinderByPropaneId(tankCylinder.getPropaneCylinderId());
            if (propaneCylinder != null) {
                propaneCylinder.setQuantity(tankCylinder.getQuantity());
                propaneCylinders.add(propaneCylinder);
            }
        }

        if (isDelivery) {
            CyindeItemsOrdeGridAdapter gridAdapter = new CyindeItemsOrdeGridAdapter(context, address, position, propaneCylinders, isShow, isClick);
            for (int i = 0; i < gridAdapter.getCount(); i++) {
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                        GridLayout.spec(GridLayout.UNDEFINED, 1f));
                params.width = 0;
                holder.glCylinders.addView(gridAdapter.getView(i, null, holder.glCylinders), params);
            }
            holder.glCylinders.setVisibility(View.VISIBLE);
        } else {
            holder.rvCylinders.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            // The quote reads the address's cylinders, so a stepped quantity is written back there
            // (a removed cylinder counts 0) before the fragment is told.
            final CylinderAdapter.GetQuantity getQuantity = (CylinderAdapter.GetQuantity) getCheckedState;
            holder.rvCylinders.setAdapter(new CylinderAdapter(context, address, position, propaneCylinders, isShow, isClick,
                    new CylinderAdapter.GetQuantity() {
                        @Override
                        public void getQuanityValue(String quantity, int row, int requestCode) {
                            for (TankCylinder tankCylinder : address.getTankCylinderArrayList()) {
                                if (tankCylinder.getPropaneCylinderId() == propaneCylinders.get(row).getId()) tankCylinder.setQuantity(quantity);
                            }
                            getQuantity.getQuanityValue(quantity, row, requestCode);
                        }

                        @Override
                        public void getRemove(boolean isRemove, int row, int id) {
                            for (TankCylinder tankCylinder : address.getTankCylinderArrayList()) {
                                if (tankCylinder.getId() == id) tankCylinder.setQuantity("0");
                            }
                            getQuantity.getRemove(isRemove, row, id);
                        }
                    }));
            holder.rvCylinders.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An unapproved address opens the profile, where its approval can be asked for; one without
     * cylinders opens it for editing.
     */
    private void openAddress(Address address) {
        if (!address.isApproved()) {
            if (isDelivery) DeliveryFrag.getInstance().openProfile();
        } else {
            openEditAddress(address);
        }
    }

    private void openEditAddress(Address address) {
        if (isDelivery) {
            DeliveryFrag.getInstance().openDirectEditProfileDialog(address.getId());
        } else {
            GetQuotaionFrag.getInstance().openQuoteDirectEditProfileDialog(address.getId());
        }
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    class CylinderAddressViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbAddress;
        ImageView ivEdit;
        TextView tvNote;
        GridLayout glCylinders;
        RecyclerView rvCylinders;

        public CylinderAddressViewHolder(View view) {
            super(view);
            cbAddress = (CheckBox) view.findViewById(R.id.cb_cylinder_address);
            ivEdit = (ImageView) view.findViewById(R.id.iv_edit_cylinder_address);
            tvNote = (TextView) view.findViewById(R.id.tv_cylinder_address_note);
            glCylinders = (GridLayout) view.findViewById(R.id.gl_address_cylinders);
            rvCylinders = (RecyclerView) view.findViewById(R.id.rv_address_cylinders);
        }
    }
}
