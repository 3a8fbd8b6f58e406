package com.belravel.nba.mobile.application.deeplinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class NFLDeepLinkingDialogFragmentTest {
    private final MockWebServer server = new MockWebServer();
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Fixed port 8780, released in tearDown.
        server.start(8780);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        // A bare FragmentActivity gives the dialog a fragment manager to be shown in.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        RxJavaHooks.reset();
        server.shutdown();
    }

    /** Opens the media link and lets the dialog's lookup finish; returns the request it made. */
    private RecordedRequest openMediaLink(String webId) throws Exception {
        YCUrlResolver.get().resolveUrl("yinz://media?webId=" + webId, activity);
        // Idling runs the fragment transaction, the lookup and its result handling.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 5 seconds and gives null if the dialog sent no request.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // The dialog is gone once the lookup finishes, whatever the outcome.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("media deep link"));
        return request;
    }

    @Test
    public void mediaLinkPlaysFirstItemWithReferrer() throws Exception {
        // Two items are returned, and only the first, v7, carries a Url; the test expects v7 to be
        // played.
        server.enqueue(new MockResponse().setBody("<Media><Section><MediaItem Id=\"v7\" Type=\"VIDEO\" Url=\"http://localhost:8780/Media/Video/v7\"/>"
                + "<MediaItem Id=\"v8\" Type=\"VIDEO\"/></Section></Media>"));
        RecordedRequest request = openMediaLink("v7");
        assertEquals("/Media/Item", request.getRequestUrl().encodedPath());
        assertEquals("v7", request.getRequestUrl().queryParameter("webId"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImaVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("v7", ((MediaItem) started.getSerializableExtra(ImaVideoPlayerActivity.EXTRA_ITEM)).id);
        assertEquals("HOME", started.getStringExtra(ImaVideoPlayerActivity.EXTRA_ANALYTICS_MAJOR_RES));
        assertEquals("Deep Link Referrer", started.getStringExtra(ImaVideoPlayerActivity.EXTRA_NFL_DEEP_LINKING_REFERRER));
    }

    @Test
    public void emptyOrFailedAnswerPlaysNothing() throws Exception {
        // The three failure answers are queued one per link: an empty section, no section, and
        // HTTP 500.
        server.enqueue(new MockResponse().setBody("<Media><Section/></Media>"));
        openMediaLink("v9");
        server.enqueue(new MockResponse().setBody("<Media/>"));
        openMediaLink("v9");
        server.enqueue(new MockResponse().setResponseCode(500));
        openMediaLink("v9");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Each failed lookup also leaves no fragment behind.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
