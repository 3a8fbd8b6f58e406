package com.belravel.nba.mobile.video.ima;

/**
 * The full-screen player an inline card video continues in. It reads the same extras as
 * {@link ImaVideoPlayerActivity}.
 */
public class FullScreenImaVideoPlayerActivity extends ImaVideoPlayerActivity {
}
