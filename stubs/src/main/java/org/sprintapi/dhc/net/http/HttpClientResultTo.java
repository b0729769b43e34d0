// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.http;

import java.util.Date;

import org.sprintapi.dhc.net.http.request.HttpRequestTo;
import org.sprintapi.dhc.net.http.response.HttpResponseTo;

/**
 * One exchange: the request as sent, the response, and when each happened.
 */
public interface HttpClientResultTo {

    HttpRequestTo getRequest();

    HttpResponseTo getResponse();

    Date getRequestSent();

    Date getResponseReceived();
}
