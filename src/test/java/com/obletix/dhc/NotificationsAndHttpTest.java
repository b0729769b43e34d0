/*
 * Each test builds an export with the base helpers, runs the Mojo against the recording server or
 * a hand-made TLS listener, and checks both what arrived and what the Mojo reported. Together the
 * tests cover notification POSTs around a failing scenario and an unreachable notification URL,
 * default browser headers and cookies with XHR emulation on and off, URL-encoded and multipart
 * forms, a gzip response, a read timeout, and a 302 with Strict-Transport-Security that is retried
 * over TLS.
 */
package com.obletix.dhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.Test;

/**
 * Notifications, and the HTTP behaviour of the client.
 */
public class NotificationsAndHttpTest extends MojoTestBase {

    @Test
    public void postsEachNotificationAndEndAlsoOnFailure() throws Exception {
        // The test's only request gets a 500, so the run fails, yet every notification must still
        // be posted.
        answer("/fail", 500, "", "");
        String text = export("{'type': 'Scenario', 'id': 'sc', 'name': 'Sc'}", request("r1", "sc", "Go", "GET", "/fail", ""));
        // The notification URLs point at the same server under /n/, whose paths fall back to 200
        // and "{}".
        String url = "http://" + host + "/n/";

        MojoExecutionException failure = run(mojo(text).setBegin(url + "begin").setBeforeTest(url + "before")
            .setAfterTest(url + "after").setEnd(url + "end"));

        assertTrue(failure.getMessage().endsWith("Test(s) did not pass"));
        // Shows the expected order: begin, before the test, the request itself, after the test,
        // and end.
        assertEquals(Arrays.asList("POST /n/begin", "POST /n/before", "GET /fail", "POST /n/after", "POST /n/end"), received);
        List<Map<?, ?>> posts = new ArrayList<Map<?, ?>>();
        // Index 2, the GET /fail request itself, is skipped because it carries no JSON
        // notification body.
        for (int i : new int[] {0, 1, 3, 4}) {
            posts.add(new ObjectMapper().readValue(receivedBodies.get(i), Map.class));
            assertEquals("application/json; charset=UTF-8", receivedHeaders.get(i).get("content-type"));
        }
        // The bodies are compared as parsed JSON, so key order and spacing do not matter. Only
        // AfterTest carries a result.
        assertEquals(new ObjectMapper().readValue(json("[{'event': 'Begin'}, {'event': 'BeforeTest', 'name': 'Sc'},"
            + "{'event': 'AfterTest', 'name': 'Sc', 'result': 'Failure'}, {'event': 'End'}]"), List.class), posts);

        int closedPort;
        // The socket is bound to get a free port and then closed, so nothing listens there and
        // connecting should fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Only received is cleared. receivedHeaders, receivedBodies and log keep the first run's
        // entries.
        received.clear();
        // A begin notification that cannot connect gives a warning, not a failure: run returns
        // null and the test request is still sent.
        assertNull(run(mojo(export(request("r1", null, "Go", "GET", "/ok", ""))).setBegin("http://127.0.0.1:" + closedPort + "/")));
        assertTrue(log.toString().contains("[WARNING] Connect to 127.0.0.1:" + closedPort));
        assertEquals(Arrays.asList("GET /ok"), received);
    }

    @Test
    public void xhrEmulationAddsDefaultHeadersAndKeepsCookies() throws Exception {
        answer("/login", 200, "Set-Cookie: sid=abc; Path=/", "");
        // requestOrder sends login first, so its cookie already exists when next is sent.
        String text = export("{'type': 'Scenario', 'id': 'sc', 'name': 'Sc', 'requestOrder': ['login', 'next']}",
            request("r1", "sc", "login", "GET", "/login", ""),
            request("r2", "sc", "next", "GET", "/next", ", 'headers': [{'name': 'Accept', 'value': 'text/plain', 'enabled': true}]"));

        assertNull(run(mojo(text)));
        // Index 0 is login and index 1 is next in this first run.
        Map<String, String> next = receivedHeaders.get(1);
        assertEquals("sid=abc", next.get("cookie"));
        // The request's own Accept header wins over the emulated default.
        assertEquals("text/plain", next.get("accept"));
        assertEquals("gzip", next.get("accept-encoding"));
        assertEquals("en,en-US;q=0.8", next.get("accept-language"));
        assertTrue(next.get("user-agent").startsWith("Mozilla/5.0"));

        assertNull(run(mojo(text).setXhrEmulation(false)));
        // The second run appends to the lists, so its login and next requests sit at indices 2 and
        // 3.
        Map<String, String> bare = receivedHeaders.get(3);
        assertNull(bare.get("cookie"));
        assertNull(bare.get("accept-encoding"));
        assertNull(bare.get("user-agent"));
    }

