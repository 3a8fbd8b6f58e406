/*
 * Sets up app-wide services when the app starts, and answers the feature questions the shared base
 * application asks through overridable methods. onCreate runs in a fixed order: it creates the
 * inline-video map, lets the base class start, then sets up the Twitter SDK, Firebase with
 * Crashlytics collection switched per league, the URL resolver with its VR feature resolver, the
 * account manager, optional Rover push setup, geofencing, and on NFL builds an external display
 * blocker. The URL resolver must be set up before YinzVRInitializer runs, because that class reads
 * it back through YCUrlResolver.get(). Most other overrides return league-dependent flags from
 * Config, and several are empty hooks for subclasses.
 */
package com.belravel.nba.mobile.application;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nfl.dm.rn.android.modules.external.ExternalDisplayBlockerActivityLifecycleListener;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.belravel.android.integrations.rover.RoverIntegration;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.ThirdPartyAnalyticsInterface;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.onboarding.interfaces.ProvideOnboardingConfig;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.geofence.GeofenceManager;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.onboarding.OnboardingActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.BuildConfig;
import com.belravel.nfl.eagles.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Application class
 */
public class NBAMobileApplication extends BaseApplication implements ThirdPartyAnalyticsInterface {

    private static final String TAG = NBAMobileApplication.class.getSimpleName();

    static {
        // Runs once when the class is loaded, so static Config values exist before onCreate runs;
        // loadConfig repeats this call and then adds the values that need a Context.
        Config.loadStaticConfig();
        DLog.v("Calling laodStaticConfig() staticaly in NBAApplication");
    }


    public static HashMap<String, String> inlineVideosViewed;

