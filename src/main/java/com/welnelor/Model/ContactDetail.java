/*
 * Holds what one contact-us submission carries. The five-argument constructor sets every field at
 * once, and there are only getters, so an instance made with the empty constructor keeps null
 * strings and false for good.
 */
package com.welnelor.Model;

/**
 * What the contact-us form sends: the chosen category, the message and how to reach the sender.
 */
public class ContactDetail {

    private String categoryName, message, email, phoneNumber;
    private boolean existingCustomer;

    public ContactDetail() {
    }

    /**
     * Arguments go in the order category, message, email, phone, flag. Swapping two of the String
     * arguments still compiles but stores the values in the wrong fields.
     */
    public ContactDetail(String categoryName, String message, String email, String phoneNumber, boolean existingCustomer) {
        this.categoryName = categoryName;
        this.message = message;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.existingCustomer = existingCustomer;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getMessage() {
        return message;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean getExistingCustomer() {
        return existingCustomer;
    }
}
