package com.belravel.nba.mobile.video;

import com.belravel.common.android.model.MediaItem;

/**
 * The player side of the player screen: the host activity hands it items and asks whether an ad runs.
 */
public interface VideoPlayerClientInterface {
    void playMedia(MediaItem mediaItem);

    void cleanup();

    boolean isAdPlaying();
}
