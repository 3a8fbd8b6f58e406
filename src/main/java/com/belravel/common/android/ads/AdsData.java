package com.belravel.common.android.ads;

import com.belravel.common.android.xml.Node;

import java.util.List;

/**
 * Ad settings of a feed: its inline ads, if it names any.
 */
public class AdsData {
    /** Null when the feed has no inline ads with at least one ad. */
    public InlineAds inlineAds;

    public AdsData(Node adsNode) {
        Node inline = adsNode.getChildWithName("InlineAds");
        if (!inline.getChildrenWithName("Ad").isEmpty()) {
            inlineAds = new InlineAds(inline);
        }
    }

    /** Ads placed into a list before index starting_index and every later multiple of frequency. */
    public static class InlineAds {
        public int starting_index;
        public int frequency;
        public Ad[] ads;

        public InlineAds(Node node) {
            starting_index = toInt(node.getAttributeWithName("StartingIndex"));
            frequency = toInt(node.getAttributeWithName("Frequency"));
            List<Node> adNodes = node.getChildrenWithName("Ad");
            ads = new Ad[adNodes.size()];
            for (int i = 0; i < ads.length; i++) {
                ads[i] = new Ad(adNodes.get(i));
            }
        }
    }

    /** One inline ad: a DFP ad unit, or a direct ad (image and link). */
    public static class Ad {
        public String adUnitId, imageUrl, clickUrl;

        public Ad(Node node) {
            adUnitId = node.getAttributeWithName("AdUnit");
            imageUrl = node.getAttributeWithName("Image");
            clickUrl = node.getAttributeWithName("Url");
        }
    }

    private static int toInt(String value) {
        return value == null ? 0 : Integer.parseInt(value.trim());
    }
}
