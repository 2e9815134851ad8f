/*
 * Stand-in for the game's server (not served here): an in-process HTTP server on 127.0.0.1 at a
 * free port, with in-memory state, for tests and the example. Paths under /v1/ are the game's own
 * SDK backend (GameRoutes); every other path is the open SDK's API (OpenSdkRoutes).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final GameRoutes game;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        game = new GameRoutes(url());
        http.createContext("/", this::dispatch);
        http.setExecutor(executor);
    }

    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT", the base URL the SDK's settings point at. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The game backend's state, for tests. */
    public GameRoutes game() {
        return game;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestURI().getPath().startsWith("/v1/")) {
                game.handle(exchange);
            } else {
                OpenSdkRoutes.handle(this, exchange);
            }
        } finally {
            exchange.close();
        }
    }
}
