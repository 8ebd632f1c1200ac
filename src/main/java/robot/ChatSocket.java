package robot;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Client of the bot server, over a TCP socket to the "host:port" of the bot_server setting.
 * Each message is one UTF-8 line. The first line is "HELLO " and the chatbot's language or the
 * wall's room; after it the server answers messages with lines of its own, "<state:vide>" when
 * it has nothing to say.
 */
public class ChatSocket {

    // Writes leave the main thread one after another, in the order they were made; the thread
    // ends when idle.
    private static final Executor sender = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    private final Socket socket;
    private final Writer writer;
    private final SocketListener listener;

    private ChatSocket(Socket socket, SocketListener listener) throws IOException {
        this.socket = socket;
        // Only connect's thread and the single sender thread write through this. connect writes
        // before the socket is handed out, so lines do not interleave.
        this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        this.listener = listener;
    }

    /**
     * Connects off the main thread and reports the socket, or the failure, on the main thread.
     *
     * @param server the bot_server setting, "host:port"
     * @param topic  the language or room told to the server
     */
    public static void connect(String server, String topic, SocketListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // The port follows the last colon. For example, "host:5000" gives host "host" and
                // port 5000.
                int colon = server.lastIndexOf(':');
                ChatSocket chatSocket = new ChatSocket(new Socket(server.substring(0, colon),
                        Integer.parseInt(server.substring(colon + 1))), listener);
                // HELLO goes out before the listener gets the socket, so it is the first line the
                // server reads.
                chatSocket.write("HELLO " + topic);
                // Both outcomes are posted to the main looper, as SocketListener documents.
                main.post(() -> listener.onSocketConnected(chatSocket));
            } catch (IOException e) {
                main.post(() -> listener.onError(e.toString()));
            }
        }).start();
    }

    private void write(String message) throws IOException {
        // A line break inside a message would end it early.
        writer.write(message.replace('\n', ' ') + "\n");
        // Each line is flushed so it leaves at once instead of waiting in the writer's buffer.
        writer.flush();
    }

    public void send(String message) {
        // Queued on the one sender thread, so callers never block on the network and lines leave
        // in call order. A failure is only logged.
        sender.execute(() -> {
            try {
                write(message);
            } catch (IOException e) {
                Log.d("ChatSocket", "send failed: " + e);
            }
        });
    }

    /** Hands each line of the server to the listener, on a thread of its own, until closed. */
    public void start() {
        new Thread(() -> {
            // This reason is kept when readLine returns null, meaning the server ended the stream.
            String reason = "closed by the server";
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // This runs on the reading thread, not the main thread, so a listener must
                    // post any view work.
                    listener.onMessageReceived(line);
                }
            } catch (IOException e) {
                // close() makes the blocked readLine throw, so a local close also ends in
                // onSocketClosed, with the exception text as reason.
                reason = e.toString();
            }
            listener.onSocketClosed(reason);
        }).start();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            Log.d("ChatSocket", "close failed: " + e);
        }
    }
}
