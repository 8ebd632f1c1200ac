package bot;

/**
 * The "fake" chat partner, who answers by itself with FakeBot's replies.
 */
public class BotProfile {

    /** The name the fake partner's replies are stored under. */
    public static String name = "Mina";
}
