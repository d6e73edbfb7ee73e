/*
 * Describes one server within a context by name, subsystem, operating system and FEC name, and
 * fetches its property and device name arrays lazily. The ServerQuery constructor fills all
 * descriptive fields. The other constructors leave subsystem, OS and FEC as "not set" until a
 * setter changes them.
 */
package tine.rest.dao;

import de.desy.tine.histUtils.THistory;
import de.desy.tine.queryUtils.ServerQuery;
import de.desy.tine.queryUtils.TQuery;

import java.io.Serializable;
import java.util.ArrayList;

public class TineServer implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final ArrayList<TineServer> nullList = new ArrayList<TineServer>();

    private String name = null;
    private String context = null;

    private String subsystem = "not set";
    private String os = "not set";
    private String fec = "not set";

    private String[] prps = null;
    private String[] devs = null;

    /**
     * The first non-null answer is cached regardless of the argument, so a later call with a
     * different device returns the earlier array. A null answer is not cached, so the next call
     * queries again.
     */
    public String[] getProperties(String device) {
        if (prps == null) {
            // Servers named HISTORY or ARCHIVER, compared without case, report their archived
            // properties instead of device properties, and the device argument is ignored.
            if (name != null
                    && (name.equalsIgnoreCase("HISTORY") || name
                            .equalsIgnoreCase("ARCHIVER"))) {
                prps = THistory.getArchivedProperties(context, name);
            } else {
                prps = TQuery.getDeviceProperties(context, name, device);
            }
        }
        return prps;
    }

    public String[] getDevices(String property) {
        // The property filter applies only to the first successful query, the same caching rule as
        // getProperties.
        if (devs == null) {
            devs = TQuery.getDeviceNames(context, name, property);
        }
        return devs;
    }

    public TineServer() {
    }

    public TineServer(String context, String server) {
        this.context = context;
        this.name = server;
    }

    public TineServer(ServerQuery srv) {
        this.context = srv.getContext();
        this.name = srv.getServerName();
        this.subsystem = srv.getSubsystem();
        this.os = srv.getOs();
        this.fec = srv.getFecName();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }

    public String getOS() {
        return os;
    }

    public void setOS(String os) {
        this.os = os;
    }

    public String getFEC() {
        return fec;
    }

    public void setFEC(String fec) {
        this.fec = fec;
    }

}
