// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.script.runtime;

public interface ScriptValue {

    String asString();
}
