package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.Collections;

/**
 * Looks up off the main thread whether an item id was read (MediaActivity.markItemAsRead keeps the
 * ids) and shows the read overlay when it was, hides it when not.
 */
public class IsItemReadTask extends AsyncTask<String, Void, Boolean> {
    public static final String READ_MEDIA_ITEMS = "read_media_items";

    private final View overlay;
    private final Context context;

    public IsItemReadTask(View overlay, Context context) {
        this.overlay = overlay;
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(String... ids) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(READ_MEDIA_ITEMS, Collections.<String>emptySet()).contains(ids[0]);
    }

    @Override
    protected void onPostExecute(Boolean read) {
        overlay.setVisibility(read ? View.VISIBLE : View.GONE);
    }
}
