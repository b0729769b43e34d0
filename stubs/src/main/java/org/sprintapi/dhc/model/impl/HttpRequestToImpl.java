// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.model.impl;

import java.util.ArrayList;
import java.util.List;

import org.sprintapi.dhc.net.http.request.HttpMethodDefinition;
import org.sprintapi.dhc.net.http.request.HttpRequestTo;
import org.sprintapi.dhc.net.request.RequestBodyTo;
import org.sprintapi.dhc.net.request.RequestHeaderTo;
import org.sprintapi.dhc.net.uri.UriTo;
import org.sprintapi.dhc.tests.asserts.AssertionTo;

public class HttpRequestToImpl extends EntityToImpl implements HttpRequestTo {

    private static final long serialVersionUID = 1L;

    private HttpMethodDefinition method;
    private UriTo uri;
    private List<RequestHeaderTo> headers = new ArrayList<RequestHeaderTo>();
    private RequestBodyTo body;
    private List<AssertionTo> assertions = new ArrayList<AssertionTo>();

    public HttpRequestToImpl() {
        super(Type.Request);
    }

    @Override
    public HttpMethodDefinition getMethod() {
        return method;
    }

    public void setMethod(HttpMethodDefinition method) {
        this.method = method;
    }

    @Override
    public UriTo getUri() {
        return uri;
    }

    public void setUri(UriTo uri) {
        this.uri = uri;
    }

    @Override
    public List<RequestHeaderTo> getHeaders() {
        return headers;
    }

    public void setHeaders(List<RequestHeaderTo> headers) {
        this.headers = headers;
    }

    @Override
    public RequestBodyTo getBody() {
        return body;
    }

    public void setBody(RequestBodyTo body) {
        this.body = body;
    }

    @Override
    public List<AssertionTo> getAssertions() {
        return assertions;
    }

    public void setAssertions(List<AssertionTo> assertions) {
        this.assertions = assertions;
    }
}
