/*
 * Drives MessageActivity through chats with the partner "ann" and the partner "fake". The partner
 * is played by writing straight into the database under the session's root, and results are
 * checked by reading it back. Each test calls begin() first, so the servers, MainActivity and the
 * Session fields they fill exist. open() then builds the chat, and type(), pick() and the menu
 * items act as the user would. texts() and latest() read the adapter, where index 0 is the newest
 * message, and assertPush() polls the push server's log for a notification body.
 */
package hima.app.mibelio.kankoku2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.chat.MessageAdapter;
import data.Session;
import mibelio.chatapplib.MessageActivity;
import model.ChatMessage;

/** Job 8: a chat with one partner in MessageActivity, the partner played through the database. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTestCase {
    /**
     * The chat under test. Only open() assigns it, so the helpers act on the most recently opened
     * chat.
     */
    private FragmentActivity chat;
    /**
     * Kept so a test can drive the chat's lifecycle, as the first test does to destroy it during
     * an upload.
     */
    private ActivityController<MessageActivity> controller;
    /**
     * Looked up after open(), so texts() and latest() read the adapter of the current chat.
     */
    private RecyclerView list;
    /**
     * The database root prefix and the signed-in user id, both copied from Session by begin()
     * after MainActivity has started. ref() puts root in front of every path.
     */
    private String root, me;

    @Test
    public void aUserReadsAndSendsTextStampPictureAndVoice() throws Exception {
        begin();
        // Two messages are seeded before the chat opens: ann's at date 1000, marked new, and my
        // own at 2000. The expected list puts the 2000 one first, which shows newest-first order.
        // The read of ann's send path checks that opening the chat cleared the new flag.
        say("ann", me, "hi from me?", 1000, true);
        say(me, "ann", "hi from me", 2000, false);
        open("ann", false);
        assertEquals(List.of("hi from me", "hi from me?"), texts());
        assertFalse(read("/users/ann/send/" + me).toString().contains("new=true"));

        // A sent message lands at index 0. Ann's summary of the conversation carries
        // Session.userName, which begin() set to "Me".
        type("hello ann");
        assertEquals("hello ann", texts().get(0));
        assertTrue(read("/users/ann/messages/" + me).toString().contains("conversationName=Me"));
        assertPush("Me：hello ann");

        shadowOf(chat).clickMenuItem(R.id.stampItem);
        Dialog stamps = ShadowDialog.getLatestDialog();
        RecyclerView stampList = stamps.findViewById(R.id.stamp_list);
        // The dialog's RecyclerView has no child views until it is measured and laid out. A height
        // of 640 gives room for the second stamp, so getChildAt(1) exists.
        layOut(stampList, 640);
        stampList.getChildAt(1).performClick();
        idle();
        assertEquals("STAMP:1", texts().get(0));
        assertFalse(stamps.isShowing());
        assertPush("Me：sent you a stamp");

        // A picture message's text is "IMG:" followed by its storage path, so substring(4) strips
        // the four-character prefix to find the uploaded file.
        pick(0xff2850c8); // blue
        waitFor(() -> texts().get(0).startsWith("IMG:"));
        assertTrue(stored(texts().get(0).substring(4)).exists());
        assertPush("Me：sent you a picture");

        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        // a user who refused the microphone once is asked again
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // The first press only asks for RECORD_AUDIO. After the grant, the second press opens the
        // recording dialog.
        shadowOf(chat).clickMenuItem(R.id.voiceItem);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(chat).clickMenuItem(R.id.voiceItem);
        // Robolectric's recorder writes nothing, so the recording's bytes are put where it writes.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "tmp" + ServerValue.TIMESTAMP + ".mpg4"))) {
            out.write(new byte[] {1, 2, 3});
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The upload runs off the main thread, so waitFor polls until the voice message reaches
        // the list.
        waitFor(() -> "sound".equals(latest().type));
        assertTrue(stored(latest().sound).exists());
        assertPush("Me：Voice message");

        // leaving the chat before an upload ends sends nothing more
        shadowOf(chat).clickMenuItem(R.id.voiceItem);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        controller.pause().stop().destroy();
        idle();
        // There are 5 entries: hi from me, hello ann, the stamp, the picture and the first voice
        // message. The second recording adds none.
        assertEquals(5, ((Map<?, ?>) read("/users/" + me + "/send/ann")).size());
    }

    @Test
    public void blankTextAnUnsafePictureAndAPartnerWhoBlockedTheUserSendNothing() throws Exception {
        begin();
        // This writes 41 messages, dated 1000 to 1040. The list shows the 40 newest, newest first:
        // m40 is at index 0, m1 is at 39, and the oldest, m0, is not loaded.
        for (int i = 0; i < 41; i++) say("ann", me, "m" + i, 1000 + i, false);
        open("ann", false);
        assertEquals(40, texts().size());
        assertEquals("m1", texts().get(39));

        // Blank text. The null read of my send path at the end confirms that this, the flagged
        // picture and the blocked sends wrote nothing.
        type("   ");
        // Kept as a File so each poll can list the directory again. list() is null until the
        // directory exists.
        File flagged = stored("flagged/images");
        pick(0xffe0ac8c); // skin
        waitFor(() -> flagged.list() != null && flagged.list().length == 1);
        assertEquals(1, flagged.list().length);
        assertEquals(-1, Session.remainingChecks);

        // Ann now blocks me. The path is /block/<blocker>/<blocked>, the reverse of what blockItem
        // writes in the next test.
        ref("/block/ann/" + me).setValue(true);
        idle();
        type("hello");
        assertEquals("You cannot send messages to this user", ShadowToast.getTextOfLatestToast());
        for (int item : new int[] {R.id.attachItem, R.id.stampItem, R.id.voiceItem}) {
            // Cleared before each click, so the assertion sees a toast raised by this menu item
            // and not by the one before.
            ShadowToast.reset();
            shadowOf(chat).clickMenuItem(item);
            assertEquals("You cannot send messages to this user", ShadowToast.getTextOfLatestToast());
        }
        assertNull(read("/users/" + me + "/send/ann"));
        assertEquals(40, texts().size());
    }

    @Test
    public void blockRequestAndClearWriteTheirPaths() throws Exception {
        begin();
        open("ann", false);
        // blockItem toggles. The first press writes true and the second writes false; the key is
        // not removed.
        shadowOf(chat).clickMenuItem(R.id.blockItem);
        idle();
        assertEquals(true, read("/block/" + me + "/ann"));
        shadowOf(chat).clickMenuItem(R.id.blockItem);
        idle();
        assertEquals(false, read("/block/" + me + "/ann"));

        shadowOf(chat).clickMenuItem(R.id.requestItem);
        assertEquals(true, read("/signal/" + me + "/ann"));

        // One message is sent first, so the null reads after the clear prove that existing data
        // was deleted.
        type("bye");
        shadowOf(chat).clickMenuItem(R.id.clearItem);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read("/users/" + me + "/messages/ann"));
        assertNull(read("/users/" + me + "/send/ann"));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void pushesFollowTheAcceptTheQuestionResponseIsSentAndTheFakePartnerAnswersAfter2s() throws Exception {
        begin();
        // With question_response set to true, opening the chat sends a QUESTION_RESPONSE message
        // and a push of its own.
        open("ann", true);
        assertEquals("QUESTION_RESPONSE", texts().get(0));
        assertPush("Me：answered your question");

        // With ann's accept flag set to false, no push is sent for "quiet". Setting it back to
        // true lets "loud" through, and the log must hold no trace of "quiet".
        ref("/notification/ann/accept").setValue(false);
        idle();
        type("quiet");
        ref("/notification/ann/accept").setValue(true);
        idle();
        type("loud");
        assertPush("Me：loud");
        assertFalse(push.pushes().toString().contains("quiet"));

        // A new chat with "fake" starts with a fresh list holding only the sent message. A reply
        // from user "fake" then arrives, and no push mentions it.
        open("fake", false);
        type("hello");
        assertEquals(List.of("hello"), texts());
        waitFor(() -> texts().size() == 2);
        assertEquals("Hi! Nice to meet you :)", texts().get(0));
        assertEquals("fake", latest().getUserId());
        assertFalse(push.pushes().toString().contains("fake"));
    }

    /**
     * Order matters. The servers must run before MainActivity starts, and Session.userId and
     * databaseRoot are read only after startMain. The userName "Me" is the sender name expected in
     * every push body.
     */
    private void begin() throws Exception {
        startServers();
        startMain();
        Session.userName = "Me";
        root = Session.databaseRoot;
        me = Session.userId;
    }

    /**
     * Passes the partner's id as both user and userName and runs the activity through resume.
     * idle() lets the database load before the list is looked up.
     */
    private void open(String user, boolean questionResponse) {
        Intent intent = new Intent(context, MessageActivity.class).putExtra("user", user)
                .putExtra("userName", user).putExtra("question_response", questionResponse);
        controller = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        chat = controller.get();
        idle();
        list = chat.findViewById(R.id.messageList);
    }

    /**
     * Writes one message under a new push() key in the sender's send path. isNew becomes the "new"
     * field.
     */
    private void say(String from, String to, String text, long date, boolean isNew) {
        ref("/users/" + from + "/send/" + to).push()
                .setValue(Map.of("user", from, "userName", from, "message", text, "date", date, "new", isNew));
    }

    /**
     * Fills the search field without submitting it, then presses the send button. idle() runs the
     * database callbacks that follow.
     */
    private void type(String text) {
        ((SearchView) chat.findViewById(R.id.searchView)).setQuery(text, false);
        chat.findViewById(R.id.searchButton).performClick();
        idle();
    }

    /**
     * Writes a 64 by 64 PNG of one solid colour to the cache. Its Uri goes straight to the
     * fragment in R.id.container through onActivityResult, with request code 2 and RESULT_OK, and
     * no real picker is involved. In these tests the colour alone decides the outcome: blue is
     * uploaded and skin is flagged.
     */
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

    /**
     * Texts of every message in the adapter, newest first, not only the rows on screen.
     */
    private List<String> texts() {
        return ((MessageAdapter) list.getAdapter()).getMessages().stream().map(ChatMessage::getText).collect(Collectors.toList());
    }

    private ChatMessage latest() {
        return ((MessageAdapter) list.getAdapter()).getMessages().get(0);
    }

    private File stored(String path) {
        return new File(context.getFilesDir(), "firebase-storage/" + path);
    }

    /**
     * Looks for the JSON fragment "body":"..." in the push log. The final assert passes the whole
     * log as its failure message.
     */
    private void assertPush(String body) throws InterruptedException {
        String json = "\"body\":\"" + body + "\"";
        waitFor(() -> push.pushes().toString().contains(json));
        assertTrue(push.pushes().toString(), push.pushes().toString().contains(json));
    }

    /**
     * A RecyclerView creates its child views only during layout. This measures it at exactly 360
     * wide and the given height, then lays it out at the origin.
     */
    public static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, height);
    }

    private DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(root + path);
    }

    /**
     * Attaches a listener and idles the main looper so the callback runs, then returns the value
     * it saw, or null when the path holds no data. The value passes through a one-element array
     * because the anonymous class can capture only effectively final locals.
     */
    private Object read(String path) {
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
        ref(path).addValueEventListener(listener);
        idle();
        return value[0];
    }
}
