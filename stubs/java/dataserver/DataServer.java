/*
 * Stand-in for the app's Bible data server.
 *
 * Serves a folder of static files (datalist.json, the version zips and the
 * chapter audio) over HTTP on localhost, so the app can list, download and
 * install Bible versions without the real server.
 *
 * Run from the project root:
 *     java stubs/java/dataserver/DataServer.java [port] [folder]
 * Defaults: port 8765, folder stubs/data.
 */
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class DataServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_FOLDER = "stubs/data";

    private final HttpServer server;
    private final ExecutorService executor;
    private final File root;

    private DataServer(HttpServer server, ExecutorService executor, File root) {
        this.server = server;
        this.executor = executor;
        this.root = root;
    }

    /** Starts serving {@code folder} on the loopback address at {@code port} (0 picks a free port). */
    public static DataServer start(int port, File folder) throws IOException {
        File root = folder.getCanonicalFile();
        if (!root.isDirectory()) {
            throw new FileNotFoundException("Not a folder: " + folder);
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "data-server");
                t.setDaemon(true);
                return t;
            }
        });
        final DataServer dataServer = new DataServer(server, executor, root);
        server.createContext("/", dataServer::handle);
        server.setExecutor(executor);
        server.start();
        return dataServer;
    }

    /** The port actually bound. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            boolean head = "HEAD".equals(method);
            if (!head && !"GET".equals(method)) {
                sendText(exchange, 405, "Method not allowed");
                return;
            }
            File file = resolve(exchange.getRequestURI().getPath());
            if (file == null) {
                sendText(exchange, 404, "Not found");
                return;
            }
            long length = file.length();
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            if (head || length == 0) {
                exchange.getResponseHeaders().set("Content-Length", Long.toString(length));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, length);
            OutputStream out = exchange.getResponseBody();
            try {
                Files.copy(file.toPath(), out);
            } finally {
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    /** Maps a request path to a regular file inside the root folder, or null. */
    private File resolve(String path) {
        if (path == null || path.indexOf('\\') >= 0 || path.indexOf('\0') >= 0) {
            return null;
        }
        for (String segment : path.split("/")) {
            if (segment.equals("..")) {
                return null;
            }
        }
        try {
            File file = new File(root, path).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        if (lower.endsWith(".zip")) return "application/zip";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : DEFAULT_FOLDER);
        DataServer dataServer = start(port, folder);
        System.out.println("Serving " + folder.getPath() + " at http://localhost:" + dataServer.getPort() + "/");
    }
}
