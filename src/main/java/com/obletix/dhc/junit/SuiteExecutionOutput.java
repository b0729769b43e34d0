/*
 * Aggregates the per-request outputs of one suite with a header, a summary message and counters
 * for run, failures, errors and skipped, plus a total-time string. Setters return this so calls
 * can be chained. print writes the header, then each request's own print output in the order
 * requests were added, then the summary. The counters, names and total time are only stored for
 * readers. Nothing here derives them from the content list, so the caller must keep them
 * consistent with it.
 */
package com.obletix.dhc.junit;

import static com.obletix.dhc.junit.ExecutionMessage.safePrint;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class SuiteExecutionOutput {

	private String name;

	private String fullName;

	private ExecutionMessage header;

	/**
	 * getContent returns this live list, so anything added or removed through it shows up in later
	 * print calls.
	 */
	private List<RequestExecutionOutput> content = new ArrayList<>();

	private ExecutionMessage summary;

	/**
	 * The counters stay 0 until their setters are called.
	 */
	private int run;

	private int failures;

	private int errors;

	private int skipped;

	/**
	 * Kept as text that is already formatted by the caller.
	 */
	private String totalTime;

	public String getName() {
		return name;
	}

	public SuiteExecutionOutput setName(String name) {
		this.name = name;
		return this;
	}

	public SuiteExecutionOutput setHeader(ExecutionMessage header) {
		this.header = header;
		return this;
	}

	public SuiteExecutionOutput addRequestContent(RequestExecutionOutput requestContent) {
		this.content.add(requestContent);
		return this;
	}

	public List<RequestExecutionOutput> getContent() {
		return content;
	}

	public SuiteExecutionOutput setSummary(ExecutionMessage summary) {
		this.summary = summary;
		return this;
	}

	public void print(PrintOption printOption, PrintStream printer) {
		// The header comes first and the summary last, with every request block between them. For
		// example, two requests print as header, request one's messages, request two's messages,
		// then summary.
		safePrint(header, printOption, printer);

		for (RequestExecutionOutput requestExecutionOutput : content) {
			requestExecutionOutput.print(printOption, printer);
		}

		safePrint(summary, printOption, printer);
	}

	public int getRun() {
		return run;
	}

	public SuiteExecutionOutput setRun(int run) {
		this.run = run;
		return this;
	}

	public int getFailures() {
		return failures;
	}

	public SuiteExecutionOutput setFailures(int failures) {
		this.failures = failures;
		return this;
	}

	public int getErrors() {
		return errors;
	}

	public SuiteExecutionOutput setErrors(int errors) {
		this.errors = errors;
		return this;
	}

	public int getSkipped() {
		return skipped;
	}

	public SuiteExecutionOutput setSkipped(int skipped) {
		this.skipped = skipped;
		return this;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public SuiteExecutionOutput setTotalTime(String totalTime) {
		this.totalTime = totalTime;
		return this;
	}

	public String getFullName() {
		return fullName;
	}

	public SuiteExecutionOutput setFullName(String fullName) {
		this.fullName = fullName;
		return this;
	}

}
