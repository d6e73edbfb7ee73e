/*
 * Stand-in for the TINE client library's queries to the name server and the device servers,
 * answered from the stand-in control system. Names match in any case.
 */
package de.desy.tine.queryUtils;

import de.desy.tine.definitions.TErrorList;
import de.desy.tine.definitions.TFormat;
import standin.ControlSystem;

import java.util.Arrays;

public final class TQuery {

    public static String[] getContexts() {
        return ControlSystem.servers.stream().map(ServerQuery::getContext).distinct().toArray(String[]::new);
    }

    /** The servers of a context, of one subsystem or of ALL. */
    public static ServerQuery[] getDeviceServersEx(String context, String subsystem, String group) {
        return ControlSystem.servers.stream().filter(s -> s.getContext().equalsIgnoreCase(context)
                && (subsystem.equalsIgnoreCase("ALL") || subsystem.equalsIgnoreCase(s.getSubsystem())))
                .toArray(ServerQuery[]::new);
    }

    /** The devices of a server, or those that have the property where one is named. */
    public static String[] getDeviceNames(String context, String server, String property) {
        return ControlSystem.select(context, server, null, property).stream().map(p -> p.device).distinct()
                .toArray(String[]::new);
    }

    public static String[] getDeviceProperties(String context, String server, String device) {
        return ControlSystem.select(context, server, device, null).stream().map(p -> p.name).distinct()
                .toArray(String[]::new);
    }

    public static TPropertyQuery[] getPropertyInformation(String context, String server, String device,
            String property) {
        ControlSystem.Property p = ControlSystem.property(context, server, device, property);
        return p == null ? null : new TPropertyQuery[] {new TPropertyQuery(p.format, p.size, p.tag)};
    }

    /** 0 where a property of the server is a structure with the tag. */
    public static int AcquireAndRegisterStructInfo(String context, String server, String tag) {
        return ControlSystem.select(context, server, null, null).stream()
                .anyMatch(p -> p.format == TFormat.STRUCT && p.tag.equalsIgnoreCase(tag)) ? 0 : TErrorList.NON_EXISTENT;
    }

    /** The server's last commands, at most numEntries. */
    public static String[] getServerCommands(String context, String server, int numEntries) {
        String[] all = ControlSystem.commands(context, server).toArray(new String[0]);
        return Arrays.copyOfRange(all, Math.max(0, all.length - numEntries), all.length);
    }
}
