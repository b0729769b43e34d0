/*
 * Tests for whole runs of the mojo on exported projects. Requests are sent, cases are ordered,
 * failures and connection errors are reported in the XML and text reports, bad files and options
 * are refused, and the console shows different detail in debug and non-debug runs. shop builds a
 * project with a two-request scenario and one lone request under the service. The tests compare
 * what the server received, the log, the console and the parsed report attributes.
 */
package com.obletix.dhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Running an export, failing, refusing bad input, order, the licence
 * check and the report's detail.
 */
public class DhcTestRunnerMojoTest extends MojoTestBase {

    private static final String PROJECT = "{'type': 'Project', 'id': 'p1', 'name': 'Shop'}";
    private static final String SERVICE = "{'type': 'Service', 'id': 's1', 'parentId': 'p1', 'name': 'Users'}";
    private static final String SCENARIO = "{'type': 'Scenario', 'id': 'sc1', 'parentId': 's1', 'name': 'Sign up', "
        + "'requestOrder': ['Create', 'Read']}";

    /**
     * The scenario's requests are listed in reverse, so the sending order can come only from
     * requestOrder. Alone hangs directly under the service.
     */
    private String shop(String createPath) {
        return export(PROJECT, SERVICE, SCENARIO,
            request("r2", "sc1", "Read", "GET", "/users/7", ""),
            request("r1", "sc1", "Create", "POST", createPath, ", 'body': {'bodyType': 'Text', 'textBody': '{}'}"),
            request("r3", "s1", "Alone", "GET", "/ping", ""));
    }

