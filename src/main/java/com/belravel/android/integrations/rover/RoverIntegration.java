package com.belravel.android.integrations.rover;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The app's link to the Rover engagement service: keeps the settings and push state it is handed
 * and asks the app's token provider for the push token.
 */
public final class RoverIntegration {
    public static final RoverIntegration INSTANCE = new RoverIntegration();

    public String sdkToken;
    public String pushToken;
    public List<String> pushTags;
    public boolean locationPermissionGranted;
    public String pushAnalyticsAppId;

    private RoverIntegration() {
    }

    public void initRoverIntegration(String sdkToken, Context context, List<String> urlSchemes,
                                     List<String> associatedDomains, int smallIconRes, Intent messageCenterIntent,
                                     Function1<Function1<? super String, Unit>, Unit> tokenProvider) {
        this.sdkToken = sdkToken;
        // The provider answers whenever it has the token, possibly never.
        tokenProvider.invoke(token -> {
            setPushToken(token);
            return Unit.INSTANCE;
        });
    }

    public void setPushTags(List<String> tags) {
        pushTags = tags;
    }

    public void setLocationPermissionGranted() {
        locationPermissionGranted = true;
    }

    public void setPushToken(String token) {
        pushToken = token;
    }

    /** Push opens are reported to Rover under this app id. */
    public void subscribeForRoverPushAnalytics(String appId, Context context) {
        pushAnalyticsAppId = appId;
    }
}
