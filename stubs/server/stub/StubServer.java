/*
 * Stand-in for the outside hosts the app talks to: the config host, the APK host and the picture
 * host. A small HTTP server on 127.0.0.1 (the app's built-in config host list points at it):
 *   /api/plat/<pid>/config  the config file <pid>.json of its config folder, with ${host} replaced by
 *                           its own address and ${apkMd5} by the MD5 of the game.apk it serves;
 *                           404 for a platform it has no config file for;
 *   /files/<name>           the files of its files folder.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    public static final int PORT = 18765;

    public final HttpServer server;
    public final File configDir;
    public final File filesDir;
    /** Path and query of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public StubServer(int port, File configDir, File filesDir) throws IOException {
        this.configDir = configDir;
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** The server with the config and files folders of this project's stubs/server. */
    public static StubServer standard(int port) throws IOException {
        File root = new File(System.getProperty("stub.root", "stubs/server"));
        return new StubServer(port, new File(root, "config"), new File(System.getProperty("stub.files", "target/stub-files")));
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().toString());
        String[] parts = path.split("/");
        File file = null;
        byte[] body = null;
        if (parts.length == 5 && path.startsWith("/api/plat/") && parts[4].equals("config")) {
            file = new File(configDir, parts[3] + ".json");
            if (file.isFile()) {
                String config = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                body = config.replace("${host}", host()).replace("${apkMd5}", md5(new File(filesDir, "game.apk")))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } else if (parts.length == 3 && parts[1].equals("files")) {
            file = new File(filesDir, parts[2]);
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        if (body == null) {
            body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = standard(args.length > 0 ? Integer.parseInt(args[0]) : PORT).start();
        System.out.println("stand-in server on " + server.host());
    }
}
