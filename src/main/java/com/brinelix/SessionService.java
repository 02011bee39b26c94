/*
 * Runs a background Android service that owns up to two sessions at once: a local session with
 * chat, video, audio and desktop-sharing modules, and a remote-manager session reached through a
 * listener forwarder. onStartCommand reads the intent extras and picks one of three paths: link,
 * join, or host. When the user has enabled an alternative server, it first fetches connection info
 * from each configured server in turn, and only then builds the session. A single-thread executor
 * then runs the matching host, join or link task. Connection-state callbacks drive the shutdown:
 * close requests are queued on the executor, and teardown tells the registered listeners, releases
 * the modules on the executor, clears the fields and stops the service once both sessions are
 * gone. Access-control callbacks hand screen-share and control requests to a SessionActivity
 * listener, or launch one when no listener is registered.
 */
package com.brinelix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import b1.HostSessionTask;
import b1.JoinSessionTask;
import b1.LinkSessionTask;
import b1.SessionBinder;
import b1.SessionEventListener;

import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.activities.SessionActivity;
import com.brinelix.activities.WelcomeActivity;
import com.brinelix.fcc.Audio;
import com.brinelix.fcc.Chat;
import com.brinelix.fcc.ConnectToRemoteInformation;
import com.brinelix.fcc.ConnectionInfoLoader;
import com.brinelix.fcc.DesktopSharing;
import com.brinelix.fcc.NativeHelper;
import com.brinelix.fcc.RemoteManager;
import com.brinelix.fcc.RemoteSessionListener;
import com.brinelix.fcc.RemoteSessionListenerForwarder;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.SessionConnectionState;
import com.brinelix.fcc.SessionListener;
import com.brinelix.fcc.Video;
import com.brinelix.fcc.VideoEncoder;
import com.brinelix.util.ListenerHandler;
import com.samsung.android.knox.EnterpriseDeviceManager;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import d1.AudioRecorder;
import d1.AudioSessionBridge;
import g1.ScreenControlState;
import j1.ScreenShareController;
import kotlin.jvm.internal.Intrinsics;
import u1.PasswordCodec;

/**
 * Serves as the listener for local session events, for remote session events passed on by the
 * forwarder, and for the network receiver's callbacks.
 */
public class SessionService extends Service implements SessionListener, RemoteSessionListener, NetworkStateReceiver.NetworkStateCallback {
    public static final int ERROR_NONE = 0;

    /**
     * Built in onCreate and handed out by onBind, so it stays null until the service has been
     * created.
     */
    public SessionBinder binder = null;
    /**
     * Holds a single worker thread, so session tasks, close requests and module cleanup run one at
     * a time in the order they were submitted, off the caller's thread.
     */
    public ExecutorService executor;

    /**
     * Registered with this service as both context and callback; onDestroy unregisters it and
     * breaks the callback link.
     */
    public NetworkStateReceiver networkReceiver;

    /**
     * Set only when hosting for the remote manager; it lives alongside the local session, and the
     * service stops only when both are null.
     */
    public Session remoteSession = null;
    public Session session = null;

    /**
     * These module fields are filled by createSession(false) and nulled by teardownSession once
     * their cleanup has been queued.
     */
    public Chat chat = null;
    public Video video = null;
    public Audio audio = null;
    public AudioRecorder audioSender = null;
    public AudioSessionBridge audioBridge = null;
    public DesktopSharing desktopSharing = null;
    public ScreenShareController screenControl;
    /**
     * Built lazily from a SessionActivity listener; it stays null while no such listener is
     * registered.
     */
    public ScreenControlState screenControlState;

    /**
     * Set once a close has been queued, which blocks a second queued close. Teardown clears it
     * again.
     */
    public boolean sessionClosing = false;
    public boolean remoteClosing = false;

    /**
     * Holds the last connection state seen, starting at 0, so a repeated report of the same state
     * is ignored.
     */
    public int sessionState = 0;

    /**
     * Several callbacks (disconnect, info-load error) reach only the first registered listener, so
     * the order of registration matters.
     */
    public final ListenerHandler<SessionEventListener> listeners = new ListenerHandler<>();
    /**
     * Taken from the start intent and kept in a field because showForegroundNotification reads it
     * to choose the activity and the text.
     */
    public boolean remoteManagerMode;
    public ConnectToRemoteInformation connectionInfo;
    public RemoteSessionListenerForwarder remoteSessionForwarder;
    public RemoteManager remoteManager;

    /**
     * A value of -2 means no control request is waiting. It is set when a client asks for control
     * and reset when the request is answered or control stops.
     */
    public int pendingControlClientId = -2;

