// Stand-in for the cardboard VR player library's configuration, which can't be had here: keeps the
// app's title, colours and disclaimer, and resolves the VR feature's links to the stand-in VR screen.
package com.belravel.vrplayer.config;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.vrplayer.VRPlayerActivity;

public class Config {
    private static String activityTitle;
    private static int primaryColor, secondaryColor, disclaimerString;

    public static void setActivityTitle(String title) {
        activityTitle = title;
    }

    public static void setPrimaryColor(int colorResId) {
        primaryColor = colorResId;
    }

    public static void setSecondaryColor(int colorResId) {
        secondaryColor = colorResId;
    }

    public static void setDisclaimerString(int stringResId) {
        disclaimerString = stringResId;
    }

    public static String getActivityTitle() {
        return activityTitle;
    }

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static int getSecondaryColor() {
        return secondaryColor;
    }

    public static int getDisclaimerString() {
        return disclaimerString;
    }

    /** Opens links whose feature (host) is the given one, e.g. "yinz://vr?url=..." for "vr", in the VR screen. */
    public static URLResolver getURLResolver(final String feature) {
        return new URLResolver() {
            @Override
            public Intent getIntent(YCUrl url, Context context) {
                if (!feature.equalsIgnoreCase(url.getHost())) {
                    return null;
                }
                return new Intent(context, VRPlayerActivity.class).putExtra(VRPlayerActivity.EXTRA_LINK, url.toStringUrl());
            }
        };
    }
}
