/*
 * Answers HTTP requests whose path names a control-system address as
 * /context/server/device/property. Each request first parses the path into up to four segments and
 * reads flags from the query string. The first empty segment decides whether to list contexts,
 * servers, devices or properties through the shared TineDao. With all four segments present it
 * runs a snapshot, alarm, command, trend or live read and renders the first result. Output is XML,
 * JSON or plain text, chosen by the request's Content-Type header or a content= parameter. A
 * request with no query string only echoes the parsed path.
 */
package tine.rest.servlet;

import com.google.gson.Gson;

import de.desy.tine.client.TLink;
import de.desy.tine.client.TLinkFactory;
import de.desy.tine.dataUtils.TDataTime;
import de.desy.tine.histUtils.THistory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import tine.rest.dao.TineContext;
import tine.rest.dao.TineDao;
import tine.rest.dao.TineDevice;
import tine.rest.dao.TineProperty;
import tine.rest.dao.TineResult;
import tine.rest.dao.TineServer;

@WebServlet(description = "Access Control System Elements", urlPatterns = {
        "/TineAccess", "/*" })
public class TineAccess extends HttpServlet {

    private static final long serialVersionUID = 1L;

    // One DAO per servlet instance, shared by all requests it serves.
    private TineDao tineDao = null;

    public TineAccess() {
        tineDao = new TineDao();
        // The link user type is set before the first lookup runs in the next line.
        TLinkFactory.getInstance().setUserType("REST");
        tineDao.getAllContexts(); // fills the DAO's context cache at start
    }

