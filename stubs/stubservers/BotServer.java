package stubservers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * This project's stand-in for the bot server (no real bot can be had here). It listens on
 * loopback at the port of the bot_server setting and speaks robot.ChatSocket's line protocol:
 * a first line "HELLO <language or room>", then one UTF-8 message a line, each answered with one
 * line worked out from the message: a greeting gets the tag "<tag:happy>", a farewell "<tag:sad>",
 * a question an answer built from its words (in the chatbot's language where known), an empty
 * message "<state:vide>" (nothing to say), anything else an echo.
 * Start: BotServer.start(setting) and stop(), or main [setting].
 */
public class BotServer {

    private final ServerSocket server;

    private BotServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    daemon(() -> talk(client));
                }
            } catch (IOException e) {
                // closed by stop()
            }
        });
    }

    /** Starts the server at the port of a bot_server setting such as "localhost:47001". */
    public static BotServer start(String setting) throws IOException {
        return new BotServer(ServerSettings.port(setting));
    }

    public void stop() throws IOException {
        server.close();
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    private static void talk(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String hello = in.readLine();
            String topic = hello != null && hello.startsWith("HELLO ") ? hello.substring(6) : "";
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                out.write(answer(topic, line) + "\n");
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The answer to one message; topic is the chatbot's language or the wall's room. */
    static String answer(String topic, String message) {
        String text = message.trim();
        String lower = text.toLowerCase();
        if (text.isEmpty() || text.startsWith("STAMP:")) {
            return "<state:vide>";
        }
        if (lower.matches("(hi|hello|hey|bonjour|salut|안녕|こんにちは|你好).*")) {
            return "<tag:happy>";
        }
        if (lower.matches(".*(bye|au revoir|잘 가|またね|再见).*")) {
            return "<tag:sad>";
        }
        if (text.endsWith("?") || text.endsWith("？")) {
            String about = text.substring(0, text.length() - 1).trim();
            switch (topic) {
                case "ja": return "「" + about + "」ですか？いい質問ですね。";
                case "ko": return "\"" + about + "\"요? 좋은 질문이에요.";
                case "fr": return "« " + about + " » ? Bonne question !";
                case "zh": return "“" + about + "”？好问题。";
                default: return "You ask: " + about + "? Good question! What do you think?";
            }
        }
        return "You said: " + text;
    }

    public static void main(String[] args) throws Exception {
        String setting = args.length > 0 ? args[0] : ServerSettings.read("bot_server");
        start(setting);
        System.out.println("bot server stand-in at " + setting);
        Thread.currentThread().join();
    }
}
