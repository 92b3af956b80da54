/*
 * Drives a start screen whose two buttons each fetch a category list from a different server over
 * Volley and then open the matching browsing screen. Alongside that, a startup chain runs: each
 * onResume rebinds the views through init and calls checkUpdates. If the version is not newer, the
 * chain moves on to checkMessages and loadingSerialHolders; if it is newer, the user gets a
 * download or a store link behind the update dialog. Failures open message dialogs, and the
 * positive and negative click handlers read the last code in arrayIndexDialog to retry the request
 * for the current server id, install the update, or finish. The callbacks share the Server
 * object's id and access flag, the finish flags, the static timeout counter and the guard that
 * keeps only one connection dialog open.
 */
package ru.elrivo.tv.five.online;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.AutoCompleteDomKinoItem;
import ru.elrivo.tv.five.online.item.AutoCompleteItem;
import ru.elrivo.tv.five.online.item.Category;
import ru.elrivo.tv.five.online.item.CategoryDomKino;
import ru.elrivo.tv.five.online.item.Server;
import ru.elrivo.tv.five.online.item.UkozMessage;
import ru.elrivo.tv.five.online.item.UpdateProduct;
import ru.elrivo.tv.five.online.item.VideoDomKinoItem;
import ru.elrivo.tv.five.online.item.VideoItem;
import ru.elrivo.tv.five.online.parser.JSONArrayUTF8Request;
import ru.elrivo.tv.five.online.parser.JSONDomKinoParser;
import ru.elrivo.tv.five.online.parser.JSONParser;
import ru.elrivo.tv.five.online.parser.JsonUTF8Request;
import ru.elrivo.tv.five.online.utils.BitmapResourcesSetter;
import ru.elrivo.tv.five.online.utils.Constant;
import ru.elrivo.tv.five.online.utils.Device;
import ru.elrivo.tv.five.online.utils.DomKinoRequestHelper;
import ru.elrivo.tv.five.online.utils.LoggerUtils;
import ru.elrivo.tv.five.online.utils.UpdateDownloader;

/**
 * Implements JSONParser.iJsonParser because init passes this activity to new JSONParser, so
 * category results for server id 1 come back through preExecute and postExecuteCategories at the
 * end of the class.
 */
