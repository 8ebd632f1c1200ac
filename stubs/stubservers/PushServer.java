package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * This project's stand-in for the push server (push.PushNotifier's counterpart). It listens on
 * loopback at the port and path of the push_server setting; each POST is one push, a JSON
 * object, kept in memory in the order received: pushes() in-process, or a GET of the same path
 * answers them as a JSON array. Nothing is delivered to a device.
 * Start: PushServer.start(setting) and stop(), or main [setting].
 */
public class PushServer {

    private final HttpServer server;
    private final List<String> pushes = new ArrayList<>();

    private PushServer(URI uri) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        server.createContext(uri.getPath(), this::handle);
        server.start();
    }

    /** Starts the server at a push_server setting such as "http://localhost:47002/push". */
    public static PushServer start(String setting) throws IOException {
        return new PushServer(URI.create(setting));
    }

    public void stop() {
        server.stop(0);
    }

    /** The pushes received so far, each the JSON text that was posted. */
    public synchronized List<String> pushes() {
        return new ArrayList<>(pushes);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        if (exchange.getRequestMethod().equals("POST")) {
            String push = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                pushes.add(push);
            }
            answer = "{\"success\":1}";
        } else {
            answer = "[" + String.join(",", pushes()) + "]";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        String setting = args.length > 0 ? args[0] : ServerSettings.read("push_server");
        start(setting);
        System.out.println("push server stand-in at " + setting);
    }
}
