package app.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Interface for HTTP connection factory.
 */
public interface HttpConnector {
    /**
     * Returns an unconnected connection, so callers can still set method, headers and timeouts.
     */
    HttpURLConnection open(URL url) throws IOException;
}
