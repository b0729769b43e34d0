// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.script;

import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.dao.ContextsDao;
import org.sprintapi.dhc.dao.RepositoryDao;

public interface ScriptService {

    /**
     * The text with each ${...} expression in it replaced by its value; null stays null.
     */
    Promise<String> evaluate(String text, ContextsDao contextsDao, RepositoryDao repositoryDao);
}
