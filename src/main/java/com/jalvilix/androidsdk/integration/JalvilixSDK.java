/*
 * Returns a fixed version string held in a constant; nothing changes it.
 */
package com.jalvilix.androidsdk.integration;

/** The player SDK's identity. */
public class JalvilixSDK {
    private static final String SDK_VERSION = "1.0.0";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
