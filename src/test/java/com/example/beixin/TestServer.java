/*
 * Runs a JDK HttpServer on a free loopback port, with one handler for every path. The handler
 * records each request's headers in received, then replies with the status and body set for that
 * exact path through answer, or with 404 and no body. url builds addresses with the chosen port.
 * await is separate: it drives Robolectric's main looper so that code posting to it can finish
 * while a test waits.
 */
package com.example.beixin;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A local HTTP server for the tests: it answers each path with a set status and body and keeps the
 * headers of what it was sent.
 */
public class TestServer implements AutoCloseable {
    /**
     * A thread-safe list, because the handler adds to it on server threads while the test reads
     * it.
     */
    public final List<Headers> received = new CopyOnWriteArrayList<>();
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, which url then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestHeaders());
            // The lookup uses only the path, so a query string does not change which answer is
            // sent.
            Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Object[]{404, ""});
            byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // −1 tells HttpServer there is no body at all; a positive value is sent as the fixed
            // Content-Length.
            exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public TestServer answer(String path, int status, String body) {
        answers.put(path, new Object[]{status, body});
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // A 10 s deadline, checked before each idle, so a condition that never holds ends in an
        // AssertionError instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs any tasks posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
