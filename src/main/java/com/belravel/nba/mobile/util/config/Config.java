/*
 * Holds app-wide settings in static fields filled in two steps. loadStaticConfig sets fixed
 * defaults for the feature flags; loadContextConfig then overwrites them from resources, reads the
 * tablet class and display size, and adds the app id to the default request parameters. Fields
 * read before loadContextConfig keep their defaults, and every league check returns false while
 * LEAGUE is still null. Each single-league check compares a different fixed code with LEAGUE, so
 * at most one of them is true.
 */
package com.belravel.nba.mobile.util.config;

import android.content.Context;
import android.util.DisplayMetrics;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nfl.eagles.R;

/**
 * The app's configuration: its league and app id and the feature flags, read from resources by
 * {@link #loadContextConfig(Context)}. {@link #loadStaticConfig()} sets what needs no Context.
 */
public class Config extends BaseConfig {
    public static final String LEAGUE_NFL = "NFL";

    public static String LEAGUE;
    public static String APP_ID;
    public static boolean isTabletApp;
    public static int DISPLAY_WIDTH;
    public static int DISPLAY_HEIGHT;
    public static boolean CARDS_STYLE_APP;
    public static boolean USE_LIVE_ASSET_MEDIA_CARDS;
    public static boolean AUTOPLAY_VIDEOS;
    public static boolean CHROMECAST_ENABLED;

    /**
     * Flags only; LEAGUE, APP_ID and the display fields stay unset until loadContextConfig runs.
     */
    public static void loadStaticConfig() {
        CARDS_STYLE_APP = false;
        USE_LIVE_ASSET_MEDIA_CARDS = false;
        AUTOPLAY_VIDEOS = true;
        CHROMECAST_ENABLED = false;
    }

    public static void loadContextConfig(Context context) {
        loadBaseContextConfig(context);
        LEAGUE = context.getString(R.string.config_league);
        APP_ID = context.getString(R.string.config_app_id);
        CARDS_STYLE_APP = context.getResources().getBoolean(R.bool.config_cards_style_app);
        USE_LIVE_ASSET_MEDIA_CARDS = context.getResources().getBoolean(R.bool.config_use_live_asset_media_cards);
        AUTOPLAY_VIDEOS = context.getResources().getBoolean(R.bool.config_autoplay_videos);
        CHROMECAST_ENABLED = context.getResources().getBoolean(R.bool.config_chromecast_enabled);
        // Compares the smallest screen width with 600dp, so a device 600dp or wider in both
        // directions counts as a tablet; rotating the device does not change this value.
        isTabletApp = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        DISPLAY_WIDTH = metrics.widthPixels;
        // Pixel size at load time; the orientation then in effect decides which side counts as
        // width.
        DISPLAY_HEIGHT = metrics.heightPixels;
        // Puts APP_ID into the shared default parameter map under "application"; calling again
        // replaces the value.
        ConnectionFactory.DEFAULT_PARAMETERS.put("application", APP_ID);
    }

    private static boolean isLeague(String league) {
        // The literal is the receiver, so a null LEAGUE gives false rather than an exception.
        return league.equals(LEAGUE);
    }

    public static boolean isNFLApp() {
        return isLeague(LEAGUE_NFL);
    }

    public static boolean isNBAApp() {
        return isLeague("NBA");
    }

    public static boolean isNBADLeagueApp() {
        return isLeague("NBADL");
    }

    public static boolean isWNBAApp() {
        return isLeague("WNBA");
    }

    /** The NBA and its development league. */
    public static boolean isNBAFeature() {
        return isNBAApp() || isNBADLeagueApp();
    }

    public static boolean isNHLApp() {
        return isLeague("NHL");
    }

    public static boolean isNBLApp() {
        return isLeague("NBL");
    }

    public static boolean isNCAAApp() {
        return isLeague("NCAA");
    }

    public static boolean isAHLApp() {
        return isLeague("AHL");
    }

    public static boolean isAFLApp() {
        return isLeague("AFL");
    }

    public static boolean isCardsStyleApp() {
        return CARDS_STYLE_APP;
    }
}
