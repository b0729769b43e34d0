/*
 * Maven goal that loads an exported JSON file of projects, services, scenarios, requests and
 * contexts into in-memory stores, then runs each scenario and stand-alone request as a test case
 * and writes a JUnit report for each one. execute fixes the order of steps: init builds the shared
 * services, checkLicenseKey posts the key to a validation endpoint and only logs the outcome,
 * loadDhcExport fills the stores, getCasesToRun walks the entity tree, and runCases chains the
 * cases one after another. Optional begin, end, before-test and after-test URLs receive small JSON
 * event posts. A case ending in Failure or Error makes the goal throw once the chain has finished.
 */
package com.obletix.dhc;

import com.obletix.dhc.dao.ContextsDaoMem;
import com.obletix.dhc.dao.RepositoryDaoMem;
import com.obletix.dhc.exception.DhcMojoExecutionException;
import com.obletix.dhc.html.HtmlKitImpl;
import com.obletix.dhc.http.HttpDateImpl;
import com.obletix.dhc.http.client.ApacheHttpClient;
import com.obletix.dhc.http.client.DelayedDelegatedClient;
import com.obletix.dhc.junit.JUnitReportWriter;
import com.obletix.dhc.junit.PrintOption;
import com.obletix.dhc.plaform.Base64Impl;
import com.obletix.dhc.plaform.CryptoApiImpl;
import com.obletix.dhc.plaform.RandomValueGeneratorImpl;
import com.obletix.dhc.plaform.json.JsonEngineImpl;
import com.obletix.dhc.plaform.json.JsonObjectImpl;
import com.obletix.dhc.plaform.json.JsonStringImpl;
import com.obletix.dhc.plaform.xml.XmlEngineImpl;
import com.obletix.dhc.util.RhinoUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.sprintapi.dhc.async.AsyncStreamWithResult;
import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.async.Promises;
import org.sprintapi.dhc.dao.ContextsDao;
import org.sprintapi.dhc.function.Consumer;
import org.sprintapi.dhc.function.Function;
import org.sprintapi.dhc.log.LogService;
import org.sprintapi.dhc.model.EntityTo;
import org.sprintapi.dhc.model.EntityTreeNode;
import org.sprintapi.dhc.model.context.ContextTo;
import org.sprintapi.dhc.model.impl.HttpRequestToImpl;
import org.sprintapi.dhc.model.impl.ImportParserImpl;
import org.sprintapi.dhc.net.http.HttpClientResultTo;
import org.sprintapi.dhc.net.http.request.HttpRequestTo;
import org.sprintapi.dhc.net.http.request.impl.HttpMethodDefinitionImpl;
import org.sprintapi.dhc.net.request.RequestBodyType;
import org.sprintapi.dhc.net.request.RequestHeaderTo;
import org.sprintapi.dhc.net.request.impl.RequestBodyToImpl;
import org.sprintapi.dhc.net.request.impl.RequestHeaderToImpl;
import org.sprintapi.dhc.net.uri.impl.UriSchemeToImpl;
import org.sprintapi.dhc.net.uri.impl.UriToImpl;
import org.sprintapi.dhc.platform.blob.BlobReader;
import org.sprintapi.dhc.platform.json.JsonEngine;
import org.sprintapi.dhc.platform.json.JsonException;
import org.sprintapi.dhc.platform.json.JsonObject;
import org.sprintapi.dhc.platform.xml.XmlEngine;
import org.sprintapi.dhc.script.ScriptService;
import org.sprintapi.dhc.tests.ScenarioTo;
import org.sprintapi.dhc.tests.TestCaseResult;
import org.sprintapi.dhc.tests.TestResult;
import org.sprintapi.dhc.tests.TestRunner;
import org.sprintapi.dhc.tests.asserts.AssertionEngine;
import org.sprintapi.dhc.tests.asserts.impl.AssertionEngineImpl;
import org.sprintapi.dhc.tests.impl.HistoryCallback;
import org.sprintapi.dhc.tests.impl.TestScenarioImpl;
import org.sprintapi.dhc.utils.ComparatorUtils;
import org.sprintapi.dhc.utils.EntityCloner;
import org.sprintapi.dhc.utils.EntityUtils;
import org.sprintapi.dhc.utils.FunctionalUtils;
import org.sprintapi.dhc.utils.Holder;
import org.sprintapi.dhc.utils.Objects;
import org.sprintapi.dhc.utils.Sequence;
import org.sprintapi.dhc.utils.StringUtils;

