// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.function;

public interface Consumer<T> {
    void consume(T value);
}
