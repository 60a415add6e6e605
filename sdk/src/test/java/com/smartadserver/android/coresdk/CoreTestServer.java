package com.smartadserver.android.coresdk;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Loopback HTTP server for the core's tests: serves the bodies set per path (200, or 404 for
 * unknown paths) and records each request as "path?query" and its body.
 */
public class CoreTestServer implements AutoCloseable {
    private final HttpServer server;
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<String> requestBodies = new ArrayList<>();

    public CoreTestServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back; a backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = answer != null ? answer.getBytes(StandardCharsets.UTF_8) : new byte[0];
            // A length of -1 sends no body, so an empty body in the map still answers 200 with
            // nothing; 0 would mean a chunked body.
            exchange.sendResponseHeaders(answer != null ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            // Recorded after the response is written; the two lists grow together, so the same
            // index pairs a request with its body, which bodiesOf relies on.
            synchronized (requests) {
                // The query stays URL-encoded; e.g. /not-executed with r=2 is recorded as
                // /not-executed?r=2.
                requests.add(exchange.getRequestURI().getPath() + (query != null ? "?" + query : ""));
                requestBodies.add(body);
                requests.notifyAll();
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Waits up to timeoutMs for at least count requests whose path and query start with prefix,
     * then returns those received so far.
     */
    public List<String> await(String prefix, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (requests) {
            while (true) {
                List<String> matching = new ArrayList<>();
                for (String request : requests) {
                    if (request.startsWith(prefix)) {
                        matching.add(request);
                    }
                }
                // The deadline is fixed once, so wakeups for requests that do not match only
                // shorten the remaining wait; at timeout the partial list is returned for the
                // caller to assert on.
                long left = end - System.currentTimeMillis();
                if (matching.size() >= count || left <= 0) {
                    return matching;
                }
                // wait releases the monitor, so the handler thread can record a request and
                // notify.
                requests.wait(left);
            }
        }
    }

    /** The bodies of the requests to this path, in order. */
    public List<String> bodiesOf(String path) {
        List<String> result = new ArrayList<>();
        synchronized (requests) {
            for (int i = 0; i < requests.size(); i++) {
                // Matches by prefix, so a path of /a also collects /ab and any query of /a.
                if (requests.get(i).startsWith(path)) {
                    result.add(requestBodies.get(i));
                }
            }
        }
        return result;
    }

    /** Waits up to timeoutMs for the condition, and returns it. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Polls every 20 ms; the condition is checked once more after the deadline, so a success
        // right at the end still counts.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
