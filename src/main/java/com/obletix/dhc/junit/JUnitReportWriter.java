/*
 * Turns one test-case result into a console summary, a plain-text report and a JUnit-style XML
 * report inside a "surefire-reports" folder. write builds a SuiteExecutionOutput by walking the
 * test results in order. Each request gets ExecutionMessage blocks: a running line, the request
 * before and after evaluation, the response and the assertion results. That same output is printed
 * to standard output and to the text file, and adapt maps it to the XML model written by Jackson's
 * XmlMapper. Counting stops at the first unsuccessful request. The print option decides how much
 * detail the blocks carry.
 */
package com.obletix.dhc.junit;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;
import com.obletix.dhc.BlobReaderImpl;
import com.obletix.dhc.util.FileSystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.sprintapi.dhc.function.BiFunction;
import org.sprintapi.dhc.function.Function;
import org.sprintapi.dhc.log.LogService;
import org.sprintapi.dhc.net.MessageHeaderTo;
import org.sprintapi.dhc.net.http.HttpClientResultTo;
import org.sprintapi.dhc.net.http.request.HttpRequestTo;
import org.sprintapi.dhc.net.http.response.HttpResponseTo;
import org.sprintapi.dhc.net.http.response.HttpStatusTo;
import org.sprintapi.dhc.net.request.RequestBodyTo;
import org.sprintapi.dhc.net.request.RequestHeaderTo;
import org.sprintapi.dhc.net.response.ResponseBodyTo;
import org.sprintapi.dhc.net.uri.UriTo;
import org.sprintapi.dhc.net.uri.UriUtils;
import org.sprintapi.dhc.platform.blob.Blob;
import org.sprintapi.dhc.platform.blob.BlobReader;
import org.sprintapi.dhc.tests.TestCaseResult;
import org.sprintapi.dhc.tests.TestResult;
import org.sprintapi.dhc.tests.asserts.AssertionResultTo;
import org.sprintapi.dhc.tests.asserts.AssertionTo;
import org.sprintapi.dhc.utils.FunctionalUtils;
import org.sprintapi.dhc.utils.Objects;
import org.sprintapi.dhc.utils.StringUtils;

public class JUnitReportWriter {

	public final static char UNIX_SUCCESS_CHAR = '\u2713';
	public final static char UNIX_FAILURE_CHAR = '\u2717';
	public final static char WINDOWS_SUCCESS_CHAR = 'v';
	public final static char WINDOWS_FAILURE_CHAR = 'x';

	/**
	 * Set once in the constructor: the check and cross marks, or plain 'v' and 'x' on Windows
	 * unless Unix characters are forced.
	 */
	private final char SUCCESS_CHAR;
	private final char FAILURE_CHAR;
	private final LogService logService;
	private final PrintOption printOption;

	private JUnitReportWriter(LogService logService, PrintOption printOption, boolean isForcingUnixCharacters) {
		this.logService = logService;
		this.printOption = printOption;
		if (isForcingUnixCharacters) {
			SUCCESS_CHAR = UNIX_SUCCESS_CHAR;
			FAILURE_CHAR = UNIX_FAILURE_CHAR;
		} else {
			SUCCESS_CHAR = FileSystemUtils.IS_WINDOWS ? WINDOWS_SUCCESS_CHAR : UNIX_SUCCESS_CHAR;
			FAILURE_CHAR = FileSystemUtils.IS_WINDOWS ? WINDOWS_FAILURE_CHAR : UNIX_FAILURE_CHAR;
		}
	}

	public static JUnitReportWriter newJUnitReportWriter(LogService logService, PrintOption printOption) {
		return new JUnitReportWriter(logService, printOption, false);
	}

	public static JUnitReportWriter newUnixJUnitReportWriter(LogService logService, PrintOption printOption) {
		return new JUnitReportWriter(logService, printOption, true);
	}


	/**
	 * A null result prints "No results" and writes nothing. Exceptions while building or writing
	 * are caught and logged as a warning, with the full error added only in verbose mode, so they
	 * do not reach the caller.
	 */
	public void write(TestCaseResult result, File outputDirectory) {
		if (result == null) {
			System.out.println("No results");
			return;
		}
		try {
			SuiteExecutionOutput suiteOutput = getSuiteExecutionOutput(result);
			suiteOutput.print(printOption, System.out);
			// Reports go into a "surefire-reports" subfolder of the output directory, which is
			// created together with any missing parents.
			Path reportsDirectory = Paths.get(outputDirectory.getPath()).resolve("surefire-reports");
			if (!Files.exists(reportsDirectory))
				Files.createDirectories(reportsDirectory);
			// The text file is written before the XML. Each of the two methods catches its own
			// IOException, so a failure in one does not stop the other.
			printTextFile(suiteOutput, reportsDirectory);
			printXmlFile(suiteOutput, reportsDirectory);
		} catch(Exception e) {
			logService.warning("Could not write report, rerun maven instruction with flag '-X' to get more details.");
			if (printOption == PrintOption.VERBOSE)
				logService.error("Error while writing report", e);
		}
	}