    /**
     * Parses a report into its root element so that attributes such as tests and failures can be
     * read.
     */
    private static Element suite(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    @Test
    public void runsEveryCaseAndWritesItsReports() throws Exception {
        // A null result means the run ended without a MojoExecutionException.
        assertNull(run(mojo(shop("/users"))));

        // The service's own request, /ping, is sent before the scenario, and the scenario follows
        // requestOrder.
        assertEquals(Arrays.asList("GET /ping", "POST /users", "GET /users/7"), received);
        assertTrue(console.contains("Shop.Users.Sign up") && console.contains("Running Create 1/2"));
        assertTrue(console.contains("Running Alone 1/1"));
        Element suite = suite(report("Sign up", ".xml"));
        assertEquals("Shop.Users.Sign up", suite.getAttribute("name"));
        assertEquals("2", suite.getAttribute("tests"));
        assertEquals(2, suite.getElementsByTagName("testcase").getLength());
        assertTrue(report("Sign up", ".txt").contains("Tests run: 2, Failures: 0, Errors: 0, Skipped: 0"));
        // The lone request forms its own suite, named by the dotted path of its service.
        assertEquals("1", suite(report("Shop.Users", ".xml")).getAttribute("tests"));
    }

    @Test
    public void failsTheBuildAfterAllCasesRan() throws Exception {
        answer("/fail", 500, "", "{\"error\": \"boom\"}");
        int closedPort;
        // The port is taken free and the socket is closed again, so a later connection to it is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Only the /ping request's host is rewritten, by matching the host followed by its path in
        // the exported JSON.
        String text = shop("/fail").replace(host + "\", \"path\": \"/ping", "127.0.0.1:" + closedPort + "\", \"path\": \"/ping");

        MojoExecutionException failure = run(mojo(text));

        assertTrue(failure.getMessage().endsWith("Test(s) did not pass"));
        // Create gets a 500 with no assertions, which is a Failure, so Read is skipped, and /ping
        // never reaches the test server.
        assertEquals(Arrays.asList("POST /fail"), received);
        String xml = report("Sign up", ".xml");
        assertEquals("1", suite(xml).getAttribute("failures"));
        assertEquals("1", suite(xml).getAttribute("skipped"));
        assertTrue(xml.contains("<failure message=\"Response didn't match defined assertions\""));
        assertTrue(xml.contains("500 ") && xml.contains("boom") && xml.contains("Running Create 1/2 \u2717"));
        assertTrue(report("Sign up", ".txt").contains("Tests run: 1, Failures: 1, Errors: 0, Skipped: 1"));
        // The refused connection appears as an error element, not a failure.
        Element error = (Element) suite(report("Shop.Users", ".xml")).getElementsByTagName("error").item(0);
        assertTrue(error.getAttribute("message").contains("Connection refused"));
    }

    @Test
    public void refusesBadInput() throws Exception {
        // Each bad input ends the run with a message before anything is sent.
        assertTrue(run(mojoFor(folder.getRoot() + "/missing.json")).getMessage().endsWith("missing.json does not exist"));
        assertTrue(run(mojo("{\"foo\": 1}")).getMessage().contains("Provided file cannot be parsed"));
        assertTrue(run(mojo("not json")).getMessage().contains("Provided file cannot be parsed"));
        assertTrue(run(mojo(export())).getMessage().endsWith("No scenarios to run"));
        try {
            // An unknown licence server throws instead of being returned as a
            // MojoExecutionException.
            run(mojo(shop("/users")).setLicenseServer("nope"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("Invalid licenseServer provided nope should be among: [STAGING, PREPROD, PROD]", e.getMessage());
        }
        assertTrue(received.isEmpty());

        // A negative timeout only logs a warning, and all three requests are still sent.
        assertNull(run(mojo(shop("/users")).setHttpClientTimeoutInMs(-1)));
        assertTrue(log.toString().contains("[WARNING] Negative value for the HTTP timeout is not allowed"));
        assertEquals(3, received.size());
    }

    @Test
    public void runsRequestOrderThenSortedLevels() throws Exception {
        // B orders z, a missing "gone", then x. y is left out of the order and A has none.
        String text = export(PROJECT, SERVICE,
            "{'type': 'Scenario', 'id': 'b', 'parentId': 's1', 'name': 'B', 'requestOrder': ['z', 'gone', 'x']}",
            "{'type': 'Scenario', 'id': 'a', 'parentId': 's1', 'name': 'A'}",
            request("x", "b", "x", "GET", "/b/x", ""), request("y", "b", "y", "GET", "/b/y", ""),
            request("z", "b", "z", "GET", "/b/z", ""),
            request("a2", "a", "2", "GET", "/a/2", ""), request("a1", "a", "1", "GET", "/a/1", ""));

        assertNull(run(mojo(text)));

        // Scenario A runs before B. A's requests come in name order, and B's y follows its ordered
        // requests, with "gone" ignored.
        assertEquals(Arrays.asList("GET /a/1", "GET /a/2", "GET /b/z", "GET /b/x", "GET /b/y"), received);
    }

    @Test
    public void logsTheFailedLicenceCheckAndRuns() throws Exception {
        // The licence check fails in this setting, yet the run passes and all three requests are
        // sent.
        assertNull(run(mojo(shop("/users"))));

        String text = log.toString();
        assertTrue(text.contains("[INFO] DHC license key verification"));
        assertTrue(text.contains("[ERROR] !!! -> The license key validation has failed <-"));
        assertTrue(text.contains("[ERROR] !!! UNREGISTERED VERSION"));
        assertFalse(text.contains("license key is valid"));
        assertEquals(3, received.size());
    }

    @Test
    public void showsPassingDetailOnlyInDebugAndForcedUnixMarkers() throws Exception {
        // The forced option gives the check mark even on Windows, and passing detail stays hidden
        // without debug.
        assertNull(run(mojo(shop("/users")).enable(DhcTestRunnerMojo.Option.FORCE_UNIX_CHARACTERS)));
        assertFalse(console.contains("SENT REQUEST"));
        assertTrue(console.contains("Running Create 1/2 " + '\u2713'));

        // With debug on, the evaluated request and the received response are printed.
        debug = true;
        assertNull(run(mojo(shop("/users"))));
        assertTrue(console.contains("SENT REQUEST (after expressions evaluation)\n  POST on http://" + host + "/users"));
        assertTrue(console.contains("RECEIVED RESPONSE:") && console.contains("200 OK"));
    }

    @Test
    public void unknownEntityTypesAndBadEntitiesAreRefused() throws IOException {
        // An unknown entity type is named in the cause of the exception, while an unknown property
        // makes the whole file unparsable.
        assertTrue(run(mojo(export("{'type': 'Folder', 'id': 'f'}"))).getCause().getMessage()
            .contains("Entity 1 has no known type: Folder"));
        assertTrue(run(mojo(export("{'type': 'Project', 'id': 'p', 'colour': 'red'}"))).getMessage()
            .contains("Provided file cannot be parsed"));
    }
}
