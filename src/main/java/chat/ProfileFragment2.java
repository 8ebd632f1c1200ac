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

import dbevents.DbError;
import dbevents.ValueListener;

import mapmodel.PinOptions;
import mapsdk.CameraMoves;
import mapsdk.MapController;

/**
 * Shows one user's profile, chosen by the "user" extra. It has six photo slots, a map pin that
 * appears only for some latitudes, and a per-viewer block flag. Listeners are attached in
 * onCreateView and loadProfile, and the references to them are kept in fields.
 */
public class ProfileFragment2 extends Fragment {

    /**
     * Starts as the literal text "null", not a null reference. onCreateView overwrites it before
     * any path is built.
     */
    private String userId = "null";

    private TextView nameText;
    private TextView subtitleText;
    private SupportMapFragment mapFragment;
    private TextView genderText;
    private TextView bioText;
    private TextView statusText;
    private TextView ageText;
    private DatabaseReference profileRef;
    private FirebaseDatabase database;
    private SwipeRefreshLayout refreshLayout;
    private ValueListener profileListener;
    private MenuItem blockMenuItem;
    /**
     * Mirrors the value stored at blockRef. Stays false until a snapshot that holds data arrives.
     */
    private boolean blocked = false;

    private DatabaseReference blockRef;
    private ValueListener blockListener;

    /**
     * The "robot" user opens the chatbot screen without extras. Any other user opens
     * MessageActivity with the whole bundle. Nothing starts if any guard below is null.
     */
    private void openChat(Bundle bundle, View view) {
        if (view == null) return;
        if (q() == null) return;
        if (x() == null) return;
        if (bundle.getString("user") != null && bundle.getString("user").equals("robot")) {
            Intent messageIntent = new Intent(x(), ChatbotActivity.class);
            x().startActivity(messageIntent);
        } else {
            Intent messageIntent = new Intent(x(), MessageActivity.class);
            messageIntent.putExtras(bundle);
            x().startActivity(messageIntent);
        }
    }

    /**
     * setRefreshing(false) runs as soon as loadProfile returns, before any snapshot. The listener
     * in loadProfile clears the spinner again when data or an error arrives.
     */
    private void refreshProfile() {
        refreshLayout.setRefreshing(true);
        loadProfile(userId);
        refreshLayout.setRefreshing(false);
    }

