/*
 * Starts the bot, push and vision servers at addresses read from the app's string resources, then
 * builds MainActivity through its full lifecycle and drains the main looper before capturing
 * anything. If the latest dialog is an AlertDialog that is still showing, it taps the positive
 * button, drains the looper again and captures a second time. show renders the window into a
 * bitmap, lays any showing dialog centred over a dimmed layer, and writes a PNG. describe walks
 * the view tree depth-first and prints what is visible.
 */
package hima.app.mibelio.kankoku2;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;

import stubservers.BotServer;
import stubservers.PushServer;
import stubservers.VisionServer;

/**
 * The start command (see README): runs MainActivity as a user starts it, on Robolectric with the
 * stand-in servers, saves screenshots under target/ and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BotServer bot = BotServer.start(context.getString(R.string.bot_server));
        PushServer push = PushServer.start(context.getString(R.string.push_server));
        VisionServer vision = VisionServer.start(context.getString(R.string.vision_server));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs the tasks posted to the main looper during setup, so the first capture shows
            // their results and not the screen as it stood before they ran.
            shadowOf(getMainLooper()).idle();
            // This can be null when no dialog was ever shown; show and the instanceof check below
            // both accept null.
            Dialog dialog = ShadowDialog.getLatestDialog();
            show(activity, dialog, "target/start-1.png");
            // The instanceof test covers the null case and makes the cast safe; a dialog that was
            // already dismissed is not tapped.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                System.out.println("[tapping Accept]");
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(getMainLooper()).idle();
                // Passes null because the accepted dialog is expected to be gone, so no overlay is
                // drawn.
                show(activity, null, "target/start-2.png");
            }
        } finally {
            // The servers are stopped in finally, so a failing capture or assertion still releases
            // them.
            bot.stop();
            push.stop();
            vision.stop();
        }
    }

    private static void show(MainActivity activity, Dialog dialog, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out decor view; Bitmap.createBitmap throws if the width or
        // height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        System.out.println("=== screen (" + file + ") ===");
        describe(root, "");
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Alpha 120 of 255 black, about 47%, dims the activity underneath the dialog.
            canvas.drawARGB(120, 0, 0, 0);
            canvas.save();
            // Centres the dialog: a root 360 wide and a dialog 320 wide gives an x offset of
            // (360-320)/2 = 20.
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
            System.out.println("--- dialog ---");
            describe(dialogView, "");
        }
        // The target directory must already exist, otherwise FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void describe(View view, String indent) {
        // A view that is not VISIBLE hides its whole subtree from the output.
        if (view.getVisibility() != View.VISIBLE) return;
        // Prints the tabs on one line with the selected one in brackets, for example "tabs: A [B]
        // C". The return keeps the tab labels from being printed again.
        if (view instanceof BottomNavigationView) {
            BottomNavigationView navigation = (BottomNavigationView) view;
            StringBuilder tabs = new StringBuilder();
            for (int i = 0; i < navigation.getMenu().size(); i++) {
                boolean selected = navigation.getMenu().getItem(i).getItemId() == navigation.getSelectedItemId();
                tabs.append(selected ? " [" : " ").append(navigation.getMenu().getItem(i).getTitle()).append(selected ? "]" : "");
            }
            System.out.println(indent + "tabs:" + tabs);
            return;
        }
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            // A null adapter counts as 0 rows. There is no return here, so the row views that are
            // currently bound are described after this.
            System.out.println(indent + "list: " + (adapter == null ? 0 : adapter.getItemCount()) + " rows");
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons are TextViews, so their labels print here too. An empty field shows its hint
            // in parentheses.
            if (text.getText().length() > 0) System.out.println(indent + text.getText());
            else if (text.getHint() != null) System.out.println(indent + "(" + text.getHint() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The indent is passed on unchanged, so nesting does not show in the output.
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), indent);
        }
    }
}
