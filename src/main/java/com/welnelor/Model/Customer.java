/*
 * Holds one customer's profile as plain get/set pairs with no checks, so any field stays null
 * until its setter runs. Values that look numeric, such as zip, accountNumber, companyId and
 * handlerId, are kept as strings, so leading zeros and non-numeric text pass through unchanged.
 * Code that needs arithmetic on them has to parse them itself. The address list is stored by
 * reference, so it is shared with whoever set it.
 */
package com.welnelor.Model;

import java.util.ArrayList;

/**
 * The logged-in customer as read from the server and kept in customer_table. Only id is an int;
 * every other field is text.
 */
public class Customer {

    /**
     * An id that was never set reads back as 0, the int default.
     */
    private int id;
    /**
     * createdAt and updatedAt stay in whatever text form they were set with. Nothing here parses
     * or orders them, so comparing two customers by date means parsing these strings first.
     */
    private String companyId, handlerId, name, street, city, state, zip, location, accountNumber, phoneNumber,
            createdAt, updatedAt, subAccount, email;
    /**
     * Filled by Parsing.getCustomer only; customer_table does not store it.
     */
    private ArrayList<Address> addressArrayList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getHandlerId() {
        return handlerId;
    }

    public void setHandlerId(String handlerId) {
        this.handlerId = handlerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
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

    public String getSubAccount() {
        return subAccount;
    }

    public void setSubAccount(String subAccount) {
        this.subAccount = subAccount;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns null until setAddressArrayList is called, so iterating the result without a check
     * throws NullPointerException for a customer built without addresses.
     */
    public ArrayList<Address> getAddressArrayList() {
        return addressArrayList;
    }

    /**
     * Keeps the caller's list itself, not a copy. Adding to or clearing that list afterwards
     * changes this customer's addresses too.
     */
    public void setAddressArrayList(ArrayList<Address> addressArrayList) {
        this.addressArrayList = addressArrayList;
    }
}
