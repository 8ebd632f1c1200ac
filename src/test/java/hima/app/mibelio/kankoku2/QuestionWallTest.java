/*
 * Robolectric tests of the question wall on the Questions tab. Other users' questions are pushed
 * straight under one node with push keys, then the tab is opened and the RecyclerView is laid out
 * to read the row texts. Tests drive the posting form, the answer dialog, the info menu item and
 * the signal button. They check toasts, started intents, Session lists and stored data, which
 * `read` and `snapshot` fetch through a short-lived value listener.
 */
package hima.app.mibelio.kankoku2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import data.Profile;
import data.Session;
import mibelio.chatapplib.MessageActivity;

/** The question wall (job 5), run from the Questions tab with a second user played through the database. */
public class QuestionWallTest extends AppTestCase {
    /**
     * Full path including the "kankoku" root; this file's `read` takes whole paths, unlike
     * ProfileEditorTest's.
     */
    private static final String QUESTIONS = "kankoku/wall/questions";

    @Test
    @SuppressWarnings("unchecked")
    public void aUserAnswersAnotherUsersQuestionAndPostsOwn() {
        // The profile is saved before the tab opens, so a posted question carries its name, age,
        // place and sex, checked below.
        Session.setProfile(new Profile(null, "Yuna", "", "1", "24", "", "Busan", 0, -1, -1));
        Session.save(context);
        // `ask` does not idle; the idle in `openTab` flushes the write.
        ask("other", "Mina", "Favourite food?", 1000L, "Kimchi", "bibimbap");
        MainActivity activity = openTab();
        assertEquals(Arrays.asList("Favourite food?"), texts(activity));

        ((EditText) activity.findViewById(R.id.question_text)).setText("My cat's name?");
        ((EditText) activity.findViewById(R.id.response_text)).setText("Tora");
        // The add button adds a second answer field (child 1). Its " Tiger " is stored trimmed as
        // "Tiger".
        activity.findViewById(R.id.add_button).performClick();
        LinearLayout answers = activity.findViewById(R.id.response_layout);
        ((EditText) answers.getChildAt(1)).setText(" Tiger ");
        activity.findViewById(R.id.ok_button).performClick();
        idle();
        DataSnapshot posted = null;
        // Own post found as the key whose userFireID is not "other".
        for (String key : ((Map<String, ?>) read(QUESTIONS)).keySet()) {
            if (!"other".equals(read(QUESTIONS + "/" + key + "/userFireID"))) posted = snapshot(QUESTIONS + "/" + key);
        }
        Map<?, ?> mine = (Map<?, ?>) posted.getValue();
        assertEquals(Session.userId, mine.get("userFireID"));
        assertEquals("My cat's name?", mine.get("question"));
        // Responses are stored as a list, so a GenericTypeIndicator reads them back typed.
        assertEquals(Arrays.asList("Tora", "Tiger"), posted.child("responses").getValue(new GenericTypeIndicator<List<String>>() {}));
        assertEquals(Arrays.asList("Yuna", "24", "Busan", "1"),
                Arrays.asList(mine.get("userName"), mine.get("userAge"), mine.get("userPlace"), mine.get("sex")));
        assertTrue(mine.get("date") instanceof Long);
        // Newest first: the just-posted question now sits above Mina's.
        assertEquals(Arrays.asList("My cat's name?", "Favourite food?"), texts(activity));
        // After a post the question is cleared and the answers go back to a single field.
        assertEquals("", ((EditText) activity.findViewById(R.id.question_text)).getText().toString());
        assertEquals(1, answers.getChildCount());

        AlertDialog dialog = tapQuestion(activity, 1);
        assertEquals("Favourite food?", shadowOf(dialog).getTitle().toString());
        // One length per answer, joined with no separator: "Kimchi" has 6 letters and "bibimbap"
        // has 8.
        assertEquals("Answer length : 6 letters8 letters", shadowOf(dialog).getMessage().toString());
        answer(dialog, "sushi");
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // "KIMCHI!!" is accepted despite its case and trailing "!!".
        answer(tapQuestion(activity, 1), "KIMCHI!!");
        assertEquals("Right answer!", ShadowToast.getTextOfLatestToast());
        // A right answer opens the chat with the asker's id and name and question_response set to
        // true.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("other", chat.getStringExtra("user"));
        assertEquals("Mina", chat.getStringExtra("userName"));
        assertTrue(chat.getBooleanExtra("question_response", false));

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_info, 0);
        idle();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(context.getString(R.string.info_title), shadowOf(info).getTitle().toString());
        assertEquals(context.getString(R.string.info_message), shadowOf(info).getMessage().toString());
    }

    @Test
    public void theWallShowsTheLatest35QuestionsWithoutBlockedUsers() {
        // Blocked and ignored ids are saved before the questions exist and before the tab opens.
        Session.blockedUserIds.add("blocked");
        Session.ignoredUserIds.add("ignored");
        Session.save(context);
        // Q1 to Q36 get dates 1 to 36; the blocked (100) and ignored (101) posts are newest. The
        // latest 35 are those two plus Q36 down to Q4 (33), and dropping the two leaves Q36..Q4.
        for (int i = 1; i <= 36; i++) ask("other", "Mina", "Q" + i, i, "a");
        ask("blocked", "Bo", "From a blocked user", 100L, "a");
        ask("ignored", "Ig", "From an ignored user", 101L, "a");
        MainActivity activity = openTab();
        List<String> expected = new ArrayList<>();
        for (int i = 36; i >= 4; i--) expected.add("Q" + i);
        assertEquals(expected, texts(activity));

        // Now the latest 35 are three hidden posts (102, 101, 100) plus Q37..Q6 (32). So Q5 and
        // Q4, indexes 31 and 32 of Q36..Q4, drop out and Q37 goes on top.
        ask("other", "Mina", "Q37", 37L, "a");
        ask("blocked", "Bo", "Another from a blocked user", 102L, "a");
        idle();
        expected.subList(31, 33).clear();
        expected.add(0, "Q37");
        assertEquals(expected, texts(activity));
    }

    @Test
    public void refusedQuestionsSayWhyAndStoreNothing() {
        MainActivity activity = openTab();
        String invalid = context.getString(R.string.invalid_question);
        String blocked = context.getString(R.string.blocked_words);
        String wait = context.getString(R.string.posting_too_fast);
        // "?" alone and an all-blank answer are invalid. A bad word, or a digit string in the
        // answer, hits the blocked-words check.
        assertEquals(invalid, post(activity, "?", "yes"));
        assertEquals(invalid, post(activity, "Any answer?", "  "));
        assertEquals(blocked, post(activity, "Are you stupid?", "no"));
        assertEquals(blocked, post(activity, "Call me?", "012 345 678"));
        // a refused question keeps what was typed
        assertEquals("Call me?", ((EditText) activity.findViewById(R.id.question_text)).getText().toString());
        assertEquals("012 345 678", ((EditText) ((LinearLayout) activity.findViewById(R.id.response_layout)).getChildAt(0)).getText().toString());
        assertNull(read(QUESTIONS));

        // A last action 599 s ago is refused as too fast and 601 s ago posts with no toast, so the
        // limit lies between 599_000 and 601_000 ms.
        Session.lastActionTime = System.currentTimeMillis() - 599_000;
        assertEquals(wait, post(activity, "Favourite colour?", "blue"));
        assertNull(read(QUESTIONS));
        Session.lastActionTime = System.currentTimeMillis() - 601_000;
        assertNull(post(activity, "Favourite colour?", "blue"));
        assertEquals(1, ((Map<?, ?>) read(QUESTIONS)).size());
    }

    @Test
    public void aSignalIsRecordedWrittenAndDropsTheRow() {
        ask("other", "Mina", "Favourite food?", 1000L, "Kimchi");
        ask("third", "Jin", "Favourite song?", 2000L, "Spring day");
        MainActivity activity = openTab();
        // Row 0 is third's question (date 2000 beats 1000); the dialog's negative button sends the
        // signal.
        tapQuestion(activity, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Signal sent", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Favourite food?"), texts(activity));
        assertEquals(Arrays.asList("third"), Session.signals);
        assertEquals(true, read("kankoku/signal/" + Session.userId + "/third"));
        // Reloading the session still gives ["third"], so the signal was saved, not only kept in
        // memory.
        Session.load(context);
        assertEquals(Arrays.asList("third"), Session.signals);
    }

    /** Another user posts a question, as the app writes it. */
    private static void ask(String user, String name, String question, long date, String... answers) {
        Map<String, Object> post = new HashMap<>();
        post.put("userFireID", user);
        post.put("userName", name);
        post.put("question", question);
        post.put("responses", Arrays.asList(answers));
        post.put("date", date);
        // `push()` makes a unique key per question, so repeated calls never overwrite each other.
        FirebaseDatabase.getInstance().getReference(QUESTIONS).push().setValue(post);
    }

    private MainActivity openTab() {
        MainActivity activity = startMain();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_question);
        idle();
        return activity;
    }

    /** The question texts the list shows, top first. */
    private static List<String> texts(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.question_list);
        // Width is exact and height unspecified, so every row is laid out, not only those that
        // would fit a screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 720, list.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.message_text)).getText().toString());
        }
        return texts;
    }

    private static AlertDialog tapQuestion(MainActivity activity, int row) {
        // Called for its layout side effect, so the row's child view exists before the click.
        texts(activity);
        ((RecyclerView) activity.findViewById(R.id.question_list)).getChildAt(row).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(AlertDialog dialog, String text) {
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Posts from the form; answers the toast shown, or null when none. */
    private static String post(MainActivity activity, String question, String answer) {
        // Reset first, so a null result means the post showed no toast.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.question_text)).setText(question);
        ((EditText) ((LinearLayout) activity.findViewById(R.id.response_layout)).getChildAt(0)).setText(answer);
        activity.findViewById(R.id.ok_button).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static Object read(String path) {
        return snapshot(path).getValue();
    }

    private static DataSnapshot snapshot(String path) {
        // Same pattern as ProfileEditorTest's `read`, but keeps the whole snapshot so callers can
        // read typed children; null if no callback fired while idling.
        DataSnapshot[] value = new DataSnapshot[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(listener);
        idle();
        FirebaseDatabase.getInstance().getReference(path).removeEventListener(listener);
        return value[0];
    }
}
