// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.async;

/**
 * Called with a promise's value or error. A returned promise is waited for; any other value
 * becomes the value of the promise that then or onError returned.
 */
public interface PromiseHandler<T> {
    Object on(T value);
}