	private void printXmlFile(SuiteExecutionOutput suiteOutput, Path reportsDirectory) {
		// The file name is the suite's short name, so a later suite with the same name overwrites
		// the file.
		Path suitePrint = reportsDirectory.resolve(suiteOutput.getName() + ".xml");
		try {
			XmlMapper xmlMapper = new XmlMapper();
			// Null properties are left out of the XML, output is indented, and an XML declaration
			// heads the file.
			xmlMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			xmlMapper.enable(SerializationFeature.INDENT_OUTPUT);
			xmlMapper.enable(ToXmlGenerator.Feature.WRITE_XML_DECLARATION);
			xmlMapper.writeValue(suitePrint.toFile(), adapt(suiteOutput));
		} catch (IOException e) {
			logService.error("Failed to write xml report.", e);
		}
	}

	private void printTextFile(SuiteExecutionOutput suiteOutput, Path reportsDirectory) {
		Path suitePrint = reportsDirectory.resolve(suiteOutput.getName() + ".txt");
		// try-with-resources closes the file stream even when printing throws.
		try (PrintStream printer = new PrintStream(new FileOutputStream(suitePrint.toFile()))) {
			suiteOutput.print(printOption, printer);
		} catch (IOException e) {
			logService.error("Failed to write txt report.", e);
		}
	}

	private SuiteExecutionOutput getSuiteExecutionOutput(TestCaseResult testCaseResult) {
		SuiteExecutionOutput output = new SuiteExecutionOutput();
		output.setName(testCaseResult.getName());
		output.setFullName(testCaseResult.getFullName());
		// The banner has Info severity, so it prints under both options.
		output.setHeader(new ExecutionMessage(LogService.Severity.Info, //
				"-----------------------------------------------------------------------", //
				testCaseResult.getFullName(), //
				"-----------------------------------------------------------------------"));
		fillRequestsOutput(output, testCaseResult);
		return output;
	}

	/**
	 * run starts as the number of results. At the first unsuccessful result, run becomes that
	 * result's 1-based position and the remaining results count as skipped. The result's state
	 * adds one error or one failure, and the loop stops. Example: with 5 results and the third
	 * failing, run is 3, failures 1, errors 0 and skipped 2. Only three request outputs are added
	 * and timed, so failures plus errors is at most 1.
	 */
	private void fillRequestsOutput(SuiteExecutionOutput suiteExecutionOutput,  TestCaseResult result) {
		List<TestResult> testResults = result.getTestResults();
		int run = testResults.size();
		int failures = 0;
		int errors = 0;
		int skipped = 0;
		double totalTime = 0;
		for (int i = 0; i < testResults.size(); i++) {
			TestResult testResult = testResults.get(i);
			RequestExecutionOutput requestExecutionOutput = toRequestExecutionOutput(testResults, i, testResult);
			suiteExecutionOutput.addRequestContent(requestExecutionOutput);
			totalTime+= requestExecutionOutput.getElapsedTime();
			if (requestExecutionOutput.isSuccessful())
				continue;
			run = i + 1;
			skipped = testResults.size() - run;
			if (testResult.getState() == TestResult.State.Error)
				errors++;
			if (testResult.getState() == TestResult.State.Failure)
				failures++;
			break;
		}

		// Elapsed times are in milliseconds, so 1234 ms formats as "1.234" seconds, using the
		// default locale's decimal separator.
		String formattedTime = String.format("%.3f", totalTime/1000.);
		ExecutionMessage summary = new ExecutionMessage(LogService.Severity.Info, //
				String.format("Tests run: %s, Failures: %s, Errors: %s, Skipped: %s, Time elapsed: %s", run, failures, errors, skipped, formattedTime));
		suiteExecutionOutput.setRun(run).setFailures(failures).setErrors(errors).setSkipped(skipped).setTotalTime(formattedTime).setSummary(summary);
	}

