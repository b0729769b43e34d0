/*
 * Runs a scenario's HTTP requests one at a time and asynchronously, pushing each TestResult into
 * an AsyncStreamWithResult and closing it with a TestCaseResult. run starts runFrom at index 0
 * with an empty results list. runFrom is then entered again from the callback of each finished
 * request, so a request is sent only after the previous one resolved or was rejected. Each request
 * is cloned, its strings are evaluated by the script service, and it is sent. The exchange goes to
 * the history callback, then the assertions are checked and stateOf picks the state. The results
 * list is shared by every step and gets Skipped entries once a state is not Ok.
 */
package com.obletix.dhc;

import java.util.ArrayList;
import java.util.List;

import org.sprintapi.dhc.async.AsyncStreamWithResult;
import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.async.Promises;
import org.sprintapi.dhc.dao.ContextsDao;
import org.sprintapi.dhc.dao.RepositoryDao;
import org.sprintapi.dhc.function.Consumer;
import org.sprintapi.dhc.function.Function;
import org.sprintapi.dhc.html.form.FormItemTo;
import org.sprintapi.dhc.net.http.HttpClient;
import org.sprintapi.dhc.net.http.HttpClientResultTo;
import org.sprintapi.dhc.net.http.request.HttpRequestTo;
import org.sprintapi.dhc.net.request.RequestBodyTo;
import org.sprintapi.dhc.net.request.RequestHeaderTo;
import org.sprintapi.dhc.net.uri.UriQueryParamTo;
import org.sprintapi.dhc.net.uri.UriTo;
import org.sprintapi.dhc.script.ScriptService;
import org.sprintapi.dhc.tests.ScenarioTo;
import org.sprintapi.dhc.tests.TestCaseResult;
import org.sprintapi.dhc.tests.TestResult;
import org.sprintapi.dhc.tests.TestRunner;
import org.sprintapi.dhc.tests.asserts.AssertionEngine;
import org.sprintapi.dhc.tests.asserts.AssertionResultTo;
import org.sprintapi.dhc.tests.impl.HistoryCallback;
import org.sprintapi.dhc.utils.EntityCloner;
import org.sprintapi.dhc.utils.EntityUtils;
import org.sprintapi.dhc.utils.Objects;

/**
 * Runs the requests of a case in order: each is cloned, its expressions evaluated, sent, and its
 * assertions checked. The case stops at its first request that is not Ok.
 */
public class MavenTestRunner implements TestRunner {

    private final HttpClient httpClient;
    private final AssertionEngine assertionEngine;
    private final ScriptService scriptService;
    private final HistoryCallback historyCallback;
    /**
     * The same two DAOs are handed both to the script service when expressions are evaluated and
     * to the assertion engine.
     */
    private final ContextsDao contextsDao;
    private final RepositoryDao repositoryDao;

    public MavenTestRunner(HttpClient httpClient, AssertionEngine assertionEngine, ScriptService scriptService,
                           HistoryCallback historyCallback, ContextsDao contextsDao, RepositoryDao repositoryDao) {
        this.httpClient = httpClient;
        this.assertionEngine = assertionEngine;
        this.scriptService = scriptService;
        this.historyCallback = historyCallback;
        this.contextsDao = contextsDao;
        this.repositoryDao = repositoryDao;
    }

    @Override
    public AsyncStreamWithResult<TestResult, TestCaseResult> run(ScenarioTo scenario, Consumer<TestResult> consumer) {
        // Every result pushed later reaches the given consumer through this stream.
        AsyncStreamWithResult<TestResult, TestCaseResult> stream = new AsyncStreamWithResult<TestResult, TestCaseResult>(consumer);
        // For a scenario with no requests, runFrom closes the stream before it is returned.
        runFrom(0, scenario, new ArrayList<TestResult>(), stream);
        return stream;
    }

