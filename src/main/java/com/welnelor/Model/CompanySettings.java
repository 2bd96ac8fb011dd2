package com.welnelor.Model;

/**
 * One company setting: a drop-down name and its value. List settings hold their items joined
 * with commas, e.g. "100,250,".
 */
public class CompanySettings {

    private String dropDownName, getDropDownValue, createdAt, updatedAt;

    public String getDropDownName() {
        return dropDownName;
    }

    public void setDropDownName(String dropDownName) {
        this.dropDownName = dropDownName;
    }

    public String getGetDropDownValue() {
        return getDropDownValue;
    }

    public void setGetDropDownValue(String getDropDownValue) {
        this.getDropDownValue = getDropDownValue;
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
