// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.http.response.impl;

import java.util.List;

import org.sprintapi.dhc.net.MessageHeaderTo;
import org.sprintapi.dhc.net.http.response.HttpResponseTo;
import org.sprintapi.dhc.net.http.response.HttpStatusTo;
import org.sprintapi.dhc.net.response.ResponseBodyTo;

public class HttpResponseToImpl implements HttpResponseTo {

    private HttpStatusTo status;
    private List<MessageHeaderTo> headers;
    private ResponseBodyTo body;

    @Override
    public HttpStatusTo getStatus() {
        return status;
    }

    @Override
    public void setStatus(HttpStatusTo status) {
        this.status = status;
    }

    @Override
    public List<MessageHeaderTo> getHeaders() {
        return headers;
    }

    @Override
    public void setHeaders(List<MessageHeaderTo> headers) {
        this.headers = headers;
    }

    @Override
    public ResponseBodyTo getBody() {
        return body;
    }

    @Override
    public void setBody(ResponseBodyTo body) {
        this.body = body;
    }
}