    @Override
    public void onCreate() {

        // Created before super.onCreate() so the map is non-null during base class startup; each
        // application start begins with an empty map.
        inlineVideosViewed = new HashMap<>();
        super.onCreate();

        // Assigned on the YinzActivity class, so it applies to all of its activities; it holds a
        // color resource id, not a resolved color.
        YinzActivity.STATUS_BAR_COLOR = R.color.team_primary;

        //Twitter Stuff
        TwitterAuthConfig authConfig = new TwitterAuthConfig(
                getResources().getString(R.string.twitter_key),
                getResources().getString(R.string.twitter_secret));
        // Debug logging and debug mode are both on, and the key and secret come from string
        // resources.
        TwitterConfig config = new TwitterConfig
                .Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(authConfig)
                .debug(true)
                .build();
        Twitter.initialize(config);

        // Initialize Firebase Crashlytics
        try {
            // Firebase setup and the Crashlytics switch share one try block, so an exception from
            // either is logged and startup goes on without the collection setting applied.
            FirebaseApp.initializeApp(this);

            // Collection is set explicitly in both branches, so the stored Crashlytics setting
            // always matches the current league check.
            if (shouldEnableCrashlyitcs()) {

                Log.d(TAG, "onCreate() called crashlytics logging enabled");
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            } else {
                Log.d(TAG, "onCreate() called crashlytics logging disabled");
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            }
        } catch (Exception e) {
            DLog.v("Caught Firebase exception "+e);
        }

        // Set up Yc Url Resolver
        YCUrlResolver.init(getHomeActivityClass(), getBoxScoreActivityClass());
        // YCUrlResolver.init must run before get(); the result is kept in the inherited
        // urlResolver field.
        urlResolver = YCUrlResolver.get();
        // Must stay after the resolver setup, because initialize adds a feature resolver to
        // YCUrlResolver.get().
        YinzVRInitializer.initialize(getString(R.string.vr_activity_title), getString(R.string.VR_FEATURE));
        // Stored sign-in, and Ticketmaster sign-ins/sign-outs linked to the account.
        BelravelAccountManager.init(this);

        // Under Robolectric, Build.FINGERPRINT equals "robolectric", so the hook is skipped in
        // tests.
        if (!isUnitTesting()) {
            //Defer any initializations that break Robolectric Unit Tests
            unitTestGatedInit();
        }

        // Setup Rover integration.
        if (BuildConfig.ROVER_ENABLED) {
            // The token callback looks up the Firebase instance id asynchronously and passes the
            // token on only on success. The lambda returns null at once because the callback is
            // called later, and a failed lookup never calls it.
            RoverIntegration.INSTANCE.initRoverIntegration(
                    getString(R.string.ROVER_SDK_TOKEN),
                    this,
                    Arrays.asList(getString(R.string.ROVER_URL_SCHEME)),
                    Arrays.asList(getString(R.string.ROVER_ASSOCIATED_DOMAIN)),
                    R.drawable.app_push,
                    getMessageCenterIntent(),
                    tokenCallback -> {
                        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
                            tokenCallback.invoke(instanceIdResult.getToken());
                        });
                        return null;
                    });
            // Set Push Tags if enabled.
            if (BetterC2DMManager.HAS_OPTED_IN) {
                RoverIntegration.INSTANCE.setPushTags(BetterC2DMManager.getAllTags());
            }
            // Only a granted fine-location permission is reported; nothing is sent when it is
            // denied.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
                RoverIntegration.INSTANCE.setLocationPermissionGranted();
            }
            // Set Push Token if pre-fetched.
            if (!TextUtils.isEmpty(BetterC2DMManager.REGISTRATION_KEY)) {
                RoverIntegration.INSTANCE.setPushToken(BetterC2DMManager.REGISTRATION_KEY);
            }
            // Tells Rover about external push analytics
            RoverIntegration.INSTANCE.subscribeForRoverPushAnalytics(Config.APP_ID, this);
        }

        // Runs for every build, whether or not the Rover flag is set.
        GeofenceManager.init(this, true);

        if (Config.isNFLApp()) {
            // Registered only for NFL builds; from then on the listener gets callbacks for every
            // activity.
            registerActivityLifecycleCallbacks(new ExternalDisplayBlockerActivityLifecycleListener(this));
        }

    }

    /**
     * Collection is enabled only for the NBA, NBA D-League and WNBA configs; onCreate disables it
     * for every other league.
     */
    protected boolean shouldEnableCrashlyitcs(){
        return Config.isNBAApp() || Config.isNBADLeagueApp() || Config.isWNBAApp();
    }

    @Override
    public void loadConfig() {
        DLog.v("Calling laodConfig()in NBAApplication");
        // The static values are loaded again here (the static initializer already did so once)
        // before the values that need a Context.
        Config.loadStaticConfig();

        Config.loadContextConfig(this);
    }

    public boolean isUnitTesting() {
        // On a real device the fingerprint is never this fixed value, so the check is false.
        return "robolectric".equals(Build.FINGERPRINT);
    }

    /**
     * Empty hook for subclasses: setup that must not run under Robolectric goes here, since
     * onCreate skips the call during unit tests.
     */
    protected void unitTestGatedInit() {

    }

    /**
     * The analytics callbacks do nothing here, so events sent to this interface are dropped unless
     * a subclass overrides them.
     */
    @Override
    public void trackEvent(String eventName) { }
    @Override
    public void trackEventWithExtras(String eventName, ArrayList<String> extras) { }
    @Override
    public void startTrackingMediaItem(String mediaID, double mediaContentDuration, String contentName, String contentType) { }
    @Override
    public void trackMediaEvent(String eventName, String mediaName, double playTime) { }

    /**
     * Looks up the launcher activity through the package manager, so the URL resolver sends home
     * links to whatever activity the manifest launches. Every failure path falls back to
     * NBAHomeActivity for cards-style apps and HomeActivity otherwise.
     */
    protected Class getHomeActivityClass() {
        if (isUnitTesting()) {
            // Unit tests skip the launch intent lookup and use the default home activity.
            return Config.isCardsStyleApp() ? NBAHomeActivity.class : HomeActivity.class ;
        }

        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        try {
            // A null launch intent or null component shows up here as a NullPointerException,
            // which the catch below handles.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            Log.d("HomeClass", "getHomeActivityClass: Not found  ClassCastException");
            // Fall back to the default home activity
            return Config.isCardsStyleApp() ? NBAHomeActivity.class : HomeActivity.class;
        }
        catch(java.lang.NullPointerException npe) {
            Log.d("HomeClass", "getHomeActivityClass: Not found NPE");
            // Fall back to the default home activity
            return Config.isCardsStyleApp() ? NBAHomeActivity.class : HomeActivity.class;
        } catch (Exception e){
            Log.e("HomeClass", "getHomeActivityClass: Not found OTHER EXCEPTION", e);
            return Config.isCardsStyleApp() ? NBAHomeActivity.class : HomeActivity.class;
        }
    }

    protected Class getBoxScoreActivityClass() {
       // GameStatsTabActivity for NBA-feature, WNBA and NHL configs; every other config gets
       // BoxScoreActivity.
       return Config.isNBAFeature() || Config.isWNBAApp() || Config.isNHLApp() ? GameStatsTabActivity.class : BoxScoreActivity.class;
    }

    @Override
    public boolean includeScheduleDownloadOnCalendarActivity() {
        // True unless the config is D-League, WNBA or NBL.
        return !Config.isNBADLeagueApp() && !Config.isWNBAApp() && !Config.isNBLApp();
    }

    @Override
    public boolean includeScheduelDownloadOnScheduleActivity() {
        return !Config.isWNBAApp() && !Config.isNCAAApp();
    }

    @Override
    public boolean noTabsOnPlayerStatsPage() {
        return Config.isNHLApp() || Config.isAHLApp();
    }

    @Override
    public boolean showAllGamesInHomeFragment() {
        return false;
    }

    @Override
    public boolean useStandingsDivider() {
        return !Config.isNFLApp() && !Config.isWNBAApp() ;
    }

    @Override
    public void overrideTextColor(TextView text) {

    }


    @Override
    public String getSSOPasswordNextButtonText() {
        return "NEXT";
    }

    @Override
    public Intent getOnboardingIntent(Context context) {
        //Return the launch intent for your app specific onboarding/splash screen here
        return OnboardingActivity.createIntent(context);
    }

    @Override
    public boolean onboardingNeedsShown() {
        // Only a subclass that also implements ProvideOnboardingConfig can return true.
        // provideInstance() is called twice, so the null check holds only if it returns the same
        // instance each time.
        if (this instanceof ProvideOnboardingConfig && ((ProvideOnboardingConfig) this).provideInstance() != null) {
             return ((ProvideOnboardingConfig) this).provideInstance().hasOnBoardingPagesToShow();
        }
        return false;
    }

    @Override
    public boolean hideTurnerVideos() {
        return false;
    }

    @Override
    public boolean hideHeadlineArea(int feature) {
        // Only feature id 0 hides the headline area; any other value, negatives included, shows
        // it.
        return feature == 0;
    }

    protected Intent getMessageCenterIntent() {
        // Null by default, so the Rover integration gets no message center intent unless a
        // subclass supplies one.
        return null;
    }
    @Override
    public void setLocation(Location location) {
        // does nothing by default
    }
}
