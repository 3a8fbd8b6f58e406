// Stand-in for the app's content server (R.string.base_url) and sign-on server
// (R.string.signon_server_url), which can't be had here. Serves the small data files under
// stubs/backend/data and asks the registered handlers for what depends on the request.
package com.belravel.stub.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class StubBackend {
    public static final int CONTENT_PORT = 8780;
    public static final int SIGNON_PORT = 8781;

    /** Answers what depends on the request; null when the request isn't its own. */
    public interface Handler {
        MockResponse handle(boolean signOn, RecordedRequest request) throws IOException;
    }

    private static final List<Handler> HANDLERS = new ArrayList<>();
    static {
        HANDLERS.add(new VideoHandlers());
        HANDLERS.add(new FanHandlers());
        HANDLERS.add(new AccountHandlers());
        HANDLERS.add(new LiveHandlers());
    }
    private static final Pattern QUERY_PARAMETER = Pattern.compile("\\{\\{q:([A-Za-z0-9_]+)}}");

    private final Path data;
    private final MockWebServer content = new MockWebServer();
    private final MockWebServer signOn = new MockWebServer();

    public StubBackend(Path data) {
        this.data = data;
        content.setDispatcher(dispatcher(false));
        signOn.setDispatcher(dispatcher(true));
    }

    public void start() throws IOException {
        content.start(CONTENT_PORT);
        signOn.start(SIGNON_PORT);
    }

    public void shutdown() throws IOException {
        content.shutdown();
        signOn.shutdown();
    }

    private Dispatcher dispatcher(boolean signOnServer) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    for (Handler handler : HANDLERS) {
                        MockResponse response = handler.handle(signOnServer, request);
                        if (response != null) {
                            return response;
                        }
                    }
                    return file(request);
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        };
    }

    /** data/<path>, data/<path>.<any extension> or data/<path>/index, with {{q:NAME}} filled from the query. */
    private MockResponse file(RecordedRequest request) throws IOException {
        HttpUrl url = request.getRequestUrl();
        Path file = data.resolve(url.encodedPath().substring(1)).normalize();
        if (Files.isDirectory(file)) {
            file = file.resolve("index");
        }
        if (!Files.isRegularFile(file) && Files.isDirectory(file.getParent())) {
            String name = file.getFileName() + ".";
            try (var siblings = Files.list(file.getParent())) {
                file = siblings.filter(p -> p.getFileName().toString().startsWith(name)).findFirst().orElse(file);
            }
        }
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            return new MockResponse().setResponseCode(404);
        }
        String name = file.toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".json") ? "application/json"
                : name.endsWith(".html") ? "text/html" : "text/xml";
        byte[] bytes = Files.readAllBytes(file);
        if (!type.startsWith("image/")) {
            Matcher m = QUERY_PARAMETER.matcher(new String(bytes, StandardCharsets.UTF_8));
            StringBuilder body = new StringBuilder();
            while (m.find()) {
                String value = url.queryParameter(m.group(1));
                m.appendReplacement(body, Matcher.quoteReplacement(value == null ? "" : value));
            }
            bytes = m.appendTail(body).toString().getBytes(StandardCharsets.UTF_8);
        }
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
    }
}
