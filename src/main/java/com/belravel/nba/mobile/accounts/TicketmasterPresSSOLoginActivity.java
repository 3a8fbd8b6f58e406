/*
 * Takes a Ticketmaster Presence token from the launching intent and ties it to the Belravel single
 * sign-on account, signing in with it when no user is authenticated yet. onCreate copies the
 * intent extras into fields, then shows a spinner and calls linkTMtoSSO if a token came in. The
 * activity is itself the AccountRequestListener for that request. On success a static
 * TMSSOListener, when set, is notified and the activity closes; otherwise the feature URL from the
 * extras is opened. On failure the listener is notified, or else an error popup is shown whose
 * buttons close the activity, one of them after logging out of the Presence SDK.
 */
package com.belravel.nba.mobile.accounts;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ticketmaster.presencesdk.PresenceSDK;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

public class TicketmasterPresSSOLoginActivity extends YinzMenuActivity implements BelravelAccountManager.AccountRequestListener {

    /**
     * Intent extra keys read in onCreate. The error title and message extras replace the server's
     * error text only when both are non-empty.
     */
    public static final String TM_SSO_TOKEN = "TM PRESENCE SSO TOKEN";
    public static final String TM_SSO_ERROR_TITLE = "TM PRESENCE SSO ERROR TITLE";
    public static final String TM_SSO_ERROR_MSG = "TM PRESENCE SSO ERROR MSG";
    public static final String TM_SSO_SHOW_LOGOUT_BUTTON = "TM PRESENCE SSO SHOW LOGOUT BUTTON";
    public static final String EXTRA_FEATURE_LAUNCH_URL = "TM PRESENCE SSO Feature url";
    public static final String PROMO_CONFIG = "TM PRESENCE PROMO CONFIG";


    private String token;
    private String loggedInToHostErrorTitle;
    private String loggedInToHostErrorMessage;
    private boolean loggedInToHostShowLogoutButton = false;

    /**
     * Guards linkTMtoSSO so the account request is sent at most once per activity instance;
     * volatile makes a write to the flag visible across threads.
     */
    private volatile boolean hasRun = false;

    private YCUrl ycUrl;

    private SSOConfigData.PromoConfig promoConfig;

    private boolean isLoggedIn;

    /**
     * Credentials built from the token for the authenticate or link call.
     */
    private AccountCredentials tmCreds;

    /**
     * Static, so every instance shares it and it outlives the activity. When non-null it receives
     * the result in place of the popup or the feature launch.
     */
    public static TMSSOListener mListener;

    public TicketmasterPresSSOLoginActivity() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (getIntent() != null) {
            if(getIntent().hasExtra(TM_SSO_TOKEN)) {
                token = getIntent().getStringExtra(TM_SSO_TOKEN);
            }
            if(getIntent().hasExtra(TM_SSO_ERROR_MSG)) {
                loggedInToHostErrorMessage = getIntent().getStringExtra(TM_SSO_ERROR_MSG);
            }
            if(getIntent().hasExtra(TM_SSO_ERROR_TITLE)) {
                loggedInToHostErrorTitle = getIntent().getStringExtra(TM_SSO_ERROR_TITLE);
            }
            if(getIntent().hasExtra(TM_SSO_SHOW_LOGOUT_BUTTON)) {
                loggedInToHostShowLogoutButton = getIntent().getBooleanExtra(TM_SSO_SHOW_LOGOUT_BUTTON, false);
            }
            if(getIntent().hasExtra(EXTRA_FEATURE_LAUNCH_URL)) {
                // The feature URL and promo config arrive as Serializable extras, so the sender
                // must put exactly these types or the casts throw.
                ycUrl = (YCUrl) getIntent().getSerializableExtra(EXTRA_FEATURE_LAUNCH_URL);
            }
            if(ycUrl != null) {
                Log.d("checkLogout in TMSSO", "YCurl is: " + ycUrl.toStringUrl());
            }
            if(getIntent().hasExtra(PROMO_CONFIG)) {
                promoConfig = (SSOConfigData.PromoConfig) getIntent().getSerializableExtra(PROMO_CONFIG);
            }

        }

        super.onCreate(savedInstanceState);

