/*
 * Runs a request through the RequestHandler given at construction and parses the reply with the
 * given parser. Subclasses choose the pair, and an IOException from the handler passes straight to
 * the caller.
 */
package cn.alletia.nga.shell.net;

import java.io.IOException;

public abstract class BaseHttpClient {

    private final Response.ResponseParser parser;
    private final RequestHandler handler;

    protected BaseHttpClient(Response.ResponseParser parser, RequestHandler handler) {
        this.parser = parser;
        this.handler = handler;
    }

    public Response performRequest(Request request) throws IOException {
        return handler.handle(request, parser);
    }
}
