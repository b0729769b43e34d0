/*
 * Report detail levels: NORMAL hides Debug blocks; VERBOSE shows them plus assertions.
 */
package com.obletix.dhc.junit;

public enum PrintOption {
	NORMAL,
	VERBOSE
}
