// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.http.request;

import java.util.List;

import org.sprintapi.dhc.model.EntityTo;
import org.sprintapi.dhc.net.request.RequestBodyTo;
import org.sprintapi.dhc.net.request.RequestHeaderTo;
import org.sprintapi.dhc.net.uri.UriTo;
import org.sprintapi.dhc.tests.asserts.AssertionTo;

public interface HttpRequestTo extends EntityTo {

    HttpMethodDefinition getMethod();

    UriTo getUri();

    List<RequestHeaderTo> getHeaders();

    RequestBodyTo getBody();

    List<AssertionTo> getAssertions();
}
