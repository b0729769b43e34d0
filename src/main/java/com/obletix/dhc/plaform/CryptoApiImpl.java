/*
 * Supplies AES, HMAC, MD5 and hash operations to AbstractCryptoImpl. Each method builds a
 * JavaScript call to CryptoJS or jsSHA, formats its arguments into quoted string literals,
 * evaluates the call through RhinoUtils, and returns the result's toString.
 */
package com.obletix.dhc.plaform;

import com.obletix.dhc.util.RhinoUtils;

import org.sprintapi.dhc.platform.crypto.AbstractCryptoImpl;

/**
 * Cryptographic primitives evaluated through the Rhino JavaScript engine.
 */
public class CryptoApiImpl extends AbstractCryptoImpl {

	@Override
	protected String encryptAES(final String message, final String password) {
		// The trailing toString turns the CryptoJS cipher object into text inside the script,
		// before it reaches Java.
		return RhinoUtils.execute("CryptoJS.AES.encrypt(\"%s\", \"%s\").toString()", message, password).toString();
	}

	@Override
	protected String decryptAES(final String cipherText, final String password) {
		// toString(CryptoJS.enc.Utf8) decodes the decrypted bytes as UTF-8 text; with no encoder,
		// CryptoJS would return hex.
		return RhinoUtils.execute("CryptoJS.AES.decrypt(\"%s\", \"%s\").toString(CryptoJS.enc.Utf8)", cipherText, password)
				.toString();
	}

	@Override
	protected String getHMAC(final String key, final String message, final String digest, final String format) {
		// The format arguments are reordered from the parameter list. The message goes to the
		// jsSHA constructor and the key goes to getHMAC.
		return RhinoUtils.execute("new jsSHA(\"%s\", \"TEXT\").getHMAC(\"%s\", \"TEXT\", \"%s\", \"%s\")", message, key,
				digest, format).toString();
	}

	@Override
	public String md5(final String message) {
		// Concatenating with an empty string coerces the CryptoJS digest object to its default
		// string form.
		return RhinoUtils.execute("\"\" + CryptoJS.MD5(\"%s\")", message).toString();
	}
	
	@Override
	public String getHash(final String message, final String digest, final String format) {
		// The round count is passed unquoted through %s, so jsSHA receives the number 1 rather
		// than a string.
		final int numberOfRounds = 1;
		return RhinoUtils
				.execute("new jsSHA(\"%s\", \"TEXT\").getHash(\"%s\", \"%s\", %s)", message, digest, format, "" + numberOfRounds)
				.toString();
	}
 
}
