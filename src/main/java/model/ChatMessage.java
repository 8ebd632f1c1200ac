package model;

import java.util.Date;
import java.util.Objects;

/**
 * One message, post or list row. Messages are equal when their ids are, so a placeholder built
 * from a removed entry's key finds the message shown for it.
 */
public class ChatMessage {
    private final String id;
    private final String userId;
    private final String userName;
    private final boolean delivered;
    private final String text;
    private final Date time;
    /**
     * "sound" for a voice message, whose storage path is in sound.
     */
    public String type;
    public String sound;
    /**
     * Set for a premium user's post.
     */
    public boolean highlighted;

    public ChatMessage(String id, String userId, String userName, boolean delivered, String text, Date time) {
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.delivered = delivered;
        this.text = text;
        this.time = time;
    }

    public ChatMessage(String id, String userId, String userName, boolean delivered, String text, Date time,
                       boolean premium) {
        this(id, userId, userName, delivered, text, time);
        // Only highlighted is set here, so type and sound stay null.
        highlighted = premium;
    }

    public ChatMessage(String id, String userId, String userName, boolean delivered, String text, Date time,
                       String type, String sound) {
        this(id, userId, userName, delivered, text, time);
        this.type = type;
        this.sound = sound;
    }

    public ChatMessage(String id, String userId, String userName, boolean delivered, String text, Date time,
                       String type, String sound, boolean premium) {
        this(id, userId, userName, delivered, text, time, type, sound);
        highlighted = premium;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public String getText() {
        return text;
    }

    public Date getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        // Only id is compared, so text and time may differ. Two messages with null ids count as
        // equal.
        return o instanceof ChatMessage && Objects.equals(id, ((ChatMessage) o).id);
    }

    @Override
    public int hashCode() {
        // This must hash id alone to match equals, or HashSet and HashMap lookups miss.
        return Objects.hashCode(id);
    }
}
