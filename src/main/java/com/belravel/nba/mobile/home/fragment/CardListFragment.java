/*
 * Loads one XML feed through the RxLoadingFragment base and turns its Card children into rows of a
 * CardsRecyclerViewAdapter shown in a grid. The base gets the feed's path from the fragment
 * arguments. The adapter is made in onCreateView, so onDataAvailable relies on the view existing
 * before data arrives. A ForceRefreshCardsListEvent on the RxBus reloads the feed, and the
 * subscription lasts from onCreateView to onDestroyView. When the feed has a Waistband and the
 * activity is a CardListFragmentHost, its title-bar colors, visibility and dynamic data are passed
 * to the activity.
 */
package com.belravel.nba.mobile.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.loading.RxLoadingFragment;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.accounts.events.ForceRefreshCardsListEvent;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.cards.CardListFragmentHost;
import com.belravel.nba.mobile.home.data.WaistbandData;
import com.belravel.nba.mobile.home.recycler.CardsRecyclerViewAdapter;
import com.belravel.nfl.eagles.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * A card feed (base url + path, "/preview" in preview mode): its Card elements shown as cards, and
 * its Waistband's title-bar style handed to a hosting CardListFragmentHost. Loads again on a
 * ForceRefreshCardsListEvent.
 */
public class CardListFragment extends RxLoadingFragment<Node> {
    /**
     * Bundle key of the loading path; the analytics names use the base class's keys.
     */
    private static final String LOADING_PATH = "card list loading path";

    private CardsRecyclerViewAdapter cardsAdapter;
    private Subscription refreshSubscription;

    /**
     * The bundle survives recreation, so the path is read back from it in getLoadingPathObservable
     * rather than held in a field.
     */
    public static CardListFragment newInstance(String loadingPath, YCUrl originalYcurl, String analyticsMajor, String analyticsMinor) {
        CardListFragment fragment = new CardListFragment();
        Bundle args = new Bundle();
        args.putString(LOADING_PATH, loadingPath);
        args.putString(ARG_ANALYTICS_MAJOR, analyticsMajor);
        args.putString(ARG_ANALYTICS_MINOR, analyticsMinor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.card_list_fragment, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.card_activity_recycler_view);
        cardsAdapter = new CardsRecyclerViewAdapter(getContext(), getActivity(), getAnalyticsMajorString(), leagueParam);
        recyclerView.setAdapter(cardsAdapter);
        // The span count is a resource integer, so it can differ per screen configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.home_screen_span_count)));
        // The event is consumed here, so a list made later does not load twice.
        refreshSubscription = RxBus.getInstance().register(ForceRefreshCardsListEvent.class, event -> {
            RxBus.getInstance().removeLastStickyEvent();
            load();
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the subscription made in each onCreateView, so a recreated view does not leave
        // an extra listener calling load.
        refreshSubscription.unsubscribe();
    }

    @Override
    protected Observable<String> getLoadingPathObservable() {
        // Emits the one stored path; the base class loads it as a Node.
        return Observable.just(getArguments().getString(LOADING_PATH));
    }

    @Override
    protected Class<Node> getClazz() {
        return Node.class;
    }

    @Override
    protected void onDataAvailable(Node data) {
        List<Card> cards = new ArrayList<>();
        // Each Card element becomes one Card in document order. A feed with none gives an empty
        // list, which still clears the adapter below.
        for (Node cardNode : data.getChildrenWithName("Card")) {
            cards.add(new Card(cardNode, requireContext()));
        }
        if (data.hasChildWithName("Waistband") && getActivity() instanceof CardListFragmentHost) {
            WaistbandData waistband = new WaistbandData(data.getChildWithName("Waistband"));
            ((CardListFragmentHost) getActivity()).applyTitlebarStyling(waistband.getTitlebarBackgroundColor(requireContext()),
                    waistband.getTitlebarTextColor(requireContext()), waistband.showTitlebar(), waistband.getDynamicTitleBarData());
        }
        // setCards only replaces the adapter's rows, so notifyDataSetChanged is needed for the
        // list to redraw them.
        cardsAdapter.setCards(cards.toArray(new Card[0]));
        cardsAdapter.notifyDataSetChanged();
    }
}
