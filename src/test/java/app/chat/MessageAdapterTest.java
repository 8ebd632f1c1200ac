package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import data.Session;
import hima.app.mibelio.kankoku2.AppTestCase;
import hima.app.mibelio.kankoku2.R;
import model.ChatMessage;
import model.StampIcons;

public class MessageAdapterTest extends AppTestCase {

    @Test
    public void rowsShowByTheirKindWithAnAdAtEveryEighthAndALongPressCopiesAText() {
        Session.adsEnabled = true;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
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
        // laid out again once the avatar and picture loads have failed and redrawn the list
        layOut(list);
        idle();
        layOut(list);
        assertEquals(10, list.getChildCount());

        // newest, its ad, then the older ones down to the first message and the first message's ad
        assertEquals("newest", text(list.getChildAt(0), R.id.message_text));
        assertTrue(((ViewGroup) list.getChildAt(1).findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);
        assertEquals("hello", text(list.getChildAt(2), R.id.message_text));
        assertEquals(R.drawable.placeholder, image(list.getChildAt(3)));
        assertEquals(StampIcons.icons[2], image(list.getChildAt(4)));
        assertEquals(R.drawable.tag_happy, image(list.getChildAt(5)));
        assertEquals("Voice message", text(list.getChildAt(6), R.id.message_text));
        // an AUDIO: row in a list that opens chats opens the chat from its play button
        list.getChildAt(7).findViewById(R.id.play_button).performClick();
        assertEquals("ann", shadowOf(activity).getNextStartedActivity().getStringExtra("user"));
        assertEquals(R.drawable.question_answer, image(list.getChildAt(8)));
        assertTrue(((ViewGroup) list.getChildAt(9).findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);

        list.getChildAt(2).findViewById(R.id.message_text).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 5000);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int image(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.message_image)).getDrawable()).getCreatedFromResId();
    }
}
