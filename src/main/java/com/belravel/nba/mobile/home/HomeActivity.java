/*
 * Loads the home index into HomeData in loadWithNode, then populate builds the screen: title bar
 * styling, a pager over the waistband's card tabs and a row of tab TextViews that switch pages.
 * Swipes and taps both restyle the row through styleTabs. Inline ad consumers can register at any
 * time. Each gets the ads on registering and again after every populate, so consumers registered
 * before or after loading are both served.
 */
package com.belravel.nba.mobile.home;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.home.data.HomeData;
import com.belravel.nba.mobile.home.data.WaistbandData;
import com.belravel.nba.mobile.home.fragment.HomeFragmentPagerAdapter;
import com.belravel.nba.mobile.home.fragment.InlineAdConsumer;
import com.belravel.nba.mobile.home.fragment.InlineAdsProvider;
import com.belravel.nfl.eagles.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: loads the home index and shows its waistband's tabs, one page each, in a
 * ViewPager under a row of tab titles, styled from the waistband. Hands the index's inline ads to
 * the pages that show them.
 */
public class HomeActivity extends LoadingActivity implements InlineAdsProvider {

    protected HomeData homeData;
    protected ViewPager pager;
    private View tabScroll;
    private LinearLayout tabRow;
    private final List<InlineAdConsumer> adConsumers = new ArrayList<>();
    /**
     * The first eight tabs get fixed view ids; any tab past the eighth has none.
     */
    private static final int[] TAB_IDS = {R.id.home_tab_1, R.id.home_tab_2, R.id.home_tab_3, R.id.home_tab_4,
            R.id.home_tab_5, R.id.home_tab_6, R.id.home_tab_7, R.id.home_tab_8};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication application = (BaseApplication) getApplication();
        // Onboarding opens only on a fresh start, so recreating the activity, as on rotation, does
        // not open it again.
        if (savedInstanceState == null && application.onboardingNeedsShown()) {
            startActivity(application.getOnboardingIntent(this));
        }
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.home_activity);
        pager = findViewById(R.id.home_pager);
        tabScroll = findViewById(R.id.home_tab_scroll);
        tabRow = findViewById(R.id.home_tabs);
        // Tab taps call setCurrentItem, which also fires this listener, so swipes and taps share
        // one styling path.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                styleTabs(position);
            }
        });
    }

    @Override
    protected int getLoadingPath() {
        return R.string.LOADING_PATH_HOME;
    }

    /** The tabs are built once; returning to home keeps the page shown. */
    @Override
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    protected void loadWithNode(Node node) {
        homeData = new HomeData(node);
    }

    @Override
    protected void populate() {
        // When loading produced no HomeData, nothing is built and registered consumers get no ads.
        if (homeData == null) {
            return;
        }
        WaistbandData waistband = homeData.waistband;
        applyTitlebarStyling(waistband.getTitlebarBackgroundColor(this), waistband.getTitlebarTextColor(this), waistband.getDynamicTitleBarData());
        if (waistband.showTitlebar()) {
            showTitlebar();
        } else {
            hideTitlebar();
        }
        pager.setAdapter(new HomeFragmentPagerAdapter(getSupportFragmentManager(), waistband.cardTabs));
        // Clearing the row first keeps a repeated populate from doubling the tab titles.
        tabRow.removeAllViews();
        tabScroll.setBackgroundColor(waistband.getTabBGColor(this));
        tabScroll.setVisibility(waistband.hideTabs ? View.GONE : View.VISIBLE);
        int selected = 0;
        for (int i = 0; i < waistband.cardTabs.size(); i++) {
            final int position = i;
            TextView tab = new TextView(this);
            tab.setText(waistband.cardTabs.get(i).title);
            tab.setContentDescription(waistband.cardTabs.get(i).accessibilityText);
            tab.setGravity(Gravity.CENTER);
            // The 32 is in pixels, not scaled by screen density.
            tab.setPadding(32, 0, 32, 0);
            // Tab taps jump straight to the page, without the scroll animation.
            tab.setOnClickListener(v -> pager.setCurrentItem(position, false));
            if (i < TAB_IDS.length) {
                tab.setId(TAB_IDS[i]);
            }
            tabRow.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The last tab marked isDefault wins, and with none the first is selected. For
            // example, defaults at 1 and 3 select 3.
            if (waistband.cardTabs.get(i).isDefault) {
                selected = i;
            }
        }
        pager.setCurrentItem(selected, false);
        styleTabs(selected);
        // Loops over a copy, so a consumer that registers or unregisters during setAdData does not
        // break the iteration.
        for (InlineAdConsumer consumer : new ArrayList<>(adConsumers)) {
            handAds(consumer);
        }
    }

    /** Selected and unselected title colours, the indicator line under the selected tab, which is scrolled into view. */
    private void styleTabs(int selected) {
        WaistbandData waistband = homeData.waistband;
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            TextView tab = (TextView) tabRow.getChildAt(i);
            tab.setTextColor(i == selected ? waistband.getSelectedTabTextColor(this) : waistband.getUnselectedTabTextColor(this));
            // Unselected tabs get a null background, which clears an indicator left from an
            // earlier selection.
            LayerDrawable indicator = null;
            if (i == selected) {
                indicator = new LayerDrawable(new Drawable[]{new ColorDrawable(waistband.getTabIndicatorColor(this))});
                indicator.setLayerGravity(0, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
                // The indicator is a 6-pixel line pinned to the bottom and stretched across the
                // tab's width.
                indicator.setLayerHeight(0, 6);
            }
            tab.setBackground(indicator);
        }
        // Guards against an empty tab row, where selected is 0 but no child exists. Otherwise the
        // selected tab's left edge is scrolled to the start.
        if (selected < tabRow.getChildCount()) {
            tabScroll.scrollTo(tabRow.getChildAt(selected).getLeft(), 0);
        }
    }

    private void handAds(InlineAdConsumer consumer) {
        // Nothing is handed over before the data loads or when there are no inline ads. Consumers
        // already listed are covered by populate later.
        if (homeData != null && homeData.adsData.inlineAds != null) {
            consumer.setAdData(homeData.adsData.inlineAds);
        }
    }

    @Override
    public void registerInlineAdsConsumer(InlineAdConsumer consumer) {
        // A consumer is listed only once, yet each register call still hands it the ads.
        if (!adConsumers.contains(consumer)) {
            adConsumers.add(consumer);
        }
        handAds(consumer);
    }

    @Override
    public void unregisterInlineAdsConsumer(InlineAdConsumer consumer) {
        adConsumers.remove(consumer);
    }
}
