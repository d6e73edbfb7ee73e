/*
 * Stand-in for the TINE client library's access codes.
 */
package de.desy.tine.definitions;

public final class TAccess {

    public static final int CA_READ = 1, CA_WRITE = 2;

    /** The code of an access word such as read or write, in any case; none gives 0. */
    public static int getAccessCode(String access) {
        if (access == null) {
            return 0;
        }
        String a = access.toLowerCase();
        return (a.contains("read") ? CA_READ : 0) | (a.contains("write") ? CA_WRITE : 0);
    }
}
