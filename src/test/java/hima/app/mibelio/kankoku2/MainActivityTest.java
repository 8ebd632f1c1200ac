package hima.app.mibelio.kankoku2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import chat.ChatFragment3;
import data.Session;

public class MainActivityTest extends AppTestCase {

    @Test
    public void firstRunShowsTheTermsThenTheWallWithItsTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertEquals(activity.getString(R.string.contract_title), shadowOf(terms).getTitle().toString());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(terms.isShowing());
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
}
