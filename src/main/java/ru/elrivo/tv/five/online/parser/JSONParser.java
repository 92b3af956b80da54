/*
 * Turns server JSON into Category, VideoItem, AutoCompleteItem and OurProduct lists and delivers
 * each list through the iJsonParser or iJsonParserOurProducts callbacks. Which callback is set
 * depends on the constructor: the one-argument constructor casts the Activity to iJsonParser, the
 * boolean one casts it to iJsonParserOurProducts, and the String one leaves both unset until
 * setIJsonParser is called. The category, video and product parsers call a pre hook and then a
 * post hook with the finished list. The Activity's string resources supply the display names that
 * replace or extend server data in the category list.
 */
package ru.elrivo.tv.five.online.parser;

import android.app.Activity;
import android.text.Html;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.elrivo.tv.five.online.R;
import ru.elrivo.tv.five.online.item.AutoCompleteItem;
import ru.elrivo.tv.five.online.item.Category;
import ru.elrivo.tv.five.online.item.OurProduct;
import ru.elrivo.tv.five.online.item.VideoItem;
import ru.elrivo.tv.five.online.utils.Constant;
import ru.elrivo.tv.five.online.utils.Device;
import ru.elrivo.tv.five.online.utils.LoggerUtils;

/** Парсит json и передает списки с данными через интерфейсы */
public class JSONParser {
    /**
     * Main callback. It is set by the one-argument constructor or by setIJsonParser, and
     * parseAutoComplete, parseCategories and parseVideos all call it.
     */
    private iJsonParser mIJsonParser;
    private iJsonParserOurProducts mIJsonParserOurProducts;
    private Activity mActivity;

    public interface iJsonParser {
        void preExecute();
        void postExecuteCategories(ArrayList<Category> items);
        void postExecuteVideos(ArrayList<VideoItem> items);
        void postExecuteAutoComplete(ArrayList<AutoCompleteItem> items);
    }

    public interface iJsonParserOurProducts {
        void preExecuteOurProducts();
        void postExecuteOurProducts(ArrayList<OurProduct> items);
    }

    /**
     * Only the activity is stored and the string is unused, so setIJsonParser must be called
     * before any parse method that reports through iJsonParser.
     */
    public JSONParser(Activity activity, String paramToCreateInstanceFrom) {
        this.mActivity = activity;
    }

    /**
     * The boolean only selects this overload. The activity must implement iJsonParserOurProducts,
     * or the cast throws ClassCastException.
     */
    public JSONParser(Activity activity, boolean flag) {
        this.mIJsonParserOurProducts = (iJsonParserOurProducts) activity;
        this.mActivity = activity;
    }

    /**
     * The activity must implement iJsonParser, or the cast throws ClassCastException during
     * construction.
     */
    public JSONParser(Activity activity) {
        this.mIJsonParser = (iJsonParser)activity;
        this.mActivity = activity;
    }

    public void setIJsonParser(iJsonParser iJsonParser) {
        this.mIJsonParser = iJsonParser;
    }

