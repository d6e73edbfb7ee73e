/*
 * Stand-in for the TINE client library's link: it reads a property of the stand-in control system
 * into its output object, after writing its input where it has write access.
 */
package de.desy.tine.client;

import de.desy.tine.dataUtils.TDataType;
import de.desy.tine.definitions.TAccess;
import de.desy.tine.definitions.TErrorList;
import de.desy.tine.definitions.TFormat;
import standin.ControlSystem;

public class TLink {

    private final String deviceName;
    private final String property;
    private final TDataType dout;
    private final TDataType din;
    private final int access;
    private boolean listening = false;

    public TLink(String deviceName, String property, TDataType dout, TDataType din, int access) {
        this.deviceName = deviceName;
        this.property = property;
        this.dout = dout;
        this.din = din;
        this.access = access;
    }

    /** Writes the input where the link may, then reads; the link listens while its calls succeed. */
    public int executeAndListen() {
        String[] names = deviceName.split("/");
        ControlSystem.Property p = ControlSystem.property(names[1], names[2], names[3], property);
        int cc = p == null ? TErrorList.NON_EXISTENT : 0;
        if (cc == 0 && din != null && (access & TAccess.CA_WRITE) != 0) {
            cc = p.write(din.toString(), TLinkFactory.getInstance().userType);
        }
        if (cc == 0) {
            ControlSystem.Entry value = p.current();
            try {
                dout.setData(value.value(), p.tag, value.time(), p.archive.size() - 1);
            } catch (NumberFormatException x) {
                cc = TErrorList.ILLEGAL_FORMAT;
            }
        }
        listening = cc == 0;
        TLinkFactory.listen(this);
        return cc;
    }

    public boolean isListening() {
        return listening;
    }

    public TDataType getOutputDataObject() {
        return dout;
    }

    public String getFullDeviceNameAndProperty() {
        return deviceName + "[" + property + "]";
    }

    String getListenerStatus() {
        return getFullDeviceNameAndProperty() + " : " + TFormat.toString(dout.getFormat()) + "["
                + dout.getCompletionLength() + "] " + ((access & TAccess.CA_WRITE) != 0 ? "write" : "read");
    }
}