public class SeparateActivity extends BaseActivity implements JSONParser.iJsonParser {
    /**
     * Counts back-to-back timeouts of the server id 1 category request. Being static, it outlives
     * this activity instance. It is set back to 0 only by a positive click on the server-error or
     * connection dialog.
     */
    private static int timeoutError = 0;
    private enum StateOrientation {PORTRAIT, LANDSCAPE, NONE};
    /**
     * NONE until onCreate sets currentOrientation, so on the first resume previous and current
     * differ; showErrorMessage and showInfoMessage use that difference to show an unclosed notice
     * again.
     */
    private StateOrientation previousOrientation = StateOrientation.NONE;
    private StateOrientation currentOrientation = StateOrientation.NONE;
    /**
     * Every call to changeStateLoading5tv5 and changeStateLoadingKinoDom passes true, on success
     * and on failure alike, so these mean a load attempt ended, not that it succeeded.
     */
    private boolean isFinishLoadServer5tv5 = false;
    private boolean isFinishLoadServerKinoDom = false;
    /**
     * Holds the downloaded package path when is5tv5 is set, or the store URL when isMarket is set;
     * the UPDATE_DIALOG branch of onMsgDialogPositiveClick reads it.
     */
    private String pathToFile;
    /**
     * Replaced in init from the application cache and again when the second-server parser reports
     * categories; goToCategorySerials reads its entry at index 1.
     */
    private ArrayList<CategoryDomKino> listCategoriesKinoDom = new ArrayList<CategoryDomKino>();
    private Device mDevice;
    private SharedPreferences mSharedPreferences;
    /**
     * isMarket and is5tv5 choose what the positive click on UPDATE_DIALOG opens: the store link or
     * the local package file.
     */
    private boolean isMarket = false;
    private boolean is5tv5 = false;
    boolean isFinishLoadingHolder = false;
    /**
     * Guard that lets only one connection or parse-error dialog be raised at a time; set when such
     * a dialog is shown and cleared by the dialog click handlers.
     */
    boolean isInternetConnectionDialog;
    private ActionBar actionBar;
    private LinearLayout progressBar;
    private ImageView imgLandscape;
    private ImageView imgPortrait;
    private ImageView imgLogotip;
    private TextView txtFeedback;
    private LinearLayout buttonCinema;
    private LinearLayout buttonSerials;
    /**
     * Each of these request fields keeps the last request queued for its endpoint and is
     * overwritten on every new request.
     */
    private JsonUTF8Request jsonObjectRequest;
    private JsonUTF8Request jsonHoldersObjectRequest;
    private JsonUTF8Request jsonMessageObjectRequest;
    private JSONArrayUTF8Request jsonUpdateObjectRequest;
    private JSONParser jsonParser;
    private Server server;
    /**
     * Feedback link handler, attached to txtFeedback in init.
     */
    View.OnClickListener feedback = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // ACTION_SENDTO with a mailto URI limits the choice to email apps; the address comes
            // from the dev_email string resource.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", getString(R.string.dev_email), null));
            startActivity(Intent.createChooser(emailIntent, "Отправить email"));
        }

    };
    /**
     * Copied from the error notice in showErrorMessage, but only applied to the two buttons when
     * dialog code 4 is confirmed with a positive click.
     */
    private boolean isServer5tv5ButtonEnable = true;
    private boolean isServerDomKinoButtonEnable = true;
    /**
     * Set by updateError so that a retry from a dialog in the holders branch also reruns
     * checkUpdates.
     */
    boolean isUpdateDialog = false;
    /**
     * Created lazily on the first second-server response and reused afterwards, together with its
     * callback.
     */
    private JSONDomKinoParser jsonDomKinoParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_separate);
        // init has to run before the orientation check because it is what assigns mDevice.
        init();
        if (mDevice.isPortraitOrientation()) {
            currentOrientation = StateOrientation.PORTRAIT;
        } else {
            currentOrientation = StateOrientation.LANDSCAPE;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init runs again on every resume so that the fields point at the current view tree;
        // onConfigurationChanged relies on this after it swaps layouts.
        init();
        setActionBarSettings();
        showActionProgressBar(false);
        // Starts the startup chain on every resume: update check, then notices and holders.
        checkUpdates();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fetches server notices; messageListener expects an app_state array holding the error notice
     * first and the info notice second.
     */
    private void checkMessages() {
        jsonMessageObjectRequest = new JsonUTF8Request(Request.Method.GET, Constant.URL_MESSAGE_APP, null, messageListener(), messageError());
        app.addQueue(jsonMessageObjectRequest);
    }

    /**
     * Entry point of the startup chain; the response is a JSON array whose first object carries
     * the version and the URL.
     */
    private void checkUpdates() {
        jsonUpdateObjectRequest = new JSONArrayUTF8Request(Request.Method.GET, "http://app-service.example/v.php", null, updateListener(), updateError());
        app.addQueue(jsonUpdateObjectRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Empties the application-wide bitmap cache every time this screen pauses.
        AndroidApplication.bitmapMemoryCache.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LoggerUtils.i("onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_separate_land);
            imgLandscape = (ImageView) findViewById(R.id.imgLandscape);
            new BitmapResourcesSetter(imgLandscape, this).execute("separate_landscape.png");
            previousOrientation = currentOrientation;
            currentOrientation = StateOrientation.LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_separate_port);
            imgPortrait = (ImageView) findViewById(R.id.imgPortrait);
            new BitmapResourcesSetter(imgPortrait, this).execute("separate_portrait.png");
            previousOrientation = currentOrientation;
            currentOrientation = StateOrientation.PORTRAIT;
        }
        // setContentView replaced the whole view tree, so onResume has to run init again to
        // re-find the views and re-attach the button listeners. It also calls checkUpdates, which
        // leads to the notices, and these can now be shown again because previous and current
        // orientation differ.
        onResume();
    }

    @Override
    protected void init() {
        super.init();
        server = new Server();
        listCategoriesKinoDom = app.getDomKinoCategories();
        actionBar = getSupportActionBar();
        progressBar = (LinearLayout) findViewById(R.id.progressLayout);
        jsonParser = new JSONParser(this);
        imgLogotip = (ImageView) findViewById(R.id.imageView);
        txtFeedback = (TextView) findViewById(R.id.txtFeedback);
        txtFeedback.setOnClickListener(feedback);
        buttonCinema = (LinearLayout) findViewById(R.id.btnCinemaPlus);
        // The cinema button shows the progress view at once, then queues the server id 1 category
        // request; the screen change happens later in postExecuteCategories.
        buttonCinema.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerUtils.i("showActionProgressBar: buttonCinema.setOnClickListener true");
                showActionProgressBar(true);
                updateServer5tv5();
            }
        });
        buttonSerials = (LinearLayout) findViewById(R.id.btnSerialsPlus);
        // The serials button starts the server id 2 load through DomKinoRequestHelper; when
        // parsing succeeds, the screen change comes from setJsonSettings(JSONObject, String).
        buttonSerials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerUtils.i("showActionProgressBar: buttonSerials.setOnClickListener true");
                showActionProgressBar(true);
                updateServerKinoDom();
            }
        });
        // The preferences opened here hold the timestamps and closed flags of the error and info
        // notices.
        mDevice = Device.getInstance(this);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void goToCategoryCinema() {
        // Only reached from postExecuteCategories, after the categories are stored in the
        // application.
        Intent intent = new Intent(this, ActivityCategories.class);
        startActivity(intent);
    }

    private void setActionBarSettings() {
        // The title is built by the application with the Roboto Medium typeface from the
        // upper-cased app name.
        actionBar.setTitle(app.getActionBarTitle(AndroidApplication.typefaceRobotoMedium, getString(R.string.app_name).toUpperCase()));
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        actionBar.setIcon(R.drawable.icon);
    }

    private void runThreadWaiting() {
        new Thread(new Runnable() {
            public void run() {
                while (!isFinishLoadServer5tv5 || !isFinishLoadServerKinoDom) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoggerUtils.i("showActionProgressBar: runThreadWaiting true");
                            showActionProgressBar(true);
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showActionProgressBar(false);
                    }
                });
            }
        }).start();
    }

    private void load() {
        if (app.getCategories().size() == 0 || app.getDomKinoCategories().size() == 0) {
            runThreadWaiting();
            updateServer5tv5();
            updateServerKinoDom();
        }
    }

    private void updateServer5tv5() {
        // The id is set before the request goes out so that the dialog click handlers know which
        // request to repeat: 1 here, 2 in updateServerKinoDom.
        server.setId(1);
        server.setName("5tv5");
        server.setClazz(ActivityCategories.class);
        loading5tv5Categories();
    }

    private void loadingSerialHolders() {
        // Asks for the holders string; called after a version check that finds no newer version,
        // from the downloader's progress callback, and from dialog retries.
        jsonHoldersObjectRequest = new JsonUTF8Request(Request.Method.GET, Constant.Url.HOLDERS_LINK, null, responseHoldersListener(), responseHoldersError());
        app.addQueue(jsonHoldersObjectRequest);
    }

    private Response.Listener<JSONObject> responseHoldersListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Set before parsing, so it is true even when the serials key is missing.
                isFinishLoadingHolder = true;
                try {
                    // getString throws JSONException when serials is absent. The application's
                    // holders value is then left as it was, so the null-or-empty checks elsewhere
                    // still lead to a new load.
                    String lineHolders = response.getString("serials");
                    LoggerUtils.i("Holders response:" + response.toString() + "; line: " + lineHolders);
                    app.setSerialHolders(lineHolders);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Decides whether to show the error notice, using the creation timestamp and the closed flag
     * stored in preferences. The stored default is a single space, so on a first run any real
     * timestamp counts as new. Example: stored t1, notice t2, so the values differ; t2 is stored
     * and dialog code 4 is shown. On a later resume with t2 stored, the notice comes back only
     * after an orientation change and only while ERR_MESSAGE_CLOSE is not set.
     */
    private void showErrorMessage(UkozMessage ukozErrMessage) {
        LoggerUtils.i("ERR_MESSAGE");
        String error = "ERR_MESSAGE";
        String timeCreated = mSharedPreferences.getString(error, " ");
        boolean isErrorMsgClosed = mSharedPreferences.getBoolean(error + "_CLOSE", false);
        LoggerUtils.i("ERR_MSG: timeCrested " + timeCreated + "; isErrorMsg:" + isErrorMsgClosed);
        // A notice must be both enabled and marked as shown; otherwise it is ignored, and the
        // button flags keep their current values.
        if (ukozErrMessage.isMsgEnable()) {
            if (ukozErrMessage.isShown()) {
                if (!timeCreated.equals(ukozErrMessage.getTimeCreated())) {
                    isServer5tv5ButtonEnable = ukozErrMessage.isServer5tv5Enable();
                    isServerDomKinoButtonEnable = ukozErrMessage.isServerDomKinoEnable();
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(error, ukozErrMessage.getTimeCreated());
                    // commit writes synchronously, so the new timestamp is stored before the
                    // dialog opens and a rotation right after it takes the else branch.
                    editor.commit();
                    showMsgDialog(ukozErrMessage.getMessage(), getString(R.string.dialog_ok), null, 4);
                } else {
                    // currentOrientation and previousOrientation differ after onCreate's first
                    // resume and after each real orientation change. Example: portrait then
                    // landscape gives PORTRAIT and LANDSCAPE, so the notice is shown again unless
                    // it was closed.
                    if ((currentOrientation != previousOrientation) && !isErrorMsgClosed) {
                        isServer5tv5ButtonEnable = ukozErrMessage.isServer5tv5Enable();
                        isServerDomKinoButtonEnable = ukozErrMessage.isServerDomKinoEnable();
                        showMsgDialog(ukozErrMessage.getMessage(), getString(R.string.dialog_ok), null, 4);
                    }
                }
            }
        }
    }

    /**
     * Same decision as showErrorMessage, under the INFO_MESSAGE keys. This notice also passes its
     * link to the dialog, uses INFO_MESSAGE_DIALOG, and leaves the button flags alone.
     */
    private void showInfoMessage(UkozMessage ukozInfoMessage) {
        LoggerUtils.i("INFO_MESSAGE");
        String info = "INFO_MESSAGE";
        String timeCreated = mSharedPreferences.getString(info, " ");
        boolean isInfoMsgClosed = mSharedPreferences.getBoolean(info + "_CLOSE", false);
        LoggerUtils.i("INFO_MSG: timeCrested " + timeCreated + "; isInfoMsg:" + isInfoMsgClosed);
        if (ukozInfoMessage.isMsgEnable()) {
            if (ukozInfoMessage.isShown()) {
                if (!timeCreated.equals(ukozInfoMessage.getTimeCreated())) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(info, ukozInfoMessage.getTimeCreated());
                    editor.commit();
                    showMsgDialog(ukozInfoMessage.getMessage(), ukozInfoMessage.getLink(), getString(R.string.dialog_ok), null, INFO_MESSAGE_DIALOG);
                } else {
                    if ((currentOrientation != previousOrientation) && !isInfoMsgClosed) {
                        showMsgDialog(ukozInfoMessage.getMessage(), ukozInfoMessage.getLink(), getString(R.string.dialog_ok), null, INFO_MESSAGE_DIALOG);
                    }
                }
            }
        }
    }

    private Response.Listener<JSONObject> messageListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonArray) {
                LoggerUtils.i("response:" + jsonArray.toString());
                JSONObject jsonObject;
                JSONArray array;
                try {
                    // The outer catch only handles a missing or non-array app_state.
                    array = jsonArray.getJSONArray("app_state");

                    // Each notice is parsed in its own try, so a broken error entry at index 0
                    // still lets the info entry at index 1 be handled.
                    try {
                        jsonObject = (JSONObject) array.get(0);
                        UkozMessage ukozErrMessage = new UkozMessage(jsonObject, "ERR_MESSAGE");
                        showErrorMessage(ukozErrMessage);
                    } catch (JSONException e) {
                        LoggerUtils.e("JSONException ERR_MESSAGE" + e.getMessage());
                        e.printStackTrace();
                    }

                    try {
                        jsonObject = (JSONObject) array.get(1);
                        UkozMessage ukozInfoMessage = new UkozMessage(jsonObject, "INFO_MESSAGE");
                        showInfoMessage(ukozInfoMessage);
                    } catch (JSONException e) {
                        LoggerUtils.e("JSONException INFO_MESSAGE" + e.getMessage());
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    LoggerUtils.e("JSONException messageListener general" + e.getMessage());
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Reads the first object of the update response and chooses what happens next: no newer
     * version leads to notices and holders, while a newer one leads to a download or a store link.
     */
    private Response.Listener<JSONArray> updateListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                JSONObject response = null;
                // A null array, or one without an object at index 0, leaves response null; the
                // callback then does nothing, and neither notices nor holders are requested.
                if(jsonArray != null) {
                    try {
                        response = jsonArray.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (response != null) {
                    UpdateProduct updateProduct = new UpdateProduct();
                    LoggerUtils.i("Update response: " + response.toString());
                    try {
                        // Missing version or url keys leave the matching UpdateProduct fields
                        // unset.
                        if (response.has("version")) {
                            updateProduct.setApplicationVersion(response.getString("version"));
                        }

                        if (response.has("url")) {
                            updateProduct.setApplicationUrl(response.getString("url"));
                        }

                        // The downloader is built here for every response but only started in the
                        // TV5_RES branch below.
                        UpdateDownloader updateDownloader = new UpdateDownloader(updateProduct, SeparateActivity.this, new UpdateDownloader.UpdateListener() {
                            @Override
                            public void updateReadyToInstall(String path) {
                                pathToFile = path;
                                is5tv5 = true;
                                showMsgDialog(getString(R.string.dialog_update_title), getString(R.string.dialog_update), getString(R.string.dialog_exit), UPDATE_DIALOG);
                            }

                            @Override
                            public void updateInProgress() {
                                // While the download runs, the holders are loaded if they are not
                                // there yet, so that data does not wait for the update.
                                if(app.getSerialHolders() == null || app.getSerialHolders().isEmpty()) {
                                    loadingSerialHolders();
                                }
                            }
                        });

                        // hasUpdate compares the installed version with the one from the server;
                        // when it is false, the chain goes on to notices and holders.
                        if (!mDevice.hasUpdate(mDevice.getApplicationVersion(), updateProduct.getApplicationVersion())) {
                            checkMessages();
                            loadingSerialHolders();
                        } else {
                            // The resource type decides between downloading the package here and
                            // opening a store link; any other type does nothing more.
                            if(updateProduct.getResourceInfo() == UpdateProduct.Resource.TV5_RES) {
                                updateDownloader.execute();
                            } else if(updateProduct.getResourceInfo() == UpdateProduct.Resource.MARKET_RES) {
                                isMarket = true;
                                // For a store update, pathToFile holds a URL instead of a file
                                // path.
                                pathToFile = updateProduct.getApplicationUrl();
                                showMsgDialog(getString(R.string.dialog_update_title), getString(R.string.dialog_update), getString(R.string.dialog_exit), UPDATE_DIALOG);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Marks the holders load as finished even on failure; only a NetworkError raises a dialog, and
     * then only when no connection dialog is open. Other error types are only logged.
     */
    private Response.ErrorListener responseHoldersError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoggerUtils.i("responseHoldersError:" + error.getMessage());
                isFinishLoadingHolder = true;
                if (error instanceof NetworkError) {
                    if (!isInternetConnectionDialog) {
                        isInternetConnectionDialog = true;
                        showMsgDialog(getString(R.string.dialog_internet_connection), getString(R.string.dialog_repead), getString(R.string.dialog_cancel), INTERNET_CONNECTION_DIALOG);
                    }
                } else if (error instanceof ServerError) {
                    LoggerUtils.i("ServerError:" + error.getMessage());
                } else if (error instanceof ParseError) {
                    LoggerUtils.i("ParseError:" + error.getMessage());
                } else if (error instanceof NoConnectionError) {
                    LoggerUtils.i("NoConnectionError:" + error.getMessage());
                } else if (error instanceof TimeoutError) {
                    LoggerUtils.i("TimeoutError:" + error.getMessage());
                }
            }
        };
    }

    private Response.ErrorListener updateError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoggerUtils.i("has new version: " + error.getMessage());
                // Set so that a retry from the dialog in the holders branch of
                // onMsgDialogPositiveClick also repeats checkUpdates.
                isUpdateDialog = true;
                if (error instanceof NetworkError) {
                    if (!isInternetConnectionDialog) {
                        isInternetConnectionDialog = true;
                        showMsgDialog(getString(R.string.dialog_internet_connection), getString(R.string.dialog_repead), getString(R.string.dialog_cancel), INTERNET_CONNECTION_DIALOG);
                    }
                } else if (error instanceof ServerError) {
                    showMsgDialog(getString(R.string.dialog_server_connection), getString(R.string.dialog_repead), getString(R.string.dialog_cancel), SERVER_ERROR_DIALOG);
                } else if (error instanceof TimeoutError) {
                    showMsgDialog(getString(R.string.dialog_server_connection), getString(R.string.dialog_repead), getString(R.string.dialog_cancel), SERVER_ERROR_DIALOG);
                } else {
                    showMsgDialog(getString(R.string.dialog_server_error), getString(R.string.dialog_repead), getString(R.string.dialog_cancel), SERVER_ERROR_DIALOG);
                }
            }
        };
    }

    /**
     * Errors from the notice request raise a dialog only for NetworkError; every other error is
     * only logged.
     */
    private Response.ErrorListener messageError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoggerUtils.i("Messages for app: " + error.getMessage());
                if (error instanceof NetworkError) {
                    if (!isInternetConnectionDialog) {
                        isInternetConnectionDialog = true;
                        showMsgDialog(getString(R.string.dialog_internet_connection), getString(R.string.dialog_repead), getString(R.string.dialog_cancel), INTERNET_CONNECTION_DIALOG);
                    }
                }
            }
        };
    }

    private void loading5tv5Categories() {
        // The response goes to setJsonSettings(JSONObject), and failures go to responseError.
        jsonObjectRequest = new JsonUTF8Request(Request.Method.GET, Constant.Url.ALL_CATEGORIES, null, responseListener(), responseError());
        app.addQueue(jsonObjectRequest);
    }

    private void changeStateLoading5tv5(boolean state) {
        isFinishLoadServer5tv5 = state;
        LoggerUtils.i("changeStateLoading5tv5: " + state);
    }

    private void changeStateLoadingKinoDom(boolean state) {
        isFinishLoadServerKinoDom = state;
        LoggerUtils.i("changeStateLoadingKinoDom: " + state);
    }

    /**
     * Passes the category response on to the parser; the success path continues in
     * postExecuteCategories.
     */
    private Response.Listener<JSONObject> responseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setJsonSettings(response);
            }
        };
    }

    /**
     * jsonParser parses the server id 1 categories and reports through this activity's iJsonParser
     * methods. On a parse failure, the server is marked unreachable, its load counts as finished,
     * and the parse-error text is shown under INTERNET_CONNECTION_DIALOG, so a positive click
     * retries server id 1.
     */
    private void setJsonSettings(JSONObject response) {
        try {
            jsonParser.parseCategories(response);
        } catch (JSONException e) {
            LoggerUtils.e(ActivityCategories.class.getCanonicalName() + "/setJsonSettings: " + e.getMessage());
            server.setAccess(false);
            changeStateLoading5tv5(true);
            if (!isInternetConnectionDialog) {
                isInternetConnectionDialog = true;
                showMsgDialog(getString(R.string.dialog_parse_response), getString(R.string.dialog_repead), getString(R.string.dialog_cancel), INTERNET_CONNECTION_DIALOG);
            }
        }
    }

    /**
     * Every failure of the server id 1 category request marks the server unreachable, counts the
     * load as finished and hides the progress view, then reacts by error type.
     */
    private Response.ErrorListener responseError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                server.setAccess(false);
                changeStateLoading5tv5(true);
                showActionProgressBar(false);
                if (error instanceof NetworkError) {
                    if (!isInternetConnectionDialog) {
                        isInternetConnectionDialog = true;
                        showMsgDialog(getString(R.string.dialog_internet_connection), getString(R.string.dialog_repead), getString(R.string.dialog_cancel), INTERNET_CONNECTION_DIALOG);
                    }
                } else if (error instanceof ServerError) {
                    showMsgDialog(getString(R.string.dialog_server_connection), getString(R.string.dialog_repead), getString(R.string.dialog_cancel), SERVER_ERROR_DIALOG);
                } else if (error instanceof TimeoutError) {
                    // Silent retries on timeout. Trace from 0: timeouts one, two and three find 0,
                    // 1 and 2, each below 3, so they raise the counter and queue a new request. A
                    // fourth timeout finds 3 and shows the dialog. Because the counter is static
                    // and only reset on a dialog click, earlier timeouts count toward this limit.
                    if(timeoutError >= 3) {
                        showMsgDialog(getString(R.string.dialog_server_connection), getString(R.string.dialog_repead), getString(R.string.dialog_cancel), SERVER_ERROR_DIALOG);
                    } else {
                        timeoutError++;
                        LoggerUtils.i("showActionProgressBar: timeoutError responseError true");
                        showActionProgressBar(true);
                        updateServer5tv5();
                    }
                } else {
                    showMsgDialog(getString(R.string.dialog_server_error), getString(R.string.dialog_repead), getString(R.string.dialog_cancel), SERVER_ERROR_DIALOG);
                }
            }
        };
    }

    /**
     * Sets id 2 and the serials gallery class before loading, so a dialog retry repeats this
     * server.
     */
    public void updateServerKinoDom() {
        server.setId(2);
        server.setClazz(VideoGalleryActivitySerials.class);
        server.setName("Kino-dom");
        loadingSerials();
    }

    private void loadingSerials() {
        // DomKinoRequestHelper is a shared instance, so the listener is set before
        // executeCategories to send the response to this activity.
        DomKinoRequestHelper.getInstance().setCategoriesResponseListener(new DomKinoRequestHelper.CategoriesResponseListener() {
            @Override
            public void responseCompleted(final JSONObject jsonObject) {
                // The result is handled on the UI thread because both branches can show a dialog
                // or change views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result stands for a failed request. It is handled like a
                        // connection error, and only one such dialog can be open at a time.
                        if(jsonObject == null) {
                            server.setAccess(false);
                            changeStateLoadingKinoDom(true);
                            if (!isInternetConnectionDialog) {
                                isInternetConnectionDialog = true;
                                showMsgDialog(getString(R.string.dialog_internet_connection), getString(R.string.dialog_repead), getString(R.string.dialog_cancel), INTERNET_CONNECTION_DIALOG);
                            }
                        } else {
                            setJsonSettings(jsonObject, null);
                        }
                    }
                });
            }
        });
        DomKinoRequestHelper.getInstance().executeCategories();
    }

    /**
     * Opens the serials gallery for the second entry of listCategoriesKinoDom; a list with fewer
     * than two entries makes get(1) throw IndexOutOfBoundsException. The stored current category
     * is only set if none was chosen before, but the selected menu name always comes from index 1.
     */
    public void goToCategorySerials() {
        CategoryDomKino selectedCategory = listCategoriesKinoDom.get(1);
        if(app.getCurrentDomKinoCategory() == null) {
            app.setCurrentDomKinoCategory(selectedCategory);
        }
        AndroidApplication.mSelectedMenuItemName = selectedCategory.getName();
        Intent intent = new Intent(this, VideoGalleryActivitySerials.class);
        startActivity(intent);
    }

    /**
     * Parses second-server categories with a parser that is created once and keeps its callback.
     * The callback stores the categories in the application and marks success.
     */
    private void setJsonSettings(JSONObject response, String optional) {

        try {
            if(jsonDomKinoParser == null) {
                jsonDomKinoParser = new JSONDomKinoParser(this, null);
                jsonDomKinoParser.setIJsonParser(new JSONDomKinoParser.iJsonParser() {
                    @Override
                    public void preExecute() {
                        LoggerUtils.i("showActionProgressBar: setJsonSettings preExecute true");
                        showActionProgressBar(true);
                    }

                    @Override
                    public void postExecuteCategories(ArrayList<CategoryDomKino> categories) {
                        listCategoriesKinoDom = categories;
                        app.setDomKinoCategories(listCategoriesKinoDom);
                        server.setAccess(true);
                        changeStateLoadingKinoDom(true);
                    }

                    @Override
                    public void postExecuteVideos(ArrayList<VideoDomKinoItem> videoItems) {

                    }

                    @Override
                    public void postExecuteAutoComplete(ArrayList<AutoCompleteDomKinoItem> autoCompletes) {

                    }
                });
            }

            // Access and finish are marked again right after parseCategories returns, and the
            // gallery opens at once; a JSONException skips both and goes to the catch.
            jsonDomKinoParser.parseCategories(response);
            server.setAccess(true);
            changeStateLoadingKinoDom(true);
            goToCategorySerials();
        } catch (JSONException e) {
            LoggerUtils.e(ActivityCategories.class.getCanonicalName() + "/setJsonSettings: " + e.getMessage());
            server.setAccess(false);
            changeStateLoadingKinoDom(true);
            if (!isInternetConnectionDialog) {
                isInternetConnectionDialog = true;
                showMsgDialog(getString(R.string.dialog_parse_response), getString(R.string.dialog_repead), getString(R.string.dialog_cancel), INTERNET_CONNECTION_DIALOG);
            }
        }
    }

    /**
     * Shows the progress view and hides the logo, or the other way round. Example: true makes the
     * progress view VISIBLE and the logo GONE. Nothing changes when the progress view already has
     * that visibility, so repeated calls are harmless.
     */
    private void showActionProgressBar(boolean state) {
        int progressVisible = state ? LinearLayout.VISIBLE : LinearLayout.GONE;
        int logotipVisible = state ? LinearLayout.GONE : LinearLayout.VISIBLE;
        if (progressBar.getVisibility() != progressVisible) {
            progressBar.setVisibility(progressVisible);
            imgLogotip.setVisibility(logotipVisible);
            LoggerUtils.i("showActionProgressBar");
        }
    }

    @Override
    public void onMsgDialogPositiveClick(DialogFragment dialog) {
        switch (arrayIndexDialog.get(arrayIndexDialog.size() - 1)) {
            // Retries the request of the current server id with the counter reset. Any other id
            // goes to the holders branch.
            case SERVER_ERROR_DIALOG: // Dialog Server Connection / Server Error;
                timeoutError = 0;
                showActionProgressBar(false);
                if (server.getId() == 1) {
                    updateServer5tv5();
                } else if (server.getId() == 2) {
                    updateServerKinoDom();
                } else {//for holders loading
                    // After an update-check error, a retry happens only while the holders are
                    // still null or empty; in that case it reloads them and repeats checkUpdates.
                    // Otherwise nothing is requested.
                    if(isUpdateDialog) {
                        isUpdateDialog = false;
                        if(app.getSerialHolders() == null || app.getSerialHolders().isEmpty()) {
                            loadingSerialHolders();
                            checkUpdates();
                        }
                    } else {
                        loadingSerialHolders();
                    }
                }
                arrayIndexDialog.remove(arrayIndexDialog.size() - 1);
                dialog.dismiss();
                break;
            case INTERNET_CONNECTION_DIALOG: // Dialog Internet Connection;
                // Clearing the guard first lets the retried request raise a new connection dialog
                // if it fails again.
                isInternetConnectionDialog = false;
                timeoutError = 0;
                showActionProgressBar(false);
                if (server.getId() == 1) {
                    updateServer5tv5();
                } else if (server.getId() == 2) {
                    updateServerKinoDom();
                } else {//for holders loading
                    if(isUpdateDialog) {
                        isUpdateDialog = false;
                        if(app.getSerialHolders() == null || app.getSerialHolders().isEmpty()) {
                            loadingSerialHolders();
                            checkUpdates();
                        }
                    } else {
                        loadingSerialHolders();
                    }
                }
                arrayIndexDialog.remove(arrayIndexDialog.size() - 1);
                dialog.dismiss();
                break;
            case UPDATE_DIALOG: // Dialog Update Releases;
                if (is5tv5) {
                    // Opens the downloaded file with the package-archive MIME type so that the
                    // system installer handles it.
                    Uri fileLoc = Uri.fromFile(new File(pathToFile));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(fileLoc, "application/vnd.android.package-archive");
                    startActivity(intent);
                    arrayIndexDialog.remove(arrayIndexDialog.size() - 1);
                } else if (isMarket) {
                    LoggerUtils.i("Market url:" + pathToFile);
                    // Opens the store URL kept in pathToFile with ACTION_VIEW.
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                    goToMarket.setData(Uri.parse(pathToFile));
                    startActivity(goToMarket);
                }
                dialog.dismiss();
                break;
            // Code 4 is the error notice dialog. Confirming it applies the button flags copied in
            // showErrorMessage and stores ERR_MESSAGE_CLOSE, which stops the orientation branch
            // from showing it again; a new timestamp still shows it through the first branch.
            case 4:
                buttonCinema.setEnabled(isServer5tv5ButtonEnable);
                buttonSerials.setEnabled(isServerDomKinoButtonEnable);
                SharedPreferences.Editor editor1 = mSharedPreferences.edit();
                editor1.putBoolean("ERR_MESSAGE_CLOSE", true);
                editor1.commit();
                LoggerUtils.i("put pref:ERR_MESSAGE_CLOSE");
                arrayIndexDialog.remove(arrayIndexDialog.size() - 1);
                dialog.dismiss();
                break;
            case INFO_MESSAGE_DIALOG:
                // Stores INFO_MESSAGE_CLOSE so that rotations no longer bring back the same info
                // notice.
                SharedPreferences.Editor editor2 = mSharedPreferences.edit();
                editor2.putBoolean("INFO_MESSAGE_CLOSE", true);
                editor2.commit();
                LoggerUtils.i("put pref:INFO_MESSAGE_CLOSE");
                arrayIndexDialog.remove(arrayIndexDialog.size() - 1);
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onMsgDialogNegativeClick(DialogFragment dialog) {
        // The cases fall through: SERVER_ERROR_DIALOG falls into the guard reset, and then all
        // three codes remove the code, dismiss and finish the activity. So cancelling any of these
        // dialogs closes the screen, and other codes are ignored.
        switch (arrayIndexDialog.get(arrayIndexDialog.size() - 1)) {
            case SERVER_ERROR_DIALOG: // Dialog Server Connection / Server Error;
            case INTERNET_CONNECTION_DIALOG: // Dialog Internet Connection;
                isInternetConnectionDialog = false;
            case UPDATE_DIALOG: // Dialog Update Releases;
                arrayIndexDialog.remove(arrayIndexDialog.size() - 1);
                dialog.dismiss();
                finish();
                break;
        }
    }


    @Override
    public void preExecute() {
        LoggerUtils.i("showActionProgressBar: preExecute true");
        showActionProgressBar(true);
    }

    @Override
    public void postExecuteCategories(ArrayList<Category> categories) {
        LoggerUtils.i("postExecuteCategories");
        app.setCategories(categories);
        server.setAccess(true);
        showActionProgressBar(false);
        changeStateLoading5tv5(true);
        goToCategoryCinema();
    }

    @Override
    public void postExecuteVideos(ArrayList<VideoItem> videoItems) {

    }

    @Override
    public void postExecuteAutoComplete(ArrayList<AutoCompleteItem> autoCompletes) {

    }
}
