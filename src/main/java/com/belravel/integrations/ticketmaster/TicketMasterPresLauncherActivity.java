/*
 * Shows the Presence SDK ticket screen and links its login state to the app's SSO and event bus.
 * onCreate reads intent extras and the shared YCTMPresenceLoginAPIInitializer params, then
 * configurePresence registers this activity as config listener and calls setConfig.
 * onPresenceSdkConfigSuccessful starts the SDK UI in the fragment container, registers this
 * activity for login callbacks and registers the analytics receiver. On login, with logIntoSSO
 * set, an ARCHTICS access token goes into private shared preferences and postLoginEvent posts it
 * on RxBus, then finishes unless the tickets screen is to stay. On logout, an ARCHTICS logout
 * clears the token, logout events are posted, and the whole config sequence runs again once no
 * backend is logged in.
 */
package com.belravel.integrations.ticketmaster;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ticketmaster.presencesdk.PresenceSDK;
import com.ticketmaster.presencesdk.login.PresenceInternalLoginListener;
import com.ticketmaster.presencesdk.login.PresenceSdkConfigListener;
import com.ticketmaster.presencesdk.login.TMLoginApi;
import com.ticketmaster.presencesdk.login.TmxLoginNotifier;
import com.ticketmaster.presencesdk.login.TokenManager;
import com.ticketmaster.presencesdk.login.UserInfoManager;
import com.belravel.common.android.bus.events.TMSSOLoginEvent;
import com.belravel.common.android.bus.events.TMSSOLogoutEvent;
import com.belravel.common.android.bus.events.TicketMasterLogOutEvent;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.analytics.TMPresenceAnalyticsBroadcastReceiver;

public class TicketMasterPresLauncherActivity extends YinzMenuActivity implements PresenceSdkConfigListener, PresenceInternalLoginListener {

    /**
     * Keys for intent extras read in onCreate. Each is read only when present, so a missing extra
     * keeps the field default below.
     */
    public static final String BRANDINGCOLOR = "TM PRESENCE BRANDING COLOR";
    public static final String EXTRA_FEATURE_URL = "TM PRESENCE Feature url";
    public static final String LOGIN_EXISTING_USER = "TM SSO for existing users";
    /**
     * Key of the stored SSO token: written by loginYCSSO, removed by an Archtics logout and read
     * back by postLoginEvent when the in-memory token is empty.
     */
    public static final String PREFERENCE_TOKEN = "TM SSO arctics token";
    public static final String EXTRA_TM_QUICK_LOGIN = "TM Quick login param flag";
    public static final String EXTRA_TM_AUTO_LOGIN = "TM Auto login param flag";

    /**
     * The same private preferences file is opened by onCreate, loginYCSSO and postLoginEvent.
     */
    public static final String TM_SSO_PREFERENCES_FILE_NAME = "TM SSO pref file name";
    private static final String CREATE_ACCOUNT = "createAccount";
    private static final String FORGOT_PASSWORD = "forgotPassword";

    /**
     * -1 marks an unset color, and configurePresence then skips setBrandingColors. An extra equal
     * to -1 therefore also leaves the SDK colors unchanged.
     */
    private int branding_color = -1;
    private YCUrl ycUrl;

    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    /**
     * In-memory copy of the SSO token. loginYCSSO sets it, an ARCHTICS logout clears it, and
     * postLoginEvent reloads it from preferences when it is empty.
     */
    private String ssoToken;
    private ImageView signOut;

    /**
     * Both flags are copied from the initializer params in onCreate. Every SSO token write and SSO
     * event depends on logIntoSSO.
     */
    private boolean showTicketsScreen = false;
    private boolean logIntoSSO =  false;
    private boolean loginExistingUser = false;
    /**
     * Both default to true and are handed to setConfig.
     */
    private boolean isQuickLogin = true;
    private boolean isAutoLogin = true;

    /**
     * Both are created in onCreate. The receiver is registered only after a config success and is
     * unregistered in onDestroy.
     */
    private LocalBroadcastManager localBroadcastManager = null;
    private TMPresenceAnalyticsBroadcastReceiver localBroadcastReceiver = null;

