// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.http.response;

import java.io.Serializable;

public interface HttpStatusTo extends Serializable {

    Integer getCode();

    void setCode(Integer code);

    String getMessage();

    void setMessage(String message);
}
