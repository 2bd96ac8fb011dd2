package com.welnelor.Model;

/**
 * A fuel the company sells, with its current price. fuelType is a comma-separated list of the
 * customer types the fuel is offered to.
 */
public class FuelTypes implements Comparable<FuelTypes> {

    private int id;
    private String name, itemCode, price, companyId, createdAt, updatedAt, customerVerified, fuelType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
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

    public String getCustomerVerified() {
        return customerVerified;
    }

    public void setCustomerVerified(String customerVerified) {
        this.customerVerified = customerVerified;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    /**
     * Orders fuel types by name, as the fuel spinner lists them. Case counts, so "Zeta" comes
     * before "diesel".
     */
    @Override
    public int compareTo(FuelTypes other) {
        return name.compareTo(other.name);
    }
}
