package com.belravel.common.android.model;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.media.data.MediaGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A media feed: &lt;Section&gt; elements of &lt;MediaItem&gt;s, in feed order.
 */
public class Media {
    public final List<MediaGroup> mediaSections = new ArrayList<>();

    public Media(Node node) {
        for (Node section : node.getChildrenWithName("Section")) {
            mediaSections.add(new MediaGroup(section));
        }
    }
}
