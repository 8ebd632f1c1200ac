package util;

import model.ChatMessage;

import java.util.Date;

public class ChatUtils {

    public static Date hoursAgo(int hours) {
        // 60L makes the product long. 1000 hours is 3,600,000,000 ms, which is past int's range.
        return new Date(new Date().getTime() - hours * 60L * 60L * 1000L);
    }

    /**
     * An entry whose text is "PUB", which MessageAdapter shows as an ad row.
     */
    public static ChatMessage adMessage() {
        Date now = new Date();
        return new ChatMessage("PUB" + now.getTime(), "PUB", "PUB", false, "PUB", now);
    }
}
