/*
 * Gson-mapped wrapper that pairs a device id with a ServiceRequest under the JSON keys device_id
 * and service_request. @SerializedName maps the camel-case fields to those keys in both
 * directions. @Expose keeps both fields when Gson is built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.welnelor.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceRequestEntity {

    @SerializedName("device_id")
    @Expose
    private String deviceId;
    @SerializedName("service_request")
    @Expose
    private ServiceRequest serviceRequest;

    /**
     *
     * @return
     * The deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     *
     * @param deviceId
     * The device_id
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     *
     * @return
     * The ServiceRequest
     */
    public ServiceRequest getServiceRequest() {
        return serviceRequest;
    }

    /**
     *
     * @param serviceRequest
     * The service_request
     */
    public void setServiceRequest(ServiceRequest serviceRequest) {
        this.serviceRequest = serviceRequest;
    }

}
