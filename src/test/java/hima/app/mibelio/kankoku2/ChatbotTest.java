/*
 * Exercises the chatbot screen: reaching it from the wall's help dialog, connecting to the bot
 * server in each language, and storing and showing messages, stamps and bot replies in the
 * database. It also checks that the socket closes and reopens with the activity's lifecycle. Most
 * tests start the servers, open ChatbotActivity and wait until its swipe-refresh indicator stops,
 * which marks the end of the connection attempt. rows() reads the laid-out list as name:text
 * strings. read() and only() look at absolute database paths under kankoku.
 */
package hima.app.mibelio.kankoku2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import data.Session;
import mibelio.chatapplib.ChatbotActivity;
import model.StampIcons;
import stubservers.ServerSettings;

/** The chatbot (ChatbotActivity with ChatFragment2) and the wall's help-bot reply that leads to it. */
@Config(qualifiers = "w360dp-h640dp")
public class ChatbotTest extends AppTestCase {
    /**
     * The chatbot under test, set by each test before any helper reads its views.
     */
    private ChatbotActivity chatbot;

    @Test
    public void theWallsHelpReplyOpensTheChatbotWhichAnswersAMessage() throws Exception {
        startServers();
        MainActivity main = startMain();
        ((EditText) main.findViewById(R.id.input_field)).setText("what is kimchi?");
        main.findViewById(R.id.send_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) help.findViewById(R.id.help_text)).getText().toString().contains("what is kimchi"));

        help.findViewById(R.id.chatbot_button).performClick();
        idle();
        assertFalse(help.isShowing());
        // The chatbot is built from the intent MainActivity started, so it gets the extras the
        // help button sent.
        chatbot = Robolectric.buildActivity(ChatbotActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> !refresh().isRefreshing());
        assertEquals("Robot", chatbot.getSupportActionBar().getTitle().toString());

        // The user's own row has an empty name, so it reads as the bare text at index 1. The bot's
        // reply at index 0 is the tag_happy picture.
        send("hello");
        waitFor(() -> count() == 2);
        assertEquals("hello", rows().get(1));
        assertEquals("Robot:" + R.drawable.tag_happy, rows().get(0));
    }

    @Test
    public void connectsInEachChosenLanguageOrShowsTheSocketError() throws Exception {
        startServers();
        openChatbot();
        // The answers array matches the buttons index for index.
        int[] buttons = {R.id.language_ja_button, R.id.language_ko_button, R.id.language_en_button,
                R.id.language_fr_button, R.id.language_zh_button};
        String[] answers = {"いい質問", "좋은 질문", "Good question", "Bonne question", "好问题"};
        for (int i = 0; i < buttons.length; i++) {
            chatbot.findViewById(buttons[i]).performClick();
            // Each language click reconnects: refreshing turns on at once and turns off when the
            // attempt ends.
            assertTrue(refresh().isRefreshing());
            waitFor(() -> !refresh().isRefreshing());
            send("rice?");
            String answer = answers[i];
            waitFor(() -> rows().get(0).contains(answer));
            assertTrue(rows().get(0), rows().get(0).startsWith("Robot:") && rows().get(0).contains(answer));
        }
        // None of the five connections raised a toast.
        assertNull(ShadowToast.getLatestToast());

        // With the bot server stopped, the reconnect fails and ends with the socket_error toast.
        bot.stop();
        chatbot.findViewById(R.id.language_ja_button).performClick();
        assertTrue(refresh().isRefreshing());
        waitFor(() -> !refresh().isRefreshing());
        assertEquals(chatbot.getString(R.string.socket_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messagesStampsAndRepliesAreStoredAndShownUntilCleared() throws Exception {
        startServers();
        openChatbot();
        // These paths are absolute, with no root prefix. The robot's data is stored under the user
        // id robot.
        String me = "kankoku/users/" + Session.userId, robot = "kankoku/users/robot";

        send("hello");
        waitFor(() -> count() == 2);
        // The sent message carries user, receiveUser and a Long date. The reply "TAG:happy" is
        // stored as text but shown as the tag_happy picture.
        Map<?, ?> sent = only(me + "/send/robot");
        assertEquals("hello", sent.get("message"));
        assertEquals(Session.userId, sent.get("user"));
        assertEquals("robot", sent.get("receiveUser"));
        assertTrue(sent.get("date") instanceof Long);
        Map<?, ?> reply = only(robot + "/send/" + Session.userId);
        assertEquals("TAG:happy", reply.get("message"));
        assertEquals("robot", reply.get("user"));
        assertEquals(Session.userId, reply.get("receiveUser"));
        assertEquals("Robot", ((Map<?, ?>) read(me + "/messages/robot")).get("conversationName"));
        assertEquals("TAG:happy", ((Map<?, ?>) read(robot + "/messages/" + Session.userId)).get("message"));
        assertEquals("hello", rows().get(1));
        assertEquals("Robot:" + R.drawable.tag_happy, rows().get(0));

        // A stamp is stored and shown as its picture; the bot's empty answer to it is neither.
        shadowOf(chatbot).clickMenuItem(R.id.menu_stamp);
        idle();
        Dialog stamps = ShadowDialog.getLatestDialog();
        assertTrue(stamps.isShowing());
        RecyclerView stampList = stamps.findViewById(R.id.stamp_list);
        // The third stamp. Its row reads as the empty name followed by the stamp's drawable id.
        stampList.getChildAt(2).performClick();
        idle();
        assertFalse(stamps.isShowing());
        assertEquals(":" + StampIcons.icons[2], rows().get(0));
        send("bye");
        // Five items: hello, the happy reply, the stamp, bye and the sad reply. The robot's send
        // path holds 2 entries and the user's holds 3 (hello, the stamp and bye).
        waitFor(() -> count() == 5);
        assertEquals(List.of("Robot:" + R.drawable.tag_sad, "bye", ":" + StampIcons.icons[2]), rows().subList(0, 3));
        assertEquals(2, ((Map<?, ?>) read(robot + "/send/" + Session.userId)).size());
        assertEquals(3, ((Map<?, ?>) read(me + "/send/robot")).size());

        // Clear drops this side's history and summary, keeps the robot's, and leaves the screen.
        shadowOf(chatbot).clickMenuItem(R.id.menu_clear);
        AlertDialog clear = (AlertDialog) ShadowDialog.getLatestDialog();
        clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read(me + "/send/robot"));
        assertNull(read(me + "/messages/robot"));
        assertNotNull(read(robot + "/send/" + Session.userId));
        assertTrue(chatbot.isFinishing());
    }

    @Test
    public void theSocketClosesOnPauseAndReopensOnResume() throws Exception {
        // No startServers here. The test plays the bot server itself on the configured port,
        // listening on loopback only.
        startMain();
        try (ServerSocket server = new ServerSocket(ServerSettings.port(context.getString(R.string.bot_server)),
                50, InetAddress.getLoopbackAddress())) {
            // accept() gives up after 5 seconds instead of blocking the test forever.
            server.setSoTimeout(5000);
            ActivityController<ChatbotActivity> controller = Robolectric.buildActivity(ChatbotActivity.class).setup();
            chatbot = controller.get();
            BufferedReader first = lines(server.accept());
            // The first line of a new connection is the greeting with the default language, en.
            assertEquals("HELLO en", first.readLine());
            waitFor(() -> !refresh().isRefreshing());

            controller.pause();
            // A null from readLine means the app closed its end of the socket when paused.
            assertNull(first.readLine());
            controller.resume();
            // Resuming opens a new connection that sends the same greeting.
            assertEquals("HELLO en", lines(server.accept()).readLine());
        }
    }

    /**
     * Opens ChatbotActivity without intent extras and waits until its first connection attempt
     * ends.
     */
    private void openChatbot() throws InterruptedException {
        startMain();
        chatbot = Robolectric.buildActivity(ChatbotActivity.class).setup().get();
        waitFor(() -> !refresh().isRefreshing());
    }

    private SwipeRefreshLayout refresh() {
        return chatbot.findViewById(R.id.swipe_refresh);
    }

    private void send(String text) {
        ((SearchView) chatbot.findViewById(R.id.message_input)).setQuery(text, false);
        chatbot.findViewById(R.id.send_button).performClick();
        idle();
    }

    /**
     * Counts every item in the adapter, including ones not laid out, unlike rows().
     */
    private int count() {
        return ((RecyclerView) chatbot.findViewById(R.id.chat_list)).getAdapter().getItemCount();
    }

    /** The rows on screen, newest first: "name:text", or "name:drawable id" for a picture. */
    private List<String> rows() {
        RecyclerView list = chatbot.findViewById(R.id.chat_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.message_text);
            ImageView image = row.findViewById(R.id.message_image);
            String name = ((TextView) row.findViewById(R.id.user_name)).getText().toString();
            // A row with a message_text view reads as its text, prefixed with "name:" only when
            // the name is not empty. Any other row reads as "name:" plus the matching drawable id.
            rows.add(text != null ? (name.isEmpty() ? "" : name + ":") + text.getText() : name + ":" + drawableId(image));
        }
        return rows;
    }

    /**
     * Compares constant states against the only three pictures these tests expect, and returns 0
     * when none matches.
     */
    private int drawableId(ImageView image) {
        for (int id : new int[] {R.drawable.tag_happy, R.drawable.tag_sad, StampIcons.icons[2]}) {
            if (chatbot.getDrawable(id).getConstantState().equals(image.getDrawable().getConstantState())) return id;
        }
        return 0;
    }

    private static BufferedReader lines(Socket socket) throws Exception {
        // Reads time out after 5 seconds, so a missing line fails the test instead of hanging it.
        socket.setSoTimeout(5000);
        return new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }

    /**
     * Unlike ChatTest's read, this takes an absolute path. The callback runs during idle(), and
     * null means no data.
     */
    private static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /**
     * Asserts that the path has exactly one child and returns that child's value, since the push
     * key is not known in advance.
     */
    private static Map<?, ?> only(String path) {
        Map<?, ?> children = (Map<?, ?>) read(path);
        assertEquals(1, children.size());
        return (Map<?, ?>) children.values().iterator().next();
    }
}
