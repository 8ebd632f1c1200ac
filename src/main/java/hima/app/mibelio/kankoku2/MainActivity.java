/*
 * Hosts the app's main screen, where a bottom navigation bar swaps cached chat, message, question
 * and profile fragments into one content area. onCreate loads and configures the shared Session,
 * picks a layout type from the screen size, shows the wall fragment first and forwards a user
 * notification to MessageActivity. It then shows either a contract dialog or a first-run welcome,
 * based on two Session flags. The activity also clears CacheManager when the system reports memory
 * pressure.
 */
package hima.app.mibelio.kankoku2;

import mibelio.chatapplib.MessageActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import data.Session;
import chat.ChatFragment3;
import chat.MessageListFragment;
import chat.ProfileFragment;
import chat.QuestionWallFragment;
import app.chat.CacheManager;
import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity
{

    /**
     * Handed to every fragment factory: 1 by default, 2 on extra-large screens.
     */
    private int layoutType = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if(toolbar != null)
        {
            toolbar.setTitle(R.string.app_name);
            setSupportActionBar(toolbar);
        }

        // Session is loaded and updated first, and the fields below are assigned only after these
        // two calls.
        Session.load(this);
        Session.update();

        setTitle(R.string.app_name);
        Session.databaseRoot = "kankoku";
        Session.adsEnabled = false;
        Session.notificationsEnabled = true;
        Session.analyticsEnabled = true;
        Session.premiumSkuId = getString(R.string.premium_id);
        // The method reference installs HookHandlers.handle as the shared hook handler.
        Hooks.handler = HookHandlers::handle;

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);

        // Masking screenLayout isolates its size bits, so only the XLARGE class (not LARGE or
        // NORMAL) switches to layout 2.
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            layoutType = 2;
        }

        if(wallFragment == null)
            wallFragment = ChatFragment3.newInstance(layoutType);
        // The first wall transaction is not added to the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, wallFragment).commit();
        navigation.setSelectedItemId(R.id.navigation_wall);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            Log.i("Bundle", extras.toString());

            // When the launch intent carries a non-null "user" extra, all of its extras are passed
            // to MessageActivity unchanged, and that screen opens on top of this one.
            if (extras.containsKey("user") && extras.getString("user") != null)
            {
                Log.i("Bundle", "user: " + extras.getString("user") + ", userName: " + extras.getString("userName"));

                Intent intent = new Intent(MainActivity.this, MessageActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }

        // The variable is final, so each branch that falls through to show() must assign it
        // exactly once; the last branch returns without a dialog.
        final AlertDialog alertDialog;

        if(!Session.contractAccepted)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.contract_title);
            builder.setMessage(R.string.contract);
            // The contract dialog can't be cancelled with back or an outside tap, so the user must
            // pick exit or accept.
            builder.setCancelable(false);
            builder.setNeutralButton(R.string.cancel, (dialog, id) -> exitApp(dialog, id));
            builder.setPositiveButton(R.string.accept, (dialog, id) -> acceptContract(dialog, id));
            alertDialog = builder.create();
        }
        else if(!Session.welcomeShown)
        {
            // On a first run after the contract is accepted, the profile screen replaces the wall
            // and the welcome dialog appears over it.
            if(profileFragment == null)
                profileFragment = new ProfileFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content, profileFragment).addToBackStack(null).commit();
            navigation.setSelectedItemId(R.id.navigation_profile);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.first_time);
            builder.setMessage(R.string.first_time_exp);
            alertDialog = builder.create();
        }
        else
            return;

        alertDialog.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menuVoc)
        {
            // A new VocabularyFragment is created on each selection rather than cached, and it
            // goes on the back stack under the name "voc".
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new VocabularyFragment()).addToBackStack("voc").commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Sets the app name as the title again each time the activity returns to the foreground.
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle(R.string.app_name);
    }


    private static void exitApp(DialogInterface dialog, int id)
    {
        // Ends the whole process.
        System.exit(0);
    }

    private void acceptContract(DialogInterface dialog, int id)
    {
        // Sets the flag and saves it, so the contract dialog is skipped on later launches.
        Session.contractAccepted = true;
        Session.save(this);
        dialog.dismiss();
    }

    @Override
    public void onTrimMemory(int level)
    {
        Log.i("MEMORY", "MainActivity onTrimMemory: " + level);
        // Only these four levels clear the cache; any other level, such as UI_HIDDEN or
        // BACKGROUND, is only logged.
        if(level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL ||
           level == TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_COMPLETE)
        {
            CacheManager.clear();
        }

        super.onTrimMemory(level);
    }


    /**
     * Every tab creates its fragment on first use and reuses it afterwards, so each tab keeps a
     * single instance. Every switch is added to the back stack. Returning true marks the tab as
     * selected; an unknown id returns false and leaves the selection unchanged.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener()
    {
        @Override
        public boolean onNavigationItemSelected(MenuItem item)
        {
            FragmentTransaction t;
            switch (item.getItemId())
            {
                case R.id.navigation_wall:  //wall
                    if(wallFragment == null)
                        wallFragment = ChatFragment3.newInstance(layoutType);
                    t = getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.content, wallFragment).addToBackStack(null).commit();
                    return true;

                case R.id.navigation_messages:   //messages
                    if(messagesFragment == null)
                        messagesFragment = MessageListFragment.newInstance(layoutType);
                    t = getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.content, messagesFragment).addToBackStack(null).commit();
                    return true;

                case R.id.navigation_question:  //question wall
                    if(questionFragment == null)
                        questionFragment = QuestionWallFragment.newInstance(layoutType);
                    t = getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.content, questionFragment).addToBackStack(null).commit();
                    return true;

                case R.id.navigation_profile:   //profile
                    if(profileFragment == null)
                        profileFragment = new ProfileFragment();
                    t = getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.content, profileFragment).addToBackStack(null).commit();
                    return true;
            }
            return false;
        }
    };

    /**
     * These fields stay null until their tab or the first-run path first needs them.
     */
    private ProfileFragment profileFragment;
    private ChatFragment3 wallFragment;
    private QuestionWallFragment questionFragment;
    private MessageListFragment messagesFragment;
}
