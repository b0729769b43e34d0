// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.tests.asserts.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.async.Promises;
import org.sprintapi.dhc.dao.ContextsDao;
import org.sprintapi.dhc.dao.RepositoryDao;
import org.sprintapi.dhc.html.HtmlKit;
import org.sprintapi.dhc.net.http.HttpDate;
import org.sprintapi.dhc.net.http.response.HttpResponseTo;
import org.sprintapi.dhc.platform.blob.BlobReader;
import org.sprintapi.dhc.platform.json.JsonEngine;
import org.sprintapi.dhc.platform.xml.XmlEngine;
import org.sprintapi.dhc.script.ScriptService;
import org.sprintapi.dhc.tests.asserts.AssertionEngine;
import org.sprintapi.dhc.tests.asserts.AssertionResultTo;
import org.sprintapi.dhc.tests.asserts.AssertionTo;
import org.sprintapi.dhc.utils.ResponseUtils;

/**
 * Checks assertions: the path and the value are evaluated first, then the subject is read at the
 * path as text and compared with the value.
 */
public class AssertionEngineImpl implements AssertionEngine {

    private final JsonEngine jsonEngine;
    private final XmlEngine xmlEngine;
    private final HttpDate httpDate;
    private final BlobReader blobReader;
    private final ScriptService scriptService;

    /**
     * The reports of this host are plain text, so the HTML kit is not used.
     */
    public AssertionEngineImpl(JsonEngine jsonEngine, XmlEngine xmlEngine, HttpDate httpDate, BlobReader blobReader,
                               HtmlKit htmlKit, ScriptService scriptService) {
        this.jsonEngine = jsonEngine;
        this.xmlEngine = xmlEngine;
        this.httpDate = httpDate;
        this.blobReader = blobReader;
        this.scriptService = scriptService;
    }

    @Override
    public Promise<List<AssertionResultTo>> evaluate(List<AssertionTo> assertions, HttpResponseTo response,
                                                     ContextsDao contextsDao, RepositoryDao repositoryDao) {
        List<AssertionResultTo> results = new ArrayList<AssertionResultTo>();
        if (assertions != null) {
            for (AssertionTo assertion : assertions) {
                if (!assertion.isEnabled()) {
                    continue;
                }
                String path = Promises.getNow(scriptService.evaluate(assertion.getPath(), contextsDao, repositoryDao));
                String value = Promises.getNow(scriptService.evaluate(assertion.getValue(), contextsDao, repositoryDao));
                String actual = read(assertion.getSubject(), path, response);
                boolean passed = compare(assertion.getComparison(), actual, value);
                results.add(new AssertionResultTo(assertion, passed ? AssertionResultTo.State.Ok
                        : AssertionResultTo.State.Failure, path, value, actual));
            }
        }
        return Promises.of(results);
    }

    /**
     * The subject as text, or null when the response has none at the path; a body that is no
     * JSON or no XML has none.
     */
    private String read(AssertionTo.Subject subject, String path, HttpResponseTo response) {
        try {
            switch (subject) {
                case ResponseStatus:
                    return String.valueOf(response.getStatus().getCode());
                case ResponseHeader:
                    return ResponseUtils.header(response, path);
                case ResponseBody:
                    return ResponseUtils.bodyText(response.getBody(), blobReader);
                case ResponseJsonBody:
                    String json = ResponseUtils.bodyText(response.getBody(), blobReader);
                    return json == null ? null : ResponseUtils.firstJsonMatch(jsonEngine, json, path);
                default:
                    String xml = ResponseUtils.bodyText(response.getBody(), blobReader);
                    return xml == null ? null : xmlEngine.xpath(xml, path);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private boolean compare(AssertionTo.Comparison comparison, String actual, String expected) {
        switch (comparison) {
            case Equals:
                return actual != null && actual.equals(expected);
            case NotEquals:
                return actual == null || !actual.equals(expected);
            case Contains:
                return actual != null && expected != null && actual.contains(expected);
            case NotContains:
                return actual == null || expected == null || !actual.contains(expected);
            case Exists:
                return actual != null;
            case NotExists:
                return actual == null;
            case LessThan:
                Integer lessOrder = order(actual, expected);
                return lessOrder != null && lessOrder < 0;
            default:
                Integer greaterOrder = order(actual, expected);
                return greaterOrder != null && greaterOrder > 0;
        }
    }

    /**
     * Compares as numbers, or where either is no number as dates; null when neither works.
     */
    private Integer order(String actual, String expected) {
        if (actual == null || expected == null) {
            return null;
        }
        try {
            return new BigDecimal(actual.trim()).compareTo(new BigDecimal(expected.trim()));
        } catch (NumberFormatException notNumbers) {
            Date actualDate = httpDate.valueOf(actual.trim());
            Date expectedDate = httpDate.valueOf(expected.trim());
            return actualDate == null || expectedDate == null ? null : actualDate.compareTo(expectedDate);
        }
    }
}
