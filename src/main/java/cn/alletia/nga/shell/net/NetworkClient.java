/*
 * Contract for sending requests, either as a Future or with a ResponseCallback, each with an
 * explicit Priority or a default one.
 */
package cn.alletia.nga.shell.net;

import java.util.concurrent.Future;

public interface NetworkClient {

    enum Priority {
        /**
         * Mid, at level 1, is the only priority declared.
         */
        Mid(1);

        private final int level;

        Priority(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * Callback for async submits: onResponse gets the request back with its reply, and onError
     * gets the failure.
     */
    interface ResponseCallback {
        void onResponse(Request request, Response response);

        void onError(Exception e);
    }

    Future<Response> submit(Request request, Priority priority);

    void submitAsync(Request request, Priority priority, ResponseCallback callback);

    Future<Response> submitDefault(Request request);

    void submitDefaultAsync(Request request, ResponseCallback callback);
}