    /**
     * These four SDK callbacks are deliberately empty.
     */
    @Override
    public void onLoginWindowDidDisplay(TMLoginApi.BackendName backendName) { }

    @Override
    public void onLogoutFailed(TMLoginApi.BackendName backendName, String s) { }

    @Override
    public void onRefreshTokenFailed(TMLoginApi.BackendName backendName) { }

    @Override
    public void onTokenRefreshed(TMLoginApi.BackendName backendName, String s) { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ticketmaster.pres.sdk.v1.R.layout.activity_ticketmaster_launcher);
        signOut = (ImageView)findViewById(com.ticketmaster.pres.sdk.v1.R.id.signOutButtonPresence);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastReceiver = new TMPresenceAnalyticsBroadcastReceiver();

        if(getIntent().hasExtra(TicketMasterPresLauncherActivity.BRANDINGCOLOR)){
            branding_color = getIntent().getIntExtra(TicketMasterPresLauncherActivity.BRANDINGCOLOR, -1);
            DLog.v("checkLogout", "Found Branding Color C : " + branding_color);
        }

        if(getIntent().hasExtra(TicketMasterPresLauncherActivity.LOGIN_EXISTING_USER)){
            loginExistingUser = getIntent().getBooleanExtra(TicketMasterPresLauncherActivity.LOGIN_EXISTING_USER, false);
            DLog.v("checkLogout", "Login existing user : " + loginExistingUser);
        }

        if(getIntent().hasExtra(TicketMasterPresLauncherActivity.EXTRA_FEATURE_URL)){
            // ycUrl stays null when the extra is absent, and postLoginEvent passes it into
            // TMSSOLoginEvent as it is.
            ycUrl = (YCUrl) getIntent().getSerializableExtra(TicketMasterPresLauncherActivity.EXTRA_FEATURE_URL);
            if(ycUrl != null){
                DLog.v("checkLogout", "Found feature ycurl : " + ycUrl.toStringUrl());
            }
        }

        if(getIntent().hasExtra(EXTRA_TM_QUICK_LOGIN)){
            isQuickLogin = getIntent().getBooleanExtra(EXTRA_TM_QUICK_LOGIN, true);
        }

        if(getIntent().hasExtra(EXTRA_TM_AUTO_LOGIN)){
            isAutoLogin = getIntent().getBooleanExtra(EXTRA_TM_AUTO_LOGIN, true);
        }

        Log.d("checkLogout in TMP","Is logged in? " + PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn());

        // YCTMPresenceLoginAPIInitializer.instance and its params must already be set before this
        // activity is created, or these reads throw a NullPointerException.
        showTicketsScreen = YCTMPresenceLoginAPIInitializer.instance.params.showTicketsScreen();
        logIntoSSO = YCTMPresenceLoginAPIInitializer.instance.params.logIntoSSO();

        Log.d("checkLogout in TMP","Show tickets screen: " + showTicketsScreen + " SHould log into our SSO: " + logIntoSSO);

        // pref and edit must exist before configurePresence below registers listeners, because
        // onMemberUpdated and onLogoutSuccessful write through edit.
        pref = getSharedPreferences(TM_SSO_PREFERENCES_FILE_NAME, MODE_PRIVATE);
        edit = pref.edit();

