/*
 * Parses a media feed through the Media base class, and iterates the mediaSections list that the
 * base class fills, so a for-each walks its groups.
 */
package com.belravel.nba.mobile.media.data;

import com.belravel.common.android.model.Media;
import com.belravel.common.android.xml.Node;

import java.util.Iterator;

/**
 * A media feed read group by group.
 */
public class MediaData extends Media implements Iterable<MediaGroup> {
    public MediaData(Node node) {
        super(node);
    }

    @Override
    public Iterator<MediaGroup> iterator() {
        return mediaSections.iterator();
    }
}
