// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.uri.impl;

import org.sprintapi.dhc.net.uri.UriQueryTo;
import org.sprintapi.dhc.net.uri.UriSchemeTo;
import org.sprintapi.dhc.net.uri.UriTo;

public class UriToImpl implements UriTo {

    private static final long serialVersionUID = 1L;

    private UriSchemeTo scheme;
    private String host;
    private String path;
    private UriQueryTo query;

    @Override
    public UriSchemeTo getScheme() {
        return scheme;
    }

    public void setScheme(UriSchemeTo scheme) {
        this.scheme = scheme;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public UriQueryTo getQuery() {
        return query;
    }

    public void setQuery(UriQueryTo query) {
        this.query = query;
    }
}
