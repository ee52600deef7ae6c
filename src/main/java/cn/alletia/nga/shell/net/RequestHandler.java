/*
 * Sends one request per call on a fresh connection as a POST with a 15-second connect and read
 * timeout, copies every header, then writes the body. A reply below 400 is read from the normal
 * stream and any other from the error stream, gunzipped when it is marked gzip. The status code
 * and the body bytes then go to the parser, whose result is returned.
 */
package cn.alletia.nga.shell.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import cn.alletia.nga.shell.util.StreamUtils;

/**
 * POSTs a request over HttpURLConnection and hands the reply to a parser.
 */
public class RequestHandler {

    private static final int TIMEOUT_MS = 15000;

    public Response handle(Request request, Response.ResponseParser parser) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        InputStream input = null;
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            // Headers must be set before getOutputStream, which opens the connection.
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream output = connection.getOutputStream();
            try {
                output.write(request.getBody());
            } finally {
                StreamUtils.closeQuietly(output);
            }
            int code = connection.getResponseCode();
            // For a 404, for example, the error stream is read. That stream may be null, which
            // leaves an empty body for the parser.
            input = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            byte[] body = new byte[0];
            if (input != null) {
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    input = new GZIPInputStream(input);
                }
                body = input.readAllBytes();
            }
            return parser.parse(code, body);
        } finally {
            StreamUtils.closeQuietly(input);
            connection.disconnect();
        }
    }
}
