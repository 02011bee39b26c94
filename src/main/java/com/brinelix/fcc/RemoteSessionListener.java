package com.brinelix.fcc;

import com.brinelix.LoginResult;

public interface RemoteSessionListener
{
  void onRemoteSessionConnectionStateChanged(int connectionStates);
  void onRemoteSessionError(int param1, int param2, String string);
  void onRemoteSessionJoined();
  void onRemoteSessionReceivedSSOAuthInfo(String string1, String string2, int integer);
  void onRemoteSessionUserLoginError(int errorCode, int severity);
  void onRemoteSessionUserLoginSuccess(LoginResult loginResult);
}
