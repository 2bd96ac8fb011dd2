// Stand-in for Firebase Cloud Messaging, which needs Google's components to run: auto-init is accepted and does nothing.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
    }
}
