package com.belravel.nba.mobile.home.dma;

import com.belravel.integrations.jalvilix.model.AuthTokenData;

import java.util.List;

/**
 * Keeps the last DMA auth answer and checks a stream's restrictions against it: the DMA (market)
 * code and country the sign-on server found for the location sent. A check passes only when its
 * list holds the value; an empty list allows nothing.
 */
public class DMAManager {
    private static AuthTokenData authToken;

    public static void setAuthToken(AuthTokenData token) {
        authToken = token;
    }

    public static AuthTokenData getAuthToken() {
        return authToken;
    }

    public static String getDMACode() {
        return authToken == null ? null : authToken.getDmaCode();
    }

    public static boolean checkDMACode(List<String> dmaCodes) {
        String code = getDMACode();
        return code != null && dmaCodes != null && dmaCodes.contains(code);
    }

    public static boolean checkCountryCode(List<String> countryCodes) {
        String country = authToken == null ? null : authToken.getCountryCode();
        return country != null && countryCodes != null && countryCodes.contains(country);
    }

    /** True when one of the stream's networks is allowed. */
    public static boolean checkNetworks(List<String> networks, List<String> allowedNetworks) {
        if (networks == null || allowedNetworks == null) {
            return false;
        }
        for (String network : networks) {
            if (allowedNetworks.contains(network)) {
                return true;
            }
        }
        return false;
    }
}
