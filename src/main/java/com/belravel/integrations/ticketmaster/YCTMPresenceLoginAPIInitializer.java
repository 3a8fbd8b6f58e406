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
     * The tickets screen for a link (yinz://tickets?...). Sets up instance from the app's settings;
     * brandingColor (hex, no '#'), existingUser, url (the feature to open
     * after an account sign-in), quickLogin and autoLogin become the activity's extras.
     */
    public static Intent launchIntent(Context context, YCUrl link) {
        init(context);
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

    private static void init(Context context) {
        Resources res = context.getResources();
        instance = new YCTMPresenceLoginAPIInitializer(new Params(
                res.getString(R.string.tm_presence_host_key),
                res.getString(R.string.tm_presence_team_name),
                res.getString(R.string.tm_presence_login_button),
                res.getBoolean(R.bool.tm_presence_show_tickets_screen),
                res.getBoolean(R.bool.tm_presence_log_into_sso),
                res.getBoolean(R.bool.tm_presence_new_account_manager)));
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
