/*
 * Shows the details screen for the video item the application currently holds. On each resume it
 * reloads that item from the database, fills the text fields, ratings and pictures, and for
 * serials builds a gallery of every episode across all seasons. Every play action first stores its
 * path in currentPlayIndex and the chosen HTTP address in httpUrl. A non-empty address opens a
 * player-choice dialog, whose buttons later resume that path or hand off to AdvertisementActivity;
 * otherwise playback starts at once. Playback marks the item viewed, saves it through
 * DBHelper.recentVideoItem and starts VideoPlayerActivity with the stream addresses and the
 * returned row id.
 */
package ru.elrivo.tv.five.online;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;

import java.util.ArrayList;

import ru.elrivo.tv.five.online.adapter.AdapterGalleryDetails;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.Advertisement;
import ru.elrivo.tv.five.online.item.Series;
import ru.elrivo.tv.five.online.item.VideoItem;
import ru.elrivo.tv.five.online.sql.DBHelper;
import ru.elrivo.tv.five.online.utils.LoggerUtils;


/**
 * Uses members inherited from BaseActivity rather than declared here: app, indexDialog,
 * isDialogOpened, the dialog index constants, showMsgDialog, showWarningDialog, showView and the
 * init hook that onResume calls.
 */
public class DetailsActivity extends BaseActivity {

    /**
     * Play paths that the player-choice dialog can resume. Each click handler sets
     * currentPlayIndex before it may show the dialog, and play() switches on it once the positive
     * button is pressed.
     */
    private static final int PLAY_VIDEO = 0;
    private static final int PLAY_NECESSARY_SERIES = 1;
    private static final int PLAY_CURRENT_SERIES = 2;
    private int currentPlayIndex = PLAY_VIDEO;
    private Gallery gallery;
    private AdapterGalleryDetails adapterGallery;
    private ImageView img5tv5;
    private RelativeLayout relativeLoadingProgress;
    private RelativeLayout mainRelativeLayout;
    private LinearLayout linearLayoutCurrentTime;
    /**
     * While true, dispatchTouchEvent drops every touch. showActionProgressBar keeps this flag in
     * step with the loading overlay.
     */
    boolean isLayputDisabled = false; // To disable/enable Layout

    private LinearLayout linearControl; // линейный веретка управления просмотром
    /**
     * Last-watched episode as stored with the item. init reloads it on every resume, and the
     * last-series button plays it.
     */
    private Series currentSeries;
    /**
     * Episode the gallery last reported as selected, which the play button starts. It stays null
     * until onItemSelectedListener has run at least once.
     */
    private Series selectedSeries;

    private boolean isSerial; // Показатель сериала (или нет)
    private VideoItem videoItem;
    private ActionBar actionBar;
    private LinearLayout galleryLayout;

    private TextView detailsNameRu;
    private TextView detailsNameEn;
    private ImageView detailsImageView;
    private TextView detailsGenre;
    private TextView detailsCountry;
    private TextView detailsDirector;
    private TextView detailsTranslate;
    private TextView detailsTime;
    private TextView detailsAdded;
    private TextView detailsDescription;
    private RelativeLayout progressBar;
    private LinearLayout wrapperLayout;

    private ImageView playVideoImage;
    private ImageView playImageView;
    private Button playBtn;
    private Button mLastSeriesBtn;
    private RatingBar userRatingBar;
    private RatingBar imdbRatingBar;
    private ImageView favoriteImage;
    private TextView currentTime;

    private WebView webView;

