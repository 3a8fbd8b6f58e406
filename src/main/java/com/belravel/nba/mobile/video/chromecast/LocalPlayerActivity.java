/*
 * Opens one media item full screen with no ad step: onCreate reads the item from the launching
 * intent, makes a new ImaVideoView the whole content view, titles the screen from the item and
 * starts playback. The analytics strings are read from the same extra keys ImaVideoPlayerActivity
 * uses, so a launcher fills them the same way.
 */
package com.belravel.nba.mobile.video.chromecast;

import android.os.Bundle;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity;
import com.belravel.nba.mobile.video.ima.ImaVideoView;

/**
 * Plays the item it is handed, full screen and without an ad.
 */
public class LocalPlayerActivity extends YinzActivity {
    public static final String EXTRA_MEDIA_ITEM = "chromecast plyaer activity media item extra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a MediaItem under EXTRA_MEDIA_ITEM; without one, item is null and
        // the following lines throw.
        MediaItem item = (MediaItem) getIntent().getSerializableExtra(EXTRA_MEDIA_ITEM);
        ImaVideoView videoView = new ImaVideoView(this);
        setContentView(videoView);
        setTitle(item.title);
        videoView.setVideoPath(item.url);
        videoView.play();
    }

    @Override
    public String getAnalyticsMajorString() {
        return getIntent().getStringExtra(ImaVideoPlayerActivity.EXTRA_ANALYTICS_MAJOR_RES);
    }

    @Override
    public String getAnalyticsMinorString() {
        return getIntent().getStringExtra(ImaVideoPlayerActivity.EXTRA_ANALYTICS_MINOR_RES);
    }
}
