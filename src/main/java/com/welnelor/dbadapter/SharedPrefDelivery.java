/*
 * Wraps one SharedPreferences file, with a setter for each key and a getter for some of them.
 * Strings default to "" and booleans to false unless a getter names another default.
 * CylinderAddressAdapter reads getIsPreviousForm and getFuelCylinderBoth together to decide
 * whether checking an address shows the previous-fuel alert. clearSharePrefDelivery resets every
 * field to its getter default.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the delivery order form fields in the "deliveryPref" preferences file, the order-form
 * counterpart of SharedPrefQuotation. Setters use commit, so each value is written before the
 * setter returns.
 */
public class SharedPrefDelivery {
    /**
     * These strings are the stored keys.
     */
    private final String DELIVERYPREF = "deliveryPref", USER_NAME = "user_name", USER_EMAIL = "user_email",
            USER_COMPANY_NAME = "user_company_name", USER_PHONE = "user_phone", BILLING_ADDRESS = "billing_address",
            BILLING_CITY = "billing_city", BILLING_STATE = "billing_state", BILLING_ZIP = "billing_zip",
            DELIVERY_ADDRESS_SELECTED = "delivery_address_selected", RADIO_BTN_TYPE = "radio_btn_type",
            GALLON_VAL = "gallon_val", PAYMENT_TYPE = "payment_type", DELIVERY_ACCOUNT_NUMBER = "delivery_account_number",
            IS_PREVIOUS_FORM = "is_previous_form", IS_PREVIOUS_FORM_FOR_ADDRESS = "is_previous_form_for_address",
            IS_SAME_AS_BILLING_ADDRESS_CHECK = "is_same_as_billing_address", IS_FUEL_CYLINDER = "is_fuel_cylinder",
            SHOW_ALERT = "show_alert", FUEL_CYLINDER_BOTH = "fuel_cylinder_both", DIALOG_VALUE = "dialog_value";
    /**
     * Created once per instance; getSharedPreferences returns the same object for the same file
     * name within a process, so several instances see each other's writes.
     */
    private SharedPreferences mSharedPref;

    public SharedPrefDelivery(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        this.mSharedPref = context.getSharedPreferences(DELIVERYPREF, Context.MODE_PRIVATE);
    }

    public void setUser_NAME(String name) {
        // commit writes to disk on the calling thread and returns a success flag, which every
        // setter here ignores.
        mSharedPref.edit().putString(USER_NAME, name).commit();
    }

    /**
     * Returns "" when no email is stored.
     */
    public String getUSER_EMAIL() {
        return mSharedPref.getString(USER_EMAIL, "");
    }

    public void setUSER_EMAIL(String email) {
        mSharedPref.edit().putString(USER_EMAIL, email).commit();
    }

    public void setUSER_COMPANY_NAME(String companyName) {
        mSharedPref.edit().putString(USER_COMPANY_NAME, companyName).commit();
    }

    public void setUSER_PHONE(String phone) {
        mSharedPref.edit().putString(USER_PHONE, phone).commit();
    }

    public void setBILLING_ADDRESS(String address) {
        mSharedPref.edit().putString(BILLING_ADDRESS, address).commit();
    }

    public void setBILLING_CITY(String city) {
        mSharedPref.edit().putString(BILLING_CITY, city).commit();
    }

    public void setBILLING_STATE(String state) {
        mSharedPref.edit().putString(BILLING_STATE, state).commit();
    }

    public void setBILLING_ZIP(String zip) {
        mSharedPref.edit().putString(BILLING_ZIP, zip).commit();
    }

    /**
     * The selected addresses are kept as one string, in whatever form the caller builds.
     */
    public void setDELIVERY_ADDRESS_SELECTED(String addressIds) {
        mSharedPref.edit().putString(DELIVERY_ADDRESS_SELECTED, addressIds).commit();
    }

    public void setRADIO_BTN_TYPE(String radioBtnTypes) {
        mSharedPref.edit().putString(RADIO_BTN_TYPE, radioBtnTypes).commit();
    }

