package com.belravel.nba.mobile.home.fragment;

import com.belravel.common.android.ads.AdsData;

/** A list that places inline ads among its items once they are handed over. */
public interface InlineAdConsumer {
    void setAdData(AdsData.InlineAds inlineAds);
}