	/**
	 * Builds the blocks for one request. The running line is Info. The request and response detail
	 * blocks are Debug when the request succeeded and Info otherwise, so under NORMAL only
	 * unsuccessful requests show detail.
	 */
	private RequestExecutionOutput toRequestExecutionOutput(List<TestResult> testResults, int index, TestResult testResult) {
		RequestExecutionOutput requestExecutionOutput = new RequestExecutionOutput(testResult);
		int indexBase1 = index + 1;
		HttpRequestTo provisionalRequest = testResult.getHttpRequest();
		requestExecutionOutput.setName(provisionalRequest.getName());

        ExecutionMessage requestRunningMessage = new ExecutionMessage(LogService.Severity.Info, //
				String.format("Running %s %s/%s %s", provisionalRequest.getName(), indexBase1, testResults.size(), requestExecutionOutput.isSuccessful() ? SUCCESS_CHAR : FAILURE_CHAR)//
				);
		requestExecutionOutput.setRequestRunning(requestRunningMessage);
		LogService.Severity detailedOutputSeverity = requestExecutionOutput.isSuccessful() ? LogService.Severity.Debug : LogService.Severity.Info;
        ExecutionMessage provisionalRequestMessage = this.toRequestOutput(provisionalRequest, "SENT REQUEST (before expressions evaluation)", detailedOutputSeverity);
		requestExecutionOutput.setProvisionalRequest(provisionalRequestMessage);

		HttpClientResultTo httpResult = testResult.getHttpResult();
		// Without an HTTP result, only the running line and the provisional request are kept, and
		// no elapsed time is set.
		if (httpResult == null)
			return requestExecutionOutput;
		HttpResponseTo response = httpResult.getResponse();
		HttpRequestTo evaluatedRequest = httpResult.getRequest();
		// Under NORMAL a successful request's detail blocks are hidden, so the evaluated method
		// and URI are appended to the running line instead.
		if (requestExecutionOutput.isSuccessful() && printOption == PrintOption.NORMAL) {
			requestRunningMessage.addIndentedLines(1, String.format("%s on %s", evaluatedRequest.getMethod().getName(), uriOutput(evaluatedRequest.getUri())));
		}
		requestRunningMessage.lineBreak();
		ExecutionMessage evaluatedRequestMessage = this.toRequestOutput(evaluatedRequest, "SENT REQUEST (after expressions evaluation)", detailedOutputSeverity);
		requestExecutionOutput.setEvaluatedRequest(evaluatedRequestMessage);
        ExecutionMessage responseMessage = this.toResponseOutput(response, detailedOutputSeverity);
		requestExecutionOutput.setResponse(responseMessage);

        Date requestSent = httpResult.getRequestSent();
		Date responseReceived = httpResult.getResponseReceived();
		// Elapsed time is the response-received time minus the request-sent time, in milliseconds.
		// Both dates must be non-null at this point.
		requestExecutionOutput.setElapsedTime(responseReceived.getTime() - requestSent.getTime());
		// Successful requests list their assertion results only in verbose mode.
		if (requestExecutionOutput.isSuccessful() && printOption != PrintOption.VERBOSE)
			return requestExecutionOutput;

		List<AssertionResultTo> assertionsResults = testResult.getAssertionsResult();
		// With no assertions, the only result line is the status code, marked with the request's
		// overall success or failure.
		if (Objects.isNullOrEmpty(assertionsResults)) {
			HttpStatusTo status = response.getStatus();
			ExecutionMessage responseCode = new ExecutionMessage(LogService.Severity.Info, String.format("Status code was %s %s", status.getCode(), requestExecutionOutput.isSuccessful() ? SUCCESS_CHAR : FAILURE_CHAR));
			requestExecutionOutput.addResults(responseCode);
			return requestExecutionOutput;
		}

		for (int i = 0; i < assertionsResults.size() ; i++) {
			AssertionResultTo assertionResult = assertionsResults.get(i);
			int assertionResultIndex = i + 1;
			// Each title shows the 1-based position, for example "Assertion 2/3", followed by the
			// mark for that assertion's own state.
			String title = String.format("Assertion %s/%s %s", assertionResultIndex, assertionsResults.size(), assertionResult.getState() == AssertionResultTo.State.Ok ? SUCCESS_CHAR : FAILURE_CHAR);
			ExecutionMessage assertionMessage = toAssertionOutput(assertionResult, title);
			requestExecutionOutput.addResults(assertionMessage);
		}
		return requestExecutionOutput;
	}

