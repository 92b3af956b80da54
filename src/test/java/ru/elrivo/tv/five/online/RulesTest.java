/*
 * Checks the films-side rules against JSON fetched over URL: parsed categories, suggestions and
 * videos, serial seasons, the DBHelper favourite and recent rows with the add-on menu counts,
 * Device.hasUpdate and the address SearchCategory builds. Every parse goes through parser(), whose
 * listener overwrites the shared field parsed, so a test reads parsed only right after the parse
 * call it means. video() fetches, parses and picks one item. database() uses it a second time to
 * get a fresh, unflagged copy of a stored film.
 */
package ru.elrivo.tv.five.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.AutoCompleteItem;
import ru.elrivo.tv.five.online.item.Category;
import ru.elrivo.tv.five.online.item.SearchCategory;
import ru.elrivo.tv.five.online.item.Series;
import ru.elrivo.tv.five.online.item.VideoItem;
import ru.elrivo.tv.five.online.parser.JSONParser;
import ru.elrivo.tv.five.online.sql.DBHelper;
import ru.elrivo.tv.five.online.utils.Constant;
import ru.elrivo.tv.five.online.utils.Device;

/**
 * Rules the films jobs rest on: the films JSON parser and its items, the films database with the
 * menu counts, the version comparison of updates and the search address.
 */
public class RulesTest extends AppTest {

    /**
     * Created without running its lifecycle; it only serves as the Context for the parser and
     * Device.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    /**
     * Holds whichever list the parser delivered last; it is untyped because categories, videos and
     * suggestions all land here, so readers cast each element.
     */
    private ArrayList<?> parsed;

