/*
 * Stand-in for the TINE client library's archive access, answered from the archive of the stand-in
 * control system: each property's value as loaded and each later write, with its time.
 */
package de.desy.tine.histUtils;

import de.desy.tine.definitions.TErrorList;
import de.desy.tine.definitions.TFormat;
import de.desy.tine.types.DBLDBL;
import de.desy.tine.types.NAME64DBL;
import de.desy.tine.types.TCompoundDataObject;
import standin.ControlSystem;

import java.lang.reflect.Array;
import java.util.List;

public final class THistory {

    private static final String units = "smhd";
    private static final long[] seconds = {1, 60, 3600, 86400};

    /** Reads a number with an optional unit: s, m, h or d; 0 where it is none. */
    public static long getDepthInSeconds(String depth) {
        try {
            int unit = units.indexOf(Character.toLowerCase(depth.charAt(depth.length() - 1)));
            String number = unit < 0 ? depth : depth.substring(0, depth.length() - 1);
            return Long.parseLong(number.trim()) * (unit < 0 ? 1 : seconds[unit]);
        } catch (RuntimeException x) {
            return 0;
        }
    }

    /** The names of the context's archived properties. */
    public static String[] getArchivedProperties(String context, String server) {
        return ControlSystem.select(context, null, null, null).stream().map(p -> p.name).distinct()
                .toArray(String[]::new);
    }

    /** Fills data with (value, time) pairs of element index in [start, stop] s, every sample-th; -error if none. */
    public static int getArchivedData(String context, String server, String property, String device, int index,
            int sample, double start, double stop, TCompoundDataObject[] data, int timeout) {
        ControlSystem.Property p = ControlSystem.property(context, server, device, property);
        if (p == null) {
            return -TErrorList.NON_EXISTENT;
        }
        int n = 0, k = 0;
        try {
            for (ControlSystem.Entry e : p.archive) {
                double t = e.time() / 1000.0;
                if (n == data.length || t < start || t > stop || index < 0 || index >= e.value().length
                        || k++ % Math.max(sample, 1) != 0) {
                    continue;
                }
                String v = e.value()[index];
                data[n++] = data instanceof NAME64DBL[] ? new NAME64DBL(v, t) : new DBLDBL(Double.parseDouble(v), t);
            }
        } catch (NumberFormatException x) {
            return -TErrorList.ILLEGAL_FORMAT;
        }
        return n > 0 ? n : -TErrorList.NO_DATA;
    }

    /** Fills data with the value in force at time[0] s; sets time[0] to its time, time[1] to its system stamp. */
    public static int getArchivedSnapshot(String context, String server, String property, String device,
            double[] time, Object data, int flags, THistorySource src) {
        ControlSystem.Property p = ControlSystem.property(context, server, device, property);
        if (p == null) {
            return TErrorList.NON_EXISTENT;
        }
        List<ControlSystem.Entry> archive = p.archive;
        int i = archive.size() - 1;
        while (i >= 0 && archive.get(i).time() > time[0] * 1000) {
            i--;
        }
        if (i < 0) {
            return TErrorList.NO_DATA;
        }
        String[] value = archive.get(i).value();
        int n = Math.min(value.length, Array.getLength(data));
        for (int j = 0; j < n; j++) {
            Array.set(data, j, TFormat.toValue(value[j], p.format));
        }
        time[0] = archive.get(i).time() / 1000.0;
        time[1] = i;
        src.numberOfPointsReturned = n;
        return 0;
    }
}
