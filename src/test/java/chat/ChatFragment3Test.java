/*
 * Runs MainActivity's wall screen against the test database of AppTestCase, seeding posts under
 * the wall path and reading stored ones back. Tests cover showing and storing posts and the bot's
 * help reply, the 35-post window with blocked users and premium highlighting, the rules that
 * refuse a post, recording and sending a voice post, and the premium purchase. Session holds the
 * profile, blocked ids, last action time and premium flag that the screen reads and sets, so each
 * test prepares it before startMain.
 */
package chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.chat.MessageAdapter;
import data.Profile;
import data.Session;
import hima.app.mibelio.kankoku2.AppTestCase;
import hima.app.mibelio.kankoku2.MainActivity;
import hima.app.mibelio.kankoku2.R;
import mibelio.chatapplib.ChatbotActivity;
import model.ChatMessage;

public class ChatFragment3Test extends AppTestCase {
    /**
     * Shared by the seeding helper post and the reader lastPost.
     */
    private static final String WALL = "kankoku/wall/messages";

    @After
    public void forgetPurchases() throws Exception {
        // The owned SKUs live in a static set, so a purchase recorded in one test would otherwise
        // count as owned in the next.
        java.lang.reflect.Field owned = BillingClient.class.getDeclaredField("ownedSkus");
        owned.setAccessible(true);
        ((Set<?>) owned.get(null)).clear();
    }

