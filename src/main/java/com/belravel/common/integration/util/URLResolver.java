package com.belravel.common.integration.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.YCUrl;

/**
 * Turns a link into the screen that shows it. Subclasses say which Intent a link opens;
 * resolveUrl starts it.
 */
public abstract class URLResolver {

    public enum LaunchType {
        /** On top of the caller. */
        NORMAL,
        /** In place of the caller, which finishes. */
        REPLACE_TOP
    }

    /** The Intent that shows the link, or null when this resolver does not know it. */
    public abstract Intent getIntent(YCUrl url, Context context);

    /** Starts the screen for the link; false when there is none (or no Context to start it from). */
    public boolean resolveUrl(YCUrl url, Context context, LaunchType launchType) {
        if (url == null || url.toStringUrl() == null || context == null) {
            return false;
        }
        Intent intent = getIntent(url, context);
        if (intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (launchType == LaunchType.REPLACE_TOP && context instanceof Activity) {
            ((Activity) context).finish();
        }
        return true;
    }

    public boolean resolveUrl(YCUrl url, Context context) {
        return resolveUrl(url, context, LaunchType.NORMAL);
    }

    public boolean resolveUrl(String url, Context context) {
        return url != null && resolveUrl(new YCUrl(url), context, LaunchType.NORMAL);
    }
}
