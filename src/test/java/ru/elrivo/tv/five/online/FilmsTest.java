/*
 * Walks the films part of the app through Robolectric. openCategories presses the main screen's
 * films button and builds the category grid it starts, and openGallery clicks a named category and
 * waits for the first page of videos. The tests act through item clicks, synthetic swipes and the
 * Back key. They read the gallery's adapter through names and video, started activities through
 * started, and the app's dialogs through dialogButton and dialogText. Failure paths remove or
 * rewrite served files with data, and clearing the standin.data property brings back the default
 * files before a retry. The favourite and recent lists are written and read through DBHelper
 * directly.
 */
package ru.elrivo.tv.five.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.elrivo.tv.five.online.adapter.AdapterVideo;
import ru.elrivo.tv.five.online.item.Category;
import ru.elrivo.tv.five.online.item.ItemCategorySlidingMenu;
import ru.elrivo.tv.five.online.item.VideoItem;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.sql.DBHelper;

/**
 * Films (jobs 9-15, 19 and their error paths, 29): from the main screen's films button through the
 * category grid into the films gallery, with the stand-in server's films data.
 */
public class FilmsTest extends AppTest {

    @Test
    public void filmsButtonLoadsTheCategoryGrid() {
        // A row's name and count are joined, so the expected string fixes both the grid's order
        // and the counts in the default data.
        ActivityCategories categories = openCategories();
        AdapterView<?> grid = categories.findViewById(R.id.gridView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            Category category = (Category) grid.getItemAtPosition(i);
            rows.add(category.getName() + " " + category.getCount_content());
        }
        assertEquals("[Все фильмы 7, Боевики 2, Драмы 2, Комедии 2, Сериалы 1, Сериалы+ 0, Спорт 1]", rows.toString());
    }

