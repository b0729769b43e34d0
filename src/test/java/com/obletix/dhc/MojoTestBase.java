/*
 * A base class for the Mojo tests. Before each test it starts a JDK HttpServer, and the server's
 * thread adds the method and URI of each request, its lowercased first header values and its UTF-8
 * body to three synchronized lists that share one index. Each request gets a reply from the
 * answers table. A test registers answers, builds an export with request and export, writes it to
 * a temporary file with mojo, and runs it with run. While it runs, the Mojo's log lines collect in
 * log and System.out is captured into console. Reports are then read back from the output
 * directory.
 */
package com.obletix.dhc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the Mojo as Maven would, against a JDK HttpServer on a free loopback port that records
 * what it receives and answers from a table of paths (200 and "{}" by default), in UTF-8 or in the
 * ISO-8859-1 that its headers name, gzipping a body whose headers say so and waiting 2 s on paths
 * under /slow.
 */
public abstract class MojoTestBase {

    /**
     * Each test gets a fresh root, so the export files and the output directory of one test never
     * meet those of another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected HttpServer server;
    /**
     * Set only after the server is bound, so export (which fills in HOST with it) works only
     * inside a test, not in a field initializer.
     */
    protected String host;
    /** "METHOD /path?query" of each request received, in order. */
    protected final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Holds one map per request, at the same index as in received. Only the first value of a
     * repeated header is kept.
     */
    protected final List<Map<String, String>> receivedHeaders = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    protected final List<String> receivedBodies = Collections.synchronizedList(new ArrayList<String>());
    /** Path to status, headers ("Name: value" lines) and body. */
    protected final Map<String, String[]> answers = new HashMap<String, String[]>();
    /**
     * Never cleared, so a second run in one test appends to the first run's lines.
     */
    protected final StringBuilder log = new StringBuilder();
    protected String console;
    /**
     * Read by the log's isDebugEnabled on every call, so setting it just before run is enough.
     */
    protected boolean debug;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                Map<String, String> headers = new HashMap<String, String>();
                for (String name : exchange.getRequestHeaders().keySet()) {
                    // Names are lowercased because clients send them in varied case, so tests can
                    // look up names like "content-type".
                    headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
                }
                receivedHeaders.add(headers);
                receivedBodies.add(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
                // A path with no registered answer gets status 200, no headers and the body "{}".
                String[] answer = answers.get(exchange.getRequestURI().getPath());
                answer = answer != null ? answer : new String[] {"200", "", "{}"};
                // An empty header string splits into one empty entry, which is skipped. Splitting
                // with a limit of 2 keeps colons in the value, so "Set-Cookie: sid=abc; Path=/"
                // gives the name Set-Cookie and the value "sid=abc; Path=/".
                for (String header : answer[1].split("\n")) {
                    if (!header.isEmpty()) {
                        exchange.getResponseHeaders().add(header.split(": ")[0], header.split(": ", 2)[1]);
                    }
                }
                // The charset is found by a substring search over all the header lines, so it
                // works whichever header carries it.
                byte[] body = answer[2].getBytes(answer[1].contains("charset=ISO-8859-1") ? StandardCharsets.ISO_8859_1
                    : StandardCharsets.UTF_8);
                if (answer[1].contains("Content-Encoding: gzip")) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    // The stream is closed before toByteArray, which writes the gzip trailer;
                    // reading the bytes earlier would give a truncated stream.
                    try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                        gzip.write(body);
                    }
                    body = zipped.toByteArray();
                }
                // This matches any path that starts with /slow. The sleep comes before the headers
                // are sent, so a client whose read timeout is under 2 s times out.
                if (exchange.getRequestURI().getPath().startsWith("/slow")) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // In HttpServer, -1 means no response body, while 0 would mean a chunked one. The
                // length counts bytes after encoding and gzip.
                exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    protected void answer(String path, int status, String headers, String body) {
        // Replaces any earlier answer for the same path. The status is stored as text and parsed
        // back when the handler replies.
        answers.put(path, new String[] {String.valueOf(status), headers, body});
    }

    /**
     * JSON written with single quotes, and HOST for the server's host and port.
     */
    protected static String json(String text) {
        // Only the quotes are swapped, so a value cannot contain an apostrophe. HOST is replaced
        // in export, not here.
        return text.replace('\'', '"');
    }

    protected String export(String... entities) {
        StringBuilder all = new StringBuilder();
        for (String entity : entities) {
            // A separator goes before every entity except the first, so the entities a and b
            // become "a,\nb".
            all.append(all.length() == 0 ? "" : ",\n").append(json(entity));
        }
        // HOST is replaced across the whole entity text, including names and extra fields.
        return "{\"version\": 1, \"entities\": [\n" + all.toString().replace("HOST", host) + "]}";
    }

    /**
     * A request entity; extra holds more of its JSON fields, with a leading comma.
     */
    protected static String request(String id, String parentId, String name, String method, String path, String extra) {
        // requestBody is true for every method except GET. A null parentId leaves the field out,
        // and extra is placed after the uri object.
        return "{'type': 'Request', 'id': '" + id + "', " + (parentId == null ? "" : "'parentId': '" + parentId + "', ")
            + "'name': '" + name + "', 'method': {'name': '" + method + "', 'requestBody': " + !method.equals("GET") + "}, "
            + "'uri': {'scheme': {'name': 'http', 'version': 'V11'}, 'host': 'HOST', 'path': '" + path + "'}" + extra + "}";
    }

    protected File outputDirectory() {
        return new File(folder.getRoot(), "target");
    }

    protected DhcTestRunnerMojo mojo(String exportText) throws IOException {
        // The file name is unique within the test's folder, so one test can build several Mojos.
        File file = folder.newFile();
        Files.write(file.toPath(), exportText.getBytes(StandardCharsets.UTF_8));
        return mojoFor(file.getPath());
    }

    /**
     * The Mojo with the defaults that Maven gives its parameters.
     */
    protected DhcTestRunnerMojo mojoFor(String file) {
        // Each setter returns the Mojo, so a test can override any of these defaults in a chain
        // before calling run.
        DhcTestRunnerMojo mojo = new DhcTestRunnerMojo().setFile(file).setOutputDirectory(outputDirectory())
            .setStopOnFailure(false).setXhrEmulation(true).setLicenseServer("PROD").setHttpClientTimeoutInMs(60000);
        // Debug and other calls that are not overridden keep SystemStreamLog's printing to
        // System.out, which run captures into console.
        mojo.setLog(new SystemStreamLog() {
            @Override
            public boolean isDebugEnabled() {
                return debug;
            }

            @Override
            public void info(CharSequence content) {
                log.append("[INFO] ").append(content).append('\n');
            }

            @Override
            public void warn(CharSequence content) {
                log.append("[WARNING] ").append(content).append('\n');
            }

            @Override
            public void error(CharSequence content) {
                log.append("[ERROR] ").append(content).append('\n');
            }

            @Override
            public void error(CharSequence content, Throwable error) {
                // Drops the Throwable, so only the message reaches log.
                error(content);
            }
        });
        return mojo;
    }

    /**
     * Runs the Mojo, keeping what it prints in console; returns the failure, or null.
     */
    protected MojoExecutionException run(DhcTestRunnerMojo mojo) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on. The finally block restores System.out and sets console even when
        // execute throws an unchecked exception, which still propagates and fails the test.
        System.setOut(new PrintStream(printed, true));
        try {
            mojo.execute();
            return null;
        } catch (MojoExecutionException e) {
            return e;
        } finally {
            System.setOut(out);
            console = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    protected String report(String caseName, String extension) throws IOException {
        // The file is surefire-reports/<caseName><extension> under the output directory, so
        // ("Http", ".txt") reads target/surefire-reports/Http.txt. A missing file throws.
        return new String(Files.readAllBytes(new File(outputDirectory(), "surefire-reports/" + caseName + extension)
            .toPath()), StandardCharsets.UTF_8);
    }
}
