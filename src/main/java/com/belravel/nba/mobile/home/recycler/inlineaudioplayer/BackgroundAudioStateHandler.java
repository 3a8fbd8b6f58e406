/*
 * Lets callers stop inline audio; InlineAudioPlayer implements it.
 */
package com.belravel.nba.mobile.home.recycler.inlineaudioplayer;

public interface BackgroundAudioStateHandler {
    void stopAudioPlayBack();
}
