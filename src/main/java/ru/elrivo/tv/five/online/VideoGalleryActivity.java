/*
 * Shows a paged grid of videos for the category held by the application object and lets the user
 * switch categories, sort, search and open a video. Each load goes through updateContent, which
 * queues a Volley request; the response is stored on the application, parsed by JSONParser, and
 * videosParserListener appends or replaces mListVideos before refreshing AdapterVideo.
 * currentPage, currentCategory, currentUrl, isSearchLaunched and mSearchCategory are shared by the
 * menu clicks, the sort listener, the scroll listener and the parser callback. Snapshot fields on
 * the application (prevListVideos, prevCurrentPage, prevCurrentCategory, prevUrl) let back and an
 * emptied local list return to the last server category. Horizontal swipes are caught in
 * dispatchTouchEvent and open or close the two sliding menus, because the menu itself takes no
 * touches.
 */
package ru.elrivo.tv.five.online;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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

import ru.elrivo.tv.five.online.adapter.AdapterAddonMenu;
import ru.elrivo.tv.five.online.adapter.AdapterAutoComplete;
import ru.elrivo.tv.five.online.adapter.AdapterGalleryDate;
import ru.elrivo.tv.five.online.adapter.AdapterMenuCategory;
import ru.elrivo.tv.five.online.adapter.AdapterVideo;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.dialogue.MessageDialog;
import ru.elrivo.tv.five.online.item.AutoCompleteDomKinoItem;
import ru.elrivo.tv.five.online.item.AutoCompleteItem;
import ru.elrivo.tv.five.online.item.Category;
import ru.elrivo.tv.five.online.item.CategoryDomKino;
import ru.elrivo.tv.five.online.item.ItemCategorySlidingMenu;
import ru.elrivo.tv.five.online.item.SearchCategory;
import ru.elrivo.tv.five.online.item.VideoDomKinoItem;
import ru.elrivo.tv.five.online.item.VideoItem;
import ru.elrivo.tv.five.online.parser.JSONDomKinoParser;
import ru.elrivo.tv.five.online.parser.JSONParser;
import ru.elrivo.tv.five.online.parser.JsonUTF8Request;
import ru.elrivo.tv.five.online.sql.DBHelper;
import ru.elrivo.tv.five.online.utils.Constant;
import ru.elrivo.tv.five.online.utils.Device;
import ru.elrivo.tv.five.online.utils.DomKinoRequestHelper;
import ru.elrivo.tv.five.online.utils.LoggerUtils;
import ru.elrivo.tv.five.online.utils.SearchKeywordsConverter;

/**
 * Films gallery: the pages of the current category from the JSON server, with the left sliding
 * menu (categories, favourites, recently watched, thanks, about), the sort panel, title search
 * with autocomplete and the right menu's director and year search. Twin of
 * VideoGalleryActivitySerials.
 */