    /**
     * Creates the controller on first use and returns the same instance on every later call.
     */
    public ScreenShareController getScreenControl() {
        if (screenControl == null) {
            screenControl = new ScreenShareController();
        }
        return screenControl;
    }

    /**
     * Scans the listeners only while no state exists yet. If several SessionActivity listeners are
     * present, the last one wins; if there are none, this returns null, and callers check for
     * that.
     */
    public ScreenControlState getScreenControlState() {
        if (screenControlState == null) {
            for (final SessionEventListener listener : listeners.getListeners()) {
                if (listener instanceof SessionActivity) {
                    screenControlState = new ScreenControlState((SessionActivity) listener);
                }
            }
        }
        return screenControlState;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder made in onCreate. Clients talk to the service through it.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means the system will not call onRebind when clients bind again later.
        return false;
    }

    @Override
    public void onCreate() {
        binder = new SessionBinder(this);
        // One thread keeps submitted work in order. For example, a queued close always runs before
        // a cleanup submitted after it.
        executor = Executors.newSingleThreadExecutor();
        networkReceiver = new NetworkStateReceiver(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("SessionServiceLog", "onStartCommand got called! flags:"+flags+" startId:"+startId+" intent:"+intent);
        // A null intent reaches this method when the system restarts the service. No session is
        // started in that case.
        if (intent == null) {
            Log.e("SessionServiceLog", "onStartCommand got called with null intent, wich means we crashed before - handle me!");
            return START_NOT_STICKY;
        }

        // This action only queues a close of the local session. The teardown follows later, from
        // the resulting connection-state callback.
        if ("SESSION_CLOSE".equals(intent.getAction())) {
            Log.i("SessionServiceLog", "we are closing, thx to intent");
            closeSession();
            return START_NOT_STICKY;
        }

        Log.i("SessionServiceLog", "starting a new session");

        String name = intent.getStringExtra("name");
        String password = intent.getStringExtra("password");
        // A start intent without a name throws here, inside the service, before any notification
        // or session exists.
        if (name == null) {
            throw new InvalidParameterException("no extra called \"name\" found in intent");
        }
        this.remoteManagerMode = intent.getBooleanExtra("forRemoteManager", false);

        String linkSessionId = intent.getStringExtra("linkSessionId");
        // A link id takes precedence: the server lookup below is skipped entirely, and the link
        // task gets its own server list and URL.
        if(linkSessionId != null){
            String linkServersList = intent.getStringExtra("linkServersList");
            String linkServersURL = intent.getStringExtra("linkServersURL");
            // A missing sessionId defaults to 0, which startSession treats as a request to host a
            // new session.
            int sessionId = intent.getIntExtra("sessionId", 0);
            startSessionLink(linkSessionId, name, password, sessionId, linkServersList, linkServersURL);
        }else {
            int sessionId = intent.getIntExtra("sessionId", 0);
            Log.i("SessionServiceLog", "name:" + name + " sessionId:" + sessionId);

            // Read before the alternative-server check, but used only when no alternative server
            // is configured.
            final String defaultServerList = getDefaultServers();
            String alternativeServer = getAlternativeServer();
            if (alternativeServer != null) {
                alternativeServer = alternativeServer.trim();
            }

            if (alternativeServer != null && alternativeServer.length() > 0) {
                final ConnectionInfoLoader loader = new ConnectionInfoLoader();

                final String[] alternativeServers = alternativeServer.split(";");
                final ArrayList<String> urls = new ArrayList<String>(alternativeServers.length);
                final ArrayList<String> httpUrls = new ArrayList<String>(alternativeServers.length);
                for (String server : alternativeServers) {
                    server = server.trim();
                    if (server.length() > 0) {
                        if (server.startsWith("http")) {
                            urls.add(server);
                        } else {
                            urls.add("https://" + server);
                        }
                    }
                }
                if (httpUrls.size() > 0) {
                    urls.addAll(httpUrls);
                }

                // The delegate passes itself along on each retry, so a failure simply moves on to
                // the next URL in the list. Once the list is used up, the error reported is the
                // one from the last attempt.
                final ConnectionInfoLoader.Delegate delegate = new ConnectionInfoLoader.Delegate() {
                    @Override
                    public void onDownloadCompleted(String serverList, String authToken) {
                        // Starts the session with the server list and auth token that were
                        // downloaded, not with the default list.
                        startSession(sessionId, password, name, serverList, authToken, remoteManagerMode);
                    }

                    @Override
                    public void onDownloadError(int reason, String serverList, String authToken) {
                        if (urls.size() > 0) {
                            String next = urls.remove(0);
                            loader.getConnectionInfo(SessionService.this, next, this);
                        } else {
                            reportConnectionError(reason, serverList, authToken);
                        }
                    }
                };

                // If every entry was blank, the error is reported right away and no download is
                // attempted.
                if (urls.size() > 0) {
                    String next = urls.remove(0);
                    loader.getConnectionInfo(SessionService.this, next, delegate);
                } else {
                    reportConnectionError(ConnectionInfoLoader.INVALID_ARGUMENT, "", "");
                }
            } else {
                // Without an alternative server, the session starts directly with the
                // restriction-based list and an empty auth token.
                startSession(sessionId, password, name, defaultServerList, "", remoteManagerMode);
            }
        }

        // Because of NOT_STICKY, the system will not recreate the service after killing it, unless
        // another start intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * Application restrictions are read only on API 21 and above. A non-empty mdm_license value
     * selects mdm_server_list; in every other case the result is an empty string.
     */
    private String getDefaultServers() {
        Bundle appRestrictions = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RestrictionsManager myRestrictionsMgr =
                    (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
            appRestrictions = myRestrictionsMgr.getApplicationRestrictions();
        }

        // check if there is a Mobile Device Management License and if so use the server list for the MDM
        boolean mobileDeviceManagementEnabled = appRestrictions != null && !appRestrictions.getString("mdm_license", "").isEmpty();

        return mobileDeviceManagementEnabled ? appRestrictions.getString("mdm_server_list", "") : "";
    }

    /**
     * Returns null when the preference switch is off. When it is on, it returns the stored string,
     * which may be empty.
     */
    private String getAlternativeServer() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean useAlternativeServer = preferences.getBoolean("use_alternative_server", false);
        if (useAlternativeServer) {
            String alternativeServer = preferences.getString("alternative_server", "");
            Log.i("SessionServiceLog", "alternativeServer:" + alternativeServer);
            return alternativeServer;
        }

        return null;
    }

    /**
     * A sessionId of 0 means hosting and any other value means joining. In both cases the
     * foreground notification is shown before any session object is built.
     */
    public final void startSession(int sessionId, String password, String name, String serverList, String authToken, boolean forRemoteManager) {
        if (sessionId == 0) { //creating a new session
            showForegroundNotification();
            if (forRemoteManager) {
                // Hosting for the remote manager builds only the remote session; the local session
                // and its modules are not created on this path.
                this.remoteSession = new Session();
                this.remoteSessionForwarder = new RemoteSessionListenerForwarder(this.remoteSession);
                // Events from the remote session reach this service through the forwarder's
                // listener list, and arrive at the onRemoteSession callbacks.
                this.remoteSessionForwarder.getListeners().addListener(this);
                // License and permission data are applied before the host task runs on the
                // executor, so the session is configured before it opens.
                applySessionSettings(remoteSession);
                loadPermissionSettings(remoteSession);
                ArrayList<SessionEventListener> toCallListeners = listeners.getListeners();
                for (int indListener = 0; indListener < toCallListeners.size(); indListener++) {
                    SessionEventListener toCallListener = toCallListeners.get(indListener);
                    toCallListener.onSessionStarted(remoteSession);
                }
            } else {
                createSession(false);
            }
            // The task receives the service so it can reach its sessions. Because the executor has
            // one thread, it queues behind any close that is still pending.
            executor.submit(new HostSessionTask(this, forRemoteManager, name, serverList, authToken));
        } else {
            showForegroundNotification();
            createSession(false);
            // Joining always builds a local session with all its modules, whatever the
            // remote-manager flag says.
            executor.submit(new JoinSessionTask(this, sessionId, name, password, serverList, authToken));
        }
    }



    /**
     * The serviceUrl value is the linkSessionId extra from the start intent.
     */
    private void startSessionLink(String serviceUrl, String name, String password, int sessionId, String linkServersList, String linkServersURL) {
        showForegroundNotification();
        createSession(false);
        executor.submit(new LinkSessionTask(this, serviceUrl, name, password, sessionId, linkServersList, linkServersURL));
    }

    /**
     * Unlike teardownSession, this queues no close or module cleanup, because the remote session
     * has no media modules. It only notifies the listeners, unhooks the forwarder and clears the
     * fields.
     */
    public void teardownRemoteSession() {
        if (this.remoteSession == null) {
            return;
        }

        ArrayList<SessionEventListener> toCallListeners = listeners.getListeners();
        for (int indListener = 0; indListener < toCallListeners.size(); indListener++) {
            SessionEventListener toCallListener = toCallListeners.get(indListener);
            toCallListener.onSessionClosing(this.remoteSession);
        }
        // Clearing the flag lets a later closeRemoteSession queue a close again.
        this.remoteClosing = false;

        this.remoteSession.getListener().removeListener(this.remoteSessionForwarder);

        toCallListeners = listeners.getListeners();
        for (int indListener = 0; indListener < toCallListeners.size(); indListener++) {
            SessionEventListener toCallListener = toCallListeners.get(indListener);
            toCallListener.onSessionClosed(this.remoteSession);
        }

        // The listeners are told the session has closed before its listener link is cut and its
        // field is nulled, so they can still read the session object.
        this.remoteSession.getListener().setListener(null);
        this.remoteSession = null;
        this.connectionInfo = null;
        // Resetting the state to 0 means a new remote session's first state report is not ignored
        // as a repeat.
        this.remoteState = 0;

        // The service keeps running while the local session still exists.
        if (session == null) {
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Listeners hear onSessionClosing before anything is released. The release itself runs later
     * on the executor, using copies of the fields, because the fields are nulled right below on
     * this thread.
     */
    public void teardownSession() {
        if (this.session == null) {
            return;
        }
        ArrayList<SessionEventListener> toCallListeners = listeners.getListeners();
        for (int indListener = 0; indListener < toCallListeners.size(); indListener++) {
            Log.i("SessionServiceLog", "toIterate.get(indListener)");
            SessionEventListener toCallListener = toCallListeners.get(indListener);
            toCallListener.onSessionClosing(this.session);
        }
        sessionClosing = false;

        // This service is detached from the session before it is closed, so the state changes
        // caused by closing do not call back into this teardown.
        this.session.getListener().removeListener(this);

        final Session toCallSession = this.session;
        final Chat toCallChat = this.chat;
        final Video toCallVideo = this.video;
        final NativeHelper toCallAudio = this.audio;
        final AudioRecorder toCallAudioSender = this.audioSender;
        final AudioSessionBridge audioSessionBridge = this.audioBridge;
        final DesktopSharing toCallDesktopSharing = this.desktopSharing;
        final ScreenShareController toCallScreenControl = this.screenControl;
        executor.submit(new Runnable() {
            public void run() {
                // The session is closed before its modules are destroyed, and it is destroyed last
                // of all, after every module it holds.
                toCallSession.close();
                Log.i("SessionServiceLog", "calling destroy");
                if (toCallChat != null) {
                    toCallChat.detach();
                    toCallChat.destroy();
                }
                else {
                    Log.e("SessionServiceLog", "toCallChat == null");
                }

                if (toCallAudioSender != null) {
                    toCallAudioSender.stop();
                    toCallAudioSender.release();
                }

                if (audioSessionBridge != null) {
                    // The bridge's audio listener is cleared before the bridge is released, so no
                    // callback reaches a released bridge.
                    audioSessionBridge.audio.getListener().setListener(null);
                    audioSessionBridge.release();
                }

                if (toCallAudio != null) {
                    toCallAudio.destroy();
                }
                else {
                    Log.e("SessionServiceLog", "toCallAudio == null");
                }

                if (toCallVideo != null) {
                    toCallVideo.detach();
                    toCallVideo.destroy();
                }
                else {
                    Log.e("SessionServiceLog", "toCallVideo == null");
                }

                if (toCallDesktopSharing != null) {
                    toCallDesktopSharing.destroy();
                }
                else {
                    Log.e("SessionServiceLog", "toCallDesktopSharing == null");
                }

                if (toCallScreenControl != null) {
                    toCallScreenControl.release();
                }

                Log.i("SessionServiceLog", "about to call session.destroy()");
                toCallSession.destroy();
            }
        });

        // These listeners run right away on this thread, so they may be called before the queued
        // cleanup has finished.
        toCallListeners = listeners.getListeners();
        for (int indListener = 0; indListener < toCallListeners.size(); indListener++) {
            Log.i("SessionServiceLog", "toIterate.get(indListener)");
            SessionEventListener toCallListener = toCallListeners.get(indListener);
            toCallListener.onSessionClosed(this.session);
        }

        this.session.getListener().setListener(null);
        this.chat = null;
        this.video = null;
        this.audioSender = null;
        this.audioBridge = null;
        this.audio = null;
        this.desktopSharing = null;
        this.session = null;
        // Resetting the state to 0 lets the next session's first state report pass the repeat
        // check.
        this.sessionState = 0;


        // The service stops only when no remote session is left as well.
        if (remoteSession == null) {
            stopForeground(true);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (networkReceiver != null) {
            // The receiver is unregistered through the context it was built with, and its callback
            // is dropped so it can no longer reach this service.
            networkReceiver.context.unregisterReceiver(networkReceiver);
            networkReceiver.callback = null;
            networkReceiver = null;
        }

        if (this.screenControl != null) {
            screenControl.release();
            screenControl = null;
        }

        if (screenControlState != null) {
            // Runs only when a state object already exists, so a SessionActivity listener has been
            // present before.
            stopDeviceControl();
        }

        // This only queues a close on the executor; the session objects are not released here.
        closeSession();
    }

    public void closeRemoteSession() {
        // Returns early when there is no remote session or a close is already queued, so repeated
        // calls queue only one close.
        if (this.remoteSession == null || this.remoteClosing) {
            return;
        }

        this.remoteClosing = true;

        executor.submit(new Runnable() {
            public void run() {
                // The field is read again inside the task because teardownRemoteSession may null
                // it before the task runs.
                Session sessionToClose = SessionService.this.remoteSession;
                if (sessionToClose == null) {
                    return;
                }

                sessionToClose.close();
            }
        });
    }

    public void closeSession() {
        Log.w("SessionServiceLog","could not disconnect session, because already getting closed");
        // The flag is set on the calling thread, before the task is queued, so a second call made
        // before the task runs finds it set and returns.
        if (this.session == null || this.sessionClosing) {
            return;
        }

        this.sessionClosing = true;

        executor.submit(new Runnable() {
            public void run() {
                // The field is read again because a teardown may have cleared it between queuing
                // and running.
                Session sessionToClose = SessionService.this.session;
                if (sessionToClose == null) {
                    Log.w("SessionServiceLog","could not disconnect session, because session == null");
                    return;
                }

                sessionToClose.close();
            }
        });
    }

    /**
     * The teardown queues its own close of the captured session, so the session is closed whether
     * or not the first queued task still finds it in the field.
     */
    public void cancelSession() {
        closeSession();
        teardownSession();
    }

    /**
     * Ends only the remote-manager session; the local session is left running.
     */
    public void endSession() {
        closeRemoteSession();
    }

    public final void loadPermissionSettings(Session session) {
        // Reads the whole settings.xml asset as UTF-8, in chunks of 1024 characters, and passes
        // the text to the session. Any failure is logged, and the session is left without
        // permission content.
        try (InputStreamReader inputStream = new InputStreamReader(getAssets().open("settings.xml"), StandardCharsets.UTF_8)) {
            StringBuilder readBuffer = new StringBuilder("");
            char[] chars = new char[1024];
            int bytesRead = 0;

            while ((bytesRead = inputStream.read(chars)) != -1) {
                readBuffer.append(chars, 0, bytesRead);
            }

            session.setPermissionSettingsContent(readBuffer.toString());
        } catch (Exception ex) {
            Log.e("SessionServiceLog", "failed to load settings.xml, message:" + ex.getMessage());
        }
    }

    /**
     * Every caller in this service passes false, so the chat, video and audio modules are always
     * built. The true branch sets session type 4 and skips those modules.
     */
    public final void createSession(boolean forRemoteManager) {
        this.session = new Session();
        if (forRemoteManager) {
            this.session.setSessionType(4);
        }
        if (!forRemoteManager) {
            this.chat = new Chat();
            this.video = new Video();
            this.audio = new Audio();
            VideoEncoder encoder = new VideoEncoder();
            session.setChat(chat);
            session.setVideo(video);
            session.setAudio(audio);

            // The recorder and the bridge both wrap the same Audio instance that the session
            // holds.
            this.audioSender = new AudioRecorder(this.audio);
            this.audioBridge = new AudioSessionBridge(this.audio);
        }
        // Desktop sharing is created and attached in both modes.
        this.desktopSharing = new DesktopSharing();
        session.setDesktopSharing(this.desktopSharing);
        applySessionSettings(session);
        loadPermissionSettings(session);
        // This registration is what routes state changes to onSessionConnectionStateChanged.
        // teardownSession removes it again.
        session.getListener().addListener(this);

        // Listeners hear onSessionStarted only after the session is fully configured.
        ArrayList<SessionEventListener> toCallListeners = listeners.getListeners();
        for (int indListener = 0; indListener < toCallListeners.size(); indListener++) {
            SessionEventListener toCallListener = toCallListeners.get(indListener);
            toCallListener.onSessionStarted(session);
        }
    }

    @Override
    public void onSessionJoined() {

    }

    @Override
    public void onSessionOpenResult(int sessionId, int errorCode) {

    }

    @Override
    public void onSessionConnectionStateChanged(int state) {
        // A report of the same state as last time returns early and is not stored again.
        if (sessionState == state) {
            return;
        }

        // On Uninit, only the first listener is told of the disconnect. A close is queued and the
        // teardown runs right away.
        if (state == SessionConnectionState.Uninit) {
            ArrayList<SessionEventListener> toCallListeners = listeners.getListeners();
            if (!toCallListeners.isEmpty()) {
                toCallListeners.get(0).onSessionDisconnected();
            }
            closeSession();
            teardownSession();
        }
        if (state == SessionConnectionState.Disconnected) {
            teardownSession();
        }
        // Offline closes the session only if the previous state was not Connected. For example, a
        // previous state of Connecting followed by Offline queues a close, while Connected
        // followed by Offline is only recorded.
        if (state == SessionConnectionState.Offline && sessionState != SessionConnectionState.Connected) {
            closeSession();
        }
        if (state == SessionConnectionState.Online) {
            Log.i("SessionServiceLog", "state == SessionConnectionState.Online");
            if (chat == null) {
                Log.w("SessionServiceLog", "chat == null");
            }
            Log.i("SessionServiceLog", "Session created, source revision: " + Session.getSourceRevision());
        }

        // The new state is stored after it has been handled, so the Offline check above compares
        // against the previous state. This also overwrites the 0 that teardown just set.
        sessionState = state;
    }

    @Override
    public void onSessionConnectionInfo(int status) {

    }

    @Override
    public void onSessionCreated(int sessionId) {

    }

    @Override
    public void onSessionClientJoined(SessionClient sessionClient) {

    }

    @Override
    public void onSessionClientUpdated(SessionClient sessionClient) {

    }

    @Override
    public void onSessionClientLeft(int clientId) {

    }

    @Override
    public void onSessionError(int status, int subStatus, String detailData) {

    }

    @Override
    public void onSessionDisplayError(DisplayError displayError) {
    }

    @Override
    public void onSessionUserLoginSuccess(LoginResult loginResult) {

    }

    @Override
    public void onSessionUserLoginError(int errorCode, int errorSubcode) {

    }

    @Override
    public void onSessionSessionError(int errorCode, String detailData) {

    }

    @Override
    public void onSessionReceivedSSOAuthInfo(String ssoAuthId, String link, int state) {

    }

    @Override
    public void onSessionModulePermissionUpdated(EnabledModules enabledModules) {

    }

    @Override
    public void onChangedAccessControl(int clientId, int controlState, String service) {
        Log.d("SessionServiceLog", "onChangedAccessControl(" + clientId + ", " + controlState + ", " + service + ")");

        // The service string must not be null. It may contain both SHARE and ACCESS, and in that
        // case both blocks below run for the same controlState.
        Boolean shareScreen = service.contains("SHARE");
        Boolean controlScreen = service.contains("ACCESS");

        if (shareScreen) {
            // States 0 and 1 are treated as a request and 2 as a stop. Any other value is ignored.
            switch (controlState) {
                case 0:
                case 1: {
                    askToShareScreen(clientId);
                }
                break;
                case 2: {
                    Log.d("SessionServiceLog", "stopScreenSharing");
                    // Stopping the share releases the controller and resets each SessionActivity's
                    // share-wait flag and request id to -2.
                    getScreenControl().release();
                    for (SessionEventListener listener : listeners.getListeners()) {
                        if (listener != null && listener instanceof SessionActivity) {
                            SessionActivity activity = (SessionActivity)listener;
                            Log.d("SessionActivityLog", "setNotWaitingForShareResponse");
                            activity.waitingForShareResponse = false;
                            activity.shareRequestId = -2;
                        }
                    }
                }
            }
        }

        if (controlScreen) {
            switch (controlState) {
                case 0:
                case 1: {
                    Log.d("SessionServiceLog", "askToAllowControl(" + clientId + ")");
                    // The requesting client's id is kept until respondToScreenControlRequest or
                    // stopDeviceControl resets it.
                    this.pendingControlClientId = clientId;
                    // With no listeners registered, a SessionActivity is launched instead. If
                    // listeners exist but none of them is a SessionActivity, the request goes
                    // nowhere.
                    if (listeners.getListeners().isEmpty()) {
                        Log.d("SessionServiceLog", "askToAllowControl(" + clientId + ") no listeners");
                        startSessionActivity();
                    } else {
                        for (SessionEventListener listener : listeners.getListeners()) {
                            if (listener instanceof SessionActivity) {
                                Log.d("SessionServiceLog", "askToAllowControl(" + clientId + ") delegating to SessionActivity");
                                listener.onControlRequest(clientId);
                            }
                        }
                    }
                }
                break;
                case 2: {
                    stopDeviceControl();
                } break;
            }
        }
    }

    @Override
    public void onMediaSessionAvailable(String url, String pin) {

    }

    @Override
    public void onJoinInfoReceived(int sessionId, boolean doesNotExist, long startTimestamp) {
    }

    @Override
    public void onRemoteSessionConnectionStateChanged(int state) {
        // Mirrors the local state handling, but uses remoteState and the remote close and teardown
        // methods.
        if (this.remoteState == state) {
            return;
        }

        if (state == SessionConnectionState.Uninit) {
            ArrayList<SessionEventListener> toCallListeners = listeners.getListeners();
            if (!toCallListeners.isEmpty()) {
                toCallListeners.get(0).onSessionDisconnected();
            }
            closeRemoteSession();
            teardownRemoteSession();
        }
        if (state == SessionConnectionState.Disconnected) {
            teardownRemoteSession();
        }
        if (state == SessionConnectionState.Offline && this.remoteState != SessionConnectionState.Connected) {
            closeRemoteSession();
        }

        this.remoteState = state;
    }

    /**
     * Last reported remote connection state, 0 until the first report arrives and reset to 0 by
     * teardownRemoteSession.
     */
    public int remoteState = 0;

    @Override
    public void onRemoteSessionJoined() {

    }

    @Override
    public void onRemoteSessionError(int status, int subStatus, String detailData) {
    }

    @Override
    public void onRemoteSessionUserLoginSuccess(LoginResult loginResult) {
        // Only logins whose context is RemoteManager are handled. When the remote session is
        // missing or lacks permission, every listener is told that the remote manager is not
        // allowed.
        if (loginResult.getContext().equals("RemoteManager")) {
            if (remoteSession != null && remoteSession.hasRemoteManagerPermission()) {
                remoteManager = new RemoteManager();
                remoteManager.initialise(remoteSession, loginResult);
            } else {
                ArrayList<SessionEventListener> toCallListeners = listeners.getListeners();
                for (int indListener = 0; indListener < toCallListeners.size(); indListener++) {
                    Log.i("SessionServiceLog", "toIterate.get(indListener)");
                    SessionEventListener toCallListener = toCallListeners.get(indListener);
                    toCallListener.onRemoteManagerNotAllowed();
                }
            }
        }
    }

    @Override
    public void onRemoteSessionUserLoginError(int errorCode, int errorSubcode) {

    }

    @Override
    public void onRemoteSessionReceivedSSOAuthInfo(String ssoAuthId, String link, int state) {
    }

    /**
     * Copies the stored license, user name, password, SSO flag and HD audio/video flag into the
     * given session. It then marks the session controllable only if
     * EnterpriseDeviceManager.getInstance returns without throwing.
     */
    public final void applySessionSettings(Session toConfigure) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        String serialNumberText = preferences.getString("license_number", "");
        String username = preferences.getString("username", "");
        String password = preferences.getString("password", "");
        if (!password.isEmpty()) {
            // stored password is Base64 encoded and additionally encoded by PasswordCodec
            byte[] decodedBytes = Base64.decode(password, Base64.DEFAULT);
            // The Base64 bytes are turned into a string using PasswordCodec's charset before
            // PasswordCodec decodes that string. An empty stored password skips both steps.
            password = PasswordCodec.decode(new String(decodedBytes, PasswordCodec.CHARSET));
        }
        boolean useSSO = preferences.getBoolean("use_sso", false);
        toConfigure.setUserHasSSOEnabled(useSSO);

        toConfigure.setLicense(serialNumberText, username, password);

        // HD audio/video defaults to on when the preference was never stored.
        boolean useMSAV = preferences.getBoolean("use_msav", true);
        toConfigure.setUseHDAudioVideo(useMSAV);

        // Knox Controller
        boolean enabled = false;
        final Context context = this;
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            // Any exception here leaves enabled as false, and the reason is logged.
            EnterpriseDeviceManager.getInstance(this);
            enabled = true;
        }
        catch (Exception ex) {
            Log.e("KnoxControlLog", Intrinsics.stringPlus("This device cannot be controlled: ", ex.getLocalizedMessage()));
        }

        toConfigure.setIsControllable(enabled);
    }

    public final void showForegroundNotification() {
        Intent notificationIntent;

        // The tap target follows the mode: the remote-manager screen in remote mode, the welcome
        // screen otherwise.
        if (remoteManagerMode) {
            notificationIntent = new Intent(this, RemoteManagerActivity.class);
        } else {
            notificationIntent = new Intent(this, WelcomeActivity.class);
        }
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_IMMUTABLE is needed for PendingIntents on newer Android releases. Request code 0
        // means each call yields the same PendingIntent for the same target.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE );
        Notification.Builder builder;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above a channel is required. Its sound is cleared here, and creating a
            // channel whose id already exists does not add a second one.
            NotificationChannel fvSessionChannel = new NotificationChannel("FVSessionChannelNoSound", "FVSessionChannel", NotificationManager.IMPORTANCE_DEFAULT);
            fvSessionChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            fvSessionChannel.setSound(null, null);
            NotificationManager  notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(fvSessionChannel);
            }
            builder = new Notification.Builder(this, "FVSessionChannelNoSound");
        }else {
            builder = new Notification.Builder(this);
        }

        if (remoteManagerMode) {
            builder.setContentTitle(getText(R.string.app_name));
            builder.setContentText(getText(R.string.remote_manager_notification_description));
            builder.setTicker(getText(R.string.remote_manager_notification_description));
        }
        else {
            builder.setContentTitle(getText(R.string.session_notification_title));
            builder.setContentText(getText(R.string.session_notification_description));
            builder.setTicker(getText(R.string.session_notification_ticker));
        }

        builder.setContentIntent(pendingIntent);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            builder.setSmallIcon(R.drawable.notification_icon_small);
        }else{
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        Notification notification = builder.build();

        // A null notification throws instead of starting the foreground state. Id 1 is reused on
        // every call, so a later call replaces the earlier notification.
        if (notification != null) {
            startForeground(1, notification);
        } else {
            throw new InvalidParameterException("could not create notification, needed for startForeground");
        }
    }

