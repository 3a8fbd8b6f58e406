/*
 * Robolectric tests of SSO account flows: the age gate, Ticketmaster token sign-on and linking,
 * and the error dialogs shown when sign-on fails. A MockWebServer on port 8781 answers by path
 * from the answers map and sends 404 with an empty JSON object for any other path. setUp makes the
 * Rx io scheduler immediate, so the calls under test run in place and their answers land once the
 * main looper idles. Requests are read back in arrival order, so helpers such as signIn consume
 * the requests a test does not inspect before the test reads its own.
 */
package com.belravel.nba.mobile.accounts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.eagles.R;
import com.ticketmaster.presencesdk.PresenceSDK;
import com.ticketmaster.presencesdk.login.TMLoginApi;
import com.ticketmaster.presencesdk.login.TokenManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * The web feature behind the age gate; assertOpened expects it as WebActivity's EXTRA_URL.
     */
    private static final String FEATURE = "http://localhost:8780/feature";

    private final MockWebServer signOn = new MockWebServer();
    /**
     * Answers by request path; a later put for the same path replaces the earlier answer, which
     * the gate helper relies on between calls.
     */
    private final Map<String, MockResponse> answers = new HashMap<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Io work runs on the calling thread, so no test waits on a background thread for network
        // answers.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        signOn.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = answers.get(request.getPath());
                // Unlisted paths fall back to 404, so a test only lists the calls it expects to
                // succeed.
                return answer != null ? answer : json(404, "{}");
            }
        });
        signOn.start(8781);
    }

    @After
    public void tearDown() throws Exception {
        // Puts the default schedulers back so the immediate hook does not leak into other test
        // classes.
        RxJavaHooks.reset();
        signOn.shutdown();
        RxBus.getInstance().removeLastStickyEvent();
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setBody(body);
    }

    /** The sign-on calls run in place (io scheduler): the answers arrive once the main looper idles. */
    private static void waitFor(BooleanSupplier done) {
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    private JSONObject sent() throws Exception {
        // takeRequest blocks until the next recorded request arrives, so each call reads one
        // request body in arrival order.
        return new JSONObject(signOn.takeRequest().getBody().readUtf8());
    }

    private Intent resolve(String link) {
        YCUrlResolver.get().resolveUrl(new YCUrl(link), app);
        return shadowOf(app).getNextStartedActivity();
    }

    private static String signedIn(String linked) {
        // linked is inserted raw: "" gives an empty list, and "\"FACEBOOK\"" gives a list with one
        // entry.
        return "{\"ticket\":\"t1\",\"yinzId\":\"y1\",\"linked\":[" + linked + "],\"attributes\":{}}";
    }

    /** Signs on through a Ticketmaster token link, with the linked types the server reports. */
    private void signIn(String linked) throws Exception {
        answers.put("/sso/authenticate", json(200, signedIn(linked)));
        // The token link resolves to the Ticketmaster SSO login screen, which sends the token to
        // /sso/authenticate.
        Robolectric.buildActivity(TicketmasterPresSSOLoginActivity.class, resolve("yinz://tmsso?token=tok")).setup();
        waitFor(BelravelAccountManager::isUserAuthenticated);
        // Consumes the authenticate request, so a later sent() reads the profile request instead.
        signOn.takeRequest();
    }

    /** Opens the age gate for FEATURE as a link does, the server answering the profile; waits for its verdict. */
    private SSOAgeCheckActivity gate(String profile) throws Exception {
        answers.put("/sso/profile", json(200, "{\"attributes\":" + profile + "}"));
        // The url parameter carries FEATURE, which the gate opens once it accepts an age.
        SSOAgeCheckActivity gate = Robolectric.buildActivity(SSOAgeCheckActivity.class, resolve("yinz://agegate?url=" + FEATURE)).setup().get();
        // The gate has decided when it either finishes after opening the feature or shows its
        // birthday layout.
        waitFor(() -> gate.isFinishing() || gate.birthdayLayout.getVisibility() == View.VISIBLE);
        return gate;
    }

    private void assertOpened(SSOAgeCheckActivity gate) {
        assertTrue(gate.isFinishing());
        Intent feature = shadowOf(app).getNextStartedActivity();
        assertEquals(FEATURE, feature.getStringExtra(WebActivity.EXTRA_URL));
    }

    private void assertEntry(SSOAgeCheckActivity gate) {
        assertFalse(gate.isFinishing());
        // The date picker being visible means the gate fell back to manual entry.
        assertEquals(View.VISIBLE, gate.datepicker.getVisibility());
    }

    private void assertDenied(SSOAgeCheckActivity gate) {
        assertFalse(gate.isFinishing());
        assertEquals(View.VISIBLE, gate.birthdayLayout.getVisibility());
        assertEquals(View.GONE, gate.datepicker.getVisibility());
        assertEquals(app.getString(R.string.sso_age_gate_denied), gate.description.getText().toString());
    }

    @Test
    public void ageGateOpensFeatureForStoredAdultDateElseAsksForIt() throws Exception {
        signIn("");
        // A 1990 birth date is over 21, so the gate opens the feature without asking.
        assertOpened(gate("{\"dob\":\"1990-04-01\"}"));
        // The profile request states the segment and carries the ticket t1 from the sign-in
        // answer.
        JSONObject asked = sent();
        assertEquals("USER", asked.getString("segment"));
        assertEquals("t1", asked.getString("ticket"));

        // Missing, unparseable and under-21 dates all fall back to entry.
        String under21 = LocalDate.now().minusYears(20).toString();
        // The three profiles are: no dob, a dob not in ISO form, and an ISO dob under 21.
        for (String profile : new String[]{"{}", "{\"dob\":\"04/01/1990\"}", "{\"dob\":\"" + under21 + "\"}"}) {
            assertEntry(gate(profile));
        }

        // Without a url parameter there is nothing to open, so the gate finishes at once.
        SSOAgeCheckActivity noFeature = Robolectric.buildActivity(SSOAgeCheckActivity.class, resolve("yinz://agegate")).setup().get();
        assertTrue(noFeature.isFinishing());
    }

    @Test
    public void facebookAgeRangeDecides() throws Exception {
        signIn("\"FACEBOOK\"");
        // Because the linked types include FACEBOOK, the gate decides from age_range_min: 18 is
        // denied and 21 opens the feature.
        assertDenied(gate("{\"age_range_min\":18}"));
        assertEquals("FACEBOOK", sent().getString("segment"));
        assertOpened(gate("{\"age_range_min\":21}"));
    }

    @Test
    public void manualDateOpensOrDenies() throws Exception {
        SSOAgeCheckActivity gate = gate("{}");
        assertEntry(gate);
        gate.submit.performClick(); // picker untouched: today
        ShadowLooper.idleMainLooper();
        assertDenied(gate);

        SSOAgeCheckActivity adult = gate("{}");
        // DatePicker months are zero-based, so 3 here means April, giving 1 April 1990.
        adult.datepicker.updateDate(1990, 3, 1);
        adult.submit.performClick();
        ShadowLooper.idleMainLooper();
        assertOpened(adult);
    }

    @Test
    public void ticketmasterTokenSignsOnWhenSignedOutAndLinksWhenSignedIn() throws Exception {
        // The authenticate answer reports ARCHTICS as linked, which isAccountLinked checks below.
        answers.put("/sso/authenticate", json(200, signedIn("\"TICKETMASTER_ARCHTICS\"")));
        TicketmasterPresSSOLoginActivity link = Robolectric.buildActivity(TicketmasterPresSSOLoginActivity.class,
                resolve("yinz://tmsso?token=tok&url=yinz://home")).setup().get();
        waitFor(link::isFinishing);
        JSONObject sent = sent();
        assertEquals("TICKETMASTER_ARCHTICS", sent.getString("type"));
        assertEquals("tok", sent.getString("token"));
        assertTrue(BelravelAccountManager.isAccountLinked(AuthenticationType.TICKETMASTER_ARCHTICS));
        // After sign-on the screen starts whatever the url parameter resolves to, compared here by
        // component.
        assertEquals(YCUrlResolver.get().getIntent(new YCUrl("yinz://home"), app).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());

        link.linkTMtoSSO("again"); // runs once
        // The repeat call sends nothing, so the server has still seen only the authenticate
        // request.
        assertEquals(1, signOn.getRequestCount());

        // This user is now signed in from the first sign-on, so a second token goes to /sso/link
        // instead, carrying ticket t1.
        answers.put("/sso/link", json(200, "{\"yinzId\":\"y1\",\"linked\":[\"TICKETMASTER_ARCHTICS\"]}"));
        TicketmasterPresSSOLoginActivity linked = Robolectric.buildActivity(TicketmasterPresSSOLoginActivity.class,
                resolve("yinz://tmsso?token=tok2")).setup().get();
        waitFor(linked::isFinishing);
        assertTrue("the token is not logged", ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("tok2")));
        RecordedRequest request = signOn.takeRequest();
        assertEquals("/sso/link", request.getPath());
        assertEquals("t1", new JSONObject(request.getBody().readUtf8()).getString("ticket"));
    }

    @Test
    public void failureShowsServerErrorOrHostErrorWithLogOut() throws Exception {
        // A 409 carrying errorTitle and errorMessage is shown as a dialog whose title comes from
        // the server.
        answers.put("/sso/authenticate", json(409, "{\"errorTitle\":\"Account in use\",\"errorMessage\":\"Linked elsewhere\"}"));
        TicketmasterPresSSOLoginActivity link = Robolectric.buildActivity(TicketmasterPresSSOLoginActivity.class,
                resolve("yinz://tmsso?token=tok")).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account in use", shadowOf(popup).getTitle().toString());
        // The server-error dialog offers no log-out button.
        assertNotEquals(View.VISIBLE, popup.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Confirming the dialog finishes the screen.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(link.isFinishing());

        // A stored ARCHTICS token gives the log-out button a Ticketmaster session to end.
        TokenManager.getInstance(app).setAccessToken(TMLoginApi.BackendName.ARCHTICS, "tm");
        TicketmasterPresSSOLoginActivity host = Robolectric.buildActivity(TicketmasterPresSSOLoginActivity.class,
                resolve("yinz://tmsso?token=tok&errorTitle=Host&errorMessage=Signed%20in%20elsewhere&showLogout=true")).setup().get();
        // Waits for a dialog other than the first one, since the latest dialog still points at it
        // until a new one appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != popup);
        AlertDialog logout = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Host", shadowOf(logout).getTitle().toString());
        assertEquals("LOG OUT", logout.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        logout.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Log out ends the Presence SDK session and also finishes the screen.
        assertFalse(PresenceSDK.getPresenceSDK(app).isLoggedIn());
        assertTrue(host.isFinishing());
    }
}
