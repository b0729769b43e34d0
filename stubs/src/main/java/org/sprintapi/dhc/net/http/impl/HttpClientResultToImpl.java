// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.http.impl;

import java.util.Date;
import java.util.List;

import org.sprintapi.dhc.net.MessageHeaderTo;
import org.sprintapi.dhc.net.http.HttpClientResultTo;
import org.sprintapi.dhc.net.http.request.HttpRequestTo;
import org.sprintapi.dhc.net.http.response.HttpResponseTo;

public class HttpClientResultToImpl implements HttpClientResultTo {

    private HttpRequestTo request;
    private HttpResponseTo response;
    private Date requestSent;
    private Date responseReceived;
    private String uri;
    private List<MessageHeaderTo> requestHeaders;

    @Override
    public HttpRequestTo getRequest() {
        return request;
    }

    public void setRequest(HttpRequestTo request) {
        this.request = request;
    }

    @Override
    public HttpResponseTo getResponse() {
        return response;
    }

    public void setResponse(HttpResponseTo response) {
        this.response = response;
    }

    @Override
    public Date getRequestSent() {
        return requestSent;
    }

    public void setRequestSend(Date requestSent) {
        this.requestSent = requestSent;
    }

    @Override
    public Date getResponseReceived() {
        return responseReceived;
    }

    public void setResponseReceived(Date responseReceived) {
        this.responseReceived = responseReceived;
    }

    /**
     * The URI as sent.
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * The headers as they went on the wire, defaults and cookies included.
     */
    public void setRequestHeaders(List<MessageHeaderTo> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }
}
