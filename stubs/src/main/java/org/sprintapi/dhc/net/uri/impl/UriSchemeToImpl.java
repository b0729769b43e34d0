// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.uri.impl;

import org.sprintapi.dhc.net.uri.UriSchemeTo;

public class UriSchemeToImpl implements UriSchemeTo {

    private static final long serialVersionUID = 1L;

    private String name;
    private String version;

    /**
     * The scheme of this name over HTTP/1.1.
     */
    public static UriSchemeToImpl valueOf(String name) {
        UriSchemeToImpl scheme = new UriSchemeToImpl();
        scheme.setName(name);
        scheme.setVersion("V11");
        return scheme;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
