package com.welnelor.callback;

/**
 * Receives the button chosen in SuccessDialog ("exit" or "add_more").
 */
public interface ISuccessDialog {
    void onSuccessCallback(String msg);
}
