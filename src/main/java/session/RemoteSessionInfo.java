package session;

/**
 * One Windows session of a remote service, as shown in the session info list.
 */
public class RemoteSessionInfo {
    public String id = "";
    public String user = "";
    public String appUser = "";
    public String remoteHost = "";
    public String type = "";
    public String status = "";
}
