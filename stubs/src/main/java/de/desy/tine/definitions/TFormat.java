/*
 * Stand-in for the TINE client library's data formats: the project's own codes (7 structure,
 * 40 DBLDBL, 54 NAME64DBL, 255 unknown) and codes of the stand-in's for the others.
 */
package de.desy.tine.definitions;

import java.lang.reflect.Array;

public final class TFormat {

    public static final int FLOAT = 1, DOUBLE = 2, INT = 3, SHORT = 4, LONG = 5, BYTE = 6, STRUCT = 7, STRING = 8,
            DBLDBL = 40, NAME64DBL = 54, UNKNOWN = 255;

    private static final String[] names = {"FLOAT", "DOUBLE", "INT", "SHORT", "LONG", "BYTE", "STRING", "STRUCT",
            "DBLDBL", "NAME64DBL"};
    private static final int[] codes = {FLOAT, DOUBLE, INT, SHORT, LONG, BYTE, STRING, STRUCT, DBLDBL, NAME64DBL};
    private static final Class<?>[] types = {float.class, double.class, int.class, short.class, long.class,
            byte.class, String.class};

    private static int indexOf(int code) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                return i;
            }
        }
        return -1;
    }

    /** The code of a format name, in any case; a structure's name is STRUCT.TAG. */
    public static int getFormatCode(String format) {
        if (format != null) {
            String name = format.toUpperCase().split("\\.")[0];
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(name)) {
                    return codes[i];
                }
            }
        }
        return UNKNOWN;
    }

    public static String toString(int code) {
        int i = indexOf(code);
        return i < 0 ? "UNKNOWN" : names[i];
    }

    public static boolean isSimpleString(int code) {
        return code == STRING;
    }

    /** An array of the format's element type, or null where the format has none. */
    public static Object makeDataArrayObject(int code, String tag, int size) {
        int i = indexOf(code);
        return i >= 0 && i < types.length ? Array.newInstance(types[i], size) : null;
    }

    /** Converts a text to a value of the format; text that is no such value throws. */
    public static Object toValue(String text, int code) throws NumberFormatException {
        if (code == STRING || code == STRUCT) {
            return text;
        }
        double d = Double.parseDouble(text.trim());
        switch (code) {
        case FLOAT:
            return (float) d;
        case DOUBLE:
            return d;
        case INT:
            return (int) d;
        case SHORT:
            return (short) d;
        case LONG:
            return (long) d;
        case BYTE:
            return (byte) d;
        default:
            throw new NumberFormatException("no element type for format " + code);
        }
    }
}
