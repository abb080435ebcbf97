package com.zennotec.hdvideodownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: a small HTTP server on this machine, and a wait for work done on other threads.
 */
public final class TestSupport {

    /**
     * Serves the replies set with reply() by path (404 for others) and records each request URI.
     */
    public static final class Server {
        /**
         * The server's handler thread writes this list while the test thread reads it, hence a
         * concurrent list.
         */
        public final List<String> requests = new CopyOnWriteArrayList<>();
        private final Map<String, Object[]> replies = new ConcurrentHashMap<>();
        private final HttpServer http;

        public Server() throws IOException {
            // Port 0 takes any free port on the loopback address, and url() reads back the one
            // chosen.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                requests.add(exchange.getRequestURI().toString());
                // Replies match on the path alone, while requests records the full URI with its
                // query.
                Object[] reply = replies.getOrDefault(exchange.getRequestURI().getPath(), new Object[]{404, new byte[0]});
                byte[] body = (byte[]) reply[1];
                // With HttpServer, -1 sends no body, whereas 0 would mean a chunked reply of
                // unknown length.
                exchange.sendResponseHeaders((int) reply[0], body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            http.start();
        }

        public void reply(String path, int status, String body) {
            reply(path, status, body.getBytes());
        }

        public void reply(String path, int status, byte[] body) {
            replies.put(path, new Object[]{status, body});
        }

        public void stop() {
            http.stop(0);
        }

        public String url(String path) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + path;
        }
    }

    /**
     * Runs the main looper until done holds (at most 10 s), then asserts it.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms make the 10 s limit.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A last idle runs whatever the final round posted before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
