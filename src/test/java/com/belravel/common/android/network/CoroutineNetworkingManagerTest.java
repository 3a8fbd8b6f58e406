/*
 * Checks the networking manager end to end against a local MockWebServer under Robolectric. It
 * covers GET results parsed into a model class or returned as a raw Node, null results for server
 * errors, and a POST whose JSON body reaches the server. Each test starts the server on port 8780,
 * which the URLs name, and shuts it down afterwards; run() turns the manager's suspend calls into
 * blocking Java calls.
 */
package com.belravel.common.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belravel.common.android.xml.Node;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CoroutineNetworkingManagerTest {
    /** A data model as the manager builds them: a public constructor taking a Node. */
    public static class Team {
        final String name;

        public Team(Node node) {
            // Takes the text of the Name child, for example "Eagles" from the first queued body.
            name = node.getTextForChild("Name");
        }
    }

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The fixed port must match the URLs in the tests; if the port is already in use, setUp
        // fails.
        server.start(8780);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static <T> T run(kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super T>, Object> block) throws Exception {
        // The lambda receives the continuation and passes it to the suspend function; runBlocking
        // waits on this thread for the result.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    @Test
    public void fetchesParsedDataAndNullOnFailure() throws Exception {
        String url = "http://localhost:8780/Team/Info";
        // Responses are served in queue order, one per request, so the four calls below receive
        // them in this order.
        server.enqueue(new MockResponse().setBody("<Team><Name>Eagles</Name></Team>"));
        server.enqueue(new MockResponse().setBody("<Team><Name>Birds</Name></Team>"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(404));
        final CoroutineNetworkingManager manager = new CoroutineNetworkingManager.Builder(url).build();

        Team team = run((scope, cont) -> manager.fetchDataFromUrl(Team.class, cont));
        assertEquals("Eagles", team.name);
        Node node = run((scope, cont) -> manager.fetchDataFromUrl(cont));
        assertEquals("Birds", node.getTextForChild("Name"));
        // The 500 and the 404 response both come back as null rather than as an exception.
        assertNull(run((scope, cont) -> manager.fetchDataFromUrl(Team.class, cont)));
        assertNull(run((scope, cont) -> manager.fetchDataFromUrl(cont)));

        // takeRequest returns the earliest recorded request, the first GET; the later requests are
        // not checked.
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/Team/Info", request.getRequestUrl().encodedPath());
    }

    @Test
    public void postSendsTheJsonBody() throws Exception {
        server.enqueue(new MockResponse().setBody("<Result ok=\"true\"/>"));
        final CoroutineNetworkingManager manager = new CoroutineNetworkingManager.Builder("http://localhost:8780/Play")
                .setRequestMethod(ConnectionFactory.RequestMethod.POST)
                .setPostJsonBodyObject(new JSONObject().put("gameId", "42"))
                .build();

        Node node = run((scope, cont) -> manager.fetchDataFromUrl(cont));

        assertEquals("true", node.getAttributeWithName("ok"));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // The body is parsed back as JSON, so the check does not depend on the exact text the
        // manager sends.
        assertEquals("42", new JSONObject(request.getBody().readUtf8()).getString("gameId"));
    }
}
