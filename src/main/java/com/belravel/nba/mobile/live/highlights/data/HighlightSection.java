/*
 * Parses a section node into its Title attribute and one Highlight per Highlight child. They are
 * kept in the list itself, in the order getChildrenWithName returns them.
 */
package com.belravel.nba.mobile.live.highlights.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/** A titled group of highlights. */
public class HighlightSection extends ArrayList<Highlight> {
    public String title;

    public HighlightSection(Node node) {
        title = node.getAttributeWithName("Title");
        for (Node highlight : node.getChildrenWithName("Highlight")) {
            add(new Highlight(highlight));
        }
    }
}
