/*
 * Answers REST-style requests by querying TINE through links, archive history, the alarm system
 * and server queries, and returns each answer as a one-element list of TineResult whose data is a
 * comma-separated string. Property metadata and links live in static concurrent maps keyed by
 * "/context/server/device[property]", with the link key extended by output size, format and input,
 * so every instance shares them. The fetch methods getData, getTrend, getSnapshot, getAlarms and
 * getCommandList write their status, counts, stamps and format into instance fields, and the
 * synchronized getResult overloads copy those fields into the result right after the fetch, under
 * the same lock. Failures show up as data strings starting with "ERR", or as a null list when an
 * exception is caught.
 */
package tine.rest.dao;

import de.desy.tine.alarmUtils.TAlarmSystem;
import de.desy.tine.client.TLink;
import de.desy.tine.dataUtils.TDataTime;
import de.desy.tine.dataUtils.TDataType;
import de.desy.tine.definitions.TAccess;
import de.desy.tine.definitions.TErrorList;
import de.desy.tine.definitions.TFormat;
import de.desy.tine.histUtils.THistory;
import de.desy.tine.histUtils.THistorySource;
import de.desy.tine.queryUtils.ServerQuery;
import de.desy.tine.queryUtils.TPropertyQuery;
import de.desy.tine.queryUtils.TQuery;
import de.desy.tine.server.alarms.TAlarmMessage;
import de.desy.tine.stringUtils.Str;
import de.desy.tine.structUtils.TTaggedStructure;
import de.desy.tine.types.DBLDBL;
import de.desy.tine.types.NAME64DBL;
import de.desy.tine.types.TCompoundDataObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Data access object (DAO) class for the TINE 
 * Object Model
 *
 */
public class TineDao {

	/**
	 * Filled by getAllContexts only with a non-empty list, and never cleared, so the context names
	 * are queried once per class load.
	 */
	private static volatile ArrayList<TineContext> ctxlst = null;
	
	// data
	
	public static ConcurrentHashMap<String, TLink> lnkmap = new ConcurrentHashMap<String, TLink>();
	/**
	 * Property metadata keyed by "/context/server/device[property]", shared by getData, getTrend
	 * and getSnapshot, so each property is looked up once.
	 */
	public static ConcurrentHashMap<String, TPropertyQuery> prpmap = new ConcurrentHashMap<String, TPropertyQuery>();
	
	/**
	 * Returns null rather than an empty array when no link is cached; otherwise a snapshot array
	 * of the cached links.
	 */
	public static TLink[] getLinks() {
		
		if (lnkmap.size() == 0)
			return null;
		
		return lnkmap.values().toArray(new TLink[0]);
	}
	