	private ExecutionMessage toAssertionOutput(AssertionResultTo assertionResult, String title) {
		ExecutionMessage assertionMessage = new ExecutionMessage(LogService.Severity.Info, title);
		// Shows an operand once if evaluation left it unchanged, otherwise as "x (evaluated to
		// y)".
		final BiFunction<String, String, String> displayEvaluatedValue = new  BiFunction<String, String, String>() {
			@Override
			public String apply(String initialValue, String evaluatedValue) {
				return Objects.equals(initialValue, evaluatedValue) ? initialValue : initialValue + " (evaluated to " + evaluatedValue + ")";
			}
		};
		AssertionTo assertion = assertionResult.getAssertion();
		AssertionTo.Comparison comparison = assertion.getComparison();
        final boolean hasParameter = comparison.hasParameter();
		// For a comparison with no parameter, the fourth slot is empty and the line ends with a
		// space.
		assertionMessage.addIndentedLines(1, String.format("%s %s %s %s",//
				StringUtils.firstUpper(assertion.getSubject().textualDescription),
				displayEvaluatedValue.apply(assertion.getPath(), assertionResult.getEvaluatedPath()),
                comparison.textualDescription, //
				hasParameter ? displayEvaluatedValue.apply(assertion.getValue(), assertionResult.getEvaluatedValue()) : ""));
		// The actual value is reported only for failed comparisons that take a parameter.
		if (hasParameter && assertionResult.getState() != AssertionResultTo.State.Ok)
			assertionMessage.addIndentedLines(1, String.format("But was %s", assertionResult.getActualValue()));
		assertionMessage.lineBreak();
		return assertionMessage;
	}

	private ExecutionMessage toRequestOutput(HttpRequestTo request,  String title, LogService.Severity severity) {
        ExecutionMessage requestMessage = new ExecutionMessage(severity, title);
		requestMessage.addIndentedLines(1, String.format("%s on %s", request.getMethod().getName(), uriOutput(request.getUri())));
		requestMessage.lineBreak();
		List<String> requestHeaders = headersOutput(request.getHeaders());
		if (!Objects.isNullOrEmpty(requestHeaders)) {
			// The trailing newline keeps this as one line, which prints followed by a blank line
			// (see indentLines in ExecutionMessage).
			requestMessage.addIndentedLines(1, "HEADERS:\n");
			requestMessage.addIndentedLines(2, requestHeaders);
			requestMessage.lineBreak();
		}
		// The body section appears only for methods that carry a body and only when the body text
		// is non-empty.
		if (request.getMethod().isRequestBody()) {
			String provisionalRequestBody = FunctionalUtils.ifNotNull(request.getBody(), new Function<RequestBodyTo, String>() {
                @Override
                public String apply(RequestBodyTo requestBody) {
                    return requestBody.getTextBody();
                }
            }, null);
			if (!Objects.isNullOrEmpty(provisionalRequestBody)) {
				requestMessage.addIndentedLines(1,"BODY:\n");
				requestMessage.addIndentedLines(2, provisionalRequestBody);
				requestMessage.lineBreak();
			}
		}
		return requestMessage;
	}

	private ExecutionMessage toResponseOutput(HttpResponseTo response, LogService.Severity severity) {
        ExecutionMessage responseMessage = new ExecutionMessage(severity, "RECEIVED RESPONSE:\n");
		HttpStatusTo status = response.getStatus();
		responseMessage.addIndentedLines(1, "STATUS CODE:\n");
		responseMessage.addIndentedLines(2, String.format("%s %s", status.getCode(), status.getMessage()));
		responseMessage.lineBreak();
		List<String> responseHeaders = responseHeadersToOutput(response.getHeaders());
        if (!Objects.isNullOrEmpty(responseHeaders)) {
			responseMessage.addIndentedLines(1,"HEADERS:\n");
			responseMessage.addIndentedLines(2, responseHeaders);
			responseMessage.lineBreak();
		}
		final ResponseBodyTo body = response.getBody();
		final StringBuilder responseBodyBuilder = new StringBuilder();
		if (body != null) {
			Blob blob = body.getBlob();
			if (blob != null) {
				// The handler appends into a builder so the text can be checked after readAsText.
				// The check below sees the body only if onLoaded has run by the time readAsText
				// returns.
				new BlobReaderImpl().readAsText(blob, new BlobReader.Handler<String>() {
					@Override
					public void onLoaded(String content) {
						responseBodyBuilder.append(content);
					}

					@Override
					public void onError(Object error) {
						// read errors leave the body empty
					}
				});
			}
		}
		if (!Objects.isNullOrEmpty(responseBodyBuilder.toString())) {
			responseMessage.addIndentedLines(1,"BODY:\n");
			responseMessage.addIndentedLines(2, responseBodyBuilder.toString());
			responseMessage.lineBreak();
		}
		return responseMessage;
	}


	private String uriOutput(UriTo uri) {
		return UriUtils.printUri(uri, UriUtils.SchemePrintOption.PRINT_SCHEME_DEFAULT_HTTP);
	}

