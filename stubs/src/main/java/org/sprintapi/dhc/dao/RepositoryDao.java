// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.dao;

import java.util.List;

import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.model.EntityTo;

public interface RepositoryDao {

    /**
     * The children of the parent (top-level entities for null) of that type (any for null).
     */
    Promise<List<EntityTo>> filter(EntityTo.Type type, EntityTo parent);
}
