/*
 * Robolectric tests for the Messages tab. Each test opens MainActivity on that tab, then writes
 * conversation summaries straight into the current user's messages node and idles the looper so
 * the list's database listeners react. Assertions lay the RecyclerView out and read each row's
 * name, message and status views, and check the intents that a row or avatar click starts. The
 * helpers `summary`, `row` and `names` need `open()` to have run first, since it sets `main` and
 * `list`.
 */
package hima.app.mibelio.kankoku2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import data.Session;
import mibelio.chatapplib.ChatbotActivity;
import mibelio.chatapplib.MessageActivity;
import mibelio.chatapplib.ProfileActivity;

/** Job 4: the conversations of the Messages tab, other users played through the database. */
public class MessageListTest extends AppTestCase {
    /**
     * Set by `open()`; each test calls it before touching the list.
     */
    private MainActivity main;
    private RecyclerView list;

    @Test
    public void conversationsShowNewestFirstLiveAndOpenTheChatTheChatbotOrTheProfile() {
        open();
        summary("ann", "hello", 1000);
        summary("bob", "hi", 2000);
        // Dates 1000, 2000 and 500 give the order bob (2000), ann (1000), robot (500), newest
        // first.
        summary("robot", "beep", 500);
        assertEquals("bob ann robot", names());
        // Rewriting ann's node with the same date keeps ann at index 1 and only updates its text,
        // so the list follows changes live.
        summary("ann", "are you there?", 1000);
        assertEquals("are you there?", ((TextView) row(1).findViewById(R.id.message_text)).getText());

        row(1).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("ann", chat.getStringExtra("user"));
        // Row 2 is robot, which opens ChatbotActivity instead of MessageActivity.
        row(2).performClick();
        assertEquals(ChatbotActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A click on row 0's avatar (bob) opens the profile rather than the chat.
        row(0).findViewById(R.id.avatar).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("bob", profile.getStringExtra("user"));
    }

    @Test
    public void undatedEntriesAreSkippedRemovalsDropRowsAndAPullEmptiesTheList() throws Exception {
        open();
        // This entry has no date, so it is left out and only "cid bob" is shown.
        ref("ann").setValue(Map.of("conversationName", "ann", "message", "hello", "new", true));
        summary("bob", "hi", 2000);
        summary("cid", "yo", 3000);
        assertEquals("cid bob", names());
        // With "new" set to true, the top row's status view is visible.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.status).getVisibility());
        ref("cid").removeValue();
        // The removal is asynchronous; idling delivers the event that drops the cid row.
        idle();
        assertEquals("bob", names());

        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh);
        refresh.setRefreshing(true);
        // SwipeRefreshLayout gives no getter for its listener, so reflection reads the private
        // `mListener` field to fire the refresh the way a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());
    }

    private void open() {
        main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_messages);
        idle();
        list = main.findViewById(R.id.message_list);
    }

    private DatabaseReference ref(String user) {
        // The path is built from `Session.databaseRoot` and `Session.userId` at call time, so it
        // targets the signed-in user's messages node.
        return FirebaseDatabase.getInstance().getReference(Session.databaseRoot + "/users/" + Session.userId + "/messages/" + user);
    }

    /** What another user's message leaves in this user's conversations. */
    private void summary(String user, String text, long date) {
        // Every key has a value here, as `Map.of` rejects null values.
        ref(user).setValue(Map.of("conversationName", user, "message", text, "new", true, "date", date));
        idle();
    }

    private View row(int i) {
        // The list is laid out at width 640 first, because a RecyclerView has no child views until
        // layout; `getChildAt` indexes laid-out children.
        ChatTest.layOut(list, 640);
        return list.getChildAt(i);
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        // Joins names in adapter order with single spaces, for example "bob ann robot".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.append(i > 0 ? " " : "").append(((TextView) row(i).findViewById(R.id.user_name)).getText());
        }
        return names.toString();
    }
}
