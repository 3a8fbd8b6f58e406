package com.belravel.nba.mobile.home.recycler;

import com.belravel.integrations.jalvilix.model.play.PlaybackUrlData;

/**
 * Keeps what view holders share across rebinds (the live stream's playback answer).
 */
public interface ViewHolderCacheProvider {
    PlaybackUrlData getPlaybackData();
}
