// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.platform.json;

public interface JsonEngine {

    JsonValue fromJson(String json) throws JsonException;

    <T> T fromJson(String json, Class<T> clazz) throws JsonException;

    String toJson(JsonValue value);

    /**
     * The matches of a JSONPath expression as a JsonArray, or false when nothing matches.
     */
    JsonValue jsonPath(JsonValue value, String selector) throws JsonException;

    JsonString newJsonString(String string);

    JsonObject newJsonObject();

    JsonArray newJsonArray();

    JsonNumber newJsonNumber(double value);
}
