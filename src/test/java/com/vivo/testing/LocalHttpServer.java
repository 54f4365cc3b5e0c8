/*
 * Runs a JDK HttpServer on a free loopback port and answers each registered path from a Handler,
 * recording every request in arrival order. A route's context reads the whole request body into a
 * Request, appends it to requests, asks the Handler for an Answer and writes that back. Tests read
 * requests on their own thread while server threads add to it, hence the copy-on-write list. The
 * constructor already starts the server, so routes are added to a running server.
 */
package com.vivo.testing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A small HTTP server on 127.0.0.1 for tests: fixed answers per path, every request recorded. */
public class LocalHttpServer implements Closeable {

    /** One request as the server got it. */
    public static class Request {
        public String method;
        public String query;
        public byte[] body;

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** Computes an answer from a request. */
    public interface Handler {
        Answer handle(Request request) throws IOException;
    }

    /** Status, content type and body of an answer. */
    public static class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public Answer(int status, String text) {
            this(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalHttpServer() throws IOException {
        // Port 0 lets the system pick a free port, read back through port(); backlog 0 leaves the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    public LocalHttpServer route(String path, final int status, final String body) {
        return route(path, new Handler() {
            @Override
            public Answer handle(Request request) {
                return new Answer(status, body);
            }
        });
    }

    public LocalHttpServer route(String path, final Handler handler) {
        // HttpServer matches contexts by longest path prefix, so a route also receives requests
        // for longer paths under it that have no route of their own.
        server.createContext(path, exchange -> answer(exchange, handler));
        return this;
    }

    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.query = exchange.getRequestURI().getRawQuery();
        request.body = readAll(exchange.getRequestBody());
        // Recorded before the handler runs, so a request counts even if the handler blocks or
        // throws.
        requests.add(request);
        Answer answer = handler.handle(request);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        // -1 tells HttpServer there is no body; a length of 0 would instead mean a chunked body of
        // unknown length.
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // Closing the stream completes the exchange even when nothing was written.
            out.write(answer.body);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read returns -1 at end of stream; the buffer size only sets the chunk size.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    @Override
    public void close() {
        // Delay 0 stops at once, without waiting for exchanges still running.
        server.stop(0);
    }
}
