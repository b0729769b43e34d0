// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.platform.json;

public interface JsonArray extends JsonValue {

    Integer size();

    JsonValue get(Integer index);
}
