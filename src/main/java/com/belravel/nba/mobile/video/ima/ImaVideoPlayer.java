package com.belravel.nba.mobile.video.ima;

/**
 * Listeners of the IMA playback: the preroll is over (or skipped) and the content has ended.
 */
public interface ImaVideoPlayer {
    interface OnAdCompleteListener {
        void onAdComplete();
    }

    interface OnContentCompleteListener {
        void onContentComplete();
    }
}
