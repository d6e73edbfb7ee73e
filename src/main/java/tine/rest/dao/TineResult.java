/*
 * A serializable record of one read from a control-system address, given as context, server,
 * device and property, that carries the outcome as status text, format name and code, element
 * count, a millisecond time stamp, a system stamp and the value rendered as a string. Setters fill
 * it directly, or the private getData performs a live read. That read looks up property metadata
 * cached in TineDao.prpmap and queries it once if absent. It then reuses or creates a listening
 * TLink cached in TineDao.lnkmap and copies the link's output into the fields.
 */
package tine.rest.dao;

import de.desy.tine.client.TLink;
import de.desy.tine.dataUtils.TDataTime;
import de.desy.tine.dataUtils.TDataType;
import de.desy.tine.definitions.TAccess;
import de.desy.tine.definitions.TErrorList;
import de.desy.tine.definitions.TFormat;
import de.desy.tine.queryUtils.TPropertyQuery;
import de.desy.tine.queryUtils.TQuery;

import java.io.Serializable;
import java.util.ArrayList;

public class TineResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final ArrayList<TineResult> nullList = new ArrayList<TineResult>();

    private String context = null;
    private String server = null;
    private String device = null;
    private String property = null;
    private String address = null;

    @SuppressWarnings("unused")
    private int stsCode = 0;
    private long timeStamp;
    private int systemStamp;

    /**
     * Default format code until setFormat, setFormatCode or a read replaces it.
     */
    private int fmtCode = 255;
    private int numElements = 0;

    private String format;
    private String status;
    private String data;

    public TineResult() {
    }

    public TineResult(String context, String server, String device,
            String property) {
        this.context = context;
        this.server = server;
        this.device = device;
        this.property = property;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFormat() {
        return format;
    }

    /**
     * Keeps the numeric code in step with the name; setFormatCode changes only the code and leaves
     * the name as it was.
     */
    public void setFormat(String format) {
        this.format = format;
        this.fmtCode = TFormat.getFormatCode(format);
    }

    public void setFormatCode(int code) {
        fmtCode = code;
    }

    public int getFormatCode() {
        return fmtCode;
    }

    public int getNumElements() {
        return numElements;
    }

    public void setNumElements(int numElements) {
        this.numElements = numElements;
    }

    public int getSystemStamp() {
        return systemStamp;
    }

    public void setSystemStamp(int sysStamp) {
        this.systemStamp = sysStamp;
    }

    /**
     * The stored long is formatted back to text by TDataTime, so callers never see the raw number
     * from this getter.
     */
    public String getTimeStamp() {
        return TDataTime.toString(timeStamp);
    }

    public void setTimeStamp(String timestamp) {
        // The parsed stamp is a double that is scaled by 1000 before truncation, so 1.5 becomes
        // 1500.
        double dt = TDataTime.getDataTimeStamp(timestamp);
        this.timeStamp = (long) (dt * 1000);
    }

    public void setTimeStamp(long timestamp) {
        this.timeStamp = timestamp;
    }

    public String getData() {
        return data;
    }

    private String getData(int size, String format, String inpt, String access) {
        // The address is assembled as "/context/server/device", and the metadata key appends the
        // property in brackets, for example "/C/S/D[P]".
        String dev = "/" + context + "/" + server + "/" + device;
        String key = dev + "[" + property + "]";
        TPropertyQuery tpq = TineDao.prpmap.get(key);
        System.out.println("getData called for " + key);
        if (tpq == null) {
            TPropertyQuery[] pq = TQuery.getPropertyInformation(context,
                    server, device, property);
            // With no metadata the fields other than data keep their earlier values, and the error
            // text is returned.
            if (pq == null) {
                data = "ERR: unavailable";
                return data;
            }
            tpq = pq[0];
            TineDao.prpmap.put(key, tpq);
            System.out.println("put " + key + " in property map (size = "
                    + TineDao.prpmap.size() + ")");
        }
        // An explicit format wins; otherwise the property's registered format and size are used. A
        // size of zero or less also falls back to the registered size.
        this.fmtCode = (format != null) ? TFormat.getFormatCode(format)
                : tpq.prpFormat;
        // Bit value 1 is always OR'ed into the parsed access code.
        int acc = 1 | TAccess.getAccessCode(access);
        size = (size > 0) ? size : tpq.prpSize;
        // The format name is back-filled from the code so that the link key below always contains
        // a format.
        format = (format != null) ? format : TFormat.toString(fmtCode);
        numElements = size;

        TDataType din = null;
        // Input text is converted only when it is non-empty, so null and "" both send no input
        // object.
        if (inpt != null && inpt.length() > 0) {
            din = TDataType.toTDataType(inpt, format);
        }

        // Links are cached per output size, format and input. For example, size 10 with no input
        // yields the key "/C/S/D[P]o:10" followed by the format name and "i:null".
        key += "o:" + size + format + "i:" + ((inpt == null) ? "null" : inpt);
        TLink lnk = TineDao.lnkmap.get(key);
        // A cached link that stopped listening is dropped and rebuilt rather than reused.
        if (lnk != null && !lnk.isListening()) {
            TineDao.lnkmap.remove(key);
            lnk = null;
        }
        if (lnk == null) {
            lnk = new TLink(dev, property, new TDataType(numElements,
                    (short) fmtCode), din, acc);
            TineDao.lnkmap.put(key, lnk);
            System.out.println("put " + key + " in link map (size = "
                    + TineDao.lnkmap.size() + ")");
        }
        int cc = lnk.executeAndListen();
        stsCode = cc;
        this.status = TErrorList.getErrorString(cc);
        // On success every descriptive field is overwritten from the returned data object, so the
        // reported format and length may differ from what was requested.
        if (TErrorList.hasData(cc)) {
            TDataType dt = lnk.getOutputDataObject();
            this.timeStamp = dt.getDataTimeStamp();
            this.systemStamp = dt.getSystemDataStamp();
            this.format = TFormat.toString(dt.getFormat());
            this.numElements = dt.getCompletionLength();
            this.fmtCode = dt.getFormat();
            // Array elements are joined with ", " in the string value.
            dt.setArrayDelimiter(", ");
            this.data = dt.toString();
        } else {
            this.data = "ERR: " + status;
        }
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
