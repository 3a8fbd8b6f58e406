package com.belravel.common.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;

/**
 * Base of the app's screens: tints the status bar and records a page view (and an Adobe page
 * view) for each visit of a screen that names its analytics major string.
 */
public class YinzActivity extends AppCompatActivity {
    /** A colour resource id; 0 leaves the status bar as the theme draws it. */
    public static int STATUS_BAR_COLOR = 0;

    private String pageViewKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (STATUS_BAR_COLOR != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, STATUS_BAR_COLOR));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.startSession();
        String major = getAnalyticsMajorString();
        if (major != null) {
            pageViewKey = AnalyticsManager.startPageView(major, getAnalyticsMinorString(), null, null);
            if (AdobeManager.ADOBE_ENABLED) {
                AdobeManager.trackPageView(major, getAdobePageDetail(), this instanceof AdobeManager.LoadingAdobeTracker
                        ? ((AdobeManager.LoadingAdobeTracker) this).getLoadedAdobeExtraVars() : null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pageViewKey != null) {
            AnalyticsManager.endPageView(pageViewKey);
            pageViewKey = null;
        }
    }

    public String getAnalyticsMajorString() {
        return null;
    }

    public String getAnalyticsMinorString() {
        return null;
    }

    protected String getAdobePageDetail() {
        return getAnalyticsMinorString();
    }
}
