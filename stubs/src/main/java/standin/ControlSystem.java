/*
 * Stand-in for the TINE control system (name server, device servers, archive, alarm server): an
 * in-memory model loaded once from a plain text file, stubs/control-system.txt in the working
 * directory, or the file that -Dtine.standin=FILE names. No real machine is behind it.
 */
package standin;

import de.desy.tine.dataUtils.TDataTime;
import de.desy.tine.definitions.TErrorList;
import de.desy.tine.definitions.TFormat;
import de.desy.tine.queryUtils.ServerQuery;
import de.desy.tine.server.alarms.TAlarmMessage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public final class ControlSystem {

    /** A value of a property and the time (ms) it was set. */
    public record Entry(long time, String[] value) {
    }

    /** A device's property; its archive holds every value it had, the last one is the current. */
    public static final class Property {
        public final String context, server, device, name, tag;
        public final int format, size;
        public final List<Entry> archive = new CopyOnWriteArrayList<Entry>();

        Property(String[] address, String format, int size) {
            this.context = address[0];
            this.server = address[1];
            this.device = address[2];
            this.name = address[3];
            this.format = TFormat.getFormatCode(format);
            this.tag = this.format == TFormat.STRUCT ? format.substring(format.indexOf('.') + 1) : null;
            this.size = size;
        }

        public Entry current() {
            return archive.get(archive.size() - 1);
        }

        /** Converts the text's elements to this property's format and archives them as its value. */
        public synchronized int store(String text, long time) {
            String[] in = size > 1 ? text.split(",") : new String[] {text};
            String[] value = archive.isEmpty() ? Arrays.copyOf(in, Math.min(in.length, size)) : current().value().clone();
            try {
                for (int i = 0; i < Math.min(in.length, value.length); i++) {
                    value[i] = String.valueOf(TFormat.toValue(in[i], format));
                }
            } catch (NumberFormatException x) {
                return TErrorList.ILLEGAL_FORMAT;
            }
            archive.add(new Entry(time, value));
            return 0;
        }

        /** A write: stores the input and logs it as a command on the server. */
        public int write(String input, String userType) {
            long now = System.currentTimeMillis();
            int cc = store(input, now);
            if (cc == 0) {
                commands(context, server).add(TDataTime.toString(now) + " " + userType + " " + device + " " + name + " " + input);
            }
            return cc;
        }
    }

    public static final List<ServerQuery> servers = new ArrayList<ServerQuery>();
    public static final List<Property> properties = new ArrayList<Property>();
    public static final List<TAlarmMessage> alarms = new ArrayList<TAlarmMessage>();
    private static final Map<String, List<String>> commands = new HashMap<String, List<String>>();

    static {
        String file = System.getProperty("tine.standin", "stubs/control-system.txt");
        try {
            long now = System.currentTimeMillis();
            for (String line : Files.readAllLines(Paths.get(file))) {
                load(line.trim(), now);
            }
        } catch (IOException x) {
            throw new UncheckedIOException("cannot read the control system's file " + file, x);
        }
    }

    private static void load(String line, long now) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] w = line.split("\\s+", line.startsWith("alarm") ? 4 : 5);
        String[] address = w[1].split("/");
        switch (w[0]) {
        case "server":
            servers.add(new ServerQuery(address[0], address[1], w[2], w[3], w[4]));
            break;
        case "property":
            Property p = new Property(address, w[2], Integer.parseInt(w[3]));
            p.store(w[4], now);
            properties.add(p);
            break;
        case "alarm":
            alarms.add(new TAlarmMessage(address[0], address[1], address[2], Integer.parseInt(w[2]), w[3], now));
            break;
        }
    }

    /** The properties that match the names given, case aside; a null name matches any. */
    public static List<Property> select(String context, String server, String device, String property) {
        return properties.stream().filter(p -> is(context, p.context) && is(server, p.server)
                && is(device, p.device) && is(property, p.name)).collect(Collectors.toList());
    }

    public static Property property(String context, String server, String device, String property) {
        List<Property> lst = select(context, server, device, property);
        return lst.isEmpty() ? null : lst.get(0);
    }

    public static boolean is(String name, String value) {
        return name == null || name.equalsIgnoreCase(value);
    }

    /** The command log of a server. */
    public static synchronized List<String> commands(String context, String server) {
        return commands.computeIfAbsent((context + "/" + server).toUpperCase(), k -> new CopyOnWriteArrayList<String>());
    }
}
