/*
 * Turns a YCUrl into an Intent for the screen it names, or null when nothing handles it. init must
 * run before get returns a resolver, and it supplies the home and box-score activity classes that
 * route uses. getIntent tries, in order, web links, the app's own links through route, and then
 * each added feature resolver in the order added, stopping at the first non-null Intent. A route
 * that yields null, such as a box score without a gameId, also falls through to the feature
 * resolvers.
 */
package com.belravel.nba.mobile.util.urlresolver;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.application.deeplinking.NFLDeepLinkingDialogFragment;
import com.belravel.nba.mobile.cocacolaexperience.CocaColaExperienceActivity;
import com.belravel.nba.mobile.fish.FishWebActivity;
import com.belravel.integrations.ticketmaster.YCTMPresenceLoginAPIInitializer;
import com.belravel.nba.mobile.accounts.SSOAgeCheckActivity;
import com.belravel.nba.mobile.accounts.TicketmasterPresSSOLoginActivity;
import com.belravel.nba.mobile.home.CardListActivity;
import com.belravel.nba.mobile.media.filter.FilterMediaActivity;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;
import com.belravel.nba.mobile.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's resolver: http(s) links open WebActivity; the app's own links
 * ({@link YCUrl#SCHEME}://feature?params) open the screen of their feature (see routes below);
 * other links go to the feature resolvers added with addFeatureResolver.
 */
public class YCUrlResolver extends URLResolver {
    /**
     * Null until init runs; a second init replaces it and drops any feature resolvers added to the
     * old one.
     */
    private static YCUrlResolver instance;

    private final Class homeClass;
    private final Class boxScoreClass;
    /**
     * Asked in insertion order after the built-in routes; null resolvers are never added.
     */
    private final List<URLResolver> featureResolvers = new ArrayList<>();

    private YCUrlResolver(Class homeClass, Class boxScoreClass) {
        this.homeClass = homeClass;
        this.boxScoreClass = boxScoreClass;
    }

    public static void init(Class homeClass, Class boxScoreClass) {
        instance = new YCUrlResolver(homeClass, boxScoreClass);
    }

    public static YCUrlResolver get() {
        return instance;
    }

    public void addFeatureResolver(URLResolver resolver) {
        if (resolver != null) {
            featureResolvers.add(resolver);
        }
    }

    @Override
    public Intent getIntent(YCUrl url, Context context) {
        String scheme = url.getScheme();
        // Web links go straight to WebActivity and never reach the feature resolvers; the optional
        // title parameter is passed along.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return WebActivity.buildIntent(context, url.toStringUrl(), url.getQueryParameter("title"));
        }
        Intent intent = url.isYCLink() ? route(url, context) : null;
        // Stops at the first resolver that returns non-null; with none added, an unrouted link
        // yields null.
        for (int i = 0; intent == null && i < featureResolvers.size(); i++) {
            intent = featureResolvers.get(i).getIntent(url, context);
        }
        return intent;
    }

    /**
     * Routes of the app's own links, by feature (the link's host, lower case). Each screen that
     * reads an intent contract adds one case returning the Intent with the extras it reads.
     */
    private Intent route(YCUrl url, Context context) {
        // Matching is exact, so a host not listed here hits default and lets the feature resolvers
        // try.
        switch (url.getHost()) {
            case "home":
                // CLEAR_TOP brings an existing home screen forward and finishes the activities
                // above it instead of stacking a second home.
                return new Intent(context, homeClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            case "boxscore": // without a gameId (or a video without its url) no screen opens
                // Example: boxscore?gameId=123 opens the box-score class with "123" as its game
                // id; without gameId this returns null.
                return url.getQueryParameter("gameId") == null ? null
                        : new Intent(context, boxScoreClass).putExtra(BoxScoreActivity.EXTRA_GAME_ID, url.getQueryParameter("gameId"));
            case "web":
                return WebActivity.buildIntent(context, url.getQueryParameter("url"), url.getQueryParameter("title"));
            case "hiddensettings":
                return new Intent(context, HiddenSettingsActivity.class);
            case "cardlist":
                return CardListActivity.buildIntent(context, url);
            case "video":
                // Only the url parameter is checked here; getVideoItem builds the item from the
                // whole link, and it plays as "VOD".
                return url.getQueryParameter("url") == null ? null : MediaActivity.getPlayIntent(context, MediaActivity.getVideoItem(url), "VOD", null, null);
            case "media":
                // yinz://media?webId=.. has no screen of its own: the lookup dialog opens over the caller
                if (context instanceof FragmentActivity) {
                    NFLDeepLinkingDialogFragment.newInstance(url.getQueryParameter("webId"))
                            .show(((FragmentActivity) context).getSupportFragmentManager(), "media deep link");
                }
                // Null is returned either way, so getIntent then asks the feature resolvers as
                // well.
                return null;
            case "fish": {
                // action=qr (default), scan or badges; baseurl ends with '/'.
                String action = url.getQueryParameter("action");
                // Any action other than scan or badges, including none, selects the QR action;
                // e.g. action=badges gives FISH_ACTION_BADGES. The other three extras are copied
                // as given and may be null.
                return new Intent(context, FishWebActivity.class)
                        .putExtra(FishWebActivity.EXTRA_FISH_ACTION, "scan".equals(action) ? FishWebActivity.FISH_ACTION_SCAN
                                : "badges".equals(action) ? FishWebActivity.FISH_ACTION_BADGES : FishWebActivity.FISH_ACTION_QR)
                        .putExtra(FishWebActivity.EXTRA_BASE_URL, url.getQueryParameter("baseurl"))
                        .putExtra(FishWebActivity.EXTRA_FISH_SCAN_ENDPOINT, url.getQueryParameter("scanendpoint"))
                        .putExtra(FishWebActivity.EXTRA_FISH_AUTH_TOKEN, url.getQueryParameter("authtoken"));
            }
            case "cocacolaexperience": {
                // The query parameters carry the activity's extra names.
                Intent intent = new Intent(context, CocaColaExperienceActivity.class);
                // Only parameters present in the link are added, so the activity sees a missing
                // name as an absent extra rather than a null value.
                for (String name : new String[]{CocaColaExperienceActivity.CLICKTHROUGH_URL, CocaColaExperienceActivity.BG_IMAGE_URL,
                        CocaColaExperienceActivity.OVERLAY_IMAGE_URL, CocaColaExperienceActivity.GIF_URL, CocaColaExperienceActivity.AUDIO_URL,
                        CocaColaExperienceActivity.MAJOR_RESOURCE, CocaColaExperienceActivity.MINOR_RESOURCE, CocaColaExperienceActivity.AD_ID,
                        CocaColaExperienceActivity.ANALYTICS_TEAM_ID, CocaColaExperienceActivity.TITLE}) {
                    if (url.getQueryParameter(name) != null) {
                        intent.putExtra(name, url.getQueryParameter(name));
                    }
                }
                return intent;
            }
            case "filtermedia":
                // All three extras are put even when a parameter is absent, in which case that
                // extra holds null.
                return new Intent(context, FilterMediaActivity.class)
                        .putExtra(FilterMediaActivity.EXTRA_TITLE, url.getQueryParameter("title"))
                        .putExtra(FilterMediaActivity.EXTRA_PRESET_BUCKET, url.getQueryParameter("bucket"))
                        .putExtra(FilterMediaActivity.EXTRA_PATH, url.getQueryParameter("path"));
            case "agegate": { // yinz://agegate?url=<the gated feature's link>
                Intent gate = new Intent(context, SSOAgeCheckActivity.class);
                String gated = url.getQueryParameter("url");
                // Without a url, the age check opens with no feature link to continue to.
                return gated == null ? gate : gate.putExtra(SSOAgeCheckActivity.TAG_FEATURE_YCURL, gated);
            }
            case "tmsso": { // yinz://tmsso?token=..&url=<feature link>&errorTitle=..&errorMessage=..&showLogout=true
                String feature = url.getQueryParameter("url");
                // showLogout is true only for the exact string "true"; the feature link is parsed
                // into a YCUrl, or left null when it is absent.
                return new Intent(context, TicketmasterPresSSOLoginActivity.class)
                        .putExtra(TicketmasterPresSSOLoginActivity.TM_SSO_TOKEN, url.getQueryParameter("token"))
                        .putExtra(TicketmasterPresSSOLoginActivity.TM_SSO_ERROR_TITLE, url.getQueryParameter("errorTitle"))
                        .putExtra(TicketmasterPresSSOLoginActivity.TM_SSO_ERROR_MSG, url.getQueryParameter("errorMessage"))
                        .putExtra(TicketmasterPresSSOLoginActivity.TM_SSO_SHOW_LOGOUT_BUTTON, "true".equals(url.getQueryParameter("showLogout")))
                        .putExtra(TicketmasterPresSSOLoginActivity.EXTRA_FEATURE_LAUNCH_URL, feature == null ? null : new YCUrl(feature));
            }
            case "tickets": // yinz://tickets?brandingColor=..&existingUser=..&url=.. (see launchIntent)
                // The whole link is handed on, and launchIntent reads its parameters.
                return YCTMPresenceLoginAPIInitializer.launchIntent(context, url);
            default:
                return null;
        }
    }
}