@Mojo(
    name = "test",
    defaultPhase = LifecyclePhase.TEST,
    threadSafe = true,
    requiresDependencyResolution = ResolutionScope.TEST
)
public class DhcTestRunnerMojo extends AbstractMojo
{

    /**
     * A result in either state clears executionSuccess in runCases; any other state counts as
     * passing.
     */
    private static final List<TestResult.State> ERROR_STATES = Arrays.asList(TestResult.State.Failure,
        TestResult.State.Error);
    /**
     * Scenario name that toScenario gives to a stand-alone request whose entity has no parent.
     */
    public static final String ROOT_REQUESTS_SCENARIO_NAME = "Root request";
    /**
     * Directory handed to the report writer for each case's JUnit report; it can also be set from
     * the command line through the outputDir property.
     */
    @Parameter(defaultValue = "${project.build.directory}", property = "outputDir", required = true)
    private File outputDirectory;

    /**
     * Path of the export read by loadDhcExport; a relative path is resolved against the working
     * directory by Paths.get.
     */
    @Parameter(required = true)
    private String file;

    /**
     * When true, a case ending in Failure or Error asks its own result stream to close with an
     * exception; the run is still marked as failed.
     */
    @Parameter(defaultValue = "false")
    private Boolean stopOnFailure;

    /**
     * Name passed to contextDao.patchSelected, applied only when the export holds at least one
     * context; set in the POM as context.
     */
    @Parameter(alias = "context")
    private String selectedContext;

    /**
     * Copied into setXhrEnabled on the client used for test requests; the license check turns XHR
     * on regardless.
     */
    @Parameter(defaultValue = "true")
    private Boolean xhrEmulation;

    /**
     * Custom variables for the script evaluator; init replaces a missing block with an empty
     * Properties.
     */
    @Parameter
    private Properties variables;

    /**
     * URL that receives a Begin event before any case is queued; a blank value turns it off.
     */
    @Parameter
    private String begin;

    /**
     * URL that receives an End event from the finally block of runCases, so it is sent whether the
     * cases passed, failed or threw.
     */
    @Parameter
    private String end;

    /**
     * URL posted with a BeforeTest event, carrying the case's dotted name, just before each case
     * starts.
     */
    @Parameter
    private String beforeTest;

    /**
     * URL posted with an AfterTest event, carrying the dotted name and the result state, after
     * each case that produced a result.
     */
    @Parameter
    private String afterTest;

    /**
     * Name of a LicenseServer constant; getLicenseServer turns it into the host of the validation
     * request and rejects unknown names.
     */
    @Parameter(defaultValue = "PROD")
    private String licenseServer;

    /**
     * Switches that can be turned on only from code, through enable.
     */
    public enum Option
    {
        FORCE_UNIX_CHARACTERS
    }

    /**
     * Chooses the Unix-style report writer in init; no Maven parameter sets it, only
     * enable(Option.FORCE_UNIX_CHARACTERS).
     */
    private boolean isForcingUnixCharacters = false;

    /**
     * Trimmed and sent in the validation body; when validation does not answer 200 or 204, a blank
     * key selects the missing-key message.
     */
    @Parameter( required = false )
    private String licenseKey = "";

    /**
     * Socket timeout for test requests; checkParameters replaces a negative value with 60000,
     * while zero is passed through unchanged.
     */
    @Parameter(defaultValue = "60000")
    private Integer httpClientTimeoutInMs;

    // MESSAGES

    public static final String MESSAGE_SEPARATOR
        = "-----------------------------------------------------------------------";
    /**
     * Each of these three one-line messages is logged after the separator and before the block of
     * invalid-license lines; which one is used depends on how validation ended.
     */
    private static final String MESSAGE_LICENSE_KEY_MISSING
        = "!!! -> Missing license key <-                                       !!!";
    private static final String MESSAGE_LICENSE_KEY_EXPIRED
        = "!!! -> The license key has expired <-                               !!!";
    private static final String MESSAGE_LICENSE_KEY_FAILED
        = "!!! -> The license key validation has failed <-                     !!!";
    /**
     * Logged line by line after any unsuccessful validation, ending with the separator that closes
     * the banner.
     */
    private static final String[] MESSAGES_LICENSE_KEY_INVALID = new String[]{
        "!!!                                                                 !!!",
        "!!! UNREGISTERED VERSION                                            !!!",
        "!!!                                                                 !!!",
        "!!! Please visit https://shop.example/pricing/ for more information !!!",
        "!!! or open DHC Account-> Billing to get a license key              !!!",
        MESSAGE_SEPARATOR};

