/*
 * Copies company settings from CompanySettingDao into the default SharedPreferences, all during
 * construction: building an instance runs every update once, in a fixed order. Single-value
 * settings go under a key that ends in an underscore. Comma-separated settings are split and
 * written as numbered entries key_0, key_1 and so on, plus a count key, so readers can rebuild the
 * list by index. Each update catches and prints its own exceptions and commits on its own, so a
 * missing or null setting leaves the others written.
 */
package com.welnelor.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welnelor.Dao.CompanySettingDao;
import com.welnelor.Model.CompanySetting;

import java.util.ArrayList;

public class UpdateDropDownSettings {

	private Context mContext;

	SharedPreferences sPrefs;
	SharedPreferences.Editor sEdit;

	private CompanySettingDao comDao;
	
	
	/**
	 * All the work happens here and there is no refresh method, so reloading the settings means
	 * building a new instance.
	 */
	public UpdateDropDownSettings(Context mContext){
		this.mContext = mContext;
		
		comDao = new CompanySettingDao(mContext);
		
		
		// updateTanksize() initialises sEdit, which the single-value updates below reuse
		updateTanksize();
		updateFuelType();
		updateTankGaugeReading();
		updateDeliveryFee();
		updateDeliveryTax();
		updatePaymentType();
		updateinvoicetitle();
		updatezipenabled();
		updateStripeKey();
		updateFuelPrice();
		updateCustomerApproved();
		updateFuelCylinderType();
		updatePayment();
		updateExistingCustQues();
		updateNewCustQues();
	} 
	
	
	private void updatezipenabled(){
		try {
			CompanySetting companySettings = comDao.getCompanySettings(Constants.ZIP_ENABLE);
			String enable = companySettings.getGetDropDownValue();
			// This writes to the shared sEdit and commits at once, so the value is saved even if a
			// later update throws.
			sEdit.putString(Constants.ZIP_ENABLE + "_", enable);	
			sEdit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void updateinvoicetitle() {

		try {
			CompanySetting companySettings = comDao.getCompanySettings(Constants.INVOICE_TITLE);
			String invoiceTitle = companySettings.getGetDropDownValue();
			sEdit.putString(Constants.INVOICE_TITLE + "_", invoiceTitle);
			sEdit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateTanksize(){

		try {
			// sEdit is created first, so a missing tank size setting leaves it usable for the
			// single-value updates.
			sPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			sEdit = sPrefs.edit();
			ArrayList<String> arrayList = new ArrayList<String>();
			CompanySetting companySettings = comDao.getCompanySettings(Constants.TANK_SIZE);

			// A null setting or value throws here and is caught, so no TankSize_ entries or count
			// are written, but sEdit already exists.
			String str = companySettings.getGetDropDownValue();
			// split does not trim, so "500, 1000" gives " 1000" with a leading space, and an empty
			// value gives one empty entry.
			String[] array = str.split(",");


			// Index 0 holds a prompt. With "500,1000" the keys become TankSize_0 = "Select Tank
			// Size", TankSize_1 = "500", TankSize_2 = "1000", and size = 3.
			arrayList.add("Select Tank Size");
			for (int i = 0; i < array.length; i++) {
				arrayList.add(array[i]);
			}

			for (int i = 0; i < arrayList.size(); i++) {
				sEdit.putString("TankSize_" + i, arrayList.get(i));
			}

			// Readers must bound their loop by this count, because entries from a longer earlier
			// list are never removed: TankSize_3 may still hold an old value after the list
			// shrinks.
			sEdit.putInt("size", arrayList.size());
			sEdit.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void updateFuelType(){

		try {

			ArrayList<String> arrayList = new ArrayList<String>();

			CompanySetting companySettings = comDao.getCompanySettings(Constants.FUEL_TYPE);

			String str = companySettings.getGetDropDownValue();
			String[] array = str.split(",");

			// Fuel types get a prompt at index 0 and "Other" at the end, so "Diesel,Propane" gives
			// FT_0 to FT_3 and sizeFT = 4.
			arrayList.add("Select Fuel Type");

			for (int i = 0; i < array.length; i++) {
				arrayList.add(array[i]);
			}

			arrayList.add("Other");


			// The list updates each take a fresh editor on the same default preferences, while the
			// single-value updates share sEdit.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

			for (int i = 0; i < arrayList.size(); i++) {
				editor.putString("FT_" + i, arrayList.get(i));
			}

			editor.putInt("sizeFT", arrayList.size());
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void updateTankGaugeReading(){

		try {
			ArrayList<String> arrayList = new ArrayList<String>();

			CompanySetting companySettings = comDao.getCompanySettings(Constants.TANK_GAUGE);
			String str = companySettings.getGetDropDownValue();
			String[] array = str.split(",");


			// Gauge readings get no prompt or extra entry, so TG_0 is the first configured value
			// and sizeTG equals the number of comma-separated parts.
			for (int i = 0; i < array.length; i++) {
				arrayList.add(array[i]);
			}

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

			for (int i = 0; i < arrayList.size(); i++) {
				editor.putString("TG_" + i, arrayList.get(i));
			}

			editor.putInt("sizeTG", arrayList.size());
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateDeliveryFee(){

		try {

			CompanySetting companySettings = comDao.getCompanySettings(Constants.DELIVERY_FEE);

			String deliveryfee = companySettings.getGetDropDownValue();

			// This key is a fixed string, not one built from the Constants key as for zip, invoice
			// title and fuel price.
			sEdit.putString("deliveryFee_", deliveryfee);	
			sEdit.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void updateDeliveryTax(){

		try {
			CompanySetting companySettings = comDao.getCompanySettings(Constants.DELIVERY_TAX);

			String deliveryTax = companySettings.getGetDropDownValue();

			sEdit.putString("deliveryTax_", deliveryTax);	
			sEdit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updatePayment(){

		try {
			CompanySetting companySettings = comDao.getCompanySettings(Constants.PAYMENT);
			
			String paymentCard = companySettings.getGetDropDownValue();
			
			sEdit.putString("payment_", paymentCard);	
			sEdit.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void updatePaymentType(){

		try {
			ArrayList<String> arrayList = new ArrayList<String>();

			CompanySetting companySettings = comDao.getCompanySettings(Constants.PAYMENT_TYPE);

			String paymentType = companySettings.getGetDropDownValue();

			

			String[] array = paymentType.split(",");

			for (int i = 0; i < array.length; i++) {
				arrayList.add(array[i]);
			}
			
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

			for (int i = 0; i < arrayList.size(); i++) {
				editor.putString("paymentType_" + i, arrayList.get(i));
			}

			// The count key is the bare "paymentType", while entries use "paymentType_" plus the
			// index; both customer-question lists follow the same scheme.
			editor.putInt("paymentType", arrayList.size());
			editor.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateExistingCustQues(){
		
		try {
			ArrayList<String> arrayList = new ArrayList<String>();
			CompanySetting companySettings = comDao.getCompanySettings(Constants.EXISTING_CUSTOMER_QUESTION);

			String existingCustQuestion = companySettings.getGetDropDownValue();

			String[] array = existingCustQuestion.split(",");

			for (int i = 0; i < array.length; i++) {
				arrayList.add(array[i]);
			}
			
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

			for (int i = 0; i < arrayList.size(); i++) {
				editor.putString("existingCustQuestion_" + i, arrayList.get(i));
			}

			editor.putInt("existingCustQuestion", arrayList.size());
			editor.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateNewCustQues(){
		
		try {
			ArrayList<String> arrayList = new ArrayList<String>();
			
			CompanySetting companySettings = comDao.getCompanySettings(Constants.NEW_CUSTOMER_QUESTION);
			
			String newCustQues = companySettings.getGetDropDownValue();

			// The same split rules apply: parts are not trimmed, and a null value skips both the
			// entries and the count.
			String[] array = newCustQues.split(",");

			for (int i = 0; i < array.length; i++) {
				arrayList.add(array[i]);
			}
			
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

			for (int i = 0; i < arrayList.size(); i++) {
				editor.putString("newCustQuestion_" + i, arrayList.get(i));
			}

			editor.putInt("newCustQuestion", arrayList.size());
			editor.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void updateStripeKey(){
		
		try {

				CompanySetting companySettings = comDao.getCompanySettings(Constants.STRIP_KEY);
				
				String stripeKey = companySettings.getGetDropDownValue();
			
				// The key is the literal "stripKey_", not one derived from Constants.STRIP_KEY, so
				// readers must use this exact string.
				sEdit.putString("stripKey_", stripeKey);	
				sEdit.commit();
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateFuelPrice(){
		
		try {

				CompanySetting companySettings = comDao.getCompanySettings(Constants.FUEL_PRICE_SELECTION);
				
				String fuelPriceEnabled = companySettings.getGetDropDownValue();
				
				
				sEdit.putString(Constants.FUEL_PRICE_SELECTION + "_", fuelPriceEnabled);	
				sEdit.commit();
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateCustomerApproved(){
		
		try {

				CompanySetting companySettings = comDao.getCompanySettings(Constants.CUSTOMER_APPROVED);
				
				String customerApproved = companySettings.getGetDropDownValue();
			
				sEdit.putString("customerApproved_", customerApproved);	
				sEdit.commit();
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateFuelCylinderType(){
		
		try {

				CompanySetting companySettings = comDao.getCompanySettings(Constants.FUEL_CYLINDER_TANK);
				
				String fuelCylinderTank = companySettings.getGetDropDownValue();
			
				sEdit.putString("fuelCylindeTank_", fuelCylinderTank);	
				sEdit.commit();
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
