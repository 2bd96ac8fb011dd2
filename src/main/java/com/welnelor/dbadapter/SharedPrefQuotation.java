/*
 * Wraps the private SharedPreferences file "userPref" in typed getters and setters for a quotation
 * form: contact and address fields, tank and fuel details, and several boolean form-state flags.
 * Each setter writes one key with commit(), which blocks until the value is stored, while
 * clearSharePrefQuotes wipes the file with apply(), which writes in the background. Getters never
 * return null for a missing key: strings come back empty, the fuel type as 0, and flags as false,
 * except the same-as-billing flag, which defaults to true.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefQuotation {
    /**
     * Key names in the file; renaming one leaves values saved under the old name unread. USERPREF
     * is the file name, not a key.
     */
    private final String  USERPREF= "userPref", NAME = "name", EMAIL = "email", ACCOUNT_NUMBER = "account_number",
            PHONE = "phone", ADDRESS = "address", CITY = "city", STATE = "state", ZIP = "zip", TANK_SIZE = "tank_size",
            TANK_GAUGE_READING = "tank_gauge_reading", FUEL_TYPE= "fuel_type", IS_PREVIOUS_FORM= "is_previous_form",
             TANK_GAUGE = "tank_gauge", IS_PREVIOUS_FORM_FOR_ADDRESS = "is_previous_form_for_address",
                IS_SAME_AS_BILLING_ADDRESS_CHECK = "is_same_as_billing_address", QUOTE_ADDRESS_SELECTED = "quote_address_selected",
            DIALOG_VALUE = "dialog_value";
    private     SharedPreferences mSharedPref;
    private Context context;


    public SharedPrefQuotation(Context context) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app, and instances opened on the same name share
        // one in-memory preferences object.
        this.mSharedPref = context.getSharedPreferences(USERPREF, Context.MODE_PRIVATE);//for shared preference

    }

    public String getNAME() {
        return mSharedPref.getString(NAME,"");
    }

    public void setName(String name) {
         // commit() writes on the calling thread and its result is dropped; a null name removes
         // the key, so getNAME then returns an empty string.
         mSharedPref.edit().putString(NAME,name).commit();
    }

    public void setEmail(String email) {
        mSharedPref.edit().putString(EMAIL,email).commit();
    }

    public String getEMAIL() {
        return mSharedPref.getString(EMAIL,"");
    }

    public void setPhone(String phone) {
        mSharedPref.edit().putString(PHONE,phone).commit();
    }
    public String getPHONE() {
        return mSharedPref.getString(PHONE,"");
    }

    public void setAddress(String address) {
        mSharedPref.edit().putString(ADDRESS,address).commit();
    }
    public String getADDRESS() {
        return mSharedPref.getString(ADDRESS,"");
    }

    public void setCity(String city) {
        mSharedPref.edit().putString(CITY,city).commit();
    }
    public String getCITY() {
        return mSharedPref.getString(CITY,"");
    }

    public  String getZip() {
        return mSharedPref.getString(ZIP,"");
    }

    public void setState(String state) {
        mSharedPref.edit().putString(STATE,state).commit();
    }
    public void setZip(String zip) {
        mSharedPref.edit().putString(ZIP,zip).commit();
    }

    public String getSTATE() {
        return mSharedPref.getString(STATE,"");
    }

    public void setAccountNumber(String accountNumber) {
        mSharedPref.edit().putString(ACCOUNT_NUMBER,accountNumber).commit();
    }
    public String getAccountNumber() {
        return mSharedPref.getString(ACCOUNT_NUMBER,"");
    }

    public void setTankSize(String tankSize) {
       mSharedPref.edit().putString(TANK_SIZE,tankSize).commit();
    }
    public String getTankSize() {
      return mSharedPref.getString(TANK_SIZE,"");
    }

    public void setTankGaugeReading(String tankGaugeReading) {
        mSharedPref.edit().putString(TANK_GAUGE_READING,tankGaugeReading).commit();
    }

    public String getTankGaugeReading() {
       return mSharedPref.getString(TANK_GAUGE_READING,"");
    }

    /**
     * Stored as an int, unlike the text fields, so reading this key with getString would throw
     * ClassCastException.
     */
    public void setFUEL_TYPE(int fuelType ) {
        mSharedPref.edit().putInt(FUEL_TYPE,fuelType).commit();

    }
    public int getFUEL_TYPE() {
        return mSharedPref.getInt(FUEL_TYPE,0);
    }

    public  void setPreviousForm(boolean is_previous_form) {
        mSharedPref.edit().putBoolean(IS_PREVIOUS_FORM,is_previous_form).commit();
    }

    public boolean getIsPreviousForm() {
       return  mSharedPref.getBoolean(IS_PREVIOUS_FORM,false);
    }
    public void clearSharePrefQuotes() {
            // Removes every key in the file, not only these; apply() updates memory at once, so
            // getters return defaults before the disk write ends.
            mSharedPref.edit().clear().apply();
    }

    public boolean setTankGauge(boolean is_gauge)
    {
      // Returns commit()'s result: true once written to storage, false if the write failed.
      return mSharedPref.edit().putBoolean(TANK_GAUGE, is_gauge).commit();
    }

    public  boolean getTankGauge() {
        return  mSharedPref.getBoolean(TANK_GAUGE, false);
    }

    public void setPreviousFormForAddress(boolean is_previous_form_for_address) {
        mSharedPref.edit().putBoolean(IS_PREVIOUS_FORM_FOR_ADDRESS, is_previous_form_for_address).commit();
    }
    public boolean getIsPreviousFormForAddress() {
        return mSharedPref.getBoolean(IS_PREVIOUS_FORM_FOR_ADDRESS,false);
    }

    public boolean getIS_SAME_AS_BILLING_ADDRESS_CHECK() {
        // The only flag defaulting to true, so it reads as checked until a value is saved.
        return mSharedPref.getBoolean(IS_SAME_AS_BILLING_ADDRESS_CHECK,true);
    }

    public void setIS_SAME_AS_BILLING_ADDRESS_CHECK(boolean IS_SAME_AS_BILLING_ADDRESS_CHECK) {
        mSharedPref.edit().putBoolean(this.IS_SAME_AS_BILLING_ADDRESS_CHECK, IS_SAME_AS_BILLING_ADDRESS_CHECK).commit();
    }

    public void setQUOTE_ADDRESS_SELECTED(String QUOTE_ADDRESS_SELECTED) {
        // this. selects the key constant hidden by the parameter; without it a value such as
        // "Home" would be stored under the key "Home".
        mSharedPref.edit().putString(this.QUOTE_ADDRESS_SELECTED, QUOTE_ADDRESS_SELECTED).commit();
    }

    public String getQUOTE_ADDRESS_SELECTED() {
        return  mSharedPref.getString(QUOTE_ADDRESS_SELECTED,"");
    }

    public String getDiaogValue() {
        return  mSharedPref.getString(DIALOG_VALUE,"");
    }

    public void setDialogValue(String dialogValue) {
        mSharedPref.edit().putString(DIALOG_VALUE,dialogValue).commit();
    }

}
