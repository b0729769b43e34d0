// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.model.context;

import java.util.List;

import org.sprintapi.dhc.model.EntityTo;

/**
 * A named set of variables that fill the expressions of requests.
 */
public interface ContextTo extends EntityTo {

    List<ContextVariableTo> getVariables();

    /**
     * ISO 8601 time of the last change.
     */
    String getLastModified();
}
