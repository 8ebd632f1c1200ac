/*
 * Robolectric tests of the Profile tab editor, run in native graphics mode so bitmaps are really
 * encoded and decoded. The static helpers `profile`, `write` and `read` work on JSON under the
 * "kankoku/" database root and idle the looper, and ProfileViewerTest reuses them. Each test
 * starts MainActivity, opens the profile tab, drives its views as a user would, then checks
 * toasts, dialogs, Session fields and stored data. The photo test calls `startServers` before
 * picking and reads uploads back from files under "firebase-storage" in the app files directory.
 */
package hima.app.mibelio.kankoku2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import data.Session;

/** The profile editor (the Profile tab), run as a user runs it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileEditorTest extends AppTestCase {

    /**
     * Age and visible are strings, points an int and lat/lng doubles, as the editor shows them
     * back ("25", a checked switch, "7"). Only lat varies, so tests can tell positions apart;
     * ProfileViewerTest passes -1 for a profile with no map.
     */
    static Map<String, Object> profile(String id, String name, double lat) {
        Map<String, Object> p = new HashMap<>();
        p.put("userId", id);
        p.put("name", name);
        p.put("age", "25");
        p.put("about", "hello");
        p.put("visible", "1");
        p.put("category", "Love");
        p.put("location", "Seoul");
        p.put("points", 7);
        p.put("lat", lat);
        p.put("lng", 127.0);
        return p;
    }

    static void write(String path, Object value) {
        // `setValue` completes asynchronously; the idle below lets the write and any listener
        // callbacks run before returning.
        FirebaseDatabase.getInstance().getReference("kankoku/" + path).setValue(value);
        idle();
    }

    static Object read(String path) {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals.
        Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        };
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("kankoku/" + path);
        // The first snapshot arrives while idling. The listener is then removed so it does not
        // outlive the read. The result is null when nothing is stored at the path.
        ref.addValueEventListener(listener);
        idle();
        ref.removeEventListener(listener);
        return value[0];
    }

    private static MainActivity openEditor(MainActivity activity) {
        // Clicking the profile navigation item and idling lets the editor load before assertions;
        // returns the same activity for chaining.
        activity.findViewById(R.id.navigation_profile).performClick();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void editorLoadsSavesAndSwitchesNotifications() {
        MainActivity activity = startMain();
        String me = Session.userId;
        // Data is written before the editor opens, so its load sees the profile and the
        // switched-off notification flag.
        write("profiles/" + me, profile(me, "Mina", 37.5));
        write("notification/" + me + "/accept", false);
        openEditor(activity);
        assertEquals("Mina", text(activity, R.id.edit_description));
        assertEquals("25", text(activity, R.id.edit_age));
        assertEquals("Seoul", text(activity, R.id.edit_location));
        assertEquals("7", text(activity, R.id.text_points));
        // The stored "1" for visible shows as a checked switch.
        assertTrue(((CompoundButton) activity.findViewById(R.id.switch_visible)).isChecked());

        type(activity, R.id.edit_description, "Mina Kim");
        type(activity, R.id.edit_age, "30");
        activity.findViewById(R.id.button_save).performClick();
        idle();
        assertEquals(activity.getString(R.string.profile_saved), ShadowToast.getTextOfLatestToast());
        Map<?, ?> stored = (Map<?, ?>) read("profiles/" + me);
        assertEquals("Mina Kim", stored.get("name"));
        assertEquals("30", stored.get("age"));
        // Latitude is not an edited field, yet it survives the save with its stored 37.5.
        assertEquals(37.5, ((Number) stored.get("lat")).doubleValue(), 0);

        CompoundButton notification = activity.findViewById(R.id.switch_notification);
        assertFalse(notification.isChecked());
        notification.performClick();
        idle();
        // A click on the switch stores true. The write of false below unchecks it, so the switch
        // follows the database live.
        assertEquals(true, read("notification/" + me + "/accept"));
        write("notification/" + me + "/accept", false);
        assertFalse(notification.isChecked());
    }

    @Test
    public void saveRefusesAnAgeUnder18OrNotANumberNoNameAndBadWords() {
        MainActivity activity = openEditor(startMain());
        String me = Session.userId;
        String refused = activity.getString(R.string.invalid_profile);
        // Cases are: age 17, age not a number, empty name, a bad word in the name, and a bad word
        // in the location. Each must give the invalid_profile toast and store nothing.
        String[][] cases = {{"Mina", "17", "Seoul"}, {"Mina", "eighteen", "Seoul"}, {"", "20", "Seoul"},
                {"fuck", "20", "Seoul"}, {"Mina", "20", "sex town"}};
        for (String[] c : cases) {
            type(activity, R.id.edit_description, c[0]);
            type(activity, R.id.edit_age, c[1]);
            type(activity, R.id.edit_location, c[2]);
            // Cleared per case so a toast from an earlier case cannot satisfy the assertion.
            ShadowToast.reset();
            activity.findViewById(R.id.button_save).performClick();
            idle();
            // The message joins the case values so a failure names its case.
            assertEquals(String.join(",", c), refused, ShadowToast.getTextOfLatestToast());
            assertNull(read("profiles/" + me));
        }
        type(activity, R.id.edit_description, "Mina");
        // An empty age is not refused; the save goes through.
        type(activity, R.id.edit_age, "");
        type(activity, R.id.edit_location, "Seoul");
        activity.findViewById(R.id.button_save).performClick();
        idle();
        assertEquals("Mina", ((Map<?, ?>) read("profiles/" + me)).get("name"));
        // 18 is the lowest age that is accepted.
        type(activity, R.id.edit_age, "18");
        activity.findViewById(R.id.button_save).performClick();
        idle();
        assertEquals("18", ((Map<?, ?>) read("profiles/" + me)).get("age"));
    }

    @Test
    public void resetEmptiesTheFieldsAndThePhotosButKeepsTheStoredProfile() {
        MainActivity activity = startMain();
        String me = Session.userId;
        write("profiles/" + me, profile(me, "Mina", 37.5));
        openEditor(activity);
        // Reset clears the fields, sets `Session.latitude` to -1 and puts every photo slot back to
        // the camera icon, while the stored profile keeps "Mina".
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        idle();
        assertEquals("", text(activity, R.id.edit_description));
        assertEquals("", text(activity, R.id.edit_location));
        assertEquals(-1, Session.latitude, 0);
        int[] slots = {R.id.image_button_0, R.id.image_button_1, R.id.image_button_2,
                R.id.image_button_3, R.id.image_button_4, R.id.image_button_5};
        for (int slot : slots) {
            ImageButton button = activity.findViewById(slot);
            // `getCreatedFromResId` tells which drawable resource the button's image came from.
            assertEquals(android.R.drawable.ic_menu_camera, shadowOf(button.getDrawable()).getCreatedFromResId());
        }
        assertEquals("Mina", ((Map<?, ?>) read("profiles/" + me)).get("name"));
    }

    private static void locatedAt(Activity activity, double latitude, double longitude) {
        // The permission and last known GPS location must be set before the picker opens so it can
        // centre on that place.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) activity.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private static GoogleMap pickerMap(MainActivity activity) {
        // The map is delivered asynchronously; after the idle the array holds it, or null if it
        // was never ready.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment))
                .getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    @Test
    public void locationPickerShowsTheCurrentPlaceThenConfirmKeepsItAndClearDropsIt() {
        MainActivity activity = openEditor(startMain());
        locatedAt(activity, 35.1, 129.0);

        activity.findViewById(R.id.button_location).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GoogleMap map = pickerMap(activity);
        // The picker puts exactly one marker at the current place and centres the camera on it.
        assertEquals(1, map.getMarkers().size());
        assertEquals(35.1, map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(129.0, map.getCameraPosition().target.longitude, 0);
        // OK copies the picked place into `Session.latitude`/`longitude`; delete below resets both
        // to -1.
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(35.1, Session.latitude, 0);
        assertEquals(129.0, Session.longitude, 0);

        activity.findViewById(R.id.button_location).performClick();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.delete_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(-1, Session.latitude, 0);
        assertEquals(-1, Session.longitude, 0);
    }

    @Test
    public void aRetryBeforeTheMapIsReadyMarksThePlaceOnceAndAnOpenPickerLetsTheActivityStop() {
        // Session preferences are set by hand because this test builds MainActivity through its
        // own ActivityController, which it needs later to drive the lifecycle.
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putBoolean("contractAccepted", true).putBoolean("welcomeShown", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = openEditor(controller.get());
        locatedAt(activity, -33.9, 151.2);
        activity.findViewById(R.id.button_location).performClick();
        // Pending transactions run without idling the looper, so retry is pressed before the map
        // callback has fired.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowDialog.getLatestDialog().findViewById(R.id.retry_button).performClick();
        idle();
        // Exactly one marker: the retry and the later map-ready callback must not both place one.
        assertEquals(1, pickerMap(activity).getMarkers().size());

        // The activity is taken through pause, stop, state saving and destroy while the picker is
        // open; the test passes if nothing throws.
        controller.pause().stop().saveInstanceState(new Bundle()).destroy();
        idle();
    }

    private void pick(MainActivity activity, int slot, int color) throws Exception {
        // A 1000×800 solid bitmap is written as PNG to a file, whose Uri is returned as the
        // picker's result.
        Bitmap bitmap = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(activity.getFilesDir(), "pick" + slot + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(slot).performClick();
        idle();
        // Each slot click must launch a GET_CONTENT chooser for a result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void photoSlotUploadsASafePictureScaledAndFlagsAnUnsafeOne() throws Exception {
        startServers();
        MainActivity activity = openEditor(startMain());
        String me = Session.userId;
        File storage = new File(activity.getFilesDir(), "firebase-storage");
        File slot2 = new File(storage, "users/" + me + "/photos/2.jpg");
        pick(activity, R.id.image_button_2, 0xff3050c0);
        waitFor(slot2::exists);
        Bitmap uploaded = android.graphics.BitmapFactory.decodeFile(slot2.getPath());
        // The upload is scaled to 640 wide keeping the ratio: 640/1000 = 0.64, and 800 × 0.64 =
        // 512.
        assertEquals(640, uploaded.getWidth());
        assertEquals(512, uploaded.getHeight());
        idle();
        BitmapDrawable shown = (BitmapDrawable) ((ImageButton) activity.findViewById(R.id.image_button_2)).getDrawable();
        // Right after the pick the button shows the full 1000-wide bitmap. After leaving for the
        // wall tab and coming back, it shows the stored 640-wide one.
        assertEquals(1000, shown.getBitmap().getWidth());
        activity.findViewById(R.id.navigation_wall).performClick();
        idle();
        openEditor(activity);
        shown = (BitmapDrawable) ((ImageButton) activity.findViewById(R.id.image_button_2)).getDrawable();
        assertEquals(640, shown.getBitmap().getWidth());

        // The second picture must end up as one file under flagged/profiles, with no photos/3.jpg
        // and one fewer `Session.remainingChecks`.
        int checks = Session.remainingChecks;
        File flagged = new File(storage, "flagged/profiles");
        pick(activity, R.id.image_button_3, 0xffe0a080);
        // `flagged.list()` is null until the directory exists, hence the null check inside the
        // wait.
        waitFor(() -> flagged.list() != null && flagged.list().length == 1);
        assertNotNull(flagged.list());
        assertEquals(1, flagged.list().length);
        assertFalse(new File(storage, "users/" + me + "/photos/3.jpg").exists());
        assertEquals(checks - 1, Session.remainingChecks);

        // a picker that answers without data shows the error
        activity.findViewById(R.id.image_button_4).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A RESULT_OK with null data must show error_generic in a dialog rather than upload
        // anything.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
        idle();
        assertEquals(activity.getString(R.string.error_generic),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
