package com.brinelix.fcc;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.LoginResult;
import com.brinelix.util.ListenerHandler;

public class RemoteSessionListenerForwarder implements SessionListener
{
  private final ListenerHandler<RemoteSessionListener> listeners;
  
  public RemoteSessionListenerForwarder(Session session) {
    this.listeners = new ListenerHandler<RemoteSessionListener>();
    session.getListener().addListener(this);
  }
  
  public ListenerHandler<RemoteSessionListener> getListeners() {
    return this.listeners;
  }
  
  public void onChangedAccessControl(int clientId, int flags, String message) {
    
  }
  
  public void onJoinInfoReceived(int info1, boolean info2, long info3) {
    
  }
  
  public void onMediaSessionAvailable(String url, String pin) {
      
  }
  
  public void onSessionClientJoined(SessionClient sessionClient) {
    
  }
  
  public void onSessionClientLeft(int id) {
    
  }
  
  public void onSessionClientUpdated(SessionClient sessionClient) {
    
  }
  
  public void onSessionConnectionInfo(int infoInt) {
    
  }
  
  public void onSessionConnectionStateChanged(int state) {
    for (RemoteSessionListener listener : this.listeners.getListeners()) {
      listener.onRemoteSessionConnectionStateChanged(state);
    }
  }
  
  public void onSessionCreated(int id) {
     
  }
  
  public void onSessionDisplayError(DisplayError displayError) {
    
  }
  
  public void onSessionError(int errorType, int errorCode, String errorMessage) {
    for (RemoteSessionListener localRemoteSessionListener : this.listeners.getListeners()) {
      localRemoteSessionListener.onRemoteSessionError(errorType, errorCode, errorMessage);
    }
  }
  
  public void onSessionJoined() {
    for (RemoteSessionListener localRemoteSessionListener : this.listeners.getListeners()) {
      localRemoteSessionListener.onRemoteSessionJoined();
    }
  }
  
  public void onSessionModulePermissionUpdated(EnabledModules modules) {
    
  }
  
  public void onSessionOpenResult(int status, int responseCode) {
    
  }
  
  public void onSessionReceivedSSOAuthInfo(String ssoAuthId, String link, int state) {
    for (RemoteSessionListener localRemoteSessionListener : this.listeners.getListeners()) {
      localRemoteSessionListener.onRemoteSessionReceivedSSOAuthInfo(ssoAuthId, link, state);
    }
  }
  
  public void onSessionSessionError(int responseCode, String errorMessage) {
    
  }
  
  public void onSessionUserLoginError(int errorCode, int severity) {
    for (RemoteSessionListener localRemoteSessionListener : this.listeners.getListeners()) {
      localRemoteSessionListener.onRemoteSessionUserLoginError(errorCode, severity);
    }
  }
  
  public void onSessionUserLoginSuccess(LoginResult loginResult) {
    for (RemoteSessionListener localRemoteSessionListener : this.listeners.getListeners()) {
      localRemoteSessionListener.onRemoteSessionUserLoginSuccess(loginResult);
    }
  }
}
