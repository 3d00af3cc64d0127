// STAND-IN for the store server, which can't be had here. A small HTTP server on this machine's
// loopback that serves a folder of sample store data (stubs/store: catalog.json, art, APKs):
// GET of a file, 404 when absent, Range requests answered 206 with Content-Range, Content-Length
// always, and files sent at about 1 MiB a second so download progress and pause can be seen.
// Run: java stubs/StoreServer.java PORT [FOLDER]     (FOLDER defaults to stubs/store)
package com.syrito.bbrinstaller.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public final class StoreServer {
    private static final int BYTES_PER_SECOND = 1024 * 1024;
    private static final int CHUNK = 16 * 1024;

    private StoreServer() {}

    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/store");
        HttpServer server = start(Integer.parseInt(args[0]), root);
        System.out.println("Stub store: " + root.toAbsolutePath() + " at http://127.0.0.1:"
                + server.getAddress().getPort() + "/");
    }

    /** Serves {@code root} on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, Path root) throws IOException {
        Path top = root.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try (exchange) {
                serve(exchange, top);
            } catch (IOException | InterruptedException e) {
                // The client went away mid-file, as a paused download does.
            }
        });
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, Path top) throws IOException, InterruptedException {
        Path file = top.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(top) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long size = Files.size(file), from = 0, to = size - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring("bytes=".length()).split("-", -1);
            from = Long.parseLong(ends[0].trim());
            if (!ends[1].isBlank()) to = Math.min(to, Long.parseLong(ends[1].trim()));
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        long length = to - from + 1;
        // -1 is the server's way of saying Content-Length: 0; 0 would mean chunked.
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (InputStream in = Files.newInputStream(file); OutputStream out = exchange.getResponseBody()) {
            in.skipNBytes(from);
            byte[] buffer = new byte[CHUNK];
            for (long left = length; left > 0; ) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                out.write(buffer, 0, n);
                out.flush();
                left -= n;
                Thread.sleep(1000L * n / BYTES_PER_SECOND);
            }
        }
    }
}
