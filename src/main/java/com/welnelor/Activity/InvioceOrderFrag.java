/*
 * Builds a read-only invoice or estimate screen for one fuel delivery order held as JSON in the
 * fragment arguments. onCreateView parses the order once and calls initVariables, which reads fee,
 * tax and pricing settings from default shared preferences, fills the screen through setDataOnUi,
 * then sets the header and section visibility through setTitle. setDataOnUi first merges address
 * entries that share an id, then inflates one row per address listing either cylinders or fuel
 * tanks, adds each line's cost into the totalCost field, and sums delivery fees. It then shows the
 * totals and applies any coupon discount. When the order's invoice title is "EstimateGallon", line
 * amounts and totals are gallons to deliver rather than money, and setTitle hides the price and
 * balance sections.
 */
package com.welnelor.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.PropotionalPrice;
import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.ISuccessDialog;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The parsed order, the preference strings and the running totals are fields so that setup, the
 * title logic and the row building can share them across the helper methods.
 */
public class InvioceOrderFrag extends Fragment {
    private ISuccessDialog iSuccessDialog;
    private View view;
    private TextView tv_title, tvFullName, tvEmail, tvPhone, tvBillStreet, tvDeliveryFee, tvTax, tvCouponCode, tvDiscount, tvTotal, tvNotes, tvBalanceDue;
    private String deliveryFee, deliveryTax, paymentType, invoice_title, convertedString, convertedCostString;
    private DecimalFormat formatter;
    private OrderDelivery orderDelivery;
    private ArrayList<FuelTank> fuelTankArrayList;
    private BroadcastReceiver receiver;
    private FuelTypeDao fuelTypeDao;
    /**
     * Set in onCreateView and returned by getInstance, so it refers to the most recent instance
     * whose view was built.
     */
    private static InvioceOrderFrag instace;
    private LinearLayout llMain, llCostTotal, llDiscount, llCouponCode, llTotal;
    private int orderId;
    private TextView tvPaymentType, tvDeliveryAccountNo, tvTotalCost, tvCostName, tvDiscountType;
    private LinearLayout layout_Balancedue;
    private OrderDeliveryDao orderDeliveryDao;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    private ProgressDialog dialog;
    private ProgressDialog progressDialog;
    private String fuelPriceSelection;
    /**
     * setDataOnUi adds every line cost here and never resets it, so the total is right only
     * because the screen is built once per instance.
     */
    private Float totalCost = 0F;
    private SharedPreferences pref;
    private String fuelTankCylinder, title;
    private SuccessDialog successDialog;
    private boolean isClickOrderItem = false;
    private String fuelTankCylinderType;

