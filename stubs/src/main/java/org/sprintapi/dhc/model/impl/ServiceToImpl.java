// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.model.impl;

import org.sprintapi.dhc.model.ServiceTo;

public class ServiceToImpl extends EntityToImpl implements ServiceTo {

    private static final long serialVersionUID = 1L;

    public ServiceToImpl() {
        super(Type.Service);
    }
}
