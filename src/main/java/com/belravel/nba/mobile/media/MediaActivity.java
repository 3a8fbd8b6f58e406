package com.belravel.nba.mobile.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.home.recycler.IsItemReadTask;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Opens media items and remembers which ones were read.
 */
public class MediaActivity {
    public static void playMediaItem(Context context, MediaItem item, String analyticsMajor, String analyticsMinor) {
        playMediaItem(context, item, analyticsMajor, analyticsMinor, null);
    }

    /** Marks the item read; a video opens the player screen, any other item opens its link. */
    public static void playMediaItem(Context context, MediaItem item, String analyticsMajor, String analyticsMinor, String referrer) {
        markItemAsRead(item, context);
        if (item.type != MediaItem.Type.VIDEO) {
            YCUrlResolver.get().resolveUrl(item.url, context);
            return;
        }
        Intent intent = getPlayIntent(context, item, analyticsMajor, analyticsMinor, referrer);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The player screen for a video. The minor defaults to the item id; a referrer is reported as
     * the player's "appReferrer".
     */
    public static Intent getPlayIntent(Context context, MediaItem item, String analyticsMajor, String analyticsMinor, String referrer) {
        Intent intent = new Intent(context, ImaVideoPlayerActivity.class)
                .putExtra(ImaVideoPlayerActivity.EXTRA_ITEM, item)
                .putExtra(ImaVideoPlayerActivity.EXTRA_ANALYTICS_MAJOR_RES, analyticsMajor)
                .putExtra(ImaVideoPlayerActivity.EXTRA_ANALYTICS_MINOR_RES, analyticsMinor != null ? analyticsMinor : item.id);
        if (referrer != null) {
            intent.putExtra(ImaVideoPlayerActivity.EXTRA_NFL_DEEP_LINKING_REFERRER, referrer);
        }
        return intent;
    }

    /** The video a link describes: yinz://video?id=..&url=..&title=..&channel=.. */
    public static MediaItem getVideoItem(YCUrl url) {
        MediaItem item = new MediaItem();
        item.type = MediaItem.Type.VIDEO;
        item.id = url.getQueryParameter("id");
        item.url = url.getQueryParameter("url");
        item.title = url.getQueryParameter("title");
        item.ad_channel = url.getQueryParameter("channel");
        return item;
    }

    /** Adds the id to the read ids IsItemReadTask looks up. */
    public static void markItemAsRead(MediaItem item, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> ids = new HashSet<>(prefs.getStringSet(IsItemReadTask.READ_MEDIA_ITEMS, new HashSet<>()));
        ids.add(item.id);
        prefs.edit().putStringSet(IsItemReadTask.READ_MEDIA_ITEMS, ids).apply();
    }
}
