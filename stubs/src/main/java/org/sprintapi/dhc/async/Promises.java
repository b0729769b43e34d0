// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.async;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.sprintapi.dhc.async.impl.DeferredImpl;
import org.sprintapi.dhc.function.Consumer;
import org.sprintapi.dhc.utils.Holder;

public final class Promises {

    private Promises() {
    }

    public static <T> Promise<T> of() {
        return of(null);
    }

    public static <T> Promise<T> of(T value) {
        Deferred<T> deferred = new DeferredImpl<T>();
        deferred.resolve(value);
        return deferred.promise();
    }

    public static <T> Promise<T> when(T value) {
        return of(value);
    }

    /**
     * The value of a settled promise. A rejected one throws its error, wrapped unless it is
     * unchecked; a pending one throws IllegalStateException.
     */
    public static <T> T getNow(Promise<T> promise) {
        final Holder<T> value = Holder.empty();
        final Holder<Throwable> error = Holder.empty();
        promise.doOnResolve(new Consumer<T>() {
            @Override
            public void consume(T resolved) {
                value.value = resolved;
            }
        }).doOnReject(new Consumer<Throwable>() {
            @Override
            public void consume(Throwable rejected) {
                error.value = rejected;
            }
        });
        if (!promise.isDone()) {
            throw new IllegalStateException("The promise has not settled");
        }
        if (error.value instanceof RuntimeException) {
            throw (RuntimeException) error.value;
        }
        if (!error.isEmpty()) {
            throw new IllegalStateException(error.value);
        }
        return value.value;
    }

    /**
     * Resolves with the values in the order of the promises once all have resolved, or rejects
     * with the first error.
     */
    @SuppressWarnings("unchecked")
    public static <T> Promise<List<T>> all(List<Promise<T>> promises) {
        final Deferred<List<T>> deferred = new DeferredImpl<List<T>>();
        final Object[] values = new Object[promises.size()];
        final int[] pending = {promises.size()};
        for (int i = 0; i < promises.size(); i++) {
            final int index = i;
            promises.get(i).doOnResolve(new Consumer<T>() {
                @Override
                public void consume(T value) {
                    values[index] = value;
                    if (--pending[0] == 0) {
                        deferred.resolve(new ArrayList<T>((List<T>) Arrays.asList(values)));
                    }
                }
            }).doOnReject(new Consumer<Throwable>() {
                @Override
                public void consume(Throwable error) {
                    deferred.reject(error);
                }
            });
        }
        if (promises.isEmpty()) {
            deferred.resolve(new ArrayList<T>());
        }
        return deferred.promise();
    }
}
