/*
 * Checks that the inline ad view logs one on-screen action per attach and an off-screen action on
 * detach. Actions are counted from AnalyticsManager.ACTIONS, filtered by this test's minor value.
 * Scroll events are raised by calling the view tree observer's dispatch method through reflection.
 */
package com.belravel.nba.mobile.home.cards.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReportingInlineAdViewTest {

    private static long count(AnalyticsAction.ActionType type) {
        // Matching on the test's minor value keeps actions logged by anything else out of the
        // count.
        return AnalyticsManager.ACTIONS.stream().filter(a -> a.type == type && "inline-ad-test".equals(a.minor)).count();
    }

    private static void scroll(View view) {
        // Calls the observer's dispatchOnScrollChanged by reflection to notify its scroll
        // listeners.
        ReflectionHelpers.callInstanceMethod(view.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    @Test
    public void reportsOnScreenOncePerAttachAndOffScreenOnDetach() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        AnalyticsReportingInlineAdView ad = new AnalyticsReportingInlineAdView(activity);
        ad.major = "HOME";
        ad.minor = "inline-ad-test";
        ad.position = "2";
        root.addView(ad, new ViewGroup.LayoutParams(200, 100));
        // Lets the attach and layout work run before the first scroll.
        ShadowLooper.idleMainLooper();

        scroll(ad);
        // A second scroll while still attached adds no new on-screen action.
        scroll(ad);
        assertEquals(1, count(AnalyticsAction.ActionType.INLINE_AD_ON_SCREEN));
        assertEquals(0, count(AnalyticsAction.ActionType.INLINE_AD_OFF_SCREEN));

        root.removeView(ad);
        // After removal, scrolling the root leaves the on-screen count unchanged, and the
        // off-screen count is 1.
        scroll(root);
        assertEquals(1, count(AnalyticsAction.ActionType.INLINE_AD_ON_SCREEN));
        assertEquals(1, count(AnalyticsAction.ActionType.INLINE_AD_OFF_SCREEN));

        // Attaching again lets the next scroll report on-screen once more, bringing the total to
        // 2.
        root.addView(ad, new ViewGroup.LayoutParams(200, 100));
        ShadowLooper.idleMainLooper();
        scroll(ad);
        assertEquals(2, count(AnalyticsAction.ActionType.INLINE_AD_ON_SCREEN));
    }
}
