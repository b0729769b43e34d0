// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.request.impl;

import org.sprintapi.dhc.net.request.RequestHeaderTo;

public class RequestHeaderToImpl implements RequestHeaderTo {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
    private boolean enabled = true;

    public RequestHeaderToImpl() {
    }

    public RequestHeaderToImpl(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
