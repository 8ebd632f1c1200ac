/*
 * Shows a user's profile by adding a ProfileFragment2 to the shared container layout. The layout's
 * optional toolbar serves as the action bar, and its Up arrow leads back to the parent activity.
 */
package mibelio.chatapplib;

import res.IdRes;
import res.LayoutIds;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import chat.ProfileFragment2;

/**
 * Hosts a ProfileFragment2; the "user" extra set by CategoryActivity stays on the intent, where the
 * fragment can read it.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_container);
        final Toolbar toolbar = findViewById(IdRes.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Unlike MessageActivity, this checks the support action bar for null before enabling
            // the Up arrow.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        this.getSupportFragmentManager()
                .beginTransaction()
                .add(IdRes.container, new ProfileFragment2())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes up to the parent activity declared for this one, in the same task, instead
                // of simply finishing.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
