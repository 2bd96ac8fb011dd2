/*
 * Serializable record of one fuel tank line. It holds the tank size and gauge reading, the chosen
 * gallons or quantity, an estimated cost and the price parts, and it refers to a fuel type and an
 * address by integer id. Every member is a plain getter or setter with no checks. Because every
 * field is a String or an int, Java serialization writes the whole state.
 */
package com.welnelor.Model;

import java.io.Serializable;

public class FuelTank implements Serializable {

    /**
     * The tank's own id is a String, while the fuel type and address references are ints.
     */
    private String id;
    private String tankSize, tankGauge, createdAt, updatedAt, selectGallon,quantity;
    /**
     * isPrevious is an int flag that starts at 0, unlike the boolean of the same name on Address.
     * lineItem also starts at 0.
     */
    private int fuelTypeId, addressId, isPrevious = 0,lineItem;
    /**
     * readingValue defaults to the unit string "gallon", while estimateCost and fuelTypeName stay
     * null until they are set.
     */
    private String readingValue = "gallon",estimateCost,fuelTypeName;
	/**
	 * The price, fee and tax are decimal strings that default to "0.0", so parsing one that was
	 * never set gives zero, not a null error. Callers must still parse them themselves.
	 */
	private String fuelTypePrice = "0.0";
	private String basePrice = "0.0";
	private String fee = "0.0";
	private String tax = "0.0";


	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTankSize() {
        return tankSize;
    }

    public void setTankSize(String tankSize) {
        this.tankSize = tankSize;
    }

    public int getFuelTypeId() {
        return fuelTypeId;
    }

    public void setFuelTypeId(int fuelTypeId) {
        this.fuelTypeId = fuelTypeId;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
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

    public String getTankGauge() {
        return tankGauge;
    }

    public void setTankGauge(String tankGauge) {
        this.tankGauge = tankGauge;
    }

    public int getIsPrevious() {
        return isPrevious;
    }

    public void setIsPrevious(int isPrevious) {
        this.isPrevious = isPrevious;
    }

    public String getReadingValue() {
        return readingValue;
    }

    public void setReadingValue(String readingValue) {
        this.readingValue = readingValue;
    }

    public String getSelectGallon() {
        return selectGallon;
    }

    public void setSelectGallon(String selectGallon) {
        this.selectGallon = selectGallon;
    }

	public String getEstimateCost() {
		return estimateCost;
	}

	public void setEstimateCost(String estimateCost) {
		this.estimateCost = estimateCost;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getFuelTypePrice() {
		return fuelTypePrice;
	}

	public void setFuelTypePrice(String fuelTypePrice) {
		this.fuelTypePrice = fuelTypePrice;
	}

	public String getFuelTypeName() {
		return fuelTypeName;
	}

	public void setFuelTypeName(String fuelTypeName) {
		this.fuelTypeName = fuelTypeName;
	}

	public String getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(String basePrice) {
		this.basePrice = basePrice;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}
	public int getLineItem() {
		return lineItem;
	}

	public void setLineItem(int lineItem) {
		this.lineItem = lineItem;
	}

}
