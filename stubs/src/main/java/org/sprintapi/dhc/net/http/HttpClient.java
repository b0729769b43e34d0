// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.http;

import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.net.http.request.HttpRequestTo;

public interface HttpClient {

    boolean isPending();

    boolean cancel();

    Promise<HttpClientResultTo> send(HttpRequestTo request);
}
