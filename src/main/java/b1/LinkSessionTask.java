package b1;

import com.brinelix.SessionService;

/** Asks for the join info of a link; once the link's session number is known, joins that session. */
public class LinkSessionTask implements Runnable {
    public final SessionService service;
    public final String linkSessionId;
    public final String name;
    public final String password;
    public final int sessionId;
    public final String serverList;
    public final String serverListUrl;

    public LinkSessionTask(SessionService service, String linkSessionId, String name, String password, int sessionId, String serverList, String serverListUrl) {
        this.service = service;
        this.linkSessionId = linkSessionId;
        this.name = name;
        this.password = password;
        this.sessionId = sessionId;
        this.serverList = serverList;
        this.serverListUrl = serverListUrl;
    }

    @Override
    public void run() {
        if (sessionId == 0) {
            service.session.joinLink(linkSessionId, name, password, sessionId, serverList, serverListUrl);
        } else {
            service.session.joinSession(sessionId, name, password, serverList, serverListUrl);
        }
    }
}
