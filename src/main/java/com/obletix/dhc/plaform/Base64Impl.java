/*
 * Implements Base64 encoding and decoding by formatting the input into a quoted argument of a
 * Base64 script call, evaluating it in Rhino, and converting the result to a String.
 */
package com.obletix.dhc.plaform;

import com.obletix.dhc.util.RhinoUtils;

import org.sprintapi.dhc.platform.Base64;

public class Base64Impl  implements Base64{
	
	@Override
	public String encode(final String rawString){
		return RhinoUtils.execute("Base64.encode(\"%s\")", rawString).toString();
	}
	
	@Override
	public String decode(final String encodedString){
		return RhinoUtils.execute("Base64.decode(\"%s\")", encodedString).toString();
	}

}
