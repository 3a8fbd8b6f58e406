/*
 * Robolectric tests for the filtered media screen, with RxJava IO work made synchronous and a
 * MockWebServer serving one canned filter feed. The first test drives the UI through choosing an
 * option, saving a preset, searching and removing the preset. It then relaunches the screen to
 * check that the applied selection is read back, and calls the filter-data and preset methods
 * directly. The second test points sign-in at a second server on port 8781 and checks that a
 * signed-in user's presets are sent as a profile update that keeps other buckets' presets. Every
 * launch goes through launch(), which resolves a yinz link to an intent and idles the main looper
 * so the loaded data is on screen.
 */
package com.belravel.nba.mobile.media.filter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.eagles.R;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.*;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class FilterMediaActivityTest {
    /**
     * Started on the fixed port 8780 in setUp and shut down after each test, so the port is free
     * for the next test.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // A relative path, resolved against the working directory the tests run in; the same body
        // answers every request.
        final String feed = new String(Files.readAllBytes(Paths.get("stubs/backend/data/Media/Filter.xml")));
        // A MockWebServer queue hands out each response once, in order, so six copies are queued.
        for (int i = 0; i < 6; i++) server.enqueue(new MockResponse().setBody(feed));
        server.start(8780);
        // Work scheduled on RxJava's IO scheduler then runs at once on the calling thread, so
        // fetches finish before the main looper is idled; the reset in tearDown undoes this for
        // later tests.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
    }

    @After
    public void tearDown() throws Exception {
        RxJavaHooks.reset();
        server.shutdown();
    }

    private ActivityController<FilterMediaActivity> launch() throws Exception {
        // The activity is built from the intent YCUrlResolver makes for this link, so it gets the
        // title, bucket and feed path the way a tapped link would; setup() drives it through
        // create, start and resume.
        ActivityController<FilterMediaActivity> c = Robolectric.buildActivity(FilterMediaActivity.class, YCUrlResolver.get().getIntent(
                new YCUrl("yinz://filtermedia?title=Clips&bucket=videos&path=/Media/Filter"), ApplicationProvider.getApplicationContext())).setup();
        shadowOf(Looper.getMainLooper()).idle(); // the filter feed, then the display's media, loaded in place
        return c;
    }

    private static String text(FilterMediaActivity a, int id) {
        // Throws if the id is missing or the view is not a TextView, which fails the test.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void filtersSavesAppliesAndRemovesPresets() throws Exception {
        ActivityController<FilterMediaActivity> c = launch();
        FilterMediaActivity a = c.get();
        // The preset name shown before anything is chosen comes from the served feed.
        assertEquals("Defense highlights", text(a, R.id.filter_preset_name));
        Menu menu = ((Toolbar) a.findViewById(R.id.yinz_titlebar)).getMenu();
        // Calling onOptionsItemSelected directly stands in for a toolbar tap; afterwards the menu
        // is expected to swap the filter button for the preset button.
        a.onOptionsItemSelected(menu.findItem(R.id.filter_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findItem(R.id.preset_button).isVisible() && !menu.findItem(R.id.filter_button).isVisible());
        ((ViewGroup) a.findViewById(R.id.filter_options)).getChildAt(1).performClick(); // the first option
        a.onOptionsItemSelected(menu.findItem(R.id.preset_button));
        ((TextView) a.findViewById(R.id.filter_preset_name_input)).setText("Mine");
        a.findViewById(R.id.filter_preset_save).performClick();
        // Search applies the selection and leaves filter mode, so after idling the menu is
        // expected to swap back.
        a.findViewById(R.id.filter_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findItem(R.id.filter_button).isVisible() && !menu.findItem(R.id.preset_button).isVisible());
        // Joined into one string so a single assertion checks both the summary of chosen options
        // and the saved preset's name.
        assertEquals("Highlights Mine", text(a, R.id.filter_display_summary) + " " + text(a, R.id.filter_preset_name));
        // Presets are expected in the app's private file preset.json, found through
        // getFileStreamPath.
        assertTrue(new String(Files.readAllBytes(a.getFileStreamPath("preset.json").toPath())).contains("\"Mine\""));
        a.findViewById(R.id.filter_preset_remove).performClick();
        assertTrue(a.getPresets().isEmpty());
        c.pause().stop().destroy();

        // A fresh activity on the same app data must restore the Highlights choice applied above,
        // even though its preset was removed.
        c = launch(); // the selection is read back
        a = c.get();
        assertTrue(a.filterDataContains("Type", "Highlights"));
        a.filterDataAdd("Type", "Press");
        // Adding a value that is already present must not duplicate it; the summary is expected to
        // list Press before Highlights.
        a.filterDataAdd("Type", "Highlights");
        a.search(false);
        assertEquals("Press, Highlights", text(a, R.id.filter_display_summary));
        // A key whose last value is removed is expected to vanish, since the final preset map
        // shows only Type.
        a.filterDataAdd("Unit", "Offense");
        a.filterDataRemove("Unit", "Offense");
        a.addPreset("P");
        a.filterDataAdd("Type", "Interviews");
        // Saving under the same name again is expected to replace the first P rather than add a
        // second one.
        a.addPreset("P");
        // Done after saving, so the check below shows that the preset keeps the values it was
        // saved with.
        a.filterDataRemove("Type", "Press");
        assertEquals(1, a.getPresets().size());
        assertEquals("{Type=[Press, Highlights, Interviews]}", a.getPresets().get(0).filters.toString());
        c.pause().stop().destroy();
    }

    /** Signed in, with these stored profile attributes. */
    private static void signIn(String profile) {
        // commit() writes synchronously, so init reads the ticket and profile just stored.
        ApplicationProvider.getApplicationContext().getSharedPreferences("belravel_account", 0).edit()
                .putString("ticket", "t").putString("profile", profile).commit();
        BelravelAccountManager.init(ApplicationProvider.getApplicationContext());
    }

    private static JSONObject presetsSent(MockWebServer signOn) throws Exception {
        // takeRequest blocks until the server has received a request and returns requests in
        // arrival order.
        RecordedRequest update = signOn.takeRequest();
        assertEquals("/sso/profile/update", update.getPath());
        // filter_presets is itself a JSON string inside the attributes object, so it is parsed
        // twice; presets inside it are grouped by bucket name.
        return new JSONObject(new JSONObject(update.getBody().readUtf8()).getJSONObject("attributes").getString("filter_presets"));
    }

    @Test
    public void signedInPresetsGoToTheProfileKeepingOtherBuckets() throws Exception {
        MockWebServer signOn = new MockWebServer();
        // Three canned empty-object answers, handed to sign-on requests in order.
        for (int i = 0; i < 3; i++) signOn.enqueue(new MockResponse().setBody("{}"));
        signOn.start(8781);
        // A static flag, reset in finally so later tests run signed out.
        BelravelAccountManager.YC_ACCOUNT_ENABLED = true;
        try {
            signIn("{}"); // no presets stored yet
            ActivityController<FilterMediaActivity> c = launch();
            c.get().addPreset("First");
            c.pause().stop().destroy();
            // The first request reads the stored profile; the preset update follows it.
            assertEquals("/sso/profile", signOn.takeRequest().getPath());
            // The bucket key videos comes from bucket=videos in the launch link.
            assertEquals("First", presetsSent(signOn).getJSONArray("videos").getJSONObject(0).getString("name"));

            // The stored profile already holds a preset under another bucket, clips, which the
            // next update must carry along.
            signIn("{\"filter_presets\":\"{\\\"clips\\\":[{\\\"name\\\":\\\"C\\\"}]}\"}");
            launch().get().addPreset("Mine");
            JSONObject sent = presetsSent(signOn);
            assertEquals("C", sent.getJSONArray("clips").getJSONObject(0).getString("name"));
            assertEquals("Mine", sent.getJSONArray("videos").getJSONObject(0).getString("name"));
        } finally {
            BelravelAccountManager.YC_ACCOUNT_ENABLED = false;
            signOn.shutdown();
        }
    }
}
