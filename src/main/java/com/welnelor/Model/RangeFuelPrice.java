/*
 * Holds one price tier as a plain bean: setters store, getters return, and nothing is parsed or
 * checked, so a caller matching an order size to a tier must convert ppg and both range bounds
 * from text itself.
 */
package com.welnelor.Model;

/**
 * The price per gallon (ppg) of one fuel type for orders from gallonStartRange to gallonEndRange
 * gallons. The numbers stay text, as the server sent them.
 */
public class RangeFuelPrice {

    /**
     * Both ints stay 0 until set.
     */
    private int id, fuelTypeId;
    /**
     * createdAt and updatedAt are also kept as text and are never read or compared here.
     */
    private String ppg, gallonStartRange, gallonEndRange, createdAt, updatedAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFuelTypeId() {
        return fuelTypeId;
    }

    public void setFuelTypeId(int fuelTypeId) {
        this.fuelTypeId = fuelTypeId;
    }

    public String getPpg() {
        return ppg;
    }

    public void setPpg(String ppg) {
        this.ppg = ppg;
    }

    public String getGallonStartRange() {
        return gallonStartRange;
    }

    public void setGallonStartRange(String gallonStartRange) {
        this.gallonStartRange = gallonStartRange;
    }

    public String getGallonEndRange() {
        return gallonEndRange;
    }

    public void setGallonEndRange(String gallonEndRange) {
        this.gallonEndRange = gallonEndRange;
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
