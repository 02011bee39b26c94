package b1;

import com.brinelix.SessionService;
import com.brinelix.fcc.Session;

/** Logs in with the licence and creates a session (or, for the Remote Manager, the remote session). */
public class HostSessionTask implements Runnable {
    public final SessionService service;
    public final boolean forRemoteManager;
    public final String name;
    public final String serverList;
    public final String serverListUrl;

    public HostSessionTask(SessionService service, boolean forRemoteManager, String name, String serverList, String serverListUrl) {
        this.service = service;
        this.forRemoteManager = forRemoteManager;
        this.name = name;
        this.serverList = serverList;
        this.serverListUrl = serverListUrl;
    }

    @Override
    public void run() {
        Session target = forRemoteManager ? service.remoteSession : service.session;
        if (forRemoteManager) {
            target.setSessionType(Session.SESSION_TYPE_REMOTE);
        }
        target.createSession(name, serverList, serverListUrl);
    }
}
