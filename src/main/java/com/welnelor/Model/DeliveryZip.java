package com.welnelor.Model;

/**
 * A zip code the company delivers to.
 */
public class DeliveryZip {

    private String zipCode;

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * ArrayAdapter shows this text in the zip suggestions.
     */
    @Override
    public String toString() {
        return zipCode;
    }
}
