/*
 * Shows a paged grid of serial videos for the category stored on the shared application object. A
 * left sliding menu lists categories and the favorite and recent lists, and a right menu holds the
 * search filters. Requests go through the DomKinoRequestHelper instance, whose listeners store
 * each JSON reply on the application object and call setJsonSettings. That method parses the reply
 * and appends the items to mListVideos, the list behind the grid adapter. Paging, searches and
 * sort choices share currentPage, currentUrl, currentCategory and isSearchLaunched, and the
 * application's prev* fields keep the last category page so Back can return to it. Swipes are read
 * in dispatchTouchEvent rather than by the menu library, which opens and closes both menus.
 */
package ru.elrivo.tv.five.online;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.elrivo.tv.five.online.adapter.AdapterDomKinoAddonMenu;
import ru.elrivo.tv.five.online.adapter.AdapterDomKinoAutoComplete;
import ru.elrivo.tv.five.online.adapter.AdapterDomKinoVideo;
import ru.elrivo.tv.five.online.adapter.AdapterGalleryDate;
import ru.elrivo.tv.five.online.adapter.AdapterMenuDomKinoCategory;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.dialogue.MessageDialog;
import ru.elrivo.tv.five.online.item.AutoCompleteDomKinoItem;
import ru.elrivo.tv.five.online.item.AutoCompleteItem;
import ru.elrivo.tv.five.online.item.Category;
import ru.elrivo.tv.five.online.item.CategoryDomKino;
import ru.elrivo.tv.five.online.item.ItemDomKinoCategorySlidingMenu;
import ru.elrivo.tv.five.online.item.SearchCategory;
import ru.elrivo.tv.five.online.item.VideoDomKinoItem;
import ru.elrivo.tv.five.online.item.VideoItem;
import ru.elrivo.tv.five.online.parser.JSONDomKinoParser;
import ru.elrivo.tv.five.online.parser.JSONParser;
import ru.elrivo.tv.five.online.parser.JsonUTF8Request;
import ru.elrivo.tv.five.online.sql.DomKinoDBHelper;
import ru.elrivo.tv.five.online.utils.Constant;
import ru.elrivo.tv.five.online.utils.Device;
import ru.elrivo.tv.five.online.utils.DomKinoRequestHelper;
import ru.elrivo.tv.five.online.utils.LoggerUtils;

/**
 * Implements the query, dialog and four sliding-menu callbacks itself, so onOpen, onOpened,
 * onClose and onClosed below receive menu events. init registers this instance for all four;
 * setSlidingMenuSettings later passes closeSlidingMenuListener to setOnCloseListener as well.
 */
