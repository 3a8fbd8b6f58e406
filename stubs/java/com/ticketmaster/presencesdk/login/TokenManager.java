// Stand-in for the Ticketmaster Presence SDK (com.ticketmaster.presencesdk), which can't be had here:
// the store of each backend's access token (kept in SharedPreferences).
package com.ticketmaster.presencesdk.login;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenManager {
    private final SharedPreferences prefs;

    private TokenManager(Context context) {
        prefs = context.getSharedPreferences("presence_sdk_tokens", Context.MODE_PRIVATE);
    }

    public static TokenManager getInstance(Context context) {
        return new TokenManager(context.getApplicationContext());
    }

    /** null when that backend is signed out. */
    public String getAccessToken(TMLoginApi.BackendName backendName) {
        return prefs.getString(backendName.name(), null);
    }

    /** null signs the backend out. */
    public void setAccessToken(TMLoginApi.BackendName backendName, String token) {
        prefs.edit().putString(backendName.name(), token).apply();
    }
}
