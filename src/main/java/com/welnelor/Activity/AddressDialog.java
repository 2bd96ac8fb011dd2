/*
 * Shows a dialog that can't be cancelled, listing the stored addresses marked as service
 * addresses, and reports the user's choice through the iAddressDialog callback. The constructor
 * calls show(), so the layout and initView run as soon as the dialog is built. The adapter is
 * given this dialog, and sendOrderAddressId records the chosen id. The OK button passes that id to
 * onAddressSelect. The Add button and the close icon both dismiss the dialog and call
 * finishServiceFragment("finish").
 */
package com.welnelor.Activity;

import android.app.Dialog;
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

import com.welnelor.Dao.AddressDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.dbadapter.MultipleAddressAdapter;

import java.util.ArrayList;

public class AddressDialog extends Dialog {
    private Context context;
    private Button btnOk, btnAdd;
    private RecyclerView rvAddress;
    /**
     * Receives the outcome; each button handler dismisses the dialog before calling it.
     */
    iAddressDialog addressDialog;
    /**
     * Stays 0 until sendOrderAddressId stores a value; the OK handler treats only a positive id as
     * a selection.
     */
    private int addressId;
    private ImageView iv_cancelAddressDialog;
    private String finishStatus;
    private TextView tvNoAddress;
    private AddressDao addressDao;
    private ArrayList<Address> addressArrayList = new ArrayList<>();
    /**
     * Holds only the service addresses taken from addressArrayList; this is the list the adapter
     * shows.
     */
    private ArrayList<Address> addressArrayListNew = new ArrayList<>();
    private MultipleAddressAdapter addressAdapter;
    private SharedPreferences sPref;
    private SharedPreferences.Editor sEdit;

    public AddressDialog(final Context context, iAddressDialog addressDialog) {
        super(context);
        this.context = context;
        // show() creates the dialog and runs onCreate, so initView runs before addressDialog is
        // assigned below; the listeners read that field only when clicked.
        show();
        this.addressDialog = addressDialog;
    }


    /**
     * The caller learns the outcome through these methods: onAddressSelect gets a positive address
     * id, and finishServiceFragment gets "finish" when the user adds an address or closes instead.
     */
    public interface iAddressDialog {
        void onAddressSelect(int id);
        void finishServiceFragment(String getOrderStatus);
    }

    public void sendOrderAddressId(int addressId) {
        this.addressId = addressId;
    }

    public void finishServiceFragment(String getOrderStatus) {
        this.finishStatus = getOrderStatus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.multiple_address_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // The back key and outside touches don't close the dialog, so it ends only through the
        // three handlers set in initView.
        setCancelable(false);

        sPref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.getInstance());
        sEdit = sPref.edit();
        initView();

    }

    private void initView() {
        tvNoAddress = (TextView) findViewById(R.id.tv_no_Address);
        iv_cancelAddressDialog = (ImageView) findViewById(R.id.iv_cancelAddress);
        rvAddress = (RecyclerView) findViewById(R.id.rv_delivery_Address);
        rvAddress.setLayoutManager(new LinearLayoutManager(this.getContext()));
        btnOk = (Button) findViewById(R.id.btn_select_address);
        btnAdd = (Button) findViewById(R.id.btn_add_address);
        addressDao = new AddressDao(this.getContext());
        addressArrayList = addressDao.getAddress();

        // Filters by isServiceAddress; for example, three stored addresses with one service
        // address give a one-row list.
        for (int i = 0; i < addressArrayList.size(); i++) {
            Address address = addressArrayList.get(i);
            if (address.isServiceAddress()) {
                addressArrayListNew.add(address);
            }
        }
        // With no service address, the OK button is hidden and Add is shown, so the user can only
        // add an address or close.
        if (addressArrayListNew.size() > 0) {
            rvAddress.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.GONE);
            btnOk.setVisibility(View.VISIBLE);
        } else {
            tvNoAddress.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.GONE);
        }
        addressAdapter = new MultipleAddressAdapter(getContext(), addressArrayListNew, this);
        rvAddress.setAdapter(addressAdapter);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                addressDialog.finishServiceFragment("finish");

            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no row has been chosen yet, the dialog stays open and shows the
                // address_validation message.
                if(addressId>0) {
                    dismiss();
                    addressDialog.onAddressSelect(addressId);
                }else{
                    String message=context.getResources().getString(R.string.address_validation);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        iv_cancelAddressDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                addressDialog.finishServiceFragment("finish");

            }
        });
    }

}
