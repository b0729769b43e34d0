// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.model;

public interface ProjectTo extends EntityTo {
}
