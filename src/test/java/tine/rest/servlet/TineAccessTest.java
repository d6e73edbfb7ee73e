/*
 * Starts an embedded Jetty server with TineAccess under /tine, then drives it over HTTP. The tests
 * check the text, JSON, XML and HTML answers for contexts, servers, devices, properties, reads,
 * writes, archives, alarms, commands and link statistics. start sets the static server and base
 * URL once for every test, and stop shuts the server down after them. Writes change state that all
 * tests share.
 */
package tine.rest.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.servlet.annotation.WebServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tine.rest.dao.TineDao;

/** The jobs of TineAccess, hosted under /tine as jetty:run hosts it, on the shipped stand-in file. */
class TineAccessTest {

    private static final String SINE = "/tine/TEST/SINEGEN/SineGen0/";
    private static Server server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets Jetty choose a free port, which is read back from the first connector once
        // the server has started.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/tine");
        ServletHolder holder = new ServletHolder(TineAccess.class);
        // Every URL pattern of the servlet's @WebServlet annotation is mapped, so routing matches
        // the annotation; all the patterns share one holder.
        for (String pattern : TineAccess.class.getAnnotation(WebServlet.class).urlPatterns()) {
            context.addServlet(holder, pattern);
        }
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /**
     * The request has no body; the Content-Type header is set only when one is given, which lets a
     * test ask for JSON by header instead of by query.
     */
    private static HttpResponse<String> send(String method, String path, String contentType) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path))
                .method(method, HttpRequest.BodyPublishers.noBody());
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The answer, with \n for the \r\n that println ends lines with. */
    private static String body(HttpResponse<String> response) {
        return response.body().replace("\r\n", "\n");
    }

    private static String get(String path) throws Exception {
        return body(send("GET", path, null));
    }

    @Test
    void start_servesUnderTheContextPath() throws Exception {
        // A query, even the throwaway x, makes the servlet answer instead of echoing the path; a
        // path outside /tine reaches no handler and gives 404.
        assertEquals(200, send("GET", "/tine/?x", null).statusCode());
        assertEquals(404, send("GET", "/other/?x", null).statusCode());
    }

    @Test
    void echo_withoutQuery() throws Exception {
        // Without a query the servlet echoes the path after the context and splits it into
        // context, server, device and property, printing null for each part that is missing.
        assertEquals("url : /TEST/SINEGEN\nparts: /TEST/SINEGEN/null/null\n", get("/tine/TEST/SINEGEN"));
        // A raw HTTP/1.0 request makes the server close the connection after answering, so
        // readAllBytes returns; the line end here is the untouched \r\n.
        try (Socket socket = new Socket("localhost", URI.create(base).getPort())) {
            socket.getOutputStream().write("GET /tine/TEST HTTP/1.0\r\nHost: tine\r\n\r\n".getBytes());
            assertTrue(new String(socket.getInputStream().readAllBytes()).endsWith("parts: /TEST/null/null/null\r\n"));
        }
    }

    @Test
    void contexts() throws Exception {
        assertEquals("TEST\nDEMO\n", get("/tine/?content=text"));
    }

    @Test
    void servers_inJson() throws Exception {
        assertTrue(get("/tine/TEST?content=json").contains(
                "{\"name\":\"SINEGEN\",\"context\":\"TEST\",\"subsystem\":\"SINE\",\"os\":\"Linux\",\"fec\":\"SINEFEC\"}"));
    }

    @Test
    void devices_ofKnownAndUnknownServer() throws Exception {
        assertEquals("SineGen0\nSineGen1\n", get("/tine/TEST/SINEGEN?x"));
        // An unknown server gives an empty answer, not an error.
        assertEquals("", get("/tine/TEST/NOSUCH?x"));
    }

    @Test
    void properties_ofDeviceAndOfArchive() throws Exception {
        assertEquals("Amplitude\nSine\nDescription\nSettings\n", get(SINE.substring(0, SINE.length() - 1) + "?x"));
        // For the archive server any device name works, and the list holds every archived property
        // of the context, so Count of the counter appears too.
        assertEquals("Amplitude\nSine\nDescription\nSettings\nCount\n", get("/tine/TEST/HISTORY/any?x"));
    }

    @Test
    void read_sizeFormatAndUnknownProperty() throws Exception {
        // size=2 keeps the first two elements of the sine array.
        assertTrue(get(SINE + "Sine?size=2").endsWith(" : 0.0, 1.0\n"));
        assertTrue(get(SINE + "Amplitude?format=double&content=json").contains("\"format\":\"DOUBLE\""));
        assertTrue(get(SINE + "NoSuchProperty?x").endsWith(" : ERR: unavailable\n"));
    }

    @Test
    void write_storesConvertedInputAndRefusesBadInput() throws Exception {
        String amplitude = "/tine/TEST/SINEGEN/SineGen1/Amplitude?";
        // The written text is stored converted to the property's format, so 300 reads back as
        // 300.0; bad input leaves the stored value unchanged.
        assertTrue(get(amplitude + "access=write&input=300").endsWith(" : 300.0\n"));
        assertTrue(get(amplitude + "x").endsWith(" : 300.0\n"));
        assertTrue(get(amplitude + "access=write&input=abc").endsWith(" : ERR: illegal format\n"));
        assertTrue(get(amplitude + "x").endsWith(" : 300.0\n"));
        // %2B decodes to +, giving 1.5E+2, which is 150; a bare + would decode to a space. The
        // access word matches in any case.
        assertTrue(get(amplitude + "access=WRITE&input=1.5E%2B2").endsWith(" : 150.0\n"));
    }

    @Test
    void structure_byTag() throws Exception {
        assertTrue(get(SINE + "Settings?format=struct.SineInfo").endsWith(" : amplitude=256;frequency=1\n"));
        assertTrue(get(SINE + "Settings?format=struct.nosuch")
                .contains(" : ERR: cannot acquire structure information for nosuch : "));
    }

    @Test
    void trend_ofNumbersAndTexts() throws Exception {
        get(SINE + "Amplitude?access=write&input=512");
        String trend = get(SINE + "Amplitude?trend=1h");
        assertTrue(trend.contains("(256.0, ") && trend.contains("(512.0, "), trend);
        assertTrue(get(SINE + "Description?trend=1h").contains(" : (first generator, "));
        // With time=1000, that is epoch second 1000, nothing is archived in the window, so the
        // answer is the no-data error.
        assertTrue(get(SINE + "Amplitude?trend=1h&time=1000").endsWith(" : ERR: no data\n"));
    }

    @Test
    void snapshot_beforeAndAfterWrite() throws Exception {
        String count = "/tine/TEST/COUNTER/Counter0/Count?";
        // The text after " : " keeps its line end, so trim is needed before parsing. The time is
        // taken before a 20 ms sleep, so the write's time stamp comes after it.
        String before = get(count + "x").split(" : ")[1];
        int next = Integer.parseInt(before.trim()) + 1;
        double time = System.currentTimeMillis() / 1000.0;
        Thread.sleep(20);
        get(count + "access=write&input=" + next);
        // A snapshot at the earlier time gives the value from before the write, and a snapshot
        // without a time gives the newest value.
        assertEquals(before, get(count + "trend=snapshot&time=" + time).split(" : ")[1]);
        assertTrue(get(count + "trend=snapshot").endsWith(" : " + next + "\n"));
        assertTrue(get(SINE + "Settings?trend=snapshot").endsWith(" : ERR: cannot make data type STRUCT\n"));
    }

    @Test
    void alarms_bySeverityAndDetail() throws Exception {
        assertTrue(get(SINE + "ALARMS?x").endsWith(" : [SineGen0 : amplitude above limit]\n"));
        // The only expected alarm has severity 4, so a minimum of 5 filters it out; verbose
        // switches to the detailed form with address and severity.
        assertTrue(get(SINE + "ALARMS?severity=5").endsWith(" : --no alarms--\n"));
        assertTrue(get(SINE + "ALARMS?verbose=true").contains("/TEST/SINEGEN/SineGen0 severity 4 : amplitude above limit]"));
    }

    @Test
    void commands_loggedByWrites() throws Exception {
        get("/tine/TEST/SINEGEN/SineGen1/Sine?access=write&input=2,3");
        // The write above is logged as a command of its server; a server without writes reports
        // that it has none.
        assertTrue(get("/tine/TEST/SINEGEN/ALL/COMMANDS?x").contains(" REST SineGen1 Sine 2,3]"));
        assertTrue(get("/tine/TEST/HISTORY/ALL/COMMANDS?x").endsWith(" : --no server commands found --\n"));
    }

    @Test
    void stats_ofLinks() throws Exception {
        // The static link table is cleared so that the statistics start empty; one read then
        // leaves exactly one active link.
        TineDao.lnkmap.clear();
        assertEquals("no active links\n", get("/tine/?stats"));
        get(SINE + "Description?x");
        String stats = get("/tine/?stats");
        assertTrue(stats.startsWith("[current link table]\n/TEST/SINEGEN/SineGen0[Description] (active : true)\n"), stats);
        assertTrue(stats.contains("[current listener table]\n"));
    }

    @Test
    void formats_byQueryAndContentType() throws Exception {
        assertTrue(get("/tine/TEST/SINEGEN?content=xml").contains("<devices>\n    <name>SineGen0</name>"));
        HttpResponse<String> html = send("GET", "/tine/?content=html", null);
        assertEquals("text/html", html.headers().firstValue("Content-Type").get());
        // Here the ?x query names no format, so the request's Content-Type header selects JSON.
        HttpResponse<String> json = send("GET", SINE + "Description?x", "application/json");
        assertEquals("application/json", json.headers().firstValue("Content-Type").get());
        assertTrue(body(json).contains("\"data\":\"first generator\""));
    }

    @Test
    void post_answersAsGet() throws Exception {
        assertEquals(get("/tine/TEST?x"), body(send("POST", "/tine/TEST?x", null)));
    }

    @Test
    void lookups_byName() {
        // The DAO is used directly, without HTTP: names match in any case, and an unknown server
        // gives null.
        TineDao dao = new TineDao();
        assertEquals("TEST", dao.getContext("test").getName());
        assertEquals("SINEFEC", dao.getServer("test", "sinegen").getFEC());
        assertNull(dao.getServer("test", "nosuch"));
    }
}
