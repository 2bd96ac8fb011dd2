/*
 * Runs the quote-request screen: it shows the signed-in customer's approved delivery addresses
 * with their fuel tanks or propane cylinders, pre-fills contact and billing fields, and on Save
 * builds a Quotation and hands it to QuotationDao. onCreateView loads fuel types, the customer and
 * the most recent quote, then initView filters addresses, wires the buttons and fills the billing
 * fields. The Save handler validates the form, enriches each selected address with names, sizes
 * and prices from the DAOs, stores form state in SharedPrefQuotation, and either shows a
 * daily-limit alert or a progress dialog. The progress dialog stays up until MyBroadcastReceiver
 * gets the completion broadcast and replaces it with a SuccessDialog, whose "exit" callback leads
 * to PreviousQuotesFrag.
 */
package com.welnelor.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.Quotation;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.GenericTextWatcher;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.GetCheckedState;
import com.welnelor.callback.ISuccessDialog;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.dbadapter.CylinderAdapter;
import com.welnelor.dbadapter.CylinderAddressAdapter;
import com.welnelor.dbadapter.SharedPrefQuotation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * Acts as the callback target for the address adapters, the success dialog and the add-address
 * dialog, so those components call back into this fragment to rebuild the list or leave the
 * screen.
 */
public class GetQuotaionFrag extends Fragment implements ISuccessDialog, CylinderAdapter.GetQuantity, GetCheckedState, AddNewAddressDialog.IAddNewAddressDialog {
    private CheckBox chPreviousInfo, chBillSame;
    private EditText etFullName, etEmail, etAccountNumber, etPhone, etStreetAddress, etCity, etState, etZip, etNotes;
    private TextView total, tv_NoAddress;
    private RadioGroup rgFuelCylinder;
    private RadioButton rbFuelTank, rbCylinderTank;
    private Button btnSave, btnAddNew;
    private LinearLayout llMain, llNoAddress, llTotal;
    private AddressDao addressDao;
    private AddressAdapter adapter;
    /**
     * addressArrayList is replaced in place during initView so that it holds only approved
     * addresses; finalAddressArrayList is rebuilt on every Save from the selected ones and
     * attached to the Quotation.
     */
    private ArrayList<Address> addressArrayList, finalAddressArrayList;
    /**
     * Rebuilt at the start of every Save; addressIds collects selected address ids as a
     * comma-terminated list such as "3,7,".
     */
    private StringBuilder addressIds, radioBtnTypes, gallonValues;
    int year;
    int month;
    int day;
    private ArrayList<String> fuel_types = new ArrayList<>();
    private SharedPreferences.Editor sEdit;
    private SharedPreferences sPerfs;
    /**
     * fuelTankCylinder comes from the default preferences and chooses cylinder handling
     * ("CylinderTank") or fuel-tank handling (anything else); invoice_title is copied into each
     * Quotation.
     */
    private String fuelTankCylinder, invoice_title;
    private SuccessDialog successDialog;
    private ISuccessDialog iSucessDialog;
    private SharedPrefQuotation sharedPref;
    Calendar cal = Calendar.getInstance();
    private ProgressDialog dialog;
    QuotationDao quotationDoa;
    private RecyclerView rvAddressList;
    private Context context;
    private Quotation quotation;
    private BroadcastReceiver receiver;

    private ArrayList<FuelTypes> FfuelTypes = new ArrayList<>();
    private Customer customer = null;
    private CustomerDao customerDao;
    private FuelTypeDao fuelTypeDao;
    /**
     * Set from the most recent stored quote in initView, then overwritten on each Save with the
     * type actually used for the new quote.
     */
    private String referenceType;
    private JSONArray jsonPriceArrayList = new JSONArray();

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The static instance and the dialog callback are set here, before any adapter or dialog
        // can call back into the fragment.
        View layout = inflater.inflate(R.layout.get_quotaion, container, false);
        instance = this;
        iSucessDialog = this;
        DeliveryFrag.isExitZip = false;
        receiver = new MyBroadcastReceiver();
        // This receiver receives the completion broadcast that closes the progress dialog opened
        // on Save. onDestroyView unregisters it.
        getActivity().registerReceiver(receiver, new IntentFilter(MyBroadcastReceiver.ACTION));


