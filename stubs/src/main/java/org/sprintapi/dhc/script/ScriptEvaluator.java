// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.script;

import java.util.ArrayList;
import java.util.List;

import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.async.Promises;
import org.sprintapi.dhc.dao.ContextsDao;
import org.sprintapi.dhc.dao.RepositoryDao;
import org.sprintapi.dhc.function.Function;
import org.sprintapi.dhc.log.LogService;
import org.sprintapi.dhc.model.context.ContextTo;
import org.sprintapi.dhc.model.context.ContextVariableTo;
import org.sprintapi.dhc.net.http.response.HttpResponseTo;
import org.sprintapi.dhc.net.response.ResponseBodyTo;
import org.sprintapi.dhc.platform.Base64;
import org.sprintapi.dhc.platform.CryptoApi;
import org.sprintapi.dhc.platform.RandomValueGenerator;
import org.sprintapi.dhc.platform.blob.BlobReader;
import org.sprintapi.dhc.platform.json.JsonEngine;
import org.sprintapi.dhc.script.runtime.ScriptValue;
import org.sprintapi.dhc.script.value.ScriptStringValue;
import org.sprintapi.dhc.utils.ResponseUtils;

/**
 * Evaluates the ${...} expressions of a text. An expression is a variable name, a "quoted" text,
 * a number or a function call whose arguments are expressions. An expression that cannot be
 * resolved stays in the text as written.
 */
public class ScriptEvaluator implements ScriptService {

    private final Base64 base64;
    private final CryptoApi crypto;
    private final JsonEngine jsonEngine;
    private final RandomValueGenerator randomValueGenerator;
    private final BlobReader blobReader;
    private final LogService logService;
    private final Function<String, Promise<HttpResponseTo>> lastResponse;
    private final Function<ResponseBodyTo, Promise<ResponseBodyTo>> responseBody;

    /**
     * lastResponse gives the last response of a request by its id, responseBody the full body of
     * a response.
     */
    public ScriptEvaluator(Base64 base64, CryptoApi crypto, JsonEngine jsonEngine,
                           RandomValueGenerator randomValueGenerator, BlobReader blobReader, LogService logService,
                           Function<String, Promise<HttpResponseTo>> lastResponse,
                           Function<ResponseBodyTo, Promise<ResponseBodyTo>> responseBody) {
        this.base64 = base64;
        this.crypto = crypto;
        this.jsonEngine = jsonEngine;
        this.randomValueGenerator = randomValueGenerator;
        this.blobReader = blobReader;
        this.logService = logService;
        this.lastResponse = lastResponse;
        this.responseBody = responseBody;
    }

    @Override
    public Promise<String> evaluate(String text, ContextsDao contextsDao, RepositoryDao repositoryDao) {
        if (text == null) {
            return Promises.of();
        }
        StringBuilder result = new StringBuilder();
        int from = 0;
        int start;
        while ((start = text.indexOf("${", from)) >= 0) {
            int end = new Parser(text, start + 2).closingBrace();
            if (end < 0) {
                break;
            }
            String value = null;
            try {
                Parser parser = new Parser(text.substring(start + 2, end), 0);
                value = parser.expression(contextsDao, repositoryDao);
                value = parser.atEnd() ? value : null;
            } catch (Exception e) {
                logService.debug(ScriptEvaluator.class, "Cannot evaluate " + text.substring(start, end + 1) + ": " + e);
            }
            result.append(text, from, start).append(value != null ? value : text.substring(start, end + 1));
            from = end + 1;
        }
        return Promises.of(result.append(text.substring(from)).toString());
    }

