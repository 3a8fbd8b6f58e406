package com.belravel.integrations.jalvilix.model;

import com.belravel.common.android.xml.Node;

/** The sign-on server's DMA auth answer: the access token and where the sent location lies. */
public class AuthTokenData {
    private final String accessToken;
    private final String dmaCode;
    private final String countryCode;

    public AuthTokenData(Node node) {
        accessToken = node.getTextForChild("AccessToken");
        dmaCode = node.getTextForChild("DMACode");
        countryCode = node.getTextForChild("CountryCode");
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDmaCode() {
        return dmaCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
