// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.uri;

import java.io.Serializable;

public interface UriTo extends Serializable {

    UriSchemeTo getScheme();

    /**
     * The host, with the port where one is given: "localhost:8080".
     */
    String getHost();

    void setHost(String host);

    String getPath();

    void setPath(String path);

    UriQueryTo getQuery();
}
