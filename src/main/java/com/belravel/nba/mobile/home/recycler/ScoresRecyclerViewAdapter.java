/*
 * Binds an array of Item values, each a GameItem or an AdItem, to two row layouts picked by
 * getItemViewType. setGames replaces the array without notifying the RecyclerView, so the caller
 * has to ask for a redraw itself. Ad rows load their image with Picasso tagged with this adapter,
 * and removeSubscriptions cancels those loads with that tag.
 */
package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.ads.AdsData;
import com.belravel.nba.mobile.gamestats.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingInlineAdView;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.eagles.R;
import com.squareup.picasso.Picasso;

/** The home games list: one row per game, opening its box score when tapped, with inline ad rows among them. */
public class ScoresRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int GAME = 0, AD = 1;

    /**
     * Common base of the row models. It carries nothing, and its subclass decides the row type.
     */
    public static abstract class Item {
    }

    public static class GameItem extends Item {
        final ScheduleGame game;

        public GameItem(ScheduleGame game) {
            this.game = game;
        }
    }

    public static class AdItem extends Item {
        final AdsData.Ad ad;

        public AdItem(AdsData.Ad ad) {
            this.ad = ad;
        }
    }

    private final LayoutInflater inflater;
    private final FragmentActivity activity;
    private final String major;
    /**
     * Starts empty, so getItemCount is 0 before setGames. setGames keeps the caller's array rather
     * than a copy.
     */
    private Item[] games = new Item[0];

    public ScoresRecyclerViewAdapter(Context context, FragmentActivity activity, String major, String league) {
        inflater = LayoutInflater.from(context);
        this.activity = activity;
        this.major = major;
    }

    public void setGames(Item[] games) {
        this.games = games;
    }

    /** Cancels the image loads still pending for the rows. */
    public void removeSubscriptions() {
        Picasso.get().cancelTag(this);
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an AdItem gets the GAME view type.
        return games[position] instanceof AdItem ? AD : GAME;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of the ad layout must be an AnalyticsReportingInlineAdView, because
        // onBindViewHolder casts itemView to it.
        View view = inflater.inflate(viewType == AD ? R.layout.home_ad_row : R.layout.home_game_row, parent, false);
        // A bare anonymous holder is enough because binding looks its views up by id on every
        // bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (games[position] instanceof AdItem) {
            AdsData.Ad ad = ((AdItem) games[position]).ad;
            AnalyticsReportingInlineAdView adView = (AnalyticsReportingInlineAdView) view;
            adView.major = major;
            adView.minor = ad.adUnitId;
            // The ad's reported position is the adapter index as text, counting game rows too. For
            // example, an ad in the third row reports "2".
            adView.position = String.valueOf(position);
            // An ad without an ad unit id is flagged as not a DFP ad.
            adView.isDFPAd = ad.adUnitId != null;
            ImageView image = view.findViewById(R.id.home_ad_image);
            // Visibility is set on every bind because a recycled row keeps the previous ad's
            // state.
            image.setVisibility(TextUtils.isEmpty(ad.imageUrl) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(ad.imageUrl)) {
                Picasso.get().load(ad.imageUrl).tag(this).into(image);
            }
            return;
        }
        // The teams line reads like "AAA (3-1) vs BBB (2-2)" for a home game, with " @ " for an
        // away game. The info line is the date, followed by two spaces and the result when there
        // is one.
        ScheduleGame game = ((GameItem) games[position]).game;
        ((TextView) view.findViewById(R.id.home_game_teams)).setText(team(game.team) + (game.home ? " vs " : " @ ") + team(game.opponent));
        ((TextView) view.findViewById(R.id.home_game_info)).setText(game.date + (TextUtils.isEmpty(game.result) ? "" : "  " + game.result));
        // The listener is set again on each bind, so a recycled row opens the box score of the
        // game it now shows.
        view.setOnClickListener(v -> YCUrlResolver.get().resolveUrl("yinz://boxscore?gameId=" + game.id, activity));
    }

    private static String team(ScheduleGame.Team team) {
        // A null team gives an empty string instead of "null", which leaves that side of the teams
        // line blank.
        return team == null ? "" : team.triCode + " (" + team.record + ")";
    }

    @Override
    public int getItemCount() {
        return games.length;
    }
}
