/*
 * Tests the plugin's assertion checks. Canned responses are registered with answer, and each case
 * is exported as a service holding one request with a list of assertions. After the mojo runs, the
 * outcome of each assertion is read back from the case's text report. marks turns each "Assertion
 * n/m" line into + or -, so one assertEquals pins the result of every assertion in order. A
 * failing case makes run return an exception whose message is checked, and the XML report carries
 * the failure text.
 */
package com.obletix.dhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Assertions on the status, headers, body, JSON body and XML body, with every comparison.
 */
public class AssertionsTest extends MojoTestBase {

    private static final String JSON_HEADERS = "Last-Modified: Wed, 21 Oct 2015 07:28:00 GMT\nX-Count: 10";
    private static final String JSON_BODY = "{\"name\": \"ann\", \"age\": 30, \"tags\": [\"a\"]}";

    /**
     * Values go in unescaped, so a double quote inside one must already be escaped by the caller,
     * as the $.tags case does.
     */
    private static String assertion(String subject, String path, String comparison, String value) {
        return "{'subject': '" + subject + "', 'path': '" + path + "', 'comparison': '" + comparison + "', 'value': '"
            + value + "', 'enabled': true}";
    }

    /**
     * A service of that name holding a request with the assertions, so that the case has the name.
     */
    private static String checked(String id, String path, String... assertions) {
        StringBuilder all = new StringBuilder();
        for (String assertion : assertions) {
            // The separator goes only between items, so two assertions give "a, b".
            all.append(all.length() == 0 ? "" : ", ").append(assertion);
        }
        // For checked("Json", ...) this gives service sJson named Json and a request with id Json
        // under it, so the report is named after the id.
        return "{'type': 'Service', 'id': 's" + id + "', 'name': '" + id + "'},\n"
            + request(id, "s" + id, id, "GET", path, ", 'assertions': [" + all + "]");
    }

    /**
     * The marks of the assertions that the console shows for a case, in order.
     */
    private String marks(String caseName) throws Exception {
        StringBuilder marks = new StringBuilder();
        // Group 1 is the single character after "Assertion n/m ".
        Matcher matcher = Pattern.compile("Assertion \\d+/\\d+ (.)").matcher(report(caseName, ".txt"));
        while (matcher.find()) {
            // Only the check mark counts as a pass. Any other character becomes '-', and an
            // assertion line that is absent just makes the string shorter.
            marks.append(matcher.group(1).equals("\u2713") ? '+' : '-');
        }
        return marks.toString();
    }

    @Test
    public void checksEverySubjectWithEveryComparison() throws Exception {
        answer("/json", 200, JSON_HEADERS, JSON_BODY);
        answer("/xml", 200, "Content-Type: application/xml", "<root><item id=\"1\">first</item></root>");
        // Supplies who=ann so the $.name check can compare against ${who}.
        Properties variables = new Properties();
        variables.setProperty("who", "ann");
        String text = export(
            checked("Json", "/json",
                assertion("ResponseStatus", "", "Equals", "200"),
                assertion("ResponseStatus", "", "NotEquals", "200"),
                assertion("ResponseHeader", "last-modified", "LessThan", "2016-01-01T00:00:00Z"),
                assertion("ResponseHeader", "Last-Modified", "GreaterThan", "Thu, 01 Jan 2015 00:00:00 GMT"),
                assertion("ResponseBody", "", "Contains", "ann"),
                assertion("ResponseBody", "", "NotContains", "ann"),
                "{'subject': 'ResponseStatus', 'comparison': 'Equals', 'value': '999', 'enabled': false}",
                assertion("ResponseJsonBody", "$.name", "Equals", "${who}"),
                assertion("ResponseJsonBody", "$.age", "LessThan", "18"),
                assertion("ResponseJsonBody", "$.missing", "Exists", ""),
                assertion("ResponseJsonBody", "$.missing", "NotExists", "")),
            checked("Xml", "/xml",
                assertion("ResponseXmlBody", "/root/item", "Equals", "first"),
                assertion("ResponseXmlBody", "/root/item/@id", "Equals", "2"),
                assertion("ResponseXmlBody", "/root/none", "Exists", ""),
                assertion("ResponseXmlBody", "/root/none", "NotExists", "")));

        assertTrue(run(mojo(text).setVariables(variables)).getMessage().endsWith("Test(s) did not pass"));

        // Ten marks for eleven assertions, because the disabled 999 one is left out (the console
        // shows "2/10"). Trace: status equals 200 +, not-equals -, both Last-Modified date checks
        // + even with a lower-case name, contains ann +, not-contains -, $.name equals ann +, age
        // 30 < 18 -, $.missing exists -, not-exists +.
        assertEquals("+-+++-+--+", marks("Json"));
        // /root/item equals first +, @id is 1 not 2 -, /root/none exists -, not-exists +.
        assertEquals("+--+", marks("Xml"));
        assertTrue(console.contains("Assertion 2/10 \u2717\n  Status code  does not equal 200\n  But was 200"));
        assertTrue(console.contains("JSON body $.name equals ${who} (evaluated to ann)"));
        assertTrue(console.contains("JSON body $.age is less than 18\n  But was 30"));
        assertTrue(console.contains("JSON body $.missing exists \n"));
        assertFalse(console.contains("999"));
        String xml = report("Xml", ".xml");
        assertTrue(xml.contains("<failure message=\"Response didn't match defined assertions\""));
        assertTrue(xml.contains("XML body /root/item/@id equals 2\n  But was 1"));
    }

    @Test
    public void comparisonsReadNumbersDatesAndTextAndEachSubjectItsWay() throws Exception {
        answer("/json", 200, JSON_HEADERS, JSON_BODY);
        // The equality passes only if the body is decoded with the charset named in Content-Type.
        answer("/latin", 200, "Content-Type: text/plain; charset=ISO-8859-1", "caf\u00e9");
        String text = export(checked("Latin", "/latin", assertion("ResponseBody", "", "Equals", "caf\u00e9")),
            checked("Rules", "/json",
            assertion("ResponseHeader", "X-COUNT", "GreaterThan", "9"),
            assertion("ResponseHeader", "x-count", "LessThan", "abc"),
            assertion("ResponseHeader", "x-count", "GreaterThan", "abc"),
            assertion("ResponseHeader", "Last-Modified", "GreaterThan", "garbage"),
            assertion("ResponseHeader", "X-None", "NotEquals", "1"),
            assertion("ResponseHeader", "X-None", "Contains", ""),
            assertion("ResponseJsonBody", "$.age", "Equals", "30"),
            assertion("ResponseJsonBody", "$.tags", "Equals", "[\\\"a\\\"]"),
            assertion("ResponseJsonBody", "$.tags[0]", "NotContains", "b"),
            assertion("ResponseXmlBody", "/root", "NotExists", ""),
            assertion("ResponseXmlBody", "/root", "Exists", "")));

        // The Rules case fails, so the returned exception is not checked here.
        run(mojo(text));

        // Trace: X-COUNT 10 > 9 +, 10 against abc fails both ways --, an unparsable date -,
        // missing X-None is not equal to 1 + but does not contain even "" -, age equals 30 +, tags
        // equals ["a"] +, first tag lacks b +, XPath on a JSON body finds no /root, so not-exists
        // + and exists -.
        assertEquals("+---+-++++-", marks("Rules"));
        assertTrue(report("Latin", ".txt").contains("Tests run: 1, Failures: 0"));
    }
}
