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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Date;

import data.Session;
import hima.app.mibelio.kankoku2.AppTestCase;
import hima.app.mibelio.kankoku2.ChatTest;
import hima.app.mibelio.kankoku2.R;
import model.ChatMessage;
import model.StampIcons;

public class MessageAdapterTest extends AppTestCase {
    private RecyclerView list;

    @Test
    public void rowsShowByTheirKindWithAnAdAtEveryEighthAndALongPressCopiesAText() {
        Session.adsEnabled = true;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MessageAdapter adapter = new MessageAdapter(activity);
        list.setAdapter(adapter);
        String[] texts = {"QUESTION_RESPONSE", "AUDIO:users/ann/sounds/1.mp4", "Voice message", "TAG:happy",
                "STAMP:2", "IMG:users/ann/images/1.jpg", "hello", "newest"};
        for (int i = 0; i < texts.length; i++) {
            ChatMessage m = new ChatMessage("m" + i, "ann", "Ann", true, texts[i], new Date(1000L * i));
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
        assertEquals(10, list.getChildCount());

        // newest, its ad, ..., the first message, its ad
        assertEquals("newest", text(0));
        assertTrue(((ViewGroup) row(1, R.id.ad_container)).getChildAt(0) instanceof AdView);
        assertEquals("hello", text(2));
        assertEquals(R.drawable.placeholder, image(3));
        assertEquals(StampIcons.icons[2], image(4));
        assertEquals(R.drawable.tag_happy, image(5));
        assertEquals("Voice message", text(6));
        // its sound is missing from storage: the play button plays the placeholder
        File placeholder = ((MessageAdapter.AudioViewHolder) list.getChildViewHolder(list.getChildAt(6))).audioFile;
        assertTrue(placeholder.length() > 0);
        ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        row(6, R.id.play_button).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
        assertEquals(DataSource.toDataSource(activity, Uri.fromFile(placeholder)), played[0].getDataSource());
        row(7, R.id.play_button).performClick();
        assertEquals("ann", shadowOf(activity).getNextStartedActivity().getStringExtra("user"));
        assertEquals(R.drawable.question_answer, image(8));
        assertTrue(((ViewGroup) row(9, R.id.ad_container)).getChildAt(0) instanceof AdView);

        row(2, R.id.message_text).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
    }

    private View row(int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }

    private String text(int i) {
        return ((TextView) row(i, R.id.message_text)).getText().toString();
    }

    private int image(int i) {
        return shadowOf(((ImageView) row(i, R.id.message_image)).getDrawable()).getCreatedFromResId();
    }
}
