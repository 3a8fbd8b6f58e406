package com.belravel.nba.mobileapp;

/**
 * Build switches of the app (a plain class here; there is no Gradle to generate it).
 */
public final class BuildConfig {
    public static final boolean ROVER_ENABLED = true;
}
