/*
 * Executes requests through the base client's performRequest and parses every reply into an
 * ApiResponse. Synchronous submits run the task on the calling thread and return the finished
 * FutureTask. Asynchronous submits queue a priority-ordered task on a three-thread pool and report
 * through the callback. RequestTask is the shared unit of work: it passes on only ApiResponse
 * results, and it reports null replies, other response types and exceptions as errors.
 */
package cn.alletia.nga.shell.request;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import cn.alletia.nga.shell.log.ErrorLogger;
import cn.alletia.nga.shell.net.BaseHttpClient;
import cn.alletia.nga.shell.net.NetworkClient;
import cn.alletia.nga.shell.net.Request;
import cn.alletia.nga.shell.net.RequestHandler;
import cn.alletia.nga.shell.net.Response;

public class HttpClientImpl extends BaseHttpClient implements NetworkClient {

    private final ExecutorService executor;

    HttpClientImpl() {
        // The parser delegates to ApiResponse.parse and logs each result at debug level through
        // its toString.
        super(new Response.ResponseParser() {
            @Override
            public Response parse(int httpCode, byte[] responseBody) {
                ApiResponse response = ApiResponse.parse(httpCode, responseBody);
                if (response != null)
                    ErrorLogger.debug("response: %s", response.toString());
                return response;
            }
        }, new RequestHandler());
        executor = createExecutor();

    }

    /**
     * Core and maximum size are both 3, so the first three tasks start threads directly and later
     * ones wait in the unbounded priority queue rather than being turned away for lack of room.
     * The queue compares its elements, so work must reach execute as a PriorityFutureTask, not as
     * a plain Runnable.
     */
    private static ExecutorService createExecutor() {
        return new ThreadPoolExecutor(3, 3, 60L,
                TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(),
                new NamedThreadFactory());
    }

    //not real async
    @Override
    public Future<Response> submit(Request request, Priority priority) {
        // run() performs the request on the caller's thread before returning, so get() never
        // blocks and the priority plays no part on this path.
        FutureTask<Response> task = new PriorityFutureTask<Response>(new RequestTask(request, this), priority);
        task.run();
        return task;
    }

    @Override
    public void submitAsync(Request request, Priority priority, ResponseCallback callback) {
        // The callback is invoked on a pool thread, not on the submitting thread.
        PriorityFutureTask<Response> task = new PriorityFutureTask<>(new RequestTask(request, this, callback), priority);
        executor.execute(task);
    }

    @Override
    public Future<Response> submitDefault(Request request) {
        return submit(request, Priority.Mid);
    }

    @Override
    public void submitDefaultAsync(Request request, ResponseCallback callback) {
        submitAsync(request, Priority.Mid, callback);
    }


    /**
     * call() returns the response only when it is an ApiResponse, and every other path returns
     * null after telling the callback, if there is one. Exceptions are caught, so the FutureTask
     * never completes exceptionally. If onResponse itself throws, onError is then called with that
     * exception.
     */
    static class RequestTask implements Callable<Response> {
        private ResponseCallback callback;
        private Request request;
        private BaseHttpClient client;

        public RequestTask(Request request, BaseHttpClient client) {
            this(request, client, null);
        }

        public RequestTask(Request request, BaseHttpClient client, ResponseCallback callback) {
            this.request = request;
            this.client = client;
            this.callback = callback;
        }

        @Override
        public Response call() {
            try {
                Response response = client.performRequest(request);
                if (response != null) {
                    if (response instanceof ApiResponse) {
                        if (callback != null)
                            callback.onResponse(request, response);
                        return response;
                    } else if (callback != null)
                        callback.onError(new Exception("not ad response"));
                } else {
                    if (callback != null)
                        callback.onError(new Exception("non response"));
                }
            } catch (Exception e) {
                if (callback != null)
                    callback.onError(e);
            }

            return null;
        }
    }

    static class PriorityFutureTask<T> extends FutureTask<T> implements Comparable<PriorityFutureTask<T>> {
        private final Priority priority;

        PriorityFutureTask(Callable<T> callable, Priority priority) {
            super(callable);
            this.priority = priority;
        }

        @Override
        public int compareTo(PriorityFutureTask<T> another) {
            // Lower getLevel values sort first; levels 1 and 3 give -2, so the level-1 task leaves
            // the queue first, and a null other makes this task compare greater.
            return another == null ? 1 : this.priority.getLevel() - another.priority.getLevel();
        }
    }

    /**
     * Names threads "pool-id-P-thread-id-N-total-thread-num-T": P counts factories created, N
     * counts this factory's threads, and T counts threads across all factories. The first
     * factory's second thread, with no other factory active, becomes
     * "pool-id-1-thread-id-2-total-thread-num-2".
     */
    public static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger POOL_ID_COUNTER = new AtomicInteger(1);
        private static final AtomicInteger THREAD_COUNTER = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber;
        private final String namePrefix;

        public NamedThreadFactory() {
            this.threadNumber = new AtomicInteger(1);
            SecurityManager securityManager = System.getSecurityManager();
            this.group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.namePrefix = "pool-id-" + POOL_ID_COUNTER.getAndIncrement();
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 leaves the choice to the VM, and each thread is forced to
            // non-daemon with normal priority whatever the creating thread had.
            Thread thread = new Thread(this.group, runnable, this.namePrefix + "-thread-id-" + this.threadNumber.getAndIncrement() + "-total-thread-num-" + THREAD_COUNTER.getAndIncrement(), 0L);
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }

            return thread;
        }
    }
}
