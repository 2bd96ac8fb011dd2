/*
 * Collects a payment type and delivery notes for a quotation and turns them into an open order
 * draft, which is handed to the preview fragment as Gson JSON inside a Bundle. Creating the dialog
 * shows it, and onCreate then runs initView. initView loads the stored customer and company,
 * registers the price-reply receiver and fills the payment spinner from preferences. The estimate
 * button builds the order and then warns about a low-gallon note, warns about tanks without saved
 * prices, or opens the preview. MyBroadcast does the same for a broadcast price reply and attaches
 * the returned prices; the receiver field is shared by initView, onReceive and onStop, and the
 * last two clear it after unregistering.
 */
package com.welnelor.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.welnelor.Dao.CompanyDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.Company;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.Notes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.Quotation;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Utils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The context must be an Activity that is also a FragmentActivity, because the spinner's touch
 * listener casts it to Activity and navigation casts it to FragmentActivity; creating the object
 * is enough to display it.
 */
public class InstructionPaymentOrderDialog extends Dialog {

    private EditText etNotes;
    private Button btnEstimate;
    private Spinner spPaymentType;
    /**
     * addPayment replaces this list outright, so the adapter has to be built after that call in
     * order to wrap the filled list.
     */
    private ArrayList<String> paymentList = new ArrayList<>();
    private ArrayAdapter<String> paymentTypeAdapter;
    private Customer customer;
    private Company company;
    /**
     * Taken from the quotation at construction. Both order builders read the last non-null entry
     * for street, city, state and zip, and attach the whole list to the order.
     */
    private ArrayList<Address> addressArrayList;
    /**
     * Several methods reassign this, sometimes to the default preferences and sometimes to the
     * GCM_PREF file, so it does not point to one fixed store; read it right after assigning it.
     */
    private SharedPreferences sPref;
    /**
     * Reloaded from the local store by server id on each estimate click. Its tanks, not those of
     * the quotation passed in, decide which fuels lack a saved price.
     */
    private Quotation quotation1;
    /**
     * Non-null only while the receiver is registered; onReceive and onStop both null it after
     * unregistering, so it is unregistered at most once.
     */
    private BroadcastReceiver receiver;
    private Context context;
    private Quotation quotation;
    /**
     * If a price reply arrives while this is showing, onReceive hides it.
     */
    private ProgressDialog progressDialog;

