/*
 * Checks what NBAMobileApplication sets up at start: the Rover integration's token, app id, push
 * tags, location grant and push token, the home class chosen by config, Crashlytics enabled by
 * league, and the VR link opening the player. Tests change static state in BetterC2DMManager and
 * Config and may call onCreate again. tearDown resets those statics and reloads config from both
 * its static and context sources, so later tests see the defaults.
 */
package com.belravel.nba.mobile.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.belravel.vrplayer.config.Config.getActivityTitle;
import static com.belravel.vrplayer.config.Config.getDisclaimerString;
import static com.belravel.vrplayer.config.Config.getPrimaryColor;

import android.Manifest;
import android.content.Intent;

import com.belravel.android.integrations.rover.RoverIntegration;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.eagles.R;
import com.belravel.vrplayer.VRPlayerActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Robolectric creates this application and runs its onCreate before each test, so
     * startSetsUpTheApp inspects state that already exists.
     */
    private final NBAMobileApplication app = (NBAMobileApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BetterC2DMManager.HAS_OPTED_IN = false;
        BetterC2DMManager.TAGS.clear();
        BetterC2DMManager.REGISTRATION_KEY = null;
        // Reloads the static and then the context config, undoing the CARDS_STYLE_APP and LEAGUE
        // values the tests assign.
        Config.loadStaticConfig();
        Config.loadContextConfig(app);
    }

    @Test
    public void startSetsUpTheApp() {
        assertTrue(NBAMobileApplication.inlineVideosViewed.isEmpty());

        RoverIntegration rover = RoverIntegration.INSTANCE;
        assertEquals(app.getString(R.string.ROVER_SDK_TOKEN), rover.sdkToken);
        assertEquals(Config.APP_ID, rover.pushAnalyticsAppId);
        // The Firebase token reaches Rover through a posted callback, so the looper must idle
        // before it is compared.
        ShadowLooper.idleMainLooper();
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), rover.pushToken);

        // The home link opens the home class the application chose.
        YCUrlResolver.get().resolveUrl("yinz://home", app);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void roverGetsOptedInTagsGrantAndPrefetchedToken() {
        // These values are set before onCreate runs again, so Rover receives the opted-in tags and
        // the registration key.
        BetterC2DMManager.HAS_OPTED_IN = true;
        BetterC2DMManager.TAGS.add("game alerts");
        BetterC2DMManager.REGISTRATION_KEY = "prefetched-token";
        // With fine location granted, Rover is told location permission is granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.onCreate();

        RoverIntegration rover = RoverIntegration.INSTANCE;
        assertEquals(Collections.singletonList("game alerts"), rover.pushTags);
        assertTrue(rover.locationPermissionGranted);
        // A registration key that is already present is used as Rover's push token.
        assertEquals("prefetched-token", rover.pushToken);
    }

    @Test
    public void homeClassAndCrashlyticsFollowTheConfig() {
        // CARDS_STYLE_APP picks NBAHomeActivity; otherwise the plain HomeActivity is used.
        Config.CARDS_STYLE_APP = true;
        assertEquals(NBAHomeActivity.class, app.getHomeActivityClass());
        Config.CARDS_STYLE_APP = false;
        assertEquals(HomeActivity.class, app.getHomeActivityClass());
        // NBA enables Crashlytics and NFL does not.
        Config.LEAGUE = "NBA";
        assertTrue(app.shouldEnableCrashlyitcs());
        Config.LEAGUE = "NFL";
        assertFalse(app.shouldEnableCrashlyitcs());
    }

    @Test
    public void vrLinksOpenThePlayerWithTheConfiguredValues() {
        // Sets the VR player title and the link host vr360; the link's url parameter is
        // percent-encoded.
        YinzVRInitializer.initialize("Stadium 360", "vr360");
        assertTrue(YCUrlResolver.get().resolveUrl("yinz://vr360?url=http%3A%2F%2Fexample.com%2Fv.mp4", app));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VRPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The VR player's config getters return the title given to initialize along with the app's
        // primary text color and cardboard disclaimer resources.
        assertEquals("Stadium 360", getActivityTitle());
        assertEquals(R.color.primary_text, getPrimaryColor());
        assertEquals(R.string.cardboard_disclaimer, getDisclaimerString());
    }
}
