package com.welnelor.callback;

/**
 * Told when a coupon notification is chosen.
 */
public interface GetCoupon {
    void onGettingCoupon();
}