    /**
     * Created first in init, since checkParameters and every later step log through it.
     */
    private LogService logService;
    private JsonEngine jsonEngine;

    /**
     * Unlike the other stores, built at construction; loadDhcExport fills it with contexts and
     * each MavenTestRunner reads from it.
     */
    private final ContextsDao contextDao = new ContextsDaoMem();
    private RepositoryDaoMem repositoryDao;
    /**
     * Wraps the Apache client; runCases keeps calling executeDelayedTasks on it while the case
     * chain is pending.
     */
    private DelayedDelegatedClient httpClient;
    private ImportParserImpl importParser;
    private JUnitReportWriter reportWriter;
    private AssertionEngine assertionEngine;
    private ScriptService scriptService;

    /**
     * Builds the run-scoped collaborators in dependency order: logging, parameter checks, the
     * Rhino runtime, a global entity cloner, the repository, the JSON engine and import parser,
     * the report writer, the HTTP clients, and last the script service and assertion engine, which
     * share the JSON engine, blob reader and repository. It must run before every other step of
     * execute, because they all read these fields.
     */
    private void init()
    {
        Log log = getLog();
        logService = new MavenLogService(DhcTestRunnerMojo.class, log);
        // if provided parameters are wrong then fix/warn
        checkParameters();

        RhinoUtils.initializeRhino();

        // Replaces the process-wide cloner with a deep copy through Java serialization, so a clone
        // shares no serialized object graph with its source.
        EntityCloner.ENTITY_CLONER = new EntityCloner()
        {
            @Override
            public <T extends EntityTo> T clone(T entity)
            {
                return SerializationUtils.clone(entity);
            }
        };
        repositoryDao = new RepositoryDaoMem();

        jsonEngine = new JsonEngineImpl();
        importParser = new ImportParserImpl(jsonEngine);
        // Maven debug logging (-X) switches the report writer to verbose output.
        PrintOption printOption = log.isDebugEnabled() ? PrintOption.VERBOSE : PrintOption.NORMAL;
        reportWriter = isForcingUnixCharacters
                       ? JUnitReportWriter.newUnixJUnitReportWriter(logService, printOption)
                       : JUnitReportWriter.newJUnitReportWriter(logService, printOption);
        ApacheHttpClient apacheHttpClient = new ApacheHttpClient(repositoryDao);
        apacheHttpClient.setSoTimeout(httpClientTimeoutInMs);
        apacheHttpClient.setXhrEnabled(xhrEmulation);
        // The wrapper is what runCases drives with executeDelayedTasks; the inner client keeps the
        // timeout and XHR settings.
        httpClient = new DelayedDelegatedClient(apacheHttpClient);
        BlobReader blobReader = new BlobReaderImpl();
        XmlEngine xmlEngine = new XmlEngineImpl();
        // Variables default to an empty Properties, so the evaluator never receives null.
        scriptService = new MavenScriptEvaluator(
            new Base64Impl(),
            new CryptoApiImpl(), jsonEngine,
            new RandomValueGeneratorImpl(),
            blobReader,
            Objects.firstNonNull(variables, new Properties()),
            repositoryDao,
            logService
        );
        assertionEngine = new AssertionEngineImpl(jsonEngine, xmlEngine, new HttpDateImpl(),
                blobReader, new HtmlKitImpl(), scriptService);
    }

    /**
     * Only the timeout is checked. For example, -5 becomes 60000 with a warning, while 0 or 120000
     * pass unchanged.
     */
    private void checkParameters()
    {
        if (httpClientTimeoutInMs < 0)
        {
            logService.warning("Negative value for the HTTP timeout is not allowed. Defaulted to 60,000ms");
            httpClientTimeoutInMs = 60000;
        }
    }

