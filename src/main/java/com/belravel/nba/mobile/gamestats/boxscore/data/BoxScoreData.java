package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.xml.Node;

/**
 * A game's box score feed: which live video the game has, and the call-to-action image shown
 * under it.
 */
public class BoxScoreData {
    public enum LiveVideoType {NONE, NFL}

    private final LiveVideoType liveVideoType;
    private final Cta cta;

    public BoxScoreData(Node node) {
        liveVideoType = "NFL".equalsIgnoreCase(node.getChildWithName("LiveVideo").getAttributeWithName("Type"))
                ? LiveVideoType.NFL : LiveVideoType.NONE;
        cta = new Cta(node.getChildWithName("CTA"));
    }

    public LiveVideoType getLiveVideoType() {
        return liveVideoType;
    }

    public Cta getCta() {
        return cta;
    }

    /** An image that opens a link; every field is "" when the feed has none. */
    public static class Cta {
        private final String imageUrl;
        private final String altText;
        private final String url;

        Cta(Node node) {
            imageUrl = attribute(node, "ImageUrl");
            altText = attribute(node, "AltText");
            url = attribute(node, "Url");
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getAltText() {
            return altText;
        }

        public String getUrl() {
            return url;
        }
    }

    private static String attribute(Node node, String name) {
        String value = node.getAttributeWithName(name);
        return value == null ? "" : value;
    }
}
