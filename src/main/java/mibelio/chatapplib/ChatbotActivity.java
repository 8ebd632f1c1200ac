package mibelio.chatapplib;

import res.IdRes;
import res.LayoutIds;

import android.os.Bundle;
import android.view.MenuItem;

import chat.ChatFragment2;

/**
 * Hosts a ChatFragment2 in the shared container layout and adds an Up arrow in the action bar.
 */
public class ChatbotActivity extends m.b_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_container);

        this.s()
                .l()
                .b(IdRes.container, new ChatFragment2())
                .h();

        // Both the platform action bar and the support one are checked; either one may be missing.
        if(this.getActionBar() != null) {
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (this.B() != null) {
            this.B().r(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes back to the parent screen instead of finishing through the default menu
                // handling.
                androidx.core.app.g_2.e(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
