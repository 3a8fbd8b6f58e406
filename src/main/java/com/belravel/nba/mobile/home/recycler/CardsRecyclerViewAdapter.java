/*
 * Flattens each Card into its ShadowCard rows in setCards, then maps each row's content type to
 * one of four view types. Live stream, ad and event rows get their own holders, and every other
 * type gets a media holder. On bind, every holder except the live stream one first gets the
 * analytics names (list major, row analytics id, content type); media rows then get inline
 * playback wired in bindMedia. Through MiscDataProvider and ViewHolderCacheProvider it gives
 * holders the shared inline audio player, a weak activity reference and the playback data.
 */
package com.belravel.nba.mobile.home.recycler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.model.MediaItem;
import com.belravel.integrations.jalvilix.model.play.PlaybackUrlData;
import com.belravel.nba.mobile.calendar.events.VenueEvent;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.cards.ShadowCard;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingInlineAdView;
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer;
import com.belravel.nba.mobile.home.recycler.mediaviewholders.BaseMediaViewHolder;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.eagles.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Shows cards, one row per media item (a carousel card gives several), else one row per card:
 * media cards, the live stream, ads and events.
 */
public class CardsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements MiscDataProvider, ViewHolderCacheProvider {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. MEDIA is
     * also the default for any content type not listed.
     */
    private static final int MEDIA = 0, LIVE_STREAM = 1, AD = 2, EVENT = 3;

    /**
     * Weak, so holding the adapter does not keep a finished activity in memory.
     */
    private final WeakReference<Activity> activityRef;
    private final String analyticsMajor;
    private final List<ShadowCard> rows = new ArrayList<>();
    private PlaybackUrlData playbackData;

    public CardsRecyclerViewAdapter(Context context, FragmentActivity activity, String analyticsMajor, String league) {
        activityRef = new WeakReference<>(activity);
        this.analyticsMajor = analyticsMajor;
    }

    /**
     * Callers must call notifyDataSetChanged afterwards. E.g. cards giving 3 and 1 shadow cards
     * make 4 rows, in card order.
     */
    public void setCards(Card[] cards) {
        rows.clear();
        for (Card card : cards) {
            rows.addAll(card.getShadowCards());
        }
    }

    @Override
    public InlineAudioPlayer getInlineAudioManager() {
        return InlineAudioPlayer.INSTANCE;
    }

