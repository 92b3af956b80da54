package ru.elrivo.tv.five.online;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;
import ru.elrivo.tv.five.online.utils.LoggerUtils;

/**
 * Base of the Robolectric tests: the stand-in server (stubs/server) answers every host the app
 * asks, reached through the JVM's http proxy setting, and the main looper is run while waiting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for the whole JVM: the proxy setting is global, the sandboxes are not.
        if (System.getProperty("http.proxyPort") == null) {
            StandInServer.start();
            // The app's internet check (https) meets the stand-in too, which opens no tunnel: the
            // check always finds no internet, whatever network the machine has.
            System.setProperty("https.proxyHost", System.getProperty("http.proxyHost"));
            // setProperty throws on a null value, so both http proxy properties must already be
            // set by StandInServer.start.
            System.setProperty("https.proxyPort", System.getProperty("http.proxyPort"));
        }
    }

    @After
    public void defaultData() {
        // Without this, a later test would still be served the directory an earlier data() call
        // chose.
        System.clearProperty("standin.data");
        // Tests may switch on debug logging, so it is reset after each one.
        LoggerUtils.isDebug = false;
    }

    /** Serves a copy of stubs/data with the given files (name, content, name, content…) replaced or removed (null). */
    protected static Path data(String... files) throws Exception {
        // Only the top-level entries of stubs/data are copied.
        Path copy = Files.createTempDirectory("data");
        for (File file : new File("stubs/data").listFiles()) {
            Files.copy(file.toPath(), copy.resolve(file.getName()));
        }
        System.setProperty("standin.data", copy.toString());
        change(copy, files);
        return copy;
    }

    protected static void change(Path data, String... files) throws Exception {
        // files comes in name, content pairs. An odd count throws on files[i + 1].
        for (int i = 0; i < files.length; i += 2) {
            Files.deleteIfExists(data.resolve(files[i]));
            if (files[i + 1] != null) {
                Files.writeString(data.resolve(files[i]), files[i + 1]);
            }
        }
    }

    /** Runs the main looper, letting time pass, until the condition holds (at most 15 s). */
    protected static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            // Each round moves the looper clock 100 ms and then sleeps 50 ms of real time so work
            // on other threads can finish. 300 rounds are 30 s of looper time. On timeout it gives
            // false rather than throwing, so callers must assert it.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Lets the given time pass on the main looper. */
    protected static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        // Consumes the intent it gives. Null also comes back for an intent with no component,
        // which ends the walk in AppStart.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The visible texts of a screen, buttons in brackets, one line. */
    protected static String screen(Activity activity) {
        StringBuilder texts = new StringBuilder(activity.getClass().getSimpleName() + ":");
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // All whitespace, line breaks included, becomes one space, so the screen fits on one
            // line.
            String text = ((TextView) view).getText().toString().replaceAll("\\s+", " ");
            // CompoundButton extends Button, so without this check boxes and switches would also
            // be bracketed.
            boolean isButton = view instanceof Button && !(view instanceof CompoundButton);
            texts.append(isButton ? " [" + text + "]" : " " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
