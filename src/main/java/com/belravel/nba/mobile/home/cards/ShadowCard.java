package com.belravel.nba.mobile.home.cards;

/**
 * One row of a card list: a card, or one item of a carousel card, with what its holder binds.
 */
public class ShadowCard {
    public final Card card;
    public final int carouselPosition;
    public final Card.ContentType contentType;
    public final Card.CardType cardType;
    public final String analyticsId;
    public final Style style;

    public ShadowCard(Card card, int carouselPosition) {
        this.card = card;
        this.carouselPosition = carouselPosition;
        contentType = card.contentType;
        cardType = card.cardType;
        analyticsId = card.analyticsId;
        style = card.style;
    }
}
