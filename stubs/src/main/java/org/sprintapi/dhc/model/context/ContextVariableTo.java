// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.model.context;

import java.io.Serializable;

public interface ContextVariableTo extends Serializable {

    String getName();

    String getValue();

    boolean isEnabled();
}
