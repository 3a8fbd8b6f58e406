/*
 * Reads a MediaItem element's attributes into public fields. Missing text becomes empty, an
 * unknown type becomes ARTICLE and a missing duration becomes zero. Items compare and hash by id
 * alone. The share methods fall back from the social share URL to the item URL, and the duration
 * is formatted as a clock string.
 */
package com.belravel.common.android.model;

import android.text.TextUtils;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.Locale;

/**
 * One media item (video, audio or article) as the feeds give it: a MediaItem element whose
 * attributes hold the values.
 */
public class MediaItem implements Serializable, ShareData {

    public enum Type {
        VIDEO, AUDIO, ARTICLE;

        /**
         * Matches case-insensitively; null or an unrecognised name yields ARTICLE, so a bad feed
         * value never leaves type null.
         */
        public static Type fromString(String type) {
            for (Type t : values()) {
                if (t.name().equalsIgnoreCase(type)) return t;
            }
            return ARTICLE;
        }

        public static String toCardLabel(Type type) {
            // A null type gives an empty label instead of throwing.
            return type == null ? "" : type.name();
        }
    }

    public static class Social implements Serializable {
        public boolean isShareable;
        public String shareUrl;
    }

    public static class CardData implements Serializable {
        public String clickthroughURL;
    }

    public String id;
    public String groupId;
    public String title;
    public String author;
    public String description;
    /**
     * Default for the no-argument constructor; the Node constructor always overwrites it.
     */
    public Type type = Type.ARTICLE;
    public String url;
    public String fullImageUrl;
    public long durationMillis;
    public boolean live_event;
    public boolean live_now;
    public String ad_channel;
    public String ad_tag_url;
    public String adobeAnalyticsId;
    public String publisher;
    public Social social = new Social();
    public CardData cardData = new CardData();
    private String resourceMajor;
    private String resourceMinor;

    public MediaItem() {
    }

    public MediaItem(Node node) {
        id = node.getAttributeWithName("Id");
        groupId = node.getAttributeWithName("GroupId");
        title = text(node, "Title");
        author = text(node, "Author");
        description = text(node, "Description");
        type = Type.fromString(node.getAttributeWithName("Type"));
        url = node.getAttributeWithName("Url");
        fullImageUrl = node.getAttributeWithName("ImageUrl");
        String seconds = node.getAttributeWithName("Duration");
        // Duration arrives in whole seconds, so "90" becomes 90000 ms. Empty or missing gives 0,
        // and a non-numeric value throws NumberFormatException out of the constructor.
        durationMillis = TextUtils.isEmpty(seconds) ? 0L : Long.parseLong(seconds.trim()) * 1000L;
        live_event = node.getBooleanAttributeWithName("LiveEvent");
        live_now = node.getBooleanAttributeWithName("LiveNow");
        ad_channel = node.getAttributeWithName("AdChannel");
        ad_tag_url = node.getAttributeWithName("AdTagUrl");
        adobeAnalyticsId = node.getAttributeWithName("AdobeAnalyticsId");
        publisher = node.getAttributeWithName("Publisher");
        social.isShareable = node.getBooleanAttributeWithName("Shareable");
        social.shareUrl = node.getAttributeWithName("ShareUrl");
        cardData.clickthroughURL = node.getAttributeWithName("ClickthroughUrl");
        // resourceMinor mirrors the id; resourceMajor stays null until setResourceMajor is called.
        resourceMinor = id;
    }

    private static String text(Node node, String name) {
        String value = node.getAttributeWithName(name);
        // Missing attributes become empty strings, so title, author and description are never null
        // after Node parsing.
        return value == null ? "" : value;
    }

    public String getId() {
        return id;
    }

    public String getResourceMajor() {
        return resourceMajor;
    }

    public void setResourceMajor(String resourceMajor) {
        this.resourceMajor = resourceMajor;
    }

    public String getResourceMinor() {
        return resourceMinor;
    }

    /** m:ss, or h:mm:ss from an hour up. */
    public String getFormattedMediaDuration() {
        // Truncates to whole seconds. 3725000 ms gives 3725 s, shown as "1:02:05"; 125000 ms gives
        // "2:05". The leading unit is not zero-padded.
        long s = durationMillis / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    @Override
    public String getShareText() {
        return title;
    }

    @Override
    public String getShareUrl() {
        // Uses the social share URL unless it is null or empty, and otherwise the item's own url.
        return TextUtils.isEmpty(social.shareUrl) ? url : social.shareUrl;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by id only, so two items with null ids are equal; hashCode returns 0 for a
        // null id to stay consistent with this.
        return o instanceof MediaItem && TextUtils.equals(id, ((MediaItem) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