    /** The grid started with no categories in memory asks the enable list first. */
    @Test
    public void disabledAppShowsItsMessagesInsteadOfTheGrid() throws Exception {
        // The enable list is served with enabled set to false.
        data("enable_apps.json", read("enable_apps.json").replace("\"enabled\": true", "\"enabled\": false"));
        // The grid is started directly with its own intent instead of through the main screen, so
        // it has no categories in memory and must check the enable list itself.
        ActivityCategories categories = Robolectric.buildActivity(ActivityCategories.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCategories.class)).setup().get();
        assertTrue(waitFor(() -> categories.findViewById(R.id.linearEnableApp).isShown()));
        assertTrue(screen(categories).contains("Приложение временно недоступно. Загляните позже."));
        // When the app is disabled, the grid gets no adapter at all.
        assertNull(((GridView) categories.findViewById(R.id.gridView)).getAdapter());
    }

    @Test
    public void categoryOpensPageOneAndScrollingToTheEndLoadsTheNext() throws Exception {
        // Adding 33 copies of the first film, with ids 301 to 333 and names "Фильм 1" to "Фильм
        // 33", gives 40 films: a first page of 30 and 10 more.
        JSONArray films = new JSONArray(read("films.json"));
        for (int i = 1; i <= 33; i++) {
            films.put(new JSONObject(films.getJSONObject(0).toString()).put("id", 300 + i).put("name_ru", "Фильм " + i));
        }
        data("films.json", films.toString());
        VideoGalleryActivity gallery = openGallery("Все фильмы");
        assertEquals(30, names(gallery).size());
        // An upward swipe, from 80% to 20% of the height, scrolls the grid. Swiping repeats, up to
        // 20 times, only while the first page alone is shown, and waitFor then waits for the
        // second page to arrive.
        for (int i = 0; i < 20 && names(gallery).size() == 30; i++) {
            swipe(gallery, 0.5f, 0.8f, 0.5f, 0.2f);
        }
        assertTrue(waitFor(() -> names(gallery).size() == 40));
        // The last added film closes the second page, at index 39.
        assertEquals("Фильм 33", names(gallery).get(39));
    }

    @Test
    public void leftMenuRowsSwitchTheGallery() {
        VideoGalleryActivity gallery = openGallery("Боевики");
        ListView menu = gallery.findViewById(R.id.slidingMenuListView);
        // A left-to-right swipe from near the left edge opens the sliding menu.
        swipe(gallery, 0.1f, 0.5f, 0.9f, 0.5f);
        assertTrue(menu.isShown());
        click(menu, "Драмы");
        // Choosing a category reloads the gallery, shows the category's name in capitals and
        // closes the menu.
        assertTrue(waitFor(() -> names(gallery).equals(Arrays.asList("Тихий дом", "Весёлые соседи"))));
        assertTrue(screen(gallery).contains("ДРАМЫ"));
        assertFalse(menu.isShown());
        swipe(gallery, 0.1f, 0.5f, 0.9f, 0.5f);
        // These rows start other screens. started removes each intent from the queue it reads, so
        // every check sees only the newest start.
        click(menu, "Благодарности");
        assertEquals(ActivityGratitude.class.getName(), started(gallery));
        click(menu, "О приложении");
        assertEquals(InfoActivity.class.getName(), started(gallery));
        click(menu, "Сериалы+");
        // The serials row first loads its own data, so waitFor polls started until the serials
        // gallery has been started.
        assertTrue(waitFor(() -> VideoGalleryActivitySerials.class.getName().equals(started(gallery))));
    }

    @Test
    public void favouritesAndRecentListsAndTheTrashEmptyingThem() {
        VideoGalleryActivity gallery = openGallery("Все фильмы");
        // The favourite and the watched film are stored through DBHelper without the UI: position
        // 0 is Последний рубеж and position 2 is Тихий дом.
        VideoItem favourite = video(gallery, 0);
        favourite.setFavorite(true);
        DBHelper.favoriteVideoItem(favourite);
        VideoItem watched = video(gallery, 2);
        watched.setViewed(true);
        DBHelper.recentVideoItem(watched);
        ListView lists = gallery.findViewById(R.id.slidingMenuListFavoriteRecent);

        // In the second list, row 0 is the favourites and row 1 is the recently watched films.
        swipe(gallery, 0.1f, 0.5f, 0.9f, 0.5f);
        click(lists, "Избранное");
        assertEquals(Arrays.asList("Последний рубеж"), names(gallery));
        swipe(gallery, 0.1f, 0.5f, 0.9f, 0.5f);
        click(lists, "Просмотренные");
        assertEquals(Arrays.asList("Тихий дом"), names(gallery));

        swipe(gallery, 0.1f, 0.5f, 0.9f, 0.5f);
        // The trash icon asks for confirmation. The negative answer keeps the recent list, the
        // positive one empties it, and the gallery then shows all 7 films again.
        lists.getChildAt(1).findViewById(R.id.trashAddonItem).performClick();
        assertEquals("Очистить список просмотренных?", dialogText());
        dialogButton(false).performClick();
        idle(500);
        assertEquals(1, DBHelper.getAllRecentVideoItems().size());
        lists.getChildAt(1).findViewById(R.id.trashAddonItem).performClick();
        dialogButton(true).performClick();
        idle(500);
        assertEquals(0, DBHelper.getAllRecentVideoItems().size());
        assertEquals(7, names(gallery).size());

        // The favourites row's trash icon works the same way, with its own question.
        lists.getChildAt(0).findViewById(R.id.trashAddonItem).performClick();
        assertEquals("Очистить избранное?", dialogText());
        dialogButton(true).performClick();
        idle(500);
        assertEquals(0, DBHelper.getAllFavoriteVideoItems().size());
    }

    @Test
    public void sortPanelReloadsPageOneInItsOrder() {
        VideoGalleryActivity gallery = openGallery("Все фильмы");
        View panel = gallery.findViewById(R.id.layoutRadioBatton);
        // Index i of sorts pairs with the expected order at index i of orders.
        int[] sorts = {R.id.action_orderby_rating, R.id.action_orderby_hint, R.id.action_orderby_date, R.id.action_no_sort};
        String[] orders = {
                "[Тихий дом, Тихая гавань, Последний рубеж, Большая игра, Весёлые соседи, Стальной курьер, Запретная зона]",
                "[Тихая гавань, Стальной курьер, Весёлые соседи, Последний рубеж, Большая игра, Тихий дом, Запретная зона]",
                "[Тихая гавань, Весёлые соседи, Стальной курьер, Большая игра, Последний рубеж, Тихий дом, Запретная зона]",
                "[Последний рубеж, Стальной курьер, Тихий дом, Весёлые соседи, Запретная зона, Большая игра, Тихая гавань]"};
        for (int i = 0; i < sorts.length; i++) {
            // A pass opens the sort panel, picks a sort and waits until page one has been reloaded
            // in the expected order; choosing a sort closes the panel.
            gallery.findViewById(R.id.sort_button_layout).performClick();
            assertTrue(panel.isShown());
            gallery.findViewById(sorts[i]).performClick();
            String order = orders[i];
            // The expected order is also the assertion message, so a timed-out wait shows which
            // order was awaited.
            assertTrue(order, waitFor(() -> names(gallery).toString().equals(order)));
            assertFalse(panel.isShown());
        }
    }

    @Test
    public void titleSearchWithSuggestionsAndTheRightMenu() throws Exception {
        JSONArray films = new JSONArray(read("films.json"));
        // Film 301, Тихая ночь, has an empty English name, so "Тихая" gets two suggestions and
        // that row hides its English name view, which texts skips.
        films.put(new JSONObject(films.getJSONObject(0).toString()).put("id", 301).put("name_ru", "Тихая ночь").put("name_en", ""));
        data("films.json", films.toString());
        VideoGalleryActivity gallery = openGallery("Все фильмы");
        AutoCompleteTextView field = gallery.findViewById(R.id.auto_complete);
        gallery.findViewById(R.id.search_button_layout).performClick();
        assertTrue(field.isShown());
        field.setText("Тихая");
        assertTrue(waitFor(() -> field.getAdapter().getCount() == 2));
        // A row of the suggestion list is used again for another suggestion.
        View row = field.getAdapter().getView(1, null, null);
        assertEquals("2012 Тихая ночь", texts(row));
        assertEquals("2013 Тихая гавань Quiet Harbour", texts(field.getAdapter().getView(0, row, null)));
        // Calling the item listener with position 0 puts the first suggestion's name into the
        // field; the next tap on the search button runs the search, whose title is shown in
        // capitals.
        field.getOnItemClickListener().onItemClick(null, row, 0, 0);
        assertEquals("Тихая гавань", field.getText().toString());
        gallery.findViewById(R.id.search_button_layout).performClick();
        assertTrue(waitFor(() -> names(gallery).equals(Arrays.asList("Тихая гавань"))));
        assertTrue(screen(gallery).contains("ТИХАЯ ГАВАНЬ"));

        // The right menu: a right-to-left swipe opens it with the search field.
        swipe(gallery, 0.9f, 0.5f, 0.1f, 0.5f);
        assertTrue(gallery.findViewById(R.id.searchBtn).isShown());
        assertTrue(field.isShown());
        field.setText("");
        // Ticking the director row enables its filter for "Орлов"; ticking the year row enables
        // the year gallery.
        gallery.findViewById(R.id.checkBoxDirectorLayout).performClick();
        ((EditText) gallery.findViewById(R.id.directorEditText)).setText("Орлов");
        gallery.findViewById(R.id.checkBoxYearLayout).performClick();
        Gallery years = gallery.findViewById(R.id.gallery_date);
        // The index counts years from 1901, so 2014 - 1901 = 113 selects 2014; idle lets the
        // gallery's selection settle before the search.
        years.setSelection(2014 - 1901);
        idle(500);
        gallery.findViewById(R.id.searchBtn).performClick();
        assertTrue(waitFor(() -> names(gallery).equals(Arrays.asList("Стальной курьер"))));

        swipe(gallery, 0.9f, 0.5f, 0.1f, 0.5f);
        years.setSelection(2012 - 1901);
        idle(500);
        // With 2012 no film by Орлов matches, so a toast says so and the gallery keeps the
        // previous result.
        gallery.findViewById(R.id.searchBtn).performClick();
        assertTrue(waitFor(() -> "Ничего не найдено".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(Arrays.asList("Стальной курьер"), names(gallery));
    }

    @Test
    public void backClosesMenuSortPanelSearchListSearchFieldThenTheScreen() {
        VideoGalleryActivity gallery = openGallery("Боевики");
        View menu = gallery.findViewById(R.id.slidingMenuListView);
        View panel = gallery.findViewById(R.id.layoutRadioBatton);
        AutoCompleteTextView field = gallery.findViewById(R.id.auto_complete);
        // A press of Back closes only the top layer, in this order: the menu, the sort panel, the
        // search result, the search field and finally the screen.
        swipe(gallery, 0.1f, 0.5f, 0.9f, 0.5f);
        gallery.onBackPressed();
        assertFalse(menu.isShown());
        gallery.findViewById(R.id.sort_button_layout).performClick();
        gallery.onBackPressed();
        assertFalse(panel.isShown());
        gallery.findViewById(R.id.search_button_layout).performClick();
        field.setText("Стальной");
        // The second tap on the search button runs the search for "Стальной".
        gallery.findViewById(R.id.search_button_layout).performClick();
        assertTrue(waitFor(() -> names(gallery).size() == 1));
        gallery.onBackPressed();
        // Back from a search result restores the category's films and its title.
        assertEquals(Arrays.asList("Последний рубеж", "Стальной курьер"), names(gallery));
        assertTrue(screen(gallery).contains("БОЕВИКИ"));
        gallery.findViewById(R.id.search_button_layout).performClick();
        gallery.onBackPressed();
        assertFalse(field.isShown());
        assertFalse(gallery.isFinishing());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void holdersTitlesShowAToastAndTheBarOpensTheLink() {
        VideoGalleryActivity gallery = openGallery("Все фильмы");
        GridView grid = gallery.findViewById(R.id.gridViewVideos);
        // The position comes from names, so the test does not depend on where the film sits in the
        // grid; a film withheld for its holders shows a toast and starts nothing.
        grid.performItemClick(null, names(gallery).indexOf("Запретная зона"), 0);
        assertEquals("Видео недоступно по требованию правообладателя", ShadowToast.getTextOfLatestToast());
        assertNull(started(gallery));
        // The bar for rights holders opens their page with an ACTION_VIEW intent.
        gallery.findViewById(R.id.forHolders).performClick();
        Intent link = Shadows.shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://5tv5.example/rightholders.html", link.getAction() + " " + link.getData());
        grid.performItemClick(null, names(gallery).indexOf("Тихий дом"), 0);
        // peekNextStartedActivity leaves the details intent queued, so that next can build it.
        Intent details = Shadows.shadowOf(gallery).peekNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        next(gallery); // the details screen lets Back leave the gallery again
    }

    @Test
    public void categoryGridRetriesOrClosesWhenTheServerFails() throws Exception {
        // Without films_categories.json the category load fails and the grid shows a dialog whose
        // positive button offers a retry.
        data("films_categories.json", null);
        ActivityCategories categories = Robolectric.buildActivity(ActivityCategories.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCategories.class)).setup().get();
        TextView retry = dialogButton(true);
        assertEquals("Повторить", retry.getText().toString());
        // The property is cleared before the retry, so the retry is served the default files and
        // fills the grid with 7 categories.
        System.clearProperty("standin.data");
        retry.performClick();
        GridView grid = categories.findViewById(R.id.gridView);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getCount() == 7));

        data("films_categories.json", null);
        // A second grid fails the same way, and its negative button finishes that screen.
        ActivityCategories failing = Robolectric.buildActivity(ActivityCategories.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCategories.class)).setup().get();
        assertTrue(dialogButton(false).isShown());
        dialogButton(false).performClick();
        assertTrue(failing.isFinishing());

        // In the grid the main screen filled, a failed serials load is the one that is retried.
        System.clearProperty("standin.data");
        ActivityCategories filled = openCategories();
        ((AndroidApplication) filled.getApplication()).setCurrentDomKinoCategory(null); // kept for the process by an earlier serials run
        // Without kinodom.json, tapping Сериалы+ fails and shows a dialog; the retry, served the
        // default files, starts the serials gallery.
        data("kinodom.json", null);
        click(filled.findViewById(R.id.gridView), "Сериалы+");
        retry = dialogButton(true);
        System.clearProperty("standin.data");
        retry.performClick();
        assertTrue(waitFor(() -> Shadows.shadowOf(filled).peekNextStartedActivity() != null));
        assertTrue(next(filled) instanceof VideoGalleryActivitySerials);
    }

    @Test
    public void galleryRetriesOrClosesWhenThePageFails() throws Exception {
        ActivityCategories categories = openCategories();
        // films.json is removed only after the grid has loaded, so the gallery's first page is the
        // load that fails.
        data("films.json", null);
        click(categories.findViewById(R.id.gridView), "Драмы");
        VideoGalleryActivity gallery = next(categories);
        TextView retry = dialogButton(true);
        System.clearProperty("standin.data");
        retry.performClick();
        // After the retry, the default files give the two dramas.
        assertTrue(waitFor(() -> names(gallery).size() == 2));

        data("films.json", null);
        swipe(gallery, 0.1f, 0.5f, 0.9f, 0.5f);
        // Switching to Комедии with films.json removed fails again, and the negative answer
        // finishes the gallery.
        click(gallery.findViewById(R.id.slidingMenuListView), "Комедии");
        dialogButton(false).performClick();
        assertTrue(gallery.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** The main screen's films button, then the category grid it opens. */
    private static ActivityCategories openCategories() {
        // The films button may start the grid only after asynchronous work, so the code waits on
        // peekNextStartedActivity, which leaves the intent queued for next.
        SeparateActivity main = Robolectric.buildActivity(SeparateActivity.class).setup().get();
        main.findViewById(R.id.btnCinemaPlus).performClick();
        assertTrue(waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null));
        return next(main);
    }

    /** The category grid's row of that name, then the gallery it opens, with page 1 shown. */
    private static VideoGalleryActivity openGallery(String category) {
        ActivityCategories categories = openCategories();
        click(categories.findViewById(R.id.gridView), category);
        VideoGalleryActivity gallery = next(categories);
        assertTrue(waitFor(() -> names(gallery).size() > 0));
        return gallery;
    }

    /** Clicks the row of that name in a category grid or a menu list. */
    private static void click(AdapterView<?> list, String name) {
        // Grid rows hold Category items and menu rows hold ItemCategorySlidingMenu items; any
        // other type makes the cast throw. The child passed is the visible row at i minus the
        // first visible position, and idle(300) lets the click's work run. An unknown name raises
        // an AssertionError.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (name.equals(item instanceof Category ? ((Category) item).getName() : ((ItemCategorySlidingMenu) item).getName())) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                idle(300);
                return;
            }
        }
        throw new AssertionError(name + " not in the list");
    }

    private static VideoItem video(VideoGalleryActivity gallery, int position) {
        // The item comes from the grid's adapter, so this works for a row scrolled off screen too.
        return ((AdapterVideo) ((GridView) gallery.findViewById(R.id.gridViewVideos)).getAdapter()).getItem(position);
    }

    private static List<String> names(VideoGalleryActivity gallery) {
        // The Russian names are read in the adapter's order, so they include rows that are not on
        // screen.
        List<String> names = new ArrayList<>();
        AdapterVideo videos = (AdapterVideo) ((GridView) gallery.findViewById(R.id.gridViewVideos)).getAdapter();
        for (int i = 0; i < videos.getCount(); i++) {
            names.add(videos.getItem(i).getName_ru());
        }
        return names;
    }

    private static String started(Activity activity) {
        // Like getNextStartedActivity, this removes the intent from the queue. It gives null when
        // nothing was started or the intent has no component, as with an ACTION_VIEW link.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** A finger moved across the screen, in fractions of its width and height. */
    private static void swipe(Activity activity, float fromX, float fromY, float toX, float toY) {
        // The fractions are scaled by the decor view's size. For example, fromX 0.1 and toX 0.9 on
        // a width of 1000 give DOWN at 100, MOVE events at 260, 420, 580, 740 and 900 spaced 20 ms
        // apart, then UP at 900 at 120 ms; idle(500) lets the gesture's effects run.
        View screen = activity.getWindow().getDecorView();
        float w = screen.getWidth(), h = screen.getHeight();
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX * w, fromY * h, 0));
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    (fromX + (toX - fromX) * i / 5) * w, (fromY + (toY - fromY) * i / 5) * h, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX * w, toY * h, 0));
        idle(500);
    }

    /**
     * A button of the dialog on screen, once one shows (a failed load first checks the internet
     * connection, which may take a while).
     */
    private static TextView dialogButton(boolean positive) {
        // At most 3 rounds of waitFor, so up to 45 s, are spent waiting for a showing dialog
        // before the button is taken from the newest dialog.
        for (int i = 0; i < 3 && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); i++) {
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        }
        return ShadowDialog.getLatestDialog().findViewById(positive ? R.id.btn_positive : R.id.btn_negative);
    }

    private static String dialogText() {
        // The button is only fetched to wait until the dialog shows.
        dialogButton(true);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_info)).getText().toString();
    }

    private static String texts(View row) {
        StringBuilder texts = new StringBuilder();
        // The texts of the visible year, Russian name and English name views are joined with
        // spaces; hidden views add nothing, and trim removes the leading space.
        for (int id : new int[] {R.id.txtYear, R.id.txtNameRu, R.id.txtNameEn}) {
            TextView text = row.findViewById(id);
            texts.append(text.getVisibility() == View.VISIBLE ? " " + text.getText() : "");
        }
        return texts.toString().trim();
    }

    private static String read(String file) throws Exception {
        // Reads the default files, whatever data the test is currently serving.
        return Files.readString(Paths.get("stubs/data", file));
    }
}
