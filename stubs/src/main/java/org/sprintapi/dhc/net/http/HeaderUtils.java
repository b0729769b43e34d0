// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.sprintapi.dhc.net.MessageHeaderTo;
import org.sprintapi.dhc.net.request.RequestHeaderTo;

public final class HeaderUtils {

    private static final String CONTENT_TYPE = "Content-Type";

    private HeaderUtils() {
    }

    /**
     * Whether a header of this name, in any case, is in the list; with enabledOnly a disabled one
     * does not count. A null list has none.
     */
    public static boolean hasHeader(List<RequestHeaderTo> headers, String name, boolean enabledOnly) {
        if (headers != null) {
            for (RequestHeaderTo header : headers) {
                if (name.equalsIgnoreCase(header.getName()) && (!enabledOnly || header.isEnabled())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isContentTypeHeader(MessageHeaderTo header) {
        return CONTENT_TYPE.equalsIgnoreCase(header.getName());
    }

    /**
     * The enabled headers of a request.
     */
    public static List<MessageHeaderTo> toMessageHeaderTo(List<RequestHeaderTo> headers) {
        List<MessageHeaderTo> result = new ArrayList<MessageHeaderTo>();
        if (headers != null) {
            for (RequestHeaderTo header : headers) {
                if (header.isEnabled()) {
                    result.add(header);
                }
            }
        }
        return result;
    }

    /**
     * The media type of the first Content-Type header, lower case and without its parameters:
     * "Multipart/Form-Data; boundary=x" gives "multipart/form-data".
     */
    public static Optional<String> getContentTypeMainValue(List<MessageHeaderTo> headers) {
        for (MessageHeaderTo header : headers) {
            if (isContentTypeHeader(header) && header.getValue() != null) {
                return Optional.of(header.getValue().split(";")[0].trim().toLowerCase());
            }
        }
        return Optional.empty();
    }
}