    /**
     * The entry point to the Mojo, i.e. the method called by Maven when that Mojo is invoked.
     */
    public void execute() throws MojoExecutionException
    {
        // init and checkLicenseKey sit outside the try, so an exception from them, such as an
        // unknown licenseServer name, leaves execute as it was thrown instead of being turned into
        // a MojoExecutionException.
        init();
        checkLicenseKey();
        try
        {
            // Carries an exception raised inside the resolve callback out to this try block, where
            // it is rethrown and converted by unwrapExceptionIfRequired.
            final Holder<Throwable> throwableHolder = Holder.empty();
            loadDhcExport();
            // The collected cases reach runCases through the promise's resolve callback. Any
            // exception there, including the one for failed tests, is stored in the holder instead
            // of escaping the callback.
            getCasesToRun().doOnResolve(new Consumer<Collection<EntityTreeNode>>()
            {
                @Override
                public void consume(Collection<EntityTreeNode> casesToRun)
                {
                    try
                    {
                        runCases(casesToRun);
                    }
                    catch (Throwable e)
                    {
                        throwableHolder.value = e;
                    }
                }
            });
            // Rethrowing here sends callback errors through the same conversion as errors from
            // loadDhcExport.
            if (!throwableHolder.isEmpty())
            {
                throw throwableHolder.value;
            }
        }
        catch (Throwable throwable)
        {
            throw unwrapExceptionIfRequired(throwable);
        }
    }

    /**
     * Queues every case onto one promise chain, so the cases run strictly one after another in the
     * collected order, then keeps feeding the delayed HTTP client until the chain completes. Each
     * case gets its own MavenTestRunner with a history callback that records nothing. Once the
     * chain is done, a Failure or Error in any case becomes a thrown exception, and the End
     * notification is sent in every outcome.
     */
    private void runCases(Collection<EntityTreeNode> casesToRun) throws MojoExecutionException
    {
        // Starts already resolved, so the first flatMap can run the first case as soon as the
        // chain is driven.
        Promise<Void> scenarioChain = Promises.of();
        // Shared by all case callbacks; any Failure or Error result sets it to false, and nothing
        // sets it back.
        final Holder<Boolean> executionSuccess = Holder.of(true);
        if (!StringUtils.isBlank(begin))
        {
            logService.info("Sending before tests execution notification to " + begin);
            // Sent synchronously, before any case is queued.
            sendNotification(begin, "Begin");
        }
        for (final EntityTreeNode entityTreeNode : casesToRun)
        {
            final ScenarioTo caseToRun = toScenario(entityTreeNode);
            final TestRunner testRunner = new MavenTestRunner(httpClient, assertionEngine, scriptService,
                new HistoryCallback()
                {
                    @Override
                    public Promise<Void> onRequestComplete(String id, HttpRequestTo origin,
                        HttpClientResultTo result)
                    {
                        return Promises.of();
                    }
                }, contextDao, repositoryDao);
            // Reconciles the stored request order with the requests actually present, then sorts.
            // For example, order [a, b, c] with requests b, c and d leaves order = {a} and added =
            // {d}, so the order becomes [b, c, d]: names with no request are dropped, and requests
            // missing from the order are appended.
            if (!Objects.isNullOrEmpty(caseToRun.getRequestOrder()))
            {
                HashSet<String> order = new HashSet<String>(caseToRun.getRequestOrder());
                HashSet<String> added = new HashSet<String>();
                for (HttpRequestTo httpRequestTo : caseToRun.getHttpRequests())
                {
                    if (!order.remove(httpRequestTo.getName()))
                    {
                        added.add(httpRequestTo.getName());
                    }
                }
                caseToRun.getRequestOrder().removeAll(order);
                caseToRun.getRequestOrder().addAll(added);
                // Sorting then works on a fresh ArrayList copy instead of the list previously set
                // on the scenario.
                caseToRun.setHttpRequests(new ArrayList<HttpRequestTo>(caseToRun.getHttpRequests()));
                ComparatorUtils.sortHttpRequests(caseToRun);
            }
            // flatMap makes each case wait for the previous case's promise, so one case's
            // before-test post, run and report all happen before the next case starts.
            scenarioChain = scenarioChain.flatMap(new Function<Void, Promise<Void>>()
            {
                @Override
                public Promise<Void> apply(Void input)
                {
                    // Sent as this case's turn comes, just before it runs.
                    if (!StringUtils.isBlank(beforeTest))
                    {
                        logService.info("Sending before test '" + caseToRun.getName() + "' notification to " + beforeTest);
                        sendNotification(beforeTest, "BeforeTest", EntityUtils.generateDottedName(entityTreeNode.entity));
                    }
                    // The noop consumer discards results as they stream; only the closing
                    // TestCaseResult is used.
                    final AsyncStreamWithResult<TestResult, TestCaseResult> stream = testRunner.run(caseToRun,
                        FunctionalUtils.noopConsumer());
                    // castToVoidPromise hands the next case a Void once this case's result has
                    // been handled.
                    return stream.closePromise().doOnResolve(new Consumer<TestCaseResult>()
                    {
                        public void consume(TestCaseResult testCaseResult)
                        {
                            // A case that closes without a result is neither reported nor counted,
                            // and gets no after-test post.
                            if (testCaseResult == null)
                            {
                                return;
                            }
                            if (!StringUtils.isBlank(afterTest))
                            {
                                logService.info(
                                    "Sending after test '" + testCaseResult.getFullName() + "' notification to "
                                        + afterTest);
                                sendNotification(afterTest,
                                    "AfterTest",
                                    EntityUtils.generateDottedName(entityTreeNode.entity),
                                    testCaseResult.getState().name());
                            }
                            // Written before the error check, so a failing case still gets its
                            // report.
                            reportWriter.write(testCaseResult, outputDirectory);
                            if (ERROR_STATES.contains(testCaseResult.getState()))
                            {
                                executionSuccess.value = false;
                                if (stopOnFailure)
                                {
                                    // Asks this case's stream to close with an exception if it is
                                    // still open.
                                    stream.closeIfStillOpened(new RuntimeException());
                                }
                            }
                        }
                    }).castToVoidPromise();
                }
            });
        }

        try
        {
            // Polls without pausing: whenever the current batch of delayed requests finishes,
            // another executeDelayedTasks call is started, until the whole scenario chain has
            // completed.
            Promise<Void> requestPool = httpClient.executeDelayedTasks();
            while (!scenarioChain.isDone())
            {
                if (requestPool.isDone())
                {
                    requestPool = httpClient.executeDelayedTasks();
                }
            }
            // Checked only after the chain is done, so a failing case does not skip the reports of
            // later cases.
            if (!executionSuccess.value)
            {
                throw new RuntimeException("Test(s) did not pass");
            }
        }
        catch (Exception e)
        {
            throw unwrapExceptionIfRequired(e);
        }
        finally
        {
            // Placed in finally, so the End post goes out after a pass, a failed run or an
            // exception.
            if (!StringUtils.isBlank(end))
            {
                logService.info("Sending after tests execution notification to " + end);
                sendNotification(end, "End");
            }
        }
    }

