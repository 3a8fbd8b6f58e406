/*
 * A fixed row model for the highlights list. The section constructor makes a HEADER without an
 * image, and the highlight constructor makes a HIGHLIGHT with its image URL.
 */
package com.belravel.nba.mobile.live.highlights.list;

import com.belravel.nba.mobile.live.highlights.data.Highlight;
import com.belravel.nba.mobile.live.highlights.data.HighlightSection;

/** One row of the highlights list: a section header, a highlight, or the "no highlights" notice. */
public class HighlightRow {
    public enum Type { NO_HIGHLIGHTS, HEADER, HIGHLIGHT }

    final Type type;
    final boolean showImage;
    final String text, imageUrl;

    /**
     * A NO_HIGHLIGHTS row can only be made here, with whatever text and image the caller passes.
     */
    public HighlightRow(Type type, boolean showImage, String text, String imageUrl) {
        this.type = type;
        this.showImage = showImage;
        this.text = text;
        this.imageUrl = imageUrl;
    }

    public HighlightRow(HighlightSection section) {
        this(Type.HEADER, false, section.title, null);
    }

    public HighlightRow(Highlight highlight) {
        this(Type.HIGHLIGHT, true, highlight.title, highlight.imageUrl);
    }
}
