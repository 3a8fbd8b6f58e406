// Stand-in for the live stream services: the sign-on server's DMA auth (a token, and the DMA code
// and country of the location sent as lat/long), the media objects (data/DMA/MediaObjects.json,
// only with a token it issued) and the playback answer for a stream.
package com.belravel.stub.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class LiveHandlers implements StubBackend.Handler {
    private static final String AUTH = "/DMA/AuthToken"; // R.string.LOADING_PATH_DMA_AUTH_TOKEN
    private static final String MEDIA_OBJECTS = "/DMA/MediaObjects";
    private static final String PLAY = "/DMA/Play/";
    /** DMA code, then south, north, west, east bounds of the market. */
    private static final Object[][] MARKETS = {
            {"504", 39.3, 40.8, -76.3, -74.2}, // Philadelphia
            {"501", 40.4, 41.5, -74.3, -72.8}, // New York
            {"622", 29.0, 30.8, -91.5, -89.0}, // New Orleans
            {"602", 41.2, 42.5, -88.6, -87.3}, // Chicago
    };
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    @Override
    public MockResponse handle(boolean signOn, RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (!signOn || !path.startsWith("/DMA/")) {
            return null;
        }
        if (path.equals(AUTH)) {
            return auth(url.queryParameter("lat"), url.queryParameter("long"));
        }
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            return new MockResponse().setResponseCode(401);
        }
        if (path.equals(MEDIA_OBJECTS)) {
            return null; // the data file
        }
        if (path.startsWith(PLAY) && "POST".equals(request.getMethod())) {
            JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            if (!body.has("encoder")) {
                return new MockResponse().setResponseCode(400);
            }
            return json(play(path.substring(PLAY.length()), body.get("encoder").getAsString()));
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse auth(String lat, String lon) {
        String dma = "";
        String country = "";
        if (lat != null && lon != null) {
            double la = Double.parseDouble(lat);
            double lo = Double.parseDouble(lon);
            country = la > 24.5 && la < 49.5 && lo > -125 && lo < -66.9 ? "US" : "ZZ";
            for (Object[] m : MARKETS) {
                if (la >= (double) m[1] && la <= (double) m[2] && lo >= (double) m[3] && lo <= (double) m[4]) {
                    dma = (String) m[0];
                    break;
                }
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return new MockResponse().setHeader("Content-Type", "text/xml").setBody("<DMAAuth><AccessToken>" + token
                + "</AccessToken><DMACode>" + dma + "</DMACode><CountryCode>" + country + "</CountryCode></DMAAuth>");
    }

    private static JsonObject play(String externalId, String encoder) {
        JsonObject conviva = new JsonObject();
        conviva.addProperty("customerKey", "stub-" + encoder);
        conviva.addProperty("gatewayUrl", "http://localhost:" + StubBackend.CONTENT_PORT + "/conviva");
        JsonObject heartbeat = new JsonObject();
        heartbeat.addProperty("url", "http://localhost:" + StubBackend.SIGNON_PORT + "/DMA/Heartbeat/" + externalId);
        heartbeat.addProperty("interval", "30");
        JsonObject plugins = new JsonObject();
        plugins.add("conviva", conviva);
        plugins.add("heartbeat", heartbeat);
        JsonObject answer = new JsonObject();
        answer.addProperty("url", "http://localhost:" + StubBackend.CONTENT_PORT + "/Media/Stream/playlist.m3u8?id=" + externalId);
        answer.add("plugins", plugins);
        return answer;
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
