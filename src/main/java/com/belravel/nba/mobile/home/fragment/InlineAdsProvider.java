package com.belravel.nba.mobile.home.fragment;

/** Hands its inline ads to the registered consumers, at once if it has them, else when they load. */
public interface InlineAdsProvider {
    void registerInlineAdsConsumer(InlineAdConsumer consumer);

    void unregisterInlineAdsConsumer(InlineAdConsumer consumer);
}
