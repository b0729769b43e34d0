// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.http.request;

import java.io.Serializable;

public interface HttpMethodDefinition extends Serializable {

    String getName();

    /**
     * Whether the method sends a body.
     */
    boolean isRequestBody();
}
