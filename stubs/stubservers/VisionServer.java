package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.imageio.ImageIO;

/**
 * This project's stand-in for Cloud Vision's server: POST v1/images:annotate under the root of
 * the vision_server setting, on loopback. Each request's base64 image is decoded with javax.imageio
 * and rated by its own pixels: adult and racy by the share of skin-toned pixels, violence by the
 * share of blood-red ones, as Vision's likelihoods in Vision's JSON response format
 * ({"responses":[{"safeSearchAnnotation":{...}}]}); an image that can't be read gets an error.
 * Start: VisionServer.start(setting) and stop(), or main [setting].
 */
public class VisionServer {

    private static final String[] LIKELIHOODS = {"VERY_UNLIKELY", "UNLIKELY", "POSSIBLE", "LIKELY", "VERY_LIKELY"};

    private final HttpServer server;

    private VisionServer(URI root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), root.getPort()), 0);
        server.createContext(root.getPath() + "v1/images:annotate", VisionServer::annotate);
        server.start();
    }

    /** Starts the server at a vision_server setting such as "http://localhost:47003/". */
    public static VisionServer start(String setting) throws IOException {
        return new VisionServer(URI.create(setting));
    }

    public void stop() {
        server.stop(0);
    }

    private static void annotate(HttpExchange exchange) throws IOException {
        // No API key or credentials are checked here, unlike Cloud Vision.
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray responses = new JsonArray();
        // Each request is rated for safe search whatever its features ask; Cloud Vision answers
        // only the requested features.
        for (JsonElement request : body.getAsJsonArray("requests")) {
            // The client library sends URL-safe base64; the standard alphabet is read as well.
            String content = request.getAsJsonObject().getAsJsonObject("image").get("content").getAsString();
            byte[] bytes = Base64.getUrlDecoder().decode(content.replace('+', '-').replace('/', '_'));
            responses.add(rate(ImageIO.read(new ByteArrayInputStream(bytes))));
        }
        JsonObject answer = new JsonObject();
        answer.add("responses", responses);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject rate(BufferedImage image) {
        JsonObject response = new JsonObject();
        if (image == null) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 3);
            error.addProperty("message", "Bad image data.");
            response.add("error", error);
            return response;
        }
        int skin = 0;
        int blood = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                // A common RGB rule for skin tones in daylight.
                if (r > 95 && g > 40 && b > 20 && r - Math.min(g, b) > 15 && r - g > 15 && r > b) {
                    skin++;
                }
                if (r > 120 && g < 50 && b < 50) {
                    blood++;
                }
            }
        }
        double pixels = image.getWidth() * (double) image.getHeight();
        // Only adult, violence and racy are set; Cloud Vision's safeSearchAnnotation also carries
        // spoof and medical.
        JsonObject annotation = new JsonObject();
        annotation.addProperty("adult", likelihood(skin / pixels));
        annotation.addProperty("violence", likelihood(blood / pixels));
        annotation.addProperty("racy", likelihood(skin / pixels));
        response.add("safeSearchAnnotation", annotation);
        return response;
    }

    /** Shares below 10%, 25%, 40% and 60% are VERY_UNLIKELY, UNLIKELY, POSSIBLE and LIKELY. */
    private static String likelihood(double share) {
        int level = share < 0.1 ? 0 : share < 0.25 ? 1 : share < 0.4 ? 2 : share < 0.6 ? 3 : 4;
        return LIKELIHOODS[level];
    }

    public static void main(String[] args) throws Exception {
        String setting = args.length > 0 ? args[0] : ServerSettings.read("vision_server");
        start(setting);
        System.out.println("Cloud Vision stand-in at " + setting);
    }
}
