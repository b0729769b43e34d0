// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.platform;

public interface RandomValueGenerator {

    /**
     * A number from 0 up to, but not including, max.
     */
    int nextInt(int max);
}