    @Test
    public void sendsFormBodiesReadsGzipAndTimesOut() throws Exception {
        answer("/zip", 200, "Content-Encoding: gzip", "{\"zipped\": true}");
        // Item c is disabled, so neither encoding may include it.
        String form = ", 'body': {'bodyType': 'Form', 'formBody': {'encoding': 'UTF-8', 'items': ["
            + "{'type': 'Text', 'name': 'a', 'value': '1', 'enabled': true}, {'type': 'Text', 'name': 'b', 'value': 'x y', 'enabled': true},"
            + "{'type': 'Text', 'name': 'c', 'value': 'off', 'enabled': false}]}}";
        // The two services become two report cases, Http and Slow. r5's uri has its scheme version
        // removed.
        String text = export(
            "{'type': 'Service', 'id': 's1', 'name': 'Http'}",
            request("r1", "s1", "Encoded", "POST", "/encoded", form + ", 'headers': [{'name': 'Content-Type', "
                + "'value': 'application/x-www-form-urlencoded', 'enabled': true}]"),
            request("r2", "s1", "Multipart", "POST", "/multipart", form + ", 'headers': [{'name': 'Content-Type', "
                + "'value': 'multipart/form-data', 'enabled': true}]"),
            request("r3", "s1", "Zip", "GET", "/zip", ", 'assertions': [{'subject': 'ResponseJsonBody', 'path': '$.zipped', "
                + "'comparison': 'Equals', 'value': 'true', 'enabled': true}]"),
            "{'type': 'Service', 'id': 's2', 'name': 'Slow'}",
            request("r4", "s2", "Wait", "GET", "/slow", ""),
            request("r5", "s1", "No version", "GET", "/bare", "").replace(", 'version': 'V11'", ""));
        debug = true;

        // The 500 ms timeout is below /slow's 2 s delay, so r4 fails and the whole run reports a
        // failure.
        MojoExecutionException failure = run(mojo(text).setHttpClientTimeoutInMs(500));

        assertTrue(failure.getMessage().endsWith("Test(s) did not pass"));
        // URL encoding turns the space into '+' and drops the disabled item.
        assertEquals("a=1&b=x+y", receivedBodies.get(received.indexOf("POST /encoded")));
        assertTrue(received.contains("GET /bare"));
        Map<String, String> headers = receivedHeaders.get(received.indexOf("POST /multipart"));
        // The boundary comes from the Content-Type header the client sent, e.g.
        // "multipart/form-data; boundary=XYZ" gives "XYZ". If it is missing, the index access
        // throws and the test fails.
        String boundary = headers.get("content-type").split("boundary=")[1];
        String multipart = receivedBodies.get(received.indexOf("POST /multipart"));
        assertTrue(multipart.startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"a\""));
        assertTrue(multipart.contains("name=\"b\"\r\n\r\nx y\r\n--" + boundary) && !multipart.contains("off"));
        // The gzipped reply must be decoded for the JSON assertion to pass. The printed body is
        // checked in console while debug is on.
        assertTrue(report("Http", ".txt").contains("Assertion 1/1 \u2713\n  JSON body $.zipped equals true")
            && console.contains("BODY:\n\n    {\"zipped\": true}"));
        assertTrue(report("Slow", ".xml").contains("<error message=\"java.net.SocketTimeoutException: Read timed out\""));
    }

    @Test
    public void retriesAStrictTransportRedirectOverHttpsWithOneHost() throws Exception {
        // The pom makes this key the client's trust store too.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        // The trust store file is loaded as a PKCS12 key store and used as the server's key.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        final SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the defaults. The server asks for no client
        // certificate.
        tls.init(keyManagers.getKeyManagers(), null, null);
        final ServerSocket listener = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
        final List<String> heads = new ArrayList<String>();
        // Answers the plain request with a 302 that asks for HTTPS, then the retry over TLS.
        Thread serve = new Thread() {
            @Override
            public void run() {
                try {
                    // The 302 carries only a Strict-Transport-Security header and no Location, so
                    // the client must retry on the same host and path over HTTPS.
                    for (String answer : new String[] {"302 Found\r\nStrict-Transport-Security: max-age=60", "200 OK"}) {
                        Socket socket = listener.accept();
                        // heads is empty only for the first connection, so it stays plain. The
                        // second is wrapped as a server-mode TLS socket, where null means no bytes
                        // were consumed beforehand.
                        socket = heads.isEmpty() ? socket : tls.getSocketFactory().createSocket(socket, null, true);
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                        StringBuilder head = new StringBuilder();
                        // Reads the request head up to the blank line. A GET carries no body to
                        // drain.
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                            head.append(line).append('\n');
                        }
                        heads.add(head.toString());
                        // Content-Length 0 tells the client that no body follows, so it does not
                        // wait before the socket closes.
                        socket.getOutputStream().write(("HTTP/1.1 " + answer + "\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        socket.close();
                    }
                } catch (IOException e) {
                    // The error goes into heads, so the size assertion fails and the test shows
                    // the error.
                    heads.add(e.toString());
                }
            }
        };
        serve.start();
        String tlsHost = "127.0.0.1:" + listener.getLocalPort();

        // The request is pointed at the TLS listener rather than the recording server.
        assertNull(run(mojo(export(request("r1", null, "Secure", "GET", "/secure", "")).replace(host, tlsHost))));

        // The join is limited to 10 s so a stuck exchange cannot hang the test. Closing the
        // listener ends an accept that is still waiting.
        serve.join(10000);
        listener.close();
        assertEquals(2, heads.size());
        String retry = heads.get(1);
        // The retry must keep the path and send Host as the listener's address. The message shows
        // the whole head when the check fails.
        assertTrue(retry, retry.startsWith("GET /secure HTTP/1.1\n") && retry.contains("\nHost: " + tlsHost + "\n"));
        // Equal first and last positions mean the retry carries exactly one Host header.
        assertEquals(retry.indexOf("\nHost: "), retry.lastIndexOf("\nHost: "));
    }
}
