/*
 * Hosts a ChatFragment in the shared container layout and uses the layout's toolbar, if there is
 * one, as the action bar with an Up arrow. Tapping Up returns to the parent activity in the same
 * task.
 */
package mibelio.chatapplib;

import res.IdRes;
import res.LayoutIds;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import chat.ChatFragment;

public class MessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_container);
        final Toolbar toolbar = findViewById(IdRes.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // This is not null here because setSupportActionBar was just called with a toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.getSupportFragmentManager()
                .beginTransaction()
                .add(IdRes.container, new ChatFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returning true marks the Up press as handled; every other item goes to the
                // superclass.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
