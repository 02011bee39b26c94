/*
 * Bridges a Session's full SessionListener callback set to the narrower RemoteSessionListener
 * interface. The constructor registers the forwarder with the session's listener handler. Each
 * forwarded callback loops over the listeners in the forwarder's own handler and calls the
 * matching onRemoteSession method with the same arguments. Only connection-state changes,
 * onSessionError, join, SSO auth info and login success or failure are passed on; the other
 * callbacks have empty bodies. Consumers subscribe through getListeners.
 */
package com.brinelix.fcc;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.LoginResult;
import com.brinelix.util.ListenerHandler;

public class RemoteSessionListenerForwarder implements SessionListener
{
  private final ListenerHandler<RemoteSessionListener> listeners;
  
  /**
   * The forwarder's own handler is created before it registers with the session, so a callback
   * arriving right after addListener finds a non-null handler to iterate.
   */
  public RemoteSessionListenerForwarder(Session session) {
    this.listeners = new ListenerHandler<RemoteSessionListener>();
    session.getListener().addListener(this);
  }
  
  /**
   * This is the only handler the forwarded callbacks iterate, so a RemoteSessionListener must be
   * added here to receive anything.
   */
  public ListenerHandler<RemoteSessionListener> getListeners() {
    return this.listeners;
  }
  
  public void onChangedAccessControl(int clientId, int controlState, String service) {
    
  }
  
  public void onJoinInfoReceived(int sessionId, boolean doesNotExist, long startTimestamp) {
    
  }
  
  public void onMediaSessionAvailable(String url, String pin) {
      
  }
  
  public void onSessionClientJoined(SessionClient sessionClient) {
    
  }
  
  public void onSessionClientLeft(int clientId) {
    
  }
  
  public void onSessionClientUpdated(SessionClient sessionClient) {
    
  }
  
  public void onSessionConnectionInfo(int status) {
    
  }
  
  public void onSessionConnectionStateChanged(int state) {
    for (RemoteSessionListener listener : this.listeners.getListeners()) {
      listener.onRemoteSessionConnectionStateChanged(state);
    }
  }
  
  public void onSessionCreated(int sessionId) {
     
  }
  
  public void onSessionDisplayError(DisplayError displayError) {
    
  }
  
  /**
   * errorType and errorCode fill the status and subStatus slots of onRemoteSessionError, in that
   * order.
   */
  public void onSessionError(int errorType, int errorCode, String errorMessage) {
    for (RemoteSessionListener listener : this.listeners.getListeners()) {
      listener.onRemoteSessionError(errorType, errorCode, errorMessage);
    }
  }
  
  public void onSessionJoined() {
    for (RemoteSessionListener listener : this.listeners.getListeners()) {
      listener.onRemoteSessionJoined();
    }
  }
  
  public void onSessionModulePermissionUpdated(EnabledModules modules) {
    
  }
  
  public void onSessionOpenResult(int sessionId, int errorCode) {
    
  }
  
  public void onSessionReceivedSSOAuthInfo(String ssoAuthId, String link, int state) {
    for (RemoteSessionListener listener : this.listeners.getListeners()) {
      listener.onRemoteSessionReceivedSSOAuthInfo(ssoAuthId, link, state);
    }
  }
  
  /**
   * Not forwarded: RemoteSessionListener receives errors only through onSessionError.
   */
  public void onSessionSessionError(int errorCode, String detailData) {
    
  }
  
  public void onSessionUserLoginError(int errorCode, int errorSubcode) {
    for (RemoteSessionListener listener : this.listeners.getListeners()) {
      listener.onRemoteSessionUserLoginError(errorCode, errorSubcode);
    }
  }
  
  public void onSessionUserLoginSuccess(LoginResult loginResult) {
    for (RemoteSessionListener listener : this.listeners.getListeners()) {
      listener.onRemoteSessionUserLoginSuccess(loginResult);
    }
  }
}
