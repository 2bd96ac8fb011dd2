package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.ContactDetail;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Feedback;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.Quotation;
import com.welnelor.Model.ServiceRequest;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static builders that turn model objects into JSON request bodies. None of them throw: any
 * exception is caught, and the object built up to that point is returned, so a caller can get a
 * body with keys missing.
 */
public class CreateRequest {

    /* parse the quote details to JSONObject */
    public static JSONObject getRequestForQuote(Context context, Quotation signup) {
        String regId;
        JSONObject mainObj = new JSONObject();
        JSONObject object = new JSONObject();
        JSONObject registrationIds = new JSONObject();
        // Device id and push token are read from this private preferences file. An absent value is
        // sent as "".
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        try
        {
            object.put("query", signup.getUserNotes());
            object.put("user_name", signup.getName());
            object.put("email",signup.getEmailAddress());
            object.put("phone_number", signup.getPhone());
            object.put("street", signup.getAddress());
            object.put("city", signup.getCity());
            object.put("state", signup.getState());
            object.put("zip", signup.getZip());
            // Sent as a boolean, true only when the flag is exactly 1.
            object.put("existing_customer", (signup.getIs_customer() == 1));
            object.put("return_date", signup.getScheduleNext());
            object.put("account_number", signup.getAccountNumber());

            String ref=signup.getReferenceType();
            // Keys in line_items_attributes are positional indexes, not a JSON array. The counter
            // also advances for skipped tanks, so keys can have gaps. Quantities "5", "", "3"
            // produce keys "0" and "2".
            int countid=0;
            for (int j = 0; j < signup.getAddressArrayList().size(); j++) {
                Address address=signup.getAddressArrayList().get(j);
                // Cylinder quotes read each address's cylinder list. Every other reference type
                // reads its fuel tank list.
                if (ref.equalsIgnoreCase("CylinderTank")) {
                    if( address.getTankCylinderArrayList()!=null) {
                        for (int i = 0; i < address.getTankCylinderArrayList().size(); i++) {
                            TankCylinder tank = address.getTankCylinderArrayList().get(i);
                            String remaingFuel=tank.getQuantity();
                            // Only cylinders with a positive quantity become line items. A
                            // non-numeric quantity throws here, and mainObj then comes back with
                            // none of its keys, since they are set further down.
                            if(!TextUtils.isEmpty(remaingFuel) && Integer.parseInt(remaingFuel)>0){
                                registrationIds.put("" +countid, getFuels(remaingFuel, "" + tank.getId(), address.getId(),"",signup.getReferenceType(),"","",""));
                                countid++;
                            }else
                                countid++;
                        }
                    }
                }else {
                    if( address.getFuelTypesArrayList()!=null) {
                        for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                            FuelTank tank = address.getFuelTypesArrayList().get(i);
                            String remaingFuel = tank.getTankGauge();
                            // Fuel tanks are not filtered: every tank at every address becomes a
                            // line item, even with an empty gauge.
                            registrationIds.put("" + countid, getFuels(remaingFuel, tank.getId(), address.getId(), tank.getReadingValue(), signup.getReferenceType(),tank.getFee(),tank.getTax(),tank.getBasePrice()));
                            countid++;
                        }
                    }
                }
            }
            object.put("line_items_attributes", registrationIds);
            object.put("customer_id", signup.getCustomerId());

            // mainObj is filled only after the quote body is complete, so a failure above yields
            // an empty mainObj.
            mainObj.put("device_id",preferences.getString(Constants.DEVICE_ID,""));
            regId=preferences.getString(Constants.GCM_DEVICE_TOKEN, "");
            mainObj.put("gcm_device_id", regId);
            mainObj.put("quote", object);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return mainObj;
    }

