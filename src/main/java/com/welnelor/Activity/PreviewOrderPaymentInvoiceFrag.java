/*
 * Shows an invoice or gallon estimate for a fuel-tank or cylinder delivery order, lets the user
 * apply a coupon, and then either opens card payment or saves the order locally. onCreateView
 * parses the order, coupon and price JSON from the arguments and registers a broadcast receiver;
 * initVariables binds the views and calls setTitle and setDataOnUi, which recompute every line,
 * fee and total from orderDelivery. A coupon choice posts the displayed total to the apply_promo
 * endpoint, and onReceived redraws the invoice before laying the discount over it. submitOrder
 * stores the order and shows a progress dialog that only MyBroadcastReceiver dismisses; the
 * SuccessDialog it opens then routes back through onSuccessCallback. The text of tvTotal is shared
 * state: the payment amount, the coupon amount and the promo request all read it.
 */
package com.welnelor.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.Coupon;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.PropotionalPrice;
import com.welnelor.Model.Quotation;
import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.callback.ISuccessDialog;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.server.CreateRequest;
import com.welnelor.server.ServerRequest;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PreviewOrderPaymentInvoiceFrag extends Fragment implements View.OnClickListener, ISuccessDialog, IServerRequest, CouponDialog.ICouponDialog {

    /**
     * Set to the fragment whose view was inflated most recently, so code outside the fragment can
     * reach it through getInstance.
     */
    private static PreviewOrderPaymentInvoiceFrag instace;
    private TextView tvFullName, tvEmail, tvPhone,
            tvPaymentType, tvDeliveryFee, tvTotal, tvTotalCost, tvBalanceDue, tvBillStreet;
    private Button btnPay;
    private TextView tvDeliveryAccountNo;
    private TextView tvNotes;
    private String convertedString;
    private View view;
    private IServerRequest iServerRequest;
    private LinearLayout llMain, llCostTotal, llDiscount, llTotal, llCouponCode;
    private FuelTypeDao fuelTypeDao;
    private ArrayList<FuelTank> fuelTankArrayList;
    /**
     * deliveryFee, deliveryTax and paymentType come from preferences, and orderId and retRef come
     * from the arguments or from getSucessPayment. coupon, percentageValue and amountType are
     * filled by a coupon reply and copied into the order by submitOrder; without a coupon, the
     * last two go out as empty strings.
     */
    private String deliveryFee, paymentType, deliveryTax, orderId, retRef, coupon, percentageValue = "", amountType = "", fuelTankCylinder;
    /**
     * Stays 0 until an apply_promo reply supplies coupon_id, and submitOrder writes it as is.
     */
    private int couponId;
    private ProgressDialog progressDialog;
    private SharedPrefDelivery sharedPrefDelivery;
    private LinearLayout layout_Balancedue;
    private SharedPreferences pref;
    private OrderDelivery orderDelivery;
    private SharedPreferences sPerfs;
    private TextView tvTax;
    private SharedPreferences.Editor sEdit;
    /**
     * Progress dialog opened by submitOrder; MyBroadcastReceiver acts only while it is showing.
     */
    private ProgressDialog dialog;
    private SuccessDialog successDialog;
    private BroadcastReceiver receiver;
    private ISuccessDialog iSuccessDialog;
    private OrderDeliveryDao orderDeliveryDao;
    /**
     * True when the screen was opened from an existing order item; the pay button is then hidden.
     */
    private boolean isClickOrderItem = false;
    private TextView tvCostName;
    private String totalValue;
    private TextView tv_title;
    private TextView tvApplyCoupon, tvDiscount, tvDiscountType;
    ArrayList<Coupon> couponList;
    private CouponDialog couponDialog;
    private TextView tvCouponCode;
    public ProgressBar progress_circular;
    /**
     * Comes from the arguments or from the last chosen coupon; onReceived reads its discount and
     * type, so it must be set before any promo reply arrives.
     */
    private Coupon couponObj;
    /**
     * An empty value gives a plain invoice, "EstimateGallon" (any case) switches every section to
     * gallons, and any other text is used as the header.
     */
    private String invoice_title;
    /**
     * Sum of the line costs, or of gallons in estimate mode; setDataOnUi resets it on each run.
     */
    private Float totalCost = 0.0f;
    /**
     * Null when the price argument is missing or is not a JSON array; it is only used for orders
     * that have no stored quotation.
     */
    private JSONArray jsonPriceArray;
    private DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);

    public PreviewOrderPaymentInvoiceFrag() {
        // Required empty public constructor
    }

    /**
     * Runs on every return to the screen, so the host's selection hook and
     * Constants.CURRENT_FRAGMENT always point at this fragment while it is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 8;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The view is cached in a field, so coming back from the back stack returns the same view
     * without re-reading arguments, re-registering the receiver or recomputing totals.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.activity_preview_order_payment_invoice, container, false);
            instace = this;
            receiver = new MyBroadcastReceiver();
            // On Android 13 and later the receiver is registered as not exported, so only
            // broadcasts from inside the app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(receiver, new IntentFilter(MyBroadcastReceiver.ACTION), Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(receiver, new IntentFilter(MyBroadcastReceiver.ACTION));
            }
            // Set before initVariables, because initVariables may send a promo request at once and
            // its reply needs this callback.
            iServerRequest = this;

            tv_title = view.findViewById(R.id.tv_title);

            sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sEdit = sPerfs.edit();
            // invoice header title
            invoice_title = sPerfs.getString("invoice_title_", "");

            // Without arguments, orderDelivery and couponObj stay null, so setDataOnUi draws
            // nothing and no coupon request is sent.
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Gson returns null for a missing key, so a missing coupon leaves couponObj null.
                orderDelivery = new Gson().fromJson(bundle.getString(Utils.DELIVERY_DATA), OrderDelivery.class);
                couponObj = new Gson().fromJson(bundle.getString(CouponFrag.DISCOUNT_VALUE), Coupon.class);

                String price = getArguments().getString(Utils.PRICE);

                // A null or malformed price string throws here and is caught, leaving
                // jsonPriceArray null.
                try {
                    jsonPriceArray = new JSONArray(price);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                orderId = getArguments().getString("orderId");
                retRef = getArguments().getString("retRef");
                // getBoolean falls back to false, so the pay button shows unless the flag is
                // passed.
                isClickOrderItem = getArguments().getBoolean(Utils.IS_ORDER_CLICK_ITEM);
                fuelTankCylinder = getArguments().getString("fuel_option");
            }
            progressDialog = new ProgressDialog(getActivity());
            // Must come after the arguments are parsed, since setTitle and setDataOnUi read
            // orderDelivery, couponObj and invoice_title.
            initVariables(view);
        }
        return view;
    }

    /**
     * Sets the header and which total rows are visible; it needs the views bound first. The
     * default layout shows the total and the balance due and hides the cost-total row.
     * "EstimateGallon" relabels the cost column as gallons and hides the total, cost-total and
     * balance rows.
     */
    private void setTitle() {
        // set header
        llCostTotal.setVisibility(View.GONE);
        llTotal.setVisibility(View.VISIBLE);
        tvCostName.setText(getContext().getResources().getString(R.string.cost));
        layout_Balancedue.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(invoice_title))
            tv_title.setText("Invoice");
        else if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
            tv_title.setText("Estimate");
            tvCostName.setText(getContext().getResources().getString(R.string.estimate_gallons));
            llCostTotal.setVisibility(View.GONE);
            llTotal.setVisibility(View.GONE);
            layout_Balancedue.setVisibility(View.GONE);

            // if Discount (%) case
            if ((orderDelivery != null && orderDelivery.getAmount().equalsIgnoreCase("percentage")) || (couponObj != null && couponObj.getType().equalsIgnoreCase("percentage"))) {
                tvDiscount.setVisibility(View.GONE);
            } else {
                tvDiscount.setVisibility(View.VISIBLE);
            }

        } else tv_title.setText(invoice_title);

    }


    /**
     * Null until the first view is created.
     */
    public static PreviewOrderPaymentInvoiceFrag getInstance() {
        return instace;
    }

    /**
     * Binds the views, then reads the fee, tax and payment preferences before setDataOnUi, because
     * that method parses them.
     */
    private void initVariables(View view) {
        btnPay = view.findViewById(R.id.btn_pay);
        tvFullName = view.findViewById(R.id.tv_full_name);
        tvEmail = view.findViewById(R.id.tv_email_address);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvBillStreet = view.findViewById(R.id.tv_Street_address_billing);
        tvPaymentType = view.findViewById(R.id.tv_payment_type);
        tvDeliveryFee = view.findViewById(R.id.tv_delivery_fee);
        tvTax = view.findViewById(R.id.tv_total_tax);
        tvTotal = view.findViewById(R.id.tv_total_amount);
        tvNotes = view.findViewById(R.id.tv_notes);
        tvBalanceDue = view.findViewById(R.id.tv_balance_due);
        tvDeliveryAccountNo = view.findViewById(R.id.tv_account_number);
        llMain = view.findViewById(R.id.ll_fuel_from_address);
        tvTotalCost = view.findViewById(R.id.tv_total_cost);
        llCostTotal = view.findViewById(R.id.ll_cost_payment);
        tvCostName = view.findViewById(R.id.tv_cost_name);
        layout_Balancedue = view.findViewById(R.id.layout_Balancedue);

        tvApplyCoupon = view.findViewById(R.id.tv_apply_coupon);
        tvDiscount = view.findViewById(R.id.tv_discount);
        llDiscount = view.findViewById(R.id.ll_discount);
        progress_circular = view.findViewById(R.id.progress_circular);
        tvCouponCode = view.findViewById(R.id.tv_coupon_code);
        llCouponCode = view.findViewById(R.id.ll_couon_code);
        llTotal = view.findViewById(R.id.ll_total);
        tvDiscountType = view.findViewById(R.id.tv_discount_type);
        dialog = new ProgressDialog(getActivity());

        setTitle();

        sharedPrefDelivery = new SharedPrefDelivery(getActivity());
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = pref.edit();

        // hide pay button in case of item click
        btnPay.setVisibility(isClickOrderItem ? View.GONE : View.VISIBLE);
        // An empty default means setDataOnUi treats a missing fee as zero.
        deliveryFee = pref.getString("deliveryFee_", "");

        // delivery tax
        deliveryTax = pref.getString("deliveryTax_", "");
        paymentType = pref.getString("payment_", "");
        iSuccessDialog = this;
        orderDeliveryDao = new OrderDeliveryDao(getActivity());
        fuelTypeDao = new FuelTypeDao(getActivity());

        btnPay.setOnClickListener(this);
        tvApplyCoupon.setOnClickListener(this);

        // The invoice is drawn first, so a coupon passed in through the arguments is applied to
        // the total that was just displayed.
        setDataOnUi();

        if (couponObj != null) {
            getDiscountedValueAfterChooseen(couponObj);
        }
    }


    /**
     * The pay button sends any payment type other than "Credit Card" to a confirmation that saves
     * the order as Pending. A card payment opens CreditCardFrag with the displayed total as the
     * amount.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == btnPay.getId()) {
            if (!orderDelivery.getPaymentType().equalsIgnoreCase("Credit Card")) {
                showAlertDialog();
            } else {
                // navigate to credit card fragment for payment
                Bundle bundle = new Bundle();
                bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(orderDelivery));

                // strip used to dollar some time.
                String cost;
                // The amount is the total text with "$" and "gal." removed and commas kept; for
                // example, "1,234.50" is passed unchanged.
                if (tvTotal.getText().toString().trim().contains("$")) {
                    cost = tvTotal.getText().toString().trim().replace("$", "");
                } else {
                    cost = tvTotal.getText().toString().trim();

                }
                if (cost.contains("gal.")) {
                    cost = cost.replace("gal.", "");
                }

                Log.e("cost", "and cost value is : " + cost);

                bundle.putString("amount", cost);
                bundle.putBoolean(Utils.IS_CREDIT_DRAWER, false);
                CreditCardFrag creditCardFrag = new CreditCardFrag();
                creditCardFrag.setArguments(bundle);
                Utils.navigateFrag(getActivity(), creditCardFrag);
            }

        } else if (v.getId() == tvApplyCoupon.getId()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isUse", true);

            // strip used to dollar some time.
            String totalAmount;
            if (tvTotal.getText().toString().trim().contains("$")) {
                totalAmount = tvTotal.getText().toString().trim().replace("$", "");
            } else {
                totalAmount = tvTotal.getText().toString().trim();
            }

            orderDelivery.setAmount(totalAmount);
            bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(orderDelivery));
            CouponFrag couponFrag = new CouponFrag();
            couponFrag.setArguments(bundle);
            Utils.navigateFrag(getActivity(), couponFrag);
        }
    }

    /**
     * Confirming marks the order Pending and saves it; cancelling only closes the dialog.
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.proceed_order)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        orderDelivery.setPaymentStatus("Pending");
                        submitOrder("");
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Rebuilds the whole invoice from orderDelivery. It runs again from onReceived, so it resets
     * totalCost and clears the address blocks before adding new ones. Per-address fees build up in
     * total, and line costs or gallons build up in totalCost.
     */
    private void setDataOnUi() {
        Float total = 0f;
        totalCost = 0f;
        if (orderDelivery != null) {
            tvFullName.setText(orderDelivery.getUserName());
            tvEmail.setText(orderDelivery.getUserEmail());
            String phone = orderDelivery.getPhone();
            // Numbers without dashes and longer than six characters are split 3-3-rest, so
            // "1234567890" becomes "123-456-7890"; shorter numbers are shown as they are.
            if (!orderDelivery.getPhone().contains("-")) {
                if (orderDelivery.getPhone().length() > 6)
                    phone = orderDelivery.getPhone().substring(0, 3) + "-" + orderDelivery.getPhone().substring(3, 6) + "-" + orderDelivery.getPhone().substring(6, orderDelivery.getPhone().length());
            }
            tvPhone.setText(phone);
            // The account number comes from the locally stored customer, and is blank when there
            // is none.
            CustomerDao customerDao = new CustomerDao(getActivity());
            Customer customer = customerDao.getCustomer();
            tvNotes.setText(orderDelivery.getOrderNote());
            Log.e("Address", "address====" + orderDelivery.getBillingStreetAddress());
            tvBillStreet.setText(orderDelivery.getBillingStreetAddress() + ", " + orderDelivery.getBillingCity() + ", " + orderDelivery.getBillingState() + ", " + orderDelivery.getBillingZip());
            tvDeliveryAccountNo.setText(customer!=null?customer.getAccountNumber():"");
            tvPaymentType.setText(orderDelivery.getPaymentType());

            // The stored tax must parse as a float once "$" is removed, for example "$3.50" gives
            // 3.5; an empty value gives 0.
            Float tax = deliveryTax.length() > 0 ? Float.parseFloat(deliveryTax.replace("$", "")) : 0;
            tvTax.setText("" + Utils.roundOffTwoDecimalPlaces(tax));
            // Only non-card orders are relabelled as a submit action; card orders keep the
            // layout's label.
            if (!orderDelivery.getPaymentType().equalsIgnoreCase("Credit Card")) {
                btnPay.setText(getResources().getString(R.string.submit_order));
            }
            if (llMain.getChildCount() > 0)
                llMain.removeAllViews();

            // Merges addresses that share an id before the loop, so each address id gets one
            // block.
            setAddressUniqueList();
            // Collects fuel type names, made unique per address; each entry adds one delivery fee
            // after the loop.
            ArrayList<String> alist = new ArrayList();

            // address of delivery
            for (int i = 0; i < orderDelivery.getAddressArrayList().size(); i++) {
                ArrayList<String> fuelTypes1 = new ArrayList<>();
                Address address = orderDelivery.getAddressArrayList().get(i);
                // add view
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View tankView = inflater.inflate(R.layout.preview_fuel_tank_from_address, null, false);
                llMain.addView(tankView);

                // getChildAt(i) is the view added just above, because llMain was emptied and gets
                // exactly one child per address.
                TextView deliveryAddress = llMain.getChildAt(i).findViewById(R.id.tv_delivery_address);
                TextView tvPreviewAddress = llMain.getChildAt(i).findViewById(R.id.tv_preview_address);
                TextView costGauge = llMain.getChildAt(i).findViewById(R.id.tv_cost_gauge); // cost gallon estimate value
                LinearLayout llPreviewTankFuel = llMain.getChildAt(i).findViewById(R.id.ll_preview_tank_fuel);
                TextView tvPpg = llMain.getChildAt(i).findViewById(R.id.tv_ppg);
                LinearLayout llFuelPreview = llMain.getChildAt(i).findViewById(R.id.ll_fuel_preview);
                LinearLayout llCylinderPreview = llMain.getChildAt(i).findViewById(R.id.ll_cylinder_preview);
                TextView costHeader = llMain.getChildAt(i).findViewById(R.id.tv_header_price);

                deliveryAddress.setText("Delivery Address " + (i + 1) + ":");
                if (address != null)
                    tvPreviewAddress.setText(address.getStreet() + ", " + address.getCity() + ", " + address.getState() + ", " + address.getZip());


                // "CylinderTank" orders list cylinders by size; every other reference type uses
                // the fuel-tank rows.
                if (orderDelivery.getReferenceType().equalsIgnoreCase("CylinderTank")) {

                    llCylinderPreview.setVisibility(View.VISIBLE);
                    llFuelPreview.setVisibility(View.GONE);

                    if (invoice_title.equalsIgnoreCase("EstimateGallon"))
                        costHeader.setVisibility(View.GONE);
                    else costHeader.setVisibility(View.VISIBLE);


                    ArrayList<TankCylinder> calibratedCylinderDataArrayList = new ArrayList<>();
                    if (llPreviewTankFuel.getChildCount() > 0)
                        llPreviewTankFuel.removeAllViews();

                    // The largest cylinder size at the address; it picks the flat fee at the end.
                    float largestCylinderSize = 0;
                    // An address with a null cylinder list gets no rows and no flat fee.
                    if (address.getTankCylinderArrayList() != null) {
                        for (int j = 0; j < address.getTankCylinderArrayList().size(); j++) {
                            Log.e("checking", " and size is : " + address.getTankCylinderArrayList().size());

                            // Keeps only cylinders that have a size and a quantity above zero; an
                            // empty quantity counts as 0.
                            if (!TextUtils.isEmpty(address.getTankCylinderArrayList().get(j).getTankSize()) && Float.parseFloat(!(TextUtils.isEmpty(address.getTankCylinderArrayList().get(j).getQuantity())) ? address.getTankCylinderArrayList().get(j).getQuantity() : "0") > 0) {

                                calibratedCylinderDataArrayList.add(address.getTankCylinderArrayList().get(j));

                            }
                        }
                        // Sorts ascending by the number in the size, so "100LB" comes after
                        // "20LB".
                        Collections.sort(calibratedCylinderDataArrayList, new Comparator<TankCylinder>() {
                            @Override
                            public int compare(TankCylinder data1, TankCylinder data2) {
                                // Keep only the digits of TankSize (e.g., "40LB" -> "40")
                                Integer size1 = Integer.valueOf(data1.getTankSize().replaceAll("[^\\d.]", ""));
                                Integer size2 = Integer.valueOf(data2.getTankSize().replaceAll("[^\\d.]", ""));
                                return size1.compareTo(size2); // Compare the extracted numbers
                            }
                        });
                        for (int j = 0; j < calibratedCylinderDataArrayList.size(); j++) {
                            Log.e("checking", " and size is : " + calibratedCylinderDataArrayList.size());

                            // The row index matches the list index because llPreviewTankFuel was
                            // emptied before this loop.
                            if (!TextUtils.isEmpty(calibratedCylinderDataArrayList.get(j).getTankSize())) {
                                LayoutInflater inflat = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View tankViw = inflat.inflate(R.layout.cylinder_value_preview_address, null, false);
                                llPreviewTankFuel.addView(tankViw);

                                TextView tvTankSize = llPreviewTankFuel.getChildAt(j).findViewById(R.id.tv_tank_size);
                                TextView tvPrice = llPreviewTankFuel.getChildAt(j).findViewById(R.id.tv_price);
                                TextView tvCost = llPreviewTankFuel.getChildAt(j).findViewById(R.id.tv_cost);
                                TextView tvCostTotal = llPreviewTankFuel.getChildAt(j).findViewById(R.id.tv_cost_total);

                                if (invoice_title.equalsIgnoreCase("EstimateGallon"))
                                    tvPrice.setVisibility(View.GONE);
                                else tvPrice.setVisibility(View.VISIBLE);

                                TankCylinder calibratedCylinderData = calibratedCylinderDataArrayList.get(j);

                                tvTankSize.setText(!TextUtils.isEmpty(calibratedCylinderData.getTankSize()) ? calibratedCylinderData.getTankSize() : "");


                                // The price is shown with three decimals, for example 1234.5
                                // becomes "1,234.500"; an empty price counts as 0.
                                tvPrice.setText(new java.text.DecimalFormat("#,###.000").format(Float.parseFloat(!TextUtils.isEmpty(calibratedCylinderData.getFuelTypePrice()) ? calibratedCylinderData.getFuelTypePrice() : "0")));

                                // A quantity with a decimal point is shown rounded to a whole
                                // number, so "3.0" shows as "3".
                                tvCost.setText(calibratedCylinderData.getQuantity().contains(".")?String.format("%.0f",Float.parseFloat(calibratedCylinderData.getQuantity())):calibratedCylinderData.getQuantity());
                                if (Float.parseFloat(!TextUtils.isEmpty(calibratedCylinderData.getTankSize()) ? calibratedCylinderData.getTankSize().replaceAll("[^\\d.]", "") : "0") > largestCylinderSize)
                                    largestCylinderSize = Float.parseFloat(!TextUtils.isEmpty(calibratedCylinderData.getTankSize()) ? calibratedCylinderData.getTankSize().replaceAll("[^\\d.]", "") : "0");

                                // The line amount is price times quantity, for example 18.5 × 2 =
                                // 37.0, and it is added to totalCost after rounding.
                                float amount = Float.parseFloat(!TextUtils.isEmpty(calibratedCylinderData.getFuelTypePrice()) ? calibratedCylinderData.getFuelTypePrice() : "0") * Float.parseFloat(calibratedCylinderData.getQuantity());

                                tvCostTotal.setText("" + Utils.roundOffTwoDecimalPlaces(Float.valueOf(amount)));
                                totalCost += Utils.roundOffTwoDecimalPlaces(amount);

                            }
                        }
                        // One flat fee per address, set by the largest cylinder: sizes 20LB and
                        // 40LB give 25, and 20LB alone gives 10. It goes into the fee figure, not
                        // into totalCost.
                        total += largestCylinderSize > 20 ? 25f : 10f;
                    }
                } else {
                    llFuelPreview.setVisibility(View.VISIBLE);
                    llCylinderPreview.setVisibility(View.GONE);
                    if (llPreviewTankFuel.getChildCount() > 0)
                        llPreviewTankFuel.removeAllViews();

                    // Tank lines come from the stored quotation, not the order. Only fuels of the
                    // quotation address with the same id and a base price other than the text
                    // "null" are used. An order without a quote takes its own tanks, priced by
                    // the price reply's line of the same line item.
                    ArrayList<FuelTank> list = new ArrayList<>();

                    QuotationDao quotationDao = new QuotationDao(getActivity());
                    // The quotation is looked up in the local database by the order's quote id;
                    // when none is found, the price reply is used instead.
                    Quotation quotation = quotationDao.getQuotationBysERVERId(orderDelivery.getQuoteId());

                    if (quotation == null && jsonPriceArray != null && address.getFuelTypesArrayList() != null) {
                        for (FuelTank fuelTank : address.getFuelTypesArrayList()) {
                            for (int k = 0; k < jsonPriceArray.length(); k++) {
                                JSONObject price = jsonPriceArray.optJSONObject(k);
                                // optString reads a JSON null as the text "null", so such lines
                                // are skipped. Every entry whose line item matches adds the tank
                                // again and overwrites its prices.
                                if (price != null && price.optInt("lineitemId") == fuelTank.getLineItem() && !price.optString("basePrice").equalsIgnoreCase("null")) {
                                    // Fee and tax fall back to "0" only when their keys are
                                    // missing.
                                    setFeePriceValue(fuelTank, price.optString("basePrice"), price.optString("fee", "0"), price.optString("tax", "0"));
                                    list.add(fuelTank);
                                }
                            }
                        }
                    } else if (quotation != null && quotation.getAddressArrayList() != null && address.getFuelTypesArrayList() != null) {
                        for (int k = 0; k < quotation.getAddressArrayList().size(); k++) {
                            // An exception from one quotation address, such as a null fuel list,
                            // is caught, and the loop goes on to the next address.
                            try {
                                for (int l = 0; l < quotation.getAddressArrayList().get(k).getFuelTypesArrayList().size(); l++) {
                                    if (quotation.getAddressArrayList().get(k).getId() == address.getId() && !(quotation.getAddressArrayList().get(k).getFuelTypesArrayList().get(l).getBasePrice().equalsIgnoreCase("null")))
                                        list.add(quotation.getAddressArrayList().get(k).getFuelTypesArrayList().get(l));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    // Replaces the address's tanks with the filtered, priced list. If neither
                    // source applies, the list is empty and the address shows no rows.
                    address.setFuelTypesArrayList(list);

                    if (address.getFuelTypesArrayList() != null) {
                        for (int j = 0; j < address.getFuelTypesArrayList().size(); j++) {
                            Log.e("checking", " size is " + address.getFuelTypesArrayList().size());

                            LayoutInflater inflat = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View tankViw = inflat.inflate(R.layout.preview_tank_fuel_gauge, null, false);
                            llPreviewTankFuel.addView(tankViw);

                            TextView tvFuelName = llPreviewTankFuel.getChildAt(j).findViewById(R.id.tv_fuelName);
                            TextView tvTankGauge = llPreviewTankFuel.getChildAt(j).findViewById(R.id.tv_tank_gauage);
                            TextView tvTankSize = llPreviewTankFuel.getChildAt(j).findViewById(R.id.tv_tank_size);
                            TextView tvCost = llPreviewTankFuel.getChildAt(j).findViewById(R.id.tv_cost);
                            TextView tvUnit = llPreviewTankFuel.getChildAt(j).findViewById(R.id.tv_unit);
                            TextView tvUnitInc = llPreviewTankFuel.getChildAt(j).findViewById(R.id.tv_unit_inc);
                            // When the fuel type is not found, the row gets a blank name and price
                            // lookups use id 0.
                            FuelTypes fuelTypes = fuelTypeDao.getFuelTypes(address.getFuelTypesArrayList().get(j).getFuelTypeId());

                            tvFuelName.setText(fuelTypes != null ? fuelTypes.getName() : "");

                            if (!TextUtils.isEmpty(address.getFuelTypesArrayList().get(j).getQuantity()))
                                address.getFuelTypesArrayList().get(j).getQuantity();
                            FuelTank fuelTank = address.getFuelTypesArrayList().get(j);
                            // set tank gauge

                            if (invoice_title.equalsIgnoreCase("EstimateGallon"))
                                tvTankGauge.setVisibility(View.GONE);
                            else tvTankGauge.setVisibility(View.VISIBLE);


                            String readingType = address.getFuelTypesArrayList().get(j).getReadingValue();
                            String gauge = address.getFuelTypesArrayList().get(j).getTankGauge();
                            String tankSize = address.getFuelTypesArrayList().get(j).getTankSize();
                            String propotionalBasePrice = fuelTank.getBasePrice();
                            String finalgauge = "";
                            // A "tank_reading" gauge is turned into gallons. Any other reading
                            // keeps only the digits of the gauge as gallons, so "150 gal" gives
                            // "150".
                            if (readingType.equalsIgnoreCase("tank_reading")) {
                                // For a propane tank at "30%" with size "500", this gives (80 −
                                // 30) × 500 / 100 = 250.0.
                                Float gallon = calculateGallons(gauge, tankSize, tvFuelName.getText().toString(), propotionalBasePrice);
                                finalgauge = String.valueOf(gallon);
                            } else {
                                finalgauge = gauge.replaceAll("\\D+", "");
                            }

                            // The pricing mode comes from preferences; with neither known mode
                            // set, priceTotalData stays 0.
                            String fuelTypePriceData = sPerfs.getString("fuel_price_enabled_", "");
                            float priceTotalData = 0;

                            if (fuelTypePriceData.equalsIgnoreCase("propotional_price")) {

                                // Propotional Price Calculation
                                PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(getActivity());
                                PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelTypes != null ? fuelTypes.getId() : 0);

                                if (propotionalPrice != null) {


                                    // A proportional price row for the fuel gives a tiered total;
                                    // without one, gallons times the tank's base price is used.
                                    priceTotalData = calculateTotal(Float.parseFloat(!TextUtils.isEmpty(finalgauge) ? finalgauge : "0.0"), propotionalPrice);

                                } else {
                                    priceTotalData = Float.parseFloat(!TextUtils.isEmpty(finalgauge) ? finalgauge : "0.0") * Float.parseFloat(propotionalBasePrice);

                                }
                            } else if (fuelTypePriceData.equalsIgnoreCase("range_price")) {
                                // Range Price Calculation
                                RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(getActivity());
                                // The range row is chosen by fuel id and gallons; when it is
                                // found, its price per gallon is multiplied by the gallons.
                                RangeFuelPrice rangeFuelPrice = rangeFuelPriceDao.getRangePriceByQuantity((fuelTypes != null ? fuelTypes.getId() : 0), Float.parseFloat(!TextUtils.isEmpty(finalgauge) ? finalgauge : "0.0"));

                                if (rangeFuelPrice != null) {

                                    priceTotalData = Float.parseFloat(rangeFuelPrice.getPpg()) * Float.parseFloat(!TextUtils.isEmpty(finalgauge) ? finalgauge : "0.0");
                                } else {
                                    Log.e("which", "==>quantity==>" + finalgauge + "==>price==>" + propotionalBasePrice);
                                    // A base price of "null" or an empty one counts as 0 here.
                                    if (propotionalBasePrice.equalsIgnoreCase("null"))
                                        propotionalBasePrice = "0.0";

                                    Log.e("which", "==>quantity==>" + finalgauge + "==>price==>" + propotionalBasePrice);

                                    priceTotalData = Float.parseFloat(!TextUtils.isEmpty(finalgauge) ? finalgauge : "0.0") * Float.parseFloat(TextUtils.isEmpty(propotionalBasePrice) ? "0.0" : propotionalBasePrice);
                                }
                            }

                            // This is float division, so zero gallons gives NaN or infinity rather
                            // than an exception.
                            Float ppg = priceTotalData / Float.parseFloat(!TextUtils.isEmpty(finalgauge) ? finalgauge : "0.0");

                            tvTankGauge.setText(!TextUtils.isEmpty(finalgauge) ? finalgauge : "0.0");
                            // cost
                            Float cost1 = Float.parseFloat(fuelTank.getBasePrice()) + Float.parseFloat(fuelTank.getFee()) + Float.parseFloat(fuelTank.getTax().contains("%") ? fuelTank.getTax().replace("%", "") : fuelTank.getTax());
                            cost1 = cost1 * Float.parseFloat(!TextUtils.isEmpty(finalgauge) ? finalgauge : "0.0");
                            tvTankSize.setText(address.getFuelTypesArrayList().get(j).getTankSize());


                            // In estimate mode the cost column shows the entered quantity in
                            // gallons instead of money, so "120" shows as "120.00 gal.", and
                            // totalCost then adds up gallons.
                            if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                cost1 = Utils.roundOffTwoDecimalPlaces(Float.parseFloat(!(TextUtils.isEmpty(address.getFuelTypesArrayList().get(j).getQuantity())) ? address.getFuelTypesArrayList().get(j).getQuantity() : "0"));
                                tvCost.setText(new android.icu.text.DecimalFormat("#,###.00").format(cost1) + " gal.");
                                totalCost += cost1;

                            } else {

                                cost1 = Utils.roundOffTwoDecimalPlaces(cost1);
                                tvCost.setText("" + new android.icu.text.DecimalFormat("#,###.00").format(cost1));
                                totalCost += cost1;

                            }

                            // A blank name is still collected when the fuel type is unknown, so it
                            // also adds one fee.
                            fuelTypes1.add(fuelTypes != null ? fuelTypes.getName() : "");
                            // Unit price without tax; the next line adds tax, with a "%" removed as
                            // for the cost above.
                            Float unit = Float.parseFloat(fuelTank.getBasePrice()) + Float.parseFloat(fuelTank.getFee());

                            Float unit_inc = Float.parseFloat(fuelTank.getBasePrice()) + Float.parseFloat(fuelTank.getFee()) + Float.parseFloat(fuelTank.getTax().replace("%", ""));
                            tvUnit.setText(String.format("%.3f", unit));
                            tvUnitInc.setText(String.format("%.3f", unit_inc));

                        }


                    }
                    // Duplicates are removed per address: two tanks of one fuel at an address add
                    // one fee, while the same fuel at two addresses adds two.
                    HashSet<String> set = new HashSet<>(fuelTypes1);
                    ArrayList<String> fuelTypes2 = new ArrayList<>(set);
                    alist.addAll(fuelTypes2);
                }


                // set header
                if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                    costGauge.setText(getContext().getResources().getString(R.string.Estimate_gallon));
                    tvPpg.setVisibility(View.GONE);
                } else {
                    costGauge.setText(getContext().getResources().getString(R.string.cost));
                    tvPpg.setVisibility(View.VISIBLE);
                }

            }


            for (int i = 0; i < alist.size(); i++) {
                System.out.println("final_fuel===>" + alist.size());
                // Adds the stored fee once per collected fuel name; "$15" with two names gives 30.
                // Cylinder addresses add no names, so they carry only their flat fee.
                total += deliveryFee.length() > 0 ? Float.parseFloat(deliveryFee.replace("$", "")) : 0;
            }

            // The fee and tax figures are only displayed; the total and the balance due below come
            // from totalCost alone.
            tvDeliveryFee.setText("" + Utils.roundOffTwoDecimalPlaces(total));
            convertedString = null;
            // "#,###.00" has no required integer digit, so 1234.5 gives "1,234.50" and 0 gives
            // ".00".
            convertedString = new android.icu.text.DecimalFormat("#,###.00").format(totalCost);

            if (invoice_title.equalsIgnoreCase("EstimateGallon"))
                tvTotalCost.setText(convertedString + " gal.");
            else tvTotalCost.setText(convertedString);

            String totalWithFormate = new android.icu.text.DecimalFormat("#,###.00").format(totalCost);

            if (invoice_title.equalsIgnoreCase("EstimateGallon"))
                tvTotal.setText(totalWithFormate + " gal.");
            else tvTotal.setText(totalWithFormate);

            totalValue = totalWithFormate;

            Log.e("cost", "and cost value is : " + tvTotal.getText().toString());

            // The balance always carries a "$", even in estimate mode, where setTitle hides its
            // row.
            tvBalanceDue.setText("$" + totalWithFormate);

        }
    }

    /**
     * Tiered total for proportional pricing. Up to 75 gallons: min price × q + maximum surcharge;
     * 75 to under 100: min × q + minimum surcharge; exactly 100: min × 100. Above 100 up to 250,
     * the first 100 gallons are at min and the rest at max, so 150 at 2.0 and 1.8 gives 200 + 90 =
     * 290. Above 250: steady × q; zero or less gives 0.
     */
    private float calculateTotal(float quantity, PropotionalPrice propotionalPrice) {

        Log.d("minprice==>", propotionalPrice.getMinPrice());
        Log.d("maxprice==>", propotionalPrice.getMaxPrice());
        Log.d("steady==>", propotionalPrice.getSteadyPrice());
        Log.d("minsurcharge==>", propotionalPrice.getMinimumSurcharge());
        Log.d("maxsurcharge==>", propotionalPrice.getMaximumSurcharge());

        // Calculate total

        float totalPrice = 0;

        if (quantity > 0 && quantity < 75) {
            totalPrice = Float.parseFloat(propotionalPrice.getMinPrice()) * quantity + Float.parseFloat(propotionalPrice.getMaximumSurcharge());
        } else if (quantity >= 75 && quantity < 100) {
            totalPrice = Float.parseFloat(propotionalPrice.getMinPrice()) * quantity + Float.parseFloat(propotionalPrice.getMinimumSurcharge());
        } else if (quantity == 100) {
            totalPrice = Float.parseFloat(propotionalPrice.getMinPrice()) * quantity;

        } else if (quantity > 100 && quantity <= 250) {
            totalPrice = (100 * Float.parseFloat(propotionalPrice.getMinPrice())) + ((quantity - 100) * Float.parseFloat(propotionalPrice.getMaxPrice()));

        } else if (quantity > 250) {

            totalPrice = Float.parseFloat(propotionalPrice.getSteadyPrice()) * quantity;
        }


        Log.d("propotionalwithtoal===>", totalPrice + "");

        return totalPrice;
    }

    /**
     * Overwrites the tank's prices in place, so the order's own FuelTank objects carry the values
     * from the price reply.
     */
    private void setFeePriceValue(FuelTank fuelTank, String basePrice, String fee, String isTax) {

        fuelTank.setBasePrice(basePrice);
        fuelTank.setFee(fee);
        fuelTank.setTax(isTax);
    }

    /**
     * Groups tanks, or cylinders, by address id across the whole order. Later addresses with a
     * known id are dropped, and their items are added to the list already held by the first
     * address with that id. For example, A(id 5, t1) and B(id 5, t2) become [A] with [t1, t2]. An
     * address with no items ends with a null list, and first-seen order is kept.
     */
    private void setAddressUniqueList() {
        HashMap<Integer, ArrayList<FuelTank>> hashMap = new HashMap<>();
        HashMap<Integer, ArrayList<TankCylinder>> hashMap1 = new HashMap<>();
        ArrayList<Address> addressArrayList1 = new ArrayList<>();
        for (int i = 0; i < orderDelivery.getAddressArrayList().size(); i++) {
            Address addressList = orderDelivery.getAddressArrayList().get(i);
            // The fuel-tank grouping is used only for "FuelTank" orders whose address has a tank
            // list; every other case groups cylinders.
            if (orderDelivery.getReferenceType().equalsIgnoreCase("FuelTank") && addressList != null && addressList.getFuelTypesArrayList() != null) {

                for (FuelTank fuelTank : addressList.getFuelTypesArrayList()) {
                    if (hashMap.size() == 0) {
                        ArrayList<FuelTank> list = new ArrayList<>();
                        list.add(fuelTank);
                        hashMap.put(addressList.getId(), list);
                        continue;
                    }

                    if (!hashMap.containsKey(addressList.getId())) {
                        ArrayList<FuelTank> list = new ArrayList<>();
                        list.add(fuelTank);
                        hashMap.put(addressList.getId(), list);
                    } else {
                        ArrayList<FuelTank> list = hashMap.get(addressList.getId());
                        list.add(fuelTank);
                        hashMap.put(addressList.getId(), list);
                    }
                }
                // The address is given the shared list from the map, so tanks met later under the
                // same id also show up on this first address.
                addressList.setFuelTypesArrayList(new ArrayList<>());
                addressList.setFuelTypesArrayList(hashMap.get(addressList.getId()));

                if (getAddressId(addressArrayList1, addressList.getId()) == null)
                    addressArrayList1.add(addressList);

            } else {

                for (TankCylinder tankCylinder : addressList.getTankCylinderArrayList()) {
                    if (hashMap1.size() == 0) {
                        ArrayList<TankCylinder> list = new ArrayList<>();
                        list.add(tankCylinder);
                        hashMap1.put(addressList.getId(), list);
                        continue;
                    }

                    if (!hashMap1.containsKey(addressList.getId())) {
                        ArrayList<TankCylinder> list = new ArrayList<>();
                        list.add(tankCylinder);
                        hashMap1.put(addressList.getId(), list);
                    } else {
                        ArrayList<TankCylinder> list = hashMap1.get(addressList.getId());
                        list.add(tankCylinder);
                        hashMap1.put(addressList.getId(), list);
                    }
                }
                addressList.setTankCylinderArrayList(new ArrayList<>());
                addressList.setTankCylinderArrayList(hashMap1.get(addressList.getId()));

                if (getAddressId(addressArrayList1, addressList.getId()) == null)
                    addressArrayList1.add(addressList);


            }
        }
        orderDelivery.setAddressArrayList(addressArrayList1);


    }

    /**
     * Linear search that returns the first address with the given id, or null.
     */
    private Address getAddressId(ArrayList<Address> arrayList, Integer id) {
        for (Address address : arrayList) {
            if (address.getId() == id) {
                return address;
            }
        }
        return null;
    }


    /**
     * Keeps only the digits of the gauge and the size, then computes (ceiling − gauge) × size /
     * 100, with a ceiling of 80 when the fuel name contains "propane" (any case) and 95 otherwise.
     * A gauge above the ceiling gives a negative result; non-numeric input counts as 0.
     */
    private Float calculateGallons(String tankGauageString, String tankSize, String fuelType, String fuelprice) {
        Float value1 = 0f;
        Float value2 = 0f;

        String number1Str = tankGauageString.replaceAll("\\D+", ""); // Remove non-numeric characters
        String number2Str = tankSize.replaceAll("\\D+", "");
        if (!TextUtils.isEmpty(number1Str)) {
            value1 = Float.parseFloat(number1Str);
        }
        if (!TextUtils.isEmpty(number2Str)) {
            value2 = Float.parseFloat(number2Str);
        }
        if (!TextUtils.isEmpty(fuelType) && fuelType.toLowerCase().contains("propane")) {
            return (80 - value1) * value2 / 100;
        } else {
            return (95 - value1) * value2 / 100;
        }
    }

    /**
     * Called by SuccessDialog. "add_more" (exact case) returns to a fresh delivery screen, "exit"
     * (any case) clears the back stack and opens the previous deliveries; any other message does
     * nothing.
     */
    @Override
    public void onSuccessCallback(String msg) {

        if (msg.equals("add_more")) {
            // go to delivery screen
            Utils.onBackPressed(getActivity());
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // popBackStack is queued before the add transaction is committed, so the pop is
            // applied first.
            fragmentManager.popBackStack();
            DeliveryFrag deliveryPayment = new DeliveryFrag();
            transaction.add(R.id.container, deliveryPayment);
            transaction.addToBackStack(null).commit();

        } else if (msg.equalsIgnoreCase("exit")) {

            Utils.clearBackStackFragment(getActivity().getSupportFragmentManager());

            PreviousDeliveryFrag previousDeliveryFrag = new PreviousDeliveryFrag();
            Utils.navigateFrag(getActivity(), previousDeliveryFrag);

        }
    }

    /**
     * Entry point after a card payment: it stores the payment references, marks the order
     * Successful and saves it.
     */
    public void getSucessPayment(String orderIdData, String retReference) {
        orderId = orderIdData;
        retRef = retReference;
        orderDelivery.setPaymentStatus("Successful");
        submitOrder(getResources().getString(R.string.payment_msg_order_submit));

    }

    /**
     * Copies the payment references and coupon state into the order, stores it through the DAO,
     * and shows a progress dialog that cannot be cancelled. Only MyBroadcastReceiver dismisses
     * that dialog.
     */
    private void submitOrder(String msg) {


        orderDelivery.setOrderId(orderId);
        orderDelivery.setRetRef(retRef);
        orderDelivery.setCouponId(couponId);
        // The discount is saved as its displayed text, for example "-12.5".
        orderDelivery.setDiscount(tvDiscount.getText().toString());
        orderDelivery.setCouponCode(coupon);
        orderDelivery.setPercentageValue(percentageValue);
        // After this, the order's amount field holds the coupon type ("amount", "percentage" or
        // empty), not the total.
        orderDelivery.setAmount(amountType);

        orderDeliveryDao.insertOrderDelivery(orderDelivery);

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.show();

        //save either it is cylinder or Fuel.
        sharedPrefDelivery.setFuelCylinderBoth(fuelTankCylinder);

        dialog.setCancelable(false);


    }

    /**
     * The receiver is released in onDestroy rather than onDestroyView, because it is registered
     * once together with the cached view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * A JSON object with "discount" is an applied coupon; an object without it shows its "message"
     * as a toast; an array is a coupon list that opens CouponDialog. setDataOnUi runs first, so
     * the discount is laid over fresh, undiscounted totals.
     */
    @Override
    public void onReceived(String response) {
        try {
            if (response != null && !response.equalsIgnoreCase("")) {
                setDataOnUi();


                Object json = new JSONTokener(response).nextValue();
                if (json instanceof JSONObject) {

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("discount")) {
                        // The discounted total is the reply's sub_total, so "1180.5" shows as
                        // "1,180.50" in both the total and the balance.
                        String total = new android.icu.text.DecimalFormat("#,###.00").format(Float.parseFloat(jsonObject.optString("sub_total")));
                        couponId = jsonObject.optInt("coupon_id");
                        tvApplyCoupon.setText(getActivity().getResources().getString(R.string.applied_coupon));
                        tvTotal.setText(total);
                        tvBalanceDue.setText("$" + total);
                        llDiscount.setVisibility(View.VISIBLE);
                        llCouponCode.setVisibility(View.GONE);
                        coupon = jsonObject.optString("code");

                        // couponObj is set by getDiscountedValueAfterChooseen before the request
                        // is sent, so it is present when the reply arrives.
                        percentageValue = couponObj.getDiscount();
                        amountType = couponObj.getType();

                        // A coupon of type "amount" gets a dollar label; any other type shows its
                        // discount as a percentage, with "null" shown as 0, for example "Coupon
                        // Discount(10%):".
                        if (amountType.equalsIgnoreCase("amount")) {

                            tvDiscountType.setText("Coupon Discount($):");

                        } else {
                            String precantage = !couponObj.getDiscount().equalsIgnoreCase("null") ? couponObj.getDiscount() : "0";


                            // The estimate label has no trailing colon.
                            if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                String discountType = "Coupon Discount(" + precantage + "%)";
                                tvDiscountType.setText(discountType);

                            } else {
                                String discountType = "Coupon Discount(" + precantage + "%):";

                                tvDiscountType.setText(discountType);
                            }

                        }
                        tvCouponCode.setText(coupon);
                        // The discount is shown negated, so 12.5 shows as "-12.5"; submitOrder
                        // later saves this text.
                        tvDiscount.setText("-" + Utils.roundOffTwoDecimalPlaces(Float.valueOf(Float.parseFloat(jsonObject.optString("discount")))));
                    } else {
                        String errorMsg = jsonObject.optString("message");
                        if (errorMsg.length() > 0) {
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (json instanceof JSONArray) {
                    try {
                        progress_circular.setVisibility(View.GONE);
                        JSONArray jsonArray = new JSONArray(response);
                        couponList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            Coupon coupon = new Coupon();
                            coupon.setId(jsonObject.optInt("id"));
                            coupon.setCouponTitle(jsonObject.optString("name"));
                            coupon.setCouponCode(jsonObject.optString("code"));
                            coupon.setDescription(jsonObject.optString("description"));
                            // The server's "amount" field becomes the coupon's discount value.
                            coupon.setDiscount(jsonObject.optString("amount"));
                            coupon.setRedemptionLimit(jsonObject.optString("redemption_limit"));
                            coupon.setValidTill(jsonObject.optString("valid_until"));
                            coupon.setMaxAmount(jsonObject.optString("maximum_amount"));
                            coupon.setType(jsonObject.optString("type"));

                            couponList.add(coupon);
                        }
                        // CouponDialog reports the chosen coupon through onCoupon, which searches
                        // couponList.
                        new CouponDialog(getActivity(), this, couponList);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * couponList is the list from the last array reply; each coupon whose id matches sends one
     * promo request.
     */
    @Override
    public void onCoupon(int couponId, String couponCode) {
        // The dialog hands back the chosen coupon's id
        for (Coupon coupon : couponList) {
            if (coupon.getId() == couponId)
                getDiscountedValueAfterChooseen(coupon);
        }

    }

    /**
     * Removes commas from the displayed total, so "1,234.50" is sent as "1234.50". It posts the
     * total with the coupon's code and id, and the reply returns through iServerRequest to
     * onReceived.
     */
    public void getDiscountedValueAfterChooseen(Coupon couponObject) {
        couponObj = couponObject;


        String totalValueGet = tvTotal.getText().toString().contains(",") ? tvTotal.getText().toString().replace(",", "") : tvTotal.getText().toString();

        new ServerRequest(getActivity(), Constants.DOMAIN_URL + "api/v1/order_deliveries/apply_promo", ServerType.ServerRequestType.POST, CreateRequest.getRequestForCoupon(getActivity(), totalValueGet, couponObj.getCouponCode(), couponObj.getId()), iServerRequest, true).execute();

    }


    /**
     * Inner receiver that stores the broadcast's "dataToPass" text in Constants.MESSAGE. It reacts
     * only while the submit progress dialog is showing: it closes the dialog and opens a
     * SuccessDialog whose choice comes back to onSuccessCallback.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Senders must use this exact action string; on Android 13 and later the receiver also
         * accepts only broadcasts from inside the app.
         */
        public static final String ACTION = "com.example.ACTION_SOMETHING";

        @Override
        public void onReceive(Context context, Intent intent) {
            Constants.MESSAGE = intent.getStringExtra("dataToPass");
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                AddressAdapter.isFuelUpdateDialogShow = false;
                successDialog = new SuccessDialog(getActivity(), Constants.MESSAGE, iSuccessDialog, PreviewOrderPaymentInvoiceFrag.this);
                successDialog.show();
            }
        }
    }


}