    /**
     * Returns a MojoExecutionException as it is, returns one found as the direct cause, and
     * otherwise wraps the throwable in DhcMojoExecutionException with its message. For example, a
     * RuntimeException whose cause is a MojoExecutionException yields that cause, while a deeper
     * nesting is wrapped instead.
     */
    private MojoExecutionException unwrapExceptionIfRequired(Throwable e)
    {
        if (e instanceof MojoExecutionException)
        {
            return (MojoExecutionException)e;
        }
        if (e.getCause() instanceof MojoExecutionException)
        {
            return (MojoExecutionException)e.getCause();
        }
        return new DhcMojoExecutionException(e.getMessage(), e);
    }

    /**
     * Method validating the license key of the user.
     */
    private void checkLicenseKey()
    {
        // Builds a JSON POST to the validation path on the configured host and logs one of three
        // outcomes: valid on 200 or 204, a missing or expired key on any other answer, or failed
        // validation when the send is rejected or throws. None of these outcomes stops the build;
        // only an unknown licenseServer name throws, from getLicenseServer.
        logService.info("DHC license key verification");
        String licenseServerUrl = getLicenseServer();

        HttpRequestToImpl validationRequest = new HttpRequestToImpl();

        HttpMethodDefinitionImpl method = new HttpMethodDefinitionImpl();
        method.setName("POST");
        method.setRequestBody(true);

        validationRequest.setMethod(method);

        UriToImpl uri = new UriToImpl();
        uri.setScheme(UriSchemeToImpl.valueOf("https"));
        // The LicenseServer value is used as a host name, since scheme and path are set
        // separately.
        uri.setHost(licenseServerUrl);
        uri.setPath("/dhcLicense/validation");

        validationRequest.setUri(uri);

        // For example, the key " abc " is sent as {"licenseKey":"abc", "javaVersion":...}, with
        // the running JVM's java.version property as the second value.
        String textBody = String.format("{\"licenseKey\":\"%s\", \"javaVersion\":\"%s\"}",
            this.licenseKey.trim(), System.getProperty("java.version"));

        List<RequestHeaderTo> headers = new ArrayList<RequestHeaderTo>();
        headers.add(new RequestHeaderToImpl("Content-Type", "application/json; charset=utf-8"));

        validationRequest.setHeaders(headers);

        RequestBodyToImpl body = new RequestBodyToImpl();
        body.setBodyType(RequestBodyType.Text);
        body.setTextBody(textBody);

        validationRequest.setBody(body);

        try
        {
            // A separate client with no repository, so test settings such as the timeout do not
            // apply to this call.
            ApacheHttpClient httpClient = new ApacheHttpClient(null);
            httpClient.setXhrEnabled(true);
            httpClient.send(validationRequest).doOnResolve(new Consumer<HttpClientResultTo>()
            {
                @Override
                public void consume(HttpClientResultTo httpResult)
                {

                    // Each link in the chain is null-checked; a missing response, status or code
                    // falls through to the error messages, as does any code other than 200 and
                    // 204.
                    if (httpResult != null && httpResult.getResponse() != null
                        && httpResult.getResponse().getStatus() != null
                        && httpResult.getResponse().getStatus().getCode() != null)
                    {

                        switch (httpResult.getResponse().getStatus().getCode())
                        {
                            case 204:
                            case 200:
                                logService.info("DHC license key is valid. Thank you for using DHC.");
                                return;
                        }
                    }

                    // With a blank key the problem is reported as a missing key; with a non-blank
                    // key any other answer is reported as expiry.
                    log(LogService.Severity.Error,
                        MESSAGE_SEPARATOR,
                        StringUtils.isBlank(licenseKey)
                        ? MESSAGE_LICENSE_KEY_MISSING
                        : MESSAGE_LICENSE_KEY_EXPIRED);
                    log(LogService.Severity.Error, MESSAGES_LICENSE_KEY_INVALID);
                }
            }).doOnReject(new Consumer<Throwable>()
                {
                    // A rejected send promise reports a failed validation, followed by the error's
                    // message.
                    @Override
                    public void consume(Throwable error)
                    {
                        log(LogService.Severity.Error, MESSAGE_SEPARATOR, MESSAGE_LICENSE_KEY_FAILED);
                        log(LogService.Severity.Error, MESSAGES_LICENSE_KEY_INVALID);
                        logService.error(error.getMessage());
                    }
                }
            );
        }
        catch (Throwable throwable)
        {
            log(LogService.Severity.Error, MESSAGE_SEPARATOR, MESSAGE_LICENSE_KEY_FAILED);
            log(LogService.Severity.Error, MESSAGES_LICENSE_KEY_INVALID);
            logService.error(throwable.getMessage());
        }
    }