    @Test
    public void postsShowAndAPostIsStoredAnsweredByTheBotWhoseButtonOpensTheChatbot() throws Exception {
        startServers();
        // The stored post takes its name, age, place and sex from this profile.
        Session.setProfile(new Profile(null, "Mina", "", "female", "24", "", "Seoul", 0, -1, -1));
        Session.save(context);
        MainActivity activity = startMain();
        post("u2", "Jun", "Hello from Busan", 1000L, false);
        idle();
        assertEquals(List.of("Hello from Busan"), texts(activity));

        send(activity, "What is kimchi?");
        Map<String, Object> mine = lastPost();
        assertEquals(Session.userId, mine.get("userFireID"));
        assertEquals("Mina 24 Seoul female text", mine.get("userName") + " " + mine.get("userAge") + " "
                + mine.get("userPlace") + " " + mine.get("sex") + " " + mine.get("type"));
        // The date is taken on sending, so it is later than the seeded post's 1000.
        assertTrue((Long) mine.get("date") > 1000L);
        assertEquals(List.of("What is kimchi?", "Hello from Busan"), texts(activity));

        // The bot's reply arrives asynchronously, so the dialog shows only after some idling.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You ask: What is kimchi? Good question! What do you think?",
                ((TextView) help.findViewById(R.id.help_text)).getText().toString());
        help.findViewById(R.id.chatbot_button).performClick();
        idle();
        assertFalse(help.isShowing());
        assertEquals(ChatbotActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWallShowsTheLatest35WithoutBlockedUsersAndHighlightsPremium() {
        Session.blockedUserIds.add("bad");
        Session.blockedUserIds.add("fake"); // blocking the "fake" user also stops the wall's ads
        Session.save(context);
        // Forty posts from u0 to u2, dated 0 to 39 000 ms, so "hello 39" is the newest of them.
        for (int i = 0; i < 40; i++) post("u" + i % 3, "User" + i, "hello " + i, 1000L * i, false);
        post("bad", "Bad", "from a blocked user", 50_000L, false);
        // Dated last of all, so the premium post heads the list.
        post("u1", "Star", "premium post", 60_000L, true);
        MainActivity activity = startMain();

        List<String> shown = texts(activity);
        // The latest 35 are the premium post, the blocked one and hello 39 down to hello 7;
        // dropping the blocked post leaves 34, ending at "hello 7".
        assertEquals(34, shown.size());
        assertEquals(List.of("premium post", "hello 39"), shown.subList(0, 2));
        assertEquals("hello 7", shown.get(33));
        RecyclerView list = activity.findViewById(R.id.message_list);
        // With ads stopped, children 0 and 1 are the premium post and "hello 39".
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.highlight_icon).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.highlight_icon).getVisibility());
    }

    @Test
    public void shortTextsBlockedWordsAndASecondPostWithinTenMinutesAreRefused() {
        MainActivity activity = startMain();
        // "a" is refused with the error toast; the other three get message_blocked.
        String[] refused = {"a", "Shut up!", "F.U-C K", "call 12 34-56"};
        for (String text : refused) {
            send(activity, text);
            assertEquals(context.getString(text.equals("a") ? R.string.error : R.string.message_blocked), ShadowToast.getTextOfLatestToast());
        }
        assertNull(lastPost());
        // This one passes, though the digits refused above were split by spaces and a dash.
        send(activity, "call 12345");
        send(activity, "a second post");
        // The accepted post started a ten-minute wait, so this one is refused and not shown.
        assertEquals(context.getString(R.string.wait_before_sending), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("call 12345"), texts(activity));
        // Moves the last action 600 000 ms, ten minutes, back, as if the wait had passed.
        Session.lastActionTime -= 600_000L;
        send(activity, "a second post");
        assertEquals("a second post", lastPost().get("message"));
    }

    @Test
    public void aVoicePostIsRecordedUploadedAndSentWithItsSoundPath() throws Exception {
        MainActivity activity = startMain();
        // a user who refused the microphone once is asked again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        shadowOf(activity).clickMenuItem(R.id.action_add_sound);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        // Permission granted and a microphone present, the second click opens the recording
        // dialog.
        shadowOf(activity).clickMenuItem(R.id.action_add_sound);
        idle();
        AlertDialog record = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView button = record.findViewById(R.id.record_button);

        button.performClick();
        // The first click starts recording and turns the button into a stop button.
        assertEquals(context.getString(R.string.stop), button.getText().toString());
        // the shadow recorder writes nothing: the test records the sound
        Files.write(new File(activity.getFilesDir(), "tmp" + ServerValue.TIMESTAMP + ".mpg4").toPath(), new byte[] {7, 7, 7});
        // The second click stops recording and uploads the file, as the upload_done toast
        // confirms.
        button.performClick();
        idle();
        assertEquals(context.getString(R.string.upload_done), ShadowToast.getTextOfLatestToast());
        record.findViewById(R.id.play_button).performClick();

        ((EditText) record.findViewById(R.id.record_message)).setText("my voice");
        record.findViewById(R.id.send_sound_button).performClick();
        idle();
        assertFalse(record.isShowing());
        Map<String, Object> sent = lastPost();
        assertEquals("sound", sent.get("type"));
        assertTrue(((String) sent.get("sound")).startsWith("users/" + Session.userId + "/sounds/"));
    }

    @Test
    public void premiumIsUnpaidUntilAPurchaseIsRecordedThenTheCheckSetsIt() throws Exception {
        MainActivity activity = startMain();
        buyPremium(activity);
        // Without a recorded purchase the flow leaves premium off.
        assertFalse(Session.premium);

        BillingClient.recordPurchaseForTest(activity.getString(R.string.premium_id));
        buyPremium(activity);
        // Buying again finds the product owned, sets premium and shows already_owned.
        assertTrue(Session.premium);
        assertEquals(context.getString(R.string.already_owned), ShadowToast.getTextOfLatestToast());

        Session.premium = false;
        // A fresh start checks purchases by itself, so premium returns without any click; waitFor
        // covers that check finishing later.
        startMain();
        waitFor(() -> Session.premium);
        assertTrue(Session.premium);
    }

    private void buyPremium(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_v_premium);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * premium is written only when true, so ordinary posts have no premium field.
     */
    private static void post(String uid, String name, String text, long date, boolean premium) {
        Map<String, Object> map = new HashMap<>(Map.of("userFireID", uid, "userName", name, "message", text, "type", "text", "date", date));
        if (premium) map.put("premium", true);
        FirebaseDatabase.getInstance().getReference(WALL).push().setValue(map);
    }

    /**
     * Sends through the screen's own field and button, then idles so the send and its toast
     * complete.
     */
    private static void send(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.input_field)).setText(text);
        activity.findViewById(R.id.send_button).performClick();
        idle();
    }

    // the posts as shown, newest first, without ad rows
    private static List<String> texts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.message_list);
        // Ad entries, built with "PUB" as user id, are skipped.
        for (ChatMessage m : ((MessageAdapter) list.getAdapter()).getMessages())
            if (!"PUB".equals(m.getUserId())) texts.add(m.getText());
        return texts;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastPost() {
        Map<String, Object>[] last = new Map[1];
        DatabaseReference wall = FirebaseDatabase.getInstance().getReference(WALL);
        ValueEventListener listener = new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                Map<String, Object> posts = (Map<String, Object>) snapshot.getValue();
                if (posts != null) for (Object p : posts.values()) last[0] = (Map<String, Object>) p;
            }
            public void onCancelled(DatabaseError error) {
            }
        };
        wall.addValueEventListener(listener);
        idle();
        wall.removeEventListener(listener);
        return last[0];
    }
}
