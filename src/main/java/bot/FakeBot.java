package bot;

import android.content.Context;
import android.util.Log;

import hima.app.mibelio.kankoku2.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The replies of the "fake" chat partner. They are read from res/raw/fake_bot.txt, one
 * "pattern<TAB>reply" a line: the pattern is a regular expression looked for in the message,
 * case ignored, and the first entry that matches gives the reply.
 */
public class FakeBot {

    private static final List<Pattern> patterns = new ArrayList<>();
    private static final List<String> replies = new ArrayList<>();

    /** Reads the replies from the app's resources, the first time only. */
    public static void load(Context context) {
        // A non-empty list counts as loaded. An empty file or a read that fails before its first
        // line leaves the list empty, so the next call reads again.
        if (!patterns.isEmpty()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.fake_bot), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // The limit of 2 splits at the first tab only, so replies may hold tabs. Every
                // line, blank ones too, needs a tab: without one, entry[1] throws
                // ArrayIndexOutOfBoundsException, which this catch does not take.
                String[] entry = line.split("\t", 2);
                patterns.add(Pattern.compile(entry[0], Pattern.CASE_INSENSITIVE));
                replies.add(entry[1]);
            }
        } catch (IOException e) {
            Log.d("FakeBot", "replies not read: " + e);
        }
    }

    /** The reply to a message, or null when no entry matches. */
    public static String reply(String text) {
        // File order decides which entry wins. text must not be null, or matcher throws
        // NullPointerException.
        for (int i = 0; i < patterns.size(); i++) {
            if (patterns.get(i).matcher(text).find()) {
                return replies.get(i);
            }
        }
        return null;
    }
}
