/*
 * Tests CategoryActivity, the topic screen opened from MainActivity's four buttons, against
 * visitor entries pushed to the Firebase database under the love topic. Each test writes visitors,
 * sometimes sets and saves a session profile, builds the activity from an intent, idles, and then
 * checks grid row counts, map markers and the ProfileActivity intents that taps start. In the
 * assertions the grid has one more row than there are visitors. Ana and the session's position
 * each get a marker, and Ben, who has no position, gets none.
 */
package mibelio.chatapplib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import data.Profile;
import data.Session;
import hima.app.mibelio.kankoku2.AppTestCase;
import hima.app.mibelio.kankoku2.ChatTest;
import hima.app.mibelio.kankoku2.MainActivity;
import hima.app.mibelio.kankoku2.R;

public class CategoryActivityTest extends AppTestCase {
    /**
     * Database path that visitor writes to; only a screen opened for the "love" topic reads these
     * entries.
     */
    private static final String LOVE = "kankoku/wall/subjects/love";

    @Test
    public void visitorsShowAsAGridAndAsMarkersThatOpenTheirProfiles() {
        visitor("u1", "Ana", 37.5, 127.0);
        // Passing -1 makes visitor leave out lat and lng.
        visitor("u2", "Ben", -1, -1);
        // The session's position 35.0, 139.0 supplies the second marker, whose longitude is
        // checked below.
        Session.setProfile(new Profile(null, "Mina", "", "", "24", "", "Seoul", 0, 35.0, 139.0));
        Session.save(context);
        MainActivity main = startMain();
        main.findViewById(R.id.love_button).performClick();
        // Builds the activity from the intent that the love button actually started, so its extras
        // are the ones the app sends.
        CategoryActivity topic = Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();

        RecyclerView grid = topic.findViewById(R.id.recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());

        View map = topic.findViewById(R.id.map_container);
        // The fab switches between map and grid, hiding the other with INVISIBLE; the second click
        // below switches back.
        topic.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(View.INVISIBLE, grid.getVisibility());
        GoogleMap googleMap = map(topic);
        // Ana, and the visitor at the session's position
        assertEquals(2, googleMap.getMarkers().size());
        Marker ana = googleMap.getMarkers().get(0);
        assertEquals("Ana", ana.getTitle());
        assertEquals(139.0, googleMap.getMarkers().get(1).getPosition().longitude, 0);
        // Expects the marker click to return false and to start ProfileActivity for u1.
        assertFalse(googleMap.performMarkerClick(ana));
        assertOpensProfile(topic, "u1");

        topic.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.INVISIBLE, map.getVisibility());
        // Row 1 is expected to be Ben, whose tap opens u2.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertOpensProfile(topic, "u2");
    }

    @Test
    public void theFourButtonsOpenTheirTopicAndAVisitorWithoutPositionHasNoMarker() {
        MainActivity main = startMain();
        int[] buttons = {R.id.hima_button, R.id.love_button, R.id.soudan_button, R.id.study_button};
        String[] topics = {"hima", "love", "soudan", "study"};
        Intent opened = null;
        // getNextStartedActivity consumes each intent, so every pass sees only the intent started
        // by its own button.
        for (int i = 0; i < 4; i++) {
            main.findViewById(buttons[i]).performClick();
            opened = shadowOf(main).getNextStartedActivity();
            assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(topics[i], opened.getStringExtra("category"));
        }

        visitor("u1", "Ana", 37.5, 127.0);
        // Reuses the last started intent but overwrites its category with "love" so that the
        // screen reads the visitor path.
        CategoryActivity topic = Robolectric.buildActivity(CategoryActivity.class, opened.putExtra("category", "love")).setup().get();
        idle();
        assertEquals(2, ((RecyclerView) topic.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(1, map(topic).getMarkers().size());
    }

    @Test
    public void aSouthernVisitorIsAnnouncedWithItsPositionAndAReturningVisitorShowsTheNewDate() {
        visitor("u1", "Ana", 37.5, 127.0);
        visitor("u2", "Ben", -1, -1);
        // A negative latitude still produces the session marker, unlike visitor, which drops any
        // negative latitude.
        Session.setProfile(new Profile(null, "Mina", "", "", "24", "", "Sydney", 0, -33.9, 151.2));
        Session.save(context);
        startMain();
        CategoryActivity topic = Robolectric.buildActivity(CategoryActivity.class,
                new Intent(context, CategoryActivity.class).putExtra("category", "love")).setup().get();
        idle();
        assertEquals(-33.9, map(topic).getMarkers().get(1).getPosition().latitude, 0);

        RecyclerView grid = topic.findViewById(R.id.recycler_view);
        ChatTest.layOut(grid, 2000);
        // 86,400,000 ms is one day later than now.
        long later = System.currentTimeMillis() + 86_400_000L;
        // A second entry for u1 with the later date; row 0 is expected to show that date.
        FirebaseDatabase.getInstance().getReference(LOVE).push().setValue(Map.of("userFireID", "u1", "userName", "Ana", "date", later));
        idle();
        ChatTest.layOut(grid, 2000);
        TextView date = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.timestamp_chats);
        // Uses the app's own pattern and the default locale, so the expected text follows whatever
        // pattern the resource holds.
        SimpleDateFormat format = new SimpleDateFormat(topic.getString(R.string.datetime_chats_format), Locale.getDefault());
        assertEquals(format.format(new Date(later)), date.getText().toString());
    }

    private static void visitor(String uid, String name, double lat, double lng) {
        // Copied into a HashMap because Map.of is immutable and lat/lng may be added.
        Map<String, Object> map = new HashMap<>(Map.of("userFireID", uid, "userName", name, "date", 1000L));
        // Any negative latitude, not only -1, drops the position, so this helper cannot write a
        // southern visitor with a position.
        if (lat >= 0) {
            map.put("lat", lat);
            map.put("lng", lng);
        }
        // push() creates a new child key on each call, so repeated calls for the same uid add
        // separate entries.
        FirebaseDatabase.getInstance().getReference(LOVE).push().setValue(map);
    }

    private static void assertOpensProfile(CategoryActivity topic, String user) {
        // Robolectric returns null here when nothing was started, so the next line then throws.
        Intent profile = shadowOf(topic).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(user, profile.getStringExtra("user"));
    }

    private static GoogleMap map(CategoryActivity topic) {
        // The one-element array lets the lambda hand back the map. idle runs the callback, and the
        // result stays null if it never fires.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) topic.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }
}
