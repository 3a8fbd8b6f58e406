/*
 * Holds one stream of the media objects answer as fields with getters only. The dma, country and
 * network lists start as empty lists, which the DMAManager checks treat as allowing nothing, since
 * contains on an empty list is false.
 */
package com.belravel.nba.mobile.home.dma.data;

import java.util.ArrayList;
import java.util.List;

/** One live stream: its game, where and on which networks it may play, and its ids. */
public class Item {
    private String gameId;
    private String title;
    /**
     * Matched against the stored auth answer's DMA code by DMAManager.checkDMACode.
     */
    private List<String> dmaCodes = new ArrayList<>();
    private List<String> countryCodes = new ArrayList<>();
    private List<String> networks = new ArrayList<>();
    private String gameCategory;
    private String externalId;
    private String hostNetwork;
    private String mcpPlaybackId;

    public String getGameId() {
        return gameId;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getDmaCodes() {
        return dmaCodes;
    }

    public List<String> getCountryCodes() {
        return countryCodes;
    }

    public List<String> getNetworks() {
        return networks;
    }

    public String getGameCategory() {
        return gameCategory;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getHostNetwork() {
        return hostNetwork;
    }

    public String getMcpPlaybackId() {
        return mcpPlaybackId;
    }
}