    /**
     * Runs the request at the index, or closes the stream when the case is over.
     */
    private void runFrom(final int index, final ScenarioTo scenario, final List<TestResult> results,
                         final AsyncStreamWithResult<TestResult, TestCaseResult> stream) {
        // The loop keeps the state with the highest enum position. Only the latest result can be
        // non-Ok, because the run stops there.
        TestResult.State state = TestResult.State.Ok;
        for (TestResult result : results) {
            state = result.getState().compareTo(state) > 0 ? result.getState() : state;
        }
        // When all requests are done, the subList below is empty and nothing is marked skipped.
        // Example with three requests where the first fails: runFrom(1) adds Skipped for indexes 1
        // and 2 and closes with Failure. The case state is taken before the Skipped entries are
        // added, so they never change it.
        if (state != TestResult.State.Ok || index >= scenario.getHttpRequests().size()) {
            // The requests after the one that was not Ok are not sent: the report counts them as
            // skipped.
            for (HttpRequestTo skipped : scenario.getHttpRequests().subList(index, scenario.getHttpRequests().size())) {
                results.add(new TestResult(TestResult.State.Skipped, skipped, null, null, null, null));
            }
            stream.close(new TestCaseResult(scenario.getName(), EntityUtils.generateDottedName(scenario), state, results));
            return;
        }
        final HttpRequestTo request = scenario.getHttpRequests().get(index);
        // Continuation shared by the success, rejection and evaluation-error paths: it records the
        // result, pushes it and moves on to the next index.
        final Consumer<TestResult> next = new Consumer<TestResult>() {
            @Override
            public void consume(TestResult result) {
                results.add(result);
                stream.push(result);
                runFrom(index + 1, scenario, results, stream);
            }
        };
        final HttpRequestTo evaluated;
        try {
            // Evaluation sets new values on the request in place, so it works on a clone.
            // Otherwise the scenario's stored request would keep the evaluated strings.
            evaluated = evaluate(EntityCloner.ENTITY_CLONER.clone(request));
        } catch (RuntimeException e) {
            next.consume(new TestResult(TestResult.State.Error, request, null, null,
                "Could not evaluate the request: " + e, e));
            return;
        }
        // Only the evaluated clone is sent. The history callback and the TestResult get the
        // original request and its id.
        Promise<TestResult> outcome = httpClient.send(evaluated).flatMap(new Function<HttpClientResultTo, Promise<TestResult>>() {
            @Override
            public Promise<TestResult> apply(final HttpClientResultTo result) {
                // Assertions are evaluated only after the history callback's promise has resolved.
                return historyCallback.onRequestComplete(request.getId(), request, result)
                    .flatMap(new Function<Void, Promise<List<AssertionResultTo>>>() {
                        @Override
                        public Promise<List<AssertionResultTo>> apply(Void input) {
                            return assertionEngine.evaluate(request.getAssertions(), result.getResponse(),
                                contextsDao, repositoryDao);
                        }
                    }).map(new Function<List<AssertionResultTo>, TestResult>() {
                        @Override
                        public TestResult apply(List<AssertionResultTo> assertionResults) {
                            return new TestResult(stateOf(result, assertionResults), request, result,
                                assertionResults, null, null);
                        }
                    });
            }
        });
        // Attached apart, so that a failure further down the case is not taken for this request's.
        outcome.doOnResolve(next);
        // A rejection anywhere in the chain (send, history or assertions) becomes an Error result
        // whose message is String.valueOf of the throwable.
        outcome.doOnReject(new Consumer<Throwable>() {
            @Override
            public void consume(Throwable error) {
                next.consume(new TestResult(TestResult.State.Error, request, null, null, String.valueOf(error), error));
            }
        });
    }

    /**
     * Ok when every assertion passed; with none, when the status is below 400.
     */
    private static TestResult.State stateOf(HttpClientResultTo result, List<AssertionResultTo> assertionResults) {
        // Null and empty assertion lists both fall back to the status code. Example: 302 gives Ok
        // and 404 gives Failure.
        if (Objects.isNullOrEmpty(assertionResults)) {
            return result.getResponse().getStatus().getCode() < 400 ? TestResult.State.Ok : TestResult.State.Failure;
        }
        // Any assertion state other than Ok gives Failure. Error is never returned from here.
        for (AssertionResultTo assertionResult : assertionResults) {
            if (assertionResult.getState() != AssertionResultTo.State.Ok) {
                return TestResult.State.Failure;
            }
        }
        return TestResult.State.Ok;
    }

    /**
     * Replaces the expressions in the strings of the request.
     */
    private HttpRequestTo evaluate(HttpRequestTo request) {
        // Precondition: the request has a uri and a non-null header list, since neither is
        // checked.
        UriTo uri = request.getUri();
        uri.setHost(evaluate(uri.getHost()));
        uri.setPath(evaluate(uri.getPath()));
        if (uri.getQuery() != null) {
            for (UriQueryParamTo item : uri.getQuery().getItems()) {
                item.setValue(evaluate(item.getValue()));
            }
        }
        for (RequestHeaderTo header : request.getHeaders()) {
            header.setName(evaluate(header.getName()));
            header.setValue(evaluate(header.getValue()));
        }
        RequestBodyTo body = request.getBody();
        if (body != null) {
            // The text body is evaluated even when a form body is also present.
            body.setTextBody(evaluate(body.getTextBody()));
            if (body.getFormBody() != null) {
                for (FormItemTo item : body.getFormBody().getItems()) {
                    item.setValue(evaluate(item.getValue()));
                }
            }
        }
        return request;
    }

    private String evaluate(String text) {
        // Each string is evaluated with the same contexts and repository, and Promises.getNow
        // turns the promise into its value on the spot so that evaluate can return plain strings.
        return Promises.getNow(scriptService.evaluate(text, contextsDao, repositoryDao));
    }
}
