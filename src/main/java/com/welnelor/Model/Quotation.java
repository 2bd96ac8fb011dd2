/*
 * Carries one quote request. The 20-argument constructor takes the contact and address details,
 * the notes, the schedule, the sync flag, status, quote text and reference fields in one call, and
 * setters change them afterwards. Every contact and address value is a String, including zip and
 * accountNumber. notesArrayList starts as an empty list, while addressArrayList starts null.
 */
package com.welnelor.Model;

import java.util.ArrayList;

/**
 * A quote request. id is the local row id and serverId the server's; isSync is 0 while the quote
 * waits to be sent, 1 while it is being sent and 2 once the server has answered. is_customer is
 * 1 for an existing customer.
 */
public class Quotation {

    /**
     * is_customer is an int, not a boolean, so the setter stores any value as given. An id that
     * was never set reads back as 0.
     */
    private int id, serverId, customerId, is_customer, isSync;
    /**
     * Uses a single address string plus city, state and zip, rather than the separate delivery and
     * billing sets that OrderDelivery has.
     */
    private String name, accountNumber, phone, address, emailAddress, city, state, zip;
    /**
     * status, quote and the timestamps are kept as text, and nothing in this class parses them.
     */
    private String userNotes, scheduleNext, createdAt, updatedAt, status, quote, invoice_title, referenceType;
    private ArrayList<Address> addressArrayList;
    /**
     * Empty by default, so notes can be added without a null check. addressArrayList on the line
     * above has no such default.
     */
    private ArrayList<Notes> notesArrayList = new ArrayList<>();

    /**
     * Leaves scheduleNext null, and this class has no setter that can fill it afterwards.
     */
    public Quotation() {
    }

    /**
     * id is not among the 20 arguments and stays 0 until setId. is_customer sits fifth, between
     * accountNumber and phone, and isSync fourteenth. Swapping two neighbouring Strings, such as
     * city and state, compiles but stores the wrong values.
     */
    public Quotation(int serverId, int customerId, String name, String accountNumber, int is_customer,
            String phone, String address, String emailAddress, String city, String state, String zip,
            String userNotes, String scheduleNext, int isSync, String createdAt, String updatedAt,
            String status, String quote, String invoice_title, String referenceType) {
        this.serverId = serverId;
        this.customerId = customerId;
        this.name = name;
        this.accountNumber = accountNumber;
        this.is_customer = is_customer;
        this.phone = phone;
        this.address = address;
        this.emailAddress = emailAddress;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.userNotes = userNotes;
        this.scheduleNext = scheduleNext;
        this.isSync = isSync;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.status = status;
        this.quote = quote;
        this.invoice_title = invoice_title;
        this.referenceType = referenceType;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public int getIs_customer() {
        return is_customer;
    }

    public void setIs_customer(int is_customer) {
        this.is_customer = is_customer;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getUserNotes() {
        return userNotes;
    }

    public void setUserNotes(String userNotes) {
        this.userNotes = userNotes;
    }

    /**
     * Null unless the 20-argument constructor was given a value, because this class defines no
     * setter for the field.
     */
    public String getScheduleNext() {
        return scheduleNext;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getInvoice_title() {
        return invoice_title;
    }

    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    /**
     * Returns null until setAddressArrayList runs, so callers have to check before iterating.
     */
    public ArrayList<Address> getAddressArrayList() {
        return addressArrayList;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in this quote.
     */
    public void setAddressArrayList(ArrayList<Address> addressArrayList) {
        this.addressArrayList = addressArrayList;
    }

    /**
     * Returns the live list. Adding to it changes this quote's notes directly.
     */
    public ArrayList<Notes> getNotesArrayList() {
        return notesArrayList;
    }

    /**
     * Replaces the list reference. Passing null makes later getNotesArrayList calls return null.
     */
    public void setNotesArrayList(ArrayList<Notes> notesArrayList) {
        this.notesArrayList = notesArrayList;
    }
}
