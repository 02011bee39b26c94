package b1;

import com.brinelix.SessionService;

/** Joins the session with the number the user typed. */
public class JoinSessionTask implements Runnable {
    public final SessionService service;
    public final int sessionId;
    public final String name;
    public final String password;
    public final String serverList;
    public final String serverListUrl;

    public JoinSessionTask(SessionService service, int sessionId, String name, String password, String serverList, String serverListUrl) {
        this.service = service;
        this.sessionId = sessionId;
        this.name = name;
        this.password = password;
        this.serverList = serverList;
        this.serverListUrl = serverListUrl;
    }

    @Override
    public void run() {
        service.session.joinSession(sessionId, name, password, serverList, serverListUrl);
    }
}
