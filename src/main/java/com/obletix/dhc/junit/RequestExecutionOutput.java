/*
 * Collects the printable messages produced while one request runs, together with its TestResult,
 * elapsed time and name, and writes them out in a fixed order. Every setter returns the same
 * instance, so a caller can chain them while building the record. print emits the running,
 * provisional, evaluated and response messages, then each result message in the order added, all
 * through safePrint with the same option and stream. Success is read from the TestResult state,
 * not from the messages.
 */
package com.obletix.dhc.junit;

import static com.obletix.dhc.junit.ExecutionMessage.safePrint;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.sprintapi.dhc.tests.TestResult;

public class RequestExecutionOutput {

	/**
	 * isSuccessful dereferences this, so the constructor argument must be non-null before that
	 * call is made.
	 */
	private final TestResult testResult;

	private ExecutionMessage requestRunning;
	private ExecutionMessage provisionalRequest;
	private ExecutionMessage evaluatedRequest;
	private ExecutionMessage response;

	/**
	 * Result messages keep their insertion order; each addResults call appends and never replaces
	 * earlier entries.
	 */
	private final List<ExecutionMessage> results = new ArrayList<>();

	/**
	 * Held only for callers through the getter; print does not use it.
	 */
	private long elapsedTime;

	private String name;

	public RequestExecutionOutput(TestResult testResult) {
		this.testResult = testResult;
	}

	public RequestExecutionOutput setRequestRunning(ExecutionMessage requestRunning) {
		this.requestRunning = requestRunning;
		return this;
	}

	public RequestExecutionOutput setProvisionalRequest(ExecutionMessage provisionalRequest) {
		this.provisionalRequest = provisionalRequest;
		return this;
	}

	public RequestExecutionOutput setEvaluatedRequest(ExecutionMessage evaluatedRequest) {
		this.evaluatedRequest = evaluatedRequest;
		return this;
	}

	public RequestExecutionOutput setResponse(ExecutionMessage response) {
		this.response = response;
		return this;
	}

	public RequestExecutionOutput addResults(ExecutionMessage... results) {
		// The varargs array is wrapped and its elements are appended, so a call with no arguments
		// leaves the list unchanged.
		this.results.addAll(Arrays.asList(results));
		return this;
	}

	public boolean isSuccessful() {
		// Only state Ok counts as success; every other state yields false.
		return testResult.getState() == TestResult.State.Ok;
	}

	public TestResult getTestResult() {
		return testResult;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public RequestExecutionOutput setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
		return this;
	}

	/**
	 * Output order is fixed: the four single messages first, whichever were set, then the results
	 * list.
	 */
	public void print(PrintOption printOption, PrintStream printer) {
		safePrint(requestRunning, printOption, printer);
		safePrint(provisionalRequest, printOption, printer);
		safePrint(evaluatedRequest, printOption, printer);
		safePrint(response, printOption, printer);

		for (ExecutionMessage result : results) {
			safePrint(result, printOption, printer);
		}
	}

	public String getName() {
		return name;
	}

	public RequestExecutionOutput setName(String name) {
		this.name = name;
		return this;
	}

}
