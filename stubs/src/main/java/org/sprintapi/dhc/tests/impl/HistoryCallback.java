// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.tests.impl;

import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.net.http.HttpClientResultTo;
import org.sprintapi.dhc.net.http.request.HttpRequestTo;

/**
 * Told of each exchange of a test run, before its assertions are checked.
 */
public interface HistoryCallback {

    Promise<Void> onRequestComplete(String id, HttpRequestTo origin, HttpClientResultTo result);
}
