/*
 * Holds one cylinder row of an address as a plain bean that the address list adapters read and
 * write. CylinderAddressAdapter sets an empty quantity to "0" and sums quantities with
 * Float.parseFloat. It matches a shown cylinder to this row by propaneCylinderId, and on a removal
 * it finds the row by id and sets its quantity to "0".
 */
package com.welnelor.Model;

/**
 * The propane cylinders kept at one address: which cylinder (propaneCylinderId) and how many.
 * remove marks a cylinder the customer dropped on the address form; it is not stored.
 */
public class TankCylinder {

    /**
     * addressId and propaneCylinderId link the row to its address and its cylinder; each int is 0
     * until set.
     */
    private int id, propaneCylinderId, addressId;
    /**
     * quantity is kept as text, so "2" and "2.0" parse to the same count in the adapters.
     */
    private String quantity, tankSize, fuelTypePrice, invoice_title, createdAt, updatedAt;
    /**
     * false until setRemove(true) is called.
     */
    private boolean remove;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPropaneCylinderId() {
        return propaneCylinderId;
    }

    public void setPropaneCylinderId(int propaneCylinderId) {
        this.propaneCylinderId = propaneCylinderId;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getTankSize() {
        return tankSize;
    }

    public void setTankSize(String tankSize) {
        this.tankSize = tankSize;
    }

    public String getFuelTypePrice() {
        return fuelTypePrice;
    }

    public void setFuelTypePrice(String fuelTypePrice) {
        this.fuelTypePrice = fuelTypePrice;
    }

    public String getInvoice_title() {
        return invoice_title;
    }

    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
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

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }
}
