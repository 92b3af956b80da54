/*
 * Shows the details screen for a serial: title, poster, credits, description and a favorite
 * toggle, plus a gallery of seasons whose clicked entry fills a second gallery of series, and each
 * series hands its file URL to an external video player chooser. Each onResume rebuilds the whole
 * screen from the app's current video item, finishing when there is none, and fetches the playlist
 * only when the item has no seasons yet. Seasons arrive in two steps: DomKinoRequestHelper
 * resolves a playlist URL through a callback, then a Volley JSON request to that URL feeds
 * parseSeasons and the season gallery is rebuilt. Dialog answers and orientation changes both go
 * back through onResume, and the interstitial ad started in onCreate makes the WebView load a page
 * once the ad is shown.
 */
package ru.elrivo.tv.five.online;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.elrivo.tv.five.online.adapter.AdapterGallerySeason;
import ru.elrivo.tv.five.online.adapter.AdapterGallerySeries;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.SeasonDomKino;
import ru.elrivo.tv.five.online.item.SeriesDomKino;
import ru.elrivo.tv.five.online.item.VideoDomKinoItem;
import ru.elrivo.tv.five.online.parser.JsonUTF8Request;
import ru.elrivo.tv.five.online.sql.DomKinoDBHelper;
import ru.elrivo.tv.five.online.utils.DomKinoRequestHelper;
import ru.elrivo.tv.five.online.utils.LoggerUtils;

public class DetailsActivitySerials extends BaseActivity {

