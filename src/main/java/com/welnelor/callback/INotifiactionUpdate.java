package com.welnelor.callback;

/**
 * Told when a new notification has been stored.
 */
public interface INotifiactionUpdate {
    void onNotifiactionUpdate();
}
