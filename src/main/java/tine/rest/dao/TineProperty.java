/*
 * Holds a property's context, server and name, and exposes only the name; nullList is one shared,
 * publicly mutable list of properties that starts empty.
 */
package tine.rest.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class TineProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final ArrayList<TineProperty> nullList = new ArrayList<TineProperty>();

    private String context = null;
    private String server = null;
    private String name = null;

    public TineProperty(String context, String server, String name) {
        this.context = context;
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
