// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.model;

import java.io.Serializable;

/**
 * A node of the exported tree: a project, service, scenario, request or context.
 */
public interface EntityTo extends Serializable {

    enum Type {
        Project, Service, Scenario, Request, Context
    }

    String getId();

    void setId(String id);

    String getName();

    Type getType();

    EntityTo getParent();
}