    /** What the films server (the stand-in) answers to the address. */
    private static JSONObject get(String url) throws Exception {
        // Reads the whole body as UTF-8 and parses it as one object; try-with-resources closes the
        // stream even when parsing throws.
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private JSONParser parser() {
        JSONParser parser = new JSONParser(activity, "");
        // The assertions read parsed on the next line after a parse call, so they rely on these
        // callbacks having run before the parse method returns; preExecute has nothing to record.
        parser.setIJsonParser(new JSONParser.iJsonParser() {
            public void preExecute() {
            }

            public void postExecuteCategories(ArrayList<Category> items) {
                parsed = items;
            }

            public void postExecuteVideos(ArrayList<VideoItem> items) {
                parsed = items;
            }

            public void postExecuteAutoComplete(ArrayList<AutoCompleteItem> items) {
                parsed = items;
            }
        });
        return parser;
    }

    private VideoItem video(String url, int index) throws Exception {
        parser().parseVideos(get(url));
        // The index counts from zero in the delivered list, and an index past its end throws
        // IndexOutOfBoundsException.
        return (VideoItem) parsed.get(index);
    }

    /** Categories (id 1 named here, a serials+ row before "спорт"), suggestions, the enable list entry. */
    @Test
    public void jsonParser() throws Exception {
        // org.json accepts the single quotes; the placeholders are id, name and count, with empty
        // pictures.
        String category = "{'id':%d,'name':'%s','count_content':%d,'picture1':'','picture2':'','picture3':''}";
        // Three categories go in and four come out: id 1 is renamed "Все фильмы", and a row with
        // id 100, "Сериалы+" and count 0 is inserted before "СпОрт", which is matched whatever its
        // letter case.
        parser().parseCategories(new JSONObject("{'categories':[" + String.format(category, 1, "All", 9) + ","
                + String.format(category, 4, "Боевики", 2) + "," + String.format(category, 23, "СпОрт", 3) + "]}"));
        assertEquals("[id:1, name:Все фильмы, count_content:9, id:4, name:Боевики, count_content:2, "
                + "id:100, name:Сериалы+, count_content:0, id:23, name:СпОрт, count_content:3]", parsed.toString());

        parser().parseAutoComplete(get(String.format(Constant.Url.AUTO_COMPLETE_URL, "frontier")));
        AutoCompleteItem suggestion = (AutoCompleteItem) parsed.get(0);
        // The list prints the first suggestion as its Russian name and year, while the English
        // name is kept apart.
        assertEquals("[Последний рубеж | 2012] The Last Frontier", parsed + " " + suggestion.getEnVideoName());

        Device device = Device.getInstance(activity);
        JSONObject apps = get(Constant.URL_ENABLE_APP);
        assertEquals("Онлайн кино", JSONParser.getNecessaryAppFromJson(apps, device).getString("app_name"));
        // With the second entry of "apps" removed no entry suits this device, and an object
        // without "apps" gives null rather than an exception.
        apps.getJSONArray("apps").remove(1);
        assertNull(JSONParser.getNecessaryAppFromJson(apps, device));
        assertNull(JSONParser.getNecessaryAppFromJson(new JSONObject(), device));
    }

    /** A film carries its streams and advert; a serial its seasons of series, played on in order. */
    @Test
    public void videoItems() throws Exception {
        // database() builds the same address, so positions 0 and 6 there are the same film and
        // serial.
        String url = String.format(Constant.Url.ALL_VIDEOS_CATEGORY, 1, 1, 30);
        VideoItem film = video(url, 0);
        VideoItem serial = (VideoItem) parsed.get(6);
        // Joining the fields into one string makes a failure show all of them at once.
        assertEquals("false Последний рубеж rtmp://5tv5.example/vod/101.mp4 http://5tv5.example/video/101.mp4 Россия true",
                film.isSerial() + " " + film.getName_ru() + " " + film.getRtmpUrl() + " " + film.getHttpUrl() + " "
                        + film.getCountry() + " " + film.getAdvertisement().isBanner());
        ArrayList<ArrayList<Series>> seasons = serial.getSeasons();
        assertEquals("true Тихая гавань 2 2 3 rtmp://5tv5.example/vod/201/1/1.mp4 true", serial.isSerial() + " " + serial.getName_ru()
                + " " + seasons.size() + " " + serial.getSeasonsArray().size() + " " + seasons.get(0).size() + " " + seasons.get(0).get(0).getRtmpUrl()
                + " " + seasons.get(0).get(0).getAdvertisement().isClip());
        // The next series is found from the current one's rtmp address: after the third series of
        // season one comes the first of season two, and after the second of season two there is
        // none.
        assertEquals(seasons.get(1).get(0), serial.getNextSeries(seasons.get(0).get(2).getRtmpUrl()));
        assertNull(serial.getNextSeries(seasons.get(1).get(1).getRtmpUrl()));
    }

    /**
     * Add-on categories 0 and 1 hold the favourite and recent counts; the text form lets one
     * assertion check both.
     */
    private static String counts() {
        return AndroidApplication.getAddonsCategory().get(0).getCountCategoryVideos() + " favourite, "
                + AndroidApplication.getAddonsCategory().get(1).getCountCategoryVideos() + " recent";
    }

    /** Favourite and recent share one row per video; positions (a serial's per series) come back; trash clears. */
    @Test
    public void database() throws Exception {
        String url = String.format(Constant.Url.ALL_VIDEOS_CATEGORY, 1, 1, 30);
        VideoItem film = video(url, 0);
        VideoItem serial = (VideoItem) parsed.get(6);
        film.setFavorite(true);
        long row = DBHelper.favoriteVideoItem(film);
        film.setViewed(true);
        // Marking the favourite film as recent returns the same row id, so one row carries both
        // flags.
        assertEquals(row, DBHelper.recentVideoItem(film));
        film.setCurrentTime(61000);
        DBHelper.updateVideo(film, row);
        serial.setViewed(true);
        Series series = serial.getSeasons().get(1).get(0);
        series.setCurrentTime(5000);
        // A serial's position is kept on its chosen series, stored with the serial's recent row.
        serial.setCurrentSeries(series);
        long serialRow = DBHelper.recentVideoItem(serial);
        assertEquals("1 favourite, 2 recent", counts());

        // The freshly parsed copy has no flags, so the stored flags and position must come from
        // the database match.
        VideoItem stored = DBHelper.getVideoItem(video(url, 0));
        assertEquals("true true 61000", stored.isFavorite() + " " + stored.isViewed() + " " + stored.getCurrentTime());
        // Reads the serial's row by id and closes the database again right after that single read.
        stored = AndroidApplication.getDataBase().openDB().select(serialRow);
        AndroidApplication.getDataBase().closeDB();
        assertEquals(series.getRtmpUrl() + " 5000", stored.getCurrentSeries().getRtmpUrl() + " " + stored.getCurrentSeries().getCurrentTime());

        DBHelper.removeAllFavoriteVideos();
        assertEquals("0 favourite, 2 recent", counts());
        // The film's row outlived the favourites purge because it is still recent, position
        // included.
        assertEquals(61000, DBHelper.getAllRecentVideoItems().get(0).getCurrentTime());
        DBHelper.removeAllRecentVideos();
        assertEquals("0 favourite, 0 recent", counts());
        assertEquals(0, DBHelper.getAllVideoItems().size());
        // With both lists cleared no row is left, so the lookup gives defaults: not favourite,
        // position 0.
        stored = DBHelper.getVideoItem(film);
        assertEquals("false 0", stored.isFavorite() + " " + stored.getCurrentTime());
    }

    /** An update is newer by its digits; a missing installed version counts as an update. */
    @Test
    public void hasUpdate() {
        Device device = Device.getInstance(activity);
        // The installed version comes first and the offered one second: lower installed or none
        // installed means an update; equal, higher or a non-numeric offer does not.
        assertTrue(device.hasUpdate("1.0", "1.1"));
        assertTrue(device.hasUpdate(null, "1.0"));
        assertFalse(device.hasUpdate("1.1", "1.1"));
        assertFalse(device.hasUpdate("1.2", "1.0"));
        assertFalse(device.hasUpdate("1.0", "скоро"));
    }

    /** The search address carries category, order, year, director and title words the server finds. */
    @Test
    public void searchUrl() throws Exception {
        SearchCategory search = new SearchCategory();
        search.setIdCurrentCategory(4);
        search.setOrder_by("rating");
        search.setYear("2012");
        search.setDirector("Андрей Смирнов");
        search.setQuery("последний рубеж");
        // createUrl folds category, order, year, director and query into one address, and exactly
        // one film is expected back.
        VideoItem found = video(search.createUrl(), 0);
        assertEquals("1 Последний рубеж", parsed.size() + " " + found.getName_ru());
    }
}
