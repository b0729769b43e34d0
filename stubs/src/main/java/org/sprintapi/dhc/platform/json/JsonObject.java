// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.platform.json;

public interface JsonObject extends JsonValue {

    JsonValue get(String name);

    JsonObject put(String name, JsonValue value);
}
