package robot;

import android.app.Activity;

import hima.app.mibelio.kankoku2.R;

/**
 * Reads the bot server's replies: "<tag:name>" shows the picture of a tag, "<state:vide>" says
 * there is nothing to say, any other line is text.
 */
public class TagIconLookup {

    /** The drawable tag_<name> of a tag; an unknown tag gives the placeholder. */
    public static int lookup(String tag) {
        try {
            // The drawable is found by field name. Tag "happy" reads R.drawable.tag_happy, and a
            // missing field throws NoSuchFieldException.
            return R.drawable.class.getField("tag_" + tag).getInt(null);
        } catch (ReflectiveOperationException e) {
            return R.drawable.placeholder;
        }
    }

    /**
     * The text the chatbot shows and stores for a reply: "TAG:<name>" for a tag reply, which the
     * message list shows as the tag's picture, the text for a text reply, null for nothing. The
     * activity is not needed to read a reply.
     */
    public static String resolve(String payload, Activity activity) {
        if (payload.startsWith("<tag:") && payload.endsWith(">")) {
            // This drops "<tag:" (5 characters) and the closing ">". For example, "<tag:happy>"
            // gives "TAG:happy".
            return "TAG:" + payload.substring(5, payload.length() - 1);
        }
        return parseTag(payload);
    }

    /** The text of a reply for the wall's help dialog; null for a tag or a state. */
    public static String parseTag(String message) {
        // Any line starting with "<", such as "<state:vide>" or an unclosed "<tag:", gives null.
        return message.startsWith("<") ? null : message;
    }
}
