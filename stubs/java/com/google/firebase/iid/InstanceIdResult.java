// Stand-in for Firebase Instance ID (firebase-iid), which can't be had here: an instance id's push token.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
