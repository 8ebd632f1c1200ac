/*
 * Robolectric tests for ProfileActivity opened with "user" and "userName" extras. Each test first
 * runs `startMain` so the session is set up, then seeds profiles through ProfileEditorTest's
 * helpers. It builds the viewer with Robolectric and checks the shown fields, the nested map
 * fragment, the photo preview, the block and signal menu items and the chat intent from the
 * message button.
 */
package hima.app.mibelio.kankoku2;

import static hima.app.mibelio.kankoku2.ProfileEditorTest.profile;
import static hima.app.mibelio.kankoku2.ProfileEditorTest.read;
import static hima.app.mibelio.kankoku2.ProfileEditorTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import data.Session;
import mibelio.chatapplib.ChatbotActivity;
import mibelio.chatapplib.MessageActivity;
import mibelio.chatapplib.ProfileActivity;

/** The profile viewer (ProfileActivity with a "user" extra), run as a user runs it. */
public class ProfileViewerTest extends AppTestCase {

    /** The viewer as the app opens it, once MainActivity has set the session up. */
    private ProfileActivity view(String user) {
        // userName is always "Jun" here, whatever name is stored, so the chat intent's userName
        // comes from this extra.
        Intent intent = new Intent(context, ProfileActivity.class).putExtra("user", user).putExtra("userName", "Jun");
        // `setup()` runs create through resume; the idle then delivers the database callbacks that
        // fill the views.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SupportMapFragment map(ProfileActivity activity) {
        // The map is a child fragment of the viewer in R.id.container. The result is null when the
        // viewer added no map, as for robot with latitude -1.
        Fragment viewer = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return (SupportMapFragment) viewer.getChildFragmentManager().findFragmentById(R.id.map_container);
    }

    @Test
    public void viewerShowsTheProfilePhotosAndMapAndOpensTheChat() {
        startMain();
        write("profiles/u2", profile("u2", "Jun", 35.1));
        ProfileActivity activity = view("u2");
        assertEquals("Jun", text(activity, R.id.profileName));
        assertEquals("Seoul", text(activity, R.id.profileSubtitle));
        assertEquals("25", text(activity, R.id.profileAge));
        assertEquals(activity.getString(R.string.genderOne), text(activity, R.id.profileGender));
        assertEquals("Love", text(activity, R.id.profileStatus));
        assertEquals("hello", text(activity, R.id.profileBio));
        GoogleMap[] map = new GoogleMap[1];
        map(activity).getMapAsync(m -> map[0] = m);
        idle();
        // A latitude of 35.1 gives one marker at that latitude.
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(35.1, map[0].getMarkers().get(0).getPosition().latitude, 0);

        // A tap on a photo opens a preview dialog whose image view has a drawable.
        activity.findViewById(R.id.photo4).performClick();
        idle();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertNotNull(((ImageView) preview.findViewById(res.IdRes.image_preview)).getDrawable());
        preview.dismiss();

        // The message button passes the viewed user's id and the userName extra to
        // MessageActivity.
        activity.findViewById(R.id.messageButton).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("user"));
        assertEquals("Jun", chat.getStringExtra("userName"));
    }

    @Test
    public void blockTogglesItsFlagAndTitleAndSignalIsRecordedAndWritten() {
        startMain();
        String me = Session.userId;
        ProfileActivity activity = view("u2");
        // The item is read once; the same MenuItem's title is then checked after each click to see
        // block and unblock alternate.
        MenuItem block = shadowOf(activity).getOptionsMenu().findItem(R.id.actionBlock);
        assertEquals(activity.getString(R.string.block), block.getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.actionBlock);
        idle();
        // Each block click writes the new flag under block/<me>/u2 and adds or removes u2 in
        // `Session.blockedUserIds`.
        assertEquals(true, read("block/" + me + "/u2"));
        assertTrue(Session.blockedUserIds.contains("u2"));
        assertEquals(activity.getString(R.string.unblock), block.getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.actionBlock);
        idle();
        assertEquals(false, read("block/" + me + "/u2"));
        assertFalse(Session.blockedUserIds.contains("u2"));
        assertEquals(activity.getString(R.string.block), block.getTitle().toString());

        // Signal writes true under signal/<me>/u2 and adds u2 to `Session.signals`.
        shadowOf(activity).clickMenuItem(R.id.actionSignal);
        idle();
        assertEquals(true, read("signal/" + me + "/u2"));
        assertTrue(Session.signals.contains("u2"));
    }

    @Test
    public void aSouthernPositionHasItsMapAndRefreshesKeepOneListener() throws Exception {
        startMain();
        write("profiles/u3", profile("u3", "Ana", -33.9));
        ProfileActivity activity = view("u3");
        GoogleMap[] map = new GoogleMap[1];
        map(activity).getMapAsync(m -> map[0] = m);
        idle();
        // A negative latitude still gets a map; only -1 (the robot test) yields none.
        assertEquals(-33.9, map[0].getMarkers().get(0).getPosition().latitude, 0);

        // Two refreshes must leave one listener on profiles/u3, so each refresh replaces the
        // listener rather than adding another.
        pullToRefresh(activity.findViewById(R.id.swipeRefresh));
        pullToRefresh(activity.findViewById(R.id.swipeRefresh));
        idle();
        assertEquals(1, FirebaseDatabase.getInstance().listenerCount("kankoku/profiles/u3"));
    }

    @Test
    public void robotWithoutAPositionHasNoMapAndItsButtonOpensTheChatbot() {
        startMain();
        // A latitude of -1 means no map. For the "robot" user, the message button opens
        // ChatbotActivity instead of MessageActivity.
        write("profiles/robot", profile("robot", "Robo", -1));
        ProfileActivity activity = view("robot");
        assertEquals("Robo", text(activity, R.id.profileName));
        assertNull(map(activity));
        activity.findViewById(R.id.messageButton).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatbotActivity.class.getName(), chat.getComponent().getClassName());
    }
}
