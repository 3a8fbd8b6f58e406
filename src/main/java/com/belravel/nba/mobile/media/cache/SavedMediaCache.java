/*
 * The process-wide instance loads the saved map from one JSON string in default SharedPreferences
 * on first use. Every store or remove rewrites that whole string. Reads come from memory only, and
 * getSavedMediaItems returns a copy in insertion order.
 */
package com.belravel.nba.mobile.media.cache;

import android.content.Context;
import android.preference.PreferenceManager;

import com.belravel.common.android.model.MediaItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Media saved for later, by id in the order saved: kept in memory and in SharedPreferences.
 */
public class SavedMediaCache {

    private static final String SAVED_MEDIA_ITEMS = "saved_media";
    private static SavedMediaCache mInstance;

    private final LinkedHashMap<String, MediaItem> savedItems;

    /**
     * Synchronized so that two first calls cannot build two caches. The context is read only when
     * the instance is first created.
     */
    public static synchronized SavedMediaCache getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SavedMediaCache(context);
        }
        return mInstance;
    }

    private SavedMediaCache(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(SAVED_MEDIA_ITEMS, "");
        LinkedHashMap<String, MediaItem> items = new Gson().fromJson(json,
                new TypeToken<LinkedHashMap<String, MediaItem>>() {
                }.getType());
        // Gson returns null for the empty default string, so a first run starts with an empty map.
        savedItems = items == null ? new LinkedHashMap<>() : items;
    }

    public boolean isMediaItemSaved(String id) {
        return savedItems.containsKey(id);
    }

    public List<MediaItem> getSavedMediaItems() {
        return new ArrayList<>(savedItems.values());
    }

    public void storeSelectedMedia(MediaItem item, Context context) {
        // Saving an id that is already present replaces the item but keeps its original place in
        // the order.
        savedItems.put(item.id, item);
        persist(context);
    }

    public void removeMediaItem(String id, Context context) {
        savedItems.remove(id);
        persist(context);
    }

    private void persist(Context context) {
        // apply writes in the background, and the in-memory map is already updated before it runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SAVED_MEDIA_ITEMS, new Gson().toJson(savedItems)).apply();
    }
}