    /**
     * Logs each message as its own line at the given severity, in argument order.
     */
    private void log(LogService.Severity severity, String... messages)
    {
        for (String message : messages)
        {
            logService.log(severity, message);
        }
    }

    /**
     * Returns the license server URL from the licenseServer alias.
     *
     * @return the license server URL
     */
    private String getLicenseServer()
    {
        final LicenseServer licenseServerValue;
        try
        {
            // Enum names are case-sensitive, so "prod" is rejected while "PROD" is accepted; the
            // error lists every accepted name.
            licenseServerValue = LicenseServer.valueOf(licenseServer);
        }
        catch (IllegalArgumentException iae)
        {
            throw new RuntimeException("Invalid licenseServer provided " + licenseServer + " should be among: " + Arrays
                .toString(LicenseServer.values()));
        }
        return licenseServerValue.licenseServerUrl;
    }

    private Promise<Collection<EntityTreeNode>> getCasesToRun()
    {
        // Maps the tree returned by readEntityTree(null) into the flat, ordered list of runnable
        // cases.
        return repositoryDao.readEntityTree(null).map(new Function<EntityTreeNode, Collection<EntityTreeNode>>()
        {
            @Override
            public Collection<EntityTreeNode> apply(EntityTreeNode root)
            {
                return gatherCasesToRun(root, new ArrayList<EntityTreeNode>());
            }
        });
    }

    /**
     * Depth-first walk that descends through projects and services and collects scenarios and
     * requests, in comparator order at each level. Scenarios are not entered, because toScenario
     * turns their children into requests; any other child type throws. Children lists are sorted
     * in place, so the tree keeps the new order. For example, Project → [Service → [Scenario A],
     * Request B], with the service sorted first, yields [A, B] in the accumulator passed in.
     */
    private Collection<EntityTreeNode> gatherCasesToRun(EntityTreeNode root,
        Collection<EntityTreeNode> casesToRun)
    {
        List<EntityTreeNode> children = root.children;
        Collections.sort(children, EntityUtils.ENTITY_TREE_NODE_COMPARATOR);
        for (EntityTreeNode child : children)
        {
            switch (child.entity.getType())
            {
                case Project:
                case Service:
                    gatherCasesToRun(child, casesToRun);
                    break;
                case Scenario:
                case Request:
                    casesToRun.add(child);
                    break;
                default:
                    throw new IllegalArgumentException(String.format("Type '%s' not supported", child.entity.getType()));
            }
        }
        return casesToRun;
    }

