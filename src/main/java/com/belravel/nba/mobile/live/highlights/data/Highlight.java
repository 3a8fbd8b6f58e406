/*
 * Reads one highlight's title and image URL from the Title and Image attributes of a node.
 */
package com.belravel.nba.mobile.live.highlights.data;

import com.belravel.common.android.xml.Node;

public class Highlight {
    public String title, imageUrl;

    public Highlight(Node node) {
        title = node.getAttributeWithName("Title");
        imageUrl = node.getAttributeWithName("Image");
    }
}
