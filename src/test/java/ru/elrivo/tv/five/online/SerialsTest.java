/*
 * Drives the serials screens under Robolectric: the main screen's serials button,
 * VideoGalleryActivitySerials with its two sliding menus and search field, DetailsActivitySerials,
 * ActivityCategoriesSerials and the DomKinoDBHelper lists, asserting on screen text, started
 * intents, toasts and dialogs. gallery() is the usual entry. It clicks the button, captures the
 * start request, builds the gallery from that intent and waits for the first page. Loads finish
 * asynchronously, so each step waits on a condition before asserting. rightsHolders() and errors()
 * replace or delete the served data files to reach the other paths.
 */
package ru.elrivo.tv.five.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.CategoryDomKino;
import ru.elrivo.tv.five.online.item.ItemDomKinoCategorySlidingMenu;
import ru.elrivo.tv.five.online.item.SeasonDomKino;
import ru.elrivo.tv.five.online.item.SeriesDomKino;
import ru.elrivo.tv.five.online.item.VideoDomKinoItem;
import ru.elrivo.tv.five.online.sql.DomKinoDBHelper;

/**
 * Serials (kino-dom stand-in): main screen button, gallery with paging, sliding menu, favourites
 * and recent, search, details, the category grid, and their error paths.
 */
public class SerialsTest extends AppTest {

    /** The chosen serials category is kept in a static field: a new process starts without one. */
    @Before
    public void freshProcess() {
        ((AndroidApplication) RuntimeEnvironment.getApplication()).setCurrentDomKinoCategory(null);
    }

    /** The serials gallery as the main screen's serials button opens it, with its first page. */
    private static ActivityController<VideoGalleryActivitySerials> gallery() {
        // setup() runs create, start and resume, so the button exists and reacts to clicks.
        SeparateActivity main = Robolectric.buildActivity(SeparateActivity.class).setup().get();
        main.findViewById(R.id.btnSerialsPlus).performClick();
        // peek only checks that the request has come; the get below consumes it, so later checks
        // see only newer starts.
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        // Robolectric does not launch started activities itself; building from the captured intent
        // keeps whatever extras the main screen put on it.
        ActivityController<VideoGalleryActivitySerials> gallery = Robolectric.buildActivity(VideoGalleryActivitySerials.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        // A non-empty grid marks the first page as loaded.
        waitFor(() -> grid(gallery.get()).getCount() > 0);
        return gallery;
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.gridViewVideos);
    }

    private static void drag(Activity activity, float fromX, float fromY, float toX, float toY) {
        // All events share one down time, so they form a single gesture whose timestamps give the
        // views a speed to read.
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Ten moves, each a tenth further: for x from 10 to 300 the first move lands at 10 + 290 ×
        // 1 / 10 = 39.
        for (int i = 1; i <= 10; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
            idle(20);
        }
        // The finger lifts 400 ms after touching down, and the idle after it gives any fling or
        // slide time to settle.
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(500);
    }

    private static void openMenu(Activity gallery) {
        // A rightward drag from the left edge opens the left menu; search() drags the other way
        // for the right one.
        drag(gallery, 10, 200, 300, 200);
    }

