// Stand-in for VideoView of the Vitamio player library (not served by any registry).
package io.vov.vitamio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import io.vov.vitamio.MediaPlayer;

/**
 * Shows a stream that the framework player (android.media.MediaPlayer) plays, and hands its
 * events on to the Vitamio-typed listeners with an io.vov.vitamio.MediaPlayer wrapper as the
 * player.
 * <p>
 * Opening a stream counts as buffering: setVideoURI reports MEDIA_INFO_BUFFERING_START, and the
 * player being prepared reports MEDIA_INFO_BUFFERING_END right after the prepared listener; the
 * app starts playing on that info. The player's own infos, buffering updates and completion are
 * handed on as they come. An error that is a broken or timed-out connection ends the stream as a
 * completion with isError; any other error goes to the custom error listener with the texts of the
 * framework's own video view.
 */
public class VideoView extends SurfaceView {

    public interface OnCustomErrorListener {
        void onError(String errorMessage, String buttonName);
    }

    /**
     * Told of a seek the user makes on the media controller (not of seekTo calls).
     */
    public interface OnSeekChanged {
        void seekChanged(long msec);
    }

    // Picture formats of setVideoLayout; any other value is taken as VIDEO_LAYOUT_SCALE.
    private static final int VIDEO_LAYOUT_ORIGIN = 0;
    private static final int VIDEO_LAYOUT_SCALE = 1;
    private static final int VIDEO_LAYOUT_STRETCH = 2;
    private static final int VIDEO_LAYOUT_ZOOM = 3;

    // Set on the UI thread; read also by threads that follow the position.
    private volatile android.media.MediaPlayer player;
    private volatile boolean prepared;

