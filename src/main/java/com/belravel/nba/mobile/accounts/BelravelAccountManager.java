/*
 * Keeps the static state that init sets up: preferences, server URL, cached profile and bus
 * subscriptions. The getters and requests read prefs, so init must run before they are used. Each
 * public request builds its body with body(). send then adds the stored ticket, posts the body,
 * and on the main thread either passes a 2xx answer through store or reports a failure. store
 * writes the ticket, the yinz id, the linked types and the merged profile attributes to
 * SharedPreferences. A 401 answer clears every stored value.
 */
package com.belravel.nba.mobile.accounts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belravel.common.android.bus.events.TMSSOLoginEvent;
import com.belravel.common.android.bus.events.TMSSOLogoutEvent;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.KeyValuePair;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.ProfileData;
import com.belravel.nfl.eagles.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The app's client of the sign-on server (R.string.signon_server_url). Each request is a JSON POST
 * carrying the signed-in ticket; it runs on Schedulers.io() and answers the listener on the main
 * thread. The signed-in state (ticket, yinz id, linked account types, profile) is kept in
 * SharedPreferences.
 */
public class BelravelAccountManager {

    /** Whether features keep their user data in the account profile. */
    public static boolean YC_ACCOUNT_ENABLED = false;

    /**
     * Media type of every request body that send posts.
     */
    private static final MediaType JSON = MediaType.parse("application/json");

    /**
     * Points at the "belravel_account" file, which holds the keys ticket, yinz_id, linked and
     * profile.
     */
    private static SharedPreferences prefs;
    private static String serverUrl;
    /**
     * In-memory copy of the stored profile attributes. It is null when none have been stored or
     * after a 401.
     */
    private static Map<String, Object> profile;
    private static CompositeSubscription tmEvents;
    /**
     * The token that last opened the link screen, used to skip the repeated event.
     */
    private static String lastTMSSOToken;

    public interface AccountRequestListener {
        void onSuccess(AccountRequestType requestType, Object responseData);

        void onFailure(AccountRequestType requestType, int responseCode, SSOErrorResponse errorResponse);
    }