    // Null, empty and whitespace-only strings all count as missing.
    private boolean hasContent(String s) {
        if (s == null || s.trim().length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        //
        // ================
        // analyze url parts
        // ================
        //

        String cpath = request.getContextPath();
        String path = request.getRequestURI();
        String query = request.getQueryString();

        boolean isJson = false;
        boolean isXml = false;
        boolean isHtml = false;

        int idx = path.indexOf(cpath);
        // Strips the application's context path, so with context "/rest" the URI "/rest/C/S"
        // becomes "/C/S".
        path = path.substring(idx + cpath.length());

        // The request's own Content-Type is echoed as the response type, defaulting to text/plain,
        // and only the three exact types below set a rendering flag.
        String contentType = request.getContentType();
        if (contentType == null) {
            contentType = "text/plain";
        }
        response.setContentType(contentType);
        response.addHeader("Access-Control-Allow-Origin", "*");

        if (contentType.equalsIgnoreCase("application/json")) {
            isJson = true;
        } else if (contentType.equalsIgnoreCase("application/xml")) {
            isXml = true;
        } else if (contentType.equalsIgnoreCase("text/html")) {
            isHtml = true;
        }

        // A leading slash makes parts[0] empty, so "/C/S/D/P" gives five parts. The cases fall
        // through on purpose to fill every segment up to the deepest one. Fewer than two parts, or
        // more than five, leave all four null.
        String[] parts = path.split("/");
        String ctx = null, srv = null, dev = null, prp = null;
        switch (parts.length) {
        case 5:
            prp = parts[4];
        case 4:
            dev = parts[3];
        case 3:
            srv = parts[2];
        case 2:
            ctx = parts[1];
        default:
        }

        ServletOutputStream w = response.getOutputStream();

        if (query != null) {
            // "?stats" dumps the cached link table and the listener table as plain text, whatever
            // the path.
            if (query.equalsIgnoreCase("stats")) {
                TLink[] lnks = TineDao.getLinks();
                if (lnks == null) {
                    w.println("no active links");
                    return;
                }
                w.println("[current link table]");
                for (TLink lnk : lnks) {
                    String value = lnk.getFullDeviceNameAndProperty();
                    value += " (active : " + lnk.isListening() + ")";
                    w.println(value);
                }
                w.println("\n[current listener table]");
                String[] items = TLinkFactory.getListenerItemStatusArray();
                for (String item : items)
                    w.println(item);
                return;
            }
            
            // 
            // ================
            // analyze query parts
            // ================
            //

            String[] qparts = query.split("&");
            int size = 0;
            int index = 0;
            int sample = 0;
            int sev = 0;
            String fmt = null, inpt = null, acc = null;
            long depthInSeconds = 0;
            double trendStop = 0;
            double trendStart = 0;
            boolean isSnapshot = false;
            boolean acqAlarms = false;
            boolean detailed = false;
            boolean acqCommands = false;

            for (int i = 0; i < qparts.length; ++i) {
                // Matching uses a lower-cased copy, but the value is cut from the original text so
                // its case survives. Without an '=', indexOf gives -1, so the value is the whole
                // part.
                String param = qparts[i].toLowerCase();
                String value = qparts[i].substring(param.indexOf('=') + 1);
                try {
                    // Plus signs are escaped first so that "a+b" decodes to "a+b" rather than "a
                    // b". If decoding fails, the raw value is kept.
                    value = URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
                } catch (Exception e) {
                }
                if (param.startsWith("trend=")) {
                    // The depth is taken from the lower-cased, undecoded parameter, unlike time=
                    // which uses the decoded value.
                    String depth = param.substring(6);

                    if (depth.equalsIgnoreCase("snapshot")) {
                        isSnapshot = true;
                    } else {
                        depthInSeconds = THistory.getDepthInSeconds(depth);
                    }
                } else if (param.startsWith("time=")) {
                    trendStop = TDataTime.getDataTimeStamp(value);
                } else if (param.startsWith("index=")) {
                    // Unparsable numbers leave the default of 0; index, sample, severity and size
                    // are read from the undecoded parameter.
                    try {
                        index = Integer.parseInt(param.substring(6));
                    } catch (Exception e) {
                    }
                } else if (param.startsWith("sample=")) {
                    try {
                        sample = Integer.parseInt(param.substring(7));
                    } catch (Exception e) {
                    }
                } else if (param.startsWith("severity=")) {
                    try {
                        sev = Integer.parseInt(param.substring(9));
                    } catch (Exception e) {
                    }
                    // A severity or verbose parameter switches the request to alarm mode even when
                    // the property is not ALARMS.
                    acqAlarms = true;
                } else if (param.startsWith("verbose=")) {
                    try {
                        // Boolean.parseBoolean does not throw; any text other than "true" gives
                        // false.
                        detailed = Boolean.parseBoolean(param.substring(8));
                    } catch (Exception e) {
                    }
                    acqAlarms = true;
                } else if (param.startsWith("size=")) {
                    try {
                        size = Integer.parseInt(param.substring(5));
                    } catch (Exception e) {
                    }
                } else if (param.startsWith("format=")) {
                    fmt = value;
                } else if (param.startsWith("input=")) {
                    inpt = value;
                } else if (param.startsWith("access=")) {
                    acc = value;
                } else if (param.startsWith("content=")) {
                    // This overrides the header's type, but flags set from the header are not
                    // cleared, and every renderer below tests isXml before isJson.
                    String type = param.substring(8);
                    if (type.equalsIgnoreCase("JSON")) {
                        response.setContentType("application/json");
                        isJson = true;
                    } else if (type.equalsIgnoreCase("XML")) {
                        response.setContentType("application/xml");
                        isXml = true;
                    } else if (type.equalsIgnoreCase("HTML")) {
                        response.setContentType("text/html");
                        isHtml = true;
                    }
                }
            }

            //
            // ================
            // assemble response
            // ================
            //

            Element root = null;
            Document doc = null;
            Gson gson = null;

            // The first missing segment picks the listing level, so "/C" lists servers of C.
            // "/C/S//P" has an empty device and therefore lists devices of S filtered by property
            // P.
            if (!hasContent(ctx)) {
                Iterator<TineContext> it = tineDao.getAllContexts().iterator();
                if (isXml) {
                    root = new Element("result");
                    doc = new Document(root);
                    Element list = new Element("contexts");
                    doc.getRootElement().addContent(list);
                    while (it.hasNext()) {
                        String value = it.next().getName();
                        list.addContent(new Element("name").setText(value));
                    }
                    XMLOutputter xmlOutput = new XMLOutputter();
                    xmlOutput.setFormat(Format.getPrettyFormat());
                    xmlOutput.output(doc, w);
                } else if (isJson) {
                    gson = new Gson();
                    while (it.hasNext()) {
                        w.println(gson.toJson(it.next()));
                    }
                } else {
                    while (it.hasNext()) {
                        String value = it.next().getName();
                        w.println(value);
                    }
                }
                return;
            }

            if (!hasContent(srv)) {
                List<TineServer> srvLst = tineDao.getAllServers(ctx);
                Iterator<TineServer> it = srvLst.iterator();
                if (isXml) {
                    root = new Element("result");
                    doc = new Document(root);
                    root.addContent(new Element("context").setText(ctx));
                    Element list = new Element("servers");
                    doc.getRootElement().addContent(list);
                    while (it.hasNext()) {
                        String value = it.next().getName();
                        list.addContent(new Element("name").setText(value));
                    }
                    XMLOutputter xmlOutput = new XMLOutputter();
                    xmlOutput.setFormat(Format.getPrettyFormat());
                    xmlOutput.output(doc, w);
                } else if (isJson) {
                    gson = new Gson();
                    while (it.hasNext()) {
                        w.println(gson.toJson(it.next()));
                    }
                } else {
                    while (it.hasNext()) {
                        w.println(it.next().getName());
                    }
                }
                return;
            }

            if (!hasContent(dev)) {
                List<TineDevice> devLst = tineDao.getAllDevices(ctx, srv, prp);
                Iterator<TineDevice> it = devLst.iterator();
                if (isXml) {
                    root = new Element("result");
                    doc = new Document(root);
                    root.addContent(new Element("context").setText(ctx));
                    root.addContent(new Element("server").setText(srv));
                    if (prp != null) {
                        root.addContent(new Element("property").setText(prp));
                    }
                    Element list = new Element("devices");
                    doc.getRootElement().addContent(list);
                    while (it.hasNext()) {
                        String value = it.next().getName();
                        list.addContent(new Element("name").setText(value));
                    }
                    XMLOutputter xmlOutput = new XMLOutputter();
                    xmlOutput.setFormat(Format.getPrettyFormat());
                    xmlOutput.output(doc, w);
                } else if (isJson) {
                    gson = new Gson();
                    while (it.hasNext()) {
                        w.println(gson.toJson(it.next()));
                    }
                } else {
                    while (it.hasNext()) {
                        w.println(it.next().getName());
                    }
                }
                return;
            }

            // The properties are listed for the named device.
            if (!hasContent(prp)) {
                List<TineProperty> prpLst = tineDao
                        .getAllProperties(ctx, srv, dev);
                Iterator<TineProperty> it = prpLst.iterator();
                if (isXml) {
                    root = new Element("result");
                    doc = new Document(root);
                    root.addContent(new Element("context").setText(ctx));
                    root.addContent(new Element("server").setText(srv));
                    if (dev != null) {
                        root.addContent(new Element("device").setText(dev));
                    }
                    Element list = new Element("properties");
                    doc.getRootElement().addContent(list);
                    while (it.hasNext()) {
                        String value = it.next().getName();
                        list.addContent(new Element("name").setText(value));
                    }
                    XMLOutputter xmlOutput = new XMLOutputter();
                    xmlOutput.setFormat(Format.getPrettyFormat());
                    xmlOutput.output(doc, w);
                } else if (isJson) {
                    gson = new Gson();
                    while (it.hasNext()) {
                        w.println(gson.toJson(it.next()));
                    }
                } else {
                    while (it.hasNext()) {
                        w.println(it.next().getName());
                    }
                }
                return;
            }

            // These two property names select alarm or command retrieval instead of a normal read.
            if (prp.equalsIgnoreCase("ALARMS")) {
                acqAlarms = true;
            }

            if (prp.equalsIgnoreCase("COMMANDS")) {
                acqCommands = true;
            }

            List<TineResult> res = null;

            // Modes are tried in order snapshot, alarms, commands, trend, live, so
            // "trend=snapshot" beats every other flag.
            if (isSnapshot) {
                if (trendStop == 0) {
                    trendStop = TDataTime.nowInSeconds();
                }
                res = tineDao.getResult(ctx, srv, dev, prp, trendStop, size);
            } else if (acqAlarms) {
                if (trendStop == 0) {
                    trendStop = TDataTime.nowInSeconds();
                }
                if (depthInSeconds == 0) {
                    depthInSeconds = 86400; // 1 Tag
                }
                // For example, a 7-day depth of 604800 s is cut to 259200 s, and a depth of 600 s
                // is widened to 1800 s; only the start moves, never the stop.
                trendStart = trendStop - depthInSeconds;
                // limit to at most 3 days
                if (trendStop - trendStart > 259200) {
                    trendStart = trendStop - 259200;
                }
                // at least 30 mins
                if (trendStop - trendStart < 1800) {
                    trendStart = trendStop - 1800;
                }
                res = tineDao.getResult(ctx, srv, dev, trendStart, trendStop,
                        sev, detailed);
            } else if (acqCommands) {
                // Command retrieval defaults to 100 entries and ignores device and property.
                size = size == 0 ? 100 : size;
                res = tineDao.getResult(ctx, srv, size);
            } else if (trendStop > 0 || depthInSeconds > 0) {
                if (trendStop == 0) {
                    trendStop = TDataTime.nowInSeconds();
                }
                if (depthInSeconds == 0) {
                    depthInSeconds = 86400; // 1 Tag
                }
                trendStart = trendStop - depthInSeconds;
                size = size <= 0 ? 1000 : size;
                res = tineDao.getResult(ctx, srv, dev, prp, trendStart,
                        trendStop, index, sample, size);
            } else {
                // A live read through the link cache, passing size, format, input and access
                // exactly as given; zero size and null format are filled from the property's
                // registration.
                res = tineDao.getResult(ctx, srv, dev, prp, size, fmt, inpt,
                        acc);
            }

            // Only the first result is rendered, and the list is emptied afterwards.
            TineResult tr = res.get(0);
            res.clear();

            if (isXml) {
                root = new Element("result");
                doc = new Document(root);
                // The address block repeats the request's path segments, not fields of the result.
                Element addr = new Element("address");
                addr.addContent(new Element("context").setText(ctx));
                addr.addContent(new Element("server").setText(srv));
                addr.addContent(new Element("device").setText(dev));
                addr.addContent(new Element("property").setText(prp));
                doc.getRootElement().addContent(addr);
                Element data = new Element("data");
                data.addContent(new Element("status").setText(tr.getStatus()));
                data.addContent(new Element("type").setText(tr.getFormat()));
                data.addContent(new Element("size").setText(tr
                        .getNumElements() + ""));
                data.addContent(new Element("timeStamp").setText(tr
                        .getTimeStamp()));
                data.addContent(new Element("systemStamp").setText(tr
                        .getSystemStamp() + ""));
                data.addContent(new Element("value").setText(tr.getData()));
                doc.getRootElement().addContent(data);
                XMLOutputter xmlOutput = new XMLOutputter();
                xmlOutput.setFormat(Format.getPrettyFormat());
                xmlOutput.output(doc, w);
            } else if (isJson) {
                gson = new Gson();
                // Gson serializes the result's instance fields directly, so JSON carries the raw
                // long timeStamp and stsCode, while XML and plain text show the formatted time.
                String json = gson.toJson(tr);
                w.println(json);
            } else {
                // Plain text is one line of formatted time stamp and value.
                w.println(tr.getTimeStamp() + " : " + tr.getData());
            }
            return;
        } else {
            // Without a query string nothing is looked up; the response only echoes the path and
            // its split segments.
            w.println("url : " + path);
            w.println("parts: /" + ctx + "/" + srv + "/" + dev + "/" + prp);
        }
    }

    @Override
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        // POST is handled exactly like GET; the request body is not read.
        doGet(request, response);
    }

}
