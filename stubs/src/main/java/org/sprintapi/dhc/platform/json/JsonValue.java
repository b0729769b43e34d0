// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.platform.json;

/**
 * A JSON value. Each isX method returns the value as that kind, or null when it is another kind.
 */
public interface JsonValue {

    JsonObject isObject();

    JsonArray isArray();

    JsonString isString();

    JsonBoolean isBoolean();

    JsonNumber isNumber();
}
