package ru.elrivo.tv.five.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

/**
 * Job 18 and its error paths (29): the own player, opened from the details screen.
 */
@Config(shadows = PlayerTest.SteadyMediaPlayer.class)
public class PlayerTest extends AppTest {

    /**
     * Robolectric's framework player keeps its clock in plain fields, while the app follows the
     * position from a thread of its own (a real player answers any thread): one lock keeps that
     * thread from reading a half-changed clock.
     */
    @Implements(android.media.MediaPlayer.class)
    public static class SteadyMediaPlayer extends ShadowMediaPlayer {
        /**
         * All three overrides lock the same shadow, so the start, stop and position read never
         * interleave.
         */
        @Override
        public synchronized void doStart() {
            super.doStart();
        }

        @Override
        public synchronized void doStop() {
            super.doStop();
        }

        @Override
        public synchronized int getCurrentPositionRaw() {
            return super.getCurrentPositionRaw();
        }
    }

    /**
     * Every framework player made in this test, in order of creation; the last is the one playing.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Declares a stream to the framework player (what the network would hold). */
    private MediaInfo stream(String url, int duration) {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // 500 is the time in ms Robolectric's player takes to prepare this stream.
        MediaInfo info = new MediaInfo(duration, 500);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        return info;
    }

    /** The stream the framework player plays now. */
    private String playing() {
        return players.get(players.size() - 1).getSourceUri().toString();
    }

    /** Lets the stream play on in steps of 100 ms, for the player's own thread to follow it. */
    private static void play(long millis) throws InterruptedException {
        // For example play(1000) runs ten 100 ms steps; a 5 ms real sleep per step lets the
        // player's own thread read each new position.
        for (long time = 0; time < millis; time += 100) {
            idle(100);
            Thread.sleep(5);
        }
    }

    /** The film's play button on the details screen, then "own player" in the dialog. */
    private static ActivityController<VideoPlayerActivity> ownPlayer(ActivityController<DetailsActivity> details) {
        details.get().findViewById(R.id.playVideo).performClick();
        DetailsTest.answer(true);
        return DetailsTest.start(details.get(), VideoPlayerActivity.class);
    }

    /** The ad page reports its load as a WebView does; the close button shows after the countdown. */
    private static void closeAd(VideoPlayerActivity player) throws InterruptedException {
        WebView page = player.findViewById(R.id.adWebView);
        // Started, then finished, in the order a WebView reports a load; the countdown to the
        // close button follows.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        View close = player.findViewById(R.id.closeAdvert);
        assertTrue(waitFor(() -> close.getVisibility() == View.VISIBLE));
        close.performClick();
        // One second for the ad to go and the film to start.
        play(1000);
        assertEquals(View.GONE, player.findViewById(R.id.adContainer).getVisibility());
    }

