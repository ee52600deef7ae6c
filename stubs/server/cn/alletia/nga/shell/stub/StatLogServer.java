/*
 * Stand-in for the maker's stat log server (the target of ApiUrls.BASE_URL + "sdk.shell.log"), which can't be
 * had here. It listens on the loopback address at a port chosen at start, keeps every request it receives for
 * whoever started it, and answers (gzipped when the client accepts it) a state computed from the log lines:
 * code 2000000, or code 50000012 with data.forbiddenActions when a line's action is one it was started to forbid.
 */
package cn.alletia.nga.shell.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

public class StatLogServer {
    private static final int SUCCESS_CODE = 2000000;
    private static final int FORBIDDEN_ACTIONS_CODE = 50000012;

    private final HttpServer server;
    private final Set<String> forbiddenActions;
    private final BlockingQueue<Received> received = new LinkedBlockingQueue<Received>();

    /** One request as the server received it. */
    public static class Received {
        public final String path;
        public final String appId;
        public final JSONObject client;
        public final List<String> lines;

        Received(String path, String appId, JSONObject client, List<String> lines) {
            this.path = path;
            this.appId = appId;
            this.client = client;
            this.lines = lines;
        }

        @Override
        public String toString() {
            return path + " appId=" + appId + " lines=" + lines + " client=" + client;
        }
    }

    public StatLogServer(String... forbiddenActions) throws IOException {
        this.forbiddenActions = new HashSet<String>(Arrays.asList(forbiddenActions));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to put in ApiUrls.BASE_URL. */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    /** The next request received, or null when none came within the timeout. */
    public Received poll(long timeoutMs) throws InterruptedException {
        return received.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            JSONObject data = request.getJSONObject("data");
            JSONArray logs = data.getJSONArray("logs");
            List<String> lines = new ArrayList<String>();
            JSONArray forbidden = new JSONArray();
            for (int i = 0; i < logs.length(); i++) {
                String line = logs.getString(i);
                lines.add(line);
                String action = valueOf(line, "action");
                if (action != null && forbiddenActions.contains(action)) {
                    forbidden.put(action);
                }
            }
            received.add(new Received(exchange.getRequestURI().getPath(), data.optString("appId", null),
                    request.optJSONObject("client"), lines));
            JSONObject state = new JSONObject();
            if (forbidden.length() > 0) {
                state.put("code", FORBIDDEN_ACTIONS_CODE).put("msg", "forbidden actions");
                reply.put("data", new JSONObject().put("forbiddenActions", forbidden));
            } else {
                state.put("code", SUCCESS_CODE).put("msg", "success");
            }
            reply.put("state", state);
        } catch (Exception e) {
            status = 400;
            reply = new JSONObject();
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        boolean gzip = accepted != null && accepted.contains("gzip");
        if (gzip) {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, 0);
        OutputStream output = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody();
        output.write(body);
        output.close();
    }

    // a log line is "`k=v`k=v`"
    private static String valueOf(String line, String key) {
        for (String pair : line.split("`")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }
}
