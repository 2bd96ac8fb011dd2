/*
 * Shows a form dialog for creating or editing a customer's delivery address together with its fuel
 * tanks or propane cylinders, and sends the result to the server. The constructor loads the stored
 * addresses and shows the dialog, which runs onCreate and initView; initView fills the spinners
 * from the local DAOs and, when editing, prefills from the stored address. Tank rows in llTank are
 * rebuilt whenever the customer type or tank count changes, and each row's choices are kept on
 * NumberTanks tags and in preTempFuel. On save, apiCall turns rows and cylinder quantities into
 * mainObject and cylinderObj and sends them as a POST or a PUT. onReceived then shows a message,
 * refreshes the fuel types, or stores the returned address and notifies the listener and the
 * profile fragment.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DeliveryZipDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.TankCylinderDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.DeliveryZip;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.NumberTanks;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.dbadapter.CylinderAdapter;
import com.welnelor.server.GetOrderFuel;
import com.welnelor.server.ServerRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog to show Add new Address
 */
public class AddNewAddressDialog extends Dialog implements View.OnClickListener, IServerRequest, CylinderAdapter.GetQuantity {
    /**
     * When an address is given, setAddressDetail fills this with one row model per
     * No_Tanks_Delivery entry, so setFuelItems can read index i for any tank count the spinner
     * offers; row spinners write their selections back into these models through their tags.
     */
    private ArrayList<NumberTanks> numberTanks = new ArrayList<>();
    /**
     * Stored tanks of the address as shown by setAddressDetail; isPrevious is 1 while a tank is
     * shown in the current rows and 2 once a rebuild no longer shows it, and apiCall sends every
     * tank marked 2 for destruction.
     */
    private ArrayList<FuelTank> preTempFuel = new ArrayList<>();
    /**
     * Stored tanks of the address that still exist in the local fuel tank table;
     * setJsonFuelAttribureObject reuses entry i for row i so the request carries that tank's id as
     * an update.
     */
    private ArrayList<FuelTank> fuelInfoDelivery = new ArrayList<>();
    private ArrayList<TankCylinder> tempTankCylinderDelivery = new ArrayList<>();
    /**
     * One entry per propane cylinder, in the same order as propaneCylinderArrayList and the
     * adapter rows; the CylinderAdapter callbacks change quantities and removals here by position,
     * and apiCall reads the quantity at index i.
     */
    private ArrayList<TankCylinder> finalTempTankCylinderDelivery = new ArrayList<>();
    private ArrayList<TankCylinder> validCheckFinalTempTankCylinderDelivery = new ArrayList<>();
    /**
     * Cylinders stored on the edited address; it stays empty for a new address, which steers
     * apiCall and getCylinderTankRequest to the paths without ids.
     */
    private ArrayList<TankCylinder> tankCylinderDelivery = new ArrayList<>();
    private NumberTanks numberTank;
    private CylinderAdapter cylinderAdapter;
    private TankCylinderDao tankCylinderDao;
    private LinearLayout llTank;
    private Context context;
    public static ProgressDialog progressDialog;
    private ArrayList<FuelTypes> FfuelTypes = new ArrayList<>();
    private ArrayList<String> fuelTypes = new ArrayList<>();
    private ArrayList<String> fuelTypesId = new ArrayList<>();
    /**
     * Built by addTankSize; index 0 is the prompt label, which checkValidation treats as no size
     * chosen.
     */
    private ArrayList<String> tankSizes;
    private ArrayList<String> noOfTanks;
    private AddressDao addressDao;
    private DeliveryZipDao deliveryZipDao;
    private Button btnSave, btnCancel;
    private ArrayList<DeliveryZip> deliveryZipArrayList;
    private EditText etStreet, etCity, etSubAccount;
    private AutoCompleteTextView etZip;
    private TextView tvTitle, tvNoTank;
    private ArrayAdapter<String> tankSizeAdapter, fuelTypeAdapter, noTankAdapter;
    private ArrayAdapter<DeliveryZip> adapter;
    /**
     * noOfTank is the number of tank rows to build, forced to 1 for Residential; an addressId
     * above zero means edit mode, which locks the address fields and makes apiCall send a PUT
     * instead of a POST.
     */
    private int noOfTank = 1, addressId, fuelId;
    private ArrayList<PropaneCylinder> propaneCylinderArrayList = new ArrayList<>();
    private Customer customer = null;
    private AppCompatSpinner spCustTypeExt;
    /**
     * Both objects are keyed by row index as strings ("0", "1", ...) and are nested under the fuel
     * and cylinder attribute keys by getJsonRequestAddress.
     */
    private JSONObject mainObject = new JSONObject(), cylinderObj = new JSONObject();
    private Spinner spNoTank, spState;
    private String title;
    private FuelTankDao fuelTankDao;
    private Address address;
    private FuelTypeDao fuelTypeDao;
    private FuelTypes fuelType;
    private IServerRequest iServerRequest;
    private boolean isRemove = false, isItemRemove = false;
    private RelativeLayout rlNoTanks;
    private ArrayList<FuelTank> finalFuelTankList = new ArrayList<>();
    private IAddNewAddressDialog iAddNewAddressDialog;
    private LinearLayout llMain;
    /**
     * Holds "FuelTank", "CylinderTank" or "both"; initView turns "both" into "FuelTank", and the
     * value decides which section is visible, which rows checkValidation checks and which
     * attributes apiCall builds.
     */
    private String fuelTankCylinder;
    /**
     * While this is true, the zip watcher does not run checkZipCode on a five-character entry.
     */
    public static boolean isExitZip;
    private RecyclerView rvCylinderList;
    private LinearLayout llTankFuel;
    /**
     * onReceived copies the dialog's mode here when a response arrives.
     */
    public static String fuelCylinder = "";
    private ArrayList<String> list;
    private ArrayList<Address> addressArrayList = new ArrayList<>();

