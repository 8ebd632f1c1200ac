package hima.app.mibelio.kankoku2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import data.Session;
import mibelio.chatapplib.ChatbotActivity;
import mibelio.chatapplib.MessageActivity;
import mibelio.chatapplib.ProfileActivity;

/** Job 4: the conversations list of the Messages tab, other users played through the database. */
public class MessageListTest extends AppTestCase {
    private MainActivity main;
    private RecyclerView list;

    @Test
    public void conversationsShowNewestFirstLiveAndOpenTheChatTheChatbotOrTheProfile() {
        open();
        summary("ann", "Ann", "hello", 1000L);
        summary("bob", "Bob", "hi", 2000L);
        summary("robot", "Robot", "beep", 500L);
        assertEquals("Bob Ann Robot", names());

        summary("ann", "Ann", "are you there?", 1000L);
        assertEquals("are you there?", ((TextView) row(1).findViewById(R.id.message_text)).getText().toString());

        row(1).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("ann", chat.getStringExtra("user"));
        assertEquals("Ann", chat.getStringExtra("userName"));
        row(2).performClick();
        assertEquals(ChatbotActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row(0).findViewById(R.id.avatar).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("bob", profile.getStringExtra("user"));
    }

    @Test
    public void undatedEntriesAreSkippedRemovalsDropRowsAndRefreshEmptiesTheList() throws Exception {
        open();
        summary("ann", "Ann", "hello", null);
        summary("bob", "Bob", "hi", 2000L);
        summary("cid", "Cid", "yo", 3000L);
        assertEquals("Cid Bob", names());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.status).getVisibility());

        FirebaseDatabase.getInstance().getReference(Session.databaseRoot + "/users/" + Session.userId + "/messages/cid").removeValue();
        idle();
        assertEquals("Bob", names());

        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh);
        refresh.setRefreshing(true);
        pull(refresh);
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(false, refresh.isRefreshing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The listener a pull hands the refresh to. */
    static void pull(SwipeRefreshLayout refresh) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    private void open() {
        main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_messages);
        idle();
        list = main.findViewById(R.id.message_list);
    }

    /** What another user's message leaves in this user's conversations. */
    private void summary(String user, String name, String text, Long date) {
        Map<String, Object> m = new HashMap<>();
        m.put("conversationName", name);
        m.put("message", text);
        m.put("new", true);
        m.put("date", date);
        FirebaseDatabase.getInstance().getReference(Session.databaseRoot + "/users/" + Session.userId + "/messages/" + user).setValue(m);
        idle();
    }

    private View row(int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 640);
        return list.getChildAt(i);
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.append(i > 0 ? " " : "").append(((TextView) row(i).findViewById(R.id.user_name)).getText());
        }
        return names.toString();
    }
}
