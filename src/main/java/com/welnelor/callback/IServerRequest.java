package com.welnelor.callback;

/**
 * Receives the body of a server reply, on the main thread.
 */
public interface IServerRequest {
    void onReceived(String response);
}
