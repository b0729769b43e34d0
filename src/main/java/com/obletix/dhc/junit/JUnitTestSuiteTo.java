/*
 * Jackson XML bean for the testsuite root: name, the four counts and time are attributes, and each
 * test case is written as a testcase child element. The counts are plain fields set by the caller
 * and are never derived from testCases, so whoever fills the suite must keep them consistent with
 * the list.
 */
package com.obletix.dhc.junit;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The &lt;testsuite&gt; root of a JUnit report.
 */
@JacksonXmlRootElement(localName = "testsuite")
public class JUnitTestSuiteTo {

	@JacksonXmlProperty(isAttribute = true)
	private String name;

	@JacksonXmlProperty(isAttribute = true)
	private int tests;

	@JacksonXmlProperty(isAttribute = true)
	private int failures;

	@JacksonXmlProperty(isAttribute = true)
	private int errors;

	@JacksonXmlProperty(isAttribute = true)
	private int skipped;

	@JacksonXmlProperty(isAttribute = true)
	private String time;

	/**
	 * Without wrapping, the testcase elements sit directly under testsuite instead of inside an
	 * extra element named after the list.
	 */
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "testcase")
	private List<JUnitTestCase> testCases = new ArrayList<>();

	public String getName() {
		return name;
	}

	public JUnitTestSuiteTo setName(String name) {
		this.name = name;
		return this;
	}

	public int getTests() {
		return tests;
	}

	public JUnitTestSuiteTo setTests(int tests) {
		this.tests = tests;
		return this;
	}

	public int getFailures() {
		return failures;
	}

	public JUnitTestSuiteTo setFailures(int failures) {
		this.failures = failures;
		return this;
	}

	public int getErrors() {
		return errors;
	}

	public JUnitTestSuiteTo setErrors(int errors) {
		this.errors = errors;
		return this;
	}

	public int getSkipped() {
		return skipped;
	}

	public JUnitTestSuiteTo setSkipped(int skipped) {
		this.skipped = skipped;
		return this;
	}

	public String getTime() {
		return time;
	}

	public JUnitTestSuiteTo setTime(String time) {
		this.time = time;
		return this;
	}

	/**
	 * Returns the list itself. With no setter, cases are added through this getter, starting from
	 * the empty list the field is given.
	 */
	public List<JUnitTestCase> getTestCases() {
		return testCases;
	}
}
