// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.tests;

import java.util.List;

import org.sprintapi.dhc.net.http.HttpClientResultTo;
import org.sprintapi.dhc.net.http.request.HttpRequestTo;
import org.sprintapi.dhc.tests.asserts.AssertionResultTo;

/**
 * The outcome of one request of a test case.
 */
public class TestResult {

    /**
     * From best to worst; a skipped request was not sent, as one before it was not Ok.
     */
    public enum State {
        Ok, Skipped, Failure, Error
    }

    private final State state;
    private final HttpRequestTo httpRequest;
    private final HttpClientResultTo httpResult;
    private final List<AssertionResultTo> assertionsResult;
    private final String message;
    private final Throwable throwable;

    public TestResult(State state, HttpRequestTo httpRequest, HttpClientResultTo httpResult,
                      List<AssertionResultTo> assertionsResult, String message, Throwable throwable) {
        this.state = state;
        this.httpRequest = httpRequest;
        this.httpResult = httpResult;
        this.assertionsResult = assertionsResult;
        this.message = message;
        this.throwable = throwable;
    }

    public State getState() {
        return state;
    }

    /**
     * The request as written, before its expressions were evaluated.
     */
    public HttpRequestTo getHttpRequest() {
        return httpRequest;
    }

    /**
     * The exchange, holding the request as sent; null when nothing was received.
     */
    public HttpClientResultTo getHttpResult() {
        return httpResult;
    }

    public List<AssertionResultTo> getAssertionsResult() {
        return assertionsResult;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
