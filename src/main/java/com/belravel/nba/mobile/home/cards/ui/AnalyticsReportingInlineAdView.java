package com.belravel.nba.mobile.home.cards.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.belravel.common.android.analytics.AnalyticsManager;

/**
 * Use this view to enclose an inline ad view and report on/off screen events
 */
public class AnalyticsReportingInlineAdView extends LinearLayout {
    /**
     * Shared by the on-screen and off-screen events, so set these before the view is attached.
     */
    public String major;
    public String minor;
    public String typeMinor;
    public String position;
    public boolean isDFPAd;

    public AnalyticsReportingInlineAdView(Context context) {
        super(context);
    }

    public AnalyticsReportingInlineAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnalyticsReportingInlineAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnalyticsReportingInlineAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the listener lives only while
        // attached.
        getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Sent on every detach, whether or not an on-screen event was sent before.
        AnalyticsManager.registerInlineAdOffScreenEvent(major, minor, typeMinor, null, position);
        // A later attach reports on-screen again.
        visible = false;
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
    }

    boolean visible;
    /**
     * Called on every scroll change in the window's view tree. The on-screen event is sent once per
     * attach, on the first change that finds any part of the view visible.
     */
    final ViewTreeObserver.OnScrollChangedListener mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            Rect scrollBounds = new Rect();
            if (!visible && getGlobalVisibleRect(scrollBounds)) {
                // View is at least partly on screen
                visible = true;
                AnalyticsManager.registerInlineAdOnScreenEvent(major, minor, typeMinor, null, position, isDFPAd);
            }
        }
    };
}
