/*
 * Holds a device's context, server and name, and exposes only the name; nullList is one shared,
 * publicly mutable list of devices that starts empty.
 */
package tine.rest.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class TineDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final ArrayList<TineDevice> nullList = new ArrayList<TineDevice>();

    private String context = null;
    private String server = null;
    private String name = null;

    public TineDevice(String context, String server, String name) {
        this.context = context;
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
