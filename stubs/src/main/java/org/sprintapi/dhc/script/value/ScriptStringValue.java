// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.script.value;

import org.sprintapi.dhc.platform.json.JsonEngine;
import org.sprintapi.dhc.script.runtime.ScriptValue;

public class ScriptStringValue implements ScriptValue {

    private final String value;

    /**
     * A text needs no JSON conversion, so the engine is not kept.
     */
    public ScriptStringValue(String value, JsonEngine jsonEngine) {
        this.value = value;
    }

    @Override
    public String asString() {
        return value;
    }
}
