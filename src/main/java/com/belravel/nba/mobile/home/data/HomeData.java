package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.home.dma.data.DMANode;

/**
 * The home index (R.string.LOADING_PATH_HOME): its waistband of tabs and its ads.
 */
public class HomeData {
    public WaistbandData waistband;
    public AdsData adsData;
    public DMANode dmaNode;

    public HomeData(Node homeNode) {
        waistband = new WaistbandData(homeNode.getChildWithName("Waistband"));
        adsData = new AdsData(homeNode.getChildWithName("Ads"));
        dmaNode = new DMANode(homeNode.getChildWithName("DMA"));
    }

    /** The page type a waistband tab's action path names, e.g. "/Scores" or "/PlayByPlay". */
    public enum ListType {
        WEBSITE, MEDIA, CARDS, ROSTER_CAROUSEL, HIGHLIGHTS, SCHEDULE, SCORES, LIVE, CAMS_LIVE, EVENTS,
        DRIVES, AGGREGATE, INJURY, STANDINGS, COACHES, TEAM_STATS, DEPTH, PLAYER_CARDS, NEWS, PLAY_BY_PLAY;

        /** Matches the name ignoring case and underscores; null for an unknown type. */
        public static ListType fromString(String value) {
            String wanted = value.replace("_", "");
            for (ListType type : values()) {
                if (type.name().replace("_", "").equalsIgnoreCase(wanted)) {
                    return type;
                }
            }
            return null;
        }
    }
}
