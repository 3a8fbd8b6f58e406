// Stand-in for Firebase Instance ID (firebase-iid), which can't be had here: an instance id and its push token.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String id, token;

    InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
