package com.belravel.nba.mobile.live.highlights.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/** The highlights feed: its sections, and what to show when it has none. */
public class HighlightData extends ArrayList<HighlightSection> {
    public String unavailable_text, unavailableImageUrl;

    public HighlightData(Node node) {
        unavailable_text = node.getTextForChild("UnavailableText");
        unavailableImageUrl = node.getTextForChild("UnavailableImage");
        for (Node section : node.getChildrenWithName("Section")) {
            add(new HighlightSection(section));
        }
    }
}
