package com.belravel.nba.mobile.media.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.DLog;

import java.util.HashSet;

/**
 * LikedMediaCache acts as an in-memory cache of liked MediaItem stored in SharedPreferences
 * which plays the role of persistent storage.
 */
public class LikedMediaCache {

	//tag for use in DLog.v statements
	private final static String TAG = "Liked Media Cache";

	private static volatile LikedMediaCache mInstance;

	//key for liked Media Items in shared preferences
	private static final String LIKED_MEDIA_ITEMS = "liked_media";

	//liked items stored in-memory
	private final HashSet<String> likedItems;

	/**
	 * Returns a singleton instance of the LikedMediaCache
	 */
	public static LikedMediaCache getInstance(final Context context) {
		// The outer check skips locking once the instance exists; the inner check stops two racing
		// threads from both creating one.
		if (mInstance == null) {
			synchronized (LikedMediaCache.class) {
				if (mInstance == null) {
					// Only the first caller's context is used to load the set; later calls ignore
					// their context here.
					mInstance = new LikedMediaCache(context);
				}
			}
		}
		return mInstance;
	}

	private LikedMediaCache(final Context context) {
		likedItems = initLikedMediaItems(context);
	}

	/**
	 * Initialize liked media in-memory
	 */
	private HashSet<String> initLikedMediaItems(final Context context) {
		final SharedPreferences sharedPreferences
				= PreferenceManager.getDefaultSharedPreferences(context);

		// An absent key yields an empty string, which Gson parses to null; that case is turned
		// into an empty set below.
		String json = sharedPreferences.getString(LIKED_MEDIA_ITEMS, "");
		Gson gson = new Gson();

		try {
			HashSet<String> likedMediaItems = gson.fromJson(json,
					new TypeToken<HashSet<String>>() {
					}.getType());
			if (likedMediaItems == null) {
				likedMediaItems = new HashSet<>();
			}
			return likedMediaItems;
		} catch (JsonSyntaxException e) {
			Log.e(TAG, "Error retrieving liked media items!");
			e.printStackTrace();
		}
		return new HashSet<>();
	}

	/**
	 * Store the Liked media item in the persistent cache
	 */
	public void storeLikedMedia(final MediaItem item, final Context context) {
		// Duplicates are ignored by the set. The whole set is rewritten each time, and apply()
		// writes in the background.
		likedItems.add(item.id);
		DLog.v(TAG, "Liked Media Item : " + item.id);
		SharedPreferences sharedPreferences
				= PreferenceManager.getDefaultSharedPreferences(context);

		Gson gson = new Gson();
		String json = gson.toJson(likedItems);
		sharedPreferences.edit().putString(LIKED_MEDIA_ITEMS, json).apply();
	}

	/**
	 * Remove the Liked media item from the persistent cache
	 */
	public void removeLikedMediaItem(final String mediaID, final Context context) {
		likedItems.remove(mediaID);
		DLog.v(TAG, "Un-Liked Media Item : " + mediaID);
		SharedPreferences sharedPreferences
				= PreferenceManager.getDefaultSharedPreferences(context);

		Gson gson = new Gson();
		String json = gson.toJson(likedItems);
		sharedPreferences.edit().putString(LIKED_MEDIA_ITEMS, json).apply();
	}


	public boolean isMediaItemLiked(final String item) {
		// Answers from memory only; preferences are not read again.
		return likedItems.contains(item);
	}
}
