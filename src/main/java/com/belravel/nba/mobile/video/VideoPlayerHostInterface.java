package com.belravel.nba.mobile.video;

/**
 * The activity side of the player screen, told by the player when an ad or an item ends.
 */
public interface VideoPlayerHostInterface {
    void onAdCompleted();

    /** True when another item follows, so the player shows the up-next UI. */
    boolean onMediaCompleted();

    void onNextVideoRequested();

    boolean hasQueuedMedia();
}
