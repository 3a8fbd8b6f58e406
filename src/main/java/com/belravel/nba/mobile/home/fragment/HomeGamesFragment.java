/*
 * Shows a team's games in a vertical list and, when an inline ad configuration is supplied, mixes
 * ad rows in among them. Loaded schedule data arrives in onDataAvailable, which flattens all
 * sections into one array of game items. Ad data arrives separately through setAdData from a
 * parent fragment or activity the fragment registered with in onAttach. Either arrival order
 * works: whichever comes second leads to populateInlineAds, and the populatedAds flag stops a
 * second insertion into the same array.
 */
package com.belravel.nba.mobile.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.loading.RxLoadingFragment;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.schedule.data.GameSection;
import com.belravel.nba.mobile.gamestats.schedule.data.ScheduleData;
import com.belravel.nba.mobile.gamestats.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.home.recycler.ScoresRecyclerViewAdapter;
import com.belravel.nfl.eagles.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;

public class HomeGamesFragment extends RxLoadingFragment<Node> implements InlineAdConsumer {

    private final static String MAJOR = "games fragment major resource";
    private final static String INLINE_DISABLED = "games fragment inline ads disabled";

    /**
     * Everything travels in the argument bundle so it survives recreation of the fragment;
     * onCreate reads the two private keys back, so instances should be created through this
     * method.
     */
    public static HomeGamesFragment newInstance(String majorResource, boolean inlineAdsDisabled, String title, String actionMajorResourceParam, String actionMinorResourceParam) {
        HomeGamesFragment fragment = new HomeGamesFragment();
        Bundle args = new Bundle();
        args.putString(MAJOR, majorResource);
        args.putBoolean(INLINE_DISABLED, inlineAdsDisabled);

        args.putString("FRAGMENT TITLE", title);
        args.putString("EXTRA ANALYTICS RESOURCE MAJOR", actionMajorResourceParam);
        args.putString("EXTRA ANALYTICS RESOURCE MINOR", actionMinorResourceParam);

        fragment.setArguments(args);

        return fragment;
    }

    RecyclerView list;

    private String major;

    ScoresRecyclerViewAdapter adapter;

    private boolean inlineAdsDisabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        major = getArguments().getString(MAJOR);
        inlineAdsDisabled = getArguments().getBoolean(INLINE_DISABLED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_recycler_fragment, container, false);
        list = (RecyclerView) view.findViewById(R.id.home_screen_recycler);

