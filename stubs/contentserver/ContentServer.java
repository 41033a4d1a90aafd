/*
 * Serves files over local HTTP: start() binds the server and routes every path to handle, which
 * resolves the URI path to a canonical file, answers 404 unless it is an existing file inside
 * root, and labels the body by its extension.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's content server: the remote config and catalog (downloadinfo.json), the
 * sticker and frame pack archives, their thumbnails and previews, and the meme templates. A local
 * HTTP server that answers GET with the files under stubs/content (paths URL-decoded), 404 for
 * anything else.
 */
public class ContentServer {

    private final HttpServer server;
    private final File root;

    private ContentServer(HttpServer server, File root) {
        this.server = server;
        this.root = root;
    }

    /**
     * Binds 127.0.0.1 on a free port and serves the folder stubs/content of the working directory.
     */
    public static ContentServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ContentServer contentServer = new ContentServer(server, new File("stubs/content").getCanonicalFile());
        server.createContext("/", contentServer::handle);
        server.start();
        return contentServer;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // getPath() is already decoded, so "Party%20Hats.io" names the file "Party Hats.io".
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!exchange.getRequestMethod().equals("GET") || !file.isFile()
                || !file.getPath().startsWith(root.getPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".json")) {
            return "application/json";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }
}
