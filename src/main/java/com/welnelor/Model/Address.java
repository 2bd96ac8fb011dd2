/*
 * Mutable holder for one customer address and its order state: the fuel tanks, tank cylinders and
 * propane cylinders attached to it, a running total and quantity, and flags for selection,
 * previous, service address and approval. Callers fill it through the constructor or the setters
 * and read it back through plain getters; nothing here computes or checks values. The three lists
 * start empty, so their getters return an empty list, not null, until a setter replaces one.
 */
package com.welnelor.Model;

import java.util.ArrayList;

public class Address {

	private int id, customerId;
	/**
	 * The created and updated timestamps are kept as the strings given and are never parsed here.
	 */
	private String subAccountNo, city, state, zip, createdAt, updatedAt,custType;
	private String Street;
	private boolean isPrevious = false,isService_address=false,isApproved;
	/**
	 * total and qty start at zero and change only through their setters.
	 */
	private float total = 0.0F;
	private boolean isSelected = false;
	private float qty = 0;
	private String referenceType;

	/**
	 * Each list setter stores the reference it is given, so later changes the caller makes to that
	 * list show through this address.
	 */
	private ArrayList<FuelTank> fuelTypesArrayList = new ArrayList<>();
	private ArrayList<TankCylinder> tankCylinderArrayList = new ArrayList<>();
	private ArrayList<PropaneCylinder> propaneCylinderArrayList = new ArrayList<>();

	public Address() {
	}

	/**
	 * Of the two city arguments only city1 is stored, and the city argument is not read.
	 * company_Name is stored as referenceType, and all strings are kept as passed.
	 */
	public Address(int id, int customerId, String subAccountNo, String city, String street, String city1, String state, String zip, String createdAt, String updatedAt, String
			company_Name, String custType) {
		super();
		this.id = id;
		Street = street;
		this.city = city1;
		this.state = state;
		this.zip = zip;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.customerId = customerId;
		this.subAccountNo = subAccountNo;
		this.referenceType = company_Name;
		this.custType=custType;
	}

	/**
	 * isPrevious() and getIsPrevious() read the same field, and setPrevious and setIsPrevious
	 * write it, so either pair gives the same result.
	 */
	public boolean isPrevious() {
		return isPrevious;
	}

	public void setPrevious(boolean isPrevious) {
		this.isPrevious = isPrevious;
	}

	public boolean isServiceAddress() {
		return isService_address;
	}

	public void setServiceAddress(boolean isService_address) {
		this.isService_address = isService_address;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStreet() {
		return Street;
	}

	public void setStreet(String street) {
		this.Street = street;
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

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getSubAccountNo() {
		return subAccountNo;
	}

	public void setSubAccountNo(String sub_account_no) {
		this.subAccountNo = sub_account_no;
	}

	public ArrayList<FuelTank> getFuelTypesArrayList() {
		return fuelTypesArrayList;
	}

	public void setFuelTypesArrayList(ArrayList<FuelTank> fuelTypesArrayList) {
		this.fuelTypesArrayList = fuelTypesArrayList;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean getIsPrevious() {
		return isPrevious;
	}

	public void setIsPrevious(boolean isPrevious) {
		this.isPrevious = isPrevious;
	}

	public float getTotal() {
		return total;
	}

	public void setTotal(float total) {
		this.total = total;
	}

	public ArrayList<TankCylinder> getTankCylinderArrayList() {
		return tankCylinderArrayList;
	}

	public void setTankCylinderArrayList(ArrayList<TankCylinder> tankCylinderArrayList) {
		this.tankCylinderArrayList = tankCylinderArrayList;
	}

	public String getReferenceType() {
		return referenceType;
	}

	public void setReferenceType(String referenceType) {
		this.referenceType = referenceType;
	}

	public float getQty() {
		return qty;
	}

	public void setQty(float qty) {
		this.qty = qty;
	}
	public ArrayList<PropaneCylinder> getPropaneCylinderArrayList() {
		return propaneCylinderArrayList;
	}

	public void setPropaneCylinderArrayList(ArrayList<PropaneCylinder> propaneCylinderArrayList) {
		this.propaneCylinderArrayList = propaneCylinderArrayList;
	}
	/**
	 * The constructor never sets isApproved, so it stays false until setApproved is called.
	 */
	public boolean isApproved() {
		return isApproved;
	}

	public void setApproved(boolean isApproved) {
		this.isApproved = isApproved;
	}

	public String getCustType() {
		return custType;
	}

	public void setCustType(String custType) {
		this.custType = custType;
	}
}
