/*
 * A mutable bean with a getter and setter per field, none of which checks or converts the value.
 * SubCompanyDao.insertSubCompany reads every getter to build one sub_company row and uses id as
 * the key of its upsert.
 */
package com.welnelor.Model;

/**
 * The company, or one of its sub-companies, as read from the settings call. parentCompanyId is
 * set for sub-companies only and stays 0 otherwise.
 */
public class Company {

    /**
     * The ints default to 0 and the Strings to null until set. A null String reaches sub_company
     * as a NULL column when SubCompanyDao stores it.
     */
    private int id, parentCompanyId;
    private String name, phoneNumber, streetAddress, email, city, state, latititue, longitude, logo_url,
            createdAt, updatedAt;

    /**
     * SubCompanyDao keys sub_company on this value, so two companies with the same id share one
     * row, and the later insert overwrites the earlier.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * SubCompanyDao writes this into parent_company_id.
     */
    public int getParentCompanyId() {
        return parentCompanyId;
    }

    public void setParentCompanyId(int parentCompanyId) {
        this.parentCompanyId = parentCompanyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    /**
     * Latitude and longitude stay text, exactly as the server sent them.
     */
    public String getLatititue() {
        return latititue;
    }

    public void setLatititue(String latititue) {
        this.latititue = latititue;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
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
}
