/*
 * Narrow listener for remote session events: connection state, errors, join, SSO auth info and
 * login results, as relayed by RemoteSessionListenerForwarder from a Session.
 */
package com.brinelix.fcc;

import com.brinelix.LoginResult;

public interface RemoteSessionListener
{
  void onRemoteSessionConnectionStateChanged(int connectionStates);
  void onRemoteSessionError(int status, int subStatus, String detailData);
  void onRemoteSessionJoined();
  void onRemoteSessionReceivedSSOAuthInfo(String ssoAuthId, String link, int state);
  void onRemoteSessionUserLoginError(int errorCode, int errorSubcode);
  void onRemoteSessionUserLoginSuccess(LoginResult loginResult);
}
