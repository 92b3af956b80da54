// Stand-in for ActionBarActivity of the appcompat-v7 support library (not served by any registry).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * A support-v4 FragmentActivity (so getSupportFragmentManager works) whose support action bar
 * hands every call on to the framework action bar of the activity.
 */
public class ActionBarActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null) {
            supportActionBar = new ActionBar(this);
        }
        return supportActionBar;
    }
}