    private MediaPlayer vitamioPlayer;
    private boolean buffering;
    private long seekWhenPrepared;
    private boolean surfaceCreated;
    private int videoLayout = VIDEO_LAYOUT_SCALE;
    private float aspectRatio;
    private MediaController mediaController;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private OnCustomErrorListener onCustomErrorListener;
    private OnSeekChanged onSeekChanged;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);

        getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceCreated = true;
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceCreated = false;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnCustomErrorListener(OnCustomErrorListener listener) {
        onCustomErrorListener = listener;
    }

    public void setOnSeekChanged(OnSeekChanged listener) {
        onSeekChanged = listener;
    }

    /**
     * Drops the stream played so far and starts opening this one with a new framework player.
     */
    public void setVideoURI(Uri uri) {
        stopPlayback();
        seekWhenPrepared = 0;

        PlayerEvents events = new PlayerEvents();
        player = new android.media.MediaPlayer();
        vitamioPlayer = new MediaPlayer(player);
        player.setOnPreparedListener(events);
        player.setOnInfoListener(events);
        player.setOnBufferingUpdateListener(events);
        player.setOnCompletionListener(events);
        player.setOnErrorListener(events);
        player.setOnVideoSizeChangedListener(events);
        if (surfaceCreated) {
            player.setDisplay(getHolder());
        }

        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
            reportInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        } catch (IOException e) {
            reportError(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
        }
        requestLayout();
    }

    /**
     * Puts the controller at the bottom of the screen in place of the previous one (which is
     * hidden first) and shows fileName on it.
     */
    public void setMediaController(MediaController controller, String fileName) {
        if (mediaController != null) {
            mediaController.detach();
        }
        mediaController = controller;
        controller.attach(this);
        controller.setFileName(fileName);
    }

    /**
     * Before the stream is prepared, the position is kept and sought once it is.
     */
    public void seekTo(long msec) {
        if (prepared) {
            player.seekTo((int) msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public void start() {
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public boolean isBuffering() {
        return buffering;
    }

    /**
     * Releases the framework player; nothing plays until the next setVideoURI.
     */
    public void stopPlayback() {
        if (player != null) {
            prepared = false;
            buffering = false;
            player.release();
            player = null;
        }
    }

    /**
     * 0 until the stream is prepared. Safe to call from any thread: a player released meanwhile
     * by the UI thread also gives 0.
     */
    public long getCurrentPosition() {
        android.media.MediaPlayer current = player;
        try {
            return prepared && current != null ? current.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * -1 while unknown. Safe to call from any thread, as getCurrentPosition.
     */
    public long getDuration() {
        android.media.MediaPlayer current = player;
        try {
            return prepared && current != null ? current.getDuration() : -1;
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    /**
     * Picture format: 0 the video's own size (made smaller if the screen is), 1 as large as fits
     * whole, 2 stretched over the whole area, 3 filling the whole area with the sides cut off.
     * An aspectRatio above 0 replaces the video's own width to height ratio.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        videoLayout = layout;
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int videoWidth = prepared ? player.getVideoWidth() : 0;
        int videoHeight = prepared ? player.getVideoHeight() : 0;

        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0
                && videoLayout != VIDEO_LAYOUT_STRETCH) {
            float ratio = aspectRatio > 0 ? aspectRatio : (float) videoWidth / videoHeight;

            if (videoLayout == VIDEO_LAYOUT_ORIGIN && videoWidth <= width && videoHeight <= height) {
                width = (int) (videoHeight * ratio);
                height = videoHeight;
            } else {
                boolean widerThanArea = ratio > (float) width / height;
                // Fitting keeps the side that would overflow; zooming keeps the other one.
                if (widerThanArea == (videoLayout == VIDEO_LAYOUT_ZOOM)) {
                    width = (int) (height * ratio);
                } else {
                    height = (int) (width / ratio);
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * A touch shows the controller, or hides it when shown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mediaController != null) {
            mediaController.toggle();
        }
        return true;
    }

    /**
     * A seek the user made on the controller.
     */
    void seekByUser(long msec) {
        seekTo(msec);
        if (onSeekChanged != null) {
            onSeekChanged.seekChanged(msec);
        }
    }

    private boolean reportInfo(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            buffering = true;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            buffering = false;
        }
        return onInfoListener != null && onInfoListener.onInfo(vitamioPlayer, what, extra);
    }

    private void reportError(int what, int extra) {
        prepared = false;
        buffering = false;

        if (extra == android.media.MediaPlayer.MEDIA_ERROR_IO
                || extra == android.media.MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(vitamioPlayer, true);
            }
        } else if (onCustomErrorListener != null) {
            String message = what == android.media.MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
                    ? "VideoView_error_text_invalid_progressive_playback" : "VideoView_error_text_unknown";
            onCustomErrorListener.onError(frameworkString(message), frameworkString("VideoView_error_button"));
        }
    }

    private static String frameworkString(String name) {
        Resources resources = Resources.getSystem();
        return resources.getString(resources.getIdentifier(name, "string", "android"));
    }

    /**
     * Events of one framework player; those of a player already dropped are ignored.
     */
    private class PlayerEvents implements android.media.MediaPlayer.OnPreparedListener,
            android.media.MediaPlayer.OnInfoListener, android.media.MediaPlayer.OnBufferingUpdateListener,
            android.media.MediaPlayer.OnCompletionListener, android.media.MediaPlayer.OnErrorListener,
            android.media.MediaPlayer.OnVideoSizeChangedListener {

        public void onPrepared(android.media.MediaPlayer mp) {
            if (mp != player) {
                return;
            }
            prepared = true;
            if (seekWhenPrepared > 0) {
                mp.seekTo((int) seekWhenPrepared);
            }
            requestLayout();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(vitamioPlayer);
            }
            reportInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }

        public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
            return mp == player && reportInfo(what, extra);
        }

        public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
            if (mp == player && onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(vitamioPlayer, percent);
            }
        }

        public void onCompletion(android.media.MediaPlayer mp) {
            if (mp == player && onCompletionListener != null) {
                onCompletionListener.onCompletion(vitamioPlayer, false);
            }
        }

        public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
            if (mp == player) {
                reportError(what, extra);
            }
            return true;
        }

        public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
            requestLayout();
        }
    }
}
