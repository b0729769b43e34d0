// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.uri;

import java.io.Serializable;

public interface UriQueryParamTo extends Serializable {

    String getName();

    String getValue();

    void setValue(String value);

    boolean isEnabled();
}
