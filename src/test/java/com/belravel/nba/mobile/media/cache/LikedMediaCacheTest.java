/*
 * Checks that liking and unliking a media item survive the cache being rebuilt, by clearing the
 * singleton before every call so each step goes through a new instance.
 */
package com.belravel.nba.mobile.media.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.belravel.common.android.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LikedMediaCacheTest {

    /** A fresh cache, as after a restart. */
    private static LikedMediaCache reloaded(Context context) {
        // Clearing the static instance makes getInstance build a new cache, so anything it reports
        // must have outlived the old instance.
        ReflectionHelpers.setStaticField(LikedMediaCache.class, "mInstance", null);
        return LikedMediaCache.getInstance(context);
    }

    @Test
    public void likesPersistAcrossInstances() {
        Context context = ApplicationProvider.getApplicationContext();
        MediaItem item = new MediaItem();
        item.id = "v1";
        // v1 is liked and then unliked through separate instances, each result checked by yet
        // another one.
        reloaded(context).storeLikedMedia(item, context);
        assertTrue(reloaded(context).isMediaItemLiked("v1"));
        reloaded(context).removeLikedMediaItem("v1", context);
        assertFalse(reloaded(context).isMediaItemLiked("v1"));
    }
}
