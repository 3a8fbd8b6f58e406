// Stand-in for the Ticketmaster Presence SDK (com.ticketmaster.presencesdk), which can't be had here:
// the login callbacks the SDK makes to its registered listeners.
package com.ticketmaster.presencesdk.login;

public interface PresenceInternalLoginListener {
    void onLoginWindowDidDisplay(TMLoginApi.BackendName backendName);

    void onLogoutFailed(TMLoginApi.BackendName backendName, String error);

    void onRefreshTokenFailed(TMLoginApi.BackendName backendName);

    void onTokenRefreshed(TMLoginApi.BackendName backendName, String accessToken);

    void onLoginSuccessful(TMLoginApi.BackendName backendName, String accessToken);

    void onLoginFailed(TMLoginApi.BackendName backendName, String error);

    void onLoginCancelled(TMLoginApi.BackendName backendName);

    void onLoginMethodUsed(TMLoginApi.BackendName backendName, TMLoginApi.LoginMethod loginMethod);

    void onLoginForgotPasswordClicked(TMLoginApi.BackendName backendName);

    void onCacheCleared();

    void onMemberUpdated(TMLoginApi.BackendName backendName, UserInfoManager.MemberInfo memberInfo);

    void onLogoutAllSuccessful();

    void onLogoutSuccessful(TMLoginApi.BackendName backendName);

    void onLoginAllCompleted();
}
