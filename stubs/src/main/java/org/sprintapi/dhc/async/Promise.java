// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.async;

import org.sprintapi.dhc.function.Consumer;
import org.sprintapi.dhc.function.Function;

/**
 * A value that comes later. Callbacks run at once when the promise is already settled, otherwise
 * when it settles, on the thread that settles it. Each method returns a new promise; an exception
 * thrown by a callback rejects it.
 */
public interface Promise<T> {

    boolean isDone();

    Promise<T> doOnResolve(Consumer<? super T> consumer);

    Promise<T> doOnReject(Consumer<Throwable> consumer);

    <R> Promise<R> map(Function<? super T, R> function);

    <R> Promise<R> flatMap(Function<? super T, Promise<R>> function);

    Promise<Object> then(PromiseHandler<? super T> handler);

    Promise<Object> onError(PromiseHandler<Throwable> handler);

    Promise<Void> castToVoidPromise();
}
