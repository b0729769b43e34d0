// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.async;

/**
 * The settling side of a promise. Only the first resolve or reject counts.
 */
public interface Deferred<T> {

    void resolve();

    void resolve(T value);

    void reject(Throwable error);

    PromiseHandler<Throwable> rejector();

    Promise<T> promise();
}
