/*
 * Holds one proportional price rule as plain fields. The rule is tied to its company and fuel type
 * only through the int ids companyId and fuelTypeId, not through object references. Anyone
 * comparing or computing with the price and surcharge fields has to parse them first. Nothing here
 * checks that minPrice is at most maxPrice, or that the minimum surcharge is at most the maximum.
 */
package com.welnelor.Model;

/**
 * The proportional price rule of one fuel type. Prices and surcharges stay text, as the server
 * sent them.
 */
public class PropotionalPrice {

    /**
     * All three ids read back as 0 until they are set, because 0 is the int default.
     */
    private int id, companyId, fuelTypeId;
    private String steadyPrice, maxPrice, minPrice, minimumSurcharge, maximumSurcharge, createdAt, updatedAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getFuelTypeId() {
        return fuelTypeId;
    }

    public void setFuelTypeId(int fuelTypeId) {
        this.fuelTypeId = fuelTypeId;
    }

    /**
     * Returns the text exactly as set. For example, "3.25" parses to 3.25 with Double.parseDouble,
     * while a null here makes that call throw NullPointerException.
     */
    public String getSteadyPrice() {
        return steadyPrice;
    }

    public void setSteadyPrice(String steadyPrice) {
        this.steadyPrice = steadyPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    /**
     * The surcharge bounds are separate strings from the price bounds. Any rule that ties a
     * surcharge to a price lives in the code that reads them, not here.
     */
    public String getMinimumSurcharge() {
        return minimumSurcharge;
    }

    public void setMinimumSurcharge(String minimumSurcharge) {
        this.minimumSurcharge = minimumSurcharge;
    }

    public String getMaximumSurcharge() {
        return maximumSurcharge;
    }

    public void setMaximumSurcharge(String maximumSurcharge) {
        this.maximumSurcharge = maximumSurcharge;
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
