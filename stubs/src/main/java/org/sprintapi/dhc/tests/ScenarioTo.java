// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.tests;

import java.util.List;

import org.sprintapi.dhc.model.EntityTo;
import org.sprintapi.dhc.net.http.request.HttpRequestTo;

/**
 * A test case: requests that run in the order of their names in the request order.
 */
public interface ScenarioTo extends EntityTo {

    List<String> getRequestOrder();

    List<HttpRequestTo> getHttpRequests();

    void setHttpRequests(List<HttpRequestTo> httpRequests);
}