	/**
	 * Holds the instance lock from the fetch until the fields are copied, so a concurrent call on
	 * the same instance cannot overwrite numElements, stamps or status in between.
	 */
	public synchronized List<TineResult> getResult(TineServer server, String device, String property, 
			int size, String format, String inpt, String access) {

		try {
			TineResult res = new TineResult(server.getContext(), server.getName(), 
					device, property);
			
			String data = getData(res.getContext(),res.getServer(),res.getDevice(), 
					res.getProperty(), size, format, inpt, access);
			res.setData(data);
			res.setNumElements(numElements);
			res.setTimeStamp(timestamp);
			res.setSystemStamp(sysstamp);
			res.setStatus(stsString);
			// The parameter named format shadows the field here, so this.format is needed to copy
			// the format that getData reported.
			res.setFormat(this.format);
	
			ArrayList<TineResult> lst = new ArrayList<TineResult>();
			lst.add(res);
			
			return lst;
		}
		catch(Exception x) {
			x.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Size 0 and null format, input and access make getData fall back to the property's own size
	 * and format.
	 */
	public List<TineResult> getResult(TineServer server, String device, String property) {
		
		return getResult(server, device, property, 0, null, null, null);
	}

	public List<TineResult> getResult(String context, String server, String device, 
			String property, int size, String format, String inpt, String access) {

		// A null or empty context or server yields null before any TINE query is made.
		if (context == null || context.length() == 0)
			return null;
		
		if (server == null || server.length() == 0)
			return null;
		
		return getResult(new TineServer(context, server), device, property, size, format, 
				inpt, access);
	}

	public List<TineResult> getResult(String context, String server, String device, 
			String property) {

		return getResult(context, server, device, property, 0, null, null, null);
	}
	
	/**
	 * Archive trend variant; start and stop are passed straight to getTrend.
	 */
	public synchronized List<TineResult> getResult(String context, String server, String device, 
			String property, double start, double stop, int index, int sample, int numPoints) {
		try {
			TineResult res = new TineResult(context, server, device, property);
			
			String data = getTrend(res.getContext(),res.getServer(),res.getDevice(), 
					res.getProperty(), start, stop, index, sample, numPoints);
			res.setData(data);
			res.setNumElements(numElements);
			res.setTimeStamp(timestamp);
			res.setSystemStamp(sysstamp);
			res.setStatus(stsString);
			res.setFormat(format);
	
			ArrayList<TineResult> lst = new ArrayList<TineResult>();
			lst.add(res);
			
			return lst;
		}
		catch(Exception x) {
			x.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Snapshot variant; the property is read at the single archive time target.
	 */
	public synchronized List<TineResult> getResult(String context, String server, String device, 
			String property, double target, int numPoints) {
		try {
			TineResult res = new TineResult(context, server, device, property);
			
			String data = getSnapshot(res.getContext(),res.getServer(),res.getDevice(), 
					res.getProperty(), target, numPoints);
			res.setData(data);
			res.setNumElements(numElements);
			res.setTimeStamp(timestamp);
			res.setSystemStamp(sysstamp);
			res.setStatus(stsString);
			res.setFormat(format);
	
			ArrayList<TineResult> lst = new ArrayList<TineResult>();
			lst.add(res);
			
			return lst;
		}
		catch(Exception x) {
			x.printStackTrace();
			return null;
		}
	}

	/**
	 * Alarm variant; the property name in the result is fixed to "ALARMS".
	 */
	public synchronized List<TineResult> getResult(String context, String server, String device, 
			double start, double stop, int severity, boolean detailed) {
		try {
			TineResult res = new TineResult(context, server, device, "ALARMS");
			
			String data = getAlarms(res.getContext(),res.getServer(),res.getDevice(), start, stop, severity, detailed);
			res.setData(data);
			res.setNumElements(numElements);
			res.setTimeStamp(timestamp);
			res.setSystemStamp(sysstamp);
			res.setStatus(stsString);
			res.setFormat(format);
	
			ArrayList<TineResult> lst = new ArrayList<TineResult>();
			lst.add(res);
			
			return lst;
		}
		catch(Exception x) {
			x.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Command-list variant; the device and property names in the result are fixed to "ALL" and
	 * "COMMANDS".
	 */
	public synchronized List<TineResult> getResult(String context, String server, int numEntries) {
		try {
			TineResult res = new TineResult(context, server, "ALL", "COMMANDS");
			
			String data = getCommandList(context,server,numEntries);
			res.setData(data);
			res.setNumElements(numElements);
			res.setTimeStamp(timestamp);
			res.setSystemStamp(sysstamp);
			res.setStatus(stsString);
			res.setFormat(format);
	
			ArrayList<TineResult> lst = new ArrayList<TineResult>();
			lst.add(res);
			
			return lst;
		}
		catch(Exception x) {
			x.printStackTrace();
			return null;
		}
	}
	// properties
	
	public List<TineProperty> getAllProperties(TineServer server, String device) {
		
		try
		{
			String[] prps = server.getProperties(device);
			
			// A null answer from the server gives the shared TineProperty.nullList, while an
			// exception gives null, so callers can tell the two cases apart.
			if (prps == null)
				return TineProperty.nullList;
			
			ArrayList<TineProperty> prplst = new ArrayList<TineProperty>();
			
			for (String s : prps) {
				prplst.add(new TineProperty(server.getContext(),server.getName(),s));
			}
			
			return prplst;
		}
		catch(Exception x) {
			x.printStackTrace();
			return null;			
		}
	}

	public List<TineProperty> getAllProperties(String context, String server, String device) {
		
		if (context == null || context.length() == 0)
			return null;
		
		if (server == null || server.length() == 0)
			return null;
		
		return  getAllProperties(new TineServer(context, server), device);
	}

	// devices
	
	public List<TineDevice> getAllDevices(TineServer server, String property) {
		
		try
		{
			String[] devs = server.getDevices(property);
			
			// The same split applies here: TineDevice.nullList when the server has no devices,
			// null on an exception.
			if (devs == null)
				return TineDevice.nullList;

			ArrayList<TineDevice> devlst = new ArrayList<TineDevice>();
			
			for (String s : devs) {
				devlst.add(new TineDevice(server.getContext(),server.getName(),s));
			}
			
			return devlst;
		}
		catch(Exception x) {
			x.printStackTrace();
			return null;
		}
	}

	public List<TineDevice> getAllDevices(String context, String server, String property) {
		
		if (context == null || context.length() == 0)
			return null;
		
		if (server == null || server.length() == 0)
			return null;
		
		return  getAllDevices(new TineServer(context, server), property);
	}

	// servers
	
	public TineServer getServer(String context, String server) {
		
		// Both the context and the server name match without regard to case, and the first match
		// wins; the result is null if either is not found.
		List<TineContext> clst = getAllContexts();
		
		for (TineContext c : clst) {
			if (c.getName().compareToIgnoreCase(context) == 0) {
				List<TineServer> slst = getAllServers(c);
				for (TineServer s : slst) {
					if (s.getName().compareToIgnoreCase(server) == 0)
						return s;
				}
			}
		}
		
		return null;
	}
	
	public List<TineServer> getAllServers(TineContext context) {
		
		try
		{
			// Uses the context's own cache, so servers for a context from getAllContexts are
			// queried only once.
			ServerQuery[] srvs = context.getServers();
			
			if (srvs==null)
				return TineServer.nullList;
			
			ArrayList<TineServer> srvlst = new ArrayList<TineServer>();
			
			for (ServerQuery s : srvs) {
				srvlst.add(new TineServer(s));
			}
			
			return srvlst;
		}
		catch(Exception x) {
			x.printStackTrace();
			return null;
		}
	}
	
	public List<TineServer> getAllServers(String context) {
		if (context == null || context.length() == 0)
			return null;
		
		// A new TineContext has no cached servers, so every call with a context name queries the
		// servers again.
		return  getAllServers(new TineContext(context));
	}

	// contexts

	public List<TineContext> getAllContexts()
	{	
		try
		{
			if (ctxlst==null) {
				String[] ctxs = TQuery.getContexts();
				ArrayList<TineContext> lst = new ArrayList<TineContext>();
				
				for (String s : ctxs) {
					lst.add(new TineContext(s));
				}
				// An empty answer is not cached, so a later call can try the query again.
				if (!lst.isEmpty())
					ctxlst = lst;
			}
		}
		catch(Exception x) {
			x.printStackTrace();
		}
		
		// Gives a new empty list rather than null when the query failed or found nothing.
		return ctxlst != null ? ctxlst : new ArrayList<TineContext>();
	}
	
	public TineContext getContext(String context) {
		List<TineContext> lst  = getAllContexts();
					
		for (TineContext c : lst) {
			// Case-insensitive match; returns the first context that matches, or null.
			if (c.getName().compareToIgnoreCase(context) == 0)
				return c;
		}
		
		return null;
	}
	
	// implementation
	
	private boolean debug = false;

	/**
	 * Per-call outputs of the fetch methods, read by getResult; they hold the values of the last
	 * call on this instance.
	 */
	int numElements;
	int stsCode;
	long timestamp;
	int sysstamp;
	String stsString;
	String dataResult;
	String format;
	
	public String getData(String context, String server, String device, 
			String property, int size, String format, String inpt, String access) {
		String dev = new StringBuilder("/").append(context).append("/")
				.append(server).append("/").append(device).toString();
		
		// For example context CTX, server SRV, device DEV and property PROP give the key
		// "/CTX/SRV/DEV[PROP]".
		String key = new StringBuilder(dev).append("[").append(property).append("]").toString();
				
		TPropertyQuery tpq = prpmap.get(key);
			
		if (debug) {
			System.out.println(new StringBuilder("getData called for ")
					.append(key).toString());
		}
		
		if (tpq == null) {
			TPropertyQuery[] pq = TQuery.getPropertyInformation(context, server, 
					device, property);
			
			// When the lookup returns null, the field dataResult and the return value carry the
			// same error string, and the status fields keep their earlier values.
			if (pq == null) {
				dataResult = "ERR: unavailable";
				return "ERR: unavailable";
			}
				
			prpmap.put(key, pq[0]);
			tpq =pq[0];
						
			if (debug) {
				System.out.println(new StringBuilder("put ")
						.append(key).append(" in property map (size = ")
						.append(prpmap.size()).append(")").toString());
			}
		}
			
		// link
		
		int fmtCode = format != null ? TFormat.getFormatCode(format)
				: tpq.prpFormat;
		
		// A format such as "struct.MYTAG" matches without regard to case and yields the tag
		// "MYTAG" from the original string; any other format uses the property's own tag.
		String fmtTag = format != null && format.toUpperCase().startsWith("STRUCT.") ? format.substring(7) : tpq.prpTag;
		
		// The lowest access bit is always set, whatever the access string adds.
		int acc = 1 | TAccess.getAccessCode(access);
		
		// A size of zero or less means the property's registered size.
		if (size <= 0)
			size = tpq.prpSize;
		
		// Once format has a name, input parsing and the link key below always have a non-null
		// format.
		if (format == null)
			format = TFormat.toString(fmtCode);
		
		// The requested count, replaced below by the completion length only when data arrives.
		numElements = size;

		// create data objects
		
		TDataType din = null;
		
		// Input is parsed with the resolved format name; with no input, no input object is built.
		if (inpt != null && inpt.length() > 0) 
			din = TDataType.toTDataType(inpt, format);
		
		// link key includes output size, format and input data
		key = new StringBuilder(key).append("o:").append(size).append(format.toLowerCase())
				.append("i:").append(inpt==null ? "null" : inpt).toString();
		
		// reuse a cached link only while it is still listening
		
		TLink lnk = lnkmap.get(key);
		
		if (lnk != null && !lnk.isListening()) {
			lnkmap.remove(key);
			lnk = null;
		}
		
		// called first time?
		
		int cc = 0;
		TDataType tdt = null;
		
		if (lnk == null) {
			// The structure path registers the tag's layout first and builds one tagged structure
			// per element, so the output holds numElements structures.
			if (fmtCode == 7) {
				// handle structures
				cc = TQuery.AcquireAndRegisterStructInfo(context, server, fmtTag);
				
				if (cc != 0) {
					dataResult = new StringBuilder("ERR: cannot acquire structure information for ").append(fmtTag)
						.append(" : ").append(TErrorList.getErrorString(cc)).toString();
					return dataResult;
				}
				
				TTaggedStructure[] tts = new TTaggedStructure[numElements];
				for (int i=0; i<numElements; i++) {
					tts[i] = new TTaggedStructure(fmtTag);
				}
				
				tdt = new TDataType(tts);
			}
			else {
				tdt = new TDataType(numElements, (short) fmtCode);
			}
				
			// A new link is cached before its first execution, so later calls with the same key
			// reuse it while it keeps listening.
			lnk = new TLink(dev, property, tdt, din, acc);
			lnkmap.put(key, lnk);
				
			if (debug) {
				System.out.println(new StringBuilder("put ")
						.append(key).append(" in link map (size = ")
						.append(lnkmap.size()).append(")").toString());
			}
		}
			
		// Runs on every call, cached link or not; the completion code becomes the status for the
		// result.
		cc = lnk.executeAndListen();
		
		stsCode = cc;
		stsString = TErrorList.getErrorString(stsCode);
		
		// Stamps, format and count are updated only when the completion code carries data;
		// otherwise they keep their earlier values and the data reads "ERR: " plus the status
		// text.
		if (TErrorList.hasData(cc)) {
			
			TDataType dt = lnk.getOutputDataObject();
			
			timestamp = dt.getDataTimeStamp();
			sysstamp = dt.getSystemDataStamp();
			this.format = TFormat.toString(dt.getFormat());
			// The completion length can be less than the requested size, and it is the count that
			// gets reported.
			numElements = dt.getCompletionLength();
			
			// Array elements are joined with ", ", which matches the separator used by the other
			// fetch methods.
			dt.setArrayDelimiter(", ");
			dataResult = dt.toString();
		}
		else
			dataResult = new StringBuilder("ERR: ").append(stsString).toString();
			
		return dataResult;
	}
	
	public String getTrend(String context, String server, String device, 
			String property, double start, double stop, int index, int sample, int numPoints) {
		
		String dev = new StringBuilder("/").append(context).append("/")
				.append(server).append("/").append(device).toString();
		
		String key = new StringBuilder(dev).append("[").append(property).append("]").toString();
				
		TPropertyQuery tpq = prpmap.get(key);
			
		if (debug) {
			System.out.println(new StringBuilder("getData called for ")
					.append(key).append(" start @ ").append(start)
					.append(", stop @ ").append(stop).toString());
		}
		
		if (tpq == null) {
			TPropertyQuery[] pq = TQuery.getPropertyInformation(context, server, 
					device, property);
			
			if (pq == null) {
				dataResult = "ERR: unavailable";
				return "ERR: unavailable";
			}
				
			prpmap.put(key, pq[0]);
			tpq =pq[0];
						
			if (debug) {
				System.out.println(new StringBuilder("put ")
						.append(key).append(" in property map (size = ")
						.append(prpmap.size()).append(")").toString());
			}
		}
		
		// String-typed properties are read as NAME64DBL pairs and all others as DBLDBL pairs;
		// format then names the chosen pair type.
		int fmtCode = TFormat.isSimpleString(tpq.prpFormat)
				? 54 : 40;
				
		format = TFormat.toString(fmtCode);
		
		NAME64DBL[] n64data = null;
		DBLDBL[] dddata = null;
		TCompoundDataObject[] os = null;
	
		// os and the typed array are the same array, so the archive call fills the one whose
		// element type is checked for the timestamp below.
		if (fmtCode == 54)
			os = n64data = new NAME64DBL[numPoints];
		else
			os = dddata = new DBLDBL[numPoints];
			
		if (debug) {
			System.out.println(new StringBuilder("getArchivedData ")
					.append(context).append(", ")
					.append(server).append(", ")
					.append(property).append(",")
					.append(device).append(", ")
					.append(index).append(", ")
					.append(sample).append(", ")
					.append(start).append(", ")
					.append(stop).toString());
		}
		
		int npts = THistory.getArchivedData(context, server, property, device, index, sample, 
				start, stop, os, 5000);
			
		// A positive count means success and a negative one is a negated error code, so -2 gives
		// status 2, while 0 gives status 0 with an "ERR" data string.
		stsCode = npts > 0 ? 0 : -npts;
		stsString = TErrorList.getErrorString(stsCode);
		
		if (npts > 0) {
			// The timestamp comes from the last point returned: dval for name pairs, d2val for
			// double pairs.
			timestamp = TDataTime.getLongDataTimeStamp(n64data!=null 
					? n64data[npts-1].dval 
							: dddata[npts-1].d2val);
			sysstamp = 0;
			format = TFormat.toString(fmtCode);
			numElements = npts;
			
			StringBuilder sb = new StringBuilder();
			
			// Only the first npts of the numPoints slots are rendered, each by its own toString.
			for (int i=0; i<npts; i++) {
				sb.append(os[i].toString());
				if (i<npts-1) sb.append(", ");
			}
			
			dataResult = sb.toString();
		}
		else
			dataResult = new StringBuilder("ERR: ").append(stsString).toString();

		return dataResult;
	}
	
	public String getSnapshot(String context, String server, String device, 
			String property, double targetTime, int numPoints) {
		
		String dev = new StringBuilder("/").append(context).append("/")
				.append(server).append("/").append(device).toString();
		
		String key = new StringBuilder(dev).append("[").append(property).append("]").toString();
				
		TPropertyQuery tpq = prpmap.get(key);
			
		if (debug) {
			System.out.println(new StringBuilder("getData called for ")
					.append(key).toString());
		}
		
		if (tpq == null) {
			TPropertyQuery[] pq = TQuery.getPropertyInformation(context, server, 
					device, property);
			
			if (pq == null) {
				dataResult = "ERR: unavailable";
				return "ERR: unavailable";
			}
				
			prpmap.put(key, pq[0]);
			tpq = pq[0];
						
			if (debug) {
				System.out.println(new StringBuilder("put ")
						.append(key).append(" in property map (size = ")
						.append(prpmap.size()).append(")").toString());
			}
		}
			
		// The snapshot always uses the property's registered format, because there is no format
		// parameter.
		int fmtCode = tpq.prpFormat;
				
		format = TFormat.toString(fmtCode);
		
		// A count of zero or less falls back to the property's registered size.
		int npts = numPoints > 0 ? numPoints : tpq.prpSize;	
		Object data = TFormat.makeDataArrayObject(fmtCode, null, npts);
		
		// When no array can be made for that format, the method stops before any archive call.
		if (data == null) {
			stsCode = 69;
			stsString = TErrorList.getErrorString(stsCode);
			dataResult = new StringBuilder("ERR: cannot make data type ").append(format).toString();
			
			return dataResult;
		}
	
		// The archive call writes back into tt, which supplies the timestamp from tt[0] and the
		// system stamp from tt[1] below.
		double[] tt = new double[]{targetTime,0};
		THistorySource src = new THistorySource();
		int cc = THistory.getArchivedSnapshot(context, server, property, device, tt, data, 0, src);
			
		stsCode = cc;
		stsString = TErrorList.getErrorString(stsCode);
		
		if (cc == 0) {
			timestamp = TDataTime.getLongDataTimeStamp(tt[0]);
			sysstamp = (int)tt[1];
			format = TFormat.toString(fmtCode);
			// Only the returned count is rendered, and elements are read by reflection because the
			// array type depends on the format.
			numElements = src.getNumberOfPointsReturned();
			
			StringBuilder sb = new StringBuilder();
			
			for (int i=0; i<numElements; i++) {
				Object v = Array.get(data, i);
				sb.append(v.toString());
				if (i<numElements-1) sb.append(", ");
			}
			
			dataResult = sb.toString();
		}
		else
			dataResult = new StringBuilder("ERR: ").append(stsString).toString();

		return dataResult;
	}
	
	public String getAlarms(String context, String server, String device, 
			double start, double stop, int severity, boolean detailed) {
		
		String dev = new StringBuilder("/").append(context).append("/")
				.append(server).append("/").append(device).toString();
		
		String key = new StringBuilder(dev).append("[ALARMS]").toString();
				
		if (debug) {
			System.out.println(new StringBuilder("getData called for ")
					.append(key).toString());
		}
		
		format = "STRING";
		stsCode = 0;
		stsString = TErrorList.getErrorString(stsCode);
			
		// Seconds are scaled to milliseconds and truncated, so 1.5 becomes 1500.
		long tstart = (long)(start*1000.0);
		long tstop = (long)(stop*1000.0);
		
		// No device is passed to the alarm query, so the device argument only shapes the debug
		// key.
		TAlarmMessage[] ams = TAlarmSystem.getAlarms(context,server,null,tstart,tstop,severity,true,false);
		
		if (ams != null && ams.length>0) {
			// Duplicates are removed before the count is taken, so numElements is the number of
			// distinct alarms.
			ams = TAlarmSystem.removeDuplicates(ams);
			
			// The timestamp is that of the first alarm after duplicates are removed.
			timestamp = ams[0].getTimeStamp();
			sysstamp = 0;
			numElements = ams.length;
			
			StringBuilder sb = new StringBuilder();
			
			for (int i=0; i<numElements; i++) {
				// Each alarm is shown in brackets, and the flag passed to toString is the negation
				// of detailed.
				sb.append("[").append(ams[i].toString(!detailed)).append("]");
				if (i<numElements-1) sb.append(", ");
			}
			
			dataResult = sb.toString();
		}
		else {
			// The status stays 0 here, so having no alarms is not an error.
			dataResult = "--no alarms--";
			numElements = 0;
		}
		
		return dataResult;
	}

	public String getCommandList(String context, String server, int numEntries) {	
		String dev = new StringBuilder("/").append(context).append("/")
				.append(server).append("/ALL").toString();
		
		String key = new StringBuilder(dev).append("[COMMANDS]").toString();
				
		if (debug) {
			System.out.println(new StringBuilder("getData called for ")
					.append(key).toString());
		}
		
		String cmds[] = null;
			
		try {
			cmds = TQuery.getServerCommands(context,server,numEntries);			
		}
		catch(Exception x) {
			// A failed query returns "ERR : " plus the message, and status, format, stamps and
			// count keep their earlier values.
			return (dataResult = new StringBuilder("ERR : ").append(x.getLocalizedMessage()).toString());
		}
		
		format = "STRING";
		stsCode = 0;
		stsString = TErrorList.getErrorString(stsCode);
		
		if (cmds!=null && cmds.length>0) {
			
			// The command list has no data time of its own, so the local clock supplies the
			// timestamp.
			timestamp = System.currentTimeMillis();
			sysstamp = 0;
			
			StringBuilder sb = new StringBuilder();
			int nlines = 0;
			
			// Null entries and entries blank after trimming are skipped, and separators go only
			// before kept entries, so {"a", null, "  ", "b"} gives "[a], [b]" with a count of 2.
			for (int i=0; i<cmds.length; i++) {
				if (cmds[i] != null) {
					String cmd = Str.trim(cmds[i]);
					
					if (cmd.length() != 0) {
						if (nlines > 0) sb.append(", ");
						sb.append("[").append(cmd).append("]");
						nlines++;
					}
				}
			}
			
			numElements = nlines;
			dataResult = sb.toString();
		}
		else {
			// Like the alarm case, an empty list is reported with status 0 and a count of 0.
			dataResult = "--no server commands found --";
			numElements = 0;
		}
		
		return dataResult;
	}
}
