// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.http.response;

import java.util.List;

import org.sprintapi.dhc.net.MessageHeaderTo;
import org.sprintapi.dhc.net.response.ResponseBodyTo;

public interface HttpResponseTo {

    HttpStatusTo getStatus();

    void setStatus(HttpStatusTo status);

    List<MessageHeaderTo> getHeaders();

    void setHeaders(List<MessageHeaderTo> headers);

    ResponseBodyTo getBody();

    void setBody(ResponseBodyTo body);
}
