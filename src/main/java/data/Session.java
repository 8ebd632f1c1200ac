package data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * What the app keeps about its user, shared by every screen as static values and stored in
 * SharedPreferences by save and read back by load. The values set at each start (databaseRoot,
 * the ads, notification and analytics switches, premiumSkuId) and lastActionTime live in memory
 * only.
 */
public class Session {
    private static final String PREFS = "session";
    private static Context context;
    private static Profile profile;

    public static boolean initialized;
    /**
     * True when the session holds a profile, so the editor need not fetch it.
     */
    public static boolean cached;
    /**
     * The database root every path starts with.
     */
    public static String databaseRoot;
    public static String userId;
    public static String userName;
    public static String userAge;
    public static String userPlace;
    public static String sex;
    /**
     * -1 when no position is set.
     */
    public static double latitude = -1;
    public static double longitude = -1;
    public static int points;
    public static boolean premium;
    public static String premiumSkuId;
    public static boolean adsEnabled;
    public static boolean notificationsEnabled;
    public static boolean analyticsEnabled;
    public static boolean contractAccepted;
    public static boolean welcomeShown;
    /**
     * Picture check counters: checksUsed counts checked pictures, and each flagged one takes one
     * from remainingChecks.
     */
    public static int remainingChecks;
    public static int checksUsed;
    /**
     * Time of the last post, for the wait between posts.
     */
    public static long lastActionTime;
    /**
     * Users this user sent a signal to.
     */
    public static List<String> signals = new ArrayList<>();
    /**
     * Users this user blocks.
     */
    public static List<String> blockedUserIds = new ArrayList<>();
    /**
     * Further user ids whose posts are hidden.
     */
    public static List<String> ignoredUserIds = new ArrayList<>();

    public static void load(Context c) {
        // The application context outlives activities, so holding it statically keeps no activity
        // alive.
        context = c.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        contractAccepted = prefs.getBoolean("contractAccepted", false);
        welcomeShown = prefs.getBoolean("welcomeShown", false);
        // The welcome is shown on the first start after the contract was accepted, and only then.
        if (contractAccepted && !welcomeShown) prefs.edit().putBoolean("welcomeShown", true).apply();
        premium = prefs.getBoolean("premium", false);
        remainingChecks = prefs.getInt("remainingChecks", 0);
        checksUsed = prefs.getInt("checksUsed", 0);
        // The lists are stored as string sets, so their order and any duplicates are lost across
        // save and load.
        signals = new ArrayList<>(prefs.getStringSet("signals", new HashSet<>()));
        blockedUserIds = new ArrayList<>(prefs.getStringSet("blockedUserIds", new HashSet<>()));
        // The key "blockedUserNames" holds ignoredUserIds. Renaming it loses the saved list.
        ignoredUserIds = new ArrayList<>(prefs.getStringSet("blockedUserNames", new HashSet<>()));
        // save writes every profile key together with "name", so "name" tells whether a profile
        // was saved.
        if (prefs.contains("name")) {
            setProfile(new Profile(userId, prefs.getString("name", ""), prefs.getString("about", ""),
                    prefs.getString("visible", ""), prefs.getString("age", ""), prefs.getString("category", ""),
                    prefs.getString("location", ""), prefs.getInt("points", 0),
                    Double.longBitsToDouble(prefs.getLong("lat", 0)), Double.longBitsToDouble(prefs.getLong("lng", 0))));
        }
        // This is set last, after every value has been read.
        initialized = true;
    }

    public static void save(Context c) {
        // A null c falls back to the context from load. With null before any load, this throws
        // NullPointerException. welcomeShown is not written here because load writes it.
        SharedPreferences.Editor editor = (c != null ? c : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString("userId", userId);
        editor.putBoolean("contractAccepted", contractAccepted);
        editor.putBoolean("premium", premium);
        editor.putInt("remainingChecks", remainingChecks);
        editor.putInt("checksUsed", checksUsed);
        editor.putStringSet("signals", new HashSet<>(signals));
        editor.putStringSet("blockedUserIds", new HashSet<>(blockedUserIds));
        editor.putStringSet("blockedUserNames", new HashSet<>(ignoredUserIds));
        if (profile != null) {
            editor.putString("name", profile.getName());
            editor.putString("about", profile.getAbout());
            editor.putString("visible", profile.getVisible());
            editor.putString("age", profile.getAge());
            editor.putString("category", profile.getCategory());
            editor.putString("location", profile.getLocation());
            editor.putInt("points", profile.getPoints());
            editor.putLong("lat", Double.doubleToLongBits(profile.getLatitude()));
            editor.putLong("lng", Double.doubleToLongBits(profile.getLongitude()));
        }
        // apply writes in the background, so a process killed right after can lose the write.
        editor.apply();
    }

    /**
     * Gives a device without a user id a new one, a database push key, and saves it.
     */
    public static void update() {
        // load must run first: otherwise a saved id is not yet read, and a new one replaces it.
        if (userId == null) {
            // push() makes the key on the device, without a network round trip.
            userId = FirebaseDatabase.getInstance().getReference("users").push().getKey();
            save(context);
        }
    }

    /**
     * The profile's values become the session's: the name, age, place and sex that posts carry,
     * the points and the position.
     */
    public static void setProfile(Profile p) {
        profile = p;
        // Any profile set here makes cached true, whether it came from prefs or elsewhere.
        cached = true;
        userName = p.getName();
        userAge = p.getAge();
        userPlace = p.getLocation();
        // sex takes the profile's visible field.
        sex = p.getVisible();
        points = p.getPoints();
        latitude = p.getLatitude();
        longitude = p.getLongitude();
    }

    /**
     * The session's profile, or an empty one for this user when there is none.
     */
    public static Profile currentProfile() {
        // The empty profile is new on each call and is not kept. Only setProfile stores one.
        return profile != null ? profile : new Profile(userId);
    }

    /**
     * Drops the profile and the values taken from it.
     */
    public static void clear() {
        // userId, the counters and the lists stay. Prefs keep the old profile until the next save.
        profile = null;
        cached = false;
        userName = null;
        userAge = null;
        userPlace = null;
        sex = null;
        points = 0;
        latitude = -1;
        longitude = -1;
    }

    public static void markSafe(Context c) {
        checksUsed++;
        // The count is saved at once so it survives a restart.
        save(c);
    }

    public static void markFlagged(Context c) {
        checksUsed++;
        // There is no lower bound: a flag with no checks left makes remainingChecks negative.
        remainingChecks--;
        save(c);
    }
}