    private AdapterGallerySeries adapterGallerySeries;
    private LinearLayout galleryLayout;
    private Gallery gallerySeason;
    private Gallery gallerySeries;
    private DomKinoRequestHelper domKinoRequestHelper;
    /**
     * Seasons currently bound to the season gallery; onResume starts a playlist request only when
     * this is null or empty, so a screen that already has seasons makes no network call.
     */
    private ArrayList<SeasonDomKino> data;
    private AdapterGallerySeason adapterGallerySesons;
    private LinearLayout wrapperLayout;
    private RelativeLayout relativeProgressBar;
    /**
     * Set by showActionProgressBar; while true, dispatchTouchEvent consumes every touch so the
     * screen cannot be used.
     */
    boolean isLayputDisabled = false;
    private RelativeLayout progressBar;
    private TextView detailsNameRu;
    private TextView detailsNameEn;
    private ImageView detailsImageView;
    private TextView detailsGenre;
    private TextView detailsDirector;
    private TextView detailsTranslate;
    private TextView detailsAdded;
    private TextView detailsDescription;
    private VideoDomKinoItem videoDomKinoItem;
    private ActionBar actionBar;
    private ImageView favoriteImage;
    /**
     * File URL of the last clicked series, read by the negative answer of the choose-player dialog
     * to decide whether to warn that no other player can be used.
     */
    private String httpUrl = "";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kinodom_details);

        // The publisher key and delegate are set before cacheAds and showAd so that showing the ad
        // reports back to adBuddizDelegate.
        AdBuddiz.setPublisherKey(getString(R.string.adbuddizAppId));
        AdBuddiz.setDelegate(adBuddizDelegate);

        // The WebView is looked up once per activity instance and has JavaScript enabled before
        // the ad delegate can ask it to load a page.
        if (webView == null){
            webView = (WebView) findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
        }
        AdBuddiz.cacheAds(this);
        AdBuddiz.showAd(this);
    }

    /**
     * Only didShowAd reacts; the other ad events are ignored.
     */
    AdBuddizDelegate adBuddizDelegate = new AdBuddizDelegate() {

        @Override
        public void didCacheAd() {
        }

        @Override
        public void didShowAd() {
            // Runs after the interstitial has appeared, using the WebView prepared in onCreate.
            webView.loadUrl("http://cinema-site.example/online-cinema/adbuddiz/show.html");
        }

        @Override
        public void didFailToShowAd(AdBuddizError error) {
        }

        @Override
        public void didClick() {
        }

        @Override
        public void didHideAd() {
        }
    };

    @Override
    protected void init() {

        wrapperLayout = (LinearLayout) findViewById(R.id.wrapper);
        relativeProgressBar = (RelativeLayout) findViewById(R.id.relativeProgressBar);

        actionBar = getSupportActionBar();
        gallerySeason = (Gallery) findViewById(R.id.gallerySeason);
        gallerySeries = (Gallery) findViewById(R.id.gallerySeries);
        showView(gallerySeries, false);
        galleryLayout = (LinearLayout) findViewById(R.id.galleryLayout);

        // The item held by the app is passed through DomKinoDBHelper.getVideoItem, and the
        // returned object is what the favorite icon, details, seasons and recent-viewed records
        // use from here on.
        videoDomKinoItem = app.getCurrentDomKinoVideoItem();

        videoDomKinoItem = DomKinoDBHelper.getVideoItem(videoDomKinoItem);

        favoriteImage = (ImageView) findViewById(R.id.favorite_image);
        // Blue icon means the item is a favorite, white means it is not.
        favoriteImage.setImageDrawable(getResources()
                .getDrawable(videoDomKinoItem.isFavorite() ?
                        R.drawable.icon_favorites_blue : R.drawable.icon_favorites_white));
        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag, stores it through the DB helper, then redraws the clicked icon
                // from the new value, so a second tap reverses the first.
                videoDomKinoItem.setFavorite(!videoDomKinoItem.isFavorite());
                DomKinoDBHelper.favoriteVideoItem(videoDomKinoItem);
                ((ImageView) view).setImageDrawable(getResources()
                        .getDrawable(videoDomKinoItem.isFavorite() ?
                                R.drawable.icon_favorites_blue : R.drawable.icon_favorites_white));
            }
        });
    }


    private void setActionBarSettings() {

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Falls back to the English title when the Russian one is empty, so the custom action bar
        // title is never blank while an English title exists.
        String videoName = videoDomKinoItem.getTitle_ru();
        if (videoName.isEmpty()) {
            videoName = videoDomKinoItem.getTitle_en();
        }

        actionBar.setCustomView(app.getActionBarCustomTitle(AndroidApplication.typefaceRobotoMedium,
                videoName));

        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));

        actionBar.setIcon(R.drawable.icon);

    }

    /**
     * A failed playlist request shows the warning dialog; its answers are handled in
     * onMsgDialogPositiveClick and onMsgDialogNegativeClick.
     */
    private Response.ErrorListener responseError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoggerUtils.i("DETAILS ACTIVITY: ERROR");
                // The retry rebuilds the screen, which asks for the playlist again
                showWarningDialog();
            }
        };
    }

    private void showChosePlayerDialog () {
        showMsgDialog(
                getString(R.string.Chose_video_title),
                getString(R.string.Online_cinema_player),
                getString(R.string.Other_player), CHOOSE_PLAYER_DIALOG);
    }

    private Response.Listener<JSONObject> responseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LoggerUtils.i("DETAILS ACTIVITY: JSON: " + response);
                // The gallery layout was hidden by loadingSeasons and becomes visible again only
                // here, on a successful response.
                showView(galleryLayout, true);
                // Seasons are parsed into the video item itself, and settingsGallery then reads
                // them back through getSeasons to rebuild the season gallery.
                videoDomKinoItem.parseSeasons(response);
                settingsGallery();
            }
        };
    }

    /**
     * Builds a fresh adapter for the given season's series on every call, replacing the previous
     * one along with its click and selection listeners.
     */
    private void settingsSeries(ArrayList<SeriesDomKino> data) {
        adapterGallerySeries = new AdapterGallerySeries(this, R.layout.item_gallery_details, data);
        gallerySeries.setAdapter(adapterGallerySeries);

        gallerySeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdapterGallerySeries adapterGallerySeries = (AdapterGallerySeries) parent.getAdapter();

                SeriesDomKino seriesDomKino = (SeriesDomKino) adapterGallerySeries.getItem(position);
                // The clicked series is stored in the app before playback is attempted.
                app.setCurrentKinoDomSeries(seriesDomKino);

                clickOnSeriesChildGallery(seriesDomKino);
            }

        });
        gallerySeries.setOnItemSelectedListener(onSeriesItemSelectedListener);
    }

    /**
     * Rebinds the season gallery to whatever list the item holds now; onResume calls this before
     * any request, so with no seasons yet the gallery starts out empty.
     */
    private void settingsGallery() {

        data = videoDomKinoItem.getSeasons();

        adapterGallerySesons = new AdapterGallerySeason(this, R.layout.item_gallery_details, data);

        gallerySeason.setAdapter(adapterGallerySesons);

        gallerySeason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdapterGallerySeason adapterGallerySeason = (AdapterGallerySeason) parent.getAdapter();

                SeasonDomKino seasonDomKino = (SeasonDomKino) adapterGallerySeason.getItem(position);
                // The clicked season is stored in the app, then clickOnChildGallery shows or hides
                // its series.
                app.setCurrentKinoDomSeason(seasonDomKino);

                clickOnChildGallery(seasonDomKino);
            }
        });

        gallerySeason.setOnItemSelectedListener(onSeasonItemSelectedListener);
    }

    /**
     * Records the selected season's comment in a static field of AndroidApplication, which
     * clickOnChildGallery compares against, then notifies the season adapter so its item views are
     * rebound after the change.
     */
    AdapterView.OnItemSelectedListener onSeasonItemSelectedListener = new AdapterView.OnItemSelectedListener(){

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            AdapterGallerySeason adapterGallerySeason = (AdapterGallerySeason) adapterView.getAdapter();
            SeasonDomKino seasonDomKino = (SeasonDomKino) adapterGallerySeason.getItem(position);
            AndroidApplication.mCurrentSelectedSeason = seasonDomKino.getComment();
            adapterGallerySesons.notifyDataSetChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Records the selected series' file in a static field of AndroidApplication, then notifies the
     * series adapter so its item views are rebound.
     */
    AdapterView.OnItemSelectedListener onSeriesItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            LoggerUtils.i("series onItemSelected");
            AdapterGallerySeries adapter = (AdapterGallerySeries) adapterView.getAdapter();
            SeriesDomKino seriesDomKino = (SeriesDomKino) adapter.getItem(position);
            AndroidApplication.mCurrentSelectedSerials = seriesDomKino.getFile();
            adapterGallerySeries.notifyDataSetChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * One flag drives both views and the touch lock: true shows the wrapper and progress overlay
     * and blocks touches, false removes both and lets touches through; onResume always calls it
     * with false.
     */
    private void showActionProgressBar(boolean isShow) {
        wrapperLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        relativeProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        isLayputDisabled = isShow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallow touches while the layout is disabled
        if (isLayputDisabled) {
            return true;
        }
        super.dispatchTouchEvent(ev);
        return false;
    }

    /**
     * Looks up the details views and starts the poster download, showing the small progress view
     * while it loads.
     */
    private void initDetails() {

        detailsNameRu = (TextView) findViewById(R.id.detailsVideoNameRu);
        detailsNameEn = (TextView) findViewById(R.id.detailsVideoNameEn);
        detailsImageView = (ImageView) findViewById(R.id.detailsVideoImage);
        detailsGenre = (TextView) findViewById(R.id.detailsVideoGenre);

        detailsDirector = (TextView) findViewById(R.id.detailsVideoDirector);

        detailsTranslate = (TextView) findViewById(R.id.detailsVideoTranslate);
        detailsAdded = (TextView) findViewById(R.id.detailsVideoAdded);
        detailsDescription = (TextView) findViewById(R.id.detailsVideoDescription);

        progressBar = (RelativeLayout) findViewById(R.id.progress_details);

        // An empty or failing poster URL shows R.drawable.empty, and the old picture is cleared
        // before each load so a previous poster never lingers.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty) // resource or drawable
                .showImageOnFail(R.drawable.empty) // resource or drawable
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Both image caches are emptied before the display call, so the poster is fetched again on
        // every onResume.
        AndroidApplication.nostraImageLoader.clearDiscCache();
        AndroidApplication.nostraImageLoader.clearMemoryCache();

        AndroidApplication.nostraImageLoader.displayImage(videoDomKinoItem.getPicture_url(), detailsImageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                // The isDialogOpened check keeps a failed poster from opening a second warning
                // dialog on top of one already open.
                if (!isDialogOpened)
                    showWarningDialog();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    /**
     * Fills the text views from the video item; each optional field hides its whole row when empty
     * instead of showing a blank label.
     */
    private void setParameterDetails() {

        detailsNameRu.setText(videoDomKinoItem.getTitle_ru());

        setEnName();

        detailsGenre.setText(videoDomKinoItem.getGenre());

        setDetail(detailsDirector, videoDomKinoItem.getDirector(), R.id.linearDetailsDirector);
        setDetail(detailsTranslate, videoDomKinoItem.getTranslate(), R.id.linearDetailsTranslate);
        setDetail(detailsAdded, videoDomKinoItem.getRelease_date(), R.id.linearDetailsAdded);
        setDetail(detailsDescription, videoDomKinoItem.getDescription(), R.id.linearDetailsDescription);

        detailsDescription.setTypeface(AndroidApplication.typefaceRobotoRegular);
    }

   /**
    * A null or empty value hides the LinearLayout with the given id, so both the label and its
    * value disappear; any other value is shown as is.
    */
   private void setDetail(TextView textView, String param, int linearID) {

        if (param != null && !param.isEmpty()) {
            textView.setText(param);
        } else {
            LinearLayout linear = (LinearLayout) findViewById(linearID);
            linear.setVisibility(View.GONE);
        }
    }

    private void setEnName() {
        String enName = videoDomKinoItem.getTitle_en();
        // A title needs at least two characters to be shown: "X" hides the English name view,
        // while "Up" is displayed.
        if (enName != null && enName.length() > 1) {
            detailsNameEn.setText(videoDomKinoItem.getTitle_en());
        } else {
            detailsNameEn.setVisibility(View.GONE);
        }
    }

    /**
     * true maps to VISIBLE and false to GONE, so hidden views give up their space; the visibility
     * is set only when it differs from the current one.
     */
    @Override
    protected void showView(View view, boolean args) {
        int visible = args ? View.VISIBLE : View.GONE;
        if (view.getVisibility() != visible)
            view.setVisibility(visible);
    }

    /**
     * Hides the gallery layout until seasons arrive, then asks the shared DomKinoRequestHelper to
     * resolve the playlist for the item's page URL, with the answer going to
     * playListResponseListener.
     */
    private void loadingSeasons() {
        showView(galleryLayout, false);

        //loading seasons
        domKinoRequestHelper = DomKinoRequestHelper.getInstance();
        domKinoRequestHelper.setPlayListResponseListener(playListResponseListener);
        domKinoRequestHelper.executePlayList(videoDomKinoItem.getUrl());
    }

    DomKinoRequestHelper.PlayListResponseListener playListResponseListener =
            new DomKinoRequestHelper.PlayListResponseListener() {
                @Override
                public void responseCompleted(final String playListUrl) {
                    // A null URL means no playlist could be found: a toast explains it and the
                    // gallery layout stays hidden.
                    if (playListUrl != null) {
                        LoggerUtils.i("Response: " + playListUrl.toString());
                        // Both branches hop to the main thread with runOnUiThread before queueing
                        // the Volley request or showing a toast, whatever thread the helper calls
                        // back on.
                        DetailsActivitySerials.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                JsonUTF8Request jsonObjectRequest =
                                        new JsonUTF8Request(Request.Method.GET,
                                                playListUrl,
                                                null,
                                                responseListener(), responseError());

                                app.addQueue(jsonObjectRequest);
                            }
                        });
                    } else {
                        LoggerUtils.i("Response null");
                        DetailsActivitySerials.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DetailsActivitySerials.this, getString(R.string.message_null_series), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            };


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Swaps in the layout for the new orientation; other orientation values keep the current
        // layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.kinodom_details_landscape);
            LoggerUtils.i("Details ORIENTATION_LANDSCAPE");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.kinodom_details_portrait);
            LoggerUtils.i("Details ORIENTATION_PORTRAIT");
        }
        // setContentView creates new views, so onResume runs again to look them up and refill them
        // from the video item.
        onResume();
    }

    boolean isPlayClicked = false;

    /**
     * Returns false only when Uri.parse throws; in that case no chooser is started and the item is
     * not marked viewed.
     */
    private boolean chooseVideoPlayer(String url) {
        boolean isStarted = true;
        LoggerUtils.i("URL VIDEO PLAYER: " + url);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = null;
        try {
            data = Uri.parse(url);
        } catch (Throwable e) {
            LoggerUtils.i("chooseVideoPlayer: " + e.getMessage());
            isStarted = false;
            return isStarted;
        }

        // The chooser lists apps able to open the URI as any video type, and the item is then
        // marked viewed and stored as a recent video.
        intent.setDataAndType(data, "video/*");
        startActivity(Intent.createChooser(intent, "Complete action using"));

        videoDomKinoItem.setViewed(true);
        LoggerUtils.i("JsonObject: " + videoDomKinoItem.getJsonObject());
        DomKinoDBHelper.recentVideoItem(videoDomKinoItem);

        return isStarted;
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

        // Without a current item there is nothing to show, so the activity closes instead of
        // building the screen.
        if (app.getCurrentDomKinoVideoItem() == null) {
            finish();
        } else {
            // Order matters: init loads the item and gallery views, initDetails and
            // setParameterDetails need that item, settingsGallery needs the galleries, and the
            // season check below reads the data settingsGallery just set.
            init();
            initDetails();
            setParameterDetails();
            settingsGallery();
            setActionBarSettings();
            showActionProgressBar(false);
            if (data == null || data.size() == 0)
                loadingSeasons();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        isPlayClicked = false;

        finish();
    }

    @Override
    public void onMsgDialogPositiveClick(DialogFragment dialog) {
        // indexDialog tells which dialog was answered: for the server and connection warnings a
        // positive answer retries by rebuilding the screen through onResume, while any other
        // dialog just closes and clears the progress overlay.
        switch (indexDialog) {
            case SERVER_ERROR_DIALOG:
                dialog.dismiss();
                isDialogOpened = false;
                onResume();
                break;
            case INTERNET_CONNECTION_DIALOG:
                dialog.dismiss();
                isDialogOpened = false;
                onResume();
                break;
            case CHOOSE_PLAYER_DIALOG:
                dialog.dismiss();
                isDialogOpened = false;
                break;
            default:
                dialog.dismiss();
                isDialogOpened = false;
                showActionProgressBar(false);
        }
    }

    @Override
    public void onMsgDialogNegativeClick(DialogFragment dialog) {
        // A negative answer to a server or connection warning closes the activity; for the
        // choose-player dialog it only warns when no series URL has been picked.
        switch (indexDialog) {
            case SERVER_ERROR_DIALOG:
                dialog.dismiss();
                isDialogOpened = false;
                finish();
                break;
            case INTERNET_CONNECTION_DIALOG:
                dialog.dismiss();
                isDialogOpened = false;
                finish();
                break;
            case CHOOSE_PLAYER_DIALOG:
                if(httpUrl == null || httpUrl.length() == 0){
                    Toast.makeText(this,getString(R.string.other_player_error),Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
                break;
            default: dialog.dismiss();
                showActionProgressBar(false);
        }
    }

    /**
     * The URL is kept in httpUrl before the check, so a later choose-player answer sees it even
     * when it is empty and playback is refused with a toast.
     */
    private void clickOnSeriesChildGallery(SeriesDomKino seriesDomKino) {

        this.httpUrl = seriesDomKino.getFile();

        if (httpUrl != null && httpUrl.length() > 0) {

            chooseVideoPlayer(seriesDomKino.getFile());
        } else {
            Toast.makeText(this, "Can not play this series", Toast.LENGTH_LONG).show();

        }
    }

    private void clickOnChildGallery(SeasonDomKino seasonDomKino) {
        // Clicking the season whose comment matches the recorded selection while the series
        // gallery is visible hides that gallery; any other click shows it, and the series list is
        // rebuilt either way.
        showView(gallerySeries, !(AndroidApplication.mCurrentSelectedSeason.equals(seasonDomKino.getComment()) && gallerySeries.getVisibility() == View.VISIBLE));
        settingsSeries(seasonDomKino.getListSeries());

        LoggerUtils.i("json_info: " + videoDomKinoItem.getSeasonsInformationJson());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