	/**
	 * Request and response headers use the same "Name: value" format. A null list gives an empty
	 * list, so no HEADERS section is printed.
	 */
	private List<String> headersOutput(List<RequestHeaderTo> headers) {
		List<String> output = new ArrayList<String>();
		if (headers != null)
			for(MessageHeaderTo header : headers) {
				output.add(String.format("%s: %s", header.getName(), header.getValue()));
			}
		return output;
	}

	private List<String> responseHeadersToOutput(List<MessageHeaderTo> headers) {
		List<String> output = new ArrayList<String>();
		if (headers != null)
			for(MessageHeaderTo header : headers) {
				output.add(String.format("%s: %s", header.getName(), header.getValue()));
			}
		return output;
	}

	/**
	 * Maps the suite to the JUnit XML model. A blank full name becomes "Root request", and that
	 * name also serves as each test case's class name. Counts and total time are copied from the
	 * summary computed in fillRequestsOutput.
	 */
	private JUnitTestSuiteTo adapt (SuiteExecutionOutput suiteOutput) throws IOException {

		JUnitTestSuiteTo jUnitTestSuiteTo = new JUnitTestSuiteTo();
		jUnitTestSuiteTo.setName( StringUtils.isBlank(suiteOutput.getFullName()) ? "Root request" : suiteOutput.getFullName());

		List<RequestExecutionOutput> testResults = suiteOutput.getContent();
		jUnitTestSuiteTo.setTests(suiteOutput.getRun())//
		.setFailures(suiteOutput.getFailures())//
		.setErrors(suiteOutput.getErrors())//
		.setSkipped(suiteOutput.getSkipped())//
		.setTime(suiteOutput.getTotalTime());

		for(RequestExecutionOutput requestOutput : testResults) {
			JUnitTestCase unitTestCase = new JUnitTestCase()//
			.setClassname(jUnitTestSuiteTo.getName()) //
			.setName(requestOutput.getName()) //
			.setTime(String.format("%.3f", requestOutput.getElapsedTime()/1000.));
			TestResult testResult = requestOutput.getTestResult();
			// The request's printed report is captured as UTF-8 text and becomes the failure or
			// error body, filtered by the same print option as the console.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(stream, false, StandardCharsets.UTF_8.name());
			requestOutput.print(printOption, ps);
			String niceOutput = new String(stream.toByteArray(), StandardCharsets.UTF_8);
			// Error states become error entries and Failure states become failure entries; any
			// other state adds a test case with neither.
			if (testResult.getState() == TestResult.State.Error) {
				JunitTestCaseFailure caseFailure = new JunitTestCaseFailure().setInternalErrorType();
				String errorMessage = testResult.getThrowable() == null ? testResult.getMessage() : testResult.getThrowable().getMessage();
				caseFailure.setMessage(errorMessage);
				// The stack text is the printed report followed by printError's output. printError
				// also sets the message to the result's own message and the type to "Error", after
				// the values set above.
				caseFailure.setStacktrace(niceOutput + printError(testResult, caseFailure));
				unitTestCase.setError(caseFailure);
			} else if (testResult.getState() == TestResult.State.Failure) {
				JunitTestCaseFailure caseFailure = new JunitTestCaseFailure()//
				.setAssertionFailType()//
				.setMessage("Response didn't match defined assertions")//
				.setStacktrace(niceOutput);
				unitTestCase.setFailure(caseFailure);
			}
			jUnitTestSuiteTo.getTestCases().add(unitTestCase);
		}
		return jUnitTestSuiteTo;
	}

	/**
	 * Writes "Message: " and the result's message. If there is a throwable, it then writes
	 * "Stacktrace:" and each stack frame on its own line, indented by four spaces.
	 */
	private String printError(TestResult testResult, JunitTestCaseFailure caseFailure) {
		StringBuilder stackTraceBuilder = new StringBuilder();
		caseFailure.setMessage(testResult.getMessage());
		caseFailure.setType("Error");
		stackTraceBuilder.append("Message: ");
		stackTraceBuilder.append(testResult.getMessage());
		stackTraceBuilder.append("\n");
		if (testResult.getThrowable() != null) {
			stackTraceBuilder.append("Stacktrace:");
			stackTraceBuilder.append("\n");
			for (StackTraceElement e : testResult.getThrowable().getStackTrace()) {
				stackTraceBuilder.append("    ");
				stackTraceBuilder.append(e.toString());
				stackTraceBuilder.append("\n");
			}
		}
		return stackTraceBuilder.toString();
	}

}
