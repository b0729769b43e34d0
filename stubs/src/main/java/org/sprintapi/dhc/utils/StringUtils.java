// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.utils;

import java.util.List;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * "status code" gives "Status code"; null and empty text come back unchanged.
     */
    public static String firstUpper(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static Joiner joiner(List<String> parts) {
        return new Joiner(parts);
    }

    public static class Joiner {
        private final List<String> parts;

        private Joiner(List<String> parts) {
            this.parts = parts;
        }

        public String joinWith(String separator) {
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < parts.size(); i++) {
                if (i > 0) {
                    joined.append(separator);
                }
                joined.append(parts.get(i));
            }
            return joined.toString();
        }
    }
}
