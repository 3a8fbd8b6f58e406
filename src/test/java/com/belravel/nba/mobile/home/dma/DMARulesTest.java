package com.belravel.nba.mobile.home.dma;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.*;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.integrations.jalvilix.model.AuthTokenData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DMARulesTest {

    @Test
    public void checksPassOnlyForListedValues() {
        DMAManager.setAuthToken(new AuthTokenData(NodeFactory.nodeFromString(
                "<A><DMACode>504</DMACode><CountryCode>US</CountryCode></A>")));
        assertTrue(DMAManager.checkDMACode(asList("501", "504")) && DMAManager.checkCountryCode(asList("US")));
        assertFalse(DMAManager.checkDMACode(asList("501")) || DMAManager.checkCountryCode(asList("CA")));
        assertFalse(DMAManager.checkDMACode(emptyList()) || DMAManager.checkCountryCode(emptyList()));
        assertFalse(DMAManager.checkNetworks(asList("FOX"), emptyList()));
    }

    @Test
    public void playBodyCarriesTheStreamDeviceAndAdTracking() {
        AnalyticsManager.advertisingId = "";
        JsonObject json = new Gson().toJsonTree(new DMAPlayBody()).getAsJsonObject();
        assertTrue(json.get("isLimitAdTrackingEnabled").getAsBoolean());

        AnalyticsManager.advertisingId = "ad-1";
        json = new Gson().toJsonTree(new DMAPlayBody()).getAsJsonObject();
        assertEquals("google_advertising_id", json.get("advertisingIdType").getAsString());
        assertFalse(json.get("adCcpa").getAsBoolean());
    }
}
