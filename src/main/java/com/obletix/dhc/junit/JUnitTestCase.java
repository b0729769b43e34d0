/*
 * Jackson XML bean for one testcase element. Classname, name and time are written as attributes,
 * and failure and error are child elements of the same JunitTestCaseFailure type. Setters return
 * this so calls chain.
 */
package com.obletix.dhc.junit;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * A &lt;testcase&gt; of a JUnit report, with at most one failure or error.
 */
public class JUnitTestCase {

	@JacksonXmlProperty(isAttribute = true)
	private String classname;

	@JacksonXmlProperty(isAttribute = true)
	private String name;

	/**
	 * Time is a string, so the caller decides how the seconds are formatted.
	 */
	@JacksonXmlProperty(isAttribute = true)
	private String time;

	/**
	 * Failure and error share one type and are told apart only by the element name taken from the
	 * field.
	 */
	private JunitTestCaseFailure failure;

	private JunitTestCaseFailure error;

	public String getClassname() {
		return classname;
	}

	public JUnitTestCase setClassname(String classname) {
		this.classname = classname;
		return this;
	}

	public String getName() {
		return name;
	}

	public JUnitTestCase setName(String name) {
		this.name = name;
		return this;
	}

	public String getTime() {
		return time;
	}

	public JUnitTestCase setTime(String time) {
		this.time = time;
		return this;
	}

	public JunitTestCaseFailure getFailure() {
		return failure;
	}

	public JUnitTestCase setFailure(JunitTestCaseFailure failure) {
		this.failure = failure;
		return this;
	}

	public JunitTestCaseFailure getError() {
		return error;
	}

	public JUnitTestCase setError(JunitTestCaseFailure error) {
		this.error = error;
		return this;
	}
}
