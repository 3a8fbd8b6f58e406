// Stand-in for the sign-on server (R.string.signon_server_url), which can't be had here: a plain
// in-memory account store answering BelravelAccountManager's JSON POSTs under /sso/. An outside
// account's token is read as the data its provider would report: "name=value" pairs joined by '&'
// become profile attributes of the USER segment, or of segment S for "S.name=value" (a segment
// other than USER is a linked account of that type, e.g. FACEBOOK.age_range_min=25).
// Errors answer {"errorTitle", "errorMessage"}.
package com.belravel.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class AccountHandlers implements StubBackend.Handler {

    private static class Account {
        final String yinzId;
        final Set<String> linked = new TreeSet<>();
        final Map<String, JsonObject> segments = new HashMap<>();

        Account(String yinzId) {
            this.yinzId = yinzId;
            segments.put("USER", new JsonObject());
        }

        JsonObject segment(String name) {
            return segments.computeIfAbsent(name, n -> new JsonObject());
        }
    }

    /** Keyed by "TYPE:token". */
    private final Map<String, Account> byCredential = new HashMap<>();
    private final Map<String, Account> byTicket = new HashMap<>();
    private int accounts;

    @Override
    public synchronized MockResponse handle(boolean signOn, RecordedRequest request) throws IOException {
        String path = request.getRequestUrl().encodedPath();
        if (!signOn || !path.startsWith("/sso/")) {
            return null;
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(400, "Bad request", "The request is not a JSON object.");
        }
        String type = text(body, "type");
        String token = text(body, "token");
        String segment = text(body, "segment");
        if (path.equals("/sso/authenticate")) {
            if (type.isEmpty() || token.isEmpty()) {
                return error(400, "Sign-in failed", "An account type and a token are needed to sign in.");
            }
            Account account = byCredential.computeIfAbsent(type + ":" + token, k -> new Account("yinz" + (++accounts)));
            link(account, type, token);
            String ticket = UUID.randomUUID().toString();
            byTicket.put(ticket, account);
            JsonObject answer = answer(account);
            answer.addProperty("ticket", ticket);
            answer.add("attributes", account.segment("USER"));
            return ok(answer);
        }
        Account account = byTicket.get(text(body, "ticket"));
        if (account == null) {
            return error(401, "Not signed in", "Sign in to continue.");
        }
        switch (path) {
            case "/sso/link":
                if (type.isEmpty() || token.isEmpty()) {
                    return error(400, "Link failed", "An account type and a token are needed to link an account.");
                }
                Account owner = byCredential.get(type + ":" + token);
                if (owner != null && owner != account) {
                    return error(409, "Account in use", "This " + type + " account is linked to another user.");
                }
                byCredential.put(type + ":" + token, account);
                link(account, type, token);
                return ok(answer(account));
            case "/sso/unlink":
                if (!account.linked.remove(type)) {
                    return error(400, "Unlink failed", "No " + type + " account is linked.");
                }
                byCredential.entrySet().removeIf(e -> e.getValue() == account && e.getKey().startsWith(type + ":"));
                return ok(answer(account));
            case "/sso/profile":
                if (!account.segments.containsKey(segment)) {
                    return error(404, "No profile", "The account has no " + segment + " profile.");
                }
                return ok(segment(segment, account.segment(segment)));
            case "/sso/profile/update":
                if (segment.isEmpty() || !body.has("attributes") || !body.get("attributes").isJsonObject()) {
                    return error(400, "Update failed", "A segment and its attributes are needed.");
                }
                JsonObject attributes = account.segment(segment);
                for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("attributes").entrySet()) {
                    attributes.add(e.getKey(), e.getValue());
                }
                return ok(segment(segment, attributes));
            default:
                return error(404, "Unknown request", "No sign-on path " + path + ".");
        }
    }

    /** Links the type and takes the attributes the token carries. */
    private static void link(Account account, String type, String token) {
        account.linked.add(type);
        for (String pair : token.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
            int dot = name.indexOf('.');
            String segment = dot < 0 ? "USER" : name.substring(0, dot);
            if (!segment.equals("USER")) {
                account.linked.add(segment);
            }
            account.segment(segment).addProperty(name.substring(dot + 1), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static JsonObject answer(Account account) {
        JsonObject answer = new JsonObject();
        answer.addProperty("yinzId", account.yinzId);
        JsonArray linked = new JsonArray();
        account.linked.forEach(linked::add);
        answer.add("linked", linked);
        return answer;
    }

    private static JsonObject segment(String name, JsonObject attributes) {
        JsonObject answer = new JsonObject();
        answer.addProperty("segment", name);
        answer.add("attributes", attributes);
        return answer;
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static MockResponse ok(JsonObject answer) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
    }

    private static MockResponse error(int code, String title, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorTitle", title);
        answer.addProperty("errorMessage", message);
        return ok(answer).setResponseCode(code);
    }
}