public class VideoGalleryActivitySerials extends BaseActivity implements SearchView.OnQueryTextListener, SlidingMenu.OnOpenedListener, SlidingMenu.OnClosedListener, SlidingMenu.OnOpenListener, SlidingMenu.OnCloseListener,
        MessageDialog.MessageDialogListener {

    /**
     * Dialog index of the trash confirmation dialog
     */
    public static final int TRASH_DIALOG = 3;

    // Data
    private ArrayList<VideoDomKinoItem> mListVideos = null;
    /**
     * Set while a next-page request is running, so the scroll listener does not send another one.
     * It is cleared when parsed videos arrive or when Back restores the saved list.
     */
    private boolean isLoadingMore = false;
    /**
     * Title kept across recreation under ACTION_BAR_TITLE. onCreate passes it to
     * setActionBarSettings, where null falls back to the current category name.
     */
    private String actionBarTitle = null;
    /**
     * Carries category id, page, sort order and the scrolling flag used to build sort URLs.
     * createSearchCategory replaces it whenever a sort option is chosen or a search starts.
     */
    private SearchCategory mSearchCategory = new SearchCategory();

    /**
     * Sort key handed to SearchCategory: empty at start, null after the no-sort option, otherwise
     * "rating", "hint" or "data_created".
     */
    private String currentOrderBy = "";
    /**
     * Current search text, written by the query listener, by the text watcher after every edit and
     * by an auto-complete pick. search sends an empty string in place of null.
     */
    private String mQuery = null;

    /**
     * Adapter of the favorite and recent list in the left menu. It is notified after each
     * selection so the highlighted entry follows AndroidApplication.mSelectedMenuItemName.
     */
    public AdapterDomKinoAddonMenu adapterMenuAddonsCategories;
    private AdapterMenuDomKinoCategory adapterMenuCategory;
    private AdapterDomKinoVideo videoGridViewAdapter;
    private AdapterGalleryDate adapterGalleryDate;

    private Menu mMenu;

    private boolean isTablet = false;
    private boolean isShownActionBar = true;
    /**
     * Either 1 or 2, set by checkOrientation. It must be set before setGridViewAdapter because the
     * adapter receives it in its constructor.
     */
    private int columnNum = 1;

    /**
     * Ad object whose onResume is forwarded from this activity's onResume.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    // JSonObjects
    private JSONDomKinoParser jsonParser;
    private JsonUTF8Request jsonObjectRequest5tv5;
    private JSONParser jsonParser5tv5;

    // UI
    private ActionBar actionBar;
    /**
     * Saved state from onCreate. onRestoreInstanceState falls back to it when it is handed null.
     */
    private Bundle bundle;
    private LinearLayout mLinearRadioButton;
    private RadioGroup radioGroup;
    /**
     * The no-sort radio button. It is checked from code when a menu category opens and when the
     * options menu is built.
     */
    private RadioButton noSortMenuItem;
    /**
     * Year picker in the search menu, where position p stands for year Constant.FIRST_YEAR + p.
     * dispatchTouchEvent passes touches inside its bounds straight to it.
     */
    private Gallery mDateGallery;
    private EditText mEditTextDirector;
    private CheckBox checkBoxYear, checkBoxDirector;
    private TextView mvSearchYear;
    private GridView mGridView;
    /**
     * Overlay that is shown while a menu is open or while loading, and hidden otherwise. Many
     * handlers below set it to match the menu state.
     */
    private LinearLayout wrapperLayout;
    private ListView menuListView, menuListViewAddonCategories;
    private LinearLayout menuRelative;
    /**
     * mUpdateProgress is the small indicator for next-page loads. relativeLoadingProgress is the
     * full loading view switched by showActionProgressBar.
     */
    private RelativeLayout mUpdateProgress, relativeLoadingProgress;
    /**
     * True when the screen opened on favorites, recent or a negative-id menu item. While it is
     * set, the sort listener records the order but sends no request.
     */
    private boolean isAddonCategory = false;
    private LayoutInflater inflater;

    private LinearLayout linearForHolders;

    private Device mDevice;
    private Configuration mConfig;

    private SlidingMenu slidingMenu;

    private CategoryDomKino currentCategory;
    /**
     * Search depth counter, where 0 means category content is shown. Each search and each loaded
     * search page adds one, and clearSearchCategory removes one and restores the saved category
     * state on reaching 0.
     */
    int isSearchLaunched = 0;
    private String currentUrl;
    /**
     * Page number counted from 1. It is inserted as a string into the category URL pattern, and
     * paging increments it.
     */
    private int currentPage;
    private static final String ACTION_BAR_TITLE = "action_bar_title";

    private InputMethodManager imm;
    private AutoCompleteTextView autoComplete;
    private TextView tvActionBarTitle;

    private AdapterDomKinoAutoComplete autoCompleteAdapter;
    /**
     * Backing list of autoCompleteAdapter. It is cleared and refilled each time auto-complete
     * results are parsed.
     */
    private ArrayList<AutoCompleteDomKinoItem> array = new ArrayList<AutoCompleteDomKinoItem>();
    private LinearLayout sortButtonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LoggerUtils.i("onCreate VideoGallery");
        bundle = savedInstanceState;
        // Ad SDK setup with ids from string resources, done before any StartAppAd call on this
        // screen.
        StartAppAd.init(this, getString(R.string.startappDeveloperId), getString(R.string.startappAppId));
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.activity_videos);
        mConfig = getResources().getConfiguration();
        // Category chosen on an earlier screen. When it is null there is nothing to show and the
        // activity finishes through goToCategoriesScreen.
        currentCategory = app.getCurrentDomKinoCategory();
        // init must come first, because it looks up actionBar and tvActionBarTitle, which
        // setActionBarSettings uses next.
        init();
        setActionBarSettings(actionBarTitle);

        if (currentCategory == null) {
            goToCategoriesScreen(false);
        } else {
            ItemDomKinoCategorySlidingMenu itemCategorySlidingMenu = app.getCurrentDomKinoItemCategory();
            LoggerUtils.i("itemCategorySlidingMenu: " + itemCategorySlidingMenu);

            // isCheckAddonCategory is called only here, where currentCategory is known to be
            // non-null, because it reads the category name.
            if (isCheckAddonCategory(itemCategorySlidingMenu)) {
                isAddonCategory = true;
            }

            // checkOrientation runs before setGridViewSettings so the adapter is built with the
            // right column count.
            checkOrientation();
            setGridViewSettings();
            setVisibilityLeftContent(false);
            // The flag holds what setSlidingMenuSettings returns, namely whether the menu layout
            // inflated. When it is true, only addon categories start a load from here.
            boolean videoAlreadyLoaded = setSlidingMenuSettings();
            showActionProgressBar(true);

            if (!videoAlreadyLoaded) {
                if (isAddonCategory) {
                    isShownActionBar = false;
                    updateContent(itemCategorySlidingMenu);
                } else {
                    // Category URLs are format patterns that take the page as a string, so the
                    // first page is filled in with "1".
                    currentUrl = String.format(currentCategory.getUrl(), "1");
                    updateContent(currentUrl);
                }
            } else {
                if (isAddonCategory) {
                    isShownActionBar = false;
                    updateContent(itemCategorySlidingMenu);
                }

            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LoggerUtils.i("onConfigurationChanged VideoGallery");

        // The stored configuration is replaced first, because both checkOrientation (through the
        // grid) and getSlidingMenuWidth read orientation-dependent values.
        mConfig = newConfig;
        checkOrientation();

        int width = getSlidingMenuWidth();
        slidingMenu.setBehindOffset(width);
    }

    /**
     * Changes the enabled state only when it differs from the requested one: isDisable true
     * disables the view, false enables it. A null view is ignored.
     */
    private void disableView(View view, boolean isDisable) {
        if (view != null &&
                (isDisable && view.isEnabled() || !isDisable && !view.isEnabled())) {
            view.setEnabled(!isDisable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Inflates the menu resource into the options menu. It then checks the no-sort radio button so
     * the sort panel starts on no sort.
     */
    private void createPhoneMenu(Menu menu, int menuLayout) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuLayout, menu);

        if (noSortMenuItem != null) {
            noSortMenuItem.setChecked(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setJsonSettings can enable menu group 0 and disable group 1 after each parsed
        // page.
        mMenu = menu;
        createPhoneMenu(menu, R.menu.menu_videos);

        return true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in a fixed order: an open menu closes first, then the sort panel, then
        // search or local-list results are undone, then the search field closes, and only then
        // does the screen leave.
        if (slidingMenu.isMenuShowing() || slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.toggle(false);

            openSearch(false);
            wrapperLayout.setVisibility(View.GONE);

            disableView(mGridView, false);

        } else if (mLinearRadioButton.getVisibility() != View.GONE) {
            mLinearRadioButton.setVisibility(View.GONE);
        } else if (isSearchLaunched > 0 || currentCategory != null && currentCategory.getId() < 0) {
            mListVideos.clear();
            mListVideos.addAll(app.prevListDomKinoVideos);
            currentPage = app.prevCurrentPage;
            currentCategory = app.prevCurrentDomKinoCategory;
            app.setCurrentDomKinoCategory(currentCategory);
            currentUrl = AndroidApplication.prevUrl;
            // The adapter is notified after the shared list was refilled in place, because the
            // grid keeps a reference to mListVideos.
            videoGridViewAdapter.notifyDataSetChanged();

            AndroidApplication.mSelectedMenuItemName = AndroidApplication.mPrevSelectedMenuItemName;

            adapterMenuCategory.notifyDataSetChanged();
            adapterMenuAddonsCategories.notifyDataSetChanged();

            setActionBarTitle(app.prevCategoryName);

            isLoadingMore = false;
            // Set straight to 0, not decremented, so a search several pages deep is left in one
            // press.
            isSearchLaunched = 0;
        } else {
            if (autoComplete.getVisibility() == View.VISIBLE) {
                openSearch(false);
            } else if (AndroidApplication.isBackEnabled) {
                LoggerUtils.i(VideoGalleryActivitySerials.class.getName() + " onBackPressed");
                goToCategoriesScreen(false);
                super.onBackPressed();
            }
        }
    }

    /**
     * With isUseIntent it opens ActivityCategories and finishes. Otherwise it empties the grid,
     * clears prevListVideos, sets the application's current category and menu item to null, and
     * finishes.
     */
    private void goToCategoriesScreen(boolean isUseIntent) {
        if (isUseIntent) {
            Intent intent = new Intent(this, ActivityCategories.class);
            startActivity(intent);
            finish();
        } else {
            wrapperLayout.setVisibility(View.GONE);

            if (mListVideos != null && videoGridViewAdapter != null) {
                mListVideos.clear();
                videoGridViewAdapter.setVideos(mListVideos);
                videoGridViewAdapter.notifyDataSetChanged();
            }

            app.prevListVideos.clear();

            app.setCurrentCategory(null);
            app.setCurrentItemCategory(null);

            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Only the home button is handled here; every other item goes to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                // toggle(false) switches without animation, so the checks right after it see the
                // new menu state.
                slidingMenu.toggle(false);

                if (slidingMenu.isSecondaryMenuShowing() || slidingMenu.isMenuShowing()) {
                    wrapperLayout.setVisibility(View.VISIBLE);
                    mLinearRadioButton.setVisibility(View.GONE);
                } else {
                    wrapperLayout.setVisibility(View.GONE);
                }

                // A visible search field is closed together with the menu, which also hides the
                // keyboard.
                if (autoComplete != null && autoComplete.getVisibility() == View.VISIBLE) {
                    openSearch(false);
                }

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit starts a search for the text and closes any open menu. Returning false leaves the
        // SearchView's own handling in place.
        mQuery = query;
        search(false);
        closeSlidingMenu();

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only records the text; the search itself starts on submit, on a button press or on an
        // Enter-type key.
        mQuery = newText;

        return false;
    }

    private void showLoadingProgressBar(boolean isShow) {
        showActionProgressBar(isShow);
    }

    /**
     * Retry handler for both error dialogs. STATE_LOADING set means the failed request was the
     * category list from loading5tv5Categories, so that is fetched again; otherwise the current
     * page of the current category, or of the main URL when there is none, is reloaded.
     */
    @Override
    public void onMsgDialogPositiveClick(DialogFragment dialog) {
        String url;

        switch (indexDialog) {
            case SERVER_ERROR_DIALOG:
                if (STATE_LOADING) {
                    loading5tv5Categories();
                } else {
                    // For example, currentPage 3 gives the pattern filled with "3", so the retry
                    // reloads the same page instead of starting over.
                    url = String.format(currentCategory == null ? Constant.DomKino.Urls.MAIN_DOM_KINO_URL : currentCategory.getUrl(),
                            currentPage + "");
                    if (url != null) {
                        showLoadingProgressBar(true);
                        updateContent(url);
                    }
                }

                dialog.dismiss();
                break;
            case INTERNET_CONNECTION_DIALOG:
                if (STATE_LOADING) {
                    loading5tv5Categories();
                } else {
                    url = String.format(currentCategory == null ? Constant.DomKino.Urls.MAIN_DOM_KINO_URL : currentCategory.getUrl(),
                            currentPage + "");
                    if (url != null) {
                        showLoadingProgressBar(true);
                        updateContent(url);
                    }
                }

                dialog.dismiss();
                break;
            // indexTrash -2 clears the favorites and -1 clears the recent list; any other value
            // clears nothing. The list shown is refreshed either way.
            case TRASH_DIALOG:
                if (indexTrash == -2) {
                    DomKinoDBHelper.removeAllFavoriteVideos();
                } else if (indexTrash == -1) {
                    DomKinoDBHelper.removeAllRecentVideos();
                }

                checkFavoriteList();
                dialog.dismiss();
                break;
        }
    }

    /**
     * Declining either error dialog closes the activity. Declining the trash dialog only dismisses
     * it.
     */
    @Override
    public void onMsgDialogNegativeClick(DialogFragment dialog) {
        switch (indexDialog) {
            case SERVER_ERROR_DIALOG:
                dialog.dismiss();

                finish();
                break;
            case INTERNET_CONNECTION_DIALOG:
                dialog.dismiss();

                finish();
                break;
            case TRASH_DIALOG:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerUtils.i("onResume VideoGallery");
        // A category already held by this instance is kept; the shared one is read only when the
        // field is null.
        currentCategory = currentCategory == null ? app.getCurrentDomKinoCategory() : currentCategory;

        // The helper is obtained through getInstance, so its listeners are set again on each
        // resume to send replies to this instance.
        initDomKinoListeners();

        if (imm != null) {
            imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        if (currentCategory == null) {
            goToCategoriesScreen(false);
        } else {
            // Re-enables the grid and both menu lists, which gridViewItemListener disables when a
            // video is opened.
            disableView(mGridView, false);
            disableView(menuListView, false);
            disableView(menuListViewAddonCategories, false);

            // The title and menu highlight are refreshed only when the grid has content, so an
            // empty screen keeps its current title.
            if (mListVideos != null && mListVideos.size() > 0) {
                setActionBarTitle(currentCategory.getName());

                AndroidApplication.mSelectedMenuItemName = currentCategory.getName();

                adapterMenuCategory.notifyDataSetChanged();
                adapterMenuAddonsCategories.notifyDataSetChanged();
            }

            // Reloads the favorite or recent list from the database when the current category has
            // a negative id.
            checkFavoriteList(true);

            startAppAd.onResume();

            if (slidingMenu != null) {
                // The overlay follows only the left menu here.
                wrapperLayout.setVisibility(slidingMenu.isMenuShowing() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sets the three reply callbacks of the request helper. Each one hands its work to
     * runOnUiThread before touching views, because the adapters and views below are read and
     * changed there.
     */
    private void initDomKinoListeners() {
        DomKinoRequestHelper.getInstance().setVideoListResponseListener(new DomKinoRequestHelper.VideoListResponseListener() {

            @Override
            public void responseCompleted(final JSONObject jsonObject) {
                // Video-list replies are stored on the application object, and setJsonSettings
                // parses from there rather than from the argument.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoggerUtils.i("jsonObjects: " + String.valueOf(jsonObject));
                        app.setDomKinoJsonObject(jsonObject);
                        setJsonSettings();
                        closeSlidingMenu();
                    }
                });
            }
        });

        // Search replies take the same path as category pages; setJsonSettings tells them apart by
        // isSearchLaunched.
        DomKinoRequestHelper.getInstance().setSearchResponseListener(new DomKinoRequestHelper.SearchResponseListener() {
            @Override
            public void responseCompleted(final JSONObject jsonObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoggerUtils.i("jsonObjects: " + String.valueOf(jsonObject));
                        app.setDomKinoJsonObject(jsonObject);
                        setJsonSettings();
                        closeSlidingMenu();
                    }
                });
            }
        });

        // Auto-complete replies are stored and then parsed; the parser's postExecuteAutoComplete
        // callback refills the drop-down.
        DomKinoRequestHelper.getInstance().setAutoCompleteResponseListener(new DomKinoRequestHelper.AutoCompleteResponseListener() {
            @Override
            public void responseCompleted(final JSONObject jsonObject) {
                LoggerUtils.i("AutoComplete: " + jsonObject);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        app.setAutoCompleteDomKinoJson(jsonObject);
                        setAutoCompleteJsonSettings();
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Hides the loading view and re-enables the grid and menus, so nothing stays blocked when the
     * screen returns.
     */
    @Override
    protected void onPause() {
        showActionProgressBar(false);
        disableView(mGridView, false);

        disableView(menuListView, false);
        disableView(menuListViewAddonCategories, false);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // When it is called with null, the bundle from onCreate is used. If both are null, the
        // base class is not called and the title stays as it is.
        if (savedInstanceState == null) {
            savedInstanceState = bundle;
        }

        if (savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState);
            actionBarTitle = savedInstanceState.getString(ACTION_BAR_TITLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the action bar title is written to the saved state.
        outState.putString(ACTION_BAR_TITLE, actionBarTitle);
    }

    /**
     * True for a non-null menu item when the current category is favorites or recent by its
     * display name, or the item's id is negative. currentCategory must not be null.
     */
    private boolean isCheckAddonCategory(ItemDomKinoCategorySlidingMenu itemCategorySlidingMenu) {
        return itemCategorySlidingMenu != null && (currentCategory.getName().equals(getString(R.string.title_favorit_videos)) ||
                currentCategory.getName().equals(getString(R.string.title_last_videos)) ||
                itemCategorySlidingMenu.getIdCategory() < 0);
    }

    private void setVisibilityLeftContent(boolean isShow) {
        int i = isShow ? View.VISIBLE : View.GONE;
        menuRelative.setVisibility(i);
    }

    /**
     * Finds the views, builds the sliding menu and parsers, and installs the custom action bar.
     * The null guards leave views already found untouched, and mUpdateProgress must be found
     * before showUpdateProgress(false) runs.
     */
    @Override
    protected void init() {
        app = (AndroidApplication) getApplication();
        linearForHolders = (LinearLayout) findViewById(R.id.forHolders);
        linearForHolders.setOnClickListener(listenerHolders);

        mDevice = Device.getInstance(this);

        if (relativeLoadingProgress == null) {
            relativeLoadingProgress = (RelativeLayout) findViewById(R.id.relativeProgressBar);
        }

        isTablet = mDevice.isTablet();

        if (wrapperLayout == null) {
            wrapperLayout = (LinearLayout) findViewById(R.id.wrapper);
        }

        if (menuRelative == null) {
            menuRelative = (LinearLayout) findViewById(R.id.menuContainer);
        }

        if (mUpdateProgress == null) {
            mUpdateProgress = (RelativeLayout) findViewById(R.id.relative_videoupdate);
        }

        showUpdateProgress(false);
        // Every screen starts on page 1 with an empty list that the grid adapter will share.
        currentPage = 1;
        mListVideos = new ArrayList<VideoDomKinoItem>();
        // The menu instance is created here, but its views and offsets are set later in
        // setSlidingMenuSettings.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setOnClosedListener(this);
        slidingMenu.setOnOpenedListener(this);
        slidingMenu.setOnCloseListener(this);
        slidingMenu.setOnOpenListener(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        jsonParser = new JSONDomKinoParser(this, null);
        actionBar = getSupportActionBar();

        if (mGridView == null) {
            mGridView = (GridView) findViewById(R.id.gridViewVideos);
        }

        if (radioGroup == null) {
            radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        }

        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);

        if (noSortMenuItem == null) {
            noSortMenuItem = (RadioButton) findViewById(R.id.action_no_sort);
        }

        if (mLinearRadioButton == null) {
            mLinearRadioButton = (LinearLayout) findViewById(R.id.layoutRadioBatton);
        }

        // The action bar shows a custom view holding the title, the auto-complete field and the
        // search and sort buttons, instead of a plain title.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.custom_action_bar, null);
        tvActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
        autoComplete = (AutoCompleteTextView) v.findViewById(R.id.auto_complete);
        LinearLayout searchButtonLayout = (LinearLayout) v.findViewById(R.id.search_button_layout);

        sortButtonLayout = (LinearLayout) v.findViewById(R.id.sort_button_layout);
        // The sort button starts hidden and nothing in this class shows it again.
        sortButtonLayout.setVisibility(View.GONE);

        actionBar.setCustomView(v);

        searchButtonLayout.setOnClickListener(searchClickListener);
        sortButtonLayout.setOnClickListener(onSortClickListener);
        autoComplete.addTextChangedListener(textWatcher);
        // The adapter wraps the field array, so refilling array and notifying updates the
        // drop-down.
        autoCompleteAdapter = new AdapterDomKinoAutoComplete(this, R.layout.item_auto_complete, array);
        autoComplete.setAdapter(autoCompleteAdapter);
        autoComplete.setOnItemClickListener(onItemClickListener);
    }

    View.OnClickListener onSortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the sort radio panel; Back, openSearch and any new load hide it again.
            if (mLinearRadioButton.getVisibility() == View.VISIBLE) {
                mLinearRadioButton.setVisibility(View.GONE);
            } else {
                mLinearRadioButton.setVisibility(View.VISIBLE);
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LoggerUtils.i("beforeTextChanged: " + s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LoggerUtils.i("onTextChanged: " + s);

            // A request is sent only when the text is longer than 3 characters: "abcd" (4) sends
            // one, "abc" does not. Each further keystroke sends another.
            if (s.toString().length() > 3) {
                autoComplete(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            LoggerUtils.i("afterTextChanged: " + s);

            // Every edit updates mQuery, so a search uses the field's text even without a submit.
            mQuery = s.toString();
        }
    };

    View.OnClickListener listenerHolders = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the right-holders address from resources in whatever app handles ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.rightholders_url)));
            startActivity(intent);
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The bound check uses the application's list, which postExecuteAutoComplete fills at
            // the same time as the adapter's array.
            if (position < app.getAutocomleteDomKinoArrayList().size()) {
                AutoCompleteDomKinoItem autoCompleteItem = app.getAutocomleteDomKinoArrayList().get(position);

                // Removes every space followed by three dots, so "Name ..." becomes "Name". The
                // cursor is then placed at the end of the cleaned text.
                String query = autoCompleteItem.getName().replaceAll(" \\.\\.\\.", "");
                autoComplete.setText(query);
                mQuery = query;
                autoComplete.setSelection(query.length());

                // A picked title clears the year and director filters, and their listeners hide
                // those inputs.
                checkBoxDirector.setChecked(false);
                checkBoxYear.setChecked(false);
            }
        }
    };

    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (autoComplete != null) {
                // If the field is hidden, the button opens it. If it is open with text, the button
                // closes it and searches; if it is open and empty, the button only closes it.
                boolean isAutoCompleteVisible = autoComplete.getVisibility() == View.VISIBLE;

                openSearch(!isAutoCompleteVisible);

                if (isAutoCompleteVisible && autoComplete.getText() != null && autoComplete.getText().length() > 0) {
                    search(false);
                }
            }
        }
    };

    /**
     * Swaps the title and the search field and hides the sort panel. On open, all text is selected
     * so typing replaces the previous query; on close, the keyboard is hidden.
     */
    private void openSearch(boolean isOpen) {
        setViewVisible(autoComplete, isOpen);
        setViewVisible(tvActionBarTitle, !isOpen);
        setViewVisible(mLinearRadioButton, false);

        if (isOpen) {
            autoComplete.requestFocus();
            imm.showSoftInput(autoComplete, 0);
            autoComplete.setSelection(0, autoComplete.getText() == null ? 0 : autoComplete.getText().length());
        } else {
            imm.hideSoftInputFromWindow(autoComplete.getWindowToken(), 0);
        }
    }

    private void setViewVisible(View view, boolean isVisible) {
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the flag that makes the radio listener ignore check changes. Menu handlers set it to
     * true before checking no-sort from code, and postExecuteVideos sets it back to false.
     */
    private void changeStateNoSort(boolean isState) {
        isSimpleCheckNoSort = isState;
    }

    /**
     * Clears the image loader cache and hides the sort panel before asking the helper for the
     * page. The result comes back through the video-list listener set in initDomKinoListeners.
     */
    private void updateContent(String url) {
        LoggerUtils.i("URL: " + url);

        AndroidApplication.clearNostraImageLoader();
        mLinearRadioButton.setVisibility(View.GONE);
        DomKinoRequestHelper.getInstance().executeVideosList(url);
    }

    /**
     * Builds a new category from the menu item's name, id and URL; the item itself is not stored
     * as the category.
     */
    private CategoryDomKino getCurrentCategory(ItemDomKinoCategorySlidingMenu itemSlidingMenu) {
        CategoryDomKino category = new CategoryDomKino();
        category.setName(itemSlidingMenu.getName());
        category.setId(itemSlidingMenu.getIdCategory());
        category.setUrl(itemSlidingMenu.getUrl());

        return category;
    }

    /**
     * Empties the shared list, creates the grid adapter if none exists yet, and notifies it so the
     * grid redraws empty.
     */
    private void clearAdapter() {
        for (int i = 0; i < mListVideos.size(); i++)
            mListVideos.remove(mListVideos.get(i));

        mListVideos.clear();

        if (videoGridViewAdapter == null) {
            videoGridViewAdapter = new AdapterDomKinoVideo(this, columnNum, R.layout.item_video, mListVideos);
        }

        videoGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a menu item. Negative ids are local lists read from the database (-2 favorites, any
     * other negative id recent), and other ids are fetched page by page from their URL.
     */
    private void updateContent(ItemDomKinoCategorySlidingMenu itemSlidingMenu) {
        showLoadingProgressBar(true);

        ArrayList<VideoDomKinoItem> videoItems = null;
        String url = "";

        app.setCurrentDomKinoItemCategory(itemSlidingMenu);
        if (itemSlidingMenu.getIdCategory() < 0) {
            if (itemSlidingMenu.getIdCategory() == -2) {
                videoItems = DomKinoDBHelper.getAllFavoriteVideoItems();
            } else {
                videoItems = DomKinoDBHelper.getAllRecentVideoItems();
            }

            // An empty local list returns before anything is cleared or switched, so the grid,
            // title and category stay as they were.
            if (videoItems == null || videoItems.size() == 0) {
                return;
            }
        }

        currentPage = 1;

        if (mListVideos != null) {
            clearAdapter();
        }

        setActionBarTitle(itemSlidingMenu.getName());

        currentCategory = getCurrentCategory(itemSlidingMenu);

        app.setCurrentDomKinoCategory(currentCategory);

        // Local lists are complete, so they fill the grid at once with no request and no paging
        // state.
        if (itemSlidingMenu.getIdCategory() < 0) {
            mListVideos.addAll(videoItems);
            closeSlidingMenu();
            videoGridViewAdapter.notifyDataSetChanged();
            showLoadingProgressBar(false);
            disableView(menuListViewAddonCategories, false);
            disableView(menuListView, false);
        } else {
            // Callers from the menu have already set isSimpleCheckNoSort, so checking no-sort here
            // does not start a second request through the radio listener.
            if (noSortMenuItem != null && !isAddonCategory) {
                radioGroup.check(noSortMenuItem.getId());
            }
            url = String.format(itemSlidingMenu.getUrl(), "1");
            currentUrl = url;
            updateContent(url);
        }
    }

    /**
     * Computes the behind offset passed to the sliding menu, based on device width and
     * orientation. For width 1200: tablet landscape 1200 - 400 = 800, phone landscape 600, tablet
     * portrait 600, and phone portrait a fixed 60 dp converted to pixels.
     */
    private int getSlidingMenuWidth() {
        int width = (int) mDevice.getWidth();

        if (mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape orientation
            if (isTablet) {
                width -= width / 3;
            } else {
                width /= 2;
            }
        } else {
            // Portrait orientation
            if (isTablet) {
                width /= 2;
            } else {
                width = (int) mDevice.convertDpToPixel(60);
            }
        }

        return width;
    }

    /**
     * Puts the categories layout on the left and the search filters on the right. Both touch modes
     * are none, so opening by swipe happens only through dispatchTouchEvent. Returns false when
     * the layout did not inflate, and then nothing is attached.
     */
    private boolean setSlidingMenuSettings() {
        View parentMenu = inflater.inflate(R.layout.sliding_menu_categories, null, true);

        if (parentMenu != null) {
            menuListView = (ListView) parentMenu.findViewById(R.id.slidingMenuListView);
            menuListViewAddonCategories = (ListView) parentMenu.findViewById(R.id.slidingMenuListFavoriteRecent);
            setListViewSettings();

            slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);

            slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
            slidingMenu.setShadowDrawable(R.drawable.shadow);

            // The same width is recomputed in onConfigurationChanged when the orientation changes.
            int width = getSlidingMenuWidth();
            slidingMenu.setBehindOffset(width);
            slidingMenu.setFadeDegree(0.15f);
            slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
            slidingMenu.setSecondaryMenu(getSecondaryMenu());
            slidingMenu.setSecondaryOnOpenListner(openSecondaryMenuListener);
            slidingMenu.setOnCloseListener(closeSlidingMenuListener);
            slidingMenu.setMenu(parentMenu);
        }

        return parentMenu != null;
    }

    /**
     * Builds the right-hand search filter panel. The director field and the year gallery start
     * hidden until their checkboxes are ticked, and the gallery starts at position mCurrentYear -
     * FIRST_YEAR, so a year 10 above FIRST_YEAR selects position 10.
     */
    private View getSecondaryMenu() {
        View parent = getLayoutInflater().inflate(R.layout.sliding_menu_search, null, false);

        if (parent != null) {

            mEditTextDirector = (EditText) parent.findViewById(R.id.directorEditText);
            mEditTextDirector.setVisibility(View.GONE);
            checkBoxYear = (CheckBox) parent.findViewById(R.id.checkBoxYear);
            checkBoxDirector = (CheckBox) parent.findViewById(R.id.checkBoxDirector);
            checkBoxYear.setOnCheckedChangeListener(checkListenerYear);
            checkBoxDirector.setOnCheckedChangeListener(checkListenerDirector);
            checkBoxDirector.setChecked(false);
            mvSearchYear = (TextView) parent.findViewById(R.id.searchYear);
            mDateGallery = (Gallery) parent.findViewById(R.id.gallery_date);
            setVisibleYearComponent(false);

            adapterGalleryDate = new AdapterGalleryDate(getApplicationContext(), R.layout.item_gallery_date);
            mDateGallery.setAdapter(adapterGalleryDate);
            mDateGallery.setSelection(AndroidApplication.mCurrentYear - Constant.FIRST_YEAR);
            mDateGallery.setOnItemSelectedListener(onItemSelectedListener);

            Button mSearchBtn = (Button) parent.findViewById(R.id.searchBtn);
            mSearchBtn.setOnClickListener(mSearchListener);

            LinearLayout checkBoxYearLayout = (LinearLayout) parent.findViewById(R.id.checkBoxYearLayout);
            checkBoxYearLayout.setOnClickListener(checkBoxYearLayoutClickListener);

            LinearLayout checkBoxDirectorLayout = (LinearLayout) parent.findViewById(R.id.checkBoxDirectorLayout);
            checkBoxDirectorLayout.setOnClickListener(checkBoxDirectorLayoutClickListener);
        }

        return parent;
    }

    /**
     * A click anywhere on the row flips the checkbox, so the whole row works as the toggle.
     */
    private View.OnClickListener checkBoxYearLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setCheckBoxState(checkBoxYear);
        }
    };

    private View.OnClickListener checkBoxDirectorLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setCheckBoxState(checkBoxDirector);
        }
    };

    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Reverses the mapping used in setSelection: position 10 stores FIRST_YEAR + 10 in the
            // shared static year.
            AndroidApplication.mCurrentYear = position + Constant.FIRST_YEAR;
            adapterGalleryDate.notifyDataSetChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    View.OnClickListener mSearchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The menu is closed before searching.
            closeSlidingMenu();
            search(true);
        }
    };

    private void setCheckBoxState(CheckBox checkBox) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    private CompoundButton.OnCheckedChangeListener checkListenerYear = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unticking clears the year already set on mSearchCategory and hides the gallery and
            // its label.
            if (isChecked) {
                setVisibleYearComponent(true);
            } else {
                if (mSearchCategory != null) {
                    mSearchCategory.setYear("");
                }
                setVisibleYearComponent(false);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkListenerDirector = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unticking empties the director text before hiding it. dispatchKeyEvent starts a
            // search when that text is non-empty.
            if (isChecked) {
                mEditTextDirector.setVisibility(View.VISIBLE);
            } else {
                if (mEditTextDirector != null) {
                    mEditTextDirector.setText("");
                    mEditTextDirector.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Replaces the search settings with a new object built from the current state; category id 1
     * is used when there is no category. Callers must set currentPage first, as search and the
     * sort listener do.
     */
    private void createSearchCategory() {
        mSearchCategory = new SearchCategory();
        mSearchCategory.setIdCurrentCategory(currentCategory == null ? 1 : currentCategory.getId());
        mSearchCategory.setNumberPage(currentPage);
        mSearchCategory.setOrder_by(currentOrderBy);
    }

    private void search(boolean isHideKeyboard) {
        openSearch(false);

        // Each search adds one to the depth that Back, processingException and clearSearchCategory
        // read.
        isSearchLaunched++;
        currentPage = 1;
        // A new search starts from its first page, as in the films gallery
        createSearchCategory();
        wrapperLayout.setVisibility(View.GONE);
        showLoadingProgressBar(true);
        // The reply comes back through the search listener set in initDomKinoListeners.
        DomKinoRequestHelper.getInstance().executeSearchResultsList(mQuery == null ? "" : mQuery);
    }

    private void setVisibleYearComponent(boolean visible) {
        if (visible) {
            mDateGallery.setVisibility(View.VISIBLE);
            mvSearchYear.setVisibility(View.VISIBLE);
        } else {
            mDateGallery.setVisibility(View.GONE);
            mvSearchYear.setVisibility(View.GONE);
        }
    }

    private void goToGratitude() {
        // The category is stored before leaving, so the target screen and a later resume read the
        // same one.
        app.setCurrentDomKinoCategory(currentCategory);
        Intent intent = new Intent(this, ActivityGratitude.class);
        startActivity(intent);
    }

    private void goToInfo() {
        app.setCurrentDomKinoCategory(currentCategory);
        Intent intent = new Intent(this, InfoActivity.class);
        startActivity(intent);
    }

    /**
     * Menu entries are recognised by their display name equal to a string resource, so the names
     * set in getDataAdapterMenu must match.
     */
    private boolean isThanksInfo(ItemDomKinoCategorySlidingMenu item) {
        return item.getName().equals(getString(R.string.thanks));
    }

    private boolean isInfo(ItemDomKinoCategorySlidingMenu item) {
        return item.getName().equals(getString(R.string.about));
    }

    /**
     * Fills both menu lists. Each tap disables both lists until the load finishes;
     * postExecuteVideos, processingException paths and onResume enable them again.
     */
    private void setListViewSettings() {
        adapterMenuAddonsCategories = new AdapterDomKinoAddonMenu(this, R.layout.item_addon_sliding_menu, AndroidApplication.getDomKinoAddonsCategory());
        menuListViewAddonCategories.setAdapter(adapterMenuAddonsCategories);
        menuListViewAddonCategories.setVisibility(View.VISIBLE);

        menuListViewAddonCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdapterDomKinoAddonMenu adapterMenu = (AdapterDomKinoAddonMenu) parent.getAdapter();
                ItemDomKinoCategorySlidingMenu itemSlidingMenu = adapterMenu.getItem(position);

                // Favorite or recent entries with no videos are ignored, and both lists are
                // re-enabled at once.
                if (itemSlidingMenu.getCountCategoryVideos() < 1) {
                    disableView(menuListViewAddonCategories, false);
                    disableView(menuListView, false);
                    return;
                }

                wrapperLayout.setVisibility(View.GONE);

                disableView(menuListViewAddonCategories, true);
                disableView(menuListView, true);

                AndroidApplication.mSelectedMenuItemName = itemSlidingMenu.getName();

                // Set before updateContent, because that method may check no-sort from code;
                // clearSearchCategory then steps out of one search level.
                changeStateNoSort(true);
                clearSearchCategory();
                updateContent(itemSlidingMenu);

                adapterMenuCategory.notifyDataSetChanged();
                adapterMenuAddonsCategories.notifyDataSetChanged();

                AndroidApplication.clearNostraImageLoader();
            }

        });

        adapterMenuCategory = new AdapterMenuDomKinoCategory(this, R.layout.item_categories_sliding_menu, getDataAdapterMenu());
        menuListView.setAdapter(adapterMenuCategory);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                wrapperLayout.setVisibility(View.GONE);

                disableView(menuListView, true);
                disableView(menuListViewAddonCategories, true);

                AdapterMenuDomKinoCategory adapterMenu = (AdapterMenuDomKinoCategory) parent.getAdapter();
                ItemDomKinoCategorySlidingMenu itemSlidingMenu = adapterMenu.getItem(position);

                // Title rows are headers and start nothing.
                if (!itemSlidingMenu.isTitle()) {
                    if (isThanksInfo(itemSlidingMenu)) {
                        goToGratitude();
                    } else if (isInfo(itemSlidingMenu)) {
                        goToInfo();
                    } else if (itemSlidingMenu.getIdCategory() == 0) {
                        goToVideo();
                        return;
                    } else {
                        // Resets the paging guard and search depth, since the new category starts
                        // again at page 1.
                        prevVideoListCounts = 0;
                        isSearchLaunched = 0;
                        app.setCurrentDomKinoItemCategory(itemSlidingMenu);
                        // The plain category is set from the item just stored, then the serial
                        // category is read back from the application object.
                        app.setCurrentCategory(app.parseItemCategoryToCategory());
                        currentCategory = app.getCurrentDomKinoCategory();

                        AndroidApplication.mSelectedMenuItemName = itemSlidingMenu.getName();
                        AndroidApplication.mPrevSelectedMenuItemName = itemSlidingMenu.getName();

                        changeStateNoSort(true);
                        clearSearchCategory();
                        updateContent(itemSlidingMenu);
                        slidingMenu.toggle(false);
                    }

                    AndroidApplication.clearNostraImageLoader();
                }

                adapterMenuCategory.notifyDataSetChanged();
                adapterMenuAddonsCategories.notifyDataSetChanged();
            }

        });
    }

    /**
     * Opens the films gallery with a category. With none current, the first known category is
     * used; if the list is empty it is fetched first, and goToCategoryVideo continues after
     * parsing.
     */
    private void goToVideo() {
        Intent intent = new Intent(this, VideoGalleryActivity.class);

        Category category = app.getCurrentCategory();

        if (category == null) {
            ArrayList<Category> categories = app.getCategories();
            if (categories == null || categories.size() < 1) {
                loading5tv5Categories();
                return;
            }
            category = categories.get(0);
            app.setCurrentCategory(category);
        }

        AndroidApplication.mSelectedMenuItemName = category.getName();

        startActivity(intent);
        finish();
    }

    /**
     * Continues after the category list was fetched. If the list is still empty, the screen closes
     * instead of opening a gallery with no category.
     */
    private void goToCategoryVideo() {
        Intent intent = new Intent(this, VideoGalleryActivity.class);
        Category category = app.getCurrentCategory();

        if (category == null) {
            ArrayList<Category> categories = app.getCategories();
            if (categories == null || categories.size() < 1) {
                finish();
                return;
            }
            category = categories.get(0);
            app.setCurrentCategory(category);
        }

        AndroidApplication.mSelectedMenuItemName = category.getName();

        startActivity(intent);
        finish();
    }

    private void loading5tv5Categories() {
        jsonParser5tv5 = new JSONParser(this, null);

        // Marks the category fetch as running, so the error dialog's retry fetches categories
        // again instead of a video page.
        STATE_LOADING = true;
        jsonObjectRequest5tv5 = new JsonUTF8Request(Request.Method.GET, Constant.Url.ALL_CATEGORIES, null,
                responseListener5tv5(), responseError5tv5());
        app.addQueue(jsonObjectRequest5tv5);
    }

    private Response.Listener<JSONObject> responseListener5tv5() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // A null reply is treated as a failure and shows the warning dialog.
                if (response == null) {
                    showWarningDialog();
                } else {
                    setJsonSettings(response);
                }
            }
        };
    }

    /**
     * Parses the category reply. postExecuteCategories stores the list and moves on through
     * goToCategoryVideo; a parse error shows the warning dialog.
     */
    private void setJsonSettings(JSONObject response) {
        try {
            jsonParser5tv5.setIJsonParser(new JSONParser.iJsonParser() {

                @Override
                public void preExecute() {
                }

                @Override
                public void postExecuteCategories(ArrayList<Category> categories) {
                    app.setCategories(categories);
                    goToCategoryVideo();
                }

                @Override
                public void postExecuteVideos(ArrayList<VideoItem> videoItems) {
                }

                @Override
                public void postExecuteAutoComplete(ArrayList<AutoCompleteItem> autoCompletes) {
                }
            });

            jsonParser5tv5.parseCategories(response);
        } catch (JSONException e) {
            LoggerUtils.e(ActivityCategories.class.getCanonicalName() + "/setJsonSettings: " + e.getMessage());
            showWarningDialog();
        }
    }

    private Response.ErrorListener responseError5tv5() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showActionProgressBar(false);
                showWarningDialog();
            }
        };
    }

    /**
     * Builds the left menu in order: a header, one row per serial category (name, id and URL), a
     * second header, then Thanks and About. The last two carry only names, and isThanksInfo and
     * isInfo match them by those names.
     */
    private ArrayList<ItemDomKinoCategorySlidingMenu> getDataAdapterMenu() {
        ArrayList<ItemDomKinoCategorySlidingMenu> categoriesSlidingMenu = new ArrayList<ItemDomKinoCategorySlidingMenu>();
        ArrayList<CategoryDomKino> categories = app.getDomKinoCategories();

        ItemDomKinoCategorySlidingMenu itemCategorySlidingMenu = new ItemDomKinoCategorySlidingMenu();
        itemCategorySlidingMenu.setTitle(true);
        itemCategorySlidingMenu.setName(getString(R.string.title_categories));
        categoriesSlidingMenu.add(itemCategorySlidingMenu);

        // app.getDomKinoCategories() must not be null, because the loop reads it directly.
        for (CategoryDomKino category : categories) {
            itemCategorySlidingMenu = new ItemDomKinoCategorySlidingMenu();
            itemCategorySlidingMenu.setTitle(false);
            itemCategorySlidingMenu.setName(category.getName());
            itemCategorySlidingMenu.setIdCategory(category.getId());
            itemCategorySlidingMenu.setUrl(category.getUrl());
            categoriesSlidingMenu.add(itemCategorySlidingMenu);
        }

        itemCategorySlidingMenu = new ItemDomKinoCategorySlidingMenu();
        itemCategorySlidingMenu.setTitle(true);
        itemCategorySlidingMenu.setName(getString(R.string.title_menu_listview));
        categoriesSlidingMenu.add(itemCategorySlidingMenu);

        itemCategorySlidingMenu = new ItemDomKinoCategorySlidingMenu();
        itemCategorySlidingMenu.setName(getString(R.string.thanks));
        categoriesSlidingMenu.add(itemCategorySlidingMenu);

        itemCategorySlidingMenu = new ItemDomKinoCategorySlidingMenu();
        itemCategorySlidingMenu.setName(getString(R.string.about));
        itemCategorySlidingMenu.setIconResource(R.drawable.icon);
        categoriesSlidingMenu.add(itemCategorySlidingMenu);

        return categoriesSlidingMenu;
    }

    private Response.Listener<JSONObject> responseListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                app.setJsonObject(response);
                setJsonSettings();
                closeSlidingMenu();
            }
        };
    }

    private void autoComplete(String url) {
        LoggerUtils.i("auto complete url: " + url);
        // The argument is the typed text; the helper builds the request, and the reply reaches the
        // auto-complete listener.
        DomKinoRequestHelper.getInstance().executeAutoComplete(url);
    }

    private Response.Listener<JSONObject> autoCompleteResponseListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LoggerUtils.i("autoComplete response: " + response);
                app.setAutoCompleteJson(response);
                setAutoCompleteJsonSettings();
            }
        };
    }

    private Response.ErrorListener responseError() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Re-enables both menu lists before reporting, so the user can pick again after a
                // failure.
                disableView(menuListViewAddonCategories, false);
                disableView(menuListView, false);

                processingException();
            }
        };
    }

    private Response.ErrorListener responseAutoCompleteError() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoggerUtils.i("autoComplete listener error: " + error.getMessage());
                error.printStackTrace();
            }
        };
    }

    private void showUpdateProgress(boolean isShow) {
        int i = isShow ? View.VISIBLE : View.GONE;
        mUpdateProgress.setVisibility(i);
    }

    /**
     * Hides the loading view. A failed search shows a toast, steps back one search level and hides
     * the paging indicator; any other failure shows the warning dialog.
     */
    private void processingException() {
        showLoadingProgressBar(false);

        if (isSearchLaunched > 0) {
            Toast.makeText(this, getString(R.string.search_warning), Toast.LENGTH_LONG).show();
            clearSearchCategory();
            showUpdateProgress(false);
        } else {
            showWarningDialog();
        }
    }

    /**
     * Removes one search level, not going below 0. At 0, page, category and URL return to the
     * snapshot saved by the last category load.
     */
    private void clearSearchCategory() {
        if (isSearchLaunched > 0) {
            isSearchLaunched--;
        }

        if (isSearchLaunched == 0) {
            currentPage = app.prevCurrentPage;
            currentPage = app.prevCurrentPage;
            currentCategory = app.prevCurrentDomKinoCategory;
            currentUrl = AndroidApplication.prevUrl;
        }
    }

    /**
     * Parses the stored video reply and merges it into the grid. The parser calls preExecute and
     * then postExecuteVideos, and a JSONException goes to processingException.
     */
    private void setJsonSettings() {
        try {
            jsonParser.setIJsonParser(new JSONDomKinoParser.iJsonParser() {

                @Override
                public void preExecute() {
                    showLoadingProgressBar(true);
                }

                @Override
                public void postExecuteCategories(ArrayList<CategoryDomKino> categories) {
                }

                @Override
                public void postExecuteVideos(ArrayList<VideoDomKinoItem> videoItems) {
                    // A null item list means nothing parsed: a toast is shown and the controls are
                    // unlocked without touching the grid.
                    if (videoItems == null) {
                        Toast.makeText(VideoGalleryActivitySerials.this, getString(R.string.search_warning), Toast.LENGTH_LONG).show();

                        showLoadingProgressBar(false);
                        disableView(menuListViewAddonCategories, false);
                        disableView(menuListView, false);
                        changeStateNoSort(false);
                        mUpdateProgress.setVisibility(View.GONE);
                    } else {

                        // Search results show the query; category pages keep the category name
                        setActionBarTitle(isSearchLaunched > 0 ? mQuery : null);

                        // A single item with empty Russian and English titles counts as no result
                        // and takes the failure path.
                        if (videoItems.size() == 1) {
                            VideoDomKinoItem videoItem = videoItems.get(0);

                            if (videoItem.getTitle_ru().isEmpty() && videoItem.getTitle_en().isEmpty()) {
                                processingException();
                                return;
                            }
                        }

                        // Parsed as (search and not scrolling) or sort changed. The first page of
                        // a search or of a new sort replaces the list, while later pages and
                        // category pages are appended.
                        if (isSearchLaunched > 0 && !mSearchCategory.isScrolling() || isSortChanged) {
                            isSortChanged = false;
                            clearAdapter();
                        }

                        mListVideos.addAll(videoItems);

                        currentCategory = app.getCurrentDomKinoCategory();

                        // The snapshot is saved only for category pages with id 0 or above and no
                        // search running. That is the state Back, clearSearchCategory and
                        // checkFavoriteList return to.
                        if (currentCategory != null && currentCategory.getId() > -1 && app.prevListVideos != null &&
                                isSearchLaunched == 0) {
                            app.prevListVideos.clear();
                            app.prevListDomKinoVideos.clear();
                            app.prevListDomKinoVideos.addAll(mListVideos);
                            app.prevCurrentPage = currentPage;
                            app.prevCategoryName = app.getCurrentDomKinoCategory().getName();
                            app.prevCurrentDomKinoCategory = currentCategory;
                            AndroidApplication.prevUrl = currentUrl;
                        }

                        videoGridViewAdapter.notifyDataSetChanged();
                        // Clearing the flag allows the scroll listener to ask for the next page
                        // again.
                        isLoadingMore = false;

                        mUpdateProgress.setVisibility(View.GONE);
                        showLoadingProgressBar(false);

                        disableView(menuListViewAddonCategories, false);
                        disableView(menuListView, false);
                        changeStateNoSort(false);
                    }
                }

                @Override
                public void postExecuteAutoComplete(ArrayList<AutoCompleteDomKinoItem> autoCompletes) {
                    if (autoCompletes != null) {
                        app.setAutocomleteDomKinoArrayList(autoCompletes);

                        array.clear();

                        array.addAll(autoCompletes);
                        autoCompleteAdapter.notifyDataSetChanged();
                    }
                }
            });

            // Reads the reply stored by the listener, not a parameter, so app.setDomKinoJsonObject
            // must run first.
            jsonParser.parseVideos(app.getCurrentDomKinoJsonObject());
            if (mMenu != null) {
                mMenu.setGroupEnabled(0, true);
                mMenu.setGroupEnabled(1, false);
            }
        } catch (JSONException e) {
            processingException();
        }
    }

    /**
     * Parses the stored auto-complete reply; the results arrive in the postExecuteAutoComplete
     * callback registered in setJsonSettings.
     */
    private void setAutoCompleteJsonSettings() {
        jsonParser.parseAutoComplete(app.getAutoCompleteDomKinoJson());
    }

    private void setActionBarSettings(String textTitle) {
        // Turns on the custom view set in init, then sets the background, icon and title.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        actionBar.setIcon(R.drawable.icon);
        setActionBarTitle(textTitle);
    }

    /**
     * Shows the given text in upper case, or the current category name when it is null. If both
     * are missing, the title is left unchanged.
     */
    private void setActionBarTitle(String textTitle) {
        SpannableStringBuilder s = null;

        if (textTitle != null) {
            s = app.getActionBarTitle(AndroidApplication.typefaceRobotoMedium, textTitle.toUpperCase());
        } else {
            if (currentCategory != null) {
                s = app.getActionBarTitle(AndroidApplication.typefaceRobotoMedium, currentCategory.getName().toUpperCase());
            }
        }

        if (s != null) {
            tvActionBarTitle.setText(s);
        }
    }

    private void checkOrientation() {
        // Tablets use 2 columns in every orientation, and phones use 2 only in landscape.
        if (mDevice.isTablet() || mDevice.isLandscapeOrientation()) {
            columnNum = 2;
            mGridView.setNumColumns(columnNum);
        } else {
            columnNum = 1;
            mGridView.setNumColumns(columnNum);
        }
    }

    private void setGridViewSettings() {
        setGridViewAdapter(mListVideos);
        mGridView.setOnItemClickListener(gridViewItemListener);
        mGridView.setOnScrollListener(gridViewScrollListener);
    }

    /**
     * Set by the radio listener so the next parsed page replaces the grid instead of being
     * appended.
     */
    boolean isSortChanged = false;

    private void setGridViewAdapter(ArrayList<VideoDomKinoItem> data) {
        LoggerUtils.i("initialize grid view autoCompleteAdapter");

        // The adapter shares the list passed in, so later changes to mListVideos show after
        // notifyDataSetChanged.
        videoGridViewAdapter = new AdapterDomKinoVideo(this, columnNum, R.layout.item_video, data);
        mGridView.setAdapter(videoGridViewAdapter);
    }

    /**
     * While true, radio check changes are ignored; see changeStateNoSort.
     */
    private boolean isSimpleCheckNoSort = false;

    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            String url = null;

            // A check made from code with the flag set changes nothing else.
            if (!isSimpleCheckNoSort) {
                currentPage = 1;

                switch (checkedId) {
                    case R.id.action_no_sort:
                        closeSlidingMenu();
                        // No sort reloads the plain category URL at page 1; the other options
                        // build their URL through SearchCategory with the chosen order.
                        currentOrderBy = null;
                        createSearchCategory();
                        mSearchCategory.setOrder_by(currentOrderBy);
                        url = String.format(currentCategory == null ? Constant.DomKino.Urls.MAIN_DOM_KINO_URL : currentCategory.getUrl(), currentPage + "");
                        break;
                    case R.id.action_orderby_rating:
                        closeSlidingMenu();
                        currentOrderBy = "rating";
                        createSearchCategory();
                        mSearchCategory.setOrder_by(currentOrderBy);
                        url = mSearchCategory.createUrl();
                        break;
                    case R.id.action_orderby_hint:
                        closeSlidingMenu();
                        currentOrderBy = "hint";
                        createSearchCategory();
                        mSearchCategory.setOrder_by(currentOrderBy);
                        url = mSearchCategory.createUrl();
                        break;
                    case R.id.action_orderby_date:
                        closeSlidingMenu();
                        currentOrderBy = "data_created";
                        createSearchCategory();
                        mSearchCategory.setOrder_by(currentOrderBy);
                        url = mSearchCategory.createUrl();
                        break;
                }

                // An id not listed above leaves url null, so no request is sent, although
                // isSortChanged is still set.
                currentUrl = url;
                isSortChanged = true;

                mLinearRadioButton.setVisibility(View.GONE);

                // Addon categories record the sort and hide the panel but send no request.
                if (url != null && !isAddonCategory) {
                    showLoadingProgressBar(true);
                    updateContent(url);
                }


            }
        }
    };

    private Handler handlerCloseSlidingMenu = new Handler();

    /**
     * Close callback set in setSlidingMenuSettings. It drops pending messages of the open handler
     * and posts an empty task to run after 500 ms.
     */
    SlidingMenu.OnCloseListener closeSlidingMenuListener = new SlidingMenu.OnCloseListener() {
        @Override
        public void onClose() {
            handlerOpenSlidingMenu.removeCallbacksAndMessages(null);
            handlerCloseSlidingMenu.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    };

    private Handler handlerOpenSlidingMenu = new Handler();

    /**
     * Opening the secondary menu removes the task posted by the close listener.
     */
    SlidingMenu.OnOpenListener openSecondaryMenuListener = new SlidingMenu.OnOpenListener() {
        @Override
        public void onOpen() {
            handlerCloseSlidingMenu.removeCallbacksAndMessages(null);
        }
    };

    private void showActionProgressBar(boolean isShow) {
        // While loading, isDisableTouch makes dispatchTouchEvent consume every touch and keeps the
        // menu callbacks from hiding the overlay.
        isDisableTouch = isShow;

        wrapperLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        relativeLoadingProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private boolean isVideoItemAvailable(VideoDomKinoItem videoDomKinoItem) {
        String lineHolders = app.getSerialHolders();
        // A video can be opened when there is no holder list, or when the list contains neither
        // its English nor its Russian title. A match on either non-empty title blocks it.
        return lineHolders == null || lineHolders.isEmpty() || (videoDomKinoItem.getTitle_en().isEmpty() || !lineHolders.contains(videoDomKinoItem.getTitle_en()))
                && (videoDomKinoItem.getTitle_ru().isEmpty() || !lineHolders.contains(videoDomKinoItem.getTitle_ru()));
    }

    /**
     * List size when the last page was requested. A new page is requested only after the list has
     * grown, so an empty or failed page does not trigger the same request again.
     */
    private int prevVideoListCounts = 0;
    /**
     * Set by loading5tv5Categories and read by the error dialog's retry to choose what to reload.
     */
    private boolean STATE_LOADING = false;
    /**
     * Paging is driven by scroll-state changes: onScroll sets isScroll and resets
     * currentScrollIndex to 0, and each state change checks and then increments the index.
     */
    AbsListView.OnScrollListener gridViewScrollListener = new AbsListView.OnScrollListener() {

        int currentFirstVisibleItem;
        boolean isScroll = false;
        int currentScrollIndex = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The check runs before isScroll is cleared, so a state change that directly follows
            // onScroll never loads.
            isScrollCompleted();
            isScroll = false;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            isScroll = true;
            currentFirstVisibleItem = firstVisibleItem;
            currentScrollIndex = 0;
        }

        private void isScrollCompleted() {
            // A load needs the first visible item to be past 0, at least two state changes with no
            // onScroll between them, no load running and a larger list than at the last request.
            if (currentFirstVisibleItem != 0 && !isScroll && currentScrollIndex > 1 && !isLoadingMore
                    && prevVideoListCounts < mListVideos.size()) {
                prevVideoListCounts = mListVideos.size();

                if (isSearchLaunched > 0) {
                    // Each search page adds a level, so a failed page steps back only one level in
                    // clearSearchCategory.
                    isSearchLaunched++;
                }

                showUpdateProgress(true);
                isLoadingMore = true;
                currentPage++;

                // Search pages go through the helper with query and page; category pages go
                // through updateContent with the page in the URL.
                if (isSearchLaunched > 0) {
                    mSearchCategory.setScrolling(true);
                    mSearchCategory.setNumberPage(currentPage);
                    DomKinoRequestHelper.getInstance().getSearchResultsList(mQuery, currentPage);
                } else {
                    // mSearchCategory is renewed in createSearchCategory when a sort option is chosen
                    // or a search starts.
                    mSearchCategory.setNumberPage(currentPage);
                    LoggerUtils.i("update url: " + (currentCategory == null ? Constant.DomKino.Urls.MAIN_DOM_KINO_URL : currentCategory.getUrl()));
                    LoggerUtils.i("update url: " + (currentPage));
                    // On page 2 the category pattern is filled with "2"; with no category, the
                    // main URL pattern is used.
                    String url = String.format(currentCategory == null ? Constant.DomKino.Urls.MAIN_DOM_KINO_URL : currentCategory.getUrl(), currentPage + "");

                    LoggerUtils.i("update url: " + (url));
                    updateContent(url);
                }
            }

            currentScrollIndex++;
        }
    };

    /**
     * Mirrors the loading state; see showActionProgressBar.
     */
    boolean isDisableTouch = false;

    AdapterView.OnItemClickListener gridViewItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            AdapterDomKinoVideo videoAdapter = (AdapterDomKinoVideo) parent.getAdapter();
            VideoDomKinoItem videoItem = videoAdapter.getItem(position);

            // Items listed in the application's holder string are not opened and show a toast
            // instead.
            if (isVideoItemAvailable(videoItem)) {
                showActionProgressBar(true);
                disableView(mGridView, true);
                disableView(menuListView, true);
                disableView(menuListViewAddonCategories, true);
                // Blocks the leaving branch of onBackPressed; onResume re-enables the views
                // disabled here.
                AndroidApplication.isBackEnabled = false;

                app.setCurrentDomKinoVideoItem(videoItem);
                app.setCurrentDomKinoCategory(currentCategory);

                goToDetails();
            } else {
                Toast.makeText(VideoGalleryActivitySerials.this, getString(R.string.toast_holder), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void goToDetails() {
        // Stores the category again right before leaving, and clears the image loader cache.
        app.setCurrentDomKinoCategory(currentCategory);

        Intent intent = new Intent(this, DetailsActivitySerials.class);
        AndroidApplication.clearNostraImageLoader();
        startActivity(intent);
    }

    private void closeSlidingMenu() {
        // Toggles only when a menu is open, since toggle on a closed menu would open one.
        if (slidingMenu.isMenuShowing() || slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.toggle(false);
        }
    }

    /**
     * Public form used after a trash dialog confirms a deletion.
     */
    public void checkFavoriteList() {
        checkFavoriteList(false);
    }

    /**
     * Acts only when the current shared category has a negative id. It reloads favorites (-2) or
     * recent entries; when that list is empty, it restores the last category snapshot, its title
     * and menu highlight. The addon menu is notified in every case.
     */
    private void checkFavoriteList(boolean isUpdateGreed) {
        if (app != null && app.getCurrentDomKinoCategory() != null && app.getCurrentDomKinoCategory().getId() < 0) {
            mListVideos.clear();
            ArrayList<VideoDomKinoItem> favoriteVideos;

            if (app.getCurrentDomKinoCategory().getId() == -2) {
                favoriteVideos = DomKinoDBHelper.getAllFavoriteVideoItems();
            } else {
                favoriteVideos = DomKinoDBHelper.getAllRecentVideoItems();
            }

            if (favoriteVideos != null && favoriteVideos.size() != 0) {
                mListVideos.addAll(favoriteVideos);
            } else {
                currentPage = app.prevCurrentPage;
                mListVideos.addAll(app.prevListDomKinoVideos);
                currentCategory = app.prevCurrentDomKinoCategory;
                app.setCurrentDomKinoCategory(currentCategory);

                setActionBarSettings(app.prevCategoryName);
                AndroidApplication.mSelectedMenuItemName = currentCategory.getName();
                adapterMenuCategory.notifyDataSetChanged();
            }

            videoGridViewAdapter.notifyDataSetChanged();
        }

        adapterMenuAddonsCategories.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * -2 for favorites, -1 for recent; read when the trash dialog is confirmed.
     */
    private int indexTrash = 0;

    public void showMsgDialog(int indexTrash, int dialogIndex) {
        // Both values are stored before showing, because the click callbacks read indexDialog and
        // indexTrash to decide what to do.
        this.indexTrash = indexTrash;
        this.indexDialog = dialogIndex;
        DialogFragment dialogFragment = new MessageDialog(getString(R.string.app_name),
                getString(indexTrash == -2 ? R.string.msg_trash_dialog_favorites : R.string.msg_trash_dialog_last),
                getString(R.string.dialog_ok), getString(R.string.dialog_no));

        try {
            // Any exception from showing the dialog is caught and printed, and the dialog is then
            // not shown.
            dialogFragment.show(getSupportFragmentManager(), "MessageDialogFragment");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClosed() {
        // During loading the overlay stays as showActionProgressBar left it; otherwise it follows
        // the menu.
        if (!isDisableTouch) {
            wrapperLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onOpened() {
        if (!isDisableTouch) {
            wrapperLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClose() {
        if (!isDisableTouch) {
            wrapperLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onOpen() {
        if (!isDisableTouch) {
            wrapperLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Position of the last ACTION_DOWN, used on ACTION_UP to measure the swipe.
     */
    float firstX, firstY;

    /**
     * True when the touch lies strictly inside the visible year gallery's on-screen rectangle, so
     * dragging through years is not read as a menu swipe.
     */
    private boolean inSignatureArea(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        Rect rect;

        if (mDateGallery != null && mDateGallery.getVisibility() != View.GONE) {
            rect = new Rect();
            mDateGallery.getGlobalVisibleRect(rect);

            if ((eventX > rect.left) && (eventX < rect.right) && (eventY > rect.top)
                    && (eventY < rect.bottom)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stays true when a touch is consumed here without passing it on, for example every touch
        // while loading.
        boolean proccessEvent = true;

        if (event != null && !isDisableTouch) {
            // The grid is disabled while the left menu is showing and enabled otherwise.
            disableView(mGridView, slidingMenu.isMenuShowing());

            if (inSignatureArea(event)) {
                return mDateGallery.onTouchEvent(event);
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    firstX = event.getX();
                    firstY = event.getY();
                    super.dispatchTouchEvent(event);
                    break;
                case MotionEvent.ACTION_UP:

                    // Swipe thresholds are a sixth of the screen size: on a 1080 by 1920 screen a
                    // swipe needs more than 180 px across or 320 px down.
                    float scrollValueX = mDevice.getWidth() / 6;
                    float scrollValueY = mDevice.getHeight() / 6;
                    float diffY = event.getY() - firstY;

                    if (diffY < 0)
                        diffY *= -1;

                    // Mostly vertical moves count as scrolling and go to the views unchanged.
                    if (diffY > scrollValueY) {
                        super.dispatchTouchEvent(event);
                        proccessEvent = false;
                        break;
                    }

                    // A left-to-right swipe opens the left menu unless the search field is open;
                    // with the field open, it closes the menu and the field.
                    if (event.getX() - firstX > scrollValueX) {
                        if (!slidingMenu.isMenuShowing() && autoComplete.getVisibility() != View.VISIBLE) {
                            slidingMenu.showMenu(false);
                            wrapperLayout.setVisibility(View.VISIBLE);
                        } else if (autoComplete.getVisibility() == View.VISIBLE) {
                            slidingMenu.toggle(false);

                            openSearch(false);
                            wrapperLayout.setVisibility(View.GONE);
                        }
                        break;
                    }

                    // A right-to-left swipe first closes an open left menu. If no secondary menu
                    // is showing, it opens it with the search field.
                    if (firstX - event.getX() > scrollValueX) {
                        if (slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing()) {
                            slidingMenu.toggle(false);

                            wrapperLayout.setVisibility(View.GONE);
                            break;
                        }

                        if (!slidingMenu.isSecondaryMenuShowing()) {
                            slidingMenu.showSecondaryMenu(false);
                            openSearch(true);
                            wrapperLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                    }

                    // Other releases reach the views only when the horizontal travel is under 50
                    // px, so a short drag between 50 px and the swipe threshold is dropped.
                    float diffX = firstX - event.getX();
                    if (diffX < 0)
                        diffX *= -1;
                    if (diffX < 50)
                        super.dispatchTouchEvent(event);

                    proccessEvent = false;
                    break;
                // Down-to-up events other than these two, such as moves, pass through unchanged.
                default:
                    super.dispatchTouchEvent(event);
                    proccessEvent = false;
            }
        }

        return proccessEvent;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter, Search or Media Next, on release, starts a search when either the search field or
        // the director field has text. Every key event is still passed on to the base class.
        if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ||
                event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) &&
                event.getAction() == KeyEvent.ACTION_UP) {

            if (autoComplete != null && autoComplete.getText() != null &&
                    autoComplete.getText().length() > 0 || mEditTextDirector != null &&
                    mEditTextDirector.getText() != null &&
                    mEditTextDirector.getText().length() > 0) {
                search(false);
            }
        }

        LoggerUtils.i("key_code: " + event.getKeyCode());

        return super.dispatchKeyEvent(event);
    }
}