    //Shared Preferences Work
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    /**
     * Read from default preferences under "zip_enabled_"; only the exact string "true" enables zip
     * suggestions and the zip checks, and a missing key reads as "" and disables them.
     */
    private String zip_enabled;

    /**
     * Dialog.show() runs onCreate and initView before it returns, so every field assigned above
     * must be set before the call. When no address is stored locally and isAddressResponse is
     * true, GetOrderFuel fetches data with this dialog as its callback; a response holding
     * "fuel_types" then refreshes the fuel spinners in onReceived.
     */
    public AddNewAddressDialog(Context context, IAddNewAddressDialog iAddNewAddressDialog, String title, int addressId, String fuelTankCylinder, Address address, boolean isAddressResponse) {
        super(context);
        this.context = context;
        this.iAddNewAddressDialog = iAddNewAddressDialog;
        this.title = title;
        this.address = address;
        this.addressId = addressId;
        this.iServerRequest = this;
        this.fuelTankCylinder = fuelTankCylinder;
        addressArrayList = new AddressDao(context).getAddress();
        show();

        if (addressArrayList.size() == 0 && isAddressResponse) {
            GetOrderFuel getOrderFuel = new GetOrderFuel(context, this);
            getOrderFuel.getOrderFuelApi();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_new_address);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back presses and taps outside do not close the dialog; only the Cancel button or a
        // successful save dismiss it.
        setCancelable(false);
        initView();
    }

    /**
     * initialize views
     */
    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        llTank = findViewById(R.id.ll_tank);
        spNoTank = findViewById(R.id.spTankList);
        btnCancel = findViewById(R.id.btn_cancel);
        btnSave = findViewById(R.id.btn_save);
        etStreet = findViewById(R.id.et_Street);
        etCity = findViewById(R.id.et_city);
        spState = findViewById(R.id.sp_state);
        etZip = findViewById(R.id.et_zip);
        etSubAccount = findViewById(R.id.et_subaccount);
        llMain = findViewById(R.id.ll_main_address);
        rlNoTanks = findViewById(R.id.rl_tank_list);
        rvCylinderList = findViewById(R.id.rv_cylinder_list);
        llTankFuel = findViewById(R.id.ll_tank_fuel);

        tvNoTank = findViewById(R.id.no_tanks);

        spCustTypeExt = findViewById(R.id.sp_cust_type_ext);

        Utils.hideSoftKeyboardDialog(this, llMain);
        // addTankSize assigns sPerfs, which the next statement reads; swapping these two calls
        // would dereference a null preferences object.
        addTankSize();

        zip_enabled = sPerfs.getString("zip_enabled_", "");

        // "both" is handled as "FuelTank", so this dialog shows the tank rows and not the cylinder
        // list for it.
        if (fuelTankCylinder.equalsIgnoreCase("both")) {
            fuelTankCylinder = "FuelTank";
        }

        Log.e("zip_enabled", "zip_enabled=====" + zip_enabled);

        tvTitle.setText(title);
        btnSave.setText(addressId > 0 ? context.getResources().getString(R.string.update_address) : context.getResources().getString(R.string.save_address));
        customer = new CustomerDao(context).getCustomer();
        tvNoTank.setVisibility(View.VISIBLE);
        rlNoTanks.setVisibility(View.VISIBLE);

        // In edit mode only the sub account and the tanks or cylinders can change; the address
        // fields are disabled and drawn with the locked background.
        if (addressId > 0) {
            spCustTypeExt.setEnabled(false);
            etStreet.setEnabled(false);
            etCity.setEnabled(false);
            spState.setEnabled(false);
            etZip.setEnabled(false);

            spCustTypeExt.setBackground(context.getResources().getDrawable(R.drawable.bg_remember_password_drawable));
            etStreet.setBackground(context.getResources().getDrawable(R.drawable.bg_remember_password_drawable));
            etCity.setBackground(context.getResources().getDrawable(R.drawable.bg_remember_password_drawable));
            spState.setBackground(context.getResources().getDrawable(R.drawable.bg_remember_password_drawable));
            etZip.setBackground(context.getResources().getDrawable(R.drawable.bg_remember_password_drawable));
        } else {
            spCustTypeExt.setEnabled(true);
            etStreet.setEnabled(true);
            etCity.setEnabled(true);
            spState.setEnabled(true);
            etZip.setEnabled(true);

            spCustTypeExt.setBackground(context.getResources().getDrawable(R.drawable.et_round));
            etStreet.setBackground(context.getResources().getDrawable(R.drawable.et_round));
            etCity.setBackground(context.getResources().getDrawable(R.drawable.et_round));
            spState.setBackground(context.getResources().getDrawable(R.drawable.et_round));
            etZip.setBackground(context.getResources().getDrawable(R.drawable.et_round));
        }

        addressDao = new AddressDao(context);

        deliveryZipDao = new DeliveryZipDao(context);

        // The address passed to the constructor is replaced by the stored one for addressId, and
        // the prefill and save paths below branch on whether this result is null.
        address = addressDao.getAddressFromId(addressId);

        setTintDarkDrawable(btnSave);
        setTintDarkDrawable(btnCancel);

