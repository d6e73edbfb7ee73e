/*
 * Describes one TINE context by name and caches its device server list, which is queried on the
 * first getServers call and kept after that.
 */
package tine.rest.dao;

import de.desy.tine.queryUtils.ServerQuery;
import de.desy.tine.queryUtils.TQuery;

import java.io.Serializable;

/**
 * Java equivalent of a TINE Context.
 *
 */
public class TineContext implements Serializable {
    /**
     * The name and the server cache are the serialized state; srvs stays null until queried or
     * set.
     */
    private static final long serialVersionUID = 1L;
    private String name = null;
	private ServerQuery[] srvs = null;
	
	public TineContext() {
	}
	
	public TineContext(String context) {
		this.name = context;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public ServerQuery[] getServers() {
		// A null query result is not stored, so the query runs again on the next call;
		// setServers(null) also forces a fresh query.
		if (srvs==null) {
			srvs = TQuery.getDeviceServersEx(name, "ALL", "NONE");
		}
		return srvs;
	}
	
	public void setServers(ServerQuery[] servers) {
		this.srvs = servers;
	}
}
