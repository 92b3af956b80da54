package ru.elrivo.tv.five.online;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The program's start as its host does it (README): the launcher intent of the manifest, then
 * each screen the app moves on to as time passes, printed with its texts and buttons, until a
 * screen waits for the user.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start and resume, the way a launch from the launcher does.
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        while (screen != null) {
            idle(500);
            System.out.println("screen: " + screen(screen));
            Activity current = screen;
            // peek leaves the intent for next(). When no start comes within waitFor's limit,
            // next() gives null and the loop ends.
            waitFor(() -> Shadows.shadowOf(current).peekNextStartedActivity() != null);
            screen = next(current);
        }
    }
}
