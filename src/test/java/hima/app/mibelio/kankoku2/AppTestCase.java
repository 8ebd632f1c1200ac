package hima.app.mibelio.kankoku2;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import data.Session;
import stubservers.BotServer;
import stubservers.PushServer;
import stubservers.VisionServer;

/**
 * What the app's tests share: a fresh database and session for each test, the stand-in servers on
 * demand, and MainActivity started past its first-run dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * These fields live for one test only; resetState and stopServers reset them around each test.
     */
    protected Context context;
    protected BotServer bot;
    protected PushServer push;
    protected VisionServer vision;

    @Before
    public void resetState() {
        context = RuntimeEnvironment.getApplication();
        // The database and Session are static, so without this reset a test would see the previous
        // test's data, user and premium flag.
        FirebaseDatabase.reset();
        Session.clear();
        Session.userId = null;
        Session.lastActionTime = 0;
        Session.premium = false;
    }

    @After
    public void stopServers() throws Exception {
        // Servers exist only if startServers ran, so the null checks let tests that never start
        // them finish cleanly.
        if (bot != null) bot.stop();
        if (push != null) push.stop();
        if (vision != null) vision.stop();
    }

    protected void startServers() throws Exception {
        // Each address comes from the app's own string resources, so the app under test reaches
        // these servers without extra setup.
        bot = BotServer.start(context.getString(R.string.bot_server));
        push = PushServer.start(context.getString(R.string.push_server));
        vision = VisionServer.start(context.getString(R.string.vision_server));
    }

    /** MainActivity as a returning user starts it: terms accepted, welcome seen. */
    protected MainActivity startMain() {
        // commit writes before it returns, so both flags are set before the activity is built and
        // skips the terms and welcome dialogs.
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putBoolean("contractAccepted", true).putBoolean("welcomeShown", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Lets the main looper's clock run, for work posted with a delay. */
    protected static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Pulls the list down, as a user refreshes it. */
    protected static void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) throws Exception {
        // This reads the private field "mListener" of SwipeRefreshLayout, so it breaks if the
        // library renames that field. Calling onRefresh directly skips the drag gesture.
        java.lang.reflect.Field listener = layout.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Waits for work on other threads (sockets, uploads) to post to the main looper. */
    protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // This gives up after 100 rounds of 50 ms, about 5 s, without failing. Callers must assert
        // afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