    /**
     * The gallon values are likewise kept as a single string.
     */
    public void setGALLON_VAL(String gallonValues) {
        mSharedPref.edit().putString(GALLON_VAL, gallonValues).commit();
    }

    public void setPAYMENT_TYPE(String paymentType) {
        mSharedPref.edit().putString(PAYMENT_TYPE, paymentType).commit();
    }

    public void setDELIVERY_ACCOUNT_NUMBER(String accountNumber) {
        mSharedPref.edit().putString(DELIVERY_ACCOUNT_NUMBER, accountNumber).commit();
    }

    public void setPreviousForm(boolean is_previous_form) {
        mSharedPref.edit().putBoolean(IS_PREVIOUS_FORM, is_previous_form).commit();
    }

    /**
     * false until setPreviousForm(true) is called, and false again after a clear.
     */
    public boolean getIsPreviousForm() {
        return mSharedPref.getBoolean(IS_PREVIOUS_FORM, false);
    }

    public void setPreviousFormForAddress(boolean is_previous_form_for_address) {
        mSharedPref.edit().putBoolean(IS_PREVIOUS_FORM_FOR_ADDRESS, is_previous_form_for_address).commit();
    }

    /**
     * false until setPreviousFormForAddress(true) is called.
     */
    public boolean getIsPreviousFormForAddress() {
        return mSharedPref.getBoolean(IS_PREVIOUS_FORM_FOR_ADDRESS, false);
    }

    /**
     * Defaults to true, as in SharedPrefQuotation.
     */
    public boolean getIS_SAME_AS_BILLING_ADDRESS_CHECK() {
        return mSharedPref.getBoolean(IS_SAME_AS_BILLING_ADDRESS_CHECK, true);
    }

    public void setIS_SAME_AS_BILLING_ADDRESS_CHECK(boolean isSameAsBilling) {
        mSharedPref.edit().putBoolean(IS_SAME_AS_BILLING_ADDRESS_CHECK, isSameAsBilling).commit();
    }

    /**
     * True when the last order form had the fuel tank radio button checked.
     */
    public void setIsFuelCylinder(boolean isFuelTank) {
        // Stored under the is_fuel_cylinder key; getIsFuelCylinder returns false when nothing is
        // stored.
        mSharedPref.edit().putBoolean(IS_FUEL_CYLINDER, isFuelTank).commit();
    }

    public boolean getIsFuelCylinder() {
        return mSharedPref.getBoolean(IS_FUEL_CYLINDER, false);
    }

    /**
     * Whether the previous-orders alert is still shown; true until "Don't show again".
     */
    public void set_SHOW_ALERT(boolean showAlert) {
        mSharedPref.edit().putBoolean(SHOW_ALERT, showAlert).commit();
    }

    public boolean get_SHOW_ALERT() {
        // true when nothing is stored, so the alert keeps showing until set_SHOW_ALERT(false) is
        // called, and shows again after a clear.
        return mSharedPref.getBoolean(SHOW_ALERT, true);
    }

    /**
     * "FuelTank" or "CylinderTank" of the last submitted order; "" before the first one.
     */
    public void setFuelCylinderBoth(String fuelCylinder) {
        mSharedPref.edit().putString(FUEL_CYLINDER_BOTH, fuelCylinder).commit();
    }

    /**
     * CylinderAddressAdapter shows its alert only for a non-empty value other than "CylinderTank",
     * compared ignoring case, and only when getIsPreviousForm is true.
     */
    public String getFuelCylinderBoth() {
        return mSharedPref.getString(FUEL_CYLINDER_BOTH, "");
    }

    /**
     * Returns "" when no dialog value is stored.
     */
    public String getDiaogValue() {
        return mSharedPref.getString(DIALOG_VALUE, "");
    }

    public void setDialogValue(String dialogValue) {
        mSharedPref.edit().putString(DIALOG_VALUE, dialogValue).commit();
    }

    /**
     * Removes every key in the file.
     */
    public void clearSharePrefDelivery() {
        // Unlike the setters, apply writes to disk in the background. The in-memory values are
        // cleared at once, so a read right after sees every getter's default.
        mSharedPref.edit().clear().apply();
    }
}
