// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net;

import java.io.Serializable;

public interface MessageHeaderTo extends Serializable {

    String getName();

    String getValue();
}
