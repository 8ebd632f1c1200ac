/*
 * Shows one user's profile from a Firebase Realtime Database node, with six photo thumbnails, an
 * optional map marker, a chat button and menu actions to block or signal that user. onCreateView
 * resolves the viewed userId from the activity extras or the arguments, wires the views, starts
 * the image loads, attaches a listener on the block flag and calls loadProfile. The profile and
 * block listeners keep updating fields and views as data arrives until onDestroy detaches them.
 * The block and signal actions update and save Session and write a flag under a path keyed by both
 * user ids.
 */
package chat;

import res.AppStrings;
import res.IdRes;
import res.LayoutIds;
import res.MenuIds;

import mibelio.chatapplib.ChatbotActivity;
import mibelio.chatapplib.MessageActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.CacheManager;

import data.Profile;
import data.Session;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

public class ProfileFragment2 extends Fragment {

    /**
     * Holds the literal string "null" until onCreateView reads the viewed user's id. Every
     * database path and image path below is built from it.
     */
    private String userId = "null";

    private TextView nameText;
    private TextView subtitleText;
    private SupportMapFragment mapFragment;
    private TextView genderText;
    private TextView bioText;
    private TextView statusText;
    private TextView ageText;
    /**
     * Replaced on each loadProfile call. onDestroy detaches profileListener from whichever
     * reference is current at that time.
     */
    private DatabaseReference profileRef;
    private FirebaseDatabase database;
    private SwipeRefreshLayout refreshLayout;
    private ValueEventListener profileListener;
    /**
     * Null until onCreateOptionsMenu runs, so blockListener checks it before setting the title.
     */
    private MenuItem blockMenuItem;
    /**
     * Written only by blockListener. It stays false while the block node is missing.
     */
    private boolean blocked = false;

    private DatabaseReference blockRef;
    private ValueEventListener blockListener;

    /**
     * When the bundle's "user" is "robot", ChatbotActivity starts without extras. Any other or
     * missing value starts MessageActivity with the whole bundle copied in as extras. Returns
     * silently when the view, activity or context is null.
     */
    private void openChat(Bundle bundle, View view) {
        if (view == null) return;
        if (getActivity() == null) return;
        if (getContext() == null) return;
        if (bundle.getString("user") != null && bundle.getString("user").equals("robot")) {
            Intent messageIntent = new Intent(getContext(), ChatbotActivity.class);
            getContext().startActivity(messageIntent);
        } else {
            Intent messageIntent = new Intent(getContext(), MessageActivity.class);
            messageIntent.putExtras(bundle);
            getContext().startActivity(messageIntent);
        }
    }

    /**
     * The listener in loadProfile clears the spinner when data or an error arrives.
     */
    private void refreshProfile() {
        refreshLayout.setRefreshing(true);
        loadProfile(userId);
    }