    /**
     * HTTP address of whatever the user last tried to play. The negative dialog button forwards it
     * to AdvertisementActivity, or shows an error toast when it is empty.
     */
    private String httpUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // The ad SDK is configured, asked to cache and then to show an ad on every creation of the
        // screen. Its callbacks arrive through adBuddizDelegate.
        AdBuddiz.setPublisherKey(getString(R.string.adbuddizAppId));
        AdBuddiz.setDelegate(adBuddizDelegate);
        // The WebView is looked up only here, not in init, and gets JavaScript enabled so that the
        // page loaded in didShowAd can run scripts.
        if (webView == null) {
            webView = (WebView) findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
        }
        AdBuddiz.cacheAds(this); //3-cache
        AdBuddiz.showAd(this); //3-show

    }

    /**
     * Only didShowAd does any work: each time an ad is shown, the WebView loads a fixed page. The
     * other callbacks are left empty.
     */
    AdBuddizDelegate adBuddizDelegate = new AdBuddizDelegate() {

        @Override
        public void didCacheAd() {
            // Called when an ad has been successfully downloaded to the device's cache.
        }

        @Override
        public void didShowAd() {
            webView.loadUrl("http://cinema-ads.example/online-cinema/adbuddiz/show.html");
        }

        @Override
        public void didFailToShowAd(AdBuddizError error) {
            // Called when an ad failed to show.
        }

        @Override
        public void didClick() {
            // user has clicked on the ad, her AppStore / PlayStore app has launched.
        }

        @Override
        public void didHideAd() {
            // Called when an ad disappeared.
        }
    };

    /**
     * Shows or hides the wrapper and the loading overlay together and records the state, so
     * touches stay blocked exactly while the overlay is up. Each player launch calls it with true
     * just before starting the player, and onResume ends with false, which is how the screen
     * unlocks when the user comes back from the player.
     */
    private void showActionProgressBar(boolean isShow) {
        wrapperLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        relativeLoadingProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
        isLayputDisabled = isShow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super consumes the event before any view can receive it.
        if (isLayputDisabled) {
            return true;
        }
        super.dispatchTouchEvent(ev);
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is swapped by hand on rotation. Because setContentView replaces every view,
        // onResume is run again below to re-find views, re-bind listeners and refill the data. Any
        // orientation other than landscape or portrait keeps the current layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_details_landscape);
            LoggerUtils.i("Details ORIENTATION_LANDSCAPE");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_details_portrait);
            LoggerUtils.i("Details ORIENTATION_PORTRAIT");
        }
        onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerUtils.i("Details onResume ");
        AndroidApplication.isBackEnabled = true;
        // Without a current item there is nothing to show, so the screen closes instead of running
        // the setup steps.
        if (app.getCurrentVideoItem() == null) {
            finish();
            return;
        }
        // Order matters. init loads videoItem and isSerial, which every later step reads.
        // initDetails finds playVideoImage before setParametrsVideo binds it, and finds the text
        // views before setParameterDetails writes into them.
        init();
        initDetails(); // Инициализация всех данных на странице
        setParametrsVideo();
        setParameterDetails(); // установка всех данных
        settingsGallery();
        setActionBarSettings(); // Настройка ActionBar
        // Clears the touch lock that any player launch set before leaving this screen.
        showActionProgressBar(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // Метод выполняющий нажатие на кнопку Back главной навигационной панели
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelectedBackHome = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                isSelectedBackHome = true;
                onBackPressed();
                break;
            default:
                isSelectedBackHome = super.onOptionsItemSelected(item);
                break;
        }
        return isSelectedBackHome;
    }

    // Обработчик кнопки Назад
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The application-wide current series is reset when leaving the details screen.
        app.setCurrentSeries(null);
        finish();
    }

    @Override
    public void onMsgDialogPositiveClick(DialogFragment dialog) {
        // Positive button. For server or connection errors it retries by rerunning the whole
        // onResume setup. For the player choice it plays in the app's own player through play().
        // Any other dialog simply unlocks the screen.
        switch (indexDialog) {
            case SERVER_ERROR_DIALOG: {
                dialog.dismiss();
                isDialogOpened = false;
                onResume();
                break;
            }
            case INTERNET_CONNECTION_DIALOG: {
                dialog.dismiss();
                isDialogOpened = false;
                onResume();
                break;
            }
            case CHOOSE_PLAYER_DIALOG: {
                play();
                dialog.dismiss();
                isDialogOpened = false;
                break;
            }
            default: {
                dialog.dismiss();
                isDialogOpened = false;
                showActionProgressBar(false);
                break;
            }
        }
    }

    private void play() {
        // Resumes the path recorded by the last click. PLAY_NECESSARY_SERIES reads its episode
        // back from app.getCurrentSeries(), which clickOnChildGallery stored before the dialog
        // opened. PLAY_CURRENT_SERIES plays the field currentSeries.
        switch (currentPlayIndex) {
            case PLAY_VIDEO:
                clickOnPlay();
                break;
            case PLAY_NECESSARY_SERIES:
                playSeries(videoItem, app.getCurrentSeries(), true);
                break;
            case PLAY_CURRENT_SERIES:
                playLastSeries();
                break;
        }
    }

    // Разбираемся с негативным ответом пользователя при показе диалога
    @Override
    public void onMsgDialogNegativeClick(DialogFragment dialog) {
        // Negative button. Error dialogs close the whole screen. For the player choice, an empty
        // httpUrl shows an error toast; otherwise the address goes to the advertisement screen.
        switch (indexDialog) {
            case SERVER_ERROR_DIALOG: {
                dialog.dismiss();
                isDialogOpened = false;
                finish();
                break;
            }
            case INTERNET_CONNECTION_DIALOG: {
                dialog.dismiss();
                isDialogOpened = false;
                finish();
                break;
            }
            case CHOOSE_PLAYER_DIALOG: {
                if (httpUrl == null || httpUrl.length() == 0) {
                    Toast.makeText(this, getString(R.string.other_player_error), Toast.LENGTH_LONG).show();
                } else {
                    startAdvertisementActivity();
                }
                dialog.dismiss();
                break;
            }
            default: {
                dialog.dismiss();
                showActionProgressBar(false);
                break;
            }
        }

    }

    /**
     * Marks the item viewed and saves it before the hand-off, so the recent list shows it even
     * though the app's own player is not used. videoItem must carry an Advertisement, whose banner
     * flag and source are passed along with httpUrl.
     */
    private void startAdvertisementActivity() {
        videoItem.setViewed(true);
        DBHelper.recentVideoItem(videoItem); // добавляем запись в таблицу(если нужно)
        Intent intent = new Intent(this, AdvertisementActivity.class);
        Advertisement advertisement = videoItem.getAdvertisement();
        intent.putExtra("type_advertisement", advertisement.isBanner());
        intent.putExtra("http_advertisement", advertisement.getHttpSrc());

        intent.putExtra("http_choose_player", httpUrl);
        startActivity(intent);
    }

    /* Настройка галереи */
    private void settingsGallery() {

        // Настраиваем если это сериал (Если нет то скрываем галерею)
        if (isSerial) {

            // The series of every season in order, as getSeriesNumber counts them; the selection
            // listener below indexes the same list, so the two must stay in step.
            ArrayList<Series> data = new ArrayList<Series>(); // Получили серии
            // Flattens the seasons in order. For example, seasons of 3 and 2 episodes give a list
            // of 5, where the third episode of season one is index 2 and the first of season two
            // is index 3.
            for (ArrayList<Series> season : videoItem.getSeasons()) data.addAll(season);
            adapterGallery = new AdapterGalleryDetails(this, R.layout.item_gallery_details, data);
            gallery.setAdapter(adapterGallery);
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // A tap plays the tapped episode right away, through the choice dialog when it
                    // has an HTTP address. A selection only marks an episode for the play button.
                    AdapterGalleryDetails adapter = (AdapterGalleryDetails) parent
                            .getAdapter();
                    // Запишем в глобальную переменную который текущий сериал
                    Series currentSeries = (Series) adapter.getItem(position);
                    app.setCurrentSeries(currentSeries);
                    clickOnChildGallery(currentSeries);

                }
            });

            gallery.setOnItemSelectedListener(onItemSelectedListener);

            // The last-watched episode's RTMP address, or an empty string when there is none,
            // becomes both the playing and the selected address before the gallery position is
            // restored.
            AndroidApplication.mCurrentSerials = (currentSeries == null) ? "" : currentSeries.getRtmpUrl();
            if (isSerial) {
                AndroidApplication.mCurrentSelectedSerials = AndroidApplication.mCurrentSerials;
            }
            int index = videoItem.getSeriesNumber(AndroidApplication.mCurrentSerials);
            // Only a non-negative index moves the gallery. Moving it lets the gallery report the
            // selection, which in turn fills selectedSeries.
            if (index > -1) {
                gallery.setSelection(index);
            }


        } else {
            // Films have no episodes, so both the gallery and its container are hidden.
            showView(gallery, false);
            showView(galleryLayout, false);
        }

    }

    // inits Details
    private void initDetails() {
        // Views are looked up again on every resume because onConfigurationChanged replaces the
        // whole layout.
        detailsNameRu = (TextView) findViewById(R.id.detailsVideoNameRu);
        detailsNameEn = (TextView) findViewById(R.id.detailsVideoNameEn);
        detailsImageView = (ImageView) findViewById(R.id.detailsVideoImage);
        detailsGenre = (TextView) findViewById(R.id.detailsVideoGenre);
        detailsCountry = (TextView) findViewById(R.id.detailsVideoCountry);
        detailsDirector = (TextView) findViewById(R.id.detailsVideoDirector);
        detailsTime = (TextView) findViewById(R.id.detailsVideoTime);
        detailsTranslate = (TextView) findViewById(R.id.detailsVideoTranslate);
        detailsAdded = (TextView) findViewById(R.id.detailsVideoAdded);
        detailsDescription = (TextView) findViewById(R.id.detailsVideoDescription);
        progressBar = (RelativeLayout) findViewById(R.id.progress_details);
        playVideoImage = (ImageView) findViewById(R.id.playVideo);
        // Serials hide the single play area. They are played from the gallery or the last-series
        // button instead.
        if (isSerial) {
            RelativeLayout playLayout = (RelativeLayout) findViewById(R.id.playLayout);
            playLayout.setVisibility(View.GONE);
        }

        // One set of options serves both image loads. It shows the empty drawable for a missing or
        // failed URL and clears the view before loading. It uses exact scaling and RGB_565, which
        // takes 2 bytes per pixel against 4 for ARGB_8888, follows EXIF orientation and fades in
        // over 300 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty)//Выводим картинку по умолчанию
                .showImageOnFail(R.drawable.empty)//Выводим картинку при ошибки загрузки
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // Both image caches are emptied before the poster is requested, so every resume fetches it
        // again.
        AndroidApplication.nostraImageLoader.clearDiscCache();
        AndroidApplication.nostraImageLoader.clearMemoryCache();
        AndroidApplication.nostraImageLoader.displayImage(videoItem.getPictureUrl(), detailsImageView,
                options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                        // Both loads share one spinner. A failure opens the warning dialog only
                        // when isDialogOpened is false.
                        if (!isDialogOpened)
                            showWarningDialog();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  final Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                });
        // Для фильма загружаем большую картинку
        if (!isSerial) {
            // Films also load the large picture into playImageView. When it arrives,
            // resizeImageView fits it to the screen width.
            AndroidApplication.nostraImageLoader.displayImage(videoItem.getBigPictureUrl(), playImageView,
                    options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            progressBar.setVisibility(View.GONE);
                            if (!isDialogOpened)
                                showWarningDialog();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      final Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                            if (view != null && loadedImage != null) {
                                resizeImageView((ImageView) view, loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }

                    });
        }
        linearLayoutCurrentTime = (LinearLayout) findViewById(R.id.linearDetailsCurrentTimePosition);
        currentTime = (TextView) findViewById(R.id.detailsVideoCurrentTime);
    }

    // Устанавливаем все параметры в детайлс
    private void setParameterDetails() {
        // Optional fields go through setDetail, which hides the whole row when the value is null
        // or empty.
        detailsNameRu.setText(videoItem.getName_ru());
        setEnName();
        detailsGenre.setText(getGenre()); // жанры
        setDetail(detailsCountry, videoItem.getCountry(), R.id.linearDetailsCountry);
        setDetail(detailsDirector, videoItem.getDirected(), R.id.linearDetailsDirector);
        setCurrentTime();
        setDetail(detailsTime, videoItem.getTime(), R.id.linearDetailsTime);
        setDetail(detailsTranslate, videoItem.getTranslation(), R.id.linearDetailsTranslate);
        setDetail(detailsAdded, videoItem.getCreated(), R.id.linearDetailsAdded);
        setDetail(detailsDescription, videoItem.getFullDescription(), R.id.linearDetailsDescription);
        detailsDescription.setTypeface(AndroidApplication.typefaceRobotoRegular);

    }

    /**
     * Hides the LinearLayout that holds the text, not just the TextView, so the row's caption
     * disappears too. linearLayoutId must name a LinearLayout in the current layout.
     */
    private void setDetail(TextView textView, String str, int linearLayoutId) {
        if (str == null || str.isEmpty()) {
            LinearLayout parentLayout = (LinearLayout) findViewById(linearLayoutId);
            parentLayout.setVisibility(View.GONE);
        } else {
            textView.setText(str);
        }
    }

    private void setCurrentTime() {
        // A stored position of 0 hides the row. The formatted text is set in both cases.
        if (videoItem.getCurrentTime() == 0)
            linearLayoutCurrentTime.setVisibility(View.GONE);
        else
            linearLayoutCurrentTime.setVisibility(View.VISIBLE);
        currentTime.setText(videoItem.getFormattedCurrentTime());
    }

    private void setEnName() {
        String enName = videoItem.getName_en();
        // Names of length 0 or 1 are hidden. For example, "A" is hidden and "Up" is shown.
        if (enName == null || enName.length() <= 1) {
            detailsNameEn.setVisibility(View.GONE);
        } else {
            detailsNameEn.setText(videoItem.getName_en());
        }
    }

    /**
     * Joins genre, subgenre1 and subgenre2 with "/" and skips null or empty parts. isSplash
     * records whether something was already written, so no leading or doubled slash appears.
     * Example: "Drama", empty, "Crime" gives "Drama/Crime". Three empty parts give an empty
     * string.
     */
    private String getGenre() {
        StringBuilder stringBuilder = new StringBuilder();
        boolean isSplash = false;
        String splash = "/";
        if (videoItem.getGenre() != null && videoItem.getGenre().length() > 0) {
            stringBuilder.append(videoItem.getGenre());
            isSplash = true;
        }
        if (videoItem.getSubgenre1() != null && videoItem.getSubgenre1().length() > 0) {
            if (isSplash)
                stringBuilder.append(splash);
            stringBuilder.append(videoItem.getSubgenre1());
            isSplash = true;
        }
        if (videoItem.getSubgenre2() != null && videoItem.getSubgenre2().length() > 0) {
            if (isSplash)
                stringBuilder.append(splash);
            stringBuilder.append(videoItem.getSubgenre2());
        }
        return stringBuilder.toString();
    }

    @Override
    protected void init() {

        wrapperLayout = (LinearLayout) findViewById(R.id.wrapper);

        mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
        relativeLoadingProgress = (RelativeLayout) findViewById(R.id.relativeProgressBar);
        actionBar = getSupportActionBar();

        gallery = (Gallery) findViewById(R.id.gallery);
        galleryLayout = (LinearLayout) findViewById(R.id.galleryLayout);

        // The application's item is replaced by its database copy, so values kept there, such as
        // the saved episode and the favorite flag, are what the rest of onResume reads.
        videoItem = app.getCurrentVideoItem(); // из приложения получаем текущий выбранную позицию
        videoItem = DBHelper.getVideoItem(videoItem); // update all videoItem

        img5tv5 = (ImageView) findViewById(R.id.imgTv);
        img5tv5.setOnClickListener(listener5tv5);

        isSerial = videoItem.isSerial();
        linearControl = (LinearLayout) findViewById(R.id.linearControl);
        playImageView = (ImageView) findViewById(R.id.playImageView);
        playBtn = (Button) findViewById(R.id.playBtn);
        mLastSeriesBtn = (Button) findViewById(R.id.lastSeriesBtn);

        currentSeries = videoItem.getCurrentSeries(); //Получаем текущий сериал, который хранится в БД
        // The controls have three states. Films hide the control strip. Serials with a saved
        // episode get an enabled orange last-series button. Serials without one get a disabled
        // gray button.
        if (!isSerial) { // Фильм
            showView(linearControl, false);
        } else if (currentSeries != null) {
            showView(linearControl, true);
            showView(mLastSeriesBtn, true);
            mLastSeriesBtn.setEnabled(true);
            mLastSeriesBtn.setTextColor(getResources().getColor(R.color.white));
            mLastSeriesBtn.setBackgroundColor(getResources().getColor(R.color.main_orange_color));
            mLastSeriesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same pattern as the other play handlers: record the path, then offer the
                    // player choice only when the episode has an HTTP address. currentSeries is
                    // the field, read at click time.
                    currentPlayIndex = PLAY_CURRENT_SERIES;
                    httpUrl = currentSeries.getHttpUrl();
                    if (httpUrl != null && httpUrl.length() > 0) {
                        showChosePlayerDialog();//Выбор плейера
                    } else {
                        playLastSeries();
                    }
                }
            });
        } else {
            mLastSeriesBtn.setEnabled(false);
            mLastSeriesBtn.setBackgroundColor(getResources().getColor(R.color.gray));
            mLastSeriesBtn.setTextColor(getResources().getColor(R.color.dark_gray));
        }
        userRatingBar = (RatingBar) findViewById(R.id.userRatingBar);
        imdbRatingBar = (RatingBar) findViewById(R.id.imdbRatingBar);
        favoriteImage = (ImageView) findViewById(R.id.favorite_image);
        favoriteImage.setImageDrawable(getResources().getDrawable(videoItem.isFavorite() ?
                R.drawable.icon_favorites_blue : R.drawable.icon_favorites_white));
        // Flips the favorite flag, saves it, and redraws the icon: blue when the item is a
        // favorite, white otherwise. The icon chosen above follows the same rule, so a later
        // resume shows the saved state.
        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoItem.setFavorite(!videoItem.isFavorite());
                DBHelper.favoriteVideoItem(videoItem); // добавляем запись в таблицу(если нужно)
                ((ImageView) view).setImageDrawable(getResources().getDrawable(videoItem.isFavorite() ?
                        R.drawable.icon_favorites_blue : R.drawable.icon_favorites_white));
            }
        });

    }

    /**
     * currentSeries must be non-null. Both callers are reached only from the last-series button,
     * which is wired up only when a saved episode exists.
     */
    private void playLastSeries() {

        // Выключаем доступ к самой активити
        showActionProgressBar(true);

        // Запускаем плеер с последней просмотренной серией
        videoItem.setViewed(true);
        videoItem.setCurrentSeries(currentSeries);
        AndroidApplication.mCurrentSerials = currentSeries.getRtmpUrl();
        // The row id returned by recentVideoItem reaches the player as videoIndex.
        long id = DBHelper.recentVideoItem(videoItem); // запоминаем в таблицу(если нужно)

        Intent intent = new Intent(DetailsActivity.this, VideoPlayerActivity.class);
        // As in playSeries, the player gets the series' HTTP address for its fallback.
        intent.putExtra("HttpUrl", currentSeries.getHttpUrl());
        intent.putExtra("SERIAL", true); //Флаг для того что бы при недоступности RTMP проигрывать HTTP
        intent.putExtra("RtmpUrl", currentSeries.getRtmpUrl());
        intent.putExtra("videoIndex", id);
        startActivity(intent);

    }

    private void setActionBarSettings() {

        // Настраиваем ActionTitle
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        String videoName = videoItem.getName_ru();
        // Falls back to the English name when the Russian one is empty. getName_ru must not return
        // null here.
        if (videoName.isEmpty())
            videoName = videoItem.getName_en();

        // Вставка в ActionBar
        actionBar.setCustomView(app.getActionBarCustomTitle(AndroidApplication.typefaceRobotoMedium, videoName));

        // Обвод разделительной палочки
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));

        actionBar.setIcon(R.drawable.icon);
    }

    private void setParametrsVideo() {
        playBtn.setOnClickListener(listenerPlayBtn);
        playVideoImage.setOnClickListener(listenerImageViewPlayBtn);

        // Both bars have ten stars and are disabled, so they only display values. For example, a
        // rating of 7.5 fills seven and a half stars.
        userRatingBar.setNumStars(10);
        userRatingBar.setRating(videoItem.getUserRating());
        userRatingBar.setEnabled(false);

        imdbRatingBar.setNumStars(10);
        imdbRatingBar.setRating(videoItem.getImdbRating());
        imdbRatingBar.setEnabled(false);
    }

    /**
     * The positive button, the app's own player, and the negative button, the other player, are
     * handled under CHOOSE_PLAYER_DIALOG in the two dialog callbacks above.
     */
    private void showChosePlayerDialog() {
        showMsgDialog(getString(R.string.Chose_video_title), getString(R.string.Online_cinema_player),
                getString(R.string.Other_player), CHOOSE_PLAYER_DIALOG, true);
    }

    // открываем веб-страницу видео в браузере
    View.OnClickListener listener5tv5 = new View.OnClickListener() {
        // Opens the item's web page in whatever app handles ACTION_VIEW for that URI.
        public void onClick(View v) {
            String url = videoItem.getWebUrl();
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(myIntent);
        }
    };

    View.OnClickListener listenerImageViewPlayBtn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The play picture plays the film itself. The choice dialog appears only when the film
            // has an HTTP address.
            currentPlayIndex = PLAY_VIDEO;
            httpUrl = videoItem.getHttpUrl();
            if (httpUrl != null && httpUrl.length() > 0) {
                showChosePlayerDialog();//Выбор плейера
            } else {
                clickOnPlay();
            }
        }
    };

    View.OnClickListener listenerPlayBtn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Plays the episode last highlighted in the gallery, so a selection must have been
            // reported before this tap.
            app.setCurrentSeries(selectedSeries);
            clickOnChildGallery(selectedSeries);
        }

    };

    private void clickOnPlay() {
        // Выключаем доступ к самой активити
        showActionProgressBar(true);
        // The screen is locked first and stays locked until onResume runs after the player closes.
        startVideoPlayerActivity(videoItem, true);
    }

    /**
     * Passes both stream addresses and the saved row id to the player. isShowAds is forwarded as
     * given, and its single caller passes true.
     */
    private void startVideoPlayerActivity(VideoItem videoItem, boolean isShowAds) {
        videoItem.setViewed(true);
        long id = DBHelper.recentVideoItem(videoItem); // запоминаем в таблицу(если нужно)

        Intent intent = new Intent(DetailsActivity.this, VideoPlayerActivity.class);
        intent.putExtra("HttpUrl", videoItem.getHttpUrl());
        intent.putExtra("RtmpUrl", videoItem.getRtmpUrl());
        intent.putExtra("videoIndex", id);
        intent.putExtra("isShowAds", isShowAds);
        startActivity(intent);
    }

    /**
     * currentSeries here is the parameter, the tapped or selected episode, not the field that
     * holds the last-watched one.
     */
    private void clickOnChildGallery(Series currentSeries) {
        // Запишем в глобальную переменную чей сериал запускаем
        if (app != null) {
            app.setCurrentSeries(currentSeries);
        }
        currentPlayIndex = PLAY_NECESSARY_SERIES;
        httpUrl = currentSeries.getHttpUrl();
        if (httpUrl != null && httpUrl.length() > 0) {
            showChosePlayerDialog();//Выбор плейера
        } else {
            playSeries(videoItem, currentSeries, true);
        }
    }

    /**
     * Records the episode as the item's current series and as the playing RTMP address, saves the
     * item, and starts the player with SERIAL set and the episode's addresses.
     */
    private void playSeries(VideoItem item, Series series, boolean isShowAds) {
        showActionProgressBar(true);
        item.setViewed(true);
        item.setCurrentSeries(series);
        AndroidApplication.mCurrentSerials = series.getRtmpUrl();
        long id = DBHelper.recentVideoItem(item); // запоминаем в таблицу(если нужно)

        Intent intent = new Intent(DetailsActivity.this, VideoPlayerActivity.class);
        intent.putExtra("HttpUrl", item.getHttpUrl());
        intent.putExtra("SERIAL", true); //Флаг для того что бы при недоступности RTMP проигрывать HTTP
        intent.putExtra("RtmpUrl", series.getRtmpUrl());
        intent.putExtra("HttpUrl", series.getHttpUrl());
        intent.putExtra("videoIndex", id);
        intent.putExtra("isShowAds", isShowAds);
        startActivity(intent);
    }

    /* Listeners */

    /* Выбор серии из галереи */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The index is used directly in the adapter's list built in settingsGallery; the redraw
            // below lets items compare themselves with this address.
            AndroidApplication.mCurrentSelectedSerials = ((Series) adapterGallery.getItem(i)).getRtmpUrl();

            // Перерисовываем галерею что б было видно какие выбранны для запуска
            adapterGallery.notifyDataSetChanged();

            // The same position also fills selectedSeries, the episode the play button starts.
            AdapterGalleryDetails adapter = (AdapterGalleryDetails) adapterView.getAdapter();
            selectedSeries = (Series) adapter.getItem(i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fits the image to the full screen width in portrait or half of it in landscape, keeping the
     * bitmap's aspect ratio. For example, a 400x600 bitmap becomes 1080x1620 on a 1080-wide
     * portrait screen, and 960x1440 on a 1920-wide landscape screen.
     */
    private void resizeImageView(ImageView imageView, Bitmap bitmap) {
        if (bitmap != null) {
            WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            boolean isLandscape;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
            } else {
                isLandscape = false;
            }
            int width;
            if (isLandscape) {
                width = display.getWidth() / 2;
            } else {
                width = display.getWidth();
            }
            int iwidth = bitmap.getWidth();
            int iheigth = bitmap.getHeight();
            // The height multiplies before dividing, so the integer result keeps precision until
            // the final truncation. RelativeLayout.LayoutParams fits only because the view's
            // parent is a RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * iheigth / iwidth);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }
}