    /**
     * Reads the export as UTF-8, parses it into entities, stores them by type and applies the
     * selected context. Throws DhcMojoExecutionException for a missing file, unparsable JSON or an
     * empty result.
     */
    private void loadDhcExport() throws Throwable
    {
        logService.info("Loading " + file);

        Path importFile = Paths.get(file);
        if (!Files.exists(importFile))
        {
            throw new DhcMojoExecutionException("File " + file + " does not exist");
        }

        final Map<String, EntityTo> entities;
        try
        {
            entities = importParser.parse(new String(Files.readAllBytes(importFile),
                StandardCharsets.UTF_8));
        }
        catch (JsonException jsonException)
        {
            throw new DhcMojoExecutionException(
                "\n\nProvided file cannot be parsed, it seems your DHC maven plugin version does not match your DHC client one.\n",
                jsonException
            );
        }
        // Null and empty maps both stop the run here; a map holding only contexts passes this
        // check.
        if (Objects.isNullOrEmpty(entities))
        {
            throw new DhcMojoExecutionException("No scenarios to run");
        }

        boolean areContextsAvailable = false;

        if (variables != null)
        {
            logService.info("Found custom variables: " + variables);
        }

        for (EntityTo entity : entities.values())
        {
            // Entries without a type are skipped instead of failing the load; types not listed in
            // the switch below are ignored as well.
            if (entity == null || entity.getType() == null)
            {
                continue;
            }
            switch (entity.getType())
            {
                case Project:
                case Service:
                case Scenario:
                case Request:
                    repositoryDao.persist(entity);
                    break;
                case Context:
                    contextDao.persist((ContextTo)entity);
                    areContextsAvailable = true;
                    break;
            }
        }

        // A selection can be applied only when a context was loaded; a name given without any
        // contexts just gets a warning.
        if (areContextsAvailable)
        {
            if (!StringUtils.isBlank(selectedContext))
            {
                contextDao.patchSelected(selectedContext);
                logService.info("Selected context: '" + selectedContext + "'");
            }
            else
            {
                logService.info("No context selected");
            }
        }
        else
        {
            if (!StringUtils.isBlank(selectedContext))
            {
                logService.warning("Selected context '" + selectedContext + "' doesn't exist.");
            }
        }
    }

    /**
     * Shorthand for events with no name and no result; those null fields are left out of the body.
     */
    private void sendNotification(String url, String event)
    {
        sendNotification(url, event, null, null);
    }

    /**
     * Shorthand for events with a name but no result.
     */
    private void sendNotification(String url, String event, String name)
    {
        sendNotification(url, event, name, null);
    }

    /**
     * Posts a JSON body with key event, plus name and result when they are non-blank, using a
     * fresh Apache client with retries disabled that is closed afterwards. Every failure is
     * printed and logged as a warning only, so a notification never fails the build, and the
     * response is not read. For example, an AfterTest post for a failed case carries event
     * AfterTest, the dotted name and result Failure.
     */
    private void sendNotification(String url, String event, String name, String result)
    {
        JsonObject jsonObject = new JsonObjectImpl(new HashMap<String, Object>())
                .put("event", new JsonStringImpl(event));
        if (!StringUtils.isBlank(name))
        {
            jsonObject.put("name", new JsonStringImpl(name));
        }
        if (!StringUtils.isBlank(result))
        {
            jsonObject.put("result", new JsonStringImpl(result));
        }
        CloseableHttpClient client = HttpClientBuilder.create()
                .setConnectionTimeToLive(1, TimeUnit.MINUTES)
                .disableAutomaticRetries()
                .build();
        try
        {
            HttpPost httpPost = new HttpPost(url);
            HttpEntity entity = new ByteArrayEntity(jsonEngine.toJson(jsonObject).getBytes(), ContentType.APPLICATION_JSON);
            httpPost.setHeader("User-Agent", "dhc-maven-plugin/1.0");
            httpPost.setEntity(entity);
            client.execute(httpPost);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            logService.warning(e.getMessage());
        }
        finally
        {
            try
            {
                client.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                logService.warning(e.getMessage());
            }
        }
    }

