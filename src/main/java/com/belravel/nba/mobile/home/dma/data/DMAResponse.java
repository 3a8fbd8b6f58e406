package com.belravel.nba.mobile.home.dma.data;

import java.util.ArrayList;
import java.util.List;

/** The media objects answer (JSON): one item per stream of a game. */
public class DMAResponse {
    private List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
    }
}
