/*
 * Turns a list of filter-bar tabs into the pages of a swipeable pager. For each position it reads
 * that tab's list type, builds the matching screen fragment, and passes it values from the tab's
 * path, title and the query parameters of its action. Most branches also pass the action's
 * majorResource and minorResource parameters, which the fragments shown here store as analytics
 * resource arguments. After the fragment is built, a non-null league on the tab is added to its
 * arguments. Page count and titles are read from the same list, so that list sets both page order
 * and labels.
 */
package com.belravel.nba.mobile.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belravel.common.android.fragment.YinzSupportFragment;
import com.belravel.nba.mobile.depth.RedesignDepthChartFragment;
import com.belravel.nba.mobile.gamestats.drive.DriveFragment;
import com.belravel.nba.mobile.gamestats.plays.RedesignPlayByPlayFragment;
import com.belravel.nba.mobile.home.data.FilterBarTab;
import com.belravel.nba.mobile.injury.InjuryFragment;
import com.belravel.nba.mobile.media.news.RedesignNewsArticleFragment;
import com.belravel.nba.mobile.roster.RedesignCoachRosterFragment;
import com.belravel.nba.mobile.roster.RedesignSortRosterFragment;
import com.belravel.nba.mobile.roster.RedesignedRosterFragment;
import com.belravel.nba.mobile.standings.fragment.RedesignStandingsFragment;
import com.belravel.nba.mobile.statistics.RedesignTeamStatisticsFragment;
import com.belravel.nfl.eagles.R;

import java.util.List;

/**
 * As a FragmentStatePagerAdapter it may discard pages that scroll away and call getItem again
 * later, so getItem builds a new fragment on each call rather than caching one.
 */
