/*
 * Hosts a ChatFragment2 in the shared container layout and makes the action bar's home button work
 * as Up navigation, which onOptionsItemSelected handles through NavUtils.
 */
package mibelio.chatapplib;

import res.IdRes;
import res.LayoutIds;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import chat.ChatFragment2;

public class ChatbotActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_container);

        this.getSupportFragmentManager()
                .beginTransaction()
                .add(IdRes.container, new ChatFragment2())
                .commit();

        // The platform action bar and the support action bar are each checked for null before the
        // Up arrow is enabled.
        if(this.getActionBar() != null) {
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared for this one, within the same task.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
