/*
 * Checks how MainActivity starts and navigates: the first run's terms dialog, the welcome on the
 * next start, and opening a chat from a user extra. It also checks that tab fragments are reused,
 * that only the shown tab listens to the database, the vocabulary screen and back, and the file
 * cache cleared on low memory. The first two tests build the activity directly so no first-run
 * preferences are set. The third uses startMain() to skip the dialogs.
 */
package hima.app.mibelio.kankoku2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.chat.CacheManager;
import chat.ChatFragment3;
import chat.MessageListFragment;
import chat.ProfileFragment;
import chat.QuestionWallFragment;
import data.Session;
import mibelio.chatapplib.MessageActivity;

public class MainActivityTest extends AppTestCase {

    @Test
    public void firstRunShowsTheTermsThenTheWallWithItsTabs() {
        // No startMain here, so no preferences are set and the terms dialog appears.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertEquals(activity.getString(R.string.contract_title), shadowOf(terms).getTitle().toString());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(terms.isShowing());
        // Accepting sets Session.contractAccepted, and the wall's ChatFragment3 becomes the first
        // content.
        assertTrue(Session.contractAccepted);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
        assertEquals(4, tabs.size());
        assertNotNull(tabs.findItem(R.id.navigation_wall));
        assertNotNull(tabs.findItem(R.id.navigation_messages));
        assertNotNull(tabs.findItem(R.id.navigation_question));
        assertNotNull(tabs.findItem(R.id.navigation_profile));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ChatFragment3);
        RecyclerView wall = activity.findViewById(R.id.message_list);
        assertTrue(wall.isShown());
    }

    @Test
    public void acceptedTermsStayTheWelcomeShowsOnceAndAUserExtraOpensTheChat() {
        // This first start only accepts the terms, so the next start is a returning one.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // the next start: no terms, the welcome over the profile tab
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(second.getString(R.string.first_time), shadowOf(welcome).getTitle().toString());
        assertTrue(second.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProfileFragment);
        assertEquals(R.id.navigation_profile, ((BottomNavigationView) second.findViewById(R.id.navigation)).getSelectedItemId());

        // later starts: the wall and no dialog
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The latest dialog is still the welcome from the second start, so the third start showed
        // none.
        assertEquals(welcome, ShadowDialog.getLatestDialog());
        assertTrue(third.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ChatFragment3);

        // a tapped notification carries the user
        Intent tapped = new Intent(context, MainActivity.class).putExtra("user", "u42");
        // Starting with a user extra makes MainActivity start MessageActivity for that user.
        Intent chat = shadowOf(Robolectric.buildActivity(MainActivity.class, tapped).setup().get()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u42", chat.getStringExtra("user"));
    }

    @Test
    public void tabsAreReusedTheMenuOpensVocabularyAndLowMemoryClearsTheCache() {
        MainActivity activity = startMain();
        Fragment[] seen = new Fragment[4];
        // Each tab is visited twice, ending on the wall. In the second round each tab must show
        // the same fragment instance as in the first.
        int[] tabs = {R.id.navigation_messages, R.id.navigation_question, R.id.navigation_profile, R.id.navigation_wall};
        Class<?>[] kinds = {MessageListFragment.class, QuestionWallFragment.class, ProfileFragment.class, ChatFragment3.class};
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 4; i++) {
                activity.findViewById(tabs[i]).performClick();
                idle();
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content);
                assertTrue(kinds[i].isInstance(shown));
                if (round == 1) assertTrue(seen[i] == shown);
                seen[i] = shown;
            }
        }
        // a tab listens to the database only while its view is shown, once
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        // Ending on the wall leaves exactly one listener, on the wall's messages path. The other
        // tabs' paths have none, though each was shown twice.
        assertEquals(1, db.listenerCount("kankoku/wall/messages"));
        for (String path : new String[] {"wall/questions", "users/" + Session.userId + "/messages",
                "profiles/" + Session.userId, "notification/" + Session.userId}) {
            assertEquals(path, 0, db.listenerCount("kankoku/" + path));
        }

        // The vocabulary screen replaces the content, and back returns to the wall.
        shadowOf(activity).clickMenuItem(R.id.menuVoc);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof VocabularyFragment);
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ChatFragment3);

        // a file not yet stored stays the placeholder until low memory clears the cache
        String path = CacheManager.pathFor("u7", "0");
        // Nothing is stored yet, so the first load fails and returns the placeholder.
        File placeholder = load(activity, path);
        FirebaseStorage.getInstance().getReference().child(path).putBytes(new byte[] {1, 2, 3});
        // TRIM_MEMORY_UI_HIDDEN keeps the cache, so the placeholder comes back again.
        // TRIM_MEMORY_RUNNING_LOW clears it, and the next load fetches the 3 stored bytes.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(placeholder, load(activity, path));
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(3, load(activity, path).length());
    }

    /**
     * Whichever callback fires fills the one-element array during idle(). The result is null if
     * neither ran.
     */
    private static File load(MainActivity activity, String path) {
        File[] loaded = new File[1];
        CacheManager.loadFile(activity, path, new CacheManager.FileLoadCallback() {
            public void onLoaded(File file) { loaded[0] = file; }
            public void onFailed(File placeholder) { loaded[0] = placeholder; }
        });
        idle();
        return loaded[0];
    }
}
