/*
 * Java face of a native session object: nearly every operation is a native method that creates,
 * joins or closes a session, attaches the audio, chat, video and desktop sharing objects, reads
 * clients and enabled modules, or changes a single client's rights. Only the demo-dialog flag and
 * the listener handler live in Java. Event listeners register through getListener, as
 * RemoteSessionListenerForwarder does in its constructor. The int constants supply session type
 * codes for setSessionType and joinLink, and the communication permission bits that SessionClient
 * tests.
 */
package com.brinelix.fcc;

import android.util.Log;

import com.brinelix.EnabledModules;
import com.brinelix.util.ListenerHandler;
import com.brinelix.util.Observable;
import com.brinelix.util.Observer;

import java.util.ArrayList;

public class Session extends NativeHelper implements Observer {
    private final static String TAG = "BrinelixSession";
    /**
     * Kept only in Java and never handed to native code here; it just records whether the demo
     * dialog was shown for this Session instance.
     */
    private boolean hasDemoDialogShown = false;
    private final ListenerHandler<SessionListener> listener = new ListenerHandler<SessionListener>();

    // updating values for connection state
    public final static int CONNECTION_UNKNOWN = 0;
    /**
     * Connection values are not sequential (0, 5, 16, 17), so compare against the named constants
     * rather than ranges.
     */
    public final static int CONNECTION_RECONNECTING = 16;
    public final static int CONNECTION_RECONNECTED = 17;
    public final static int CONNECTION_CONNECTED = 5;

    // session types
    public final static int SESSION_TYPE_CONFERENCE = 1;
    /**
     * SUPPORT, PRESENTATION and REMOTE continue the session type codes after CONFERENCE; any of
     * them can go to setSessionType or to joinLink's sessionType.
     */
    public final static int SESSION_TYPE_SUPPORT = 2;
    public final static int SESSION_TYPE_PRESENTATION = 3;
    public final static int SESSION_TYPE_REMOTE = 4;

    // permissions
    public final static int VIDEO_PERMISSION = 1;
    /**
     * Permission values are single bits (1, 2, 4) and combine with OR: a mask of 5 allows video
     * and chat but not audio, which SessionClient decodes with AND.
     */
    public final static int AUDIO_PERMISSION = 2;
    public final static int CHAT_PERMISSION = 4;

    /**
     * Observer notifications are only logged; they change no state of the session.
     */
    @Override
    public void update(Observable subject, Object args) {
        Log.i(TAG, "update()");
    }

    // static methods
    public static native String getSourceRevision();

    public boolean getDemoDialogShown() {
        return hasDemoDialogShown;
    }

    public void setDemoDialogShown(boolean value) {
        hasDemoDialogShown = value;
    }

    // manipulating methods
    public native void setLicense(String userName, String licenseKey,
            String licenseType);

    public native void setPathToPermissionSettings(String directory);

    public native void setPermissionSettingsContent(String content);

    public native void setIsControllable(boolean controllable);

    public native boolean isSingleSignOnSupported();

    public native void setUserHasSSOEnabled(boolean ssoEnabled);

    public native void setUseHDAudioVideo(boolean hdAudioVideo);

    public native void setSessionType(int sessionType);

    public native void createSession(String serverUrl, String sessionPassword,
            String userName);

    public native void createSessionForRemotedClient(String serverUrl,
            String accessControlUserName, String userName);

    public native void joinSession(int sessionId, String password,
            String userName, String oauthToken, String proxyServer);

    public native void joinRemoteService(
            ConnectToRemoteInformation connectInfo);

    public native void joinLink(String connectInfo, String password,
            String oauthToken, int sessionType, String token, String proxyServer);

    public native void setAudio(Audio audio);

    public native void setChat(Chat chat);

    public native void setVideo(Video video);

    public native void setDesktopSharing(DesktopSharing desktopSharing);

    public native void close();

    // reading values
    public native String getMediaSessionUrl();

    public native String getMediaSessionPin();

    public native int getSessionId();

    public native SessionClient getMyClient();

    public native SessionClient getClient(int clientId);

    public native ArrayList<SessionClient> getClients();

    public native int getDemoTimeout();

    public native EnabledModules getEnabledModules();

    public native boolean hasRemoteManagerPermission();

    // client methods

    public native void setAccessControlAccepted(int clientId,
            boolean blockExclusiveMode);

    public native void setAccessControlRejected(int clientId);

    public native void setName(int clientId, String name);

    public native void setParked(int clientId, boolean doPark);

    public native void setMuted(int clientId, boolean doMute);

    public native void setController(int clientId, int controller);

    public native void setPresentator(int clientId);

    public native void setPermission(int clientId, int permission);

    public native void disconnectClient(int clientId);

    public native int getCommunicationPermissions(int clientId); // see
                                                                 // VIDEO_PERMISSION
                                                                 // etc.

    @Override
    public native void nativeDestroy();

    @Override
    public native long nativeInitialise();

    /**
     * A single handler per session shared by all registrants; RemoteSessionListenerForwarder adds
     * itself here and relays a subset of events.
     */
    public ListenerHandler<SessionListener> getListener() {
        return listener;
    }
}
