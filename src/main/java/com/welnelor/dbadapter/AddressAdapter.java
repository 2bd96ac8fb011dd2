/*
 * Binds a list of addresses into a RecyclerView in one of two layouts chosen by callValue. In mode
 * 0 each row is a selectable address card, and tapping an unapproved status badge posts a request
 * to the server. Any other mode shows a checkbox row that expands into one sub-row per stored fuel
 * tank, where the user enters a gauge reading or a gallon amount. Each sub-row prices itself from
 * local DAOs with a proportional or range scheme taken from shared preferences. It writes quantity
 * and cost onto its FuelTank and adds its cost into the Address total, and the sum over all
 * addresses goes to DeliveryFrag (callValue 1) or GetQuotaionFrag (callValue 2). The binding,
 * checkbox and expand handlers all share isHide and selectedPosition, so each sets isHide for its
 * own row before calling showFuelViewByExpand.
 */
package com.welnelor.dbadapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelor.Activity.AddNewAddressDialog;
import com.welnelor.Activity.CustomerProfileFrag;
import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Activity.GetQuotaionFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.PropotionalPrice;
import com.welnelor.Model.Quotation;
import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.server.ServerRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements IServerRequest so that the ServerRequest started from the status badge reports its
 * response back to onReceived here. The GallonSeleted callback has an empty body.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> implements HomeActivity.GallonSeleted, IServerRequest {

    /**
     * Holds the same list reference the caller passed in. Selection flags, totals and filtered
     * tank lists are written straight onto its Address objects, so the caller sees those changes.
     */
    private ArrayList<Address> addressList;
    private Context context;
    private ArrayAdapter<String> adapter;
    /**
     * In mode 0 this is the highlighted card, starting at 0 so the first card is highlighted. In
     * the other modes showFuelViewByExpand overwrites it with the row it last expanded or
     * collapsed.
     */
    private int selectedPosition = 0;
    /**
     * 0 picks the address card layout. 1 is the delivery flow, where the checkbox, expand arrow
     * and tank inputs are disabled. 2 is the quotation flow. It also decides which fragment
     * receives the totals.
     */
    private int callValue;
    private IServerRequest iServerRequest;
    /**
     * One flag shared by every row: true means the next showFuelViewByExpand call expands, false
     * means it collapses. Each caller therefore sets it for its own row just before the call.
     */
    private boolean isHide = true;
    private String otherSize;

    private float total;
    private float finalCost;
    private Customer customer;
    private ArrayList<FuelTank> fuelTankArrayList = new ArrayList<>();
    private ArrayList<FuelTypes> FfuelTypes = new ArrayList<FuelTypes>();
    private ArrayList<String> fuelTypes = new ArrayList<String>();
    private FuelTypeDao fuelTypeDao;
    /**
     * Gets the gallons text restored into a gallons field, and is reset to "" when a row switches
     * to gallons mode.
     */
    private String selectedValue = "";
    private EditText[] etValue;
    private ArrayAdapter<String> tankGaugeAdapter;
    private ArrayList<String> tankGaugeReadings;
    private ArrayList<String> tankSizes;
    /**
     * Becomes true after any gauge area is tapped. From then on, the gauge spinner listener of
     * every row adds the row's tank to its fuelTankList if it is missing.
     */
    private boolean isSelected = false;
    /**
     * Both values are read once in the constructor. Only "propotional_price" and "range_price" in
     * fuelPriceSelection produce a cost; any other value, including a missing key, leaves every
     * estimated cost at 0.
     */
    private String invoice_title, fuelPriceSelection;
    private View lastView = null;
    private Float estimateCost;
    private HashMap<Integer, Float> hasTotal = new HashMap<>();
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    /**
     * Rebuilt for every tank sub-row with the same six suggestions. setAdapter reads whatever list
     * the field holds when it runs.
     */
    private ArrayList<String> gauageList;
    public static boolean isFuelUpdateDialogShow;
    /**
     * Set when the last tank sub-row is removed. The unchecking that follows then reaches
     * clickAddress with an empty tank list, and the flag makes it skip the no-fuel dialog once and
     * reset itself.
     */
    private boolean isUpdateFuel = false;
    /**
     * Passed unchanged to AddNewAddressDialog when an address with no tanks is opened for editing.
     */
    private String fuelTankCylinder = "";
    AddNewAddressDialog.IAddNewAddressDialog iAddNewAddressDialog;
    public static AlertDialog.Builder emptyTankFuelDialog;
    Address tempAddress = null;

    /**
     * Loads the customer, the fuel type list and the preference values once. Later changes to
     * these stores are not picked up until a new adapter is built; the tank gauge list is the
     * exception, since addTankGaugeReading re-reads preferences.
     */
    public AddressAdapter(Context context, ArrayList<Address> addressList, int callValue, AddNewAddressDialog.IAddNewAddressDialog iAddNewAddressDialog) {
        this.context = context;
        this.addressList = addressList;
        this.callValue = callValue;

        customer = new CustomerDao(context).getCustomer();
        fuelTypeDao = new FuelTypeDao(context);
        FfuelTypes = fuelTypeDao.getFuelTypes();
        // Must run after FfuelTypes is loaded, because it copies those names into fuelTypes behind
        // a placeholder entry.
        addValueInFuelType();

        sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();
        // A missing key yields "", which matches neither pricing branch, so costs stay at 0.
        fuelPriceSelection = sPerfs.getString("fuel_price_enabled_", "");
        invoice_title = sPerfs.getString("invoice_title_", "");

        fuelTankCylinder = sPerfs.getString("fuelCylindeTank_", "");

        // ServerRequest is handed iServerRequest, so binding this adapter here routes responses to
        // onReceived.
        iServerRequest = this;
        this.iAddNewAddressDialog = iAddNewAddressDialog;

        isUpdateFuel = false;

        Log.d("fuelPriceSelection===>", fuelPriceSelection);
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Mode 0 inflates address_view; every nonzero callValue inflates choose_multiple_address.
        // AddressViewHolder looks up only the views of the layout matching callValue, so the
        // fields belonging to the other layout stay null.
        View row = callValue == 0 ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.address_view, viewGroup, false)
                : LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.choose_multiple_address, viewGroup, false);
        AddressViewHolder cardViewHolder = new AddressViewHolder(row);
        return cardViewHolder;
    }

    @Override
    public void onBindViewHolder(final AddressViewHolder cardViewHolder, final int i) {
        // Captured as final because the click, checkbox and expand listeners below read and mutate
        // this Address.
        final Address address = addressList.get(i);
        if (callValue == 0) {
            cardViewHolder.tvAddress.setText(address.getStreet() + ", " + address.getCity() + ", " + address.getState() + ", " + address.getZip());
            cardViewHolder.tvSubAccount.setText(" " + address.getSubAccountNo());

            // An approved address shows plain green text. An unapproved one shows a tinted badge
            // that also acts as the button for the server request below.
            if (address.isApproved()) {
                cardViewHolder.tvStatus.setText("Approved");
                // Background and padding are reset explicitly because a recycled holder may have
                // last shown an unapproved badge.
                cardViewHolder.tvStatus.setBackground(null);
                cardViewHolder.tvStatus.setPadding(0, 0, 0, 0);
                cardViewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.green_color));
            } else {
                cardViewHolder.tvStatus.setText(context.getResources().getString(R.string.unapproved));
                cardViewHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.white));
                cardViewHolder.tvStatus.setPadding(5, 5, 5, 5);
                cardViewHolder.tvStatus.setBackground(context.getResources().getDrawable(R.drawable.btn_shape_form_tank_pick_up));
                cardViewHolder.tvStatus.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_get_quote)));
            }

            if (selectedPosition == i) {
                cardViewHolder.llAddress.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
            }else {
                cardViewHolder.llAddress.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // The Address travels on the tag, and the click handler reads it back to report its
            // id.
            cardViewHolder.llAddress.setTag(addressList.get(i));
            cardViewHolder.llAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Address address = (Address) v.getTag();
                    // Stores the bound position, then rebinds every row so that the old card loses
                    // its highlight and the new one gains it.
                    selectedPosition = i;
                    CustomerProfileFrag.getInstance().getAddressId(address.getId(), i, true);
                    notifyDataSetChanged();
                }
            });

            // The badge reacts only for unapproved addresses; tapping it on an approved address
            // does nothing.
            cardViewHolder.tvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strDeviceId;
                    Customer customer = new CustomerDao(context).getCustomer();

                    if (!address.isApproved()) {
                        try {
                            // The device id comes from the GCM preference file and can be null if
                            // none was saved there.
                            strDeviceId = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE).getString(Constants.DEVICE_ID, null);
                            JSONObject obj = new JSONObject();
                            obj.put("customer_id", customer.getId());
                            obj.put("device_id", strDeviceId);

                            // The response arrives in onReceived, which shows the server's message
                            // as a toast. Any exception while building the body is printed and
                            // swallowed, so no request is sent and the user sees nothing.
                            new ServerRequest(context, Constants.DOMAIN_URL + "api/v1/delivery_addresses/unapproved_address", ServerType.ServerRequestType.POST, obj, iServerRequest, true).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // Runs for callValue 1 and 2. The checkbox text is the joined street, city, state and
            // zip.
            cardViewHolder.cbDeliveryAddress.setText(address.getStreet() + ", " + address.getCity() + ", " + address.getState() + ", " + address.getZip());
            // Both preference wrappers are built regardless of mode, and code below picks one by
            // callValue.
            final SharedPrefDelivery deliveryDetils = new SharedPrefDelivery(context);
            final SharedPrefQuotation quotation = new SharedPrefQuotation(context);

            // Delivery rows are read only: the user cannot check the row or toggle its expansion.
            if (callValue == 1) {
                cardViewHolder.cbDeliveryAddress.setEnabled(false);
                cardViewHolder.ivExpand.setEnabled(false);
            }
            // An address already marked selected is expanded during binding. Setting isHide from
            // the flag, which is true here, makes showFuelViewByExpand take its expand branch.
            // That branch clears old sub-rows first, so rebinding does not duplicate them.
            if (address.isSelected()) {
                isHide = address.isSelected();
                cardViewHolder.vvView.setBackgroundColor(context.getResources().getColor(R.color.white));
                showFuelViewByExpand(cardViewHolder, i, address, false);
            } else {
                cardViewHolder.vvView.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
            }


            // Detaching the listener first stops the programmatic setChecked calls below from
            // running clickAddress and re-expanding or showing dialogs.
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(null);
            // checkbox initialization on first position of address list
            String diaogValue = "";
            // The stored dialog answer comes from the delivery preferences in mode 1 and from the
            // quotation preferences otherwise.
            if (callValue == 1) {
                diaogValue = deliveryDetils.getDiaogValue();
            } else {
                diaogValue = quotation.getDiaogValue();
            }

            // In quotation mode the checkbox simply mirrors the address's selection flag. The
            // first-row handling below applies to the other modes.
            if (callValue == 2) {
                cardViewHolder.cbDeliveryAddress.setChecked(address.isSelected());
            } else {

                // For the first address, the stored answer "yes" keeps its current selection. Any
                // other answer forces the row to be checked and expanded, and reports true to the
                // fragment.
                if (i == 0) {
                    // for same as billing addres of customer profile

                    if (diaogValue.equalsIgnoreCase("yes")) {
                        // If the address is unselected, isHide becomes false and the call below
                        // collapses the row. The collapse branch runs with isFromClick false, so
                        // it also unchecks the box and clears the selection.
                        isHide = address.isSelected();
                        cardViewHolder.cbDeliveryAddress.setChecked(address.isSelected());
                        showFuelViewByExpand(cardViewHolder, i, address, false);
                        address.setSelected(address.isSelected());

                        // update data in delivery details
                        if (callValue == 1) {
                            DeliveryFrag.getInstance().setInDeliveryDetails(deliveryDetils.getIS_SAME_AS_BILLING_ADDRESS_CHECK(), false);
                        }
                        if (callValue == 2) {
                            GetQuotaionFrag.getInstance().setInQuoteDetails(deliveryDetils.getIS_SAME_AS_BILLING_ADDRESS_CHECK(), false);
                        }
                    } else {
                        // Forcing isHide to true makes the next call expand this row whatever its
                        // stored selection was.
                        isHide = true;
                        cardViewHolder.cbDeliveryAddress.setChecked(isHide);
                        showFuelViewByExpand(cardViewHolder, i, address, false);
                        address.setSelected(address.isSelected());

                        // update data in delivery details
                        if (callValue == 1) {
                            DeliveryFrag.getInstance().setInDeliveryDetails(true, false);
                        }
                        if (callValue == 2) {
                            GetQuotaionFrag.getInstance().setInQuoteDetails(true, false);
                        }
                    }
                } else {
                    cardViewHolder.cbDeliveryAddress.setChecked(address.isSelected());
                }
            }
            // The listener is reattached only after all programmatic check changes above have been
            // made, so only user taps reach clickAddress.
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(new clickAddress(cardViewHolder, i, address));

            cardViewHolder.ivExpand.setTag(i);
            cardViewHolder.ivExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling needs at least one tank. An address without tanks instead opens
                    // AddNewAddressDialog so that tanks can be added.
                    if ((address.getFuelTypesArrayList() != null && address.getFuelTypesArrayList().size() > 0)) {
                        // This row expands when it shows no tank rows and collapses when it does,
                        // whichever row was toggled last.
                        isHide = cardViewHolder.llTankFuel.getChildCount() == 0;
                        // isFromClick is true here. Collapsing therefore leaves the checkbox alone
                        // and sets selected to !isHide, which is true, so hiding the sub-rows with
                        // the arrow keeps the address selected.
                        showFuelViewByExpand(cardViewHolder, i, address, true);
                    } else {
                        showAlertDialogForNoFuel(address);
                    }
                }
            });
        }
    }

    /**
     * The previous-form flag is read from the delivery preferences in mode 1 and from the
     * quotation preferences otherwise. When that flag is false, every tank of the address has its
     * inputs cleared.
     */
    public void getPreviousData(SharedPrefDelivery deliveryDetails, SharedPrefQuotation quotation, Address address) {
        boolean isAddFromAdderess = callValue == 1 ? deliveryDetails.getIsPreviousFormForAddress() : quotation.getIsPreviousFormForAddress();

        if (!isAddFromAdderess) {
            if (address.getFuelTypesArrayList() != null) {
                for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                    setByDaefultForUncheckFill(i, address);
                }
            }
        }
    }

    /**
     * Clears gauge, cost and quantity, and sets the reading mode back to "gallon". It then zeroes
     * this address's total and sets the fragment's gallon total to 0, without summing the other
     * addresses.
     */
    private void setByDaefultForUncheckFill(int i, Address address) {
        address.getFuelTypesArrayList().get(i).setTankGauge("");
        address.getFuelTypesArrayList().get(i).setEstimateCost("");
        address.getFuelTypesArrayList().get(i).setQuantity("");
        address.getFuelTypesArrayList().get(i).setReadingValue("gallon");
        address.setTotal(0);
        if (callValue == 1) {
            DeliveryFrag.getInstance().setTotalGallons(0);
        } else if (callValue == 2) {
            GetQuotaionFrag.getInstance().setTotalGallons(0);
        }
    }

    /**
     * Toggles a row between expanded and collapsed based on the shared isHide flag. Expanding
     * checks the box, rebuilds one tank row per valid tank and then sets isHide to false.
     * Collapsing clears the rows, recomputes the totals and sets isHide back to true. isHide is
     * shared by all rows, so each caller sets it for its own row first.
     */
    private void showFuelViewByExpand(final AddressViewHolder cardViewHolder, final int i, final Address address, boolean isFromClick) {
        // Recorded for both branches; in these modes the value is not used for highlighting.
        selectedPosition = i;
        if (isHide) {
            cardViewHolder.ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.drwable_up));
            address.setSelected(isHide);

            // Without detaching the listener, setChecked would fire clickAddress, which calls back
            // into this method.
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(null);
            cardViewHolder.cbDeliveryAddress.setChecked(isHide);
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(new clickAddress(cardViewHolder, i, address));

            // Clearing first keeps re-expansion from stacking a second set of sub-rows under the
            // row.
            if (cardViewHolder.llTankFuel.getChildCount() > 0) {
                cardViewHolder.llTankFuel.removeAllViews();
            }


            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ArrayList<FuelTank> fuelTankList = new ArrayList<>();
            ArrayList<FuelTank> keepList = new ArrayList<>();

            // keep only the tanks that still exist in the database
            for (int save = 0; save < address.getFuelTypesArrayList().size(); save++) {
                // Each lookup uses the tank id, parsed as an int, together with the address id. A
                // non-numeric tank id makes Integer.parseInt throw.
                FuelTank fuelTankObj = new FuelTankDao(context).getFuelTypesById(Integer.parseInt(address.getFuelTypesArrayList().get(save).getId()), address.getId());
                if (fuelTankObj != null) {
                    keepList.add(address.getFuelTypesArrayList().get(save));
                }
            }

            // From here on, the address holds only tanks that the DAO still returns.
            address.setFuelTypesArrayList(keepList);

            for (int j = 0; j < address.getFuelTypesArrayList().size(); j++) {
                // Any kept tank hides the select-fuel hint. With no kept tanks the loop does not
                // run and the hint keeps its current visibility.
                cardViewHolder.tvSelectFuel.setVisibility(View.GONE);

                final SharedPrefDelivery sharedPrefDelivery = new SharedPrefDelivery(context);

                FuelTank fuelTankObj = null;
                OrderDelivery previousObj = null;
                Quotation quoObj = null;

                // Delivery mode looks for the most recent delivery and falls back to the most
                // recent quote. Quotation mode looks only for the most recent quote.
                if (callValue == 1) {
                    previousObj = new OrderDeliveryDao(context).getRecentOrderDelivery();
                    if (previousObj == null) {
                        quoObj = new QuotationDao(context).getRecentQuote();
                    }
                } else if (callValue == 2) {
                    quoObj = new QuotationDao(context).getRecentQuote();
                }


                // This flag is always read from the delivery preferences, whatever the mode.
                if (sharedPrefDelivery.getIsPreviousFormForAddress()) {
                    if (address.getIsPrevious()) {
                        if (previousObj != null) {

                            for (int a = 0; a < previousObj.getAddressArrayList().size(); a++) {
                                if (address.getId() == previousObj.getAddressArrayList().get(a).getId()) {
                                    fuelTankObj = address.getFuelTypesArrayList().get(j);
                                    break;
                                }
                            }
                        } else if (quoObj != null) {
                            for (int c = 0; c < quoObj.getAddressArrayList().size(); c++) {
                                if (address.getId() == quoObj.getAddressArrayList().get(c).getId()) {
                                    fuelTankObj = address.getFuelTypesArrayList().get(j);
                                    break;
                                }
                            }
                        }

                        // Whichever entry the loops above picked, the tank is then re-read from
                        // FuelTankDao by id and address id, so this path ends with the database
                        // object or null.
                        FuelTank fuelTankPreviousObj = address.getFuelTypesArrayList().get(j);
                        fuelTankObj = new FuelTankDao(context).getFuelTypesById(Integer.parseInt(fuelTankPreviousObj.getId()), address.getId());

                    } else {
                        fuelTankObj = address.getFuelTypesArrayList().get(j);
                    }
                } else {
                    fuelTankObj = address.getFuelTypesArrayList().get(j);
                }

                // When the chosen tank has the same id as the list entry, the list entry itself is
                // used. Edits made through the sub-row then land on the same object that goes back
                // into the address list. For example, a DAO tank with id "7" is swapped for the
                // list entry with id "7".
                if (fuelTankObj != null && Integer.parseInt(fuelTankObj.getId()) == Integer.parseInt(address.getFuelTypesArrayList().get(j).getId()))
                    fuelTankObj = address.getFuelTypesArrayList().get(j);

                // Only non-null tanks get a sub-row and a place in fuelTankList, which becomes the
                // address's tank list when the loop ends.
                if (fuelTankObj != null) {

                    if (fuelTankObj != null)
                        fuelTankList.add(fuelTankObj);

                    View view = inflater.inflate(R.layout.add_fuel_tank_gauge, null, false);
                    cardViewHolder.llTankFuel.addView(view);
                    final TextView tvTankFuel = (TextView) view.findViewById(R.id.tv_tank_fuel);
                    final TextView tvTankSize = (TextView) view.findViewById(R.id.tv_tank_size);
                    final Spinner spGauage = (Spinner) view.findViewById(R.id.sp_tank_gauge);
                    ImageView ivRemoveTankFuel = (ImageView) view.findViewById(R.id.iv_remove_tank_fuel);
                    final RelativeLayout rlTankGauge = (RelativeLayout) view.findViewById(R.id.rl_tank_gauge);
                    final RadioGroup rgReadings = (RadioGroup) view.findViewById(R.id.rg_readings);
                    final RadioButton rbTankReading = (RadioButton) view.findViewById(R.id.rb_tank_reading);
                    final RadioButton rbNoGallons = (RadioButton) view.findViewById(R.id.rb_no_gauge);
                    final LinearLayout llTankReadins = (LinearLayout) view.findViewById(R.id.ll_tank_readings);
                    final LinearLayout llNoGallons = (LinearLayout) view.findViewById(R.id.ll_no_gallons);
                    final AppCompatAutoCompleteTextView etGallons = (android.support.v7.widget.AppCompatAutoCompleteTextView) view.findViewById(R.id.et_gallons);
                    final TextView tvEstiamtedCost = (TextView) view.findViewById(R.id.tv_estimated_cost);
                    final TextView tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
                    final TextView tvGallonsText = (TextView) view.findViewById(R.id.tv_text_gallons);
                    final LinearLayout llGalllons = (LinearLayout) view.findViewById(R.id.ll_gallons);
                    final LinearLayout llEstimatedCost = (LinearLayout) view.findViewById(R.id.ll_estimate_cost);

                    // In delivery mode the remove icon, gallons field, gauge spinner and every
                    // radio button in the reading group are disabled.
                    if (callValue == 1) {
                        ivRemoveTankFuel.setEnabled(false);
                        etGallons.setEnabled(false);
                        spGauage.setEnabled(false);
                        for (int radioButton = 0; radioButton < rgReadings.getChildCount(); radioButton++) {
                            ((RadioButton) rgReadings.getChildAt(radioButton)).setEnabled(false);
                        }
                    }


                    // These six strings are the suggestions offered by the gallons auto-complete
                    // through setAdapter.
                    gauageList = new ArrayList<>();
                    gauageList.add("100");
                    gauageList.add("150");
                    gauageList.add("200");
                    gauageList.add("250");
                    gauageList.add("300");
                    gauageList.add("350");


                    if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                        llEstimatedCost.setVisibility(View.GONE);
                    } else {
                        llEstimatedCost.setVisibility(View.VISIBLE);
                    }
                    llEstimatedCost.setVisibility(View.GONE);


                    // The fuel type is looked up by the list entry's fuel type id. If nothing is
                    // found or the name is null, the fuel label is left untouched, and later steps
                    // that need a name then skip their work.
                    FuelTypes fuelTypeObj = new FuelTypeDao(context).getFuelTypes(address.getFuelTypesArrayList().get(j).getFuelTypeId());
                    if (fuelTypeObj != null && fuelTypeObj.getName() != null) {
                        tvTankFuel.setText(fuelTypeObj != null ? fuelTypeObj.getName() : "");
                    }
                    tvTankSize.setText(fuelTankObj != null ? fuelTankObj.getTankSize() : "");


                    // Each sub-row gets its own list and adapter. The tankGaugeReadings and
                    // tankGaugeAdapter fields end up pointing at those of the most recently built
                    // sub-row, and getOtherValueInTankGauge works on them.
                    addTankGaugeReading();
                    tankGaugeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, tankGaugeReadings);
                    tankGaugeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spGauage.setAdapter(tankGaugeAdapter);

                    // Tapping anywhere on the gauge area opens the spinner. It also sets
                    // isSelected, which the spinner listener checks before adding the tank to
                    // fuelTankList.
                    rlTankGauge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isSelected = true;
                            spGauage.performClick();
                        }
                    });

                    if (fuelTankObj != null) {
                        if (fuelTankObj != null) {
                            // Restores the saved mode. "tank_reading" shows the spinner at the
                            // stored gauge text. Any other value shows the gallons field filled
                            // with the stored gauge, which holds the typed gallons in that mode.
                            if (fuelTankObj.getReadingValue().equalsIgnoreCase("tank_reading")) {
                                rbTankReading.setChecked(true);
                                tvGallonsText.setText(context.getResources().getString(R.string.reading));
                                llTankReadins.setVisibility(View.VISIBLE);
                                llNoGallons.setVisibility(View.GONE);
                                llGalllons.setVisibility(View.GONE);
                                if (fuelTankObj != null) {
                                    spGauage.setSelection(tankGaugeReadings.indexOf(fuelTankObj.getTankGauge()));
                                }
                            } else {
                                rbNoGallons.setChecked(true);
                                llGalllons.setVisibility(View.GONE);
                                tvGallonsText.setText(context.getResources().getString(R.string.gallons));
                                llTankReadins.setVisibility(View.GONE);
                                llNoGallons.setVisibility(View.VISIBLE);
                                // The TextWatcher on etGallons is attached further down, so this
                                // setText neither triggers the tank-size alert nor recalculates
                                // anything.
                                etGallons.setText(fuelTankObj.getTankGauge());
                                selectedValue = etGallons.getText().toString();
                                setAdapter(etGallons);
                            }
                            if(fuelTankObj != null) {
                                // estimated cost
                                String fuelPrice = "0.0";
                                if (fuelTypeObj != null && fuelTypeObj.getPrice() != null) {
                                    fuelPrice = fuelTypeObj.getPrice();
                                }
                                // etGallons is filled only in the gallons branch above, so in
                                // tank-reading mode the gallon figure used here comes from
                                // whatever text the field already has.
                                String gallons = TextUtils.isEmpty(etGallons.getText().toString()) ? "0" : etGallons.getText().toString();
                                if (gallons.contains("$")) {
                                    gallons = gallons.replace("$", "");
                                }
                                float totalCost = 0;
                                // Proportional pricing uses the tiered calculateTotal when a
                                // PropotionalPrice row exists for the fuel, and plain gallons
                                // times price otherwise. For example, 50 gallons at "3.0" with no
                                // row gives 150.0.
                                if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                    PropotionalPrice propotionalPrice = new PropotionalPriceDao(context).getPriceByFuelId((fuelTypeObj != null ? fuelTypeObj.getId() : 0));
                                    if (propotionalPrice != null) {
                                        totalCost = calculateTotal(Float.parseFloat(!TextUtils.isEmpty(gallons) ? gallons : "0.0"), propotionalPrice);
                                    } else {
                                        totalCost = Float.parseFloat(!TextUtils.isEmpty(gallons) ? gallons : "0.0") * Float.parseFloat(fuelPrice);
                                    }
                                } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                    // The percent sign is stripped because a range lookup needs a
                                    // number. The matched range's ppg times gallons gives the
                                    // cost, and with no match the fuel's base price is used
                                    // instead.
                                    if (gallons.contains("%")) {
                                        gallons = gallons.replace("%", "");
                                    }
                                    RangeFuelPrice rangeFuelPrice = new RangeFuelPriceDao(context).getRangePriceByQuantity((fuelTypeObj != null ? fuelTypeObj.getId() : 0), Float.parseFloat(gallons));
                                    if (rangeFuelPrice != null) {
                                        totalCost = Float.parseFloat(rangeFuelPrice.getPpg()) * Float.parseFloat(gallons);
                                    } else {
                                        totalCost = Float.parseFloat(!TextUtils.isEmpty(gallons) ? gallons : "0.0") * Float.parseFloat(fuelPrice);
                                    }
                                }
                                // In tank-reading mode the quantity is derived from gauge and tank
                                // size by setQuantityCost. In gallons mode the typed amount is the
                                // quantity.
                                if (fuelTankObj.getReadingValue().equalsIgnoreCase("tank_reading")) {
                                    setQuantityCost(fuelTankObj, fuelTankObj.getTankGauge(), tvTankFuel.getText().toString(), tvTankSize.getText().toString(), tvQuantity);
                                } else {
                                    fuelTankObj.setQuantity(gallons);
                                }
                                // The cost is kept as "$" text because calculateTotal sums the
                                // sub-rows by parsing these TextViews. This sub-row was already
                                // added to llTankFuel, so its own cost is part of the total.
                                tvEstiamtedCost.setText("$" + Utils.roundOffTwoDecimalPlaces(totalCost));
                                fuelTankObj.setEstimateCost(tvEstiamtedCost.getText().toString());
                                float total = calculateTotal(cardViewHolder.llTankFuel);
                                address.setTotal(total);
                                Log.i("Total-->>", total + "");
                                setGrandTotal();
                            }
                        }

                        // The tag carries the list entry for this index, so the listener updates
                        // that FuelTank no matter how the spinner is reached.
                        spGauage.setTag(address.getFuelTypesArrayList().get(j));
                        spGauage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // When the fuel label is empty, the spinner is forced to index 8
                                // and made unclickable, so with no fuel name no gauge-based
                                // quantity is computed.
                                if (tvTankFuel.getText().toString().equals("")) {
                                    spGauage.setSelection(8);
                                    spGauage.setClickable(false);
                                    tvTankFuel.setFocusable(true);
                                    tvTankFuel.setFocusableInTouchMode(true);
                                } else {
                                    // Stores the chosen gauge on the tank and derives the
                                    // quantity. Writing tvQuantity fires its watcher, which
                                    // reprices the sub-row.
                                    FuelTank fuelTank = (FuelTank) spGauage.getTag();
                                    fuelTank.setTankGauge(spGauage.getSelectedItem().toString());
                                    setQuantityCost(fuelTank, spGauage.getSelectedItem().toString(), tvTankFuel.getText().toString(), tvTankSize.getText().toString(), tvQuantity);
                                    if (isSelected) {
                                        // The row's tank is already in the address's list; it is added only once.
                                        if (fuelTankList != null && !fuelTankList.contains(fuelTank)) {
                                            fuelTankList.add(fuelTank);
                                        }
                                    }

                                    // Choosing "Other" opens a dialog that adds a custom gauge
                                    // value to the stored list.
                                    if (spGauage.getSelectedItem().equals("Other")) {
                                        getOtherValueInTankGauge(spGauage);
                                    }

                                    // After any gauge change this sub-row's address total and the
                                    // grand total are recomputed from the displayed costs.
                                    float total = calculateTotal(cardViewHolder.llTankFuel);
                                    address.setTotal(total);
                                    Log.i("Total-->>", total + "");
                                    setGrandTotal();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });

                        etGallons.setTag(address.getFuelTypesArrayList().get(j));

                        etGallons.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (!hasFocus) {
                                    etGallons.clearFocus();
                                }
                            }
                        });

                        etGallons.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Only the digits of the tank size are kept, so "500 gal" becomes
                                // "500"; an empty size counts as "0". Typing 300 into a tank of
                                // size 250 shows the alert. The alert's OK clears the field, and
                                // that fires this watcher again with "0".
                                String tankSize = tvTankSize.getText().toString().replaceAll("\\D+", "");
                                tankSize = tankSize.equalsIgnoreCase("") ? "0" : tankSize;
                                String s = editable.toString().equals("") ? "0" : editable.toString();

                                if (Integer.parseInt(s) > Integer.parseInt(tankSize)) {
                                    showAlertDialog(etGallons);
                                } else {

                                    // The fuel type is found from the displayed fuel name, since
                                    // this watcher has no id of its own. With no match the price
                                    // stays "0.0".
                                    FuelTypes fuelTypeObj = new FuelTypeDao(context).getFuelTypeId(tvTankFuel.getText().toString());
                                    String fuelPrice = "0.0";
                                    if (fuelTypeObj != null && fuelTypeObj.getPrice() != null) {
                                        fuelPrice = fuelTypeObj.getPrice();
                                    }
                                    String gallons = TextUtils.isEmpty(etGallons.getText().toString()) ? "0" : etGallons.getText().toString();
                                    if (gallons.contains("$")) {
                                        gallons = gallons.replace("$", "");
                                    }
                                    float totalCost = 0;
                                    if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                        PropotionalPrice propotionalPrice = new PropotionalPriceDao(context).getPriceByFuelId((fuelTypeObj != null ? fuelTypeObj.getId() : 0));
                                        if (propotionalPrice != null) {
                                            totalCost = calculateTotal(Float.parseFloat(!TextUtils.isEmpty(gallons) ? gallons : "0.0"), propotionalPrice);
                                        } else {
                                            totalCost = Float.parseFloat(!TextUtils.isEmpty(gallons) ? gallons : "0.0") * Float.parseFloat(fuelPrice);
                                        }
                                    } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                        RangeFuelPrice rangeFuelPrice = new RangeFuelPriceDao(context).getRangePriceByQuantity((fuelTypeObj != null ? fuelTypeObj.getId() : 0), Float.parseFloat(gallons));
                                        if (rangeFuelPrice != null) {
                                            totalCost = Float.parseFloat(rangeFuelPrice.getPpg()) * Float.parseFloat(gallons);
                                        } else {
                                            totalCost = Float.parseFloat(!TextUtils.isEmpty(gallons) ? gallons : "0.0") * Float.parseFloat(fuelPrice);
                                        }
                                    }
                                    tvEstiamtedCost.setText("$" + Utils.roundOffTwoDecimalPlaces(totalCost));
                                    FuelTank fuelTanknew = (FuelTank) etGallons.getTag();
                                    fuelTanknew.setEstimateCost(tvEstiamtedCost.getText().toString());

                                    // Setting tvQuantity fires its own watcher, which reprices
                                    // with the same scheme and writes tvEstiamtedCost and the tank
                                    // cost again.
                                    tvQuantity.setText("" + gallons);
                                    FuelTank fuelTank = (FuelTank) etGallons.getTag();
                                    fuelTank.setQuantity("" + gallons);

                                    // In gallons mode the typed amount is also stored as the tank
                                    // gauge, which is what the bind path restores into etGallons.
                                    fuelTank.setTankGauge(etGallons.getText().toString().trim());
                                    float total = calculateTotal(cardViewHolder.llTankFuel);
                                    address.setTotal(total);
                                    Log.i("Total-->>", total + "");
                                    setGrandTotal();
                                }

                            }
                        });

                        etGallons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Hides the keyboard once a suggestion is picked. This cast
                                // requires the adapter's context to be an Activity.
                                Utils.hideKeyBoard((Activity) context);
                            }
                        });


                        // The tag and index are captured per sub-row so that the watcher updates
                        // the tank this sub-row was built for.
                        final Object fuelTag = address.getFuelTypesArrayList().get(j);
                        final int value = j;
                        tvQuantity.setTag(fuelTag);
                        tvQuantity.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                // The price falls back to the tank's stored fuel type price when
                                // no type matches the name. Even so, a cost is computed only when
                                // the fuel name matches a type.
                                String fuelName = tvTankFuel.getText().toString();
                                FuelTypes fuelType = new FuelTypeDao(context).getFuelTypeId(tvTankFuel.getText().toString());
                                String price = "0";
                                if (fuelType != null) {
                                    price = fuelType.getPrice();
                                } else {
                                    price = address.getFuelTypesArrayList().get(value).getFuelTypePrice();
                                }
                                if (fuelType != null) {
                                    // An empty quantity counts as "0". Without a proportional or
                                    // range record the cost is quantity times price; for example
                                    // "40" and "2.5" give "100.0".
                                    String gallons = TextUtils.isEmpty(tvQuantity.getText().toString()) ? "0" : tvQuantity.getText().toString();
                                    PropotionalPrice propotionalPrice = new PropotionalPriceDao(context).getPriceByFuelId(fuelType.getId());
                                    String estimateCal = "";

                                    if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                        if (propotionalPrice != null) {
                                            estimateCal = "" + calculateTotal(Float.parseFloat(gallons), propotionalPrice);
                                        } else {
                                            estimateCal = setFuelEstimated(gallons, price);
                                        }
                                    } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                        RangeFuelPrice rangeFuelPrice = new RangeFuelPriceDao(context).getRangePriceByQuantity(fuelType.getId(), Float.parseFloat(gallons));
                                        if (rangeFuelPrice != null) {
                                            estimateCal = String.valueOf(Float.parseFloat(rangeFuelPrice.getPpg()) * Float.parseFloat(gallons));
                                        } else {
                                            estimateCal = setFuelEstimated(gallons, price);
                                        }
                                    }

                                    FuelTank fuelTank = (FuelTank) tvQuantity.getTag();

                                    // When neither pricing mode is configured, estimateCal stays
                                    // empty and the cost shows as $0.
                                    tvEstiamtedCost.setText("$" + Utils.roundOffTwoDecimalPlaces(Float.parseFloat(TextUtils.isEmpty(estimateCal) ? "0" : estimateCal)));
                                    fuelTank.setEstimateCost(tvEstiamtedCost.getText().toString());

                                    float total = calculateTotal(cardViewHolder.llTankFuel);
                                    address.setTotal(total);
                                    Log.i("Total-->>", total + "");
                                    setGrandTotal();
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });


                        rgReadings.setTag(address.getFuelTypesArrayList().get(j));
                        rgReadings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                                String est_cost = tvEstiamtedCost.getText().toString();
                                if (est_cost.contains("$")) {
                                    est_cost = est_cost.replace("$", "");
                                }
                                // Switching the reading type zeroes the shown cost first. Either
                                // branch then recomputes from fresh input: the first spinner entry
                                // for readings, or "0" gallons.
                                tvEstiamtedCost.setText("$0.0");
                                rgReadings.requestFocus();
                                FuelTank fuelTank = (FuelTank) rgReadings.getTag();
                                // Tank-reading mode resets the spinner to its first entry and
                                // derives the quantity from that gauge right away.
                                if (id == rbTankReading.getId()) {
                                    fuelTank.setReadingValue("tank_reading");
                                    tvGallonsText.setText(context.getResources().getString(R.string.reading));
                                    spGauage.setSelection(0);
                                    llTankReadins.setVisibility(View.VISIBLE);
                                    llNoGallons.setVisibility(View.GONE);
                                    llGalllons.setVisibility(View.GONE);

                                    setQuantityCost(fuelTank, spGauage.getSelectedItem().toString(), tvTankFuel.getText().toString(), tvTankSize.getText().toString(), tvQuantity);
                                } else {
                                    // Gallons mode writes "0" into etGallons, which fires its
                                    // watcher and sets the quantity and cost to 0. The
                                    // auto-complete suggestions are then reattached.
                                    fuelTank.setReadingValue("gallon");
                                    llGalllons.setVisibility(View.GONE);
                                    etGallons.setText("0");
                                    etGallons.setSelection(etGallons.getText().length());
                                    tvGallonsText.setText(context.getResources().getString(R.string.gallons));
                                    llTankReadins.setVisibility(View.GONE);
                                    llNoGallons.setVisibility(View.VISIBLE);
                                    selectedValue = "";
                                    setAdapter(etGallons);
                                }
                            }
                        });

                        // The tag holds this sub-row's view so the click can find the sub-row's
                        // current index.
                        ivRemoveTankFuel.setTag(view);
                        ivRemoveTankFuel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view.getTag() != null) {
                                    View v = (View) view.getTag();
                                    // The same index is removed from both the layout and the
                                    // address's tank list. This relies on sub-rows and list
                                    // entries staying in the same order.
                                    int id = cardViewHolder.llTankFuel.indexOfChild(v);
                                    cardViewHolder.llTankFuel.removeViewAt(id);
                                    address.getFuelTypesArrayList().remove(id);
                                    // Unchecking after the last tank is removed goes through
                                    // clickAddress. With an empty list and isUpdateFuel set, it
                                    // only resets the flag instead of opening the edit dialog.
                                    if (address.getFuelTypesArrayList().size() == 0) {
                                        isUpdateFuel = true;
                                        cardViewHolder.cbDeliveryAddress.setChecked(false);
                                    }
                                }
                                // Removing a sub-row drops its cost, because the total is
                                // re-summed from the remaining sub-rows.
                                float total = calculateTotal(cardViewHolder.llTankFuel);
                                address.setTotal(total);
                                Log.i("Total-->>", total + "");
                                setGrandTotal();
                            }
                        });
                    }
                }
            }
            // The address's list becomes exactly the tanks that got a sub-row, in sub-row order,
            // which the remove handler depends on.
            address.setFuelTypesArrayList(fuelTankList);

            // The next call for any row will collapse, unless its caller sets isHide first.
            isHide = false;
        } else {
            // With all sub-rows removed, calculateTotal below returns 0, so a collapsed address
            // adds nothing to the grand total.
            cardViewHolder.ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.dwable_down));
            cardViewHolder.llTankFuel.removeAllViews();
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(null);
            // Here isHide is false. A call from binding or the checkbox therefore unchecks the box
            // and deselects the address. A call from the arrow keeps it selected (!false).
            if (!isFromClick) {
                cardViewHolder.cbDeliveryAddress.setChecked(isHide);
                address.setSelected(isHide);
            } else {
                address.setSelected(!isHide);
            }

            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(new clickAddress(cardViewHolder, i, address));

            float total = calculateTotal(cardViewHolder.llTankFuel);
            address.setTotal(total);
            Log.i("Total-->>", total + "");
            setGrandTotal();

            // Reset so that the next toggle of any row expands.
            isHide = true;
            cardViewHolder.tvSelectFuel.setVisibility(View.GONE);

        }
    }

    /**
     * A non-cancelable warning for a gallon amount above the tank size.
     */
    private void showAlertDialog(final EditText etGallons) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.enter_less_tank_size)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clearing the field fires the gallons watcher again, which treats the
                        // empty text as 0 and reprices to 0.
                        etGallons.getText().clear();
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Opens AddNewAddressDialog in edit mode for this address. Its result goes to the listener
     * given to the constructor.
     */
    private void showAlertDialogForNoFuel(Address address) {
        new AddNewAddressDialog(context, iAddNewAddressDialog, context.getResources().getString(R.string.edit_Address), address.getId(), fuelTankCylinder, address, false);
    }

    /**
     * Blank gallons become "0.0" and a blank price becomes "0". For example "20" and "3.5" return
     * "70.0".
     */
    private String setFuelEstimated(String gallons, String price) {
        gallons = TextUtils.isEmpty(gallons) ? "0.0" : gallons;
        price = TextUtils.isEmpty(price) ? "0" : price;
        return String.valueOf(Float.parseFloat(gallons) * Float.parseFloat(price));
    }

    /**
     * Runs only when both gauge and fuel name are non-empty. The digits of each are taken ("40%"
     * gives 40, "500 gal" gives 500) and passed to getEachQuantity. Writing tvQuantity then fires
     * its watcher, which reprices the sub-row.
     */
    public void setQuantityCost(final FuelTank fuelTank, String gauge, String fuelName, String size, TextView tvQuantity) {

        if (!TextUtils.isEmpty(gauge) && gauge != null) {
            if (!TextUtils.isEmpty(fuelName) && fuelName != null) {
                // Text without digits, such as "Out Of Propane", becomes 0. For a 500 propane tank
                // that gives (80 - 0) * 500 / 100 = 400.0.
                String formatedGauge = gauge.replaceAll("\\D+", "");
                String formattedSize = size.replaceAll("\\D+", "");
                Float dGauge = 0.0f, dSize = 0.0f;

                if (!TextUtils.isEmpty(formatedGauge))
                    dGauge = Float.parseFloat(formatedGauge);

                if (!TextUtils.isEmpty(formattedSize))
                    dSize = Float.parseFloat(formattedSize);

                FuelTypes fuelTypeValue = new FuelTypeDao(context).getFuelTypeId(fuelName);

                String temp = getEachQuantity(fuelName, dGauge, dSize);
                tvQuantity.setText(temp);
                fuelTank.setQuantity(temp);
            }
        }
    }

    /**
     * The placeholder sits at index 0, so the name of fuel type n is at index n + 1 in fuelTypes.
     */
    private void addValueInFuelType() {
        fuelTypes.add(0, "Select Fuel Type");
        for (int i = 0; i < FfuelTypes.size(); i++) {
            fuelTypes.add(FfuelTypes.get(i).getName());
        }
    }

    @Override
    public void onSelectedGallons(String num, int i) {
        // no callback
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    /**
     * A null result is ignored. Otherwise the "message" field is toasted, which is empty when
     * absent, and a parse failure is only printed.
     */
    @Override
    public void onReceived(String result) {
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                // optString returns "" when the key is missing, so a reply without a message shows
                // an empty toast.
                String message = object.optString("message");
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds up every address total; collapsed or untouched addresses contribute their stored total.
     * The running sum is pushed on each pass, so the fragment ends with the full sum. An empty
     * list pushes nothing.
     */
    private void setGrandTotal() {
        float total = 0;
        for (int i = 0; i < addressList.size(); i++) {
            total += addressList.get(i).getTotal();
            Log.i("Grand total==>", "" + total);

            if (callValue == 1) {
                DeliveryFrag.getInstance().setTotalGallons(total);
            } else if (callValue == 2) {
                GetQuotaionFrag.getInstance().setTotalGallons(total);
            }
        }
    }

    /**
     * A threshold of 1 starts showing suggestions after the first typed character.
     */
    private void setAdapter(final AppCompatAutoCompleteTextView autoCompleteTextView) {
        adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, gauageList);
        autoCompleteTextView.setThreshold(1);//will start working from first character
        autoCompleteTextView.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
        adapter.notifyDataSetChanged();
    }

    /**
     * The checkbox listener for one row. It reuses showFuelViewByExpand, so checking expands the
     * row and unchecking collapses it.
     */
    class clickAddress implements CompoundButton.OnCheckedChangeListener {

        AddressViewHolder cardViewHolder;
        int i;
        Address address;

        clickAddress(AddressViewHolder cardViewHolder, int i, Address address) {
            this.cardViewHolder = cardViewHolder;
            this.i = i;
            this.address = address;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // An address without tanks cannot be selected through the checkbox. It opens the edit
            // dialog instead, unless the uncheck came from removing the last tank.
            if ((address.getFuelTypesArrayList() != null && address.getFuelTypesArrayList().size() > 0)) {

                // isChecked goes into isHide so that showFuelViewByExpand expands when checked and
                // collapses when unchecked, and the fragment is told the new state.
                isHide = isChecked;
                address.setSelected(isHide);

                if (callValue == 1) {
                    DeliveryFrag.getInstance().setInDeliveryDetails(isHide, false);
                } else if (callValue == 2) {
                    GetQuotaionFrag.getInstance().setInQuoteDetails(isHide, false);
                }

                // isFromClick is false, so collapsing also syncs the checkbox and the selection
                // flag to unchecked.
                showFuelViewByExpand(cardViewHolder, i, address, false);
                setSelectedValue(address, isChecked);
            } else {
                if (!isUpdateFuel)
                    showAlertDialogForNoFuel(address);
                else
                    isUpdateFuel = false;
            }

        }
    }

    private void setSelectedValue(Address address, boolean isChecked) {
        address.setSelected(isChecked);
    }

    /**
     * Sums the cost text of every sub-row after removing "$". For example "$150.00" and "$75.5"
     * give 225.5. An empty text counts as 0, and an empty layout returns 0.
     */
    private float calculateTotal(LinearLayout llTankFuel) {
        float total = 0;
        for (int p = 0; p < llTankFuel.getChildCount(); p++) {
            View child = llTankFuel.getChildAt(p);
            TextView tvEachEstimateCost = (TextView) child.findViewById(R.id.tv_estimated_cost);

            float nextTotal = Float.parseFloat(TextUtils.isEmpty(replace$Sign(tvEachEstimateCost.getText().toString())) ? "0" : replace$Sign(tvEachEstimateCost.getText().toString()));
            total += nextTotal;
        }
        return total;
    }

    private String replace$Sign(String s) {
        if (s.contains("$")) {
            s = s.replace("$", "");
        }
        return s;
    }

    /**
     * Tiered price. With minPrice 3, maxPrice 2.5, steady 2, minimum surcharge 10 and maximum
     * surcharge 20: 50 gallons gives 3*50+20 = 170; 80 gives 240+10 = 250; 100 gives 300; 200
     * gives 300+2.5*100 = 550; 300 gives 2*300 = 600.
     */
    private float calculateTotal(float gallons, PropotionalPrice propotionalPrice) {

        Log.d("minprice==>", propotionalPrice.getMinPrice());
        Log.d("maxprice==>", propotionalPrice.getMaxPrice());
        Log.d("steady==>", propotionalPrice.getSteadyPrice());
        Log.d("minsurcharge==>", propotionalPrice.getMinimumSurcharge());
        Log.d("maxsurcharge==>", propotionalPrice.getMaximumSurcharge());

        float totalWithSurcharge = 0;
        // Zero or negative gallons match no tier and return 0. Values between 99 and 100, such as
        // 99.5, fall in the second tier.
        if (gallons > 0 && gallons < 75) {
            totalWithSurcharge = (Float.parseFloat(propotionalPrice.getMinPrice()) * gallons) + Float.parseFloat(propotionalPrice.getMaximumSurcharge());
        } else if (gallons >= 75 && gallons < 100) {
            totalWithSurcharge = (Float.parseFloat(propotionalPrice.getMinPrice()) * gallons) + Float.parseFloat(propotionalPrice.getMinimumSurcharge());
        } else if (gallons == 100) {
            totalWithSurcharge = (Float.parseFloat(propotionalPrice.getMinPrice()) * gallons);
        } else if (gallons > 100 && gallons <= 250) {
            totalWithSurcharge = (Float.parseFloat(propotionalPrice.getMinPrice()) * 100) + (Float.parseFloat(propotionalPrice.getMaxPrice()) * (gallons - 100));
        } else if (gallons > 250) {
            // Above 250 gallons the whole amount uses the steady price, with no first-100 split.
            totalWithSurcharge = (Float.parseFloat(propotionalPrice.getSteadyPrice()) * gallons);
        }
        Log.d("propotionalwithtoal===>", totalWithSurcharge + "");
        return totalWithSurcharge;
    }

    /**
     * Quantity is (limit - gauge) * size / 100, returned as float text.
     */
    private String getEachQuantity(String fuelName, Float dGauge, Float dSize) {
        String temp;
        if (fuelName != null && !TextUtils.isEmpty(fuelName)) {
            // Any name containing "propane", in any case, uses 80. For example gauge 40 and size
            // 500 give (80-40)*500/100 = "200.0"; other fuels use 95, giving "275.0".
            if (fuelName.toLowerCase().contains("propane")) {
                temp = String.valueOf(((80 - dGauge) * dSize) / 100);
            } else {
                temp = String.valueOf(((95 - dGauge) * dSize) / 100);
            }
        } else {
            temp = String.valueOf(((95 - dGauge) * dSize) / 100);
        }
        return temp;
    }

    /**
     * On first use, when sizeTG is 0, the nine default entries are written to keys TG_0 to TG_8
     * and sizeTG is set to 9. Later calls rebuild the list from those keys, including any custom
     * entries added through the "Other" dialog.
     */
    private void addTankGaugeReading() {
        tankGaugeReadings = new ArrayList<>();
        sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();
        int sizeTankGauge = sPerfs.getInt("sizeTG", 0);
        if (sizeTankGauge == 0) {
            tankGaugeReadings = new ArrayList<>();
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
            // Reads exactly sizeTG entries. A missing key gives a null list entry.
            tankGaugeReadings = new ArrayList<>();
            for (int i = 0; i < sizeTankGauge; i++) {
                tankGaugeReadings.add(sPerfs.getString("TG_" + i, null));
            }
        }

    }


    /**
     * Asks for a custom gauge value. A blank entry leaves the dialog open, and Cancel just
     * dismisses it.
     */
    private void getOtherValueInTankGauge(final Spinner spinner) {
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_userdefine_name, null);
        final EditText edtTxt = (EditText) mView.findViewById(R.id.edtEnterApplianceName);
        TextView lblTitle = (TextView) mView.findViewById(R.id.lblTitle);
        lblTitle.setText("Please fill Tank Gauge:");
        Button btnOk = (Button) mView.findViewById(R.id.btnOk);
        Button btnCancel = (Button) mView.findViewById(R.id.btnCancel);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(mView);
        dialog.show();


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherSize = "";
                otherSize = edtTxt.getText().toString().trim();
                // With the default nine entries, sizeTG is 9, so the new value is inserted at
                // index 8, just before the last entry. The list grows to ten and is saved back in
                // full.
                if (!otherSize.equalsIgnoreCase("")) {
                    sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
                    sEdit = sPerfs.edit();

                    int sizeTankGauge = sPerfs.getInt("sizeTG", 0);
                    Log.i("sizeTG", String.valueOf(sizeTankGauge));

                    if (sizeTankGauge != 0) {
                        tankGaugeReadings.add(sizeTankGauge - 1, edtTxt.getText().toString());
                    }

                    // Every entry is rewritten under its new index, because the insertion shifted
                    // the entries after it.
                    for (int i = 0; i < tankGaugeReadings.size(); i++) {
                        sEdit.putString("TG_" + i, tankGaugeReadings.get(i));
                        sEdit.putInt("sizeTG", tankGaugeReadings.size());
                        sEdit.commit();
                        sEdit.commit();
                    }


                    int sizeTankGauge1 = sPerfs.getInt("sizeTG", 0);
                    Log.i("sizeTG", String.valueOf(sizeTankGauge1));

                    // The spinner then selects index sizeTG - 2, which is 10 - 2 = 8 in the
                    // default case, the value just inserted.
                    tankGaugeAdapter.notifyDataSetChanged();
                    spinner.setSelection(sizeTankGauge1-2);
                    spinner.setSelection(sizeTankGauge1 - 2);
                    dialog.dismiss();
                }
            }
        });

        // Cancel leaves the spinner on its current selection.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Holds the views of either layout. Only the group matching callValue is looked up, while
     * vvView is looked up in both.
     */
    class AddressViewHolder extends RecyclerView.ViewHolder {

        TextView tvAddress, tvSubAccount;
        LinearLayout llAddress, llCheckAddress, llAddressChangeColor;
        LinearLayout llTankFuel;
        CheckBox cbDeliveryAddress;
        ImageView ivExpand;
        TextView tvSelectFuel, tvStatus;
        RecyclerView rvCylinderList;
        View vvView;

        public AddressViewHolder(View view) {
            super(view);
            vvView = view.findViewById(R.id.vv_view);
            if (callValue == 0) {
                tvAddress = (TextView) view.findViewById(R.id.tv_address);
                tvSubAccount = (TextView) view.findViewById(R.id.tv_subaccount);
                llAddress = (LinearLayout) view.findViewById(R.id.ll_address);
                llCheckAddress = (LinearLayout) view.findViewById(R.id.ll_check_box_address);
                llAddressChangeColor = (LinearLayout) view.findViewById(R.id.ll_address_change_color);
                tvStatus = (TextView) view.findViewById(R.id.tv_status);
            } else {
                cbDeliveryAddress = (CheckBox) view.findViewById(R.id.cb_select_address);
                llTankFuel = (LinearLayout) view.findViewById(R.id.ll_delivery_tank_fuel);
                ivExpand = (ImageView) view.findViewById(R.id.iv_expand);
                tvSelectFuel = (TextView) view.findViewById(R.id.tv_select_fuel);
                rvCylinderList = (RecyclerView) view.findViewById(R.id.rv_cylinder_list);
                // Tank sub-rows are always shown in the tank container, and the cylinder list is
                // hidden.
                llTankFuel.setVisibility(View.VISIBLE);
                rvCylinderList.setVisibility(View.GONE);
            }
        }
    }
}
