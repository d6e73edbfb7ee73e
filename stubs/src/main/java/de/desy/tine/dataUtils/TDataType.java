/*
 * Stand-in for the TINE client library's data object: elements of one format, with the time stamp
 * and system stamp of the value that a link put in.
 */
package de.desy.tine.dataUtils;

import de.desy.tine.definitions.TFormat;
import de.desy.tine.structUtils.TTaggedStructure;

public class TDataType {

    private final int size;
    private final short format;
    private final String tag;
    private String[] values = new String[0];
    private long timeStamp;
    private int systemStamp;
    private String delimiter = ",";

    public TDataType(int size, short format) {
        this(size, format, null);
    }

    public TDataType(TTaggedStructure[] structures) {
        this(structures.length, (short) TFormat.STRUCT, structures[0].tag);
    }

    private TDataType(int size, short format, String tag) {
        this.size = size;
        this.format = format;
        this.tag = tag;
    }

    /** An input object that holds the text as it is. */
    public static TDataType toTDataType(String text, String format) {
        TDataType d = new TDataType(1, (short) TFormat.getFormatCode(format));
        d.values = new String[] {text};
        return d;
    }

    /** Puts in a value (of a structure with the tag valueTag, or none), converted to this format and cut to this size. */
    public void setData(String[] value, String valueTag, long timeStamp, int systemStamp) throws NumberFormatException {
        if (format == TFormat.STRUCT && !tag.equalsIgnoreCase(valueTag)) {
            throw new NumberFormatException("not a structure " + tag);
        }
        String[] v = new String[Math.min(size, value.length)];
        for (int i = 0; i < v.length; i++) {
            v[i] = String.valueOf(TFormat.toValue(value[i], format));
        }
        this.values = v;
        this.timeStamp = timeStamp;
        this.systemStamp = systemStamp;
    }

    public long getDataTimeStamp() {
        return timeStamp;
    }

    public int getSystemDataStamp() {
        return systemStamp;
    }

    public short getFormat() {
        return format;
    }

    public int getCompletionLength() {
        return values.length;
    }

    public void setArrayDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    @Override
    public String toString() {
        return String.join(delimiter, values);
    }
}
