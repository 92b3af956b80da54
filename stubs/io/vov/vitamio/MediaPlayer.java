// Stand-in for MediaPlayer of the Vitamio player library (not served by any registry).
package io.vov.vitamio;

import android.media.PlaybackParams;

/**
 * A thin wrapper of the framework player that plays for io.vov.vitamio.widget.VideoView. It is
 * the player the VideoView's listeners are given; the listeners' events come from the framework
 * player.
 */
public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /**
     * The framework player's network bandwidth info, whose extra is the download rate in kbit/s.
     */
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 703;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    /**
     * isError is true when the stream broke off (a lost connection) rather than played to its end.
     */
    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp, boolean isError);
    }

    private final android.media.MediaPlayer player;

    public MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    /**
     * 1.0 is the normal speed, at which the framework player already plays; another speed is
     * handed on to it.
     */
    public void setPlaybackSpeed(float speed) {
        if (speed != 1.0f) {
            PlaybackParams params = player.getPlaybackParams();
            player.setPlaybackParams(params.setSpeed(speed));
        }
    }
}
