/*
 * Shows the wall of one category: posts stored under the category's path in the Firebase database,
 * shown as a three-column list and as markers on a Google map. onCreate builds the views,
 * subscribes a child listener to the 30 newest posts by date, and then pushes a post for the
 * current user, which reaches that same listener. Each added post fills the list and, when it has
 * coordinates, also gets a marker. The first marker attaches the map fragment lazily, and tapping
 * a marker opens ProfileActivity. The floating button switches between list and map, and onDestroy
 * detaches the listener.
 */
package mibelio.chatapplib;

import res.IdRes;
import res.LayoutIds;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.chat.UserHistoryAdapter;

import data.Session;

import model.ChatMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.maps.model.MarkerOptions;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.ServerValue;

public class CategoryActivity extends AppCompatActivity {

    private String category;

    /**
     * Null until the map fragment's async callback runs onMapReady; addMarker uses it to decide
     * whether markers can be placed at once.
     */
    private GoogleMap googleMap;

    /**
     * Created and attached by the first addMarker call that finds no map, then reused by later
     * calls, so only one fragment is attached.
     */
    private SupportMapFragment mapFragment;

    private UserHistoryAdapter messageAdapter;
    private DatabaseReference wallRef;
    private ChildEventListener wallListener;

    /**
     * Before the map exists, each call queues its own getMapAsync callback, so markers for posts
     * that arrive early are not dropped; every such callback also sets the click listener and zoom
     * controls again.
     */
    private void addMarker(double lat, double lng, String uid, String user) {
        LatLng latLng = new LatLng(lat, lng);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(user);
        if (googleMap != null) {
            // Markers carry the poster's id and name for the click handler
            googleMap.addMarker(markerOptions).setTag(new String[] {uid, user});
        } else {
            // Map not loaded yet: attach it, then add the marker once it is ready
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(IdRes.map_container, mapFragment).commit();
            }
            mapFragment.getMapAsync(
                    (googleMap) -> onMapReady(markerOptions, uid, user, googleMap));
        }
    }

    /**
     * Reads the tag set when the marker was added and passes element 0, the poster's id, as the
     * "user" extra. Returning false keeps the map's default click behaviour, so the info window
     * with the name still opens.
     */
    private boolean openProfile(Marker marker) {
        String[] data = (String[]) marker.getTag();
        Intent intent = new Intent(this, ProfileActivity.class);
        Bundle extras = new Bundle();
        extras.putString("user", data[0]);
        intent.putExtras(extras);
        startActivity(intent);
        return false;
    }

    private void onMapReady(MarkerOptions markerOptions, String uid, String user, GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnMarkerClickListener(marker -> openProfile(marker));
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.addMarker(markerOptions).setTag(new String[] {uid, user});
    }

    /**
     * Shows whichever of the list and the map container is hidden and hides the other. INVISIBLE
     * is used rather than GONE, so each keeps its layout space.
     */
    private static void toggleViews(RecyclerView recyclerView, FrameLayout mapLayout, View view) {
        if (recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.INVISIBLE);
            mapLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_category);
        final Toolbar toolbar = findViewById(IdRes.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final RecyclerView recyclerView = findViewById(IdRes.recycler_view);
        final FloatingActionButton fab = findViewById(IdRes.fab);
        final FrameLayout mapLayout = findViewById(IdRes.map_container);

        fab.setOnClickListener((view) -> {
            toggleViews(recyclerView, mapLayout, view);
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(messageAdapter = new UserHistoryAdapter(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The "hima" default applies only when extras exist but have no "category" key.
            category = extras.getString("category", "hima");
        }

        // Posts for this category live under databaseRoot/wall/subjects/<category>. The same
        // reference is used to read, write and detach.
        wallRef = FirebaseDatabase.getInstance().getReference(Session.databaseRoot
                + "/wall/subjects/" + category);

        wallListener = new ChildEventListener() {

            @Override
            public void onChildChanged(DataSnapshot value, String prevKey) {

            }

            @Override
            public void onChildMoved(DataSnapshot value, String prevKey) {

            }

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String prevKey) {
                Log.i("Database", "getValue:" + dataSnapshot);
                try {
                    String key = dataSnapshot.getKey();
                    String uid = dataSnapshot.child("userFireID").getValue(String.class);
                    String user = dataSnapshot.child("userName").getValue(String.class);
                    // A missing date makes unboxing the null Long throw, and the catch below drops
                    // the post; the lat and lng reads behave the same way.
                    Date date = new Date(dataSnapshot.child("date").getValue(Long.class));

                    // Posts from blocked or ignored users reach neither the map nor the list.
                    if (Session.blockedUserIds.contains(uid)
                            || Session.ignoredUserIds.contains(uid)) {
                        return;
                    }

                    // Only posts with both coordinates get a marker; posts without them still
                    // appear in the list.
                    if (dataSnapshot.hasChild("lat") && dataSnapshot.hasChild("lng")) {
                    double lat = dataSnapshot.child("lat").getValue(Double.class);
                    double lng = dataSnapshot.child("lng").getValue(Double.class);

                    addMarker(lat, lng, uid, user);
                    }
                    // The query delivers posts in ascending date order, so adding each one at the
                    // top leaves the newest first.
                    messageAdapter.addToTop(new ChatMessage(key, uid, user, true, category, date));
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                try {
                    String key = dataSnapshot.getKey();
                    String uid = dataSnapshot.child("userFireID").getValue(String.class);
                    String user = dataSnapshot.child("userName").getValue(String.class);
                    Date date = new Date(dataSnapshot.child("date").getValue(Long.class));
                    // Built from the same fields as in onChildAdded before it is passed to
                    // removeItem. Besides deletions, this also fires when a newer post pushes an
                    // older one out of the 30-post window.
                    ChatMessage cm = new ChatMessage(key, uid, user, true, category, date);

                    messageAdapter.removeItem(cm);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // limitToLast(30) on the date order keeps the 30 most recent posts. Attaching the listener
        // before the push below lets the user's own new post arrive through onChildAdded.
        wallRef.orderByChild("date")
                .limitToLast(30)
                .addChildEventListener(wallListener);

        // Announce the current user on this category's wall
        Map childUpdates = new HashMap();
        childUpdates.put("userFireID", Session.userId);
        childUpdates.put("userName", Session.userName);
        // A latitude of -1 means no location.
        if (Session.latitude != -1) {
            // Longitude is written only together with latitude, so such posts pass onChildAdded's
            // check for both keys.
            childUpdates.put("lat", Session.latitude);
            childUpdates.put("lng", Session.longitude);
        }
        // ServerValue.TIMESTAMP is written as the date in place of a device-side clock value.
        childUpdates.put("date", ServerValue.TIMESTAMP);
        // push() creates a child with a unique, time-ordered key, so each visit adds a separate
        // post instead of overwriting an earlier one.
        wallRef.push()
                .setValue(childUpdates);
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops callbacks from touching the adapter and map after the
        // activity is destroyed.
        if (wallRef != null && wallListener != null) {
            wallRef.removeEventListener(wallListener);
        }
        super.onDestroy();
    }
}
