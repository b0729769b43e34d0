/*
 * Queues HTTP requests instead of sending them, handing each caller a promise at once, and sends
 * the queued requests through the wrapped client only when executeDelayedTasks is called. send
 * stores a DelayedTask holding the request and its own deferred. executeDelayedTasks sends each
 * queued request via the delegate and forwards the outcome to that task's deferred, which settles
 * the promise the caller got earlier. isPending and cancel only delegate.
 */
package com.obletix.dhc.http.client;

import java.util.ArrayList;
import java.util.List;

import org.sprintapi.dhc.async.Deferred;
import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.async.Promises;
import org.sprintapi.dhc.async.impl.DeferredImpl;
import org.sprintapi.dhc.function.Consumer;
import org.sprintapi.dhc.net.http.HttpClient;
import org.sprintapi.dhc.net.http.HttpClientResultTo;
import org.sprintapi.dhc.net.http.request.HttpRequestTo;

public class DelayedDelegatedClient implements HttpClient {

    private final HttpClient delegate;
    /**
     * Not final because executeDelayedTasks swaps in a fresh list; requests sent while a flush is
     * running land in the new list and wait for the next call.
     */
    private List<DelayedTask> tasks = new ArrayList<DelayedTask>();

    public DelayedDelegatedClient(HttpClient delegate) {
        this.delegate = delegate;
    }


    @Override
    public boolean isPending() {
        return delegate.isPending();
    }

    @Override
    public boolean cancel() {
        return delegate.cancel();
    }

    @Override
    public Promise<HttpClientResultTo> send(HttpRequestTo httpRequestTo) {
        DelayedTask delayedTask = new DelayedTask(httpRequestTo);
        tasks.add(delayedTask);
        return delayedTask.promise;
    }

    public Promise<Void> executeDelayedTasks() {
        // Copying and then replacing the queue before sending means a send made from a callback
        // during this loop goes to the next flush and does not change the list being iterated.
        List<DelayedTask> tasksToResume = new ArrayList<DelayedTask>(tasks);
        tasks = new ArrayList<DelayedTask>();
        final List<Promise<HttpClientResultTo>> promises = new ArrayList<Promise<HttpClientResultTo>>();
        for (final DelayedTask task : tasksToResume) {
            promises.add(//
                    delegate.send(task.httpRequestTo).//
                            doOnResolve(new Consumer<HttpClientResultTo>() {
                                @Override
                                public void consume(HttpClientResultTo value) {
                                    task.deferred.resolve(value);
                                }
                            }).//
                            doOnReject(new Consumer<Throwable>() {
                                @Override
                                public void consume(Throwable error) {
                                    task.deferred.reject(error);
                                }
                            }));
        }
        // Combines the delegated promises into one void promise; the callers' own promises are
        // settled separately by the callbacks above.
        return Promises.all(promises).castToVoidPromise();
    }

    /**
     * Pairs a queued request with the deferred whose promise send returned, so the later real
     * result can be routed back to the original caller.
     */
    private static class DelayedTask {
        final HttpRequestTo httpRequestTo;
        final Deferred<HttpClientResultTo> deferred;
        final Promise<HttpClientResultTo> promise;

        DelayedTask(HttpRequestTo httpRequestTo) {
            this.httpRequestTo = httpRequestTo;
            deferred = new DeferredImpl<HttpClientResultTo>();
            promise = deferred.promise();
        }
    }

}
