package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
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
import com.google.firebase.storage.FirebaseStorage;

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
    private static final String WALL = "kankoku/wall/messages";

    @After
    public void forgetPurchases() throws Exception {
        java.lang.reflect.Field owned = BillingClient.class.getDeclaredField("ownedSkus");
        owned.setAccessible(true);
        ((Set<?>) owned.get(null)).clear();
    }

    @Test
    public void anotherUsersPostShowsAndAPostIsStoredAnsweredByTheBotAndOpensTheChatbot() throws Exception {
        startServers();
        Session.setProfile(new Profile(null, "Mina", "", "female", "24", "", "Seoul", 0, -1, -1));
        Session.save(context);
        MainActivity activity = startMain();
        post("u2", "Jun", "Hello from Busan", 1000L, false);
        idle();
        assertEquals(List.of("Hello from Busan"), texts(activity));

        send(activity, "What is kimchi?");
        Map<String, Object> mine = lastPost();
        assertEquals(Session.userId, mine.get("userFireID"));
        assertEquals("Mina", mine.get("userName"));
        assertEquals("24", mine.get("userAge"));
        assertEquals("Seoul", mine.get("userPlace"));
        assertEquals("female", mine.get("sex"));
        assertEquals("text", mine.get("type"));
        assertTrue((Long) mine.get("date") > 1000L);
        assertEquals(List.of("What is kimchi?", "Hello from Busan"), texts(activity));
        assertEquals("", ((EditText) activity.findViewById(R.id.input_field)).getText().toString());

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
        Session.save(context);
        for (int i = 0; i < 40; i++) post("u" + i % 3, "User" + i, "hello " + i, 1000L * i, false);
        post("bad", "Bad", "from a blocked user", 50_000L, false);
        post("u1", "Star", "premium post", 60_000L, true);
        MainActivity activity = startMain();

        List<String> shown = texts(activity);
        assertEquals(34, shown.size());
        assertEquals("premium post", shown.get(0));
        assertEquals("hello 39", shown.get(1));
        assertEquals("hello 7", shown.get(33));
        assertEquals(View.VISIBLE, row(activity, "premium post").findViewById(R.id.highlight_icon).getVisibility());
        assertEquals(View.GONE, row(activity, "hello 39").findViewById(R.id.highlight_icon).getVisibility());
    }

    @Test
    public void shortTextsBlockedWordsAndASecondPostWithinTenMinutesAreRefused() {
        MainActivity activity = startMain();
        String[][] refused = {{"a", "error"}, {"Shut up!", "message_blocked"}, {"F.U-C K", "message_blocked"},
                {"call 12 34-56", "message_blocked"}};
        for (String[] each : refused) {
            send(activity, each[0]);
            assertEquals(context.getString(context.getResources().getIdentifier(each[1], "string", context.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        assertNull(lastPost());
        send(activity, "call 12345");
        send(activity, "a second post");
        assertEquals(context.getString(R.string.wait_before_sending), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("call 12345"), texts(activity));
        Session.lastActionTime -= 600_000L;
        send(activity, "a second post");
        assertEquals("a second post", lastPost().get("message"));
    }

    @Test
    public void aVoicePostIsRecordedUploadedAndSentWithItsSoundPath() throws Exception {
        MainActivity activity = startMain();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(activity).clickMenuItem(R.id.action_add_sound);
        idle();
        AlertDialog record = (AlertDialog) ShadowDialog.getLatestDialog();
        Button button = record.findViewById(R.id.record_button);
        record.findViewById(R.id.send_sound_button).performClick();
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());

        button.performClick();
        assertEquals(context.getString(R.string.stop), button.getText().toString());
        // the recorder is a shadow and writes nothing: the test records the sound itself
        Files.write(new File(activity.getFilesDir(), "tmp" + ServerValue.TIMESTAMP + ".mpg4").toPath(), new byte[] {7, 7, 7});
        button.performClick();
        idle();
        assertEquals(context.getString(R.string.upload_done), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, record.findViewById(R.id.play_button).getVisibility());
        record.findViewById(R.id.play_button).performClick();

        ((EditText) record.findViewById(R.id.record_message)).setText("my voice");
        record.findViewById(R.id.send_sound_button).performClick();
        idle();
        assertFalse(record.isShowing());
        Map<String, Object> sent = lastPost();
        assertEquals("sound", sent.get("type"));
        assertEquals("my voice", sent.get("message"));
        String path = (String) sent.get("sound");
        assertTrue(path.startsWith("users/" + Session.userId + "/sounds/"));
        byte[][] stored = new byte[1][];
        FirebaseStorage.getInstance().getReference().child(path).getBytes(100).addOnSuccessListener(b -> stored[0] = b);
        idle();
        assertEquals(3, stored[0].length);
        ChatMessage shown = ((MessageAdapter) ((RecyclerView) activity.findViewById(R.id.message_list)).getAdapter()).getMessages().get(0);
        assertEquals(path, shown.sound);
    }

    @Test
    public void thePremiumPurchaseIsUnpaidUntilRecordedAndThePurchaseCheckSetsPremium() throws Exception {
        MainActivity activity = startMain();
        buyPremium(activity);
        assertFalse(Session.premium);

        BillingClient.recordPurchaseForTest(activity.getString(R.string.premium_id));
        buyPremium(activity);
        assertTrue(Session.premium);
        assertEquals(context.getString(R.string.already_owned), ShadowToast.getTextOfLatestToast());

        Session.premium = false;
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

    private static void post(String uid, String name, String text, long date, boolean premium) {
        Map<String, Object> map = new HashMap<>();
        map.put("userFireID", uid);
        map.put("userName", name);
        map.put("message", text);
        map.put("type", "text");
        map.put("date", date);
        if (premium) map.put("premium", true);
        FirebaseDatabase.getInstance().getReference(WALL).push().setValue(map);
    }

    private static void send(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.input_field)).setText(text);
        activity.findViewById(R.id.send_button).performClick();
        idle();
    }

    /** The wall's posts as shown, newest first, without the ad rows the wall may add. */
    private static List<String> texts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.message_list);
        for (ChatMessage m : ((MessageAdapter) list.getAdapter()).getMessages())
            if (!"PUB".equals(m.getUserId())) texts.add(m.getText());
        return texts;
    }

    private static View row(MainActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.message_list);
        // lays out the rows now, in case an ad row just came in
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<ChatMessage> messages = ((MessageAdapter) list.getAdapter()).getMessages();
        for (int i = 0; i < messages.size(); i++)
            if (text.equals(messages.get(i).getText())) return list.findViewHolderForAdapterPosition(i).itemView;
        return null;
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