        list = new ArrayList<String>();
        list.add("Select State");
        list.add("NY");
        list.add("NJ");

        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_view, list);
        spState.setAdapter(dataAdapter);

        // Offers stored delivery zips as suggestions from the first typed character.
        if (zip_enabled.equals("true")) {
            if (deliveryZipArrayList != null && deliveryZipArrayList.size() > 0) deliveryZipArrayList.clear();
            deliveryZipArrayList = deliveryZipDao.getDeliveryZip();
            adapter = new ArrayAdapter<DeliveryZip>(context, android.R.layout.select_dialog_item, deliveryZipArrayList);
            etZip.setThreshold(1);
            etZip.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        fuelTypeDao = new FuelTypeDao(getContext());
        fuelTankDao = new FuelTankDao(getContext());
        tankCylinderDao = new TankCylinderDao(getContext());

        propaneCylinderArrayList = new PropaneCylinderDao(context).getPropaneCylinder();

        // Keeps only those tanks of the address that still have a row for this address in the fuel
        // tank table; for example, 3 listed tanks with 1 missing locally give 2 prefilled rows.
        if (address != null) {
            for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                FuelTank fuel = new FuelTankDao(context).getFuelTypesById(Integer.parseInt(address.getFuelTypesArrayList().get(i).getId()), addressId);
                if (fuel != null) finalFuelTankList.add(address.getFuelTypesArrayList().get(i));
            }

            fuelInfoDelivery.addAll(finalFuelTankList);
        }

        if (address != null) {
            if (addressId > 0) {
                tankCylinderDelivery = address.getTankCylinderArrayList();
            }
        }

        // The fuel types must be filtered for the current customer type, and the tank count
        // spinner must have its adapter, before setFuelItems builds rows, because it reads both.
        setFuelAdapter();
        noOfTanks = new ArrayList<>();
        addTankArrayElements();
        noTankAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_view, noOfTanks);
        spNoTank.setAdapter(noTankAdapter);
        setFuelItems();

        // In cylinder mode the tank section is hidden and the cylinder list is shown in its place.
        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
            llTankFuel.setVisibility(View.GONE);
            setAdapter1();
        } else llTankFuel.setVisibility(View.VISIBLE);

        // This runs before the spinner listeners below are attached; when those spinners report a
        // selection, setFuelItems rebuilds the rows and restores values from preTempFuel and
        // numberTanks.
        setAddressDetail();

        etZip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The zip is checked once it is exactly five characters long; the alert shows, but
                // the return value is ignored here.
                if (zip_enabled.equals("true") && editable.length() == 5 && !isExitZip) checkZipCode();
            }
        });

        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spNoTank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The tank spinner holds "1" to "12", so the selection parses straight to a row
                // count.
                noOfTank = Integer.parseInt(spNoTank.getSelectedItem().toString());
                setFuelItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spNoTank.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etStreet.getWindowToken(), 0);
                return false;
            }
        });
        // A new customer type changes which fuel types apply, so the list is filtered again and
        // the rows are rebuilt with the new names.
        spCustTypeExt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setFuelAdapter();
                setFuelItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * Reloads every fuel type from the local table and filters it for the selected customer type
     * into fuelTypes and fuelTypesId.
     */
    public void setFuelAdapter() {
        FfuelTypes = fuelTypeDao.getFuelTypes();
        addValueInFuelType();
    }

    /**
     * Rebuilds every tank row from scratch. For example, with 3 stored tanks in preTempFuel and a
     * count of 2, rows 0 and 1 take the first two stored tanks (marked 1) and the third is marked
     * 2, so apiCall sends it for removal.
     */
    private void setFuelItems() {
        if (spCustTypeExt.getSelectedItem().toString().equalsIgnoreCase("Residential")) {
            rlNoTanks.setVisibility(View.GONE);
            tvNoTank.setVisibility(View.GONE);
            noOfTank = 1;
        } else {
            noOfTank = Integer.parseInt(spNoTank.getSelectedItem().toString());
            rlNoTanks.setVisibility(View.VISIBLE);
        }

        llTank.removeAllViews();

        // Resetting the flags first ensures that only tanks shown by this rebuild end up marked 1.
        for (FuelTank actualFuelTankList : preTempFuel) {
            actualFuelTankList.setIsPrevious(0);
        }

        for (int i = 0; i < noOfTank; i++) {
            // For a new address numberTanks stays empty and numberTank stays null, so the row
            // spinners carry a null tag and their listeners record nothing.
            if (numberTanks.size() > 0) numberTank = numberTanks.get(i);

            View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.add_tank_fuel, null, false);
            llTank.addView(view);

            final LinearLayout rlTankSize = llTank.getChildAt(i).findViewById(R.id.rl_tank_size);
            final LinearLayout rlFuelType = llTank.getChildAt(i).findViewById(R.id.rl_fuel_type);

            final Spinner spnTank = llTank.getChildAt(i).findViewById(R.id.sp_tank_size);
            final Spinner spnFuel = llTank.getChildAt(i).findViewById(R.id.sp_fuel_type);

            final ImageView ivRemove = llTank.getChildAt(i).findViewById(R.id.iv_remove_tank);

            tankSizeAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_view, tankSizes);
            spnTank.setAdapter(tankSizeAdapter);

            spnFuel.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_item_view, fuelTypes));

            rlTankSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spnTank.performClick();
                }
            });
            rlFuelType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spnFuel.performClick();
                }
            });

            // The tag ties this spinner to its row model, so the selection survives the next
            // rebuild of llTank.
            spnFuel.setTag(numberTank);
            spnFuel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                    // A position of -1 is read as 0, which is the prompt id "0" when the prompt
                    // was added.
                    pos = (pos == -1) ? 0 : pos;
                    int fuelTypesId = Integer.parseInt(AddNewAddressDialog.this.fuelTypesId.get(pos));
                    NumberTanks rowTank = (NumberTanks) spnFuel.getTag();
                    if (rowTank != null) rowTank.setFuelTypes(fuelTypesId);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            spnTank.setTag(numberTank);
            spnTank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    final String tank_size = spnTank.getSelectedItem().toString();
                    // change the value in list
                    NumberTanks rowTank = (NumberTanks) spnTank.getTag();
                    if (rowTank != null) rowTank.setTankSize(tank_size);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            spnFuel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    InputMethodManager imm = (InputMethodManager)
                            context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etStreet.getWindowToken(), 0);
                    return false;
                }
            });

            spnTank.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    InputMethodManager imm = (InputMethodManager)
                            context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etStreet.getWindowToken(), 0);
                    return false;
                }
            });

            // Selections are first restored from the row model; for rows covered by preTempFuel,
            // the stored tank's values below replace them.
            if (numberTank != null && numberTank.getFuelTypes() > 0) {
                fuelType = fuelTypeDao.getFuelTypes(numberTank.getFuelTypes());
                spnFuel.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
            }

            if (numberTank != null && !TextUtils.isEmpty(numberTank.getTankSize())) {
                spnTank.setSelection(tankSizes.indexOf(numberTank != null ? numberTank.getTankSize() : ""));
            }

            // True exactly when i is less than the size of preTempFuel, so row i has a stored tank
            // to show.
            if (preTempFuel.size() > 0 && preTempFuel.size() >= i + 1) {
                preTempFuel.get(i).setIsPrevious(1);
                spnTank.setSelection(tankSizes.indexOf(preTempFuel.get(i).getTankSize()));

                fuelType = fuelTypeDao.getFuelTypes(preTempFuel.get(i).getFuelTypeId());
                spnFuel.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
            }
        }

        // Stored tanks left out of the current rows are marked 2, and apiCall builds destroy
        // entries for them.
        for (FuelTank actualFuelTankList : preTempFuel) {
            if (actualFuelTankList.getIsPrevious() != 1)
                actualFuelTankList.setIsPrevious(2);
        }
    }

    /**
     * The increment happens inside add, so the entries are "1" through "12".
     */
    private void addTankArrayElements() {
        for (int i = 0; i < 12; ) {
            noOfTanks.add(String.valueOf(++i));
        }

    }

    /**
     * Builds the cylinder list: each propane cylinder gets a TankCylinder entry at the same index
     * as its adapter row.
     */
    private void setAdapter1() {
        rvCylinderList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // One entry a row, which CylinderAdapter's steppers and remove buttons change
        finalTempTankCylinderDelivery = new ArrayList<>();
        for (int i = 0; i < propaneCylinderArrayList.size(); i++) {
            PropaneCylinder cylinde = propaneCylinderArrayList.get(i);
            // Every cylinder starts at quantity "1", or at the quantity the address holds, before
            // the list is shown.
            cylinde.setQuantity("1");
            finalTempTankCylinderDelivery.add(getTankCylinder(cylinde));
        }

        cylinderAdapter = new CylinderAdapter(context, address, 0, propaneCylinderArrayList, false, false, this);
        rvCylinderList.setAdapter(cylinderAdapter);
    }

    /**
     * The address's stored cylinder of this size, or a new one, at the quantity shown
     */
    private TankCylinder getTankCylinder(PropaneCylinder propaneCylinder) {
        TankCylinder tankCylinder = new TankCylinder();
        for (TankCylinder stored : tankCylinderDelivery) {
            if (stored.getPropaneCylinderId() == propaneCylinder.getId()) {
                tankCylinder = stored;
                // The stored quantity is copied onto the propane cylinder so the adapter shows it
                // instead of "1".
                propaneCylinder.setQuantity(stored.getQuantity());
            }
        }
        tankCylinder.setPropaneCylinderId(propaneCylinder.getId());
        tankCylinder.setQuantity(propaneCylinder.getQuantity());
        return tankCylinder;
    }

    /**
     * Tint drawable
     */
    private void setTintDarkDrawable(Button view) {
        // Wrapping the background lets it be tinted with the button colour through the support
        // library on every API level.
        Drawable wrapDrawable = DrawableCompat.wrap(view.getBackground());
        DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(R.color.button_color));
        view.setBackground(wrapDrawable);
    }

    /**
     * Builds the fuel tank entry for row i. Rows within fuelInfoDelivery reuse the stored
     * FuelTank, changing its type and size, so its id goes out as an update; later rows get a new
     * FuelTank. For example, 2 stored tanks and 3 rows give two updates and one new tank. A row
     * whose fuel id is 0, the prompt, adds no entry.
     */
    private void setJsonFuelAttribureObject(Spinner spFuel, Spinner spTank, int i, boolean isRemove) {
        int pos = spFuel.getSelectedItemPosition();
        pos = (pos == -1) ? 0 : pos;
        int fuelTypesId = Integer.parseInt(this.fuelTypesId.get(pos));
        String tankSize = spTank.getSelectedItem().toString();

        FuelTank fuelTank = new FuelTank();
        if (i > (fuelInfoDelivery.size() - 1)) {
            fuelTank.setFuelTypeId(fuelTypesId);
            fuelTank.setTankSize(tankSize);
        } else {
            fuelTank = fuelInfoDelivery.get(i);
            fuelTank.setFuelTypeId(fuelTypesId);
            fuelTank.setTankSize(tankSize);
        }

        if (fuelTypesId > 0) {
            try {
                JSONObject json = getFuelTankRequest(spTank.getSelectedItem().toString(), fuelTank != null ? fuelTank.getFuelTypeId() + "" : "0", fuelTank != null ? fuelTank.getId() + "" : "0", isRemove);

                mainObject.put(i + "", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setJsonCylinderAttribureObject(TankCylinder tankCylinder, int i, boolean isRemove) {
        try {
            if (tankCylinder.getId() > 0) {
                JSONObject json = getCylinderTankRequest(tankCylinder.getQuantity(), tankCylinder.getPropaneCylinderId() + "", tankCylinder.getId() + "", isRemove);
                cylinderObj.put(i + "", json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * set the address details selected by user
     */
    private void setAddressDetail() {
        // Prefills the form from the stored address and builds one row per stored tank, recording
        // each choice in numberTanks and preTempFuel so later rebuilds by setFuelItems can restore
        // it.
        if (address != null) {
            numberTanks = new ArrayList<>();
            // One empty row model is created per No_Tanks_Delivery entry, so any count the tank
            // spinner offers has a model to index.
            for (int i = 0; i < Arrays.asList(context.getResources().getStringArray(R.array.No_Tanks_Delivery)).size(); i++) {
                NumberTanks tankList = new NumberTanks();
                numberTanks.add(tankList);
            }
            System.out.println("notanks==>" + numberTanks.size());

            etSubAccount.setText(address.getSubAccountNo());
            etStreet.setText(address.getStreet());
            etCity.setText(address.getCity());
            spState.setSelection(list.indexOf(address.getState()));
            etZip.setText(address.getZip());
            spCustTypeExt.setSelection(Arrays.asList(context.getResources().getStringArray(R.array.select_cust_type)).indexOf(address.getCustType()));

            tankCylinderDao.getPropaneCylinderFromId(address.getId());

            if (fuelInfoDelivery.size() > 0) {
                // Selects the count matching the stored tanks, for example "2" for two tanks;
                // indexOf gives -1 when the count is not in the array.
                spNoTank.setSelection(Arrays.asList(context.getResources().getStringArray(R.array.No_Tanks_Delivery)).indexOf(fuelInfoDelivery != null ? fuelInfoDelivery.size() + "" : 0 + ""));
            }

            preTempFuel = new ArrayList<>();

            isRemove = false;
            if (fuelInfoDelivery != null && fuelInfoDelivery.size() > 0) {
                llTank.removeAllViews();
                for (int i = 0; i < fuelInfoDelivery.size(); i++) {
                    new FuelTankDao(context).getFuelTypesByFuelTypeId(fuelInfoDelivery.get(i).getFuelTypeId(), address.getId());

                    View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.add_tank_fuel, null, false);
                    llTank.addView(view);

                    final LinearLayout rlTankSize = llTank.getChildAt(i).findViewById(R.id.rl_tank_size);
                    final LinearLayout rlFuelType = llTank.getChildAt(i).findViewById(R.id.rl_fuel_type);

                    final Spinner spnTank = llTank.getChildAt(i).findViewById(R.id.sp_tank_size);
                    final Spinner spnFuel = llTank.getChildAt(i).findViewById(R.id.sp_fuel_type);

                    final ImageView ivRemove = llTank.getChildAt(i).findViewById(R.id.iv_remove);

                    tankSizeAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_view, tankSizes);
                    spnTank.setAdapter(tankSizeAdapter);

                    spnFuel.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item_view, fuelTypes));

                    rlTankSize.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            spnTank.performClick();
                        }
                    });
                    rlFuelType.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            spnFuel.performClick();
                        }
                    });

                    // A stored size missing from tankSizes falls back to index 1, the first real
                    // size, which is "100" in the default list.
                    if (tankSizes.indexOf(fuelInfoDelivery.get(i).getTankSize()) == -1) {
                        spnTank.setSelection(1);
                    } else {
                        spnTank.setSelection(tankSizes.indexOf(fuelInfoDelivery.get(i).getTankSize()));
                    }

                    fuelType = fuelTypeDao.getFuelTypes(fuelInfoDelivery.get(i).getFuelTypeId());
                    spnFuel.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
                    // Copying the shown values into the row model lets setFuelItems restore them
                    // after the next rebuild.
                    numberTanks.get(i).setTankSize(spnTank.getSelectedItem().toString());
                    numberTanks.get(i).setFuelTypes(fuelInfoDelivery.get(i).getFuelTypeId());
                    preTempFuel.add(fuelInfoDelivery.get(i));
                }
            }

            if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
                setAdapter1();
            }
        }
    }

    /**
     * Builds one fuel tank entry. In edit mode with an id other than the literal "null", it adds
     * the id and a _destroy flag of 1 or false. When isRemove is set, it also deletes that tank
     * from the local table right away, before the server answers, so building the request has a
     * side effect.
     */
    private JSONObject getFuelTankRequest(String tankSize, String fuelTypeId, String id, boolean isRemove) {
        JSONObject json = new JSONObject();
        try {
            json.put("tank_size", tankSize);
            json.put("fuel_type_id", fuelTypeId);


            // To update fuel tanks
            if (addressId > 0) {
                if (id != null && !id.equalsIgnoreCase("null")) {
                    json.put("id", id);
                    json.put("_destroy", (isRemove) ? 1 : false);
                    if (isRemove) {
                        fuelTankDao.clearTableWithAddressFuelId(Integer.parseInt(id));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds one cylinder entry. The id and _destroy fields are added only when editing an address
     * that has stored cylinders; the id is added only if it parses to a value above zero, and
     * Integer.parseInt throws on any other non-numeric text.
     */
    private JSONObject getCylinderTankRequest(String quantity, String propaneCylinderId, String id, boolean isRemove) {
        JSONObject json = new JSONObject();
        try {
            json.put("quantity", quantity);
            json.put("propane_cylinder_id", propaneCylinderId);

            // To update cylinder tanks
            if ((addressId > 0) && (tankCylinderDelivery != null && tankCylinderDelivery.size() > 0)) {
                if (id != null && !id.equalsIgnoreCase("null")) {
                    if (Integer.parseInt(id) > 0) json.put("id", id);
                }
                json.put("_destroy", (isRemove) ? 1 : false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Keeps the fuel types whose comma-separated customer type list contains the selected customer
     * type, compared without regard to case; for example, "Residential,Commercial" matches both
     * types. The lists are sorted first, and ids stay at the same index as their names.
     */
    private void addValueInFuelType() {
        fuelTypes.clear();
        fuelTypesId.clear();
        Collections.sort(FfuelTypes);

        for (int i = 0; i < FfuelTypes.size(); i++) {
            String type = spCustTypeExt.getSelectedItem().toString();

            String[] custType = FfuelTypes.get(i).getFuelType().split(",");

            for (int j = 0; j < custType.length; j++) {
                if (custType[j].toLowerCase().equalsIgnoreCase(type.toLowerCase())) {
                    fuelTypes.add(FfuelTypes.get(i).getName());
                    fuelTypesId.add(String.valueOf(FfuelTypes.get(i).getId()));
                }
            }
        }

        // The prompt is added when more than one fuel type is stored in total, even if the filter
        // left only one; with a single stored type there is no prompt, and checkValidation then
        // skips the fuel check.
        if (FfuelTypes.size() > 1) {
            fuelTypes.add(0, "Select Fuel Type");
            fuelTypesId.add(0, "0");
        }

        // Each row builds its own adapter over the same fuelTypes list; this adapter is the one
        // onReceived notifies.
        fuelTypeAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_view, fuelTypes);
    }

    /**
     * On first use, the default sizes are saved under "TankSize_0" to "TankSize_11" with "size"
     * set to 12, and later runs read them back, so editing the list here has no effect once it is
     * stored. A missing key reads back as null.
     */
    private void addTankSize() {
        tankSizes = new ArrayList<>();
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getContext());
        sEdit = sPerfs.edit();
        int arrSize = sPerfs.getInt("size", 0);
        if (arrSize == 0) {
            tankSizes = new ArrayList<>();
            tankSizes.add("Select Tank/ Cage Size");
            tankSizes.add("100");
            tankSizes.add("120");
            tankSizes.add("150");
            tankSizes.add("200");
            tankSizes.add("250");
            tankSizes.add("320");
            tankSizes.add("500");
            tankSizes.add("1,000");
            tankSizes.add("2,000");
            tankSizes.add("18,000");
            tankSizes.add("30,000");
            for (int i = 0; i < tankSizes.size(); i++) {
                sEdit.putString("TankSize_" + i, tankSizes.get(i));
            }
            sEdit.putInt("size", tankSizes.size());
            // commit writes synchronously, so the stored list is in place before any later read.
            sEdit.commit();
        } else {
            tankSizes = new ArrayList<>();
            for (int i = 0; i < arrSize; i++) {
                tankSizes.add(sPerfs.getString("TankSize_" + i, null));
            }
        }
    }

    /**
     * Cancel closes the dialog, clears the adapter's dialog flag and tells the profile fragment,
     * if one exists. Save validates the fields first; because && short-circuits, the zip alert
     * only appears after every field has passed.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == btnCancel.getId()) {
            dismiss();
            AddressAdapter.isFuelUpdateDialogShow = false;
            if (CustomerProfileFrag.getInstance() != null) {
                CustomerProfileFrag.getInstance().getCancelCallBack();
            }
        } else if (view.getId() == btnSave.getId()) {
            if (zip_enabled.equals("true")) {
                if (checkValidation() && checkZipCode()) {
                    apiCall();
                }
            } else {
                if (checkValidation()) {
                    apiCall();
                }
            }
        }
    }

    /**
     * Chooses one of three paths: cylinder quantities in cylinder mode, or tank rows plus removals
     * otherwise. It then sends the address with a PUT when editing or a POST when adding, and the
     * response arrives in onReceived.
     */
    private void apiCall() {
        mainObject = new JSONObject();
        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
            if (addressId > 0) {
                // When the edited address has no stored cylinders, every cylinder is sent with the
                // quantity from its row. Because tankCylinderDelivery is empty,
                // getCylinderTankRequest leaves out id and _destroy.
                if (tankCylinderDelivery.size() == 0) {
                    for (int i = 0; i < propaneCylinderArrayList.size(); i++) {
                        try {
                            PropaneCylinder propaneCylinder = propaneCylinderArrayList.get(i);
                            TankCylinder tankCylinder1 = new TankCylinderDao(context).getCylinderBySinglePropaneId(propaneCylinder.getId());
                            String id = tankCylinder1 != null ? tankCylinder1.getId() + "" : "0";
                            propaneCylinder.setQuantity(finalTempTankCylinderDelivery.get(i).getQuantity());
                            JSONObject json = getCylinderTankRequest(propaneCylinder.getQuantity(), propaneCylinder != null ? propaneCylinder.getId() + "" : "0", id, false);
                            cylinderObj.put(i + "", json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // When the edited address has stored cylinders, only those are sent, each with
                    // its current quantity and its removal flag; cylinders that are not stored are
                    // not sent.
                    for (int i = 0; i < tankCylinderDelivery.size(); i++) {
                        try {
                            TankCylinder tankCylinder = tankCylinderDelivery.get(i);
                            PropaneCylinder propaneCylinder = new PropaneCylinderDao(context).getCylinderByPropaneId(tankCylinder.getPropaneCylinderId());

                            // The quantity shown, as the steppers left it
                            JSONObject json = getCylinderTankRequest(tankCylinder.getQuantity(), propaneCylinder != null ? propaneCylinder.getId() + "" : "0", tankCylinder != null ? tankCylinder.getId() + "" : "0", tankCylinder != null ? tankCylinder.isRemove() : false);
                            cylinderObj.put(i + "", json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // For a new address, every cylinder is sent with the quantity left in its row by
                // the steppers.
                for (int i = 0; i < propaneCylinderArrayList.size(); i++) {
                    try {
                        PropaneCylinder propaneCylinder = propaneCylinderArrayList.get(i);
                        TankCylinder tankCylinder1 = new TankCylinderDao(context).getCylinderBySinglePropaneId(propaneCylinder.getId());
                        String id = tankCylinder1 != null ? tankCylinder1.getId() + "" : "0";
                        propaneCylinder.setQuantity(finalTempTankCylinderDelivery.get(i).getQuantity());
                        JSONObject json = getCylinderTankRequest(propaneCylinder.getQuantity(), propaneCylinder != null ? propaneCylinder.getId() + "" : "0", id, false);
                        cylinderObj.put(i + "", json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            int k;

            // To send 0 for all cylinder details
            if (address == null) {
                for (int i = 0; i < propaneCylinderArrayList.size(); i++) {
                    try {
                        PropaneCylinder propaneCylinder = propaneCylinderArrayList.get(i);
                        TankCylinder tankCylinder1 = new TankCylinderDao(context).getCylinderBySinglePropaneId(propaneCylinder.getId());
                        String id = tankCylinder1 != null ? tankCylinder1.getId() + "" : "0";
                        propaneCylinder.setQuantity("1");
                        JSONObject json = getCylinderTankRequest(propaneCylinder.getQuantity(), propaneCylinder != null ? propaneCylinder.getId() + "" : "0", id, false);
                        cylinderObj.put(i + "", json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Each shown row adds its entry under its own index, unless its fuel type is still the
            // prompt.
            for (k = 0; k < llTank.getChildCount(); k++) {
                Spinner spTank = llTank.getChildAt(k).findViewById(R.id.sp_tank_size);
                Spinner spFuel = llTank.getChildAt(k).findViewById(R.id.sp_fuel_type);

                setJsonFuelAttribureObject(spFuel, spTank, k, false);
            }

            // Removed tanks get keys after the ones of the shown tanks
            for (FuelTank actualFuelTankList : preTempFuel) {
                // Only stored tanks with a real id and a mark of 2 are sent for destruction. k is
                // incremented before use, so with 2 shown rows (keys "0" and "1") the loop leaves
                // k at 2 and the first removed tank gets the key "3".
                if (!TextUtils.isEmpty(actualFuelTankList.getId()) && !actualFuelTankList.getId().equals("null") && actualFuelTankList.getIsPrevious() == 2) {
                    k = k + 1;
                    try {
                        JSONObject json = getFuelTankRequest(actualFuelTankList.getTankSize(), actualFuelTankList != null ? actualFuelTankList.getFuelTypeId() + "" : "0", actualFuelTankList != null ? actualFuelTankList.getId() + "" : "0", true);
                        mainObject.put(k + "", json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Log.d("mainjson==>", "::" + mainObject.toString());
        Log.d("cylinderjson==>", "::" + cylinderObj.toString());

        ServerRequest serverRequest = null;
        if (addressId > 0) {
            // The customer loaded in initView must be present here, because its id forms part of
            // the URL path.
            String URL = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/customers/" + customer.getId() + "/delivery_addresses/" + addressId;
            serverRequest = new ServerRequest(context, URL, ServerType.ServerRequestType.PUT, getJsonRequestAddress(), iServerRequest, true);
        } else {
            String URL = Constants.DOMAIN_URL + "companies/" + Constants.COMPANY_ID + "/customers/" + customer.getId() + "/delivery_addresses";
            serverRequest = new ServerRequest(context, URL, ServerType.ServerRequestType.POST, getJsonRequestAddress(), iServerRequest, true);
        }

        serverRequest.execute();
    }

    /**
     * To check whether delivery zip is exist in delivery zip table or not
     *
     * @return true, if delivery zip available in Db otherwise false
     */
    private boolean checkZipCode() {
        // A result with an empty zip code counts as outside the service area: an alert is shown,
        // focus returns to the zip field, and the method returns false.
        DeliveryZip deliveryZip = deliveryZipDao.getDeliveryZipParticular(etZip.getText().toString().trim());
        System.out.println("====>delivery");
        if (TextUtils.isEmpty(deliveryZip.getZipCode())) {
            new AlertDialog.Builder(context).setMessage(R.string.service_area).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    etZip.requestFocus();
                }
            }).show();
            return false;
        }
        return true;
    }

    /**
     * To check whether all input fields are filled or not
     *
     * @return true, if all the inputs are filled
     */
    private boolean checkValidation() {
        // Checks street, city, state, zip and then each tank row, stopping at the first failure
        // with a toast. State index 0 and tank size index 0 are prompts. Tank rows are checked
        // only in FuelTank mode, so cylinder mode needs only the address fields.
        boolean isValid = true;
        if (TextUtils.isEmpty(etStreet.getText().toString().trim())) {
            Utils.showToast(context, "Please fill street address");
            return false;
        }
        if (TextUtils.isEmpty(etCity.getText().toString().trim())) {
            Utils.showToast(context, "Please fill city");
            return false;
        }
        if (spState.getSelectedItemPosition() == 0) {
            isValid = false;
            Utils.showToast(context, "Please Select State");
            return isValid;
        }
        if (TextUtils.isEmpty(etZip.getText().toString().trim())) {
            Utils.showToast(context, "Please fill Zip");
            return false;
        }

        if (fuelTankCylinder.equalsIgnoreCase("FuelTank")) {
            for (int i = 0; i < llTank.getChildCount(); i++) {
                int pos;

                Spinner spTank = llTank.getChildAt(i).findViewById(R.id.sp_tank_size);
                Spinner spFuel = llTank.getChildAt(i).findViewById(R.id.sp_fuel_type);


                // Without the prompt entry, any selection is valid, so the position is set to 1 to
                // pass the check.
                pos = FfuelTypes.size() > 1 ? spFuel.getSelectedItemPosition() : 1;

                if (pos == 0) {
                    isValid = false;
                    Utils.showToast(context, "Please select fuel type");
                    return isValid;
                }

                pos = spTank.getSelectedItemPosition();

                if (pos == 0) {
                    isValid = false;
                    Utils.showToast(context, "Please select tank size");
                    return isValid;
                }
            }
        }

        return isValid;
    }


    /**
     * create parameters package for sending to server
     *
     * @return JSONObject with all the inputs, or null if building it failed
     */
    private JSONObject getJsonRequestAddress() {
        // Nests the address, including mainObject and cylinderObj as apiCall left them, under
        // "delivery_address" next to the customer, company and device ids. The device id defaults
        // to "" when it is not stored.
        JSONObject jsonObject = null, addressjson = null;

        try {
            Log.e("city", "city==" + etCity.getText().toString().trim());
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            jsonObject = new JSONObject();
            addressjson = new JSONObject();
            jsonObject.put("customer_id", customer.getId());
            jsonObject.put("company_id", Constants.COMPANY_ID);
            addressjson.put("street", etStreet.getText().toString().trim());
            addressjson.put("city", etCity.getText().toString().trim());
            addressjson.put("state", spState.getSelectedItem().toString().trim());
            addressjson.put("zip_code", etZip.getText().toString().trim());
            addressjson.put("address_type", spCustTypeExt.getSelectedItem().toString());
            addressjson.put("sub_account_number", etSubAccount.getText().toString().trim());
            addressjson.put("fuel_tanks_attributes", mainObject);
            addressjson.put("cylinder_tanks_attributes", cylinderObj);
            jsonObject.put("device_id", sharedPreferences.getString(Constants.DEVICE_ID, ""));
            jsonObject.put("order_propane", true);
            jsonObject.put("delivery_address", addressjson);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * Call back on successful save or update of address
     */
    @Override
    public void onReceived(String response) {
        // Handles three response shapes. "message" only shows a toast and leaves the dialog open.
        // "fuel_types", from the GetOrderFuel call, refreshes the spinners and rows. Any other
        // response is read as the saved address: the dialog is dismissed, the local tables are
        // updated, and the listeners are notified. The adapter flag is cleared first for every
        // shape.
        try {
            AddressAdapter.isFuelUpdateDialogShow = false;
            fuelCylinder = fuelTankCylinder;

            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("message")) {
                Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
            } else if (jsonObject.has("fuel_types")) {
                setFuelAdapter();
                fuelTypeAdapter.notifyDataSetChanged();
                setFuelItems();
            } else {
                dismiss();
                Address address = Parsing.getNewAddress(response, context, false);
                // Rows for this address are cleared before the new ones are inserted, so the local
                // tables match the server's answer and hold no duplicates.
                fuelTankDao.clearTableWithAddressId(address.getId());
                tankCylinderDao.clearTableWithAddressId(address.getId());
                addressDao.insertAddress(address, customer.getId());
                if (address.getTankCylinderArrayList() != null) {
                    for (int i = 0; i < address.getTankCylinderArrayList().size(); i++) {
                        tankCylinderDao.insertCylinder(address.getTankCylinderArrayList().get(i));
                    }
                }
                // Send addNewAddress message to handler class
                iAddNewAddressDialog.onNewAddress();

                // Cylinder mode passes the address to the fragment's cylinder handler; the boolean
                // tells whether this was an update.
                if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
                    if (address.getTankCylinderArrayList() != null) {
                        CustomerProfileFrag.getInstance().addNewAddressForCylinder(address, (addressId > 0) ? true : false);
                    }
                } else {
                    // Fuel tanks are stored one by one before the fragment receives the address.
                    for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                        FuelTankDao fuelTankDao = new FuelTankDao(context);
                        fuelTankDao.insertFuelTank(address.getFuelTypesArrayList().get(i));
                        address.setFuelTypesArrayList(address.getFuelTypesArrayList());
                    }

                    CustomerProfileFrag.getInstance().addNewAddress(address, (addressId > 0) ? true : false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions match because finalTempTankCylinderDelivery is built in the same order as the
     * adapter rows; requestcode is ignored. When the entry is a stored cylinder, the change also
     * reaches tankCylinderDelivery.
     */
    @Override
    public void getQuanityValue(String quantity, int position, int requestcode) {
        if (finalTempTankCylinderDelivery != null && finalTempTankCylinderDelivery.size() > 0) {
            finalTempTankCylinderDelivery.get(position).setQuantity(quantity);
        }
    }

    /**
     * Every entry whose id equals the given id gets the flag; the entry at position is then
     * dropped whether or not it matched.
     */
    @Override
    public void getRemove(boolean isRemove, int position, int id) {
        if (finalTempTankCylinderDelivery != null && finalTempTankCylinderDelivery.size() > 0) {
            for (int i = 0; i < finalTempTankCylinderDelivery.size(); i++) {
                if (id == finalTempTankCylinderDelivery.get(i).getId()) {
                    finalTempTankCylinderDelivery.get(i).setRemove(isRemove);
                }
            }
            // The row is gone from the list, so later positions match again; apiCall still sends
            // the removal from tankCylinderDelivery.
            finalTempTankCylinderDelivery.remove(position);
        }
    }

    // Interface to show user added new address
    public interface IAddNewAddressDialog {
        /**
         * Called after the dialog is dismissed and the local tables are updated, before the
         * profile fragment receives the address.
         */
        void onNewAddress();
    }
}
