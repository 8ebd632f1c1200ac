package app.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.common.io.ByteStreams;
import com.google.firebase.storage.FirebaseStorage;

import hima.app.mibelio.kankoku2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Loads pictures and files from Firebase Storage and keeps what it loaded in memory until
 * clear(). Callbacks come on the main looper. A path that failed keeps its placeholder, which
 * later loads hand to onLoaded, so a list that redraws after a failure does not fetch it again.
 */
public class CacheManager {
    /**
     * 10 MiB is 10,485,760 bytes. A larger object fails the download and gets the placeholder.
     */
    private static final long MAX_BYTES = 10 * 1024 * 1024;
    /**
     * The maps are static, so every screen shares them until delete or clear. They are plain
     * HashMaps with no locking, so all access must stay on the main thread. ConstantState is
     * stored so each caller gets its own Drawable and views share no bounds.
     */
    private static final Map<String, Drawable.ConstantState> images = new HashMap<>();
    private static final Map<String, File> files = new HashMap<>();

    public interface ImageLoadCallback {
        void onLoaded(Drawable image);

        void onFailed(Drawable placeholder);
    }

    public interface FileLoadCallback {
        void onLoaded(File file);

        void onFailed(File placeholder);
    }

    /**
     * A user's photo slot, "0" to "5"; slot "0" is the avatar.
     */
    public static String pathFor(String userId, String slot) {
        return "users/" + userId + "/photos/" + slot + ".jpg";
    }

    /**
     * A picture sent in a chat.
     */
    public static String imagePath(String userId, String time) {
        return "users/" + userId + "/images/" + time + ".jpg";
    }

    public static String voicePath(String userId, String time) {
        return "users/" + userId + "/sounds/" + time + ".mp4";
    }

    /**
     * A fresh path for a chat picture that failed the check.
     */
    public static String newImagePath() {
        return "flagged/images/" + UUID.randomUUID() + ".jpg";
    }

    /**
     * A fresh path for a profile photo that failed the check.
     */
    public static String profilePath() {
        return "flagged/profiles/" + UUID.randomUUID() + ".jpg";
    }

    public static void load(Context context, String path, ImageLoadCallback callback) {
        Resources resources = context.getResources();
        Drawable.ConstantState image = images.get(path);
        if (image != null) {
            // A cached placeholder also arrives here, through onLoaded rather than onFailed.
            callback.onLoaded(image.newDrawable(resources));
            return;
        }
        // Two loads of one path made before either returns both download it, and the later put
        // wins.
        FirebaseStorage.getInstance().getReference().child(path).getBytes(MAX_BYTES)
                .addOnSuccessListener(bytes -> {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        imageFailed(resources, path, callback);
                        return;
                    }
                    images.put(path, new BitmapDrawable(resources, bitmap).getConstantState());
                    // The drawable is read back from the map so the first caller also gets a fresh
                    // Drawable from the stored state.
                    callback.onLoaded(images.get(path).newDrawable(resources));
                })
                .addOnFailureListener(e -> imageFailed(resources, path, callback));
    }

    private static void imageFailed(Resources resources, String path, ImageLoadCallback callback) {
        Drawable placeholder = resources.getDrawable(R.drawable.placeholder, null);
        images.put(path, placeholder.getConstantState());
        callback.onFailed(placeholder);
    }

    /**
     * The file is written to the app's cache folder.
     */
    public static void loadFile(Context context, String path, FileLoadCallback callback) {
        File dir = context.getCacheDir();
        File file = files.get(path);
        if (file != null) {
            callback.onLoaded(file);
            return;
        }
        FirebaseStorage.getInstance().getReference().child(path).getBytes(MAX_BYTES)
                .addOnSuccessListener(bytes -> {
                    // Slashes become underscores, so users/a/images/t.jpg is written flat as
                    // users_a_images_t.jpg. A repeat download of the path overwrites that file.
                    File loaded = new File(dir, path.replace('/', '_'));
                    try (FileOutputStream out = new FileOutputStream(loaded)) {
                        out.write(bytes);
                    } catch (IOException e) {
                        // A partly written file can stay on disk, but it never enters the map.
                        fileFailed(context, path, callback);
                        return;
                    }
                    files.put(path, loaded);
                    callback.onLoaded(loaded);
                })
                .addOnFailureListener(e -> fileFailed(context, path, callback));
    }

    /**
     * The placeholder is a short silence, copied from res/raw to the cache folder when first needed.
     */
    private static void fileFailed(Context context, String path, FileLoadCallback callback) {
        File placeholder = new File(context.getCacheDir(), "placeholder.wav");
        // The copy is made once per cache folder. If it fails, the partial file is deleted so a
        // later failure tries again, and this caller still gets the missing file.
        if (!placeholder.exists()) {
            try (InputStream in = context.getResources().openRawResource(R.raw.placeholder);
                 FileOutputStream out = new FileOutputStream(placeholder)) {
                ByteStreams.copy(in, out);
            } catch (IOException e) {
                placeholder.delete();
            }
        }
        files.put(path, placeholder);
        callback.onFailed(placeholder);
    }

    /**
     * Forgets what was loaded for the path.
     */
    public static void delete(String path) {
        // The next load of the path downloads again. Files already written to the cache folder
        // stay on disk.
        images.remove(path);
        files.remove(path);
    }

    public static void clear() {
        // As delete, for every path: later loads fetch again, and cached files stay on disk.
        images.clear();
        files.clear();
    }
}
