/*
 * Checks app start-up with Robolectric. The launcher intent is resolved from the package manager
 * and drives SplashActivity through setup. The test then inspects application-wide state and which
 * activity the splash starts next. The agreement flag in default shared preferences decides
 * whether the splash hands over to AgreemnentActivity or SeparateActivity, and the agreement
 * screen's two buttons set or skip that flag. The last test seeds three version folders and
 * expects a launch to remove the older two.
 */
package ru.elrivo.tv.five.online;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.utils.LoggerUtils;

/** Jobs 1-3: launch, agreement, old update folders. */
public class StartTest extends AppTest {

    /**
     * Building from the launcher intent, rather than from a bare intent, starts the splash the way
     * the home screen would; setup drives the activity through create, start and resume.
     */
    private static SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void launchShowsSplashThenAgreementOrMainScreen() {
        LoggerUtils.isDebug = true;
        Activity splash = launch();
        assertTrue(ShadowLog.getLogsForTag(LoggerUtils.TAG).stream().anyMatch(log -> log.msg.equals("INFO:referal code is: organic")));
        assertNotNull(AndroidApplication.typefaceWoodenshipdecorated);
        assertNotNull(AndroidApplication.typefaceRobotoRegular);
        assertTrue(AndroidApplication.nostraImageLoader.isInited());
        assertNotNull(((AndroidApplication) splash.getApplication()).queue);
        assertEquals(2, AndroidApplication.getAddonsCategory().size());
        assertEquals(2, AndroidApplication.getDomKinoAddonsCategory().size());
        ImageView image = splash.findViewById(R.id.splashImage);
        assertTrue(waitFor(() -> image.getDrawable() != null));
        // After 1.5 seconds the splash must still be showing with nothing started yet; the
        // hand-over is only expected later.
        idle(1500);
        assertNull(Shadows.shadowOf(splash).peekNextStartedActivity());
        assertTrue(waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null));
        assertTrue(next(splash) instanceof AgreemnentActivity);
        assertTrue(splash.isFinishing());

        // commit writes synchronously, so the second launch already reads the agreement as given
        // and goes straight to SeparateActivity.
        PreferenceManager.getDefaultSharedPreferences(splash).edit().putBoolean("AGREEMENT_STATUS", true).commit();
        Activity again = launch();
        assertTrue(waitFor(() -> Shadows.shadowOf(again).peekNextStartedActivity() != null));
        assertTrue(next(again) instanceof SeparateActivity);
    }

    @Test
    public void agreementAgreedOpensMainScreenRefusedCloses() {
        Activity refusing = Robolectric.buildActivity(AgreemnentActivity.class).setup().get();
        refusing.findViewById(R.id.refused).performClick();
        assertTrue(refusing.isFinishing());
        // Refusing finishes the screen without opening any other activity.
        assertNull(Shadows.shadowOf(refusing).peekNextStartedActivity());

        Activity agreeing = Robolectric.buildActivity(AgreemnentActivity.class).setup().get();
        agreeing.findViewById(R.id.agreed).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(agreeing).getBoolean("AGREEMENT_STATUS", false));
        assertTrue(agreeing.isFinishing());
        assertTrue(next(agreeing) instanceof SeparateActivity);
    }

    @Test
    public void launchDeletesOldUpdateFolders() throws Exception {
        // UpdateDownloader keeps each downloaded version in <storage>/vendorapps/<last package part>/<version>/
        File folder = new File(Environment.getExternalStorageDirectory(), "vendorapps/online");
        // Versions 0.9 and 1.0 are older than 2.0, each folder holds an apk, and both creations
        // must succeed so the folders start out fresh.
        for (String version : new String[]{"0.9", "1.0", "2.0"}) {
            assertTrue(new File(folder, version).mkdirs());
            assertTrue(new File(folder, version + "/online.apk").createNewFile());
        }
        launch();
        // Deletion is polled rather than checked once, as it may finish after launch returns; only
        // the newest folder, 2.0, keeps its apk.
        assertTrue(waitFor(() -> !new File(folder, "0.9").exists() && !new File(folder, "1.0").exists()));
        assertTrue(new File(folder, "2.0/online.apk").exists());
    }
}