    /**
     * Adds a marker titled markerTitle at the profile's coordinates. The first moveCamera only
     * centers the map, and the second replaces that at once with the same center at zoom level 5.
     */
    private void showMapLocation(Profile profile, GoogleMap googleMap) {
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        LatLng location = new LatLng(profile.getLatitude(), profile.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions()
                .position(location)
                .title(getString(AppStrings.markerTitle));
        googleMap.addMarker(markerOptions);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 5.0F));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragmentProfile, container, false);

        // Without this the menu callbacks are not invoked, so blockMenuItem stays null and block
        // or signal cannot be chosen.
        setHasOptionsMenu(true);

        // The hosting activity's extras take precedence over the fragment arguments
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle == null) bundle = getArguments();

        // Bundle.getString with a default returns defaultUser when "user" is absent or mapped to
        // null.
        userId = bundle.getString("user", getString(AppStrings.defaultUser));

        // A final copy is needed because bundle is reassigned above and the click lambda can
        // capture only effectively final locals. It is the same bundle that supplied userId.
        final Bundle chatBundle = bundle;

        refreshLayout = root.findViewById(IdRes.swipeRefresh);
        nameText = root.findViewById(IdRes.profileName);
        subtitleText = root.findViewById(IdRes.profileSubtitle);
        bioText = root.findViewById(IdRes.profileBio);
        genderText = root.findViewById(IdRes.profileGender);
        ageText = root.findViewById(IdRes.profileAge);
        statusText = root.findViewById(IdRes.profileStatus);

        // The slots are numbered "0" to "5". The same string goes to CacheManager.pathFor and
        // ImagePreviewListener, so a button's thumbnail and its preview always come from one URL.
        ImageButton imageButton0 = root.findViewById(IdRes.photo0);
        ImageButton imageButton1 = root.findViewById(IdRes.photo1);
        ImageButton imageButton2 = root.findViewById(IdRes.photo2);
        ImageButton imageButton3 = root.findViewById(IdRes.photo3);
        ImageButton imageButton4 = root.findViewById(IdRes.photo4);
        ImageButton imageButton5 = root.findViewById(IdRes.photo5);

        // The chat is opened with that bundle, so MessageActivity receives the same extras that
        // chose this profile.
        root.findViewById(IdRes.messageButton).setOnClickListener((v) -> openChat(chatBundle, v));
        // Pull-to-refresh shows the spinner and re-attaches the profile listener through
        // loadProfile.
        refreshLayout.setOnRefreshListener(this::refreshProfile);

        // onLoaded always sets the drawable. onFailed sets its fallback only when isResumed() is true.
        CacheManager.load(
                getActivity(),
                CacheManager.pathFor(userId, "0"),
                new CacheManager.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        imageButton0.setImageDrawable(drawable);
                    }

                    @Override
                    public void onFailed(Drawable drawable) {
                        if (isResumed()) {
                            imageButton0.setImageDrawable(drawable);
                        }
                    }
                });

        CacheManager.load(
                getActivity(),
                CacheManager.pathFor(userId, "1"),
                new CacheManager.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        imageButton1.setImageDrawable(drawable);
                    }

                    @Override
                    public void onFailed(Drawable drawable) {
                        if (isResumed()) {
                            imageButton1.setImageDrawable(drawable);
                        }
                    }
                });

        CacheManager.load(
                getActivity(),
                CacheManager.pathFor(userId, "2"),
                new CacheManager.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        imageButton2.setImageDrawable(drawable);
                    }

                    @Override
                    public void onFailed(Drawable drawable) {
                        if (isResumed()) {
                            imageButton2.setImageDrawable(drawable);
                        }
                    }
                });

        CacheManager.load(
                getActivity(),
                CacheManager.pathFor(userId, "3"),
                new CacheManager.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        imageButton3.setImageDrawable(drawable);
                    }

                    @Override
                    public void onFailed(Drawable drawable) {
                        if (isResumed()) {
                            imageButton3.setImageDrawable(drawable);
                        }
                    }
                });

        CacheManager.load(
                getActivity(),
                CacheManager.pathFor(userId, "4"),
                new CacheManager.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        imageButton4.setImageDrawable(drawable);
                    }

                    @Override
                    public void onFailed(Drawable drawable) {
                        if (isResumed()) {
                            imageButton4.setImageDrawable(drawable);
                        }
                    }
                });

        CacheManager.load(
                getActivity(),
                CacheManager.pathFor(userId, "5"),
                new CacheManager.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        imageButton5.setImageDrawable(drawable);
                    }

                    @Override
                    public void onFailed(Drawable drawable) {
                        if (isResumed()) {
                            imageButton5.setImageDrawable(drawable);
                        }
                    }
                });

        // Each listener holds the activity returned by getActivity() at this moment, not the fragment.
        imageButton0.setOnClickListener(new ImagePreviewListener(userId, "0",
                getActivity()));
        imageButton1.setOnClickListener(new ImagePreviewListener(userId, "1",
                getActivity()));
        imageButton2.setOnClickListener(new ImagePreviewListener(userId, "2",
                getActivity()));
        imageButton3.setOnClickListener(new ImagePreviewListener(userId, "3",
                getActivity()));
        imageButton4.setOnClickListener(new ImagePreviewListener(userId, "4",
                getActivity()));
        imageButton5.setOnClickListener(new ImagePreviewListener(userId, "5",
                getActivity()));

        // Must be set before loadProfile is called below, because loadProfile and sendSignal build
        // their references from it.
        database = FirebaseDatabase.getInstance();

        // The path is root/block/own id/viewed id, so the flag belongs to this pair of users.
        blockRef = database.getReference(
                Session.databaseRoot + "/block/" + Session.userId + "/" + userId);

        blockListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Fragment.getString throws once the fragment is detached, so late updates are
                // dropped.
                if (getActivity() == null) return;
                // A missing node leaves blocked unchanged, so a user never blocked reads as not
                // blocked.
                if (!dataSnapshot.exists()) return;
                blocked = dataSnapshot.getValue(Boolean.class);
                if (blockMenuItem != null)
                    blockMenuItem.setTitle(getString(blocked ? AppStrings.unblock : AppStrings.block));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        // Firebase delivers the current value once after attaching and again on every change,
        // including the write made by toggleBlock.
        blockRef.addValueEventListener(blockListener);

        // Starts the first load. The spinner stays on until the first delivery or an error.
        loadProfile(userId);

        return root;
    }

    /**
     * blocked is not flipped here. The negated value is written to blockRef, and blockListener
     * updates blocked and the menu title when that write comes back. Blocking adds userId to
     * Session.blockedUserIds and unblocking removes it.
     */
    private void toggleBlock() {
        // The toast and the written value both follow the state before the toggle. With blocked
        // true, userUnblocked is shown, userId leaves the list and false is written.
        int message = blocked ? AppStrings.userUnblocked : AppStrings.userBlocked;
        if (blocked) Session.blockedUserIds.remove(userId);
        else Session.blockedUserIds.add(userId);
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        // Session is saved at once, while the database write below completes asynchronously and is
        // picked up by blockListener.
        Session.save(getActivity());
        blockRef.setValue(!blocked);
    }

    /**
     * Records userId in Session.signals, saves Session and writes true at root/signal/own
     * id/viewed id. A repeated signal writes the same value again, and nothing here reads the node
     * back.
     */
    private void sendSignal() {
        Toast.makeText(getContext(), AppStrings.signalSent, Toast.LENGTH_LONG).show();
        Session.signals.add(userId);
        Session.save(getActivity());
        DatabaseReference signalRef = database
                .getReference(
                        Session.databaseRoot + "/signal/" + Session.userId + "/" + userId);
        signalRef.setValue(true);
    }

    @Override
    public void onDestroy() {
        // Each pair is checked because a reference or listener may never have been set. Removing
        // both stops database callbacks into this fragment after it is destroyed.
        if (profileRef != null && profileListener != null)
            profileRef.removeEventListener(profileListener);
        if (blockRef != null && blockListener != null)
            blockRef.removeEventListener(blockListener);
        super.onDestroy();
    }

    /**
     * Opens a dialog with one slot's full image on each click. It holds an Activity rather than
     * the fragment, and its callbacks set the drawable on both load and failure without any
     * resumed check.
     */
    private static final class ImagePreviewListener
            implements
            View.OnClickListener {
        private final String userId;
        private final String slot;
        private final Activity activity;

        private ImagePreviewListener(String userId, String slot,
                Activity activity) {
            this.userId = userId;
            this.slot = slot;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(LayoutIds.dialog_image_preview, activity.findViewById(IdRes.image_preview_root));
            ImageView imageView = dialogView.findViewById(IdRes.image_preview);

            // Uses the same path as the thumbnail for this slot, built from the stored userId and
            // slot string.
            CacheManager.load(
                    activity,
                    CacheManager.pathFor(userId, slot),
                    new CacheManager.ImageLoadCallback() {
                        @Override
                        public void onLoaded(Drawable drawable) {
                            imageView.setImageDrawable(drawable);
                        }

                        @Override
                        public void onFailed(Drawable drawable) {
                            imageView.setImageDrawable(drawable);
                        }
                    });

            builder.setView(dialogView);

            builder.create();
            builder.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.profileMenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The title follows blocked as it stands when the menu is created. Later values arrive
        // through blockListener, which rewrites the title.
        blockMenuItem = menu.findItem(IdRes.actionBlock);
        blockMenuItem.setTitle(getString(blocked ? AppStrings.unblock : AppStrings.block));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The block and signal items are consumed here. Any other item falls through to the
        // default handling.
        if (item.getItemId() == IdRes.actionBlock) {
            toggleBlock();
            return true;
        }
        if (item.getItemId() == IdRes.actionSignal) {
            sendSignal();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the activity's toolbar title on every resume. When the activity has no
        // toolbar_title view, nothing is changed.
        TextView title = getActivity().findViewById(IdRes.toolbar_title);
        if (title != null) {
            title.setText(AppStrings.profileTitle);
        }
    }

    /**
     * Returns without touching any view when profile is null or isResumed() is false.
     */
    public void showProfile(Profile profile) {
        if (profile == null || !isResumed())
            return;
        nameText.setText(profile.getName());
        subtitleText.setText(profile.getLocation());
        ageText.setText(profile.getAge());
        // Only the exact string "1" from getVisible selects genderOne, and any other value shows
        // genderOther.
        genderText.setText(
                getString(profile.getVisible().equals("1") ? AppStrings.genderOne : AppStrings.genderOther));
        bioText.setText(profile.getAbout());
        statusText.setText(profile.getCategory());
        // The map is shown only for a position; a latitude of -1 means none.
        if (profile.getLatitude() != -1) {
            // The map fragment is created and committed once per fragment instance. Later profile
            // updates reuse it and only request the map again.
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                getChildFragmentManager().beginTransaction()
                        .replace(IdRes.map_container, mapFragment)
                        .commit();
            }
            if (mapFragment == null)
                return;
            // Each call adds a new marker through showMapLocation and recenters the camera on the
            // latest position.
            mapFragment.getMapAsync(googleMap -> showMapLocation(profile, googleMap));
        }
    }

    /**
     * Each call detaches and replaces profileRef and profileListener. A null profile leaves the
     * views as they were, but the spinner is still cleared.
     */
    private void loadProfile(String id) {
        refreshLayout.setRefreshing(true);
        // Detaching first keeps one profile listener active, so repeated refreshes do not leave
        // older listeners calling showProfile.
        if (profileRef != null) profileRef.removeEventListener(profileListener);
        profileRef = database
                .getReference(Session.databaseRoot + "/profiles/" + id);
        profileListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue maps the snapshot onto Profile and returns null when the node does not
                // exist.
                Profile profile = dataSnapshot.getValue(Profile.class);
                if (profile != null)
                    showProfile(profile);
                // Cleared on every delivery, including later pushes that did not come from a
                // refresh.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The failure is logged and shown as a toast, and the listener receives no further
                // callbacks after cancellation.
                Log.w(getClass().getCanonicalName(),
                        "loadPost:onCancelled", databaseError.toException());
                Toast.makeText(getContext(), AppStrings.loadFailed,
                        Toast.LENGTH_LONG).show();
                refreshLayout.setRefreshing(false);
            }
        };
        // Attaching triggers an immediate delivery of the current data, which clears the spinner
        // set above.
        profileRef.addValueEventListener(profileListener);
    }

}
