// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.sprintapi.dhc.utils.StringUtils;

public final class UriUtils {

    public enum SchemePrintOption {
        /**
         * A URI without a scheme prints as http.
         */
        PRINT_SCHEME_DEFAULT_HTTP
    }

    private UriUtils() {
    }

    /**
     * Prints scheme://host/path?query, the enabled query items URL-encoded in UTF-8.
     */
    public static String printUri(UriTo uri, SchemePrintOption option) {
        StringBuilder printed = new StringBuilder();
        String scheme = uri.getScheme() == null || StringUtils.isBlank(uri.getScheme().getName())
                ? "http" : uri.getScheme().getName();
        printed.append(scheme).append("://").append(uri.getHost() == null ? "" : uri.getHost());
        String path = uri.getPath();
        if (!StringUtils.isBlank(path)) {
            printed.append(path.startsWith("/") ? "" : "/").append(path);
        }
        if (uri.getQuery() != null && uri.getQuery().getItems() != null) {
            char separator = '?';
            for (UriQueryParamTo item : uri.getQuery().getItems()) {
                if (item.isEnabled()) {
                    printed.append(separator).append(encode(item.getName()));
                    if (item.getValue() != null) {
                        printed.append('=').append(encode(item.getValue()));
                    }
                    separator = '&';
                }
            }
        }
        return printed.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
