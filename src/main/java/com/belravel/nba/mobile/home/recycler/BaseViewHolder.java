/*
 * Base for card rows. It caches the item view's context and an inflater, and carries the analytics
 * names in a CardViewData that the adapter sets before bind. It applies a Style by reading three
 * colors from it and passing each to a hook. The color hooks and onDetachedFromWindow do nothing
 * here, so subclasses override only the ones they need.
 */
package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.cards.ShadowCard;
import com.belravel.nba.mobile.home.cards.Style;

/**
 * A card list row. Its adapter fills {@link #cardView} with the list's analytics names before bind.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /** The analytics names of the card this holder shows. */
    public static class CardViewData {
        public String major;
        public String minor;
        public String typeMinor;
        public boolean isInlineVideo;
        public final AnalyticsReporter redesignAnalyticsReporter = new AnalyticsReporter();
    }

    public static class AnalyticsReporter {
        /** "content type:analytics id:position:item id". */
        public String buildAnalyticsTypeMinor(Card.ContentType contentType, String analyticsId, int carouselPosition, String mediaItemId) {
            // E.g. analytics id "a1", position 2 and item "m9" give "…:a1:2:m9" after the content
            // type; a null part appears as "null".
            return contentType + ":" + analyticsId + ":" + carouselPosition + ":" + mediaItemId;
        }
    }

    public final Context context;
    public final LayoutInflater inflater;
    public final CardViewData cardView = new CardViewData();

    public BaseViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        inflater = LayoutInflater.from(context);
    }

    public abstract void bind(ShadowCard card);

    public void overrideAnalyticsTypeMinor(String typeMinor) {
        // Lasts until the next bind, where the adapter sets the type name again before calling
        // bind.
        cardView.typeMinor = typeMinor;
    }

    public void setCardOnClickAction(View.OnClickListener action) {
        // A null listener drops any earlier click action from this recycled row.
        itemView.setOnClickListener(action);
    }

    public void updateStyling(Style style) {
        updateCardPrimaryTextColor(style.getCardPrimaryTextColor(context));
        updateCardSecondaryTextColor(style.getCardSecondaryTextColor(context));
        updateCardPrimaryTintColor(style.getCardPrimaryTintColor(context));
    }

    public void updateCardPrimaryTextColor(int color) {
    }

    public void updateCardSecondaryTextColor(int color) {
    }

    public void updateCardPrimaryTintColor(int color) {
    }

    /** Called by the adapter when the row leaves the window. */
    public void onDetachedFromWindow() {
    }
}
