/*
 * Builds the JSON request bodies the app sends to its server, one static builder per kind of
 * request: quote, order delivery, feedback, coupon, contact message and service request. Each
 * builder reads the device id from the private preferences file named by Constants.GCM_PREF. The
 * quote and order builders also add the stored push token. Both of those walk every address of the
 * model and turn each tank or cylinder into a line item through getFuels, keyed by a running
 * counter. Failures are caught inside each builder, which then returns whatever it had put so far
 * instead of throwing.
 */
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
 * Stateless holder of static builders; nothing is cached between calls, so each call reads
 * preferences and, where needed, the stored customer afresh.
 */
public class CreateRequest {

    /* parse the quote details to JSONObject */
    public static JSONObject getRequestForQuote(Context context, Quotation quote) {
        // The quote fields go into object, the line items into lineItems, and both are wrapped in
        // mainObj under "quote" only at the end.
        String regId;
        JSONObject mainObj = new JSONObject();
        JSONObject object = new JSONObject();
        JSONObject lineItems = new JSONObject();
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        try
        {
            object.put("query", quote.getUserNotes());
            object.put("user_name", quote.getName());
            object.put("email",quote.getEmailAddress());
            object.put("phone_number", quote.getPhone());
            object.put("street", quote.getAddress());
            object.put("city", quote.getCity());
            object.put("state", quote.getState());
            object.put("zip", quote.getZip());
            // Sends true only when getIs_customer is exactly 1; any other value, including 0 or 2,
            // sends false.
            object.put("existing_customer", (quote.getIs_customer() == 1));
            object.put("return_date", quote.getScheduleNext());
            object.put("account_number", quote.getAccountNumber());

            // A null reference type makes equalsIgnoreCase throw; the catch below then returns
            // mainObj still empty, because its keys are only set after the loop.
            String ref=quote.getReferenceType();
            // The counter advances for every cylinder, including skipped ones, and carries across
            // addresses. For example, quantities "2", "" and "0" on the first address and "5" on
            // the second give keys "0" and "3" only.
            int countid=0;
            for (int j = 0; j < quote.getAddressArrayList().size(); j++) {
                Address address=quote.getAddressArrayList().get(j);
                if (ref.equalsIgnoreCase("CylinderTank")) {
                    if( address.getTankCylinderArrayList()!=null) {
                        for (int i = 0; i < address.getTankCylinderArrayList().size(); i++) {
                            TankCylinder tank = address.getTankCylinderArrayList().get(i);
                            String remaingFuel=tank.getQuantity();
                            // TextUtils.isEmpty is checked first so parseInt never sees null or
                            // "". A non-numeric quantity still makes parseInt throw, which aborts
                            // the whole quote rather than just that cylinder.
                            if(!TextUtils.isEmpty(remaingFuel) && Integer.parseInt(remaingFuel)>0){
                                // Cylinder items carry no reading type, fee, tax or base price, so
                                // those go out as empty strings. The int tank id is turned into a
                                // string by concatenation.
                                lineItems.put("" +countid, getFuels(remaingFuel, "" + tank.getId(), address.getId(),"",quote.getReferenceType(),"","",""));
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
                            // Fuel tanks are always added, whatever the gauge value. getFuels
                            // turns a null gauge into an empty string.
                            lineItems.put("" + countid, getFuels(remaingFuel, tank.getId(), address.getId(), tank.getReadingValue(), quote.getReferenceType(),tank.getFee(),tank.getTax(),tank.getBasePrice()));
                            countid++;
                        }
                    }
                }
            }
            object.put("line_items_attributes", lineItems);
            object.put("customer_id", quote.getCustomerId());

            // Missing preference entries fall back to empty strings, so the keys are always
            // present when this point is reached.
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
    public static JSONObject getRequestForOrder(Context context, OrderDelivery order) {
        JSONObject object = new JSONObject();
        JSONObject add = new JSONObject();
        JSONObject orderObject = new JSONObject();
        JSONObject lineItems = new JSONObject();
        JSONObject mainObj = new JSONObject();
        String regId;
        // Only the device id and push token are read from this file. The billing address is built
        // separately as add and nested under "billing_address".
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor;
        int addCount;
        try {
            prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            String ref=order.getReferenceType();
            add.put("street_address", order.getBillingStreetAddress());
            add.put("city", order.getBillingCity());
            add.put("state", order.getBillingState());
            add.put("zip_code", order.getBillingZip());
            object.put("user_name", order.getUserName());
            object.put("email", order.getUserEmail());
            object.put("company_name", order.getUserCompanyName());
            object.put("phone_number", order.getPhone());
            object.put("order_notes", order.getOrderNote());
            // Every minus sign is stripped, so "-5.00" is sent as "5.00". A null discount throws
            // here and leaves mainObj empty.
            String discount = order.getDiscount();
            if (discount.contains("-")) {
                discount = discount.replace("-", "");
            }
            object.put("discount", discount);
            object.put("coupon_code", order.getCouponCode());
            // Same keying rule as the quote builder. Cylinders with an empty, zero or negative
            // quantity produce no item but still consume a key.
            addCount=0;
            for (int j = 0; j < order.getAddressArrayList().size(); j++) {
                Address address=order.getAddressArrayList().get(j);
                // Unlike the quote builder, an empty quantity here has its own branch. The outcome
                // is the same: no item, and the counter moves on.
                if (ref.equalsIgnoreCase("CylinderTank")) {
                    if( address.getTankCylinderArrayList()!=null) {
                        for (int i = 0; i < address.getTankCylinderArrayList().size(); i++) {
                            TankCylinder tank = address.getTankCylinderArrayList().get(i);
                            String remaingFuel = tank.getQuantity();
                            if(!TextUtils.isEmpty(remaingFuel)) {
                                if (Integer.parseInt(remaingFuel)>0) {
                                        lineItems.put("" + addCount, getFuels(remaingFuel, "" + tank.getId(),address.getId(), "",order.getReferenceType(),"","",""));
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
                                // Fuel-tank items always get a key, so for this reference type the
                                // keys run 0, 1, 2… without gaps.
                                lineItems.put("" + addCount, getFuels(remaingFuel, tank.getId(),address.getId(),tank.getReadingValue(), order.getReferenceType(),tank.getFee(),tank.getTax(),tank.getBasePrice()));
                                addCount+=1;
                        }
                    }
                }
            }

            object.put("customer_id", order.getCustomerId());
            // Two labels are mapped case-insensitively to their server wording: "Pay Driver"
            // becomes "Cash" and "Invoice Me" becomes "Billed in the Office". Any other payment
            // type passes through unchanged. A null payment type throws at the comparison.
            String paytype = order.getPaymentType();
            if (order.getPaymentType().equalsIgnoreCase("Pay Driver")){
                paytype = "Cash";
            }else if(order.getPaymentType().equalsIgnoreCase("Invoice Me")){
                paytype = "Billed in the Office";
            }
            object.put("payment_type", paytype);
            object.put("payment_status", order.getPaymentStatus());
            object.put("account_number", order.getUserAccountNumber());
            object.put("billing_address", add);
            object.put("quote_id", order.getQuoteId());
            object.put("line_items_attributes", lineItems);
            // The order object is attached before the device fields. A failure after this point
            // still returns the order but misses the later root keys.
            mainObj.put("order_delivery", object);

            // The push token and device id go on the root object, next to "order_delivery", not
            // inside it.
            regId = preferences.getString(Constants.GCM_DEVICE_TOKEN, "");
            mainObj.put("gcm_device_id", regId);
            mainObj.put("device_id", preferences.getString(Constants.DEVICE_ID, ""));
            mainObj.put("coupon_id", order.getCouponId());
            mainObj.put("orderid",order.getOrderId());
            mainObj.put("orderid",order.getOrderId());
            mainObj.put("retref",order.getRetRef());

            Utils.print("JMAIN OBJECT-->>"+mainObj.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mainObj;
    }

    /**
     * Builds one line item. Only remainingFuel is null-guarded. A null refId, reference type, fee,
     * tax or base price drops that key, since JSONObject.put with a null value removes the
     * mapping. The int address id is sent as a string, so 12 becomes "12".
     */
    public static JSONObject getFuels(String remainingFuel, String refId,int id,String gallonReadingType, String referenceType,String fee,String tax, String basepice) {
        JSONObject lineItem = new JSONObject();
        try {
            lineItem.put("remaining_fuel", remainingFuel==null?"":remainingFuel);
            lineItem.put("reference_id", refId);
            lineItem.put("reference_type", referenceType);
            lineItem.put("delivery_address_id", ""+id);
            lineItem.put("gallon_reading_type", gallonReadingType);
            lineItem.put("fee", fee);
            lineItem.put("tax", tax);
            lineItem.put("base_price", basepice);
        } catch (JSONException e) {
            // On an exception the item is returned with whatever keys were set before it.
            e.printStackTrace();
        }
        return lineItem;
    }

    /* parse the feedback details to JSONObject */
    public static JSONObject getRequestForFeedback(Context context, Feedback feedback){
        // Feedback carries only the device id at the root, with no push token. The feedback fields
        // are nested under "feed_back".
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        JSONObject mainObj = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            // Message and email are printed through Utils.print before being put. A null feedback
            // throws here and leaves mainObj empty.
            Utils.print("======================="+">>" +feedback.getMessage());
            Utils.print("=======================" + ">>" +feedback.getEmailAddress());
            object.put("message", feedback.getMessage());
            object.put("customer_email", feedback.getEmailAddress());
            object.put("rating", feedback.getRating());
            object.put("customer_id", feedback.getCustomerId());
            mainObj.put("device_id", preferences.getString(Constants.DEVICE_ID, ""));
            mainObj.put("feed_back", object);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return mainObj;
    }

    /**
     * Unlike the other builders, this returns a flat object with no wrapper key. The device id
     * sits beside the coupon fields.
     */
    public static JSONObject getRequestForCoupon(Context context, String couponAmount, String couponCode, int couponId){
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        JSONObject object = new JSONObject();
        try {
            // The customer id comes from the locally stored customer rather than from the
            // arguments. It falls back to 0 when none is stored.
            CustomerDao customerDao=new CustomerDao(context);
            Customer customer=customerDao.getCustomer();
            int customerid=0;
            if(customer!=null)
                customerid=customer.getId();
            object.put("amount", couponAmount);
            object.put("coupon_id", couponId);
            object.put("code", couponCode);
            object.put("company_id", Constants.COMPANY_ID);
            object.put("customer_id", customerid);
            // If loading the customer throws, the catch returns an empty object, because nothing
            // has been put before this step.
            object.put("device_id", preferences.getString(Constants.DEVICE_ID, ""));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return object;
    }

    /* parse the contact us details to JSONObject */
    public static JSONObject getRequestForContacts(Context context, ContactDetail contactDetail){
        // Contact details are nested under "contact_detail", and the device id sits at the root.
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        JSONObject object = new JSONObject();
        JSONObject contact = new JSONObject();
        try {

            CustomerDao customerDao=new CustomerDao(context);
            Customer customer=customerDao.getCustomer();

            // A missing local customer sends customer_id 0, so the server gets the same shape
            // whether or not the user has logged in.
            int customerid=0;
            if(customer!=null)
                customerid=customer.getId();
            contact.put("customer_id", customerid);
            contact.put("company_id", Constants.COMPANY_ID);
            contact.put("category_name", contactDetail.getCategoryName());
            contact.put("message", contactDetail.getMessage());
            contact.put("email", contactDetail.getEmail());
            contact.put("phone_number", contactDetail.getPhoneNumber());
            // The existing-customer value is passed through as the model holds it. It is not
            // reduced to a boolean as in the quote builder.
            contact.put("existing_customer", contactDetail.getExistingCustomer());
            object.put("device_id", preferences.getString(Constants.DEVICE_ID, ""));
            object.put("contact_detail", contact);
        }catch (Exception ex){
            // Errors are logged with their message instead of printing a stack trace. The object
            // is returned with whatever was put before the failure.
            Log.e("exceptionContacts", "==>" + ex.getMessage());
        }
        return object;
    }

    /* to parse the request service data to JSONObject */
    public static JSONObject getRequestForServiceRequest(Context context, ServiceRequest serviceRequest){
        // Same customer-id fallback as the contact builder. The request fields are nested under
        // "service_request", beside the root device id.
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        JSONObject mainObj = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            CustomerDao customerDao=new CustomerDao(context);
            Customer customer=customerDao.getCustomer();
            int customerid=0;
            if(customer!=null)
                customerid=customer.getId();
            object.put("customer_id", customerid);
            object.put("company_id", Constants.COMPANY_ID);
            // The delivery address id is sent as the model holds it, unlike getFuels, which
            // converts it to a string.
            object.put("delivery_address_id", serviceRequest.getDeliveryAddressId());
            object.put("address", serviceRequest.getAddress());
            object.put("email", serviceRequest.getEmail());
            object.put("phone_number", serviceRequest.getPhoneNumber());
            object.put("message", serviceRequest.getMessage());
            mainObj.put("device_id", preferences.getString(Constants.DEVICE_ID, ""));
            mainObj.put("service_request", object);
        }catch (Exception ex){
            // Errors are logged under the same tag as the contact builder, so one log filter
            // catches failures from both.
            Log.e("exceptionContacts","==>"+ex.getMessage());
        }
        return mainObj;
    }
}
