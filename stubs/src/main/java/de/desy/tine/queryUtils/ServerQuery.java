/*
 * Stand-in for the TINE client library's server information, as the stand-in's name server gives it.
 */
package de.desy.tine.queryUtils;

public class ServerQuery {

    private final String context;
    private final String serverName;
    private final String subsystem;
    private final String os;
    private final String fecName;

    public ServerQuery(String context, String serverName, String subsystem, String os, String fecName) {
        this.context = context;
        this.serverName = serverName;
        this.subsystem = subsystem;
        this.os = os;
        this.fecName = fecName;
    }

    public String getContext() {
        return context;
    }

    public String getServerName() {
        return serverName;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public String getOs() {
        return os;
    }

    public String getFecName() {
        return fecName;
    }
}
