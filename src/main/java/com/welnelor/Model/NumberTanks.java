package com.welnelor.Model;

/**
 * The fuel type id and tank size picked on one tank row of the address form, before any tank is
 * saved.
 */
public class NumberTanks {

    private int fuelTypes;
    private String tankSize;

    public int getFuelTypes() {
        return fuelTypes;
    }

    public void setFuelTypes(int fuelTypes) {
        this.fuelTypes = fuelTypes;
    }

    public String getTankSize() {
        return tankSize;
    }

    public void setTankSize(String tankSize) {
        this.tankSize = tankSize;
    }
}