        // Without a token no request is made, and the screen stays as the base class builds it.
        if(token != null) {
            postShowSpinner();
            Log.d("checkLogout in TMSSO", "Token received");
            linkTMtoSSO(token);
        }
    }

    @Override
    public void onSuccess(AccountRequestType requestType, Object responseData) {
        // The spinner is hidden before branching, since both branches close this screen.
        postHideSpinner();
        if(mListener != null) {
            mListener.onTMSSOSuccess();
            this.finish();
        } else {
            launchFeature();
        }
    }

    @Override
    public void onFailure(AccountRequestType requestType, int responseCode, SSOErrorResponse errorResponse) {
        postHideSpinner();
        if(mListener != null) {
            mListener.onTMSSOFailure();
            this.finish();
        } else if(!TextUtils.isEmpty(loggedInToHostErrorTitle) && !TextUtils.isEmpty(loggedInToHostErrorMessage)) {
            if (loggedInToHostShowLogoutButton) {
                //Show logout button
                Popup.actionPopup(this, mainHandler, loggedInToHostErrorTitle, loggedInToHostErrorMessage, new Runnable() {
                    @Override
                    public void run() {
                        TicketmasterPresSSOLoginActivity.this.finish();
                    }
                }, "OK", new Runnable() {
                    @Override
                    public void run() {
                        //Log out of TM
                        PresenceSDK presenceSDK = PresenceSDK.getPresenceSDK(TicketmasterPresSSOLoginActivity.this);
                        presenceSDK.logOut();
                        TicketmasterPresSSOLoginActivity.this.finish();
                    }
                }, "LOG OUT");
            } else {
                //Do not show logout button
                Popup.actionPopup(this, mainHandler, errorResponse.errorTitle, errorResponse.errorMessage, new Runnable() {
                    @Override
                    public void run() {
                        TicketmasterPresSSOLoginActivity.this.finish();
                    }
                }, "OK");
            }
        } else {
            //Do not show logout button, same as above behavior
            Popup.actionPopup(this, mainHandler, errorResponse.errorTitle, errorResponse.errorMessage, new Runnable() {
                @Override
                public void run() {
                    TicketmasterPresSSOLoginActivity.this.finish();
                }
            }, "OK");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Only YC links are resolved; any other URL, or no URL at all, just closes this activity.
     */
    private void launchFeature() {
        if(ycUrl != null) {
            if(ycUrl.isYCLink()) {
                YCUrlResolver.get().resolveUrl(ycUrl, this);
            }
            this.finish();
        } else {
            this.finish();
        }
    }

    /**
     * Called from onCreate with the intent token. The hasRun check turns any later call into a
     * no-op, even one with a different token.
     */
    public void linkTMtoSSO(String token) {
        if (hasRun) {
            return;
        }
        hasRun = true;

        if (token != null) {
            //Link this to the belravel sso
            tmCreds = new AccountCredentials(AuthenticationType.TICKETMASTER_ARCHTICS, token);
            // With no authenticated user the token signs in; with one, it is linked to that user.
            // Either way the result comes back to this activity's onSuccess or onFailure.
            if (!BelravelAccountManager.isUserAuthenticated()) {
                BelravelAccountManager.authenticateUser(AuthenticationType.TICKETMASTER_ARCHTICS, this, tmCreds);
            } else {
                BelravelAccountManager.linkAccount(this, tmCreds);
            }
        } else {
            this.finish();
        }

    }

    /**
     * Static and tied to no activity: it removes the Ticketmaster Archtics link and only logs the
     * outcome, so callers get no result back.
     */
    public static void unlinkTMtoSSO() {
        // Logout from SSO
        BelravelAccountManager.unlinkAccount(
                new BelravelAccountManager.AccountRequestListener() {
                    @Override
                    public void onSuccess(AccountRequestType requestType, Object responseData) {
                        DLog.v("SSO|TM_ARCTICS|Janrain|ExampleClub", "Successfully unlinked account for type: ");
                    }

                    @Override
                    public void onFailure(AccountRequestType requestType, int responseCode, SSOErrorResponse errorResponse) {
                        DLog.v("SSO|TM_ARCTICS|Janrain|ExampleClub", "Failure unlinking account. Response code: " + responseCode +
                                " title: " + errorResponse.errorTitle + " message: " + errorResponse.errorMessage);
                    }
                },
                AuthenticationType.TICKETMASTER_ARCHTICS);
    }
}