        // A fresh adapter is made each time the view is created, using the major resource from the
        // arguments and the inherited leagueParam.
        adapter = new ScoresRecyclerViewAdapter(getContext(), getActivity(), major, leagueParam);

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return view;
    }

    /**
     * Releases the adapter's subscriptions; the null check covers a fragment destroyed before its
     * view was ever created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.removeSubscriptions();
        }
    }

    /**
     * Registers as an ad consumer with the parent fragment, the activity, or both, whichever
     * implement InlineAdsProvider; either may later call setAdData.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() != null && getParentFragment() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getParentFragment()).registerInlineAdsConsumer(this);
        }
        if (getActivity() != null && getActivity() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getActivity()).registerInlineAdsConsumer(this);
        }
    }

    /**
     * Mirrors onAttach so a detached fragment no longer receives ad data from either provider.
     */
    @Override public void onDetach() {
        super.onDetach();

        if (getParentFragment() != null && getParentFragment() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getParentFragment()).unregisterInlineAdsConsumer(this);
        }
        if (getActivity() != null && getActivity() instanceof InlineAdsProvider) {
            ((InlineAdsProvider)getActivity()).unregisterInlineAdsConsumer(this);
        }
    }


    @Override
    protected Observable<String> getLoadingPathObservable() {
        // fromCallable defers reading the string resource until subscription, so getString runs
        // then rather than when the observable is built.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getString(R.string.LOADING_PATH_GAME_HOME_LIST);
            }
        });
    }

    /**
     * Null until the first data load; holds plain game items, and after ads are inserted, the
     * mixed list of ads and games that the adapter shows.
     */
    private ScoresRecyclerViewAdapter.Item[] gamesData;

    @Override
    protected void onDataAvailable(Node data) {

        // The first pass only counts games so the item array can be sized exactly. It also stamps
        // the client team's triCode, name, full name, record and ladder onto each game's team
        // entry; games with no team entry are counted but left unchanged.
        ScheduleData scheduleData = new ScheduleData(data);

        int numItems = 0;
        for(GameSection scheduleSection : scheduleData) {
            for (final ScheduleGame scheduleGame : scheduleSection) {
                if (scheduleGame.team != null) {
                    scheduleGame.team.triCode = scheduleData.client.triCode;
                    scheduleGame.team.name = scheduleData.client.name;
                    scheduleGame.team.fullName = scheduleData.client.fullName;
                    scheduleGame.team.record = scheduleData.client.record;
                    scheduleGame.team.ladder = scheduleData.client.ladder;
                }
                numItems++;
            }
        }

        // A new load builds a fresh array without ads, so the flag is cleared to let
        // populateInlineAds insert ads again.
        populatedAds = false;

        gamesData = new ScoresRecyclerViewAdapter.Item[numItems];

        numItems = 0;
        for(GameSection scheduleSection : scheduleData) {
            for (final ScheduleGame scheduleGame : scheduleSection) {

                gamesData[numItems] = new ScoresRecyclerViewAdapter.GameItem(scheduleGame);

                numItems++;
            }
        }

        // If ad data has already arrived, populateInlineAds mixes in ads and hands the list to the
        // adapter; otherwise the plain games are shown now and ads are added when setAdData runs.
        if (inlineAds != null) {

            populateInlineAds();

        } else {

            adapter.setGames(gamesData);

            // The redraw is posted to the UI thread, since RecyclerView changes must happen there;
            // with no activity attached the redraw is skipped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    protected Class<Node> getClazz() {
        return Node.class;
    }

    private AdsData.InlineAds inlineAds;
    private boolean populatedAds;

    @Override
    public void setAdData(AdsData.InlineAds ads) {

        inlineAds = ads;

        // Ads that arrive before any data are only stored; onDataAvailable applies them later.
        if (gamesData != null && !populatedAds) {
            populateInlineAds();
        }
    }

    private void populateInlineAds() {

        // When ads are disabled, the games are shown as they are and populatedAds stays false.
        if (!inlineAdsDisabled) {
            DLog.v("INLINE", "In populateInlineAds");

            ArrayList<ScoresRecyclerViewAdapter.Item> list = new ArrayList<>();

            int adIndex = 0;
            // Each ad row goes before the game at its index: one at starting_index, then one at
            // every later index divisible by frequency, cycling through the ads. With 12 games,
            // starting_index 2, frequency 5 and two ads, ads land before games 2, 5 and 10 as ads
            // 0, 1, 0, giving 15 rows. A frequency of 0 yields only the first ad, and a
            // starting_index at or past the game count yields none.
            for (int i = 0; i < gamesData.length; i++) {

                if (i == inlineAds.starting_index) {
                    list.add(new ScoresRecyclerViewAdapter.AdItem(inlineAds.ads[adIndex % inlineAds.ads.length]));

                    adIndex++;
                } else if (i > inlineAds.starting_index && inlineAds.frequency != 0
                        && ( (i % inlineAds.frequency) == 0)) {

                    list.add(new ScoresRecyclerViewAdapter.AdItem(inlineAds.ads[adIndex % inlineAds.ads.length]));

                    adIndex++;
                }

                list.add(gamesData[i]);
            }

            // gamesData now includes the ad rows, which is why populatedAds must block another
            // pass over it.
            gamesData = list.toArray(new ScoresRecyclerViewAdapter.Item[]{});

            populatedAds = true;
        }

        adapter.setGames(gamesData);

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Prefers the action's major analytics parameter, then the tab title, and only then the base
     * class's analytics resource string; empty values count as missing.
     */
    @Override
    public String getAnalyticsMajorString() {
        if(getArguments()!=null) {
            if(!TextUtils.isEmpty(getArguments().getString("EXTRA ANALYTICS RESOURCE MAJOR"))) {
                return getArguments().getString("EXTRA ANALYTICS RESOURCE MAJOR");
            } else if(!TextUtils.isEmpty(getArguments().getString("FRAGMENT TITLE"))) {
                return getArguments().getString("FRAGMENT TITLE");
            }
        }
        return getResources().getString(getAnalyticsMajorResource());
    }
}