        // The button does nothing when no one is logged in. It hides itself at once, and the SDK
        // logout callbacks then post the logout events.
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn()){
                    signOut.setVisibility(View.GONE);
                    PresenceSDK.getPresenceSDK(getApplicationContext()).logOut();
                }
            }
        });

        // signOut must already be found here, because configurePresence sets its visibility.
        configureExperience();
        configurePresence();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public String getAnalyticsMajorString() {
        return "TM_PRESENCE";
    }

    @Override
    public String getAnalyticsMinorString() {
        // The team name becomes the analytics minor string, or "" when it is unset.
        if(!TextUtils.isEmpty(YCTMPresenceLoginAPIInitializer.instance.params.teamName)){
            return YCTMPresenceLoginAPIInitializer.instance.params.teamName;
        }

        return "";
    }

    @Override
    public void onLoginSuccessful(TMLoginApi.BackendName backendName, String accessToken) {
        Log.d("checkLogout","Inside onLoginSuccessful");


        // The view change is posted to the UI thread, since this callback is not assumed to run on
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                signOut.setVisibility(View.VISIBLE);
            }
        });

        // Only an ARCHTICS token is stored. A HOST login still reaches postLoginEvent, which may
        // then post a token saved by an earlier ARCHTICS login.
        if(logIntoSSO){
            DLog.v("checkLogout", "new logins");
            if(backendName == TMLoginApi.BackendName.ARCHTICS){
                loginYCSSO(accessToken);
            }
        }

        // postLoginEvent does nothing when logIntoSSO is false.
        postLoginEvent();
    }

    @Override
    public void onLoginFailed(TMLoginApi.BackendName backendName, String s) {
        Log.d("checkLogout","Inside onLoginFailed");
    }

    @Override
    public void onLoginCancelled(TMLoginApi.BackendName backendName) {
        Log.d("checkLogout","Inside onLoginCancelled");
    }

    @Override
    public void onLoginMethodUsed(TMLoginApi.BackendName backendName, TMLoginApi.LoginMethod loginMethod) {
        Log.d("checkLogout","Inside onLoginMethodUsed");
    }

    @Override
    public void onLoginForgotPasswordClicked(TMLoginApi.BackendName backendName) {
        Log.d("checkLogout","Inside onLoginForgotPasswordClicked");
    }

    @Override
    public void onCacheCleared() {
        Log.d("checkLogout","Inside onCacheCleared");
    }

    @Override
    protected void onDestroy() {
        // A config answer still due must not reach this destroyed activity.
        PresenceSDK.getPresenceSDK(getApplicationContext()).unregisterConfigListener(this);
        TmxLoginNotifier.getInstance().unregisterAllLoginListeners();
        super.onDestroy();

        DLog.v("TM_Presence|Analytics","Destroyed Analytics receiver");
        // This also runs when config failed and the receiver was never registered;
        // LocalBroadcastManager ignores an unknown receiver.
        if(localBroadcastReceiver != null && localBroadcastManager != null){
            localBroadcastManager.unregisterReceiver(localBroadcastReceiver);
        }
    }

    @Override
    public void onMemberUpdated(TMLoginApi.BackendName backendName, UserInfoManager.MemberInfo memberInfo) {
        Log.d("checkLogout","Inside onMemberUpdated");

        // store the member's profile in the SSO preferences
        if(memberInfo != null){
            // The profile is saved under fixed keys, and the apply() below writes them all
            // together in the background.
            edit.putString("email", memberInfo.getEmail());
            edit.putString("fname", memberInfo.getFirstName());
            edit.putString("lname", memberInfo.getLastName());
            edit.putString("id", memberInfo.getMemberId());
            edit.putString("postalCode", memberInfo.getPostCode());
            edit.putString("language", memberInfo.getPreferredLanguage());

            // Only ARCHTICS and HOST set "country". For any other backend, the "country" value
            // from an earlier login stays in the file.
            if(TMLoginApi.BackendName.ARCHTICS == backendName){
                edit.putString("country", memberInfo.getArchticsCountry().mName);
            }else if(TMLoginApi.BackendName.HOST == backendName){
                edit.putString("country", memberInfo.getHostCountry().mStandard);

            }

            edit.putString("hMacId", memberInfo.getHmacId());
            edit.putBoolean("doNotSell", memberInfo.doNotSellFlag());

            edit.apply();
        }
    }

    /**
     * Both logout callbacks post TicketMasterLogOutEvent, so subscribers get one event for each
     * callback the SDK makes.
     */
    @Override
    public void onLogoutAllSuccessful() {
        Log.i("checkLogout","Inside onLogoutAllSuccessful");
        Log.d("checkLogout","User is logged in: " + PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                signOut.setVisibility(View.GONE);
            }
        });

        RxBus.getInstance().post(new TicketMasterLogOutEvent());
    }

    @Override
    public void onLogoutSuccessful(TMLoginApi.BackendName backendName) {
        Log.d("checkLogout","Inside onLogoutSuccessful");

        if(logIntoSSO){
            // checks if the logout was for archtics
            if(backendName == TMLoginApi.BackendName.ARCHTICS){
                // The signed-out user's token must not be posted by a later login.
                ssoToken = null;
                edit.remove(PREFERENCE_TOKEN);
                edit.apply();
                RxBus.getInstance().post(new TMSSOLogoutEvent());
            }
        }

        Log.d("checkLogout","User is logged in: " + PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn());
        // Once no backend is logged in, configurePresence registers for config again and calls
        // setConfig. The config success then restarts the SDK screen and registers the receiver
        // again.
        if(!PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn()){
            configurePresence();
        }

        RxBus.getInstance().post(new TicketMasterLogOutEvent());
    }

    @Override
    public void onPresenceSdkConfigSuccessful() {
        Log.d("checkLogout","Inside onPresenceSdkConfigSuccessful");

        // Unregistering first stops a later config answer from restarting the SDK. Clearing the
        // login listeners before registering leaves this activity as the only listener.
        PresenceSDK.getPresenceSDK(getApplicationContext()).unregisterConfigListener(this);

        TmxLoginNotifier.getInstance().unregisterAllLoginListeners();

        // The SDK UI fills the fragment container, and this activity is passed in as its login
        // listener.
        PresenceSDK.getPresenceSDK(getApplicationContext()).start(this,com.ticketmaster.pres.sdk.v1.R.id.ticketmaster_fragment_container,this);

        TmxLoginNotifier.getInstance().registerLoginListener(this);

        configureAnalyticsReceiver();
    }

    @Override
    public void onPresenceSdkConfigFailed(String s) {
        Log.d("checkLogout","Inside onPresenceSdkConfigFailed");

        // On failure the SDK UI is not started and the analytics receiver is not registered, so
        // the container stays empty.
        PresenceSDK.getPresenceSDK(getApplicationContext()).unregisterConfigListener(this);

    }

    @Override
    public void onLoginAllCompleted() {
        Log.d("checkLogout","Inside onLoginAllCompleted");

        // With logIntoSSO set, both this callback and onLoginSuccessful call postLoginEvent, so
        // one login can post TMSSOLoginEvent twice.
        if(logIntoSSO)
            postLoginEvent();
    }

    private void configureExperience(){
    }

    private void configureAnalyticsReceiver(){
        DLog.v("TM_Presence|Analytics","Configure Analytics receiver");

        // Only broadcasts with these SDK analytics actions reach the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.MYTICKETSCREENSHOWED");
        intentFilter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.MANAGETICKETSCREENSHOWED");
        intentFilter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.ADDPAYMENTINFOSCREENSHOWED");
        intentFilter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.MYTICKETBARCODESCREENSHOWED");
        intentFilter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.TICKETDETAILSSCREENSHOWED");
        intentFilter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.TRANSFERINITIATED");
        intentFilter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.TRANSFERACCEPTED");
        intentFilter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.TRANSFERCANCELLED");
        intentFilter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.RESALEINITIATED");
        intentFilter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.RESALECANCELLED");
        intentFilter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.RESALEEDITED");
        intentFilter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.ACTION_ADD_TO_WALLET_INITIATE");

        if(localBroadcastReceiver != null && localBroadcastManager != null){
                DLog.v("TM_Presence|Analytics","Register Analytics receiver");
                // Configuration runs again after a logout: the receiver is registered once.
                localBroadcastManager.unregisterReceiver(localBroadcastReceiver);
                localBroadcastManager.registerReceiver(localBroadcastReceiver,intentFilter);
        }
    }


    private void configurePresence(){

        Log.d("checkLogout","HostKey is: " + YCTMPresenceLoginAPIInitializer.instance.params.getHostKey());

        // With an empty host key nothing is configured: no config listener is registered and the
        // SDK screen is never started.
        if(!TextUtils.isEmpty(YCTMPresenceLoginAPIInitializer.instance.params.getHostKey())){


            PresenceSDK.getPresenceSDK(getApplicationContext()).registerConfigListener(this);

            // A loginButton of "createAccount" gives CREATE_ACCOUNT. Any other value, for example
            // "signUp", gives FORGOT_PASSWORD, and so does an empty one.
            if(!TextUtils.isEmpty(YCTMPresenceLoginAPIInitializer.instance.params.loginButton)){
                switch(YCTMPresenceLoginAPIInitializer.instance.params.loginButton){
                    case CREATE_ACCOUNT:
                        PresenceSDK.getPresenceSDK(getApplicationContext()).setLoginAccountOptionButton(PresenceSDK.LoginAccountOption.CREATE_ACCOUNT);
                        break;
                    case FORGOT_PASSWORD:
                        PresenceSDK.getPresenceSDK(getApplicationContext()).setLoginAccountOptionButton(PresenceSDK.LoginAccountOption.FORGOT_PASSWORD);
                        break;
                    default:
                        PresenceSDK.getPresenceSDK(getApplicationContext()).setLoginAccountOptionButton(PresenceSDK.LoginAccountOption.FORGOT_PASSWORD);
                }

            }else{
                PresenceSDK.getPresenceSDK(getApplicationContext()).setLoginAccountOptionButton(PresenceSDK.LoginAccountOption.FORGOT_PASSWORD);
            }

            if(branding_color != -1){
                PresenceSDK.getPresenceSDK(getApplicationContext()).setBrandingColors(branding_color,branding_color,branding_color);
            }

            // If a user is already signed in, the sign-out button shows. With loginExistingUser
            // set, the stored ARCHTICS token is also saved and posted. Calling finish() inside
            // postLoginEvent does not end this method, so setConfig below still runs.
            if(PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn()){
                signOut.setVisibility(View.VISIBLE);

                if(loginExistingUser){
                    DLog.v("checkLogout", "existing logins");
                    // A null or empty ARCHTICS token is not stored, so postLoginEvent falls back
                    // to the token already in preferences.
                    loginYCSSO(TokenManager.getInstance(getApplicationContext()).getAccessToken(TMLoginApi.BackendName.ARCHTICS));
                    postLoginEvent();
                }

            }else{
                signOut.setVisibility(View.GONE);
            }

            // The answer to setConfig arrives through the config listener registered above, so
            // that registration has to come first.
            PresenceSDK.getPresenceSDK(getApplicationContext()).setConfig(YCTMPresenceLoginAPIInitializer.instance.params.getHostKey(), YCTMPresenceLoginAPIInitializer.instance.params.getTeamName(), YCTMPresenceLoginAPIInitializer.instance.params.shouldUseNewAccountManager(), isQuickLogin, isAutoLogin);
        }
    }

    /**
     * Uses its own editor rather than the shared edit field. An empty token is never written, so
     * it cannot overwrite a stored one.
     */
    private void loginYCSSO(String token){
        SharedPreferences sp = getSharedPreferences(TM_SSO_PREFERENCES_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edi = sp.edit();

        if(logIntoSSO && !TextUtils.isEmpty(token)){
            ssoToken = token;
            edi.putString(PREFERENCE_TOKEN, ssoToken);
            edi.apply();
        }
    }

    // Posts the SSO login event with the stored token and closes unless the tickets screen is shown
    private void postLoginEvent(){
        if(logIntoSSO){
            DLog.v("checkLogout", "login user into SSO");
            // The in-memory token is tried first, then preferences. The "" default means a missing
            // key leads to no event.
            if(TextUtils.isEmpty(ssoToken)){
                SharedPreferences sp = getSharedPreferences(TM_SSO_PREFERENCES_FILE_NAME, MODE_PRIVATE);
                ssoToken = sp.getString(PREFERENCE_TOKEN, "");
            }

            if(!TextUtils.isEmpty(ssoToken)){
                RxBus.getInstance().post(new TMSSOLoginEvent(ssoToken, ycUrl));
            }
            // The activity finishes even when no event was posted because no token was found.
            if(!showTicketsScreen){
                finish();
            }
        }
    }

}
