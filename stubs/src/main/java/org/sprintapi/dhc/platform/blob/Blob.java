// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.platform.blob;

/**
 * Binary content with its media type.
 */
public interface Blob {

    int size();

    String type();

    String name();

    boolean isInferredType();

    boolean isEmpty();
}
