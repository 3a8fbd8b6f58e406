// Stand-in for the Ticketmaster Presence SDK (com.ticketmaster.presencesdk), which can't be had here:
// the answer to PresenceSDK.setConfig.
package com.ticketmaster.presencesdk.login;

public interface PresenceSdkConfigListener {
    void onPresenceSdkConfigSuccessful();

    void onPresenceSdkConfigFailed(String error);
}
