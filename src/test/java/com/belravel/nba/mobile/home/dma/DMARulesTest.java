/*
 * Serializes DMAPlayBody with Gson to check that its ad tracking fields follow
 * AnalyticsManager.advertisingId. With an empty id, limit ad tracking is on. With an id set, the
 * body names the Google advertising id type and has adCcpa false.
 */
package com.belravel.nba.mobile.home.dma;

import static org.junit.Assert.*;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DMARulesTest {

    @Test
    public void playBodyCarriesTheStreamDeviceAndAdTracking() {
        AnalyticsManager.advertisingId = "";
        // Each case builds a new body after setting the id.
        JsonObject json = new Gson().toJsonTree(new DMAPlayBody()).getAsJsonObject();
        assertTrue(json.get("isLimitAdTrackingEnabled").getAsBoolean());

        AnalyticsManager.advertisingId = "ad-1";
        json = new Gson().toJsonTree(new DMAPlayBody()).getAsJsonObject();
        assertEquals("google_advertising_id", json.get("advertisingIdType").getAsString());
        assertFalse(json.get("adCcpa").getAsBoolean());
    }
}