public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {

    Context context;

    /**
     * Kept by reference as passed in; a null list yields zero pages from getCount.
     */
    private List<FilterBarTab> tabs;

    public HomeFragmentPagerAdapter(FragmentManager manager, List<FilterBarTab> tabs) {
        super(manager);
        this.tabs = tabs;
    }

    /**
     * Fallback page for any list type without its own case: it only shows the tab's title. The
     * title travels in the arguments under the key tab, so it is still there when the fragment is
     * recreated.
     */
    public static class DefaultFragment extends YinzSupportFragment {

        public static DefaultFragment newInstance(FilterBarTab filterBarTab) {
            DefaultFragment fragment = new DefaultFragment();

            Bundle args = new Bundle();
            args.putString("tab", filterBarTab.title);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);

            // The base-class view must contain test_text_view; otherwise findViewById returns null
            // and the setText call below throws.
            titleText = ((TextView) v.findViewById(R.id.test_text_view));
            titleText.setText(getArguments().getString("tab"));

            return v;
        }

        TextView titleText;

        @Override
        protected int getLayoutId() {
            return R.layout.aahome_test_frag;
        }
    }


    /**
     * Called whenever the pager needs the page at position, which indexes tabs directly and so
     * must be below getCount. Each case sets fragment once and the default catches every other
     * list type, so fragment is assigned on every path that reaches the league step.
     */
    @Override public Fragment getItem(int position) {
        FilterBarTab tab = tabs.get(position);

        Fragment fragment;

        switch (tab.list_type) {
            case WEBSITE:
                fragment = HomeWebsiteFragment.newInstance(tab.path, tab.title,
                        tab.getAction().getQueryParameter("majorResource"),
                        tab.getAction().getQueryParameter("minorResource"));
                break;

            case MEDIA:
                fragment = HomeMediaListFragment.newInstance(tab.path);
                break;

            case CARDS:
                fragment = CardListFragment.newInstance(tab.path, tab.getAction(),
                        tab.getAction().getQueryParameter("majorResource"),
                        tab.getAction().getQueryParameter("minorResource"));
                break;

            case ROSTER_CAROUSEL:
                fragment =  RedesignedRosterFragment.newInstance(
                    tab.getAction().getQueryParameter("majorResource"),
                    tab.getAction().getQueryParameter("minorResource"));
                break;

            case HIGHLIGHTS:
                fragment = HomeHighlightsFragment.newInstance(tab.title,
                        tab.getAction().getQueryParameter("majorResource"),
                        tab.getAction().getQueryParameter("minorResource"));
                break;

            // SCHEDULE and SCORES both fix the major resource to HOME and take the shared
            // GAMES_INLINE_ADS_DISABLED flag; only the title and action parameters vary per tab.
            case SCHEDULE:
                fragment =  HomeGamesFragment.newInstance("HOME", NBAHomeFragment.GAMES_INLINE_ADS_DISABLED, tab.title,
                        tab.getAction().getQueryParameter("majorResource"),
                        tab.getAction().getQueryParameter("minorResource"));
                break;
            case SCORES:
                fragment =  HomeScoreFragment.newInstance("HOME", NBAHomeFragment.GAMES_INLINE_ADS_DISABLED, tab.title,
                        tab.getAction().getQueryParameter("majorResource"),
                        tab.getAction().getQueryParameter("minorResource"));
                break;
            // LIVE and CAMS_LIVE share one branch and build the same camera list from the tab's
            // path.
            case LIVE:
            case CAMS_LIVE:
                fragment = LiveCamerasFragment.newInstance(tab.path, tab.title,
                        tab.getAction().getQueryParameter("majorResource"),
                        tab.getAction().getQueryParameter("minorResource"));
                break;

            case EVENTS:
                fragment = EventCardsListFragment.newInstance(tab.path, tab.title,
                        tab.getAction().getQueryParameter("majorResource"),
                        tab.getAction().getQueryParameter("minorResource"));
                break;
            case DRIVES:
                // The game comes from the action's gameId parameter rather than from the tab's
                // path.
                fragment = DriveFragment.newInstance(tab.getAction().getQueryParameter("gameId"), tab.title,
                        tab.getAction().getQueryParameter("majorResource"),
                        tab.getAction().getQueryParameter("minorResource"));
                break;
            case AGGREGATE:
                // AGGREGATE is built only from mediaPath and card_path, with no title or analytics
                // parameters.
                fragment = MixedMediaListFragment.newInstance(tab.mediaPath, tab.card_path);
                break;
            case INJURY:
                // The header flag is fixed to true for every injury tab; the team comes from the
                // action's teamID parameter.
                boolean showHeader = true;
                fragment = InjuryFragment.createFragment(1, tab.getAction().getQueryParameter("teamID"), showHeader,
                        tab.title,
                        tab.getAction().getQueryParameter("majorResource"),
                        tab.getAction().getQueryParameter("minorResource"));
                break;
            case STANDINGS:
                fragment =  RedesignStandingsFragment.newInstance(tab.title,
                        tab.getAction().getQueryParameter("majorResource"),
                        tab.getAction().getQueryParameter("minorResource"));
                break;
            case COACHES:
                fragment =  RedesignCoachRosterFragment.getInstance(tab.getAction().getQueryParameter("query_string"), tab.title,
                        tab.getAction().getQueryParameter("majorResource"),
                        tab.getAction().getQueryParameter("minorResource"));
                break;
            case TEAM_STATS:
                fragment =  RedesignTeamStatisticsFragment.getInstance(tab.title,
                        tab.getAction().getQueryParameter("majorResource"),
                        tab.getAction().getQueryParameter("minorResource"));
                break;
            case DEPTH:
                fragment =  RedesignDepthChartFragment.getInstance(    tab.getAction().getQueryParameter("teamID"),
                       tab.getAction().getQueryParameter("preset"), tab.title,
                       tab.getAction().getQueryParameter("majorResource"),
                       tab.getAction().getQueryParameter("minorResource"));
                break;
            case PLAYER_CARDS:
                // Sort buttons default to shown when showSortButtons is absent or empty; otherwise
                // Boolean.parseBoolean decides, so true in any letter case shows them and any
                // other text, such as yes or 1, hides them.
                boolean showSortButtons = !TextUtils.isEmpty(tab.getAction().getQueryParameter("showSortButtons")) ?
                        Boolean.parseBoolean(tab.getAction().getQueryParameter("showSortButtons")) : true;
                fragment =  RedesignSortRosterFragment.getInstance(    tab.getAction().getQueryParameter("teamID"),
                        tab.getAction().getQueryParameter("preset"), showSortButtons);
                break;
            case NEWS:
                fragment =  RedesignNewsArticleFragment.getInstance(
                        tab.getAction().getQueryParameter("GameBoxUrl"), tab.title,
                        tab.getAction().getQueryParameter("majorResource"),
                        tab.getAction().getQueryParameter("minorResource"));
                break;
            case PLAY_BY_PLAY:
                fragment =  RedesignPlayByPlayFragment.newInstance(tab.getAction().getQueryParameter("GamePlaysUrl"), tab.title,
                        tab.getAction().getQueryParameter("majorResource"),
                        tab.getAction().getQueryParameter("minorResource"));
                break;
            // Covers every list type without a case above, giving a page that displays just the
            // tab title.
            default: fragment = DefaultFragment.newInstance(tab);
                break;

        }
        // The league goes into the fragment's own argument bundle when one exists, keeping keys
        // the factory already set; a fragment built without arguments gets a new bundle holding
        // only the league. Tabs with a null league add nothing.
        if (tab.league != null) {
            if (fragment.getArguments() != null) {
                fragment.getArguments().putString("loading fragment league param", tab.league);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("loading fragment league param", tab.league);
                fragment.setArguments(bundle);
            }
        }

        return fragment;
    }

    @Override public int getCount() {
        return tabs != null ? tabs.size() : 0;
    }

    /**
     * Titles come from the same list as getItem, so the title and the page at a position always
     * belong to the same tab.
     */
    @Override public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }
}
