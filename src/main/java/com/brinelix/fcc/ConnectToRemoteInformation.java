/*
 * Immutable bundle of the eleven values describing a remote connection, exposed as public final
 * fields; only remoteOSVersion also has a getter, and toString renders every field for logging.
 */
package com.brinelix.fcc;

public class ConnectToRemoteInformation {
    public final String  guidRemote;
    public final String  params;
    public final String  server;
    public final String  remoteClientName;
    public final String  remoteOSVersion;
    public final int     sessionId;
    public final boolean connectRDP;
    public final String  guidUser;
    public final String  logInfo;
    public final String  sessionClientName;
    public final boolean singleServer;

    /**
     * All eleven values are positional and eight of them are Strings, so callers must keep this
     * exact order; swapping two Strings compiles and silently mislabels the connection.
     */
    public ConnectToRemoteInformation(String guidRemote     , String params, String server, String remoteClientName,
                                      String remoteOSVersion, int sessionId, boolean connectRDP, String guidUser,
                                      String logInfo        , String sessionClientName, boolean singleServer)
    {
        this.guidRemote       = guidRemote;
        this.params           = params;
        this.server           = server;
        this.remoteClientName = remoteClientName;
        this.remoteOSVersion  = remoteOSVersion;
        this.sessionId        = sessionId;
        this.connectRDP       = connectRDP;
        this.guidUser         = guidUser;
        this.logInfo          = logInfo;
        this.sessionClientName = sessionClientName;
        this.singleServer     = singleServer;
    }

    /**
     * Only getter; the same value is also reachable through the public field.
     */
    public String getRemoteOSVersion() {
        return remoteOSVersion;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes while sessionId, connectRDP and singleServer
        // are not; a null String prints inside the quotes, e.g. server='null'.
        return
            "ConnectToRemoteInformation{" +
                "guidRemote='"        + guidRemote         + '\'' +
                ", params='"          + params             + '\'' +
                ", server='"          + server             + '\'' +
                ", remoteClientName='"+ remoteClientName   + '\'' +
                ", remoteOSVersion='" + remoteOSVersion    + '\'' +
                ", sessionId="        + sessionId          +
                ", connectRDP="       + connectRDP         +
                ", guidUser='"        + guidUser           + '\'' +
                ", logInfo='"         + logInfo            + '\'' +
                ", sessionClientName='" + sessionClientName  + '\'' +
                ", singleServer="     + singleServer       +
            '}';
    }
}
