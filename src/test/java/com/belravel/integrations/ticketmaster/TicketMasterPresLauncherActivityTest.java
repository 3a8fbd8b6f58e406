/*
 * Robolectric tests of the Ticketmaster Presence launcher screen, covering sign-in, an existing
 * user's login, sign-out with unlink, and configuration from host key, login button and branding
 * color. Each test builds the screen either from a link resolved through YCUrlResolver or from a
 * static YCTMPresenceLoginAPIInitializer instance, then idles the main looper so posted work
 * completes. A MockWebServer with one queued answer, an RxBus recorder that collects every posted
 * event, and the shared SSO preferences form the state each test checks. tearDown releases the
 * port, the recorder, any sticky event and all Ticketmaster login listeners, so no screen from one
 * test hears another test's logins.
 */
package com.belravel.integrations.ticketmaster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.bus.events.TMSSOLoginEvent;
import com.belravel.common.android.bus.events.TMSSOLogoutEvent;
import com.belravel.common.android.bus.events.TicketMasterLogOutEvent;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.TicketmasterPresSSOLoginActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.ticketmaster.pres.sdk.v1.R;
import com.ticketmaster.presencesdk.PresenceSDK;
import com.ticketmaster.presencesdk.login.TMLoginApi;
import com.ticketmaster.presencesdk.login.TmxLoginNotifier;
import com.ticketmaster.presencesdk.login.TokenManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.*;

