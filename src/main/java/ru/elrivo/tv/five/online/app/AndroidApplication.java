/*
 * Holds process-wide state for the app. onCreate builds the Volley request queue, two database
 * connectors, the universal image loader, three typefaces and a bitmap memory cache. It then seeds
 * two lists of extra menu entries (favorites and recently watched) from database row counts.
 * Screens share the selected category, video, series, season, JSON responses and autocomplete data
 * through getters and setters, several of them backed by static fields. The static URL helpers,
 * the database getters and getNoPhotoBitMap depend on fields assigned in onCreate, so they only
 * work after onCreate has run.
 */
package ru.elrivo.tv.five.online.app;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import ru.elrivo.tv.five.online.R;
import ru.elrivo.tv.five.online.custom.CustomTypefaceSpan;
import ru.elrivo.tv.five.online.item.AutoCompleteDomKinoItem;
import ru.elrivo.tv.five.online.item.AutoCompleteItem;
import ru.elrivo.tv.five.online.item.Category;
import ru.elrivo.tv.five.online.item.CategoryDomKino;
import ru.elrivo.tv.five.online.item.ItemCategorySlidingMenu;
import ru.elrivo.tv.five.online.item.ItemDomKinoCategorySlidingMenu;
import ru.elrivo.tv.five.online.item.OurProduct;
import ru.elrivo.tv.five.online.item.OurProductState;
import ru.elrivo.tv.five.online.item.SeasonDomKino;
import ru.elrivo.tv.five.online.item.Series;
import ru.elrivo.tv.five.online.item.SeriesDomKino;
import ru.elrivo.tv.five.online.item.Server;
import ru.elrivo.tv.five.online.item.VideoDomKinoItem;
import ru.elrivo.tv.five.online.item.VideoItem;
import ru.elrivo.tv.five.online.parser.JSONArrayUTF8Request;
import ru.elrivo.tv.five.online.parser.JsonUTF8Request;
import ru.elrivo.tv.five.online.sql.DBConnector;
import ru.elrivo.tv.five.online.sql.DomKinoDBConnector;
import ru.elrivo.tv.five.online.utils.BitmapMemoryCache;

public class AndroidApplication extends Application {

    public static ArrayList<OurProductState> ourProductStates = new ArrayList<OurProductState>();
    public static String mPrevSelectedMenuItemName = "";
    public static String prevUrl = "";
    public static String mSelectedMenuItemName = "";
    public static String mCurrentSerials = "";
    public static String mCurrentSeason = "";
    /**
     * Date.getYear counts years since 1900, so adding 1900 gives the calendar year. The value is
     * computed once, when the class loads, and does not change while the process lives.
     */
    public static int mCurrentYear = new Date().getYear() + 1900;
    public static String mCurrentSelectedSerials = "";
    public static String mCurrentSelectedSeason = "";
    public static VideoItem videoItem = null;
    public static Series series = null;
    public static boolean isBackEnabled = true;
    public static Typeface typefaceWoodenshipdecorated;
    public static Typeface typefaceRobotoMedium;
    public static Typeface typefaceRobotoRegular;
    public static BitmapMemoryCache bitmapMemoryCache;
    public static int secondLayoutCategoryHeight = -1;
    public static int firstLayoutCategoryHeight = -1;
    public static boolean isEnableApplication = true;
    public static int loadedCategoryCounter = 0;

    public static ImageLoader imageLoader;
    public static com.nostra13.universalimageloader.core.ImageLoader nostraImageLoader;
    //an array list which will use for keeping the all data from the server
    private ArrayList<Category> categories;
    private ArrayList<CategoryDomKino> categoriesDomKino;

    private Series currentSeries = null;
    private SeriesDomKino currentKinoDomSeries = null;
    private SeasonDomKino currentKinoDomSeason = null;
    //current categories which will be selected from the list
    private static Category currentCategory;
    private static CategoryDomKino currentDomKinoCategory;
    //current videoItem which will be selected from the list
    private VideoItem currentVideoItem;
    //current videoItem which will be selected from the list
    private VideoDomKinoItem currentDomKinVideoItem;
    private JSONObject currentJsonObject = null;
    private JSONObject currentDomKinoJsonObject = null;
    private ItemCategorySlidingMenu currentItemCategory = null;
    private ItemDomKinoCategorySlidingMenu currentDomKinoItemCategory = null;
    private ArrayList<OurProduct> ourProducts = new ArrayList<OurProduct>();
    private ArrayList<Server> mListServer = new ArrayList<Server>();
    private String serialHolders = "";

    public RequestQueue queue;

    public String prevCategoryName;
    public Category prevCurrentCategory;
    public CategoryDomKino prevCurrentDomKinoCategory;
    public int prevCurrentPage;