    public InvioceOrderFrag() {
        // On the platform's NumberFormat this returns a DecimalFormat, which the cast needs;
        // Locale.US fixes the separators as comma for grouping and period for decimals.
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment with the host activity and records its screen code in the shared
        // constant each time it becomes visible.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 8;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so coming back to this fragment reuses the built screen
        // instead of rebuilding the rows and adding to totalCost a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_invioce_order_frag, container, false);
            instace = this;
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            this.sEdit = sPerfs.edit();
            // The pricing mode is compared later against "propotional_price" and "range_price";
            // the cylinder or tank setting is the fallback when the order has no reference type.
            fuelPriceSelection = sPerfs.getString("fuel_price_enabled_", "");
            fuelTankCylinder = sPerfs.getString("fuelCylindeTank_", "");
            Bundle bundle = getArguments();
            // initVariables dereferences orderDelivery right away, so the arguments must carry the
            // order JSON under Utils.DELIVERY_DATA.
            if (bundle != null) {
                String result = bundle.getString(Utils.DELIVERY_DATA);
                this.orderDelivery = new Gson().fromJson(result, OrderDelivery.class);
            }
            isClickOrderItem = getArguments().getBoolean(Utils.IS_ORDER_CLICK_ITEM);
            // Runs after the order is parsed because every label it fills comes from
            // orderDelivery.
            initVariables(view);
        }
        return view;
    }

    /**
     * Runs after setDataOnUi, so the visibility set here overrides the row building. It first
     * restores the invoice layout, then switches to the estimate layout only for "EstimateGallon".
     * An empty title falls back to "Invoice", and any other title is shown as given.
     */
    private void setTitle() {
        llCostTotal.setVisibility(View.GONE);
        llTotal.setVisibility(View.VISIBLE);
        layout_Balancedue.setVisibility(View.VISIBLE);
        tvCostName.setText(getContext().getResources().getString(R.string.cost));
        if (TextUtils.isEmpty(invoice_title)) {
            tv_title.setText("Invoice");
        } else {
            if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                tv_title.setText("Estimate");
                tvCostName.setText(getContext().getResources().getString(R.string.estimate_gallons));
                llCostTotal.setVisibility(View.GONE);
                llTotal.setVisibility(View.GONE);
                layout_Balancedue.setVisibility(View.GONE);
                // In the estimate layout, a percentage-type coupon hides the discount amount,
                // while any other amount type keeps it visible.
                if (orderDelivery.getAmount().equalsIgnoreCase("percentage")) {
                    tvDiscount.setVisibility(View.GONE);
                } else {
                    tvDiscount.setVisibility(View.VISIBLE);
                }

            } else {
                tv_title.setText(invoice_title);
            }
        }
    }

    public static InvioceOrderFrag getInstance() {
        return instace;
    }

    /**
     * The preference reads and DAOs must exist before setDataOnUi runs, because fuel rows look up
     * fuel types through fuelTypeDao and the totals use the fee and tax strings.
     */
    private void initVariables(View view) {
        tvFullName = (TextView) view.findViewById(R.id.tv_full_name);
        tvEmail = (TextView) view.findViewById(R.id.tv_email_address);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        tvBillStreet = (TextView) view.findViewById(R.id.tv_Street_address_billing);
        tvPaymentType = (TextView) view.findViewById(R.id.tv_payment_type);
        tvDeliveryFee = (TextView) view.findViewById(R.id.tv_delivery_fee);
        tvTax = (TextView) view.findViewById(R.id.tv_total_tax);
        tvTotal = (TextView) view.findViewById(R.id.tv_total_amount);


        tvNotes = (TextView) view.findViewById(R.id.tv_notes);
        tvBalanceDue = (TextView) view.findViewById(R.id.tv_balance_due);
        tvDeliveryAccountNo = (TextView) view.findViewById(R.id.tv_account_number);
        llMain = (LinearLayout) view.findViewById(R.id.ll_fuel_from_address);
        tvTotalCost = (TextView) view.findViewById(R.id.tv_total_cost);
        llCostTotal = (LinearLayout) view.findViewById(R.id.ll_cost_payment);
        tvCostName = (TextView) view.findViewById(R.id.tv_cost_name);
        layout_Balancedue = (LinearLayout) view.findViewById(R.id.layout_Balancedue);
        tvDiscount = (TextView) view.findViewById(R.id.tv_discount);
        llDiscount = (LinearLayout) view.findViewById(R.id.ll_discount);

        tvCouponCode = (TextView) view.findViewById(R.id.tv_coupon_code);
        llCouponCode = (LinearLayout) view.findViewById(R.id.ll_couon_code);
        llTotal = (LinearLayout) view.findViewById(R.id.ll_total);
        tvDiscountType = (TextView) view.findViewById(R.id.tv_discount_type);
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = pref.edit();
        // The fee and tax strings may carry a "$" that is stripped before parsing; an empty string
        // counts as zero.
        deliveryFee = pref.getString("deliveryFee_", "");
        deliveryTax = pref.getString("deliveryTax_", "");
        paymentType = pref.getString("payment_", "");
        fuelTankCylinderType = sPerfs.getString("fuelCylindeTank_", "");
        orderDeliveryDao = new OrderDeliveryDao(getActivity());
        fuelTypeDao = new FuelTypeDao(getActivity());
        // setDataOnUi calls equalsIgnoreCase on this title, so the order must supply a non-null
        // value.
        invoice_title = orderDelivery.getInvoice_title();
        setDataOnUi();
        setTitle();

    }

    /**
     * Fills the contact and payment labels, then builds one row per merged address. Each cylinder
     * or tank line adds its cost to totalCost. The delivery fee is summed from per-address
     * cylinder fees plus the configured fee for each distinct fuel name per address. The method
     * ends by showing the totals and applying the discount.
     */
    private void setDataOnUi() {
        tvFullName.setText(orderDelivery.getUserName());
        tvEmail.setText(orderDelivery.getUserEmail());

        String phone = orderDelivery.getPhone();
        // Adds dashes only to digit runs longer than six that have none, e.g. "1234567890" becomes
        // "123-456-7890"; shorter or already dashed numbers are shown as stored.
        if (!orderDelivery.getPhone().contains("-")) {
            if (orderDelivery.getPhone().length() > 6)
                phone = orderDelivery.getPhone().substring(0, 3) + "-" + orderDelivery.getPhone().substring(3, 6) + "-" + orderDelivery
                        .getPhone().substring(6, orderDelivery.getPhone().length());

        }
        tvPhone.setText(phone);
        Customer customer = new CustomerDao(getActivity()).getCustomer();
        tvNotes.setText(orderDelivery.getOrderNote());
        Log.e("Address", "address====" + orderDelivery.getBillingStreetAddress());
        tvBillStreet.setText(orderDelivery.getBillingStreetAddress() + ", " + orderDelivery.getBillingCity() + ", " + orderDelivery.getBillingState() + ", " + orderDelivery.getBillingZip());
        tvDeliveryAccountNo.setText(customer != null ? customer.getAccountNumber() : "");
        String payment = orderDelivery.getPaymentType();
        // Maps stored payment names to the labels shown to the customer; any other value is shown
        // unchanged.
        if (payment.equalsIgnoreCase("Billed in the Office")) {
            payment = "Invoice Me";
        } else if (payment.equalsIgnoreCase("Cash")) {
            payment = "Pay Driver";
        }
        tvPaymentType.setText(payment);
        // Strips a "$" before parsing, e.g. "$4.5" gives 4.5; an empty preference shows 0.
        Float taxValue = deliveryTax.length() > 0 ? Float.parseFloat(deliveryTax.replace("$", "")) : 0;
        tvTax.setText("" + Utils.roundOffTwoDecimalPlaces(taxValue));
        // Removing earlier rows keeps llMain's child index equal to the loop index below, which
        // getChildAt(i) relies on.
        if (llMain.getChildCount() > 0) {
            llMain.removeAllViews();
        }
        // Must run before the loop so that entries sharing an id become one row and the loop walks
        // the merged list.
        setAddressUniqueList();
        // accumulates the delivery fee over all addresses and fuel types
        Float deliveryFeeSum = Float.valueOf(0);
        // Gets the fuel names of each address with duplicates removed only within that address;
        // its size later decides how many times the configured delivery fee is added.
        ArrayList<String> fuelList = new ArrayList<>();
        for (int i = 0; i < orderDelivery.getAddressArrayList().size(); i++) {
            ArrayList<String> s = new ArrayList<String>();
            Address address = orderDelivery.getAddressArrayList().get(i);
            // The row is added before it is searched, so getChildAt(i) returns the row just
            // inflated for address i.
            View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.preview_fuel_tank_from_address, null, false);
            llMain.addView(view);
            TextView tv_delivery_address = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_delivery_address);
            TextView tvPreviewAddress = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_preview_address);
            TextView tvCostGauge = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_cost_gauge);
            LinearLayout ll_preview_tank_fuel = (LinearLayout) llMain.getChildAt(i).findViewById(R.id.ll_preview_tank_fuel);
            TextView tvPpg = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_ppg);
            LinearLayout llFuelPreview = (LinearLayout) llMain.getChildAt(i).findViewById(R.id.ll_fuel_preview);
            LinearLayout llCylinderPreview = (LinearLayout) llMain.getChildAt(i).findViewById(R.id.ll_cylinder_preview);
            TextView tvHeaderPrice = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_header_price);
            tv_delivery_address.setText("Delivery Address " + (i + 1) + ":");
            if (address != null) {
                tvPreviewAddress.setText(address.getStreet() + ", " + address.getCity()
                        + ", " + address.getState() + ", " + address.getZip());

                // The order's own reference type wins; the stored preference is used only when the
                // order has none.
                String referenceType = orderDelivery.getReferenceType() != null
                        ? orderDelivery.getReferenceType() : fuelTankCylinder;

                if (referenceType.equalsIgnoreCase("CylinderTank")) {
                    llCylinderPreview.setVisibility(View.VISIBLE);
                    llFuelPreview.setVisibility(View.GONE);
                    if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                        tvHeaderPrice.setVisibility(View.GONE);
                    } else {
                        tvHeaderPrice.setVisibility(View.VISIBLE);
                    }
                    ArrayList<TankCylinder> listTank = new ArrayList<>();
                    if (ll_preview_tank_fuel.getChildCount() > 0) {
                        ll_preview_tank_fuel.removeAllViews();
                    }
                    // Tracks the largest cylinder size at this address, which decides the flat
                    // cylinder delivery fee below.
                    float largestCylinderSize = 0;

                    if (address.getTankCylinderArrayList() != null) {
                        for (int j = 0; j < address.getTankCylinderArrayList().size(); j++) {
                            // Keeps only cylinders with a size and a quantity above zero; an empty
                            // quantity is parsed as "0", so it is dropped.
                            if (!TextUtils.isEmpty(address.getTankCylinderArrayList().get(j).getTankSize()) &&
                                    Float.parseFloat(!TextUtils.isEmpty(address.getTankCylinderArrayList().get(j).getQuantity())
                                            ? address.getTankCylinderArrayList().get(j).getQuantity() : "0") > 0) {
                                listTank.add(address.getTankCylinderArrayList().get(j));
                            }
                        }

                        // Sorts by size ascending using the digits of each size label, e.g. "20
                        // lb" ranks as 20 and "100 lb" as 100.
                        Collections.sort(listTank, new Comparator<TankCylinder>() {
                            @Override
                            public int compare(TankCylinder o1, TankCylinder o2) {
                                return Integer.valueOf(o1.getTankSize().replaceAll("[^\\d.]", "")).compareTo(Integer.valueOf(o2.getTankSize().replaceAll("[^\\d.]", "")));
                            }
                        });
                        // Every kept entry has a size, so one child is added per entry and
                        // getChildAt(j) is the row just inflated.
                        for (int j = 0; j < listTank.size(); j++) {
                            if (!TextUtils.isEmpty(listTank.get(j).getTankSize())) {

                                ll_preview_tank_fuel.addView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cylinder_value_preview_address, null, false));
                                TextView tv_tank_size = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_tank_size);
                                TextView tv_price = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_price);
                                TextView tv_cost = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_cost);
                                TextView tv_cost_total = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_cost_total);
                                if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                    tv_price.setVisibility(View.GONE);
                                } else {
                                    tv_price.setVisibility(View.VISIBLE);
                                }
                                TankCylinder tankCylinder = listTank.get(j);
                                tv_tank_size.setText(!TextUtils.isEmpty(tankCylinder.getTankSize()) ? tankCylinder.getTankSize() : "");
                                // The unit price shows with three decimals, and an empty price
                                // shows as zero.
                                tv_price.setText(Utils.convert3DecimalPlace(Float.parseFloat(!TextUtils.isEmpty(tankCylinder.getFuelTypePrice())
                                        ? tankCylinder.getFuelTypePrice() : "0")));
                                // Whole counts stored with a decimal are trimmed, e.g. "2.0" shows
                                // as "2"; other values show as stored.
                                tv_cost.setText(tankCylinder.getQuantity().contains(".") ? String.format("%.0f", Float.parseFloat(tankCylinder.getQuantity())) :
                                        tankCylinder.getQuantity());
                                // largestCylinderSize keeps the largest cylinder size at this address.
                                if (Float.parseFloat(!TextUtils.isEmpty(tankCylinder.getTankSize()) ? tankCylinder.getTankSize().replaceAll("[^\\d.]", "") : "0") > largestCylinderSize) {
                                    largestCylinderSize = Float.parseFloat(!TextUtils.isEmpty(tankCylinder.getTankSize()) ? tankCylinder.getTankSize().replaceAll("[^\\d.]", "") : "0");
                                }
                                // The line cost is the unit price times the quantity, rounded by
                                // Utils.roundOffTwoDecimalPlaces. The "#,###.00" pattern then
                                // shows 3.5 × 2 as "7.00", and 1234.5 as "1,234.50".
                                Float cost = Utils.roundOffTwoDecimalPlaces(Float.parseFloat(!TextUtils.isEmpty(tankCylinder.getFuelTypePrice())
                                        ? tankCylinder.getFuelTypePrice() : "0") * Float.parseFloat(tankCylinder.getQuantity()));
                                DecimalFormat formatter = new DecimalFormat("#,###.00");
                                String c = formatter.format(cost);
                                tv_cost_total.setText(c);
                                totalCost = totalCost + cost;
                            }
                        }
                        // A cylinder over 20 in size sets a fee of 25 for the address, otherwise
                        // 10. For example, sizes 20 and 100 give 25, while only 20s give 10. The
                        // fee is added only when the address has a cylinder list.
                        float cylinderFee = largestCylinderSize > 20 ? 25 : 10;
                        float deliveryFee = 0;
                        deliveryFee += cylinderFee;
                        deliveryFeeSum = deliveryFeeSum + deliveryFee;
                    }
                } else {
                    llCylinderPreview.setVisibility(View.GONE);
                    llFuelPreview.setVisibility(View.VISIBLE);
                    // In the estimate layout the cost column is headed as gallons and the
                    // price-per-gallon column is hidden.
                    if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                        tvCostGauge.setText(getContext().getResources().getString(R.string.Estimate_gallon));
                        tvPpg.setVisibility(View.GONE);
                    } else {
                        tvCostGauge.setText(getContext().getResources().getString(R.string.cost));
                        tvPpg.setVisibility(View.VISIBLE);
                    }
                    if (ll_preview_tank_fuel.getChildCount() > 0) {
                        ll_preview_tank_fuel.removeAllViews();
                    }
                    if (address.getFuelTypesArrayList() != null) {
                        for (int j = 0; j < address.getFuelTypesArrayList().size(); j++) {
                            ll_preview_tank_fuel.addView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.preview_tank_fuel_gauge, null, false));
                            TextView tv_fuelName = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_fuelName);
                            TextView tv_tankgauage = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_tank_gauage);
                            TextView tv_tank_size = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_tank_size);
                            TextView tv_cost = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_cost);
                            TextView tvUnit = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_unit);
                            TextView tvUnitInc = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_unit_inc);

                            // The row name prefers the tank's own fuel name, then the name stored
                            // for its fuel type id, then an empty string.
                            FuelTypes fuelTypes = fuelTypeDao.getFuelTypes(address.getFuelTypesArrayList().get(j).getFuelTypeId());
                            tv_fuelName.setText(address.getFuelTypesArrayList().get(j).getFuelTypeName() != null ?
                                    address.getFuelTypesArrayList().get(j).getFuelTypeName() : fuelTypes != null ? fuelTypes.getName() : "");
                            FuelTank fuelTank = address.getFuelTypesArrayList().get(j);
                            if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                tv_tankgauage.setVisibility(View.GONE);
                            } else {
                                tv_tankgauage.setVisibility(View.VISIBLE);
                            }
                            String cost_gallon = address.getFuelTypesArrayList().get(j).getTankGauge();
                            String tankSize = address.getFuelTypesArrayList().get(j).getTankSize();
                            String readingType = address.getFuelTypesArrayList().get(j).getReadingValue();
                            String basePrice = fuelTank.getBasePrice();
                            Float costValue = 0F;
                            // A "tank_reading" entry converts a gauge percentage into gallons
                            // needed through calculateGallons; any other reading keeps only the
                            // digits of the gauge value.
                            String newQuantity = readingType.equalsIgnoreCase("tank_reading")
                                    ? String.valueOf(calculateGallons(cost_gallon, tankSize, tv_fuelName.getText().toString(), basePrice))
                                    : cost_gallon.replaceAll("\\D+", "");

                            tv_tank_size.setText(newQuantity);
                            Float fuelPrice = 0F;
                            // The pricing mode picks the formula: tiered pricing through
                            // calculateTotal, a quantity range price per gallon, or base price
                            // times quantity when no tier or range is found. With any other mode
                            // fuelPrice stays 0.
                            if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                PropotionalPrice propotionalPrice = new PropotionalPriceDao(getActivity()).getPriceByFuelId(fuelTypes != null ? fuelTypes.getId() : 0);
                                if (propotionalPrice != null) {
                                    fuelPrice = calculateTotal(
                                            Float.parseFloat(!TextUtils.isEmpty(newQuantity) ? newQuantity : "0.0"), propotionalPrice);
                                } else {
                                    fuelPrice = Float.parseFloat(!TextUtils.isEmpty(newQuantity) ? newQuantity : "0.0")
                                            * Float.parseFloat(basePrice);
                                }
                            } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                RangeFuelPrice rangeFuelPrice = new RangeFuelPriceDao(getActivity())
                                        .getRangePriceByQuantity(fuelTypes != null ? fuelTypes.getId() : 0,
                                                Float.parseFloat(!TextUtils.isEmpty(newQuantity) ? newQuantity : "0.0"));
                                if (rangeFuelPrice != null) {
                                    fuelPrice = Float.parseFloat(rangeFuelPrice.getPpg()) * Float.parseFloat(!TextUtils.isEmpty(newQuantity) ? newQuantity : "0.0");
                                } else {
                                    fuelPrice = Float.parseFloat(!TextUtils.isEmpty(newQuantity) ? newQuantity : "0.0")
                                            * Float.parseFloat(basePrice);
                                }
                            }

                            Float fuelCostPrice = 0F;
                            fuelCostPrice = fuelPrice / Float.parseFloat(!TextUtils.isEmpty(newQuantity) ? newQuantity : "0.0");
                            // The gauge column shows the computed quantity, or "0.0" when no
                            // digits were found.
                            tv_tankgauage.setText(TextUtils.isEmpty(newQuantity) ? "0.0" : newQuantity);

                            // Replaces the quantity written above with the tank's capacity.
                            tv_tank_size.setText(fuelTank.getTankSize());
                            if (invoice_title.equalsIgnoreCase("EstimateGallon")) {

                                // For estimates not read in gallons, setQuantityCost turns the
                                // gauge into gallons to fill. For example, propane at gauge "30"
                                // in a "500 gal" tank gives (80 - 30) × 500 / 100 = 250, shown as
                                // "250.00 gal." and added to totalCost, so estimate totals are in
                                // gallons.
                                if (!address.getFuelTypesArrayList().get(j).getReadingValue().equalsIgnoreCase("gallon")) {
                                    String costs = setQuantityCost(fuelTank, fuelTank.getTankGauge().toString(),
                                            tv_fuelName.getText().toString(), fuelTank.getTankSize().toLowerCase());
                                    costValue = Utils.roundOffTwoDecimalPlaces(Float.parseFloat(costs));
                                    DecimalFormat formatter = new DecimalFormat("#,###.00");
                                    String cost_ = formatter.format(costValue);
                                    tv_cost.setText(costs.length() > 0 ? cost_  + " gal." : "0"+  " gal.");
                                    totalCost = totalCost + Float.parseFloat(costs.length() > 0 ? ""+costValue : "0");
                                } else {
                                    // A gallon reading is already the amount, so its digits are
                                    // used directly, e.g. "150 gal" gives 150.
                                    String newQuantity_cost = fuelTank.getTankGauge().replaceAll("\\D+", "");
                                    Float cost = Utils.roundOffTwoDecimalPlaces(Float.parseFloat(!TextUtils.isEmpty(newQuantity_cost) ? newQuantity_cost : "0.0"));
                                    DecimalFormat formatter = new DecimalFormat("#,###.00");
                                    String c = formatter.format(cost);
                                    tv_cost.setText(fuelTank.getTankGauge() != null ? c  + " gal." : "0" + " gal.");
                                    totalCost = totalCost + Float.parseFloat(newQuantity_cost != null ? "" + cost : "0");

                                }
                            } else {
                                // The per-gallon price adds the base price, fee and tax, with any
                                // "%" removed so the tax is added as a plain amount. For example,
                                // 2.5 + 0.1 + 0.2 = 2.8, and for 100 gallons the line shows
                                // "280.00".
                                Float price = Float.parseFloat(fuelTank.getBasePrice()) +
                                        Float.parseFloat(fuelTank.getFee()) +
                                        Float.parseFloat(fuelTank.getTax().contains("%") ?
                                                fuelTank.getTax().replace("%", "") :
                                                fuelTank.getTax());


                                costValue = Utils.roundOffTwoDecimalPlaces(price * Float.parseFloat(!TextUtils.isEmpty(newQuantity) ? newQuantity : "0.0"));
                                DecimalFormat formatter = new DecimalFormat("#,###.00");
                                String c = formatter.format(costValue);
                                tv_cost.setText("" + c);
                                totalCost = totalCost + costValue;
                            }
                            s.add(tv_fuelName.getText().toString());
                            // Shows the unit price without and with tax to three decimals, e.g.
                            // 2.6 and 2.8 become "2.600" and "2.800".
                            Float unit = Float.parseFloat(fuelTank.getBasePrice()) +
                                    Float.parseFloat(fuelTank.getFee());
                            Float unit_inc = Float.parseFloat(fuelTank.getBasePrice()) +
                                    Float.parseFloat(fuelTank.getFee()) +
                                    Float.parseFloat(fuelTank.getTax().replace("%", ""));
                            tvUnit.setText(String.format("%.3f", unit));
                            tvUnitInc.setText(String.format("%.3f", unit_inc));
                        }
                    }
                    // The set removes repeated names within this address only, so the same fuel at
                    // two addresses is counted twice.
                    Set<String> mySet = new HashSet<String>(s);
                    fuelList.addAll(new ArrayList<String>(mySet));

                }
            }
        }

        // Adds the configured fee string, not the cylinder branch's local float, once per
        // collected fuel name. For example, a "$5" fee with diesel at one address and diesel plus
        // propane at another gives 3 × 5 = 15. Cylinder addresses add no names here.
        for (int k = 0; k < fuelList.size(); k++) {
            System.out.println("final_fuel===>" + fuelList.size());
            float totalDeliveryFee = 0;
            totalDeliveryFee += deliveryFee.length() > 0 ? Float.parseFloat(deliveryFee.replace("$", "")) : 0;
            deliveryFeeSum = deliveryFeeSum + totalDeliveryFee;
        }
        tvDeliveryFee.setText("" + Utils.roundOffTwoDecimalPlaces(deliveryFeeSum));
        convertedString = null;
        DecimalFormat formatter = new DecimalFormat("#,###.00");
        convertedString = formatter.format(totalCost);

        // In the estimate layout totalCost holds gallons, so the total gets a " gal." suffix.
        if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
            tvTotalCost.setText(convertedString + " gal.");
        } else {
            tvTotalCost.setText(convertedString);
        }

        String totals = formatter.format(totalCost);
        if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
            tvTotal.setText(totals  + " gal.");
        } else {
            tvTotal.setText(totals);
        }
        // The balance always gets a "$" prefix; setTitle hides it in the estimate layout.
        tvBalanceDue.setText("$" + totals);
        // The discount is compared before the emptiness check, so the order must supply a non-null
        // value; the literal "null" and an empty value both skip the discount.
        if (!orderDelivery.getDiscount().equalsIgnoreCase("null") && !TextUtils.isEmpty(orderDelivery.getDiscount())) {
            llDiscount.setVisibility(View.VISIBLE);
            llCouponCode.setVisibility(View.GONE);
            tvCouponCode.setText(orderDelivery.getCouponCode());
            String total_Cost = "";
            // Reads the total back from its label by dropping commas, "$" and "gal.", e.g.
            // "1,234.50 gal." gives 1234.50, because parseFloat ignores the space left behind.
            if (tvTotal.getText().toString().contains(",")) {
                total_Cost = tvTotal.getText().toString().replace(",", "");
            } else {
                total_Cost = tvTotal.getText().toString() ;
            }
            if (total_Cost.contains("$")) {
                total_Cost = total_Cost.replace("$", "");
            }
            if (total_Cost.contains("gal.")) {
                total_Cost = total_Cost.replace("gal.", "");
            }
            Float valueTotalCost = Float.parseFloat(total_Cost);
            // The sign is dropped before subtracting, so "-10" and "10" both take 10 off, e.g.
            // 1234.50 - 10 gives "1,224.50".
            Float discountValue = Float.parseFloat(orderDelivery.getDiscount().replace("-", ""));
            Float finalResult = valueTotalCost - discountValue;
            DecimalFormat formatter_ = new DecimalFormat("#,###.00");
            String TotalCost_ = formatter_.format(finalResult);

            // The "amount" type shows a dollar label. Any other type shows the percentage, with
            // the literal "null" shown as 0, and the estimate label omits the colon.
            if (orderDelivery.getAmount().equalsIgnoreCase("amount")) {
                tvDiscountType.setText("Coupon Discount($):");
            } else {
                String percentValue = "";
                percentValue = (orderDelivery.getPercentageValue().equalsIgnoreCase("null")
                        ? "0" : orderDelivery.getPercentageValue());
                String Disconted = invoice_title.equalsIgnoreCase("EstimateGallon")
                        ? "Coupon Discount(" + percentValue + "%)"
                        : "Coupon Discount(" + percentValue + "%):";
                tvDiscountType.setText(Disconted);
            }
            // The discount label keeps the stored sign, so "-10" shows as a negative value.
            tvDiscount.setText("" + Utils.roundOffTwoDecimalPlaces(Float.parseFloat(orderDelivery.getDiscount())));
            tvTotal.setText(TotalCost_);
            tvBalanceDue.setText("$" + TotalCost_);
        }
    }


    /**
     * Prices a quantity by tiers: under 75 uses the minimum price plus the maximum surcharge, 75
     * up to 100 uses the minimum surcharge, and exactly 100 has no surcharge. Between 100 and 250
     * the first 100 cost the minimum price and the rest the maximum price, and over 250 all use
     * the steady price. Zero or less returns 0. For example, min 2, max 2.5 and quantity 150 give
     * 200 + 125 = 325.
     */
    private float calculateTotal(float oderQuantity, PropotionalPrice propotionalPrice) {
        Log.d("minprice==>", propotionalPrice.getMinPrice());
        Log.d("maxprice==>", propotionalPrice.getMaxPrice());
        Log.d("steady==>", propotionalPrice.getSteadyPrice());
        Log.d("minsurcharge==>", propotionalPrice.getMinimumSurcharge());
        Log.d("maxsurcharge==>", propotionalPrice.getMaximumSurcharge());
        float total = 0;
        if (oderQuantity > 0 && oderQuantity < 75) {
            total = (oderQuantity * Float.parseFloat(propotionalPrice.getMinPrice()))
                    + Float.parseFloat(propotionalPrice.getMaximumSurcharge());
        } else if (oderQuantity >= 75 && oderQuantity < 100) {
            total = (oderQuantity * Float.parseFloat(propotionalPrice.getMinPrice()))
                    + Float.parseFloat(propotionalPrice.getMinimumSurcharge());

        } else if (oderQuantity == 100) {
            total = (oderQuantity * Float.parseFloat(propotionalPrice.getMinPrice()));
        } else if (oderQuantity > 100 && oderQuantity <= 250) {
            total = (100 * Float.parseFloat(propotionalPrice.getMinPrice())
                    + (oderQuantity - 100) * Float.parseFloat(propotionalPrice.getMaxPrice()));
        } else if (oderQuantity > 250) {
            total = (oderQuantity * Float.parseFloat(propotionalPrice.getSteadyPrice()));
        }
        Log.d("propotionalwithtoal===>", "" + total);
        return total;
    }

    /**
     * Returns an empty string when the gauge or fuel name is empty; otherwise it keeps only the
     * digits of the gauge and the capacity and returns getEachQuantity's gallons as a string.
     */
    public String setQuantityCost(FuelTank fuelTank, String quantity,
                                  String fuelType, String gallon) {
        String cost = "";
        if (!TextUtils.isEmpty(quantity) && quantity != null
                && !TextUtils.isEmpty(fuelType) && fuelType != null) {

            String newQuantity = quantity.replaceAll("\\D+", "");
            String newGallon = gallon.replaceAll("\\D+", "");

            Float quantitys = !TextUtils.isEmpty(newQuantity) ? Float.parseFloat(newQuantity) : 0;
            Float gallons = !TextUtils.isEmpty(newGallon) ? Float.parseFloat(newGallon) : 0;
            FuelTypes fuelTypes = new FuelTypeDao(getActivity()).getFuelTypeId(fuelType);
            if (fuelTypes != null) {
                fuelTypes.getPrice();
            }
            PropotionalPrice propotionalPrice = new PropotionalPriceDao(getActivity()).
                    getPriceByFuelId(fuelTypes != null ? fuelTypes.getId() : 0);
            cost = getEachQuantity(fuelType, quantitys, gallons);
        }
        return cost;
    }

    /**
     * Gallons to bring the tank to its fill level, which is 80% for names containing "propane" and
     * 95% for others. For example, diesel at 45 in a 275 tank gives (95 - 45) × 275 / 100 = 137.5,
     * returned as "137.5". A gauge above the fill level gives a negative amount.
     */
    private String getEachQuantity(String fuelName, float quantity, float gallon) {
        return fuelName != null && !TextUtils.isEmpty(fuelName) &&
                fuelName.toLowerCase().contains("propane") ? (80 - quantity) * gallon / 100 + "" : (95 - quantity) * gallon / 100 + "";

    }



    /**
     * Merges address entries that share an id, so each delivery address gets one row. The first
     * entry with a given id keeps its place in the list. It receives the map's list object, and
     * later duplicates append their tanks or cylinders to that same list. Every non-"FuelTank"
     * reference type is grouped as cylinders, and a null address is left out.
     */
    private void setAddressUniqueList() {
        // Separate maps keyed by address id hold the merged tank and cylinder lists.
        HashMap<Integer, ArrayList<FuelTank>> mapList = new HashMap<>();
        HashMap<Integer, ArrayList<TankCylinder>> mapListAfterCurrentTank = new HashMap<>();
        ArrayList<Address> finalArrayList = new ArrayList<>();
        for (int i = 0; i < orderDelivery.getAddressArrayList().size(); i++) {
            Address address = orderDelivery.getAddressArrayList().get(i);
            // The branch is chosen per address from the order's reference type, or the stored
            // preference when that is null; only "FuelTank" takes the tank path.
            if ((orderDelivery.getReferenceType() != null ? orderDelivery.getReferenceType() : fuelTankCylinder).equalsIgnoreCase("FuelTank")
                    && address != null && address.getFuelTypesArrayList() != null) {
                for (FuelTank fuelTank : address.getFuelTypesArrayList()) {
                    // An id not seen yet gets a new list, while a seen id appends to its existing
                    // list object.
                    if (mapList.size() == 0) {
                        ArrayList<FuelTank> tankList = new ArrayList<>();
                        tankList.add(fuelTank);
                        mapList.put(address.getId(), tankList);
                    } else {
                        if (mapList.containsKey(address.getId())) {
                            ArrayList<FuelTank> arrayList = mapList.get(address.getId());
                            arrayList.add(fuelTank);
                            mapList.put(address.getId(), arrayList);
                        } else {
                            ArrayList<FuelTank> tankList = new ArrayList<>();
                            tankList.add(fuelTank);
                            mapList.put(address.getId(), tankList);
                        }
                    }
                }
                address.setFuelTypesArrayList(new ArrayList<>());
                ArrayList<FuelTank> arrayList = mapList.get(address.getId());
                // An address with an empty tank list and no earlier entry for its id receives null
                // here, which setDataOnUi's null check skips.
                address.setFuelTypesArrayList(arrayList);
                // Only the first address with each id is kept, so list order follows first
                // appearance.
                if (getAddressId(finalArrayList, address.getId()) == null) {
                    finalArrayList.add(address);
                }
            } else if (address != null) {
                // A null cylinder list is treated as empty, and the map lookup below can then give
                // null, which setDataOnUi skips.
                for (TankCylinder cylinder : address.getTankCylinderArrayList() != null ? address.getTankCylinderArrayList() : new ArrayList<TankCylinder>()) {
                    if (mapListAfterCurrentTank.size() == 0) {
                        ArrayList<TankCylinder> tankList = new ArrayList<>();
                        tankList.add(cylinder);
                        mapListAfterCurrentTank.put(address.getId(), tankList);
                    } else {
                        if (mapListAfterCurrentTank.containsKey(address.getId())) {
                            ArrayList<TankCylinder> arrayList = mapListAfterCurrentTank.get(address.getId());
                            arrayList.add(cylinder);
                            mapListAfterCurrentTank.put(address.getId(), arrayList);
                        } else {
                            ArrayList<TankCylinder> tankList = new ArrayList<>();
                            tankList.add(cylinder);
                            mapListAfterCurrentTank.put(address.getId(), tankList);
                        }
                    }
                }
                address.setTankCylinderArrayList(new ArrayList<>());
                ArrayList<TankCylinder> arrayList = mapListAfterCurrentTank.get(address.getId());
                address.setTankCylinderArrayList(arrayList);
                if (getAddressId(finalArrayList, address.getId()) == null) {
                    finalArrayList.add(address);
                }

            }
        }
        // The order now holds the merged list, so the row loop and llMain child indexes follow it.
        orderDelivery.setAddressArrayList(finalArrayList);

    }

    /**
     * Linear search that returns the first kept address with the given id, or null when there is
     * none.
     */
    private Address getAddressId(ArrayList<Address> arrayList, Integer id) {
        for (Address address : arrayList) {
            if (address.getId() == id) return address;
        }
        return null;
    }


    /**
     * Computes the same fill amount as getEachQuantity but returns a Float. Only digits of the
     * gauge and capacity are used, e.g. propane "20%" in "120 gal" gives (80 - 20) × 120 / 100 =
     * 72.0.
     */
    private Float calculateGallons(String newtankGauge, String gallon,
                                   String fuelType, String basePrice) {
        Float quantity = Float.valueOf(0);
        Float quantity_ = Float.valueOf(0);
        String newQuantity = newtankGauge.replaceAll("\\D+", "");
        String newGallon = gallon.replaceAll("\\D+", "");

        Float quantitys_ = !TextUtils.isEmpty(newQuantity) ? Float.parseFloat(newQuantity) : 0;
        Float gallons_ = !TextUtils.isEmpty(newGallon) ? Float.parseFloat(newGallon) : 0;
        if (!TextUtils.isEmpty(fuelType) && fuelType.toLowerCase().contains("propane")) {
            quantity_ = ((80 - quantitys_) * gallons_) / 100;
        } else {
            quantity_ = ((95 - quantitys_) * gallons_) / 100;
        }
        return quantity_;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
