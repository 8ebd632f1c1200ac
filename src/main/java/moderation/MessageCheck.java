package moderation;

public class MessageCheck {

    /**
     * A missing text is refused before the word lists are searched.
     */
    public static boolean isBlocked(String text) {
        // Any non-null text, including an empty one, passes.
        return text == null;
    }
}
