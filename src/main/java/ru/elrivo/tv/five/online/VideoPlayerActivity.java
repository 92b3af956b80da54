/*
 * Plays a film or a series episode loaded from the local database through a Vitamio VideoView,
 * optionally preceded by an advertisement that is either a web banner or a clip played in the same
 * view. initAllParams loads the item named by the intent, builds the views and starts playback
 * through playVideo, startVideo and startVideoFromPosition; onResume instead resumes the items
 * that onPause parked in AndroidApplication. A background watcher thread copies the player
 * position into mCurrentPosition, which saveCurrentTimePosition writes to the database, and
 * restarts the content when the position leaps to its end. Volume, brightness, orientation and
 * layout choices persist in the package's shared preferences, and dialog answers are routed by
 * indexDialog, the kind of the last dialog shown.
 */
package ru.elrivo.tv.five.online;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;

import ru.elrivo.tv.five.online.adapter.AdapterGallery;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.custom.VerticalDottedProgressBar;
import ru.elrivo.tv.five.online.dialogue.MessageDialog;
import ru.elrivo.tv.five.online.item.AdWebChromeClient;
import ru.elrivo.tv.five.online.item.AdWebViewClient;
import ru.elrivo.tv.five.online.item.Advertisement;
import ru.elrivo.tv.five.online.item.Series;
import ru.elrivo.tv.five.online.item.VideoItem;
import ru.elrivo.tv.five.online.sql.DBHelper;
import ru.elrivo.tv.five.online.utils.Device;
import ru.elrivo.tv.five.online.utils.InternetConnectionChecker;
import ru.elrivo.tv.five.online.utils.LoggerUtils;
import ru.elrivo.tv.five.online.utils.WakeLocker;

/**
 * Receives buffering info and progress from the player and button presses from MessageDialog; all
 * other callbacks are held in fields and attached by initVideoViewListeners, initMediaController
 * and the init methods.
 */
