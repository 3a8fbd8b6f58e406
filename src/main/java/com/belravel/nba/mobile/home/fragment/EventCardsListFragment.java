/*
 * Shows a grid of event cards loaded as an XML Node from a configurable URL, and splices inline ad
 * cards into that list when an ad provider supplies them. The loading base class asks
 * getLoadingUrlObservable for the URL and hands the result to onDataAvailable, which turns each
 * Event child into a Card. Ads arrive through setAdData once the fragment has registered in
 * onResume with its parent fragment or activity, and it unregisters in onPause. Event data and ads
 * can come in either order: whichever arrives second triggers populateEventsInlineAds, and
 * populatedInlineAds stops the ads from being inserted twice into the same data.
 */
package com.belravel.nba.mobile.home.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.loading.RxLoadingFragment;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.calendar.events.VenueEvent;
import com.belravel.nba.mobile.calendar.events.db.EventDataHelper;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.recycler.CardsRecyclerViewAdapter;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;
import com.belravel.nfl.eagles.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EventCardsListFragment extends RxLoadingFragment<Node> implements InlineAdConsumer {

    private RecyclerView recyclerView;
    private CardsRecyclerViewAdapter cardsAdapter;
    /**
     * Cards currently given to the adapter; once ads are merged it holds the ad cards as well.
     */
    private Card[] eventData;

    private AdsData.InlineAds inlineAds;
    /**
     * True once ads have been merged into the current eventData; it is reset whenever new data
     * arrives.
     */
    private boolean populatedInlineAds;

    private static final String LOADING_PATH = "card fragment loading path";
    private static final String ANALYTICS_MAJOR = "card fragment analytics major";
    String relativeLoadingPath;
    String analyticsMajor;

    public static EventCardsListFragment newInstance(String relative_loading_path, String title, String analytics_major, String analytics_minor) {
        EventCardsListFragment fragment = new EventCardsListFragment();
        Bundle args = new Bundle();
        // The path is stored only when it is non-empty, so a missing or empty path leads to the
        // default event list URL.
        if(!TextUtils.isEmpty(relative_loading_path))
            args.putString(LOADING_PATH, relative_loading_path);
        args.putString("FRAGMENT TITLE", title);
        args.putString("EXTRA ANALYTICS RESOURCE MAJOR", analytics_major);
        args.putString("EXTRA ANALYTICS RESOURCE MINOR", analytics_minor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DLog.v("HOME_EVENTS","onCreate");
        if(getArguments()!=null){
            // An empty default makes getLoadingUrlObservable fall back to the /Event/List path.
            relativeLoadingPath=getArguments().getString(LOADING_PATH, "");
            analyticsMajor = getArguments().getString(ANALYTICS_MAJOR, "CARDS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DLog.v("HOME_EVENTS","in populateViews");

        View rootView = inflater.inflate(R.layout.card_list_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.card_activity_recycler_view);

        cardsAdapter = new CardsRecyclerViewAdapter(getContext(), getActivity(), getAnalyticsMajorString(), leagueParam);
        recyclerView.setAdapter(cardsAdapter);
        int spanCount = getResources().getInteger(R.integer.home_screen_span_count);
        // Starts as a plain grid; populateEventsInlineAds swaps in a staggered grid once ad cards
        // are present.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(HiddenSettingsActivity.isInPreviewMode)
            Toast.makeText(getActivity(), "Preview mode enabled!", Toast.LENGTH_SHORT).show();

        // If both the parent fragment and the activity are providers, the fragment registers with
        // both, and onPause removes each of these registrations.
        if(getParentFragment() != null && getParentFragment() instanceof InlineAdsProvider)
            ((InlineAdsProvider)getParentFragment()).registerInlineAdsConsumer(this);

        if(getActivity() != null && getActivity() instanceof InlineAdsProvider)
            ((InlineAdsProvider)getActivity()).registerInlineAdsConsumer(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getParentFragment() != null && getParentFragment() instanceof InlineAdsProvider)
            ((InlineAdsProvider)getParentFragment()).unregisterInlineAdsConsumer(this);

        if(getActivity() != null && getActivity() instanceof InlineAdsProvider)
            ((InlineAdsProvider)getActivity()).unregisterInlineAdsConsumer(this);
    }

    @Override
    protected void onDataAvailable(Node data) {
        // New data starts without ads, so any ads already held in inlineAds are merged again into
        // the fresh list below.
        populatedInlineAds = false;
        ArrayList<Card> local_data = new ArrayList<>();
        ArrayList<VenueEvent> venueEvents = new ArrayList<>();
        Node eventsNode = data.getChildWithName("Events");

        for(Node eventNode : eventsNode.getChildrenWithName("Event")){
            try {
                VenueEvent venueEvent = new VenueEvent(eventNode);
                // Collected so the stored events can be updated below when needed
                venueEvents.add(venueEvent);
                local_data.add(new Card(venueEvent));
            } catch (ParseException e) {
                // An event that fails to parse is logged and left out; the rest still become
                // cards.
                DLog.v("ParseException parsing event");
            }
        }

        // The parsed events are written to the local event store only when EventDataHelper reports
        // that an update is needed. The work runs on the io scheduler, and the result is only
        // logged on the main thread.
        if(getContext() != null && EventDataHelper.eventsNeedUpdated(getContext())) {
            EventDataHelper.getUpdateEventListObservable(getContext(), venueEvents).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    DLog.v("EventData", "even data updated");
                }
            });
        }

        eventData = local_data.toArray(new Card[local_data.size()]);

        // When ads are already known, merging them also sets the adapter. Without ads, the plain
        // cards are shown now and the ads are merged later in setAdData.
        if(inlineAds != null) {
            populateEventsInlineAds();
        } else {
            cardsAdapter.setCards(eventData);

            if (getActivity() != null) {
                // The adapter is notified on the UI thread through the activity; when no activity
                // is attached, no notification is sent.
                getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        cardsAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Ads go before the event at starting_index and before every later event whose index is a
     * multiple of frequency, cycling through inlineAds.ads. For example, with starting_index 1,
     * frequency 3, two ads and seven events, the list is event 0, ad 0, events 1 and 2, ad 1,
     * events 3 to 5, ad 0, event 6. Indexes count events, not positions after insertion. A
     * frequency of 0 gives only the starting ad, and a starting_index past the last event gives no
     * ads.
     */
    private void populateEventsInlineAds() {
        DLog.v("HOMECARDS", "In populateCardsInlineAds");
        final ArrayList<Card> tempArrayList = new ArrayList<>();
        int adCounter = 0;
        for (int i = 0; i < eventData.length; i++) {
            if (i == inlineAds.starting_index) {
                tempArrayList.add(new Card(inlineAds.ads[adCounter % inlineAds.ads.length], true));
                adCounter++;
            } else if (i > inlineAds.starting_index && inlineAds.frequency != 0 && ((i) % inlineAds.frequency == 0)) {
                tempArrayList.add(new Card(inlineAds.ads[adCounter % inlineAds.ads.length], true));
                adCounter++;
            }
            tempArrayList.add(eventData[i]);
        }

        // eventData is replaced by the merged list, which is why populatedInlineAds must stop a
        // second merge into it.
        eventData = tempArrayList.toArray(new Card[tempArrayList.size()]);
        cardsAdapter.setCards(eventData);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cardsAdapter.notifyDataSetChanged();
                    int spanCount = getResources().getInteger(R.integer.home_screen_span_count);
                    // Once ads are in the list, the layout switches to a staggered grid with the
                    // same span count.
                    StaggeredGridLayoutManager staggeredLayout = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(staggeredLayout);
                }
            });
        }

        populatedInlineAds = true;
    }

    @Override
    protected Class<Node> getClazz() {
        return Node.class;
    }

    @Override
    protected Observable<String> getLoadingUrlObservable() {
        // fromCallable builds the URL only on subscription, so the preview flag is read at that
        // moment. An empty path gives base_url + /Event/List, and a path of /Foo with preview on
        // gives base_url + /Foo/preview.
        return Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return TextUtils.isEmpty(relativeLoadingPath) ? getString(R.string.base_url) + "/Event/List" + (HiddenSettingsActivity.isInPreviewMode ?
                            "/preview" : "") : getString(R.string.base_url) + relativeLoadingPath + (HiddenSettingsActivity.isInPreviewMode ? "/preview" : "");
                }
            });
    }

    @Override
    public void setAdData(AdsData.InlineAds inlineAds) {
        this.inlineAds = inlineAds;
        // Merges at once only when data is already loaded and not yet merged; otherwise
        // onDataAvailable merges the stored ads when the data arrives.
        if(eventData != null && !populatedInlineAds)
            populateEventsInlineAds();
    }

    @Override
    public String getAnalyticsMajorString() {

        // Order of choice: the analytics major argument, then the fragment title, then the
        // getAnalyticsMajorResource string. Empty strings count as missing.
        if (getArguments() != null ){
            if(!TextUtils.isEmpty(getArguments().getString("EXTRA ANALYTICS RESOURCE MAJOR"))) {
                return getArguments().getString("EXTRA ANALYTICS RESOURCE MAJOR");
            }
            else if(!TextUtils.isEmpty(getArguments().getString("FRAGMENT TITLE"))){
                return getArguments().getString("FRAGMENT TITLE");
            }
        }
        return getResources().getString(getAnalyticsMajorResource());
    }

}