    /**
     * Calling show() here runs onCreate and therefore initView, so the views, the customer, the
     * company and the receiver are ready as soon as the object exists. The quotation must be
     * non-null, because its address list is read first.
     */
    public InstructionPaymentOrderDialog(Context context, Quotation quotation) {
        super(context);
        this.context = context;
        this.quotation = quotation;
        addressArrayList = quotation.getAddressArrayList();
        sPref = PreferenceManager.getDefaultSharedPreferences(context);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; the window rejects the
        // request once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.instruction_payment_order_dialog);
        // A transparent background with full-width, content-high sizing lets the layout's own
        // background frame the dialog across the screen width.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    private void initView() {
        etNotes = (EditText) findViewById(R.id.et_delivery_note);
        spPaymentType = (Spinner) findViewById(R.id.sp_payment_type);
        btnEstimate = (Button) findViewById(R.id.btn_estimate);
        // Customer and company are read once here, and both order builders take name, email,
        // phone, account number and company name from them. The customer id, by contrast, is
        // re-read from the store each time an order is built.
        customer = new CustomerDao(context)
                .getCustomer();
        company = new CompanyDao(context).getCompanyDetails();
        etNotes.setText(quotation.getUserNotes());
        receiver = new MyBroadcast();
        // From Android 13 the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, new IntentFilter(MyBroadcast.ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(MyBroadcast.ACTION));
        }
        intializeAdapter();
        spPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Touching the spinner hides the soft keyboard the notes field may have left open;
        // returning false still lets the spinner open its drop-down.
        spPaymentType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Utils.hideKeyBoard(((Activity) context));
                return false;
            }
        });
        // Builds the order, then picks exactly one outcome in this priority: the gallon alert, the
        // missing-price alert, or the preview screen.
        btnEstimate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Local order ids are kept non-positive
                int quotationOrderId = ((int) new Date().getTime() > 0) ? (int) new Date().getTime() * -1
                        : (int) new Date().getTime();
                int customerId = new CustomerDao(context)
                        .getCustomer().getId();
                String street = "";
                String city = "";
                String state = "";
                String zip = "";

                // Later entries overwrite earlier ones, so the last non-null address supplies the
                // fields. With an empty list all four stay empty strings.
                for (int i = 0; i < addressArrayList.size(); i++) {
                    Address address = addressArrayList.get(i);
                    if (address != null) {
                        street = address.getStreet();
                        city = address.getCity();
                        state = address.getState();
                        zip = address.getZip();
                    }
                }

                sPref = PreferenceManager.getDefaultSharedPreferences(context);
                String invoice_title = sPref.getString("invoice_title_", "");

                // SSSSSS pads the millisecond count to six digits, so 45 ms prints as 000045, and
                // zzz prints the zone name. In UTC the text therefore ends with the literal Z, the
                // zone name and the year a second time.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z' zzz yyyy",
                        Locale.US);

                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String currentDate = dateFormat.format(new Date());
                // The same four address values fill two consecutive groups of arguments, the
                // spinner's selected text is the payment type, and the status is passed as Open.
                OrderDelivery orderDelivery = new OrderDelivery(quotationOrderId, customerId,
                        customer.getName(), customer.getEmail(),
                        company != null ? company.getName() : "", customer.getPhoneNumber(),
                        street, city, state, zip,
                        street, city, state, zip, etNotes.getText().toString().trim(), 0, currentDate,
                        currentDate, spPaymentType
                        .getSelectedItem().toString(), "Open",
                        customer.getAccountNumber(), 0, "",
                        "", "", "", quotation.getReferenceType(),
                        invoice_title, quotation != null ? quotation.getServerId() : 0);
                orderDelivery.setAddressArrayList(addressArrayList);

                final Bundle bundle = new Bundle();
                // The order travels to the preview as a JSON string under DELIVERY_DATA, not as a
                // parcel.
                bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(orderDelivery));
                ArrayList<String> emptyFuel = new ArrayList<>();

                // Counts notes written by an employee (id above zero) whose lowercased text
                // contains the phrase. Any such note blocks the order before prices are even
                // considered.
                int val = 0;
                ArrayList<Notes> notesArrayList = new NotesDao(context).
                        getNotesFromId(quotation.getServerId());
                for (int i = 0; i < notesArrayList.size(); i++) {
                    Notes notes = notesArrayList.get(i);
                    if (notes.getEmployeeId() > 0 && notes.getMessage() != null
                            && !TextUtils.isEmpty(notes.getMessage())
                            && notes.getMessage().toLowerCase().
                            contains("gallon amount too low")) {
                        val = val + 1;
                    }
                }
                quotation1 = new QuotationDao(context)
                        .getQuotationBysERVERId(quotation.getServerId());
                ArrayList<FuelTank> emptyList = new ArrayList<>();
                int tankCount = 0;
                // Every tank visited adds to tankCount. A tank goes into emptyList when its base
                // price, fee or tax is the text "null", or its base price is "0.0". An exception,
                // such as a null price string, skips the remaining tanks of that address, so they
                // are neither counted nor listed.
                if (quotation1.getAddressArrayList() != null) {
                    for (int j = 0; j < quotation1.getAddressArrayList().size(); j++) {
                        try {
                            for (int i = 0; i < (quotation1.getAddressArrayList().get(j).getFuelTypesArrayList())
                                    .size(); i++) {
                                FuelTank fuelTank = quotation1.getAddressArrayList().get(j)
                                        .getFuelTypesArrayList().get(i);
                                tankCount++;

                                if (fuelTank.getBasePrice().equalsIgnoreCase("null") ||
                                        fuelTank.getFee().equalsIgnoreCase("null") ||
                                        fuelTank.getTax().equalsIgnoreCase("null") || fuelTank.getBasePrice().equalsIgnoreCase("0.0")) {
                                    emptyList.add(fuelTank);
                                }

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }

                if (val > 0) {
                    showAlertDialogForGallon(context.getString(R.string.gallon_amount_too_low));
                } else if (emptyList.size() > 0) {
                    // The fuel names are joined with a comma after each one, so Diesel and
                    // Kerosene give "Diesel,Kerosene,", which fills the no_price text.
                    StringBuilder emptyFuels = new StringBuilder();
                    for (int i = 0; i < emptyList.size(); i++) {
                        emptyFuels.append(emptyList.get(i).getFuelTypeName());
                        emptyFuels.append(",");
                    }
                    boolean enable = false;
                    String message = "";
                    // Every tank of the quote unpriced: nothing to order.
                    if (tankCount == emptyList.size()) {
                        enable = true;
                        message = String.format(context.getResources().getString(R.string.no_price), emptyFuels.toString());
                    } else {
                        message = String.format(context.getResources().getString(R.string.no_price), emptyFuels.toString());
                        enable = false;
                    }
                    // With enable true, Ok only closes the alert. Otherwise Ok goes on to the
                    // preview: three tanks with one unpriced give enable false.
                    showAlertDialog(message, bundle, enable);
                } else {
                    navigatePreviewScreen(bundle);
                }


            }
        });

    }

    /**
     * A price reply that comes after the dialog has closed is the order form's, not this quote's.
     */
    @Override
    protected void onStop() {
        // Unregistering only while the field is set avoids the IllegalArgumentException that
        // unregisterReceiver throws for a receiver onReceive has already removed.
        super.onStop();
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Builds the price request body: one entry per tank across all addresses, plus the company id
     * and the stored device id at the top level. Each entry carries the customer and address ids,
     * the fuel type's item code, fixed gallon units, the tank size and a whole-gallon request.
     */
    private JSONObject getPriceRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray requestArray = new JSONArray();
            // Line item ids run 1, 2, 3 and so on across all addresses, and each is also written
            // onto its tank with setLineItem. A tank that throws before the increment gets no id
            // and no entry.
            int lineItemId = 0;
            for (int i = 0; i < addressArrayList.size(); i++) {
                Address orderAddress = addressArrayList.get(i);

                for (int j = 0; j < addressArrayList.get(i).getFuelTypesArrayList().size(); j++) {
                    try {
                        JSONObject request = new JSONObject();
                        request.put("customerId", customer.getId());
                        request.put("addressid", addressArrayList.get(i).getId());
                        FuelTank fuelTank = orderAddress.getFuelTypesArrayList().get(j);
                        FuelTypes types = new FuelTypeDao(context).
                                getFuelTypes(fuelTank.getFuelTypeId());
                        request.put("fuelType", types.getItemCode());
                        request.put("tankUom", "gallon");
                        request.put("priceUom", "$ / gallon");
                        request.put("tankSize", fuelTank.getTankSize());
                        String readingVal = orderAddress.getFuelTypesArrayList().get(j)
                                .getReadingValue();
                        String tankReading = orderAddress.getFuelTypesArrayList().get(j)
                                .getTankGauge();

                        String tankSize = orderAddress.getFuelTypesArrayList().get(j)
                                .getTankSize();
                        // When the reading mode is "tank_reading", the gauge is a percentage that
                        // calculateGallons turns into gallons. Otherwise the gauge text, stripped
                        // of non-digits, is taken as the gallon count.
                        if (readingVal.equalsIgnoreCase("tank_reading")) {

                            Float enableGallon = calculateGallons(tankReading, tankSize, types.getName().toString(),
                                    fuelTank.getBasePrice());
                            tankReading = String.valueOf(enableGallon);
                        } else {
                            tankReading = tankReading.replaceAll("\\D+", "");
                        }

                        // Only the integer part is sent: "200.0" becomes 200, while "150" parses
                        // as it is.
                        if (tankReading.contains(".")) {
                            String[] spilttedArray = tankReading.split("\\.");
                            request.put("gallonRequest", Integer.parseInt(spilttedArray[0]));
                        } else {
                            request.put("gallonRequest", Integer.parseInt(tankReading));
                        }

                        lineItemId = lineItemId + 1;
                        request.put("lineitemId", lineItemId);
                        fuelTank.setLineItem(lineItemId);

                        requestArray.put(request);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


            }
            jsonObject.put("requests", requestArray);
            jsonObject.put("company_id", Constants.COMPANY_ID);
            // The device id comes from the GCM_PREF file, and is an empty string when none is
            // stored.
            sPref = context.getSharedPreferences(Constants.GCM_PREF,
                    Context.MODE_PRIVATE);
            String token = sPref.getString(Constants.DEVICE_ID, "");
            jsonObject.put("device_id", token);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * addPayment must run first because it swaps in a new paymentList; the adapter then wraps that
     * filled list.
     */
    private void intializeAdapter() {
        addPayment();
        paymentTypeAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, paymentList);
        // Drop-down rows use the same simple item layout as the closed spinner.
        paymentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spPaymentType.setAdapter(paymentTypeAdapter);
    }

    // Gallons needed to fill the tank to 80% (propane) or 95% (other fuels) from the entered gauge percentage
    private Float calculateGallons(String tankReading, String tankSize, String fuelName, String fuelPrice) {
        Float enableGallon = 0.0f;
        Float enteredReading = 0.0f;
        tankReading = tankReading.replaceAll("\\D+", "");
        tankSize = tankSize.replaceAll("\\D+", "");
        enteredReading = TextUtils.isEmpty(tankReading) ? 0 : Float.parseFloat(tankReading);
        Float size = TextUtils.isEmpty(tankSize) ? 0 : Float.parseFloat(tankSize);
        // Both strings lose every non-digit, and an empty result counts as 0. The propane match is
        // a case-insensitive substring test. Example: a reading of "40%" and a size of "500 gal"
        // give (80 - 40) * 500 / 100 = 200.0 for propane, and (95 - 40) * 500 / 100 = 275.0 for
        // any other fuel.
        if (!TextUtils.isEmpty(fuelName) && fuelName.toLowerCase().contains("propane")) {
            enableGallon = ((80 - enteredReading) * size) / 100;
        } else {
            enableGallon = ((95 - enteredReading) * size) / 100;
        }
        return enableGallon;
    }

    /**
     * The label count is stored under "paymentType" and each label under "paymentType_" plus its
     * index. Two stored labels are renamed for display, matched ignoring case, and all others are
     * kept as stored. A count of 0 leaves the spinner empty.
     */
    private void addPayment() {
        paymentList = new ArrayList<>();
        sPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        int size_payment = sPref.getInt("paymentType", 0);
        for (int i = 0; i < size_payment; i++) {

            if (sPref.getString("paymentType_" + i, null).equalsIgnoreCase("Billed in the Office")) {
                paymentList.add("Invoice Me");
            } else if (sPref.getString("paymentType_" + i, null).equalsIgnoreCase("Cash")) {
                paymentList.add("Pay Driver");
            } else {
                paymentList.add(sPref.getString("paymentType_" + i, null));
            }

        }
    }

    /**
     * Adds the preview fragment to the host activity, then dismisses this dialog. The dismissal
     * runs onStop, which unregisters the receiver if it is still registered.
     */
    private void navigatePreviewScreen(Bundle bundle) {
        Fragment fragment = new PreviewOrderPaymentInvoiceFrag();
        fragment.setArguments(bundle);
        Utils.navigateFragAdd(((FragmentActivity) context), fragment);
        dismiss();
    }

    /**
     * The alert cannot be cancelled, so the user must pick a button. Ok opens the preview only
     * when the bundle is non-null and enable is false. A null bundle (price error) or enable true
     * just closes the alert and leaves this dialog open.
     */
    private void showAlertDialog(String msg, final Bundle bundle, final boolean enable) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (bundle != null) {
                            if (!enable) {
                                navigatePreviewScreen(bundle);
                            }
                        }

                        dialog.dismiss();

                    }
                })
                .setNegativeButton("Contact ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (company != null) {
                            // ACTION_CALL starts the call to the company number directly instead
                            // of opening the dialer, and requires the CALL_PHONE permission. With
                            // no company stored, the button only closes the alert.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + company.getPhoneNumber()));
                            context.startActivity(intent);
                        }
                        dialog.dismiss();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    /**
     * Single-button alert: acknowledging it closes only the alert, so this dialog stays open and
     * the user can change the order.
     */
    private void showAlertDialogForGallon(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        dialog.dismiss();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    /**
     * An inner rather than static class, so it can read and clear this dialog's fields. It handles
     * a reply whose "prices" extra is a JSON object holding a "prices" array with one entry per
     * quoted line.
     */
    public class MyBroadcast extends BroadcastReceiver {
        public static final String ACTION = "com.example.ACTION_ESTIMATE";

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            try {
                // The extra is read through toString and then parsed. A missing extra or malformed
                // JSON lands in the catch, and nothing is shown.
                JSONObject prices = new JSONObject(intent.getExtras().get("prices")
                        .toString());
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Unregistering at once means each registration handles a single reply; nulling
                // the field keeps onStop from unregistering a second time.
                context.unregisterReceiver(receiver);
                receiver = null;

                // A missing or empty array shows the price error alert with no bundle, so its Ok
                // only closes the alert.
                JSONArray priceArray = prices.optJSONArray("prices");
                boolean enable = false;
                if (priceArray != null) {
                    if (priceArray.length() > 0) {


                        int quotationOrderId = ((int) new Date().getTime() > 0) ? (int) new Date().getTime() * -1
                                : (int) new Date().getTime();
                        // The long UTC text is parsed back with the shorter pattern, which stops
                        // before the zone name and year. Parsing and formatting both use the same
                        // default zone, so fDate keeps the UTC clock digits without that suffix.
                        // If parsing fails, fDate is the current time in the default zone.
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z' zzz yyyy",
                                Locale.US);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US);
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String currentDate = dateFormat.format(new Date());
                        Date date = null;
                        try {
                            date = simpleDateFormat.parse(currentDate);
                            Log.i(getClass().getName(), "formatted Date -->>"
                                    + currentDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String fDate = simpleDateFormat.format(date == null ? new Date()
                                : date);
                        int customerId = new CustomerDao(context).getCustomer().getId();
                        String street = "";
                        String city = "";
                        String state = "";
                        String zip = "";
                        for (int i = 0; i < addressArrayList.size(); i++) {
                            Address address = addressArrayList.get(i);
                            if (address != null) {
                                street = address.getStreet();
                                city = address.getCity();
                                state = address.getState();
                                zip = address.getZip();
                            }
                        }
                        sPref = PreferenceManager.getDefaultSharedPreferences(context);
                        String invoice_title = sPref.getString("invoice_title_", "");
                        OrderDelivery orderDelivery = new OrderDelivery(quotationOrderId, customerId,
                                customer.getName(), customer.getEmail(),
                                company != null ? company.getName() : "", customer.getPhoneNumber(),
                                street, city, state, zip,
                                street, city, state, zip, etNotes.getText().toString().trim(), 0, fDate,
                                fDate,
                                spPaymentType
                                        .getSelectedItem().toString(), "Open",
                                customer.getAccountNumber(), 0, "",
                                "", "", "", quotation.getReferenceType(),
                                invoice_title, quotation != null ? quotation.getServerId() : 0);
                        orderDelivery.setAddressArrayList(addressArrayList);

                        Bundle delieveryBundle = new Bundle();
                        delieveryBundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(orderDelivery));

                        ArrayList<String> emptyFuel = new ArrayList<>();
                        if (prices != null) {
                            try {
                                for (int i = 0; i < priceArray.length(); i++) {
                                    JSONObject obj = priceArray.optJSONObject(i);
                                    // A line counts as unpriced when its basePrice prints as
                                    // "null", as JSONObject.NULL does, and its fuelType code is
                                    // mapped back to a local fuel name. An exception, such as a
                                    // missing basePrice key, stops the scan with whatever names
                                    // were found so far.
                                    if (obj != null && obj.opt("basePrice").toString().equalsIgnoreCase("null")) {
                                        FuelTypes fuelTypes = new FuelTypeDao(context).
                                                getFuelByFuelCode(obj.optString("fuelType"));
                                        emptyFuel.add(fuelTypes.getName());
                                    }

                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                        if (prices != null) {
                            // The full returned price array goes to the preview under PRICE, next
                            // to the order JSON.
                            delieveryBundle.putString(Utils.PRICE, priceArray.toString());
                        }
                        if (emptyFuel.size() > 0) {
                            StringBuilder emptyFuels = new StringBuilder();
                            for (int i = 0; i < emptyFuel.size(); i++) {
                                emptyFuels.append(emptyFuel.get(i));
                                emptyFuels.append(",");
                            }

                            String message = "";
                            // As in the click handler, enable is true only when every returned
                            // line is unpriced. Two lines with one unpriced give enable false, so
                            // Ok proceeds to the preview.
                            if (priceArray.length() == emptyFuel.size()) {
                                enable = true;
                                message = String.format(context.getResources().getString(R.string.no_price), emptyFuels.toString());
                            } else {
                                message = String.format(context.getResources().getString(R.string.no_price), emptyFuels.toString());
                                enable = false;
                            }

                            showAlertDialog(message, delieveryBundle, enable);

                        } else {
                            navigatePreviewScreen(delieveryBundle);
                        }
                    } else {
                        showAlertDialog(context.getResources().getString(R.string.marathon_price_error_msg),
                                null, false);
                    }
                } else {
                    showAlertDialog(context.getResources().getString(R.string.marathon_price_error_msg),
                            null, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


    }
}
