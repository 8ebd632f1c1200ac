package hima.app.mibelio.kankoku2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.SearchView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chat.MessageAdapter;
import data.Session;
import mibelio.chatapplib.MessageActivity;
import model.ChatMessage;
import stubservers.PushServer;
import stubservers.VisionServer;

/** Job 8: a chat with one partner in MessageActivity, the partner played through the database. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTestCase {
    private static final int BLUE = 0xff2850c8, SKIN = 0xffe0ac8c;
    private FragmentActivity chat;
    private RecyclerView list;
    private String root, me;

    @Test
    public void aUserReadsAndSendsTextStampPictureAndVoice() throws Exception {
        begin();
        say("ann", me, "hi from me?", 1000, true);
        say(me, "ann", "hi from me", 2000, false);
        open("ann", false);
        assertEquals(List.of("hi from me", "hi from me?"), texts());
        assertEquals(false, first(read(root + "/users/ann/send/" + me)).get("new"));

        type("hello ann");
        assertEquals("hello ann", texts().get(0));
        assertEquals("Me", ((Map<?, ?>) read(root + "/users/ann/messages/" + me)).get("conversationName"));
        assertPush("Me：hello ann");

        shadowOf(chat).clickMenuItem(R.id.stampItem);
        Dialog stamps = ShadowDialog.getLatestDialog();
        RecyclerView stampList = stamps.findViewById(R.id.stamp_list);
        layOut(stampList);
        stampList.getChildAt(1).performClick();
        idle();
        assertEquals("STAMP:1", texts().get(0));
        assertFalse(stamps.isShowing());
        assertPush("Me：sent you a stamp");

        pick(BLUE);
        waitFor(() -> texts().get(0).startsWith("IMG:"));
        String path = texts().get(0).substring(4);
        assertTrue(path.startsWith("users/" + me + "/images/"));
        assertTrue(stored(path).exists());
        assertPush("Me：sent you a picture");

        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(RuntimeEnvironment_app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(chat).clickMenuItem(R.id.voiceItem);
        // Robolectric's recorder writes nothing, so the recording's bytes are put where it writes.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "tmp" + ServerValue.TIMESTAMP + ".mpg4"))) {
            out.write(new byte[] {1, 2, 3});
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "sound".equals(latest().type));
        assertEquals("Voice message", latest().getText());
        assertTrue(stored(latest().sound).exists());
        assertPush("Me：Voice message");
    }

    @Test
    public void blankTextIsIgnoredAndAPartnerWhoBlockedTheUserIsRefusedEverything() throws Exception {
        begin();
        for (int i = 0; i < 41; i++) say("ann", me, "m" + i, 1000 + i, false);
        open("ann", false);
        assertEquals(40, texts().size());
        assertEquals("m1", texts().get(39));

        type("   ");
        assertEquals(40, texts().size());

        FirebaseDatabase.getInstance().getReference(root + "/block/ann/" + me).setValue(true);
        idle();
        type("hello");
        assertEquals("You cannot send messages to this user", ShadowToast.getTextOfLatestToast());
        for (int item : new int[] {R.id.attachItem, R.id.stampItem, R.id.voiceItem}) {
            ShadowToast.reset();
            shadowOf(chat).clickMenuItem(item);
            assertEquals("You cannot send messages to this user", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(chat).getNextStartedActivityForResult());
        assertNull(read(root + "/users/" + me + "/send/ann"));
        assertEquals(40, texts().size());
    }

    @Test
    public void blockRequestAndClearWriteTheirPaths() throws Exception {
        begin();
        open("ann", false);
        shadowOf(chat).clickMenuItem(R.id.blockItem);
        idle();
        assertEquals(true, read(root + "/block/" + me + "/ann"));
        assertTrue(Session.blockedUserIds.contains("ann"));
        shadowOf(chat).clickMenuItem(R.id.blockItem);
        idle();
        assertEquals(false, read(root + "/block/" + me + "/ann"));

        shadowOf(chat).clickMenuItem(R.id.requestItem);
        assertEquals(true, read(root + "/signal/" + me + "/ann"));
        assertTrue(Session.signals.contains("ann"));

        type("bye");
        shadowOf(chat).clickMenuItem(R.id.clearItem);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read(root + "/users/" + me + "/messages/ann"));
        assertNull(read(root + "/users/" + me + "/send/ann"));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void anUnsafePictureIsStoredFlaggedAndNotSent() throws Exception {
        begin();
        open("ann", false);
        File flagged = stored("flagged/images");
        pick(SKIN);
        waitFor(() -> flagged.list() != null && flagged.list().length == 1);
        assertEquals(1, flagged.list().length);
        assertTrue(texts().isEmpty());
        assertNull(read(root + "/users/" + me + "/send/ann"));
        assertEquals(-1, Session.remainingChecks);
    }

    @Test
    public void pushesFollowThePartnersAcceptAndTheQuestionResponseIsSentOnOpening() throws Exception {
        begin();
        open("ann", true);
        assertEquals("QUESTION_RESPONSE", texts().get(0));
        assertPush("Me：answered your question");

        FirebaseDatabase.getInstance().getReference(root + "/notification/ann/accept").setValue(false);
        idle();
        type("quiet");
        FirebaseDatabase.getInstance().getReference(root + "/notification/ann/accept").setValue(true);
        idle();
        type("loud");
        assertPush("Me：loud");
        assertFalse(push.pushes().toString().contains("quiet"));
    }

    @Test
    public void theFakePartnerAnswersAfterTwoSecondsWithoutAPush() throws Exception {
        begin();
        open("fake", false);
        type("hello");
        assertEquals(List.of("hello"), texts());
        waitFor(() -> texts().size() == 2);
        assertEquals("Hi! Nice to meet you :)", texts().get(0));
        assertEquals("fake", latest().getUserId());
        assertFalse(push.pushes().toString().contains("fake"));
    }

    private static android.app.Application RuntimeEnvironment_app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private void begin() throws Exception {
        push = retry(() -> PushServer.start(context.getString(R.string.push_server)));
        vision = retry(() -> VisionServer.start(context.getString(R.string.vision_server)));
        startMain();
        Session.userName = "Me";
        root = Session.databaseRoot;
        me = Session.userId;
    }

    /** Other test runs on this machine may hold a server's port for a moment. */
    private static <T> T retry(java.util.concurrent.Callable<T> start) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return start.call();
            } catch (BindException e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    private void open(String user, boolean questionResponse) {
        Intent intent = new Intent(context, MessageActivity.class).putExtra("user", user)
                .putExtra("userName", user).putExtra("question_response", questionResponse);
        chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        idle();
        list = chat.findViewById(R.id.messageList);
    }

    private void say(String from, String to, String text, long date, boolean isNew) {
        Map<String, Object> m = new HashMap<>();
        m.put("user", from);
        m.put("userName", from);
        m.put("message", text);
        m.put("date", date);
        m.put("new", isNew);
        FirebaseDatabase.getInstance().getReference(root + "/users/" + from + "/send/" + to).push().setValue(m);
    }

    private void type(String text) {
        ((SearchView) chat.findViewById(R.id.searchView)).setQuery(text, false);
        chat.findViewById(R.id.searchButton).performClick();
        idle();
    }

    private void pick(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.getSupportFragmentManager().findFragmentById(R.id.container)
                .onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (ChatMessage m : ((MessageAdapter) list.getAdapter()).getMessages()) texts.add(m.getText());
        return texts;
    }

    private ChatMessage latest() {
        return ((MessageAdapter) list.getAdapter()).getMessages().get(0);
    }

    private File stored(String path) {
        return new File(context.getFilesDir(), "firebase-storage/" + path);
    }

    private void assertPush(String body) throws InterruptedException {
        waitFor(() -> push.pushes().stream().anyMatch(p -> p.contains("\"body\":\"" + body + "\"")));
        assertTrue(push.pushes().toString(), push.pushes().stream().anyMatch(p -> p.contains("\"body\":\"" + body + "\"")));
    }

    private static Map<?, ?> first(Object map) {
        return (Map<?, ?>) ((Map<?, ?>) map).values().iterator().next();
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 640);
    }

    private static Object read(String path) {
        Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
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
