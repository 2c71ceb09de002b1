/*
 * Starts the web application from src/main/webapp in an embedded Jetty server once for the whole
 * class, then sends real HTTP requests to its .do paths and checks the XML and CSV replies. get
 * returns the body and also records the connection so a test can read its headers afterwards. stop
 * shuts the server down after all tests have run.
 */
package test.nga.servlet;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls the web application over HTTP, started in Jetty from src/main/webapp.
 */
public class TestControllerTest {

    private static Server server;
    private static String base;
    private HttpURLConnection connection;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the first connector
        // once the server has started.
        server = new Server(0);
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        base = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection)new URL(base + path).openConnection();
        this.connection = connection;
        // A status other than 200 fails the test before any body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    @Test
    public void countup() throws Exception {
        // Sending 41 expects 42 back in the num element.
        assertTrue(get("/countup.do?num=41").contains("<c>\n<e id=\"num\">42</e>"));
        // A non-numeric value marks both the root and the field as errors and echoes abc back.
        assertTrue(get("/countup.do?num=abc").contains("<c message=\"The input has errors.\" is-error=\"true\">\n"
                + "<e is-error=\"true\" message=\"Number: abc is not a number.\" id=\"num\">abc</e>"));
        assertTrue(get("/countup.do").contains("message=\"Number is required.\""));
        assertEquals(404, ((HttpURLConnection)new URL(base + "/none.do").openConnection()).getResponseCode());
    }

    @Test
    public void download() throws Exception {
        String[] lines = get("/download.do?cd=AB").split("\r\n");
        assertEquals("attachment; filename=\"download.csv\"", connection.getHeaderField("Content-Disposition"));
        assertEquals("\"Number\",\"Code\",\"Date\",", lines[0]);
        assertEquals(101, lines.length);
        for (int i = 0; i < 100; i++) {
            // Line i+1 carries the number i, the quoted code and a quoted timestamp with seconds.
            assertTrue(lines[i + 1], lines[i + 1].matches(i + ",\"AB\",\"\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\","));
        }
        // An empty code gets an XML error reply rather than a CSV file, which the content type
        // confirms.
        assertTrue(get("/download.do?cd=").contains("is-error=\"true\""));
        assertTrue(connection.getContentType().startsWith("text/xml"));
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<String>> files = new ArrayList<>();
        // Sixteen requests on eight threads check that concurrent downloads keep their codes
        // apart.
        for (int i = 0; i < 16; i++) {
            String cd = "C" + i;
            files.add(pool.submit(() -> get("/download.do?cd=" + cd)));
        }
        for (int i = 0; i < 16; i++) {
            String file = files.get(i).get();
            assertEquals(101, file.split("\r\n").length);
            // Splitting with limit -1 gives one more piece than there are matches, so two
            // occurrences give three pieces; the closing quote keeps C1 from matching C10, so each
            // file must hold its own code exactly 100 times.
            assertEquals(100, file.split("\"C" + i + "\"", -1).length - 1);
        }
        pool.shutdown();
    }
}