    /**
     * The camera ends centred on the pin at zoom 5.0, because the second move replaces the first
     * one.
     */
    private void showMapLocation(Profile profile, MapController googleMap) {
        googleMap.getUiSettings().setControlsEnabled(true);
        LatLng location = new LatLng(profile.getLatitude(), profile.getLongitude());
        PinOptions markerOptions = new PinOptions()
                .position(location)
                .title(getString(AppStrings.markerTitle));
        googleMap.addMarker(markerOptions);
        googleMap.moveCamera(CameraMoves.toPosition(location));
        googleMap.moveCamera(CameraMoves.toPositionZoom(location, 5.0F));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View root = inflater.inflate(LayoutIds.fragmentProfile, container, false);

        G1(true);

        // The hosting activity's extras take precedence over the fragment arguments
        Bundle bundle = q().getIntent().getExtras();
        // Either the activity extras or the fragment arguments must be non-null, or the getString
        // below throws.
        if (bundle == null) bundle = v();

        // The default string is used when "user" is missing or mapped to null, so userId is never
        // null after this line.
        userId = bundle.getString("user", getString(AppStrings.defaultUser));

        // bundle is reassigned above, so the click lambda needs this effectively final copy.
        final Bundle bundle2 = bundle;

        refreshLayout = root.findViewById(IdRes.swipeRefresh);
        nameText = root.findViewById(IdRes.profileName);
        subtitleText = root.findViewById(IdRes.profileSubtitle);
        bioText = root.findViewById(IdRes.profileBio);
        genderText = root.findViewById(IdRes.profileGender);
        ageText = root.findViewById(IdRes.profileAge);
        statusText = root.findViewById(IdRes.profileStatus);

        // The slots are numbered "0" to "5". The same string goes to photoUrl and
        // ImagePreviewListener, so a button's thumbnail and its preview always come from one URL.
        ImageButton imageButton0 = root.findViewById(IdRes.photo0);
        ImageButton imageButton1 = root.findViewById(IdRes.photo1);
        ImageButton imageButton2 = root.findViewById(IdRes.photo2);
        ImageButton imageButton3 = root.findViewById(IdRes.photo3);
        ImageButton imageButton4 = root.findViewById(IdRes.photo4);
        ImageButton imageButton5 = root.findViewById(IdRes.photo5);

        root.findViewById(IdRes.messageButton).setOnClickListener((v) -> openChat(bundle2, v));
        refreshLayout.setOnRefreshListener(this::refreshProfile);

        // onLoaded always sets the drawable. onFailed sets its fallback only when o0() is true.
        CacheManager.load(
                q(),
                CacheManager.photoUrl(userId, "0"),
                new CacheManager.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        imageButton0.setImageDrawable(drawable);
                    }

                    @Override
                    public void onFailed(Drawable drawable) {
                        if (o0()) {
                            imageButton0.setImageDrawable(drawable);
                        }
                    }
                });

        CacheManager.load(
                q(),
                CacheManager.photoUrl(userId, "1"),
                new CacheManager.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        imageButton1.setImageDrawable(drawable);
                    }

                    @Override
                    public void onFailed(Drawable drawable) {
                        if (o0()) {
                            imageButton1.setImageDrawable(drawable);
                        }
                    }
                });

        CacheManager.load(
                q(),
                CacheManager.photoUrl(userId, "2"),
                new CacheManager.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        imageButton2.setImageDrawable(drawable);
                    }

                    @Override
                    public void onFailed(Drawable drawable) {
                        if (o0()) {
                            imageButton2.setImageDrawable(drawable);
                        }
                    }
                });

        CacheManager.load(
                q(),
                CacheManager.photoUrl(userId, "3"),
                new CacheManager.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        imageButton3.setImageDrawable(drawable);
                    }

                    @Override
                    public void onFailed(Drawable drawable) {
                        if (o0()) {
                            imageButton3.setImageDrawable(drawable);
                        }
                    }
                });

        CacheManager.load(
                q(),
                CacheManager.photoUrl(userId, "4"),
                new CacheManager.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        imageButton4.setImageDrawable(drawable);
                    }

                    @Override
                    public void onFailed(Drawable drawable) {
                        if (o0()) {
                            imageButton4.setImageDrawable(drawable);
                        }
                    }
                });

        CacheManager.load(
                q(),
                CacheManager.photoUrl(userId, "5"),
                new CacheManager.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        imageButton5.setImageDrawable(drawable);
                    }

                    @Override
                    public void onFailed(Drawable drawable) {
                        if (o0()) {
                            imageButton5.setImageDrawable(drawable);
                        }
                    }
                });

        // Each listener holds the activity returned by q() at this moment, not the fragment.
        imageButton0.setOnClickListener(new ImagePreviewListener(userId, "0",
                q()));
        imageButton1.setOnClickListener(new ImagePreviewListener(userId, "1",
                q()));
        imageButton2.setOnClickListener(new ImagePreviewListener(userId, "2",
                q()));
        imageButton3.setOnClickListener(new ImagePreviewListener(userId, "3",
                q()));
        imageButton4.setOnClickListener(new ImagePreviewListener(userId, "4",
                q()));
        imageButton5.setOnClickListener(new ImagePreviewListener(userId, "5",
                q()));

        database = FirebaseDatabase.getInstance();

        // The flag is keyed viewer first, then viewed user: /block/<currentUserId>/<userId>.
        blockRef = database.e(
                Session.baseUrl + "/block/" + Session.currentUserId + "/" + userId);

        // Snapshots without data leave blocked unchanged. If the menu is not inflated yet,
        // onCreateOptionsMenu reads blocked later and sets the title.
        blockListener = new ValueListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (q() == null) return;
                if (!dataSnapshot.b()) return;
                blocked = dataSnapshot.getValue(Boolean.class);
                if (blockMenuItem != null)
                    blockMenuItem.setTitle(getString(blocked ? AppStrings.unblock : AppStrings.block));
            }

            @Override
            public void onCancelled(DbError databaseError) {
            }
        };

        blockRef.c(blockListener);

        // This must run after refreshLayout and database are assigned, because loadProfile uses
        // both.
        loadProfile(userId);

        return root;
    }

    /**
     * blocked is not flipped here. The negated value is written to blockRef, and blockListener
     * updates blocked and the menu title when that write comes back. Blocking adds userId to
     * Session.favorites and unblocking removes it.
     */
    private void toggleFavorite() {
        int message = blocked ? AppStrings.userUnblocked : AppStrings.userBlocked;
        if (blocked) Session.favorites.remove(userId);
        else Session.favorites.add(userId);
        Toast.makeText(x(), message, Toast.LENGTH_LONG).show();
        Session.save(q());
        blockRef.q(!blocked);
    }

    /**
     * Records the signal locally and saves the session before writing true under
     * /signal/<currentUserId>/<userId>.
     */
    private void sendSignal() {
        Toast.makeText(x(), AppStrings.signalSent, Toast.LENGTH_LONG).show();
        Session.signals.add(userId);
        Session.save(q());
        DatabaseReference signalRef = database
                .e(
                        Session.baseUrl + "/signal/" + Session.currentUserId + "/" + userId);
        signalRef.q(true);
    }

    /**
     * The null checks cover the case where onCreateView returned before attaching either listener.
     */
    @Override
    public void B0() {
        if (profileRef != null && profileListener != null)
            profileRef.i(profileListener);
        if (blockRef != null && blockListener != null)
            blockRef.i(blockListener);
        super.B0();
    }

    /**
     * This is a static nested class, so it keeps no reference to the fragment, only the activity
     * passed in. Both the loaded image and the failure drawable end up in the preview.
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

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = inflater.inflate(LayoutIds.photoDialog, activity.findViewById(IdRes.photoDialogRoot));
            ImageView imageView = mView.findViewById(IdRes.photoPreview);

            CacheManager.load(
                    activity,
                    CacheManager.photoUrl(userId, slot),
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

            mBuilder.setView(mView);

            mBuilder.create();
            mBuilder.show();
        }
    }

    /**
     * MenuIds.profileMenu must contain IdRes.actionBlock, or setTitle below throws. The title
     * shows the blocked value known at this point.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.profileMenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        blockMenuItem = menu.findItem(IdRes.actionBlock);
        blockMenuItem.setTitle(getString(blocked ? AppStrings.unblock : AppStrings.block));
    }

    /**
     * The block and signal items are consumed here. Every other item goes to the superclass.
     */
    @Override
    public boolean K0(MenuItem item) {
        if (item.getItemId() == IdRes.actionBlock) {
            toggleFavorite();
            return true;
        }
        if (item.getItemId() == IdRes.actionSignal) {
            sendSignal();
            return true;
        }
        return super.K0(item);
    }

    @Override
    public void R0() {
        super.R0();
        // Sets the title only when the hosting activity's layout has a toolbarTitle view.
        TextView title = q().findViewById(IdRes.toolbarTitle);
        if (title != null) {
            title.setText(AppStrings.profileTitle);
        }
    }

    /**
     * Returns without touching any view when profile is null or o0() is false.
     */
    public void showProfile(Profile profile) {
        if (profile == null || !o0())
            return;
        nameText.setText(profile.getName());
        subtitleText.setText(profile.getSubtitle());
        ageText.setText(profile.getAge());
        genderText.setText(
                getString(profile.getGender().equals("1") ? AppStrings.genderOne : AppStrings.genderOther));
        bioText.setText(profile.getBio());
        statusText.setText(profile.getStatus());
        // The map is shown only for a latitude of 0 or more. Negative latitudes skip the map
        // entirely.
        if (profile.getLatitude() >= 0) {
            // The map fragment is created once and reused on later refreshes, so it is added to
            // mapContainer only the first time.
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                w().l()
                        .o(IdRes.mapContainer, mapFragment)
                        .h();
            }
            if (mapFragment == null)
                return;
            mapFragment.getMapAsync(googleMap -> showMapLocation(profile, googleMap));
        }
    }

    /**
     * Each call replaces profileRef and profileListener. A null profile leaves the views as they
     * were, but the spinner is still cleared.
     */
    private void loadProfile(String id) {
        refreshLayout.setRefreshing(true);
        profileRef = database
                .e(Session.baseUrl + "/profiles/" + id);
        profileListener = new ValueListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Profile profile = dataSnapshot.getValue(Profile.class);
                if (profile != null)
                    showProfile(profile);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(DbError databaseError) {
                Log.w(getClass().getCanonicalName(),
                        "loadPost:onCancelled", databaseError.toException());
                Toast.makeText(x(), AppStrings.loadFailed,
                        Toast.LENGTH_LONG).show();
                refreshLayout.setRefreshing(false);
            }
        };
        profileRef.c(profileListener);
    }

}
