/*
 * Carries the fields of a service request for one delivery address as a Gson-mapped object. Each
 * field is written and read under the snake_case key named in its @SerializedName. The values can
 * only be set through the five-argument constructor, because the class has getters and no setters.
 */
package com.welnelor.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceRequest {

    @SerializedName("delivery_address_id")
    @Expose
    private int deliveryAddressId;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;

    /**
     * Leaves deliveryAddressId at 0 and the four strings null; Gson reading a reply can fill the
     * fields after this.
     */
    public ServiceRequest() {
    }

    public ServiceRequest(int deliveryAddressId, String address, String message, String email, String phoneNumber) {
        this.deliveryAddressId = deliveryAddressId;
        this.address = address;
        this.message = message;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    /**
     *
     * @return
     * The deliveryAddressId
     */
    public int getDeliveryAddressId() {
        return deliveryAddressId;
    }

    /**
     *
     * @return
     * The address
     */
    public String getAddress() {
        return address;
    }

    /**
     *
     * @return
     * The message
     */
    public String getMessage() {
        return message;
    }

    /**
     *
     * @return
     * The email
     */
    public String getEmail() {
        return email;
    }

    /**
     *
     * @return
     * The phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }
}
