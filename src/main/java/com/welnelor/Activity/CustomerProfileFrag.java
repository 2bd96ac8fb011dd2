/*
 * Shows the locally stored customer's profile, billing address and delivery addresses, each with
 * its fuel tanks or its propane cylinders depending on a mode string. When the view is created,
 * initVariables loads the customer and addresses from the DAOs and selects the first address
 * through getAddressId, which fills the tank or cylinder section; setCustomerDetails then fills
 * the header fields. Buttons open the add or edit address dialogs, the billing address dialog, or
 * a delete confirmation whose DELETE request is answered in onReceived. The dialogs report back
 * through addNewAddress, addNewAddressForCylinder, getCancelCallBack and onEditAddress, all of
 * which share addressArrayList, selectedPosition, addressId and address.
 */
package com.welnelor.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.server.ServerRequest;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class CustomerProfileFrag extends Fragment implements View.OnClickListener, AddNewAddressDialog.IAddNewAddressDialog, IServerRequest,
        EditBillingAddressDialog.IBillingAddress {
    private TextView tvName, tvEmail, tvPhoneNumber, tvSubAccountNumber, tvAccountNumber;
    private EditText tvBillAddress;
    private Button btnNew, btnEdit, btnDlt;
    private Customer customer;
    private FuelTypes fuelTypes;
    private ArrayList<FuelTank> fuelTypesArrayList;
    private ArrayList<TankCylinder> tankCylinderArrayList;
    private CustomerDao customerDao;
    private AddressDao addressDao;
    private Address address;
    private LinearLayout llTankFuels, llCylinders;
    private RecyclerView rvAddressList;
    /**
     * Id of the currently selected address, set by getAddressId; onReceived deletes the local row
     * with this id after a successful server delete.
     */
    private int addressId = 0;
    /**
     * Index into addressArrayList used by edit, delete and the add/edit callbacks; getAddressId
     * resets it to 0 unless called with isEdit true.
     */
    private int selectedPosition = 0;
    private ArrayList<Address> addressArrayList;
    private AddressAdapter addressAdapter;
    /**
     * addFuelTanksList runs its missing-fuel-type check only while this is false; addNewAddress
     * and getCancelCallBack set it back to false.
     */
    private boolean isFuelEdit = false;
    private AddNewAddressDialog.IAddNewAddressDialog iAddNewAddressDialog;
    /**
     * Set in onCreateView and returned by getInstance, so it holds the fragment whose view was
     * created last.
     */
    private static CustomerProfileFrag instace;
    private IServerRequest iServerRequest;
    private LinearLayout llCylinderHeader, llTankHeader;
    private LinearLayout llFuelTankMain;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    private boolean isEdit;
    /**
     * Display mode: "CylinderTank" (any letter case) shows cylinders; any other value, including
     * the empty default, shows fuel tanks.
     */
    private String fuelTankCylinder;
    private TextView tvTabNew;
    private Button btnOrder, btnHome;
    private ImageView ivEdit;

    /**
     * Registers this fragment with HomeActivity through setOnItemSelected each time it resumes and
     * records 10 in Constants.CURRENT_FRAGMENT.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 10;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * initVariables must run before setCustomerDetails, because it binds the views and loads the
     * customer that setCustomerDetails writes into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_profile, container, false);
        instace = this;
        iServerRequest = this;
        iAddNewAddressDialog = this;
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle("");
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.customer_details));
        initVariables(view);
        setCustomerDetails();
        iAddNewAddressDialog = this;
        return view;
    }

    public static CustomerProfileFrag getInstance() {
        return instace;
    }

    private void initVariables(View view) {
        tvName = view.findViewById(R.id.tv_cust_name);
        tvEmail = view.findViewById(R.id.tv_cust_email);
        tvPhoneNumber = view.findViewById(R.id.tv_phone_no);
        tvAccountNumber = view.findViewById(R.id.tv_account);
        tvSubAccountNumber = view.findViewById(R.id.tv_subaccount);
        tvBillAddress = view.findViewById(R.id.tv_billing_address);
        llTankFuels = view.findViewById(R.id.ll_tank_fuel);
        rvAddressList = view.findViewById(R.id.rv_address_list);
        llCylinders = view.findViewById(R.id.ll_cylinders);
        btnNew = view.findViewById(R.id.btn_new);
        btnEdit = view.findViewById(R.id.btn_edit);
        btnDlt = view.findViewById(R.id.btn_dlt);
        llFuelTankMain = view.findViewById(R.id.ll_fuel_tank_main);
        llTankHeader = view.findViewById(R.id.ll_tank_header);
        llCylinderHeader = view.findViewById(R.id.ll_cylinder_heading);
        tvTabNew = view.findViewById(R.id.tv_tab_new);
        btnOrder = view.findViewById(R.id.btn_order);
        btnHome = view.findViewById(R.id.btn_home);
        ivEdit = view.findViewById(R.id.iv_edit);

        sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = sPerfs.edit();

        // When opened with OpenEditDialog set to "openDialog", the mode comes from the
        // "referenceType" argument; otherwise it is read from default preferences.
        if(getArguments() != null && "openDialog".equals(getArguments().getString("OpenEditDialog"))){
            fuelTankCylinder = getArguments().getString("referenceType");
        } else {
            fuelTankCylinder = sPerfs.getString("fuelCylindeTank_", "");
        }

        btnNew.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnDlt.setOnClickListener(this);
        btnOrder.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        ivEdit.setOnClickListener(this);

        customerDao = new CustomerDao(getActivity());
        addressDao = new AddressDao(getActivity());
        // Addresses are only loaded when a customer row exists; with no customer, addressArrayList
        // stays null.
        customer = customerDao.getCustomer();

        if (customer != null) {
            addressArrayList = addressDao.getAddress();
            if (addressArrayList.size() > 0) {
                // The first address is selected with isEdit false, so selectedPosition ends up 0.
                getAddressId(addressArrayList.get(0).getId(), selectedPosition , false);
                for (int i = 0; i < addressArrayList.size(); i++) {
                    // The break shows a single alert however many addresses are unapproved.
                    if (!addressArrayList.get(i).isApproved()) {
                        Utils.showAlert(getActivity(), getResources().getString(R.string.address_approved));
                        break;
                    }
                }
            }
        }
        // Button state and list visibility depend on addressArrayList, so this runs after the
        // addresses are loaded.
        disableButton();
        setAdapter();
        // Opened from an order or a quote: the address to edit is selected and its dialog opened
        if (getArguments() != null && "openDialog".equals(getArguments().getString("OpenEditDialog"))) {
            // Each address whose id equals the addressId argument is selected at its own index
            // (isEdit true keeps that index) before the edit click, because onClick reads
            // selectedPosition and address to open the edit dialog.
            for (int i = 0; addressArrayList != null && i < addressArrayList.size(); i++) {
                if (addressArrayList.get(i).getId() == getArguments().getInt("addressId")) {
                    getAddressId(addressArrayList.get(i).getId(), i, true);
                    onClick(btnEdit);
                }
            }
        }
    }

    /**
     * Builds a new vertical adapter over addressArrayList; the add and delete paths call it again
     * to rebind the list.
     */
    private void setAdapter() {
        rvAddressList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        addressAdapter = new AddressAdapter(getActivity(), addressArrayList, 0, null);
        rvAddressList.setAdapter(addressAdapter);
    }

    /**
     * Works in two passes: unless isFuelEdit is set, it looks up each tank's fuel type and, at the
     * first one missing from FuelTypeDao, shows the update dialog and stops checking; it then
     * rebuilds one row per tank.
     */
    private void addFuelTanksList() {
        if (!isFuelEdit) {
            if (fuelTypesArrayList != null) {
                for (int i = 0; i < fuelTypesArrayList.size(); i++) {
                    FuelTypeDao fuelTypeDao = new FuelTypeDao(getActivity());
                    fuelTypes = fuelTypeDao.getFuelTypes(fuelTypesArrayList.get(i).getFuelTypeId());
                    if (fuelTypes == null) {
                        showAlertDialogForFuel(addressId);
                        break;
                    }
                }
            }
        }
        // Clearing first keeps child index i equal to the row inflated for tank i, which the
        // getChildAt(i) lookups below rely on.
        llTankFuels.removeAllViews();
        if (fuelTypesArrayList != null) {
            for (int i = 0; i < fuelTypesArrayList.size(); i++) {
                // Set inside the loop, so the tank header is only made visible when at least one
                // tank exists.
                llTankHeader.setVisibility(View.VISIBLE);
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view_ = inflater.inflate(R.layout.layout_fuel_tank_customer_details, null, false);
                llTankFuels.addView(view_);
                TextView tvFuelType = llTankFuels.getChildAt(i).findViewById(R.id.tv_fuel_type);
                TextView tvTankSize = llTankFuels.getChildAt(i).findViewById(R.id.tv_tank_size);
                ImageView ivRemove = llTankFuels.getChildAt(i).findViewById(R.id.iv_remove);
                tvTankSize.setText(fuelTypesArrayList.get(i).getTankSize());
                FuelTypeDao fuelTypeDao = new FuelTypeDao(getActivity());
                fuelTypes = fuelTypeDao.getFuelTypes(fuelTypesArrayList.get(i).getFuelTypeId());
                // A tank whose fuel type is not found locally is shown with a blank fuel name.
                tvFuelType.setText(fuelTypes != null ? fuelTypes.getName() : "");
            }
        }
    }

    /**
     * The dialog cannot be cancelled and offers only UPDATE, which builds the edit address dialog
     * for the given address id with the current mode and address.
     */
    private void showAlertDialogForFuel(final int addressId) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.update_address_alert)
                .setCancelable(false)
                .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); // dismiss the alert
                        // open AddNewAddressDialog
                        new AddNewAddressDialog(getActivity(), iAddNewAddressDialog, getActivity().getResources().getString(R.string.edit_Address), addressId, fuelTankCylinder, address, false);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Rebuilds one row per cylinder of the selected address; with a null or empty list, the rows
     * are cleared and the header hidden.
     */
    private void addCylinderTanksList() {
        llCylinders.removeAllViews();
        if (tankCylinderArrayList != null && tankCylinderArrayList.size() > 0) {
            llCylinderHeader.setVisibility(View.VISIBLE);
            for (int i = 0; i < tankCylinderArrayList.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view_ = inflater.inflate(R.layout.cylinder_address, null, false);
                llCylinders.addView(view_);
                TextView tvCylinder = llCylinders.getChildAt(i).findViewById(R.id.tv_cylinder);
                TextView tvQuantity = llCylinders.getChildAt(i).findViewById(R.id.tv_quantity);
                PropaneCylinderDao propaneCylinderDao = new PropaneCylinderDao(getActivity());
                PropaneCylinder propaneCylinder = propaneCylinderDao.getCylinderByPropaneId(tankCylinderArrayList.get(i).getPropaneCylinderId());

                // The label is built from size and price, e.g. size 20 and price 15 give "20 Pound
                // Tank Exchange ($15)"; a cylinder not found locally leaves the label as inflated.
                if (propaneCylinder != null)
                    tvCylinder.setText(propaneCylinder.getTankSize() + " " + "Pound " + "Tank Exchange " + "($" + propaneCylinder.getPrice() + ")");
                // Quantities containing a dot are parsed and printed with no decimals, e.g. "2.0"
                // becomes "2" and "2.6" becomes "3"; others are shown unchanged.
                tvQuantity.setText(tankCylinderArrayList.get(i).getQuantity().contains(".") ? String.format("%.0f", Float.parseFloat((tankCylinderArrayList.get(i).getQuantity()))) : tankCylinderArrayList.get(i).getQuantity());

            }
        } else {
            llCylinderHeader.setVisibility(View.GONE);
        }

    }

    /**
     * Dispatches by view id; initVariables also calls it directly with btnEdit to open the edit
     * dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == btnNew.getId()) {
            // A new address is requested with id 0 and no address object.
            new AddNewAddressDialog(getActivity(), this, getActivity().getResources().getString(R.string.add_new_address), 0, fuelTankCylinder, null, false);
        } else if (v.getId() == btnEdit.getId()) {
            // Edit uses the id at selectedPosition together with the address field, so both must
            // describe the same selected address.
            new AddNewAddressDialog(getActivity(), this, getActivity().getResources().getString(R.string.edit_Address), addressArrayList.get(selectedPosition).getId(), fuelTankCylinder, address, false);
        } else if (v.getId() == btnDlt.getId()) {
            showAlertDialog();
        } else if (v.getId() == btnOrder.getId()) {
            // commitNow replaces the container synchronously rather than queuing the transaction.
            DeliveryFrag deliveryFrag = new DeliveryFrag();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, deliveryFrag).commitNow();
        } else if (v.getId() == btnHome.getId()) {
            HomeFrag homeFrag = new HomeFrag();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, homeFrag).commitNow();
        } else if (v.getId() == ivEdit.getId()) {
            // The edited billing address comes back through onEditAddress.
            new EditBillingAddressDialog(getActivity(), this);
        }
    }

    /**
     * Asks for confirmation; only the yes button sends the delete, and its response is handled by
     * onReceived through iServerRequest.
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dlt_address)
                .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL targets the selected address (the address field) under the
                        // stored customer and the configured company.
                        String url = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/customers/" + customer.getId() + "/delivery_addresses/" + address.getId();
                        new ServerRequest(getActivity(), url, ServerType.ServerRequestType.DELETE, getParms(), iServerRequest, true).execute();
                    }
                })
                .setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); // dismiss the alert
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Builds the JSON body for the delete: customer id, company id, the device id from the GCM
     * preferences (empty if absent) and the address id; any exception while building it yields
     * null.
     */
    private JSONObject getParms() {
        JSONObject parms = null;
        try {
            SharedPreferences sPerfs = getActivity().getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);

            parms = new JSONObject();
            parms.put("customer_id", customer.getId());
            parms.put("company_id", Constants.COMPANY_ID);
            parms.put("device_id", sPerfs.getString(Constants.DEVICE_ID, ""));
            parms.put("id", address.getId());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return parms;
    }

    /**
     * Fills the profile views; null name, email, account or sub-account are shown as empty text.
     */
    public void setCustomerDetails() {
        if (customer != null) {
            tvName.setText(customer.getName() != null ? customer.getName() : "");
            tvEmail.setText(customer.getEmail() != null ? customer.getEmail() : "");
            String phoneNumber = "";
            // Numbers longer than 6 characters are split 3-3-rest, e.g. "5551234567" becomes
            // "555-123-4567"; anything shorter is shown blank.
            if (customer.getPhoneNumber().length() > 6) {
                phoneNumber = customer.getPhoneNumber().substring(0, 3) + "-" + customer.getPhoneNumber().substring(3, 6) + "-" + customer.getPhoneNumber().substring(6, customer.getPhoneNumber().length());
            }
            tvPhoneNumber.setText(phoneNumber);
            tvAccountNumber.setText(customer.getAccountNumber() != null ? customer.getAccountNumber() : "");
            tvSubAccountNumber.setText(customer.getSubAccount() != null ? customer.getSubAccount() : "");
            // The billing line joins trimmed street, city, state and zip with ", ", e.g. "1 Main
            // St, Springfield, IL, 62701".
            tvBillAddress.setText(customer.getStreet().trim() + ", " + customer.getCity().trim() + ", " + customer.getState().trim() + ", " + customer.getZip().trim());
        }
    }

    /**
     * Selects an address: stores its id, sets selectedPosition (position only when isEdit,
     * otherwise 0), loads the address from the DAO, then fills the cylinder or tank section
     * according to the mode.
     */
    public void getAddressId(int id, int position, boolean isEdit) {
        // A fresh list on every call keeps tanks of a previously selected address from carrying
        // over.
        fuelTypesArrayList = new ArrayList<>();
        addressId = id;
        if (isEdit) {
            selectedPosition = position;
        } else {
            selectedPosition = 0;
        }
        address = addressDao.getAddressFromId(addressId);
        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
            tankCylinderArrayList = address.getTankCylinderArrayList();
            llCylinders.setVisibility(View.VISIBLE);
            llTankFuels.setVisibility(View.GONE);
            // The cylinder header is hidden when the address has no cylinders; otherwise it shows
            // and the tank header is hidden.
            if (tankCylinderArrayList.size() == 0) {
                llCylinderHeader.setVisibility(View.GONE);
            } else {
                llCylinderHeader.setVisibility(View.VISIBLE);
                llTankHeader.setVisibility(View.GONE);
            }
            addCylinderTanksList();
            btnOrder.setVisibility(View.VISIBLE);
            btnHome.setVisibility(View.VISIBLE);
        } else {
            // keep only the tanks that are still stored for this address
            ArrayList<FuelTank> fuelTypesArrayList_ = new ArrayList<>();
            if (address != null && address.getFuelTypesArrayList() != null) {
                for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                    FuelTankDao fuelTankDao = new FuelTankDao(getActivity());
                    // Each tank id is parsed as an int and looked up together with the address id;
                    // tanks not found in FuelTankDao are dropped.
                    FuelTank fuelTank = fuelTankDao.getFuelTypesById(Integer.parseInt(address.getFuelTypesArrayList().get(i).getId()), addressId);
                    if (fuelTank != null) {
                        fuelTypesArrayList_.add(address.getFuelTypesArrayList().get(i));
                    }
                }
            }
            fuelTypesArrayList.addAll(fuelTypesArrayList_);
            // After this, the address and fuelTypesArrayList refer to the same list object, so
            // clearing one empties the other.
            address.setFuelTypesArrayList(fuelTypesArrayList);
            llFuelTankMain.setVisibility(View.VISIBLE);
            llTankFuels.setVisibility(View.VISIBLE);
            llCylinders.setVisibility(View.GONE);
            // No tanks left hides the tank header; otherwise the tank header shows and the
            // cylinder header is hidden.
            if (fuelTypesArrayList != null && fuelTypesArrayList.size() == 0) {
                llTankHeader.setVisibility(View.GONE);
            } else {
                llCylinderHeader.setVisibility(View.GONE);
                llTankHeader.setVisibility(View.VISIBLE);
            }
            addFuelTanksList();
        }

    }

    /**
     * Handles the server's delete response: a non-empty "message" field is treated as success, and
     * any parse or other exception is only logged.
     */
    @Override
    public void onReceived(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String msg = json.optString("message");
            if (!TextUtils.isEmpty(msg)) {
                int rows = addressDao.deleteAddressInfo(addressId);
                Log.e("xyz", "no of rows deleted ===>" + rows);
                // With one address left, the index is forced to 0 so the remove below takes that
                // entry.
                if (addressArrayList.size() == 1) {
                    selectedPosition = 0;
                }
                // The removal uses selectedPosition, so it must still point at the address that
                // was deleted.
                addressArrayList.remove(selectedPosition);
                disableButton();
                addressAdapter.notifyDataSetChanged();
                llTankFuels.removeAllViews();
                llCylinders.removeAllViews();
                llTankHeader.setVisibility(View.GONE);
                llCylinderHeader.setVisibility(View.GONE);
                // After the removal, the first remaining address becomes the selection and its
                // tanks or cylinders are redrawn.
                if (addressArrayList.size() > 0) {
                    getAddressId(addressArrayList.get(0).getId(), selectedPosition, false);
                }
                setAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list hides the address list, shows the tv_tab_new text and disables and greys edit
     * and delete; a non-empty or null list shows the list and enables both with the button colour.
     */
    private void disableButton() {
        rvAddressList.setVisibility(View.GONE);
        tvTabNew.setVisibility(View.GONE);
        if (addressArrayList != null && addressArrayList.size() == 0) {
            tvTabNew.setVisibility(View.VISIBLE);
            btnEdit.setEnabled(false);
            btnDlt.setEnabled(false);
            setTintLightDrawable(btnEdit);
            setTintLightDrawable(btnDlt);
        } else {
            rvAddressList.setVisibility(View.VISIBLE);
            btnEdit.setEnabled(true);
            btnDlt.setEnabled(true);
            setTintDarkDrawable(btnEdit);
            setTintDarkDrawable(btnDlt);
        }
    }

    private void setTintLightDrawable(Button button) {
        button.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.light_grey));
    }

    private void setTintDarkDrawable(Button button) {
        // The background is wrapped with DrawableCompat before tinting so the tint goes through
        // the support library.
        Drawable drawable = DrawableCompat.wrap(button.getBackground());
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.button_color));
        button.setBackground(drawable);
    }

    @Override
    public void onNewAddress() {

    }

    /**
     * Applies an added or edited address in tank mode; in both paths disableButton refreshes list
     * visibility and button state at the end.
     */
    public void addNewAddress(Address address, boolean isEdit) {
        isFuelEdit = false;
        if (isEdit) {
            if (address != null && addressArrayList != null && addressArrayList.size() > 0) {
                // On edit, the returned fields are copied into the entry at selectedPosition
                // rather than replacing the entry object.
                addressArrayList.get(selectedPosition).setSubAccountNo(address.getSubAccountNo());
                addressArrayList.get(selectedPosition).setStreet(address.getStreet());
                addressArrayList.get(selectedPosition).setCity(address.getCity());
                addressArrayList.get(selectedPosition).setState(address.getState());
                addressArrayList.get(selectedPosition).setZip(address.getZip());
                addressArrayList.get(selectedPosition).setApproved(address.isApproved());
                addressArrayList.get(selectedPosition).setId(address.getId());

                if (fuelTypesArrayList != null) {
                    // Clearing the old list also empties the list held by the address field, since
                    // getAddressId attached the same object to it.
                    fuelTypesArrayList.clear();
                }
                fuelTypesArrayList = address.getFuelTypesArrayList();
                // this.address is the selected address field, distinct from the parameter; it
                // takes the returned tank list.
                this.address.setFuelTypesArrayList(fuelTypesArrayList);
                addressAdapter.notifyDataSetChanged();
                addFuelTanksList();

            } else {
                // Reached when the list is null or empty or the returned address is null; the list
                // is rebound and the returned address selected.
                setAdapter();
                getAddressId(address.getId(), selectedPosition, false);
            }
        } else {
            addressArrayList.add(address);
            // Appending and then reversing puts the new address first, e.g. [A, B] plus C gives
            // [C, B, A], so the selection at index 0 is the new one.
            Collections.reverse(addressArrayList);
            addressAdapter.notifyDataSetChanged();
            getAddressId(address.getId(), selectedPosition, false);
            setAdapter();
        }
        disableButton();
    }

    /**
     * Cylinder-mode counterpart of addNewAddress; unlike it, the approved flag is not copied and
     * isFuelEdit is left as it is.
     */
    public void addNewAddressForCylinder(Address address, boolean isEdit) {
        this.isEdit = isEdit;
        if (isEdit) {
            if (address != null && addressArrayList != null && addressArrayList.size() > 0) {
                addressArrayList.get(selectedPosition).setSubAccountNo(address.getSubAccountNo());
                addressArrayList.get(selectedPosition).setStreet(address.getStreet());
                addressArrayList.get(selectedPosition).setCity(address.getCity());
                addressArrayList.get(selectedPosition).setState(address.getState());
                addressArrayList.get(selectedPosition).setZip(address.getZip());
                addressArrayList.get(selectedPosition).setId(address.getId());

                if (tankCylinderArrayList != null) {
                    tankCylinderArrayList.clear();
                }
                // The returned cylinder list replaces the shown one; the list at selectedPosition
                // gets only its address fields updated.
                tankCylinderArrayList = address.getTankCylinderArrayList();
                addressAdapter.notifyDataSetChanged();
                addCylinderTanksList();
            } else {
                setAdapter();
                getAddressId(address.getId(), selectedPosition, false);
            }
        } else {
            addressArrayList.add(address);
            // As in addNewAddress, the reverse puts the appended address first so getAddressId,
            // which uses index 0 here, selects it.
            Collections.reverse(addressArrayList);
            addressAdapter.notifyDataSetChanged();
            getAddressId(address.getId(), selectedPosition, false);
            setAdapter();
        }
        disableButton();
    }

    /**
     * Resets isFuelEdit so the next addFuelTanksList checks fuel types again.
     */
    public void getCancelCallBack() {
        isFuelEdit = false;
    }

    @Override
    public void onEditAddress(String address) {
        tvBillAddress.setText(address);
    }
}
