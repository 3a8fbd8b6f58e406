package com.belravel.common.android.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.TextView;

import com.belravel.common.integration.util.URLResolver;

/**
 * Application base of the team apps: loads the app config at start and declares the per-app
 * policies the shared screens ask.
 */
public abstract class BaseApplication extends Application {

    /** The resolver the app opens its links with; set by the app in onCreate. */
    protected URLResolver urlResolver;

    @Override
    public void onCreate() {
        super.onCreate();
        loadConfig();
    }

    public abstract void loadConfig();

    public abstract boolean includeScheduleDownloadOnCalendarActivity();

    public abstract boolean includeScheduelDownloadOnScheduleActivity();

    public abstract boolean noTabsOnPlayerStatsPage();

    public abstract boolean showAllGamesInHomeFragment();

    public abstract boolean useStandingsDivider();

    public abstract void overrideTextColor(TextView text);

    public abstract String getSSOPasswordNextButtonText();

    public abstract Intent getOnboardingIntent(Context context);

    public abstract boolean onboardingNeedsShown();

    public abstract boolean hideTurnerVideos();

    public abstract boolean hideHeadlineArea(int feature);

    /** Told of each new device location (see GeofenceManager). */
    public abstract void setLocation(Location location);
}
