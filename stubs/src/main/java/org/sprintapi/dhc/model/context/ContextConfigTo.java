// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.model.context;

public interface ContextConfigTo {

    String getSelectedContextName();

    void setSelectedContextName(String name);
}