    @Override
    public WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    @Override
    public PlaybackUrlData getPlaybackData() {
        return playbackData;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows of one content type share a holder type, so RecyclerView can recycle holders
        // among them.
        switch (rows.get(position).contentType) {
            case LiveStream:
                return LIVE_STREAM;
            case Ad:
                return AD;
            case Event:
                return EVENT;
            default:
                return MEDIA;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case LIVE_STREAM:
                return new NFLLiveStreamViewHolder(inflater.inflate(R.layout.nfl_live_stream_card, parent, false), this);
            case AD:
                return new AdViewHolder(inflater.inflate(R.layout.card_inline_ad, parent, false));
            case EVENT:
                return new EventViewHolder(inflater.inflate(R.layout.card_event, parent, false));
            default:
                // Media holders get this adapter as their source of the audio player, activity and
                // playback data.
                final BaseMediaViewHolder holder = new BaseMediaViewHolder(inflater.inflate(R.layout.card_media, parent, false), this);
                // Inline playback shows in the card's inline area, over its image.
                holder.setInlineMediaPlaybackPreAction(() -> {
                    holder.getInlineMediaViewContainer().setVisibility(View.VISIBLE);
                    return Unit.INSTANCE;
                });
                // A paused player stays in the card, where a tap resumes it.
                holder.setInlineMediaPlaybackPauseAction(() -> Unit.INSTANCE);
                return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShadowCard row = rows.get(position);
        // The live stream holder binds from the adapter it was given, not from the row, and gets
        // no analytics names.
        if (holder instanceof NFLLiveStreamViewHolder) {
            ((NFLLiveStreamViewHolder) holder).bind();
            return;
        }
        BaseViewHolder cardHolder = (BaseViewHolder) holder;
        cardHolder.cardView.major = analyticsMajor;
        cardHolder.cardView.minor = row.analyticsId;
        // Set before bind, so a holder's bind can replace it through overrideAnalyticsTypeMinor.
        cardHolder.cardView.typeMinor = String.valueOf(row.contentType);
        if (holder instanceof BaseMediaViewHolder) {
            bindMedia((BaseMediaViewHolder) holder, row);
        } else {
            cardHolder.bind(row);
        }
    }

    /** With inline video on, a video or audio card plays in place; other cards open their item. */
    private void bindMedia(BaseMediaViewHolder holder, ShadowCard row) {
        // Hidden first, because a recycled holder may still show the inline area from an earlier
        // row's playback.
        holder.getInlineMediaViewContainer().setVisibility(View.GONE);
        holder.bind(row);
        MediaItem item = Card.getMediaItem(row);
        // Needs both the style flag and a video or audio item. E.g. a video with inline video off
        // keeps whatever click action bind left.
        if (item != null && row.style.inlineVideoEnabled && (item.type == MediaItem.Type.VIDEO || item.type == MediaItem.Type.AUDIO)) {
            View.OnClickListener inline = item.type == MediaItem.Type.VIDEO ? holder.getInlineVideoAction() : holder.getInlineAudioAction();
            holder.setCardOnClickAction(inline);
            // The image container gets the same action, so taps on the image also play inline.
            holder.itemView.findViewById(R.id.card_media_rounded_image_container).setOnClickListener(inline);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).onDetachedFromWindow();
        }
    }

    static class AdViewHolder extends BaseViewHolder {
        private final AnalyticsReportingInlineAdView adView;
        private final ImageView image;

        AdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.card_ad_view);
            image = itemView.findViewById(R.id.card_ad_image);
        }

        /** A direct ad shows its image and opens its link; a DFP unit keeps the placeholder. */
        @Override
        public void bind(ShadowCard card) {
            final AdsData.Ad ad = card.card.ad;
            adView.major = cardView.major;
            adView.minor = cardView.minor;
            adView.typeMinor = cardView.typeMinor;
            // The holder's position in this adapter at bind time, as text.
            adView.position = String.valueOf(getBindingAdapterPosition());
            adView.isDFPAd = card.card.isDFPAd;
            // Set first, so a recycled row does not show the previous ad's image while Picasso
            // loads or when this ad has none.
            image.setImageResource(R.drawable.card_ad_placeholder);
            if (!TextUtils.isEmpty(ad.imageUrl)) {
                // noPlaceholder leaves the placeholder set above visible until the image arrives.
                Picasso.get().load(ad.imageUrl).noPlaceholder().into(image);
            }
            // No click URL gives a null listener, which clears the previous ad's action.
            setCardOnClickAction(TextUtils.isEmpty(ad.clickUrl) ? null : v -> YCUrlResolver.get().resolveUrl(ad.clickUrl, context));
        }
    }

    static class EventViewHolder extends BaseViewHolder {
        private final TextView title, date, location;

        EventViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.card_event_title);
            date = itemView.findViewById(R.id.card_event_date);
            location = itemView.findViewById(R.id.card_event_location);
        }

        @Override
        public void bind(ShadowCard card) {
            final VenueEvent event = card.card.event;
            title.setText(event.title);
            // Short weekday, short month, day, then 12-hour time with an AM/PM marker.
            date.setText(DateFormat.format("EEE, MMM d h:mm a", event.date));
            location.setText(event.location);
            // An event without a URL gets a null listener, which clears the action of the event
            // this holder showed before.
            setCardOnClickAction(TextUtils.isEmpty(event.url) ? null : v -> YCUrlResolver.get().resolveUrl(event.url, context));
        }
    }
}
