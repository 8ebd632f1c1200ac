/*
 * Lowercases a message and deletes every occurrence of each punctuation mark, emoji and dash in
 * ignoredChars, leaving all other characters in place.
 */
package app.chat;

public class TextNormalizer {
    
    private static final String[] ignoredChars = {".", "。", ",", "、", "，", "．", "☺", "🙏", "🙍", "~", "～", "-", "ー", "・", "!", "！", "❕", "⁉"};

    public static String removeIgnoredChars(String message) {
        message = message.toLowerCase();
        for (String ignored : ignoredChars) {
            message = message.replace(ignored, "");
        }
        return message;
    }
}