        // The DAOs and preference helper must exist before initView, which reads addresses, quotes
        // and the customer through them.
        sharedPref = new SharedPrefQuotation(getActivity());
        quotationDoa = new QuotationDao(getActivity());
        customerDao = new CustomerDao(getActivity());
        fuelTypeDao = new FuelTypeDao(getActivity());
        FfuelTypes = fuelTypeDao.getFuelTypes();
        customer = customerDao.getCustomer();
        // Resets the dialog flag to "no" on every view creation; getValueFromPreviousForm is the
        // code here that sets it to "yes".
        sharedPref.setDialogValue("no");
        addValueInFuelType();
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getContext());

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");


        initView(layout);
        TextView title = (TextView) layout.findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.get_quotes));
        return layout;
    }

    /**
     * Builds the spinner labels from the loaded fuel types, adding a "Select Fuel Type" prompt in
     * front only when there is more than one type: 3 types give 4 entries, 1 type gives just its
     * name, 0 give an empty list.
     */
    private void addValueInFuelType() {

        if (FfuelTypes.size() > 1) {
            fuel_types.add(0, "Select Fuel Type");
        }
        for (int i = 0; i < FfuelTypes.size(); i++) {
            fuel_types.add(FfuelTypes.get(i).getName());
        }
    }

    /**
     * Binds the views, loads and filters addresses, pre-fills the form and installs the Save, Add
     * New and billing-checkbox listeners.
     */
    private void initView(View layout) {

        chPreviousInfo = (CheckBox) layout.findViewById(R.id.chFillPrevious);
        chBillSame = (CheckBox) layout.findViewById(R.id.chBillingDetails);
        etFullName = (EditText) layout.findViewById(R.id.et_name);
        etEmail = (EditText) layout.findViewById(R.id.et_email);
        etAccountNumber = (EditText) layout.findViewById(R.id.et_account_number);
        etPhone = (EditText) layout.findViewById(R.id.et_phone);
        etStreetAddress = (EditText) layout.findViewById(R.id.et_address);
        etCity = (EditText) layout.findViewById(R.id.et_city);
        etState = (EditText) layout.findViewById(R.id.et_state);
        etZip = (EditText) layout.findViewById(R.id.et_zip);
        etNotes = (EditText) layout.findViewById(R.id.et_note);
        btnSave = (Button) layout.findViewById(R.id.btn_save);
        btnAddNew = (Button) layout.findViewById(R.id.btn_add_new);
        llMain = (LinearLayout) layout.findViewById(R.id.ll_main_quote);
        total = (TextView) layout.findViewById(R.id.total);
        rvAddressList = (RecyclerView) layout.findViewById(R.id.rv_address_list_quote);
        llNoAddress = (LinearLayout) layout.findViewById(R.id.ll_no_address_quote);
        llTotal = (LinearLayout) layout.findViewById(R.id.ll_total);
        rgFuelCylinder = (RadioGroup) layout.findViewById(R.id.rg_fuel_cylinder);
        rbFuelTank = (RadioButton) layout.findViewById(R.id.rb_fuel_tank);
        rbCylinderTank = (RadioButton) layout.findViewById(R.id.rb_cylinder);

        tv_NoAddress = (TextView) layout.findViewById(R.id.tv_no_address);

        // Both preference keys default to an empty string, so when unset the equalsIgnoreCase
        // checks below all fail and the fuel-tank path is taken.
        invoice_title = sPerfs.getString("invoice_title_", "");
        fuelTankCylinder = sPerfs.getString("fuelCylindeTank_", "");
        Log.e("referencetype", "=fueltankcylinder=>" + fuelTankCylinder);
        addressDao = new AddressDao(getActivity());
        rgFuelCylinder.setVisibility(View.GONE);


        // The most recent stored quote, or null when there is none; it supplies referenceType here
        // and the field values that getValueFromPreviousForm copies back.
        quotation = new QuotationDao(getActivity()).getRecentQuote();
        if (quotation != null) {
            referenceType = quotation.getReferenceType();
        }


        Log.e("referencetype", "=reference1=>" + referenceType);


        // Approved addresses are gathered into a temporary list; any unapproved one switches the
        // view from the empty message to the list.
        addressArrayList = addressDao.getAddress();
        ArrayList<Address> addressArrayTemp = new ArrayList<>();
        if (addressArrayList.size() > 0) {

            for (int i = 0; i < addressArrayList.size(); i++) {
                if (addressArrayList != null && addressArrayList.size() > 0 && addressArrayList.get(i).isApproved()) {

                    addressArrayTemp.add(addressArrayList.get(i));

                } else if (addressArrayList != null && addressArrayList.size() > 0 && !addressArrayList.get(i).isApproved()) {
                    llNoAddress.setVisibility(View.GONE);
                    rvAddressList.setVisibility(View.VISIBLE);
                }

                // Runs once per address while the list still holds every address; the list object
                // handed to the adapter is the one refilled with only approved entries right after
                // the loop.
                setAdapter();
            }


        } else {
            // With no stored addresses at all, the empty-state text and layout replace the list.
            tv_NoAddress.setText(getResources().getString(R.string.no_address));
            llNoAddress.setVisibility(View.VISIBLE);
            rvAddressList.setVisibility(View.GONE);
        }
        // From here on addressArrayList holds only approved addresses, so validation,
        // billing-address filling and Save all ignore unapproved ones.
        addressArrayList.clear();
        addressArrayList.addAll(addressArrayTemp);

        // For a logged-in customer, each address keeps only the fuel entries for which FuelTankDao
        // finds a tank by that entry's id and the address id; an id that is not an integer makes
        // parseInt throw a NumberFormatException here.
        if (customer != null) {


            for (int i = 0; i < addressArrayList.size(); i++) {
                ArrayList<FuelTank> finalfuelTank = new ArrayList<>();
                Address address = addressArrayList.get(i);
                if (address.getFuelTypesArrayList() != null) {

                    for (int j = 0; j < address.getFuelTypesArrayList().size(); j++) {
                        FuelTank tank = new FuelTankDao(getActivity())
                                .getFuelTypesById(
                                        Integer.parseInt(address.getFuelTypesArrayList()
                                                .get(j).getId()), address.getId());
                        if (tank != null) {
                            finalfuelTank.add(address.getFuelTypesArrayList().get(j));
                        }
                    }

                }
                // Replaces the list even when the address had no fuel list, so after this every
                // approved address of a logged-in customer has a non-null, possibly empty, list.
                address.setFuelTypesArrayList(finalfuelTank);
            }
        }


        if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
            llTotal.setVisibility(View.GONE);
        } else {
            llTotal.setVisibility(View.GONE);
        }


        // The soft keyboard starts hidden so the pre-filled form is visible when the screen opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Utils.hideSoftKeyboard(getActivity(), llMain);
        etPhone.addTextChangedListener(new GenericTextWatcher(etPhone));
        // Customer details are written first, then setInQuoteDetails(true, true) goes through
        // setCustDetails(true), which may overwrite the address fields with a selected delivery
        // address.
        setCustomerInfo();
        setInQuoteDetails(true, true);
        // Every toggle of the billing checkbox re-runs the address filling with setAddress true,
        // so it always goes through setCustDetails.
        chBillSame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setInQuoteDetails(isChecked, true);
            }
        });

        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.navigateFrag(getActivity(), new CustomerProfileFrag());
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // validationSuccess shows its own toast on failure; a missing customer record at
                // this point opens the login dialog instead of saving.
                if (validationSuccess()) {
                    customer = customerDao.getCustomer();
                    if (customer == null) {
                        new LoginDialog(getActivity());
                    } else {
                        addressIds = new StringBuilder();
                        radioBtnTypes = new StringBuilder();
                        gallonValues = new StringBuilder();
                        finalAddressArrayList = new ArrayList<>();

                        // Only selected addresses are processed; each one's id is appended to
                        // addressIds and the address is added to finalAddressArrayList after its
                        // items are enriched.
                        for (Address address : addressArrayList) {
                            if (address.isSelected()) {
                                addressIds.append(address.getId()).append(",");
                                // In cylinder mode, each cylinder gets tank size and price from
                                // PropaneCylinderDao by its propane cylinder id, with empty
                                // strings when no cylinder is found.
                                if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
                                    for (int i = 0; i < address.getTankCylinderArrayList().size(); i++) {
                                        PropaneCylinder propaneCylinder = new PropaneCylinderDao(getActivity()).getCylinderByPropaneId(address.getTankCylinderArrayList().get(i).getPropaneCylinderId());
                                        address.getTankCylinderArrayList().get(i).setTankSize(propaneCylinder != null ? propaneCylinder.getTankSize() : "");
                                        address.getTankCylinderArrayList().get(i).setFuelTypePrice(propaneCylinder != null ? propaneCylinder.getPrice() : "");
                                        try {
                                            int qualtity = Integer.parseInt(address.getTankCylinderArrayList().get(i).getQuantity());
                                        } catch (Exception e) {
                                            Log.i("Quantity::", "Quantity wrong");
                                        }
                                    }
                                    finalAddressArrayList.add(address);
                                } else {
                                    // In fuel mode, each tank gets its fuel type name and price
                                    // from FuelTypeDao, with empty strings when the type is not
                                    // found.
                                    for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                                        FuelTank fuelTank = address.getFuelTypesArrayList().get(i);
                                        FuelTypes fuelTypes = new FuelTypeDao(getActivity()).getFuelTypes(address.getFuelTypesArrayList().get(i).getFuelTypeId());
                                        address.getFuelTypesArrayList().get(i).setFuelTypeName(fuelTypes != null ? fuelTypes.getName() : "");
                                        address.getFuelTypesArrayList().get(i).setFuelTypePrice(fuelTypes != null ? fuelTypes.getPrice() : "");
                                        try {
                                            if (fuelTank.getReadingValue().equalsIgnoreCase("tank_reading") && address.getFuelTypesArrayList().get(i).getTankGauge() != null && !TextUtils.isEmpty(address.getFuelTypesArrayList().get(i).getTankGauge())) {
                                                String str1 = address.getFuelTypesArrayList().get(i).getTankGauge().replaceAll("[^\\d.]", "");
                                                if (TextUtils.isEmpty(str1))
                                                    str1 = "0";
                                                float quantity = Float.parseFloat(str1);
                                            } else if (fuelTank.getReadingValue().equalsIgnoreCase("gallon") && Integer.parseInt((fuelTank.getTankGauge())) > 0) {
                                                String str1 = address.getFuelTypesArrayList().get(i).getTankGauge().replaceAll("[^\\d.]", "");
                                                if (TextUtils.isEmpty(str1))
                                                    str1 = "0";
                                                float quantity = Float.parseFloat(str1);
                                                address.getFuelTypesArrayList().get(i).setQuantity(quantity + "");
                                            }
                                        } catch (Exception e) {
                                            Log.i("Quantity Fuel::", "Quantity Fuel wrong");
                                        }
                                    }
                                    finalAddressArrayList.add(address);
                                }
                            }
                        }


                        // Runs before the gallon check below, so the selected ids and billing
                        // checkbox are stored even when that check later stops the save.
                        saveFomDataInCache();

                        // Truncates the current time in milliseconds to an int and negates it when
                        // positive, so the id is always zero or negative: a truncated value of
                        // 12345 gives -12345, while -500 stays -500.
                        int id = ((int) new Date().getTime()) > 0 ? (((int) new Date().getTime()) * (-1)) : ((int) new Date().getTime());

                        // The first formatter writes the current instant as UTC text; SSSSSS pads
                        // milliseconds to six digits, so 123 ms becomes "000123".
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z' zzz yyyy", Locale.US);
                        SimpleDateFormat originalformatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US);
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String now = formatter.format(new Date());
                        Date date = null;
                        try {
                            // originalformatter uses the default time zone, so parsing the UTC
                            // text and formatting it again gives the same UTC wall-clock digits
                            // without the trailing zone and year; if parsing fails, the current
                            // time is formatted in the default zone instead.
                            date = originalformatter.parse(now);
                            Log.i(this.getClass().getName(), "formatted Date -->>" + now);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        now = originalformatter.format(date != null ? date : new Date());

                        int customerId = new CustomerDao(getActivity()).getCustomer() != null ? new CustomerDao(getActivity()).getCustomer().getId() : 0;

                        // Only when the preference says "both" do the radio buttons decide between
                        // "FuelTank" and "CylinderTank"; otherwise the preference value is used as
                        // it stands.
                        referenceType = fuelTankCylinder.equalsIgnoreCase("both") ?
                                (rbFuelTank.isChecked() ? "FuelTank" : "CylinderTank") : fuelTankCylinder;
                        Log.e("referencetype", "=reference2=>" + referenceType);
                        String customerName = customer != null ? customer.getName() : "";
                        String phone_number = customer != null ? customer.getPhoneNumber() : "";
                        String emailAddress = customer != null ? customer.getEmail() : "";
                        boolean customerSelect = true;
                        // customerSelect starts true, so if no address is selected the save goes
                        // ahead. Each selected address of a fuel quote resets it to false and sets it
                        // back to true only if it has a tank. The last one decides the result.
                        for (Address address : addressArrayList) {
                            if (address.isSelected() && !referenceType.equalsIgnoreCase("CylinderTank")) {
                                // a selected address only counts once it has at least one fuel tank
                                customerSelect = false;
                                for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                                    FuelTank fuelTank = address.getFuelTypesArrayList().get(i);
                                    // Every character except digits and '.' is stripped before
                                    // parsing. An empty result, or a tank never touched, counts as 0 gallons.
                                    String str1 = fuelTank.getTankGauge() == null ? "" : fuelTank.getTankGauge().replaceAll("[^\\d.]", "");
                                    float gallonintValue = !TextUtils.isEmpty(str1) ? Float.parseFloat(str1) : 0;
                                    // A "gallon" reading that comes out as 0, for example gauge
                                    // "0", null or "gal", stops the whole save with a toast and
                                    // creates no quote. Other reading kinds pass even at 0.
                                    if (fuelTank.getReadingValue().equalsIgnoreCase("gallon") && gallonintValue == 0) {
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_gallon), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    customerSelect = true;
                                }
                            }
                        }
                        if (customerSelect) {
                            Log.e("abc", "==inside on click button");

                            Log.e("referencetype", "=reference3=>" + referenceType);
                            // Name, phone and email come from the stored customer record, not from
                            // the edited fields; account number, street, city, state, trimmed zip
                            // and notes come from the form, and the status starts as "Open".
                            quotation = new Quotation(id, customerId, customerName, etAccountNumber.getText().toString(), 1, phone_number, etStreetAddress.getText().toString(),
                                    emailAddress, etCity.getText().toString(), etState.getText().toString(), etZip.getText().toString().trim(),
                                    etNotes.getText().toString(), "", 0, now, now, "Open",
                                    "", invoice_title, referenceType);

                            quotation.setAddressArrayList(finalAddressArrayList);
                            Date c = Calendar.getInstance().getTime();
                            Log.e("abc", "==inside on click button date c==>" + c);

                            // The local calendar date in yyyy-MM-dd form is passed to
                            // insertGetQuotationToday together with the quote.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            String formattedDate = df.format(c);
                            Log.e("abc", "==inside on click button date formattedDate==>" + formattedDate);
                            String checkLimitFlag = quotationDoa.insertGetQuotationToday(quotation, formattedDate);

                            // Only this exact returned message counts as hitting the daily limit
                            // and gets an alert; any other result, including null, opens the
                            // progress dialog, which MyBroadcastReceiver closes later.
                            if (checkLimitFlag != null && checkLimitFlag.equalsIgnoreCase("Your daily reach limit has been crossed to 100 please try again tomorrow")) {
                                Utils.showAlert(getActivity(), checkLimitFlag);
                            } else {
                                dialog = new ProgressDialog(getActivity());
                                dialog.setMessage("Please wait...");
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.fuel_validate), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reloads the customer from CustomerDao each time; when there is none, the fields keep
     * whatever they already contain.
     */
    private void setCustomerInfo() {
        customer = customerDao.getCustomer();
        if (customer != null) {
            etFullName.setText(customer.getName());
            etEmail.setText(customer.getEmail());
            etPhone.setText(customer.getPhoneNumber());
            etAccountNumber.setText(customer.getAccountNumber());
            etStreetAddress.setText(customer.getStreet());
            etCity.setText(customer.getCity());
            etState.setText(customer.getState());
            etZip.setText(customer.getZip());
        }
    }

    /**
     * Set in onCreateView, so getInstance returns the fragment whose view was created most
     * recently and null before any view has been created.
     */
    private static GetQuotaionFrag instance;

    public static GetQuotaionFrag getInstance() {
        return instance;
    }

    /**
     * Installs a fresh layout manager and adapter over addressArrayList each time it is called;
     * cylinder mode also resets Constants.QUANTITY to 0 before building the cylinder adapter.
     */
    private void setAdapter() {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvAddressList.setLayoutManager(mLayoutManager);

        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
            Constants.QUANTITY = 0;
            cylinderAddressAdapter = new CylinderAddressAdapter(getActivity(), addressArrayList, false, false, this);
            rvAddressList.setAdapter(cylinderAddressAdapter);
        } else {
            adapter = new AddressAdapter(getActivity(), addressArrayList, 2, this);
            rvAddressList.setAdapter(adapter);
        }
    }

    /**
     * Shows the amount with a "$" prefix after Utils.roundOffTwoDecimalPlaces has formatted it.
     */
    public void setTotalGallons(float totalGal) {
        total.setText("$" + Utils.roundOffTwoDecimalPlaces(totalGal));
    }

    private CylinderAddressAdapter cylinderAddressAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Needs addressIds built by the Save handler first; it stores the selected ids, the billing
     * checkbox state and a flag that a previous form exists.
     */
    private void saveFomDataInCache() {
        sharedPref.setQUOTE_ADDRESS_SELECTED(addressIds.toString());
        sharedPref.setIS_SAME_AS_BILLING_ADDRESS_CHECK(chBillSame.isChecked());
        sharedPref.setPreviousForm(true);
    }

    /**
     * Marks the preferences as restored from a previous form and, when a recent quote exists,
     * copies its contact fields and the stored billing flag back into the form and clears the
     * notes.
     */
    private void getValueFromPreviousForm() {
        sharedPref.setPreviousFormForAddress(true);
        sharedPref.setDialogValue("yes");
        if (quotation != null) {

            etFullName.setText(quotation.getName());
            etEmail.setText(quotation.getEmailAddress());
            etAccountNumber.setText(quotation.getAccountNumber());
            etPhone.setText(quotation.getPhone());
            etStreetAddress.setText(quotation.getAddress());
            etCity.setText(quotation.getCity());
            etState.setText(quotation.getState());
            etZip.setText(quotation.getZip());
            chBillSame.setChecked(sharedPref.getIS_SAME_AS_BILLING_ADDRESS_CHECK());
            if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                llTotal.setVisibility(View.GONE);
            } else {
                llTotal.setVisibility(View.GONE);
            }
            if (rgFuelCylinder.getVisibility() == View.VISIBLE) {
                if (fuelTankCylinder.equalsIgnoreCase("FuelTank")) {
                    rbFuelTank.setChecked(true);
                } else {
                    rbCylinderTank.setChecked(true);
                }
            }
            etNotes.setText("");
            // Every address is first deselected and then reselected only if the recent quote
            // contains an address with the same id; the matching tanks or cylinders are collected
            // for the merge below.
            for (Address address : addressArrayList) {
                address.setSelected(false);
                address.setIsPrevious(false);
                ArrayList<FuelTank> fuelTankArrayList = new ArrayList<>();
                HashSet<FuelTank> tempfuelTankArrayList = new HashSet<>();

                ArrayList<TankCylinder> tankCylinderArrayList = new ArrayList<>();
                HashSet<TankCylinder> temptankCylinderArrayList = new HashSet<>();

                if (quotation.getAddressArrayList() != null && quotation.getAddressArrayList().size() > 0) {
                    for (int i = 0; i < quotation.getAddressArrayList().size(); i++) {
                        if (address.getId() == quotation.getAddressArrayList().get(i).getId()) {
                            address.setSelected(true);
                            address.setIsPrevious(true);
                            if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
                                tankCylinderArrayList.addAll(quotation.getAddressArrayList().get(i).getTankCylinderArrayList());
                            } else {
                                fuelTankArrayList.addAll(quotation.getAddressArrayList().get(i).getFuelTypesArrayList());
                            }
                        }
                    }
                }
                if (fuelTankArrayList.size() > 0) {
                    // Passing through a HashSet drops entries that the model's equals and hashCode
                    // treat as the same, so order after this is not kept.
                    tempfuelTankArrayList.addAll(fuelTankArrayList);
                    fuelTankArrayList.clear();
                    fuelTankArrayList.addAll(tempfuelTankArrayList);
                    for (int i = 0; i < fuelTankArrayList.size(); i++) {
                        FuelTank fuelTanks = fuelTankArrayList.get(i);
                        for (FuelTank fuelTank : address.getFuelTypesArrayList()) {
                            // For each stored tank, the first address tank with the same numeric
                            // id gets its gauge, reading kind and quantity; an id that is not an
                            // integer throws a NumberFormatException.
                            if (Integer.parseInt(fuelTank.getId()) == Integer.parseInt(fuelTanks.getId())) {
                                fuelTank.setTankGauge(fuelTanks.getTankGauge());
                                fuelTank.setReadingValue(fuelTanks.getReadingValue());
                                fuelTank.setQuantity(fuelTanks.getQuantity());
                                break;
                            }
                        }
                    }
                }
                if (tankCylinderArrayList.size() > 0) {
                    temptankCylinderArrayList.addAll(tankCylinderArrayList);
                    tankCylinderArrayList.clear();
                    tankCylinderArrayList.addAll(temptankCylinderArrayList);
                    // Every cylinder of the address is set to quantity "0" first, then takes the
                    // quantity of a stored cylinder with the same id, so cylinders missing from
                    // the recent quote stay at 0.
                    for (int i = 0; i < address.getTankCylinderArrayList().size(); i++) {
                        address.getTankCylinderArrayList().get(i).setQuantity("0");
                        for (int j = 0; j < tankCylinderArrayList.size(); j++) {
                            TankCylinder tankCylinder = tankCylinderArrayList.get(j);
                            if (tankCylinder.getId() == address.getTankCylinderArrayList().get(i).getId()) {
                                address.getTankCylinderArrayList().get(i).setQuantity(tankCylinder.getQuantity());
                            }
                        }
                    }
                }
            }
            setAdapter();
        }
    }


    /**
     * Checks in a fixed order and stops at the first failure with a toast: name, then email or
     * phone (either one is enough), then street, city and zip, then at least one approved address.
     * State is not checked.
     */
    private boolean validationSuccess() {
        boolean valid = false;
        String message;
        if (etFullName.getText().toString().length() == 0) {
            Utils.showToast(getActivity(), "Please enter Name");
        } else if (etEmail.getText().toString().length() != 0 || etPhone.getText().toString().length() != 0) {
            if (etStreetAddress.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), "Please enter street address");
            } else if (etCity.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), "Please enter city");
            } else if (etZip.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), "Please enter zip");
            } else {
                if (addressArrayList.size() == 0) {
                    message = "Please add one address atleast";
                    Utils.showToast(getActivity(), message);
                } else {
                    valid = true;
                }
            }
        } else {
            Utils.showToast(getActivity(), "Please enter Email/Phone number");
        }
        return valid;
    }

    /**
     * With setAddress false, the first selected address decides: if it is billed the same (from
     * the stored flag after a restored form, or true otherwise), its street, city, state and zip
     * fill the fields. Every call here passes true and goes straight to setCustDetails.
     */
    public void setInQuoteDetails(boolean isChecked, boolean setAddress) {
        boolean previousAddress = false;
        int index = 0;
        if (!setAddress && addressArrayList != null && addressArrayList.size() > 0) {
            for (int i = 0; i < addressArrayList.size(); i++) {
                if (addressArrayList.get(i).isSelected()) {
                    if (sharedPref.getIsPreviousFormForAddress()) {
                        previousAddress = sharedPref.getIS_SAME_AS_BILLING_ADDRESS_CHECK();
                        chBillSame.setChecked(sharedPref.getIS_SAME_AS_BILLING_ADDRESS_CHECK());
                    } else {
                        previousAddress = true;
                        chBillSame.setChecked(true);
                    }
                    index = i;
                    break;
                }
            }
            if (previousAddress) {
                etStreetAddress.setText(addressArrayList.get(index).getStreet());
                etCity.setText(addressArrayList.get(index).getCity());
                etState.setText(addressArrayList.get(index).getState());
                etZip.setText(addressArrayList.get(index).getZip());
            } else {
                chBillSame.setChecked(isChecked);
                setCustDetails(isChecked);
            }
        } else {
            setCustDetails(isChecked);
        }
    }

    /**
     * When checked, the first selected address fills the billing fields unless a restored form
     * stored "not same"; with no selected address, or when unchecked, the customer's profile
     * address is used.
     */
    public void setCustDetails(boolean isChecked) {

        if (isChecked) {
            boolean previousAddress = false;
            int index = 0;
            if (addressArrayList != null && addressArrayList.size() > 0) {
                for (int i = 0; i < addressArrayList.size(); i++) {
                    if (addressArrayList.get(i).isSelected()) {
                        // Calling setChecked(false) from inside the checkbox listener fires the
                        // listener again with false, so the customer address is written during
                        // that nested call before this call continues.
                        if (sharedPref.getIsPreviousFormForAddress()) {
                            previousAddress = sharedPref.getIS_SAME_AS_BILLING_ADDRESS_CHECK();
                            chBillSame.setChecked(sharedPref.getIS_SAME_AS_BILLING_ADDRESS_CHECK());
                        } else {
                            previousAddress = true;
                            chBillSame.setChecked(true);
                        }
                        index = i;
                        break;
                    }
                }
            }
            // Example: addresses A (not selected) and B (selected) with no restored form, checkbox
            // checked: the loop stops at B, ticks the box, and B's street, city, state and zip
            // fill the fields.
            if (previousAddress) {
                setAddress(addressArrayList.get(index).getStreet(),
                        addressArrayList.get(index).getCity(),
                        addressArrayList.get(index).getState(),
                        addressArrayList.get(index).getZip());
            } else if (customer != null) {
                setAddress(customer.getStreet(), customer.getCity(), customer.getState(), customer.getZip());
            }
        } else if (customer != null) {
            setAddress(customer.getStreet(), customer.getCity(), customer.getState(), customer.getZip());
        }
    }

    private void setAddress(String street, String city, String state, String zip) {
        etStreetAddress.setText(street);
        etCity.setText(city);
        etState.setText(state);
        etZip.setText(zip);
    }

    @Override
    public void onGettingCheckedState(ArrayList<Address> addressArrayList) {
    }

    @Override
    public void onSuccessCallback(String emailORsms) {
        // Only "exit" acts: it clears the zip field, empties the back stack and opens
        // PreviousQuotesFrag. "add_more" and any other value leave the screen as it is.
        if (!emailORsms.equals("add_more")) {
            if (emailORsms.equals("exit")) {
                etZip.setText("");
                Utils.clearBackStackFragment(getActivity().getSupportFragmentManager());
                Utils.navigateFrag(getActivity(), new PreviousQuotesFrag());
            }
        }
    }

    @Override
    public void getQuanityValue(String quality, int position, int itemPosition) {

    }

    @Override
    public void getRemove(boolean isRemove, int position, int itemPosition) {

    }

    /**
     * Receives the completion broadcast registered in onCreateView; its ACTION string must match
     * the one used by whatever sends the broadcast.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.example.ACTION_SOMETHING";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The message is always stored in Constants.MESSAGE, but the SuccessDialog appears
            // only when the Save progress dialog is still showing, so a broadcast with no pending
            // save changes nothing on screen.
            Constants.MESSAGE = intent.getStringExtra("dataToPass");
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                AddressAdapter.isFuelUpdateDialogShow = false;
                successDialog = new SuccessDialog(getActivity(), Constants.MESSAGE, iSucessDialog, GetQuotaionFrag.this);
                successDialog.show();
            }
        }
    }

    /**
     * Opens CustomerProfileFrag on top of this fragment, with arguments asking it to open its edit
     * dialog for the given address and passing the current fuel/cylinder mode as referenceType.
     */
    public void openQuoteDirectEditProfileDialog(int addressId) {
        Bundle bundle = new Bundle();
        bundle.putString("OpenEditDialog", "openDialog");
        bundle.putInt("addressId", addressId);
        bundle.putString("referenceType", fuelTankCylinder);
        Fragment fragment = new CustomerProfileFrag();
        fragment.setArguments(bundle);
        Utils.navigateFragAdd(getActivity(), fragment);
    }

    @Override
    public void onNewAddress() {
        setAdapter();
    }
}
