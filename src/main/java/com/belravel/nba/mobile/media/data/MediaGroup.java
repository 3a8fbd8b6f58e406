/*
 * Parses each MediaItem child of a section node into a MediaItem, in the order getChildrenWithName
 * returns them. getItems returns the live list, not a copy.
 */
package com.belravel.nba.mobile.media.data;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One section of a media feed.
 */
public class MediaGroup implements Iterable<MediaItem> {
    private final List<MediaItem> items = new ArrayList<>();

    public MediaGroup(Node node) {
        for (Node item : node.getChildrenWithName("MediaItem")) {
            items.add(new MediaItem(item));
        }
    }

    public List<MediaItem> getItems() {
        return items;
    }

    @Override
    public Iterator<MediaItem> iterator() {
        return items.iterator();
    }
}