    public final void askToShareScreen(int clientId) {
        Log.d("SessionServiceLog", "askToShareScreen(" + clientId + ")");
        ArrayList<SessionEventListener> toCallListeners = listeners.getListeners();
        // Without any listener, a SessionActivity is launched. Otherwise only SessionActivity
        // listeners receive the share request.
        if (listeners.getListeners().isEmpty()) {
            Log.d("SessionServiceLog", "askToShareScreen(" + clientId + ") no listeners");
            startSessionActivity();
        } else {
            for (int indListener = 0; indListener < toCallListeners.size(); indListener++) {
                SessionEventListener toCallListener = toCallListeners.get(indListener);
                if (toCallListener instanceof SessionActivity) {
                    Log.d("SessionServiceLog", "askToShareScreen(" + clientId + ") delegating to SessionActivity");
                    toCallListener.onShareRequest(clientId);
                }
            }
        }
    }

    public void stopDeviceControl() {
        Log.d("SessionServiceLog", "stopDeviceControl");
        // The pending id and every activity's control-wait flags are reset even when no control is
        // active.
        pendingControlClientId = -2;
        for (SessionEventListener listener : listeners.getListeners()) {
            if (listener != null && listener instanceof SessionActivity) {
                SessionActivity activity = (SessionActivity)listener;
                Log.d("SessionActivityLog", "setNotWaitingForControlResponse");
                activity.waitingForControlResponse = false;
                activity.controlRequestId = -2;
            }
        }

        // This may create the state here, if a SessionActivity is registered and no state exists
        // yet.
        ScreenControlState controlState = getScreenControlState();
        if (controlState == null || !controlState.active) {
            return;
        }

        controlState.active = false;

        if (session != null) {
            ArrayList<SessionClient> clients = session.getClients();

            // Picks the id of the last client that is sharing its desktop, or -1 if none is. For
            // example, clients id 3 sharing and id 5 not sharing give setController(-1, 3).
            int controllerId = -1;
            for (int indClient = 0; indClient < clients.size(); indClient++) {
                SessionClient toCheck = clients.get(indClient);
                if (toCheck.isSharingDesktop()) {
                    controllerId = toCheck.getId();
                }
            }

            session.setController(-1, controllerId);
        }

        Log.d("SessionServiceLog", "onScreenControlEnd()");
        for (SessionEventListener listener : listeners.getListeners()) {
            if (listener instanceof SessionActivity) {
                ((SessionActivity) listener).onScreenControlEnd();
            }
        }
    }

    public void respondToScreenControlRequest(boolean accepted, int clientId) {
        Log.i("SessionServiceLog", "respondToScreenControlRequest(" + accepted + ", " + clientId + ")");

        // The pending id is cleared first, so the request counts as answered even when no session
        // is left to respond to.
        this.pendingControlClientId = -2;
        if (session == null) {
            return;
        }

        if (accepted) {
            session.setAccessControlAccepted(clientId, false);
        } else {
            session.setAccessControlRejected(clientId);
        }
    }

    public final void reportConnectionError(int reason, String serverList, String authToken) {
        // Only the first listener hears the error. With no listeners registered, the error is
        // dropped.
        if (listeners.getListeners().isEmpty()) {
            return;
        }

        listeners.getListeners().get(0).onSessionInfoLoadError(reason, serverList, authToken);
    }

    public final void startSessionActivity() {
        Log.d("SessionServiceLog", "startSessionActivity()");
        Intent startSessionActivity = new Intent(this, SessionActivity.class);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP reuses an
        // existing SessionActivity in the task and finishes the activities above it.
        startSessionActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startSessionActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startSessionActivity);
    }
}
