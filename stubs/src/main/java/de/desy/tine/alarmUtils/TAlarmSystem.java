/*
 * Stand-in for the TINE client library's alarm queries, answered from the alarms of the stand-in
 * control system.
 */
package de.desy.tine.alarmUtils;

import de.desy.tine.server.alarms.TAlarmMessage;
import standin.ControlSystem;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TAlarmSystem {

    /** The alarms of the server (and device, where one is named) in [start, stop] (ms), at or above severity. */
    public static TAlarmMessage[] getAlarms(String context, String server, String device, long start, long stop,
            int severity, boolean flag1, boolean flag2) {
        return ControlSystem.alarms.stream().filter(a -> ControlSystem.is(context, a.context)
                && ControlSystem.is(server, a.server) && ControlSystem.is(device, a.device) && a.severity >= severity
                && a.getTimeStamp() >= start && a.getTimeStamp() <= stop).toArray(TAlarmMessage[]::new);
    }

    /** The alarms less those that repeat an earlier one's device, severity and text. */
    public static TAlarmMessage[] removeDuplicates(TAlarmMessage[] alarms) {
        Map<String, TAlarmMessage> distinct = new LinkedHashMap<String, TAlarmMessage>();
        for (TAlarmMessage a : alarms) {
            distinct.putIfAbsent(a.device + "|" + a.severity + "|" + a.text, a);
        }
        return distinct.values().toArray(new TAlarmMessage[0]);
    }
}