    public ArrayList<VideoItem> prevListVideos = new ArrayList<VideoItem>();
    public ArrayList<VideoDomKinoItem> prevListDomKinoVideos = new ArrayList<VideoDomKinoItem>();

    private JSONObject autoCompleteJson, autoCompleteDomKinoJson;
    private ArrayList<AutoCompleteItem> autocomleteArrayList;
    private ArrayList<AutoCompleteDomKinoItem> autocomleteDomKinoArrayList;

    /**
     * These are null until onCreate creates them. The static getters below return them as they
     * are.
     */
    private static DBConnector mainDataBase;
    private static DomKinoDBConnector domKinoDataBase;
    private static ArrayList<ItemCategorySlidingMenu> listAddonsCategories;
    private static ArrayList<ItemDomKinoCategorySlidingMenu> listDomKinoAddonsCategories;

    /**
     * This is assigned in onCreate. The static URL getters dereference it to read string
     * resources.
     */
    private static AndroidApplication mInstance;
    public static AssetManager assets;
    private static Context context;
    private static Bitmap noPhotoBitMap;
    /**
     * Decodes the empty drawable on the first call and caches it, so later calls return the same
     * Bitmap. It relies on the static context set in onCreate.
     */
    public static Bitmap getNoPhotoBitMap() {
        if (noPhotoBitMap == null) {
            noPhotoBitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty);
        }
        return noPhotoBitMap;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Stored first so the static helpers can reach resources as soon as onCreate has run.
        mInstance = this;

