/*
 * Lets several listeners follow one platform VideoView: init installs the single prepared,
 * completion and error listeners the view allows and passes each event to every registered
 * PlayerCallback. play() starts playback and reports onPlay at once.
 */
package com.belravel.nba.mobile.video.ima;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * VideoView that reports play, prepared, completion and error to its {@link PlayerCallback}s.
 */
public class ImaVideoView extends VideoView implements VideoPlayerInterface {
    /**
     * Copy-on-write lets a callback add or clear callbacks while an event is being dispatched
     * without disturbing the loop.
     */
    private final List<PlayerCallback> callbacks = new CopyOnWriteArrayList<>();
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

    public ImaVideoView(Context context) {
        super(context);
        init();
    }

    public ImaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnPreparedListener(mp -> {
            // The seek listener can only be attached to the MediaPlayer handed over at prepare
            // time; one set later takes effect from the next prepare.
            mp.setOnSeekCompleteListener(onSeekCompleteListener);
            for (PlayerCallback callback : callbacks) callback.onPrepared();
        });
        setOnCompletionListener(mp -> {
            for (PlayerCallback callback : callbacks) callback.onCompleted();
        });
        setOnErrorListener((mp, what, extra) -> {
            for (PlayerCallback callback : callbacks) callback.onError();
            // Returning true marks the error as handled, so VideoView shows no error dialog and
            // the completion listener is not called.
            return true;
        });
    }

    /** Applied to the media player once it is prepared. */
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void play() {
        start();
        // onPlay is sent right after start(), even when the video is not yet prepared and playback
        // begins later.
        for (PlayerCallback callback : callbacks) callback.onPlay();
    }

    @Override
    public void addPlayerCallback(PlayerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeAllPlayerCallbacks() {
        callbacks.clear();
    }
}
