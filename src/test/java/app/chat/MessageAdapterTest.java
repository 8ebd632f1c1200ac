/*
 * Drives MessageAdapter inside a RecyclerView built by listIn, using AppTestCase's idle helpers
 * and ChatTest.layOut to let loads finish and lay rows out. The first test adds one message of
 * each kind and reads the rows back, newest first, checking their views, ad rows, sound playback
 * and copying. The second keeps a single row that is rebound from message to message and checks
 * that clicks and a late sound load of an earlier message do not reach the one shown now.
 */
package app.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Date;
import java.util.List;

import data.Session;
import hima.app.mibelio.kankoku2.AppTestCase;
import hima.app.mibelio.kankoku2.ChatTest;
import hima.app.mibelio.kankoku2.R;
import model.ChatMessage;
import model.QuestionItem;
import model.StampIcons;

public class MessageAdapterTest extends AppTestCase {
    /**
     * Set by listIn and read by the row helpers, so listIn must run first in each test.
     */
    private RecyclerView list;

    @Test
    public void rowsShowByTheirKindWithAnAdAtEveryEighthAndALongPressCopiesAText() {
        // A static flag, so each test sets it, the two expecting opposite values.
        Session.adsEnabled = true;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessageAdapter adapter = listIn(activity);
        // Dates rise with the index, so the last text, "newest", ends up in row 0 and the first
        // text at the bottom.
        String[] texts = {"QUESTION_RESPONSE", "AUDIO:users/ann/sounds/1.mp4", "Voice message", "TAG:happy",
                "STAMP:2", "IMG:users/ann/images/1.jpg", "hello", "newest"};
        for (int i = 0; i < texts.length; i++) {
            ChatMessage m = new ChatMessage("m" + i, "ann", "Ann", true, texts[i], new Date(1000L * i));
            // A sound message keeps "Voice message" as its text and names its file in sound
            // instead.
            if (i == 2) {
                m.type = "sound";
                m.sound = "users/ann/sounds/2.mp4";
            }
            adapter.addMessage(m);
        }
        // again once the failed avatar loads have redrawn the list
        ChatTest.layOut(list, 5000);
        idle();
        ChatTest.layOut(list, 5000);
        // Eight messages plus two ad rows, one after the newest and one after the oldest.
        assertEquals(10, list.getChildCount());

        // newest, its ad, ..., the first message, its ad
        assertEquals("newest", text(0));
        assertTrue(((ViewGroup) row(1, R.id.ad_container)).getChildAt(0) instanceof AdView);
        assertEquals("hello", text(2));
        // The image is not in storage, so its row shows the placeholder drawable.
        assertEquals(R.drawable.placeholder, image(3));
        // "STAMP:2" picks index 2 of StampIcons.icons, and "TAG:happy" below picks tag_happy.
        assertEquals(StampIcons.icons[2], image(4));
        assertEquals(R.drawable.tag_happy, image(5));
        assertEquals("Voice message", text(6));
        // its sound is missing from storage: the play button plays the placeholder
        File placeholder = ((MessageAdapter.AudioViewHolder) list.getChildViewHolder(list.getChildAt(6))).audioFile;
        assertTrue(placeholder.length() > 0);
        ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        // Keeps the shadow of the player the click creates, so its state can be read afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
        // Every source reports 250 ms of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        row(6, R.id.play_button).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
        idleFor(300);
        // 300 ms passes the 250 ms length, so playback completes and the player reaches END, the
        // MediaPlayer state after release.
        assertEquals(ShadowMediaPlayer.State.END, played[0].getState());
        assertEquals(DataSource.toDataSource(activity, Uri.fromFile(placeholder)), played[0].getDataSource());
        // Row 7 shows the "AUDIO:" text; its play_button starts an activity with "ann" as the user
        // extra.
        row(7, R.id.play_button).performClick();
        assertEquals("ann", shadowOf(activity).getNextStartedActivity().getStringExtra("user"));
        assertEquals(R.drawable.question_answer, image(8));
        assertTrue(((ViewGroup) row(9, R.id.ad_container)).getChildAt(0) instanceof AdView);

        row(2, R.id.message_text).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledRowKeepsNeitherTheClicksNorALateSoundOfTheMessageItShowedBefore() {
        Session.adsEnabled = false;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessageAdapter adapter = listIn(activity);
        // Without an animator a removed row is dropped at once, so child 0 is always the row of
        // the message just added.
        list.setItemAnimator(null);
        adapter.setClickEnabled(false);
        ChatMessage[] shown = {new ChatMessage("m1", "ann", "Ann", true, "hello", new Date(1000)),
                new QuestionItem("q", "ben", "Ben", "Food?", List.of("kimchi"), new Date(2000)),
                new ChatMessage("m2", "cho", "Cho", true, "bye", new Date(3000)),
                new ChatMessage("i", "dan", "Dan", true, "IMG:users/dan/images/1.jpg", new Date(4000)),
                new ChatMessage("st", "dan", "Dan", true, "STAMP:1", new Date(5000)),
                sound("s1", "users/ann/sounds/late.mp4"), sound("s2", "users/ann/sounds/cached.mp4")};
        for (ChatMessage m : shown) {
            // Each message after the first replaces the only one in the list, so one holder is
            // rebound for every message in turn.
            if (m != shown[0]) adapter.removeMessage(adapter.getMessages().get(0));
            adapter.addMessage(m);
            ChatTest.layOut(list, 5000);
            if (m.getText().equals("Food?")) {
                // the question's row does not open the profile of the message before
                row(0, R.id.avatar).performClick();
                assertNull(shadowOf(activity).getNextStartedActivity());
            } else if (m.getText().equals("bye")) {
                // nor does the next message's row open the question
                list.getChildAt(0).performClick();
                row(0, R.id.message_text).performClick();
                assertNull(ShadowDialog.getLatestDialog());
                // The earlier sound's file now exists in storage, so the load started when s1 is
                // bound finds a real file.
                FirebaseStorage.getInstance().getReference().child("users/ann/sounds/late.mp4").putBytes(new byte[] {1, 2, 3});
                // The empty callbacks only start a load of cached.mp4, which is never put in
                // storage.
                CacheManager.loadFile(activity, "users/ann/sounds/cached.mp4", new CacheManager.FileLoadCallback() {
                    public void onLoaded(File file) { }
                    public void onFailed(File placeholder) { }
                });
                idle();
            } else if (m.getText().startsWith("STAMP:")) {
                // nor does a stamp open the picture of the row before
                row(0, R.id.message_image).performClick();
                assertNull(ShadowDialog.getLatestDialog());
            }
        }
        // the late file of the sound before does not replace the one of the sound shown now
        idle();
        File playing = ((MessageAdapter.AudioViewHolder) list.getChildViewHolder(list.getChildAt(0))).audioFile;
        // s2's file is missing, so the holder must keep the placeholder rather than late.mp4.
        assertEquals("placeholder.wav", playing.getName());
    }

    private MessageAdapter listIn(AppCompatActivity activity) {
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MessageAdapter adapter = new MessageAdapter(activity);
        list.setAdapter(adapter);
        return adapter;
    }

    private static ChatMessage sound(String id, String path) {
        ChatMessage m = new ChatMessage(id, "ann", "Ann", true, "Voice message", new Date(4000));
        m.type = "sound";
        m.sound = path;
        return m;
    }

    private View row(int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }

    private String text(int i) {
        return ((TextView) row(i, R.id.message_text)).getText().toString();
    }

    private int image(int i) {
        // Reads the resource id the drawable was created from, so rows compare by resource.
        return shadowOf(((ImageView) row(i, R.id.message_image)).getDrawable()).getCreatedFromResId();
    }
}
