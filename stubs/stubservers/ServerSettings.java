package stubservers;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of this project's stand-in servers: reads a server setting (bot_server, push_server,
 * vision_server) from the app's src/main/res/values/servers.xml, for a server started from the
 * project folder without arguments, and the port a setting names.
 */
public class ServerSettings {

    public static String read(String name) throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/servers.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"" + name + "\"[^>]*>([^<]*)<").matcher(xml);
        if (!m.find()) {
            throw new IOException("no setting " + name);
        }
        return m.group(1).trim();
    }

    /** The port of "host:port" or of a URL. */
    public static int port(String setting) {
        return URI.create(setting.contains("//") ? setting : "tcp://" + setting).getPort();
    }
}
