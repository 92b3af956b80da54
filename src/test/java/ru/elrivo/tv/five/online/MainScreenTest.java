/*
 * Robolectric tests of the main screen (SeparateActivity) and the splash screen: each test writes
 * data files through the AppTest helpers, starts a screen, then checks dialogs, toasts, started
 * intents and views. A test usually builds the screen with main(), waits with dialog() for a
 * message dialog with a given text, and closes it with click(), which also asserts it went away.
 * Retry tests rewrite a file with change() between the error and the button press. The connection
 * tests point http.proxyPort at a closed port, and restore() puts the saved value back after each
 * test.
 */
package ru.elrivo.tv.five.online;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import ru.elrivo.tv.five.online.utils.LoggerUtils;

/** Jobs 4-8 (update check, notices, feedback, rotation, push) and the main screen's error dialogs (29). */
public class MainScreenTest extends AppTest {

    /**
     * JUnit builds a new instance for each test, so this holds the port as it was before that test
     * changed it.
     */
    private final String proxyPort = System.getProperty("http.proxyPort");

    /**
     * Runs even when an assertion fails midway, so a dead port set by one test never reaches the
     * next.
     */
    @After
    public void restore() {
        System.setProperty("http.proxyPort", proxyPort);
    }

    private static String update(String version, String url) {
        return "[{\"version\": \"" + version + "\", \"url\": \"" + url + "\"}]";
    }

    /**
     * setup() runs create, start and resume, which starts the screen's update, notice and data
     * checks.
     */
    private static SeparateActivity main() {
        return Robolectric.buildActivity(SeparateActivity.class).setup().get();
    }

