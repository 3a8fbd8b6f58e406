/*
 * Parses a card's Style element once into final fields: boolean flags, strings defaulted to empty,
 * a thumbnail corner radius and three raw colour strings. The colour getters turn those strings
 * into colours, with card colour resources as fallbacks. An empty Node yields every default.
 */
package com.belravel.nba.mobile.home.cards;

import android.content.Context;

import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.xml.Node;
import com.belravel.nfl.eagles.R;

/**
 * How a card shows its item: the attributes of the card's Style element. Missing flags are off.
 */
public class Style {

    public enum ThumbRadius {
        NONE(0), SMALL(4), LARGE(12);

        public final int radiusInDp;

        ThumbRadius(int radiusInDp) {
            this.radiusInDp = radiusInDp;
        }
    }

    public final boolean showTitleUppercase;
    public final boolean showMediaAuthor;
    public final boolean showMediaDescription;
    public final boolean showMediaTypeLabel;
    public final String mediaTypeIndicatorLabel;
    public final boolean liveIndicatorEnabled;
    public final boolean showDate;
    public final String sponsorLogoUrl;
    public final boolean inlineVideoEnabled;
    public final boolean showShareButton;
    public final boolean mediaBoldDateLabel;
    public final boolean mediaBoldTypeIndicator;
    public final ThumbRadius cardMediaThumbRadius;
    private final String primaryTextColor, secondaryTextColor, primaryTintColor;

    public Style(Node node) {
        showTitleUppercase = node.getBooleanAttributeWithName("TitleUppercase");
        showMediaAuthor = node.getBooleanAttributeWithName("ShowAuthor");
        showMediaDescription = node.getBooleanAttributeWithName("ShowDescription");
        showMediaTypeLabel = node.getBooleanAttributeWithName("ShowTypeLabel");
        // TypeLabel and SponsorLogoUrl become "" when absent, so callers can test for emptiness
        // without a null check.
        mediaTypeIndicatorLabel = orEmpty(node.getAttributeWithName("TypeLabel"));
        liveIndicatorEnabled = node.getBooleanAttributeWithName("LiveIndicator");
        showDate = node.getBooleanAttributeWithName("ShowDate");
        sponsorLogoUrl = orEmpty(node.getAttributeWithName("SponsorLogoUrl"));
        inlineVideoEnabled = node.getBooleanAttributeWithName("InlineVideo");
        showShareButton = node.getBooleanAttributeWithName("ShowShareButton");
        mediaBoldDateLabel = node.getBooleanAttributeWithName("BoldDate");
        mediaBoldTypeIndicator = node.getBooleanAttributeWithName("BoldTypeLabel");
        String radius = node.getAttributeWithName("ThumbRadius");
        // A missing ThumbRadius means NONE. Otherwise the value is trimmed and upper-cased before
        // valueOf, so " large" gives LARGE (12 dp), while an unknown name such as "medium" throws
        // IllegalArgumentException.
        cardMediaThumbRadius = radius == null ? ThumbRadius.NONE : ThumbRadius.valueOf(radius.trim().toUpperCase());
        // Colours are kept as the raw attribute strings, null when absent, and are converted only
        // when a getter is called with a Context.
        primaryTextColor = node.getAttributeWithName("PrimaryTextColor");
        secondaryTextColor = node.getAttributeWithName("SecondaryTextColor");
        primaryTintColor = node.getAttributeWithName("PrimaryTintColor");
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public int getCardPrimaryTextColor(Context context) {
        // Passes the stored string to UiUtils.colorFromHex with cards_primary_text_color as the
        // fallback resource.
        return UiUtils.colorFromHex(context, primaryTextColor, R.color.cards_primary_text_color);
    }

    public int getCardSecondaryTextColor(Context context) {
        // Same pattern, with the secondary text colour resource as fallback.
        return UiUtils.colorFromHex(context, secondaryTextColor, R.color.cards_secondary_text_color);
    }

    public int getCardPrimaryTintColor(Context context) {
        // Same pattern, with the primary tint colour resource as fallback.
        return UiUtils.colorFromHex(context, primaryTintColor, R.color.cards_tint_primary_color);
    }
}
