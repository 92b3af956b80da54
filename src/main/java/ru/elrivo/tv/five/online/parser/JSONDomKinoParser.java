/*
 * Parses server JSON into category, video, autocomplete and product lists and passes each list to
 * a callback interface instead of returning it. The callbacks come from the Activity given to the
 * constructor: the one-argument constructor casts it to iJsonParser, the boolean one casts it to
 * iJsonParserOurProducts, and the String one sets neither, so setIJsonParser must supply the main
 * callback later. The category, video and product parsers call a pre hook before building their
 * list and a post hook with the result. The Activity also supplies the string resources used to
 * name the two fixed leading categories.
 */
package ru.elrivo.tv.five.online.parser;

import android.app.Activity;
import android.text.Html;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.elrivo.tv.five.online.R;
import ru.elrivo.tv.five.online.item.AutoCompleteDomKinoItem;
import ru.elrivo.tv.five.online.item.CategoryDomKino;
import ru.elrivo.tv.five.online.item.OurProduct;
import ru.elrivo.tv.five.online.item.VideoDomKinoItem;
import ru.elrivo.tv.five.online.utils.Constant;
import ru.elrivo.tv.five.online.utils.Device;
import ru.elrivo.tv.five.online.utils.LoggerUtils;

public class JSONDomKinoParser {
    /**
     * Main callback. It is null after the boolean or String constructor until setIJsonParser is
     * called, and parseAutoComplete, parseCategories and parseVideos all call it.
     */
    private iJsonParser mIJsonParser;
    private iJsonParserOurProducts mIJsonParserOurProducts;
    private Activity mActivity;

    /**
     * preExecute signals that category or video parsing is starting. Each postExecute method
     * receives one finished list, or null in the cases noted on the parse methods.
     */
    public interface iJsonParser {
        void preExecute();
        void postExecuteCategories(ArrayList<CategoryDomKino> items);
        void postExecuteVideos(ArrayList<VideoDomKinoItem> items);
        void postExecuteAutoComplete(ArrayList<AutoCompleteDomKinoItem> items);
    }

    public interface iJsonParserOurProducts {
        void preExecuteOurProducts();
        void postExecuteOurProducts(ArrayList<OurProduct> items);
    }

    /**
     * Only the activity is stored and the string is not read, so setIJsonParser must be called
     * before any parse method that reports through iJsonParser.
     */
    public JSONDomKinoParser(Activity activity, String paramToCreateInstanceFrom) {
        this.mActivity = activity;
    }

    /**
     * The boolean is not read and only selects this overload. The activity must implement
     * iJsonParserOurProducts, or the cast throws ClassCastException here.
     */
    public JSONDomKinoParser(Activity activity, boolean flag) {
        this.mIJsonParserOurProducts = (iJsonParserOurProducts) activity;
        this.mActivity = activity;
    }

    /**
     * The activity must implement iJsonParser, or the cast throws ClassCastException during
     * construction.
     */
    public JSONDomKinoParser(Activity activity) {
        this.mIJsonParser = (iJsonParser)activity;
        this.mActivity = activity;
    }

    public void setIJsonParser(iJsonParser iJsonParser) {
        this.mIJsonParser = iJsonParser;
    }

