/*
 * A JUnit rule that runs two MockWebServers, content on port 8780 and sign-on on port 8781. Both
 * share one dispatcher that records every request and builds each reply from the public fields.
 * Tests set liveVideoType, dmaCode, items and failing before opening a screen. fix() delivers a
 * GPS location, request finds a recorded request by path prefix, and item formats one media object
 * for items.
 */
package com.belravel.nba.mobile.home.dma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.*;
import android.net.*;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.*;

import okhttp3.mockwebserver.*;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** Content and sign-on servers for game G1; location granted; Rx io work runs in place. */
public class LiveStreamServers extends ExternalResource {
    /**
     * Server threads add to this list while the test reads it, and request order is kept for
     * request().
     */
    private final List<RecordedRequest> requests = new Vector<>();
    /**
     * failing is a path prefix answered with 500. Every path starts with "/", so "none" matches
     * nothing. items is the comma-joined text placed inside the /m response.
     */
    public String liveVideoType = "NFL", dmaCode = "504", items = "", failing = "none";
    private final MockWebServer content = new MockWebServer(), signOn = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = app.getSystemService(LocationManager.class);

    @Override
    protected void before() throws Exception {
        content.setDispatcher(dispatcher);
        signOn.setDispatcher(dispatcher);
        content.start(8780);
        signOn.start(8781);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Grants location access, which a test can deny again afterwards.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled("gps", true);
    }

    @Override
    protected void after() {
        // A shutdown error is ignored so the Rx hooks are still reset.
        try {
            content.shutdown();
            signOn.shutdown();
        } catch (java.io.IOException ignored) {
        }
        RxJavaHooks.reset();
    }

    public void onWifi(boolean wifi) {
        // Network type 1 is ConnectivityManager.TYPE_WIFI and 0 is TYPE_MOBILE.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, wifi ? 1 : 0, 0, true, NetworkInfo.State.CONNECTED));
    }

    public void fix() {
        // The first idle lets pending location requests register. The idle after the simulated
        // location runs their callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(locations).simulateLocation(new Location("gps"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public RecordedRequest request(String path) {
        // Returns the first request whose path starts with the prefix, or null. For example, "/p/"
        // matches any play request.
        return requests.stream().filter(r -> r.getPath().startsWith(path)).findFirst().orElse(null);
    }

    public static String item(String dmaCode, String network, String category, String id) {
        // %2$s repeats the network as hostNetwork and %4$s reuses the id. For example,
        // item("504","FOX","REG","b2") gives dmaCodes:[504], externalId:b2, hostNetwork:FOX and
        // mcpPlaybackId:enc-b2.
        return String.format("{gameId:G1,dmaCodes:[%s],countryCodes:[US],networks:[%s],gameCategory:%s,externalId:%s,"
                + "hostNetwork:%2$s,mcpPlaybackId:enc-%4$s}", dmaCode, network, category, id);
    }

    private final Dispatcher dispatcher = new Dispatcher() {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            requests.add(request);
            String path = request.getRequestUrl().encodedPath();
            // Checked before auth, so the failing path gets 500 even when its token is missing.
            if (path.startsWith(failing)) {
                return new MockResponse().setResponseCode(500).setBody("failed");
            }
            // The media list /m and play paths under /p/ need the token T1 that /DMA/AuthToken
            // hands out. Other paths need none.
            if (path.matches("/(m|p/.*)") && !"Bearer T1".equals(request.getHeader("Authorization"))) {
                return new MockResponse().setResponseCode(401);
            }
            String body = path.equals("/GameStats/BoxScore/G1") ? "<B><LiveVideo Type='" + liveVideoType
                    + "'/><CTA ImageUrl='http://localhost:8780/i' Url='http://x'/></B>"
                    : path.equals("/Home/Index") ? "<H><DMA><MediaObjectsUrl>http://localhost:8781/m</MediaObjectsUrl>"
                    + "<PlaybackUrl>http://localhost:8781/p/</PlaybackUrl><CurrentGameShieldId>G1</CurrentGameShieldId>"
                    + "<AllowedNetworks><Network>FOX</Network><Network>NFLN</Network></AllowedNetworks>"
                    + "<CellularGameCategory>PRE</CellularGameCategory><CellularNetworkChannel>NFLN</CellularNetworkChannel>"
                    + "</DMA></H>"
                    : path.equals("/DMA/AuthToken") ? "<A><AccessToken>T1</AccessToken><DMACode>" + dmaCode
                    + "</DMACode><CountryCode>US</CountryCode></A>"
                    : path.equals("/m") ? "{items:[" + items + "]}"
                    : path.startsWith("/p/") ? "{url:'http://localhost:8780/" + path.substring(3) + ".m3u8'}" : null;
            // Any path without a body above gets 404.
            return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
        }
    };
}
