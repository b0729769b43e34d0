// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.model.impl;

import org.sprintapi.dhc.model.ProjectTo;

public class ProjecToImpl extends EntityToImpl implements ProjectTo {

    private static final long serialVersionUID = 1L;

    public ProjecToImpl() {
        super(Type.Project);
    }
}
