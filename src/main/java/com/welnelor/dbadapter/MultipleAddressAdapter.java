/*
 * Lists addresses in a dialog as radio buttons, with one-choice behavior kept by hand. A click on
 * a row unchecks the button checked last, checks this row's button and passes the address id to
 * AddressDialog.sendOrderAddressId. The last checked button is the only state shared across rows.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.welnelor.Activity.AddressDialog;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;

import java.util.ArrayList;

public class MultipleAddressAdapter extends RecyclerView.Adapter<MultipleAddressAdapter.AddressViewHolder> {

    private ArrayList<Address> addressArrayList;
    private Context context;
    /**
     * Holds the radio button checked by the latest click; it is null until the first click, so
     * nothing is unchecked then.
     */
    private RadioButton lastCheckedCB=null;
    private AddressDialog addressDialog;

    public MultipleAddressAdapter(Context context, ArrayList<Address> addressArrayList, AddressDialog addressDialog) {
        this.context=context;
        this.addressArrayList=addressArrayList;
        this.addressDialog=addressDialog;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.address_dilaog_item, viewGroup, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AddressViewHolder addressViewHolder, int i) {
        final Address address = addressArrayList.get(i);
        // The label joins street, city, state and zip with commas and no spaces.
        addressViewHolder.radioButton.setText(address.getStreet()+","+address.getCity()+","
        +address.getState()+","+address.getZip());
        // The listener is on the row layout, not on the radio button, so a tap anywhere on the row
        // selects the address.
        addressViewHolder.llAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecking the previous button first keeps at most one button checked, because
                // these buttons are not in a shared RadioGroup.
                if(lastCheckedCB!=null)
                    lastCheckedCB.setChecked(false);
                addressViewHolder.radioButton.setChecked(true);
                addressDialog.sendOrderAddressId(address.getId());
                lastCheckedCB = addressViewHolder.radioButton;
            }
        });
    }

    @Override
    public int getItemCount() {
        return addressArrayList.size();
    }

    class AddressViewHolder extends RecyclerView.ViewHolder{
        RadioButton radioButton;
        LinearLayout llAddress;
        public AddressViewHolder(View view) {
            super(view);
            radioButton = view.findViewById(R.id.radio1);
            llAddress = view.findViewById(R.id.llAddress);
        }
    }
}
