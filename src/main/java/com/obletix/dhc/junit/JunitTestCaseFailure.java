/*
 * Jackson XML bean used for both failure and error elements. The two shortcut setters fix the type
 * attribute to one of two names and, like the other setters, return this for chaining.
 */
package com.obletix.dhc.junit;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

/**
 * A &lt;failure&gt; or &lt;error&gt; of a JUnit report: message and type attributes, the detail as
 * text.
 */
public class JunitTestCaseFailure {

	@JacksonXmlProperty(isAttribute = true)
	private String message;

	@JacksonXmlProperty(isAttribute = true)
	private String type;

	/**
	 * JacksonXmlText makes the stack trace the element's text content rather than a child element.
	 */
	@JacksonXmlText
	private String stacktrace;

	public JunitTestCaseFailure setInternalErrorType() {
		return setType("InternalError");
	}

	public JunitTestCaseFailure setAssertionFailType() {
		return setType("AssertionFailedError");
	}

	public String getMessage() {
		return message;
	}

	public JunitTestCaseFailure setMessage(String message) {
		this.message = message;
		return this;
	}

	public String getType() {
		return type;
	}

	public JunitTestCaseFailure setType(String type) {
		this.type = type;
		return this;
	}

	public String getStacktrace() {
		return stacktrace;
	}

	public JunitTestCaseFailure setStacktrace(String stacktrace) {
		this.stacktrace = stacktrace;
		return this;
	}
}
