package mibelio.chatapplib;

import res.IdRes;
import res.LayoutIds;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import fragments.ProfileFragment;

/**
 * Hosts a ProfileFragment; the "user" extra set by CategoryActivity stays on the intent, where the
 * fragment can read it.
 */
public class ProfileActivity extends m.b_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_container);
        final Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
        if (toolbar != null) {
            J(toolbar);
            // Checked because setting a toolbar does not by itself promise that a support action
            // bar is returned.
            if (B() != null) {
                B().r(true);
            }
        }

        this.s()
                .l()
                .b(IdRes.container, new ProfileFragment())
                .h();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes back to the parent screen rather than simply popping back to the map or
                // grid.
                androidx.core.app.g_2.e(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
