// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.model.context.impl;

import java.util.ArrayList;
import java.util.List;

import org.sprintapi.dhc.model.context.ContextTo;
import org.sprintapi.dhc.model.context.ContextVariableTo;
import org.sprintapi.dhc.model.impl.EntityToImpl;

public class ContextToImpl extends EntityToImpl implements ContextTo {

    private static final long serialVersionUID = 1L;

    private List<ContextVariableTo> variables = new ArrayList<ContextVariableTo>();
    private String lastModified;

    public ContextToImpl() {
        super(Type.Context);
    }

    @Override
    public List<ContextVariableTo> getVariables() {
        return variables;
    }

    public void setVariables(List<ContextVariableTo> variables) {
        this.variables = variables;
    }

    @Override
    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }
}
