package com.belravel.nba.mobile.video.ima;

/**
 * A video surface that plays a path and reports its playback events to callbacks.
 */
public interface VideoPlayerInterface {
    void play();

    void addPlayerCallback(PlayerCallback callback);

    void removeAllPlayerCallbacks();

    interface PlayerCallback {
        void onPlay();

        void onPrepared();

        void onCompleted();

        void onError();
    }
}
