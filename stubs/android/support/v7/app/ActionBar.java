// Stand-in for ActionBar of the appcompat-v7 support library (not served by any registry).
package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Hands each call on to the framework action bar of the activity. The framework bar is looked up
 * on every call; when the window has none, the call does nothing.
 */
public class ActionBar {
    private final Activity activity;

    ActionBar(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(CharSequence title) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    public void setBackgroundDrawable(Drawable drawable) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(drawable);
        }
    }

    public void setIcon(int resId) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setIcon(resId);
        }
    }

    public void setCustomView(View view) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setCustomView(view);
        }
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setDisplayShowCustomEnabled(showCustom);
        }
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(showTitle);
        }
    }
}
