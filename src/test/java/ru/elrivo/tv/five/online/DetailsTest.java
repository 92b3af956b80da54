/*
 * Drives the details screen through Robolectric. The details helper builds the categories grid,
 * taps a category by id, waits for the gallery's videos, taps one and builds DetailsActivity from
 * the intent the gallery started. The tests then read the screen's texts and ratings, toggle the
 * favourite star against DBHelper, follow the play buttons into the player or the advertisement
 * screen, and answer the app's dialogs through answer. Tests that call data get a changed copy of
 * the served files, which AppTest's @After hook drops again. The main looper runs through idle or
 * waitFor so that asynchronous loads finish before the asserts.
 */
package ru.elrivo.tv.five.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import ru.elrivo.tv.five.online.item.Category;
import ru.elrivo.tv.five.online.item.Series;
import ru.elrivo.tv.five.online.sql.DBHelper;

/**
 * Jobs 16-17 and their error path (29): the details of a film and of a 5tv5 serial, opened from
 * the films gallery, and the two ways to play.
 */
public class DetailsTest extends AppTest {

    /** Categories grid, a tap on the category, then on the video at this place of the gallery. */
    static ActivityController<DetailsActivity> details(int categoryId, int position) {
        // The grid is filled asynchronously, so waitFor keeps the main looper running until it has
        // rows; after 15 s it returns false and assertTrue fails the test.
        ActivityCategories categories = Robolectric.buildActivity(ActivityCategories.class).setup().get();
        GridView grid = categories.findViewById(R.id.gridView);
        assertTrue(waitFor(() -> grid.getCount() > 0));
        // Matching on the Category id rather than on a position keeps the helper independent of
        // the grid's order; if no row has the id, nothing is clicked and next returns null.
        for (int i = 0; i < grid.getCount(); i++) {
            if (((Category) grid.getItemAtPosition(i)).getId() == categoryId) {
                grid.performItemClick(null, i, i);
            }
        }
        // next builds the gallery from the intent that the grid click started.
        VideoGalleryActivity gallery = next(categories);
        GridView videos = gallery.findViewById(R.id.gridViewVideos);
        // The gallery must hold more than position rows before the click; for example, position 0
        // needs at least one loaded video.
        assertTrue(waitFor(() -> videos.getCount() > position));
        videos.performItemClick(null, position, position);
        // The controller, not the activity, is returned so that tests can pause and resume the
        // details screen.
        return start(gallery, DetailsActivity.class);
    }

