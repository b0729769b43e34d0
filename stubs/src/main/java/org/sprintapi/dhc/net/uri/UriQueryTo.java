// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.uri;

import java.io.Serializable;
import java.util.List;

public interface UriQueryTo extends Serializable {

    List<UriQueryParamTo> getItems();
}
