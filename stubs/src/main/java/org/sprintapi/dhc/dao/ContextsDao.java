// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.dao;

import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.model.context.ContextTo;

public interface ContextsDao {

    Promise<ContextTo> persist(ContextTo context);

    Promise<Void> patchSelected(String contextName);

    /**
     * The selected context, or none.
     */
    Promise<ContextTo> readSelected();
}