        // After this line getCategories returns an empty list, not null, until setCategories
        // replaces it. The DomKino list has no such default and stays null until
        // setDomKinoCategories is called.
        categories = new ArrayList<Category>();
        queue = Volley.newRequestQueue(this);
        context = getApplicationContext();

        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());

        // Both connectors must exist before initAddonCategory and initDonKinoAddonCategory below
        // read them.
        mainDataBase = new DBConnector(getApplicationContext());
        domKinoDataBase = new DomKinoDBConnector(getApplicationContext());

        // Images are held in memory at up to 150x200 and saved to disc at that size as PNG with
        // quality 75. Loading is LIFO, so the newest request runs first. The disc cache is capped
        // at 20971520 bytes (20 × 1024 × 1024). Five threads run at NORM_PRIORITY - 2. Downloads
        // use a 5 s connect timeout and a 30 s read timeout. Cache file names come from hash
        // codes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(150, 200)
                .discCacheExtraOptions(150, 200, Bitmap.CompressFormat.PNG, 75, null)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new TotalSizeLimitedDiscCache(cacheDir, 20971520)) // 20 Mb
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();

        nostraImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The shared loader must be initialised with this config before any image is requested
        // from it.
        nostraImageLoader.init(config);

        // The favorite and recent counts are a snapshot taken at startup. Nothing in this class
        // refreshes them afterwards.
        initAddonCategory();
        initDonKinoAddonCategory();

        // The paths are relative to the app's assets folder.
        typefaceWoodenshipdecorated = Typeface.createFromAsset(getAssets(), "fonts/woodenshipdecorated.ttf");
        typefaceRobotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        typefaceRobotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        bitmapMemoryCache = new BitmapMemoryCache();

        AndroidApplication.assets = getAssets();

    }

    public String getSerialHolders() {
        return serialHolders;
    }

    public void setSerialHolders(String serialHolders) {
        this.serialHolders = serialHolders;
    }

    public ArrayList<Server> getListServer() {
        return mListServer;
    }

    public void setListServer(ArrayList<Server> mListServer) {
        this.mListServer = mListServer;
    }

    /**
     * A ColorStateList picks the first row whose states all match. Pressed or focused maps to
     * text_on. The empty row matches any state, so it must come last or it would hide the others.
     */
    public ColorStateList getColorStateList(){
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] { android.R.attr.state_focused},
                new int[] { }
        };
        // resolve the color resources to actual color values
        int[] colors = new int[] {
                getResources().getColor(R.color.text_on),
                getResources().getColor(R.color.text_on),
                getResources().getColor(R.color.text_off)
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    public ArrayList<OurProduct> getOurProducts() {
        return ourProducts;
    }

    public void setOurProducts(ArrayList<OurProduct> ourProducts) {
        this.ourProducts = ourProducts;
    }

    /**
     * The span covers the whole text from 0 to its length. EXCLUSIVE_EXCLUSIVE means text later
     * inserted at either edge does not take the typeface. The family name passed is empty.
     */
    public SpannableStringBuilder getActionBarTitle(Typeface tf, String text) {
        SpannableStringBuilder s = new SpannableStringBuilder(text);
        s.setSpan(new CustomTypefaceSpan("", tf), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Inflates a new title view on every call, with no parent. The caller must attach it, for
     * example as an action bar custom view.
     */
    public View getActionBarCustomTitle(Typeface tf, String text) {
        LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.item_customer_title, null);
        TextView title = (TextView) v.findViewById(R.id.titleActionBar);
        title.setText(text);
        title.setTypeface(tf);
        return v;
    }

    public SeasonDomKino getCurrentKinoDomSeason() {
        return currentKinoDomSeason;
    }

    public void setCurrentKinoDomSeason(SeasonDomKino currentKinoDomSeason) {
        this.currentKinoDomSeason = currentKinoDomSeason;
    }

    public SeriesDomKino getCurrentKinoDomSeries() {
        return currentKinoDomSeries;
    }

    public void setCurrentKinoDomSeries(SeriesDomKino currentKinoDomSeries) {
        this.currentKinoDomSeries = currentKinoDomSeries;
    }

    public void setCurrentSeries(Series currentSeries) {
        this.currentSeries = currentSeries;
    }

    /**
     * Lazily creates an empty Series, so callers never get null. Calling setCurrentSeries(null)
     * makes the next call create a fresh one.
     */
    public Series getCurrentSeries() {
        if (currentSeries == null) {
            currentSeries = new Series();
        }
        return currentSeries;
    }

    public void setCurrentItemCategory(ItemCategorySlidingMenu currentItemCategory) {
        this.currentItemCategory = currentItemCategory;
    }

    public void setCurrentDomKinoItemCategory(ItemDomKinoCategorySlidingMenu currentItemCategory) {
        this.currentDomKinoItemCategory = currentItemCategory;
    }

    public ItemCategorySlidingMenu getCurrentItemCategory() {
        return currentItemCategory;
    }

    public ItemDomKinoCategorySlidingMenu getCurrentDomKinoItemCategory() {
        return currentDomKinoItemCategory;
    }

    /**
     * If no sliding-menu item is selected, returns the static currentCategory, which may itself be
     * null. Otherwise it builds a new Category from the selected item's id, name, video count and
     * three image URLs. The result is not stored, so currentCategory is left unchanged.
     */
    public Category parseItemCategoryToCategory() {

        if (currentItemCategory == null) return currentCategory;
        Category category = new Category();
        category.setId(currentItemCategory.getIdCategory());
        category.setName(currentItemCategory.getName());
        category.setCount_content(currentItemCategory.getCountCategoryVideos());
        category.setImageUrl1(currentItemCategory.getImageUrl1());
        category.setImageUrl2(currentItemCategory.getImageUrl2());
        category.setImageUrl3(currentItemCategory.getImageUrl3());

        return category;
    }

    /**
     * Opens the main database only long enough to count favorite and recent videos, then closes
     * it. Two entries are added in order: favorites with id -2, then recently watched with id -1.
     * For example, 3 favorites and 7 recent rows give the counts 3 and 7.
     */
    private void initAddonCategory() {

        listAddonsCategories = new ArrayList<ItemCategorySlidingMenu>();
        getDataBase().openDB();
        int favorite = getDataBase().selectFavoriteVideos().size(),
                lastSee = getDataBase().selectRecentVideos().size();

        getDataBase().closeDB();

        ItemCategorySlidingMenu category = new ItemCategorySlidingMenu();
        category.setIdCategory(-2);
        category.setName(getString(R.string.title_favorit_videos));
        category.setCountCategoryVideos(favorite);
        listAddonsCategories.add(category);

        category = new ItemCategorySlidingMenu();
        category.setIdCategory(-1);
        category.setName(getString(R.string.title_last_videos));
        category.setCountCategoryVideos(lastSee);
        listAddonsCategories.add(category);

    }

    /**
     * Does the same as initAddonCategory, using the DomKino database and item type. It gives the
     * same ids, -2 and -1, in the same order.
     */
    private void initDonKinoAddonCategory() {

        listDomKinoAddonsCategories = new ArrayList<>();
        getDataBaseDomKino().openDB();
        int favorite = getDataBaseDomKino().selectFavoriteVideos().size(),
                lastSee = getDataBaseDomKino().selectRecentVideos().size();

        getDataBaseDomKino().closeDB();

        ItemDomKinoCategorySlidingMenu category = new ItemDomKinoCategorySlidingMenu();
        category.setIdCategory(-2);
        category.setName(getString(R.string.title_favorit_videos));
        category.setCountCategoryVideos(favorite);
        listDomKinoAddonsCategories.add(category);

        category = new ItemDomKinoCategorySlidingMenu();
        category.setIdCategory(-1);
        category.setName(getString(R.string.title_last_videos));
        category.setCountCategoryVideos(lastSee);
        listDomKinoAddonsCategories.add(category);

    }

    /**
     * Returns the live static list rather than a copy, so changes made by any caller are seen by
     * every other caller.
     */
    public static ArrayList<ItemCategorySlidingMenu> getAddonsCategory() {
        return listAddonsCategories;
    }

    public static ArrayList<ItemDomKinoCategorySlidingMenu> getDomKinoAddonsCategory() {
        return listDomKinoAddonsCategories;
    }

    @Deprecated
    public static String getZalledexUrl() {
        return mInstance.getString(R.string.zalledex_server);
    }

    /**
     * Like the other URL getters, this reads a string resource through mInstance and fails if
     * called before onCreate.
     */
    public static String getUkozUrl() {
        return mInstance.getString(R.string.ukoz_server);
    }

    public static String getBaseUrl() {
        return mInstance.getString(R.string.base_url);
    }

    public static String get5tv5ServerUrl() {
        return mInstance.getString(R.string.url_first_server);
    }

    public RequestQueue getQueue() {
        return queue;
    }

    public JSONObject getCurrentJsonObject() {
        return currentJsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.currentJsonObject = jsonObject;
    }

    public JSONObject getCurrentDomKinoJsonObject() {
        return currentDomKinoJsonObject;
    }

    public void setDomKinoJsonObject(JSONObject jsonObject) {
        this.currentDomKinoJsonObject = jsonObject;
    }


    /**
     * Both overloads add to the same Volley queue created in onCreate. Volley sends the request
     * asynchronously and delivers the response later.
     */
    public void addQueue(JsonUTF8Request req) {

        queue.add(req);
    }

    public void addQueue(JSONArrayUTF8Request req) {

        queue.add(req);
    }

    public Category getCurrentCategory() {
        return currentCategory;
    }

    public CategoryDomKino getCurrentDomKinoCategory() {
        return currentDomKinoCategory;
    }

    public VideoItem getCurrentVideoItem() {
        return currentVideoItem;
    }

    /**
     * Writes the static field, so the value is shared with every reader, including
     * parseItemCategoryToCategory's fallback.
     */
    public void setCurrentCategory(Category currentCategory) {
        AndroidApplication.currentCategory = currentCategory;
    }

    /**
     * This is also static, so all callers share it in the same way.
     */
    public void setCurrentDomKinoCategory(CategoryDomKino currentCategory) {
        currentDomKinoCategory = currentCategory;
    }

    public void setCurrentVideoItem(VideoItem currentVideoItem) {
        this.currentVideoItem = currentVideoItem;
    }

    public void setCurrentDomKinoVideoItem(VideoDomKinoItem currentVideoItem) {
        this.currentDomKinVideoItem = currentVideoItem;
    }

    public VideoDomKinoItem getCurrentDomKinoVideoItem() {
        return currentDomKinVideoItem;
    }

    /**
     * @param categories the categories to set
     */
    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    /**
     * @param categories the categories to set
     */
    public void setDomKinoCategories(ArrayList<CategoryDomKino> categories) {
        this.categoriesDomKino = categories;
    }

    /**
     * @return the categories
     */
    public ArrayList<Category> getCategories() {
        return categories;
    }

    /**
     * @return the categories
     */
    public ArrayList<CategoryDomKino> getDomKinoCategories() {
        return categoriesDomKino;
    }

    /**
     * @return the dataBase
     */
    public static DBConnector getDataBase() {
        return mainDataBase;
    }

    /**
     * @return the dataBase
     */
    public static DomKinoDBConnector getDataBaseDomKino() {
        return domKinoDataBase;
    }

    /**
     * Empties both the disc cache and the memory cache of the shared loader. It does nothing if
     * the loader has not been created yet.
     */
    public static void clearNostraImageLoader() {
        if(nostraImageLoader != null){
            nostraImageLoader.clearDiscCache();
            nostraImageLoader.clearMemoryCache();
        }

    }

    /**
     * Only stores the reference given. The JSON is not parsed here, and the autocomplete lists
     * below are set on their own.
     */
    public void setAutoCompleteJson(JSONObject json) {
        autoCompleteJson = json;
    }

    public JSONObject getAutoCompleteJson() {
        return autoCompleteJson;
    }

    public void setAutoCompleteDomKinoJson(JSONObject json) {
        autoCompleteDomKinoJson = json;
    }

    public JSONObject getAutoCompleteDomKinoJson() {
        return autoCompleteDomKinoJson;
    }

    public void setAutocomleteArrayList(ArrayList<AutoCompleteItem> autocomleteArrayList) {
        this.autocomleteArrayList = autocomleteArrayList;
    }

    public ArrayList<AutoCompleteItem> getAutocomleteArrayList() {
        return autocomleteArrayList;
    }

    public void setAutocomleteDomKinoArrayList(ArrayList<AutoCompleteDomKinoItem> autocomleteArrayList) {
        this.autocomleteDomKinoArrayList = autocomleteArrayList;
    }

    public ArrayList<AutoCompleteDomKinoItem> getAutocomleteDomKinoArrayList() {
        return autocomleteDomKinoArrayList;
    }
}