    /**
     * The enabled variable of that name in the selected context, or none.
     */
    public Promise<ScriptValue> getVariable(final String path, ContextsDao contextDao, RepositoryDao repositoryDao) {
        return contextDao.readSelected().map(new Function<ContextTo, ScriptValue>() {
            @Override
            public ScriptValue apply(ContextTo context) {
                if (context != null && context.getVariables() != null) {
                    for (ContextVariableTo variable : context.getVariables()) {
                        if (variable.isEnabled() && path.equals(variable.getName())) {
                            return new ScriptStringValue(variable.getValue(), jsonEngine);
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * The value of a function, or null when it is unknown or takes other arguments.
     */
    private String call(String name, List<String> args) throws Exception {
        int count = args.size();
        if (count == 1 && name.equals("base64")) {
            return base64.encode(args.get(0));
        } else if (count == 1 && name.equals("base64Decode")) {
            return base64.decode(args.get(0));
        } else if (count == 1 && name.equals("md5")) {
            return crypto.md5(args.get(0));
        } else if (count == 2 && name.equals("hash")) {
            return crypto.getHash(args.get(0), args.get(1), "HEX");
        } else if (count == 3 && name.equals("hmac")) {
            return crypto.hmac(args.get(0), args.get(1), args.get(2));
        } else if (count == 2 && name.equals("encrypt")) {
            return crypto.encrypt(args.get(0), args.get(1));
        } else if (count == 2 && name.equals("decrypt")) {
            return crypto.decrypt(args.get(0), args.get(1));
        } else if (count == 1 && name.equals("random")) {
            return String.valueOf(randomValueGenerator.nextInt(Integer.parseInt(args.get(0))));
        } else if ((count == 2 || count == 3) && name.equals("response")) {
            return response(args.get(0), args.get(1), count == 3 ? args.get(2) : null);
        }
        return null;
    }

    /**
     * From the last response of a request: "status", "header" with a name, or "body" with an
     * optional JSONPath expression.
     */
    private String response(String requestId, String part, String path) throws Exception {
        HttpResponseTo response = Promises.getNow(lastResponse.apply(requestId));
        if (response == null) {
            return null;
        } else if (part.equals("status") && path == null) {
            return String.valueOf(response.getStatus().getCode());
        } else if (part.equals("header") && path != null) {
            return ResponseUtils.header(response, path);
        } else if (part.equals("body")) {
            String body = ResponseUtils.bodyText(Promises.getNow(responseBody.apply(response.getBody())), blobReader);
            return body == null || path == null ? body : ResponseUtils.firstJsonMatch(jsonEngine, body, path);
        }
        return null;
    }

    /**
     * Reads one expression from its text; each method returns null for what cannot be resolved.
     */
    private class Parser {
        private final String text;
        private int position;

        Parser(String text, int position) {
            this.text = text;
            this.position = position;
        }

        /**
         * The position of the brace that ends the expression, outside quotes, or -1.
         */
        int closingBrace() {
            for (; position < text.length(); position++) {
                char c = text.charAt(position);
                if (c == '}') {
                    return position;
                } else if (c == '"' || c == '\'') {
                    quoted();
                    position--;
                }
            }
            return -1;
        }

        boolean atEnd() {
            skipSpaces();
            return position == text.length();
        }

        String expression(ContextsDao contextsDao, RepositoryDao repositoryDao) throws Exception {
            skipSpaces();
            if (atEnd()) {
                return null;
            }
            char c = text.charAt(position);
            if (c == '"' || c == '\'') {
                return quoted();
            }
            int start = position;
            while (position < text.length() && (Character.isLetterOrDigit(text.charAt(position))
                    || "_.-".indexOf(text.charAt(position)) >= 0)) {
                position++;
            }
            String word = text.substring(start, position);
            if (word.isEmpty()) {
                return null;
            } else if (Character.isDigit(c) || c == '-') {
                return word;
            }
            skipSpaces();
            if (position < text.length() && text.charAt(position) == '(') {
                return call(word, arguments(contextsDao, repositoryDao));
            }
            ScriptValue value = Promises.getNow(getVariable(word, contextsDao, repositoryDao));
            return value == null ? null : value.asString();
        }

        /**
         * The arguments from "(" to ")"; null when one of them cannot be resolved.
         */
        private List<String> arguments(ContextsDao contextsDao, RepositoryDao repositoryDao) throws Exception {
            List<String> args = new ArrayList<String>();
            position++;
            skipSpaces();
            if (position < text.length() && text.charAt(position) == ')') {
                position++;
                return args;
            }
            while (position < text.length()) {
                String arg = expression(contextsDao, repositoryDao);
                if (arg == null) {
                    throw new IllegalArgumentException("Unresolved argument in " + text);
                }
                args.add(arg);
                skipSpaces();
                char c = position < text.length() ? text.charAt(position++) : ' ';
                if (c == ')') {
                    return args;
                } else if (c != ',') {
                    break;
                }
            }
            throw new IllegalArgumentException("Malformed arguments in " + text);
        }

        /**
         * The text between the quotes at the position, a backslash escaping the next character.
         */
        private String quoted() {
            char quote = text.charAt(position++);
            StringBuilder value = new StringBuilder();
            while (position < text.length() && text.charAt(position) != quote) {
                if (text.charAt(position) == '\\' && position + 1 < text.length()) {
                    position++;
                }
                value.append(text.charAt(position++));
            }
            position++;
            return value.toString();
        }

        private void skipSpaces() {
            while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
                position++;
            }
        }
    }
}
