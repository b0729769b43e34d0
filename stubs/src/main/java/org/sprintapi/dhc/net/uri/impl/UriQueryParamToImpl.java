// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.uri.impl;

import org.sprintapi.dhc.net.uri.UriQueryParamTo;

public class UriQueryParamToImpl implements UriQueryParamTo {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
    private boolean enabled = true;

    @Override
    public String getName() {
        return name;
    }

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
