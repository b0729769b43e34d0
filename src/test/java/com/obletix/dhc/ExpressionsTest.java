/*
 * Tests how ${...} expressions are evaluated in request paths and headers before sending. Values
 * come from a selected context, variables, earlier responses of the same run and built-in
 * functions. Headers carry the evaluated text, and the test compares what the server received.
 * Expected values for the functions are computed again with the JDK's Base64, MessageDigest and
 * Mac. Expressions that cannot be evaluated must reach the server unchanged.
 */
package com.obletix.dhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Contexts, variables, chained requests and functions in ${...} expressions.
 */
public class ExpressionsTest extends MojoTestBase {

    /**
     * Two contexts define base differently. Only local has who, and its off variable is disabled.
     */
    private static final String CONTEXTS = "{'type': 'Context', 'id': 'c1', 'name': 'dev', 'variables': ["
        + "{'name': 'base', 'value': '/dev', 'enabled': true}]},\n"
        + "{'type': 'Context', 'id': 'c2', 'name': 'local', 'variables': ["
        + "{'name': 'base', 'value': '/local', 'enabled': true}, {'name': 'who', 'value': 'ann', 'enabled': true},"
        + "{'name': 'off', 'value': 'hidden', 'enabled': false}]}";

    /**
     * A lone request whose header X-Value carries the text.
     */
    private static String withHeader(String path, String value) {
        // Backslashes are doubled before quotes are escaped. Example: a"b becomes a\"b, whereas
        // the reverse order would give a\\"b.
        return request("r9", null, "Probe", "GET", path,
            ", 'headers': [{'name': 'X-Value', 'value': '" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "', 'enabled': true}]");
    }

    /**
     * Two lower-case hex digits per byte, so byte -1 gives "ff".
     */
    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void selectedContextFillsTheRequestAndAMissingOneOnlyWarns() throws Exception {
        assertNull(run(mojo(export(CONTEXTS, request("r1", null, "Get", "GET", "${base}/items", ""))).setSelectedContext("local")));
        assertEquals(Arrays.asList("GET /local/items"), received);

        // A missing context only warns, and the request is sent with its path as written.
        assertNull(run(mojo(export(request("r1", null, "Get", "GET", "/plain", ""))).setSelectedContext("local")));
        assertTrue(log.toString().contains("[WARNING] Selected context 'local' doesn't exist."));
        assertEquals("GET /plain", received.get(1));
    }

    @Test
    public void variablesWinOverTheContext() throws Exception {
        // base=/mine overrides the context's /local. The disabled off and the unknown nobody stay
        // literal.
        Properties variables = new Properties();
        variables.setProperty("base", "/mine");
        assertNull(run(mojo(export(CONTEXTS, withHeader("${base}/items", "${who} ${off} ${nobody}")))
            .setSelectedContext("local").setVariables(variables)));

        assertEquals(Arrays.asList("GET /mine/items"), received);
        assertEquals("ann ${off} ${nobody}", receivedHeaders.get(0).get("x-value"));
    }

    @Test
    public void aRequestUsesValuesOfAnEarlierResponse() throws Exception {
        answer("/users", 201, "Location: /users/7", "{\"id\": 7, \"tags\": [\"a\", \"b\"]}");
        String text = export(
            "{'type': 'Scenario', 'id': 'sc', 'name': 'Chain', 'requestOrder': ['Create', 'Read']}",
            request("r1", "sc", "Create", "POST", "/users", ""),
            request("r2", "sc", "Read", "GET", "/items/${response(\\\"r1\\\", \\\"body\\\", \\\"$.id\\\")}",
                ", 'headers': [{'name': 'X-Loc', 'value': '${response(\\\"r1\\\", \\\"header\\\", \\\"location\\\")}', 'enabled': true},"
                + "{'name': 'X-Rest', 'value': '${response(\\\"r1\\\", \\\"status\\\")} ${response(\\\"r1\\\", \\\"body\\\", \\\"$.tags\\\")}"
                + " ${response(\\\"r1\\\", \\\"body\\\", \\\"$.none\\\")} ${response(\\\"r0\\\", \\\"status\\\")}', 'enabled': true}]"));

        assertNull(run(mojo(text)));

        assertEquals(Arrays.asList("POST /users", "GET /items/7"), received);
        assertEquals("/users/7", receivedHeaders.get(1).get("x-loc"));
        // The status reads as 201 and an array as compact JSON. A path with no match and an
        // unknown request id leave the expression text unchanged.
        assertEquals("201 [\"a\",\"b\"] ${response(\"r1\", \"body\", \"$.none\")} ${response(\"r0\", \"status\")}",
            receivedHeaders.get(1).get("x-rest"));
    }

    @Test
    public void functionsGiveTheValuesOfStandardTools() throws Exception {
        String[] expressions = {"${base64(\"hello\")}", "${base64Decode(\"aGVsbG8=\")}", "${md5(\"a\")}",
            "${hash(\"a\", \"SHA-256\")}", "${hmac(\"key\", \"msg\", \"SHA-256\")}",
            "${decrypt(encrypt(\"secret text\", \"pw\"), \"pw\")}", "${random(10)}",
            "${base64(who)} ${base64( \"it\\\"s\" )} ${random(1)} ${md5()} ${md5(\"a\", \"b\")} ${shout(\"a\")} ${base64(nobody)} ${oops"};
        String[] entities = new String[expressions.length + 1];
        entities[0] = CONTEXTS;
        for (int i = 0; i < expressions.length; i++) {
            // Every probe gets a unique request id, name and path /f0, /f1 and so on.
            entities[i + 1] = withHeader("/f" + i, expressions[i]).replace("r9", "r" + i).replace("Probe", "P" + i);
        }
        assertNull(run(mojo(export(entities)).setSelectedContext("local")));

        String[] values = new String[expressions.length];
        for (int i = 0; i < expressions.length; i++) {
            // Headers are looked up by where each path shows up in received, so the test does not
            // rely on the order of sending.
            Map<String, String> headers = receivedHeaders.get(received.indexOf("GET /f" + i));
            values[i] = headers.get("x-value");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        assertEquals(Arrays.asList("aGVsbG8=", "hello",
            hex(MessageDigest.getInstance("MD5").digest("a".getBytes(StandardCharsets.UTF_8))),
            hex(MessageDigest.getInstance("SHA-256").digest("a".getBytes(StandardCharsets.UTF_8))),
            hex(mac.doFinal("msg".getBytes(StandardCharsets.UTF_8))), "secret text"),
            Arrays.asList(values).subList(0, 6));
        // random(10) gives a whole number from 0 to 9.
        assertTrue(Integer.parseInt(values[6]) >= 0 && Integer.parseInt(values[6]) < 10);
        // random(1) can only be 0. A wrong argument count, an unknown function, an undefined
        // variable and an unclosed expression all stay as written.
        assertEquals(Base64.getEncoder().encodeToString("ann".getBytes(StandardCharsets.UTF_8)) + " "
            + Base64.getEncoder().encodeToString("it\"s".getBytes(StandardCharsets.UTF_8))
            + " 0 ${md5()} ${md5(\"a\", \"b\")} ${shout(\"a\")} ${base64(nobody)} ${oops", values[7]);
    }
}
