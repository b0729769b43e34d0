// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.tests.asserts;

import java.util.List;

import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.dao.ContextsDao;
import org.sprintapi.dhc.dao.RepositoryDao;
import org.sprintapi.dhc.net.http.response.HttpResponseTo;

public interface AssertionEngine {

    /**
     * The results of the enabled assertions against the response, in their order.
     */
    Promise<List<AssertionResultTo>> evaluate(List<AssertionTo> assertions, HttpResponseTo response,
                                              ContextsDao contextsDao, RepositoryDao repositoryDao);
}
