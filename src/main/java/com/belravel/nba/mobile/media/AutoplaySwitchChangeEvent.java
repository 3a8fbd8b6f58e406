package com.belravel.nba.mobile.media;

/** The up-next autoplay switch was flipped. */
public class AutoplaySwitchChangeEvent {
    public final boolean isChecked;

    public AutoplaySwitchChangeEvent(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