    /** Builds the activity of this type that the given one started last, from its intent. */
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call on
        // the same activity sees only activities started after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Clicks a button of the dialog on screen; gives its text. */
    static String answer(boolean positive) {
        // The first idle lets the dialog's show run. The text is read before the click because the
        // click may dismiss the dialog, and the last idle lets the click's effects run, such as a
        // started activity or a further dialog. Only the newest dialog is answered.
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.tv_dialog_info)).getText().toString();
        dialog.findViewById(positive ? R.id.btn_positive : R.id.btn_negative).performClick();
        idle(100);
        return text;
    }

    @Test
    public void filmDetailsFavouriteAndSiteLink() {
        // Category 4, position 0 opens film 101 of the test data, as the favourite and site-link
        // checks below confirm.
        DetailsActivity details = details(4, 0).get();
        String screen = screen(details);
        // The fields are looked up in AppTest.screen's one-line dump, so only visible views count.
        for (String field : new String[]{"Последний рубеж", "The Last Frontier", "Боевик/Драма", "Россия",
                "Андрей Смирнов", "01:45:00", "Профессиональный (многоголосый)", "2012", "Подробное описание"}) {
            assertTrue(field, screen.contains(field));
        }
        // The tolerance of 0.25 allows for the rating bar's step size.
        assertEquals(7.8f, ((RatingBar) details.findViewById(R.id.userRatingBar)).getRating(), 0.25);
        assertEquals(7.2f, ((RatingBar) details.findViewById(R.id.imdbRatingBar)).getRating(), 0.25);
        // A film has no episode gallery: its layout is GONE.
        assertEquals(View.GONE, details.findViewById(R.id.galleryLayout).getVisibility());

        ImageView star = details.findViewById(R.id.favorite_image);
        star.performClick();
        // A click toggles the star's drawable and the favourites table together: first blue with
        // video 101 stored, then white with the table empty again.
        assertEquals(R.drawable.icon_favorites_blue, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(101, DBHelper.getAllFavoriteVideoItems().get(0).getId());
        star.performClick();
        assertEquals(R.drawable.icon_favorites_white, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertTrue(DBHelper.getAllFavoriteVideoItems().isEmpty());

        // The TV image opens the film's page as an ACTION_VIEW intent carrying the film's url.
        details.findViewById(R.id.imgTv).performClick();
        Intent site = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://5tv5.example/film/101", site.getDataString());
    }

    @Test
    public void serialEpisodeGalleryPlaysEpisodes() throws Exception {
        // The serial has an http address of its own, its episodes have none.
        data("films.json", Files.readString(Paths.get("stubs/data/films.json")).replace("\"url\": \"http://5tv5.example/film/201\",",
                "\"url\": \"http://5tv5.example/film/201\", \"httpstream\": \"http://5tv5.example/video/201.mp4\","));
        // Category 21, position 0 is serial 201, whose gallery holds 5 episodes.
        ActivityController<DetailsActivity> controller = details(21, 0);
        DetailsActivity details = controller.get();
        Gallery gallery = details.findViewById(R.id.gallery);
        assertEquals(5, gallery.getCount());
        assertTrue(screen(details).contains("Тихая гавань Quiet Harbour Сериал/Драма"));
        assertTrue(screen(details).contains("1 серия 2 серия 3 серия"));
        // With episodes shown, the play layout is hidden, and the last-series button stays
        // disabled until an episode has been played.
        assertEquals(View.GONE, details.findViewById(R.id.playLayout).getVisibility());
        View lastSeries = details.findViewById(R.id.lastSeriesBtn);
        assertFalse(lastSeries.isEnabled());

        // An episode without an http address goes straight to the own player.
        gallery.performItemClick(null, 1, 1);
        // Tapping gallery position 1 starts the player with the SERIAL flag and that episode's
        // RTMP address, without asking which player to use.
        Intent episode = shadowOf(details).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), episode.getComponent().getClassName());
        assertTrue(episode.getBooleanExtra("SERIAL", false));
        assertEquals("rtmp://5tv5.example/vod/201/1/2.mp4", episode.getStringExtra("RtmpUrl"));

        // Back from the player: the episode played is the last one, and the gallery stands on it.
        controller.pause().resume();
        idle(100);
        assertTrue(lastSeries.isEnabled());
        lastSeries.performClick();
        Intent last = shadowOf(details).getNextStartedActivity();
        assertEquals("rtmp://5tv5.example/vod/201/1/2.mp4", last.getStringExtra("RtmpUrl"));
        // HttpUrl is the empty string rather than null: the episode has no http address even
        // though the serial has one.
        assertEquals("", last.getStringExtra("HttpUrl"));
        controller.pause().resume();
        idle(100);
        // The play button starts the same last-played episode.
        details.findViewById(R.id.playBtn).performClick();
        assertEquals("rtmp://5tv5.example/vod/201/1/2.mp4",
                shadowOf(details).getNextStartedActivity().getStringExtra("RtmpUrl"));

        // A row that showed an episode's saved time, used again for an episode without one.
        Adapter episodes = gallery.getAdapter();
        ((Series) episodes.getItem(3)).setCurrentTime(65000);
        // A null convertView makes a fresh row, and the saved time of 65000 makes its label
        // VISIBLE. Passing that row back for item 4, which has no time, checks that the adapter
        // hides the label again, so a reused row never carries an earlier episode's time.
        View row = episodes.getView(3, null, gallery);
        assertEquals(View.VISIBLE, row.findViewById(R.id.current_position).getVisibility());
        assertEquals(View.GONE, episodes.getView(4, row, gallery).findViewById(R.id.current_position).getVisibility());
    }

    @Test
    public void playInOwnPlayerOrAdPageThenExternalPlayer() {
        // Film 101 again, opened through the same grid and gallery path.
        ActivityController<DetailsActivity> controller = details(4, 0);
        DetailsActivity details = controller.get();
        details.findViewById(R.id.playVideo).performClick();
        // The positive answer of the player-choice dialog picks the app's own player.
        assertEquals("Выберите плеер для просмотра", answer(true));
        Intent own = shadowOf(details).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), own.getComponent().getClassName());
        assertEquals("rtmp://5tv5.example/vod/101.mp4", own.getStringExtra("RtmpUrl"));

        // pause().resume() stands for the return from the player before the second play.
        controller.pause().resume();
        details.findViewById(R.id.playVideo).performClick();
        answer(false);
        // The negative answer records the film in the recent list before the advertisement screen
        // is shown.
        assertEquals(101, DBHelper.getAllRecentVideoItems().get(0).getId());
        AdvertisementActivity ad = start(details, AdvertisementActivity.class).get();
        WebView page = ad.findViewById(R.id.advertisementWebView);
        assertEquals("http://5tv5.example/ads/banner.html", shadowOf(page).getLastLoadedUrl());
        View close = ad.findViewById(R.id.closeAdvert);
        // The close button stays GONE until the page reports that it has started.
        assertEquals(View.GONE, close.getVisibility());
        // The WebView reports the page (Robolectric's WebView calls no client by itself).
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        // waitFor lets the looper run until the close button shows; the button may appear only
        // after a delay.
        assertTrue(waitFor(() -> close.getVisibility() == View.VISIBLE));

        close.performClick();
        Intent chooser = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent player = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("http://5tv5.example/video/101.mp4", player.getDataString());
        assertEquals("video/*", player.getType());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void posterNotLoadedAsksToRetryOrLeave() throws Exception {
        // The poster path now names a file the server lacks, so loading the poster fails and the
        // screen shows a dialog.
        data("films.json", Files.readString(Paths.get("stubs/data/films.json")).replace("posters/101.jpg", "posters/101-missing"));
        DetailsActivity details = details(4, 0).get();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        // The positive answer retries. The retry fails again and brings up a new dialog, which
        // waitFor waits for; the negative answer then closes the details screen.
        answer(true);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().isShowing()));
        answer(false);
        assertTrue(details.isFinishing());
    }
}