    /**
     * Builds one item for each "auto_complete" entry and runs name, url and description through
     * Html.fromHtml, so an entity such as "&amp;" becomes "&". A JSONException, including a
     * missing key in a single entry, is caught and printed, and then no callback fires.
     */
    public void parseAutoComplete(JSONObject jsonObject) {
        LoggerUtils.i("auto complete json: " + jsonObject.toString());
        try {
            ArrayList<AutoCompleteDomKinoItem> listAutoComplete = new ArrayList<AutoCompleteDomKinoItem>();
            JSONArray autoComplete = jsonObject.getJSONArray("auto_complete");
            for (int i = 0; i < autoComplete.length(); i++) {
                JSONObject c = autoComplete.getJSONObject(i);
                AutoCompleteDomKinoItem item = new AutoCompleteDomKinoItem();
                item.setName(Html.fromHtml(c.getString("name")).toString());
                item.setUrl(Html.fromHtml(c.getString("url")).toString());
                item.setDescription(Html.fromHtml(c.getString("description")).toString());
                listAutoComplete.add(item);
            }
            mIJsonParser.postExecuteAutoComplete(listAutoComplete);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null object is ignored and no callback runs. Every "apps" entry must contain each key read
     * below. A missing key throws JSONException out of this method after preExecuteOurProducts has
     * already run, and postExecuteOurProducts is then never called.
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
     * A null object is reported as postExecuteCategories(null), and preExecute is not called.
     * Otherwise the list begins with two fixed entries with ids 0 and 1, followed by the server
     * categories in their original order.
     */
    public void parseCategories (JSONObject jsonObject) throws JSONException {
        if(jsonObject == null) {
            mIJsonParser.postExecuteCategories(null);
            return;
        }

        mIJsonParser.preExecute();

        ArrayList<CategoryDomKino> listCategories = new ArrayList<CategoryDomKino>();

        JSONArray categories = jsonObject.getJSONArray("categories");

        /** Всегда первая категория это ссылка на фильмы со всех категорий */
        {
            // The films entry has an empty URL. The serials entry with id 1 that follows uses the
            // main site URL constant instead.
            CategoryDomKino item = new CategoryDomKino();
            item.setId(0);
            item.setName(mActivity.getString(R.string.films));
            item.setUrl("");

            listCategories.add(item);
        }

        /** Всегда вторая категория это ссылка на сериалы со всех категорий */
        {
            CategoryDomKino item = new CategoryDomKino();
            item.setId(1);
            item.setName(mActivity.getString(R.string.all_category_name_serials));
            item.setUrl(Constant.DomKino.Urls.MAIN_DOM_KINO_URL);

            listCategories.add(item);
        }

        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);

            CategoryDomKino item = new CategoryDomKino();
            // Server ids are shifted by 2, so a server id of 0 becomes 2 and does not collide with
            // the fixed ids 0 and 1; id 5 becomes 7.
            item.setId(c.getInt(Constant.CategoryTag.ID) + 2 /** NEED +2 because I add two categories before */);
            item.setName(c.getString(Constant.DomKino.CategoryTag.NAME));
            item.setUrl(c.getString(Constant.DomKino.CategoryTag.URL));

            listCategories.add(item);
        }
        mIJsonParser.postExecuteCategories(listCategories);
    }

    /**
     * preExecute runs before the null check, so a null object still produces preExecute followed
     * by postExecuteVideos(null).
     */
    public void parseVideos(JSONObject jsonObject) throws JSONException {
        mIJsonParser.preExecute();

        LoggerUtils.i("json video list object: " + jsonObject);

        if(jsonObject == null) {
            mIJsonParser.postExecuteVideos(null);
            return;
        }

        ArrayList<VideoDomKinoItem> listVideos =  new ArrayList<VideoDomKinoItem>();
        JSONArray videos = jsonObject.getJSONArray("videos_list");
        LoggerUtils.i("Count json objects: " + videos.length());
        for(int i = 0; i < videos.length(); i++) {
            JSONObject videoJson = videos.getJSONObject(i);
            // The whole entry goes to the VideoDomKinoItem constructor, which reads its fields.
            VideoDomKinoItem item = new VideoDomKinoItem(videoJson);
            listVideos.add(item);
        }
        // An empty "videos_list" is reported as null, the same as a null object, so callers can
        // handle both with one null check.
        mIJsonParser.postExecuteVideos(listVideos.size() == 0 ? null : listVideos);
    }

    private boolean isSerial(JSONObject object) {
        return object.has("seasons");
    }

    /**
     * Returns the first "apps" entry whose "app_package" equals the running application's package.
     * It returns null when nothing matches or the JSON is malformed; the exception is printed, not
     * thrown. The method is static and needs no callback, and it logs both package strings for
     * each entry it checks.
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
