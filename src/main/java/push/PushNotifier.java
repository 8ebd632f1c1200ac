package push;

import android.util.Log;

import app.http.DefaultHttpConnector;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a push to a user through the push server: one POST of the JSON object
 * {"to", "title", "body", "action", "messageId"} to the push_server setting, off the main thread.
 */
public class PushNotifier {

    /** The push_server setting, set from the app's resources before a push is sent. */
    public static String server;

    public static void send(String to, String title, String body, String action, String messageId) {
        // Each push gets a new thread, and send returns before the push is made.
        new Thread(() -> {
            try {
                JSONObject push = new JSONObject();
                push.put("to", to);
                push.put("title", title);
                push.put("body", body);
                push.put("action", action);
                // A null messageId leaves the key out.
                push.put("messageId", messageId);
                // server must be set first. With null, new URL throws MalformedURLException, an
                // IOException that is only logged.
                HttpURLConnection connection = new DefaultHttpConnector().open(new URL(server));
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(push.toString().getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode blocks until the server answers. A non-2xx code is only logged,
                // and the push is not retried.
                Log.d("PushNotifier", "push sent: " + connection.getResponseCode());
                connection.disconnect();
            } catch (IOException | JSONException e) {
                Log.d("PushNotifier", "push failed: " + e);
            }
        }).start();
    }
}
