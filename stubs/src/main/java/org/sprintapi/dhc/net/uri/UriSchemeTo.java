// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.uri;

import java.io.Serializable;

public interface UriSchemeTo extends Serializable {

    String getName();

    /**
     * The HTTP version: V09, V10 or V11.
     */
    String getVersion();
}
