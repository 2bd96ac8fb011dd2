/*
 * Drives the delivery order form: it loads the signed-in customer's saved addresses with their
 * fuel tanks or propane cylinders, lets the user pick addresses and quantities, and fills the
 * contact and billing fields. Pressing the preview button checks the billing fields, shows a
 * progress dialog and sends a price request built from the fuel tanks of every loaded address.
 * MyBroadcast then receives either a new invoice title or a price reply. On a usable reply it
 * builds an OrderDelivery from the form and the selected addresses, saves the form to
 * SharedPrefDelivery and opens PreviewOrderPaymentInvoiceFrag. The field fuelTankCylinder
 * (FuelTank, CylinderTank or both) picks the tank or cylinder path throughout, and
 * addressArrayList is the list that the adapters, the totals and the order building all read and
 * change.
 */
package com.welnelor.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CompanyDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DeliveryZipDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.Company;
import com.welnelor.Model.Coupon;
import com.welnelor.Model.Customer;
import com.welnelor.Model.DeliveryZip;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.Quotation;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.GenericTextWatcher;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.GetCheckedState;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.dbadapter.CylinderAdapter;
import com.welnelor.dbadapter.CylinderAddressAdapter;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.server.GetDeliveryPrice;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryFrag extends Fragment implements IServerRequest, CylinderAdapter.GetQuantity, GetCheckedState, AddNewAddressDialog.IAddNewAddressDialog {

    /**
     * Set whenever onCreateView inflates the layout, and returned by getInstance; it stays null
     * until the first inflate.
     */
    private static DeliveryFrag instance;
    /**
     * Cached root view. onCreateView builds the form only while this is null, so coming back to
     * the fragment reuses the filled form instead of loading it again.
     */
    private View view;
    private LinearLayout llMain, llNoAddress, llTotalCost, llCouponApply, llQty;
    private RecyclerView rvAddressList;
    private CheckBox chFillFromPrevious;
    private CheckBox chBillSame;
    private EditText etName, etEmail, etPhone, etCompanyName;
    private EditText etBillingStreetAddress, etBillingCity, etBillingState, etBillingZip;
    private EditText etDeliveryStreetAddress, etDeliveryCity, etDeliveryState, etDeliveryNote, etDeliveryAccountNo;
    private AppCompatAutoCompleteTextView etDeliveryZip;

    private Button btnAddNew, btnGetDelivery;

    private Spinner spPaymentType;

    private CylinderAddressAdapter cylinderAddressAdapter;

    /**
     * Reassigned by the total methods to the cylinder list of the address they handled last; it is
     * the same list object held by that address in addressArrayList.
     */
    private ArrayList<TankCylinder> tankCylinderArrayList;
    private AddressAdapter addressAdapter;
    private Company company;

    private TextView tvTotalAmountGallons, tvDiscountApply, tvTitle, tvTotalQty, tvNoAddress;

    private DeliveryZipDao deliveryZipDao;
    private AddressDao addressDao;
    private CustomerDao customerDao;
    private Customer customer;
    private Quotation quotation;
    private OrderDelivery order;

    private ProgressDialog progressDialog;

    private ArrayList<DeliveryZip> deliveryZipArrayList;
    private ArrayList<Address> addressArrayList;
    private ArrayList<String> fuelTypes = new ArrayList<>();

    private ArrayList<String> tankGaugeReadings;
    /**
     * Rebuilt for each price reply in MyBroadcast and saved by SaveFormInformation. For fuel
     * address 7 with one gallon tank of 100, addressIds is "7,", radioBtnTypes "7,gallon,/" and
     * gallonValues "7,100.0,/".
     */
    private StringBuilder addressIds, radioBtnTypes, gallonValues;

    private SharedPrefDelivery sharedPrefDelivery;
    /**
     * sPerfs and sPref both start on the default preferences; getPriceRequest later points sPref
     * at the Constants.GCM_PREF store. sEdit is always the editor last taken from the default
     * store, and MyBroadcast and SaveFormInformation commit through it.
     */
    private SharedPreferences sPref;
    private SharedPreferences.Editor sEdit;
    private SharedPreferences sPerfs;

    private ArrayAdapter<DeliveryZip> adapter;
    /**
     * Position given by the last setQuantity or showTotal call; setFinalTotalByQuantity writes the
     * cylinder list back at this index.
     */
    private int addressPos;
    private BroadcastReceiver receiver;
    /**
     * showTotal appends the cylinders of the address on every call, and nothing in this class
     * clears the list, so it keeps growing.
     */
    private ArrayList<TankCylinder> tempTankCylinderArrayList = new ArrayList<>();
    /**
     * Collects the quotation or recent-order addresses whose ids match a stored address; when it
     * is not empty it replaces addressArrayList wholesale.
     */
    private ArrayList<Address> finalAaddressArrayList = new ArrayList<>();
    private RadioGroup rgFuelCylinder;
    private RadioButton rbFuelTank, rbCylinderTank;
    /**
     * Fuel type records from FuelTypeDao; addValueInFuelType copies their names into fuelTypes
     * behind a prompt at index 0.
     */
    private ArrayList<FuelTypes> FfuelTypes = new ArrayList<>();
    private FuelTypeDao fuelTypeDao;
    private Coupon coupon;
    private String invoice_title;
    /**
     * fuelTankCylinder starts from the "fuelCylindeTank_" preference as FuelTank, CylinderTank or
     * both, and the radio buttons can change it; referenceType is the resolved value stamped on
     * the order.
     */
    private String fuelTankCylinder, referenceType;
    /**
     * Public static flag read by the zip watcher when five characters are typed; no code in this
     * class sets it.
     */
    public static boolean isExitZip = false;
    private String currentFuelTank;
    private ArrayAdapter<String> paymentTypeAdapter;
    private String paymentType = "";
    /**
     * Running sums from setFinalTotalByQuantityEdit: quantityPrice is the cylinder cost and
     * finalQuant the unit count. finalCost is only ever reset to 0.
     */
    private float quantityPrice = 0, finalQuant = 0, finalCost = 0;
    private ArrayList<String> paymentList = new ArrayList<>();
    /**
     * Counts selected fuel addresses that hold a fuel type FuelTypeDao can't find. Each preview
     * click resets it, and any nonzero value makes MyBroadcast show the select_fuel_type toast
     * instead of opening the preview.
     */
    private int count = 0;
    private boolean isPrice = false;
    /**
     * Prices from the last usable reply; they are passed on to the preview under Utils.PRICE.
     */
    private JSONArray jsonPriceArrayList = new JSONArray();
    private IServerRequest iServerRequest;

    /**
     * Each return to the front registers this form for HomeActivity's selection callbacks and sets
     * Constants.CURRENT_FRAGMENT to 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Price replies reach the form only while its view is shown; a form left for another screen
     * would otherwise open a preview of its own as well.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call at the end of onCreateView, which runs every time
        // the view is created again, even when the cached view is reused, so register and
        // unregister alternate.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.delivery, container, false);

            // Set only on the first build; the cached view path skips it.
            instance = this;
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");

            sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sEdit = sPerfs.edit();
            paymentType = sPerfs.getString("payment_", "");
            Log.e("paymentType", "paymentType=====" + paymentType);

            sharedPrefDelivery = new SharedPrefDelivery(getActivity());
            customerDao = new CustomerDao(getActivity());

            // Each fresh build resets this to "no"; getValueFromPreviousForm sets it to "yes", and
            // a change of the fuel/cylinder radio button sets it back to "no".
            sharedPrefDelivery.setDialogValue("no");


            // MyBroadcast is an inner class, so it reads and writes this form's fields directly.
            // It is created once with the view and registered below on each onCreateView.
            receiver = new MyBroadcast();

            btnGetDelivery = (Button) view.findViewById(R.id.btn_get_delivery);
            iServerRequest = this;
            invoice_title = sPerfs.getString("invoice_title_", "");
            fuelTankCylinder = sPerfs.getString("fuelCylindeTank_", "");

            // Both arguments are optional JSON: a coupon under CouponFrag.DISCOUNT_VALUE and a
            // quotation under Utils.QUOTE_DATA. Gson returns null for a missing string. They must
            // be parsed before initView, which reads both.
            Bundle bundle = getArguments();
            if (bundle != null) {
                coupon = new Gson().fromJson(bundle.getString(CouponFrag.DISCOUNT_VALUE), Coupon.class);
                quotation = new Gson().fromJson(bundle.getString(Utils.QUOTE_DATA), Quotation.class);
            }
            // Needs btnGetDelivery and invoice_title, which is why it runs after both are set.
            setTitleInvoice();
            fuelTypeDao = new FuelTypeDao(getActivity());
            FfuelTypes = fuelTypeDao.getFuelTypes();
            addValueInFuelType();

            // The same default store, reached through HomeActivity; the editor taken here replaces
            // the one from sPerfs.
            sPref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.getInstance());
            sEdit = sPref.edit();
            initView(view);
        }
        // From Android 13 the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, new IntentFilter(MyBroadcast.ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, new IntentFilter(MyBroadcast.ACTION));
        }

        return view;
    }

    /**
     * The button label follows the invoice title: empty gives "Preview Invoice", "EstimateGallon"
     * (any case) gives "Preview Estimate", and a title such as "Quote" gives "Preview Quote".
     * MyBroadcast calls this again when a new title arrives.
     */
    private void setTitleInvoice() {
        if (TextUtils.isEmpty(invoice_title)) {
            btnGetDelivery.setText("Preview Invoice");
        } else if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
            btnGetDelivery.setText("Preview Estimate");
        } else {
            btnGetDelivery.setText("Preview " + invoice_title);
        }
    }

    /**
     * Stores a typed cylinder quantity in the address at pos. The addressId argument is matched
     * against each cylinder's getPropaneCylinderId, and only the first match is set. The amount
     * shown is then recomputed over all selected addresses, not just this one.
     */
    public void setQuantity(String value, int addressId, int pos, Address address) {
        this.addressPos = pos;
        // The guard checks the address argument's cylinder list, but the loop walks the list of
        // addressArrayList at pos.
        if (addressArrayList != null && addressArrayList.size() > 0 && address.getTankCylinderArrayList() != null && address.getTankCylinderArrayList().size() > 0) {
            for (int i = 0; i < addressArrayList.get(pos).getTankCylinderArrayList().size(); i++) {
                if (addressArrayList.get(pos).getTankCylinderArrayList().get(i).getPropaneCylinderId() == addressId) {
                    addressArrayList.get(pos).getTankCylinderArrayList().get(i).setQuantity(value);
                    break;
                }
            }
        }

        // Shown without a dollar sign, unlike setTotalGallons.
        tvTotalAmountGallons.setText(Utils.roundOffTwoDecimalPlaces(setFinalTotalByQuantityEdit()) + "");
    }

    public void setFinalQuantity(int qty) {
        tvTotalQty.setText(qty + "");
    }

    /**
     * Sums price times quantity over every cylinder of every selected address, reading each price
     * from PropaneCylinderDao. Cylinders missing from the DAO add nothing, and an empty quantity
     * counts as 0. It writes the unit count to tvTotalQty and returns the cost for the caller to
     * show. It assumes addressArrayList is not null.
     */
    private float setFinalTotalByQuantityEdit() {
        quantityPrice = (float) 0.0;
        finalQuant = (float) 0.0;
        finalCost = 0;
        tvTotalAmountGallons.setText("");

        for (int aa = 0; aa < addressArrayList.size(); aa++) {
            Address address = addressArrayList.get(aa);
            if (address.isSelected()) {
                tankCylinderArrayList = address.getTankCylinderArrayList();
                for (int tt = 0; tt < tankCylinderArrayList.size(); tt++) {
                    TankCylinder tankCylinder = tankCylinderArrayList.get(tt);
                    PropaneCylinder propaneCylinder = new PropaneCylinderDao(getActivity()).getCylinderByPropaneId(tankCylinder.getPropaneCylinderId());
                    if (propaneCylinder != null) {

                            // For example, cylinders priced "12.50" with quantity "2" and "20"
                            // with quantity "1" give 12.5×2 + 20×1 = 45.0 and a unit count of 3. A
                            // quantity like "abc" throws NumberFormatException out of this method.
                            quantityPrice = quantityPrice + (Float.parseFloat(propaneCylinder.getPrice()) * Float.parseFloat(TextUtils.isEmpty(tankCylinder.getQuantity()) ? "0" : tankCylinder.getQuantity()));
                            finalQuant = finalQuant + (Float.parseFloat(TextUtils.isEmpty(tankCylinder.getQuantity()) ? "0" : tankCylinder.getQuantity()));

                    }
                }
            }
        }
        // "%.0f" shows the float sum with no decimals, so 3.0 appears as "3"; validationSuccess
        // compares this text with "0".
        tvTotalQty.setText(String.format("%.0f", finalQuant));
        return quantityPrice;
    }

    /**
     * Called with the address whose check state changed; it records pos and shows the recomputed
     * total rounded to two places.
     */
    public void showTotal(Address address, boolean isChecked, int pos) {
        this.addressPos = pos;
        tempTankCylinderArrayList.addAll(address.getTankCylinderArrayList());

        tvTotalAmountGallons.setText(Utils.roundOffTwoDecimalPlaces(setFinalTotalByQuantity(address, addressPos, isChecked)) + "");
    }

    public void openProfile() {
        Utils.navigateFrag(getActivity(), new CustomerProfileFrag());
    }


    @Override
    public void onGettingCheckedState(ArrayList<Address> addressArrayList) {
        int checkedValue = 0;
        for (Address address : addressArrayList) {
            if (address.isSelected()) checkedValue += 1;
        }
        if (checkedValue <= 0) {
            tvTotalQty.setText("0");
            tvTotalAmountGallons.setText("0.00");

        }
    }

    /**
     * Shown when a price reply can't be used. "Ok" only closes it; "Contact" dials the company's
     * phone number when a company record exists.
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.marathon_price_error_msg)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .setNegativeButton("Contact ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (company != null) {
                            // ACTION_CALL places the call directly, which Android allows only when
                            // the app holds the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + company.getPhoneNumber()));
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public static DeliveryFrag getInstance() {
        return instance;
    }

    /**
     * Opens the profile screen asking it to open its edit dialog. The position is passed under the
     * "addressId" key and the current fuelTankCylinder under "referenceType".
     */
    public void openDirectEditProfileDialog(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("OpenEditDialog", "openDialog");
        bundle.putInt("addressId", position);
        bundle.putString("referenceType", fuelTankCylinder);
        CustomerProfileFrag profileFrag = new CustomerProfileFrag();
        profileFrag.setArguments(bundle);
        Utils.navigateFragAdd(getActivity(), profileFrag);
    }

    /**
     * Shows the total with a dollar sign, rounded to two places.
     */
    public void setTotalGallons(float total) {
        tvTotalAmountGallons.setText("$" + Utils.roundOffTwoDecimalPlaces(total));
    }


    /**
     * Handles both broadcasts this form listens for. One carries only a "type" extra with a new
     * invoice title; the other carries a "prices" extra with the price reply. That reply is turned
     * into an order and, when every check passes, the preview screen is opened. Any exception
     * while doing so dismisses the progress dialog and shows the price error alert.
     */
    public class MyBroadcast extends BroadcastReceiver {

        /**
         * The sender must use this exact action; onCreateView filters on it.
         */
        public static final String ACTION = "com.example.ACTION_ESTIMATE";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String invoiceTitle = intent.getStringExtra("type");
                // The settings broadcast carries the invoice title as "type" and no prices
                if (invoiceTitle != null) {
                    // The title is saved to the default preferences so later builds read it in
                    // onCreateView.
                    sEdit.putString("invoice_title_", invoiceTitle);
                    sEdit.commit();
                    invoice_title = invoiceTitle;
                    setTitleInvoice();
                    return;
                }


                // The extra is JSON text for an object that should hold a "prices" array. If the
                // extra is missing, toString throws and the outer catch shows the alert.
                JSONObject object = new JSONObject(intent.getExtras().get("prices").toString());

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                isPrice = true;

                // optJSONArray returns null when the key is absent or is not an array; both cases
                // show the alert.
                JSONArray jsonArray = object.optJSONArray("prices");
                if (jsonArray == null) {
                    showAlertDialog();
                } else if (jsonArray.length() <= 0 && !fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
                    // A cylinder order is priced from the stored cylinders, so it needs no fuel prices
                    showAlertDialog();
                } else {
                    jsonPriceArrayList = jsonArray;
                    // Casts the clock in milliseconds to int, keeping the low 32 bits, and negates
                    // that value when it reads as positive. The local order id is therefore
                    // negative.
                    int id = (int) new Date().getTime() > 0 ? (int) new Date().getTime() * -1 : (int) new Date().getTime();

                    // Formats the current time in UTC with a trailing zone and year, then parses
                    // it back with the shorter pattern, which ignores the trailing text and reads
                    // the fields in the device zone. Formatting again in the device zone gives
                    // back the UTC clock digits. SSSSSS pads milliseconds to six digits, so 45 ms
                    // reads as 000045.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z' zzz yyyy", Locale.US);
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US);

                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String formatted = format.format(new Date());
                    Date date = null;
                    try {
                        date = format1.parse(formatted);
                        Log.i(getClass().getName(), "formatted Date -->>" + formatted);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If the parse failed, the device's local time is formatted instead.
                    String localTimeZoneDate = format1.format(date != null ? date : new Date());

                    // A missing customer record throws here, and the outer catch shows the alert.
                    int customerSId = customerDao.getCustomer().getId();

                    // With "both", the radio button decides: FuelTank when rbFuelTank is checked,
                    // else CylinderTank. Any other value is used as it stands.
                    referenceType = fuelTankCylinder.equalsIgnoreCase("both") ? rbFuelTank.isChecked() ? "FuelTank" : "CylinderTank" : fuelTankCylinder;
                    // Built from the customer record (name, email, phone, account number), the
                    // company name or empty text, the delivery and billing fields, the note, the
                    // UTC timestamp twice, the payment spinner's label, the status "Open",
                    // referenceType, invoice_title and the quotation's server id or 0.
                    order = new OrderDelivery(id, customerSId, customer.getName(), customer.getEmail(), company != null ? company.getName() : "", customer.getPhoneNumber(), etDeliveryStreetAddress.getText().toString().trim(), etDeliveryCity.getText().toString().trim(), etDeliveryState.getText().toString(), etDeliveryZip.getText().toString().trim(), etBillingStreetAddress.getText().toString().trim(), etBillingCity.getText().toString().trim(), etBillingState.getText().toString().trim(), etBillingZip.getText().toString().trim(), etDeliveryNote.getText().toString().trim(), 0, localTimeZoneDate, localTimeZoneDate, spPaymentType.getSelectedItem().toString(), "Open", customer.getAccountNumber(), 0, "", "", "", "", referenceType, invoice_title, quotation != null ? quotation.getServerId() : 0);
                    // The order starts with no addresses; the loop below adds only addresses that
                    // have a positive cylinder quantity or at least one valid fuel entry.
                    order.setAddressArrayList(new ArrayList<Address>());
                    addressIds = new StringBuilder();
                    radioBtnTypes = new StringBuilder();
                    gallonValues = new StringBuilder();

                    // isCheck records that any address is selected. count1 counts gallon tanks
                    // that produced no usable gallon value.
                    boolean isCheck = false;
                    int count1 = 0;
                    for (Address address : addressArrayList) {
                        int countQty = 0;
                        if (address.isSelected()) {
                            isCheck = true;
                            addressIds.append(address.getId()).append(",");
                            // The branch follows fuelTankCylinder, which the radio listener has
                            // already set to FuelTank or CylinderTank when the setting is "both".
                            if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
                                for (int i = 0; i < address.getTankCylinderArrayList().size(); i++) {
                                    PropaneCylinder propaneCylinder = new PropaneCylinderDao(getActivity()).getCylinderByPropaneId(address.getTankCylinderArrayList().get(i).getPropaneCylinderId());
                                    // Copies size and price from the cylinder table onto the
                                    // order's cylinder; a cylinder missing from the table gets
                                    // empty text.
                                    address.getTankCylinderArrayList().get(i).setTankSize(propaneCylinder == null ? "" : propaneCylinder.getTankSize());
                                    address.getTankCylinderArrayList().get(i).setFuelTypePrice(propaneCylinder == null ? "" : propaneCylinder.getPrice());
                                    int qty = 0;
                                    try {
                                        // Only whole numbers parse, so "2.5" or empty text counts
                                        // as 0 and only logs.
                                        qty = Integer.parseInt(address.getTankCylinderArrayList().get(i).getQuantity());
                                    } catch (Exception e) {
                                        Log.i("Quantity::", "Quantity wrong");
                                    }
                                    // One cylinder with a quantity above 0 is enough to add the
                                    // address to the order.
                                    if (qty > 0)
                                        countQty = 1;
                                }
                                if (countQty != 0) {
                                    order.getAddressArrayList().add(address);
                                }
                            } else {
                                // Each fuel address opens its section in both strings with its id.
                                radioBtnTypes.append(address.getId()).append(",");
                                gallonValues.append(address.getId()).append(",");
                                boolean isCount = false;
                                for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                                    FuelTank fuelTank = address.getFuelTypesArrayList().get(i);  //complete details of fuel type in address
                                    FuelTypes fuelTypes = new FuelTypeDao(getActivity()).getFuelTypes(address.getFuelTypesArrayList().get(i).getFuelTypeId());
                                    address.getFuelTypesArrayList().get(i).setFuelTypeName(fuelTypes == null ? "" : fuelTypes.getName());
                                    address.getFuelTypesArrayList().get(i).setFuelTypePrice(fuelTypes == null ? "" : fuelTypes.getPrice());

                                    float qty = 0;
                                    float qty1 = 0;
                                    // qty1 is parsed from the raw gauge text without stripping, so
                                    // text like "100 gal" throws out to the outer catch.
                                    if (fuelTank.getReadingValue().equalsIgnoreCase("gallon"))
                                        qty1 = !TextUtils.isEmpty(fuelTank.getTankGauge()) ? Float.parseFloat(fuelTank.getTankGauge()) : 0;
                                    // set when neither a tank reading nor a gallon value was given
                                    boolean isInvalid = false;
                                    try {
                                        // Non-digit, non-dot characters are stripped from the
                                        // gauge: "50%" becomes "50" and "More than 70%" becomes
                                        // "70". A reading such as "Out Of Propane" strips to empty
                                        // text and counts as 0.
                                        if (fuelTank.getReadingValue().equalsIgnoreCase("tank_reading") && address.getFuelTypesArrayList().get(i).getTankGauge() != null && !TextUtils.isEmpty(address.getFuelTypesArrayList().get(i).getTankGauge())) {
                                            String getNumber = "0";
                                            String str1 = address.getFuelTypesArrayList().get(i).getTankGauge().replaceAll("[^\\d.]", "");
                                            if (!TextUtils.isEmpty(str1)) getNumber = str1;
                                            qty = Float.parseFloat(getNumber);
                                        } else if (fuelTank.getReadingValue().equalsIgnoreCase("gallon") && qty1 > 0) {
                                            String getNumber = "0";
                                            String str1 = address.getFuelTypesArrayList().get(i).getTankGauge().replaceAll("[^\\d.]", "");
                                            if (!TextUtils.isEmpty(str1)) getNumber = str1;
                                            qty = Float.parseFloat(getNumber);
                                            address.getFuelTypesArrayList().get(i).setQuantity(qty + "");
                                        } else {
                                            isInvalid = true;
                                            qty = 0;
                                        }
                                    } catch (Exception e) {
                                        Log.i("Quantity Fuel::", "Quantity Fuel wrong");
                                    }
                                    boolean isAdded = false;
                                    // Gallon entries need a value; tank readings are accepted at 0
                                    // or above. Both append their kind and value to the section.
                                    if (address.getFuelTypesArrayList().get(i).getReadingValue().equalsIgnoreCase("gallon") && !isInvalid) {
                                        radioBtnTypes.append("gallon").append(",");
                                        gallonValues.append(qty).append(",");
                                        isAdded = true;
                                        isCount = true;
                                    } else if (address.getFuelTypesArrayList().get(i).getReadingValue().equalsIgnoreCase("tank_reading") && qty >= 0 && !isInvalid) {
                                        radioBtnTypes.append("tank_reading").append(",");
                                        gallonValues.append(qty).append(",");
                                        isAdded = true;
                                        isCount = true;
                                    }
                                    // A gallon tank with no usable value blocks the preview with
                                    // the select_gallon toast.
                                    if (address.getFuelTypesArrayList().get(i).getReadingValue().equalsIgnoreCase("gallon") && !isAdded) {
                                        count1++;
                                    }
                                }
                                // Both builders exist at this point, so every fuel address section
                                // is closed with a slash.
                                if (radioBtnTypes != null && gallonValues != null) {
                                    radioBtnTypes.append("/");
                                    gallonValues.append("/");
                                }
                                if (isCount)
                                    order.getAddressArrayList().add(address);

                                // Counts the address once, in the count field, if any of its fuel
                                // types is missing from FuelTypeDao.
                                for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                                    try {
                                        if (new FuelTypeDao(getContext()).getFuelTypes(address.getFuelTypesArrayList().get(i).getFuelTypeId()) == null) {
                                            count += 1;
                                            break;
                                        }
                                    } catch (Exception e) {
                                        Log.i("Tank Fuel::", "======>" + e.getMessage());
                                    }
                                }
                            }
                        }

                    }

                    // Runs after the loop because it saves addressIds, radioBtnTypes and
                    // gallonValues, which the loop creates. It also runs when the checks below
                    // then stop the preview.
                    SaveFormInformation();
                    // Checked in order: no selected address, then unknown fuel types, then gallon
                    // tanks without a value. Each shows its toast; only when all pass does the
                    // preview open.
                    if (isCheck) {
                        if (count == 0) {
                            if (count1 > 0) {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_gallon), Toast.LENGTH_SHORT).show();
                            } else {
                                if (isPrice) {
                                    Bundle bundle = new Bundle();
                                    // The preview gets the order and the coupon as JSON, the fuel
                                    // option setting and the raw price array as text.
                                    bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(order));
                                    bundle.putString(CouponFrag.DISCOUNT_VALUE, new Gson().toJson(coupon));
                                    bundle.putString(Utils.FUEL_OPTION, fuelTankCylinder);
                                    if (jsonPriceArrayList != null) {
                                        bundle.putString(Utils.PRICE, jsonPriceArrayList.toString());
                                    }
                                    PreviewOrderPaymentInvoiceFrag previewOrderPaymentInvoiceFrag = new PreviewOrderPaymentInvoiceFrag();
                                    previewOrderPaymentInvoiceFrag.setArguments(bundle);
                                    Utils.navigateFragAdd(getActivity(), previewOrderPaymentInvoiceFrag);
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_fuel_type), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_address), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Any failure while parsing or building lands here: the dialog is closed and the
                // price alert shown.
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                showAlertDialog();
            }
        }
    }

    /**
     * Two fuel types give three entries: the prompt at index 0, then the two names.
     */
    private void addValueInFuelType() {
        fuelTypes.clear();
        fuelTypes.add(0, "Select Fuel Type");
        for (int i = 0; i < FfuelTypes.size(); i++) {
            fuelTypes.add(FfuelTypes.get(i).getName());
        }
    }


    private void setTitle() {
        tvTitle.setText(getResources().getString(R.string.confirm_order));
    }

    /**
     * Binds the views and fills the form from the customer, the quotation or the last saved form.
     * It picks the address adapter and sets the button and checkbox listeners. It runs once per
     * cached view, after coupon, quotation and invoice_title are known.
     */
    private void initView(View view) {

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        setTitle();
        chFillFromPrevious = (CheckBox) view.findViewById(R.id.chFillPrevious);
        chBillSame = (CheckBox) view.findViewById(R.id.chBillingDetails);

        etName = (EditText) view.findViewById(R.id.et_name);
        etEmail = (EditText) view.findViewById(R.id.et_email);
        etPhone = (EditText) view.findViewById(R.id.et_phone);
        etCompanyName = (EditText) view.findViewById(R.id.et_company_name);

        etBillingStreetAddress = (EditText) view.findViewById(R.id.et_address);
        etBillingCity = (EditText) view.findViewById(R.id.et_city);
        etBillingState = (EditText) view.findViewById(R.id.et_state);
        etBillingZip = (EditText) view.findViewById(R.id.et_zip);

        etDeliveryStreetAddress = (EditText) view.findViewById(R.id.et_delivery_address);
        etDeliveryCity = (EditText) view.findViewById(R.id.et_delivery_city);
        etDeliveryState = (EditText) view.findViewById(R.id.et_delivery_state);
        etDeliveryZip = (AppCompatAutoCompleteTextView) view.findViewById(R.id.et_delivery_zip);
        etDeliveryNote = (EditText) view.findViewById(R.id.et_delivery_note);
        etDeliveryAccountNo = (EditText) view.findViewById(R.id.et_account_number);

        llMain = (LinearLayout) view.findViewById(R.id.ll_main);

        rvAddressList = (RecyclerView) view.findViewById(R.id.rv_address_list_delivery);
        llNoAddress = (LinearLayout) view.findViewById(R.id.ll_no_address);
        btnAddNew = (Button) view.findViewById(R.id.btn_add_new);

        tvTotalAmountGallons = (TextView) view.findViewById(R.id.tv_total_amount_gallons);
        llTotalCost = (LinearLayout) view.findViewById(R.id.ll_total_cost);

        llCouponApply = (LinearLayout) view.findViewById(R.id.ll_coupon_apply);
        tvDiscountApply = (TextView) view.findViewById(R.id.tv_discount_apply);
        llQty = (LinearLayout) view.findViewById(R.id.ll_total_qty);
        tvTotalQty = (TextView) view.findViewById(R.id.tv_total_qty);

        rgFuelCylinder = (RadioGroup) view.findViewById(R.id.rg_fuel_cylinder);
        rbFuelTank = (RadioButton) view.findViewById(R.id.rb_fuel_tank);
        rbCylinderTank = (RadioButton) view.findViewById(R.id.rb_cylinder);

        tvNoAddress = (TextView) view.findViewById(R.id.tv_no_address);
        rgFuelCylinder.setVisibility(View.GONE);

        Utils.hideSoftKeyboard(getActivity(), llMain);
        // An "amount" coupon of 5 reads "$5 off"; any other type of 10 reads "10% off".
        if (coupon != null && coupon.getDiscount().length() > 0) {
            llCouponApply.setVisibility(View.VISIBLE);
            tvDiscountApply.setText(coupon.getType().equalsIgnoreCase("amount") ? ("$" + coupon.getDiscount() + " off") : (coupon.getDiscount() + "% off"));
        }
        etPhone.addTextChangedListener(new GenericTextWatcher(etPhone));
        // A missing company record leaves the company name empty and the Contact button of the
        // price alert without effect.
        company = new CompanyDao(getActivity()).getCompanyDetails();
        etCompanyName.setText(company != null ? company.getName() : "");

        spPaymentType = (Spinner) view.findViewById(R.id.sp_payment_type);


        etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        deliveryZipDao = new DeliveryZipDao(getActivity());
        addressDao = new AddressDao(getActivity());

        customer = customerDao.getCustomer();

        if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
            llTotalCost.setVisibility(View.GONE);
        } else {
            llTotalCost.setVisibility(View.GONE);
        }

        // The total cost row ends up hidden on every path here.
        llTotalCost.setVisibility(View.GONE);
        // Without a customer record, addressArrayList stays null and the later checks fall through
        // to the "no address" message.
        if (customer != null) {
            addressArrayList = addressDao.getAddress();
            for (int j = 0; j < addressArrayList.size(); j++) {
                Address address = addressArrayList.get(j);
                ArrayList<FuelTank> fuelTankArrayList = new ArrayList<>();
                // With a quotation, each stored address takes the fuel tanks of the quoted address
                // with the same id, and the quoted address object is collected into
                // finalAaddressArrayList.
                if (quotation != null) {
                    for (int l = 0; l < quotation.getAddressArrayList().size(); l++) {
                        setAddressList(quotation.getAddressArrayList().get(l), fuelTankArrayList, address);
                    }
                } else {
                    if (address.getFuelTypesArrayList() != null) {
                        for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                            FuelTankDao fuelTankDao = new FuelTankDao(getActivity());
                            // Fuel tank ids are stored as text and parsed here. A tank is kept
                            // only if FuelTankDao finds it for this address id.
                            FuelTank fuelTank = fuelTankDao.getFuelTypesById(Integer.parseInt(address.getFuelTypesArrayList().get(i).getId()), address.getId());
                            if (fuelTank != null) {
                                fuelTankArrayList.add(address.getFuelTypesArrayList().get(i));
                            }
                        }
                    }
                }
                address.setFuelTypesArrayList(fuelTankArrayList);
            }
            // When any quoted address matched, the list becomes the quoted address objects, so
            // stored addresses that are not in the quotation drop out.
            if (finalAaddressArrayList.size() > 0) {
                addressArrayList = new ArrayList<>();
                addressArrayList.addAll(finalAaddressArrayList);
            }
        }
        addTankGaugeReading();
        sharedPrefDelivery.setPreviousFormForAddress(false);

        // Approval is judged from the first address alone. An unapproved first address hides the
        // whole list behind the address_approved message.
        if (addressArrayList != null && addressArrayList.size() > 0 && !addressArrayList.get(0).isApproved()) {
            llNoAddress.setVisibility(View.VISIBLE);
            rvAddressList.setVisibility(View.GONE);
            tvNoAddress.setText(getResources().getString(R.string.address_approved));
        } else if (addressArrayList != null && addressArrayList.size() > 0 && addressArrayList.get(0).isApproved()) {
            setAdapter();
        } else {
            tvNoAddress.setText(getResources().getString(R.string.no_address));
            llNoAddress.setVisibility(View.VISIBLE);
            rvAddressList.setVisibility(View.GONE);
        }

        setCustomerInfo();

        intializeAdapter();

        // order is still null on the first build, so the quotation supplies the names and billing
        // fields.
        if (quotation != null) {
            getValueFromPreviousForm();
        }

        // The most recent saved order; the radio listener, fillPreviousAlert and later rebuilds
        // compare against it.
        order = new OrderDeliveryDao(getActivity()).getRecentOrderDelivery();
        currentFuelTank = sPerfs.getString("fuelCylindeTank_", "");
        // With "both", the radio group is shown, and currentFuelTank takes the checked button's
        // type when one is checked.
        if (currentFuelTank.equalsIgnoreCase("both")) {
            rgFuelCylinder.setVisibility(View.VISIBLE);
            if (rgFuelCylinder.getCheckedRadioButtonId() == rbFuelTank.getId()) {
                currentFuelTank = "FuelTank";
            } else if (rgFuelCylinder.getCheckedRadioButtonId() == rbCylinderTank.getId()) {
                currentFuelTank = "CylinderTank";
            }
        }

        if (quotation == null && (addressArrayList != null && addressArrayList.size() > 0 && addressArrayList.get(0).isApproved())) {
            // Refills from the last saved form when one exists, no fuel update dialog is up and
            // the saved fuel choice matches the current one. A "both" setting with a different
            // saved choice also refills. Otherwise only the radio listener is attached, with
            // fuelTankCylinder left unchanged.
            if (sharedPrefDelivery.getIsPreviousForm() && !AddressAdapter.isFuelUpdateDialogShow && sharedPrefDelivery.getFuelCylinderBoth().equalsIgnoreCase(currentFuelTank)) {
                fillPreviousAlert();
            } else if (fuelTankCylinder.equalsIgnoreCase("both")) {
                if (!TextUtils.isEmpty(sharedPrefDelivery.getFuelCylinderBoth()) && !sharedPrefDelivery.getFuelCylinderBoth().equalsIgnoreCase(currentFuelTank))
                    fillPreviousAlert();
                else setSelectedRadioButton("No");
            }
        }

        if (deliveryZipArrayList != null && deliveryZipArrayList.size() > 0) {
            deliveryZipArrayList.clear();
        }
        // The zip suggestions come from DeliveryZipDao and are shown after one typed character.
        deliveryZipArrayList = deliveryZipDao.getDeliveryZip();

        adapter = new ArrayAdapter<DeliveryZip>(getActivity(), android.R.layout.select_dialog_item, deliveryZipArrayList);

        etDeliveryZip.setThreshold(1);

        etDeliveryZip.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        spPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        etDeliveryZip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                if (length == 5) {
                    if (!isExitZip) {

                    }
                }
            }
        });

        btnGetDelivery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reset before each request so fuel-type errors from an earlier reply don't carry
                // over.
                count = 0;

                if (validationSuccess()) {
                    // The customer is read again; without one the login dialog opens and no price
                    // request is sent.
                    customer = customerDao.getCustomer();

                    if (customer == null) {
                        new LoginDialog(getActivity());
                    } else {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getResources().getString(R.string.calculate_price));
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        Log.e("abc", "==>inside delivery frag order");

                        JSONObject jsonObject = getPriceRequest();
                        Log.e("abc", "==>inside delivery frag order==>price=>" + jsonObject);
                        // The dialog stays up until MyBroadcast dismisses it on a reply or a
                        // failure.
                        new GetDeliveryPrice(getActivity(), jsonObject).GetPriceApi();
                    }
                }
            }


        });

        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.navigateFrag(getActivity(), new CustomerProfileFrag());
            }
        });

        // Fills billing from the customer before the checkbox listener is attached below, so that
        // listener does not fire for this first fill.
        setInDeliveryDetails(true, true);

        chBillSame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setInDeliveryDetails(isChecked, true);
            }
        });

        // Returning false lets the spinner still open after the keyboard is hidden.
        spPaymentType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyBoard(getActivity());
                return false;
            }
        });
    }

    /**
     * Builds {"requests": [...], "company_id", "device_id"} with one request per fuel tank of
     * every loaded address, selected or not. A tank whose id, fuel type or quantity can't be read
     * is skipped without using up a line item number. The numbers stay consecutive from 1 and are
     * written back onto each tank.
     */
    private JSONObject getPriceRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            int index = 0;
            for (int i = 0; i < addressArrayList.size(); i++) {
                for (int j = 0; j < addressArrayList.get(i).getFuelTypesArrayList().size(); j++) {
                    try {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("customerId", customer.getId());
                        jsonObject1.put("addressid", addressArrayList.get(i).getId());
                        FuelTank fuelTank = addressArrayList.get(i).getFuelTypesArrayList().get(j);
                        int tt = Integer.parseInt(fuelTank.getId());
                        FuelTypes fuelTypes = new FuelTypeDao(getActivity()).getFuelTypes(fuelTank.getFuelTypeId());
                        jsonObject1.put("fuelType", fuelTypes.getItemCode());
                        jsonObject1.put("tankUom", "gallon");
                        jsonObject1.put("priceUom", "$ / gallon");

                        jsonObject1.put("tankSize", fuelTank.getTankSize());
                        // The whole-number part is sent: "120.5" becomes 120 and "80" stays 80.
                        // Empty text throws, and the tank is skipped.
                        jsonObject1.put("gallonRequest", fuelTank.getQuantity().contains(".") ? Integer.parseInt(fuelTank.getQuantity().split("\\.")[0]) : Integer.parseInt(fuelTank.getQuantity()));
                        index = index + 1;
                        jsonObject1.put("lineitemId", index);
                        fuelTank.setLineItem(index);
                        jsonArray.put(jsonObject1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            jsonObject.put("requests", jsonArray);
            jsonObject.put("company_id", Constants.COMPANY_ID);
            // From here on sPref points at the Constants.GCM_PREF store, not the default
            // preferences.
            sPref = getActivity().getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            String device_id = sPref
                    .getString(Constants.DEVICE_ID, "");
            jsonObject.put("device_id", device_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * When the ids match, the reference address is collected into finalAaddressArrayList and its
     * fuel tanks are added to the list being built for address1.
     */
    private void setAddressList(Address address, ArrayList<FuelTank> fuelTankArrayList, Address address1) {
        if (address.getId() == address1.getId()) {
            finalAaddressArrayList.add(address);
            fuelTankArrayList.addAll(address.getFuelTypesArrayList());
        }
    }

    /**
     * "No" keeps fuelTankCylinder as it is. Any other value restores the saved choice, FuelTank
     * when none is saved, and a saved "both" is settled by the radio button. Either way the group
     * is shown and its listener attached.
     */
    private void setSelectedRadioButton(String value) {
        if (!value.equalsIgnoreCase("No")) {
            fuelTankCylinder = TextUtils.isEmpty(sharedPrefDelivery.getFuelCylinderBoth()) ? "FuelTank" : sharedPrefDelivery.getFuelCylinderBoth();
            if (fuelTankCylinder.equalsIgnoreCase("both")) {
                fuelTankCylinder = rbFuelTank.isChecked() ? "FuelTank" : "CylinderTank";
            }
        }
        rgFuelCylinder.setVisibility(View.VISIBLE);
        rgFuelCylinder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                sharedPrefDelivery.setDialogValue("no");
                if (i == rbFuelTank.getId()) {
                    // Switching to the type other than the recent order's clears every address's
                    // selected and previous flags, so the previous order's picks are not carried
                    // across types.
                    if (order != null && order.getReferenceType().equalsIgnoreCase("CylinderTank")) {
                        for (Address address : addressArrayList) {
                            address.setSelected(false);
                            address.setIsPrevious(false);
                        }
                    }
                    fuelTankCylinder = "FuelTank";
                    llQty.setVisibility(View.GONE);
                } else if (i == rbCylinderTank.getId()) {
                    if (order != null && order.getReferenceType().equalsIgnoreCase("FuelTank")) {
                        for (Address address : addressArrayList) {
                            address.setSelected(false);
                            address.setIsPrevious(false);
                        }
                    }
                    fuelTankCylinder = "CylinderTank";
                    llQty.setVisibility(View.VISIBLE);
                }

                // The adapter is rebuilt on every switch, since the tank and cylinder lists use
                // different adapters.
                setAdapter();
            }
        });
    }

    /**
     * Picks CylinderAddressAdapter for cylinders, which also shows the quantity row and resets
     * Constants.QUANTITY to 0, or AddressAdapter otherwise. Both get addressArrayList itself, so
     * edits in the rows change the shared list.
     */
    private void setAdapter() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvAddressList.setLayoutManager(linearLayoutManager);
        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
            llQty.setVisibility(View.VISIBLE);
            Constants.QUANTITY = 0;
            cylinderAddressAdapter = new CylinderAddressAdapter(getActivity(), addressArrayList, false, false, DeliveryFrag.this);
            rvAddressList.setAdapter(cylinderAddressAdapter);
        } else {

            addressAdapter = new AddressAdapter(getActivity(), addressArrayList, 1, this);
            rvAddressList.setAdapter(addressAdapter);
        }

        // On scroll the layout manager state is saved before the tank adapter is notified and
        // restored after, so the refresh keeps the scroll position.
        rvAddressList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Parcelable state = rvAddressList.getLayoutManager()
                        .onSaveInstanceState();
                if (addressAdapter != null) {
                    addressAdapter.notifyDataSetChanged();
                }
                linearLayoutManager.onRestoreInstanceState(state);

            }
        });


    }

    /**
     * For a positive address id, the address's cylinder list is written back into addressArrayList
     * at pos. Then the full total over all selected addresses is returned.
     */
    private float setFinalTotalByQuantity(Address address, int pos, boolean isChecked) {
        finalCost = 0;
        tvTotalAmountGallons.setText("");
        if (address.getId() > 0) {
            tankCylinderArrayList = address.getTankCylinderArrayList();
            if (address.isSelected()) {
                for (int x = 0; x < tankCylinderArrayList.size(); x++) {
                    TankCylinder tankCylinder = tankCylinderArrayList.get(x);
                    PropaneCylinder propaneCylinder = new PropaneCylinderDao(getActivity()).getCylinderByPropaneId(tankCylinderArrayList.get(x).getPropaneCylinderId());
                    if (propaneCylinder != null)
                        propaneCylinder.setQuantity(tankCylinderArrayList.get(x).getQuantity());
                    float price = propaneCylinder != null ? Float.parseFloat(propaneCylinder.getPrice()) : 0;
                    float quantity = 0;
                    if (propaneCylinder != null) {
                        quantity = Float.parseFloat(TextUtils.isEmpty(tankCylinder.getQuantity()) ? "0" : tankCylinder.getQuantity());
                    }
                }
            }
            addressArrayList.get(pos).setTankCylinderArrayList(tankCylinderArrayList);
        }
        // The order's totals are those of all its checked addresses, counted from their cylinders
        // as they stand
        return setFinalTotalByQuantityEdit();
    }

    private void setCustomerInfo() {
        if (customer != null) {

            // Capitalises each word's first letter: "jane  doe" splits into "jane", "" and "doe";
            // the empty piece is skipped and the result is "Jane Doe".
            String[] words = customer.getName().trim().split(" ");
            StringBuilder ret = new StringBuilder();
            for (int i = 0; i < words.length; i++) {
                if (words[i].trim().length() > 0) {
                    Log.e("words[i].trim", words[i].trim().charAt(0) + "");
                    ret.append(Character.toUpperCase(words[i].trim().charAt(0)));
                    ret.append(words[i].trim().substring(1));
                    if (i < words.length - 1) {
                        ret.append(' ');
                    }
                }
            }

            etName.setText(ret.toString());

            // When the phone and email hold the same text, it is shown only as the phone and the
            // email field is left empty.
            if (customer.getPhoneNumber().equalsIgnoreCase(customer.getEmail())) {
                etPhone.setText(customer.getPhoneNumber());
                etEmail.setText("");
            } else {
                etEmail.setText(customer.getEmail());
                etPhone.setText(customer.getPhoneNumber());

            }
            etDeliveryStreetAddress.setText(customer.getStreet());
            etDeliveryCity.setText(customer.getCity());
            etDeliveryState.setText(customer.getState());
            etDeliveryZip.setText(customer.getZip());
            etDeliveryAccountNo.setText(customer.getAccountNumber());
        }

    }

    /**
     * The drop-down reuses the plain spinner item layout for its rows.
     */
    private void intializeAdapter() {
        addPayment();

        paymentTypeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, paymentList);
        paymentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spPaymentType.setAdapter(paymentTypeAdapter);


    }

    /**
     * On first use the ten default gauge labels are written to the default preferences as TG_0 to
     * TG_9 with their count in sizeTG. Later calls read them back in the same order.
     */
    private void addTankGaugeReading() {
        tankGaugeReadings = new ArrayList<>();
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = sPerfs.edit();
        int size = sPerfs.getInt("sizeTG", 0);

        if (size == 0) {
            tankGaugeReadings = new ArrayList<>();
            tankGaugeReadings.add("Tank Reading");
            tankGaugeReadings.add("Out Of Propane");
            tankGaugeReadings.add("10%");
            tankGaugeReadings.add("20%");
            tankGaugeReadings.add("30%");
            tankGaugeReadings.add("40%");
            tankGaugeReadings.add("50%");
            tankGaugeReadings.add("60%");
            tankGaugeReadings.add("70%");
            tankGaugeReadings.add("More than 70%");

            for (int i = 0; i < tankGaugeReadings.size(); i++) {
                sEdit.putString("TG_" + i, tankGaugeReadings.get(i));
            }
            sEdit.putInt("sizeTG", tankGaugeReadings.size());
            sEdit.commit();
        } else {
            tankGaugeReadings = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                tankGaugeReadings.add(sPerfs.getString("TG_" + i, null));
            }
        }
    }

    /**
     * Saves the form fields, the selection strings, the checkbox state, the payment label and the
     * radio choice, and marks that a previous form exists. onCreateView then offers a refill on
     * the next build.
     */
    private void SaveFormInformation() {
        sharedPrefDelivery.setUser_NAME(etName.getText().toString().trim());
        sharedPrefDelivery.setUSER_EMAIL(etEmail.getText().toString().trim());
        sharedPrefDelivery.setUSER_COMPANY_NAME(etCompanyName.getText().toString().trim());
        sharedPrefDelivery.setUSER_PHONE(etPhone.getText().toString().trim());
        sharedPrefDelivery.setBILLING_ADDRESS(etBillingStreetAddress.getText().toString().trim());
        sharedPrefDelivery.setBILLING_CITY(etBillingCity.getText().toString().trim());
        sharedPrefDelivery.setBILLING_STATE(etBillingState.getText().toString());
        sharedPrefDelivery.setBILLING_ZIP(etBillingZip.getText().toString().trim());

        sharedPrefDelivery.setDELIVERY_ADDRESS_SELECTED(addressIds.toString());
        sharedPrefDelivery.setIS_SAME_AS_BILLING_ADDRESS_CHECK(chBillSame.isChecked());
        sharedPrefDelivery.setRADIO_BTN_TYPE(radioBtnTypes.toString());
        sharedPrefDelivery.setGALLON_VAL(gallonValues.toString());
        sharedPrefDelivery.setPAYMENT_TYPE(spPaymentType.getSelectedItem().toString());
        sharedPrefDelivery.setDELIVERY_ACCOUNT_NUMBER(etDeliveryAccountNo.getText().toString().trim());
        sharedPrefDelivery.setIsFuelCylinder(rbFuelTank.isChecked());
        sharedPrefDelivery.setPreviousForm(true);
        // Commits any edits pending on the default-preferences editor.
        sEdit.commit();
    }

    /**
     * Refills the form from the recent order, or from the quotation when there is no order. It
     * restores the radio choice, then marks as selected each stored address found in that source,
     * copying fuel tank readings or cylinder quantities onto it. It ends by rebuilding the
     * adapter. It also sets the flags that make the billing methods use the saved checkbox state.
     */
    private void getValueFromPreviousForm() {
        sharedPrefDelivery.setPreviousFormForAddress(true);
        sharedPrefDelivery.setDialogValue("yes");
        if (order != null) {
            etName.setText(order.getUserName());
            etEmail.setText(order.getUserEmail());
            etPhone.setText(order.getPhone());

            etBillingStreetAddress.setText(order.getBillingStreetAddress());
            etBillingCity.setText(order.getBillingCity());
            etBillingState.setText(order.getBillingState());
            etBillingZip.setText(order.getBillingZip());

            etDeliveryAccountNo.setText(order.getUserAccountNumber());
        } else {
            etName.setText(quotation.getName());
            etEmail.setText(quotation.getEmailAddress());
            etPhone.setText(quotation.getPhone());

            etBillingStreetAddress.setText(quotation.getAddress());
            etBillingCity.setText(quotation.getCity());
            etBillingState.setText(quotation.getState());
            etBillingZip.setText(quotation.getZip());

            etDeliveryAccountNo.setText(quotation.getAccountNumber());

            spPaymentType.setSelection(0);
            etDeliveryNote.setText(quotation.getUserNotes());
        }

        chBillSame.setChecked(sharedPrefDelivery.getIS_SAME_AS_BILLING_ADDRESS_CHECK());


        if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
            llTotalCost.setVisibility(View.GONE);
        } else {
            llTotalCost.setVisibility(View.GONE);
        }
        // The radio buttons are set only when the group is visible; FuelTank is chosen only when
        // both the current type and the saved flag say so.
        if (rgFuelCylinder.getVisibility() == View.VISIBLE) {
            if (fuelTankCylinder.equalsIgnoreCase("FuelTank") && sharedPrefDelivery.getIsFuelCylinder()) {
                rbFuelTank.setChecked(true);
                llQty.setVisibility(View.GONE);
            } else {
                rbCylinderTank.setChecked(true);
                llQty.setVisibility(View.VISIBLE);
            }
        }

        for (Address address : addressArrayList) {
            address.setSelected(false);
            address.setIsPrevious(false);
            ArrayList<FuelTank> fuelTankArrayList = new ArrayList<>();
            HashSet<FuelTank> hashSetFuelTank = new HashSet<>();
            ArrayList<TankCylinder> tankCylinderArrayList = new ArrayList<>();
            HashSet<TankCylinder> hashSetTankCylinder = new HashSet<>();
            // This local list shadows the field and holds the source's addresses.
            ArrayList<Address> addressArrayList;
            if (order != null) {
                addressArrayList = order.getAddressArrayList();
            } else {
                addressArrayList = quotation.getAddressArrayList();
            }
            for (int j = 0; j < addressArrayList.size(); j++) {
                if (address.getId() == addressArrayList.get(j).getId()) {
                    address.setSelected(true);
                    address.setIsPrevious(true);
                    if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
                        tankCylinderArrayList.addAll(addressArrayList.get(j).getTankCylinderArrayList());
                    } else {
                        fuelTankArrayList.addAll(addressArrayList.get(j).getFuelTypesArrayList());
                    }
                }
            }

            // A HashSet drops tanks that FuelTank's equals and hashCode treat as equal; after
            // that, the list order is the set's order.
            if (fuelTankArrayList.size() > 0) {
                hashSetFuelTank.addAll(fuelTankArrayList);
                fuelTankArrayList.clear();
                fuelTankArrayList.addAll(hashSetFuelTank);
                for (int i = 0; i < fuelTankArrayList.size(); i++) {
                    FuelTank fuelTank = fuelTankArrayList.get(i);
                    for (FuelTank fuelTank1 : address.getFuelTypesArrayList()) {
                        // Tanks are matched by their id text parsed as int, and each match copies
                        // the gauge, reading kind and quantity.
                        if (Integer.parseInt(fuelTank1.getId()) == Integer.parseInt(fuelTank.getId())) {
                            fuelTank1.setTankGauge(fuelTank.getTankGauge());
                            fuelTank1.setReadingValue(fuelTank.getReadingValue());
                            fuelTank1.setQuantity(fuelTank.getQuantity());
                            break;
                        }
                    }

                }
            }
            if (tankCylinderArrayList.size() > 0) {
                hashSetTankCylinder.addAll(tankCylinderArrayList);
                tankCylinderArrayList.clear();
                tankCylinderArrayList.addAll(hashSetTankCylinder);
                // The previous order's cylinders may be the address's own, so the quantity is
                // read before it is set
                for (int i = 0; i < address.getTankCylinderArrayList().size(); i++) {
                    String quantity = "0";
                    for (int j = 0; j < tankCylinderArrayList.size(); j++) {
                        TankCylinder tankCylinder = tankCylinderArrayList.get(j);
                        if (tankCylinder.getId() == address.getTankCylinderArrayList().get(i).getId()) {
                            quantity = tankCylinder.getQuantity();
                        }
                    }
                    address.getTankCylinderArrayList().get(i).setQuantity(quantity);
                }
            }
        }

        setAdapter();


    }

    /**
     * With isCustDetails true, or with no addresses, this defers to setCustDetails. Otherwise
     * billing copies the first selected address when the saved checkbox state says so, or when no
     * previous form is in use. Failing that, the checkbox and customer address follow isChecked.
     */
    public void setInDeliveryDetails(boolean isChecked, boolean isCustDetails) {

        if (!isCustDetails && (addressArrayList != null && addressArrayList.size() > 0)) {
            boolean isBillingSameAdd = false;
            int pos = 0;
            for (int i = 0; i < addressArrayList.size(); i++) {
                if (addressArrayList.get(i).isSelected()) {
                    pos = i;
                    if (sharedPrefDelivery.getIsPreviousFormForAddress()) {
                        isBillingSameAdd = sharedPrefDelivery.getIS_SAME_AS_BILLING_ADDRESS_CHECK();
                        chBillSame.setChecked(sharedPrefDelivery.getIS_SAME_AS_BILLING_ADDRESS_CHECK());
                    } else {
                        isBillingSameAdd = true;
                        chBillSame.setChecked(true);
                    }
                    break;
                }
            }
            if (isBillingSameAdd) {
                etBillingStreetAddress.setText(addressArrayList.get(pos).getStreet());
                etBillingCity.setText(addressArrayList.get(pos).getCity());
                etBillingState.setText(addressArrayList.get(pos).getState());
                etBillingZip.setText(addressArrayList.get(pos).getZip());
            } else {
                chBillSame.setChecked(isChecked);
                setCustDetails(isChecked);
            }

        } else {
            setCustDetails(isChecked);
        }
    }

    /**
     * When checked, billing takes the first selected address, unless a refilled form saved the
     * checkbox as off. With nothing selected it takes the customer's address, as it does when
     * unchecked.
     */
    public void setCustDetails(boolean isChecked) {

        if (isChecked) {
            boolean isAdd = false;
            int pos = 0;
            if (addressArrayList != null && addressArrayList.size() > 0) {
                for (int i = 0; i < addressArrayList.size(); i++) {
                    if (addressArrayList.get(i).isSelected()) {
                        isAdd = true;
                        pos = i;
                        if (sharedPrefDelivery.getIsPreviousFormForAddress()) {
                            isAdd = sharedPrefDelivery.getIS_SAME_AS_BILLING_ADDRESS_CHECK();
                            // setChecked fires chBillSame's listener only when the state changes,
                            // and that listener calls back into this method once with the new
                            // state.
                            chBillSame.setChecked(sharedPrefDelivery.getIS_SAME_AS_BILLING_ADDRESS_CHECK());
                        } else {
                            isAdd = true;
                            chBillSame.setChecked(true);
                        }
                        break;
                    }
                }
            }


            if (isAdd) {
                etBillingStreetAddress.setText(addressArrayList.get(pos).getStreet());
                etBillingCity.setText(addressArrayList.get(pos).getCity());
                etBillingState.setText(addressArrayList.get(pos).getState());
                etBillingZip.setText(addressArrayList.get(pos).getZip());
            } else if (customer != null) {
                etBillingStreetAddress.setText(customer.getStreet());
                etBillingCity.setText(customer.getCity());
                etBillingState.setText(customer.getState());
                etBillingZip.setText(customer.getZip());
            }
        } else if (customer != null) {
            etBillingStreetAddress.setText(customer.getStreet());
            etBillingCity.setText(customer.getCity());
            etBillingState.setText(customer.getState());
            etBillingZip.setText(customer.getZip());
        }
    }

    /**
     * Only the first failing check shows its message. The cylinder check compares the quantity
     * display text with "0", so it depends on setFinalTotalByQuantityEdit having run.
     */
    private boolean validationSuccess() {
        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank") && tvTotalQty.getText().toString().trim().equalsIgnoreCase("0")) {
            Utils.showToast(getActivity(), "Cylinder quantity must be at least 1");
            return false;
        } else if (TextUtils.isEmpty(etBillingStreetAddress.getText().toString().trim())) {
            Utils.showToast(getActivity(), "Please fill Billing street address");
            return false;
        } else if (TextUtils.isEmpty(etBillingCity.getText().toString().trim())) {
            Utils.showToast(getActivity(), "Please fill Billing city");
            return false;
        } else if (TextUtils.isEmpty(etBillingState.getText().toString().trim())) {
            Utils.showToast(getActivity(), "Please fill Billing State");
            return false;
        } else if (TextUtils.isEmpty(etBillingZip.getText().toString().trim())) {
            Utils.showToast(getActivity(), "Please fill Billing Zip");
            return false;
        }

        return true;
    }

    @Override
    public void onReceived(String response) {

    }

    /**
     * Settles a "both" setting from the radio button, then rebuilds each address's fuel tanks from
     * the recent order's matching addresses. Addresses with no match get an empty tank list, and
     * the matched order addresses replace the list when any exist. It then refills the form
     * without asking the user.
     */
    public void fillPreviousAlert() {
        if (fuelTankCylinder.equals("both")) {
            fuelTankCylinder = rbFuelTank.isChecked() ? "FuelTank" : "CylinderTank";
            setSelectedRadioButton("Yes");
        }
        for (int i = 0; i < addressArrayList.size(); i++) {
            Address address = addressArrayList.get(i);
            ArrayList<FuelTank> fuelTankArrayList = new ArrayList<>();
            if (order != null) {
                for (int l = 0; l < order.getAddressArrayList().size(); l++) {
                    setAddressList(order.getAddressArrayList().get(l), fuelTankArrayList, address);
                }
            }
            address.setFuelTypesArrayList(fuelTankArrayList);
        }

        if (finalAaddressArrayList.size() > 0) {
            addressArrayList = new ArrayList<>();
            addressArrayList.addAll(finalAaddressArrayList);
        }
        getValueFromPreviousForm();
    }

    @Override
    public void onNewAddress() {

    }

    @Override
    public void getQuanityValue(String value, int quantity, int position) {
    }

    @Override
    public void getRemove(boolean isRemove, int addressId, int qty) {
    }

    /**
     * Shows the previous_fuel message with a single button that only closes it.
     */
    public void CheckFuelCylinderAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(getActivity().getResources().getString(R.string.previous_fuel));
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Reads the payment count from "paymentType" and each label from "paymentType_" plus its
     * index. "Billed in the Office" is shown as "Invoice Me" and "Cash" as "Pay Driver", so stored
     * "Cash" and "Card" list as "Pay Driver" and "Card". The order takes the shown label.
     */
    private void addPayment() {
        paymentList = new ArrayList<>();
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getContext());
        sEdit = sPerfs.edit();
        int size = sPerfs.getInt("paymentType", 0);
        for (int i = 0; i < size; i++) {


            if (sPerfs.getString("paymentType_" + i, null).equalsIgnoreCase("Billed in the Office")) {
                paymentList.add("Invoice Me");
            } else if (sPerfs.getString("paymentType_" + i, null).equalsIgnoreCase("Cash")) {
                paymentList.add("Pay Driver");
            } else {
                paymentList.add(sPerfs.getString("paymentType_" + i, null));
            }
        }
    }



}
