package com.welnelor.Model;

/**
 * A card saved with the payment processor. token is the masked card number; accountId and profieId
 * name the saved card when paying with it. isSelect marks the card picked in the list.
 */
public class CardDetail {

    private boolean isSelect;
    private String conutry, accountId, defaultAccount, accountType, token, profieId, name, expiry, region;

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setConutry(String conutry) {
        this.conutry = conutry;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDefaultAccount(String defaultAccount) {
        this.defaultAccount = defaultAccount;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getProfieId() {
        return profieId;
    }

    public void setProfieId(String profieId) {
        this.profieId = profieId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
