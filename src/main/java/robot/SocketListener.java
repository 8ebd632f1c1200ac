package robot;

/**
 * Hears from a ChatSocket. The chatbot implements the onSocket... names and onMessageReceived,
 * the wall the short names; ChatSocket calls the short names, which hand over to the others.
 */
public interface SocketListener {

    /** The socket is connected and has told the server its language or room; on the main thread. */
    default void onConnected(ChatSocket socket) {
        onSocketConnected(socket);
    }

    /** The connect failed; on the main thread. */
    default void onError(String error) {
        onSocketConnected(null);
    }

    /** One message of the server, on the socket's reading thread. */
    default void onMessage(String message) {
        onMessageReceived(message);
    }

    /** A null socket means the connect failed. */
    default void onSocketConnected(ChatSocket socket) {
    }

    /** The server closed the socket, or it was closed here; on the socket's reading thread. */
    default void onSocketClosed(String reason) {
    }

    default void onMessageReceived(String message) {
    }
}
