// Stand-in for the Ticketmaster Presence SDK (com.ticketmaster.presencesdk), which can't be had here.
// It keeps what the app configures, answers setConfig (success with a host key, failure without
// one) and shows a plain sign-in view; signing in there gives an Archtics login whose token and
// member info are made from what was typed.
package com.ticketmaster.presencesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ticketmaster.pres.sdk.v1.R;
import com.ticketmaster.presencesdk.login.PresenceInternalLoginListener;
import com.ticketmaster.presencesdk.login.PresenceSdkConfigListener;
import com.ticketmaster.presencesdk.login.TMLoginApi.BackendName;
import com.ticketmaster.presencesdk.login.TmxLoginNotifier;
import com.ticketmaster.presencesdk.login.TokenManager;
import com.ticketmaster.presencesdk.login.UserInfoManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PresenceSDK {

    /** The extra button of the sign-in view. */
    public enum LoginAccountOption { CREATE_ACCOUNT, FORGOT_PASSWORD }

    private static PresenceSDK sdk;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<PresenceSdkConfigListener> configListeners = new ArrayList<>();
    private LoginAccountOption loginAccountOption = LoginAccountOption.FORGOT_PASSWORD;
    private Integer brandingColor;
    private String teamName;

    private PresenceSDK(Context context) {
        this.context = context;
    }

    public static PresenceSDK getPresenceSDK(Context context) {
        Context app = context.getApplicationContext();
        if (sdk == null || sdk.context != app) {
            sdk = new PresenceSDK(app);
        }
        return sdk;
    }

    public void registerConfigListener(PresenceSdkConfigListener listener) {
        configListeners.add(listener);
    }

    public void unregisterConfigListener(PresenceSdkConfigListener listener) {
        configListeners.remove(listener);
    }

    public void setLoginAccountOptionButton(LoginAccountOption option) {
        loginAccountOption = option;
    }

    /** The sign-in button takes the button colour. */
    public void setBrandingColors(int headerColor, int buttonColor, int textColor) {
        // headerColor and textColor are ignored in this stub, and only the sign-in button is
        // coloured, whereas the Presence SDK uses all three colours on its own screens.
        brandingColor = buttonColor;
    }

    /** Answers the registered config listeners on the main thread. */
    public void setConfig(String hostKey, String teamName, boolean useNewAccountManager, boolean quickLogin, boolean autoLogin) {
        final boolean configured = hostKey != null && !hostKey.trim().isEmpty();
        this.teamName = teamName;
        main.post(() -> {
            for (PresenceSdkConfigListener listener : new ArrayList<>(configListeners)) {
                if (configured) {
                    listener.onPresenceSdkConfigSuccessful();
                } else {
                    listener.onPresenceSdkConfigFailed("No host key");
                }
            }
        });
    }

    public boolean isLoggedIn() {
        return TokenManager.getInstance(context).getAccessToken(BackendName.ARCHTICS) != null;
    }

    /** Puts the tickets view (signed in) or the sign-in view into the container. */
    public void start(Activity activity, int containerId, final PresenceInternalLoginListener listener) {
        final ViewGroup container = activity.findViewById(containerId);
        container.removeAllViews();
        if (isLoggedIn()) {
            showTickets(container);
            return;
        }
        final View form = LayoutInflater.from(activity).inflate(R.layout.presence_sign_in, container, true);
        ((Button) form.findViewById(R.id.presence_account_option))
                .setText(loginAccountOption == LoginAccountOption.CREATE_ACCOUNT ? "Create account" : "Forgot password");
        Button signIn = form.findViewById(R.id.presence_sign_in);
        if (brandingColor != null) {
            signIn.setBackgroundColor(brandingColor);
        }
        signIn.setOnClickListener(view -> {
            String email = text(form, R.id.presence_email);
            String token = new Uri.Builder().appendQueryParameter("email", email)
                    .appendQueryParameter("fname", text(form, R.id.presence_first_name))
                    .appendQueryParameter("lname", text(form, R.id.presence_last_name)).build().getEncodedQuery();
            UserInfoManager.MemberInfo member = new UserInfoManager.MemberInfo(email, text(form, R.id.presence_first_name),
                    text(form, R.id.presence_last_name), text(form, R.id.presence_postal_code),
                    ((CheckBox) form.findViewById(R.id.presence_do_not_sell)).isChecked());
            TokenManager.getInstance(context).setAccessToken(BackendName.ARCHTICS, token);
            container.removeAllViews();
            showTickets(container);
            for (PresenceInternalLoginListener each : listeners(listener)) {
                each.onLoginSuccessful(BackendName.ARCHTICS, token);
                each.onMemberUpdated(BackendName.ARCHTICS, member);
                each.onLoginAllCompleted();
            }
        });
    }

    public void logOut() {
        TokenManager.getInstance(context).setAccessToken(BackendName.ARCHTICS, null);
        List<PresenceInternalLoginListener> listeners = TmxLoginNotifier.getInstance().getLoginListeners();
        for (PresenceInternalLoginListener listener : listeners) {
            listener.onLogoutSuccessful(BackendName.ARCHTICS);
        }
        for (PresenceInternalLoginListener listener : listeners) {
            listener.onLogoutAllSuccessful();
        }
    }

    private Set<PresenceInternalLoginListener> listeners(PresenceInternalLoginListener starter) {
        Set<PresenceInternalLoginListener> all = new LinkedHashSet<>(TmxLoginNotifier.getInstance().getLoginListeners());
        all.add(starter);
        return all;
    }

    /** The signed-in view; tells the analytics listeners the tickets screen showed. */
    private void showTickets(ViewGroup container) {
        TextView tickets = new TextView(container.getContext());
        tickets.setText(teamName + " tickets");
        container.addView(tickets);
        main.post(() -> LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.ticketmaster.presencesdk.eventanalytic.action.MYTICKETSCREENSHOWED")));
    }

    private static String text(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }
}
