/*
 * A card model with three constructors: parsing a Card element, wrapping a venue event or wrapping
 * an ad. getShadowCards expands a card into rows, and getMediaItem finds a row's item by its
 * carousel position.
 */
package com.belravel.nba.mobile.home.cards;

import android.content.Context;

import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.calendar.events.VenueEvent;
import com.belravel.nba.mobile.media.cache.SavedMediaCache;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of a card list: media items, the saved media, the live stream, an ad or an event.
 */
public class Card {

    public enum CardType {Single, Carousel}

    public enum ContentType {Media, SavedMedia, LiveStream, Ad, Event}

    public CardType cardType = CardType.Single;
    public ContentType contentType;
    public String analyticsId;
    /**
     * A Style built from an empty Node holds the defaults, so the event and ad constructors still
     * leave a non-null style.
     */
    public Style style = new Style(new Node());
    public final List<MediaItem> mediaItems = new ArrayList<>();
    public VenueEvent event;
    public AdsData.Ad ad;
    public boolean isDFPAd;

    /** A Card element of a card feed. A SavedMedia card holds the items saved on this device. */
    public Card(Node node, Context context) {
        if (node.hasAttributeWithName("Type")) {
            // Type must exactly match Single or Carousel; any other value makes valueOf throw
            // IllegalArgumentException.
            cardType = CardType.valueOf(node.getAttributeWithName("Type"));
        }
        String content = node.getAttributeWithName("ContentType");
        // A missing ContentType means Media, and a present one must match a name exactly.
        contentType = content == null ? ContentType.Media : ContentType.valueOf(content);
        analyticsId = node.getAttributeWithName("AnalyticsId");
        style = new Style(node.getChildWithName("Style"));
        if (contentType == ContentType.SavedMedia) {
            // Saved items come first, followed by any MediaItem children of the element.
            mediaItems.addAll(SavedMediaCache.getInstance(context).getSavedMediaItems());
        }
        for (Node item : node.getChildrenWithName("MediaItem")) {
            mediaItems.add(new MediaItem(item));
        }
        if (contentType == ContentType.Ad) {
            ad = new AdsData.Ad(node.getChildWithName("Ad"));
            // An ad with a non-null ad unit id is marked as DFP.
            isDFPAd = ad.adUnitId != null;
        }
    }

    public Card(VenueEvent event) {
        contentType = ContentType.Event;
        this.event = event;
    }

    public Card(AdsData.Ad ad, boolean isDFPAd) {
        contentType = ContentType.Ad;
        this.ad = ad;
        this.isDFPAd = isDFPAd;
    }

    /** The rows this card shows: one per media item of a media card, else one. */
    public List<ShadowCard> getShadowCards() {
        List<ShadowCard> rows = new ArrayList<>();
        // A Media card with 3 items gives rows at positions 0, 1 and 2. An Ad or Event card gives
        // one row at position 0, and a media card with no items gives none.
        boolean media = contentType == ContentType.Media || contentType == ContentType.SavedMedia;
        for (int i = 0; i < (media ? mediaItems.size() : 1); i++) {
            rows.add(new ShadowCard(this, i));
        }
        return rows;
    }

    public static MediaItem getMediaItem(ShadowCard card) {
        List<MediaItem> items = card.card.mediaItems;
        // Returns null when the position is past the list, as for the single row of an event card,
        // which has no items.
        return card.carouselPosition < items.size() ? items.get(card.carouselPosition) : null;
    }
}
