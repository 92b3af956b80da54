// Stand-in for MediaController of the Vitamio player library (not served by any registry).
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A bar at the bottom of the screen over the video: the file name, a play/pause button, a seek
 * bar and the times. VideoView.setMediaController places it; a touch on the video shows it or
 * hides it, and it hides by itself three seconds after it was last shown or used. While the
 * disable listener answers true it does not show.
 */
public class MediaController extends LinearLayout {

    /**
     * Told when the play/pause button pauses or plays the video.
     */
    public interface CallBack {
        void onVideoPause();

        void onVideoPlay();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnDisableMediaControlListener {
        boolean isMediaControllerDisabled();
    }

    /**
     * isPlaying tells whether the video plays after the click.
     */
    public interface OnPlayButtonClickListener {
        void onPlayButtonClicked(boolean isPlaying);
    }

    private static final int SHOW_TIMEOUT = 3000;
    private static final int SEEK_BAR_MAX = 1000;

    private final CallBack callBack;
    private final TextView fileNameView;
    private final ImageButton playPauseButton;
    private final SeekBar seekBar;
    private final TextView timeView;

    private VideoView videoView;
    private boolean showing;
    private boolean dragging;

    private OnHiddenListener onHiddenListener;
    private OnShownListener onShownListener;
    private OnDisableMediaControlListener onDisableMediaControlListener;
    private OnPlayButtonClickListener onPlayButtonClickListener;

    private final Runnable hideRunnable = new Runnable() {
        public void run() {
            hide();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        public void run() {
            updateProgress();
            postDelayed(this, 1000);
        }
    };

    public MediaController(Context context, CallBack callBack) {
        super(context);
        this.callBack = callBack;
        setOrientation(VERTICAL);
        setBackgroundColor(0xB0000000);
        setVisibility(GONE);

        fileNameView = new TextView(context);
        fileNameView.setTextColor(Color.WHITE);
        addView(fileNameView);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row);

        playPauseButton = new ImageButton(context);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        playPauseButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                playOrPause();
            }
        });
        row.addView(playPauseButton);

        seekBar = new SeekBar(context);
        seekBar.setMax(SEEK_BAR_MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                removeCallbacks(hideRunnable);
            }

            // Shown first, as the seek listener may replace this controller. Nothing is sought
            // while the length of the stream is unknown.
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                show();
                long duration = videoView.getDuration();
                if (duration > 0) {
                    videoView.seekByUser(duration * bar.getProgress() / SEEK_BAR_MAX);
                }
            }
        });
        row.addView(seekBar, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        row.addView(timeView);
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        onHiddenListener = listener;
    }

    public void setOnShownListener(OnShownListener listener) {
        onShownListener = listener;
    }

    public void setOnDisableMediaControlListener(OnDisableMediaControlListener listener) {
        onDisableMediaControlListener = listener;
    }

    public void setOnPlayButtonClickListener(OnPlayButtonClickListener listener) {
        onPlayButtonClickListener = listener;
    }

    public void setFileName(String name) {
        fileNameView.setText(name);
    }

    public void disablePlayPauseButton() {
        playPauseButton.setEnabled(false);
    }

    public void enableMediaControl() {
        playPauseButton.setEnabled(true);
    }

    /**
     * Shows the controller for the next three seconds, unless it is disabled or no video view has
     * placed it yet. The shown listener is told only when it was hidden.
     */
    public void show() {
        if (videoView == null || onDisableMediaControlListener != null
                && onDisableMediaControlListener.isMediaControllerDisabled()) {
            return;
        }
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_TIMEOUT);

        if (!showing) {
            showing = true;
            setVisibility(VISIBLE);
            removeCallbacks(progressRunnable);
            progressRunnable.run();
            if (onShownListener != null) {
                onShownListener.onShown();
            }
        }
    }

    /**
     * Hides the controller; the hidden listener is told only when it was showing.
     */
    public void hide() {
        if (showing) {
            showing = false;
            setVisibility(GONE);
            removeCallbacks(hideRunnable);
            removeCallbacks(progressRunnable);
            if (onHiddenListener != null) {
                onHiddenListener.onHidden();
            }
        }
    }

    void toggle() {
        if (showing) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Puts the controller at the bottom of the screen (the content frame holding the video).
     */
    void attach(VideoView view) {
        videoView = view;
        ViewGroup content = (ViewGroup) view.getRootView().findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Hides the controller and takes it off the screen.
     */
    void detach() {
        hide();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void playOrPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            callBack.onVideoPause();
        } else {
            videoView.start();
            callBack.onVideoPlay();
        }
        updateProgress();
        show();
        // Last, as the listener may replace this controller.
        if (onPlayButtonClickListener != null) {
            onPlayButtonClickListener.onPlayButtonClicked(videoView.isPlaying());
        }
    }

    private void updateProgress() {
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (duration > 0 && !dragging) {
            seekBar.setProgress((int) (SEEK_BAR_MAX * position / duration));
        }
        timeView.setText(formatTime(position) + " / " + formatTime(duration));
        playPauseButton.setImageResource(videoView.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    private static String formatTime(long msec) {
        long seconds = Math.max(msec, 0) / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