@SuppressWarnings("deprecation")
public class VideoPlayerActivity extends FragmentActivity implements
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        MessageDialog.MessageDialogListener {


	/**
	 * Refreshed from the device setting on every onResume; initAllParams shows the advert only
	 * when this and isShowAds are both true.
	 */
	private boolean SHOW_AD = true;
	private static final int MAX_VERTICAL_PROGRESS = 100;
	/**
	 * Length of the close countdown in waitForClose, in milliseconds; the close icon appears once
	 * it has elapsed.
	 */
	private long TIME_BEFORE_CLOSE_AD = 5000;

	/**
	 * Assigned 0 to 3 in the constructor in declaration order; the dialog handlers switch on those
	 * literal values, so this order must match their case labels.
	 */
	private final int EXIT_DIALOG;
	private final int CONTINUE_DIALOG;
	private final int INTERNET_CONNECTION_DIALOG;
	private final int PLAYBACK_ERROR_DIALOG;

	/**
	 * Kind of the last dialog shown by showMsgDialog; -1 until one has been shown.
	 */
	private int indexDialog = -1;

	private TextView loadRateView, downloadRateView;
	private VideoView mVideoView;
	private SeekBar brightnessSeekBar, soundSeekBar;
	private RadioGroup orientationGroup, formatGroup;
	private SlidingDrawer mSlidingDrawer;
	private RelativeLayout relativeLayoutProgress;
	/**
	 * Layout index 0 to 3 chosen in the format group and passed to VideoView.setVideoLayout; -1
	 * until set, so the first setupVideoFormatSettings call always differs from it and checks a
	 * button.
	 */
	private int mLayout = -1;

	private int mVolume = -1;
	private AudioManager mAudioManager;
	/**
	 * Music stream volume read in onCreate; onPause puts the stream back to it, and it is the
	 * default for the saved volume preference.
	 */
	private int mDefaultVolumeLevel = -1;

	private int mUserOrientation;
	private MediaController mMediaController;
	private Device mDevice;
	private WakeLocker mWakeLock;

	/**
	 * True while mVideoUrl holds an advertisement clip; saveCurrentTimePosition stores nothing
	 * then, and startVideo always starts such a clip at 0.
	 */
	private boolean mIsAdvertisementPlaying = false;
	/**
	 * URL handed to the player. playVideo reads a non-empty value as an advertisement clip and
	 * plays it, so callers set it to null to make playVideo take the content path.
	 */
	private String mVideoUrl;
	private String mRtmpVideoPath;
	private String mHttpVideoPath;

	private Series seriesItem;
	private VideoItem videoItem;

	private boolean isSerial;
	private long videoIndex;

	private Gallery mGallery;
	private AdapterGallery adapterGallery;

	private LinearLayout advertContainer;
	private WebView advertWebView;
	private ImageView rightImgCloseAdvert;
	private VerticalDottedProgressBar rightProgressBar;
	private Advertisement advertisement;

	boolean backPressed = false;
	boolean isShowAds = true;

	/**
	 * Last position in ms recorded by the watcher thread or set by a seek; this is the value that
	 * gets saved.
	 */
	private long mCurrentPosition = 0;

	private boolean isPlayBackError = false;
	/**
	 * Set by a seek or a play press so the watcher's next pass skips the end-of-video check; the
	 * watcher clears it.
	 */
	private boolean seekBarChanged = true;
	/**
	 * False after a seek until the player position equals mCurrentPosition or is under 1000 ms;
	 * until then the watcher does not overwrite the seek target.
	 */
	private boolean isUpdatePosition = false;
	/**
	 * Written on the UI thread and read in the watcher loop; volatile so the loop sees the write.
	 * True ends the loop.
	 */
	private volatile boolean isUpdatePositionStopped = false;

	/**
	 * Chooses the RTMP URLs over the HTTP ones in playVideo and onResume.
	 */
	boolean isPlayUsingRtmp = true;
	/**
	 * Reported to the MediaController through onDisableMediaControlListener; true while an advert
	 * has not yet been closed.
	 */
	private boolean isMediaControllerDisabled = true;
	boolean isVideoCompleted = false;
	/**
	 * Set once the advert is closed or skipped; until then completion does not advance to the next
	 * episode and gallery taps are ignored.
	 */
	private boolean advertisementAlreadyClosed = false;
	private boolean webViewStartedLoad = false;
	private boolean isWaitingForClose = false;

	public VideoPlayerActivity() {
		int flag = 0;
		EXIT_DIALOG = flag++;
		CONTINUE_DIALOG = flag++;
		INTERNET_CONNECTION_DIALOG = flag++;
		PLAYBACK_ERROR_DIALOG = flag++;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Audio setup and the layout happen only when LibsChecker confirms the Vitamio libraries.
		if (LibsChecker.checkVitamioLibs(this)){

			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Captured before any saved volume is applied, so onPause can restore the level the
			// user had before playback.
			mDefaultVolumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            setContentView(R.layout.videoview);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();

        SHOW_AD = Device.getInstance(this).isEnabledAds();

		LoggerUtils.i("onResume VideoPlayer");

		stopUpdatePositionThread();

		// A parked item plus existing views means an earlier onPause left this instance ready, so
		// playback resumes in place; otherwise initAllParams builds everything from the intent,
		// including the wake lock acquired below.
		if (AndroidApplication.videoItem != null && mVideoView != null
				&& mMediaController != null) {

			initVideoViewListeners();

			// setUpVideoSettings needs the sliders bound by an earlier setVideoSettings call;
			// setVideoSettings then rebinds them and applies the preferences again.
			setUpVideoSettings();
			setVideoSettings();

			videoItem = AndroidApplication.videoItem;
			seriesItem = AndroidApplication.series;

			// The item is re-read from the database by videoIndex, replacing the parked copy just
			// assigned; the parked series is likewise replaced by the item's current series.
			AndroidApplication.getDataBase().openDB();
			videoItem = AndroidApplication.getDataBase().select(videoIndex);
			AndroidApplication.getDataBase().closeDB();

			isSerial = videoItem.isSerial();

			seriesItem = videoItem.getCurrentSeries();

			if (isSerial) {
				mVideoUrl = isPlayUsingRtmp ? seriesItem.getRtmpUrl()
						: seriesItem.getHttpUrl();
			} else {
				mVideoUrl = isPlayUsingRtmp ? videoItem.getRtmpUrl()
						: videoItem.getHttpUrl();
			}

			// On resume the advertisement is treated as already closed, so the advert is never
			// shown a second time, the controller is enabled straight away, and the content's
			// position is resumed and saved even when the pause came during an advert clip.
			mIsAdvertisementPlaying = false;
			advertisementAlreadyClosed = true;
			isMediaControllerDisabled = false;
			setVisibleAdvertisement(false);
			isShowAds = false;

			// startVideo is called directly with the content URL chosen above; with isShowAds
			// false it seeks to the stored position without the continue prompt.
			startVideo();

			updateCurrentPositionInBackground();

		} else {
			initAllParams();
		}

		// Released again in onPause.
		mWakeLock.acquire();

	}

	Thread updatePositionThread = null;

	/**
	 * Starts the position watcher only when no thread is referenced, so callers run
	 * stopUpdatePositionThread first to get a fresh one. The loop ends when
	 * isUpdatePositionStopped is set, when it sees isVideoCompleted, or right after it posts a
	 * restart.
	 */
	private void updateCurrentPositionInBackground() {
		if (updatePositionThread == null) {

			updatePositionThread = new Thread(new Runnable() {

				public void run() {
					long startTime = System.currentTimeMillis();

					LoggerUtils.i("start updateCurrentPositionInBackground");

					while (!isUpdatePositionStopped) {

						if (System.currentTimeMillis() - startTime > 1000) {
							startTime = System.currentTimeMillis();
						}

						// Tracking resumes once the player is where the seek put it or near the
						// start, e.g. after a seek to 30000, positions are ignored until
						// getCurrentPosition returns exactly 30000 or anything under 1000.
						if (!isUpdatePosition)
							isUpdatePosition = mCurrentPosition == mVideoView
									.getCurrentPosition()
									|| mVideoView.getCurrentPosition() < 1000;

						if (System.currentTimeMillis() - startTime > 1000) {
							startTime = System.currentTimeMillis();
						}

						long currentPosition = mVideoView.getCurrentPosition();

						// Normal progress: more than 1 ms left and the position moved, or a seek
						// or play press pending; the position is recorded only while tracking is
						// on.
						if ((mVideoView.getDuration() - currentPosition > 1 && mCurrentPosition != currentPosition)
								|| seekBarChanged) {

							if (isUpdatePosition)
								mCurrentPosition = currentPosition;

							seekBarChanged = false;
							isVideoCompleted = false;

						} else if (mVideoView.getDuration() - currentPosition < 2
								&& (currentPosition - mCurrentPosition) > 1000
								&& !seekBarChanged) {
							// Reached when under 2 ms remain and the position leapt more than 1000
							// ms past the last recorded one without a seek, e.g. duration 60000,
							// position 60000, mCurrentPosition 58500. The restart is posted to the
							// UI thread and this thread ends itself so the join in restartVideo
							// returns.
							LoggerUtils.i("runOnUiThread");

							runOnUiThread(new Runnable() {

								public void run() {
									restartVideo();
								}

							});

							isUpdatePositionStopped = true;
							break;
						}

						// Set by onCompletionListener; this watcher stops, and a later seek or
						// restart starts a new one.
						if (isVideoCompleted) {
							isUpdatePositionStopped = true;
							break;
						}
					}
					LoggerUtils.i("finish updateCurrentPositionInBackground");
				}
			});

			isUpdatePositionStopped = false;
			updatePositionThread.start();
		}
	}

	/**
	 * Resets the rate labels and, if a watcher is referenced, signals it and waits for it on the
	 * calling thread before dropping the reference. If the wait is interrupted the reference
	 * stays, and updateCurrentPositionInBackground then starts no new thread.
	 */
	private void stopUpdatePositionThread() {

		if (loadRateView != null) {
			loadRateView.setText("0%");
		}

		if (downloadRateView != null) {
			downloadRateView.setText("0 kb/s  ");
		}

		if (updatePositionThread != null) {
			isUpdatePositionStopped = true;

			try {
				updatePositionThread.join();

				updatePositionThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Marks completion for the watcher. On a normal end after the advert was closed, it stores the
	 * finished episode's time, asks videoItem for the series after the current RTMP path and, when
	 * there is one, points the paths, title and gallery at it and plays it with a new watcher.
	 * While the advert is unclosed nothing more happens here; closeListener starts the content. An
	 * error end asks about the connection instead.
	 */
	MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp, boolean isError) {
			
			isVideoCompleted = true;

			LoggerUtils.i("onCompletion: " + isVideoCompleted);

			if (!isError) {
				if (advertisementAlreadyClosed) {

					if (seriesItem != null) {
						// Times of 1000 ms or less are stored as 0.
						seriesItem.setCurrentTime(getCurrentVideoPosition());
					}

					if (videoItem != null) {
						seriesItem = videoItem.getNextSeries(mRtmpVideoPath);
					}

					if (seriesItem != null) {
						mMediaController.setFileName(getSeriesName());
						mRtmpVideoPath = seriesItem.getRtmpUrl();
						mHttpVideoPath = seriesItem.getHttpUrl();

						AndroidApplication.mCurrentSerials = mRtmpVideoPath;
						mVideoUrl = null;

						int seriesNumber = videoItem
								.getSeriesNumber(seriesItem.getRtmpUrl());

						if (seriesNumber > -1) {
							mGallery.setSelection(seriesNumber);
						}

						adapterGallery.notifyDataSetChanged();

						// The old watcher is joined before isVideoCompleted is cleared and a new
						// one is started for the next episode.
						stopUpdatePositionThread();
						isVideoCompleted = false;
						mVideoUrl = null;

						playVideo();

						updateCurrentPositionInBackground();
					}
				}

			} else {

				showInternetConnectionErrorDialog();

			}

		}
	};

	/**
	 * Ignored until the advert is closed. Saves the current episode's position, replaces
	 * seriesItem with the tapped one, marks the tapped cell as shown, and replays through
	 * playVideo with mVideoUrl cleared so the content path is taken.
	 */
	AdapterView.OnItemClickListener listenerGallerySerialItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (advertisementAlreadyClosed) {

				AdapterGallery adapter = (AdapterGallery) parent.getAdapter();
				LinearLayout linearIsShow = (LinearLayout) view
						.findViewById(R.id.linearIsShow);

				// Must run before seriesItem changes, or the position would be stored on the
				// tapped episode.
				saveCurrentTimePosition();

				seriesItem = adapter.getItem(position);

				if (seriesItem != null) {
					mMediaController.setFileName(getSeriesName());
					mRtmpVideoPath = seriesItem.getRtmpUrl();
					mHttpVideoPath = seriesItem.getHttpUrl();

					AndroidApplication.mCurrentSerials = mRtmpVideoPath;
					mVideoUrl = null;

					linearIsShow.setVisibility(View.VISIBLE);
					adapterGallery.notifyDataSetChanged();

					stopUpdatePositionThread();

					playVideo();

					updateCurrentPositionInBackground();
				}
			}
		}
	};

	/**
	 * Progress 0 to 100 maps to a window brightness of 0.0 to 1.0, e.g. 48 gives 0.48; the value
	 * is stored only when the drag ends.
	 */
	SeekBar.OnSeekBarChangeListener listenerBrightness = new SeekBar.OnSeekBarChangeListener() {


		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			onBrightnessSlide((float) progress / 100);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			putIntPreferences("curBrightnessValue", seekBar.getProgress());
		}
	};

	/**
	 * Applies each step to the music stream at once; progress runs from 0 to the stream maximum
	 * set in setVideoSettings and is stored only when the drag ends.
	 */
	SeekBar.OnSeekBarChangeListener listenerSoundSeekBar = new SeekBar.OnSeekBarChangeListener() {
		

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			LoggerUtils.i("Volume1: " + progress);
			onVolumeSlide(progress);

			LoggerUtils.i("Volume2: "
					+ getSharedPreferences(getPackageName(),
							Context.MODE_PRIVATE).getInt("currentVolume",
							mDefaultVolumeLevel));
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			putIntPreferences("currentVolume", seekBar.getProgress());

		}
	};

	/**
	 * Maps the checked button to an orientation constant, stores it and requests it; an unlisted
	 * id keeps the previous value.
	 */
	RadioGroup.OnCheckedChangeListener listenerOrientationGroup = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			switch (checkedId) {
			case R.id.auto:
				mUserOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				break;
			case R.id.portrait:
				mUserOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case R.id.landscape:
				mUserOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			}

			putIntPreferences("mUserOrientation", mUserOrientation);
			setRequestedOrientation(mUserOrientation);

			LoggerUtils.i("Orientation: " + getRequestedOrientation());
		}

	};

	/**
	 * Buttons 1 to 4 map to layout 0 to 3; the value is stored, then applied to the view if there
	 * is one.
	 */
	RadioGroup.OnCheckedChangeListener listenerFormatGroup = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			switch (checkedId) {
			case R.id.radioButton1:
				mLayout = 0;
				break;
			case R.id.radioButton2:
				mLayout = 1;
				break;
			case R.id.radioButton3:
				mLayout = 2;
				break;
			case R.id.radioButton4:
				mLayout = 3;
				break;
			}

			putIntPreferences("mLayout", mLayout);

			if (mVideoView != null) {
				mVideoView.setVideoLayout(mLayout, 0);
			}

		}
	};

	/**
	 * Hiding the controls also hides the system bars, the settings drawer and, for a serial, the
	 * episode gallery; onShown below shows the drawer and gallery again.
	 */
	MediaController.OnHiddenListener listenerMediaControllerHidden = new MediaController.OnHiddenListener() {
		public void onHidden() {
			hideSystemUiNavigation();

			if (videoItem.isSerial()) {
				mGallery.setVisibility(View.GONE);
			}

			mSlidingDrawer.setVisibility(View.GONE);
		}
	};

	MediaController.OnShownListener listenerMediaControllerShown = new MediaController.OnShownListener() {
		public void onShown() {
			if (videoItem.isSerial()) {
				mGallery.setVisibility(View.VISIBLE);
			}

			mSlidingDrawer.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Lets the controller ask whether to ignore input; see isMediaControllerDisabled.
	 */
	MediaController.OnDisableMediaControlListener onDisableMediaControlListener = new MediaController.OnDisableMediaControlListener() {
		public boolean isMediaControllerDisabled() {
			return isMediaControllerDisabled;
		}
	};

	/**
	 * The flag lets the continue dialog stop the failed playback before starting again.
	 */
	VideoView.OnCustomErrorListener onCustomErrorListener = new VideoView.OnCustomErrorListener() {
		public void onError(String errorMessage, String buttonName) {
			isPlayBackError = true;
			showMsgDialog(errorMessage, buttonName, null, PLAYBACK_ERROR_DIALOG);
		}
	};

	/**
	 * A seek records its target as mCurrentPosition and pauses tracking until the player gets
	 * there. After completion the seek replays the content: the target is saved, and isShowAds is
	 * raised only around playVideo so startVideo offers the continue dialog at that time instead
	 * of seeking silently; a new watcher follows.
	 */
	VideoView.OnSeekChanged onSeekBarChangeListener = new VideoView.OnSeekChanged() {
		public void seekChanged(long msec) {
			seekBarChanged = true;
			mCurrentPosition = msec;
			isUpdatePosition = false;

			if (isVideoCompleted) {

				LoggerUtils.i("mCurrentPosition: " + mCurrentPosition);

				saveCurrentTimePosition(mCurrentPosition);
				mVideoUrl = null;
				isShowAds = true;

				playVideo();

				isShowAds = false;
				updateCurrentPositionInBackground();
			}
		}
	};

	MediaController.CallBack callBack = new MediaController.CallBack() {
		public void onVideoPause() {

		}

		public void onVideoPlay() {

			// Playback beginning hides the buffering spinner that startVideo showed.
			relativeLayoutProgress.setVisibility(View.GONE);

		}
	};

	MediaController.OnPlayButtonClickListener onPlayButtonClickListener = new MediaController.OnPlayButtonClickListener() {
		public void onPlayButtonClicked(boolean isPlaying) {

			// The watcher treats this like a seek: the end-of-video branch is skipped for one pass
			// and tracking waits for the player to match mCurrentPosition or drop under 1000 ms.
			seekBarChanged = true;
			isUpdatePosition = false;

			// Pressing play after completion clears the followed and the stored position, as
			// saveCurrentTimePosition skips a value of 0, so the current video restarts from 0.
			if (isVideoCompleted) {
				mCurrentPosition = 0;
				videoItem.setCurrentTime(0);
				saveCurrentTimePosition(0);
				mVideoUrl = null;

				restartVideo();
				isVideoCompleted = false;

			}
		}
	};

	MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

		public void onPrepared(MediaPlayer mediaPlayer) {
			// Playback always starts at normal speed.
			mediaPlayer.setPlaybackSpeed(1.0f);
		}
	};

	/**
	 * Chooses what to play. A non-empty mVideoUrl is taken as an advertisement clip queued by
	 * setVisibleAdvertisement; otherwise the RTMP or HTTP content path becomes mVideoUrl, the
	 * chosen episode is recorded on videoItem, and startVideo plays it. An empty content path is
	 * only logged.
	 */
	private void playVideo() {
		LoggerUtils.i("playVideo");

		if (mVideoUrl != null && mVideoUrl.length() > 0) {

			mIsAdvertisementPlaying = true;
			LoggerUtils.i("startVideo 1");
			startVideo();

		} else {

			String videoUrl = isPlayUsingRtmp ? mRtmpVideoPath
					: mHttpVideoPath;
			LoggerUtils.i("VideoUrl:" + videoUrl);

			if (videoUrl != null && videoUrl.length() > 0) {

				mIsAdvertisementPlaying = false;
				mVideoUrl = videoUrl;

				if (seriesItem != null) {
					videoItem.setCurrentSeries(seriesItem);
				}

				LoggerUtils.i("startVideo 2");
				startVideo();

			} else {
				LoggerUtils.i("Video url is missing");
			}
		}
	}

	/**
	 * Shows the spinner, stops any playing stream, then picks the start point. Content with a
	 * stored time above 0, on the episode for a serial or on the item otherwise, gets the continue
	 * dialog, whose answers start playback, or a direct seek when isShowAds is false; advert clips
	 * and content without a stored time start at 0.
	 */
	private void startVideo() {
		LoggerUtils.i("startVideo");

		relativeLayoutProgress.setVisibility(View.VISIBLE);

		if (mVideoView != null && mVideoView.isPlaying()) {
			LoggerUtils.i("stopPlayback");
			mVideoView.stopPlayback();
		}

		LoggerUtils.i("isPlayAgainClicked: " + videoItem.getCurrentTime());
		if (!mIsAdvertisementPlaying
				&& ((videoItem != null
						&& !videoItem.isSerial()
						&& videoItem.getCurrentTime() > 0)
						|| (videoItem != null
								&& videoItem.isSerial()
								&& videoItem.getCurrentSeries() != null && videoItem
								.getCurrentSeries().getCurrentTime() > 0))) {
			

			if (isShowAds) {
				showMsgDialog(getString(R.string.dialog_continue_view)
						+ " "
						+ (videoItem.isSerial() ? videoItem.getCurrentSeries()
								.getFormattedCurrentTime() : videoItem
								.getFormattedCurrentTime()) + "?",
						getString(R.string.dialog_continue),
						getString(R.string.dialog_reset), CONTINUE_DIALOG);
			} else {
				startVideoFromPosition(videoItem.isSerial() ? videoItem
						.getCurrentSeries().getCurrentTime() : videoItem
						.getCurrentTime());
			}

		} else {
			LoggerUtils.i("Всё пропало!");
			startVideoFromPosition(0);
		}
	}
	
	/**
	 * Loads mVideoUrl, builds the title, attaches a newly built controller, then seeks. A serial's
	 * title is getSeriesName; a film's joins the Russian and English names with a slash, e.g.
	 * Russian A and English B give A/B, an empty Russian name gives just B, and an empty English
	 * name gives just A.
	 */
	private void startVideoFromPosition(long currentPosition) {
		Uri uri = Uri.parse(mVideoUrl);
		mVideoView.setVideoURI(uri);

		String name = "";
		String name_ru = "";
		String name_en = "";

		if (isSerial) {
			name_ru = getSeriesName();
		} else {
			name_ru = videoItem.getName_ru();
			name_en = videoItem.getName_en();
		}

		name = (name_ru != null && !name_ru.isEmpty()) ? name_ru : "";

		if (!name.isEmpty() && (name_en != null && !name_en.isEmpty())) {
			name += "/" + name_en;

		} else if (name.isEmpty()) {
			name = name_en;
		}

		// A new controller is made on every start, replacing the field and its listeners.
		mMediaController = initMediaController();
		mVideoView.setMediaController(mMediaController, name);

		mVideoView.seekTo(currentPosition);
		mVideoView.requestFocus();
	
	}

	/**
	 * Stops the watcher before saving so mCurrentPosition no longer changes, then parks videoItem
	 * and seriesItem in AndroidApplication for the resume path of onResume unless the exit dialog
	 * set backPressed. mVideoUrl is cleared so a later playVideo takes the content path, and the
	 * music volume returns to the level captured in onCreate.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		LoggerUtils.i("onPause VideoPlayer");

		stopUpdatePositionThread();

		if (mVideoView != null) {
			mVideoView.pause();
		}

		mWakeLock.release();

		saveCurrentTimePosition();

		if (!Device.isOnline(this)) {

			AndroidApplication.videoItem = backPressed ? null : videoItem;
			AndroidApplication.series = backPressed ? null : seriesItem;

			mVideoUrl = null;
		} else {

			AndroidApplication.videoItem = backPressed ? null : videoItem;
			AndroidApplication.series = backPressed ? null : seriesItem;

			mVideoUrl = null;
		}

		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}

		changeVolumeLevel(mDefaultVolumeLevel);
	}

	/**
	 * Clearing the parked items sends the next onResume through initAllParams; the drawer height
	 * is reapplied for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LoggerUtils.i("onConfigurationChanged");

		if (mVideoView != null) {
			mVideoView.setVideoLayout(mLayout, 0);
		}

		AndroidApplication.videoItem = null;
		AndroidApplication.series = null;

		super.onConfigurationChanged(newConfig);
		changeSettingsSliderDrawer();

	}

	/**
	 * Back never leaves directly; only the exit dialog's positive button finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		showMsgDialog(getString(R.string.video_player_exit_dialog),
				getString(R.string.dialog_yes), getString(R.string.dialog_no),
				EXIT_DIALOG);
	}

	/**
	 * The superclass handles the key first, so the system has already changed the volume; the
	 * slider is then moved to match, and its listener writes the same level back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = super.onKeyDown(keyCode, event);

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			mVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			soundSeekBar.setProgress(mVolume);
			break;
		}
		return onKeyDown;
	}

	/**
	 * Buffering start re-applies the saved layout, pauses with the spinner shown and blocks play
	 * and pause. Buffering end restarts playback and the controls; a closed advert has its
	 * container hidden, while an unclosed banner pauses the content again so it waits behind the
	 * banner. Every code returns true.
	 */
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:

			LoggerUtils.i("MEDIA_INFO_BUFFERING_START");

			setupVideoFormatSettings();

			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				relativeLayoutProgress.setVisibility(View.VISIBLE);
			}

			mMediaController.disablePlayPauseButton();
			break;

		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			LoggerUtils
					.i("MEDIA_INFO_BUFFERING_END:" + mVideoView.getCurrentPosition());

			mVideoView.start();
			mMediaController.enableMediaControl();

			if (advertisementAlreadyClosed) {
				setVisibleAdvertisement(false);
			} else if (advertisement.isBanner()) {
				mVideoView.pause();
			}

			relativeLayoutProgress.setVisibility(View.GONE);
			loadRateView.setText("0%");
			downloadRateView.setText("0 kb/s  ");

			break;

		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:

			LoggerUtils.i("MEDIA_INFO_DOWNLOAD_RATE_CHANGED");

			downloadRateView.setText("" + extra + "kb/s  ");
			break;
		}

		return true;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		loadRateView.setText(percent + "%");
	}

	/**
	 * Handles the positive button for the dialog kind in indexDialog; the literal cases are the
	 * constructor's 0 to 3.
	 */
	public void onMsgDialogPositiveClick(DialogFragment dialog) {
		switch (indexDialog) {
		case 0: // EXIT_DIALOG
			backPressed = true;
			dialog.dismiss();
			finish();
			break;
		case 1: // CONTINUE_DIALOG

			dialog.dismiss();

			stopUpdatePositionThread();

			if (isPlayBackError && mVideoView != null) {
				mVideoView.stopPlayback();
				isPlayBackError = false;
			}

			// For a serial this reads seriesItem, which onResume and initIntentExtras set to the
			// item's current series.
			if ((!videoItem.isSerial() && videoItem.getCurrentTime() > 0)
					|| (videoItem.isSerial() && seriesItem.getCurrentTime() > 0)) {
				startVideoFromPosition(videoItem.isSerial() ? seriesItem
						.getCurrentTime() : videoItem.getCurrentTime());
			} else {
				startVideoFromPosition(0);
			}

			updateCurrentPositionInBackground();
			break;

		case 2: // INTERNET_CONNECTION_DIALOG
			dialog.dismiss();

			// The check runs asynchronously; with a connection the content restarts, otherwise the
			// same dialog is shown again.
			new InternetConnectionChecker() {

				@Override
				public void internetConnectionCompleted(
						boolean isInternetConnectionExists) {

					if (isInternetConnectionExists) {
						restartVideo();
					} else {
						showMsgDialog(
								getString(R.string.dialog_internet_connection),
								getString(R.string.dialog_yes),
								getString(R.string.dialog_cancel),
								INTERNET_CONNECTION_DIALOG);
					}
				}

			}.execute();

			break;

		case 3: // PLAYBACK_ERROR_DIALOG
			dialog.dismiss();

			// Only a missing connection leads anywhere, to the connection dialog; with a
			// connection nothing further happens.
			new InternetConnectionChecker() {

				@Override
				public void internetConnectionCompleted(
						boolean isInternetConnectionExists) {

					if (!isInternetConnectionExists) {
						showInternetConnectionErrorDialog();
					}
				}

			}.execute();

			break;
		}

	}

	/**
	 * Reset in the continue dialog starts at 0 without clearing the stored time; a save after more
	 * than 1000 ms of play replaces it. Cancelling the connection dialog sets backPressed so
	 * onPause parks nothing, then finishes.
	 */
	public void onMsgDialogNegativeClick(DialogFragment dialog) {
		switch (indexDialog) {
		case 0: // EXIT_DIALOG
			dialog.dismiss();
			break;
		case 1: // CONTINUE_DIALOG
			dialog.dismiss();

			stopUpdatePositionThread();

			startVideoFromPosition(0);

			updateCurrentPositionInBackground();

			break;

		case 2: // INTERNET_CONNECTION_DIALOG
			backPressed = true;
			dialog.dismiss();
			finish();
			break;
		}

	}

	/**
	 * Hides the navigation and status bars on API 14 and above; lower versions keep their bars.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideSystemUiNavigation() {
		// This snippet hides the system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	/**
	 * Binds the volume and brightness sliders and their ranges, then applies the stored settings;
	 * it must run once before setUpVideoSettings can be called on its own.
	 */
	private void setVideoSettings() {
		soundSeekBar = (SeekBar) findViewById(R.id.soundSeekBar);
		soundSeekBar.setOnSeekBarChangeListener(listenerSoundSeekBar);
		soundSeekBar.setMax(mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

		brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeekBar);
		brightnessSeekBar.setMax(100);
		brightnessSeekBar.setOnSeekBarChangeListener(listenerBrightness);

		setUpVideoSettings();
	}

	private void setUpVideoSettings() {

		// Defaults to the volume captured in onCreate. Setting the slider also fires its listener,
		// which applies the same level.
		mVolume = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
				.getInt("currentVolume", mDefaultVolumeLevel);

		LoggerUtils.i("Volume: " + mVolume);

		soundSeekBar.setProgress(mVolume);
		changeVolumeLevel(mVolume);

		setupBrightness();

		setupOrientationSettings();
	}

	/**
	 * Checks the radio button for the stored layout, default 1, when it differs from mLayout; the
	 * check fires listenerFormatGroup, which applies the layout. The buttons must sit in the group
	 * in the order of their layout index.
	 */
	private void setupVideoFormatSettings() {

		int localLayout = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE).getInt("mLayout", 1);

		LoggerUtils.i("localLayout: " + localLayout + " | mLayout: " + mLayout
				+ " | formatGroup is null? " + (formatGroup == null));

		if (localLayout != mLayout && formatGroup != null) {

			mLayout = localLayout;

			if (mLayout < formatGroup.getChildCount()) {
				View view = formatGroup.getChildAt(mLayout);
				if (view instanceof RadioButton) {
					((RadioButton) view).setChecked(true);
				}
			}
		}
	}

	/**
	 * Requests the stored orientation, default sensor, and checks its button: child 0 for sensor
	 * or any other value, 1 for portrait, 2 for landscape, so the group needs at least three
	 * children.
	 */
	private void setupOrientationSettings() {

		mUserOrientation = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE).getInt("mUserOrientation",
				ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setRequestedOrientation(mUserOrientation);

		if (orientationGroup != null && orientationGroup.getChildCount() > 2) {
			int index = 0;
			if (mUserOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				index = 1;
			} else if (mUserOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				index = 2;
			}

			RadioButton radioButton = (RadioButton) orientationGroup
					.getChildAt(index);

			if (radioButton != null) {
				radioButton.setChecked(true);
			}
		}
	}

	/**
	 * Without a stored slider value, the system brightness is mapped to 0 to 100 by (value - 30) *
	 * 100 / 225, e.g. 255 gives 100 and the fallback 140 gives 48 after integer division; the
	 * result sets both the slider and the window brightness.
	 */
	private void setupBrightness() {
		int curBrightnessValue = 140;
		try {
			curBrightnessValue = android.provider.Settings.System.getInt(
					getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
			LoggerUtils.i("CurBrightnessValue:" + curBrightnessValue);
		} catch (Settings.SettingNotFoundException ex) {
			LoggerUtils.e("" + ex.getMessage());
		}

		int userBrightness = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE).getInt("curBrightnessValue", -1);

		if (userBrightness == -1)
			userBrightness = ((curBrightnessValue - 30) * 100) / 225;

		brightnessSeekBar.setProgress(userBrightness);
		onBrightnessSlide((float) userBrightness / 100);
	}

	/**
	 * Builds a controller bound to this activity's callbacks; it also stores it in
	 * mMediaController, which callers assign again.
	 */
	private MediaController initMediaController() {
		mMediaController = new MediaController(this, callBack);
		mMediaController.setOnPlayButtonClickListener(onPlayButtonClickListener);
		mMediaController.setOnHiddenListener(listenerMediaControllerHidden);
		mMediaController.setOnShownListener(listenerMediaControllerShown);
		mMediaController
				.setOnDisableMediaControlListener(onDisableMediaControlListener);

		return mMediaController;
	}

	/**
	 * Binds views and listeners. videoItem and seriesItem must already be loaded by
	 * initIntentExtras; the advert and progress views bound last are needed by
	 * setVisibleAdvertisement and startVideo, which initAllParams calls afterwards.
	 */
	private void initLayoutParams() {

		mDevice = Device.getInstance(this);

		if (mWakeLock == null) {
			mWakeLock = new WakeLocker(getApplicationContext());
		}

		mGallery = (Gallery) findViewById(R.id.gallery);
		mSlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		// Needs mDevice, set at the top of this method.
		changeSettingsSliderDrawer();

		orientationGroup = (RadioGroup) findViewById(R.id.orientationGroup);
		orientationGroup.setOnCheckedChangeListener(listenerOrientationGroup);

		formatGroup = (RadioGroup) findViewById(R.id.formatGroup);
		formatGroup.setOnCheckedChangeListener(listenerFormatGroup);

		mVideoView = (VideoView) findViewById(R.id.buffer);

		initVideoViewListeners();

		mMediaController = initMediaController();

		// The series of every season in order, as getSeriesNumber counts them, feed the gallery.
		if (videoItem.isSerial()) {

			ArrayList<Series> allSeries = new ArrayList<Series>();
			for (ArrayList<Series> season : videoItem.getSeasons()) allSeries.addAll(season);
			adapterGallery = new AdapterGallery(getApplicationContext(),
					R.layout.item_gallery, allSeries);

			mGallery.setAdapter(adapterGallery);
			mGallery.setOnItemClickListener(listenerGallerySerialItem);

			// Selects the current episode's index in the flattened list; -1 means it was not found
			// and the selection is left alone.
			int seriesNumber = videoItem.getSeriesNumber(seriesItem
					.getRtmpUrl());

			if (seriesNumber > -1) {
				mGallery.setSelection(seriesNumber);
			}
		}

		initAdventLayoutParams();
		initProgressBarLayoutParams();
	}

	/**
	 * commit writes to storage before returning.
	 */
	private void putIntPreferences(String key, int value) {
		SharedPreferences.Editor editor = getSharedPreferences(getPackageName(),
				MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	private void putBooleanPreferences(String key, boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences(getPackageName(),
				MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	private void initProgressBarLayoutParams() {

		relativeLayoutProgress = (RelativeLayout) findViewById(R.id.progress_layout);
		relativeLayoutProgress.setVisibility(View.GONE);

		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);

	}

	/**
	 * The close icon stays hidden until waitForClose fills the bar, which runs from 0 to
	 * MAX_VERTICAL_PROGRESS.
	 */
	private void initAdventLayoutParams() {

		LinearLayout rightVerticalProgressLayout = (LinearLayout) findViewById(R.id.rightVerticalProgressLinear);
		rightProgressBar = (VerticalDottedProgressBar) rightVerticalProgressLayout
				.findViewById(R.id.progress);
		rightProgressBar.setMax(MAX_VERTICAL_PROGRESS);

		advertContainer = (LinearLayout) findViewById(R.id.adContainer);
		advertWebView = (WebView) findViewById(R.id.adWebView);

		rightImgCloseAdvert = (ImageView) rightVerticalProgressLayout
				.findViewById(R.id.closeAdvert);
		rightImgCloseAdvert.setOnClickListener(closeListener);
		rightImgCloseAdvert.setVisibility(View.GONE);
	}

	/**
	 * Reads the URLs, serial flag, database index and ad flag from the intent, then loads the
	 * item. A missing HTTP URL becomes empty so playVideo rejects it by length; a missing index is
	 * -1; isShowAds can only go from true to false here.
	 */
	private void initIntentExtras() {

		Intent intent = getIntent();

		if (intent != null) {

			mRtmpVideoPath = intent.getStringExtra("RtmpUrl");
			mHttpVideoPath = intent.getStringExtra("HttpUrl");
			mHttpVideoPath = (mHttpVideoPath == null) ? "" : mHttpVideoPath;

			isSerial = intent.getBooleanExtra("SERIAL", false);
			videoIndex = intent.getLongExtra("videoIndex", -1);
			isShowAds = isShowAds ? intent.getBooleanExtra("isShowAds", true)
					: false;

			AndroidApplication.getDataBase().openDB();
			videoItem = AndroidApplication.getDataBase().select(videoIndex);
			AndroidApplication.getDataBase().closeDB();

			seriesItem = videoItem.getCurrentSeries();

			// mCurrentPosition is non-zero only when this instance played before, as when
			// initAllParams runs again after a configuration change; that position then overrides
			// the stored one.
			if (mCurrentPosition != 0) {
				if (isSerial) {
					seriesItem.setCurrentTime(mCurrentPosition);
				} else {
					videoItem.setCurrentTime(mCurrentPosition);
				}

			}
		}
	}

	/**
	 * Builds the episode title as the episode's Russian name, a period and the video's names, e.g.
	 * episode Ep 1, Russian Show and English Series give Ep 1. Show / Series; without an English
	 * name the video part is just the Russian name, and with no video name only the episode name
	 * remains.
	 */
	private String getSeriesName() {
		String videoName = videoItem.getName_en();
		videoName = (videoName != null && !videoName.isEmpty()) ? (videoItem
				.getName_ru() + " / " + videoName) : (videoItem.getName_ru());

		return (videoName != null && !videoName.isEmpty()) ? (seriesItem.getName_ru()
				+ ". " + videoName) : seriesItem.getName_ru();
	}

	/**
	 * Parks the items so onResume can resume them, stops the watcher, and asks whether to retry.
	 */
	private void showInternetConnectionErrorDialog() {
		AndroidApplication.videoItem = videoItem;
		AndroidApplication.series = seriesItem;

		stopUpdatePositionThread();

		showMsgDialog(getString(R.string.dialog_internet_connection),
				getString(R.string.dialog_yes), getString(R.string.dialog_cancel),
				INTERNET_CONNECTION_DIALOG);
	}

	/**
	 * indexDialog is set before showing, so it changes even if show throws; the dialog cannot be
	 * dismissed with back or an outside tap, leaving only its buttons.
	 */
	private void showMsgDialog(String message, String namePositiveBtn,
			String nameNegativeBtn, int indexDialog) {
		this.indexDialog = indexDialog;
		DialogFragment dialogFragment = new MessageDialog(getResources()
				.getString(R.string.app_name), message, namePositiveBtn,
				nameNegativeBtn);

		dialogFragment.setCancelable(false);

		try {

			dialogFragment.show(getSupportFragmentManager(),
					"MessageVPDialogFragment");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This saves the position, then replays the content without the continue prompt. It may be
	 * called from the watcher thread's runnable, whose thread has ended itself: the join here
	 * clears it, and a new watcher follows the replay.
	 */
	private void restartVideo() {

		LoggerUtils.i("restartVideo");

		if (mVideoView != null)
			mVideoView.stopPlayback();

		saveCurrentTimePosition();

		isShowAds = false;
		mVideoUrl = null;

		// Parked items keep a following onResume on its resume path.
		AndroidApplication.series = isSerial ? seriesItem : null;
		AndroidApplication.videoItem = videoItem;
		stopUpdatePositionThread();

		playVideo();

		isVideoCompleted = false;
		updateCurrentPositionInBackground();
	}

	/**
	 * Fixes the settings drawer at 270 dp tall and full width; mDevice must be set.
	 */
	private void changeSettingsSliderDrawer() {

		float height = mDevice.convertDpToPixel(270);

		mSlidingDrawer.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, (int) height));

	}

	/**
	 * Called by initLayoutParams and again by onResume's resume path; the player listeners are
	 * fields, so repeated calls attach the same objects.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initVideoViewListeners() {

		mVideoView.setOnSeekChanged(onSeekBarChangeListener);
		mVideoView.setOnCompletionListener(onCompletionListener);
		mVideoView.setOnCustomErrorListener(onCustomErrorListener);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setOnPreparedListener(onPreparedListener);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Set a listener to receive callbacks when the visibility of the
			// system bars changes.
			getWindow()
					.getDecorView()
					.setOnSystemUiVisibilityChangeListener(
							new View.OnSystemUiVisibilityChangeListener() {

								public void onSystemUiVisibilityChange(
										int visibility) {
									// Sync the on-screen controls with the
									// visibility of the navigation bar.
									if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
										// The navigation is being shown.
										mMediaController.show();
									} else {
										// The navigation is being hidden.
										mMediaController.hide();
									}
								}
							});
		}
	}

	/**
	 * Full setup from the intent. Order matters: items before views, views before the advert, and
	 * the advert before playVideo, since a clip advert puts its URL in mVideoUrl and makes
	 * playVideo play it first. The sliders are bound after playback starts, then the watcher
	 * starts.
	 */
	private void initAllParams() {
		LoggerUtils.i("init params");

		AndroidApplication.videoItem = null;
		AndroidApplication.series = null;

		initIntentExtras();
		initLayoutParams();

		// With ads off the advert counts as closed and the controls are live from the start;
		// otherwise they stay disabled until closeListener runs. The advert object is created here
		// even when hidden.
		advertisementAlreadyClosed = !isShowAds;
		isMediaControllerDisabled = !advertisementAlreadyClosed;
		setVisibleAdvertisement(SHOW_AD && isShowAds);

		playVideo();

		setVideoSettings();
		updateCurrentPositionInBackground();
	}

	/**
	 * Positions of 1000 ms or less count as 0, e.g. 800 gives 0 and 1500 gives 1500, so a start
	 * that barely played does not overwrite a stored time.
	 */
	private long getCurrentVideoPosition() {
		return mCurrentPosition > 1000 ? mCurrentPosition : 0;
	}

	private void saveCurrentTimePosition() {
		saveCurrentTimePosition(getCurrentVideoPosition());
	}

	/**
	 * Does nothing while an advert clip plays. A zero ms is not stored, yet the record is still
	 * written: for a serial the episode is set as current, then the item goes to the database at
	 * videoIndex and to the application.
	 */
	private void saveCurrentTimePosition(long ms) {
		if (!mIsAdvertisementPlaying) {

			if (videoItem != null && seriesItem != null
					&& videoItem.isSerial()) {

				if (ms != 0)
					seriesItem.setCurrentTime(ms);

				videoItem.setCurrentSeries(seriesItem);

			} else if (videoItem != null && !videoItem.isSerial()
					&& ms != 0) {
				videoItem.setCurrentTime(ms);
			}

			DBHelper.updateVideo(videoItem, videoIndex);
			((AndroidApplication) getApplication())
					.setCurrentVideoItem(videoItem);
		}
	}

	private void onVolumeSlide(int progress) {
		mVolume = progress;
		changeVolumeLevel(mVolume);
	}

	/**
	 * Flags 0 sets the level without showing the system volume panel.
	 */
	private void changeVolumeLevel(int volumeLevel) {
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
	}

	/**
	 * Changes only this window's brightness, as a fraction from 0.0 to 1.0, not the system
	 * setting.
	 */
	private void onBrightnessSlide(float percent) {

		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		lpa.screenBrightness = percent;
		getWindow().setAttributes(lpa);

	}

	/**
	 * Creates the advert on first use, whether shown or not. Showing a banner reveals the web
	 * view; showing a clip hides it and queues the clip URL in mVideoUrl for the next playVideo.
	 * Either way play and pause are blocked, and the close icon returns if the countdown already
	 * finished.
	 */
	private void setVisibleAdvertisement(boolean isShow) {

		if (advertisement == null) {
			createAdvert();
		}

		advertContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);

		if (isShow) {

			if (advertisement.isBanner()) {
				advertWebView.setVisibility(View.VISIBLE);
				mMediaController.disablePlayPauseButton();

			} else if (advertisement.isClip()) {
				mMediaController.disablePlayPauseButton();
				advertWebView.setVisibility(View.GONE);
				mVideoUrl = advertisement.getHttpSrc();
			}

			if (rightProgressBar.getProgress() == MAX_VERTICAL_PROGRESS) {
				rightImgCloseAdvert.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The advert comes from the episode for a serial, otherwise from the item; its URL is loaded
	 * in the web view for clips as well as banners.
	 */
	private void createAdvert() {

		if (isSerial) {
			advertisement = seriesItem.getAdvertisement();
		} else {
			advertisement = videoItem.getAdvertisement();
		}

		addAdvertisement(advertisement.getHttpSrc());
	}

	/**
	 * Fits the page to the screen with a wide viewport, overview mode and scale 1, enables
	 * JavaScript and zoom, reads pages without a declared charset as windows-1251, then loads the
	 * URL. webViewCallBack, passed to the client, starts the close countdown.
	 */
	private void addAdvertisement(String data) {
		LoggerUtils.i("Advert url:" + data);

		WebSettings settings = advertWebView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("windows-1251");
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setPluginState(WebSettings.PluginState.ON);

		advertWebView.setInitialScale(1);

		advertWebView.setBackgroundColor(getResources()
						.getColor(R.color.white));

		advertWebView.setWebChromeClient(new AdWebChromeClient(
				chromeClientCallBack));

		advertWebView.setWebViewClient(new AdWebViewClient(webViewCallBack));

		advertWebView.loadUrl(data);
	}

	/**
	 * Fills the bar from startValue to MAX_VERTICAL_PROGRESS over TIME_BEFORE_CLOSE_AD on a new
	 * thread, posting a value about every 100 ms, e.g. from 50 after 2500 ms it shows 50 + 0.5 *
	 * 50 = 75; at the end it sets the maximum and shows the close icon.
	 */
	private void waitForClose(final int startValue,
			final VerticalDottedProgressBar progressBar) {
		new Thread(new Runnable() {

			public void run() {

				long start = System.currentTimeMillis();
				// Array so that the UI runnable can read the current value
				final long[] spentTime = new long[1];

				while ((spentTime[0] = (System.currentTimeMillis() - start)) <= TIME_BEFORE_CLOSE_AD) {

					runOnUiThread(new Runnable() {

						public void run() {
							progressBar.setProgress(startValue
									+ (int) (((float) spentTime[0] / TIME_BEFORE_CLOSE_AD) * (MAX_VERTICAL_PROGRESS - startValue)));
						}
					});

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				runOnUiThread(new Runnable() {

					public void run() {
						progressBar.setProgress(MAX_VERTICAL_PROGRESS);
						rightImgCloseAdvert.setVisibility(View.VISIBLE);
					}
				});

			}
		}).start();
	}

	AdWebChromeClient.ChromeClientCallBack chromeClientCallBack = new AdWebChromeClient.ChromeClientCallBack() {
		public void onProgressChanged(WebView view, int progress) {}
	};

	AdWebViewClient.WebViewCallBack webViewCallBack = new AdWebViewClient.WebViewCallBack() {
		// While webViewStartedLoad is false, each page start marks isWaitingForClose and starts a
		// countdown from the bar's current value.
		public void onPageStarted() {

			new Thread(new Runnable() {
				public void run() {
					if (!webViewStartedLoad) {
						isWaitingForClose = true;
						waitForClose(rightProgressBar.getProgress(),
								rightProgressBar);
					}
				}
			}).start();

		}

		// A clip starts a countdown from 0 on every page finish; a banner starts one from 50 only
		// if loading had started and no countdown is waiting.
		public void onPageFinished() {

			if (!advertisement.isBanner()
					|| (webViewStartedLoad && !isWaitingForClose)) {
				waitForClose(advertisement.isBanner() ? 50 : 0,
						rightProgressBar);
			}
		}
	};

	/**
	 * Closing a banner resumes the content paused behind it unless it is buffering or playing.
	 * Closing a clip stops it and clears mVideoUrl so playVideo moves to the content. The
	 * controller is shown when the system bars are visible, then the controls are enabled and the
	 * advert hidden.
	 */
	View.OnClickListener closeListener = new View.OnClickListener() {

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onClick(View v) {

			if (advertisement.isBanner()) {
				if (!mVideoView.isBuffering() && !mVideoView.isPlaying()) {
					mVideoView.start();
				}

				rightImgCloseAdvert.setVisibility(View.GONE);
			} else {
				mVideoView.stopPlayback();
				mVideoUrl = null;

				playVideo();
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
					&& getWindow().getDecorView().getSystemUiVisibility() == 0) {
				mMediaController.show();
			}

			advertisementAlreadyClosed = true;
			isMediaControllerDisabled = false;
			setVisibleAdvertisement(false);

		}
	};
}
