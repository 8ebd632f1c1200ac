/*
 * Edits the signed-in user's profile held in Session and keeps it in step with Firebase Realtime
 * Database and Firebase Storage. onCreateView binds the views, loads cached thumbnails for six
 * photo slots and, when a user id exists, attaches listeners on the profile and notification paths
 * and may load a rewarded ad. A picked photo goes from onActivityResult to a background Vision
 * check in sendImageRequest, then back to the UI thread in handleUploadResponse, and from there
 * into Storage, where a successful slot upload updates the matching button. The save button, reset
 * and rewards all write through saveProfile, which validates the form first. onDestroyView
 * detaches the two database listeners.
 */
package chat;

import res.AppStrings;
import res.ArrayIds;
import res.IdRes;
import res.LayoutIds;
import res.MenuIds;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;

import app.chat.BitmapUtils;
import app.chat.CacheManager;
import app.chat.PhotoClickListener;
import app.chat.ProfanityFilter;
import app.chat.VisionRequests;

import data.Profile;
import data.Session;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.google.firebase.database.ValueEventListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

    /**
     * Profile editor: six photo slots, text fields, visibility and notification switches, points
     * and an optional rewarded ad. Profile data is written under Session.databaseRoot/profiles/userId
     * and the notification flag under Session.databaseRoot/notification/userId.
     */
    public class ProfileFragment extends Fragment {
    /**
     * Request codes double as slot keys: onActivityResult turns the code into a string cache key,
     * so code 3 maps to slot "3", the same key that loadPhotoThumbnail and onResetClick use for
     * imageButton3.
     */
    static final int PICK_IMAGE_REQUEST_CODE_0 = 0;
    static final int PICK_IMAGE_REQUEST_CODE_1 = 1;
    static final int PICK_IMAGE_REQUEST_CODE_2 = 2;
    static final int PICK_IMAGE_REQUEST_CODE_3 = 3;
    static final int PICK_IMAGE_REQUEST_CODE_4 = 4;
    static final int PICK_IMAGE_REQUEST_CODE_5 = 5;

    /**
     * Shared status dialog. showStatus builds it lazily if onCreateView has not, and reuses it by
     * replacing its message.
     */
    private AlertDialog pd;
    private EditText editTextName;
    private EditText editTextAbout;
    private EditText editTextAge;
    private AutoCompleteTextView editTextCategory;
    private EditText editTextLocation;
    private SwitchMaterial visible;
    private ImageButton imageButton0;
    private ImageButton imageButton1;
    private ImageButton imageButton2;
    private ImageButton imageButton3;
    private ImageButton imageButton4;
    private ImageButton imageButton5;
    private FirebaseDatabase mDatabase;
    /**
     * Points at profiles/userId. It is set in onCreateView and again in saveProfile, and stays
     * null without a user id, which loadProfile and onDestroyView check before using it.
     */
    private DatabaseReference mRef;
    private ValueEventListener profileListener;
    private DatabaseReference notificationRef;
    private ValueEventListener notificationListener;
    private SwipeRefreshLayout refreshLayout;
    private TextView pointsText;
    private SwitchMaterial notification;
    /**
     * Null until the load callback delivers an ad, and null again after the ad is dismissed, so
     * onShowAdClick does nothing in between.
     */
    private RewardedAd rewardedAd;

    public ProfileFragment() {
    }

    /**
     * Gives the dialog only a title; showStatus supplies the message each time it is shown.
     */
    private void buildProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(AppStrings.progress_title);
        pd = builder.create();
    }

    private void loadProfile() {
        // The listener is kept in profileListener so onDestroyView can detach it. A refresh
        // detaches the one before, so only the latest listener is registered.
        if (mRef != null && profileListener != null) mRef.removeEventListener(profileListener);
        profileListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(getClass().getCanonicalName(), "loadPost:onCancelled", databaseError.toException());
                // Stops the spinner so a failed or denied read does not leave the refresh gesture
                // stuck.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    // Fires once with the current value and again on each later change. A missing
                    // node gives a null Profile, which leaves Session and the fields as they are
                    // and only stops the spinner.
                    Profile p = snapshot.getValue(Profile.class);
                    if (p != null) {
                        // The fetched profile becomes the session profile before the redraw,
                        // because refreshFields reads Session.currentProfile() rather than the
                        // snapshot.
                        Session.setProfile(p);
                        Session.save(getActivity());
                        refreshFields();
                    }
                    refreshLayout.setRefreshing(false);
                } catch (Error | Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (mRef != null) {
            mRef.addValueEventListener(profileListener);
        } else {
            // A null reference means there was no user id, so the spinner started by onRefresh is
            // stopped at once.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs on the UI thread, posted from sendImageRequest. A response that
     * VisionRequests.isValidResponse rejects marks the session flagged, shows the failure advice
     * and sends the bytes to CacheManager.profilePath() instead of the slot path, so no slot
     * button changes. A valid one marks the session safe and uploads to the slot.
     */
    private void handleUploadResponse(BatchAnnotateImagesResponse postResponse, byte[] uploadBytes, String cacheKey, int requestCode, Uri uri) {
        String advice = getString(AppStrings.photo_check_passed);
        if (!VisionRequests.isValidResponse(postResponse)) {
            advice = getString(AppStrings.photo_check_failed);
            Session.markFlagged(getActivity());
        } else {
            Session.markSafe(getActivity());
        }
        showStatus(advice);
        if (VisionRequests.isValidResponse(postResponse))
            uploadPhotoSlot(uploadBytes, cacheKey, requestCode, uri);
        else
            uploadDefaultPhoto(uploadBytes);
    }

    /**
     * Runs on an AsyncTask worker thread because execute() blocks on the network call. The result
     * is handed back with runOnUiThread; if the fragment was detached meanwhile, getActivity() is
     * null and the result is dropped.
     */
    private void sendImageRequest(byte[] uploadBytes, String cacheKey, int requestCode, Uri uri) {
        BatchAnnotateImagesResponse postResponse;
        try {
            Log.i(Session.databaseRoot, "executeQuery");
            postResponse = VisionRequests.buildVisionRequest(uploadBytes, getActivity()).execute();
            Log.i("ImageUpload", VisionRequests.extractResult(postResponse));
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> handleUploadResponse(postResponse, uploadBytes, cacheKey, requestCode, uri));
        } catch (IOException e) {
            // This runs off the UI thread, and showStatus touches a dialog, so it is posted there.
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> showStatus(getString(AppStrings.error_generic)));
            Log.d(Session.databaseRoot, "failed to make API request because of other IOException " + e.getMessage());
        }
    }

    /**
     * Opens the full list on a tap, since with threshold 1 suggestions otherwise appear only after
     * a character is typed.
     */
    private void showCategoryDropDown(View view) {
        editTextCategory.showDropDown();
    }

    private void onLocationClick(View view) {
        // The picker opens when either fine or coarse location is granted. With neither, only fine
        // location is requested, under request code 101, and the method returns without opening
        // the picker, so the user taps again after granting.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            return;
        }
        new LocationPickerDialog().show(getActivity().getSupportFragmentManager(), "dialog");
    }

    private void onSaveClick(View view) {
        saveProfile();
    }

    /**
     * Writes the switch state straight to notification/userId/accept on every change, apart from
     * saveProfile. The listener set up in onCreateView reads the same child back into the switch.
     */
    private void onNotifyToggled(CompoundButton buttonView, boolean isChecked) {
        notificationRef = mDatabase.getReference(Session.databaseRoot + "/notification/" + Session.userId);
        notificationRef.child("accept").setValue(isChecked);
    }

    /**
     * The amount is added to Session.points before saveProfile, which copies Session.points into
     * the new Profile. If the form fails validation, saveProfile returns early and the added
     * points are not written to the database.
     */
    private void onRewardEarned(RewardItem reward) {
        Toast.makeText(getActivity(), getString(AppStrings.reward_earned) + ": " + reward.getAmount(), Toast.LENGTH_LONG).show();
        Session.points += reward.getAmount();
        saveProfile();
        refreshFields();
    }

    private void onShowAdClick(View view) {
        if (rewardedAd != null) {
            // The lambda runs when the user earns the reward. The dismissal callback set at load
            // time clears rewardedAd, so a dismissed ad cannot be shown again.
            rewardedAd.show(getActivity(), (RewardItem rewardItem) -> onRewardEarned(rewardItem));
        }
    }

    private void onUploadFailed(Exception ex) {
        showStatus(getString(AppStrings.error_generic));
    }

    /**
     * getContext() being null means the fragment is no longer attached, so the UI is not touched. An
     * unknown request code leaves every button unchanged.
     */
    private void onImageUploaded(int requestCode, Uri uri, UploadTask.TaskSnapshot response) {
        if (getContext() == null) return;
        try {
            showStatus(getString(AppStrings.photo_uploaded));
            ImageButton button = null;
            switch (requestCode) {
                case PICK_IMAGE_REQUEST_CODE_0:
                    button = imageButton0;
                    break;
                case PICK_IMAGE_REQUEST_CODE_1:
                    button = imageButton1;
                    break;
                case PICK_IMAGE_REQUEST_CODE_2:
                    button = imageButton2;
                    break;
                case PICK_IMAGE_REQUEST_CODE_3:
                    button = imageButton3;
                    break;
                case PICK_IMAGE_REQUEST_CODE_4:
                    button = imageButton4;
                    break;
                case PICK_IMAGE_REQUEST_CODE_5:
                    button = imageButton5;
                    break;
            }
            // The picked image's local URI is shown on the button; the uploaded copy is not
            // downloaded back.
            if (button != null) button.setImageURI(uri);
        } catch (Error | Exception e) {
            showStatus(getString(AppStrings.error_generic));
            e.printStackTrace();
        }
    }

    /**
     * Thumbnails come from CacheManager under the same pathFor path that uploadPhotoSlot writes
     * to. Both callbacks set whatever drawable CacheManager hands back, so a failed load still
     * replaces the button image. Without a user id nothing is loaded and the layout image stays.
     */
    private void loadPhotoThumbnail(String slot, ImageButton button) {
        if (Session.userId == null) return;
        String path = CacheManager.pathFor(Session.userId, slot);
        CacheManager.load(getActivity(), path, new CacheManager.ImageLoadCallback() {
            @Override
            public void onFailed(Drawable drawable) {
                button.setImageDrawable(drawable);
            }

            @Override
            public void onLoaded(Drawable drawable) {
                button.setImageDrawable(drawable);
            }
        });
    }

    /**
     * The spinner is shown first because loadProfile stops it only from its callbacks or when mRef
     * is null.
     */
    private void onRefresh() {
        refreshLayout.setRefreshing(true);
        loadProfile();
    }

    private void onResetClick() {
        // Replaces the session profile with a fresh one for the same user id and sets the
        // coordinates to -1, the values saveProfile then copies into the written Profile.
        Profile newProfile = new Profile(Session.userId);
        Session.latitude = -1;
        Session.longitude = -1;
        Session.setProfile(newProfile);
        refreshFields();
        // Cached photos are deleted per slot only when a user id exists, since pathFor builds
        // paths from it, and each button goes back to the camera icon.
        if (Session.userId != null && !Session.userId.isEmpty()) {
            CacheManager.delete(CacheManager.pathFor(Session.userId, "0"));
            imageButton0.setImageResource(android.R.drawable.ic_menu_camera);
            CacheManager.delete(CacheManager.pathFor(Session.userId, "1"));
            imageButton1.setImageResource(android.R.drawable.ic_menu_camera);
            CacheManager.delete(CacheManager.pathFor(Session.userId, "2"));
            imageButton2.setImageResource(android.R.drawable.ic_menu_camera);
            CacheManager.delete(CacheManager.pathFor(Session.userId, "3"));
            imageButton3.setImageResource(android.R.drawable.ic_menu_camera);
            CacheManager.delete(CacheManager.pathFor(Session.userId, "4"));
            imageButton4.setImageResource(android.R.drawable.ic_menu_camera);
            CacheManager.delete(CacheManager.pathFor(Session.userId, "5"));
            imageButton5.setImageResource(android.R.drawable.ic_menu_camera);
        }
        // saveProfile reads the form fields that refreshFields has just filled from the new
        // profile, so the reset profile passes through the same validation and database write as a
        // manual save.
        saveProfile();
        if (getView() != null)
            Snackbar.make(getView(), AppStrings.profile_reset, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Builds the Profile from trimmed field text plus Session points and coordinates. Visibility
     * is stored as "1" or "0", the form that refreshFields compares against.
     */
    private void saveProfile() {
        String name = editTextName.getText().toString().trim();
        String about = editTextAbout.getText().toString().trim();
        String visibleValue = visible.isChecked() ? "1" : "0";
        String age = editTextAge.getText().toString().trim();
        String category = editTextCategory.getText().toString().trim();
        String location = editTextLocation.getText().toString().trim();
        // An empty age skips the check. Otherwise it must parse as a double of at least 18: "17.5"
        // and "abc" are rejected with a toast, "18" and "18.0" pass, and the text is stored as
        // typed, not as the parsed number.
        if (!age.isEmpty()) {
            try {
                double ageD = Double.parseDouble(age);
                if (ageD < 18) {
                    Toast.makeText(getContext(), AppStrings.invalid_profile, Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (NumberFormatException e) {
                Toast.makeText(getContext(), AppStrings.invalid_profile, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A blank name, or a name or location that ProfanityFilter flags, stops the save. About
        // and category are not filtered.
        if (ProfanityFilter.containsBadWord(name) || ProfanityFilter.containsBadWord(location) || name.isEmpty()) {
            Toast.makeText(getContext(), AppStrings.invalid_profile, Toast.LENGTH_SHORT).show();
            return;
        }
        Profile p = new Profile(Session.userId, name, about, visibleValue, age, category, location, Session.points, Session.latitude, Session.longitude);
        // Session.save runs before the user id is checked. Without an id, Session.clear() follows
        // and nothing is written to the database.
        Session.setProfile(p);
        Session.save(getActivity());
        if (Session.userId == null) {
            Toast.makeText(getContext(), AppStrings.error_generic, Toast.LENGTH_SHORT).show();
            Session.clear();
        } else {
            // setValue replaces the whole profiles/userId node, and the attached profile listener
            // then receives the written value.
            mRef = mDatabase.getReference(Session.databaseRoot + "/profiles/" + Session.userId);
            mRef.setValue(p);
            Toast.makeText(getContext(), AppStrings.profile_saved, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any error while building or showing the dialog is printed and ignored, so a status message
     * never throws into the upload and Vision callbacks that call this.
     */
    private void showStatus(String text) {
        try {
            if (pd == null) buildProgressDialog();
            pd.setMessage(text);
            pd.show();
        } catch (Error | Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshFields() {
        Profile p = Session.currentProfile();
        // isAdded() guards against setting text on views that are not ready yet, because this can be
        // called from the database callback after the fragment has left the screen.
        if (isAdded()) {
            editTextName.setText(p.getName());
            editTextAbout.setText(p.getAbout());
            editTextAge.setText(p.getAge());
            // Visibility is on only for the exact string "1", matching what saveProfile writes.
            visible.setChecked(p.getVisible().equals("1"));
            editTextCategory.setText(p.getCategory());
            editTextLocation.setText(p.getLocation());
            pointsText.setText(String.valueOf(p.getPoints()));
        }
    }

    /**
     * No listeners are attached here, so the outcome of this upload is never shown to the user.
     */
    private void uploadDefaultPhoto(byte[] uploadBytes) {
        FirebaseStorage.getInstance().getReference().child(CacheManager.profilePath()).putBytes(uploadBytes);
    }

    /**
     * On success the slot's cache entry is deleted and onImageUploaded shows the picked image on
     * its button; on failure a generic error status is shown.
     */
    private void uploadPhotoSlot(byte[] uploadBytes, String cacheKey, int requestCode, Uri uri) {
        FirebaseStorage.getInstance().getReference().child(CacheManager.pathFor(Session.userId, cacheKey))
                .putBytes(uploadBytes)
                .addOnFailureListener(ex -> onUploadFailed(ex))
                .addOnSuccessListener(response -> CacheManager.delete(CacheManager.pathFor(Session.userId, cacheKey)))
                .addOnSuccessListener(response -> onImageUploaded(requestCode, uri, response));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(LayoutIds.fragment_profile, container, false);
        setHasOptionsMenu(true);
        // Without an initialized Session the process exits before any view is wired.
        if (!Session.initialized) System.exit(0);
        editTextName = v.findViewById(IdRes.edit_description);
        editTextAbout = v.findViewById(IdRes.edit_about);
        editTextAge = v.findViewById(IdRes.edit_age);
        editTextCategory = v.findViewById(IdRes.edit_category);
        pointsText = v.findViewById(IdRes.text_points);
        // Category suggestions come from the categories string array resource.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_list_item_1,
                getResources().getStringArray(ArrayIds.categories)
        );
        editTextCategory.setOnClickListener((View view) -> showCategoryDropDown(view));
        editTextCategory.setThreshold(1); // enable textbox filtering
        editTextCategory.setAdapter(adapter);
        editTextLocation = v.findViewById(IdRes.edit_location);
        visible = v.findViewById(IdRes.switch_visible);
        refreshLayout = v.findViewById(IdRes.swipe_refresh);
        notification = v.findViewById(IdRes.switch_notification);
        imageButton0 = v.findViewById(IdRes.image_button_0);
        imageButton1 = v.findViewById(IdRes.image_button_1);
        imageButton2 = v.findViewById(IdRes.image_button_2);
        imageButton3 = v.findViewById(IdRes.image_button_3);
        imageButton4 = v.findViewById(IdRes.image_button_4);
        imageButton5 = v.findViewById(IdRes.image_button_5);

        // Each slot button gets its own request code, which comes back through onActivityResult
        // and selects both the slot key and the button to update.
        imageButton0.setOnClickListener(new PhotoClickListener(this, PICK_IMAGE_REQUEST_CODE_0));
        imageButton1.setOnClickListener(new PhotoClickListener(this, PICK_IMAGE_REQUEST_CODE_1));
        imageButton2.setOnClickListener(new PhotoClickListener(this, PICK_IMAGE_REQUEST_CODE_2));
        imageButton3.setOnClickListener(new PhotoClickListener(this, PICK_IMAGE_REQUEST_CODE_3));
        imageButton4.setOnClickListener(new PhotoClickListener(this, PICK_IMAGE_REQUEST_CODE_4));
        imageButton5.setOnClickListener(new PhotoClickListener(this, PICK_IMAGE_REQUEST_CODE_5));

        ((Button) v.findViewById(IdRes.button_location)).setOnClickListener(this::onLocationClick);
        ((Button) v.findViewById(IdRes.button_save)).setOnClickListener(this::onSaveClick);
        // Pull-to-refresh goes through onRefresh, which shows the spinner and re-attaches the
        // profile listener.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        loadPhotoThumbnail("0", imageButton0);
        loadPhotoThumbnail("1", imageButton1);
        loadPhotoThumbnail("2", imageButton2);
        loadPhotoThumbnail("3", imageButton3);
        loadPhotoThumbnail("4", imageButton4);
        loadPhotoThumbnail("5", imageButton5);
        // mDatabase is assigned before the null-id return, since onNotifyToggled and saveProfile
        // use it even when no listeners were attached.
        mDatabase = FirebaseDatabase.getInstance();
        notification.setOnCheckedChangeListener(this::onNotifyToggled);
        // Without a user id, the view is returned with no database listeners and no ad.
        // onDestroyView checks its references for null for this reason.
        if (Session.userId == null) return v;
        mRef = mDatabase.getReference(Session.databaseRoot + "/profiles/" + Session.userId);
        // A cached session fills the fields at once. Otherwise the profile is fetched, with the
        // spinner shown. mRef is set first, so the first load reaches it.
        if (Session.cached) refreshFields();
        else onRefresh();
        notificationRef = mDatabase.getReference(Session.databaseRoot + "/notification/" + Session.userId);
        notificationListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {

                    // A missing accept child leaves the switch as it is. The read value goes
                    // through setChecked, which fires onNotifyToggled only when the state actually
                    // changes.
                    if (snapshot.hasChild("accept")) {
                        Boolean isChecked = snapshot.child("accept").getValue(Boolean.class);
                        notification.setChecked(isChecked);
                    }
                } catch (Error | Exception e) {
                    e.printStackTrace();
                }
            }
        };
        notificationRef.addValueEventListener(notificationListener);
        // The dialog is built here as well, so showStatus reuses this one instead of building its
        // own.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(AppStrings.progress_title);
        pd = builder.create();

        Button adView = v.findViewById(IdRes.button_reward_ad);
        // The ad button keeps its place in the layout but stays invisible until an ad has loaded;
        // with ads disabled it is never shown.
        adView.setVisibility(View.INVISIBLE);
        if (Session.adsEnabled) {
            adView.setOnClickListener((View view) -> onShowAdClick(view));
            FullScreenContentCallback adDismissCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    rewardedAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }

            };
            // The ad unit id comes from string resources. No load-failure callback is overridden,
            // so after a failed load the button stays hidden.
            RewardedAd.load(getActivity(), getString(AppStrings.rewarded_ad_unit_id), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(final RewardedAd ad) {
                    adView.setVisibility(View.VISIBLE);
                    rewardedAd = ad;
                    rewardedAd.setFullScreenContentCallback(adDismissCallback);
                }
            });
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // Detaching here stops the database callbacks from writing into views of a destroyed
        // layout; the next onCreateView registers them again.
        if (mRef != null && profileListener != null) mRef.removeEventListener(profileListener);
        if (notificationRef != null && notificationListener != null)
            notificationRef.removeEventListener(notificationListener);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The reset item clears the profile through onResetClick; every other item goes to the
        // superclass.
        if (itemId == IdRes.action_reset) {
            onResetClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title view belongs to the activity's layout, so it is set on each resume, and a
        // layout without that view is skipped.
        TextView titleTv = getActivity().findViewById(IdRes.toolbar_title);
        if (titleTv != null) {
           titleTv.setText(AppStrings.profile_title);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result except cancel is processed. A null data intent or URI is reported as an
        // error.
        if (resultCode != Activity.RESULT_CANCELED && getContext() != null) {
            // The request code becomes the slot key, so code 2 uploads to pathFor(userId, "2") and
            // later updates imageButton2.
            String cacheKey = String.valueOf(requestCode);
            Uri uri = data != null ? data.getData() : null;
            try {
                // The image is decoded with a size argument of 640 and recompressed as JPEG at
                // quality 70 before anything is sent, so the Vision check and the upload use the
                // same bytes.
                final Bitmap bitmap = BitmapUtils.decodeScaled(getContext(), uri, 640);
                if (bitmap == null || Session.userId == null) {
                    Toast.makeText(getContext(), AppStrings.error_generic, Toast.LENGTH_LONG).show();
                    return;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                final byte[] uploadBytes = stream.toByteArray();
                showStatus(getString(AppStrings.photo_uploading));
                pd.show();
                // The Vision call blocks, so it runs on a background thread; the flow continues in
                // sendImageRequest.
                AsyncTask.execute(() -> sendImageRequest(uploadBytes, cacheKey, requestCode, uri));
            } catch (Error | Exception e) {
                showStatus(getString(AppStrings.error_generic));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This menu supplies the action_reset item that onOptionsItemSelected handles.
        inflater.inflate(MenuIds.menu_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
