package com.welnelor.callback;

import com.welnelor.Model.Address;

import java.util.ArrayList;

/**
 * Receives the addresses after their checked state has changed in an address list.
 */
public interface GetCheckedState {
    void onGettingCheckedState(ArrayList<Address> addressArrayList);
}