@RunWith(RobolectricTestRunner.class)
public class TicketMasterPresLauncherActivityTest {
    /**
     * Sign-on server. setUp queues a single answer on it, and only the unlink test reads a request
     * back from it.
     */
    private final MockWebServer signOn = new MockWebServer();
    /**
     * Every object posted on RxBus during a test, in posting order, filled by the recorder
     * registered for Object.class.
     */
    private final List<Object> events = new ArrayList<>();
    private Application app;
    private rx.Subscription recorder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The answer is queued before start, and its linked list is empty.
        signOn.enqueue(new MockResponse().setBody("{\"linked\":[]}"));
        // Fixed port 8781, so it must be released in tearDown before the next test can start on
        // it.
        signOn.start(8781);
        // Cleared before the recorder registers, so a sticky event from an earlier test does not
        // carry into this one.
        RxBus.getInstance().removeLastStickyEvent();
        recorder = RxBus.getInstance().register(Object.class, events::add);
    }

    @After
    public void tearDown() throws Exception {
        signOn.shutdown();
        recorder.unsubscribe();
        RxBus.getInstance().removeLastStickyEvent();
        // Screens register with the singleton notifier; clearing it here is what lets the check
        // near the end of the configuration test expect an empty listener list.
        TmxLoginNotifier.getInstance().unregisterAllLoginListeners();
    }

    /** The tickets screen as a link opens it, configured. */
    private TicketMasterPresLauncherActivity open(String link) {
        // Resolving starts an activity on the shadow application; that intent is taken back and
        // the screen is built from it for real.
        YCUrlResolver.get().resolveUrl(new YCUrl(link), app);
        return started(shadowOf(app).getNextStartedActivity());
    }

    private TicketMasterPresLauncherActivity open(YCTMPresenceLoginAPIInitializer.Params params) {
        // Replaces the static initializer, so the plain launch intent below configures from these
        // params instead of link parameters.
        YCTMPresenceLoginAPIInitializer.instance = new YCTMPresenceLoginAPIInitializer(params);
        return started(new Intent(app, TicketMasterPresLauncherActivity.class));
    }

    private static TicketMasterPresLauncherActivity started(Intent intent) {
        // setup() runs create through resume, and the idle afterwards runs work the screen posted,
        // such as the configuration answer.
        TicketMasterPresLauncherActivity tickets = Robolectric.buildActivity(TicketMasterPresLauncherActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return tickets;
    }

    private static YCTMPresenceLoginAPIInitializer.Params params(String hostKey, String loginButton) {
        // Only the host key and the login button vary between tests; the team name and the three
        // flags are fixed.
        return new YCTMPresenceLoginAPIInitializer.Params(hostKey, "Team", loginButton, true, true, false);
    }

    private static int children(android.app.Activity screen) {
        // Counts views in the fragment container; the tests read 0 as the screen never having been
        // configured.
        return ((ViewGroup) screen.findViewById(R.id.ticketmaster_fragment_container)).getChildCount();
    }

    private SharedPreferences ssoPrefs() {
        // Mode 0 is MODE_PRIVATE; the tests read the same file the screen writes.
        return app.getSharedPreferences(TicketMasterPresLauncherActivity.TM_SSO_PREFERENCES_FILE_NAME, 0);
    }

    @Test
    public void signingInStoresTokenAndMemberAndLinksTheAccount() {
        // ACTIONS is static and shared between tests, so it is cleared first and the final
        // anyMatch sees only this test's actions.
        AnalyticsManager.ACTIONS.clear();
        // The url parameter becomes the feature launch URL that later reaches the link screen, as
        // checked further down.
        TicketMasterPresLauncherActivity tickets = open("yinz://tickets?url=yinz://home");
        View signOut = tickets.findViewById(R.id.signOutButtonPresence);
        // fields and typed pair up by index: email, first name, last name, postal code.
        int[] fields = {R.id.presence_email, R.id.presence_first_name, R.id.presence_last_name, R.id.presence_postal_code};
        String[] typed = {"fan@example.org", "Pat", "Lee", "19147"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) tickets.findViewById(fields[i])).setText(typed[i]);
        }
        ((CheckBox) tickets.findViewById(R.id.presence_do_not_sell)).setChecked(true);
        tickets.findViewById(R.id.presence_sign_in).performClick();
        ShadowLooper.idleMainLooper();

        String token = TokenManager.getInstance(app).getAccessToken(TMLoginApi.BackendName.ARCHTICS);
        // The typed email shows up URL-encoded in the token, with @ written as %40.
        assertTrue(token.contains("email=fan%40example.org"));
        SharedPreferences prefs = ssoPrefs();
        // The token is mirrored into the SSO preferences, and the member fields are stored under
        // plain keys alongside it.
        assertEquals(token, prefs.getString(TicketMasterPresLauncherActivity.PREFERENCE_TOKEN, null));
        assertEquals("fan@example.org", prefs.getString("email", null));
        assertEquals("Pat", prefs.getString("fname", null));
        assertEquals("Lee", prefs.getString("lname", null));
        assertEquals("19147", prefs.getString("postalCode", null));
        assertTrue(prefs.getBoolean("doNotSell", false));
        assertEquals(View.VISIBLE, signOut.getVisibility());
        assertFalse(tickets.isFinishing());

        // The login event reaches the account link with the token and the feature.
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(TicketmasterPresSSOLoginActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(token, link.getStringExtra(TicketmasterPresSSOLoginActivity.TM_SSO_TOKEN));
        assertEquals("yinz://home", ((YCUrl) link.getSerializableExtra(TicketmasterPresSSOLoginActivity.EXTRA_FEATURE_LAUNCH_URL)).toStringUrl());
        // getNextStartedActivity consumes each start, so a null here means exactly one link screen
        // was started.
        assertNull("one sign-in, one link screen", shadowOf(app).getNextStartedActivity());

        assertTrue(AnalyticsManager.ACTIONS.stream().anyMatch(a -> a.type == AnalyticsAction.ActionType.TM_PRESENCE_EVENT
                && "MYTICKETSCREENSHOWED".equals(a.minor)));
    }

    @Test
    public void existingUserIsLoggedInAndSignOutUnlinksAndReconfigures() throws Exception {
        // A stored ARCHTICS token together with existingUser=true makes the screen log in as soon
        // as it opens, with no form.
        TokenManager.getInstance(app).setAccessToken(TMLoginApi.BackendName.ARCHTICS, "email=old");
        TicketMasterPresLauncherActivity tickets = open("yinz://tickets?existingUser=true");
        assertEquals("email=old", ssoPrefs().getString(TicketMasterPresLauncherActivity.PREFERENCE_TOKEN, null));
        // The stored token is written to preferences and handed to the link screen without a
        // sign-in click.
        assertEquals("email=old", shadowOf(app).getNextStartedActivity().getStringExtra(TicketmasterPresSSOLoginActivity.TM_SSO_TOKEN));
        View signOut = tickets.findViewById(R.id.signOutButtonPresence);
        assertEquals(View.VISIBLE, signOut.getVisibility());

        signOut.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, signOut.getVisibility());
        assertNotNull(tickets.findViewById(R.id.presence_sign_in)); // configured again: the sign-in view
        AnalyticsManager.ACTIONS.clear();
        // sendBroadcastSync delivers at once, so a count of exactly 1 shows the analytics receiver
        // is registered only once after reconfiguring.
        LocalBroadcastManager.getInstance(tickets).sendBroadcastSync(new Intent("com.ticketmaster.presencesdk.eventanalytic.action.TRANSFERINITIATED"));
        assertEquals("reported once", 1, AnalyticsManager.ACTIONS.size());
        assertTrue(events.stream().anyMatch(e -> e instanceof TMSSOLogoutEvent));
        assertTrue(events.stream().anyMatch(e -> e instanceof TicketMasterLogOutEvent));
        // The signed-out token is dropped: a later Ticketmaster account login does not post it.
        assertNull(ssoPrefs().getString(TicketMasterPresLauncherActivity.PREFERENCE_TOKEN, null));
        // Cleared so the next check sees only what the direct login callback posts.
        events.clear();
        tickets.onLoginSuccessful(TMLoginApi.BackendName.HOST, "host");
        assertFalse(events.stream().anyMatch(e -> e instanceof TMSSOLoginEvent));
        // Waits up to 5 seconds for the unlink call that sign-out sends to the sign-on server.
        RecordedRequest unlink = signOn.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/sso/unlink", unlink.getPath());
        assertEquals("TICKETMASTER_ARCHTICS", new JSONObject(unlink.getBody().readUtf8()).getString("type"));
    }

    @Test
    public void configurationFollowsHostKeyLoginButtonAndBranding() {
        // With this host key, no fragment is added to the container.
        assertEquals(0, children(open(params("", null))));

        // A blank host key fails; the screen stops listening for config.
        TicketMasterPresLauncherActivity failed = open(params(" ", null));
        // Config is pushed straight to the SDK after the failure; if the screen still listened, a
        // fragment would appear and the count would rise.
        PresenceSDK.getPresenceSDK(app).setConfig("key", "Team", false, true, true);
        ShadowLooper.idleMainLooper();
        assertEquals(0, children(failed));

        // Each pair holds a login button key and the label expected on the account option view.
        String[][] buttons = {{"createAccount", "Create account"}, {"forgotPassword", "Forgot password"}};
        for (String[] button : buttons) {
            assertEquals(button[1], ((TextView) open(params("key", button[0])).findViewById(R.id.presence_account_option)).getText().toString());
        }
        // Left before config answers: the answer no longer reaches the screen.
        ActivityController<TicketMasterPresLauncherActivity> left = Robolectric.buildActivity(TicketMasterPresLauncherActivity.class).create().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(0, children(left.get()));
        // Destroying the screen removed its login listener, leaving the notifier with none.
        assertTrue(TmxLoginNotifier.getInstance().getLoginListeners().isEmpty());

        assertFalse(open("yinz://tickets").findViewById(R.id.presence_sign_in).getBackground() instanceof ColorDrawable);
        Button branded = open("yinz://tickets?brandingColor=C62828").findViewById(R.id.presence_sign_in);
        // The link's six hex digits C62828 become the opaque color 0xFFC62828, with the FF alpha
        // byte added in front.
        assertEquals(0xFFC62828, ((ColorDrawable) branded.getBackground()).getColor());
    }
}
