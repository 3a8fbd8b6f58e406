/*
 * Shows highlight clips in a vertical list grouped by section. Loaded HighlightData is flattened
 * into rows, each section header followed by its highlights, and handed to the adapter. When there
 * are no sections at all, a single placeholder row shows the data's unavailable text and image. It
 * registers with a parent fragment or activity that provides inline ads, in the same way as the
 * games list.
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
import com.belravel.nba.mobile.live.highlights.data.Highlight;
import com.belravel.nba.mobile.live.highlights.data.HighlightData;
import com.belravel.nba.mobile.live.highlights.data.HighlightSection;
import com.belravel.nba.mobile.live.highlights.list.HighlightRecyclerAdapter;
import com.belravel.nba.mobile.live.highlights.list.HighlightRow;
import com.belravel.nfl.eagles.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;

public class HomeHighlightsFragment extends RxLoadingFragment<HighlightData> implements InlineAdConsumer {

    /**
     * The title and analytics parameters use the same argument keys as HomeGamesFragment, and
     * getAnalyticsMajorString reads them back.
     */
    public static HomeHighlightsFragment newInstance(String title, String actionMajorResourceParam, String actionMinorResourceParam) {

        Bundle args = new Bundle();
        args.putString("FRAGMENT TITLE", title);
        args.putString("EXTRA ANALYTICS RESOURCE MAJOR", actionMajorResourceParam);
        args.putString("EXTRA ANALYTICS RESOURCE MINOR", actionMinorResourceParam);

        HomeHighlightsFragment fragment = new HomeHighlightsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    RecyclerView list;

    HighlightRecyclerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_recycler_fragment, container, false);
        list = (RecyclerView) view.findViewById(R.id.home_screen_recycler);

        // The adapter is made with the view and given the inherited leagueParam.
        adapter = new HighlightRecyclerAdapter(getContext(), leagueParam);

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return view;
    }

    /**
     * Registers as an ad consumer with the parent fragment, the activity, or both, whichever
     * implement InlineAdsProvider; onDetach undoes each registration.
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
        // fromCallable defers the resource lookup until subscription.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getString(R.string.LOADING_PATH_HIGHLIGHTS);
            }
        });
    }

    private ArrayList<HighlightRow> highlightRows;

    @Override
    protected void onDataAvailable(HighlightData data) {

        // A fresh list is built on every load, so rows from an earlier load never remain.
        highlightRows = new ArrayList<>();

        // With no sections the loop below adds nothing, leaving this placeholder as the only row.
        if (data.size() == 0) {
            highlightRows.add(new HighlightRow(HighlightRow.Type.NO_HIGHLIGHTS, true, data.unavailable_text, data.unavailableImageUrl));
        }

        // Rows are flat: a header row per section, then one row per highlight. Sections A with two
        // clips and B with one give A, a1, a2, B, b1, five rows.
        for (HighlightSection section : data) {

            HighlightRow row = new HighlightRow(section);
            highlightRows.add(row);

            for (Highlight highlight : section) {

                HighlightRow highlightRow = new HighlightRow(highlight);

                highlightRows.add(highlightRow);
            }
        }

        adapter.setItems(highlightRows);

        // The redraw is posted to the UI thread; with no activity attached it is skipped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected Class<HighlightData> getClazz() {
        return HighlightData.class;
    }

    private AdsData.InlineAds inlineAds;

    @Override
    public void setAdData(AdsData.InlineAds ads) {

        inlineAds = ads;
    }

    /**
     * Prefers the action's major analytics parameter, then the title, then the base class's
     * analytics resource; empty strings count as missing.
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
