package com.belravel.integrations.ticketmaster;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nfl.eagles.R;

/**
 * Holds the Ticketmaster Presence settings TicketMasterPresLauncherActivity reads; set up before
 * that activity starts.
 */
public class YCTMPresenceLoginAPIInitializer {

    public static YCTMPresenceLoginAPIInitializer instance;

    public final Params params;

    public YCTMPresenceLoginAPIInitializer(Params params) {
        this.params = params;
    }

    /**
     * The tickets screen for a link (yinz://tickets?...). Sets up instance from the link's query
     * parameters hostKey, teamName, loginButton, tickets, sso and newAccountManager, each falling
     * back to the app's setting; brandingColor (hex, no '#'), existingUser, url (the feature to open
     * after an account sign-in), quickLogin and autoLogin become the activity's extras.
     */
    public static Intent launchIntent(Context context, YCUrl link) {
        init(context, link);
        String color = link.getQueryParameter("brandingColor");
        String feature = link.getQueryParameter("url");
        Intent intent = new Intent(context, TicketMasterPresLauncherActivity.class)
                .putExtra(TicketMasterPresLauncherActivity.LOGIN_EXISTING_USER, "true".equals(link.getQueryParameter("existingUser")))
                .putExtra(TicketMasterPresLauncherActivity.EXTRA_TM_QUICK_LOGIN, !"false".equals(link.getQueryParameter("quickLogin")))
                .putExtra(TicketMasterPresLauncherActivity.EXTRA_TM_AUTO_LOGIN, !"false".equals(link.getQueryParameter("autoLogin")));
        if (!TextUtils.isEmpty(color)) {
            intent.putExtra(TicketMasterPresLauncherActivity.BRANDINGCOLOR, Color.parseColor("#" + color));
        }
        if (!TextUtils.isEmpty(feature)) {
            intent.putExtra(TicketMasterPresLauncherActivity.EXTRA_FEATURE_URL, new YCUrl(feature));
        }
        return intent;
    }

    private static void init(Context context, YCUrl link) {
        Resources res = context.getResources();
        instance = new YCTMPresenceLoginAPIInitializer(new Params(
                value(link, "hostKey", res.getString(R.string.tm_presence_host_key)),
                value(link, "teamName", res.getString(R.string.tm_presence_team_name)),
                value(link, "loginButton", res.getString(R.string.tm_presence_login_button)),
                flag(link, "tickets", res.getBoolean(R.bool.tm_presence_show_tickets_screen)),
                flag(link, "sso", res.getBoolean(R.bool.tm_presence_log_into_sso)),
                flag(link, "newAccountManager", res.getBoolean(R.bool.tm_presence_new_account_manager))));
    }

    private static String value(YCUrl link, String name, String setting) {
        String value = link.getQueryParameter(name);
        return TextUtils.isEmpty(value) ? setting : value;
    }

    private static boolean flag(YCUrl link, String name, boolean setting) {
        return Boolean.parseBoolean(value(link, name, String.valueOf(setting)));
    }

    public static class Params {
        public String teamName;
        /** "createAccount" or "forgotPassword": the extra button of the login screen. */
        public String loginButton;
        private final String hostKey;
        private final boolean showTicketsScreen;
        private final boolean logIntoSSO;
        private final boolean useNewAccountManager;

        public Params(String hostKey, String teamName, String loginButton, boolean showTicketsScreen, boolean logIntoSSO, boolean useNewAccountManager) {
            this.hostKey = hostKey;
            this.teamName = teamName;
            this.loginButton = loginButton;
            this.showTicketsScreen = showTicketsScreen;
            this.logIntoSSO = logIntoSSO;
            this.useNewAccountManager = useNewAccountManager;
        }

        public String getHostKey() {
            return hostKey;
        }

        public String getTeamName() {
            return teamName;
        }

        /** Whether the tickets screen stays open after a sign-in. */
        public boolean showTicketsScreen() {
            return showTicketsScreen;
        }

        /** Whether a Ticketmaster sign-in also signs the user on to the app account. */
        public boolean logIntoSSO() {
            return logIntoSSO;
        }

        public boolean shouldUseNewAccountManager() {
            return useNewAccountManager;
        }
    }
}
