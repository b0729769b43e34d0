// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.model.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.sprintapi.dhc.model.EntityTo;

/**
 * What every entity of an export holds. The parent is linked by ImportParserImpl, not read.
 */
public abstract class EntityToImpl implements EntityTo {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private Type type;
    private EntityTo parent;

    protected EntityToImpl(Type type) {
        this.type = type;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public EntityTo getParent() {
        return parent;
    }

    @JsonIgnore
    public void setParent(EntityTo parent) {
        this.parent = parent;
    }
}