    /** Clicks the row whose item has this title, name or comment. */
    private static void click(AdapterView<?> list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // The label depends on the item's type. Anything that is none of the first four types
            // is cast to SeriesDomKino, so another type throws ClassCastException and a null item
            // throws NullPointerException.
            if (label.equals(item instanceof VideoDomKinoItem video ? video.getTitle_ru()
                    : item instanceof ItemDomKinoCategorySlidingMenu row ? row.getName()
                    : item instanceof CategoryDomKino category ? category.getName()
                    : item instanceof SeasonDomKino season ? season.getComment() : ((SeriesDomKino) item).getComment())) {
                // The child index is relative to the first visible row, so the row must be on
                // screen, or getChildAt returns null; the id passed is the position.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                idle(100);
                return;
            }
        }
        // Fails the test with the label when no row matches.
        throw new AssertionError("no row " + label);
    }

    private static Dialog dialog(String text) {
        // Waits for the latest dialog to be showing, then checks the text in its info field.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tv_dialog_info)).getText().toString());
        return dialog;
    }

    /** The class of the screen the activity started last. */
    private static String started(Activity activity) {
        waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        // Consumes the request, so two calls in a row need two starts.
        return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Job 20: the serials button scrapes the categories and opens "all serials"; the end of the grid loads page 2. */
    @Test
    public void allSerialsWithPaging() {
        VideoGalleryActivitySerials gallery = gallery().get();
        assertTrue(screen(gallery).contains("Чужие берега Foreign Shores Жанр: драма Режиссер: Виктор Морозов"));
        assertTrue(screen(gallery).contains("ВСЕ СЕРИАЛЫ"));
        // The first page holds four serials; two upward drags reach the end of the grid, which
        // loads page two and brings the count to six.
        assertEquals(4, grid(gallery).getCount());
        drag(gallery, 150, 400, 150, 50);
        drag(gallery, 150, 400, 150, 50);
        assertTrue(waitFor(() -> grid(gallery).getCount() == 6));
        assertEquals("Последний свидетель", ((VideoDomKinoItem) grid(gallery).getItemAtPosition(5)).getTitle_ru());
    }

    /** Job 21: the left menu lists the categories and switches the gallery; thanks, about and films open their screens. */
    @Test
    public void slidingMenu() {
        VideoGalleryActivitySerials gallery = gallery().get();
        openMenu(gallery);
        // The menu shows the favourite and recent counts, then the categories in site order.
        assertTrue(screen(gallery).contains("Избранное 0 Просмотренные 0 Категории Фильмы Все сериалы Азиатские"));
        ListView menu = gallery.findViewById(R.id.slidingMenuListView);
        click(menu, "Драмы");
        // A category choice replaces the grid with that category's two serials and changes the
        // heading.
        assertTrue(waitFor(() -> grid(gallery).getCount() == 2));
        assertTrue(screen(gallery).contains("ДРАМЫ"));
        assertEquals("Последний свидетель", ((VideoDomKinoItem) grid(gallery).getItemAtPosition(1)).getTitle_ru());
        openMenu(gallery);
        click(menu, "Благодарности");
        // started() consumes each request, so the next menu click is checked on its own.
        assertEquals(ActivityGratitude.class.getName(), started(gallery));
        click(menu, "О приложении");
        assertEquals(InfoActivity.class.getName(), started(gallery));
        click(menu, "Фильмы");
        assertEquals(VideoGalleryActivity.class.getName(), started(gallery));
        // Going to the films gallery also finishes the serials gallery.
        assertTrue(gallery.isFinishing());
    }

    /** Job 22: favourites and recent come from the serials database; the trash icon asks and empties a list. */
    @Test
    public void favouritesAndRecent() {
        ActivityController<VideoGalleryActivitySerials> controller = gallery();
        VideoGalleryActivitySerials gallery = controller.get();
        // Saved as the details screen's star and external player save them.
        VideoDomKinoItem north = (VideoDomKinoItem) grid(gallery).getItemAtPosition(1);
        // Positions 1 and 2 of the first page are saved as one favourite and one recent serial.
        VideoDomKinoItem city = (VideoDomKinoItem) grid(gallery).getItemAtPosition(2);
        north.setFavorite(true);
        DomKinoDBHelper.favoriteVideoItem(north);
        city.setViewed(true);
        DomKinoDBHelper.recentVideoItem(city);
        controller.pause().resume(); // back from the details screen
        openMenu(gallery);
        // This check relies on the pause and resume before it to refresh the menu counts.
        assertTrue(screen(gallery).contains("Избранное 1 Просмотренные 1"));
        ListView lists = gallery.findViewById(R.id.slidingMenuListFavoriteRecent);
        click(lists, "Избранное");
        // The favourites list shows only the one saved serial under its own heading.
        assertEquals(1, grid(gallery).getCount());
        assertTrue(screen(gallery).contains("Северный ветер North Wind"));
        assertTrue(screen(gallery).contains("ИЗБРАННОЕ"));
        gallery.onBackPressed();
        gallery.findViewById(R.id.forHolders).performClick(); // the rights holders page, and back
        controller.pause().resume();
        // After the back press and the rights holders page the gallery is back on all serials with
        // four items.
        assertEquals(4, grid(gallery).getCount());
        assertTrue(screen(gallery).contains("ВСЕ СЕРИАЛЫ"));
        click(lists, "Просмотренные");
        assertTrue(screen(gallery).contains("ПРОСМОТРЕННЫЕ Найти"));
        assertTrue(screen(gallery).contains("Город огней City of Lights"));
        // Child 1 of the lists is the recent row; confirming its dialog empties recent and returns
        // the gallery to all serials.
        lists.getChildAt(1).findViewById(R.id.trashAddonItem).performClick();
        dialog("Очистить список просмотренных?").findViewById(R.id.btn_positive).performClick();
        assertEquals(0, DomKinoDBHelper.getAllRecentVideoItems().size());
        assertEquals(4, grid(gallery).getCount());
        assertTrue(screen(gallery).contains("ВСЕ СЕРИАЛЫ"));
        lists.getChildAt(0).findViewById(R.id.trashAddonItem).performClick();
        // Child 0 is favourites; cancelling its dialog leaves the favourite in place.
        dialog("Очистить избранное?").findViewById(R.id.btn_negative).performClick();
        assertEquals(1, DomKinoDBHelper.getAllFavoriteVideoItems().size());
    }

    /** Job 23: autocomplete suggestions from the site's ajax search, and the site's search form. */
    @Test
    public void search() {
        VideoGalleryActivitySerials gallery = gallery().get();
        // "Найти" in the right menu, the field never typed in: searched as a cleared field is.
        drag(gallery, 300, 200, 10, 200);
        gallery.findViewById(R.id.searchBtn).performClick();
        // Searching with an empty field gives the nothing-found toast and hides the progress bar.
        assertTrue(waitFor(() -> "Ничего не найдено".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, gallery.findViewById(R.id.relativeProgressBar).getVisibility());
        AutoCompleteTextView field = gallery.findViewById(R.id.auto_complete);
        View searchButton = gallery.findViewById(R.id.search_button_layout);
        // The first press only reveals the field; after a search the test presses once more before
        // typing again.
        searchButton.performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText("Лунн");
        // Typing "Лунн" is expected to give exactly one suggestion.
        assertTrue(waitFor(() -> field.getAdapter().getCount() == 1));
        // Robolectric's window is not visible to the app, so the framework would not open the list itself.
        field.showDropDown();
        idle(100);
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // The next suggestions arrive while the list shows (no new filtering closes it).
        field.setText("Север", false);
        // The open list's first row is read from its view, to confirm the new suggestions replaced
        // the old ones in the popup.
        assertTrue(waitFor(() -> "Северный ветер".equals(((TextView) suggestions.getChildAt(0).findViewById(R.id.txtNameRu)).getText().toString())));
        // Picking a suggestion fills the field with its Russian title.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertEquals("Северный ветер", field.getText().toString());
        searchButton.performClick();
        // The heading shows the query in capitals with the single match.
        assertTrue(waitFor(() -> screen(gallery).contains("СЕВЕРНЫЙ ВЕТЕР")));
        assertEquals(1, grid(gallery).getCount());
        searchButton.performClick();
        field.setText("Нет такого");
        searchButton.performClick();
        // A query with no match gives the same toast as an empty one.
        assertTrue(waitFor(() -> "Ничего не найдено".equals(ShadowToast.getTextOfLatestToast())));
        gallery.onBackPressed();
        // Back leaves the search result and restores all serials.
        assertEquals(4, grid(gallery).getCount());
        assertTrue(screen(gallery).contains("ВСЕ СЕРИАЛЫ"));
    }

    /** Job 24: details fields, the favourite star, seasons → series → the external player chooser, then recent. */
    @Test
    public void details() {
        VideoGalleryActivitySerials gallery = gallery().get();
        click(grid(gallery), "Северный ветер");
        DetailsActivitySerials details = next(gallery);
        Gallery seasons = details.findViewById(R.id.gallerySeason);
        // The seasons load after the screen opens, so the test waits for both.
        assertTrue(waitFor(() -> seasons.getCount() == 2));
        String text = screen(details);
        for (String field : new String[] {"Северный ветер North Wind драма, детектив Режиссер: Елена Павлова Перевод:",
                "Профессиональный (многоголосый) Добавлено:", "2013 1 сезон 2 сезон Описание: Следователь возвращается в родной город."}) {
            // The whole screen text is the failure message, to show what was there.
            assertTrue(text, text.contains(field));
        }
        details.findViewById(R.id.favorite_image).performClick();
        // The star saves the favourite at once, with no further step.
        assertEquals("Северный ветер", DomKinoDBHelper.getAllFavoriteVideoItems().get(0).getTitle_ru());
        // Choosing a season reveals the series gallery with that season's two episodes.
        click(seasons, "2 сезон");
        Gallery series = details.findViewById(R.id.gallerySeries);
        assertEquals(View.VISIBLE, series.getVisibility());
        assertEquals(2, series.getCount());
        click(series, "1 серия");
        Intent chooser = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://kino-dom.org/video/502/s02e01.mp4", play.getDataString());
        assertEquals("video/*", play.getType());
        // Starting playback also records the serial as recent.
        assertEquals("Северный ветер", DomKinoDBHelper.getAllRecentVideoItems().get(0).getTitle_ru());
    }

    /** Job 24: a flat playlist is one season, of "a.flv or b.mp4" the mp4 plays, a serial without a playlist says so. */
    @Test
    public void playlistRules() {
        VideoGalleryActivitySerials gallery = gallery().get();
        openMenu(gallery);
        click(gallery.findViewById(R.id.slidingMenuListView), "Комедийные");
        assertTrue(waitFor(() -> grid(gallery).getCount() == 1));
        click(grid(gallery), "Смешные соседи");
        DetailsActivitySerials details = next(gallery);
        Gallery seasons = details.findViewById(R.id.gallerySeason);
        assertTrue(waitFor(() -> seasons.getCount() == 1));
        click(seasons, "Сезон 1");
        // A flat playlist comes out as a single season named "Сезон 1" holding all four series.
        assertEquals(4, ((Gallery) details.findViewById(R.id.gallerySeries)).getCount());
        openMenu(gallery);
        click(gallery.findViewById(R.id.slidingMenuListView), "Азиатские");
        assertTrue(waitFor(() -> screen(gallery).contains("АЗИАТСКИЕ")));
        click(grid(gallery), "Город огней");
        DetailsActivitySerials asian = next(gallery);
        Gallery asianSeasons = asian.findViewById(R.id.gallerySeason);
        assertTrue(waitFor(() -> asianSeasons.getCount() == 1));
        click(asianSeasons, "1 сезон");
        click(asian.findViewById(R.id.gallerySeries), "2 серия");
        Intent play = Shadows.shadowOf(asian).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The episode's sources list an flv and an mp4; the mp4 one is played.
        assertEquals("http://kino-dom.org/video/503/2.mp4", play.getDataString());
        openMenu(gallery);
        click(gallery.findViewById(R.id.slidingMenuListView), "Драмы");
        assertTrue(waitFor(() -> screen(gallery).contains("ДРАМЫ")));
        click(grid(gallery), "Последний свидетель");
        next(gallery);
        // A serial without a playlist still opens its details, then the toast says series are
        // unavailable.
        assertTrue(waitFor(() -> "Серии пока недоступны".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Job 24 (rights holders): a title in the holders list shows a toast; an empty title matches no holder. */
    @Test
    public void rightsHolders() throws Exception {
        // Serves the site data with the English title "North Wind" blanked.
        data("kinodom.json", Files.readString(Paths.get("stubs/data/kinodom.json")).replace("\"North Wind\"", "\"\""));
        VideoGalleryActivitySerials gallery = gallery().get();
        click(grid(gallery), "Чужие берега");
        assertEquals("Видео недоступно по требованию правообладателя", ShadowToast.getTextOfLatestToast());
        // The serial on the holders list only gets the toast: no screen is started.
        assertEquals(null, Shadows.shadowOf(gallery).getNextStartedActivity());
        click(grid(gallery), "Северный ветер");
        // The serial with the blanked English title still opens its details.
        assertEquals(DetailsActivitySerials.class.getName(), started(gallery));
    }

    /** Job 25: the serials category grid, started by its intent (nothing in the app starts it), opens a category. */
    @Test
    public void categoryGrid() {
        // Built from an explicit intent to this activity.
        ActivityCategoriesSerials categories = Robolectric.buildActivity(ActivityCategoriesSerials.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCategoriesSerials.class)).setup().get();
        GridView grid = categories.findViewById(R.id.gridView);
        // The grid is expected to show seven categories.
        assertTrue(waitFor(() -> grid.getCount() == 7));
        assertTrue(screen(categories).contains("Фильмы Все сериалы Азиатские Отечественные"));
        click(grid, "Комедийные");
        // Choosing a category opens a gallery already filtered to it.
        VideoGalleryActivitySerials gallery = next(categories);
        assertTrue(waitFor(() -> grid(gallery).getCount() == 1));
        assertTrue(screen(gallery).contains("Смешные соседи Funny Neighbours"));
        assertTrue(screen(gallery).contains("КОМЕДИЙНЫЕ"));
    }

    /** Job 29: the site or the films server down: the no-connection dialog, its retry and its cancel. */
    @Test
    public void errors() throws Exception {
        // Starts with the site data gone; the returned folder lets the test put the file back and
        // delete it again later.
        Path site = data("kinodom.json", null).resolve("kinodom.json");
        SeparateActivity main = Robolectric.buildActivity(SeparateActivity.class).setup().get();
        main.findViewById(R.id.btnSerialsPlus).performClick();
        String noConnection = "Нет подключения к интернету. Проверьте соединение.";
        // Retrying while the data is still missing brings the same dialog back; once the file is
        // restored, the retry opens the gallery.
        dialog(noConnection).findViewById(R.id.btn_positive).performClick();
        Dialog again = dialog(noConnection);
        Files.copy(Paths.get("stubs/data/kinodom.json"), site);
        again.findViewById(R.id.btn_positive).performClick();
        assertEquals(VideoGalleryActivitySerials.class.getName(), started(main));

        Files.delete(site);
        // The category grid shows the same dialog, and a retry after the restore loads all seven
        // categories.
        ActivityCategoriesSerials categories = Robolectric.buildActivity(ActivityCategoriesSerials.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCategoriesSerials.class)).setup().get();
        Dialog failed = dialog(noConnection);
        Files.copy(Paths.get("stubs/data/kinodom.json"), site);
        failed.findViewById(R.id.btn_positive).performClick();
        assertTrue(waitFor(() -> ((GridView) categories.findViewById(R.id.gridView)).getCount() == 7));

        VideoGalleryActivitySerials gallery = gallery().get();
        Files.delete(site);
        // With both the site data and the films categories gone after the gallery has loaded, a
        // category switch gives the nothing-found toast and hides the progress bar.
        Files.delete(site.resolveSibling("films_categories.json"));
        openMenu(gallery);
        click(gallery.findViewById(R.id.slidingMenuListView), "Драмы");
        assertTrue(waitFor(() -> "Ничего не найдено".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, gallery.findViewById(R.id.relativeProgressBar).getVisibility());
        openMenu(gallery);
        click(gallery.findViewById(R.id.slidingMenuListView), "Фильмы");
        // Going to films fails with the no-connection dialog; a retry fails again, and cancelling
        // finishes the gallery.
        dialog(noConnection).findViewById(R.id.btn_positive).performClick();
        dialog(noConnection).findViewById(R.id.btn_negative).performClick();
        assertTrue(gallery.isFinishing());
    }
}