    private static void touch(VideoPlayerActivity player) {
        // A single down event on the video view, at 1,1 with times and meta state 0.
        player.findViewById(R.id.buffer).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static void exit(ActivityController<VideoPlayerActivity> player) {
        player.get().onBackPressed();
        assertEquals("Выйти из плеера?", DetailsTest.answer(true));
        assertTrue(player.get().isFinishing());
        // The finished screen is driven through pause, stop and destroy, as the system would after
        // finish.
        player.pause().stop().destroy();
    }

    /** Whether the episode strip of the player marks this episode as the one playing. */
    private static boolean marked(Gallery episodes, int position) {
        // A fresh row with no recycled view shows the adapter's current marking, not a laid-out
        // child's.
        View row = episodes.getAdapter().getView(position, null, episodes);
        return row.findViewById(R.id.linearIsShow).getVisibility() == View.VISIBLE;
    }

    @Test
    public void filmBannerBufferingSettingsPositionAndExit() throws Exception {
        MediaInfo info = stream("rtmp://5tv5.example/vod/101.mp4", 20000);
        // Offsets count from the start of playback: the rate at 1 s, then at 2 s a 1 s buffer
        // underrun.
        info.scheduleInfoAtOffset(1000, MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 512);
        info.scheduleBufferUnderrunAtOffset(2000, 1000);
        ActivityController<DetailsActivity> details = DetailsTest.details(4, 0);
        ActivityController<VideoPlayerActivity> controller = ownPlayer(details);
        VideoPlayerActivity player = controller.get();
        VideoView video = player.findViewById(R.id.buffer);
        View buffering = player.findViewById(R.id.progress_layout);
        play(1000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.adContainer).getVisibility());
        assertEquals("http://5tv5.example/ads/banner.html",
                shadowOf((WebView) player.findViewById(R.id.adWebView)).getLastLoadedUrl());
        // The film waits while the banner shows.
        assertFalse(video.isPlaying());
        touch(player);
        // A touch while the banner is up shows no control bar.
        assertFalse(screen(player).contains("Последний рубеж"));

        closeAd(player);
        assertTrue(video.isPlaying());
        // The rate was reported within closeAd's 1 s of play.
        assertEquals("512kb/s  ", ((TextView) player.findViewById(R.id.download_rate)).getText().toString());
        play(1000);
        assertEquals(View.VISIBLE, buffering.getVisibility());
        play(1500);
        assertEquals(View.GONE, buffering.getVisibility());
        assertTrue(video.isPlaying());
        touch(player);
        assertTrue(screen(player).contains("Настройки Последний рубеж/The Last Frontier"));

        ((SeekBar) player.findViewById(R.id.soundSeekBar)).setProgress(3);
        AudioManager audio = player.getSystemService(AudioManager.class);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) player.findViewById(R.id.brightnessSeekBar)).setProgress(40);
        // Brightness bar at 40 gives a window brightness of 0.4.
        assertEquals(0.4f, player.getWindow().getAttributes().screenBrightness, 0.01);
        player.findViewById(R.id.landscape).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.radioButton3).performClick();
        play(2000);

        player.onBackPressed();
        DetailsTest.answer(false);
        assertFalse(player.isFinishing());
        exit(controller);
        details.pause().resume();
        // 1 + 1 + 1.5 + 2 s of play less the 1 s underrun leaves about 4.5 s, saved as 00:00:04.
        assertTrue(screen(details.get()).contains("Остановлено на: 00:00:04"));

        // Played again: the saved position is offered, the settings come back.
        player = ownPlayer(details).get();
        // The saved position is offered and accepted.
        assertEquals("Продолжить просмотр с 00:00:04?", DetailsTest.answer(true));
        play(1000);
        // Robolectric's player drops a seek when paused at once (here for the banner): the seek
        // asked for is read there.
        assertTrue(players.get(players.size() - 1).getPendingSeek() > 4000);
        assertTrue(((RadioButton) player.findViewById(R.id.landscape)).isChecked());
        assertTrue(((RadioButton) player.findViewById(R.id.radioButton3)).isChecked());
    }

    @Test
    public void serialClipAdEpisodeGalleryAutoNextAndPositions() throws Exception {
        // The clip ad plays through the framework player too, so it needs a stream; episodes of 3
        // s end within a play step and test the move to the next.
        stream("http://5tv5.example/ads/clip.html", 60000);
        stream("rtmp://5tv5.example/vod/201/1/1.mp4", 3000);
        stream("rtmp://5tv5.example/vod/201/1/2.mp4", 20000);
        stream("rtmp://5tv5.example/vod/201/1/3.mp4", 3000);
        stream("rtmp://5tv5.example/vod/201/2/1.mp4", 20000);
        ActivityController<DetailsActivity> details = DetailsTest.details(21, 0);
        ((Gallery) details.get().findViewById(R.id.gallery)).performItemClick(null, 0, 0);
        ActivityController<VideoPlayerActivity> controller = DetailsTest.start(details.get(), VideoPlayerActivity.class);
        VideoPlayerActivity player = controller.get();
        play(1000);
        assertEquals("http://5tv5.example/ads/clip.html", playing());
        assertEquals(View.VISIBLE, player.findViewById(R.id.adContainer).getVisibility());

        closeAd(player);
        assertEquals("rtmp://5tv5.example/vod/201/1/1.mp4", playing());
        touch(player);
        Gallery episodes = player.findViewById(R.id.gallery);
        assertEquals(View.VISIBLE, episodes.getVisibility());
        // Five series over both seasons, though only four streams are declared.
        assertEquals(5, episodes.getCount());
        assertTrue(marked(episodes, 0));

        // The 3 s first series ends and the next starts on its own.
        play(3000);
        assertEquals("rtmp://5tv5.example/vod/201/1/2.mp4", playing());
        assertTrue(marked(episodes, 1) && !marked(episodes, 0));
        // 8.5 s into series 2, then series 3 is chosen by hand.
        play(8500);
        episodes.performItemClick(episodes.getAdapter().getView(2, null, episodes), 2, 2);
        play(500);
        assertEquals("rtmp://5tv5.example/vod/201/1/3.mp4", playing());
        // On into season 2: both galleries list every season's series.
        play(3000);
        assertEquals("rtmp://5tv5.example/vod/201/2/1.mp4", playing());
        assertTrue(marked(episodes, 3) && !marked(episodes, 2));
        exit(controller);
        details.pause().resume();
        idle(100);
        // The position the watcher thread followed last: about 8 s, not the first episode's 3 s.
        assertTrue(screen(details.get()).matches(".*2 серия 00:00:0[6-9] 3 серия.*"));
        Gallery strip = details.get().findViewById(R.id.gallery);
        // The details strip selects the series played last, position 3, the first of season 2.
        assertEquals(3, strip.getSelectedItemPosition());
        strip.performItemClick(null, 3, 3);
        assertEquals("rtmp://5tv5.example/vod/201/2/1.mp4",
                DetailsTest.start(details.get(), VideoPlayerActivity.class).getIntent().getStringExtra("RtmpUrl"));
    }

    @Test
    public void lostConnectionAndPlaybackError() throws Exception {
        MediaInfo info = stream("rtmp://5tv5.example/vod/102.mp4", 20000);
        // An IO error is reported as a lost connection, the player then finishes.
        info.scheduleErrorAtOffset(1000, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN,
                android.media.MediaPlayer.MEDIA_ERROR_IO);
        ActivityController<DetailsActivity> details = DetailsTest.details(4, 1);
        VideoPlayerActivity player = ownPlayer(details).get();
        play(2000);
        assertEquals("Нет подключения к интернету. Проверьте соединение.", DetailsTest.answer(false));
        assertTrue(player.isFinishing());

        // The old IO error would fire again on the next play; the second run has only a plain
        // error, extra 0.
        info.events.clear();
        info.scheduleErrorAtOffset(1000, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        details.pause().resume();
        ownPlayer(details);
        play(2000);
        assertEquals("Can't play this video.", DetailsTest.answer(true));
    }

    /**
     * Left again as soon as it is back: the pause lets go of the player's thread at once. (A hung
     * pause is only let go by the timeout's interrupt, long after.)
     */
    @Test(timeout = 120000)
    public void pausedRightAfterResume() throws Exception {
        stream("rtmp://5tv5.example/vod/101.mp4", 20000);
        ActivityController<VideoPlayerActivity> controller = ownPlayer(DetailsTest.details(4, 0));
        closeAd(controller.get());
        for (int i = 0; i < 5; i++) {
            long start = System.currentTimeMillis();
            controller.pause();
            // Each of five pauses must return within 30 s; a hung pause would run until the 120 s
            // timeout.
            assertTrue(System.currentTimeMillis() - start < 30000);
            controller.resume();
        }
        play(1000);
        assertTrue(((VideoView) controller.get().findViewById(R.id.buffer)).isPlaying());
    }

    /** Played to its end, then play: the film starts again from its start, and its position is followed. */
    @Test
    public void playAgainAfterTheEnd() throws Exception {
        stream("rtmp://5tv5.example/vod/101.mp4", 3000);
        ActivityController<DetailsActivity> details = DetailsTest.details(4, 0);
        ActivityController<VideoPlayerActivity> controller = ownPlayer(details);
        VideoPlayerActivity player = controller.get();
        VideoView video = player.findViewById(R.id.buffer);
        closeAd(player);
        play(3000);
        assertFalse(video.isPlaying());
        touch(player);
        ViewGroup content = player.findViewById(android.R.id.content);
        // The control bar is the content's last child; the first child of its second child is the
        // play button.
        ViewGroup bar = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();
        play(2500);
        assertTrue(video.isPlaying());
        exit(controller);
        details.pause().resume();
        // The restart plays 2.5 s from 0, saved as 00:00:02, not the 3 s of the first run.
        assertTrue(screen(details.get()).contains("Остановлено на: 00:00:02"));
    }

    /** Left while the clip ad plays, then back: the episode plays on its own, and its position is saved. */
    @Test
    public void pausedDuringClipAd() throws Exception {
        stream("http://5tv5.example/ads/clip.html", 60000);
        stream("rtmp://5tv5.example/vod/201/1/1.mp4", 20000);
        ActivityController<DetailsActivity> details = DetailsTest.details(21, 0);
        ((Gallery) details.get().findViewById(R.id.gallery)).performItemClick(null, 0, 0);
        ActivityController<VideoPlayerActivity> controller = DetailsTest.start(details.get(), VideoPlayerActivity.class);
        play(1000);
        assertEquals("http://5tv5.example/ads/clip.html", playing());
        // Leaving during the 60 s clip: within 3 s of the return the episode plays.
        controller.pause().resume();
        play(3000);
        assertEquals("rtmp://5tv5.example/vod/201/1/1.mp4", playing());
        exit(controller);
        details.pause().resume();
        idle(100);
        // 2-3 s of the episode's 3 s of play.
        assertTrue(screen(details.get()).matches(".*1 серия 00:00:0[2-3] 2 серия.*"));
    }
}
