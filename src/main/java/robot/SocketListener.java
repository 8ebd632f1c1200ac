package robot;

/**
 * Hears from a ChatSocket. A failed connect reaches onError, which hands a null socket to
 * onSocketConnected unless overridden.
 */
public interface SocketListener {

    /** The connect failed; on the main thread. */
    default void onError(String error) {
        // Overriding only onSocketConnected is enough to hear both outcomes. A failure then
        // arrives as a null socket, and the error text is dropped.
        onSocketConnected(null);
    }

    /**
     * The socket is connected and has told the server its language or room; on the main thread.
     * A null socket means the connect failed.
     */
    default void onSocketConnected(ChatSocket socket) {
    }

    /** The server closed the socket, or it was closed here; on the socket's reading thread. */
    default void onSocketClosed(String reason) {
    }

    /** One message of the server, on the socket's reading thread. */
    default void onMessageReceived(String message) {
    }
}
