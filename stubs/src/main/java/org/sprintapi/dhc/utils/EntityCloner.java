// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.utils;

import org.sprintapi.dhc.model.EntityTo;

/**
 * Deep copies of entities, through the cloner that the host program sets.
 */
public abstract class EntityCloner {

    public static EntityCloner ENTITY_CLONER;

    public abstract <T extends EntityTo> T clone(T entity);
}
