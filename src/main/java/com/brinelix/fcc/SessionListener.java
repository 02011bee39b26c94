/*
 * Full callback set for objects registered in a Session's listener handler: session creation,
 * opening and joining, connection state and info, login and SSO results, errors, client joins,
 * updates and leaves, access control changes, media session details and module permissions.
 * Implementers supply every method; RemoteSessionListenerForwarder does so with empty bodies for
 * events it does not relay.
 */
package com.brinelix.fcc;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.LoginResult;

public interface SessionListener {
    void onJoinInfoReceived(int sessionId, boolean doesNotExist,
            long startTimestamp);

    void onMediaSessionAvailable(String url, String pin);

    void onSessionConnectionInfo(int status);

    void onSessionCreated(int sessionId);

    void onSessionError(int status, int subStatus, String detailData);

    void onSessionConnectionStateChanged(int connectionState);

    void onSessionUserLoginError(int errorCode, int errorSubcode);

    void onSessionUserLoginSuccess(LoginResult loginResult);

    void onSessionOpenResult(int sessionId, int errorCode);

    void onSessionReceivedSSOAuthInfo(String ssoAuthId, String link, int state);

    void onChangedAccessControl(int clientId, int controlState, String service);

    void onSessionClientUpdated(SessionClient clientData);

    void onSessionJoined();

    void onSessionClientLeft(int clientId);

    void onSessionClientJoined(SessionClient clientInfo);

    void onSessionSessionError(int errorCode, String detailData);

    void onSessionDisplayError(DisplayError displayError);

    void onSessionModulePermissionUpdated(EnabledModules enabledModules);
}
