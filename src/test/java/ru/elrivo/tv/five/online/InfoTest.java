package ru.elrivo.tv.five.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The about and gratitude screens (jobs 26, 27), opened by the intents of the films gallery's menu
 * rows "about" and "thanks", and the about screen without its products list (job 29).
 */
public class InfoTest extends AppTest {

    /**
     * Runs the screen through create, start and resume with an explicit intent to its own class,
     * so its layout is on screen before any view is read.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String viewed(Activity activity, View clicked) {
        clicked.performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        // Joins action, data and, only when set, type with single spaces, so one string compare
        // checks the whole started intent; a missing type adds nothing rather than "null".
        return intent.getAction() + " " + intent.getData() + (intent.getType() == null ? "" : " " + intent.getType());
    }

    /** Job 26: version, skype, links, the products of apps.txt and their buttons: market, download, install. */
    @Test
    public void about() throws Exception {
        // The paid product first: the row states of the download follow the row positions.
        JSONArray apps = new JSONObject(Files.readString(Paths.get("stubs/data/apps.txt"))).getJSONArray("apps");
        // Swaps entries 0 and 1; put on an index that already exists replaces it, so the list
        // keeps its length.
        Object paid = apps.get(1);
        apps.put(1, apps.get(0)).put(0, paid);
        data("apps.txt", "{\"apps\":" + apps + "}");
        InfoActivity info = open(InfoActivity.class);
        Gallery products = info.findViewById(R.id.gallery);
        String shown = "InfoActivity: Онлайн кино Сайт: http://5tv5.example Skype: dev.example Версия: 1.0 Правообладателям"
                + " Книги вслух v2.0 99 руб. [Скачать в магазине] Радио онлайн v1.2 Бесплатно [Скачать] О приложении";
        assertTrue(waitFor(() -> screen(info).equals(shown)));
        String view = Intent.ACTION_VIEW + " ";
        assertEquals(view + "http://5tv5.example", viewed(info, info.findViewById(R.id.tvLink)));
        assertEquals(view + "http://5tv5.example/rightholders.html", viewed(info, info.findViewById(R.id.rightholders)));
        assertEquals(view + "https://play.google.com/store/apps/details?id=ru.example.books.aloud",
                viewed(info, products.getChildAt(0).findViewById(R.id.btn_action)));

        products.getChildAt(1).findViewById(R.id.btn_action).performClick();
        assertTrue(screen(info).contains("Бесплатно [Загрузка приложения]"));
        File apk = new File(Environment.getExternalStorageDirectory(), "zalledex/online/1.2/online.apk");
        // Polls at most 500 times at 20 ms, about 10 s, until the file holds its 40000 bytes; a
        // timeout ends the loop silently and only the asserts below fail.
        for (int i = 0; i < 500 && apk.length() < 40000; i++) {
            Thread.sleep(20);
        }
        // The file is whole at once here; its first progress notice still waits on the main looper.
        ShadowNotificationManager notifications = Shadows.shadowOf(info.getSystemService(NotificationManager.class));
        // Runs main-looper tasks one at a time, at most 50, and stops at the first notice, so the
        // progress notice is read before the done notice replaces it under the same id 1.
        for (int i = 0; i < 50 && notifications.size() == 0; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Notification progress = notifications.getNotification(1);
        assertEquals("Радио онлайн Идет загрузка... 100", progress.extras.getString(Notification.EXTRA_TITLE) + " "
                + progress.extras.getString(Notification.EXTRA_TEXT) + " " + progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue(waitFor(() -> screen(info).contains("Бесплатно [Установить]")));
        Notification done = notifications.getNotification(1);
        assertEquals("Приложение загружено", done.extras.getString(Notification.EXTRA_TEXT));
        String install = view + "file://" + apk.getPath() + " application/vnd.android.package-archive";
        Intent fromNotification = Shadows.shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(install, fromNotification.getAction() + " " + fromNotification.getData() + " " + fromNotification.getType());
        assertEquals(install, viewed(info, products.getChildAt(1).findViewById(R.id.btn_action)));

        // A row of the first product used again for the second shows the second and downloads it.
        Adapter adapter = products.getAdapter();
        // The row built for position 0 is passed back as the recycled view for position 1; the
        // progress bar's tag, 1, shows the row now follows the second product's download.
        View reused = adapter.getView(1, adapter.getView(0, null, products), products);
        assertEquals("Радио онлайн v1.2 1", ((TextView) reused.findViewById(R.id.nameOurProduct)).getText() + " "
                + reused.findViewById(R.id.pb_download).getTag());
    }

    /** A product file that the server does not have ends its download with the error toast. */
    @Test
    public void missingProductFileShowsDownloadError() throws Exception {
        // Only the file name changes, so the list still loads and only the download asks for a
        // file the server lacks.
        data("apps.txt", Files.readString(Paths.get("stubs/data/apps.txt")).replace("radio-online.apk", "radio-online.zip"));
        InfoActivity info = open(InfoActivity.class);
        assertTrue(waitFor(() -> screen(info).contains("Бесплатно [Скачать]")));
        ((Gallery) info.findViewById(R.id.gallery)).getChildAt(0).findViewById(R.id.btn_action).performClick();
        assertTrue(waitFor(() -> "Ошибка загрузки".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** A part of a product file, and no answer to the length check: the download is offered, not the install. */
    @Test
    public void partOfProductFileWithoutAnswerOffersDownload() throws Exception {
        // The stand-in opens no https tunnel, so an https file gets no answer.
        data("apps.txt", Files.readString(Paths.get("stubs/data/apps.txt")).replace("http://5tv5.example/files/radio", "https://5tv5.example/files/radio"));
        File part = new File(Environment.getExternalStorageDirectory(), "zalledex/online/1.2/online.apk");
        // mkdirs is false when the directory already exists, so this assert needs storage where
        // the download folder is absent.
        assertTrue(part.getParentFile().mkdirs());
        // 100 bytes, well short of the 40000 a full download holds; without a length answer the
        // app must not offer the install.
        Files.write(part.toPath(), new byte[100]);
        InfoActivity info = open(InfoActivity.class);
        assertTrue(waitFor(() -> screen(info).contains("Бесплатно [Скачать]")));
    }

    /** Job 29: without an answer from the products server the products part of the about screen goes. */
    @Test
    public void aboutWithoutProducts() throws Exception {
        data("apps.txt", null);
        InfoActivity info = open(InfoActivity.class);
        // The products block hides only after the request fails, so this waits for it instead of
        // reading at once.
        assertTrue(waitFor(() -> info.findViewById(R.id.layoutOurProducts).getVisibility() == View.GONE));
        assertEquals("InfoActivity: Онлайн кино Сайт: http://5tv5.example Skype: dev.example Версия: 1.0 Правообладателям О приложении",
                screen(info));
    }

    /** Job 27. */
    @Test
    public void gratitude() {
        assertEquals("ActivityGratitude: Спасибо всем, кто смотрит фильмы и сериалы вместе с нами! Онлайн кино",
                screen(open(ActivityGratitude.class)));
    }
}
