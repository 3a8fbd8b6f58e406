package com.belravel.nba.mobile.util.urlresolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YCUrlResolverTest {
    @Test
    public void opensWebLinksAndRoutesAppLinks() {
        YCUrlResolver.init(Activity.class, Activity.class);
        YCUrlResolver resolver = YCUrlResolver.get();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(resolver.resolveUrl("https://example.org/a?title=T", activity));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/a?title=T", web.getStringExtra(WebActivity.EXTRA_URL));
        assertEquals("T", web.getStringExtra(WebActivity.EXTRA_TITLE));

        // Unknown features, links of other schemes, no link and no Context start nothing.
        assertFalse(resolver.resolveUrl("yinz://nosuchfeature", activity));
        assertFalse(resolver.resolveUrl("fish:x?fishid=1", activity));
        assertFalse(resolver.resolveUrl((String) null, activity));
        assertFalse(resolver.resolveUrl("yinz://home", null));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(resolver.resolveUrl(new YCUrl("yinz://home"), activity, URLResolver.LaunchType.REPLACE_TOP));
        assertEquals(Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
