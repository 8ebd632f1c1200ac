/*
 * Opens HTTP connections by casting what URL.openConnection returns to HttpURLConnection.
 */
package app.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Default implementation using standard URL.openConnection().
 */
public class DefaultHttpConnector implements HttpConnector {
    @Override
    public HttpURLConnection open(URL url) throws IOException {
        // Non-HTTP schemes such as file URLs fail this cast with ClassCastException; no network
        // connection is made yet.
        return (HttpURLConnection) url.openConnection();
    }
}
