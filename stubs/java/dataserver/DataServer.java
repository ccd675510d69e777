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
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class DataServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_FOLDER = "stubs/data";

    private final HttpServer server;
    private final File root;

    private DataServer(HttpServer server, File root) {
        this.server = server;
        this.root = root;
    }

    /** Starts serving {@code folder} on the loopback address at {@code port}. */
    public static DataServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final DataServer dataServer = new DataServer(server, folder.getCanonicalFile());
        server.createContext("/", dataServer::handle);
        server.start();
        return dataServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            File file = resolve(exchange.getRequestURI().getPath());
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        } finally {
            exchange.close();
        }
    }

    /** Maps a request path to a regular file inside the root folder, or null. */
    private File resolve(String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        return file.getPath().startsWith(root.getPath() + File.separator) && file.isFile() ? file : null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : DEFAULT_FOLDER);
        start(port, folder);
        System.out.println("Serving " + folder.getPath() + " at http://localhost:" + port + "/");
    }
}