    /**
     * These fluent setters return this, so a configured instance can be built in one chained
     * expression without Maven injection. They do no validation; checkParameters and
     * getLicenseServer check values later, when execute runs.
     */
    DhcTestRunnerMojo setOutputDirectory(File outputDirectory)
    {
        this.outputDirectory = outputDirectory;
        return this;
    }

    public DhcTestRunnerMojo setFile(String file)
    {
        this.file = file;
        return this;
    }

    DhcTestRunnerMojo setStopOnFailure(Boolean stopOnFailure)
    {
        this.stopOnFailure = stopOnFailure;
        return this;
    }

    DhcTestRunnerMojo setSelectedContext(String selectedContext)
    {
        this.selectedContext = selectedContext;
        return this;
    }

    DhcTestRunnerMojo setXhrEmulation(Boolean xhrEmulation)
    {
        this.xhrEmulation = xhrEmulation;
        return this;
    }

    DhcTestRunnerMojo setLicenseServer(String licenseServer)
    {
        this.licenseServer = licenseServer;
        return this;
    }

    /**
     * A negative value is corrected only when init runs checkParameters.
     */
    DhcTestRunnerMojo setHttpClientTimeoutInMs(Integer httpClientTimeoutInMs)
    {
        this.httpClientTimeoutInMs = httpClientTimeoutInMs;
        return this;
    }

    DhcTestRunnerMojo setAfterTest(String afterTest)
    {
        this.afterTest = afterTest;
        return this;
    }

    DhcTestRunnerMojo setBeforeTest(String beforeTest)
    {
        this.beforeTest = beforeTest;
        return this;
    }

    DhcTestRunnerMojo setBegin(String begin)
    {
        this.begin = begin;
        return this;
    }

    public DhcTestRunnerMojo setVariables(Properties variables)
    {
        this.variables = variables;
        return this;
    }

    DhcTestRunnerMojo setEnd(String end)
    {
        this.end = end;
        return this;
    }

    /**
     * Must be called before execute, because init reads the flag once when it chooses the report
     * writer.
     */
    DhcTestRunnerMojo enable(Option option)
    {
        if (option == Option.FORCE_UNIX_CHARACTERS)
        {
            this.isForcingUnixCharacters = true;
            return this;
        }
        throw new IllegalArgumentException("Unsupported option: " + option.name());
    }

    /**
     * Turns a collected tree node into a runnable scenario. A Scenario entity is reused directly,
     * with its requests replaced by its tree children and then sorted. A Request becomes a new
     * one-request scenario of type Request, named after its parent's dotted name, or
     * ROOT_REQUESTS_SCENARIO_NAME when it has no parent. Other types throw, though
     * gatherCasesToRun passes only these two.
     */
    private ScenarioTo toScenario(final EntityTreeNode entityTreeNode)
    {
        switch (entityTreeNode.entity.getType())
        {
            case Scenario:
                // The stored scenario entity is cast to TestScenarioImpl, and that same object is
                // changed and returned.
                TestScenarioImpl scenario = (TestScenarioImpl)entityTreeNode.entity;
                scenario.setHttpRequests(Sequence.of(entityTreeNode.children)
                        .map(new Function<EntityTreeNode, HttpRequestTo>()
                        {
                            @Override
                            public HttpRequestTo apply(EntityTreeNode input)
                            {
                                // Each child of a scenario node is cast to a request.
                                return (HttpRequestTo)input.entity;
                            }
                        }).toList());
                ComparatorUtils.sortHttpRequests(scenario);
                return scenario;
            case Request:
                TestScenarioImpl testCaseToUse = new TestScenarioImpl();
                testCaseToUse.setType(EntityTo.Type.Request);
                String dottedName = entityTreeNode.entity.getParent() == null
                    ? DhcTestRunnerMojo.ROOT_REQUESTS_SCENARIO_NAME
                    : EntityUtils.generateDottedName(entityTreeNode.entity.getParent());
                testCaseToUse.setName(dottedName);
                testCaseToUse.setHttpRequests(Collections.singletonList((HttpRequestTo)entityTreeNode.entity));
                return testCaseToUse;
            default:
                throw new IllegalArgumentException(String.format("Type '%s' not supported", entityTreeNode.entity.getType()));
        }
    }
}
