/*
 * Stand-in for the TINE client library's alarm message: an alarm of the stand-in control system.
 */
package de.desy.tine.server.alarms;

import de.desy.tine.dataUtils.TDataTime;

public class TAlarmMessage {

    public final String context, server, device, text;
    public final int severity;
    private final long timeStamp;

    public TAlarmMessage(String context, String server, String device, int severity, String text, long timeStamp) {
        this.context = context;
        this.server = server;
        this.device = device;
        this.severity = severity;
        this.text = text;
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /** The brief form (device and text), or the detailed one (time, address, severity and text). */
    public String toString(boolean brief) {
        if (brief) {
            return device + " : " + text;
        }
        return TDataTime.toString(timeStamp) + " /" + context + "/" + server + "/" + device + " severity " + severity
                + " : " + text;
    }
}