        /**
         * Reads the "autocomplite" array and maps the keys "nam", "god" and "ang" to setVideoName,
         * setYear and setEnVideoName, decoding HTML entities with Html.fromHtml. A JSONException
         * from any entry is caught and printed, and then postExecuteAutoComplete is not called.
         */
        public void parseAutoComplete(JSONObject jsonObject) {
            LoggerUtils.i("auto complete json: " + jsonObject.toString());
            try {
                ArrayList<AutoCompleteItem> listAutoComplete = new ArrayList<AutoCompleteItem>();
                JSONArray autoComplete = jsonObject.getJSONArray("autocomplite");
                for (int i = 0; i < autoComplete.length(); i++) {
                    JSONObject c = autoComplete.getJSONObject(i);
                    AutoCompleteItem item = new AutoCompleteItem();
                    item.setVideoName(Html.fromHtml(c.getString("nam")).toString());
                    item.setYear(Html.fromHtml(c.getString("god")).toString());
                    item.setEnVideoName(Html.fromHtml(c.getString("ang")).toString());
                    listAutoComplete.add(item);
                }
                mIJsonParser.postExecuteAutoComplete(listAutoComplete);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    /**
     * A null object is ignored with no callbacks. A missing key in any "apps" entry throws
     * JSONException after preExecuteOurProducts has run, and postExecuteOurProducts is then never
     * called.
     */
    public void parseOurProducts(JSONObject jsonObject) throws JSONException {
        if(jsonObject != null) {
            mIJsonParserOurProducts.preExecuteOurProducts();
            ArrayList<OurProduct> listProducts = new ArrayList<OurProduct>();
            JSONArray apps = jsonObject.getJSONArray("apps");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject c = apps.getJSONObject(i);
                OurProduct product = new OurProduct();
                product.setId(c.getInt("id"));
                product.setAppName(c.getString("app_name"));
                product.setPackageName(c.getString("app_package"));
                product.setVersion(c.getString("app_version"));
                product.setDescription(c.getString("description"));
                product.setPrice(c.getString("price"));
                product.setUrlApp(c.getString("app_url"));
                product.setUrlAppMarket(c.getString("app_url_market"));
                product.setUrlPicture(c.getString("picture"));
                listProducts.add(product);
            }
            mIJsonParserOurProducts.postExecuteOurProducts(listProducts);
        }
    }

    /**
     * A null object is skipped with no callbacks at all. Each server category adds one item in
     * order, and some also get an extra entry placed before them.
     */
    public void parseCategories(JSONObject jsonObject) throws JSONException {
            if(jsonObject != null) {
                mIJsonParser.preExecute();

                ArrayList<Category> listCategories = new ArrayList<Category>();

                JSONArray categories = jsonObject.getJSONArray("categories");

                for (int i = 0; i < categories.length(); i++) {
                    JSONObject c = categories.getJSONObject(i);
                    // A category whose lowercased name equals "спорт" gets an extra entry inserted
                    // just before it. That entry has id 100, empty image URLs and a name from a
                    // string resource, and its final count is 0 because that is the last value
                    // set.
                    if(c.getString(Constant.CategoryTag.NAME).toLowerCase().equals("спорт")) {
                        Category itemSportPlus = new Category();
                        itemSportPlus.setId(100);
                        itemSportPlus.setImageUrl1("");
                        itemSportPlus.setImageUrl2("");
                        itemSportPlus.setImageUrl3("");
                        itemSportPlus.setName(mActivity.getString(R.string.serials_plus));
                        itemSportPlus.setCount_content(c.getInt(Constant.CategoryTag.C_VIDEOS));
                        itemSportPlus.setCount_content(0);

                        listCategories.add(itemSportPlus);
                    }

                    Category item = new Category();
                    item.setId(c.getInt(Constant.CategoryTag.ID));
                    item.setImageUrl1(c.getString(Constant.CategoryTag.PICTURE1));
                    item.setImageUrl2(c.getString(Constant.CategoryTag.PICTURE2));
                    item.setImageUrl3(c.getString(Constant.CategoryTag.PICTURE3));
                    // The category with id 1 takes its display name from a string resource instead
                    // of the server. All other names go through StringEscapeUtils.unescapeJava, so
                    // a Java escape such as a backslash-u sequence in the text becomes the
                    // character it encodes.
                    if(item.getId() == 1) {
                        item.setName(mActivity.getString(R.string.all_category_name));
                    }
                    else {
                        item.setName(StringEscapeUtils.unescapeJava(c.getString(Constant.CategoryTag.NAME)));
                    }
                    item.setCount_content(c.getInt(Constant.CategoryTag.C_VIDEOS));

                    listCategories.add(item);
                }
                mIJsonParser.postExecuteCategories(listCategories);
            }
        }

    // проверить есть ли там seasons если есть то сериал парсить
    public void parseVideos(JSONObject jsonObject) throws JSONException {
        // preExecute runs first. Entries are read from the "category" array, the same wrapper key
        // that JSONBuilder produces, so its createJSON output has the shape this method reads.
        mIJsonParser.preExecute();
        ArrayList<VideoItem> listVideos =  new ArrayList<VideoItem>();
        JSONArray videos = jsonObject.getJSONArray("category");
        LoggerUtils.i("Count json objects: " + videos.length());
        for(int i = 0; i < videos.length(); i++) {
            JSONObject videoJson = videos.getJSONObject(i);
            // An entry with a "seasons" key is built with the serial flag set to true, and all
            // others with false. An empty array still results in postExecuteVideos with an empty
            // list.
            if(isSerial(videoJson)) {
                VideoItem video = new VideoItem(videoJson, true);
                listVideos.add(video);
            }
            else {
                VideoItem video = new VideoItem(videoJson, false);
                listVideos.add(video);
            }
        }
        mIJsonParser.postExecuteVideos(listVideos);
    }

    /**
     * Only the presence of "seasons" is checked, so a null value or an empty array under that key
     * still counts as a serial.
     */
    private boolean isSerial(JSONObject object) {
        return object.has("seasons");
    }

    /**
     * Returns the first "apps" entry whose "app_package" equals the running application's package.
     * It returns null when nothing matches or the JSON is malformed, and the exception is printed
     * instead of thrown. Both package strings are logged for each entry compared.
     */
    public static JSONObject getNecessaryAppFromJson(JSONObject jsonObject, Device device) {
        try {
            JSONArray arrayOfApps = jsonObject.getJSONArray("apps");
            for(int j = 0; j < arrayOfApps.length(); j++) {
                JSONObject c = arrayOfApps.getJSONObject(j);
                LoggerUtils.i("from json: " + c.getString("app_package"));
                LoggerUtils.i("package: " + device.getApplicationPackage());
                if(c.getString("app_package").equals(device.getApplicationPackage())) {
                    return c;
                }
            }

        } catch(JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
