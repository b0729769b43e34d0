// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.platform.json;

public interface JsonString extends JsonValue {

    String stringValue();
}
