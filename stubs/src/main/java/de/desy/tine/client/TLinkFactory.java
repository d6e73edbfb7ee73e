/*
 * Stand-in for the TINE client library's link factory: it holds the user type that writes are
 * logged with, and the table of links that listen.
 */
package de.desy.tine.client;

import java.util.ArrayList;
import java.util.List;

public class TLinkFactory {

    private static final TLinkFactory instance = new TLinkFactory();
    private static final List<TLink> listeners = new ArrayList<TLink>();

    String userType = "";

    public static TLinkFactory getInstance() {
        return instance;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    static synchronized void listen(TLink link) {
        listeners.remove(link);
        if (link.isListening()) {
            listeners.add(link);
        }
    }

    public static synchronized String[] getListenerItemStatusArray() {
        return listeners.stream().map(TLink::getListenerStatus).toArray(String[]::new);
    }
}
