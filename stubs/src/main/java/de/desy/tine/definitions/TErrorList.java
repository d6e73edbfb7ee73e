/*
 * Stand-in for the TINE client library's completion codes and their texts (codes of the stand-in's,
 * beside the project's own 69).
 */
package de.desy.tine.definitions;

public final class TErrorList {

    public static final int ILLEGAL_FORMAT = 1, NON_EXISTENT = 2, NO_DATA = 3, ILLEGAL_DATA_TYPE = 69;

    public static String getErrorString(int code) {
        switch (code) {
        case 0:
            return "success";
        case ILLEGAL_FORMAT:
            return "illegal format";
        case NON_EXISTENT:
            return "non-existent element";
        case NO_DATA:
            return "no data";
        case ILLEGAL_DATA_TYPE:
            return "illegal data type";
        default:
            return "error " + code;
        }
    }

    public static boolean hasData(int code) {
        return code == 0;
    }
}
