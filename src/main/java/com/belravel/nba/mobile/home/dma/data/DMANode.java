/*
 * Reads the home index's DMA element into fixed values. Each child's text is trimmed, and a
 * missing child becomes an empty string, so none of the string fields is null. The allowed network
 * list holds the text of each Network child of AllowedNetworks. The two overlay messages are
 * wrapped in Overlay objects.
 */
package com.belravel.nba.mobile.home.dma.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The home index's DMA section: the URLs of the live stream services, the game on now, the
 * networks it may play on, the cellular-only rule and the overlay texts.
 */
public class DMANode {
    public final String sessionTokenUrl;
    public final String playbackUrl;
    public final String url;
    public final String currentGameShieldId;
    public final List<String> allowedNetworks = new ArrayList<>();
    public final String cellularGameCategory;
    public final String cellularNetworkChannel;
    public final Overlay locationOverlay;
    public final Overlay cellularOverlay;

    public DMANode(Node node) {
        sessionTokenUrl = text(node, "SessionTokenUrl");
        playbackUrl = text(node, "PlaybackUrl");
        url = text(node, "MediaObjectsUrl");
        currentGameShieldId = text(node, "CurrentGameShieldId");
        // Network texts are added as they are, not trimmed, in document order, with duplicates
        // kept.
        for (Node network : node.getChildWithName("AllowedNetworks").getChildrenWithName("Network")) {
            allowedNetworks.add(network.text);
        }
        cellularGameCategory = text(node, "CellularGameCategory");
        cellularNetworkChannel = text(node, "CellularNetworkChannel");
        locationOverlay = new Overlay(text(node, "LocationOverlay"));
        cellularOverlay = new Overlay(text(node, "CellularOverlay"));
    }

    private static String text(Node node, String child) {
        String text = node.getTextForChild(child);
        // E.g. "  /live  " gives "/live", and an absent child gives "".
        return text == null ? "" : text.trim();
    }

    public static class Overlay {
        public final String message;

        Overlay(String message) {
            this.message = message;
        }
    }
}