    /** Waits for a shown message dialog with the given text. */
    private static Dialog dialog(String text) {
        // Only the latest dialog is checked, so a dialog with this text that another dialog has
        // since covered does not count; the text doubles as the failure message.
        assertTrue(text, waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_info)).getText().toString())));
        return ShadowDialog.getLatestDialog();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * idle(100) lets the click's posted work run before the dialog is checked as closed.
     */
    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void newerVersionOnOwnServerDownloadsThenOpensInstaller() throws Exception {
        data("update.json", update("2.0", "http://5tv5.example/files/update.apk"));
        Activity main = main();
        Dialog update = dialog(string(R.string.dialog_update_title));
        // The update dialog is awaited first and the file is then expected whole at 40000 bytes,
        // so the offer comes only after the download has finished.
        File apk = new File(Environment.getExternalStorageDirectory(), "vendorapps/online/2.0/online.apk");
        assertEquals(40000, apk.length());
        click(update, R.id.btn_positive);
        Intent installer = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(apk.getPath(), installer.getData().getPath());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    /** An update published while the main screen is open is downloaded on its next resume, then offered once. */
    @Test
    public void newerVersionWhileOpenOffersInstallOnResume() throws Exception {
        Path data = data();
        ActivityController<SeparateActivity> controller = Robolectric.buildActivity(SeparateActivity.class).setup();
        // The loaded serials list shows that the first start's checks are done before the update
        // appears on the server.
        assertTrue(waitFor(() -> !controller.get().app.getSerialHolders().isEmpty()));
        change(data, "update.json", update("2.0", "http://5tv5.example/files/update.apk"));
        controller.pause().resume();
        dialog(string(R.string.dialog_update_title));
        // After two seconds of idling, exactly one dialog has been shown, so the resume offers the
        // update only once.
        idle(2000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** An update file that the server does not have ends the download with the error toast. */
    @Test
    public void missingUpdateFileShowsDownloadError() throws Exception {
        data("update.json", update("2.0", "http://5tv5.example/files/update.zip"));
        main();
        assertTrue(waitFor(() -> string(R.string.download_error).equals(ShadowToast.getTextOfLatestToast())));
        // A failed download leaves no apk behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "vendorapps/online/2.0/online.apk").exists());
    }

    @Test
    public void newerVersionOnMarketOpensMarketLink() throws Exception {
        data("update.json", update("1.1", "market://details?id=ru.elrivo.tv.five.online"));
        Activity main = main();
        click(dialog(string(R.string.dialog_update_title)), R.id.btn_positive);
        Intent market = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=ru.elrivo.tv.five.online", market.getDataString());
    }

    @Test
    public void noticesShowOncePerTimeCreated() throws Exception {
        // The error notice (timeCreated 1) sets the two server switches; the info notice's
        // timeCreated is filled in by String.format, so the third start can give it a new value.
        String notices = "{\"app_state\": [{\"err_message\": \"Fault\", \"server_5tv5\": \"disable\", \"serverDomKino\": \"enable\","
                + " \"timeCreated\": \"1\", \"is_show\": \"true\"}, {\"info_message\": \"News\", \"is_show\": \"true\","
                + " \"link\": \"http://5tv5.example/news.html\", \"timeCreated\": \"%s\"}]}";
        Path data = data("message.txt", String.format(notices, "1"));
        Activity main = main();
        Dialog info = dialog("News");
        info.findViewById(R.id.removableLink).performClick();
        assertEquals("http://5tv5.example/news.html", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
        click(info, R.id.btn_positive);
        // The error dialog was shown first and lies under the info dialog, so it is taken by index
        // 0 rather than as the latest.
        Dialog error = ShadowDialog.getShownDialogs().get(0);
        assertEquals("Fault", ((TextView) error.findViewById(R.id.tv_dialog_info)).getText().toString());
        assertTrue(error.isShowing());
        click(error, R.id.btn_positive);
        // "disable" for server_5tv5 leaves the films button off, while "enable" for serverDomKino
        // leaves the serials button on.
        assertFalse(main.findViewById(R.id.btnCinemaPlus).isEnabled());
        assertTrue(main.findViewById(R.id.btnSerialsPlus).isEnabled());

        // A second start shows neither notice again; a third shows only the info notice, whose timeCreated is new.
        int shown = ShadowDialog.getShownDialogs().size();
        main();
        // waitFor serves here as a plain three-second pause; its result is ignored.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        change(data, "message.txt", String.format(notices, "2"));
        main();
        dialog("News");
        idle(500);
        // Only the third start's "News" dialog is added to the count.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void feedbackOpensEmailChooser() {
        Activity main = main();
        main.findViewById(R.id.txtFeedback).performClick();
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // For a mailto address the scheme-specific part is the address itself.
        assertEquals(string(R.string.dev_email), email.getData().getSchemeSpecificPart());
    }

    @Test
    public void rotationSwapsLayoutsAndImages() {
        ActivityController<SeparateActivity> controller = Robolectric.buildActivity(SeparateActivity.class).setup();
        Activity main = controller.get();
        // Landscape comes first and portrait last, so the screen ends in portrait, as the check
        // after the loop expects.
        for (String orientation : new String[]{"land", "port"}) {
            RuntimeEnvironment.setQualifiers("+" + orientation);
            controller.configurationChange();
            boolean isLand = orientation.equals("land");
            // Only the current orientation's layout holds its image view; the other one is not in
            // the view tree.
            assertNull(main.findViewById(isLand ? R.id.imgPortrait : R.id.imgLandscape));
            ImageView image = main.findViewById(isLand ? R.id.imgLandscape : R.id.imgPortrait);
            assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
            // The landscape image is wider than it is tall, and the portrait one is not.
            assertEquals(isLand, image.getDrawable().getIntrinsicWidth() > image.getDrawable().getIntrinsicHeight());
        }
        assertEquals(Configuration.ORIENTATION_PORTRAIT, main.getResources().getConfiguration().orientation);
        // A click after both rotations still starts an activity, so the recreated layout has its
        // listeners.
        main.findViewById(R.id.txtFeedback).performClick();
        assertNotNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pushFromLaunchExtraOrBroadcastPaintsScreen() {
        // With debug logging on, the received JSON is written under LoggerUtils.TAG, which both
        // log checks rely on.
        LoggerUtils.isDebug = true;
        // The "u" field is itself a JSON string holding r, g and b; 255, 0, 0 must paint the
        // content view red.
        String push = "{\"title\": \"Hi\", \"u\": \"{\\\"r\\\": 255, \\\"g\\\": 0, \\\"b\\\": 0}\"}";
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("PUSH_RECEIVE_EVENT", push);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(Color.RED, ((ColorDrawable) splash.findViewById(android.R.id.content).getBackground()).getColor());
        assertTrue(ShadowLog.getLogsForTag(LoggerUtils.TAG).stream().anyMatch(log -> log.msg.contains("Json message: " + push)));
        // The launch extra is removed once handled.
        assertFalse(splash.getIntent().hasExtra("PUSH_RECEIVE_EVENT"));

        Activity other = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Swaps the values so that r becomes 0 and g becomes 255, which must give green.
        String green = push.replace("255, \\\"g\\\": 0", "0, \\\"g\\\": 255");
        // The broadcast action is the package name plus ".action.PUSH_MESSAGE_RECEIVE", with the
        // push in "pw_data_json_string".
        other.sendBroadcast(new Intent(other.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE").putExtra("pw_data_json_string", green));
        idle(100);
        assertEquals(Color.GREEN, ((ColorDrawable) other.findViewById(android.R.id.content).getBackground()).getColor());
        assertTrue(ShadowLog.getLogsForTag(LoggerUtils.TAG).stream().anyMatch(log -> log.msg.contains("Json message: " + green)));
    }

    @Test
    public void updateServerErrorRetries() throws Exception {
        // With no update file the server answers with an error, giving the server dialog rather
        // than the no-internet dialog.
        Path data = data("update.json", null);
        SeparateActivity main = main();
        Dialog error = dialog(string(R.string.dialog_server_connection));
        change(data, "update.json", update("1.1", "market://details?id=x"));
        click(error, R.id.btn_positive);
        dialog(string(R.string.dialog_update_title));
    }

    @Test
    public void noConnectionRetryOrCancel() throws Exception {
        // Binding to port 0 and closing at once yields a port number that nothing listens on, so
        // requests through that proxy port fail to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        String deadPort = String.valueOf(closed.getLocalPort());
        System.setProperty("http.proxyPort", deadPort);
        SeparateActivity main = main();
        Dialog noInternet = dialog(string(R.string.dialog_internet_connection));
        // The good port is put back before the retry press, so the retry succeeds.
        System.setProperty("http.proxyPort", proxyPort);
        click(noInternet, R.id.btn_positive);
        assertTrue(waitFor(() -> !main.app.getSerialHolders().isEmpty()));

        System.setProperty("http.proxyPort", deadPort);
        main.findViewById(R.id.btnSerialsPlus).performClick();
        noInternet = dialog(string(R.string.dialog_internet_connection));
        System.setProperty("http.proxyPort", proxyPort);
        click(noInternet, R.id.btn_positive);
        // peekNextStartedActivity waits for the start without taking it off the queue.
        assertTrue(waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null));
        assertTrue(next(main) instanceof VideoGalleryActivitySerials);

        System.setProperty("http.proxyPort", deadPort);
        Activity other = main();
        // The negative button of the no-internet dialog finishes the screen.
        click(dialog(string(R.string.dialog_internet_connection)), R.id.btn_negative);
        assertTrue(other.isFinishing());
    }

    @Test
    public void filmsServerErrorRetryOpensCategories() throws Exception {
        // An unparsable categories file counts as a server error, not a connection error.
        Path data = data("films_categories.json", "broken");
        Activity main = main();
        main.findViewById(R.id.btnCinemaPlus).performClick();
        Dialog error = dialog(string(R.string.dialog_server_connection));
        change(data, "films_categories.json", Files.readString(Paths.get("stubs/data/films_categories.json")));
        click(error, R.id.btn_positive);
        assertTrue(waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null));
        assertTrue(next(main) instanceof ActivityCategories);
    }
}
