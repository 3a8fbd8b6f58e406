package com.belravel.nba.mobile.media;

/** An up-next row was tapped; index is the raw adapter position. */
public class VideoClickedEvent {
    public final int index;

    public VideoClickedEvent(int index) {
        this.index = index;
    }
}
