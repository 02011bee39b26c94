package b1;

import com.brinelix.fcc.Session;

/** What SessionService tells the activities listening to it. */
public interface SessionEventListener {
    void onSessionStarted(Session session);

    default void attachSessionListeners(Session session) {
    }

    default void onSessionClosing(Session session) {
    }

    void onSessionClosed(Session session);

    default void onSessionDisconnected() {
    }

    default void onControlRequest(int clientId) {
    }

    default void onShareRequest(int clientId) {
    }

    void onRemoteManagerNotAllowed();

    void onSessionInfoLoadError(int reason, String detail, String techDetail);

    default void onSessionInfoLoaded() {
    }

    default void onSessionWarning(int warning) {
    }

    default void onSessionStateChanged(int state) {
    }
}
