// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.utils;

import java.math.BigDecimal;

import org.sprintapi.dhc.net.MessageHeaderTo;
import org.sprintapi.dhc.net.http.response.HttpResponseTo;
import org.sprintapi.dhc.net.response.ResponseBodyTo;
import org.sprintapi.dhc.platform.blob.BlobReader;
import org.sprintapi.dhc.platform.json.JsonArray;
import org.sprintapi.dhc.platform.json.JsonEngine;
import org.sprintapi.dhc.platform.json.JsonException;
import org.sprintapi.dhc.platform.json.JsonValue;

/**
 * Reads the parts of a response as text, for expressions and assertions alike.
 */
public final class ResponseUtils {

    private ResponseUtils() {
    }

    /**
     * The value of the first header of that name, in any case, or null.
     */
    public static String header(HttpResponseTo response, String name) {
        if (response.getHeaders() != null) {
            for (MessageHeaderTo header : response.getHeaders()) {
                if (header.getName().equalsIgnoreCase(name)) {
                    return header.getValue();
                }
            }
        }
        return null;
    }

    /**
     * The body as text, or null when there is none.
     */
    public static String bodyText(ResponseBodyTo body, BlobReader blobReader) {
        final Holder<String> text = Holder.empty();
        if (body != null && body.getBlob() != null) {
            blobReader.readAsText(body.getBlob(), new BlobReader.Handler<String>() {
                @Override
                public void onLoaded(String content) {
                    text.value = content;
                }

                @Override
                public void onError(Object error) {
                    // an unreadable body counts as none
                }
            });
        }
        return text.value;
    }

    /**
     * The first value that the JSONPath expression selects in the JSON text, as text: strings as
     * they are, numbers without trailing zeros, objects and arrays as JSON. Null when nothing
     * matches.
     */
    public static String firstJsonMatch(JsonEngine jsonEngine, String json, String path) throws JsonException {
        JsonArray matches = jsonEngine.jsonPath(jsonEngine.fromJson(json), path).isArray();
        if (matches == null || matches.size() == 0) {
            return null;
        }
        JsonValue match = matches.get(0);
        if (match == null) {
            return "null";
        } else if (match.isString() != null) {
            return match.isString().stringValue();
        } else if (match.isNumber() != null) {
            return BigDecimal.valueOf(match.isNumber().doubleValue()).stripTrailingZeros().toPlainString();
        } else if (match.isBoolean() != null) {
            return String.valueOf(match.isBoolean().booleanValue());
        }
        return jsonEngine.toJson(match);
    }
}
