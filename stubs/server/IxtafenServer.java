/*
 * Stand-in for the ixtafen service's servers (not rebuilt here): a small HTTP server on this
 * machine. It serves the files of stubs/server/files, with {server} replaced by its own address,
 * takes feedback (POST /feedback/submit, answered {"code":0}), serves the holidays of any month
 * (/holiday/yyyy/MM.json) from holiday.json with {month} replaced, and answers any HEAD with its Date
 * header, for the time fetch. Each request is printed as "server: METHOD path".
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class IxtafenServer {
    private static HttpServer server;
    private static String base;

    private IxtafenServer() {
    }

    /** Starts the server once, on a free port of the loopback address, and returns its URL. */
    public static synchronized String start(Path files) throws IOException {
        if (server != null) return base;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/", exchange -> handle(exchange, files));
        server.start();
        return base;
    }

    private static void handle(HttpExchange exchange, Path files) throws IOException {
        final String method = exchange.getRequestMethod();
        final String path = exchange.getRequestURI().getPath();
        final byte[] request = exchange.getRequestBody().readAllBytes();
        System.out.println("server: " + method + " " + exchange.getRequestURI()
                + (request.length > 0 ? " (" + request.length + " bytes) " + summary(request) : ""));
        if ("HEAD".equals(method)) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        byte[] body;
        int status = 200;
        if ("POST".equals(method) && path.equals("/feedback/submit")) {
            body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
        } else if (path.matches("/holiday/\\d{4}/\\d{2}\\.json")) {
            body = Files.readString(files.resolve("holiday.json")).replace("{month}", path.substring(14, 16))
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = files.resolve(path.substring(1).replace("/", "_")).normalize();
            if (!Files.isRegularFile(file)) file = Paths.get(file + ".json");
            if (file.startsWith(files) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                if (file.toString().endsWith(".json")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("{server}", base).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The start of a posted text, without the base64 of its images. */
    private static String summary(byte[] request) {
        final String text = new String(request, StandardCharsets.UTF_8).replaceAll("\"data\":\"[^\"]*\"", "\"data\":\"…\"");
        return text.length() > 400 ? text.substring(0, 400) + "…" : text;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(Paths.get(args.length > 0 ? args[0] : "stubs/server/files").toAbsolutePath()));
    }
}
