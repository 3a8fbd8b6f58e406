/*
 * Pushes the activity title and app resource ids into the VR player's static Config. It then
 * registers that player's URL resolver for the given feature with the shared YCUrlResolver, which
 * must already be set up.
 */
package com.belravel.nba.mobile.application;

import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.eagles.R;
import com.belravel.vrplayer.config.Config;

/**
 * Provide app specific values for cardboard player initialization
 *
 */
public class YinzVRInitializer {

    public static void initialize(final String activityTitle, final String feature) {

        Config.setActivityTitle(activityTitle);

        Config.setPrimaryColor(R.color.primary_text);
        Config.setSecondaryColor(R.color.secondary_text);
        Config.setDisclaimerString(R.string.cardboard_disclaimer);
        YCUrlResolver.get().addFeatureResolver(Config.getURLResolver(feature));
    }
}
