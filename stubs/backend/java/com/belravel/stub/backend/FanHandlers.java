// Stand-in for the fan pass scan endpoint (FishWebActivity's EXTRA_FISH_SCAN_ENDPOINT under the
// fish base URL): records each scanned event it receives and answers with it.
package com.belravel.stub.backend;

import java.io.IOException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class FanHandlers implements StubBackend.Handler {
    @Override
    public MockResponse handle(boolean signOn, RecordedRequest request) throws IOException {
        if (signOn || !"POST".equals(request.getMethod()) || !request.getRequestUrl().encodedPath().equals("/fish/scan")) {
            return null;
        }
        String body = request.getBody().readUtf8();
        System.out.println("fan scan received: " + body);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"status\":\"ok\",\"received\":" + body + "}");
    }
}