public class VideoGalleryActivity extends BaseActivity implements SlidingMenu.OnOpenedListener, SlidingMenu.OnClosedListener,
        SlidingMenu.OnOpenListener, MessageDialog.MessageDialogListener {

    /**
     * Dialog index of the trash confirmation dialog
     */
    public static final int TRASH_DIALOG = 3;
    /**
     * Id JSONParser gives the menu row that leads to the serials gallery.
     */
    private static final int SERIALS_CATEGORY_ID = 100;
    /**
     * Page size of a plain category page, the same as SearchCategory asks for sorted pages.
     */
    private static final int VIDEOS_COUNT = 30;

    // Data
    private ArrayList<VideoItem> mListVideos = null;
    /**
     * Set when isScrollCompleted asks for the next page and cleared when a page has been appended
     * or back restores the snapshot; while it is true no further page is requested.
     */
    private boolean isLoadingMore = false;
    /**
     * Built by createSearchCategory from the category id, page and order; search adds the query,
     * director and year. Stays null until the first search or sort change.
     */
    private SearchCategory mSearchCategory = null;

    /**
     * Server sort key: "rating", "hint" or "data_created", or null for no sort. It starts as an
     * empty string, and paging treats empty and null alike through TextUtils.isEmpty, so both mean
     * plain category pages.
     */
    private String currentOrderBy = "";
    /**
     * Follows the search field after every edit and after an autocomplete pick; search passes it
     * to SearchCategory and, during a search, it becomes the action bar title.
     */
    private String mQuery = null;

    private AdapterAddonMenu adapterMenuAddonsCategories;
    private AdapterMenuCategory adapterMenuCategory;
    private AdapterVideo videoGridViewAdapter;
    private AdapterGalleryDate adapterGalleryDate;

    /**
     * Kept so setJsonSettings can switch the menu groups after each parsed page.
     */
    private Menu mMenu;

    private boolean isTablet = false;
    /**
     * 2 on tablets or in landscape, else 1. AdapterVideo receives the value when it is created,
     * and checkOrientation sets it on the grid.
     */
    private int columnNum = 1;

    /**
     * Ad helper bound to this activity; onResume forwards the lifecycle call to it.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Parses video pages and autocomplete answers and reports them to videosParserListener.
     */
    private JSONParser jsonParser;

    // UI
    private ActionBar actionBar;
    /**
     * Sort panel with the radio buttons; most navigation steps hide it.
     */
    private LinearLayout mLinearRadioButton;
    private RadioGroup radioGroup;
    private RadioButton noSortMenuItem;
    /**
     * Year picker in the right menu. Its position maps to a year as position plus
     * Constant.FIRST_YEAR.
     */
    private Gallery mDateGallery;
    private EditText mEditTextDirector;
    private CheckBox checkBoxYear, checkBoxDirector;
    private TextView mvSearchYear;
    private GridView mGridView;
    /**
     * Dim overlay over the grid, shown while a menu is open or a full load runs.
     */
    private LinearLayout wrapperLayout;
    private ListView menuListView, menuListViewAddonCategories;
    private LinearLayout menuRelative;
    /**
     * mUpdateProgress is the small indicator for next-page loads; relativeLoadingProgress covers a
     * full load.
     */
    private RelativeLayout mUpdateProgress, relativeLoadingProgress;
    /**
     * Assigned only in onCreate. When true, sort changes and category resets skip the server
     * request.
     */
    private boolean isAddonCategory = false;
    private LayoutInflater inflater;

    private Device mDevice;
    private Configuration mConfig;

    private SlidingMenu slidingMenu;

    private Category currentCategory;
    /**
     * A counter rather than a flag: search adds one, each extra search page adds one,
     * clearSearchCategory takes one away, and back or a server category click sets it to 0. Any
     * value above 0 means search mode. Example: a search and two more scrolled pages give 3, and
     * one failed request leaves 2, still in search mode.
     */
    int isSearchLaunched = 0;
    /**
     * URL of the last plain or sorted category request; it is copied into the snapshot as prevUrl.
     * Search URLs are not stored here.
     */
    private String currentUrl;
    /**
     * One-based page number of the last requested page.
     */
    private int currentPage;

    private InputMethodManager imm;
    private AutoCompleteTextView autoComplete;
    private TextView tvActionBarTitle;

    private AdapterAutoComplete autoCompleteAdapter;
    /**
     * Backing list of the autocomplete adapter; postExecuteAutoComplete replaces its contents.
     */
    private ArrayList<AutoCompleteItem> array = new ArrayList<AutoCompleteItem>();

    /**
     * Set by the sort listener so the next parsed page replaces the grid instead of being
     * appended.
     */
    private boolean isSortChanged = false;
    /**
     * While true the sort listener returns at once. Menu clicks set it before updateContent checks
     * "no sort", so that check does not start a second request; a parsed page clears it.
     */
    private boolean isSimpleCheckNoSort = false;
    /**
     * List size when the last next-page request was made; a new request needs the list to have
     * grown past it.
     */
    private int prevVideoListCounts = 0;
    /**
     * Set while the serial categories load, so a retry from the warning dialog repeats that load.
     */
    private boolean STATE_LOADING = false;
    /**
     * Mirrors the full-screen progress. While true, dispatchTouchEvent swallows every touch and
     * the menu callbacks leave the overlay alone.
     */
    private boolean isDisableTouch = false;
    /**
     * Which list the trash dialog empties: -2 is favourites, -1 is recently watched.
     */
    private int indexTrash = 0;
    /**
     * Position of the last ACTION_DOWN, compared with ACTION_UP to detect swipes.
     */
    private float firstX, firstY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerUtils.i("onCreate VideoGallery");
        // The ad library is started with its ids from resources before the layout is set.
        StartAppAd.init(this, getString(R.string.startappDeveloperId), getString(R.string.startappAppId));
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.activity_videos);
        mConfig = getResources().getConfiguration();
        // The application holds the chosen category; null means nothing was chosen and the
        // activity finishes.
        currentCategory = app.getCurrentCategory();
        // init assigns the action bar and title views, so it must run before setActionBarSettings.
        init();
        setActionBarSettings(null);

        if (currentCategory == null) {
            goToCategoriesScreen();
        } else {
            ItemCategorySlidingMenu itemCategorySlidingMenu = app.getCurrentItemCategory();
            LoggerUtils.i("itemCategorySlidingMenu: " + itemCategorySlidingMenu);

            // Favourites and recently watched load from the database and are never reloaded by
            // the sort panel.
            isAddonCategory = isCheckAddonCategory(itemCategorySlidingMenu);

            // columnNum must be set before setGridViewSettings hands it to AdapterVideo.
            checkOrientation();
            setGridViewSettings();
            setVisibilityLeftContent(false);
            setSlidingMenuSettings();
            // The progress stays up until the first page arrives or a local list is filled.
            showActionProgressBar(true);

            // Page 1 of a server category is loaded when the options menu checks "no sort"
            // (createPhoneMenu), so only a local list is filled here.
            if (isAddonCategory) {
                updateContent(itemCategorySlidingMenu);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LoggerUtils.i("onConfigurationChanged VideoGallery");

        // getSlidingMenuWidth reads mConfig, so the new configuration is stored before the offset
        // is recomputed.
        mConfig = newConfig;
        checkOrientation();

        slidingMenu.setBehindOffset(getSlidingMenuWidth());
    }

    private void disableView(View view, boolean isDisable) {
        // Only changes the view when its state differs; a null view is ignored. isDisable true
        // disables the view.
        if (view != null &&
                (isDisable && view.isEnabled() || !isDisable && !view.isEnabled())) {
            view.setEnabled(!isDisable);
        }
    }

    /**
     * Checking "no sort" fires the sort listener, which loads page 1 of the current category.
     */
    private void createPhoneMenu(Menu menu, int menuLayout) {
        getMenuInflater().inflate(menuLayout, menu);

        // If the button was not already checked, this check fires onCheckedChangeListener, which
        // requests page 1 of the category.
        if (noSortMenuItem != null) {
            noSortMenuItem.setChecked(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        createPhoneMenu(menu, R.menu.menu_videos);

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: close a menu, hide the sort panel, leave search or a local
        // list, close the search field, and only then leave the screen.
        if (slidingMenu.isMenuShowing() || slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.toggle(false);

            openSearch(false);
            wrapperLayout.setVisibility(View.GONE);

            disableView(mGridView, false);
        } else if (mLinearRadioButton.getVisibility() != View.GONE) {
            mLinearRadioButton.setVisibility(View.GONE);
        } else if (isSearchLaunched > 0 || currentCategory != null && currentCategory.getId() < 0) {
            // Restores the snapshot saved by setJsonSettings for the last server category.
            mListVideos.clear();
            mListVideos.addAll(app.prevListVideos);
            // With the counter at 0, paging can resume as soon as the restored list is scrolled.
            prevVideoListCounts = 0;
            currentPage = app.prevCurrentPage;
            currentCategory = app.prevCurrentCategory;
            // The application's category follows, so onResume and later pages do not fall back to
            // the local list.
            app.setCurrentCategory(currentCategory);
            currentUrl = AndroidApplication.prevUrl;
            videoGridViewAdapter.notifyDataSetChanged();

            // Restores the highlighted menu row to the one the snapshot belongs to.
            AndroidApplication.mSelectedMenuItemName = AndroidApplication.mPrevSelectedMenuItemName;

            adapterMenuCategory.notifyDataSetChanged();
            adapterMenuAddonsCategories.notifyDataSetChanged();

            setActionBarTitle(app.prevCategoryName);

            isLoadingMore = false;
            // Search mode ends fully here, whatever the counter had reached.
            isSearchLaunched = 0;
        } else if (autoComplete.getVisibility() == View.VISIBLE) {
            openSearch(false);
        } else if (AndroidApplication.isBackEnabled) {
            LoggerUtils.i(VideoGalleryActivity.class.getName() + " onBackPressed");
            goToCategoriesScreen();
            super.onBackPressed();
        }
    }

    private void goToCategoriesScreen() {
        wrapperLayout.setVisibility(View.GONE);

        // Both are null before init and setGridViewSettings have run.
        if (mListVideos != null && videoGridViewAdapter != null) {
            mListVideos.clear();
            videoGridViewAdapter.setVideos(mListVideos);
            videoGridViewAdapter.notifyDataSetChanged();
        }

        // The snapshot is emptied so a later launch cannot restore videos of this session.
        app.prevListVideos.clear();

        // Clearing both the category and its menu item makes the next launch start without a
        // chosen category.
        app.setCurrentCategory(null);
        app.setCurrentItemCategory(null);

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // toggle opens the left menu when it is closed and closes whichever is open; the
                // overlay then follows the new state.
                slidingMenu.toggle(false);

                if (slidingMenu.isSecondaryMenuShowing() || slidingMenu.isMenuShowing()) {
                    wrapperLayout.setVisibility(View.VISIBLE);
                    mLinearRadioButton.setVisibility(View.GONE);
                } else {
                    wrapperLayout.setVisibility(View.GONE);
                }

                if (autoComplete.getVisibility() == View.VISIBLE) {
                    openSearch(false);
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onMsgDialogPositiveClick(DialogFragment dialog) {
        switch (indexDialog) {
            case SERVER_ERROR_DIALOG:
            case INTERNET_CONNECTION_DIALOG:
                // STATE_LOADING means the failed request was the serial category list; otherwise
                // the current page of the category is asked again.
                if (STATE_LOADING) {
                    loadingSerialsCategories();
                } else {
                    showActionProgressBar(true);
                    // Asks again for the plain page currentPage of the current category.
                    updateContent(getCategoryUrl(currentPage));
                }

                dialog.dismiss();
                break;
            case TRASH_DIALOG:
                // indexTrash -2 clears favourites and -1 clears recently watched.
                if (indexTrash == -2) {
                    DBHelper.removeAllFavoriteVideos();
                } else if (indexTrash == -1) {
                    DBHelper.removeAllRecentVideos();
                }

                // Refreshes the grid and the menu counts; if the emptied list was on screen,
                // checkFavoriteList falls back to the snapshot.
                checkFavoriteList();
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onMsgDialogNegativeClick(DialogFragment dialog) {
        switch (indexDialog) {
            case SERVER_ERROR_DIALOG:
            case INTERNET_CONNECTION_DIALOG:
                dialog.dismiss();

                // Declining a retry after a load error leaves the screen.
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
        // The activity's own category wins; the application's is used only when the activity has
        // none.
        currentCategory = currentCategory == null ? app.getCurrentCategory() : currentCategory;

        if (currentCategory == null) {
            goToCategoriesScreen();
        } else {
            // Undoes the disabling done when a video was opened.
            disableView(mGridView, false);
            disableView(menuListView, false);
            disableView(menuListViewAddonCategories, false);

            // The title and menu highlight are restored only when the grid has videos.
            if (mListVideos != null && mListVideos.size() > 0) {
                setActionBarTitle(currentCategory.getName());

                AndroidApplication.mSelectedMenuItemName = currentCategory.getName();

                adapterMenuCategory.notifyDataSetChanged();
                adapterMenuAddonsCategories.notifyDataSetChanged();
            }

            // Refreshes favourites or recently watched in case they changed on the details screen.
            checkFavoriteList();

            startAppAd.onResume();

            // The overlay follows the left menu, which may have stayed open across the pause.
            wrapperLayout.setVisibility(slidingMenu.isMenuShowing() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Clears the progress and disabling set when a video was opened before the screen leaves.
        showActionProgressBar(false);
        disableView(mGridView, false);

        disableView(menuListView, false);
        disableView(menuListViewAddonCategories, false);
        super.onPause();
    }

    /**
     * True only when a menu item exists and the category is favourites or recently watched by
     * name, or has a negative id. currentCategory must not be null here.
     */
    private boolean isCheckAddonCategory(ItemCategorySlidingMenu itemCategorySlidingMenu) {
        return itemCategorySlidingMenu != null && (currentCategory.getName().equals(getString(R.string.title_favorit_videos)) ||
                currentCategory.getName().equals(getString(R.string.title_last_videos)) ||
                itemCategorySlidingMenu.getIdCategory() < 0);
    }

    private void setVisibilityLeftContent(boolean isShow) {
        // GONE, so the container takes no space while hidden.
        menuRelative.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void init() {
        LinearLayout linearForHolders = (LinearLayout) findViewById(R.id.forHolders);
        // The rights-holders strip opens its URL from resources through ACTION_VIEW.
        linearForHolders.setOnClickListener(listenerHolders);

        mDevice = Device.getInstance(this);
        isTablet = mDevice.isTablet();

        relativeLoadingProgress = (RelativeLayout) findViewById(R.id.relativeProgressBar);
        wrapperLayout = (LinearLayout) findViewById(R.id.wrapper);
        menuRelative = (LinearLayout) findViewById(R.id.menuContainer);
        mUpdateProgress = (RelativeLayout) findViewById(R.id.relative_videoupdate);

        // mUpdateProgress was assigned just above; the next-page indicator starts hidden.
        showUpdateProgress(false);
        currentPage = 1;
        mListVideos = new ArrayList<VideoItem>();
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setOnClosedListener(this);
        slidingMenu.setOnOpenedListener(this);
        slidingMenu.setOnOpenListener(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The listener must be set before any request, because every page and suggestion answer is
        // reported through it.
        jsonParser = new JSONParser(this, null);
        jsonParser.setIJsonParser(videosParserListener);
        actionBar = getSupportActionBar();

        mGridView = (GridView) findViewById(R.id.gridViewVideos);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // Sort choices reach onCheckedChangeListener; checking "no sort" there loads a plain page.
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        noSortMenuItem = (RadioButton) findViewById(R.id.action_no_sort);
        mLinearRadioButton = (LinearLayout) findViewById(R.id.layoutRadioBatton);

        // The custom action bar view holds both the title and the search field, which openSearch
        // swaps.
        View v = inflater.inflate(R.layout.custom_action_bar, null);
        tvActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
        autoComplete = (AutoCompleteTextView) v.findViewById(R.id.auto_complete);
        LinearLayout searchButtonLayout = (LinearLayout) v.findViewById(R.id.search_button_layout);
        LinearLayout sortButtonLayout = (LinearLayout) v.findViewById(R.id.sort_button_layout);

        actionBar.setCustomView(v);

        searchButtonLayout.setOnClickListener(searchClickListener);
        sortButtonLayout.setOnClickListener(onSortClickListener);
        autoComplete.addTextChangedListener(textWatcher);
        // The adapter shares array, so postExecuteAutoComplete only refills the list and notifies.
        autoCompleteAdapter = new AdapterAutoComplete(this, R.layout.item_auto_complete, array);
        autoComplete.setAdapter(autoCompleteAdapter);
        autoComplete.setOnItemClickListener(onItemClickListener);
    }

    View.OnClickListener onSortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap flips the sort panel between shown and hidden.
            setViewVisible(mLinearRadioButton, mLinearRadioButton.getVisibility() != View.VISIBLE);
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LoggerUtils.i("onTextChanged: " + s);

            // Suggestions are requested only for more than three characters: "abcd" starts a
            // request, "abc" does not. Every further keystroke starts another one.
            if (s.toString().length() > 3) {
                autoComplete(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            mQuery = s.toString();
        }
    };

    View.OnClickListener listenerHolders = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.rightholders_url)));
            startActivity(intent);
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions index the application's suggestion list, which postExecuteAutoComplete
            // fills with the list the adapter shows; a position past its end is ignored.
            if (position < app.getAutocomleteArrayList().size()) {
                AutoCompleteItem autoCompleteItem = app.getAutocomleteArrayList().get(position);

                // Removes every " ..." sequence from the suggested title before it becomes the
                // query.
                String query = autoCompleteItem.getVideoName().replaceAll(" \\.\\.\\.", "");
                autoComplete.setText(query);
                mQuery = query;
                autoComplete.setSelection(query.length());

                // Unchecking runs the checkbox listeners, which clear the director text and the
                // year, so the pick searches by title only.
                checkBoxDirector.setChecked(false);
                checkBoxYear.setChecked(false);
            }
        }
    };

    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first tap opens the field. A tap while it is open closes it and searches if it
            // holds text.
            boolean isAutoCompleteVisible = autoComplete.getVisibility() == View.VISIBLE;

            openSearch(!isAutoCompleteVisible);

            if (isAutoCompleteVisible && autoComplete.getText() != null && autoComplete.getText().length() > 0) {
                search();
            }
        }
    };

    private void openSearch(boolean isOpen) {
        setViewVisible(autoComplete, isOpen);
        setViewVisible(tvActionBarTitle, !isOpen);
        // Search and the sort panel are never shown together.
        setViewVisible(mLinearRadioButton, false);

        if (isOpen) {
            autoComplete.requestFocus();
            imm.showSoftInput(autoComplete, 0);
            // Selects the whole old query so typing replaces it.
            autoComplete.setSelection(0, autoComplete.getText() == null ? 0 : autoComplete.getText().length());
        } else {
            imm.hideSoftInputFromWindow(autoComplete.getWindowToken(), 0);
        }
    }

    private void setViewVisible(View view, boolean isVisible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so hidden views free their space.
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void changeStateNoSort(boolean isState) {
        isSimpleCheckNoSort = isState;
    }

    /**
     * Plain page of the current category; without one, category 1 (all videos) is used.
     */
    private String getCategoryUrl(int page) {
        // Example: category 5 and page 2 give the format arguments 5, 2 and 30.
        return String.format(Constant.Url.ALL_VIDEOS_CATEGORY, currentCategory == null ? 1 : currentCategory.getId(), page, VIDEOS_COUNT);
    }

    private void updateContent(String url) {
        LoggerUtils.i("URL: " + url);

        // The image loader cache is cleared before every request.
        AndroidApplication.clearNostraImageLoader();
        mLinearRadioButton.setVisibility(View.GONE);
        // Answers go to responseListener, which parses them; failures go to responseError.
        app.addQueue(new JsonUTF8Request(Request.Method.GET, url, null, responseListener(), responseError()));
    }

    /**
     * Empties the grid; the paging guard starts again with the new list.
     */
    private void clearAdapter() {
        mListVideos.clear();
        // The paging guard starts again at 0 because the list is empty.
        prevVideoListCounts = 0;
        videoGridViewAdapter.notifyDataSetChanged();
    }

    private void updateContent(ItemCategorySlidingMenu itemSlidingMenu) {
        showActionProgressBar(true);

        ArrayList<VideoItem> videoItems = null;

        // Set first because parseItemCategoryToCategory converts the application's current item
        // into the Category.
        app.setCurrentItemCategory(itemSlidingMenu);
        // Negative category ids are local lists: -2 is favourites, and any other negative id is
        // recently watched. If that list is empty the method returns before changing the
        // category, so the current grid stays as it is.
        if (itemSlidingMenu.getIdCategory() < 0) {
            if (itemSlidingMenu.getIdCategory() == -2) {
                videoItems = DBHelper.getAllFavoriteVideoItems();
            } else {
                videoItems = DBHelper.getAllRecentVideoItems();
            }

            if (videoItems == null || videoItems.size() == 0) {
                return;
            }
        }

        // A new category always starts at page 1 with an empty grid.
        currentPage = 1;
        clearAdapter();

        setActionBarTitle(itemSlidingMenu.getName());

        currentCategory = app.parseItemCategoryToCategory();
        app.setCurrentCategory(currentCategory);

        // Local lists are filled at once from the database. Server categories reset sorting to
        // "no sort" and request page 1.
        if (itemSlidingMenu.getIdCategory() < 0) {
            mListVideos.addAll(videoItems);
            closeSlidingMenu();
            videoGridViewAdapter.notifyDataSetChanged();
            showActionProgressBar(false);
            // Local lists finish here, so the menus disabled by the click are enabled again;
            // server categories are enabled again in postExecuteVideos or responseError.
            disableView(menuListViewAddonCategories, false);
            disableView(menuListView, false);
        } else {
            // A new server category always starts unsorted.
            currentOrderBy = null;
            if (!isAddonCategory) {
                // The click handlers set isSimpleCheckNoSort before this, so the sort listener
                // returns early and only the request below is made.
                radioGroup.check(noSortMenuItem.getId());
            }
            currentUrl = getCategoryUrl(1);
            updateContent(currentUrl);
        }
    }

    private int getSlidingMenuWidth() {
        // The result goes to setBehindOffset. Examples: a 1280 px landscape phone gives 640, a
        // 1200 px landscape tablet gives 800, an 800 px portrait tablet gives 400, and a portrait
        // phone gives 60 dp in pixels.
        int width = (int) mDevice.getWidth();

        if (mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = isTablet ? width - width / 3 : width / 2;
        } else {
            width = isTablet ? width / 2 : (int) mDevice.convertDpToPixel(60);
        }

        return width;
    }

    private void setSlidingMenuSettings() {
        View parentMenu = inflater.inflate(R.layout.sliding_menu_categories, null, true);

        menuListView = (ListView) parentMenu.findViewById(R.id.slidingMenuListView);
        menuListViewAddonCategories = (ListView) parentMenu.findViewById(R.id.slidingMenuListFavoriteRecent);
        // Needs both list views from the inflated layout.
        setListViewSettings();

        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        // With both touch modes off the library takes no swipes; dispatchTouchEvent opens and
        // closes the menus itself.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);

        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);

        slidingMenu.setBehindOffset(getSlidingMenuWidth());
        slidingMenu.setFadeDegree(0.15f);
        // Attaching wraps the activity content, so the menus slide it aside.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setSecondaryMenu(getSecondaryMenu());
        slidingMenu.setMenu(parentMenu);
    }

    /**
     * The right menu: director and year filters and the search button.
     */
    private View getSecondaryMenu() {
        View parent = getLayoutInflater().inflate(R.layout.sliding_menu_search, null, false);

        mEditTextDirector = (EditText) parent.findViewById(R.id.directorEditText);
        // The director field stays hidden until its checkbox is checked.
        mEditTextDirector.setVisibility(View.GONE);
        checkBoxYear = (CheckBox) parent.findViewById(R.id.checkBoxYear);
        checkBoxDirector = (CheckBox) parent.findViewById(R.id.checkBoxDirector);
        checkBoxYear.setOnCheckedChangeListener(checkListenerYear);
        checkBoxDirector.setOnCheckedChangeListener(checkListenerDirector);
        checkBoxDirector.setChecked(false);
        mvSearchYear = (TextView) parent.findViewById(R.id.searchYear);
        mDateGallery = (Gallery) parent.findViewById(R.id.gallery_date);
        // The year picker stays hidden until its checkbox is checked.
        setVisibleYearComponent(false);

        adapterGalleryDate = new AdapterGalleryDate(getApplicationContext(), R.layout.item_gallery_date);
        mDateGallery.setAdapter(adapterGalleryDate);
        // Maps the stored year back to a position: a year of FIRST_YEAR plus 10 selects position
        // 10.
        mDateGallery.setSelection(AndroidApplication.mCurrentYear - Constant.FIRST_YEAR);
        mDateGallery.setOnItemSelectedListener(onItemSelectedListener);

        Button mSearchBtn = (Button) parent.findViewById(R.id.searchBtn);
        mSearchBtn.setOnClickListener(mSearchListener);

        LinearLayout checkBoxYearLayout = (LinearLayout) parent.findViewById(R.id.checkBoxYearLayout);
        checkBoxYearLayout.setOnClickListener(checkBoxYearLayoutClickListener);

        LinearLayout checkBoxDirectorLayout = (LinearLayout) parent.findViewById(R.id.checkBoxDirectorLayout);
        checkBoxDirectorLayout.setOnClickListener(checkBoxDirectorLayoutClickListener);

        return parent;
    }

    private View.OnClickListener checkBoxYearLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The whole row toggles its checkbox, not only the box.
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
            // The inverse of the selection mapping; the stored year is what search sends.
            AndroidApplication.mCurrentYear = position + Constant.FIRST_YEAR;
            // Refreshed so the adapter can redraw the selected year.
            adapterGalleryDate.notifyDataSetChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    View.OnClickListener mSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The right menu closes before the search starts.
            closeSlidingMenu();
            search();
        }
    };

    private void setCheckBoxState(CheckBox checkBox) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    private CompoundButton.OnCheckedChangeListener checkListenerYear = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking drops the year from an existing search category; search builds a new
            // category anyway.
            if (!isChecked && mSearchCategory != null) {
                mSearchCategory.setYear("");
            }
            setVisibleYearComponent(isChecked);
        }
    };

    private CompoundButton.OnCheckedChangeListener checkListenerDirector = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked) {
                // Cleared so a hidden field cannot carry old text into a search or the Enter key
                // check.
                mEditTextDirector.setText("");
            }
            setViewVisible(mEditTextDirector, isChecked);
        }
    };

    private void createSearchCategory() {
        // A new object each time; the query, director and year are added only by search.
        mSearchCategory = new SearchCategory();
        // Without a category, category 1 is used, as in getCategoryUrl.
        mSearchCategory.setIdCurrentCategory(currentCategory == null ? 1 : currentCategory.getId());
        mSearchCategory.setNumberPage(currentPage);
        mSearchCategory.setOrder_by(currentOrderBy);
    }

    /**
     * Searches page 1 by the typed title and, when their boxes are checked, the director and the
     * year chosen in the right menu. The search category is built here, so paging and the response
     * always find one.
     */
    private void search() {
        openSearch(false);

        // Each new search raises the counter by one.
        isSearchLaunched++;
        // A new search always starts at page 1; createSearchCategory copies this page.
        currentPage = 1;
        wrapperLayout.setVisibility(View.GONE);
        showActionProgressBar(true);

        createSearchCategory();
        mSearchCategory.setQuery(mQuery);

        if (checkBoxDirector.isChecked()) {
            mSearchCategory.setDirector(mEditTextDirector.getText().toString());
        }

        if (checkBoxYear.isChecked()) {
            mSearchCategory.setYear(String.valueOf(AndroidApplication.mCurrentYear));
        }

        // The answer replaces the grid, since a search is active and the category is not
        // scrolling.
        updateContent(mSearchCategory.createUrl());
    }

    private void setVisibleYearComponent(boolean visible) {
        setViewVisible(mDateGallery, visible);
        setViewVisible(mvSearchYear, visible);
    }

    private void goToGratitude() {
        // The next screen reads the category from the application.
        app.setCurrentCategory(currentCategory);
        startActivity(new Intent(this, ActivityGratitude.class));
    }

    private void goToInfo() {
        app.setCurrentCategory(currentCategory);
        startActivity(new Intent(this, InfoActivity.class));
    }

    private boolean isThanksInfo(ItemCategorySlidingMenu item) {
        // Compared by localized name, as the rows carry no id of their own.
        return item.getName().equals(getString(R.string.thanks));
    }

    private boolean isInfo(ItemCategorySlidingMenu item) {
        return item.getName().equals(getString(R.string.about));
    }

    private void setListViewSettings() {
        // The rows come from the application's addon category list.
        adapterMenuAddonsCategories = new AdapterAddonMenu(this, R.layout.item_addon_sliding_menu, AndroidApplication.getAddonsCategory());
        menuListViewAddonCategories.setAdapter(adapterMenuAddonsCategories);
        menuListViewAddonCategories.setVisibility(View.VISIBLE);

        menuListViewAddonCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdapterAddonMenu adapterMenu = (AdapterAddonMenu) parent.getAdapter();
                ItemCategorySlidingMenu itemSlidingMenu = adapterMenu.getItem(position);

                // Rows with no stored videos are ignored.
                if (itemSlidingMenu.getCountCategoryVideos() < 1) {
                    // The lists are enabled again in case an earlier step left them disabled.
                    disableView(menuListViewAddonCategories, false);
                    disableView(menuListView, false);
                    return;
                }

                wrapperLayout.setVisibility(View.GONE);

                // Both lists stay disabled until the load ends.
                disableView(menuListViewAddonCategories, true);
                disableView(menuListView, true);

                AndroidApplication.mSelectedMenuItemName = itemSlidingMenu.getName();

                // Makes the sort listener ignore the "no sort" check done inside updateContent.
                changeStateNoSort(true);
                // Takes one step off the search counter; at 0 it restores the snapshot page,
                // category and URL, which updateContent then replaces.
                clearSearchCategory();
                updateContent(itemSlidingMenu);

                adapterMenuCategory.notifyDataSetChanged();
                adapterMenuAddonsCategories.notifyDataSetChanged();

                AndroidApplication.clearNostraImageLoader();
            }
        });

        adapterMenuCategory = new AdapterMenuCategory(this, R.layout.item_categories_sliding_menu, getDataAdapterMenu());
        menuListView.setAdapter(adapterMenuCategory);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                wrapperLayout.setVisibility(View.GONE);

                // Disabled until the page arrives; the gratitude and info screens rely on onResume
                // to enable them again.
                disableView(menuListView, true);
                disableView(menuListViewAddonCategories, true);

                AdapterMenuCategory adapterMenu = (AdapterMenuCategory) parent.getAdapter();
                ItemCategorySlidingMenu itemSlidingMenu = adapterMenu.getItem(position);

                // Header rows are not clickable entries.
                if (!itemSlidingMenu.isTitle()) {
                    if (isThanksInfo(itemSlidingMenu)) {
                        goToGratitude();
                    } else if (isInfo(itemSlidingMenu)) {
                        goToInfo();
                    } else if (itemSlidingMenu.getIdCategory() == SERIALS_CATEGORY_ID) {
                        goToSerials();
                        // Returns before the adapters are refreshed; the lists stay disabled while
                        // the serials screen opens or its categories load.
                        return;
                    } else {
                        // Choosing a server category resets the search state before loading,
                        // so old search results are not kept.
                        isSearchLaunched = 0;

                        AndroidApplication.mSelectedMenuItemName = itemSlidingMenu.getName();
                        // Also stored as the previous selection, which back restores.
                        AndroidApplication.mPrevSelectedMenuItemName = itemSlidingMenu.getName();

                        changeStateNoSort(true);
                        clearSearchCategory();
                        updateContent(itemSlidingMenu);
                        // Closes the left menu once the load has started.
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
     * Opens the serials gallery the way ActivityCategories does: the serial categories are
     * scraped first when none is selected yet, and the response continues in goToSerials with
     * the second of them (all serials).
     */
    private void goToSerials() {
        if (app.getCurrentDomKinoCategory() == null) {
            loadingSerialsCategories();
        } else {
            goToSerials(app.getCurrentDomKinoCategory());
        }
    }

    private void goToSerials(CategoryDomKino categoryDomKino) {
        // A serial category chosen earlier is kept.
        if (app.getCurrentDomKinoCategory() == null) {
            app.setCurrentDomKinoCategory(categoryDomKino);
        }
        AndroidApplication.mSelectedMenuItemName = categoryDomKino.getName();

        Intent intent = new Intent(this, VideoGalleryActivitySerials.class);
        // The bitmap cache is cleared before the serials screen starts.
        AndroidApplication.bitmapMemoryCache.clear();
        startActivity(intent);
        // This screen finishes, so back from the serials screen does not return here.
        finish();
    }

    private void loadingSerialsCategories() {
        STATE_LOADING = true;

        // The listener is set on the shared helper before the request, so this activity receives
        // the answer.
        DomKinoRequestHelper.getInstance().setCategoriesResponseListener(new DomKinoRequestHelper.CategoriesResponseListener() {
            @Override
            public void responseCompleted(final JSONObject jsonObject) {
                // The helper answers off the main thread, so the result is applied on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (jsonObject == null) {
                            showWarningDialog();
                        } else {
                            setSerialsJsonSettings(jsonObject);
                        }
                    }
                });
            }
        });
        DomKinoRequestHelper.getInstance().executeCategories();
    }

    private void setSerialsJsonSettings(JSONObject response) {
        // Parses the scraped categories and opens the serials screen from the categories callback.
        JSONDomKinoParser jsonDomKinoParser = new JSONDomKinoParser(this, null);
        jsonDomKinoParser.setIJsonParser(new JSONDomKinoParser.iJsonParser() {

            @Override
            public void preExecute() {
            }

            @Override
            public void postExecuteCategories(ArrayList<CategoryDomKino> categories) {
                app.setDomKinoCategories(categories);
                goToSerials(categories.get(1));
            }

            @Override
            public void postExecuteVideos(ArrayList<VideoDomKinoItem> videoItems) {
            }

            @Override
            public void postExecuteAutoComplete(ArrayList<AutoCompleteDomKinoItem> autoCompletes) {
            }
        });

        try {
            jsonDomKinoParser.parseCategories(response);
        } catch (JSONException e) {
            LoggerUtils.e(VideoGalleryActivity.class.getCanonicalName() + "/setSerialsJsonSettings: " + e.getMessage());
            // A parse failure opens the warning dialog; with STATE_LOADING set, retry repeats the
            // serial categories load.
            showWarningDialog();
        }
    }

    /**
     * Menu order: a "categories" header, one row per category (the serials row among them), a
     * second header, then the "thanks" and "about" rows. The click handler recognizes the last two
     * by their localized names.
     */
    private ArrayList<ItemCategorySlidingMenu> getDataAdapterMenu() {
        ArrayList<ItemCategorySlidingMenu> categoriesSlidingMenu = new ArrayList<ItemCategorySlidingMenu>();

        ItemCategorySlidingMenu itemCategorySlidingMenu = new ItemCategorySlidingMenu();
        // Header rows are marked as titles, so the click handler skips them.
        itemCategorySlidingMenu.setTitle(true);
        itemCategorySlidingMenu.setName(getString(R.string.title_categories));
        categoriesSlidingMenu.add(itemCategorySlidingMenu);

        // One row per application category, with its id, video count and three image URLs.
        for (Category category : app.getCategories()) {
            itemCategorySlidingMenu = new ItemCategorySlidingMenu();
            itemCategorySlidingMenu.setName(category.getName());
            itemCategorySlidingMenu.setIdCategory(category.getId());
            itemCategorySlidingMenu.setCountCategoryVideos(category.getCount_content());
            itemCategorySlidingMenu.setImageUrl1(category.getImageUrl1());
            itemCategorySlidingMenu.setImageUrl2(category.getImageUrl2());
            itemCategorySlidingMenu.setImageUrl3(category.getImageUrl3());
            categoriesSlidingMenu.add(itemCategorySlidingMenu);
        }

        itemCategorySlidingMenu = new ItemCategorySlidingMenu();
        itemCategorySlidingMenu.setTitle(true);
        itemCategorySlidingMenu.setName(getString(R.string.title_menu_listview));
        categoriesSlidingMenu.add(itemCategorySlidingMenu);

        itemCategorySlidingMenu = new ItemCategorySlidingMenu();
        itemCategorySlidingMenu.setName(getString(R.string.thanks));
        categoriesSlidingMenu.add(itemCategorySlidingMenu);

        itemCategorySlidingMenu = new ItemCategorySlidingMenu();
        itemCategorySlidingMenu.setName(getString(R.string.about));
        categoriesSlidingMenu.add(itemCategorySlidingMenu);

        return categoriesSlidingMenu;
    }

    private Response.Listener<JSONObject> responseListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The response is stored on the application, and setJsonSettings reads it back
                // from there.
                app.setJsonObject(response);
                setJsonSettings();
                // Any open menu closes once a page arrives.
                closeSlidingMenu();
            }
        };
    }

    private void autoComplete(String query) {
        // The typed text goes through SearchKeywordsConverter before it is put into the URL.
        String url = String.format(Constant.Url.AUTO_COMPLETE_URL, SearchKeywordsConverter.getConvertedKeywordForSearch(query));
        LoggerUtils.i("auto complete url: " + url);
        // Suggestion failures are only logged and never open a dialog.
        app.addQueue(new JsonUTF8Request(Request.Method.GET, url, null, autoCompleteResponseListener(), responseAutoCompleteError()));
    }

    /**
     * Volley answers on the main thread, so the suggestions reach the adapter there.
     */
    private Response.Listener<JSONObject> autoCompleteResponseListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LoggerUtils.i("autoComplete response: " + response);
                // Stored on the application before parsing, which reads it back from there.
                app.setAutoCompleteJson(response);
                jsonParser.parseAutoComplete(app.getAutoCompleteJson());
            }
        };
    }

    private Response.ErrorListener responseError() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The lists disabled by a menu click are enabled again before the failure is
                // handled.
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
            }
        };
    }

    private void showUpdateProgress(boolean isShow) {
        // GONE hides the next-page indicator completely.
        mUpdateProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * A failed search only shows a toast and undoes the search step; any other failed load opens
     * the retry dialog.
     */
    private void processingException() {
        showActionProgressBar(false);

        if (isSearchLaunched > 0) {
            Toast.makeText(this, getString(R.string.search_warning), Toast.LENGTH_LONG).show();
            // Undoes one search step; when the counter reaches 0, the snapshot page, category and
            // URL come back.
            clearSearchCategory();
            // Hides the next-page indicator of a failed scrolled search page.
            showUpdateProgress(false);
        } else {
            showWarningDialog();
        }
    }

    private void clearSearchCategory() {
        // Example: a counter of 1 becomes 0 and restores the snapshot; a counter of 3 becomes 2
        // and restores nothing.
        if (isSearchLaunched > 0) {
            isSearchLaunched--;
        }

        if (isSearchLaunched == 0) {
            currentPage = app.prevCurrentPage;
            currentCategory = app.prevCurrentCategory;
            currentUrl = AndroidApplication.prevUrl;
        }
    }

    private JSONParser.iJsonParser videosParserListener = new JSONParser.iJsonParser() {

        @Override
        public void preExecute() {
            // Shows the full progress, which also blocks touches, before parsing starts.
            showActionProgressBar(true);
        }

        @Override
        public void postExecuteCategories(ArrayList<Category> categories) {
        }

        @Override
        public void postExecuteVideos(ArrayList<VideoItem> videoItems) {
            // An empty answer to a new search is handled as a failed search, and the shown list
            // stays.
            if (videoItems.isEmpty() && isSearchLaunched > 0 && !mSearchCategory.isScrolling()) {
                processingException();
                return;
            }

            // During a search the typed query becomes the title instead of the category name.
            if (isSearchLaunched > 0 && !TextUtils.isEmpty(mQuery)) {
                setActionBarTitle(mQuery);
            }

            // A fresh search page or the first page after a sort change replaces the grid; every
            // other page is appended. Example: after a sort change the first page replaces the
            // grid and clears the flag, so later pages append.
            if (isSearchLaunched > 0 && !mSearchCategory.isScrolling() || isSortChanged) {
                isSortChanged = false;
                clearAdapter();
            }

            mListVideos.addAll(videoItems);

            // A search never changes the application's category, so this is still the browsed
            // category.
            currentCategory = app.getCurrentCategory();

            // The current list is saved as the "previous" snapshot only for server categories
            // (id > -1) outside a search. onBackPressed and checkFavoriteList restore from this
            // snapshot, so favourites, recently watched and search results never overwrite it.
            if (currentCategory != null && currentCategory.getId() > -1 && isSearchLaunched == 0) {
                app.prevListVideos.clear();
                app.prevListVideos.addAll(mListVideos);
                app.prevCurrentPage = currentPage;
                app.prevCategoryName = currentCategory.getName();
                app.prevCurrentCategory = currentCategory;
                AndroidApplication.prevUrl = currentUrl;
            }

            videoGridViewAdapter.notifyDataSetChanged();
            // The next page may now be requested.
            isLoadingMore = false;

            showUpdateProgress(false);
            showActionProgressBar(false);

            disableView(menuListViewAddonCategories, false);
            disableView(menuListView, false);
            // Arms the sort listener again after a menu click.
            changeStateNoSort(false);
        }

        @Override
        public void postExecuteAutoComplete(ArrayList<AutoCompleteItem> autoCompletes) {
            // Stored on the application for the suggestion click handler.
            app.setAutocomleteArrayList(autoCompletes);

            array.clear();
            array.addAll(autoCompletes);
            autoCompleteAdapter.notifyDataSetChanged();
        }
    };

    private void setJsonSettings() {
        try {
            // The answer is read back from the application, where responseListener stored it.
            jsonParser.parseVideos(app.getCurrentJsonObject());
            if (mMenu != null) {
                // After a parse, group 0 of the options menu is enabled and group 1 disabled.
                mMenu.setGroupEnabled(0, true);
                mMenu.setGroupEnabled(1, false);
            }
        } catch (JSONException e) {
            // Unparsable JSON is handled like a failed request.
            processingException();
        }
    }

    private void setActionBarSettings(String textTitle) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        actionBar.setIcon(R.drawable.icon);
        setActionBarTitle(textTitle);
    }

    private void setActionBarTitle(String textTitle) {
        SpannableStringBuilder s = null;

        if (textTitle != null) {
            // The title is upper-cased. Without text it falls back to the category name; with
            // neither, the old title stays.
            s = app.getActionBarTitle(AndroidApplication.typefaceRobotoMedium, textTitle.toUpperCase());
        } else if (currentCategory != null) {
            s = app.getActionBarTitle(AndroidApplication.typefaceRobotoMedium, currentCategory.getName().toUpperCase());
        }

        if (s != null) {
            tvActionBarTitle.setText(s);
        }
    }

    private void checkOrientation() {
        // Two columns on any tablet or in landscape, one otherwise.
        columnNum = mDevice.isTablet() || mDevice.isLandscapeOrientation() ? 2 : 1;
        mGridView.setNumColumns(columnNum);
    }

    private void setGridViewSettings() {
        videoGridViewAdapter = new AdapterVideo(this, columnNum, R.layout.item_video, mListVideos);
        mGridView.setAdapter(videoGridViewAdapter);
        mGridView.setOnItemClickListener(gridViewItemListener);
        // Clicks open a video; scrolling drives the next-page requests.
        mGridView.setOnScrollListener(gridViewScrollListener);
    }

    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Set while a menu click is loading, so the "no sort" check made by updateContent does
            // not start a second request.
            if (isSimpleCheckNoSort) {
                return;
            }

            // Each radio button id maps to a server order key; "no sort" and any other id give
            // null.
            switch (checkedId) {
                case R.id.action_orderby_rating:
                    currentOrderBy = "rating";
                    break;
                case R.id.action_orderby_hint:
                    currentOrderBy = "hint";
                    break;
                case R.id.action_orderby_date:
                    currentOrderBy = "data_created";
                    break;
                default:
                    currentOrderBy = null;
            }

            closeSlidingMenu();
            currentPage = 1;
            // Built after the page reset, so it carries page 1 and the new order.
            createSearchCategory();
            // "No sort" reloads the plain category page 1. The other options build the URL
            // through SearchCategory with an order_by value.
            currentUrl = currentOrderBy == null ? getCategoryUrl(currentPage) : mSearchCategory.createUrl();
            // Makes the next parsed page replace the grid.
            isSortChanged = true;

            mLinearRadioButton.setVisibility(View.GONE);

            // Favourites and recently watched are local lists and are never reloaded on a sort
            // change.
            if (!isAddonCategory) {
                showActionProgressBar(true);
                updateContent(currentUrl);
            }
        }
    };

    private void showActionProgressBar(boolean isShow) {
        // Touches are blocked exactly while the full progress shows.
        isDisableTouch = isShow;

        wrapperLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        relativeLoadingProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * A video can be opened when there is no rights-holders list, or when the list contains
     * neither its English nor its Russian title.
     */
    private boolean isVideoItemAvailable(VideoItem videoItem) {
        // String.contains("") is always true, so empty titles are skipped explicitly. Example:
        // with a holders text containing "Title X", a video whose Russian title is "Title X" is
        // blocked even when its English title is empty.
        String lineHolders = app.getSerialHolders();
        // A match on either non-empty title blocks the video.
        return lineHolders == null || lineHolders.isEmpty() || (videoItem.getName_en().isEmpty() || !lineHolders.contains(videoItem.getName_en()))
                && (videoItem.getName_ru().isEmpty() || !lineHolders.contains(videoItem.getName_ru()));
    }

    AbsListView.OnScrollListener gridViewScrollListener = new AbsListView.OnScrollListener() {

        // Index of the first visible cell from the last onScroll.
        int currentFirstVisibleItem;
        boolean isScroll = false;
        int currentScrollIndex = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Each scroll-state change checks for a next page and then marks the scroll as
            // settled.
            isScrollCompleted();
            isScroll = false;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Called as the cells move; resetting the index means a page can only load after two
            // state changes with no movement between them.
            isScroll = true;
            currentFirstVisibleItem = firstVisibleItem;
            currentScrollIndex = 0;
        }

        // Loads the next page when scrolling settles. currentScrollIndex is reset to 0 by every
        // onScroll and increased here, so it must exceed 1. That means at least two scroll-state
        // changes with no onScroll between them. The first visible item must also be non-zero.
        // prevVideoListCounts requires the list to have grown since the last request, which
        // prevents asking for the same page twice. Local lists have no further pages.
        private void isScrollCompleted() {
            if (currentFirstVisibleItem != 0 && !isScroll && currentScrollIndex > 1 && !isLoadingMore
                    && prevVideoListCounts < mListVideos.size()
                    && (isSearchLaunched > 0 || currentCategory == null || currentCategory.getId() > -1)) {
                // Records the size now, so the same page is not asked for again before the list
                // grows.
                prevVideoListCounts = mListVideos.size();

                showUpdateProgress(true);
                isLoadingMore = true;
                // The page is raised before the URL is built, so the request asks for the next
                // page.
                currentPage++;

                String url;
                // Search paging asks the next page of the same search; during a search the
                // counter is raised once per extra page. A sorted category pages through
                // SearchCategory with its order_by, a plain one through the category page.
                if (isSearchLaunched > 0) {
                    isSearchLaunched++;
                    // Makes the answer append rather than replace, and keeps an empty page from
                    // counting as a failed search.
                    mSearchCategory.setScrolling(true);
                    mSearchCategory.setNumberPage(currentPage);
                    url = mSearchCategory.createUrl();
                } else if (TextUtils.isEmpty(currentOrderBy)) {
                    url = getCategoryUrl(currentPage);
                } else {
                    // A new search category carrying the raised page and the current order.
                    createSearchCategory();
                    url = mSearchCategory.createUrl();
                }

                updateContent(url);
            }

            // Counted on every call, whether or not a page was requested.
            currentScrollIndex++;
        }
    };

    AdapterView.OnItemClickListener gridViewItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AdapterVideo videoAdapter = (AdapterVideo) parent.getAdapter();
            VideoItem videoItem = videoAdapter.getItem(position);

            if (isVideoItemAvailable(videoItem)) {
                // The progress and disabled views prevent a second open until onResume enables
                // them again.
                showActionProgressBar(true);
                disableView(mGridView, true);
                disableView(menuListView, true);
                disableView(menuListViewAddonCategories, true);
                // This flag is what onBackPressed checks before leaving the screen.
                AndroidApplication.isBackEnabled = false;

                // The details screen reads the chosen video from the application.
                app.setCurrentVideoItem(videoItem);
                goToDetails();
            } else {
                Toast.makeText(VideoGalleryActivity.this, getString(R.string.toast_holder), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void goToDetails() {
        // The details screen reads the category from the application.
        app.setCurrentCategory(currentCategory);

        Intent intent = new Intent(this, DetailsActivity.class);
        AndroidApplication.clearNostraImageLoader();
        startActivity(intent);
    }

    private void closeSlidingMenu() {
        // toggle is only called when a menu is open, because on a closed menu it would open the
        // left one.
        if (slidingMenu.isMenuShowing() || slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.toggle(false);
        }
    }

    /**
     * Runs only when the current category is a local list (id < 0). If that list has become
     * empty, the previous server category and its saved videos are restored so the grid is not
     * left blank.
     */
    private void checkFavoriteList() {
        if (app.getCurrentCategory() != null && app.getCurrentCategory().getId() < 0) {
            mListVideos.clear();
            // -2 is favourites. Any other negative id reads recently watched.
            ArrayList<VideoItem> favoriteVideos = app.getCurrentCategory().getId() == -2 ?
                    DBHelper.getAllFavoriteVideoItems() : DBHelper.getAllRecentVideoItems();

            if (favoriteVideos != null && favoriteVideos.size() != 0) {
                mListVideos.addAll(favoriteVideos);
            } else {
                // Falls back to the snapshot of the last server category, including its page.
                currentPage = app.prevCurrentPage;
                mListVideos.addAll(app.prevListVideos);
                currentCategory = app.prevCurrentCategory;
                // The application's category follows, so onResume and paging see the server
                // category again.
                app.setCurrentCategory(currentCategory);

                setActionBarSettings(app.prevCategoryName);
                AndroidApplication.mSelectedMenuItemName = currentCategory.getName();
                adapterMenuCategory.notifyDataSetChanged();
            }

            videoGridViewAdapter.notifyDataSetChanged();
        }

        // The addon counts are refreshed even when a server category is shown.
        adapterMenuAddonsCategories.notifyDataSetChanged();
    }

    /**
     * Asks before emptying a list (called by the trash icon of AdapterAddonMenu). -2 asks about
     * favourites, and any other value asks about recently watched.
     */
    public void showMsgDialog(int indexTrash, int dialogIndex) {
        // Both values are read later by onMsgDialogPositiveClick.
        this.indexTrash = indexTrash;
        this.indexDialog = dialogIndex;
        DialogFragment dialogFragment = new MessageDialog(getString(R.string.app_name),
                getString(indexTrash == -2 ? R.string.msg_trash_dialog_favorites : R.string.msg_trash_dialog_last),
                getString(R.string.dialog_ok), getString(R.string.dialog_no));

        try {
            // Any exception thrown while showing the dialog is printed, and no dialog appears.
            dialogFragment.show(getSupportFragmentManager(), "MessageDialogFragment");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // The menu callbacks only toggle the dim overlay when no load is in progress, so the loading
    // overlay is not hidden by a menu animation.
    @Override
    public void onClosed() {
        // Hides the overlay once a menu has closed, unless a load is running.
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
    public void onOpen() {
        if (!isDisableTouch) {
            wrapperLayout.setVisibility(View.VISIBLE);
        }
    }

    private boolean inSignatureArea(MotionEvent event) {
        // Only a visible picker can catch touches; its bounds are read in window coordinates and
        // compared strictly.
        if (mDateGallery != null && mDateGallery.getVisibility() != View.GONE) {
            Rect rect = new Rect();
            mDateGallery.getGlobalVisibleRect(rect);

            return event.getX() > rect.left && event.getX() < rect.right && event.getY() > rect.top
                    && event.getY() < rect.bottom;
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean proccessEvent = true;

        // While a load runs, no touch is passed on and the method returns true, so the screen
        // ignores input.
        if (event != null && !isDisableTouch) {
            // The grid is disabled while the left menu is showing, so taps on it do not open
            // videos.
            disableView(mGridView, slidingMenu.isMenuShowing());

            // Touches inside the year gallery go straight to the gallery and skip the swipe logic.
            if (inSignatureArea(event)) {
                // The gallery handles the touch itself and its result is returned.
                return mDateGallery.onTouchEvent(event);
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    firstX = event.getX();
                    firstY = event.getY();
                    // The down event is always forwarded, so views can start presses and
                    // scrolling.
                    super.dispatchTouchEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                    // Swipe thresholds are one sixth of the screen size.
                    float scrollValueX = mDevice.getWidth() / 6;
                    float scrollValueY = mDevice.getHeight() / 6;

                    // A mostly vertical gesture is a scroll and is handed to the views, so list
                    // scrolling never toggles a menu.
                    if (Math.abs(event.getY() - firstY) > scrollValueY) {
                        super.dispatchTouchEvent(event);
                        proccessEvent = false;
                        break;
                    }

                    // A left-to-right swipe opens the left menu unless the search field is open;
                    // then the same swipe closes the search instead.
                    if (event.getX() - firstX > scrollValueX) {
                        if (!slidingMenu.isMenuShowing() && autoComplete.getVisibility() != View.VISIBLE) {
                            // The overlay shows at once because the menu opens without animation.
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
                            // Closing the left menu ends this swipe.
                            slidingMenu.toggle(false);

                            wrapperLayout.setVisibility(View.GONE);
                            break;
                        }

                        if (!slidingMenu.isSecondaryMenuShowing()) {
                            slidingMenu.showSecondaryMenu(false);
                            // The right menu always opens together with the search field.
                            openSearch(true);
                            wrapperLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                    }

                    // Taps with little horizontal movement reach the views. Example: down at 100
                    // and up at 130 is forwarded, but a 100 px sideways move below the threshold
                    // is swallowed.
                    if (Math.abs(firstX - event.getX()) < 50) {
                        super.dispatchTouchEvent(event);
                    }

                    // The up event was handled here or forwarded, and false is returned.
                    proccessEvent = false;
                    break;
                default:
                    // Move and cancel events are forwarded unchanged and the method returns false.
                    super.dispatchTouchEvent(event);
                    proccessEvent = false;
            }
        }

        return proccessEvent;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key release of Enter, Search or media-next starts a search.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ||
                event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) &&
                event.getAction() == KeyEvent.ACTION_UP) {

            // A search runs if either the title field or the director field has text.
            if (autoComplete.getText() != null && autoComplete.getText().length() > 0 ||
                    mEditTextDirector != null && mEditTextDirector.getText() != null &&
                    mEditTextDirector.getText().length() > 0) {
                search();
            }
        }

        // The key event is always passed on as well.
        return super.dispatchKeyEvent(event);
    }
}
