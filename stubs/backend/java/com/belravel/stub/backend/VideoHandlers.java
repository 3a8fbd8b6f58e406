// Stand-in for the media server's tracking links: /Media/Video/<id> redirects to the item's stream.
package com.belravel.stub.backend;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class VideoHandlers implements StubBackend.Handler {
    private static final String VIDEO = "/Media/Video/";

    @Override
    public MockResponse handle(boolean signOn, RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (signOn || !path.startsWith(VIDEO)) {
            return null;
        }
        return new MockResponse().setResponseCode(302)
                .setHeader("Location", "/Media/Stream/playlist.m3u8?id=" + path.substring(VIDEO.length()));
    }
}