    /**
     * Loads the stored sign-in and has Ticketmaster sign-ins and sign-outs reach the account link;
     * the application calls it at start.
     */
    public static void init(final Context context) {
        // A second init drops the earlier subscriptions, so each bus event is handled once rather
        // than once per init call.
        if (tmEvents != null) {
            tmEvents.unsubscribe();
        }
        tmEvents = new CompositeSubscription(
                // One sign-in can post its event twice (the same token in a row): the link screen opens once.
                RxBus.getInstance().register(TMSSOLoginEvent.class, event -> {
                    // A null token never matches, so every event that carries a null token opens
                    // the screen.
                    if (event.ssoToken != null && event.ssoToken.equals(lastTMSSOToken)) {
                        return;
                    }
                    lastTMSSOToken = event.ssoToken;
                    // context need not be an activity, and starting an activity from a
                    // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                    context.startActivity(new Intent(context, TicketmasterPresSSOLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(TicketmasterPresSSOLoginActivity.TM_SSO_TOKEN, event.ssoToken)
                            .putExtra(TicketmasterPresSSOLoginActivity.EXTRA_FEATURE_LAUNCH_URL, event.ycUrl));
                }),
                RxBus.getInstance().register(TMSSOLogoutEvent.class, event -> {
                    // Cleared so that a later sign-in with the same token opens the link screen
                    // again.
                    lastTMSSOToken = null;
                    TicketmasterPresSSOLoginActivity.unlinkTMtoSSO();
                }));
        prefs = context.getSharedPreferences("belravel_account", Context.MODE_PRIVATE);
        serverUrl = context.getString(R.string.signon_server_url);
        // Reset before the reload so that a failed parse cannot leave an earlier profile in place.
        profile = null;
        lastTMSSOToken = null;
        try {
            String stored = prefs.getString("profile", null);
            if (stored != null) {
                profile = new HashMap<>();
                // new JSONObject(stored) runs after the map is created. If the stored text is not
                // valid JSON, profile is left as an empty map rather than null.
                putAll(profile, new JSONObject(stored));
            }
        } catch (JSONException ignored) {
        }
    }

    public static boolean isUserAuthenticated() {
        // True when a non-empty ticket is stored. With no ticket stored, the default "" makes the
        // user count as signed out.
        return !TextUtils.isEmpty(getCachedAccessTicket());
    }

    public static String getCachedAccessTicket() {
        return prefs.getString("ticket", "");
    }

    public static String getYinzId() {
        return prefs.getString("yinz_id", "");
    }

    public static boolean isAccountLinked(AuthenticationType type) {
        // Linked types are stored by enum name, so FACEBOOK matches the entry "FACEBOOK". With no
        // set stored, the empty default gives false.
        return prefs.getStringSet("linked", new HashSet<String>()).contains(type.name());
    }

    public static ProfileData getStoredUserProfile() {
        // Each call wraps a new JSONObject built from the cached map.
        return profile == null ? null : new ProfileData(new JSONObject(profile));
    }

    public static void authenticateUser(AuthenticationType type, AccountRequestListener listener, AccountCredentials credentials) {
        // The posted body looks like {"type":"FACEBOOK","token":...,"ticket":...}. The type comes
        // from the parameter, not from credentials.
        send(AccountRequestType.AUTHENTICATE, "/sso/authenticate", body("type", type.name(), "token", credentials.token), listener);
    }

    public static void linkAccount(AccountRequestListener listener, AccountCredentials credentials) {
        // Unlike authenticateUser, the type is taken from the credentials themselves.
        send(AccountRequestType.LINK_ACCOUNT, "/sso/link", body("type", credentials.type.name(), "token", credentials.token), listener);
    }

    public static void unlinkAccount(AccountRequestListener listener, AuthenticationType type) {
        send(AccountRequestType.UNLINK_ACCOUNT, "/sso/unlink", body("type", type.name()), listener);
    }

    /** The basic profile is the "USER" segment. */
    public static void getBasicUserProfile(AccountRequestListener listener) {
        send(AccountRequestType.GET_BASIC_PROFILE, "/sso/profile", body("segment", "USER"), listener);
    }

    public static void getProfileSegment(String segment, AccountRequestListener listener) {
        send(AccountRequestType.GET_PROFILE_SEGMENT, "/sso/profile", body("segment", segment), listener);
    }

    public static void updateProfileSegment(String segment, List<KeyValuePair> attributes, AccountRequestListener listener) {
        Map<String, Object> values = new HashMap<>();
        for (KeyValuePair attribute : attributes) {
            values.put(attribute.key, attribute.value);
        }
        send(AccountRequestType.UPDATE_PROFILE_SEGMENT, "/sso/profile/update", body("segment", segment, "attributes", values), listener);
    }

    /** A request body from name, value pairs. */
    private static Map<String, Object> body(Object... pairs) {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            // Arguments must alternate a String name and its value. An odd count throws
            // ArrayIndexOutOfBoundsException when the last name is reached.
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    private static void send(final AccountRequestType type, final String path, final Map<String, Object> body, final AccountRequestListener listener) {
        // The ticket is read on the caller's thread before the request is scheduled, and it is
        // written into the caller's body map in place.
        body.put("ticket", getCachedAccessTicket());
        Observable.fromCallable(() -> {
            Request request = new Request.Builder().url(serverUrl + path)
                    .post(RequestBody.create(new JSONObject(body).toString(), JSON)).build();
            // try-with-resources closes the response once its body has been read.
            try (Response response = OkConnectionFactory.getCachedClient().newCall(request).execute()) {
                String text = response.body().string();
                JSONObject answer;
                try {
                    answer = new JSONObject(text);
                } catch (JSONException e) {
                    // A body that is not JSON becomes an empty object, so the failure title and
                    // message below come out as "".
                    answer = new JSONObject();
                }
                // The status code and the parsed answer travel together to the main-thread
                // subscriber.
                return new Object[]{response.code(), answer};
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            int code = (Integer) result[0];
            JSONObject answer = (JSONObject) result[1];
            // Any 2xx counts as success. For example, 204 / 100 == 2, while 302 / 100 == 3 goes to
            // failure.
            if (code / 100 == 2) {
                listener.onSuccess(type, store(type, answer));
            } else {
                // This is the one code that clears stored state. Other errors, such as 500, keep
                // the user signed in.
                if (code == 401) {
                    // The server no longer knows the ticket: the user is signed out.
                    prefs.edit().clear().apply();
                    profile = null;
                }
                // optString returns "" for a missing key, so SSOErrorResponse never holds a null
                // title or message here.
                listener.onFailure(type, code, new SSOErrorResponse(answer.optString("errorTitle"), answer.optString("errorMessage")));
            }
        }, error -> listener.onFailure(type, 0, new SSOErrorResponse("Connection failed", String.valueOf(error.getMessage()))));
    }

    /** Keeps what a successful answer tells about the account; returns the listener's response data. */
    private static Object store(AccountRequestType type, JSONObject answer) {
        // One editor collects every change, and the changes are applied together at the end.
        SharedPreferences.Editor edit = prefs.edit();
        // Each key is written only when the answer carries it, so an absent key keeps its stored
        // value.
        if (answer.has("ticket")) {
            edit.putString("ticket", answer.optString("ticket"));
        }
        if (answer.has("yinzId")) {
            edit.putString("yinz_id", answer.optString("yinzId"));
        }
        // When the answer carries a linked array, it replaces the stored set entirely. For
        // example, ["FACEBOOK"] drops a stored TICKETMASTER_ARCHTICS.
        JSONArray linked = answer.optJSONArray("linked");
        if (linked != null) {
            Set<String> types = new HashSet<>();
            for (int i = 0; i < linked.length(); i++) {
                types.add(linked.optString(i));
            }
            edit.putStringSet("linked", types);
        }
        JSONObject attributes = answer.optJSONObject("attributes");
        if (attributes != null) {
            // Segments are merged into the stored profile, so it holds every attribute fetched.
            if (type == AccountRequestType.AUTHENTICATE || profile == null) {
                // A sign-in starts a new map, so attributes from an earlier session are not merged
                // into the new one.
                profile = new HashMap<>();
            }
            // Keys with the same name are overwritten. For example, stored {dob:A} merged with
            // {dob:B, x:1} becomes {dob:B, x:1}.
            putAll(profile, attributes);
            edit.putString("profile", new JSONObject(profile).toString());
        }
        edit.apply();
        // The listener gets ProfileData when the answer carried attributes, and the raw answer
        // JSONObject otherwise.
        return attributes != null ? new ProfileData(attributes) : answer;
    }

    private static void putAll(Map<String, Object> target, JSONObject values) {
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt keeps nested values as they are, for example a JSONObject or a JSONArray.
            target.put(key, values.opt(key));
        }
    }
}
