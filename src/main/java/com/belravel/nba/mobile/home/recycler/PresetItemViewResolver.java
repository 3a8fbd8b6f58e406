/*
 * Holds the League enum, whose getLeague checks the NFL, WNBA and NHL config flags and falls back
 * to NBA.
 */
package com.belravel.nba.mobile.home.recycler;

import com.belravel.nba.mobile.util.config.Config;

public class PresetItemViewResolver {

    public enum League {
        NBA, NFL, WNBA, NHL;

        /** The league of this app, from its configuration. */
        public static League getLeague() {
            // The flags are tested in this order, so the first one that is true decides the
            // league.
            if (Config.isNFLApp()) return NFL;
            if (Config.isWNBAApp()) return WNBA;
            if (Config.isNHLApp()) return NHL;
            return NBA;
        }
    }
}
