// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.async;

import org.sprintapi.dhc.async.impl.DeferredImpl;
import org.sprintapi.dhc.function.Consumer;

/**
 * A stream of items that ends with a result: items go to the consumer given at construction, and
 * the close promise settles when the stream is closed.
 */
public class AsyncStreamWithResult<T, R> {

    private final Consumer<? super T> consumer;
    private final Deferred<R> closing = new DeferredImpl<R>();

    public AsyncStreamWithResult(Consumer<? super T> consumer) {
        this.consumer = consumer;
    }

    public void push(T item) {
        consumer.consume(item);
    }

    public void close(R result) {
        closing.resolve(result);
    }

    /**
     * Rejects the close promise with the error, unless the stream is closed already.
     */
    public void closeIfStillOpened(Throwable error) {
        closing.reject(error);
    }

    public Promise<R> closePromise() {
        return closing.promise();
    }
}
