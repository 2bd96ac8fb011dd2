/*
 * Carries one delivery order on the device. The 29-argument constructor fills the customer,
 * delivery and billing fields, the note, the sync flag, payment type, status, coupon and quote
 * fields in one call, and setters add or change the rest later. Gson maps it to and from JSON by
 * field name, because no naming annotations are shown, so renaming a field changes the JSON key it
 * reads and writes. Amounts, discounts and percentages are strings that nothing here parses.
 * notesArrayList starts as an empty list, while addressArrayList starts null.
 */
package com.welnelor.Model;

import java.util.ArrayList;

/**
 * A delivery order. id is the local row id and serverId the server's; isSync is 0 while the
 * order waits to be sent, 1 while it is being sent and 2 once sent. Gson carries whole orders
 * between screens and stores the address list as JSON.
 */
public class OrderDelivery {

    /**
     * An order built with the no-argument constructor has all six ints at 0 until they are set. id
     * is not a constructor argument either, so it stays 0 until setId.
     */
    private int id, serverId, customerId, isSync, couponId, quoteId;
    /**
     * The order holds its own strings for the contact details rather than a Customer reference, so
     * its fields do not follow later edits to a Customer object.
     */
    private String userName, userEmail, userCompanyName, phone, userAccountNumber;
    /**
     * Delivery and billing addresses are separate field sets. The constructor takes both, so an
     * order whose two addresses match stores the same values twice.
     */
    private String deliveryStreetAddress, deliveryCity, deliveryState, deliveryZip;
    private String billingStreetAddress, billingCity, billingState, billingZip;
    private String orderNote, createdAt, updatedAt, paymentType, status;
    /**
     * message is not a constructor argument either, so it stays null until setMessage.
     */
    private String orderId, retRef, paymentStatus, message;
    /**
     * amount holds the order total on its way to the coupon screen, and the coupon type
     * ("amount", "percentage" or "") once the order is submitted.
     */
    private String discount, couponCode, amount, percentageValue;
    private String referenceType, invoice_title;
    /**
     * Starts null, unlike notesArrayList, so iterating it before setAddressArrayList runs throws
     * NullPointerException.
     */
    private ArrayList<Address> addressArrayList;
    /**
     * Starts as an empty list, so a new order can take notes through getNotesArrayList().add
     * without a null check.
     */
    private ArrayList<Notes> notesArrayList = new ArrayList<>();

    /**
     * Leaves every int at 0, every String and addressArrayList null, and notesArrayList empty.
     * Gson uses a no-argument constructor like this one when one exists, so the empty notes
     * default also holds for orders read back from JSON, unless the JSON itself sets that field.
     */
    public OrderDelivery() {
    }

    /**
     * Order, payment reference and payment status are left unset; they are filled in when the
     * order is paid or submitted.
     */
    public OrderDelivery(int serverId, int customerId, String userName, String userEmail,
            String userCompanyName, String phone, String deliveryStreetAddress, String deliveryCity,
            String deliveryState, String deliveryZip, String billingStreetAddress, String billingCity,
            String billingState, String billingZip, String orderNote, int isSync, String createdAt,
            String updatedAt, String paymentType, String status, String userAccountNumber, int couponId,
            String discount, String couponCode, String amount, String percentageValue, String referenceType,
            String invoice_title, int quoteId) {
        // The 29 arguments include long runs of Strings of the same kind. Swapping two of them,
        // for example deliveryCity and billingCity, compiles and silently stores the wrong value,
        // so callers have to match this exact order.
        this.serverId = serverId;
        this.customerId = customerId;
        this.userName = userName;
        this.userEmail = userEmail;
        this.userCompanyName = userCompanyName;
        this.phone = phone;
        this.deliveryStreetAddress = deliveryStreetAddress;
        this.deliveryCity = deliveryCity;
        this.deliveryState = deliveryState;
        this.deliveryZip = deliveryZip;
        this.billingStreetAddress = billingStreetAddress;
        this.billingCity = billingCity;
        this.billingState = billingState;
        this.billingZip = billingZip;
        this.orderNote = orderNote;
        this.isSync = isSync;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.paymentType = paymentType;
        this.status = status;
        // userAccountNumber comes twenty-first in the argument list, after status, not next to the
        // other user fields.
        this.userAccountNumber = userAccountNumber;
        // couponId is twenty-second and quoteId is last (twenty-ninth). Both are ints, so passing
        // one in the other's place still compiles.
        this.couponId = couponId;
        this.discount = discount;
        this.couponCode = couponCode;
        this.amount = amount;
        this.percentageValue = percentageValue;
        this.referenceType = referenceType;
        this.invoice_title = invoice_title;
        this.quoteId = quoteId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserCompanyName() {
        return userCompanyName;
    }

    public void setUserCompanyName(String userCompanyName) {
        this.userCompanyName = userCompanyName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDeliveryStreetAddress() {
        return deliveryStreetAddress;
    }

    public void setDeliveryStreetAddress(String deliveryStreetAddress) {
        this.deliveryStreetAddress = deliveryStreetAddress;
    }

    public String getDeliveryCity() {
        return deliveryCity;
    }

    public void setDeliveryCity(String deliveryCity) {
        this.deliveryCity = deliveryCity;
    }

    public String getDeliveryState() {
        return deliveryState;
    }

    public void setDeliveryState(String deliveryState) {
        this.deliveryState = deliveryState;
    }

    public String getDeliveryZip() {
        return deliveryZip;
    }

    public void setDeliveryZip(String deliveryZip) {
        this.deliveryZip = deliveryZip;
    }

    public String getBillingStreetAddress() {
        return billingStreetAddress;
    }

    public void setBillingStreetAddress(String billingStreetAddress) {
        this.billingStreetAddress = billingStreetAddress;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public String getBillingState() {
        return billingState;
    }

    public void setBillingState(String billingState) {
        this.billingState = billingState;
    }

    public String getBillingZip() {
        return billingZip;
    }

    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserAccountNumber() {
        return userAccountNumber;
    }

    public void setUserAccountNumber(String userAccountNumber) {
        this.userAccountNumber = userAccountNumber;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPercentageValue() {
        return percentageValue;
    }

    public void setPercentageValue(String percentageValue) {
        this.percentageValue = percentageValue;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public String getInvoice_title() {
        return invoice_title;
    }

    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
    }

    public int getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(int quoteId) {
        this.quoteId = quoteId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRetRef() {
        return retRef;
    }

    public void setRetRef(String retRef) {
        this.retRef = retRef;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<Address> getAddressArrayList() {
        return addressArrayList;
    }

    /**
     * Stores the caller's list itself, not a copy. Changes made to that list afterwards show up in
     * this order.
     */
    public void setAddressArrayList(ArrayList<Address> addressArrayList) {
        this.addressArrayList = addressArrayList;
    }

    /**
     * Returns the live list. Adding to it changes this order's notes directly, with no copy in
     * between.
     */
    public ArrayList<Notes> getNotesArrayList() {
        return notesArrayList;
    }

    /**
     * Replaces the list reference. Passing null makes later getNotesArrayList calls return null
     * despite the empty-list default.
     */
    public void setNotesArrayList(ArrayList<Notes> notesArrayList) {
        this.notesArrayList = notesArrayList;
    }
}
