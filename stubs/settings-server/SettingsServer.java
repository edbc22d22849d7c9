/*
 * Stand-in for the mini app backend, which can't be reached here. Run it as
 *   java stubs/settings-server/SettingsServer.java PORT DIR
 * GET /api/v1/miniapps/{id}/settings/ answers DIR/{id}.json, or 404 when there is none; any other
 * path serves that file from DIR (the logo, the page).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsServer {
    private static final Pattern SETTINGS = Pattern.compile("/api/v1/miniapps/([^/]+)/settings/?");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dir = Path.of(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> serve(exchange, dir));
        server.start();
        System.out.println("Settings server on http://localhost:" + port + "/ serving " + dir);
    }

    private static void serve(HttpExchange exchange, Path dir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher settings = SETTINGS.matcher(path);
        Path file = dir.resolve(settings.matches() ? settings.group(1) + ".json" : path.substring(1)).normalize();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String type = Files.probeContentType(file);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
