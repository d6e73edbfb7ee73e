/*
 * Stand-in for the TINE client library's string helpers.
 */
package de.desy.tine.stringUtils;

public final class Str {

    public static String trim(String s) {
        return s.trim();
    }
}
