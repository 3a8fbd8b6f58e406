package com.belravel.nba.mobile.media.filter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.filter.data.Preset;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.eagles.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileInputStream;
import java.nio.file.*;
import java.time.Duration;
import java.util.Scanner;

import okhttp3.mockwebserver.*;

@RunWith(RobolectricTestRunner.class)
public class FilterMediaActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        final String feed = new String(Files.readAllBytes(Paths.get("stubs/backend/data/Media/Filter.xml")));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return new MockResponse().setBody(feed.replace("{{q:type}}", String.valueOf(r.getRequestUrl().queryParameter("type"))));
            }
        });
        server.start(8780);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ActivityController<FilterMediaActivity> launch() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        ActivityController<FilterMediaActivity> c = Robolectric.buildActivity(FilterMediaActivity.class, YCUrlResolver.get()
                .getIntent(new YCUrl("yinz://filtermedia?title=Clips&bucket=videos&path=/Media/Filter"), app)).setup();
        for (int i = 0; i < 100 && server.getRequestCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return c;
    }

    private static String text(FilterMediaActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void filtersSavesAppliesAndRemovesPresets() throws Exception {
        ActivityController<FilterMediaActivity> c = launch();
        FilterMediaActivity a = c.get();
        assertEquals("Defense highlights", text(a, R.id.filter_preset_name));
        Toolbar bar = a.findViewById(R.id.yinz_titlebar);
        a.onOptionsItemSelected(bar.getMenu().findItem(R.id.filter_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getMenu().findItem(R.id.preset_button).isVisible());
        assertFalse(bar.getMenu().findItem(R.id.filter_button).isVisible());
        a.findViewById(R.id.filter_option).performClick();
        a.onOptionsItemSelected(bar.getMenu().findItem(R.id.preset_button));
        ((TextView) a.findViewById(R.id.filter_preset_name_input)).setText("Mine");
        a.findViewById(R.id.filter_preset_save).performClick();
        a.findViewById(R.id.filter_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getMenu().findItem(R.id.filter_button).isVisible());
        assertEquals("Highlights", text(a, R.id.filter_display_summary));
        assertEquals("Mine", text(a, R.id.filter_preset_name));
        assertTrue(new Scanner(new FileInputStream(a.getFileStreamPath("preset.json"))).nextLine().contains("\"Mine\""));

        a.findViewById(R.id.filter_preset_remove).performClick();
        assertTrue(a.getPresets().isEmpty());
        c.pause().stop().destroy();
        ActivityController<FilterMediaActivity> d = launch();
        FilterMediaActivity b = d.get();
        assertTrue(b.filterDataContains("Type", "Highlights"));
        b.filterDataAdd("Type", "Press");
        b.filterDataAdd("Type", "Highlights");
        b.search(false);
        assertEquals("Press, Highlights", text(b, R.id.filter_display_summary));
        d.pause().stop().destroy();
    }

    @Test
    public void presetsReplaceByNameAndDropEmptyFilters() throws Exception {
        ActivityController<FilterMediaActivity> c = launch();
        FilterMediaActivity a = c.get();
        a.filterDataAdd("Type", "Press");
        a.filterDataAdd("Unit", "Offense");
        a.filterDataRemove("Unit", "Offense");
        a.addPreset("P");
        a.filterDataAdd("Type", "Interviews");
        a.addPreset("P");
        a.filterDataRemove("Type", "Press");
        assertEquals(1, a.getPresets().size());
        Preset p = a.getPresets().get(0);
        assertEquals("{Type=[Press, Interviews]}", p.filters.toString());
        c.pause().stop().destroy();
    }
}
