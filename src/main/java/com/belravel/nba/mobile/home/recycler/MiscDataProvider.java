package com.belravel.nba.mobile.home.recycler;

import android.app.Activity;

import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer;

import java.lang.ref.WeakReference;

/**
 * What media card holders get from their list: the shared inline audio player and the activity.
 */
public interface MiscDataProvider {
    InlineAudioPlayer getInlineAudioManager();

    WeakReference<Activity> getActivityRef();
}
