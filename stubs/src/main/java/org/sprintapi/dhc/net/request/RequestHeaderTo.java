// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.request;

import org.sprintapi.dhc.net.MessageHeaderTo;

public interface RequestHeaderTo extends MessageHeaderTo {

    void setName(String name);

    void setValue(String value);

    boolean isEnabled();
}