    /* parse the order details to JSONObject */
    public static JSONObject getRequestForOrder(Context context, OrderDelivery signup) {
        JSONObject object = new JSONObject();
        JSONObject add = new JSONObject();
        JSONObject orderObject = new JSONObject();
        JSONObject registrationIds = new JSONObject();
        JSONObject mainObj = new JSONObject();
        String regId;
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor;
        int addCount;
        try {
            prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            String ref=signup.getReferenceType();
            add.put("street_address", signup.getBillingStreetAddress());
            add.put("city", signup.getBillingCity());
            add.put("state", signup.getBillingState());
            add.put("zip_code", signup.getBillingZip());
            object.put("user_name", signup.getUserName());
            object.put("email", signup.getUserEmail());
            object.put("company_name", signup.getUserCompanyName());
            object.put("phone_number", signup.getPhone());
            object.put("order_notes", signup.getOrderNote());
            String discount = signup.getDiscount();
            // Every '-' is removed, so "-5.00" is sent as "5.00". A null discount throws, and
            // order_delivery is then never added.
            if (discount.contains("-")) {
                discount = discount.replace("-", "");
            }
            object.put("discount", discount);
            object.put("coupon_code", signup.getCouponCode());
            // Same positional keying as in the quote: skipped cylinders, whether zero or empty,
            // still use up an index.
            addCount=0;
            for (int j = 0; j < signup.getAddressArrayList().size(); j++) {
                Address address=signup.getAddressArrayList().get(j);
                if (ref.equalsIgnoreCase("CylinderTank")) {
                    if( address.getTankCylinderArrayList()!=null) {
                        for (int i = 0; i < address.getTankCylinderArrayList().size(); i++) {
                            TankCylinder tank = address.getTankCylinderArrayList().get(i);
                            String remaingFuel = tank.getQuantity();
                            // An empty quantity is skipped before parsing. A non-numeric one still
                            // throws and aborts the order body.
                            if(!TextUtils.isEmpty(remaingFuel)) {
                                if (Integer.parseInt(remaingFuel)>0) {
                                        registrationIds.put("" + addCount, getFuels(remaingFuel, "" + tank.getId(),address.getId(), "",signup.getReferenceType(),"","",""));
                                        addCount+=1;
                                }else
                                    addCount+=1;
                            }else
                                addCount+=1;
                        }
                    }
                }else {
                    if( address.getFuelTypesArrayList()!=null) {
                        for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                            FuelTank tank = address.getFuelTypesArrayList().get(i);
                            String remaingFuel = tank.getTankGauge();
                                registrationIds.put("" + addCount, getFuels(remaingFuel, tank.getId(),address.getId(),tank.getReadingValue(), signup.getReferenceType(),tank.getFee(),tank.getTax(),tank.getBasePrice()));
                                addCount+=1;
                        }
                    }
                }
            }

            object.put("customer_id", signup.getCustomerId());
            String paytype = signup.getPaymentType();
            // The match ignores case. "Pay Driver" becomes "Cash", "Invoice Me" becomes "Billed in
            // the Office", and any other value is sent unchanged.
            if (signup.getPaymentType().equalsIgnoreCase("Pay Driver")){
                paytype = "Cash";
            }else if(signup.getPaymentType().equalsIgnoreCase("Invoice Me")){
                paytype = "Billed in the Office";
            }
            object.put("payment_type", paytype);
            object.put("payment_status", signup.getPaymentStatus());
            object.put("account_number", signup.getUserAccountNumber());
            object.put("billing_address", add);
            object.put("quote_id", signup.getQuoteId());
            object.put("line_items_attributes", registrationIds);
            // The order body sits under "order_delivery". Token, device id, coupon and payment
            // reference go at the top level beside it.
            mainObj.put("order_delivery", object);

            regId = preferences.getString(Constants.GCM_DEVICE_TOKEN, "");
            mainObj.put("gcm_device_id", regId);
            mainObj.put("device_id", preferences.getString(Constants.DEVICE_ID, ""));
            mainObj.put("coupon_id", signup.getCouponId());
            mainObj.put("orderid",signup.getOrderId());
            mainObj.put("orderid",signup.getOrderId());
            mainObj.put("retref",signup.getRetRef());

            Utils.print("JMAIN OBJECT-->>"+mainObj.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mainObj;
    }

    /**
     * Builds one line item. The id is sent as a string, so 12 becomes "12". Cylinder callers pass
     * "" for reading type, fee, tax and base price.
     */
    public static JSONObject getFuels(String remainingFuel, String refId,int id,String gallonReadingType, String referenceType,String fee,String tax, String basepice) {
        JSONObject registrationIds = new JSONObject();
        try {
            // A null remaining fuel is sent as "". In org.json, putting null for the other fields
            // removes the key instead of sending null.
            registrationIds.put("remaining_fuel", remainingFuel==null?"":remainingFuel);
            registrationIds.put("reference_id", refId);
            registrationIds.put("reference_type", referenceType);
            registrationIds.put("delivery_address_id", ""+id);
            registrationIds.put("gallon_reading_type", gallonReadingType);
            registrationIds.put("fee", fee);
            registrationIds.put("tax", tax);
            registrationIds.put("base_price", basepice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return registrationIds;
    }

    /* parse the feedback details to JSONObject */
    public static JSONObject getRequestForFeedback(Context context, Feedback signup){
        // Only the device id is read from preferences here. The push token is not sent with
        // feedback.
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        JSONObject mainObj = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            Utils.print("======================="+">>" +signup.getMessage());
            Utils.print("=======================" + ">>" +signup.getEmailAddress());
            object.put("message", signup.getMessage());
            object.put("customer_email", signup.getEmailAddress());
            object.put("rating", signup.getRating());
            object.put("customer_id", signup.getCustomerId());
            mainObj.put("device_id", preferences.getString(Constants.DEVICE_ID, ""));
            // Feedback fields are nested under "feed_back", and device_id stays at the top level.
            mainObj.put("feed_back", object);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return mainObj;
    }

    public static JSONObject getRequestForCoupon(Context context, String couponAmount, String couponCode, int couponId){
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        // The coupon body is flat, with no wrapping key.
        JSONObject object = new JSONObject();
        try {
            CustomerDao customerDao=new CustomerDao(context);
            Customer customer=customerDao.getCustomer();
            // 0 is sent as the customer id when no customer is stored locally.
            int customerid=0;
            if(customer!=null)
                customerid=customer.getId();
            object.put("amount", couponAmount);
            object.put("coupon_id", couponId);
            object.put("code", couponCode);
            object.put("company_id", Constants.COMPANY_ID);
            object.put("customer_id", customerid);
            object.put("device_id", preferences.getString(Constants.DEVICE_ID, ""));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return object;
    }

    /* parse the contact us details to JSONObject */
    public static JSONObject getRequestForContacts(Context context, ContactDetail contactDetail){
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        JSONObject object = new JSONObject();
        JSONObject contact = new JSONObject();
        try {

            CustomerDao customerDao=new CustomerDao(context);
            Customer customer=customerDao.getCustomer();

            int customerid=0;
            if(customer!=null)
                customerid=customer.getId();
            contact.put("customer_id", customerid);
            contact.put("company_id", Constants.COMPANY_ID);
            contact.put("category_name", contactDetail.getCategoryName());
            contact.put("message", contactDetail.getMessage());
            contact.put("email", contactDetail.getEmail());
            contact.put("phone_number", contactDetail.getPhoneNumber());
            contact.put("existing_customer", contactDetail.getExistingCustomer());
            object.put("device_id", preferences.getString(Constants.DEVICE_ID, ""));
            // On an exception the error is only logged, and the object may lack contact_detail or
            // device_id.
            object.put("contact_detail", contact);
        }catch (Exception ex){
            Log.e("exceptionContacts", "==>" + ex.getMessage());
        }
        return object;
    }

    /* to parse the request service data to JSONObject */
    public static JSONObject getRequestForServiceRequest(Context context, ServiceRequest serviceRequest){
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        JSONObject mainObj = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            CustomerDao customerDao=new CustomerDao(context);
            Customer customer=customerDao.getCustomer();
            // Uses the locally stored customer, or 0 when none is stored, rather than an id
            // carried by serviceRequest.
            int customerid=0;
            if(customer!=null)
                customerid=customer.getId();
            object.put("customer_id", customerid);
            object.put("company_id", Constants.COMPANY_ID);
            object.put("delivery_address_id", serviceRequest.getDeliveryAddressId());
            object.put("address", serviceRequest.getAddress());
            object.put("email", serviceRequest.getEmail());
            object.put("phone_number", serviceRequest.getPhoneNumber());
            object.put("message", serviceRequest.getMessage());
            mainObj.put("device_id", preferences.getString(Constants.DEVICE_ID, ""));
            mainObj.put("service_request", object);
        }catch (Exception ex){
            Log.e("exceptionContacts","==>"+ex.getMessage());
        }
        return mainObj;
    }
}
