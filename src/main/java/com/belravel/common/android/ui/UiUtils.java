package com.belravel.common.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

public class UiUtils {

    /**
     * The colour of a "#RRGGBB"/"#AARRGGBB" text (the '#' may be left out); the default colour
     * resource when the text is null, blank or not a colour.
     */
    public static int colorFromHex(Context context, String hex, int defaultColorRes) {
        if (hex != null && !hex.trim().isEmpty()) {
            String value = hex.trim();
            try {
                return Color.parseColor(value.startsWith("#") ? value : "#" + value);
            } catch (IllegalArgumentException ignored) {
                // falls back to the default colour below
            }
        }
        return ContextCompat.getColor(context, defaultColorRes);
    }

    /** Density-independent pixels to pixels on this device's display. */
    public static int dpToPixels(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
