// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.function;

public interface BiFunction<A, B, R> {
    R apply(A first, B second);
}
