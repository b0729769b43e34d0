// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.async.impl;

import java.util.ArrayList;
import java.util.List;

import org.sprintapi.dhc.async.Deferred;
import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.async.PromiseHandler;
import org.sprintapi.dhc.function.Consumer;
import org.sprintapi.dhc.function.Function;

/**
 * A deferred whose promise settles synchronously: listeners run on the thread that resolves or
 * rejects it, or at once when it has already settled.
 */
public class DeferredImpl<T> implements Deferred<T> {

    private enum State { PENDING, RESOLVED, REJECTED }

    private State state = State.PENDING;
    private T value;
    private Throwable error;
    private final List<Runnable> listeners = new ArrayList<Runnable>();
    private final Promise<T> promise = new PromiseImpl();

    @Override
    public void resolve() {
        resolve(null);
    }

    @Override
    public void resolve(T value) {
        if (state == State.PENDING) {
            this.value = value;
            settle(State.RESOLVED);
        }
    }

    @Override
    public void reject(Throwable error) {
        if (state == State.PENDING) {
            this.error = error;
            settle(State.REJECTED);
        }
    }

    @Override
    public PromiseHandler<Throwable> rejector() {
        return new PromiseHandler<Throwable>() {
            @Override
            public Object on(Throwable error) {
                reject(error);
                return null;
            }
        };
    }

    @Override
    public Promise<T> promise() {
        return promise;
    }

    private void settle(State state) {
        this.state = state;
        List<Runnable> toRun = new ArrayList<Runnable>(listeners);
        listeners.clear();
        for (Runnable listener : toRun) {
            listener.run();
        }
    }

    /**
     * Settles the returned promise with what a handler gave: a promise is followed, any other
     * value resolves it.
     */
    @SuppressWarnings("unchecked")
    private static <R> void adopt(Object result, final Deferred<R> target) {
        if (result instanceof Promise) {
            ((Promise<R>) result).doOnResolve(new Consumer<R>() {
                @Override
                public void consume(R value) {
                    target.resolve(value);
                }
            }).doOnReject(new Consumer<Throwable>() {
                @Override
                public void consume(Throwable error) {
                    target.reject(error);
                }
            });
        } else {
            target.resolve((R) result);
        }
    }

    private class PromiseImpl implements Promise<T> {

        /**
         * Runs onValue or onError once this promise settles and settles the returned promise with
         * its result; a null handler passes the value or the error on unchanged.
         */
        private <R> Promise<R> chain(final PromiseHandler<? super T> onValue, final PromiseHandler<Throwable> onError) {
            final DeferredImpl<R> next = new DeferredImpl<R>();
            Runnable listener = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (state == State.RESOLVED) {
                            adopt(onValue == null ? value : onValue.on(value), next);
                        } else if (onError == null) {
                            next.reject(error);
                        } else {
                            adopt(onError.on(error), next);
                        }
                    } catch (Throwable thrown) {
                        next.reject(thrown);
                    }
                }
            };
            if (state == State.PENDING) {
                listeners.add(listener);
            } else {
                listener.run();
            }
            return next.promise();
        }

        @Override
        public boolean isDone() {
            return state != State.PENDING;
        }

        @Override
        public Promise<T> doOnResolve(final Consumer<? super T> consumer) {
            return chain(new PromiseHandler<T>() {
                @Override
                public Object on(T value) {
                    consumer.consume(value);
                    return value;
                }
            }, null);
        }

        @Override
        public Promise<T> doOnReject(final Consumer<Throwable> consumer) {
            return chain(null, new PromiseHandler<Throwable>() {
                @Override
                public Object on(Throwable error) {
                    consumer.consume(error);
                    DeferredImpl<T> rejected = new DeferredImpl<T>();
                    rejected.reject(error);
                    return rejected.promise();
                }
            });
        }

        @Override
        public <R> Promise<R> map(final Function<? super T, R> function) {
            return chain(new PromiseHandler<T>() {
                @Override
                public Object on(T value) {
                    DeferredImpl<R> mapped = new DeferredImpl<R>();
                    mapped.resolve(function.apply(value));
                    return mapped.promise();
                }
            }, null);
        }

        @Override
        public <R> Promise<R> flatMap(final Function<? super T, Promise<R>> function) {
            return chain(new PromiseHandler<T>() {
                @Override
                public Object on(T value) {
                    return function.apply(value);
                }
            }, null);
        }

        @Override
        public Promise<Object> then(PromiseHandler<? super T> handler) {
            return chain(handler, null);
        }

        @Override
        public Promise<Object> onError(PromiseHandler<Throwable> handler) {
            return chain(null, handler);
        }

        @Override
        public Promise<Void> castToVoidPromise() {
            return map(new Function<T, Void>() {
                @Override
                public Void apply(T value) {
                    return null;
                }
            });
        }
    }
}
