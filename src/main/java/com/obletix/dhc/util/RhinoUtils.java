package com.obletix.dhc.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * Runs JavaScript in Rhino over one shared scope that holds the Base64, CryptoJS, jsSHA and
 * JSONPath libraries packed in the plugin's jar.
 */
public final class RhinoUtils {

    private static final String[] SCRIPTS = {
        "js/js-base64/base64.js",
        "js/crypto-js/crypto-js.js",
        "js/jssha/src/sha.js",
        "js/JSONPath/lib/jsonpath.js"
    };

    /**
     * JSONPath takes its global from self; jsonPath gives the array of matches, or false when
     * none.
     */
    private static final String PRELUDE = "var self = this;";
    private static final String JSON_PATH_ADAPTER = "function jsonPath(obj, expr, opts) {\n"
        + "  var matches = JSONPath({json: obj, path: expr}); return matches && matches.length ? matches : false; }";

    private static ScriptableObject sharedScope;

    private RhinoUtils() {
    }

    /**
     * Loads the libraries once; later calls do nothing.
     */
    public static synchronized void initializeRhino() {
        if (sharedScope != null) {
            return;
        }
        Context context = enter();
        try {
            ScriptableObject scope = context.initStandardObjects();
            context.evaluateString(scope, PRELUDE, "prelude", 1, null);
            for (String script : SCRIPTS) {
                try (InputStream in = RhinoUtils.class.getClassLoader().getResourceAsStream(script)) {
                    if (in == null) {
                        throw new IllegalStateException("Missing script " + script);
                    }
                    Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                    context.evaluateReader(scope, reader, script, 1, null);
                }
            }
            context.evaluateString(scope, JSON_PATH_ADAPTER, "jsonPath", 1, null);
            sharedScope = scope;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load the JavaScript libraries", e);
        } finally {
            Context.exit();
        }
    }

    /**
     * Formats the script with the arguments, each escaped as the content of a JavaScript string
     * literal, evaluates it and returns its result, unwrapped where it wraps a Java object.
     */
    public static Object execute(String format, String... args) {
        initializeRhino();
        Object[] escaped = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            escaped[i] = escape(args[i]);
        }
        Context context = enter();
        try {
            Scriptable scope = context.newObject(sharedScope);
            scope.setPrototype(sharedScope);
            scope.setParentScope(null);
            Object result = context.evaluateString(scope, String.format(format, escaped), "execute", 1, null);
            return result instanceof Wrapper ? ((Wrapper) result).unwrap() : result;
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context context = Context.enter();
        // Interpreted: the libraries are too large for compiled methods.
        context.setOptimizationLevel(-1);
        context.setLanguageVersion(Context.VERSION_ES6);
        return context;
    }

    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : String.valueOf(text).toCharArray()) {
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
